/*
 * Menu bar for the movie viewer with a File menu holding two items. open asks for a media file
 * through a chooser and passes it to the parent viewer as a "file:" URL, and exit disposes the
 * viewer.
 */
package ciss.phase_viewer.movie;

import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;

import org.apache.log4j.Logger;

class MovieViewerMenuBar extends JMenuBar{

  private static Logger logger=Logger.getLogger(MovieViewerMenuBar.class.getName());

  private MovieViewer parent;

  protected MovieViewerMenuBar(MovieViewer parent){
    this.parent=parent;
    createMenu();
  }
  private void createMenu(){
    add(fileMenu());
  }
  private MyJMenu fileMenu(){
    MyJMenu file = new MyJMenu("File",KeyEvent.VK_F,false);
    MyJMenuItem open = new MyJMenuItem("open",KeyEvent.VK_O);
    file.add(open);
    MyJMenuItem exit = new MyJMenuItem("exit",KeyEvent.VK_X);
    file.add(exit);
    open.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  String movieFile=getFileName();
	  // A null from a dismissed chooser and a path that does not exist both lead only to a logged
	  // warning.
	  if( movieFile != null && new File(movieFile).exists() ){
	    logger.debug("setting movie file: "+movieFile);
	    // The absolute path is prefixed with no slashes added, so /tmp/a.mov becomes
	    // "file:/tmp/a.mov".
	    parent.setMovieFile("file:"+movieFile);
	  }else{
	    logger.warn("couldn't open movie file: "+movieFile);
	  }
	}
      });
    exit.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  parent.dispose();
	}
      });
    return file;
  }

  private String getFileName(){
    ChaseFileChooser fdlg = new ChaseFileChooser("media");
    fdlg.setDialogType(JFileChooser.CUSTOM_DIALOG);
    fdlg.setDialogTitle("movie file");
    fdlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Any result other than APPROVE_OPTION, such as cancelling or closing the dialog, returns null
    // to the caller.
    if(fdlg.showDialog(parent,"Select" ) != JFileChooser.APPROVE_OPTION) return null;
    File f=fdlg.getSelectedFile();
    return f.getAbsolutePath();
  }
}
