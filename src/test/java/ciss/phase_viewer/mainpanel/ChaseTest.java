/*
 * Starts the program in this JVM with new Chase, or in child JVMs through startChild. It checks
 * the settings folder made at first start, the message and exit when a copy fails, the splash
 * shown before the main window, the Window menu, and File > Exit. closeWindows disposes every
 * window and internal frame after each test, so frames from one test do not show up in the next
 * test's Window menu.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.TestHome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The start of the program and its main window, with user.home in a temporary folder and the
 * install root of the repository.
 */
class ChaseTest {
    static final Path HOME = TestHome.HOME;
    static final String INSTALL_ROOT = TestHome.INSTALL_ROOT;

    @AfterEach
    void closeWindows() throws Exception {
	SwingUtilities.invokeAndWait(() -> {
	    for (Window w : Window.getWindows()) w.dispose();
	    for (JInternalFrame f : Desk.getDesktop().getAllFrames()) f.dispose();
	});
    }

    @Test
    void firstStartFillsTheSettingsDirectoryAndLaterStartsKeepIt() throws Exception {
	Path dot = HOME.resolve(".phase-viewer");
	new Chase(false);
	for (String name : new String[] {"phase-viewer.ini", "acvconfig", "elementinfo", "sizeinfo", "last_used_dir", "windows.properties"}) {
	    assertTrue(Files.isRegularFile(dot.resolve(name)), name);
	}
	for (String type : new String[] {"phase", "ekcal", "uvsorepsilon"}) {
	    assertTrue(Files.isDirectory(dot.resolve("scripts/jobcontrol/" + type)), type);
	}
	Path ini = dot.resolve("phase-viewer.ini");
	// A later start must not overwrite a settings file that already exists.
	Files.writeString(ini, "logo_sleep_time=500\n");
	new Chase(false);
	assertEquals("logo_sleep_time=500\n", Files.readString(ini));
    }

    @Test
    void failedCopyEndsTheProgramWithItsMessage() throws Exception {
	Path root = Files.createTempDirectory("install");
	Path inst = Files.createDirectories(root.resolve("install/install_files"));
	// filesv2 names phase-viewer.ini, which this fresh install root lacks, so the copy fails.
	Files.writeString(inst.resolve("filesv2"), "phase-viewer=phase-viewer.ini\n");
	Process p = startChild(root, Files.createTempDirectory("home"), "ciss.phase_viewer.main.PhaseViewerMain");
	String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	assertTrue(p.waitFor(60, TimeUnit.SECONDS));
	// The program reports the failed installation and still exits with code 0.
	assertEquals(0, p.exitValue());
	assertTrue(out.contains("failed to copy"), out);
	assertTrue(out.contains("failed installation ... exiting program"), out);
    }

    @Test
    void splashShowsBeforeTheMainWindow() throws Exception {
	List<Window> splashes = new ArrayList<>();
	Thread watcher = new Thread(() -> {
	    // Spins until the main window shows, recording each splash window seen showing, and each
	    // one only once.
	    while (Chase.getGUI() == null || !Chase.getGUI().isShowing()) {
		for (Window w : Window.getWindows()) {
		    if (w instanceof ChaseLogoWindow && w.isShowing() && !splashes.contains(w)) splashes.add(w);
		}
		Thread.onSpinWait();
	    }
	});
	watcher.start();
	long start = System.currentTimeMillis();
	new Chase(true);
	long took = System.currentTimeMillis() - start;
	watcher.join(5000);
	assertEquals(1, splashes.size());
	// The constructor with true takes at least 500 ms while the splash is up, and the splash is
	// disposed by the time the main window shows.
	assertTrue(took >= 500, "splash time " + took);
	assertFalse(splashes.get(0).isDisplayable());
	assertTrue(Chase.getGUI().isShowing());
	assertTrue(SwingUtilities.isDescendingFrom(Desk.getDesktop(), Chase.getGUI()));
    }

    @Test
    void windowMenuListsTheFramesAndBringsTheChosenOneToTheFront() throws Exception {
	new Chase(false);
	JInternalFrame[] frames = new JInternalFrame[2];
	SwingUtilities.invokeAndWait(() -> {
	    frames[0] = new InternalFrameChase("first", new java.awt.Dimension(200, 100));
	    frames[1] = new InternalFrameChase("second", new java.awt.Dimension(200, 100));
	});
	JMenu window = menu("Window");
	// Selecting the menu fills it with one item per internal frame, two here.
	SwingUtilities.invokeAndWait(() -> window.setSelected(true));
	assertEquals(2, window.getItemCount());
	JMenuItem first = null;
	for (int i = 0; i < window.getItemCount(); i++) {
	    if (window.getItem(i).getText().equals("first")) first = window.getItem(i);
	}
	JMenuItem chosen = first;
	SwingUtilities.invokeAndWait(() -> chosen.doClick());
	assertTrue(frames[0].isSelected());
	assertFalse(frames[1].isSelected());
	// Position 0 is the front of the desktop layer.
	assertEquals(0, Desk.getDesktop().getPosition(frames[0]));
    }

    @Test
    void exitEndsTheProgram() throws Exception {
	Process p = startChild(Path.of(INSTALL_ROOT), Files.createTempDirectory("home"), ExitByMenu.class.getName());
	assertTrue(p.waitFor(60, TimeUnit.SECONDS));
	assertEquals(0, p.exitValue());
    }

    /** Starts the program in a child JVM and chooses File > Exit. */
    static class ExitByMenu {
	public static void main(String[] args) throws Exception {
	    new Chase(false);
	    SwingUtilities.invokeAndWait(() -> {
		JMenu file = menu("File");
		for (int i = 0; i < file.getItemCount(); i++) {
		    if (file.getItem(i).getText().equals("Exit")) file.getItem(i).doClick();
		}
	    });
	    // If Exit does not end the JVM, it exits with 3 after 30 seconds, which fails the check
	    // for code 0.
	    Thread.sleep(30000);
	    System.exit(3);
	}
    }

    static JMenu menu(String text) {
	for (int i = 0; i < Chase.getGUI().getJMenuBar().getMenuCount(); i++) {
	    if (Chase.getGUI().getJMenuBar().getMenu(i).getText().equals(text)) return Chase.getGUI().getJMenuBar().getMenu(i);
	}
	// An unknown menu title throws instead of returning null.
	throw new IllegalArgumentException(text);
    }

    static Process startChild(Path installRoot, Path home, String mainClass) throws Exception {
	// Runs the same java binary, or java if that is unknown, with this classpath, the given
	// user.home and install root, and stderr merged into stdout.
	return new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
				  "-cp", System.getProperty("java.class.path"),
				  "-Duser.home=" + home, "-Dpviewer.home=" + installRoot, mainClass)
	    .redirectErrorStream(true).start();
    }
}
