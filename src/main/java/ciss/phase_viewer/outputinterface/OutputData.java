package ciss.phase_viewer.outputinterface;

/**
 * A table read from an output file: its name, kind and description, the column names and the
 * rows, each a String[] of one value per column.
 */
public class OutputData {
    private String name;
    private String type;
    private String[] identifier;
    private String[][] data;
    private String description;
    private String fileName;

    /**
     * @param name name of the table
     * @param type kind of data, such as "energy eigenvalues"
     * @param identifier the column names
     * @param data the rows
     * @param description text telling what the table holds
     */
    public OutputData(String name, String type, String[] identifier, String[][] data, String description) {
	this.name = name;
	this.type = type;
	this.identifier = identifier;
	this.data = data;
	this.description = description;
    }

    public String getName() {
	return name;
    }

    public String getType() {
	return type;
    }

    public String getDescription() {
	return description;
    }

    public String[] getIdentifier() {
	return identifier;
    }

    /**
     * @return the rows, [row][column]
     */
    public String[][] getData2D() {
	return data;
    }

    /**
     * @return the file the table was read from
     */
    public String getFileName() {
	return fileName;
    }

    public void setFileName(String fileName) {
	this.fileName = fileName;
    }
}
