package ciss.phase_viewer.atomcoord.pmodel;

/**
 * An error in reading a CIF or making its space group; message tells what went wrong.
 */
public class PmodelException extends Exception {
    /** what went wrong, or null */
    public String message;

    public String getMessage() {
	return message;
    }
}
