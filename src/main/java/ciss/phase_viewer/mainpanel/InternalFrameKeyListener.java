/*
 * Key listener that logs each pressed, released and typed event at debug level, using the same
 * "pressed key" message for all three.
 */
package ciss.phase_viewer.mainpanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.apache.log4j.Logger;

class InternalFrameKeyListener extends KeyAdapter{

  private Logger logger = Logger.getLogger(InternalFrameKeyListener.class.getName());

  protected InternalFrameKeyListener(){}

  public void keyPressed(KeyEvent e){
    logger.debug("pressed key: "+e);
  }
  public void keyReleased(KeyEvent e){
    logger.debug("pressed key: "+e);
  }
  public void keyTyped(KeyEvent e){
    logger.debug("pressed key: "+e);
  }
}
