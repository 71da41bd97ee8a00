package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.Utils;

import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Font;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.DefaultListModel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/*
 * The MeasureObject class adds functionality to measure interatomic distances,
 * bond or dihedral angles in the 3d view canvas.
 */
public class MeasureObject extends SceneGraphElementBG {
	private static Logger logger = Logger.getLogger(MeasureObject.class.getName());

	public final int DISTANCE = 0;
	public final int ANGLE = 1;
	public final int DIHEDRAL = 2;

	private int measureType = 0;

	private double[][] xyz;
	private double result = 0;
	private BranchGroup branchGroup;
	private java.util.Vector atomVector;

	private javax.swing.DefaultListModel model;

	//for distances ...
	public MeasureObject(double[] atom1, double[] atom2){
		this.measureType = DISTANCE;
		// The given arrays are stored by reference, not copied, so later changes to them move the
		// drawn object on the next recreate.
		this.xyz = new double[2][3];
		this.xyz[0] = atom1;
		this.xyz[1] = atom2;
		init();
	}

	/**
	 * Creates a instance of a MeasureObject with type distance.
	 * 
	 * @param atom1 coordinates of atom 1
	 * @param atom2 coordinates of atom 2
	 * @param result distance between atom 1 and 2
	 */
	public MeasureObject(double[] atom1, double[] atom2, double result){
		this.measureType = DISTANCE;
		this.xyz = new double[2][3];
		this.xyz[0] = atom1;
		this.xyz[1] = atom2;
		this.result = result;
		init();
	}

	/**
	 * Creates a instance of a MeasureObject with type angle.
	 * 
	 * @param atom1 coordinates of atom 1
	 * @param atom2 coordinates of atom 2
	 * @param atom3 coordinates of atom 3
	 * @param result bond angle among atom 1, 2 and 3
	 */
	public MeasureObject(double[] atom1, double[] atom2, double[] atom3, double result){
		this.measureType = ANGLE;
		this.xyz = new double[3][3];
		this.xyz[0] = atom1;
		this.xyz[1] = atom2;
		this.xyz[2] = atom3;
		this.result = result;
		init();
	}

	/**
	 * Creates a instance of a MeasureObject with type dihedral angle.
	 * 
	 * @param atom1 coordinates of atom 1
	 * @param atom2 coordinates of atom 2
	 * @param atom3 coordinates of atom 3
	 * @param atom4 coordinates of atom 4
	 * @param result dihedral angle among atom 1, 2, 3 and 4
	 */
	public MeasureObject(double[] atom1, double[] atom2, double[] atom3,
			double[] atom4, double result) {
		this.measureType = DIHEDRAL;
		this.xyz = new double[4][3];
		this.xyz[0] = atom1;
		this.xyz[1] = atom2;
		this.xyz[2] = atom3;
		this.xyz[3] = atom4;
		this.result = result;
		init();
	}

	public void setAtomVector(java.util.Vector atomVector){
		this.atomVector = atomVector;
	}

	public java.util.Vector getAtomVector(){
		return this.atomVector;
	}
	
	/**
	 * Initialize geometry (graph).
	 * 
	 */
	private void init(){
		setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup = new BranchGroup();
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
	}

	public void setAssociatedListModel(javax.swing.DefaultListModel model){
		this.model = model;
	}

	@Override
	public void detach(){
		super.detach();
		if(this.model != null){
			this.model.removeElement(this);
		}
	}

	@Override
	public void configDataUpdate(){}

	@Override
	public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e) {}

	public void setResult(double result){
		this.result = result;
	}

	/**
	 * Row count must match the measure type: 2 for distance, 3 for angle, 4 for dihedral, or
	 * create and toString index past the end.
	 */
	public void setAtoms(double[][] atoms){
		this.xyz = atoms;
	}

	private String[] id;
	public void setIDString(String[] idstr){
		this.id = idstr;
	}

	@Override
	protected void create() {
		if (this.measureType == DISTANCE) {
			createDistanceObject();
		} else if (this.measureType == ANGLE) {
			createAngleObject();
		} else if (this.measureType == DIHEDRAL) {
			createDihedObject();
		}
		// The group is attached only after all its children are built.
		addChild(this.branchGroup);
	}
	
	/**
	 * The old group can be detached because ALLOW_DETACH is set on every new group; the new group
	 * gets the same capability so the next recreate works too.
	 */
	public void recreate(){
		this.branchGroup.detach();
		this.branchGroup = new BranchGroup();
		this.branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		this.create();
	}

	@Override
	public String toString(){
		if(this.measureType == DISTANCE){
			// Labels list the atom ids in reverse order (id[1] before id[0]); setIDString must be
			// called first with at least as many ids as atoms, or this throws on a null or short
			// array.
			return ("distance between atoms "+this.id[1]+" and "+this.id[0]+": "+ConstParameters.formater_smaller_digits.format(this.result)+" \u212B");
		}
		else if(this.measureType == ANGLE){
			return ("bond angle among atoms "+this.id[2]+", "+this.id[1]+" and "+this.id[0]+": "+ConstParameters.formater_smaller_digits.format(this.result)+" \u00B0");
		}
		else if(this.measureType == DIHEDRAL){
			return ("dihedral angle among atoms "+this.id[3]+", "+this.id[2]+", "+this.id[1]+" and "+this.id[0]+": "+ConstParameters.formater_smaller_digits.format(this.result)+" \u00B0");
		}

		return "";
	}

	private void createDistanceObject(){

		// The label sits at the bond midpoint, shifted 0.10 in x; for atoms at (0,0,0) and (2,0,0)
		// it lands at (0.9,0,0).
		double[] midpoint = {(this.xyz[0][0] + this.xyz[1][0])*0.5-0.10, 
				(this.xyz[0][1] + this.xyz[1][1])*0.5,
				(this.xyz[0][2] + this.xyz[1][2])*0.5};

		branchGroup.addChild(new Line(xyz[0], xyz[1]));
		branchGroup.addChild(new Word(
				ConstParameters.formater_smaller_digits.format(this.result)+" \u212B", midpoint, mACVD.getFont()));
	}

	
	private void createAngleObject(){
		
		double[] midpoint = {(this.xyz[0][0] + this.xyz[2][0])*0.5-0.10, 
				(this.xyz[0][1] + this.xyz[2][1])*0.5,
				(this.xyz[0][2] + this.xyz[2][2])*0.5};

		// The vertex atom is the middle one (index 1), so it is passed as the arc centre.
		branchGroup.addChild(new Arc(this.xyz[0], this.xyz[2], this.xyz[1]));
		branchGroup.addChild(new Word(
				ConstParameters.formater_smaller_digits.format(this.result)+" \u00B0", midpoint, mACVD.getFont()));
	}
	
	
	private void createDihedObject(){

		// a and b are the centroids of the triangles of atoms 1-2-3 and 2-3-4, and c is the
		// midpoint of the central bond, so the arc spans the two planes around that bond.
		double[] a = {(this.xyz[0][0] + this.xyz[1][0] + this.xyz[2][0])/3,
				(this.xyz[0][1] + this.xyz[1][1] + this.xyz[2][1])/3,
				(this.xyz[0][2] + this.xyz[1][2] + this.xyz[2][2])/3};

		double[] b = {(this.xyz[1][0] + this.xyz[2][0] + this.xyz[3][0])/3,
				(this.xyz[1][1] + this.xyz[2][1] + this.xyz[3][1])/3,
				(this.xyz[1][2] + this.xyz[2][2] + this.xyz[3][2])/3};

		double[] c = {(this.xyz[1][0] + this.xyz[2][0])*0.5, 
				(this.xyz[1][1] + this.xyz[2][1])*0.5, 
				(this.xyz[1][2] + this.xyz[2][2])*0.5};

		double[] pos = {(a[0] + b[0])*0.5-0.10, 
				(a[1] + b[1])*0.5, 
				(a[2] + b[2])*0.5};

		branchGroup.addChild(new Arc(a, b, c));
		branchGroup.addChild(new Word(
				ConstParameters.formater_smaller_digits.format(this.result)+" \u00B0", pos, mACVD.getFont()));
	}

	public int getMeasureType() {
		return this.measureType;
	}

	class Arc extends Shape3D {

		protected Arc(double[] a, double[] b, double[] center){
			createArc(a, b, center);
		}
		
		/**
		 * Samples 100 points on the chord from a toward b and pushes each out to the sphere of
		 * radius |a - center| around center. For example, a=(1,0,0), b=(0,1,0), center at the
		 * origin: i=50 gives chord point (0.5,0.5,0), which becomes (0.707,0.707,0).
		 */
		private void createArc(double[] a, double[] b, double[] center){
			final float resolution = 100.0f; 
			final float invresolution = 1.0f/resolution;
			int length = (int)resolution;
			
			//direction into which the arc should be calculated.
			final double[] bma = {b[0] - a[0], b[1] - a[1], b[2] - a[2]};

			//direction (starting vector) a-center.
			final double[] amc = {a[0] - center[0], a[1] - center[1], a[2] - center[2]};

			//get the radius
			double radius = Utils.getNorm(amc);

			double[] oap = new double[3];

			double[][] point = new double[length][3];
	
			// i stops at 99, so the last point lies at a + 0.99*(b - a) and b itself is never
			// sampled.
			for(int i = 0; i < length; i++){

				for(int j = 0; j < 3; j++) {
					//get the vector between center and intermediate point
					final double tmp = bma[j]*invresolution*(float)i + a[j];
					oap[j] = tmp - center[j];
				}

				//calc normalized vector oap
				Utils.normalize(oap);

				//now set new coordinate
				for(int j = 0; j < 3; j++) {
					//the normalized vector is multiplied by the radius and
					//the center coordinates are added to get the new position
					point[i][j] = oap[j] * radius + center[j];
				}
			}

			Appearance appearance = new Appearance();
			appearance.setColoringAttributes(new ColoringAttributes(0.9f, 0.9f, 0.5f, ColoringAttributes.FASTEST));

			LineAttributes lineAttrib = new LineAttributes();
			lineAttrib.setLineWidth(5);
			lineAttrib.setLinePattern(LineAttributes.PATTERN_DASH);
			appearance.setLineAttributes(lineAttrib);

			LineStripArray lsa = new LineStripArray(length, LineStripArray.COORDINATES, new int[]{length});
			//length means all lines are added to oneStrip

			Point3f pt=new Point3f();

			for(int i = 0; i < length; i++) {
				pt.x = (float)point[i][0];
				pt.y = (float)point[i][1];
				pt.z = (float)point[i][2];
				lsa.setCoordinate(i,pt);
			}
			try {
				lsa.setCapability(LineStripArray.ALLOW_INTERSECT);
			} catch (RestrictedAccessException rae) {
			}
			
			setAppearance(appearance);
			setGeometry(lsa);
		}
	}
	
	
	class Line extends Shape3D {
		
		protected Line(double[] a, double[] b) {
			createLine(a, b);
		}

		private void createLine(double[] a, double[] b) {
			final float resolution = 100.0f; 
			final float invresolution = 1.0f/resolution;
			int length = (int)resolution;
			
			//direction into which the line should be calculated.
			final double[] ems = {b[0] - a[0], b[1] - a[1], b[2] - a[2]};

			final double[] midpoint = {(b[0] + a[0])*0.5-0.10f, 
				(b[1] + a[1])*0.5,
				(b[2] + a[2])*0.5+0.05f};

			Appearance appearance = new Appearance();
			appearance.setColoringAttributes(new ColoringAttributes(0.9f, 0.9f, 0.5f, ColoringAttributes.FASTEST));

			LineAttributes lineAttrib = new LineAttributes();
			lineAttrib.setLineWidth(5);
			lineAttrib.setLinePattern(LineAttributes.PATTERN_DASH);
			appearance.setLineAttributes(lineAttrib);

			LineStripArray lsa = new LineStripArray(length, LineStripArray.COORDINATES, new int[]{length});
			//length means all lines are added to oneStrip

			for(int i = 0; i < resolution; i++){
				//set intermediate line points ...
				float[] fp = new float[3];
				for(int j = 0; j < 3; j++) {
					fp[j] = ((float)ems[j]*invresolution)*i+(float)a[j]+0.01f;
				}
				lsa.setCoordinate(i, new Point3f(fp));
			}
			try {
				lsa.setCapability(LineStripArray.ALLOW_INTERSECT);
			} catch (RestrictedAccessException rae) {
			}
			setAppearance(appearance);
			setGeometry(lsa);
		}
	}

	
	class Word extends TransformGroup {
		protected Word(String text, double[] pos, Font font) {
			createWord(text, pos, font);
		}

		private void createWord(String text, double[] pos, Font font) {
			Color3f col = mACVD.getFontColor();
			Text2D text2d = new CapableText2D(text, col, font.getName(), font.getSize(), font.getStyle());

			Transform3D t3d = new Transform3D();
			t3d.set(new Vector3d(pos));
			setTransform(t3d);

			//makes this transformGroup the label invariant from what angle you view it.
			OrientedShape3D orientedShape = new OrientedShape3D(text2d.getGeometry(),
					text2d.getAppearance(), OrientedShape3D.ROTATE_ABOUT_POINT,
					new Point3f(0.1f, 0.0f, 0.0f));
			this.addChild(orientedShape);
		}
	}


	@Override
	public int getType() {
		return 7;
	}
}
