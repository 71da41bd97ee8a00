/*
 * Builds the main window, loads a clip bundled with the tests into a movie viewer, then loads a
 * missing file, checking what the viewer's content pane holds after each.
 */
package ciss.phase_viewer.movie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.mainpanel.Chase;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The movie viewer plays a media file through JMF.
 */
class MovieViewerTest {
    static final String HOME = TestHome.HOME.toString();

    @Test
    void playsAMovieAndRefusesAMissingOne() throws Exception {
	new Chase(false);
	MovieViewer viewer = new MovieViewer();
	String clip = new File(MovieViewerTest.class.getResource("clip.avi").toURI()).getPath();
	// A loaded clip returns true and fills the pane with two components. A failed load returns
	// false and empties the pane, so the earlier player does not linger.
	assertTrue(viewer.setMovieFile("file:" + clip));
	assertEquals(2, viewer.getContentPane().getComponentCount());
	assertFalse(viewer.setMovieFile("file:" + clip + ".missing"));
	assertEquals(0, viewer.getContentPane().getComponentCount());
	// With no after-each cleanup here, the main window is disposed of by hand.
	Chase.getGUI().dispose();
    }
}
