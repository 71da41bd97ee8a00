package ciss.phase_viewer.movie;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Movie viewer: plays a media file with a JMF player; File > open chooses the file.
 */
public class MovieViewer extends InternalFrameChase {
    private static Logger logger = Logger.getLogger(MovieViewer.class.getName());
    private Player player;

    public MovieViewer() {
	super("movie viewer", new Dimension(400, 300));
	// lightweight components, as the player lies in a Swing frame
	Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, Boolean.TRUE);
	setJMenuBar(new MovieViewerMenuBar(this));
    }

    /**
     * Plays the given media, in place of the one played before.
     * @param url media URL, such as "file:/path/clip.avi"
     * @return false if the media can't be played
     */
    public boolean setMovieFile(String url) {
	closePlayer();
	MediaLocator ml = MovieUtils.createMediaLocator(url);
	try {
	    player = Manager.createRealizedPlayer(ml);
	} catch (Exception e) {
	    logger.error("can't play " + url + ": " + e);
	    return false;
	}
	Container cont = getContentPane();
	Component visual = player.getVisualComponent();
	if (visual != null) {
	    cont.add(visual, BorderLayout.CENTER);
	}
	// JMF's own control panel needs AWT peers, which Java 9 and later don't hand out.
	JPanel control = new JPanel();
	JButton play = new JButton("play");
	play.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    player.stop();
		    player.setMediaTime(new Time(0));
		    player.start();
		}
	    });
	JButton stop = new JButton("stop");
	stop.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    player.stop();
		}
	    });
	control.add(play);
	control.add(stop);
	cont.add(control, BorderLayout.SOUTH);
	setTitle(url);
	pack();
	player.start();
	return true;
    }

    public void dispose() {
	closePlayer();
	super.dispose();
    }

    private void closePlayer() {
	if (player != null) {
	    player.close();
	    player = null;
	}
	getContentPane().removeAll();
    }
}
