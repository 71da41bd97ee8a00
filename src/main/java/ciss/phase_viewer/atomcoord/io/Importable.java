package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * Takes the structures an ImportFileChooser reads.
 */
public interface Importable {

    /**
     * @param coords the structures read, in cartesian coordinates and angstrom (frames of a
     * trajectory in order)
     * @param type the format, one of ImportFileChooser's
     * @param fileName the file read
     */
    public void coordsImported(AtomCoords[] coords, String type, String fileName);
}
