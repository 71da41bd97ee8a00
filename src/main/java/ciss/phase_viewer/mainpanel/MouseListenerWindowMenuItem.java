/*
 * Mouse listener for a window menu item that passes its internal frame to
 * ActionListenerWindowMenuItem.toggleSelection on click, enter, exit and press, and does nothing
 * on release.
 */
package ciss.phase_viewer.mainpanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

class MouseListenerWindowMenuItem implements MouseListener{
  private static Logger logger = Logger.getLogger(MouseListenerWindowMenuItem.class.getName());
  private JInternalFrame frame;
  protected MouseListenerWindowMenuItem(JInternalFrame frame){
    this.frame=frame;
  }
  /**
   * A single click fires both a pressed and a clicked event, so toggleSelection runs twice for it.
   * Moving in and out of the item adds two more calls.
   */
  public void mouseClicked(MouseEvent e){
    ActionListenerWindowMenuItem.toggleSelection(frame);
  }
  public void mouseEntered(MouseEvent e){
    ActionListenerWindowMenuItem.toggleSelection(frame);
  }
  public void mouseExited(MouseEvent e){
    ActionListenerWindowMenuItem.toggleSelection(frame);
  }
  public void mousePressed(MouseEvent e){
    ActionListenerWindowMenuItem.toggleSelection(frame);
  }
  public void mouseReleased(MouseEvent e){
  }
}
