package ciss.phase_viewer.outputinterface;

import ciss.phase_viewer.mainpanel.ChaseProgressMonitor;
import ciss.phase_viewer.mainpanel.ProgressInfo;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Reads output files into OutputData tables. doParse reads every file of the parser on a thread
 * of its own, under the progress monitor, and then tells the listener on the event thread. A
 * subclass reads one file in parse(), from reader, with fileName set to that file.
 */
public abstract class OutputParser implements ProgressInfo {
    private static Logger logger = Logger.getLogger(OutputParser.class.getName());

    /** the file being read */
    protected String fileName;
    /** reader of fileName, opened before parse(); null if it can't be opened */
    protected LineNumberReader reader;
    /** true once the files are read */
    protected boolean isDone = true;

    private Vector<String> files = new Vector<String>();
    private Vector<OutputData> outputData = new Vector<OutputData>();
    private boolean parsed = false;
    private int numParsed = 0;
    private OutputParserListener listener;

    /**
     * @param fileName the file to read, the first of the parser's files
     */
    public OutputParser(String fileName) {
	this.fileName = fileName;
	files.add(fileName);
    }

    /**
     * Reads the file fileName from reader and adds its tables with addOutputData.
     * @return false if the file could not be read
     */
    protected abstract boolean parse();

    protected void addOutputData(OutputData data) {
	outputData.add(data);
    }

    /**
     * @return the tables of the last parse, in the order the files were read
     */
    public OutputData[] getOutputData() {
	return outputData.toArray(new OutputData[outputData.size()]);
    }

    /**
     * @param key name of a value that the parser finds besides its tables
     * @return the value, or null if the parser has none of that name
     */
    public String[] getGenericData(String key) {
	return null;
    }

    /**
     * @param listener told when a parse finishes
     */
    public void setListener(OutputParserListener listener) {
	this.listener = listener;
    }

    /**
     * @param parsed false makes the next doParse read the files again
     */
    public void setParsed(boolean parsed) {
	this.parsed = parsed;
    }

    /**
     * Adds a file to read after the others.
     */
    public void addFile(String file) {
	files.add(file);
    }

    /**
     * Forgets every file, the first one too.
     */
    public void resetFiles() {
	files.clear();
    }

    /**
     * Reads the files unless they are already read, then tells the listener. The reading runs
     * on a thread of its own.
     */
    public void doParse() {
	if (parsed) {
	    tellListener();
	    return;
	}
	isDone = false;
	numParsed = 0;
	outputData.clear();
	Thread thread = new Thread(new Runnable() {
		public void run() {
		    parseAll();
		}
	    }, "parser of " + fileName);
	thread.setDaemon(true);
	thread.start();
	ChaseProgressMonitor.getMonitor().setProgress(this);
    }

    private void parseAll() {
	for (String file : files.toArray(new String[0])) {
	    fileName = file;
	    try {
		reader = new LineNumberReader(new FileReader(file));
	    } catch (Exception e) {
		logger.error("can't read " + file + ": " + e.getMessage());
		reader = null;
	    }
	    try {
		if (!parse()) {
		    logger.error("failed to parse " + file);
		}
	    } catch (RuntimeException e) {
		logger.error("failed to parse " + file, e);
	    } finally {
		try {
		    if (reader != null) reader.close();
		} catch (Exception e) {
		}
	    }
	    numParsed++;
	}
	parsed = true;
	isDone = true;
	tellListener();
    }

    private void tellListener() {
	if (listener == null) return;
	final OutputParserListener l = listener;
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    l.parseFinished();
		}
	    });
    }

    public boolean isDone() {
	return isDone;
    }

    public String getNameOfProgress() {
	return "reading " + new File(fileName).getName();
    }

    /**
     * @return number of files to read
     */
    public int getLength() {
	return files.size();
    }

    /**
     * @return number of files read so far
     */
    public int getCurrent() {
	return numParsed;
    }

    public String getCurrentMessage() {
	LineNumberReader r = reader;
	return r == null ? "" : new File(fileName).getName() + ": line " + r.getLineNumber();
    }

    public void done() {
	logger.debug("read " + files.size() + " file(s)");
    }
}
