/*
 * Collects installation settings and starts the Installer with them. Without the GUI the
 * constructor installs at once with the field defaults. With it, a window shows the fields and its
 * button runs the same install. install() starts from the template phase-viewer.ini, overrides the
 * root and, on Windows only, the gnuplot and perl paths, then passes the java command, options and
 * launch-script directory before calling startInstall.
 */
package ciss.phase_viewer.install;

import ciss.phase_viewer.common.Utils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Collects the installation settings and starts the Installer: with the defaults at once, or
 * after the user has edited them in a window.
 */
class InstallerPanel extends JFrame {
    private static Logger logger = Logger.getLogger(InstallerPanel.class.getName());
    private static final String FS = System.getProperty("file.separator");
    /** the Java3D flags; options are separated by commas */
    private static final String JAVA_OPTS =
	"--add-exports java.desktop/sun.awt=ALL-UNNAMED,--add-opens java.desktop/sun.awt=ALL-UNNAMED";

    private Installer installer;
    /** install root, one level above the working directory */
    private String root = new File(System.getProperty("user.dir")).getAbsoluteFile().getParent();
    /**
     * Defaults to the running JVM's own launcher, e.g. java.home /usr/lib/jvm/jre gives
     * /usr/lib/jvm/jre/bin/java on Unix.
     */
    private JTextField java = new JTextField(System.getProperty("java.home") + FS + "bin" + FS + "java", 40);
    private JTextField javaOpts = new JTextField(JAVA_OPTS, 40);
    /**
     * Starts empty, so unless the user types a directory, install() calls checkRC instead of
     * setRC.
     */
    private JTextField rc = new JTextField(40);
    private JTextField gnuplot = new JTextField("gnuplot", 40);
    private JTextField perl = new JTextField("perl", 40);

    protected InstallerPanel(Installer installer) {
	this(installer, false);
    }

    /**
     * @param guiEnabled whether the settings are shown for editing first
     */
    protected InstallerPanel(Installer installer, boolean guiEnabled) {
	super("PHASE-Viewer installer");
	this.installer = installer;
	// Returning here means the frame is never built or shown, and install() reads the untouched
	// default field values.
	if (!guiEnabled) {
	    install();
	    return;
	}
	JPanel fields = new JPanel(new GridLayout(0, 2));
	addField(fields, "java", java);
	addField(fields, "java options (comma separated)", javaOpts);
	addField(fields, "directory of the launch script (default: bin)", rc);
	// Matches install(), which writes gnuplotpath and perlpath only on Windows.
	if (Utils.isWindows()) {
	    addField(fields, "gnuplot directory", gnuplot);
	    addField(fields, "perl directory", perl);
	}
	final ProgressBar progress = new ProgressBar(installer);
	JButton start = new JButton("install");
	start.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The bar reads the installer's state once, at the click, before this install begins.
		    progress.update();
		    install();
		}
	    });
	JPanel south = new JPanel(new BorderLayout());
	south.add(progress, BorderLayout.CENTER);
	south.add(start, BorderLayout.EAST);
	getContentPane().add(fields, BorderLayout.CENTER);
	getContentPane().add(south, BorderLayout.SOUTH);
	// Closing the window ends the whole JVM, not just this frame.
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	pack();
	setLocationRelativeTo(null);
	setVisible(true);
    }

    private void addField(JPanel panel, String label, JTextField field) {
	panel.add(new JLabel(label));
	panel.add(field);
    }

    /**
     * Hands the settings to the installer, keeping the keys of the template phase-viewer.ini,
     * and starts it.
     */
    private void install() {
	Properties prop = new Properties();
	String ini = root + FS + "install" + FS + "install_files" + FS + "phase-viewer.ini";
	// If the template can't be read, the error is logged and installation goes on with only the
	// properties set below.
	try (FileInputStream in = new FileInputStream(ini)) {
	    prop.load(in);
	} catch (IOException ioe) {
	    logger.error("failed to read " + ini);
	}
	// Example: working directory /opt/pv/bin gives root and chasedir /opt/pv.
	prop.setProperty("chasedir", root);
	if (Utils.isWindows()) {
	    prop.setProperty("gnuplotpath", gnuplot.getText().trim());
	    prop.setProperty("perlpath", perl.getText().trim());
	}
	installer.setProperties(prop);
	installer.setJava(java.getText().trim());
	// Passed untrimmed and still comma separated, as typed in the field.
	installer.setJavaOpts(javaOpts.getText());
	if (rc.getText().trim().length() > 0) {
	    installer.setRC(rc.getText().trim());
	} else {
	    installer.checkRC();
	}
	installer.startInstall();
    }
}
