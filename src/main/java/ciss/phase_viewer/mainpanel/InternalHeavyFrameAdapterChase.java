/*
 * Internal-frame listener that lets lightweight Swing content overlap frames holding heavyweight
 * AWT panels. On deactivation it captures the frame's screen area into the glass pane and hides
 * the content pane's Panel children, keeping them in a buffer. On activation it shows the buffered
 * panels again and replaces the glass pane with a plain JPanel. Both steps run only when the
 * "allow_light_overlay_heavy" property is present and not "false". The buffer holds the panels
 * from the most recent deactivation this adapter handled.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

class InternalHeavyFrameAdapterChase extends InternalFrameAdapter{
  
  private static Logger logger=Logger.getLogger(InternalHeavyFrameAdapterChase.class.getName());
  private Component[] buff;
  private InternalHeavyFrameChase fr;
  private Robot robot;
  private GlobalProperties props;
  /**
   * The constructor clears this when the property is absent or equals "false" in any case, which
   * turns activate and deactivate into immediate returns.
   */
  private boolean allow_light_overlay_heavy=true;
  
  protected InternalHeavyFrameAdapterChase(){
    props=PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
    try {
      // If creating the Robot fails, robot stays null and deactivate returns before hiding any
      // panel.
      robot = new Robot();
    }catch(AWTException ex){
      logger.error("failed to create Robot");
    }
    String str = props.getProperty("allow_light_overlay_heavy");
    if(str == null || str.equalsIgnoreCase("false")){
      allow_light_overlay_heavy=false;
    }
  }
  protected Component[] getBuffer(){ return buff; }
  
  public void internalFrameActivated(InternalFrameEvent ife){
    // The frame's hooks run in this order: aboutTobeActivated, panel restore, selected, then
    // activated.
    fr=(InternalHeavyFrameChase)ife.getSource();
    fr.aboutTobeActivated();
    fr.getContentPane();
    activate(fr);
    fr.selected();
    fr.activated();
  }
  protected void activate(JInternalFrame fr){
    
    if(!allow_light_overlay_heavy) return;
    
    fr.getContentPane();
    if(buff == null) return;
    for(int i=0;i<buff.length;i++){
      if(buff[i] instanceof Panel){
	buff[i].setVisible(true);
      }
    }

    JPanel jp=new JPanel();
    fr.setGlassPane(jp);
    fr.setLayer(0);
  }
  
  public void internalFrameDeactivated(InternalFrameEvent ife){
    fr=(InternalHeavyFrameChase)ife.getSource();
    fr.aboutTobeDeactivated();
    
    fr.stopAllAnimations();
    
    fr.getContentPane();
    deactivate(fr);
    fr.deactivated();
    logger.debug("successfully deactivated...");
  }
  // Shows a screenshot of the frame as glass pane and hides the heavyweight panels beneath it.
  protected void deactivate(JInternalFrame fr){
    
    if(!allow_light_overlay_heavy) return;

    Container cont=fr.getContentPane();
    int locx=0;
    int locy=0;
    boolean hasLocation=true;
    // getLocationOnScreen throws when the root pane is not showing, and the capture rectangle then
    // starts at 0,0.
    try {
      locx=(int)fr.getRootPane().getLocationOnScreen().getX();
      locy=(int)fr.getRootPane().getLocationOnScreen().getY();
    }catch(Exception exc){
      hasLocation=false;
    }
    
    logger.debug("pos: "+locx+" "+locy);
    
    int width =(int)fr.getSize().getWidth();
    int height=(int)fr.getSize().getHeight();
    Rectangle bounds=new Rectangle(locx,locy,width,height);
    BufferedImage image=null;
    // The capture is retried up to 10 times while it returns null. On success the screenshot
    // becomes the glass pane, so the frame looks unchanged once its panels are hidden.
    int maxCount=10;
    int count=0;
    while(robot != null){
      image=robot.createScreenCapture(bounds);
      if(image != null){
	DummyImage dummy=new DummyImage(image);
	fr.setGlassPane(dummy);
	break;
      }
      if(++count>=maxCount){
	break;
      }
    }
    if(robot == null){
      logger.error("failed to capture screen...");
      return;
    }
    
    // Only java.awt.Panel children are hidden, and they stay in buff so activate can show them
    // again.
    buff=cont.getComponents();
    if(buff != null && buff.length >0){
      for(int i=0;i<buff.length;i++){
	if(buff[i] instanceof Panel){
	  buff[i].setVisible(false);
	}
      }
    }
    fr.setLayer(0);
  }
  public void internalFrameClosed(InternalFrameEvent ife){
    // Closing a frame refreshes the desktop scroll bars.
    Desk.getDesktop().scrollBarUpdate();
  }
}
