package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

/**
 * Frame of the sliders that shift the atoms (and the volumetric data) of a scene along the cell
 * axes (AtomCoordsTrans); closing it detaches the sliders.
 */
public class AtomCoordsTranslationPanel extends InternalFrameChase {

    private AtomCoordsTrans trans;

    public AtomCoordsTranslationPanel(TGAtom tgatom) {
        super("translate atoms", new Dimension(260, 520));
        trans = new AtomCoordsTrans(tgatom);
        getContentPane().add(trans);
        validate();
    }

    /** @return the sliders */
    public AtomCoordsTrans getTranslation() {return trans;}

    public void dispose() {
        trans.dispose();
        super.dispose();
    }
}
