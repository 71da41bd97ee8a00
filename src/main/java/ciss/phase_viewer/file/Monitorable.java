package ciss.phase_viewer.file;

import ciss.phase_viewer.jobcontrol.MonitorPanelInterface;

import com.jcraft.jsch.Session;

import javax.swing.JTextArea;

/**
 * Follows a file of a running job and shows it: its text in a text area and, where it can, a
 * graph. Implementations have a constructor taking the ProjectInfo (MonitorPanel makes them
 * through PluginLoader from the file's monitor class name).
 */
public interface Monitorable {

    /**
     * Starts following the file, adding each new line to the text area.
     * @param session session to the job's host, or null for a job on the local host
     */
    public void monitor(Session session, JTextArea textArea);

    public void stopMonitor();

    /**
     * @return whether enough of the file has been read to draw a graph
     */
    public boolean isGraphCreatable(JTextArea textArea);

    /**
     * Shows the graph, and keeps it up to date with the new lines.
     */
    public void createGraphFrom(JTextArea textArea);

    public void destroyGraph();

    public void setMonitorPanel(MonitorPanelInterface monitorPanel);
}
