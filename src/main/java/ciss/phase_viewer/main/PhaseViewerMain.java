package ciss.phase_viewer.main;

import ciss.phase_viewer.mainpanel.Chase;

import bsh.Interpreter;

import java.io.File;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Starts the program; with the arguments "interpreter_mode script..." it runs the BeanShell
 * scripts instead (the job scripts of type bsh and report.bsh).
 */
public class PhaseViewerMain {
    private static Logger logger = Logger.getLogger(PhaseViewerMain.class.getName());
    private static final String DEFAULT_PROPERTIES = "/ciss/phase_viewer/main/default_properties.xml";
    private static Document defaultProperties;

    /**
     * Chase is created on this thread, not the event thread: the splash blocks its caller for its
     * sleep time while the event thread paints it.
     */
    public static void main(String[] args) {
	if (args.length > 0 && args[0].equals("interpreter_mode")) {
	    boolean ok = true;
	    for (int i = 1; i < args.length; i++) {
		ok &= interpret(args[i]);
	    }
	    // a script may have started the event thread, which would keep the program running
	    System.exit(ok ? 0 : 1);
	}
	new Chase(true);
    }

    /**
     * Runs a BeanShell script (interpreter_mode), with the variable dir set to the script's
     * directory.
     * @param script path of the script
     * @return whether it ran to its end
     */
    public static boolean interpret(String script) {
	File file = new File(script).getAbsoluteFile();
	logger.info("running " + file);
	try {
	    Interpreter interpreter = new Interpreter();
	    interpreter.set("dir", file.getParentFile());
	    interpreter.source(file.getPath());
	    return true;
	} catch (Exception e) {
	    logger.error("failed to run " + file + ": " + e);
	    System.err.println("failed to run " + file + ": " + e);
	    return false;
	}
    }

    /**
     * Returns the program's built-in settings (the splash screen among them).
     * @return document, or null if it can't be read
     */
    public static synchronized Document getDefaultPropertiesDocument() {
	if (defaultProperties == null) {
	    try {
		defaultProperties = new SAXBuilder().build(PhaseViewerMain.class.getResource(DEFAULT_PROPERTIES));
	    } catch (Exception e) {
		logger.error("failed to read " + DEFAULT_PROPERTIES);
	    }
	}
	return defaultProperties;
    }
}
