package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * Gives the structures an ExportFileChooser writes, and takes a structure edited elsewhere (the
 * viewer) back.
 */
public interface Exportable {

    /**
     * @return the structures to write, each in its own unit and coordinate system
     */
    public AtomCoords[] getCoordsToExport();

    /**
     * Told after the structures have been written.
     * @param type the format, one of ExportFileChooser's
     * @param fileName the file written
     */
    public void coordsExported(AtomCoords[] coords, String type, String fileName);

    /**
     * Takes an edited structure back.
     */
    public void save(AtomCoords coords);
}
