/*
 * Selects atoms by left-button dragging a rectangle. init records the press position and starts an
 * on-screen rectangle. Each drag resizes the rectangle and turns off rotation of the atom group.
 * On release, picks are sampled over a pixel grid covering the dragged area, and the selection of
 * every atom hit is toggled. A press and release with no drag in between changes nothing.
 */
package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomFilledCircle;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomSphere;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

public class LeftClickAction extends MouseMotionListenerAction {

	/**
	 * Left Click Action
	 * 
	 * Rectangle selection
	 */

	private Logger logger = Logger.getLogger(LeftClickAction.class.getName());
	/**
	 * Set by processMouseDrag and cleared at the end of finalize; finalize does nothing while it
	 * is false.
	 */
	private boolean dragCalled = false;
	private PickCanvas pickTool;
	private float initx, inity;
	private Point3d initPoint;
	private Point3d initMousePos;

	public LeftClickAction(MainPanel parent) {
		super(parent);
		pickTool = new PickCanvas(parent.getCanvas(), parent.getRootBranch());
		pickTool.setMode(PickCanvas.BOUNDS);
	}

	void finalize(MouseEvent e) {
		if (!dragCalled) {
			return;
		}
		// Divisor for the grid step, so there are roughly this many samples per axis, never fewer
		// than 100.
		int resolution = parent.getScene().getCD().getNumAt();
		if (resolution < 100)
			resolution = 100;
		Point3d finalPoint = getCoordsFromMousePos(parent, e);
		initPoint.z = 10.0d;
		finalPoint.z = -10.0d;
		Point3d finalMousePos = new Point3d(e.getX(), e.getY(), -10.0d);
		int startx, endx;
		boolean inismallx = true;
		startx = (int)initMousePos.x;
		endx = (int)finalMousePos.x;
		// Corners are swapped when needed so the loops always run upward, whichever way the drag
		// went.
		if (startx > endx) {
			startx = (int)finalMousePos.x;
			endx = (int)initMousePos.x;
			inismallx = false;
		}
		// For example, a drag from x=300 to x=50 with 40 atoms gives resolution 100, startx 50,
		// endx 300 and increx = round(2.5) = 3, so x = 50, 53, …, 299 are sampled.
		int increx = (int)Math.round((endx - startx) / (double)resolution);
		int starty, endy;
		boolean inismally = true;
		starty = (int)initMousePos.y;
		endy = (int)finalMousePos.y;
		if (starty > endy) {
			starty = (int)finalMousePos.y;
			endy = (int)initMousePos.y;
		}
		int increy = (int)Math.round((endy - starty) / (double)resolution);

		// A span under half the resolution rounds to 0, and a zero step would never advance the
		// loop.
		if (increx <= 0)
			increx = 1;
		if (increy <= 0)
			increy = 1;

		// get intersect atoms
		Vector vec = new Vector();
		// End coordinates are exclusive, so a drag with zero width or height picks nothing.
		for (int ix=startx; ix<endx; ix+=increx) {
			for (int jy=starty; jy<endy; jy+=increy) {
				int x, y;
				x = ix;
				y = jy;

				pickTool.setShapeLocation(x, y);
				PickResult[] result = pickTool.pickAll();
				if (null != result) {
					for (int i=0; i<result.length; i++) {
						// One pick result can hold both a sphere primitive and a filled-circle
						// shape. Each maps to its AtomObject, and indexOf keeps each atom once so
						// it is toggled once.
						Primitive pri = (Primitive)result[i].getNode(PickResult.PRIMITIVE);
						if (null != pri && pri instanceof AtomSphere) {
							AtomObject obj = ((AtomSphere)pri).getAtomObject();
							if (vec.indexOf(obj) < 0)
								vec.add(obj);
						}
						Shape3D s3d = (Shape3D)result[i].getNode(PickResult.SHAPE3D);
						if (null != s3d && s3d instanceof AtomFilledCircle) {
							AtomObject obj = ((AtomFilledCircle)s3d).getAtomObject();
							if (vec.indexOf(obj) < 0)
								vec.add(obj);
						}
					}
				}
			}
		}

		// atom selection
		parent.getScene().getTGAtom().stopMeasure();
		int nselec = 0, nnselec = 0;
		for (int i=0; i<vec.size(); i++) {
			// Atoms already selected inside the rectangle become deselected.
			boolean b = ((AtomObject)vec.get(i)).toggleSelected();
			if (b)
				nselec++;
			else
				nnselec++;
		}
		if (nselec > 0)
			logger.info("selected " + nselec + " atoms " );
		if (nnselec > 0)
			logger.info("deselected " + nnselec + " atoms ");
		parent.getScene().getTGAtom().restartMeasure();

		// Removes the rectangle, resets the stored origin, turns rotation back on after
		// processMouseDrag turned it off, and clears the drag flag.
		parent.finalizeRectangle();
		initx = 0.0f;
		inity = 0.0f;
		parent.getScene().getTGAtom().setRotationEnabled(true);
		dragCalled = false;
	}

	/**
	 * Orders the two corners, then reports whether that rectangle overlaps, on x and y, the
	 * sphere's centre with its y negated.
	 */
	private boolean check(Point3d point1, Point3d point2, BoundingSphere sphere) {
		// check whether sphere is in the rectangle plane.
		double x1 = point1.x;
		double y1 = point1.y;
		double x2 = point2.x;
		double y2 = point2.y;
		if (x1 > x2) {
			double tmp = 0.0d;
			tmp = x1;
			x1 = x2;
			x2 = tmp;
		}
		if (y1 > y2) {
			double tmp = 0.0d;
			tmp = y1;
			y1 = y2;
			y2 = tmp;
		}
		Point3d center = new Point3d();
		Point2d p2d = new Point2d();
		parent.getCanvas().getPixelLocationFromImagePlate(center, p2d);
		sphere.getCenter(center);
		double radius = sphere.getRadius();
		radius = 0.0d;
		double x3 = center.x - radius;
		double y3 = -center.y - radius;
		double x4 = center.x + radius;
		double y4 = -center.y + radius;

		// whether the sphere is in the rectangle plane.
		if (x1 < x4 && x3 < x2 && y1 < y4 && y3 <y2)
			return true;
		return false;
	}

	void init(MouseEvent e) {
		// finalize later uses this raw pixel position as one corner of the pick grid.
		initMousePos = new Point3d(e.getX(), e.getY(), 10.0d);
		initPoint = getCoordsFromMousePosPlat(parent, e);
		initx = (float)initPoint.x;
		// y is negated here and in processMouseDrag so the rectangle's origin and size share one
		// sign convention.
		inity = -(float)initPoint.y;
		parent.initializeRectangle(initx, inity);
	}

	void processMouseDrag(MouseEvent e) {
		// set flag.
		parent.getScene().getTGAtom().setRotationEnabled(false);
		Point3d point = getCoordsFromMousePosPlat(parent, e);
		// The rectangle receives its size relative to the press point, not an absolute position.
		float floatx = (float)point.x - initx;
		float floaty = -(float)point.y - inity;
		parent.updateRectangle(floatx, floaty);
		logger.debug("coordinate: " + point.x + ", " + point.y);
		dragCalled = true;
	}

	void processMouseMove(MouseEvent e) {
		// not in use now.
	}

}
