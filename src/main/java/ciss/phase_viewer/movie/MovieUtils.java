/*
 * Turns a string into a JMF MediaLocator.
 */
package ciss.phase_viewer.movie;

import java.io.File;

import javax.media.MediaLocator;

public class MovieUtils{
  public static MediaLocator createMediaLocator(String url){
    MediaLocator ml;
    // A colon after the first character is read as a URL scheme and the string is used as is. A
    // leading separator gets "file:" added in front, and anything else is resolved against
    // user.dir, so "a.mov" becomes "file:" + user.dir + separator + "a.mov".
    if(url.indexOf(":") > 0){
      if((ml=new MediaLocator(url)) != null){
	return ml;
      }
    } else {
      if(url.startsWith(File.separator)){
	if((ml=new MediaLocator("file:"+url))!=null){
	  return ml;
	}
      } else {
	String file="file:"+System.getProperty("user.dir")+
	  File.separator+url;
	if((ml=new MediaLocator(file)) !=null){
	  return ml;
	}
      }
    }
    return null;
  }
}
