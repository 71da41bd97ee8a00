package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.keylistener.AnimKeyListener;
import ciss.phase_viewer.acviewer.keylistener.SelectAll;
import ciss.phase_viewer.acviewer.mouselistener.ACVMouseMotionListener;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.atomcoord.io.ExportFileChooser;
import ciss.phase_viewer.atomcoord.io.Exportable;
import ciss.phase_viewer.atomcoord.io.ImportFileChooser;
import ciss.phase_viewer.atomcoord.io.Importable;
import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.plugins.viewer.prefs.AxisConfigPanel;
import ciss.phase_viewer.plugins.viewer.prefs.arrow.ArrowProperties;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesListener;

import com.sun.j3d.exp.swing.JCanvas3D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Vector;

import javax.media.j3d.TransformGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * The 3-D viewer of atomic configurations: atoms, bonds and cell of the frames of an ACVData.
 * Mouse: left drag rotates (a click picks an atom), Shift+left drag selects atoms in a rectangle,
 * right drag translates, middle drag zooms. Keys: frames with [ ] P N Home End PgUp PgDn, Space
 * plays, Ctrl+A flips the selection, Delete removes the selected atoms. File menu: import and
 * export of coordinates, save back to the caller, export of the view; then the plug-in menus.
 */
public class MainPanel extends BaseJ3DPanel implements CoordsViewerInterface, Importable, Exportable {
	private static Logger logger = Logger.getLogger(MainPanel.class.getName());

	private ACVData data;
	private ConfigDataManager cd;
	private TGAtom tgatom;
	private Scene scene;
	private Animater animater;
	private VolumetricData[] volumetricData;
	/** corners of the selection rectangle in image-plate coordinates, or null */
	private double[] rect;
	private JComponent rectPane;

	/** Opens an empty viewer; File > Import loads coordinates. */
	public MainPanel() {
		this(new ACVData(null, new Vector(), System.getProperty("user.home"), null, null));
	}

	/** Opens the viewer on the frames of the data. */
	public MainPanel(ACVData data) {
		super("atomic configuration viewer", new Dimension(600, 600));
		this.data = data;
		if (data.getParentDir() != null) parentDir = data.getParentDir();
		cd = new ConfigDataManager(data.getFrames());
		tgatom = new TGAtom(this, cd, dataManager);
		scene = new Scene(tgatom, cd);
		animater = new Animater(cd);
		setScene(tgatom);
		ArrowProperties.drawArrows(this);
		cd.register(new ConfigData() {
			public void configDataUpdate() {updateTitle();}
			public void configDataUpdate(boolean r, ConfigDataUpdateEvent e) {updateTitle(); AxisConfigPanel.drawAxes(MainPanel.this);}
			public boolean needsUpdate() {return true;}
		});
		ACVMouseMotionListener ml = new ACVMouseMotionListener(this);
		rootPanel.addMouseListener(ml);
		rootPanel.addMouseMotionListener(ml);
		rootPanel.addKeyListener(new AnimKeyListener(this));
		rootPanel.addKeyListener(new SelectAll(this));
		rootPanel.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) tgatom.deleteSelected();
			}
		});
		rootPanel.setFocusable(true);
		rectPane = new JComponent() {
			protected void paintComponent(Graphics g) {paintRectangle(g);}
		};
		setGlassPane(rectPane);
		setMenus(new JMenu[] {fileMenu(), editMenu()});
		updateTitle();
		validate();
	}

	private JMenuItem item(JMenu menu, String label, ActionListener l) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(l);
		menu.add(item);
		return item;
	}

	private JMenu fileMenu() {
		JMenu file = new JMenu("File");
		item(file, "Import...", e -> new ImportFileChooser(this, this));
		item(file, "Export...", e -> new ExportFileChooser(this, this));
		JMenuItem save = item(file, "Save", e -> save());
		save.setEnabled(data.getCaller() != null);
		item(file, "Export view...", e -> {
			try {
				export();
			} catch (Exception exc) {
				logger.error("export failed", exc);
			}
		});
		item(file, "Export view as JPEG...", e -> {
			ChaseFileChooser chooser = new ChaseFileChooser("image", true);
			if (chooser.showDialog(this, "export") != ChaseFileChooser.APPROVE_OPTION) return;
			try {
				export(chooser.getSelectedFile().getPath());
			} catch (Exception exc) {
				logger.error("export failed", exc);
			}
		});
		item(file, "Close", e -> dispose());
		return file;
	}

	private JMenu editMenu() {
		JMenu edit = new JMenu("Edit");
		item(edit, "Delete selected atoms", e -> tgatom.deleteSelected());
		item(edit, "Undo", e -> undoRedo(true));
		item(edit, "Redo", e -> undoRedo(false));
		item(edit, "Play/stop frames", e -> animater.doAnim());
		return edit;
	}

	/** undoes or redoes the last recorded atom edit of the frame shown, and draws it anew */
	private void undoRedo(boolean undo) {
		AtomCoords ac = cd.getAtomCoords();
		if (ac != null && (undo ? ac.undo() : ac.redo())) {
			cd.update(new ConfigDataUpdateEvent(ConfigDataUpdateEvent.NUM_ATOMS_CHANGED));
		}
	}

	private void updateTitle() {
		String t = "atomic configuration viewer";
		if (data.getFileName() != null) t += " - " + data.getFileName();
		if (cd.getNumFrames() > 1) t += " [frame " + (cd.getFrameIndex() + 1) + "/" + cd.getNumFrames() + "]";
		setTitle(t);
	}

	/**
	 * Hands the frame shown back to the caller (e.g. the input's atom table).
	 *
	 * @return whether there was a caller and a frame
	 */
	public boolean save() {
		if (data.getCaller() == null || cd.getAtomCoords() == null) return false;
		save(cd.getAtomCoords());
		return true;
	}

	/**
	 * Hands coordinates to the caller the viewer was opened by, if any.
	 */
	public void save(AtomCoords coords) {
		if (data.getCaller() == null) return;
		data.getCaller().save(coords);
		logger.info("saved " + coords.getNumAt() + " atoms");
	}

	public void coordsImported(AtomCoords[] coords, String type, String fileName) {
		if (coords == null || coords.length == 0) return;
		data.setFileName(fileName);
		tgatom.removeMeasureObjects();
		cd.setFrames(new Vector(Arrays.asList(coords)));
		cd.update(new ConfigDataUpdateEvent(ConfigDataUpdateEvent.NUM_ATOMS_CHANGED));
		logger.info("imported " + coords.length + " frames from " + fileName);
	}

	public AtomCoords[] getCoordsToExport() {
		return (AtomCoords[]) cd.getFrames().toArray(new AtomCoords[0]);
	}

	public void coordsExported(AtomCoords[] coords, String type, String fileName) {
		logger.info("exported " + coords.length + " frames to " + fileName);
	}

	/** Stops playing the frames and hearing of stored settings once the viewer is closed. */
	public void postCleanUp() {
		animater.stop();
		for (KeyListener l : rootPanel.getKeyListeners()) {
			if (l instanceof PropertiesListener) GlobalProperties.removePropertiesListener((PropertiesListener) l);
		}
	}

	/** @return the data the viewer was opened with */
	public ACVData getACVData() {return data;}

	public Animater getAssociatedAnimater() {return animater;}
	public Scene getScene() {return scene;}
	public ConfigDataManager getCD() {return cd;}
	public TransformGroup getRootTransform() {return tgatom;}
	/** @return the volumetric data set, or else those of the frame shown (e.g. a CUBE file's), or null */
	public VolumetricData[] getAssociatedVolumetricData() {
		if (volumetricData == null && cd.getAtomCoords() != null) return cd.getAtomCoords().getChargeDensities();
		return volumetricData;
	}
	/** @param data the volumetric data drawn with the atoms (charge density) */
	public void setAssociatedVolumetricData(VolumetricData[] data) {volumetricData = data;}
	public boolean supportsFrame() {return true;}
	/** @return the Swing component of the canvas (mouse and keys go to it) */
	public JCanvas3D getJCanvas3D() {return rootPanel;}

	/** Starts a selection rectangle at x, y (image plate; y pointing down). */
	public void initializeRectangle(float x, float y) {
		rect = new double[] {x, y, x, y};
		rectPane.setVisible(true);
		rectPane.repaint();
	}

	/** Sets the size of the selection rectangle (image plate; height pointing down). */
	public void updateRectangle(float w, float h) {
		if (rect == null) return;
		rect[2] = rect[0] + w;
		rect[3] = rect[1] + h;
		rectPane.repaint();
	}

	/** Removes the selection rectangle. */
	public void finalizeRectangle() {
		rect = null;
		rectPane.repaint();
	}

	private void paintRectangle(Graphics g) {
		if (rect == null) return;
		Point a = toPane(rect[0], rect[1]), b = toPane(rect[2], rect[3]);
		g.setColor(Color.YELLOW);
		g.drawRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
	}

	private Point toPane(double x, double y) {
		Point2d pix = new Point2d();
		getCanvas().getPixelLocationFromImagePlate(new Point3d(x, -y, 0), pix);
		return SwingUtilities.convertPoint(rootPanel, (int) Math.round(pix.x), (int) Math.round(pix.y), rectPane);
	}
}
