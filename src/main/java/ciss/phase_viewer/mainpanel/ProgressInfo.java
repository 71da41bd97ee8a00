package ciss.phase_viewer.mainpanel;

/**
 * A task whose progress ChaseProgressMonitor follows.
 */
public interface ProgressInfo {

    public boolean isDone();

    public String getNameOfProgress();

    /**
     * @return number of steps of the whole task
     */
    public int getLength();

    public String getCurrentMessage();

    /**
     * @return number of steps done so far
     */
    public int getCurrent();

    /**
     * Called by the monitor once the task is done.
     */
    public void done();
}
