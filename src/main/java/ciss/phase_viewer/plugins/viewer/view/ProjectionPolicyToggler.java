/*
 * Action that flips the parent panel's Java 3D projection policy between parallel and perspective
 * each time it fires. Any other policy value is left unchanged.
 */
package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;

import java.awt.event.ActionEvent;

import javax.media.j3d.View;

import org.apache.log4j.Logger;

/**
 * 座標投影方法をスイッチするアクションです．
 */
public class ProjectionPolicyToggler extends ACVAction {

    private Logger logger = Logger.getLogger(ProjectionPolicyToggler.class.getName());

    //-- Constructors --
    
    public ProjectionPolicyToggler(BaseJ3DPanel panel) {
	super(panel);
    }
    
    public void actionPerformed(ActionEvent e) {

	// The current policy is read from the parent, so each call toggles from whatever state the
	// panel is in.
	int proj = parent.getProjectionPolicy();

	if (proj == View.PARALLEL_PROJECTION) {
	    parent.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
	} else if (proj == View.PERSPECTIVE_PROJECTION) {
	    parent.setProjectionPolicy(View.PARALLEL_PROJECTION);
	}
    }
}
