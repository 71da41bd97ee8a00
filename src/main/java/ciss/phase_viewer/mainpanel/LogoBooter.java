/*
 * Shows the splash window in its constructor and blocks the calling thread for the sleep time
 * before returning. stop disposes the window, and run does nothing.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.Frame;

class LogoBooter implements Runnable{
  private Frame frame;
  private boolean stop=false;
  private ChaseLogoWindow mlw;
  
  
  protected LogoBooter(Frame frame){
    this.frame=frame;
    mlw=new ChaseLogoWindow(frame);
    mlw.setVisible(true);
    int sleeptime=mlw.getDefaultSleepTime();
    // The "logo_sleep_time" property overrides the window's sleep time. If the property is missing
    // or not an integer, 2000 ms is used instead of the splash setting.
    String s=PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).getProperty("logo_sleep_time");
    try{
      sleeptime =Integer.parseInt(s);
    }catch(NumberFormatException nfe){
      sleeptime=2000;
    }catch(NullPointerException npe){
      sleeptime=2000;
    }

    try{
      Thread.sleep(sleeptime);
    } catch (InterruptedException ie) {
    }
  }
  
  public void run(){
  }
  protected void stop(){
    mlw.dispose();
  }
}
