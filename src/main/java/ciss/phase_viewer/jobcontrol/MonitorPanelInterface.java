package ciss.phase_viewer.jobcontrol;

/**
 * The window that shows a Monitorable: the monitor tells it when its graph was closed.
 */
public interface MonitorPanelInterface {

    /**
     * Sets the graph button without running its actions.
     */
    public void setGraphButtonSelected(boolean sel);
}
