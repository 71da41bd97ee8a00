package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;

/**
 * A part of the scene (bond, measurement, ...) built by create() from the panel's appearance data
 * and configuration; children can be added and removed while it is live.
 */
public abstract class SceneGraphElementBG extends BranchGroup implements ConfigData {
	/** the appearance data of the panel */
	protected J3DDataManager mACVD;
	/** the configuration drawn */
	protected ConfigDataManager mCD;

	public SceneGraphElementBG() {
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(Group.ALLOW_CHILDREN_READ);
		setCapability(Group.ALLOW_CHILDREN_WRITE);
		setCapability(Group.ALLOW_CHILDREN_EXTEND);
	}

	/**
	 * Gives the element the data it is built from; must come before create().
	 */
	public void setDataManagers(J3DDataManager acvd, ConfigDataManager cd) {
		mACVD = acvd;
		mCD = cd;
	}

	/** Builds the children. */
	protected abstract void create();

	/** @return the kind of element (1 bond, 7 measurement) */
	public abstract int getType();

	/** @return whether the element is in a live scene and so wants updates */
	public boolean needsUpdate() {return isLive();}
}
