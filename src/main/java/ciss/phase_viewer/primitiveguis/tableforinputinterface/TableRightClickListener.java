package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import java.awt.Point;
import java.util.EventListener;

/**
 * Hears the items of the right-click menu of a TableForInputInterface.
 */
public interface TableRightClickListener extends EventListener {

    /**
     * @param point where the table was right-clicked
     * @param command the name of the chosen item, as the table spec gives it
     */
    public void tableRightClicked(Point point, String command);
}
