/*
 * Holds one crystal structure (atom count, element names, Cartesian and fractional positions,
 * three lattice vectors and six lattice constants) and builds surface slab models from it. The
 * paired forms are not kept in step automatically: updateFract solves the lattice system for
 * fractions, updateCart multiplies back, and updateLatticeConstant and updateLatticeVector convert
 * between vectors and lengths/angles, so each mutation must be followed by the right one of these.
 * The structure is read and written as JDOM elements and converted to and from AtomCoords.
 * generateSurface chains supercell expansion, centring, axis permutation and inversion (swapABC),
 * integer basis changes (rotate), wrapping into the cell (pack), a z shift and vacuum padding in a
 * fixed order.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import Jama.Matrix;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;
import org.jdom.DataConversionException;
import org.jdom.Element;

class AtomicConfiguration implements Cloneable {
	/**
	 * Chosen only by how many Miller indices are zero, not their size: none gives ONE_ONE_ONE, one
	 * gives ONE_ONE_ZERO, two gives ONE_ZERO_ZERO, three gives INVALID.
	 */
	static enum SurfaceType {
		ONE_ZERO_ZERO, ONE_ONE_ZERO, ONE_ONE_ONE, INVALID
	};

	private static Logger logger = Logger.getLogger(AtomicConfiguration.class
			.getName());

	protected String name = "AtomicConfiguration";
	/**
	 * Atom count; setNumAt reallocates elemname, cartpos and fractpos to this length.
	 */
	protected int nat;
	protected String[] elemname;
	protected double[][] cartpos;
	/**
	 * Per-atom coordinates in units of the latvec rows, so Cartesian = f0*a + f1*b + f2*c.
	 */
	protected double[][] fractpos;
	/**
	 * Row i is lattice vector a, b or c in Cartesian components.
	 */
	protected double[][] latvec;
	/**
	 * a, b, c lengths then alpha (angle b-c), beta (angle c-a), gamma (angle a-b) in degrees.
	 */
	protected double[] latconst;
	/**
	 * Cached result reused by getAtomCoordsObj(false).
	 */
	protected AtomCoords coords;
	private double[] com;
	/**
	 * Set by swapABC and read by doShift, which then shifts atoms downward and mirrors z.
	 */
	private boolean reverseShift;
	/**
	 * Each position matrix pairs with a cell matrix so atoms keep their Cartesian place: rotmat1
	 * maps fractions (x,y,z) to (x,y,y+z) while rotmat4 turns rows into a, b-c, c, and x*a +
	 * y*(b-c) + (y+z)*c = x*a + y*b + z*c; rotmat2 and rotmat3 work the same way with a-c.
	 */
	private int[][] rotmat1 = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 1, 1 } };
	private int[][] rotmat2 = { { 1, 0, 0 }, { 0, 1, 0 }, { 1, 0, 1 } };
	private int[][] rotmat3 = { { 1, 0, -1 }, { 0, 1, 0 }, { 0, 0, 1 } };
	private int[][] rotmat4 = { { 1, 0, 0 }, { 0, 1, -1 }, { 0, 0, 1 } };

	void setName(String name) {
		this.name = name;
	}

	/**
	 * Fills every field from the layout getElement writes; the element must have a lattice child.
	 * Lattice constants are read as stored, not derived from the vectors.
	 */
	void initFromElement(final Element element) {
		{
			String nam = element.getAttributeValue("name");
			if (nam != null && nam.length() > 0)
				setName(nam);
		} {
			try {
				int na = element.getAttribute("nat").getIntValue();
				// Must run before the atom loop, since it allocates the arrays the atoms are
				// written into.
				setNumAt(na);
			} catch (DataConversionException dce) {
				dce.printStackTrace();
				logger.error("failed conversion");
				// A bad nat leaves name set but lattice and atoms untouched.
				return;
			}
		} {
			Element lat = element.getChild("lattice");
			{
				Element avec = lat.getChild("avec");
				Element bvec = lat.getChild("bvec");
				Element cvec = lat.getChild("cvec");
				Element lconst = lat.getChild("latconst");
				// Fresh zero arrays, so a missing avec, bvec, cvec or latconst child leaves that
				// part zero.
				latvec = new double[3][3];
				latconst = new double[6];
				if (avec != null) {
					try {
						// On a conversion failure the components read before it stay set and the
						// rest stay zero.
						latvec[0][0] = avec.getAttribute("x").getDoubleValue();
						latvec[0][1] = avec.getAttribute("y").getDoubleValue();
						latvec[0][2] = avec.getAttribute("z").getDoubleValue();
					} catch (DataConversionException dce) {
						logger.error("failed conversion");
					}
				}
				if (bvec != null) {
					try {
						latvec[1][0] = bvec.getAttribute("x").getDoubleValue();
						latvec[1][1] = bvec.getAttribute("y").getDoubleValue();
						latvec[1][2] = bvec.getAttribute("z").getDoubleValue();
					} catch (DataConversionException dce) {
						logger.error("failed conversion");
					}
				}
				if (cvec != null) {
					try {
						latvec[2][0] = cvec.getAttribute("x").getDoubleValue();
						latvec[2][1] = cvec.getAttribute("y").getDoubleValue();
						latvec[2][2] = cvec.getAttribute("z").getDoubleValue();
					} catch (DataConversionException dce) {
						logger.error("failed conversion");
					}
				}
				if (lconst != null) {
					try {
						latconst[0] = lconst.getAttribute("a")
								.getDoubleValue();
						latconst[1] = lconst.getAttribute("b")
								.getDoubleValue();
						latconst[2] = lconst.getAttribute("c")
								.getDoubleValue();
						latconst[3] = lconst.getAttribute("alpha")
								.getDoubleValue();
						latconst[4] = lconst.getAttribute("beta")
								.getDoubleValue();
						latconst[5] = lconst.getAttribute("gamma")
								.getDoubleValue();
					} catch (DataConversionException dce) {
						logger.error("failed conversion");
					}
				}
			}
		} {
			List<Element> atms = element.getChildren("atom");
			int iat = 0;
			// Atoms are stored in document order; their "no" attribute is not read.
			for (Element atm : atms) {
				elemname[iat] = atm.getAttributeValue("elemname");
				{
					Element cpos = atm.getChild("cartpos");
					try {
						cartpos[iat][0] = cpos.getAttribute("x")
								.getDoubleValue();
						cartpos[iat][1] = cpos.getAttribute("y")
								.getDoubleValue();
						cartpos[iat][2] = cpos.getAttribute("z")
								.getDoubleValue();
					} catch (DataConversionException e) {
						logger.error("failed conversion");
					}

				} {
					Element fpos = atm.getChild("fractpos");
					try {
						fractpos[iat][0] = fpos.getAttribute("x")
								.getDoubleValue();
						fractpos[iat][1] = fpos.getAttribute("y")
								.getDoubleValue();
						fractpos[iat][2] = fpos.getAttribute("z")
								.getDoubleValue();
					} catch (DataConversionException e) {
						logger.error("failed conversion");
					}

				}
				++iat;
			}
		}
	}

	/**
	 * Writes both position forms, so a round trip through initFromElement restores fractions
	 * without recomputing them.
	 */
	Element getElement() {
		Element elem = new Element("AtomicConfiguration");
		elem.setAttribute("name", name);
		elem.setAttribute("nat", String.valueOf(nat));
		{
			Element lattice = new Element("lattice");
			elem.addContent(lattice);
			{
				Element eavec = new Element("avec");
				eavec.setAttribute("x", String.valueOf(latvec[0][0]));
				eavec.setAttribute("y", String.valueOf(latvec[0][1]));
				eavec.setAttribute("z", String.valueOf(latvec[0][2]));
				Element ebvec = new Element("bvec");
				ebvec.setAttribute("x", String.valueOf(latvec[1][0]));
				ebvec.setAttribute("y", String.valueOf(latvec[1][1]));
				ebvec.setAttribute("z", String.valueOf(latvec[1][2]));
				Element ecvec = new Element("cvec");
				ecvec.setAttribute("x", String.valueOf(latvec[2][0]));
				ecvec.setAttribute("y", String.valueOf(latvec[2][1]));
				ecvec.setAttribute("z", String.valueOf(latvec[2][2]));
				Element lconst = new Element("latconst");
				lconst.setAttribute("a", String.valueOf(latconst[0]));
				lconst.setAttribute("b", String.valueOf(latconst[1]));
				lconst.setAttribute("c", String.valueOf(latconst[2]));
				lconst.setAttribute("alpha", String.valueOf(latconst[3]));
				lconst.setAttribute("beta", String.valueOf(latconst[4]));
				lconst.setAttribute("gamma", String.valueOf(latconst[5]));
				lattice.addContent(eavec);
				lattice.addContent(ebvec);
				lattice.addContent(ecvec);
				lattice.addContent(lconst);
			}

		}
		{
			for (int i = 0; i < nat; ++i) {
				Element atm = new Element("atom");
				elem.addContent(atm);
				// Index attribute for readers; initFromElement relies on element order instead.
				atm.setAttribute("no", String.valueOf(i));
				atm.setAttribute("elemname", elemname[i]);

				{
					Element cart = new Element("cartpos");
					cart.setAttribute("x", String.valueOf(cartpos[i][0]));
					cart.setAttribute("y", String.valueOf(cartpos[i][1]));
					cart.setAttribute("z", String.valueOf(cartpos[i][2]));
					atm.addContent(cart);
				}
				{
					Element fract = new Element("fractpos");
					fract.setAttribute("x", String.valueOf(fractpos[i][0]));
					fract.setAttribute("y", String.valueOf(fractpos[i][1]));
					fract.setAttribute("z", String.valueOf(fractpos[i][2]));
					atm.addContent(fract);
				}
			}
		}
		return elem;
	}

	/**
	 * These getters hand out the live arrays; edits by callers change this object without
	 * resynchronising the other representation.
	 */
	double[][] getCartPos() {
		return cartpos;
	}

	double[][] getFractPos() {
		return fractpos;
	}

	double[][] getLatVec() {
		return latvec;
	}

	double[] getLatConst() {
		return latconst;
	}

	int getNumAt() {
		return nat;
	}

	/**
	 * Allocates new arrays and drops the old contents, so callers that need them keep references
	 * first, as toSuper does.
	 */
	protected void setNumAt(int nat) {
		this.nat = nat;
		elemname = new String[nat];
		cartpos = new double[nat][3];
		fractpos = new double[nat][3];
	}

	AtomicConfiguration() {
	}

	/**
	 * Keeps the given arrays by reference and derives fractions and lattice constants; latvec must
	 * be invertible for the fraction solve.
	 */
	AtomicConfiguration(final int nat, final String[] elemname,
			final double[][] cartpos, final double[][] latvec) {
		this.nat = nat;
		this.elemname = elemname;
		this.cartpos = cartpos;
		this.latvec = latvec;
		updateFract();
		updateLatticeConstant();
	}

	AtomCoords getAtomCoordsObj() {
		return getAtomCoordsObj(true);
	}

	/**
	 * With newInstance false the cached object is reused and its atom list cleared, so an earlier
	 * returned instance changes too. Cartesian positions are rebuilt from fractpos and latvec
	 * rather than taken from cartpos.
	 */
	AtomCoords getAtomCoordsObj(boolean newInstance) {
		if (newInstance || coords == null)
			coords = new AtomCoords();
		coords.isCart(true);
		coords.setUnit(2);
		AtomList list = coords.getAtomList();
		list.clear();
		double[][] cellVec = latvec;
		{
			double[] av = new double[3];
			double[] bv = new double[3];
			double[] cv = new double[3];
			for (int i = 0; i < 3; ++i) {
				av[i] = cellVec[0][i];
				bv[i] = cellVec[1][i];
				cv[i] = cellVec[2][i];
			}
			final Cell cellv = new Cell(av, bv, cv);
			coords.setCell(cellv);
		}
		{
			int NumAt = nat;
			double[][] fposs = fractpos;
			for (int i = 0; i < fposs.length; ++i) {
				logger.debug("fractional pos " + i + " " + fposs[i][0] + ", "
						+ fposs[i][1] + ", " + fposs[i][2]);
			}
			for (int i = 0; i < NumAt; ++i) {
				String element = elemname[i];
				// Strips a trailing label so the atom gets a bare element symbol, e.g. "Fe12"
				// becomes "Fe" and "O(1)" becomes "O".
				element = element.split("\\d+")[0];
				element = element.split("\\(")[0];
				logger.debug("atom :" + i + " name: " + element);
				double[] cpos = new double[3];
				for (int j = 0; j < 3; ++j) {
					cpos[j] = 0d;
					for (int k = 0; k < 3; ++k) {
						// Row-vector product f*L: component j sums fraction k times component j of
						// lattice row k.
						cpos[j] += cellVec[k][j] * fposs[i][k];
					}
				}
				final Atom at = new Atom(element, cpos);
				list.addAtom(at);
			}
		}
		return coords;
	}

	String[] getElementName() {
		return this.elemname;
	}

	void setCOM(double[] com) {
		this.com = com;
	}

	/**
	 * Builds a configuration entirely from the AtomCoords through mergeAtomCoords.
	 */
	static AtomicConfiguration getAtomicConfiguration(final AtomCoords coor) {
		AtomicConfiguration conf = new AtomicConfiguration();
		conf.mergeAtomCoords(coor);
		return conf;
	}

	/**
	 * Deep copy of lattice vectors, names and Cartesian positions; lattice constants and fractions
	 * are recomputed from these, and name, cached coords and reverseShift keep their defaults.
	 */
	@Override
	public Object clone() {
		AtomicConfiguration ret = new AtomicConfiguration();
		ret.setNumAt(this.nat);
		ret.latvec = new double[3][3];
		for (int i = 0; i < 3; ++i)
			for (int j = 0; j < 3; ++j) {
				ret.latvec[i][j] = this.latvec[i][j];
			}
		ret.updateLatticeConstant();
		for (int i = 0; i < nat; ++i) {
			ret.elemname[i] = new String(this.elemname[i]);
			for (int j = 0; j < 3; ++j)
				ret.cartpos[i][j] = this.cartpos[i][j];
		}
		ret.updateFract();
		return ret;
	}

	/**
	 * Works on a clone so this object is untouched: the clone gets the sign flips for negative
	 * indices without reordering axes, is wrapped into the cell by swapABC's pack, and its mean
	 * Cartesian position is returned.
	 */
	double[] getCartJusin(int[] hkl) {
		AtomicConfiguration ac = null;
		ac = (AtomicConfiguration) this.clone();
		ac.swapABC(hkl[0], hkl[1], hkl[2], true);
		return ac.getCartJusin();
	}

	/**
	 * Plain mean of Cartesian positions; with nat zero every component is 0/0, which is NaN.
	 */
	double[] getCartJusin() {
		double[] ret = { 0d, 0d, 0d };
		for (int i = 0; i < nat; ++i) {
			for (int j = 0; j < 3; ++j) {
				ret[j] += cartpos[i][j];
			}
		}
		for (int i = 0; i < 3; ++i) {
			ret[i] /= nat;
		}
		return ret;
	}

	/**
	 * Temporarily converts the given AtomCoords in place to Cartesian Angstrom to read it, then
	 * converts it back to its original mode and unit, so the caller's object ends as it began
	 * apart from any rounding.
	 */
	void mergeAtomCoords(AtomCoords coor) {
		{
			int uni = coor.getUnit();
			boolean wasCart = coor.isCart();
			coor.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
			double[][] cell = coor.getCellDouble(0);
			AtomList alist = coor.getAtomList();
			int nat = alist.getNumAt();
			double[][] cartpos = new double[nat][3];
			for (int i = 0; i < nat; ++i)
				cartpos[i] = alist.getAtomAt(i).getDouble();
			String[] elemname = new String[nat];
			for (int i = 0; i < nat; ++i)
				elemname[i] = alist.getAtomAt(i).getElementName();
			this.setNumAt(nat);
			for (int i = 0; i < nat; ++i) {
				this.elemname[i] = new String(elemname[i]);
				for (int j = 0; j < 3; ++j)
					this.cartpos[i][j] = cartpos[i][j];
			}
			this.latvec = new double[3][3];
			for (int i = 0; i < 3; ++i)
				for (int j = 0; j < 3; ++j)
					this.latvec[i][j] = cell[i][j];
			this.updateFract();
			this.updateLatticeConstant();
			if (!wasCart)
				coor.convert(AtomCoords.INTERNAL, uni);
			else
				coor.convert(AtomCoords.CARTESIAN, uni);
		}
	}

	/**
	 * Builds a slab for Miller plane (h,k,l): sx, sy, sz repeat the oriented cell, vac is added to
	 * the c length, shift and zoff move atoms along z, and perp makes c perpendicular to the ab
	 * plane.
	 */
	void generateSurface(int h, int k, int l, int sx, int sy, int sz,
			double vac, double shift, double zoff, final boolean perp) {
		// zero Miller indices are replaced by 1 only for the initial supercell
		int hh = h;
		int kk = k;
		int ll = l;
		if (hh == 0)
			hh = 1;
		if (kk == 0)
			kk = 1;
		if (ll == 0)
			ll = 1;
		// Fractions must match the current Cartesian positions and lie in the cell before
		// replicating.
		updateFract();
		pack();
		// For (2,1,0) this becomes (2,1,1) and doubles the cell along a; for (1,1,0) it becomes
		// (1,1,1) and toSuper returns at once.
		toSuper(hh, kk, ll);
		double[] jusin = getCartJusin(new int[] { h, k, l });
		for (int i = 0; i < nat; ++i) {
			for (int j = 0; j < 3; ++j) {
				// Moves the centroid of the sign-flipped copy to the Cartesian origin; the
				// following pack wraps the shifted atoms back in.
				cartpos[i][j] -= jusin[j];
			}
		}
		updateFract();
		pack();
		// Reorders axes so the normal ends up with c: for (1,0,0) the new c is the old a, for
		// (1,1,0) the order becomes c, b, a.
		swapABC(h, k, l);
		logger.debug("fract coords");
		for (int i = 0; i < nat; ++i) {
			logger.debug(fractpos[i][0] + " " + fractpos[i][1] + " "
					+ fractpos[i][2]);
		}
		logger.debug("latvec before rotation");
		for (int i = 0; i < 3; ++i) {
			logger.debug(latvec[i][0] + " " + latvec[i][1] + " " + latvec[i][2]);
		}
		// After this, for indices of size one, rows a and b lie in the Miller plane, e.g. a-c and
		// b-c for (1,1,1).
		rotate(h, k, l);
		logger.debug("latvec after rotation");
		for (int i = 0; i < 3; ++i) {
			logger.debug(latvec[i][0] + " " + latvec[i][1] + " " + latvec[i][2]);
		}
		pack();
		// Repeats the oriented cell; the signs of sx, sy, sz are dropped.
		toSuper(sx, sy, sz);
		updateCart();
		updateFract();
		updateLatticeConstant();
		// Rebuilds latvec in the standard orientation (a along x, b in the xy plane), so the
		// following updateCart re-expresses atoms in that frame from the kept fractions.
		updateLatticeVector();
		updateCart();
		if (perp) {
			// Keeps a, b and gamma, makes c straight along z with length equal to the old z height
			// of c; fractions are then re-solved from the unchanged Cartesian positions.
			setLatticeConstant(new double[] { latconst[0], latconst[1],
					latvec[2][2], 90d, 90d, latconst[5] });
			updateLatticeVector();
			updateFract();
		}
		// Uses the final lattice vectors with the original indices; doShift reads only its z
		// component.
		Point3f nrm = getNormalVector(this, new int[] { h, k, l });
		doShift(shift, zoff, nrm);
		setVacuumLayer(vac);
		logger.debug(this);
	}

	/**
	 * Lengthens c and keeps Cartesian positions, so empty space opens above the atoms: with c = 10
	 * and vac = 5 an atom at fraction 0.5 moves to 1/3.
	 */
	private void setVacuumLayer(double vac) {
		latconst[2] += vac;
		updateLatticeVector();
		updateFract();
	}

	/**
	 * Moves every atom along Cartesian z by shift + offset * nrm.z; with reverseShift it subtracts
	 * that amount and then negates z, mirroring the slab through the xy plane. Atoms are then
	 * re-solved and wrapped into the cell.
	 */
	private void doShift(double shift, double offset, final Point3f nrm) {
		double[] norm = getNorm(2);
		logger.debug("shift amount : " + shift + ", offset : " + offset);
		logger.debug("direction of shift: " + norm[0] + ", " + norm[1] + ", "
				+ norm[2]);
		if (!reverseShift)
			for (int i = 0; i < nat; ++i) {
				cartpos[i][2] += shift + offset * nrm.z;
			}
		else
			for (int i = 0; i < nat; ++i) {
				cartpos[i][2] -= shift + offset * nrm.z;
				cartpos[i][2] *= -1d;
			}
		updateFract();
		pack();
	}

	/**
	 * Unit vector along lattice row i; a zero row gives NaN components.
	 */
	private double[] getNorm(int i) {
		double[] ret = new double[3];
		for (int j = 0; j < 3; ++j)
			ret[j] = latvec[i][j];
		double n = 0d;
		for (int j = 0; j < 3; ++j) {
			n += ret[j] * ret[j];
		}
		n = Math.sqrt(n);
		for (int j = 0; j < 3; ++j)
			ret[j] /= n;
		return ret;
	}

	private static ArrayList<Integer> nonZeroIndices(int[] mill) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < 3; ++i) {
			if (mill[i] != 0) {
				ret.add(i);
			}
		}
		return ret;
	}

	private static ArrayList<Integer> zeroIndices(int[] mill) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < 3; ++i) {
			if (mill[i] == 0) {
				ret.add(i);
			}
		}
		return ret;
	}

	/**
	 * Returns the unit normal as a float point, or null for (000). Lattice rows are divided by
	 * their index (the plane's intercepts), so signs from negative indices carry into the result.
	 */
	static Point3f getNormalVector(AtomicConfiguration conf, int[] mill) {
		double[][] latvec = conf.getLatVec();
		double[][] latvecs = new double[3][3];
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				// Rows for zero indices become infinite or NaN, so each branch below reads only
				// rows of nonzero indices or, for ONE_ZERO_ZERO, the undivided vectors.
				latvecs[i][j] = latvec[i][j] / mill[i];
			}
		}
		double[] vec1 = new double[3];
		double[] vec2 = new double[3];
		SurfaceType styp = getSurfaceType(mill[0], mill[1], mill[2]);
		ArrayList<Integer> nonzero = nonZeroIndices(mill);
		ArrayList<Integer> zero = zeroIndices(mill);
		Vector3d vec = new Vector3d();
		// a/h - c/l and b/k - c/l join intercepts, so both lie in the plane and their cross
		// product is its normal.
		if (styp == SurfaceType.ONE_ONE_ONE) {
			for (int i = 0; i < 3; ++i) {
				vec1[i] = latvecs[0][i] - latvecs[2][i];
			}
			for (int i = 0; i < 3; ++i) {
				vec2[i] = latvecs[1][i] - latvecs[2][i];
			}
			vec.cross(new Vector3d(vec1), new Vector3d(vec2));
		} else if (styp == SurfaceType.ONE_ONE_ZERO) {
			for (int i = 0; i < 3; ++i) {
				vec1[i] = latvecs[nonzero.get(0)][i]
						- latvecs[nonzero.get(1)][i];
			}
			Vector3d tvec = new Vector3d();
			tvec.cross(new Vector3d(latvecs[nonzero.get(1)]), new Vector3d(
					latvecs[nonzero.get(0)]));
			vec2[0] = tvec.x;
			vec2[1] = tvec.y;
			vec2[2] = tvec.z;
			vec.cross(new Vector3d(vec1), new Vector3d(vec2));
		} else if (styp == SurfaceType.ONE_ZERO_ZERO) {
			logger.debug("zero " + zero.get(0) + ", " + zero.get(1));
			int i0 = zero.get(0), i1 = zero.get(1);
			logger.debug("latvecs0 " + latvecs[i0][0] + " " + latvecs[i0][1]
					+ " " + latvecs[i0][2]);
			logger.debug("latvecs1 " + latvecs[i1][0] + " " + latvecs[i1][1]
					+ " " + latvecs[i1][2]);
			vec1 = conf.getLatVec()[zero.get(0)];
			vec2 = conf.getLatVec()[zero.get(1)];
			logger.debug("vec1, vec2 : " + vec1[0] + ", " + vec1[1] + ", "
					+ vec1[2] + " " + vec2[0] + ", " + vec2[1] + ", " + vec2[2]);
			vec.cross(new Vector3d(vec1), new Vector3d(vec2));
		} else {
			return null;
		}
		// Scales to unit length before narrowing to float.
		vec.normalize();
		return new Point3f(new float[] { (float) vec.x, (float) vec.y,
				(float) vec.z });
	}

	/**
	 * Wraps each fraction into [0,1]: 1.25 becomes 0.25, -0.25 becomes 0.75, -1.5 becomes 0.5, and
	 * exactly 1 is kept. A non-null map, sized nat by 3, gets +1 or -1 per wrapped component.
	 * Cartesian positions are then rebuilt from the wrapped fractions.
	 */
	void pack(int[][] map) {
		for (int i = 0; i < nat; ++i) {
			for (int j = 0; j < 3; ++j) {
				if (fractpos[i][j] > 1) {
					fractpos[i][j] -= Math.floor(fractpos[i][j]);
					if (map != null)
						map[i][j]++;
				} else if (fractpos[i][j] < 0) {
					fractpos[i][j] += Math.ceil(-fractpos[i][j]);
					if (map != null)
						map[i][j]--;
				}
			}
		}
		updateCart();
	}

	void pack() {
		int[][] map = null;
		pack(map);
	}

	/**
	 * Same wrapping for axis j only, and only Cartesian component j is rebuilt.
	 */
	void pack(int j, int[][] map) {
		for (int i = 0; i < nat; ++i) {
			if (fractpos[i][j] > 1) {
				fractpos[i][j] -= Math.floor(fractpos[i][j]);
				if (map != null)
					map[i][j]++;
			} else if (fractpos[i][j] < 0) {
				fractpos[i][j] += Math.ceil(-fractpos[i][j]);
				if (map != null)
					map[i][j]--;
			}
		}
		updateCart(j);
	}

	void pack(int j) {
		pack(j, null);
	}

	void swapABC(int h, int k, int l) {
		swapABC(h, k, l, false);
	}

	/**
	 * Permutes and sign-flips the axes for plane (h,k,l), negating both the fraction column and
	 * the matching cell row so Cartesian positions hold before wrapping. invertOnly restores the
	 * original axis order and keeps only the flips.
	 */
	void swapABC(int h, int k, int l, boolean invertOnly) {
		reverseShift = false;
		boolean[] invert = new boolean[3];
		int inda = 0;
		int indb = 1;
		int indc = 2;
		if (h < 0)
			invert[0] = true;
		if (k < 0)
			invert[1] = true;
		if (l < 0)
			invert[2] = true;
		int ii = 0;
		for (int i = 0; i < 3; ++i)
			if (invert[i])
				++ii;
		// An odd count of negative indices, e.g. (-1,1,1), mirrors the later shift; (-1,-1,1) does
		// not.
		if (ii == 1 || ii == 3)
			reverseShift = true;
		// Inversion flags are re-placed to follow the permuted axes, e.g. (1,0,-1) gives order b,
		// a, c with the new c flipped, and (-1,1,0) gives order c, b, a with the new c (old a)
		// flipped.
		if (getSurfaceType(h, k, l) == SurfaceType.ONE_ONE_ZERO) {
			for (int i = 0; i < 3; ++i) {
				invert[i] = false;
			}
			if (h == 0) {
				if (k < 0)
					invert[1] = true;
				if (l < 0)
					invert[2] = true;
			}
			if (k == 0) {
				inda = 1;
				indb = 0;
				indc = 2;
				if (h < 0)
					invert[1] = true;
				if (l < 0)
					invert[2] = true;
			}
			if (l == 0) {
				inda = 2;
				indb = 1;
				indc = 0;
				if (h < 0)
					invert[2] = true;
				if (k < 0)
					invert[1] = true;
			}
		}
		// The axis of the single nonzero index becomes c, e.g. (0,-1,0) gives order a, c, b with
		// the new c flipped and reverseShift set.
		if (getSurfaceType(h, k, l) == SurfaceType.ONE_ZERO_ZERO) {
			for (int i = 0; i < 3; ++i) {
				invert[i] = false;
			}
			if (h != 0) {
				inda = 1;
				indb = 2;
				indc = 0;
				if (h < 0)
					invert[2] = true;
			}
			if (k != 0) {
				inda = 0;
				indb = 2;
				indc = 1;
				if (k < 0)
					invert[2] = true;
			}
			if (l != 0) {
				inda = 0;
				indb = 1;
				indc = 2;
				if (l < 0)
					invert[2] = true;
			}
			if (invert[2])
				reverseShift = true;
		}
		double[][] pos = new double[nat][3];
		double[][] cell = new double[3][3];
		for (int i = 0; i < nat; ++i) {
			pos[i][0] = fractpos[i][inda];
			pos[i][1] = fractpos[i][indb];
			pos[i][2] = fractpos[i][indc];
		}
		for (int i = 0; i < 3; ++i) {
			if (invert[i]) {
				for (int j = 0; j < nat; ++j) {
					pos[j][i] = -pos[j][i];
				}
			}
		}
		for (int i = 0; i < 3; ++i) {
			cell[0][i] = latvec[inda][i];
			cell[1][i] = latvec[indb][i];
			cell[2][i] = latvec[indc][i];
		}
		for (int i = 0; i < 3; ++i) {
			if (invert[i]) {
				for (int j = 0; j < 3; ++j)
					cell[i][j] = -cell[i][j];
			}
		}
		// Writes each permuted slot back to its source axis, so only the sign flips remain.
		if (invertOnly) {
			double[][] tcell = new double[3][3];
			for (int i = 0; i < 3; ++i) {
				tcell[inda][i] = cell[0][i];
				tcell[indb][i] = cell[1][i];
				tcell[indc][i] = cell[2][i];
			}
			cell = tcell;
			double[][] tpos = new double[nat][3];
			for (int i = 0; i < nat; ++i) {
				tpos[i][inda] = pos[i][0];
				tpos[i][indb] = pos[i][1];
				tpos[i][indc] = pos[i][2];
			}
			pos = tpos;
		}
		fractpos = pos;
		latvec = cell;
		// Wrapping moves atoms with negative fractions by lattice translations into the cell.
		pack();
		updateCart();
	}

	/**
	 * Only zero counts matter: (2,-1,3) is ONE_ONE_ONE, (1,1,0) is ONE_ONE_ZERO, (0,0,0) is
	 * INVALID.
	 */
	static SurfaceType getSurfaceType(int h, int k, int l) {
		int zcount = 0;
		if (h == 0)
			++zcount;
		if (k == 0)
			++zcount;
		if (l == 0)
			++zcount;
		if (zcount == 0)
			return SurfaceType.ONE_ONE_ONE;
		if (zcount == 1)
			return SurfaceType.ONE_ONE_ZERO;
		if (zcount == 2)
			return SurfaceType.ONE_ZERO_ZERO;
		return SurfaceType.INVALID;
	}

	/**
	 * ONE_ONE_ONE applies two basis changes (a to a-c, then b to b-c), ONE_ONE_ZERO only the
	 * second, and other types leave the cell as swapABC left it.
	 */
	void rotate(int h, int k, int l) {
		SurfaceType styp = getSurfaceType(h, k, l);
		logger.debug("surface type " + styp);
		int[] hkl = new int[] { h, k, l };
		if (styp == SurfaceType.ONE_ONE_ONE) {
			rotateSub(rotmat2, rotmat3, hkl);
			rotateSub(rotmat1, rotmat4, hkl);
		} else if (styp == SurfaceType.ONE_ONE_ZERO) {
			rotateSub(rotmat1, rotmat4, hkl);
		}
	}

	/**
	 * Applies rotmat to each atom's fractions and cellrotmat to the lattice rows; pm negates
	 * Cartesian component j of every new row wherever hkl[j] is negative.
	 */
	void rotateSub(int[][] rotmat, int[][] cellrotmat, int[] hkl) {
		int[] pm = { 1, 1, 1 };
		for (int j = 0; j < 3; ++j) {
			if (hkl[j] < 0)
				pm[j] = -1;
		}
		for (int iat = 0; iat < nat; ++iat) {
			double[] opos = fractpos[iat];
			double[] pos = new double[3];
			for (int i = 0; i < 3; ++i) {
				pos[i] = 0d;
				for (int j = 0; j < 3; ++j) {
					pos[i] += rotmat[i][j] * opos[j];
				}
				// Acts only on pos[2], which is still zero until the last pass, so in effect it
				// wraps the finished third fraction.
				pack(pos);
			}
			fractpos[iat] = pos;
		}
		double[][] cellvec = latvec;
		double[][] newcellvec = new double[3][3];
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				newcellvec[i][j] = 0d;
			}
		}

		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				for (int k = 0; k < 3; ++k) {
					newcellvec[i][j] += cellrotmat[i][k] * cellvec[k][j]
							* pm[j];
				}
			}
		}
		latvec = newcellvec;
		logger.debug(this);
	}

	/**
	 * Same basis change as the other rotateSub without any sign factors.
	 */
	void rotateSub(int[][] rotmat, int[][] cellrotmat) {
		for (int iat = 0; iat < nat; ++iat) {
			double[] opos = fractpos[iat];
			double[] pos = new double[3];
			for (int i = 0; i < 3; ++i) {
				pos[i] = 0d;
				for (int j = 0; j < 3; ++j) {
					pos[i] += rotmat[i][j] * opos[j];
				}
				pack(pos);
			}
			fractpos[iat] = pos;
		}
		double[][] cellvec = latvec;
		double[][] newcellvec = new double[3][3];
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				newcellvec[i][j] = 0d;
			}
		}

		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				for (int k = 0; k < 3; ++k) {
					newcellvec[i][j] += cellrotmat[i][k] * cellvec[k][j];
				}
			}
		}
		latvec = newcellvec;
		logger.debug(this);
	}

	/**
	 * Replicates the cell |sx| by |sy| by |sz| times; when all three are at most 1 nothing
	 * changes. (2,1,3) gives 6*nat atoms, originals first and then each atom's images in i, j, k
	 * order. Images are built from Cartesian positions and the old latvec, which is replaced only
	 * after the loop.
	 */
	void toSuper(int sx, int sy, int sz) {
		if (Math.abs(sx) <= 1 && Math.abs(sy) <= 1 && Math.abs(sz) <= 1)
			return;
		int asx = Math.abs(sx);
		int asy = Math.abs(sy);
		int asz = Math.abs(sz);
		double[][] tmplatvec = new double[3][3];
		for (int i = 0; i < 3; ++i) {
			tmplatvec[0][i] = asx * latvec[0][i];
			tmplatvec[1][i] = asy * latvec[1][i];
			tmplatvec[2][i] = asz * latvec[2][i];
		}
		int natold = nat;
		logger.debug("sx, sy, sz " + asx + ", " + asy + ", " + asz);
		for (int i = 0; i < nat; ++i) {
			logger.debug("curr pos " + cartpos[i][0] + " " + cartpos[i][1]
					+ " " + cartpos[i][2]);
		}
		double[][] tmpc = cartpos;
		String[] tmpe = elemname;
		setNumAt(nat * asx * asy * asz);
		for (int i = 0; i < natold; ++i) {
			elemname[i] = tmpe[i];
			for (int j = 0; j < 3; ++j)
				cartpos[i][j] = tmpc[i][j];
		}
		int atmcount = natold;
		for (int iat = 0; iat < natold; ++iat) {
			for (int i = 0; i < asx; ++i)
				for (int j = 0; j < asy; ++j)
					for (int k = 0; k < asz; ++k) {
						if ((i == 0 && j == 0 && k == 0))
							continue;
						elemname[atmcount] = elemname[iat];
						for (int l = 0; l < 3; ++l) {
							cartpos[atmcount][l] = cartpos[iat][l] + i
									* latvec[0][l] + j * latvec[1][l] + k
									* latvec[2][l];
						}
						++atmcount;
					}
		}
		latvec = tmplatvec;
		updateFract();
		updateLatticeConstant();
	}

	/**
	 * Lists lattice vectors, constants, each atom's name with Cartesian and fractional positions,
	 * the atom count, then names with Cartesian positions again.
	 */
	@Override
	public String toString() {
		String ret = "latvec" + System.getProperty("line.separator");
		for (int i = 0; i < 3; ++i) {
			ret += latvec[i][0] + " " + latvec[i][1] + " " + latvec[i][2]
					+ System
							.getProperty("line.separator");
		}
		ret += "latconst " + System.getProperty("line.separator");
		ret += latconst[0] + " " + latconst[1] + " " + latconst[2] + " "
				+ latconst[3] + " " + latconst[4] + " " + latconst[5]
				+ System.getProperty("line.separator");
		ret += "atomic coordinates "
				+ System.getProperty("line.separator");
		for (int i = 0; i < nat; ++i) {
			ret += elemname[i] + " " + String.valueOf(cartpos[i][0]) + " "
					+ String.valueOf(cartpos[i][1]) + " "
					+ String.valueOf(cartpos[i][2]) + " "
					+ String.valueOf(fractpos[i][0]) + " "
					+ String.valueOf(fractpos[i][1]) + " "
					+ String.valueOf(fractpos[i][2])
					+ System.getProperty("line.separator");
		}
		ret += String.valueOf(nat) + System.getProperty("line.separator");
		ret += "debug output" + System.getProperty("line.separator");
		for (int i = 0; i < nat; ++i) {
			ret += elemname[i] + " " + String.valueOf(cartpos[i][0]) + " "
					+ String.valueOf(cartpos[i][1]) + " "
					+ String.valueOf(cartpos[i][2])
					+ System.getProperty("line.separator");

		}
		return ret;
	}

	/**
	 * Stores the reference only; fractions and constants are not updated.
	 */
	void setLatticeVector(double[][] latvec) {
		this.latvec = latvec;
	}

	/**
	 * Stores the reference only; call updateLatticeVector to rebuild latvec from it, as
	 * generateSurface does.
	 */
	void setLatticeConstant(double[] latconst) {
		this.latconst = latconst;
	}

	/**
	 * Divides each row by its length from latconst, so latconst must match latvec.
	 */
	double[][] getNormalizedLatticeVector() {
		double[][] ret = new double[3][3];
		for (int i = 0; i < 3; ++i)
			for (int j = 0; j < 3; ++j)
				ret[i][j] = latvec[i][j] / latconst[i];
		return ret;
	}

	/**
	 * fractional coordinates are computed from cartesian coordinates and lattice vector. Only 
	 * the elements that have arguments as indices are updated
	 * @param ii
	 */
	void updateFract(int ii) {
		double[][] latvect = new double[3][3];
		// need to take transpose to solve linear equation
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j)
				latvect[i][j] = latvec[j][i];
		}
		for (int i = 0; i < nat; ++i) {
			double[] Dpos = cartpos[i];
			double[][] bvec = new double[3][1];
			for (int i1 = 0; i1 < 3; ++i1)
				bvec[i1][0] = Dpos[i1];
			// Cartesian = f*L as a row vector is the same as transpose(L)*f; Jama's solve throws
			// on a singular lattice.
			Matrix A = new Matrix(latvect);
			Matrix b = new Matrix(bvec);
			Matrix x = A.solve(b);
			// Only fraction component ii is written; the others keep their values.
			fractpos[i][ii] = x.get(ii, 0);
		}

	}

	/**
	 * Returns a new array of f*L without touching any instance state.
	 */
	static double[][] getCart(int nat, double[][] fract, double[][] latvec) {
		double[][] cart = new double[nat][3];
		double[] cp = new double[3];
		for (int i = 0; i < nat; ++i) {
			for (int ii = 0; ii < 3; ++ii) {
				cp[ii] = 0d;
				for (int k = 0; k < 3; ++k) {
					cp[ii] += fract[i][k] * latvec[k][ii];
				}
				cart[i][ii] = cp[ii];
			}
		}
		return cart;
	}

	/**
	 * Static form of updateFract: returns new fractions and leaves the inputs unchanged.
	 */
	static double[][] getFract(int nat, double[][] cart, double[][] latvec) {

		double[][] latvect = new double[3][3];
		// need to take transpose to solve linear equation
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j)
				latvect[i][j] = latvec[j][i];
		}
		double[][] fractpos = new double[nat][3];
		for (int i = 0; i < nat; ++i) {
			double[] Dpos = cart[i];
			double[][] bvec = new double[3][1];
			for (int i1 = 0; i1 < 3; ++i1)
				bvec[i1][0] = Dpos[i1];
			Matrix A = new Matrix(latvect);
			Matrix b = new Matrix(bvec);
			Matrix x = A.solve(b);
			for (int j = 0; j < 3; ++j)
				fractpos[i][j] = x.get(j, 0);
		}
		return fractpos;

	}

	/**
	 * Wraps only the third fraction in place: 1.4 becomes 0.4, -0.2 becomes 0.8.
	 */
	static void pack(double[] fr) {
		if (fr[2] > 1) {
			fr[2] -= Math.floor(fr[2]);
		} else if (fr[2] < 0) {
			fr[2] += Math.ceil(-fr[2]);
		}
	}

	/**
	 * fractional coordinates are computed from cartesian coordinates and lattice vector
	 */
	void updateFract() {
		double[][] latvect = new double[3][3];
		// need to take transpose to solve linear equation
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j)
				latvect[i][j] = latvec[j][i];
		}
		// A new array, so references taken earlier through getFractPos stop tracking. With a = b =
		// c = 2 along the axes, Cartesian (1,1,3) gives fractions (0.5,0.5,1.5).
		fractpos = new double[nat][3];
		for (int i = 0; i < nat; ++i) {
			double[] Dpos = cartpos[i];
			double[][] bvec = new double[3][1];
			for (int i1 = 0; i1 < 3; ++i1)
				bvec[i1][0] = Dpos[i1];
			Matrix A = new Matrix(latvect);
			Matrix b = new Matrix(bvec);
			Matrix x = A.solve(b);
			for (int i1 = 0; i1 < 3; ++i1)
				fractpos[i][i1] = x.get(i1, 0);
		}
	}

	/**
	 * Recomputes only Cartesian component ii, writing into the existing cartpos rows.
	 */
	void updateCart(int ii) {
		for (int i = 0; i < nat; ++i) {
			double[] cp = new double[3];
			cp[ii] = 0d;
			for (int k = 0; k < 3; ++k) {
				cp[ii] += fractpos[i][k] * latvec[k][ii];
			}
			cartpos[i][ii] = cp[ii];
		}
	}

	void updateCart() {
		// A new array replaces cartpos, so earlier references from getCartPos keep old values.
		cartpos = new double[nat][3];
		for (int i = 0; i < nat; ++i) {
			double[] cp = new double[3];
			for (int j = 0; j < 3; ++j) {
				cp[j] = 0d;
				for (int k = 0; k < 3; ++k) {
					cp[j] += fractpos[i][k] * latvec[k][j];
				}
			}
			cartpos[i] = cp;
		}
	}

	/**
	 * lattice constants will be computed from lattice vectors
	 */

	void updateLatticeConstant() {
		double[] avec, bvec, cvec;
		avec = latvec[0];
		bvec = latvec[1];
		cvec = latvec[2];
		double ar = 0d;
		double br = 0d;
		double cr = 0d;
		for (int i = 0; i < 3; ++i) // obtain lengths of axes
		{
			ar += Math.pow(avec[i], 2d);
			br += Math.pow(bvec[i], 2d);
			cr += Math.pow(cvec[i], 2d);
		}
		ar = Math.sqrt(ar);
		br = Math.sqrt(br);
		cr = Math.sqrt(cr);
		double cda = 0d;
		double cdb = 0d;
		double adb = 0d;
		for (int i = 0; i < 3; ++i) // obtain cos of axial intersection angles
		{
			cda += cvec[i] * avec[i];
			cdb += cvec[i] * bvec[i];
			adb += avec[i] * bvec[i];
		}
		double cosbeta = 0d;
		double cosalph = 0d;
		double cosgamm = 0d;
		double beta = 0d;
		double alph = 0d;
		double gamm = 0d;
		try {
			cosbeta = cda / (cr * ar);
			cosalph = cdb / (cr * br);
			cosgamm = adb / (ar * br);
			beta = (Math.acos(cosbeta)) * (180d / Math.PI);
			alph = (Math.acos(cosalph)) * (180d / Math.PI);
			gamm = (Math.acos(cosgamm)) * (180d / Math.PI);
		} catch (Exception e) {
			logger.error("failed to generate lattice constants");
			return;
		}
		latconst = new double[] { ar, br, cr, alph, beta, gamm };
	}

	/**
	 * Rebuilds latvec from latconst in the standard orientation (a along x, b in the xy plane, c
	 * with non-negative z), overwriting the existing rows in place; lengths 1 and right angles
	 * give the identity.
	 */
	void updateLatticeVector() {
		double[] cellLength = { latconst[0], latconst[1], latconst[2] };
		double alpha = latconst[3] * (Math.PI / 180d);
		double beta = latconst[4] * (Math.PI / 180d);
		double gamma = latconst[5] * (Math.PI / 180d);
		double temp = 0d;
		try {
			for (int i = 0; i < 3; ++i)
				for (int j = 0; j < 3; ++j)
					latvec[i][j] = 0d;
			latvec[0][0] = 1d;
			latvec[1][0] = Math.cos(gamma);
			latvec[2][0] = Math.cos(beta);
			latvec[1][1] = Math.sin(gamma);

			temp = (Math.cos(alpha) - Math.cos(beta) * Math.cos(gamma))
					/ Math.sin(gamma);
			latvec[2][1] = temp;
			latvec[2][2] = Math.sqrt(Math.sin(beta) * Math.sin(beta) - temp
					* temp);
			for (int i = 0; i < 3; ++i)
				for (int j = 0; j < 3; ++j) {
					// Row j is the unit direction computed above, scaled to its length.
					latvec[j][i] *= cellLength[j];
				}
		} catch (Exception e) {
			logger.error("failed to generate lattice vectors");
			return;
		}
		logger.debug(latvec[0][0] + ", " + latvec[0][1] + ", " + latvec[0][2]);
		logger.debug(latvec[1][0] + ", " + latvec[1][1] + ", " + latvec[1][2]);
		logger.debug(latvec[2][0] + ", " + latvec[2][1] + ", " + latvec[2][2]);
	}

	void setCartPos(double[][] cartpos) {
		setCartPos(cartpos, true, true);
	}

	/**
	 * Needs one row per atom, otherwise logs and changes nothing; the array is kept by reference.
	 * pack rebuilds Cartesian positions from wrapped fractions, so with updateFract false it
	 * overwrites the given positions from stale fractions.
	 */
	void setCartPos(double[][] cartpos, boolean updateFract, boolean pack) {
		if (cartpos.length != nat) {
			logger.error("inconsistent number of atoms : " + nat + " "
					+ cartpos.length);
			return;
		} else {
			this.cartpos = cartpos;
			if (updateFract)
				updateFract();
			if (pack)
				pack();
		}
	}

}
