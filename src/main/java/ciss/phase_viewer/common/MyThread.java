package ciss.phase_viewer.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Runs a command line on its own thread, through the system shell (so redirections such as
 * "&gt; Log &amp;" work). It starts as soon as it is made; its output and its exit status are logged.
 */
public class MyThread extends Thread {
    private static Logger logger = Logger.getLogger(MyThread.class.getName());
    private String command;
    private File dir;

    /**
     * Runs the command in the program's working directory.
     * @param command command line
     */
    public MyThread(String command) {
	this(command, "", null);
    }

    /**
     * @param command command line
     * @param name name of the thread, or "" for the command itself
     * @param dir working directory of the command, or null for the program's
     */
    public MyThread(String command, String name, File dir) {
	super(name == null || name.length() == 0 ? command : name);
	this.command = command;
	this.dir = dir;
	start();
    }

    public void run() {
	if (command.trim().length() == 0) return;
	ProcessBuilder builder = Utils.isWindows() ? new ProcessBuilder("cmd", "/c", command)
	    : new ProcessBuilder("/bin/sh", "-c", command);
	builder.directory(dir).redirectErrorStream(true);
	try {
	    Process process = builder.start();
	    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    String line;
	    while ((line = reader.readLine()) != null) {
		logger.info(line);
	    }
	    int status = process.waitFor();
	    if (status != 0) {
		logger.error("'" + command + "' ended with status " + status);
	    }
	} catch (IOException | InterruptedException e) {
	    logger.error("failed to run '" + command + "': " + e.getMessage());
	}
    }
}
