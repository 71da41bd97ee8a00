package ciss.phase_viewer.common;

/**
 * Names used across the program.
 */
public class StringConstants {
    /** full name of the atom table of the PHASE input */
    public static final String phase_atom_tag = "structure.atom_list.atoms";
}
