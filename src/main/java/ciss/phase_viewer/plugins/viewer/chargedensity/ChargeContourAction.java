/*
 * Action handler that, when fired, builds a ContourPanel on the parent 3D panel, but only if that
 * panel already has volumetric data attached.
 */
package ciss.phase_viewer.plugins.viewer.chargedensity;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ChargeContourAction extends ACVAction {
	@SuppressWarnings("unused")
	private Logger logger = Logger.getLogger( ChargeContourAction.class.getName() );
	
	
	public ChargeContourAction(BaseJ3DPanel parent) {
		super(parent);
	}
	
	
	//-----------------------------------------
	//  Methods required by ActionListener
	//-----------------------------------------
	public void actionPerformed(ActionEvent e) {
		// With no volumetric data there is nothing to contour, so the event is logged and dropped.
		if (parent.getAssociatedVolumetricData()==null) {
			logger.info("volumetric data not allocated.");
			return;
		}
		@SuppressWarnings("unused")
		ContourPanel cp = new ContourPanel(parent);
	}
}
