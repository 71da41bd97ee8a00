package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;

import javax.media.j3d.Appearance;
import javax.media.j3d.Node;

/**
 * The sphere of an atom; a pick reports it, so the atom is found from a pick result.
 */
public class AtomSphere extends Sphere {
	private AtomObject atom;

	public AtomSphere(AtomObject atom, float radius, Appearance app) {
		super(radius, Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, 24, app);
		this.atom = atom;
		setCapability(Node.ENABLE_PICK_REPORTING);
	}

	/** @return the atom drawn */
	public AtomObject getAtomObject() {return atom;}
}
