/*
 * Action handler that builds a ColorBarAttributesEditor for its parent panel each time it fires.
 */
package ciss.phase_viewer.plugins.viewer.chargedensity;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.colormap.ColorBarAttributesEditor;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ColorBarAttrAction extends ACVAction {
	@SuppressWarnings("unused")
	private Logger logger = Logger.getLogger( ColorBarAttrAction.class.getName() );
	
	
	public ColorBarAttrAction(J3DPanel parent) {
		super(parent);
	}
	
	
	//-----------------------------------------
	//  Methods required by ActionListener
	//-----------------------------------------
	public void actionPerformed(ActionEvent e) {
		// The parent is typed as J3DPanel but cast to MainPanel, so it must actually be a
		// MainPanel or a ClassCastException is thrown; the editor reference is not kept.
		@SuppressWarnings("unused")
		ColorBarAttributesEditor cbae = new ColorBarAttributesEditor((MainPanel)parent);
	}
}
