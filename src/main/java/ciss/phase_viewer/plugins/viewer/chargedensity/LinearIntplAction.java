/*
 * Sets the interpolation scheme of each volumetric data set held by the viewer to linear when the
 * action fires, and returns early when there is no data array. The isosurface panel's slider and
 * color bar read this scheme when they are built.
 */
package ciss.phase_viewer.plugins.viewer.chargedensity;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class LinearIntplAction
		extends ACVAction {

	public LinearIntplAction(BaseJ3DPanel parent) {
		super(parent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		VolumetricData vdata[] = this.parent.getAssociatedVolumetricData();
		if (vdata == null) {
			return;
		}
		for (int i = 0; i < vdata.length; i++) {
			vdata[i].setInterpolationScheme(VolumetricData.LINEAR);
		}
	}

	private Logger logger = Logger.getLogger(LinearIntplAction.class.getName());
}
