/*
 * Menu action that opens an AtomCoordsTranslationPanel for a MainPanel's atom tree. Other panel
 * types are ignored. The new panel is registered with addDisposeOnExit on the parent.
 */
package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * TGAtomの分布を移動させるメニューアクションです．
 */
public class AtomCoordsTranslationAction extends ACVAction {

    private Logger logger = Logger.getLogger(AtomCoordsTranslationAction.class.getName());

    //-- Constructors --
    
    public AtomCoordsTranslationAction(BaseJ3DPanel panel) {
	super(panel);
    }
    
    public void actionPerformed(ActionEvent e) {

	if (parent instanceof MainPanel) {
	    // The root transform is cast to TGAtom, and the panel is built on that atom.
	    TGAtom tgatom = (TGAtom) parent.getRootTransform();
	    AtomCoordsTranslationPanel pa = new AtomCoordsTranslationPanel(tgatom);
            parent.addDisposeOnExit(pa);
	}
    }
}
