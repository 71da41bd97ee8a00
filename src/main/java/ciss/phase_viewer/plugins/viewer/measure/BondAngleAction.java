/*
 * Menu action that starts a bond angle measurement by registering a new AngleMeasure on the atom
 * group of the parent's scene, which must be a CoordsViewerInterface for the cast to succeed.
 */
package ciss.phase_viewer.plugins.viewer.measure;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.measure.Measurable;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class BondAngleAction extends ACVAction {

	private Logger logger = Logger.getLogger(BondAngleAction.class.getName());

	public BondAngleAction(MainPanel parent) {
		super(parent);
	}

	public void actionPerformed(ActionEvent e) {
		Measurable measurable = ((CoordsViewerInterface) parent).getScene().getTGAtom();
		measurable.registerMeasure(new AngleMeasure(measurable));
	}
}
