/*
 * Menu action that removes every measure marker from the scene's atom group and then registers a
 * NullMeasure on that same group. The order matters: markers are removed first, and only then is
 * the new measure registered.
 */
package ciss.phase_viewer.plugins.viewer.measure;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.measure.NullMeasure;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class ClearAction extends ACVAction {

	private Logger logger = Logger.getLogger(ClearAction.class.getName());

	public ClearAction(MainPanel parent) {
		super(parent);
	}

	public void actionPerformed(ActionEvent e) {
		CoordsViewerInterface mp = (CoordsViewerInterface) parent;

		mp.getScene().getTGAtom().removeMeasureObjects();
		mp.getScene().getTGAtom().registerMeasure(new NullMeasure(mp.getScene()
				.getTGAtom()));
	}
}
