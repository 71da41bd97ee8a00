/*
 * Chooses a cell view by panel type. A MainPanel gets a WSCellRealSpace, an FBZ gets a
 * WSCellKSpace, and any other panel is ignored.
 */
package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.fbz.FBZ;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 *  Unit Cell表示
 */
public class WSCellAction extends ACVAction {

  private Logger logger = Logger.getLogger(WSCellAction.class.getName());

  //-- Constructors --

  public WSCellAction(BaseJ3DPanel parent) {
    super(parent);
  }

  public void actionPerformed(ActionEvent e) {
    if(parent instanceof MainPanel) {
      new WSCellRealSpace((MainPanel)parent);
    }
    else if(parent instanceof FBZ) {
      // Here parent is passed without a cast, unlike the MainPanel branch.
      new WSCellKSpace(parent);
    }
  }
}
