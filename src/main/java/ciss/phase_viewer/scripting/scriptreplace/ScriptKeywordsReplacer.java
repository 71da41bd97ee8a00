package ciss.phase_viewer.scripting.scriptreplace;

import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jobcontrol.JobController;
import ciss.phase_viewer.scripting.ScriptWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Fills in the keywords of a job script with the values of the project: __TARGETDIR__ (the job's
 * directory on the host), __BINDIR__ (the host's programs), __JAVA__, __CHASEDIR__ and
 * __CHASEJAR__ (the java and the program on the host). The values are the elements of the same
 * names in lower case in the job-control element of the project's property document; java,
 * chasedir and chasejar default to this program's own, bindir to chasedir/bin.
 */
public class ScriptKeywordsReplacer {
    private static Logger logger = Logger.getLogger(ScriptKeywordsReplacer.class.getName());
    private static final String FS = System.getProperty("file.separator");
    public static final String[] KEYWORDS = {"TARGETDIR", "BINDIR", "JAVA", "CHASEDIR", "CHASEJAR"};

    /**
     * Writes the filled-in copy of the script beside it, as "__" + its name.
     */
    public boolean replace(ScriptWrapper script, Document doc) {
	return replace(script, doc, false);
    }

    /**
     * @param inPlace whether to fill in the script itself rather than write a "__" copy
     * @return whether it was written
     */
    public boolean replace(ScriptWrapper script, Document doc, boolean inPlace) {
	File file = new File(script.getPath());
	File to = inPlace ? file : new File(file.getParentFile(), "__" + file.getName());
	try {
	    String text = Files.readString(file.toPath());
	    for (String keyword : KEYWORDS) {
		text = text.replace("__" + keyword + "__", getValue(keyword, doc));
	    }
	    Files.writeString(to.toPath(), text);
	    return true;
	} catch (IOException e) {
	    logger.error("failed to fill in " + file + ": " + e.getMessage());
	    return false;
	}
    }

    private String getValue(String keyword, Document doc) {
	Element jobControl = doc == null || !doc.hasRootElement() ? null : doc.getRootElement().getChild(JobController.JOBCONTROL);
	String value = jobControl == null ? null : MyElement.decode(jobControl.getChildTextTrim(keyword.toLowerCase()));
	if (value != null && value.length() != 0) return value;
	String home = System.getProperty("pviewer.home");
	if (keyword.equals("JAVA")) return System.getProperty("java.home") + FS + "bin" + FS + "java";
	if (keyword.equals("CHASEDIR")) return home;
	if (keyword.equals("CHASEJAR")) return home + FS + "bin" + FS + "phase-viewer.jar";
	if (keyword.equals("BINDIR")) return home + FS + "bin";
	return ".";
    }
}
