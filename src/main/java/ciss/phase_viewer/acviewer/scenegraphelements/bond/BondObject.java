/*
 * Builds and maintains the scene-graph node for one bond, drawn by a CylinderCreatorTG between two
 * endpoints kept as a six-element array (x, y, z of the first end, then of the second). setMode
 * chooses covalent or hydrogen-bond styling, create builds the cylinder or wire under a detachable
 * BranchGroup, and recreate moves that same shape to new endpoints. createBuffer calls getCopy,
 * which builds a translucent temporary bond from the current positions of both associated atoms;
 * nullifyBuffer clears it. bondColor must be set, through setBondColor or setMode(HBOND), before
 * create or getCopy, since both pass it to a Color3f.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.bond;

import ciss.phase_viewer.acviewer.scenegraphelements.CylinderCreatorTG;
import ciss.phase_viewer.acviewer.scenegraphelements.DynamicallyEditableBG;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import com.sun.j3d.utils.geometry.Cylinder;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

public class BondObject extends DynamicallyEditableBG {

	private Logger logger = Logger.getLogger(BondObject.class.getName());

	/**
	 * Mode values compared against mode in setMode and create.
	 */
	public static int COVBOND = 0;
	public static int HBOND   = 1;
	
	private int mode = COVBOND;

	private BranchGroup bondBranch;
	private CylinderCreatorTG cylindercreate;
	/**
	 * Endpoint coordinates in the order x1, y1, z1, x2, y2, z2; getCopy overwrites this array with
	 * the atoms' current positions.
	 */
	private double[] nearestNeighbor;
	/**
	 * Passed to every CylinderCreatorTG this object builds.
	 */
	private int numNodes = 30;
	private float[] bondColor;
	private double bondWidth = .1;         
	private int index = 0;

	private AtomObject atom1;
	private AtomObject atom2;
	private GlobalProperties gp = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_ACV);
	
	private Point3d Cyl1Now;
	private Point3d Cyl2Now;
	private int cyl;
	private int linePattern;

	public BondObject(double[] aNN) {
		nearestNeighbor = aNN;
		bondBranch = new BranchGroup();
		bondBranch.setCapability(BranchGroup.ALLOW_DETACH);
		
	}

	public void setAssociatedAtoms(AtomObject a1, AtomObject a2) {
		atom1 = a1;
		atom2 = a2;
	}

	/**
	 * Only HBOND changes styling here: it reads hbond_color as three comma-separated floats and
	 * hbond_width. Any exception is swallowed, so whatever was assigned before the failure stays,
	 * and a failure on the colour leaves both colour and width as they were.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode==HBOND) {
			try {
				String[] col = gp.getProperty("hbond_color").split(",");
				this.bondColor = new float[] {Float.parseFloat(col[0]), Float.parseFloat(col[1]), Float.parseFloat(col[2])};
				String width = gp.getProperty("hbond_width");
				// The width is scaled up with the atom scale and down with the cube root of the
				// atom count; for example, hbond_width 0.05, atom scale 1 and 8 atoms give 0.05 *
				// 1.1 * 2 * 1 / 2 = 0.055.
				bondWidth = Double.parseDouble(width)*1.1f*2*mACVD.getScaleAtom()/(float)Math.pow(((float)mCD.getNumAt()),1f/3f);
			} catch (Exception exc) {
				
			}
		}
	}
	
	/**
	 * <code>getType</code> - returns the type of DynamicallyEditableBG.
	 *
	 * @return an <code>int</code> value - here <code>1</code>.
	 */
	public int getType() {return 1;}

  

	/**
	 * Builds a new shape each time it is called and adds it as another child. Call it after
	 * setMode and the setters, because it reads mode, bondWidth and bondColor.
	 */
	public void create() {
		cyl = CylinderCreatorTG.CYLINDER; 
		// line pattern: 0 = solid, 1 = dashed, 2 = dotted
		linePattern = 0;
		 
		// Covalent bonds follow the viewer's wire setting. Hydrogen bonds are always wires, dashed
		// or dotted as hbond_type says.
		if (mode==COVBOND) {
			if (mACVD.getUseWireForBond())	cyl= CylinderCreatorTG.WIRE; 
		}
		
		if (mode==HBOND) {
			cyl = CylinderCreatorTG.WIRE;
			if (gp.getProperty("hbond_type").equals("dashed")) linePattern = 1;
			if (gp.getProperty("hbond_type").equals("dotted")) linePattern = 2;
		}
		 
		Cyl1Now = new Point3d(nearestNeighbor[0], nearestNeighbor[1],nearestNeighbor[2]);
		Cyl2Now = new Point3d(nearestNeighbor[3], nearestNeighbor[4],nearestNeighbor[5]);

		cylindercreate = new CylinderCreatorTG(
				Cyl1Now,
				Cyl2Now,
				bondWidth, new Color3f(bondColor), numNodes, cyl,linePattern);
		// The shape gets its own detachable BranchGroup so that it can be removed from this node
		// while it is live.
		BranchGroup newBondBG = new BranchGroup();
		newBondBG.setCapability(BranchGroup.ALLOW_DETACH);
		newBondBG.addChild(cylindercreate);
		addChild(newBondBG);
		
		
	}

	/**
	 * Returns null unless both atoms are set and selected. Otherwise it returns a new BondObject
	 * with the same index and a copy of the endpoints, and stores its translucent shape in
	 * transformBuffer as well.
	 */
	public BondObject getCopy() {

		// Clears the buffers first, so a null return leaves no stale intermediate state.
		nullifyBuffer();
		if(atom1 == null || atom2 == null) return null;
		boolean tmp;

		tmp = atom1.isSelected();
		if(!tmp) return null;
		tmp = atom2.isSelected();
		if(!tmp) return null;
		
		double[] aNN = new double[6];

		double[] pos1 = atom1.getPosDouble();
		double[] pos2 = atom2.getPosDouble();

		aNN[0] = pos1[0];
		aNN[1] = pos1[1];
		aNN[2] = pos1[2];
		aNN[3] = pos2[0];
		aNN[4] = pos2[1];
		aNN[5] = pos2[2];

		// Side effect: this bond's own endpoints are also updated to the atoms' current positions.
		nearestNeighbor = aNN;
		
		double[] anN = new double[nearestNeighbor.length];
		for (int i=0; i<nearestNeighbor.length; i++) 
			anN[i]=nearestNeighbor[i];

		BondObject newBO = new BondObject(anN);

		Appearance app = new Appearance();
		Material material = new Material();
		material.setDiffuseColor(new Color3f(bondColor));
		material.setShininess(120.0f);
		app.setMaterial(material);
		
		// Used when transparency_of_temporary_atom is missing or does not parse.
		float transparency = 0.6f;
		try {
			transparency = Float.parseFloat(gp.getProperty("transparency_of_temporary_atom"));
		} catch (Exception exc) {}
		TransparencyAttributes ta = new TransparencyAttributes(TransparencyAttributes.NICEST,  0.0f);
		ta.setTransparency(transparency);
		app.setTransparencyAttributes(ta);
		
		Point3d Cyl1 = new Point3d(nearestNeighbor[0], nearestNeighbor[1],nearestNeighbor[2]);
		Point3d Cyl2 = new Point3d(nearestNeighbor[3], nearestNeighbor[4],nearestNeighbor[5]);
		transformBuffer = new CylinderCreatorTG(
				Cyl1,
				Cyl2,
				bondWidth, new Color3f(bondColor), numNodes, cyl,linePattern);
		// the temporary bond is translucent: a cylinder takes the appearance, a line its transparency
		Node stick = ((Group) transformBuffer.getChild(0)).getChild(0);
		if (stick instanceof Cylinder) ((Cylinder) stick).setAppearance(app);
		else ((Shape3D) stick).getAppearance().setTransparencyAttributes(ta);
		
		newBO.addChild(transformBuffer);
		newBO.setIndex(index);
		return newBO;

	}

	/**
	 * True only after createBuffer has produced a copy, because getCopy sets transformBuffer and
	 * createBuffer sets buffer from its result.
	 */
	protected boolean intermediateStateNecessary() {
		if(buffer != null && transformBuffer != null) return true;
		return false;
	}

	/**
	 * Does nothing until create has run. On a forced update it first takes the wire mode, radius
	 * and colour from the viewer's global bond settings, whatever this bond's mode is, and then
	 * moves the existing shape.
	 */
	public void recreate(double[] aNN) {
		logger.debug("recreating bond");
		if(cylindercreate == null) return;

		Point3d Cyl1 = new Point3d(aNN[0], aNN[1],aNN[2]);
		Point3d Cyl2 = new Point3d(aNN[3], aNN[4],aNN[5]);

		if(mCD.forceUpdate()){
			logger.debug("use wire for bond: "+mACVD.getUseWireForBond());
			if(mACVD.getUseWireForBond())
				cylindercreate.setMode(CylinderCreatorTG.WIRE);
			else
				cylindercreate.setMode(CylinderCreatorTG.CYLINDER);
			cylindercreate.setRadius(mACVD.getBondWidth());
			cylindercreate.setColor(new Color3f(mACVD.getBondColor()));
		}		


		cylindercreate.recreate(Cyl1,Cyl2, mCD.forceUpdate());
		
		
	}
	public void setIndex(int i) { index = i; }
	public int getIndex() { return index; }
	public void setBondColor(float[] color) { bondColor = color; }
	public void setNumNodes(int i) { numNodes = i; }
	public void setBondWidth(double i) { bondWidth = i; }


	public void createBuffer() {
		buffer = getCopy();
	}
	public void nullifyBuffer() {
		buffer = null;
		transformBuffer = null;
	}
}
