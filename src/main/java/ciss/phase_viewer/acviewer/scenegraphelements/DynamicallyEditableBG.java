package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;

import javax.media.j3d.TransformGroup;

/**
 * A scene element that follows edited atoms: while atoms are moved, a temporary copy (buffer,
 * built by createBuffer) stands for it.
 */
public abstract class DynamicallyEditableBG extends SceneGraphElementBG {
	/** the temporary copy, or null */
	protected DynamicallyEditableBG buffer;
	/** the transform group of the temporary copy, or null */
	protected TransformGroup transformBuffer;

	/** @return a temporary copy following the edited atoms, or null if none is needed */
	public abstract DynamicallyEditableBG getCopy();

	/** Makes the temporary copy. */
	public abstract void createBuffer();

	/** Drops the temporary copy. */
	public abstract void nullifyBuffer();

	/** @return whether a temporary copy stands for this element */
	protected abstract boolean intermediateStateNecessary();

	/** @return the temporary copy, or null */
	public DynamicallyEditableBG getBuffer() {return buffer;}

	/** The configuration changed: a temporary copy is out of date and dropped. */
	public void configDataUpdate() {
		if (intermediateStateNecessary()) nullifyBuffer();
	}

	/** The configuration changed: a temporary copy is out of date and dropped. */
	public void configDataUpdate(boolean rescale, ConfigDataUpdateEvent e) {
		configDataUpdate();
	}
}
