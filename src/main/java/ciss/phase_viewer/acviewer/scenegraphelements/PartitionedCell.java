/*
 * Cuts one hexahedral cell of a structured grid with a plane and returns the cross-section
 * polygon, with grid values interpolated at its corners and optionally trimmed by a set of
 * clipping planes. A caller builds it over shared coordinate and value grids, calls setData to
 * load one cell's eight corners into the instance arrays, optionally sets clipping planes, then
 * calls doPlaneCross for each plane. doPlaneCross first rejects planes far from the cell, then
 * intersects the twelve edges and orders the points with Sorter. It hands the polygon to doClip,
 * which trims it against the clipping planes and orders it again. A result of -1 means no polygon
 * of at least three points was produced.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.acviewer.geom.Sorter;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class PartitionedCell {

	private Logger logger = Logger.getLogger( PartitionedCell.class.getName() );
	
	/**
	 * Corners 0..3 go round the face at iz as (ix,iy), (ix+1,iy), (ix+1,iy+1), (ix,iy+1); corners
	 * 4..7 repeat that order at iz+1.
	 */
	private Point3f[] vertices = new Point3f[8];
	/**
	 * Parallel to vertices: vertexValues[k] is the grid value at corner k.
	 */
	private float[] vertexValues = new float[8];
	/**
	 * The twelve cell edges as corner pairs: the ring at iz, the ring at iz+1, then the four edges
	 * joining them.
	 */
	private int[][] sides = new int[][]{{0,1},{1,2},{2,3},{3,0},
										{4,5},{5,6},{6,7},{7,4},
										{0,4},{1,5},{2,6},{3,7} };
	private int[][] planes = new int[][]{ { 0,1,2,3 },
										  { 4,5,6,7 },
										  { 0,8,4,9 },
										  { 1,10,5,9 },
										  { 2,11,6,10 },
										  { 3,11,7,8 }
	                                      };										

	// 0 - 2, 0 - 3, 0 - 4, 0 - 5
	// 1 - 2, 1 - 3, 1 - 4, 1 - 5
	// 2 - 5, 2 - 3
	// 3 - 4, 4 - 5
	private static final int[][] sidePlaneTable = new int[][]{ 
				{0,2}, {0,3}, {0,4}, {0,5},
				{1,2}, {1,3}, {1,4}, {1,5},
				{2,5}, {2,3},
				{3,4}, {4,5}
	};
	/**
	 * Indexed [ix][iy][iz]; each entry is an xyz array that is copied into a Point3f.
	 */
	private float[][][][] coordinates;
	/**
	 * Same indexing as coordinates; may be null, in which case setData skips loading values.
	 */
	private float[][][] value;
	private Plane[] clippingPlane;
	/**
	 * Reference point for clipping: a point counts as inside when it lies on the same side of
	 * every clipping plane as this point.
	 */
	private float[] origin = new float[] { 0,0,0 };

	private double epsilon = 0.00001;

	/**
	 * Both grids are held by reference, so later changes to them are seen by setData.
	 */
	public PartitionedCell(float[][][][] coordinates, float[][][] value) {
		this.coordinates = coordinates;
		this.value = value;
	}

	/** Take the three indices of the (unpartitioned) cell to partition */
	public boolean setData(int ix, int iy, int iz) {
		// Each index must leave room for index+1 in every grid dimension, or the lookups below go
		// out of bounds.
		int ix1 = ix + 1;
		int iy1 = iy + 1;
		int iz1 = iz + 1;
		vertices[0] = new Point3f(coordinates[ix][iy][iz] );
		vertices[1] = new Point3f(coordinates[ix1][iy][iz] );
		vertices[2] = new Point3f(coordinates[ix1][iy1][iz] );
		vertices[3] = new Point3f(coordinates[ix][iy1][iz] );
		vertices[4] = new Point3f(coordinates[ix][iy][iz1] );
		vertices[5] = new Point3f(coordinates[ix1][iy][iz1] );
		vertices[6] = new Point3f(coordinates[ix1][iy1][iz1] );
		vertices[7] = new Point3f(coordinates[ix][iy1][iz1] );
		boolean meaningful = true;
		if (value != null) {
			vertexValues[0] = value[ix][iy][iz];
			vertexValues[1] = value[ix1][iy][iz];
			vertexValues[2] = value[ix1][iy1][iz];
			vertexValues[3] = value[ix][iy1][iz];
			vertexValues[4] = value[ix][iy][iz1];
			vertexValues[5] = value[ix1][iy][iz1];
			vertexValues[6] = value[ix1][iy1][iz1];
			vertexValues[7] = value[ix][iy1][iz1];
			// check if all values are non-meaningful:
			meaningful = false;
			// The cell is worth drawing if any one corner differs from
			// VolumetricData.meaninglessValue; it is skipped only when all eight match it.
			for (int i = 0; i < vertexValues.length; i++) {
				if ( vertexValues[i] != VolumetricData.meaninglessValue )
					meaningful = true;
			}
			return meaningful;
		}
		else
			return meaningful;		
	}

	/**
	 * Keeps whatever origin was set before, which is {0,0,0} if none was.
	 */
	public void setClippingPlane(Plane[] clippingPlane) {
		this.clippingPlane = clippingPlane;
	}

	public void setClippingPlane(Plane[] clippingPlane, float[] origin) {
		this.clippingPlane = clippingPlane;
		this.origin = origin;
	}
	
	/**
	 * Quick rejection test treating the cell as a sphere: its radius is half the longest of the
	 * four body diagonals, and its centre is the mean of the corners. With a unit normal, a cube
	 * of side 2 has radius about 1.73, so a centre 1 unit from the plane passes.
	 */
	private boolean planeCrosses(Plane plane) {
		Point3f origin = plane.getOrigin();
		Point3f norm = plane.getNormalVector();
		Vector3f normal = new Vector3f(norm);
		float d = vertices[0].distance(vertices[6]);
		float dw = vertices[2].distance(vertices[4]);
		if (d < dw)
			d = dw;
		dw = vertices[3].distance(vertices[5]);
		if (d < dw)
			d = dw;
		dw = vertices[1].distance(vertices[7]);
		if (d < dw)
			d = dw;
		d = d / 2;
		// calculate cell center:
		float cellCenterX = 0;
		for (int i=0; i< 8; i++)
			cellCenterX += vertices[i].x;
		cellCenterX /= 8;
		float cellCenterY = 0;
		for (int i=0; i< 8; i++)
			cellCenterY += vertices[i].y;
		cellCenterY /= 8;
		float cellCenterZ = 0;
		for (int i=0; i< 8; i++)
			cellCenterZ += vertices[i].z;
		cellCenterZ /= 8;
		Vector3f p = new Vector3f(cellCenterX - origin.x, cellCenterY - origin.y, cellCenterZ - origin.z);
		float h = (float)(Math.abs(p.dot(normal)));     // the height of the cell from the plane
		
		return (h < d);
	}

	/** Do the plane cross calculation and return the number of points calculated.
	 * 
	 * @param valueVector - will be filled with all the values of the vertices of the closed polygon
	 * @param posVector - will be filled with all the positions of the vertices of the closed polygon
	 * @return the number of values and vertices returned
	 */
	public int doPlaneCross(Plane plane, Vector valueVector, Vector posVector) {
		// -1 rather than 0 tells the caller no polygon was made for this cell.
		if (!planeCrosses(plane)) 
			return -1;
		int sizeh = 0;
		int crossed = 0;
		Vector tmppos = new Vector();
		Vector tmpval = new Vector();
		int i=0;
		for (i=0; i<sides.length; i++) {
			int[] vertind = sides[i];
			Point3f p1 = vertices[vertind[0]];
			Point3f p2 = vertices[vertind[1]];
			float v1 = vertexValues[vertind[0]];
			float v2 = vertexValues[vertind[1]];
			float d1 = plane.getDistanceFrom(p1);
			float d2 = plane.getDistanceFrom(p2);
			// A corner lying exactly on the plane is added once for each edge that touches it and
			// does not lie in the plane, so the same position can be added more than once.
			if (d1 == 0 && d2 != 0) {
				tmppos.addElement(new float[] { p1.x, p1.y, p1.z });
				tmpval.addElement(new Float(v1));
			}
			else if (d2 == 0 && d1 != 0) {
				tmppos.addElement(new float[] { p2.x, p2.y, p2.z });
				tmpval.addElement(new Float(v2));
			}
			else if ((d2 == 0) && (d1 == 0)) {
				tmppos.addElement(new float[] { p1.x, p1.y, p1.z });
				tmppos.addElement(new float[] { p2.x, p2.y, p2.z });
				tmpval.addElement(new Float(v1));
				tmpval.addElement(new Float(v2));
			}
			else if ((d1 < 0 && d2 > 0) || (d1 > 0 && d2 < 0)) {
				float ad1 = Math.abs(d1);
				float ad2 = Math.abs(d2);
				// With d1=-1 and d2=3, scale=0.25, so the point is a quarter of the way from p1 to
				// p2 and its value is v1+0.25*(v2-v1).
				float scale = ad1 / (ad1 + ad2);
				Point3f p3 = new Point3f();
				Point3f tmp = new Point3f();
				tmp.sub(p2,p1);
				p3.scaleAdd(scale, tmp, p1);
				tmppos.addElement(new float[] { p3.x, p3.y, p3.z });
				float v3 = v1 + scale*(v2-v1);
				tmpval.addElement(new Float(v3));
			}
		}
		
		// Fewer than three points cannot form a polygon.
		if (tmppos.size() < 3)
			return -1;
		// The code reads the sorted result as all positions in its first half, followed by the
		// matching values in its second half.
		Vector vec = Sorter.radiallyClockWise(tmppos, tmpval, false);
		if (vec == null) 
			return -1;
		sizeh = vec.size() / 2;
		Vector tmpposvec = new Vector();
		Vector tmpvalvec = new Vector();

		for (i=0; i<sizeh; i++) {
			{
				float[] p = (float[])vec.elementAt(i);
				tmpposvec.addElement(p);
			}
		}
		for (i=0; i<sizeh; i++) {
			{
				Float fl = (Float)vec.elementAt(i+sizeh);
				tmpvalvec.addElement(fl);
			}
		}
		
		// Clipping runs only when at least one clipping plane is set; it may remove or replace
		// corners.
		if (clippingPlane!= null && clippingPlane.length != 0)
			doClip(tmpposvec, tmpvalvec);
		if (tmpposvec.size() < 3)
			return -1;
		// Results are appended to the caller's vectors, which are not cleared first.
		for (i=0; i<tmpposvec.size(); i++) {
			posVector.addElement(new Point3f((float[])tmpposvec.get(i)));
		}
		for (i=0; i<tmpvalvec.size(); i++) {
			valueVector.addElement(tmpvalvec.get(i));
		}
		return tmpposvec.size();
	}
	
	private void doClip(Vector posVector, Vector valueVector) {
		// A single point has no edges to clip.
		if (posVector.size() == 1)
			return;
		float[][] points = new float[posVector.size()][];
		Float[] vals = new Float[valueVector.size()];
		float dbg = 1;
		
		// The arrays keep the original order and indices while posVector and valueVector change.
		// indexOf matches float[] by identity, so it finds only the original arrays, never the
		// points added later.
		posVector.copyInto(points);
		valueVector.copyInto(vals);
		
 		boolean changed = false;
		Point3f originPoint = new Point3f(origin);
		for (int i=0; i<points.length; i++) {
			Point3f p1 = new Point3f(points[i]);
			int secondIndex = i+1;
			// The last corner pairs with the first to close the polygon.
			if (i == points.length-1)
				secondIndex = 0;
			Point3f p2 = new Point3f(points[secondIndex]);
			int count1 = 0;
			int count2 = 0;
			// the distances of p1 and p2 from the plane that the edge crosses nearest its inside end
			float nearest1 = 10000;
			float nearest2 = 10000;
			// Starts above any real fraction, since t is at most 1 for an edge whose ends lie on
			// opposite sides of a plane.
			float crossing = 2;
			for (int j=0; j<clippingPlane.length; j++) {
				Plane pl = clippingPlane[j];
				// A point counts as inside only if it is on the same side as the origin (see
				// setClippingPlane) for every clipping plane. A point exactly on a plane, or a plane
				// through the origin, does not count.
				float dg = pl.getDistanceFrom(originPoint);
				float d1 = pl.getDistanceFrom(p1);
				float d2 = pl.getDistanceFrom(p2);
				
				// following is true if points are on the same side of the plane as the origin:
				boolean in1 = (d1 > 0 && dg > 0) || (d1 < 0 && dg < 0);
				boolean in2 = (d2 > 0 && dg > 0) || (d2 < 0 && dg < 0);
				// the part of the edge from its inside end to this plane
				float t = Math.abs(in1 ? d1 : d2) / Math.abs(d1 - d2);
				// Among the planes that separate the two ends, keep the one met first when walking
				// from the inside end, so the new point is placed on that plane.
				if (in1 != in2 && t < crossing) {
					crossing = t;
					nearest1 = d1;
					nearest2 = d2;
				}
				if (in1)
					count1++;
				if (in2)
					count2++;
			}
			if (count1 != clippingPlane.length || count2 != clippingPlane.length) {
				// Both ends are outside: both are dropped and no crossing point is added.
				if ( (count1 != clippingPlane.length) && (count2 != clippingPlane.length)) {
					changed = true;
					int ind1 = posVector.indexOf(points[i]);
					// A corner shared with the previous edge may already have been removed, so
					// indexOf can return -1.
					if (ind1 >= 0) {
						posVector.remove(ind1);
						valueVector.remove(ind1);
					}
					int ind2 = posVector.indexOf(points[secondIndex]);
					if (ind2 >= 0) {
						posVector.remove(ind2);
						valueVector.remove(ind2);
					}						
				}
				else {
					changed = true;
					// p1 is outside and p2 is inside: p1 is replaced by the crossing point, which
					// is appended at the end of the vectors.
					if (count1 != clippingPlane.length) {
						int ind = posVector.indexOf(points[i]);
						if (ind >= 0) {
							posVector.remove(ind);
							valueVector.remove(ind);
						}
						Point3f newPoint = new Point3f();
						newPoint.sub(p1, p2);
						// With |nearest1|=3 and |nearest2|=1, scale=0.25, so the new point is a
						// quarter of the way from p2 to p1, on the crossed plane.
						float scale = Math.abs(nearest2) / (Math.abs(nearest1) + Math.abs(nearest2));
						newPoint.scale(scale);
						Point3f crossPoint = new Point3f();
						crossPoint.add(newPoint, p2);
						float newval = (vals[i]-vals[secondIndex]) * scale + vals[secondIndex];
						posVector.add(new float[] {crossPoint.x, crossPoint.y, crossPoint.z });
						valueVector.add(new Float(newval));
					}
					else if (count2 != clippingPlane.length) {
						int ind = posVector.indexOf(points[secondIndex]);
						if (ind >= 0) {
							posVector.remove(ind);
							valueVector.remove(ind);
						}
						Point3f newPoint = new Point3f();
						newPoint.sub(p2, p1);
						// Mirror of the case above, measured from p1 toward p2 because p2 is the
						// end being replaced.
						float scale = Math.abs(nearest1) / (Math.abs(nearest1) + Math.abs(nearest2));
						newPoint.scale(scale);
						Point3f crossPoint = new Point3f();
						crossPoint.add(newPoint, p1);
						float newval = (vals[secondIndex]-vals[i]) * scale + vals[i];
						posVector.add(new float[] {crossPoint.x, crossPoint.y, crossPoint.z });
						valueVector.add(new Float(newval));
					}
				}
			}
		}
		// re-sort the vertices radially if the polygon was clipped:
		if (!changed)
			return;
		// Points were removed and appended out of order, so the polygon must be sorted again.
		Vector vec = Sorter.radiallyClockWise(posVector, valueVector, false);
		posVector.clear();
		valueVector.clear();
		// If sorting fails, the vectors stay empty, so doPlaneCross sees fewer than three points
		// and returns -1.
		if (vec == null)
			return;
		int sizeh = vec.size() / 2;
		int i;
		for (i=0; i<sizeh; i++) {
			{
				float[] p = (float[])vec.elementAt(i);
				posVector.addElement(p);
			}
		}
		for (i=0; i<sizeh; i++) {
			{
				Float fl = (Float)vec.elementAt(i+sizeh);
				valueVector.addElement(fl);
			}
		}
	}

}
