package ciss.phase_viewer.jdom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reading and writing of XML documents.
 */
public class XMLUtils {
    private static Logger logger = Logger.getLogger(XMLUtils.class.getName());

    /**
     * @return the document, or null if the file can't be read or parsed
     */
    public static Document getDocumentFromFile(File file) {
	try {
	    return new SAXBuilder().build(file);
	} catch (Exception e) {
	    logger.error("failed to read " + file + ": " + e.getMessage());
	    return null;
	}
    }

    /**
     * Writes the document, indented, to the given file.
     * @return false if the file can't be written
     */
    public static boolean saveDocumentTo(Document document, String path) {
	try (OutputStream out = new FileOutputStream(path)) {
	    new XMLOutputter(Format.getPrettyFormat()).output(document, out);
	    return true;
	} catch (IOException ioe) {
	    logger.error("failed to write " + path);
	    return false;
	}
    }
}
