package ciss.phase_viewer.file;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The files of a project, as a file-info XML ({@code <fileinfo>} holding {@code <file>}
 * elements, see ChaseFile) lists them for its type of project.
 */
public class ChaseFileManager {
    private static Logger logger = Logger.getLogger(ChaseFileManager.class.getName());
    private ChaseFile[] files = new ChaseFile[0];
    protected File workingDir;
    protected ProjectInfo projectInfo;

    /**
     * @param fileInfo the file-info XML
     * @param workingDir the project directory
     */
    public ChaseFileManager(URL fileInfo, File workingDir) {
	this.workingDir = workingDir;
	try {
	    List list = new SAXBuilder().build(fileInfo).getRootElement().getChildren("file");
	    files = new ChaseFile[list.size()];
	    for (int i = 0; i < files.length; i++) {
		files[i] = new ChaseFile((Element) list.get(i));
	    }
	} catch (Exception e) {
	    logger.error("failed to read the file info " + fileInfo + ": " + e.getMessage());
	}
    }

    public ChaseFile[] getFiles() {
	return files;
    }

    /**
     * @param identifier such as "F_INP"
     * @return the file, or null if the project has none of that identifier
     */
    public ChaseFile getFile(String identifier) {
	for (ChaseFile f : files) {
	    if (f.getIdentifier().getValue().equals(identifier)) return f;
	}
	logger.error("no file " + identifier);
	return null;
    }

    public void setProjectInfo(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
    }
}
