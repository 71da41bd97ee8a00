package ciss.phase_viewer.plugins.projectmanipulator;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The report of a finished job, made in the job's directory on its host (report.bsh, run through
 * interpreter_mode, calls getReport): the host, the directory and the time, then what the
 * subclass takes from the job's newest standard output file (output000, output001, ...).
 */
public abstract class BasicReportGenerator {
    private static Logger logger = Logger.getLogger(BasicReportGenerator.class.getName());
    /** the names of the standard output files */
    public static final String STDOUT_FILES = "output\\d+";
    /** the newest standard output file of the job, or null if there is none */
    protected File mostRecentStdOutFile;
    /** the job's directory */
    protected File directory;

    public BasicReportGenerator() {
    }

    /**
     * @param directory the job's directory
     * @return text of the report
     */
    public String getReport(File directory) {
	this.directory = directory;
	mostRecentStdOutFile = null;
	File[] files = directory.listFiles();
	for (int i = 0; files != null && i < files.length; i++) {
	    if (files[i].getName().matches(STDOUT_FILES) && (mostRecentStdOutFile == null
		    || files[i].lastModified() > mostRecentStdOutFile.lastModified())) {
		mostRecentStdOutFile = files[i];
	    }
	}
	String host;
	try {
	    host = InetAddress.getLocalHost().getHostName();
	} catch (Exception e) {
	    host = "unknown";
	}
	String ret = "job report\n";
	ret += "host : " + host + "\n";
	ret += "directory : " + directory.getAbsolutePath() + "\n";
	ret += "date : " + new Date() + "\n";
	return ret + getOthers();
    }

    /**
     * @return the part of the report that depends on the program the job ran
     */
    protected abstract String getOthers();
}
