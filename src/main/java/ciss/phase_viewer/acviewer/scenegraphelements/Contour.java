package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.colormap.BaseColorMap;
import ciss.phase_viewer.acviewer.colormap.ColorMap;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * A plane cut through volumetric data, coloured by the data's value through a colour map between
 * a minimum and a maximum (on the data's interpolation scale, log or linear). Every grid cell is
 * cut by the plane (PartitionedCell); in the Brillouin-zone viewer the cut is clipped by the zone's
 * faces. Origin and normal are in the viewer's Java3D coordinates.
 */
public class Contour extends BranchGroup {

	private static Logger logger = Logger.getLogger(Contour.class.getName());

	private J3DPanel parent;
	private VolumetricData data;
	private double lenmax;
	private double[] jusin;
	private Plane plane = new Plane();
	private Float min, max;
	private float transparency = 0.0f;
	private int transparencyMode = TransparencyAttributes.BLENDED;
	private ColorMap colorMap;
	private boolean invert;
	private int id, chargeID;
	private Plane[] clippingPlane;
	private boolean force = true;
	private BranchGroup content;
	/** the cut made last: the polygons' corners and values, and the plane they were cut with */
	private Vector<Point3f[]> polygons;
	private Vector<float[]> polygonValues;
	private Plane madePlane;

	/**
	 * @param parent the viewer the cut is shown in
	 * @param data the volumetric data
	 * @param lenmax the scale: Java3D point = (grid point - jusin) / lenmax
	 * @param jusin the centre
	 */
	public Contour(J3DPanel parent, VolumetricData data, double lenmax, double[] jusin) {
		this.parent = parent;
		this.data = data;
		this.lenmax = lenmax;
		this.jusin = jusin.clone();
		min = data.getMinVal();
		max = data.getMaxVal();
		ColorMap[] maps = BaseColorMap.getSupportedColorMaps();
		colorMap = maps.length > 0 ? maps[0] : null;
		setCapability(ALLOW_DETACH);
		setCapability(ALLOW_CHILDREN_WRITE);
		setCapability(ALLOW_CHILDREN_EXTEND);
		setCapability(ALLOW_CHILDREN_READ);
	}

	/** builds the cut */
	public void createContour() {
		Point3f n = new Point3f(plane.getNormalVector());
		float len = new Vector3f(n).length();
		if (len == 0) {
			logger.error("normal vector of length 0");
			return;
		}
		n.scale(1.0f / len);
		Plane cut = new Plane(plane.getOrigin(), n);
		if (force || polygons == null || !cut.getOrigin().equals(madePlane.getOrigin())
				|| !cut.getNormalVector().equals(madePlane.getNormalVector())) {
			cut(cut);
			force = false;
		}
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		int count = 0;
		for (Point3f[] p : polygons) {
			count += 3 * (p.length - 2);
		}
		if (count > 0) {
			TriangleArray tri = new TriangleArray(count, TriangleArray.COORDINATES | TriangleArray.COLOR_3);
			int v = 0;
			for (int i = 0; i < polygons.size(); i++) {
				Point3f[] p = polygons.get(i);
				float[] val = polygonValues.get(i);
				for (int t = 1; t + 1 < p.length; t++) {
					for (int c : new int[]{0, t, t + 1}) {
						tri.setCoordinate(v, p[c]);
						tri.setColor(v, getColor(val[c]));
						v++;
					}
				}
			}
			tri.setCapability(TriangleArray.ALLOW_COUNT_READ);
			Shape3D shape = new Shape3D(tri, createAppearance());
			shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
			bg.addChild(shape);
		}
		if (content != null) {
			content.detach();
		}
		content = bg;
		addChild(bg);
	}

	/** builds the cut again after its settings changed */
	public void recreateContour() {
		createContour();
	}

	/** cuts every grid cell with the plane */
	private void cut(Plane cut) {
		float[][][][] grid = Isosurface.getGridPoints(data, jusin, lenmax);
		float[][][] val = Isosurface.getShiftedValues(data);
		PartitionedCell cell = new PartitionedCell(grid, val);
		if (clippingPlane != null) {
			cell.setClippingPlane(clippingPlane);
		}
		polygons = new Vector<Point3f[]>();
		polygonValues = new Vector<float[]>();
		int[] n = data.getNumDiv();
		for (int i = 0; i + 1 < n[0]; i++)
			for (int j = 0; j + 1 < n[1]; j++)
				for (int k = 0; k + 1 < n[2]; k++) {
					if (!cell.setData(i, j, k)) {
						continue;
					}
					Vector values = new Vector(), pos = new Vector();
					int np = cell.doPlaneCross(cut, values, pos);
					if (np < 3) {
						continue;
					}
					float[] v = new float[np];
					for (int c = 0; c < np; c++) {
						v[c] = (Float) values.get(c);
					}
					polygons.add((Point3f[]) pos.toArray(new Point3f[0]));
					polygonValues.add(v);
				}
		madePlane = cut;
		logger.debug("contour " + id + ": " + polygons.size() + " polygons");
	}

	/** the colour of a value between min and max, on the data's scale */
	private Color3f getColor(float v) {
		double f = data.getInterpolationScheme() == VolumetricData.LOG ? BaseColorMap.getLogScaledValue(min, max, v)
			: BaseColorMap.getLinearScaledValue(min, max, v);
		return colorMap.getColor3f((float) f, invert);
	}

	private Appearance createAppearance() {
		Appearance app = new Appearance();
		if (transparency > 0) {
			app.setTransparencyAttributes(new TransparencyAttributes(transparencyMode, transparency));
		}
		PolygonAttributes pa = new PolygonAttributes();
		pa.setCullFace(PolygonAttributes.CULL_NONE);
		app.setPolygonAttributes(pa);
		return app;
	}

	/** @param force if true, the next build cuts the grid anew */
	public void forceCreation(boolean force) {
		this.force = force;
	}

	/** @param planes the planes the cut is clipped by (kept on the side of Gamma), or null */
	public void setClippingPlane(Plane[] planes) {
		clippingPlane = planes;
		force = true;
	}

	/** @param normal the normal of the plane, Java3D */
	public void setNormalVector(Point3f normal) {
		plane.setNormalVector(normal);
	}

	/** @return the normal of the plane, Java3D */
	public Point3f getNormalVector() {
		return new Point3f(plane.getNormalVector());
	}

	/** @param origin a point of the plane, Java3D */
	public void setOrigin(Point3f origin) {
		plane.setOrigin(origin);
	}

	/** @return a point of the plane, Java3D */
	public Point3f getOrigin() {
		return new Point3f(plane.getOrigin());
	}

	/**
	 * @param min the value at the low end of the colour map
	 * @param max the value at the high end
	 */
	public void setMinMax(Float min, Float max) {
		this.min = min;
		this.max = max;
	}

	public Float getMinVal() {
		return min;
	}

	public Float getMaxVal() {
		return max;
	}

	public float getTransparency() {
		return transparency;
	}

	/** @param transparency 0 (opaque) to 1 */
	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	/** @param mode a TransparencyAttributes mode, such as BLENDED */
	public void setTransparencyMode(int mode) {
		transparencyMode = mode;
	}

	public void setColorMap(ColorMap colorMap) {
		this.colorMap = colorMap;
	}

	/** @param invert whether the colour map is read inverted */
	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	public void setID(int id) {
		this.id = id;
	}

	/** @param chargeID the index of the data set among the viewer's */
	public void setChargeID(int chargeID) {
		this.chargeID = chargeID;
	}

	/** @return the index of the data set among the viewer's */
	public int getChargeID() {
		return chargeID;
	}

	/** @return the number of the plane and its data set, as in the lists */
	@Override
	public String toString() {
		return "plane " + id + " (" + data + ")";
	}
}
