/*
 * Builds a Gaussian charge density as a CUBE file, imports it into a new MainPanel, and drives the
 * isosurface and contour-plane panels through the viewer's menu bar. After each button press it
 * checks the scene graph under the root transform. cube() writes a new temp file on every call,
 * viewer() reads that file, and menu() opens a panel whose widgets the TestHome helpers frame,
 * find and click then reach. Each test runs all its GUI steps inside one
 * SwingUtilities.invokeAndWait, so a failed assertion reaches the test thread as an
 * InvocationTargetException.
 */
package ciss.phase_viewer.plugins.viewer.chargedensity;

import static ciss.phase_viewer.TestHome.find;
import static ciss.phase_viewer.TestHome.click;
import static ciss.phase_viewer.TestHome.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.colormap.ColorBar;
import ciss.phase_viewer.acviewer.scenegraphelements.Contour;
import ciss.phase_viewer.acviewer.scenegraphelements.Isosurface;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.atomcoord.io.ImportFileChooser;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.primitiveguis.TransparencySelector;
import ciss.phase_viewer.primitiveguis.ValueSlider;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Shape3D;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A CUBE file imported into the atom viewer, and its isosurfaces and contour planes added, changed
 * and removed through the charge-density menu.
 */
class ChargeDensityViewerTest {
	/**
	 * Reading this non-constant static field initializes TestHome before any test of this class
	 * runs.
	 */
	static final Object HOME = TestHome.HOME;
	/**
	 * Grid points per axis; with a step of 0.5 the points run from 0 to 7.5, and index 8 lands on
	 * the atom at 4.
	 */
	static final int N = 16;

	/** a hydrogen atom in a cubic cell of 8 bohr with the density exp(-r^2) about it */
	static String cube() throws Exception {
		// Two title lines come first, then the atom count and the origin, then one line per axis
		// holding N and that axis's step vector.
		StringBuilder sb = new StringBuilder("test\ndensity\n    1  0.0 0.0 0.0\n");
		for (int i = 0; i < 3; i++)
			sb.append(N).append(i == 0 ? " 0.5 0.0 0.0\n" : i == 1 ? " 0.0 0.5 0.0\n" : " 0.0 0.0 0.5\n");
		// Atom line: atomic number 1, charge 1.0, position (4,4,4).
		sb.append("    1  1.0  4.0 4.0 4.0\n");
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++)
				for (int k = 0; k < N; k++) {
					// Squared distance of grid point (i,j,k) from the atom: at i=j=k=8 it is 0 and
					// the value is 1; at corner (0,0,0) it is 48, and exp(-48) is about 1.4E-21.
					double r2 = Math.pow(i * 0.5 - 4, 2) + Math.pow(j * 0.5 - 4, 2) + Math.pow(k * 0.5 - 4, 2);
					// k runs fastest, as in the CUBE order of values; the leading space keeps
					// neighbouring values apart, and a newline follows only k = 5 and k = 11.
					sb.append(String.format(" %12.5E", Math.exp(-r2))).append(k % 6 == 5 ? "\n" : "");
				}
		Path f = Files.createTempFile("density", ".cube");
		Files.writeString(f, sb.toString());
		return f.toString();
	}

	/**
	 * Reads the file with the CUBE reader and hands the result to coordsImported along with the
	 * path.
	 */
	static MainPanel viewer(String file) {
		MainPanel mp = new MainPanel();
		mp.coordsImported(ImportFileChooser.read(file, ImportFileChooser.CUBE), ImportFileChooser.CUBE, file);
		return mp;
	}

	/**
	 * Clicks every item, in every menu, whose text equals label, not only the first one found.
	 */
	static void menu(MainPanel mp, String label) {
		for (int m = 0; m < mp.getJMenuBar().getMenuCount(); m++)
			for (int i = 0; i < mp.getJMenuBar().getMenu(m).getItemCount(); i++)
				if (label.equals(mp.getJMenuBar().getMenu(m).getItem(i).getText()))
					mp.getJMenuBar().getMenu(m).getItem(i).doClick();
	}

	/** the number of vertices drawn by a surface or plane */
	static int vertices(Group g) {
		// Expects the group's last child to be a BranchGroup whose first child, when present, is a
		// Shape3D holding a GeometryArray; any other layout throws ClassCastException. An empty
		// branch counts as 0 vertices.
		BranchGroup content = (BranchGroup) g.getChild(g.numChildren() - 1);
		return content.numChildren() == 0 ? 0 : ((GeometryArray) ((Shape3D) content.getChild(0)).getGeometry()).getVertexCount();
	}

	@Test
	void isosurfacesAreAddedChangedAndRemoved() throws Exception {
		new Chase(false);
		String file = cube();
		SwingUtilities.invokeAndWait(() -> {
			MainPanel mp = viewer(file);
			VolumetricData data = mp.getAssociatedVolumetricData()[0];
			menu(mp, "isosurface");
			IsosurfacePanel ip = frame(IsosurfacePanel.class);
			ValueSlider slider = find(ip, ValueSlider.class).get(0);
			// exp(-r^2) = 0.3 gives r = sqrt(-ln 0.3) ≈ 1.10 bohr, about two grid steps.
			slider.setValue(0.3f);
			click(ip, "add");
			ChaseTransformGroup root = (ChaseTransformGroup) mp.getRootTransform();
			Isosurface s = (Isosurface) root.getChildren(Isosurface.class)[0];
			int small = vertices(s);
			assertTrue(small > 0);
			// a lower value gives a larger sphere; by value, on a log scale, half transparent
			slider.setValue(0.01f);
			find(ip, TransparencySelector.class).get(0).setTransparency(0.5f);
			// Picks the combo box that has exactly two items with "by value" second; get() throws
			// NoSuchElementException if no combo box matches.
			find(ip, JComboBox.class).stream().filter(c -> c.getItemCount() == 2 && "by value".equals(c.getItemAt(1))).findFirst().get()
				.setSelectedIndex(1);
			click(ip, "apply");
			// Apply changes the Isosurface object s that was fetched before the press.
			assertEquals(0.01f, s.getValue(), 1e-6);
			assertEquals(0.5f, s.getTransparency(), 1e-6);
			// At 0.01 the radius is sqrt(-ln 0.01) ≈ 2.15 bohr, about twice the radius at 0.3, so
			// the surface needs more vertices.
			assertTrue(vertices(s) > small);
			click(ip, "colorbar");
			// Exactly one selected button labelled colorbar must exist after the click.
			assertEquals(1, find(ip, AbstractButton.class).stream().filter(b -> b.getText().equals("colorbar") && b.isSelected()).count());
			boolean bar = false;
			// The colour bar is sought among the direct children of the root branch, not under the
			// root transform where the surfaces live.
			for (int i = 0; i < mp.getRootBranch().numChildren(); i++)
				bar |= mp.getRootBranch().getChild(i) instanceof ColorBar;
			assertTrue(bar);
			menu(mp, "linear interpolation");
			// The menu item changes the interpolation scheme stored on the VolumetricData taken
			// from the main panel at the start.
			assertEquals(VolumetricData.LINEAR, data.getInterpolationScheme());
			click(ip, "remove");
			// getChildren returns null, not an empty array, once no Isosurface is left.
			assertNull(root.getChildren(Isosurface.class));
			ip.dispose();
			mp.dispose();
		});
	}

	@Test
	void contourPlanesAreAddedMovedAndRemoved() throws Exception {
		new Chase(false);
		String file = cube();
		SwingUtilities.invokeAndWait(() -> {
			MainPanel mp = viewer(file);
			menu(mp, "contour plane");
			ContourPanel cp = frame(ContourPanel.class);
			click(cp, "add");
			ChaseTransformGroup root = (ChaseTransformGroup) mp.getRootTransform();
			// The first Contour under the root transform is the plane that was just added.
			Contour c = (Contour) root.getChildren(Contour.class)[0];
			assertTrue(vertices(c) > 0);
			// Records the origin's z before the move, to compare after apply.
			float z = c.getOrigin().z;
			// The slider for the third axis is the one whose TitledBorder reads "axis 3"; a slider
			// with a border of another type would throw ClassCastException here.
			ValueSlider axis3 = find(cp, ValueSlider.class).stream().filter(v -> v.getBorder() != null
				&& "axis 3".equals(((javax.swing.border.TitledBorder) v.getBorder()).getTitle())).findFirst().get();
			axis3.setValue(axis3.getValue() + 1.0f);
			click(cp, "apply");
			// Apply moves the existing plane, and the moved plane still cuts the density, so it
			// still has vertices.
			assertNotEquals(z, c.getOrigin().z);
			assertTrue(vertices(c) > 0);
			click(cp, "add");
			// A second add makes a second plane instead of replacing the first.
			assertEquals(2, root.getChildren(Contour.class).length);
			click(cp, "remove");
			click(cp, "remove");
			// Two removes clear both planes.
			assertNull(root.getChildren(Contour.class));
			cp.dispose();
			mp.dispose();
		});
	}

	@Test
	void aClosedIsosurfacePanelStopsListeningToImportsAndPreferences() throws Exception {
		new Chase(false);
		String file = cube();
		Path xyz = Files.createTempFile("h2", ".xyz");
		// An XYZ file of two hydrogen atoms 0.74 apart, imported after the panel is closed.
		Files.writeString(xyz, "2\nH2\nH 0 0 0\nH 0 0 0.74\n");
		SwingUtilities.invokeAndWait(() -> {
			MainPanel mp = viewer(file);
			menu(mp, "isosurface");
			// Closes the panel with its own close button, not with dispose().
			click(frame(IsosurfacePanel.class), "close");
			mp.coordsImported(ImportFileChooser.read(xyz.toString(), ImportFileChooser.XYZ), ImportFileChooser.XYZ, xyz.toString());
			// No assertion follows: the test passes when the second import and the storing of
			// properties raise no exception after the panel has closed.
			mp.getJ3DProperties().store();
			mp.dispose();
		});
	}
}
