package ciss.phase_viewer.common;

import java.util.EventObject;

/**
 * A GUI element that does its own work when an event of it reaches its listener.
 */
public interface Command {

    public void execute(EventObject e);
}
