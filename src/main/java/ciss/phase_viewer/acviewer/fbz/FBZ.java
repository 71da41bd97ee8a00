/*
 * Builds the k-space scene from FBZData: translucent zone faces, the reciprocal vectors and a ball
 * with a label for each special point, all under one root transform. The root is scaled so that
 * the farthest vertex lands 0.6 from the centre. The side panel keeps the k-path in pathModel, in
 * fractional coordinates. Each change of the path rebuilds a line in pathGroup, replacing the
 * group whole, and generate hands the path and the dk spacing to the data's KpointGenerator. A
 * path stored for baseDir by that generator is loaded at start. The field size, the largest vertex
 * distance from Gamma, also sets the ball radius and the label scale.
 */
package ciss.phase_viewer.acviewer.fbz;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.plugins.viewer.view.WSCellKSpace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.geometry.Text2D;

import org.apache.log4j.Logger;

/**
 * The k-space viewer of the first Brillouin zone: the zone's edges and faces, the reciprocal
 * vectors, and its special points (Gamma, the face centres, the edge middles and the corners),
 * from which a k-path is picked and handed to the data's KpointGenerator. Band energies given with
 * the data are the volumetric data of the charge-density plug-ins (Fermi surfaces). The scene is in
 * Cartesian k, scaled to the view by the root transform.
 */
public class FBZ extends BaseJ3DPanel {

	private static Logger logger = Logger.getLogger(FBZ.class.getName());

	private FBZData data;
	private ChaseTransformGroup root;
	private BranchGroup pathGroup;
	private Vector<Kpoint> specialPoints = new Vector<Kpoint>();
	private DefaultListModel pointModel = new DefaultListModel();
	private DefaultListModel pathModel = new DefaultListModel();
	private JList pointList, pathList;
	private JTextField dkField = new JTextField("0.05", 6);
	private JButton generate;
	private float size;

	/** @param data the reciprocal lattice and what goes with it; the viewer shows itself */
	public FBZ(FBZData data) {
		super("first Brillouin zone", new Dimension(800, 560));
		this.data = data;
		root = new ChaseTransformGroup();
		double[][] v = data.getVertices();
		for (double[] p : v) {
			// size ends as the largest vertex distance from Gamma; for example, with vertices at
			// 1.2 and 1.5 it is 1.5 and the root scale is 0.6 / 1.5 = 0.4.
			size = Math.max(size, (float) Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]));
		}
		Transform3D t3d = new Transform3D();
		t3d.setScale(0.6 / size);
		root.setTransform(t3d);
		root.addChild(createZone());
		root.addChild(createAxes());
		// Must follow the size loop, because the balls and labels are sized from size, and the
		// points group is added to root here.
		findSpecialPoints();
		// pathGroup is attached empty so that the first updatePath has a group to detach;
		// ALLOW_DETACH lets it be taken off the live scene later.
		pathGroup = new BranchGroup();
		pathGroup.setCapability(BranchGroup.ALLOW_DETACH);
		root.addChild(pathGroup);
		setScene(root);
		new WSCellKSpace(this);
		setMenus(new JMenu[0]);
		getContentPane().add(createPathPanel(), BorderLayout.EAST);
		addMouseControl();
		// The stored path is read only when a generator exists; null entries are skipped, and the
		// line is drawn once the path is loaded.
		if (data.kpointGenerator != null) {
			Kpoint[] stored = data.kpointGenerator.getKpointsFrom(data.baseDir);
			if (stored != null) {
				for (Kpoint k : stored) {
					if (k != null) {
						pathModel.addElement(k);
					}
				}
				updatePath();
			}
		}
		validate();
	}

	/** @return the first Brillouin zone (its faces by getPlanes()) */
	public FBZData getFBZ() {
		return data;
	}

	/** @return the data shown */
	public FBZData getFBZData() {
		return data;
	}

	/** @return the special points, Gamma first */
	public Kpoint[] getSpecialPoints() {
		return specialPoints.toArray(new Kpoint[0]);
	}

	@Override
	protected String getPluginPath() {
		return "/ciss/phase_viewer/acviewer/fbz/plugins.xml";
	}

	@Override
	public VolumetricData[] getAssociatedVolumetricData() {
		return data.eigenValues;
	}

	@Override
	public TransformGroup getRootTransform() {
		return root;
	}

	@Override
	public boolean supportsFrame() {
		return false;
	}

	/** the translucent faces of the zone (its edges are the WSCellKSpace) */
	private BranchGroup createZone() {
		BranchGroup bg = new BranchGroup();
		double[][] v = data.getVertices();
		Vector<Point3f> tri = new Vector<Point3f>();
		// Each plane index f is one face, and getFaceVertices gives its corner indices.
		for (int f = 0; f < data.getPlanes().length; f++) {
			Vector pos = new Vector(), val = new Vector();
			for (int i : data.getFaceVertices(f)) {
				pos.add(new float[]{(float) v[i][0], (float) v[i][1], (float) v[i][2]});
				val.add(i);
			}
			// Only the first half of the returned vector is read, as corner positions in order
			// around the face, so n below counts the corners; a null result leaves the face out.
			Vector sorted = ciss.phase_viewer.acviewer.geom.Sorter.radiallyClockWise(pos, val, false);
			if (sorted == null) {
				continue;
			}
			int n = sorted.size() / 2;
			// Fan triangulation from the first corner: a face with 5 corners gives the triangles
			// (0,1,2), (0,2,3) and (0,3,4).
			for (int i = 1; i + 1 < n; i++) {
				tri.add(new Point3f((float[]) sorted.get(0)));
				tri.add(new Point3f((float[]) sorted.get(i)));
				tri.add(new Point3f((float[]) sorted.get(i + 1)));
			}
		}
		// When no face could be sorted, no shape is added and the zone shows only its edges.
		if (tri.size() > 0) {
			TriangleArray faces = new TriangleArray(tri.size(), TriangleArray.COORDINATES);
			faces.setCoordinates(0, tri.toArray(new Point3f[0]));
			Appearance app = lineAppearance(new Color3f(0.5f, 0.7f, 1.0f), 1);
			// Transparency 0.8 keeps the faces faint so the points behind them stay visible; no
			// culling draws each face from both sides.
			app.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, 0.8f));
			PolygonAttributes pa = new PolygonAttributes();
			pa.setCullFace(PolygonAttributes.CULL_NONE);
			app.setPolygonAttributes(pa);
			bg.addChild(new Shape3D(faces, app));
		}
		return bg;
	}

	/** the reciprocal vectors b1, b2, b3 from Gamma, with their names */
	private BranchGroup createAxes() {
		BranchGroup bg = new BranchGroup();
		double[][] b = data.reciprocalLattice;
		// Six vertices make three segments, each from the origin to one of b1, b2 and b3.
		LineArray lines = new LineArray(6, LineArray.COORDINATES);
		for (int i = 0; i < 3; i++) {
			lines.setCoordinate(2 * i, new Point3f());
			lines.setCoordinate(2 * i + 1, point(b[i]));
			bg.addChild(label("b" + (i + 1), point(b[i]), new Color3f(0.6f, 1, 0.6f)));
		}
		bg.addChild(new Shape3D(lines, lineAppearance(new Color3f(0.6f, 1, 0.6f), 1)));
		return bg;
	}

	/**
	 * Gamma ("G"), the face centres ("F1", ...), the edge middles ("E1", ...) and the corners
	 * ("V1", ...), each drawn as a small ball with its symbol.
	 */
	private void findSpecialPoints() {
		double[][] v = data.getVertices();
		Vector<double[]> cart = new Vector<double[]>();
		Vector<String> names = new Vector<String>();
		// Gamma is the origin and is added first, so index 0 is the point drawn red below and the
		// first one listed.
		cart.add(new double[3]);
		names.add("G");
		for (int f = 0; f < data.getPlanes().length; f++) {
			int[] fv = data.getFaceVertices(f);
			double[] c = new double[3];
			for (int i : fv) {
				for (int k = 0; k < 3; k++) {
					// A face centre is the mean of its corners; for a square with corners at x =
					// ±1 and y = ±1 on the plane z = 0.5, the centre is (0, 0, 0.5).
					c[k] += v[i][k] / fv.length;
				}
			}
			cart.add(c);
			names.add("F" + (f + 1));
		}
		int[][] e = data.getEdges();
		for (int i = 0; i < e.length; i++) {
			double[] a = v[e[i][0]], c = v[e[i][1]];
			cart.add(new double[]{(a[0] + c[0]) / 2, (a[1] + c[1]) / 2, (a[2] + c[2]) / 2});
			names.add("E" + (i + 1));
		}
		for (int i = 0; i < v.length; i++) {
			cart.add(v[i]);
			names.add("V" + (i + 1));
		}
		BranchGroup bg = new BranchGroup();
		for (int i = 0; i < cart.size(); i++) {
			// Rounding to six decimals turns values like 0.49999999 into 0.5: 499999.99 rounds to
			// 500000, and dividing by 1e6 gives 0.5.
			double[] frac = data.toFractional(cart.get(i));
			for (int k = 0; k < 3; k++) {
				frac[k] = Math.round(frac[k] * 1.0e6) / 1.0e6;
			}
			Kpoint kp = new Kpoint(frac, names.get(i));
			specialPoints.add(kp);
			pointModel.addElement(kp);
			Color3f col = i == 0 ? new Color3f(1, 0.3f, 0.3f) : new Color3f(1, 1, 0.4f);
			Appearance app = new Appearance();
			app.setColoringAttributes(new ColoringAttributes(col, ColoringAttributes.SHADE_FLAT));
			Transform3D t = new Transform3D();
			t.setTranslation(new Vector3f(point(cart.get(i))));
			TransformGroup tg = new TransformGroup(t);
			// The radius is 2.5% of size, so after the root's 0.6 / size scale every ball is 0.015
			// across the view, whatever the zone's size.
			tg.addChild(new Sphere(size * 0.025f, app));
			bg.addChild(tg);
			bg.addChild(label(names.get(i), point(cart.get(i)), col));
		}
		root.addChild(bg);
	}

	/** the side panel: special points, the path, the spacing and the generate button */
	private JPanel createPathPanel() {
		pointList = new JList(pointModel);
		pathList = new JList(pathModel);
		JButton add = new JButton("add to path");
		JButton remove = new JButton("remove");
		JButton clear = new JButton("clear");
		generate = new JButton("generate k-points");
		// Without a generator there is nothing to hand a path to, so the button stays disabled.
		generate.setEnabled(data.kpointGenerator != null);
		// Selected points are appended in list order, and repeats are allowed, so a point can
		// appear twice in the path.
		add.addActionListener(e -> {
			for (Object o : pointList.getSelectedValuesList()) {
				pathModel.addElement(o);
			}
			updatePath();
		});
		remove.addActionListener(e -> {
			// With nothing selected, the last point of the path is removed; on an empty path i
			// stays -1 and nothing happens.
			int i = pathList.getSelectedIndex();
			if (i < 0) {
				i = pathModel.size() - 1;
			}
			if (i >= 0) {
				pathModel.remove(i);
			}
			updatePath();
		});
		clear.addActionListener(e -> {
			pathModel.clear();
			updatePath();
		});
		generate.addActionListener(e -> generateKpoints());
		JPanel buttons = new JPanel(new GridLayout(2, 2));
		buttons.add(add);
		buttons.add(remove);
		buttons.add(clear);
		buttons.add(generate);
		JPanel lists = new JPanel(new GridLayout(2, 1));
		JScrollPane sp = new JScrollPane(pointList);
		sp.setBorder(new TitledBorder("special points"));
		JScrollPane pp = new JScrollPane(pathList);
		pp.setBorder(new TitledBorder("k-path"));
		lists.add(sp);
		lists.add(pp);
		JPanel dk = new JPanel();
		dk.add(new JLabel("dk"));
		dk.add(dkField);
		JPanel south = new JPanel(new BorderLayout());
		south.add(dk, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.CENTER);
		south.add(new JLabel(data.getAttributes().replace(", volume", " vol")), BorderLayout.SOUTH);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(lists, BorderLayout.CENTER);
		panel.add(south, BorderLayout.SOUTH);
		panel.setPreferredSize(new Dimension(260, 500));
		return panel;
	}

	/** hands the path to the k-point generator, with the spacing of the dk field */
	private void generateKpoints() {
		// A path needs at least two points to have a segment to sample.
		if (pathModel.size() < 2) {
			logger.info("pick two points or more for a k-path.");
			return;
		}
		double dk;
		try {
			dk = Double.parseDouble(dkField.getText().trim());
		} catch (NumberFormatException exc) {
			logger.error("dk is not a number: " + dkField.getText());
			return;
		}
		Kpoint[] path = new Kpoint[pathModel.size()];
		// The array keeps the path order, in fractional coordinates.
		pathModel.copyInto(path);
		data.kpointGenerator.generateKpoints(path, dk);
	}

	/** draws the path as a red line */
	private void updatePath() {
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		// With fewer than two points the new group stays empty, which wipes the old line.
		if (pathModel.size() >= 2) {
			LineStripArray strip = new LineStripArray(pathModel.size(), LineStripArray.COORDINATES, new int[]{pathModel.size()});
			double[][] b = data.reciprocalLattice;
			for (int i = 0; i < pathModel.size(); i++) {
				double[] f = ((Kpoint) pathModel.get(i)).getDouble();
				// Fractional to Cartesian: k = f1 b1 + f2 b2 + f3 b3, with b_i the rows of
				// reciprocalLattice; for example, (0.5, 0, 0) is half of b1.
				strip.setCoordinate(i, new Point3f((float) (f[0] * b[0][0] + f[1] * b[1][0] + f[2] * b[2][0]),
					(float) (f[0] * b[0][1] + f[1] * b[1][1] + f[2] * b[2][1]), (float) (f[0] * b[0][2] + f[1] * b[1][2] + f[2] * b[2][2])));
			}
			bg.addChild(new Shape3D(strip, lineAppearance(new Color3f(1, 0.2f, 0.2f), 3)));
		}
		// The old group is detached before the new one is added, so only one path line is ever on
		// the scene.
		pathGroup.detach();
		pathGroup = bg;
		root.addChild(bg);
	}

	/** dragging turns the zone, the wheel zooms */
	private void addMouseControl() {
		MouseAdapter ma = new MouseAdapter() {
			private int x, y;

			public void mousePressed(MouseEvent e) {
				x = e.getX();
				y = e.getY();
			}

			public void mouseDragged(MouseEvent e) {
				// Each pixel of drag passes 0.01 to rotate; the start point is reset after each
				// event, so each move turns by its own step only.
				rotate((e.getX() - x) * 0.01, (e.getY() - y) * 0.01);
				x = e.getX();
				y = e.getY();
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				// Wheel up zooms by 1.1 and wheel down by 1 / 1.1, so one step each way returns to
				// the same zoom.
				zoom(e.getWheelRotation() < 0 ? 1.1 : 1 / 1.1);
			}
		};
		rootPanel.addMouseListener(ma);
		rootPanel.addMouseMotionListener(ma);
		rootPanel.addMouseWheelListener(ma);
	}

	private static Point3f point(double[] p) {
		return new Point3f((float) p[0], (float) p[1], (float) p[2]);
	}

	private static Appearance lineAppearance(Color3f color, float width) {
		Appearance app = new Appearance();
		app.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.SHADE_FLAT));
		app.setLineAttributes(new LineAttributes(width, LineAttributes.PATTERN_SOLID, true));
		return app;
	}

	/** a symbol beside a point */
	private TransformGroup label(String text, Point3f at, Color3f color) {
		Transform3D t = new Transform3D();
		// The label sits 5% farther from Gamma than its point, so it clears the ball; Gamma's own
		// label stays at the origin.
		t.setTranslation(new Vector3f(at.x * 1.05f, at.y * 1.05f, at.z * 1.05f));
		// Scaled by size * 0.8, which the root's 0.6 / size turns into a constant 0.48, so labels
		// look the same size for any zone.
		t.setScale(size * 0.8);
		TransformGroup tg = new TransformGroup(t);
		tg.addChild(new Text2D(text, color, "SansSerif", 14, Font.PLAIN));
		return tg;
	}
}
