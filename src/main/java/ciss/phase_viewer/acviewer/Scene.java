package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

/**
 * The scene of an atom viewer: the atom transform group and the configuration it draws.
 */
public class Scene {
	private TGAtom tgatom;
	private ConfigDataManager cd;

	public Scene(TGAtom tgatom, ConfigDataManager cd) {
		this.tgatom = tgatom;
		this.cd = cd;
	}

	/** @return the transform group of the atoms, bonds and cell (also the Measurable) */
	public TGAtom getTGAtom() {return tgatom;}

	/** @return the configuration drawn */
	public ConfigDataManager getCD() {return cd;}
}
