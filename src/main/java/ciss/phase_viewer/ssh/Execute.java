package ciss.phase_viewer.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Runs commands on the host of an SSH session.
 */
public class Execute {
    private static Logger logger = Logger.getLogger(Execute.class.getName());
    private Session session;
    private boolean verbose = false;

    public Execute(Session session) {
	this.session = session;
    }

    /**
     * @param verbose whether each line of output is logged as it comes
     */
    public void setVerbose(boolean verbose) {
	this.verbose = verbose;
    }

    /**
     * Runs the command and waits for its end.
     * @param command command line
     * @return its standard output followed by its standard error, or null if it could not be run
     */
    public String command(String command) {
	try {
	    ChannelExec channel = (ChannelExec) session.openChannel("exec");
	    channel.setCommand(command);
	    ByteArrayOutputStream err = new ByteArrayOutputStream();
	    channel.setErrStream(err);
	    BufferedReader reader = new BufferedReader(new InputStreamReader(channel.getInputStream()));
	    channel.connect();
	    StringBuilder out = new StringBuilder();
	    String line;
	    while ((line = reader.readLine()) != null) {
		if (verbose) logger.info(line);
		out.append(line).append('\n');
	    }
	    channel.disconnect();
	    return out.append(err.toString()).toString();
	} catch (Exception e) {
	    logger.error("failed to run " + command + ": " + e.getMessage());
	    return null;
	}
    }

    /**
     * Ends the session.
     */
    public void disconnect() {
	session.disconnect();
    }
}
