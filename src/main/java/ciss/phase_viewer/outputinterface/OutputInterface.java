package ciss.phase_viewer.outputinterface;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.graph.DataPanel;
import ciss.phase_viewer.main.PluginLoader;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.tools.NoFilePanel;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The results of a project: the parsers and data panels of its output files. parsers.properties
 * beside this class names the OutputParser of each file identifier; a parser, once made, is kept
 * until initCache.
 */
public class OutputInterface {
    private static Logger logger = Logger.getLogger(OutputInterface.class.getName());
    private static final String PARSERS = "parsers.properties";

    protected ProjectInfo projectInfo;
    private ChaseFileManager chaseFileManager;
    private Properties parserClasses = new Properties();
    private Hashtable<String, OutputParser> cache = new Hashtable<String, OutputParser>();

    /**
     * @param chaseFileManager the files of the project
     */
    public OutputInterface(ChaseFileManager chaseFileManager) {
	this.chaseFileManager = chaseFileManager;
	try (InputStream in = OutputInterface.class.getResourceAsStream(PARSERS)) {
	    parserClasses.load(in);
	} catch (Exception e) {
	    logger.error("failed to read " + PARSERS + ": " + e.getMessage());
	}
    }

    public void setProjectInfo(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
    }

    /**
     * Returns the parser of the project's file, making it on the first call.
     * @param fileId identifier of the file, such as "F_DYNM"
     * @param listener told when the parser finishes a parse
     * @return the parser, or null if the file or its parser is unknown
     */
    public OutputParser getParser(String fileId, OutputParserListener listener) {
	OutputParser parser = cache.get(fileId);
	if (parser == null) {
	    ChaseFile file = chaseFileManager.getFile(fileId);
	    String clazz = parserClasses.getProperty(fileId);
	    if (file == null || clazz == null) {
		logger.error("no parser for " + fileId);
		return null;
	    }
	    String path = new File(projectInfo.getProjectDirectory(), file.getFileName()).getPath();
	    parser = (OutputParser) PluginLoader.instantiate(clazz, new Object[] {path});
	    if (parser == null) return null;
	    cache.put(fileId, parser);
	}
	parser.setListener(listener);
	return parser;
    }

    /**
     * @param fileId identifier of the file
     * @return the tables its parser read, or a NoFilePanel if there are none
     */
    public JPanel getDataPanel(String fileId) {
	OutputParser parser = cache.get(fileId);
	if (parser == null || parser.getOutputData().length == 0) {
	    return new NoFilePanel(fileId, "holds no data");
	}
	return new DataPanel(parser.getOutputData());
    }

    /**
     * Forgets the parsers, so the next getParser makes new ones.
     */
    public void initCache() {
	cache.clear();
    }
}
