package ciss.phase_viewer.main;

import ciss.phase_viewer.mainpanel.Chase;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Starts the program.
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
	new Chase(true);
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
