package ciss.phase_viewer.acviewer;

import java.awt.event.ActionListener;

/**
 * A plug-in of a 3-D panel's menus. Subclasses have one public constructor taking the panel; the
 * menu and label come from the plug-in list (PluginParser).
 */
public abstract class ACVAction implements ActionListener {
	/** the panel whose menu holds this action */
	protected BaseJ3DPanel parent;

	/**
	 * @param parent the panel, a BaseJ3DPanel
	 */
	public ACVAction(J3DPanel parent) {
		this.parent = (BaseJ3DPanel) parent;
	}
}
