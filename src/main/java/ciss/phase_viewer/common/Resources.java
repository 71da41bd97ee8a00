package ciss.phase_viewer.common;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * The program's images on the class path.
 */
public class Resources {
    private static Logger logger = Logger.getLogger(Resources.class.getName());

    /**
     * @param path class-path name of the image, such as "/org/javalobby/icons/20x20/VCRPlay.gif"
     * @return the image, or null if there is none of that name
     */
    public static Icon getIcon(String path) {
	URL url = Resources.class.getResource(path);
	if (url == null) {
	    logger.error("no image " + path);
	    return null;
	}
	return new ImageIcon(url);
    }
}
