/*
 * Menu action that starts a distance measurement by registering a new DistanceMeasure on the atom
 * group of the parent's scene. Any exception from this, including a failed cast of the parent, is
 * printed and stops there.
 */
package ciss.phase_viewer.plugins.viewer.measure;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.measure.Measurable;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class DistanceAction extends ACVAction {

	private Logger logger = Logger.getLogger(DistanceAction.class.getName());

	public DistanceAction(BaseJ3DPanel parent) {
		super(parent);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			Measurable measurable = ((CoordsViewerInterface) parent).getScene()
					.getTGAtom();
			measurable.registerMeasure(new DistanceMeasure(measurable));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
