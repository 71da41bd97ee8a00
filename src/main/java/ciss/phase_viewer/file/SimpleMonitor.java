package ciss.phase_viewer.file;

import ciss.phase_viewer.graph.GraphPanel;
import ciss.phase_viewer.graph.XYData;
import ciss.phase_viewer.jobcontrol.MonitorPanelInterface;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;

/**
 * A Monitorable that follows its file with "tail -F": on the job's host through an exec channel
 * of the session (the file in the project's target directory), or, without a session, on this
 * machine (the file in the project directory). Each batch of new lines goes to the text area and
 * to doGraph, which builds the subclass's data (xyData) and, while graph is set, its graph.
 */
public abstract class SimpleMonitor extends InternalFrameAdapter implements Monitorable, ChartProgressListener {
    private static Logger logger = Logger.getLogger(SimpleMonitor.class.getName());
    protected ProjectInfo projectInfo;
    /** the name of the followed file */
    protected String fileName;
    /** whether the graph is wanted */
    protected boolean graph = false;
    /** whether the chart is being drawn */
    protected boolean drawingChart = false;
    protected XYData[] xyData;
    protected GraphPanel graphPanel;
    private MonitorPanelInterface monitorPanel;
    private ChannelExec channel;
    private Process process;

    public SimpleMonitor(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
    }

    /**
     * @return the name of the file to follow, in the job's directory
     */
    protected abstract String getFileToMonitor();

    public abstract ChaseFile getChaseFile();

    /**
     * Takes the lines added to the file since the last call.
     */
    protected abstract void doGraph(String[] lines);

    public void monitor(Session session, final JTextArea textArea) {
	stopMonitor();
	// the file is read again from its first line
	textArea.setText("");
	fileName = getFileToMonitor();
	final BufferedReader reader;
	try {
	    if (session != null) {
		String path = projectInfo.getTargetDirectory() + "/" + fileName;
		channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand("tail -n +1 -F \"" + path + "\" 2>/dev/null");
		reader = new BufferedReader(new InputStreamReader(channel.getInputStream()));
		channel.connect();
	    } else {
		String path = new File(projectInfo.getProjectDirectory(), fileName).getPath();
		process = new ProcessBuilder("tail", "-n", "+1", "-F", path).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    }
	} catch (Exception e) {
	    logger.error("failed to follow " + fileName + ": " + e.getMessage());
	    return;
	}
	logger.info("monitoring " + fileName);
	new Thread("monitor " + fileName) {
	    public void run() {
		try {
		    String line;
		    while ((line = reader.readLine()) != null) {
			List<String> lines = new ArrayList<String>();
			lines.add(line);
			while (reader.ready() && (line = reader.readLine()) != null) lines.add(line);
			final String[] batch = lines.toArray(new String[0]);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				    // graphed first: the text's caret moves tell the job monitor whether a graph can be made
				    doGraph(batch);
				    for (String l : batch) textArea.append(l + "\n");
				}
			    });
		    }
		} catch (IOException e) {
		    logger.debug("stopped reading " + fileName);
		} catch (Exception e) {
		    logger.error("failed to show " + fileName + ": " + e);
		}
	    }
	}.start();
    }

    public void stopMonitor() {
	if (channel != null) channel.disconnect();
	if (process != null) process.destroy();
	channel = null;
	process = null;
    }

    public boolean isGraphCreatable(JTextArea textArea) {
	return xyData != null;
    }

    public void createGraphFrom(JTextArea textArea) {
	graph = true;
	doGraph(new String[0]);
    }

    public void destroyGraph() {
	graph = false;
	if (graphPanel != null) {
	    graphPanel.removeInternalFrameListener(this);
	    graphPanel.dispose();
	}
	graphPanel = null;
    }

    public void setMonitorPanel(MonitorPanelInterface monitorPanel) {
	this.monitorPanel = monitorPanel;
    }

    /**
     * The user closed the graph: the monitor panel's graph button is set off.
     */
    public void internalFrameClosed(InternalFrameEvent e) {
	graph = false;
	graphPanel = null;
	if (monitorPanel != null) monitorPanel.setGraphButtonSelected(false);
    }

    public void chartProgress(ChartProgressEvent event) {
	if (event.getType() == ChartProgressEvent.DRAWING_STARTED) {
	    drawingChart = true;
	} else if (event.getType() == ChartProgressEvent.DRAWING_FINISHED) {
	    drawingChart = false;
	}
    }
}
