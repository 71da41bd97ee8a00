/*
 * Action that constructs a new Rotator for the parent panel on every invocation. No reference to
 * it is kept here.
 */
package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * 原子座標のrotatorを表示させるアクションです．
 */
public class RotatorAction extends ACVAction {

    private Logger logger =  Logger.getLogger(RotatorAction.class.getName());

    //-- Constructors --

    public RotatorAction(BaseJ3DPanel parent) {
	super(parent);
    }

    //-- Method --

    public void actionPerformed(ActionEvent e) {
	new Rotator(parent);
    }
}
