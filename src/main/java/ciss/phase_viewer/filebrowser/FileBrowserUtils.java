package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.imageviewer.ImageViewerBooter;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Helpers of the file browser.
 */
public class FileBrowserUtils {
    private static Logger logger = Logger.getLogger(FileBrowserUtils.class.getName());

    /**
     * Opens a local file: an image in the image viewer, any other file with the program that the
     * setting "editor" (to edit it) or "program" (to open it) names.
     * @param editor whether the file is to be edited
     */
    public static void bootProgram(boolean editor, String path) {
	if (ImageViewerBooter.isImageFile(path)) {
	    new Thread(new ImageViewerBooter(path)).start();
	    return;
	}
	String program = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).getProperty(editor ? "editor" : "program");
	try {
	    ExternalProgramExecuter.executeGetBR(program + " " + Utils.getPathDQ(path));
	} catch (Exception e) {
	    logger.error("failed to open " + path + " with " + program);
	}
    }

    /**
     * @return the path of the directory holding the file, or null for a root
     */
    static String getParentPath(RemoteFile file) {
	if (!file.isRemote()) return new File(file.getAbsolutePath()).getParent();
	String path = file.getAbsolutePath().replaceAll("/+$", "");
	if (path.length() == 0) return null;
	int slash = path.lastIndexOf('/');
	return slash <= 0 ? "/" : path.substring(0, slash);
    }
}
