package ciss.phase_viewer.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * File operations and the running of outside programs.
 */
public class ExternalProgramExecuter {
    private static Logger logger = Logger.getLogger(ExternalProgramExecuter.class.getName());

    /**
     * Copies one file, overwriting the destination and creating its missing directories.
     * @param src path of the file to copy
     * @param dst path of the copy
     */
    public static void copy(String src, String dst) throws IOException {
	File parent = new File(dst).getAbsoluteFile().getParentFile();
	if (!parent.isDirectory() && !parent.mkdirs()) {
	    throw new IOException("failed to create " + parent);
	}
	Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
	logger.debug("copied " + src + " to " + dst);
    }
}
