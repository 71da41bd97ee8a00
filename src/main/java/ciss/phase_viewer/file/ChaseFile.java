package ciss.phase_viewer.file;

import org.jdom.Element;

/**
 * A file of a project as its file-info XML describes it: an identifier (F_INP, F_DYNM, ...), a
 * default name (maybe a regular expression), a path relative to the project directory, whether it
 * goes up to the host, comes down or both, what to do with an existing file of that name, and the
 * Monitorable class that follows it while a job runs.
 */
public class ChaseFile {
    public static final String OVERWRITE = "overwrite";
    public static final String DO_NOTHING = "do_nothing";
    public static final String APPEND = "append";
    public static final String RENAME = "rename";
    public static final String RENAME_LOCAL = "rename_local";
    /** transfer every file that matches a regular-expression name, not only the newest */
    public static final String ALL = "all";

    private Name identifier;
    private Name defaultName;
    private String relativePath;
    private String direction;
    private String duplicate;
    private String transfer;
    private String monitorPath;

    /**
     * A name, which may be a regular expression.
     */
    public static class Name {
	private String value;
	private boolean regExp;

	Name(String value, boolean regExp) {
	    this.value = value;
	    this.regExp = regExp;
	}

	public String getValue() {
	    return value;
	}

	public boolean hasRegExp() {
	    return regExp;
	}
    }

    /**
     * Reads a {@code <file identifier="F_INP" name="nfinp.data" [regexp="true"] [path="..."]
     * [direction="upload|download|both"] [duplicate="overwrite|..."] [transfer="all|newest"]
     * [monitor="class"]/>} element.
     */
    ChaseFile(Element file) {
	identifier = new Name(file.getAttributeValue("identifier"), false);
	defaultName = new Name(file.getAttributeValue("name"), "true".equals(file.getAttributeValue("regexp")));
	relativePath = file.getAttributeValue("path", "");
	direction = file.getAttributeValue("direction", "both");
	duplicate = file.getAttributeValue("duplicate", OVERWRITE);
	transfer = file.getAttributeValue("transfer", "newest");
	monitorPath = file.getAttributeValue("monitor");
    }

    public Name getIdentifier() {
	return identifier;
    }

    public Name getDefaultName() {
	return defaultName;
    }

    public String getFileName() {
	return defaultName.getValue();
    }

    public String getRelativePath() {
	return relativePath;
    }

    /**
     * @param mode "upload" or "download"
     * @return whether the file moves that way
     */
    public boolean upload_or_download(String mode) {
	return direction.equals("both") || direction.equals(mode);
    }

    /**
     * @return OVERWRITE, DO_NOTHING, APPEND, RENAME or RENAME_LOCAL
     */
    public String getDuplicateFile() {
	return duplicate;
    }

    /**
     * @return ALL, or "newest" for the newest file that matches
     */
    public String getTransfer() {
	return transfer;
    }

    public boolean isMonitorable() {
	return monitorPath != null;
    }

    /**
     * @return the class name of the file's Monitorable
     */
    public String getMonitorPath() {
	return monitorPath;
    }

    public String toString() {
	return identifier.getValue() + ": " + getFileName();
    }
}
