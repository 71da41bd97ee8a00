package ciss.phase_viewer.ssh.sftp;

import com.jcraft.jsch.SftpProgressMonitor;

import org.apache.log4j.Logger;

/**
 * Follows a transfer without showing anything: its start, size and end go to the debug log.
 */
class SilentMyProgressMonitor implements SftpProgressMonitor {
    private static Logger logger = Logger.getLogger(SilentMyProgressMonitor.class.getName());
    private String title;
    private long count = 0;

    SilentMyProgressMonitor(String title) {
	this.title = title;
    }

    public void init(int op, String src, String dest, long max) {
	logger.debug(title + ": " + src + " -> " + dest + " (" + max + " bytes)");
    }

    public boolean count(long bytes) {
	count += bytes;
	return true;
    }

    public void end() {
	logger.debug(title + ": " + count + " bytes done");
    }
}
