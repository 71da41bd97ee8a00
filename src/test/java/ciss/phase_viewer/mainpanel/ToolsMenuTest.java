/*
 * Drives the main window's Options and Tools menus as a user would, with a new main window built
 * before each test and every window and desktop frame disposed of after it. The choose helper
 * walks a menu path on the event thread and clicks its last item, and click presses a button by
 * its text, also on the event thread. The tests cover switching the look and feel, restoring the
 * default settings behind a confirmation dialog, storing preferences and notifying listeners, and
 * running commands in the shell frame.
 */
package ciss.phase_viewer.mainpanel;

import static ciss.phase_viewer.TestHome.find;
import static ciss.phase_viewer.TestHome.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.process.ProcessFrame;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PreferencesFrame;
import ciss.phase_viewer.settings.PropConfigCombo;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Options and Tools menus of the main window.
 */
class ToolsMenuTest {
    static final Path HOME = TestHome.HOME;

    @BeforeEach
    void start() {
	// Each test gets a fresh main window, so the menus that choose looks up belong to it.
	new Chase(false);
    }

    @AfterEach
    void closeWindows() throws Exception {
	// Internal frames on the desktop are not Windows and are disposed of separately, so a later
	// frame(...) lookup cannot find a frame left over from an earlier test.
	SwingUtilities.invokeAndWait(() -> {
	    for (Window w : Window.getWindows()) w.dispose();
	    for (JInternalFrame f : Desk.getDesktop().getAllFrames()) f.dispose();
	});
    }

    /**
     * Every label but the last must name a submenu to step into, and the last is clicked. A label
     * that is not found leaves m unchanged, so the next label is searched in the same menu, and a
     * missing last label clicks nothing.
     */
    static void choose(String menu, String... path) throws Exception {
	SwingUtilities.invokeAndWait(() -> {
	    JMenu m = ChaseTest.menu(menu);
	    for (int i = 0; i < path.length; i++) {
		for (int j = 0; j < m.getItemCount(); j++) {
		    JMenuItem item = m.getItem(j);
		    // JMenu.getItem gives null for separators and other non-item components, which are
		    // skipped.
		    if (item == null || !item.getText().equals(path[i])) continue;
		    // Only labels before the last are cast, so a plain item matched there throws
		    // ClassCastException, which invokeAndWait passes on wrapped.
		    if (i < path.length - 1) m = (JMenu) item;
		    else item.doClick();
		    break;
		}
	    }
	});
    }

    static void click(java.awt.Container c, String text) throws Exception {
	SwingUtilities.invokeAndWait(() -> TestHome.click(c, text));
    }

    @Test
    void lookAndFeelIsChanged() throws Exception {
	// Switching to Nimbus and then back to Metal shows that each choice takes effect, not only the
	// first.
	choose("Options", "Look and feel", "Nimbus");
	assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
	choose("Options", "Look and feel", "Metal");
	assertEquals("Metal", UIManager.getLookAndFeel().getName());
    }

    @Test
    void restoreDefaultSettingsAsksThenOverwritesTheUserFiles() throws Exception {
	Path ini = HOME.resolve(".phase-viewer/phase-viewer.ini");
	// The user file is changed first, so an unchanged file after OK would show the restore did
	// nothing.
	Files.writeString(ini, "changed=1\n");
	// The action shows a modal confirmation dialog and does not return until it is answered, and
	// choose waits for the action. It therefore runs on its own thread while this thread finds and
	// answers the dialog.
	Thread menu = new Thread(() -> {
	    try {
		choose("Options", "Restore default settings");
	    } catch (Exception e) {
		throw new RuntimeException(e);
	    }
	});
	menu.start();
	JDialog dialog = null;
	// Polls up to 100 times at 100 ms, about ten seconds, for a JDialog that is showing.
	for (int i = 0; i < 100 && dialog == null; i++) {
	    Thread.sleep(100);
	    for (Window w : Window.getWindows()) {
		if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
	    }
	}
	assertNotNull(dialog);
	// While the dialog is open the file still holds the changed text, so nothing is written before
	// the user agrees.
	assertEquals("changed=1\n", Files.readString(ini));
	click(dialog.getContentPane(), "OK");
	// Waits up to ten seconds for the menu action to finish, so the copy is complete before the
	// files are compared.
	menu.join(10000);
	assertEquals(Files.readString(Path.of(TestHome.INSTALL_ROOT, "install/install_files/phase-viewer.ini")), Files.readString(ini));
    }

    @Test
    void preferencesAreStoredAndHeard() throws Exception {
	// Collects each notification, so the count tells how many stores succeeded.
	List<GlobalProperties> heard = new ArrayList<>();
	GlobalProperties.addPropertiesListener(heard::add);
	choose("Options", "Preferences");
	PreferencesFrame prefs = frame(PreferencesFrame.class);
	SwingUtilities.invokeAndWait(() -> {
	    // Every combo is set to "false", so the stored file should contain
	    // sftp_client_ask_delfile=false.
	    for (PropConfigCombo combo : find(prefs.getContentPane(), PropConfigCombo.class)) combo.setSelectedItem("false");
	});
	// a failed store keeps the frame open for another try
	Path ini = HOME.resolve(".phase-viewer/phase-viewer.ini");
	// A directory put in place of the ini file makes the store fail. The real file is kept aside
	// and moved back before the second try.
	Path saved = Files.move(ini, HOME.resolve(".phase-viewer/phase-viewer.ini.saved"));
	Files.createDirectory(ini);
	click(prefs.getContentPane(), "OK");
	assertTrue(prefs.isVisible());
	assertEquals(0, heard.size());
	Files.delete(ini);
	Files.move(saved, ini);
	// With the file back, the same OK succeeds: one notification, the value written, and the frame
	// hidden.
	click(prefs.getContentPane(), "OK");
	assertEquals(1, heard.size());
	assertTrue(Files.readString(HOME.resolve(".phase-viewer/phase-viewer.ini")).contains("sftp_client_ask_delfile=false"));
	assertFalse(prefs.isVisible());

	// a combo of a key that is not set selects nothing and sets nothing
	GlobalProperties props = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
	// A combo built for a key that props does not hold.
	PropConfigCombo unset = new PropConfigCombo(new String[] {"true", "false"}, "no_such_key", props);
	assertNull(unset.getSelectedItem());
	assertNull(props.getProperty("no_such_key"));
    }

    @Test
    void shellRunsTheCommandThroughTheSystemShellAndShowsAgainAfterClose() throws Exception {
	choose("Tools", "Shell");
	ProcessFrame shell = frame(ProcessFrame.class);
	assertTrue(shell.isVisible());
	JTextField command = find(shell.getContentPane(), JTextField.class).get(0);
	JTextArea output = find(shell.getContentPane(), JTextArea.class).get(0);
	Path out = Files.createTempFile("out", ".txt");
	// A pipe, a redirection and single quotes around two spaces and embedded double quotes all
	// come through intact only if the whole text goes to a shell rather than being split on
	// spaces. tr turns the a into x, so the expected output is x, two spaces, then "b" in double
	// quotes.
	SwingUtilities.invokeAndWait(() -> command.setText("printf 'a  \"b\"' | tr a x > '" + out + "'; cat '" + out + "'"));
	click(shell.getContentPane(), "Execute");
	// The output is followed by a line separator and later by the trailer -End of the Result-.
	assertTrue(output.getText().startsWith("x  \"b\"" + System.lineSeparator()), output.getText());
	assertTrue(output.getText().contains("-End of the Result-"));
	SwingUtilities.invokeAndWait(() -> command.setText("true"));
	click(shell.getContentPane(), "Execute");
	// A command that prints nothing replaces the previous output with "No output.".
	assertEquals("No output.", output.getText());

	// Close hides the frame. Choosing Shell again shows the same instance with its output cleared.
	click(shell.getContentPane(), "Close");
	assertFalse(shell.isVisible());
	choose("Tools", "Shell");
	assertTrue(shell.isShowing());
	assertEquals("", output.getText());
    }
}
