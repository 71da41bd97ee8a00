package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import com.sun.j3d.utils.picking.PickTool;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

/**
 * One atom of the scene: a sphere (or a filled circle facing the viewer) at its position, and a
 * ring around it while it is selected.
 */
public class AtomObject extends BranchGroup {
	private int index;
	private String element;
	private double[] pos;
	private double[] realPos;
	private float radius;
	private boolean selected = false;
	private TransformGroup tg;
	private Circle ring;

	/**
	 * @param index index of the atom in the configuration
	 * @param element element name
	 * @param pos position in scene coordinates
	 * @param realPos position in angstrom
	 * @param radius radius in scene units
	 * @param color colour
	 * @param circle whether a filled circle is drawn instead of a sphere
	 */
	public AtomObject(int index, String element, double[] pos, double[] realPos, float radius, float[] color, boolean circle) {
		this.index = index;
		this.element = element;
		this.pos = pos;
		this.realPos = realPos;
		this.radius = radius;
		setCapability(BranchGroup.ALLOW_DETACH);
		tg = new TransformGroup();
		tg.setCapability(Group.ALLOW_CHILDREN_WRITE);
		tg.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		Transform3D t = new Transform3D();
		t.setTranslation(new Vector3d(pos));
		tg.setTransform(t);
		Appearance app = new Appearance();
		Material m = new Material();
		m.setDiffuseColor(new Color3f(color));
		m.setShininess(80f);
		app.setMaterial(m);
		Node shape;
		if (circle) {
			AtomFilledCircle c = new AtomFilledCircle(this, radius, new Color3f(color));
			PickTool.setCapabilities(c, PickTool.INTERSECT_TEST);
			shape = c;
		} else {
			AtomSphere s = new AtomSphere(this, radius, app);
			shape = s;
		}
		tg.addChild(shape);
		addChild(tg);
	}

	/** @return whether the atom is selected */
	public boolean isSelected() {return selected;}

	/** Selects or deselects the atom; a ring is shown around a selected atom. */
	public void setSelected(boolean sel) {
		if (sel == selected) return;
		selected = sel;
		if (sel) {
			ring = new Circle(radius * 1.25f, 64);
			tg.addChild(ring);
		} else if (ring != null) {
			ring.detach();
			ring = null;
		}
	}

	/**
	 * Flips the selection.
	 *
	 * @return the new state
	 */
	public boolean toggleSelected() {
		setSelected(!selected);
		return selected;
	}

	/** @return the position in scene coordinates */
	public double[] getPosDouble() {return pos;}
	/** @return the position in angstrom */
	public double[] getRealPos() {return realPos;}
	/** @return the index of the atom in the configuration */
	public int getIndex() {return index;}
	/** @return the element name */
	public String getElement() {return element;}
	/** @return element and number from 1, e.g. "O3" */
	public String getID() {return element + (index + 1);}
}
