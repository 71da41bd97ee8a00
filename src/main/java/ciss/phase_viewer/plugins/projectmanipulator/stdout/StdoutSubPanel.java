package ciss.phase_viewer.plugins.projectmanipulator.stdout;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * The job's standard output files in the project directory (the files of the project's OUTPUT
 * entry, newest first, and the Log of the script-exec script): the chosen one's text, its name
 * and the job's status as it tells, and below them the project's own stdout GUIs.
 */
class StdoutSubPanel extends JPanel {
    private static Logger logger = Logger.getLogger(StdoutSubPanel.class.getName());
    private ProjectInfo projectInfo;
    private JComboBox files = new JComboBox();
    private JTextArea text = new JTextArea(20, 60);
    private TFJobStatus fileField = new TFJobStatus("file", 16);
    private TFJobStatus statusField = new TFJobStatus("status", 10);

    /**
     * @param stdoutGUIs classes of further components, each made with the ProjectInfo; may be null
     */
    StdoutSubPanel(ProjectInfo projectInfo, Class[] stdoutGUIs) throws Exception {
	super(new BorderLayout());
	this.projectInfo = projectInfo;
	text.setEditable(false);
	text.setFont(new Font("Monospaced", Font.PLAIN, 12));
	JButton reload = new JButton("reload");
	reload.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    reload();
		}
	    });
	files.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    show((String) files.getSelectedItem());
		}
	    });
	JPanel north = new JPanel();
	north.add(files);
	north.add(reload);
	north.add(fileField);
	north.add(statusField);
	add(north, BorderLayout.NORTH);
	add(new JScrollPane(text), BorderLayout.CENTER);
	if (stdoutGUIs != null && stdoutGUIs.length > 0) {
	    JPanel guis = new JPanel();
	    for (Class gui : stdoutGUIs) {
		guis.add((Component) gui.getConstructor(ProjectInfo.class).newInstance(projectInfo));
	    }
	    add(guis, BorderLayout.SOUTH);
	}
	reload();
    }

    /**
     * Lists the standard output files again and shows the newest.
     */
    void reload() {
	File dir = new File(projectInfo.getProjectDirectory());
	ChaseFile output = projectInfo.getChaseFileManager() == null ? null : projectInfo.getChaseFileManager().getFile("OUTPUT");
	Vector<File> found = new Vector<File>();
	File[] all = dir.listFiles();
	for (int i = 0; all != null && i < all.length; i++) {
	    if (output != null && all[i].getName().matches(output.getFileName())) found.add(all[i]);
	}
	found.sort(Comparator.comparingLong(File::lastModified).reversed());
	if (new File(dir, "Log").exists()) found.add(new File(dir, "Log"));
	files.removeAllItems();
	for (File f : found) files.addItem(f.getName());
	if (found.isEmpty()) show(null);
    }

    private void show(String name) {
	if (name == null) {
	    text.setText("");
	    fileField.setText("");
	    statusField.setText("no output");
	    return;
	}
	try {
	    String content = new String(Files.readAllBytes(new File(projectInfo.getProjectDirectory(), name).toPath()));
	    text.setText(content);
	    text.setCaretPosition(0);
	    fileField.setText(name);
	    statusField.setText(getStatus(content));
	} catch (IOException e) {
	    logger.error("failed to read " + name + ": " + e.getMessage());
	}
    }

    /**
     * @return "error" if a line tells of an error, "finished" if the program ended, else "running"
     */
    static String getStatus(String stdout) {
	for (String line : stdout.split("\n")) {
	    if (line.toLowerCase().contains("error")) return "error";
	}
	for (String line : stdout.split("\n")) {
	    if (line.trim().startsWith("program end")) return "finished";
	}
	return "running";
    }
}
