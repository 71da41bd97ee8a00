/*
 * Drives the atom viewer through its GUI. Each test boots a viewer on water frames, or opens one
 * from the Tools menu. It then sends mouse and key events straight to the 3D canvas and clicks
 * menu items on the event thread. It checks the scene graph, the selection, the frame index and
 * the coordinates handed back to the caller. A new Chase is made before each test, and every
 * internal frame and window is disposed after it, so no test sees another's frames.
 */
package ciss.phase_viewer.acviewer;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.common.CoordsViewerBooter;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The atom viewer as the program opens it: drawn scene, mouse, keys, save back, Tools entry.
 */
class MainPanelTest {
    /**
     * Reading TestHome.HOME loads TestHome first, so its static block points user.home at a
     * temporary folder before the viewer reads any settings.
     */
    static final Path HOME = TestHome.HOME;
    MainPanel mp;

    @BeforeEach
    void start() {
	new Chase(false);
    }

    @AfterEach
    void close() throws Exception {
	// Disposing inside invokeAndWait means every frame and window is gone before the next test
	// builds its own Chase.
	SwingUtilities.invokeAndWait(() -> {
	    for (JInternalFrame f : Desk.getDesktop().getAllFrames()) f.dispose();
	    for (Window w : Window.getWindows()) w.dispose();
	});
    }

    /** opens the viewer on water frames (in a 6 angstrom cell) shifted by 0, 1, 2 ... angstrom */
    MainPanel open(int nframes, ACVCaller caller) throws Exception {
	// Frame i has its O at x = 3 + i and its two H at 3.96 + i and 2.76 + i, so frame 1 puts the O
	// at x = 4.0, as keysStepAndPlayTheFrames checks.
	Vector frames = new Vector();
	for (int i = 0; i < nframes; i++) {
	    AtomCoords ac = ViewerRulesTest.frame("O", 3.0 + i, 3.0, 3.0, "H", 3.96 + i, 3.0, 3.0, "H", 2.76 + i, 3.93, 3.0);
	    ac.setCell(new Cell(new double[] {6, 0, 0}, new double[] {0, 6, 0}, new double[] {0, 0, 6}));
	    frames.add(ac);
	}
	// The booter runs on the event thread, and mp is set inside the lambda so the tests can reach
	// the viewer afterwards.
	SwingUtilities.invokeAndWait(() -> mp = new CoordsViewerBooter(new ACVData(caller, frames, HOME.toString(), null, null), 0).boot());
	// Waits a fixed 1.5 seconds after the boot before the caller inspects the scene or sends
	// events to the canvas.
	Thread.sleep(1500);
	return mp;
    }

    /**
     * Recurses into groups but not into AtomObject or BondObject, so each atom or bond counts once
     * and the shapes inside them are never counted; that is why the drawn scene holds a single
     * Shape3D, the cell.
     */
    static int count(Node n, Class type) {
	int c = type.isInstance(n) ? 1 : 0;
	if (n instanceof Group && !(n instanceof BondObject) && !(n instanceof AtomObject)) {
	    for (Enumeration e = ((Group) n).getAllChildren(); e.hasMoreElements();) c += count((Node) e.nextElement(), type);
	}
	return c;
    }

    void mouse(int id, int button, int mods, int x, int y) throws Exception {
	Component c = mp.getJCanvas3D();
	// dispatchEvent runs inside invokeAndWait, so the viewer has already handled the event when
	// this returns.
	SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button)));
    }

    /**
     * Sends a press, a drag to the midpoint, a drag to the end, then a release; for example,
     * (100,100) to (160,130) passes through (130,115).
     */
    void drag(int button, int mask, int x0, int y0, int x1, int y1) throws Exception {
	mouse(MouseEvent.MOUSE_PRESSED, button, mask, x0, y0);
	mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.NOBUTTON, mask, (x0 + x1) / 2, (y0 + y1) / 2);
	mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.NOBUTTON, mask, x1, y1);
	// The release keeps only the Shift bit of the mask, because the button is no longer held.
	mouse(MouseEvent.MOUSE_RELEASED, button, mask & InputEvent.SHIFT_DOWN_MASK, x1, y1);
    }

    void key(int code, int mods) throws Exception {
	Component c = mp.getJCanvas3D();
	// Only KEY_PRESSED with CHAR_UNDEFINED is sent, so these tests rely on the viewer acting on
	// key codes when a key is pressed.
	SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
    }

    static void menu(JInternalFrame f, String menu, String item) throws Exception {
	SwingUtilities.invokeAndWait(() -> {
	    for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
		JMenu m = f.getJMenuBar().getMenu(i);
		// The menu-name check sits in the loop condition, so a menu with another name has none of
		// its items tried; a name that matches nothing clicks nothing.
		for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
		    if (m.getItem(j).getText().equals(item)) m.getItem(j).doClick();
		}
	    }
	});
    }

    @Test
    void drawsAtomsBondsAndCellAndSavesAnEditBackToTheCaller() throws Exception {
	List<AtomCoords> saved = new ArrayList<>();
	open(1, saved::add);
	TGAtom tg = mp.getScene().getTGAtom();
	// One water gives 3 atoms and 2 O-H bonds; the two H lie about 1.52 apart and are not bonded.
	assertEquals(3, count(tg, AtomObject.class));
	assertEquals(2, count(tg, BondObject.class));
	assertEquals(1, count(tg, Shape3D.class));  // the cell's edges
	assertTrue(find(mp.getJMenuBar(), JMenu.class).stream().anyMatch(m -> m.getText().equals("Measure")));

	// Deleting the second H removes it and its bond, leaving the O and the H at x = 3.96 that the
	// save is checked for.
	tg.getAtomObjects()[2].setSelected(true);
	key(KeyEvent.VK_DELETE, 0);
	assertEquals(2, count(tg, AtomObject.class));
	assertEquals(1, count(tg, BondObject.class));
	// The caller is saved::add, so Save hands the edited frame to the list.
	menu(mp, "File", "Save");
	assertEquals(1, saved.size());
	assertEquals(2, saved.get(0).getNumAt());
	assertEquals(3.96, saved.get(0).getAtomList().get(1).getDouble()[0], 1e-9);
    }

    @Test
    void mouseRotatesTranslatesZoomsAndSelectsInARectangle() throws Exception {
	open(1, null);
	TGAtom tg = mp.getScene().getTGAtom();
	Transform3D t = new Transform3D(), m = new Transform3D();
	drag(MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 100, 100, 160, 130);
	tg.getTransform(t);
	assertNotEquals(new Transform3D(), t);
	// A 60-pixel horizontal button-3 drag moves the view along +x with no y shift.
	drag(MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 100, 100, 160, 100);
	mp.getMoveTransform().getTransform(m);
	Vector3d v = new Vector3d();
	m.get(v);
	assertTrue(v.x > 0.01 && Math.abs(v.y) < 1e-9, v.toString());
	drag(MouseEvent.BUTTON2, InputEvent.BUTTON2_DOWN_MASK, 100, 100, 100, 50);
	mp.getMoveTransform().getTransform(m);
	// A 50-pixel upward button-2 drag zooms by 1.01 per pixel: 1.01^50 ≈ 1.645.
	assertEquals(Math.pow(1.01, 50), m.getScale(), 1e-6);

	int w = mp.getJCanvas3D().getWidth(), h = mp.getJCanvas3D().getHeight();
	// A Shift drag from 2 pixels inside each edge of the canvas selects every atom, and rotation
	// stays enabled afterwards.
	drag(MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, 2, 2, w - 2, h - 2);
	for (AtomObject a : tg.getAtomObjects()) assertTrue(a.isSelected());
	assertTrue(tg.isRotationEnabled());
	// Ctrl+A clears the selection, and none of the mouse work has started the animation.
	key(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
	for (AtomObject a : tg.getAtomObjects()) assertFalse(a.isSelected());
	assertFalse(mp.getAssociatedAnimater().isAnimating());
    }

    @Test
    void keysStepAndPlayTheFrames() throws Exception {
	open(4, null);
	ConfigDataManager cd = mp.getCD();
	key(KeyEvent.VK_N, 0);
	assertEquals(1, cd.getFrameIndex());
	assertEquals(4.0, mp.getScene().getTGAtom().getAtomObjects()[0].getRealPos()[0], 1e-9);
	// End goes to index 3, and the title counts from one, showing "frame 4/4".
	key(KeyEvent.VK_END, 0);
	assertEquals(3, cd.getFrameIndex());
	assertTrue(mp.getTitle().endsWith("[frame 4/4]"), mp.getTitle());
	// "]" on the last frame stays there; Home and then "[" stays on frame 0.
	key(KeyEvent.VK_CLOSE_BRACKET, 0);
	assertEquals(3, cd.getFrameIndex());
	key(KeyEvent.VK_HOME, 0);
	key(KeyEvent.VK_OPEN_BRACKET, 0);
	assertEquals(0, cd.getFrameIndex());
	// Space starts playing, and a second Space half a second later stops it after at least one
	// step.
	key(KeyEvent.VK_SPACE, 0);
	Thread.sleep(500);
	key(KeyEvent.VK_SPACE, 0);
	assertFalse(mp.getAssociatedAnimater().isAnimating());
	assertTrue(cd.getFrameIndex() > 0);
    }

    @Test
    void pickedAtomsAreMeasuredAndRemeasuredOnTheNextFrame() throws Exception {
	open(2, null);
	TGAtom tg = mp.getScene().getTGAtom();
	// In bond-angle mode the second of three clicked atoms, here the O, is the vertex.
	menu(mp, "Measure", "bond angle");
	AtomObject[] a = tg.getAtomObjects();
	SwingUtilities.invokeAndWait(() -> {
	    tg.atomClicked(a[1]);
	    tg.atomClicked(a[0]);
	    tg.atomClicked(a[2]);
	});
	// H-O-H of (3.96,3,3), (3,3,3), (2.76,3.93,3): acos(-0.24 / 0.9605) = 104.47 degrees
	MeasureObject mo = (MeasureObject) tg.getChildren(MeasureObject.class)[0];
	assertEquals("bond angle among atoms H3, O1 and H2: 104.4703 \u00B0", mo.toString());
	// Stepping to the next frame keeps the one measure and clears the selection.
	key(KeyEvent.VK_N, 0);
	assertEquals(1, count(tg, MeasureObject.class));
	assertFalse(tg.getAtomObjects()[0].isSelected());
	menu(mp, "Measure", "clear");
	assertEquals(0, count(tg, MeasureObject.class));
	// After clear, clicking an atom selects it.
	SwingUtilities.invokeAndWait(() -> tg.atomClicked(tg.getAtomObjects()[0]));
	assertTrue(tg.getAtomObjects()[0].isSelected());
    }

    @Test
    void toolsEntryOpensAnEmptyViewerWhoseImportLoadsAFile() throws Exception {
	Path xyz = Files.createTempFile("water", ".xyz");
	// A three-atom XYZ file whose Lattice line gives a 5 angstrom cubic cell.
	Files.writeString(xyz, "3\nLattice=\"5 0 0 0 5 0 0 0 5\"\nO 2.5 2.5 2.5\nH 3.46 2.5 2.5\nH 2.26 3.43 2.5\n");
	SwingUtilities.invokeAndWait(() -> {
	    // The third menu of the main bar is taken as Tools; its "Atom viewer" item opens an empty
	    // viewer that becomes the selected frame.
	    JMenu tools = Chase.getGUI().getJMenuBar().getMenu(2);
	    for (int i = 0; i < tools.getItemCount(); i++) {
		if ("Atom viewer".equals(tools.getItem(i).getText())) tools.getItem(i).doClick();
	    }
	    mp = (MainPanel) Desk.getDesktop().getSelectedFrame();
	});
	assertEquals(0, mp.getCD().getNumAt());
	// The import click runs on its own thread, because if the chooser it shows is modal, the click
	// does not return until the chooser closes; meanwhile TestHome.choose finds and approves it
	// from the test thread.
	Thread importer = new Thread(() -> {
	    try {
		menu(mp, "File", "Import...");
	    } catch (Exception e) {
		throw new RuntimeException(e);
	    }
	});
	importer.start();
	TestHome.choose("XYZ", xyz.toFile());
	importer.join(10000);
	assertEquals(3, mp.getCD().getNumAt());
	assertEquals(3, mp.getScene().getTGAtom().getAtomObjects().length);
	assertTrue(mp.getTitle().contains(xyz.getFileName().toString()));
    }
}
