package ciss.phase_viewer.atomcoord.pmodel;

/**
 * An unchecked error of the CIF model (a zero denominator, an unknown point group, ...); message
 * tells what went wrong.
 */
public class PmodelRuntimeException extends RuntimeException {
    /** what went wrong, or null */
    public String message;

    public String getMessage() {
	return message;
    }
}
