package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.ActionEvent;

/**
 * action that starts the interface initializer
 */
public class InterfaceAction extends ACVAction {

    /**
     * Constructor
     *
     * @param j3dPanel J3DPanel
     */
    public InterfaceAction(J3DPanel j3dPanel) {
        super(j3dPanel);
    }

    /**
     * Command when the button is pushed
     *
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each press creates a new initializer; parent must be a MainPanel or the cast throws.
        new InterfaceInitializer((MainPanel) parent);
    }
}
