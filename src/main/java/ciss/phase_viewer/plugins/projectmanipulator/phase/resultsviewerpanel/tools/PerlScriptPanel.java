package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.primitiveguis.perlscriptexecuters.PerlScriptOption;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A window that runs a perl script of the result tabs in a project directory: the options'
 * fields, a "run" button and the script's output. The settings "perl" (the program) and
 * "perl_scripts" (the scripts' directory, relative to the install root unless absolute) say where
 * they are. After a run it tells which of the expected output files are there.
 */
public class PerlScriptPanel extends InternalFrameChase {
	private static Logger logger = Logger.getLogger(PerlScriptPanel.class.getName());

	private String dir;
	private String script;
	private PerlScriptOption[] options;
	private String[] outputs;
	private JTextArea console = new JTextArea(12, 50);
	private JButton btnrun = new JButton("run");
	private JPanel poptions = new JPanel();

	/**
	 * Shows the window.
	 * @param title title of the window
	 * @param dir directory the script runs in
	 * @param script file name of the script
	 * @param options the script's options
	 * @param outputs files the script writes into dir
	 */
	public PerlScriptPanel(String title, String dir, String script, PerlScriptOption[] options, String[] outputs) {
		super(title, new Dimension(560, 420));
		this.dir = dir;
		this.script = script;
		this.options = options;
		this.outputs = outputs;

		poptions.setLayout(new BoxLayout(poptions, BoxLayout.Y_AXIS));
		for (int i = 0; i < options.length; i++) {
			JComponent[] gui = options[i].getAssociatedGUI();
			for (int j = 0; j < gui.length; j++) {
				poptions.add(gui[j]);
			}
		}
		console.setEditable(false);
		btnrun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});
		JPanel pbtn = new JPanel();
		pbtn.add(btnrun);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(poptions, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(console), BorderLayout.CENTER);
		getContentPane().add(pbtn, BorderLayout.SOUTH);
		revalidate();
	}

	/**
	 * @return the panel holding the options' fields, for a subclass to add more
	 */
	protected JPanel getOptionsPanel() {
		return poptions;
	}

	/**
	 * @return the arguments after the options, such as the files the script reads
	 */
	protected String[] getArguments() {
		return new String[0];
	}

	/**
	 * Runs the script on a thread of its own with the options and the arguments.
	 */
	protected void run() {
		GlobalProperties gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
		String scripts = gp.getProperty("perl_scripts", "");
		File scriptDir = new File(scripts);
		if (!scriptDir.isAbsolute()) {
			scriptDir = new File(System.getProperty("pviewer.home"), scripts);
		}
		final Vector<String> command = new Vector<String>();
		command.add(gp.getProperty("perl", "perl"));
		command.add(new File(scriptDir, script).getPath());
		for (int i = 0; i < options.length; i++) {
			String opt = options[i].generateOptions();
			if (opt.length() > 0) command.add(opt);
		}
		for (String arg : getArguments()) {
			command.add(arg);
		}
		console.setText(String.join(" ", command) + "\n");
		btnrun.setEnabled(false);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				execute(command);
			}
		}, script);
		thread.setDaemon(true);
		thread.start();
	}

	private void execute(Vector<String> command) {
		StringBuffer out = new StringBuffer();
		try {
			Process process = new ProcessBuilder(command).directory(new File(dir)).redirectErrorStream(true).start();
			BufferedReader rd = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				out.append(line).append("\n");
			}
			out.append(script + " ended with " + process.waitFor() + "\n");
		} catch (Exception e) {
			logger.error("failed to run " + script + ": " + e.getMessage());
			out.append("failed to run " + script + ": " + e.getMessage() + "\n");
		}
		for (int i = 0; i < outputs.length; i++) {
			File f = new File(dir, outputs[i]);
			out.append(outputs[i] + (f.exists() ? " written" : " missing") + "\n");
		}
		final String text = out.toString();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				console.append(text);
				btnrun.setEnabled(true);
			}
		});
	}
}
