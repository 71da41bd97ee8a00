package ciss.phase_viewer;

import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * The user's home of the tests: a temporary folder, set before any settings are read, with the
 * repository as the install root.
 */
public class TestHome {
    public static final Path HOME;
    public static final String INSTALL_ROOT = new File("").getAbsolutePath();

    static {
	try {
	    HOME = Files.createTempDirectory("home");
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
	System.setProperty("user.home", HOME.toString());
	System.setProperty("pviewer.home", INSTALL_ROOT);
    }

    /** the components of the given type inside a container */
    public static <T> List<T> find(Container c, Class<T> type) {
	List<T> found = new ArrayList<>();
	for (Component child : c.getComponents()) {
	    if (type.isInstance(child)) found.add(type.cast(child));
	    if (child instanceof Container) found.addAll(find((Container) child, type));
	}
	return found;
    }

    /** the first internal frame of the given type on the desk, or null */
    public static <T> T frame(Class<T> type) {
	for (JInternalFrame f : Desk.getDesktop().getAllFrames()) if (type.isInstance(f)) return type.cast(f);
	return null;
    }

    /** a shown internal frame of the given type, hidden once taken so that the next one opened is found */
    public static <T> T newFrame(Class<T> type) {
	for (JInternalFrame f : Desk.getDesktop().getAllFrames()) if (type.isInstance(f) && f.isVisible()) { f.setVisible(false); return type.cast(f); }
	throw new AssertionError(type);
    }

    /** clicks the first button inside the container with the given text */
    public static void click(Container c, String text) {
	for (AbstractButton b : find(c, AbstractButton.class)) if (text.equals(b.getText())) { b.doClick(); return; }
	throw new AssertionError("no button " + text);
    }

    /**
     * Waits for a shown file chooser, picks in it the file filter of the given description (if
     * any) and the file, and approves; returns once the event thread has handled that.
     */
    public static void choose(String type, File file) throws Exception {
	JFileChooser[] chooser = new JFileChooser[1];
	for (int i = 0; i < 100 && chooser[0] == null; i++) {
	    Thread.sleep(100);
	    SwingUtilities.invokeAndWait(() -> {
		for (Window w : Window.getWindows()) if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) chooser[0] = find(w, JFileChooser.class).get(0);
	    });
	}
	SwingUtilities.invokeAndWait(() -> {
	    for (FileFilter f : chooser[0].getChoosableFileFilters()) if (f.getDescription().equals(type)) chooser[0].setFileFilter(f);
	    chooser[0].setSelectedFile(file);
	    chooser[0].approveSelection();
	});
	SwingUtilities.invokeAndWait(() -> { });
    }
}
