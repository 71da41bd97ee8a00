package ciss.phase_viewer.input;

import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

/**
 * A check of a project's input. doCheck sets the state (0 right, -1 doubtful, -2 wrong) and a
 * message; a fixable checker can set the input right with fixInput.
 */
public abstract class PhaseInputChecker {
    protected static final String LS = System.getProperty("line.separator");
    protected int state = 0;
    protected String message = "";
    protected InputInterface inputInterface;
    protected ProjectInfo projectInfo;

    /**
     * Sets the project whose input is checked.
     */
    public void setProjectInfo(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
	this.inputInterface = projectInfo.getInputInterface();
    }

    public String getMessage() {
	return message;
    }

    public abstract boolean isFixable();

    public abstract String getName();

    public abstract String getDescription();

    /**
     * @return what fixInput would do
     */
    public abstract String getCandidate();

    public abstract boolean fixInput();

    /**
     * @return the state
     */
    public abstract int doCheck();

    /**
     * Writes an entry into the input.
     * @param block full name of its block
     */
    protected void fixPrimitiveEntry(String block, String name, String value, String unit) {
	InputInterfacePrimitiveEntry entry = inputInterface.getInputInterfacePrimitiveEntry(block + "." + name);
	entry.setValue(value);
	entry.setUnit(unit);
	inputInterface.replaceEntry(entry, this);
    }

    /**
     * @return the path of the project's file of that identifier, or null if it has none
     */
    protected String getFilePath(String identifier) {
	ChaseFile file = projectInfo.getChaseFileManager().getFile(identifier);
	return file == null ? null : projectInfo.getProjectDirectory() + file.getFileName();
    }
}
