package ciss.phase_viewer.acviewer;

import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Bounds;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

/**
 * Transform group under which a panel's scene is built; its children can be added, removed and
 * looked up by class while the scene is live.
 */
public class ChaseTransformGroup extends TransformGroup {

	public ChaseTransformGroup() {
		setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		setCapability(Group.ALLOW_CHILDREN_READ);
		setCapability(Group.ALLOW_CHILDREN_WRITE);
		setCapability(Group.ALLOW_CHILDREN_EXTEND);
		setCapability(Node.ALLOW_BOUNDS_READ);
	}

	/** Removes every child, so the scene can be freed. */
	public void cleanUp() {
		removeAllChildren();
	}

	/**
	 * @return the children that are instances of the class, or null if there is none
	 */
	public Node[] getChildren(Class type) {
		Vector vec = new Vector();
		for (int i = 0; i < numChildren(); i++) {
			if (type.isInstance(getChild(i))) vec.add(getChild(i));
		}
		if (vec.size() == 0) return null;
		Node[] ret = new Node[vec.size()];
		vec.copyInto(ret);
		return ret;
	}

	/**
	 * @return three vectors (rows) spanning the content in scene units: here the edges of its
	 *         bounding box
	 */
	public float[][] getEffectiveBounds() {
		Bounds b = getBounds();
		BoundingBox box = new BoundingBox(b);
		Point3d lo = new Point3d(), hi = new Point3d();
		box.getLower(lo);
		box.getUpper(hi);
		return new float[][] {{(float) (hi.x - lo.x), 0, 0}, {0, (float) (hi.y - lo.y), 0}, {0, 0, (float) (hi.z - lo.z)}};
	}
}
