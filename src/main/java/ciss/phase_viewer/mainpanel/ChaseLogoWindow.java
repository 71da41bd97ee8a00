/*
 * Builds an undecorated splash window that shows a logo image, scaled by factors from the
 * "splash_screen" element of the default properties document and centered on the screen. The
 * constructor reads the image path, the scale factors and the sleep time, loads and scales the
 * image, then sizes and places the window. paint draws the scaled image, and the sleep time is
 * handed to the caller that shows the window.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.main.PhaseViewerMain;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

class ChaseLogoWindow extends JFrame{
  
  private Logger logger = Logger.getLogger(ChaseLogoWindow.class.getName());
  private BufferedImage image;
  private int sleep;
  
  public ChaseLogoWindow(Frame frame){
    super("PHASE-Viewer");
    setUndecorated(true);
    
    Document doc=PhaseViewerMain.getDefaultPropertiesDocument();
    Element element=doc.getRootElement().getChild("splash_screen");
    
    String imgpath=MyElement.decode(element.getChildTextTrim("imagefilepath"));
    String sx=MyElement.decode(element.getChildTextTrim("scale_x"));
    String sy=MyElement.decode(element.getChildTextTrim("scale_y"));
    String ssleep=MyElement.decode(element.getChildTextTrim("default_sleep"));
    
    // The defaults of 0.7 and 2000 ms stay unless all three settings are non-null. A parse failure
    // partway keeps the values parsed before it, so a bad sleep value still applies the parsed
    // scales.
    double scalex=0.7;
    double scaley=0.7;
    sleep=2000;
    if(sx !=null && sy !=null && ssleep !=null){
	try {
	    scalex=Double.parseDouble(sx);
	    scaley=Double.parseDouble(sy);
	    sleep=Integer.parseInt(ssleep);
	} catch (NumberFormatException e) {
	}
    }
    URL url = ChaseLogoWindow.class.getResource(imgpath.trim());
    BufferedImage bi = null;
    try {
      bi = ImageIO.read(url);
    }catch(Exception e){}
    // When loading fails the constructor returns early, leaving image null and the window at its
    // default size and location, so paint draws nothing.
    if(bi == null){
      logger.error("unable to load splash screen.");
      return;
    }
    
    // The cast truncates toward zero, so a 500x300 image at 0.7 gives a 350x210 window, which
    // matches the bilinear-scaled image.
    int sizex=(int)(bi.getWidth()*scalex);
    int sizey=(int)(bi.getHeight()*scaley);
    AffineTransform trans=new AffineTransform();
    trans.scale(scalex,scaley);
    AffineTransformOp transform=new AffineTransformOp(trans,AffineTransformOp.TYPE_BILINEAR);
    image=transform.filter(bi,null);
    setSize(sizex,sizey);
    int scrx=ChaseGUI.getScreenWidth();
    int scry=ChaseGUI.getScreenHeight();
    // On a 1920-wide screen, a 350-wide window gets x = 960 - 175 = 785.
    int centerx=scrx/2-sizex/2;
    int centery=scry/2-sizey/2;
    setLocation(centerx,centery);
  }
  
  protected int getDefaultSleepTime(){
    return sleep;
  }
  public void paint(Graphics g){
    Graphics2D g2=(Graphics2D)g;
    if( image != null )
      g2.drawImage(image,null,0,0);
    
  }
}
