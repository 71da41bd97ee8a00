package ciss.phase_viewer.mainpanel;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Shows the progress of running tasks. A task hands itself over with setProgress and then works
 * on; a thread of the monitor follows it until it is done.
 */
public class ChaseProgressMonitor {
    private static Logger logger = Logger.getLogger(ChaseProgressMonitor.class.getName());
    private static ChaseProgressMonitor monitor;
    /** time between two looks at a task, in ms */
    private static final int INTERVAL = 200;

    private ChaseProgressMonitor() {
    }

    public static synchronized ChaseProgressMonitor getMonitor() {
	if (monitor == null) {
	    monitor = new ChaseProgressMonitor();
	}
	return monitor;
    }

    /**
     * Starts following the given task.
     * @param info running task
     */
    public void setProgress(final ProgressInfo info) {
	Thread thread = new Thread(new Runnable() {
		public void run() {
		    follow(info);
		}
	    }, info.getNameOfProgress());
	thread.setDaemon(true);
	thread.start();
    }

    private void follow(final ProgressInfo info) {
	final ProgressMonitor pm = new ProgressMonitor(Desk.getDesktop(), info.getNameOfProgress(), "", 0, info.getLength());
	while (!info.isDone()) {
	    final int current = info.getCurrent();
	    final String message = info.getCurrentMessage();
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			pm.setNote(message);
			pm.setProgress(current);
		    }
		});
	    try {
		Thread.sleep(INTERVAL);
	    } catch (InterruptedException ie) {
		break;
	    }
	}
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    pm.close();
		}
	    });
	info.done();
	logger.debug("done: " + info.getNameOfProgress());
    }
}
