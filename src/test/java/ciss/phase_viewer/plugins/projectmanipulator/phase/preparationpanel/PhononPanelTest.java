/*
 * Checks the phonon tab of a PHASE project: a path picked in the Brillouin-zone viewer becomes the
 * special_points and symmetry_lines tables of the input plus a phbandcontrol file. create() writes
 * a project with one Si atom at the origin in the given cell, and open() opens it in a new
 * browser. The first test drives the whole flow on the event thread and then reads the saved input
 * back from disk. The second calls generateKpoints directly on an fcc cell to check how divisions
 * follow segment lengths.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.acviewer.fbz.Kpoint;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The phonon tab of a PHASE project's preparation: a k-path picked in the Brillouin-zone viewer is
 * written to the phonon tables of the input.
 */
class PhononPanelTest {
	static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");

	/**
	 * Every button with the text is clicked, not only the first.
	 */
	static void click(java.awt.Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				b.doClick();
	}

	/**
	 * Takes the first combo whose model holds the item. The cast assumes each combo in the panel
	 * uses a DefaultComboBoxModel.
	 */
	static JComboBox combo(PhononPanel panel, String item) {
		return find(panel, JComboBox.class).stream().filter(c -> ((javax.swing.DefaultComboBoxModel) c.getModel()).getIndexOf(item) >= 0)
			.findFirst().get();
	}

	/** makes the PHASE project with one Si atom in the given cell */
	static Path create(String name, String cell) throws Exception {
		new Chase(false);
		SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject(name, "phase")));
		Path dir = BASE.resolve(name);
		// The cell text is placed inside unit_cell, and one Si atom sits at 0 0 0.
		Files.writeString(dir.resolve("nfinp.data"), "structure{ unit_cell{ " + cell + " }\n"
			+ " atom_list{ atoms{\n #tag element rx ry rz\n Si 0 0 0\n }}}\n");
		return dir;
	}

	/** opens the project in a new project browser */
	static ProjectBrowser open(String name) {
		ProjectBrowser browser = new ProjectBrowser();
		for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
			ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
			if (info.getProjectName().equals(name))
				assertNull(browser.open(info));
		}
		return browser;
	}

	@Test
	void aKPathPickedInTheZoneIsWrittenToThePhononTables() throws Exception {
		Path dir = create("ph", "a_vector = 10 0 0\n b_vector = 0 10 0\n c_vector = 0 0 10");
		PreparationPanelBase[] prep = new PreparationPanelBase[1];
		FBZ[] fbz = new FBZ[1];
		SwingUtilities.invokeAndWait(() -> {
			ProjectBrowser browser = open("ph");
			prep[0] = find(browser.getContentPane(), PreparationPanelBase.class).get(0);
			PhononPanel panel = find(prep[0], PhononPanel.class).get(0);
			// The phonon switch is turned on and band mode chosen before the zone viewer is booted
			// from this panel.
			combo(panel, "on").setSelectedItem("on");
			combo(panel, "band").setSelectedItem("band");
			click(panel, "boot FBZ viewer");
			// The zone viewer is found by scanning the desktop's frames; the last FBZ frame found
			// is kept.
			for (JInternalFrame f : Desk.getDesktop().getAllFrames())
				if (f instanceof FBZ)
					fbz[0] = (FBZ) f;
			// a simple cubic zone: gamma, 6 faces, 12 edges, 8 corners
			assertEquals(27, fbz[0].getSpecialPoints().length);
			JList points = find(fbz[0].getContentPane(), JList.class).get(0);
			Kpoint[] sp = fbz[0].getSpecialPoints();
			// gamma, the centre of a face, the middle of one of its edges, back to gamma
			int face = 1, edge = -1;
			// For the cube of side 2π/10 the face centre lies π/10 from gamma. The midpoints of
			// that face's own edges lie exactly π/10 further on, while midpoints of other faces'
			// edges are farther away.
			for (int i = 0; i < sp.length && edge < 0; i++)
				if (sp[i].getSymbol().startsWith("E") && Math.abs(sp[i].getDistanceFrom(sp[face], fbz[0].getFBZData().reciprocalLattice) - Math.PI / 10) < 1e-6)
					edge = i;
			// Gamma is added twice, so the path closes on its start.
			for (int i : new int[]{0, face, edge, 0}) {
				points.setSelectedIndex(i);
				click(fbz[0].getContentPane(), "add to path");
			}
			click(fbz[0].getContentPane(), "generate k-points");
			assertTrue(prep[0].save());
		});
		DataManager dm = new DataManager(dir.resolve("nfinp.data").toString());
		dm.parse();
		InputInterface ii = dm.getInputInterface();
		Vector points = ii.getInputInterfaceTable("phonon.special_points").getTableData();
		// The path has four picks but gamma appears only once among the special points, giving
		// three rows.
		assertEquals(3, points.size());
		assertEquals("0.0", ((String[]) points.get(0))[1]);
		// The face centre has a single component of magnitude 0.5 in the table's coordinates, so
		// the absolute values sum to 0.5.
		assertEquals(0.5, Math.abs(Double.parseDouble(((String[]) points.get(1))[1]))
			+ Math.abs(Double.parseDouble(((String[]) points.get(1))[2])) + Math.abs(Double.parseDouble(((String[]) points.get(1))[3])), 1e-9);
		Vector lines = ii.getInputInterfaceTable("phonon.symmetry_lines").getTableData();
		// There is one symmetry line for each of the three segments of the path.
		assertEquals(3, lines.size());
		// pi / 10 long with dk 0.05: 3 divisions; the path closes on point 1
		String[] first = (String[]) lines.get(0), last = (String[]) lines.get(2);
		assertEquals("1 2 3", first[0] + " " + first[1] + " " + first[2]);
		assertEquals("1", last[1]);
		// With three divisions the first segment runs from k-point 1 to 4, labelled G and F.
		assertTrue(Files.readString(dir.resolve("phbandcontrol")).startsWith("1 4 G F"));
		// The zone viewer is closed so its frame is not left on the desktop.
		fbz[0].dispose();
	}

	@Test
	void kPathDivisionsFollowTheCartesianLengthsInFccSilicon() throws Exception {
		Path dir = create("si", "a_vector = 0 5.13 5.13\n b_vector = 5.13 0 5.13\n c_vector = 5.13 5.13 0");
		// Each segment starts at the index where the previous one ended, so 6, 5 and 5 divisions
		// give 1-7, 7-12 and 12-17 in the expected file.
		SwingUtilities.invokeAndWait(() -> {
			ProjectBrowser browser = open("si");
			double[] g = {0, 0, 0};
			// The points are G, X, L and back to G, given in fractional coordinates with a step of
			// 0.05.
			find(browser.getContentPane(), PhononPanel.SubPanel.class).get(0).generateKpoints(new Kpoint[]{new Kpoint(g, "G"),
				new Kpoint(new double[]{0, 0.5, 0.5}, "X"), new Kpoint(new double[]{0.5, 0.5, 0.5}, "L"), new Kpoint(g, "G")}, 0.05);
		});
		// G-X is 2 pi / a = 0.61 / bohr long, X-L and L-G 0.87 times that: 6, 5 and 5 divisions
		assertEquals("1 7 G X\n7 12 X L\n12 17 L G\n", Files.readString(dir.resolve("phbandcontrol")));
	}
}
