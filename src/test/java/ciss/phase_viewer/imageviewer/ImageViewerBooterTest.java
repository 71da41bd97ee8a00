/*
 * Starts the image viewer on two PostScript files and one path that does not exist, then checks
 * that each existing document gets its own frame whose label shows page one of that document's
 * page count, and that the absent path adds no label. A second test checks the window size of a
 * single fixed image viewer. After every test, close disposes all windows and internal frames on
 * the event thread.
 */
package ciss.phase_viewer.imageviewer;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The image viewer: plain images, and ps pages through Ghostscript.
 */
class ImageViewerBooterTest {
    static final Path HOME = TestHome.HOME;

    @AfterEach
    void close() throws Exception {
	SwingUtilities.invokeAndWait(() -> {
	    for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose();
	    for (JInternalFrame f : Desk.getDesktop().getAllFrames()) f.dispose();
	});
    }

    @Test
    void eachDocumentShowsItsOwnPagesAndMissingFilesNone() throws Exception {
	new Chase(false);
	Path dir = Files.createTempDirectory("docs");
	// Two showpage operators make a two-page document, so its label reads 1 / 2.
	Path two = Files.writeString(dir.resolve("two.ps"), "%!PS\nshowpage\nshowpage\n");
	Path one = Files.writeString(dir.resolve("one.ps"), "%!PS\nshowpage\n");
	new ImageViewerBooter(new String[] {two.toString(), one.toString(), dir.resolve("none.png").toString()}).run();
	List<String> pages = new ArrayList<>();
	for (JInternalFrame f : Desk.getDesktop().getAllFrames()) {
	    for (MainPanel mp : find(f.getContentPane(), MainPanel.class)) {
		pages.add(f.getTitle() + " " + find(mp, JLabel.class).get(0).getText());
	    }
	}
	// Sorting makes the check independent of frame order; in the same folder one.ps sorts before
	// two.ps.
	pages.sort(null);
	assertEquals(List.of(one + " 1 / 1", two + " 1 / 2"), pages);
    }

    @Test
    void aSingleImageShowsAtItsSize() throws Exception {
	Path png = Files.createTempFile("image", ".png");
	ImageIO.write(new BufferedImage(120, 50, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
	FixedImageViewer viewer = new FixedImageViewer(png.toString(), "image");
	assertEquals(120, viewer.getWidth());
	// For a 120 by 50 image, the expected 130 means the viewer is 80 pixels taller than the image
	// and exactly as wide.
	assertEquals(130, viewer.getHeight());
    }
}
