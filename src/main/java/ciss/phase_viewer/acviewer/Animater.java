package ciss.phase_viewer.acviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Steps through the frames of a viewer's configuration. Steps stop at the first and last frame;
 * playing (doAnim) runs on from the current frame and starts again at the first after the last.
 */
public class Animater implements ActionListener {
	private static Logger logger = Logger.getLogger(Animater.class.getName());
	/** milliseconds between frames while playing */
	private static final int DELAY = 200;
	private ConfigDataManager cd;
	private Timer timer;

	/**
	 * @param cd the configuration whose frames are shown
	 */
	public Animater(ConfigDataManager cd) {
		this.cd = cd;
		timer = new Timer(DELAY, this);
	}

	private void go(int index) {
		cd.setFrame(index);
		logger.debug("frame " + (cd.getFrameIndex() + 1) + " of " + cd.getNumFrames());
	}

	/** Shows the previous frame. */
	public void previousFrame() {previousFrame(1);}
	/** Shows the next frame. */
	public void nextFrame() {nextFrame(1);}
	/** Goes back n frames, at most to the first. */
	public void previousFrame(int n) {go(cd.getFrameIndex() - n);}
	/** Goes on n frames, at most to the last. */
	public void nextFrame(int n) {go(cd.getFrameIndex() + n);}
	/** Shows the first frame. */
	public void firstFrame() {go(0);}
	/** Shows the last frame. */
	public void lastFrame() {go(cd.getNumFrames() - 1);}

	/** Starts playing the frames, or stops if playing. */
	public void doAnim() {
		if (timer.isRunning()) {
			timer.stop();
		} else if (cd.getNumFrames() > 1) {
			timer.start();
		}
	}

	/** @return whether the frames are playing */
	public boolean isAnimating() {return timer.isRunning();}

	/** Stops playing. */
	public void stop() {timer.stop();}

	/** One step while playing. */
	public void actionPerformed(ActionEvent e) {
		if (cd.getFrameIndex() >= cd.getNumFrames() - 1) go(0);
		else go(cd.getFrameIndex() + 1);
	}
}
