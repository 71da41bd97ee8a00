package ciss.phase_viewer.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

    /**
     * Copies one file byte for byte, as copy does.
     */
    public static void copyBinary(String src, String dst) throws IOException {
	copy(src, dst);
    }

    /**
     * Runs a command line through the system shell, so quotes and redirections work.
     * @param command command line
     * @return readers of the standard output and the standard error, in this order
     */
    public static BufferedReader[] executeGetBR(String command) throws IOException {
	return executeGetBR(command, false);
    }

    /**
     * Runs a command line through the system shell, so quotes and redirections work. The command's
     * standard input is closed: nothing writes to it.
     * @param command command line
     * @param wait whether to return only when the command has ended; its output is then read from
     * temporary files
     * @return readers of the standard output and the standard error, in this order
     */
    public static BufferedReader[] executeGetBR(String command, boolean wait) throws IOException {
	logger.debug("executing: " + command);
	ProcessBuilder builder = Utils.isWindows() ? new ProcessBuilder("cmd", "/c", command)
	    : new ProcessBuilder("/bin/sh", "-c", command);
	if (!wait) {
	    Process process = builder.start();
	    process.getOutputStream().close();
	    return new BufferedReader[] {new BufferedReader(new InputStreamReader(process.getInputStream())),
					 new BufferedReader(new InputStreamReader(process.getErrorStream()))};
	}
	File out = File.createTempFile("stdout", ".txt");
	File err = File.createTempFile("stderr", ".txt");
	out.deleteOnExit();
	err.deleteOnExit();
	try {
	    Process process = builder.redirectOutput(out).redirectError(err).start();
	    process.getOutputStream().close();
	    process.waitFor();
	} catch (InterruptedException ie) {
	    throw new IOException("interrupted: " + command);
	}
	return new BufferedReader[] {new BufferedReader(new FileReader(out)), new BufferedReader(new FileReader(err))};
    }
}
