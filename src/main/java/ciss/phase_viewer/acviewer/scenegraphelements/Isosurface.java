package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.acviewer.scenegraphelements.abinitmp.MarchingCube;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import org.apache.log4j.Logger;

/**
 * The surface where volumetric data take one value, made by marching cubes, drawn in one colour
 * with a transparency. The grid is placed in the viewer's coordinates as the viewer says
 * (getJ3DPlacement); in the Brillouin-zone viewer the surface can be clipped by the zone's faces.
 */
public class Isosurface extends BranchGroup {

	private static Logger logger = Logger.getLogger(Isosurface.class.getName());
	/** normal generators: the data gradient of the marching cubes, or Java3D's */
	public static final int BUILT_IN = 0, JAVA3D = 1;

	private J3DPanel parent;
	private VolumetricData data;
	private Color3f color;
	private float value, transparency;
	private int id, chargeID, normalGenerator = BUILT_IN;
	private Plane[] clippingPlane;
	private boolean force = true;
	private BranchGroup content;
	/** what the triangles of content were made with */
	private float madeValue;
	private int madeGenerator = -1;
	private Point3f[] triangles;
	private Vector3f[] normals;

	/**
	 * @param parent the viewer the surface is shown in
	 * @param data the volumetric data
	 * @param color the colour of the surface
	 * @param value the value of the surface
	 * @param transparency 0 (opaque) to 1
	 * @param id the number of the surface
	 */
	public Isosurface(J3DPanel parent, VolumetricData data, Color3f color, float value, float transparency, int id) {
		this.parent = parent;
		this.data = data;
		this.color = color;
		this.value = value;
		this.transparency = transparency;
		this.id = id;
		setCapability(ALLOW_DETACH);
		setCapability(ALLOW_CHILDREN_WRITE);
		setCapability(ALLOW_CHILDREN_EXTEND);
		setCapability(ALLOW_CHILDREN_READ);
	}

	/**
	 * Where the grid lies in a viewer: Java3D point = (i step - jusin) / lenmax for grid point i.
	 * The atoms of a CUBE file are read relative to the data origin, so the grid starts at 0. In an
	 * atom viewer jusin and lenmax are the scene's centre and scale; elsewhere lenmax is 1 and
	 * jusin the data origin, so that k-grids whose origin is their middle are centred on Gamma.
	 *
	 * @return {jusin[0..2], lenmax}
	 */
	public static double[] getJ3DPlacement(J3DPanel parent, VolumetricData data) {
		if (parent instanceof MainPanel) {
			TGAtom tg = (TGAtom) parent.getRootTransform();
			double[] j = tg.getJusin();
			return new double[]{j[0], j[1], j[2], tg.getLenMax()};
		}
		float[] o = data.getOrigin();
		return new double[]{o[0], o[1], o[2], 1.0};
	}

	/**
	 * @return the Java3D position of each grid point (ix, iy, iz) as [ix][iy][iz][3]
	 * @param jusin the centre subtracted
	 * @param lenmax the scale divided by
	 */
	public static float[][][][] getGridPoints(VolumetricData data, double[] jusin, double lenmax) {
		int[] n = data.getNumDiv();
		float[][] d = data.getDelta();
		float[][][][] p = new float[n[0]][n[1]][n[2]][3];
		for (int i = 0; i < n[0]; i++)
			for (int j = 0; j < n[1]; j++)
				for (int k = 0; k < n[2]; k++)
					for (int c = 0; c < 3; c++)
						p[i][j][k][c] = (float) ((i * d[0][c] + j * d[1][c] + k * d[2][c] - jusin[c]) / lenmax);
		return p;
	}

	/**
	 * @return the value at each grid point as [ix][iy][iz], the data rolled round the grid by
	 *         their shift (fractions of the axes, rounded to whole grid steps)
	 */
	public static float[][][] getShiftedValues(VolumetricData data) {
		int[] n = data.getNumDiv();
		double[] s = data.getShift();
		int[] roll = new int[3];
		for (int c = 0; c < 3; c++)
			roll[c] = (int) Math.round(s[c] * n[c]);
		float[][][] v = new float[n[0]][n[1]][n[2]];
		for (int i = 0; i < n[0]; i++)
			for (int j = 0; j < n[1]; j++)
				for (int k = 0; k < n[2]; k++)
					v[i][j][k] = data.getValue(Math.floorMod(i - roll[0], n[0]), Math.floorMod(j - roll[1], n[1]),
						Math.floorMod(k - roll[2], n[2]));
		return v;
	}

	/**
	 * Builds the surface. The triangles are made anew only if the value, the normal generator or
	 * the clipping changed, or after forceCreation(true); colour and transparency always follow.
	 */
	public void createIsoSurface() {
		if (force || triangles == null || madeValue != value || madeGenerator != normalGenerator) {
			makeTriangles();
			force = false;
		}
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		if (triangles.length > 0) {
			TriangleArray tri = new TriangleArray(triangles.length, TriangleArray.COORDINATES | TriangleArray.NORMALS);
			tri.setCoordinates(0, triangles);
			tri.setNormals(0, normals);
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

	private void makeTriangles() {
		double[] place = getJ3DPlacement(parent, data);
		float[][][][] grid = getGridPoints(data, place, place[3]);
		float[][][] val = getShiftedValues(data);
		int[] n = data.getNumDiv();
		// marching cubes wants its first axis fastest (its normals are its index gradients)
		int size = n[0] * n[1] * n[2];
		float[] x = new float[size], y = new float[size], z = new float[size], d = new float[size];
		for (int k = 0, o = 0; k < n[2]; k++)
			for (int j = 0; j < n[1]; j++)
				for (int i = 0; i < n[0]; i++, o++) {
					x[o] = grid[i][j][k][0];
					y[o] = grid[i][j][k][1];
					z[o] = grid[i][j][k][2];
					d[o] = val[i][j][k];
				}
		Vector pos = new Vector(), nor = new Vector();
		int mode = data.getInterpolationScheme() == VolumetricData.LOG ? MarchingCube.LOG : MarchingCube.LINEAR;
		new MarchingCube().create_isosurf(x, y, z, n[0], n[1], n[2], d, value, pos, nor, mode);
		Vector<Point3f> p = new Vector<Point3f>();
		Vector<Vector3f> nv = new Vector<Vector3f>();
		for (int t = 0; t + 2 < pos.size(); t += 3) {
			if (clippingPlane != null && outside((Point3f) pos.get(t), (Point3f) pos.get(t + 1), (Point3f) pos.get(t + 2))) {
				continue;
			}
			for (int c = 0; c < 3; c++) {
				p.add((Point3f) pos.get(t + c));
				nv.add((Vector3f) nor.get(t + c));
			}
		}
		triangles = p.toArray(new Point3f[0]);
		normals = nv.toArray(new Vector3f[0]);
		if (normalGenerator == JAVA3D && triangles.length > 0) {
			GeometryInfo gi = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
			gi.setCoordinates(triangles);
			new NormalGenerator().generateNormals(gi);
			normals = gi.getNormals();
			triangles = gi.getCoordinates();
			int[] ci = gi.getCoordinateIndices(), ni = gi.getNormalIndices();
			Point3f[] pt = new Point3f[ci.length];
			Vector3f[] nt = new Vector3f[ni.length];
			for (int i = 0; i < ci.length; i++) {
				pt[i] = triangles[ci[i]];
				nt[i] = normals[ni[i]];
			}
			triangles = pt;
			normals = nt;
		}
		madeValue = value;
		madeGenerator = normalGenerator;
		logger.debug("isosurface " + id + " at " + value + ": " + triangles.length / 3 + " triangles");
	}

	/** whether the triangle's centre lies beyond one of the clipping planes */
	private boolean outside(Point3f a, Point3f b, Point3f c) {
		Point3f m = new Point3f((a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3, (a.z + b.z + c.z) / 3);
		for (Plane pl : clippingPlane) {
			if (pl.getDistanceFrom(m) > 0) {
				return true;
			}
		}
		return false;
	}

	private Appearance createAppearance() {
		Appearance app = new Appearance();
		Material mat = new Material();
		mat.setDiffuseColor(color);
		mat.setAmbientColor(new Color3f(color.x * 0.3f, color.y * 0.3f, color.z * 0.3f));
		mat.setSpecularColor(new Color3f(0.3f, 0.3f, 0.3f));
		app.setMaterial(mat);
		if (transparency > 0) {
			app.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, transparency));
		}
		PolygonAttributes pa = new PolygonAttributes();
		pa.setCullFace(PolygonAttributes.CULL_NONE);
		pa.setBackFaceNormalFlip(true);
		app.setPolygonAttributes(pa);
		return app;
	}

	/** @param force if true, the next createIsoSurface makes the triangles anew */
	public void forceCreation(boolean force) {
		this.force = force;
	}

	/** @param planes the planes the surface is clipped by (kept on their inner side), or null */
	public void setClippingPlane(Plane[] planes) {
		clippingPlane = planes;
		force = true;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public Color3f getColor() {
		return color;
	}

	public void setColor(Color3f color) {
		this.color = color;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	/** @return BUILT_IN or JAVA3D */
	public int getNormalGenerator() {
		return normalGenerator;
	}

	/** @param normalGenerator BUILT_IN or JAVA3D */
	public void setNormalGenerator(int normalGenerator) {
		this.normalGenerator = normalGenerator;
	}

	/** @return the number of the surface */
	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	/** @return the index of the data set among the viewer's */
	public int getChargeID() {
		return chargeID;
	}

	/** @param chargeID the index of the data set among the viewer's */
	public void setChargeID(int chargeID) {
		this.chargeID = chargeID;
	}

	/** @return the number of the surface, its value and its data set, as in the lists */
	@Override
	public String toString() {
		return "isosurface " + id + " (" + value + ", " + data + ")";
	}
}
