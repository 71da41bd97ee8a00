/*
 * Finds atom pairs within a distance cutoff using a uniform grid of cells. doIt finds covalent
 * bonds for all atoms: a pair bonds when its distance is below the sum of the two atoms' scaled
 * covalent radii. doHbond finds hydrogen bonds between H atoms and atoms of the donor/acceptor
 * candidate elements. Each entry point stores the coordinates, runs its own preparation step to
 * shift coordinates, size the grid by rbondMax and bucket atom indices into cell_atom_map, then
 * scans each cell and its neighbours. Results replace the bonds Vector read by getBonds, and the
 * pair mask from setIgnore is consulted during the scan.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.bond;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.common.ElementDef;
import ciss.phase_viewer.common.ElementInfo;

import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BondCalculator {
    private static Logger logger = Logger.getLogger (BondCalculator.class.getName());
    /**
     * Set from the configuration, but preProcessForHbond replaces it with the number of H and
     * candidate atoms.
     */
    private int NumAt;
    /**
     * Number of distinct pairs, n(n-1)/2; for example, 4 atoms give 6.
     */
    private int NumBondMax;
    private int NumBond;
    private double rbond;
    private J3DDataManager mACVD;
    private ConfigDataManager mCD;
    private double[][] xyz;
    private double[][] Hatoms;
    /**
     * One array of coordinates per candidate element; an entry stays null when no atom has that
     * element.
     */
    private double[][][] HbondCandidates;
    /**
     * Maximum H-bond distance of each candidate element divided by lenmax, so it is in the same
     * units as the coordinates.
     */
    private double[] HbondRmax;
    /**
     * Unshifted coordinates in the combined order, H atoms first and candidate atoms after them.
     */
    private double[][] hxyz;
    /**
     * map takes an input atom index to its combined position, and atomOf takes a combined position
     * back to the input index.
     */
    private int[] map;
    private int[] atomOf;
    private double[] bigCell;
    private double[] smallCell;
    private int[] ndiv;
    /**
     * Coordinates minus the per-axis minimum, so all are non-negative and dividing by smallCell
     * gives a valid cell index.
     */
    private double[][] xyz_buff;
    /**
     * Per-atom reach. In H-bond mode it is 0 for H atoms and HbondRmax for candidate atoms.
     */
    private double[] covalentRadius;
    private double rbondMax;
    /**
     * Grid of cells holding Integer indices into xyz_buff; a cell is null while it is empty.
     */
    private Vector[][][] cell_atom_map;
    private String[] elements;
    /**
     * Pairs to skip, indexed by input atom indices; when null, no pair is skipped.
     */
    private boolean[][] ignore;
    private Vector bonds;

    public BondCalculator(){
    }

    public BondCalculator(J3DDataManager mACVD, ConfigDataManager mCD){
	this.mACVD = mACVD;
	this.mCD = mCD;
	NumAt = mCD.getNumAt();
	NumBondMax = NumAt*(NumAt - 1)/2;
    }

    public int getNumBond() {
	return NumBond;
    }

    public int getNumBondMax(){
	return NumBondMax;
    }

    /**
     * Collects H atoms first, then atoms of each candidate element in turn, so combined positions
     * 0..H-1 are always hydrogens. Returns false when there are no candidate definitions, no H
     * atoms, or no atom of any candidate element.
     */
    private boolean prepareForHbond(){
	map = new int[mCD.getNumAt()];
	atomOf = new int[mCD.getNumAt()];
	ElementInfo einfo = ElementInfo.getElementInfo();
	ElementDef[] candidates = einfo.getHBondDonorAcceptorCandidates();
	if (candidates == null || candidates.length == 0) return false;
	String[] elements = mCD.getElements();
	Vector vec = new Vector();
	int count = 0;
	for (int i=0;i<elements.length;++i){
	    if (elements[i].equals("H")){
		vec.addElement(xyz[i]);
		map[i] = count;
		atomOf[count] = i;
		++count;
	    }
	}
	if (vec.size() == 0){
	    logger.debug("found no H atoms");
	    return false;
	}
	Hatoms = new double[vec.size()][];
	logger.debug("num. H atoms: "+Hatoms.length);
	vec.copyInto(Hatoms);
	vec.clear();
	HbondCandidates = new double[candidates.length][][];
	HbondRmax = new double[candidates.length];
	boolean found = false;
	// Starts far below zero so that the largest HbondRmax becomes the grid cutoff.
	rbondMax = -10000000.0;
	double lenmax = mCD.getLenMax();
	for (int i=0;i<candidates.length;++i){
	    for (int j=0;j<elements.length;++j){
		if (candidates[i].getSymbol().equals(elements[j])){
		    vec.addElement(xyz[j]);
		    map[j] = count;
		    atomOf[count] = j;
		    ++count;
		}
	    }
	    if (vec.size() != 0){
		HbondCandidates[i] = new double[vec.size()][];
		HbondRmax[i] = candidates[i].getMaxHbondDistance() / lenmax;
		if (HbondRmax[i] > rbondMax) rbondMax = HbondRmax[i];
		vec.copyInto(HbondCandidates[i]);
		found = true;
	    }
	    vec.clear();
	}
	return found;
    }

    /**
     * Builds the grid from the H and candidate atoms only. It fills the combined arrays in the
     * same order that prepareForHbond assigned positions, so atomOf stays aligned with xyz_buff
     * and hxyz.
     */
    private void preProcessForHbond(){
	double[] min = new double[3];
	double[] max = new double[3];
	for (int i=0;i<3; i++) {
	    min[i] = 10000000.0;
	    max[i] = -10000000.0;
	}
	int numat2consider = 0;
	for (int i=0;i<HbondCandidates.length;++i){
	    if (HbondCandidates[i] == null) continue;
	    for (int j=0;j<HbondCandidates[i].length;++j){
		for (int k=0;k<3;++k){
		    if (HbondCandidates[i][j][k] > max[k]) max[k] = HbondCandidates[i][j][k];
		    if (HbondCandidates[i][j][k] < min[k]) min[k] = HbondCandidates[i][j][k];
		}
		++numat2consider;
	    }
	}
	for (int i=0;i<Hatoms.length;++i){
	    for (int j=0; j<Hatoms[i].length; j++) {
		if (Hatoms[i][j] > max[j]) max[j] = Hatoms[i][j];
		if (Hatoms[i][j] < min[j]) min[j] = Hatoms[i][j];
	    }
	    ++numat2consider;
	}
	bigCell = new double[3];
	// The 0.01 margin keeps the atom at the maximum inside the last cell. For example, with an
	// extent of 10 and rbondMax of 3, bigCell is 10.01, ndiv is 3 and smallCell is about 3.34, so
	// coordinate 10 maps to cell 2, not 3.
	for (int i=0;i<3; i++) bigCell[i] = ((max[i] - min[i]) + 0.01);
	NumAt = numat2consider;
	xyz_buff = new double[numat2consider][3];
	hxyz = new double[numat2consider][3];
	covalentRadius = new double[numat2consider];
	int count = 0;
	for (int i=0;i<Hatoms.length;++i){
	    for (int j=0; j<3; j++){
		xyz_buff[count][j] = Hatoms[i][j] - min[j];
		hxyz[count][j] = Hatoms[i][j];
		// H atoms get no reach of their own; doHbond measures each pair against the partner
		// candidate's radius alone.
		covalentRadius[count] = 0;
	    }
	    ++count;
	}
	for (int i=0;i<HbondCandidates.length;++i){
	    if (HbondCandidates[i]==null) continue;
	    for (int j=0;j<HbondCandidates[i].length;++j){
		for (int k=0; k<3; k++){
		    xyz_buff[count][k] = HbondCandidates[i][j][k] - min[k];
		    hxyz[count][k] = HbondCandidates[i][j][k];
		    covalentRadius[count] = HbondRmax[i];
		}
		++count;
	    }
	}
	ndiv = new int[3];
	smallCell = new double[3];
	logger.debug("rbondMax: "+rbondMax);
	for (int i=0; i<3; i++){
	    // no smaller than the cutoff, so a pair within it lies in the same or adjacent cells
	    ndiv[i] = Math.max(1, (int) (bigCell[i] / rbondMax));
	    smallCell[i] = bigCell[i] / ndiv[i];
	}
	logger.debug("ndiv: "+ndiv[0]+", "+ndiv[1]+", "+ndiv[2]);
	logger.debug("smallCell: "+smallCell[0]+", "+smallCell[1]+", "+smallCell[2]);
	cell_atom_map = new Vector[ndiv[0]][ndiv[1]][ndiv[2]];
	for (int i1=0;i1<ndiv[0];++i1){
	    for (int i2=0;i2<ndiv[1];++i2){
		for (int i3=0;i3<ndiv[2];++i3){
		    cell_atom_map[i1][i2][i3] = null;
		}
	    }
	}
	for (int i=0;i<xyz_buff.length;++i){
	    int i1 = (int) (xyz_buff[i][0]/smallCell[0]), 
		i2 = (int) (xyz_buff[i][1]/smallCell[1]), 
		i3 = (int) (xyz_buff[i][2]/smallCell[2]);
	    if (cell_atom_map[i1][i2][i3] == null) cell_atom_map[i1][i2][i3] = new Vector();
	    logger.debug("i1, i2, i3: "+i1+", "+i2+", "+i3);
	    cell_atom_map[i1][i2][i3].addElement(new Integer(i));
	}
    }

    /**
     * Prepares the covalent grid for all configured atoms. Each atom's radius is
     * bondFactor*covRad/lenMax for its element; for example, 1.2*0.7/10 gives 0.084.
     */
    private void preProcess(){
	NumAt = mCD.getNumAt();
	double[] min = new double[3];
	double[] max = new double[3];
	int i;
	for (i=0;i<3; i++) {
	    min[i] = 10000000.0;
	    max[i] = -10000000.0;
	}
	for (i=0;i<NumAt;++i){
	    for (int j=0; j<3; j++){
		if (xyz[i][j] > max[j]) max[j] = xyz[i][j];
		if (xyz[i][j] < min[j]) min[j] = xyz[i][j];
	    }
	}
	bigCell = new double[3];
	for (i=0;i<3; i++) bigCell[i] = ((max[i] - min[i]) + 0.01);

	xyz_buff = new double[NumAt][3];
	for (i=0;i<NumAt;++i){
	    for (int j=0; j<3; j++){
		xyz_buff[i][j] = xyz[i][j] - min[j];
	    }
	}
	covalentRadius = new double[NumAt];
	int NumEl = mACVD.getNumEl();
	elements = mCD.getElements();
	String[] elementString = new String[NumEl];
	double[] covRad = new double[NumEl];
	double lenMax = mCD.getLenMax();
	double bondFactor = mACVD.getBondFactor();
	for (int jele=0; jele<NumEl; jele++) {
	    elementString[jele] = mACVD.getElement()[jele];
	    covRad[jele] = mACVD.getCovRad()[jele];
	}
	rbondMax = -100000.0;

	Vector vec = new Vector();
	for (i=0; i<NumAt; i++){
	    covalentRadius[i] = 0.0;
	    for (int jele=0; jele<NumEl; jele++) {
		// A null or blank element keeps radius 0, so such an atom bonds only if the partner's
		// radius alone exceeds the distance.
		if (elements[i] == null || elements[i].trim().length() == 0) continue;
		if (elementString[jele].equals(elements[i])){
		    covalentRadius[i] = bondFactor * covRad[jele] / lenMax;
		}
	    }
	}

	for (i=0;i<covalentRadius.length;++i){
	    if (covalentRadius[i]>rbondMax) rbondMax = covalentRadius[i];
	}
	// If no atom has a positive radius, the grid is not built; doIt checks rbondMax and ends with
	// an empty bond list.
	if (rbondMax <= 0.0) return;
	// A pair's cutoff is the sum of two radii, so it is at most twice the largest. For example,
	// radii 0.084 and 0.06 give rbondMax 0.168, which is at least any pair's cutoff.
	rbondMax *= 2.0;
	ndiv = new int[3];
	smallCell = new double[3];
	logger.debug("rbondMax: "+rbondMax);
	for (i=0; i<3; i++){
	    // no smaller than the cutoff, so a pair within it lies in the same or adjacent cells
	    ndiv[i] = Math.max(1, (int) (bigCell[i] / rbondMax));
	    smallCell[i] = bigCell[i] / ndiv[i];
	}
	logger.debug("ndiv: "+ndiv[0]+", "+ndiv[1]+", "+ndiv[2]);
	logger.debug("smallCell: "+smallCell[0]+", "+smallCell[1]+", "+smallCell[2]);
	cell_atom_map = new Vector[ndiv[0]][ndiv[1]][ndiv[2]];
	for (int i1=0;i1<ndiv[0];++i1){
	    for (int i2=0;i2<ndiv[1];++i2){
		for (int i3=0;i3<ndiv[2];++i3){
		    cell_atom_map[i1][i2][i3] = null;
		}
	    }
	}
	for (int ii=0;ii<NumAt;++ii){
	    int i1 = (int) (xyz_buff[ii][0]/smallCell[0]), 
		i2 = (int) (xyz_buff[ii][1]/smallCell[1]), 
		i3 = (int) (xyz_buff[ii][2]/smallCell[2]);
	    if (cell_atom_map[i1][i2][i3] == null) cell_atom_map[i1][i2][i3] = new Vector();
	    logger.debug("ii, i1, i2, i3: "+i1+", "+i2+", "+i3+", "+ii);
	    cell_atom_map[i1][i2][i3].addElement(new Integer(ii));
	}
    }

    /**
     * Takes effect on the next doIt or doHbond call; the matrix is indexed by input atom indices
     * on both axes.
     */
    public void setIgnore(boolean[][] ignore){
	this.ignore = ignore;
    }

    /**
     * Null until the first doIt or doHbond; each run replaces it with a new Vector.
     */
    public Vector getBonds(){ return bonds; }

    /**
     * Indices in the resulting BondInfo are positions in the combined H/candidate list, not input
     * atom indices; ignore is looked up by the atoms' indices (atomOf). Coordinates come from hxyz, which is not
     * shifted.
     */
    public void doHbond(double[][] xyz){
	this.xyz = xyz;
	// With nothing to pair, the method returns before bonds is replaced, so getBonds still gives
	// the previous result.
	if (!prepareForHbond()){
	    logger.debug("no Hbonds");
	    return;
	}
	preProcessForHbond();

	bonds = new Vector();
	if (rbondMax <= 0.0) return;

	// Only positions 0..H-1 are centres, and those are exactly the hydrogens.
	for (int i=0;i<Hatoms.length;++i){
	    Vector bondInfos = new Vector();
	    int i1 = (int) (xyz_buff[i][0]/smallCell[0]), 
		i2 = (int) (xyz_buff[i][1]/smallCell[1]), 
		i3 = (int) (xyz_buff[i][2]/smallCell[2]);
	    Vector centerCell = cell_atom_map[i1][i2][i3];
	    if (centerCell != null){
		logger.debug("num. atoms in cell: "+centerCell.size());
		int ind1 = i;
		for (int ii1=i1-1; ii1<=i1+1; ii1++) {
		    for (int ii2=i2-1; ii2<=i2+1; ii2++) {
			for (int ii3=i3-1; ii3<=i3+1; ii3++) {
			    if (ii1<0 || ii2<0 || ii3<0 || ii1 >= ndiv[0] || ii2 >= ndiv[1] || ii3 >= ndiv[2]) continue;
			    Vector vec = cell_atom_map[ii1][ii2][ii3];
			    if (vec==null) continue;
			    for (int ic2=0;ic2<vec.size();++ic2){
				int ind2 = ((Integer) vec.get(ic2)).intValue();
				// Positions below Hatoms.length are hydrogens, so H–H pairs are skipped.
				if (ind2 < Hatoms.length) continue;
				if (ignore == null || !ignore[atomOf[ind1]][atomOf[ind2]]){
				    double rbond2 = Math.pow(covalentRadius[ind2],2.0);
				    double r2 = Math.pow(xyz_buff[ind1][0]-xyz_buff[ind2][0], 2.0) +
					Math.pow(xyz_buff[ind1][1]-xyz_buff[ind2][1], 2.0) +
					Math.pow(xyz_buff[ind1][2]-xyz_buff[ind2][2], 2.0);
				    // r2 != 0 keeps a centre from pairing with an atom at the identical position.
				    if (r2 < rbond2 && r2 != 0.0){
					logger.debug("neighboring cell: rbond2, r2 "+rbond2+", "+r2);
					logger.debug("and their indeces: "+ind1+", "+ind2);
					double[] NearestNeighbor_ = new double[6];
					NearestNeighbor_[0] = hxyz[ind1][0];
					NearestNeighbor_[1] = hxyz[ind1][1];
					NearestNeighbor_[2] = hxyz[ind1][2];
					NearestNeighbor_[3] = hxyz[ind2][0];
					NearestNeighbor_[4] = hxyz[ind2][1];
					NearestNeighbor_[5] = hxyz[ind2][2];
					BondInfo binf = new BondInfo(ind1, ind2, NearestNeighbor_);
					binf.setBondLengthSquared(r2);
					binf.setCriticalDistanceSquared(rbond2);
					bondInfos.add(binf);
				    }
				}
			    }
			}
		    }
		}
		if (bondInfos.size() < 2){ // Hbond requires at least 2 bonds to the same hydrogen
		    bondInfos.clear();
		}else{
		    BondInfo[] bi = new BondInfo[bondInfos.size()];
		    bondInfos.copyInto(bi);
		    // BondInfo's own ordering decides which entry lands at index 1. Each hydrogen adds at
		    // most one bond.
		    Arrays.sort(bi);
		    double lenmax = mCD.getLenMax();
		    logger.debug("bi 0 and 1 "+(bi[0].getBondLength()*lenmax)+" "+(bi[1].getBondLength()*lenmax));
		    bonds.addElement(bi[1]); // add the 2nd closest
		}
	    }
	}
    }

    /**
     * Finds covalent bonds. The stored BondInfo indices are input atom indices and its coordinates
     * come from the unshifted xyz.
     */
    public void doIt(double[][] xyz) {

	this.xyz = xyz;
	preProcess();

	bonds = new Vector();
	if (rbondMax <= 0.0) return;

	// Marks cells that have already served as centre, so each cross-cell pair is tested from one
	// side only.
	boolean[][][] passed = new boolean[ndiv[0]][ndiv[1]][ndiv[2]];
	for (int i1=0;i1<ndiv[0];++i1){
	    for (int i2=0;i2<ndiv[1];++i2){
		for (int i3=0;i3<ndiv[2];++i3){
		    passed[i1][i2][i3] = false;
		}
	    }
	}
	for (int i1=0;i1<ndiv[0];++i1){
	    for (int i2=0;i2<ndiv[1];++i2){
		for (int i3=0;i3<ndiv[2];++i3){
		    passed[i1][i2][i3] = true;
		    Vector centerCell = cell_atom_map[i1][i2][i3];
		    if (centerCell != null){
			logger.debug("num. atoms in cell: "+centerCell.size());
			// Tests pairs inside the centre cell once each, since ic2 always exceeds ic1.
			for (int ic1=0;ic1<centerCell.size()-1;++ic1){
			    for (int ic2=ic1+1;ic2<centerCell.size();++ic2){
				int ind1 = ((Integer) centerCell.get(ic1)).intValue();
				int ind2 = ((Integer) centerCell.get(ic2)).intValue();
				if (ignore == null || !ignore[ind1][ind2]){
				    double rbond2 = Math.pow(covalentRadius[ind1]+covalentRadius[ind2], 2.0);
				    double r2 = Math.pow(xyz_buff[ind1][0]-xyz_buff[ind2][0], 2.0) + 
					Math.pow(xyz_buff[ind1][1]-xyz_buff[ind2][1], 2.0) +
					Math.pow(xyz_buff[ind1][2]-xyz_buff[ind2][2], 2.0);
				    logger.debug("foobar: rbond2, r2 "+rbond2+", "+r2);
				    if (r2 < rbond2){
					double[] NearestNeighbor_ = new double[6];
					NearestNeighbor_[0] = xyz[ind1][0];
					NearestNeighbor_[1] = xyz[ind1][1];
					NearestNeighbor_[2] = xyz[ind1][2];
					NearestNeighbor_[3] = xyz[ind2][0];
					NearestNeighbor_[4] = xyz[ind2][1];
					NearestNeighbor_[5] = xyz[ind2][2];
					BondInfo binf = new BondInfo(ind1, ind2, NearestNeighbor_);
					binf.setCriticalDistanceSquared(rbond2);
					bonds.add(binf);
				    }
				}
			    }
			}
			// Pairs the centre cell's atoms with neighbouring cells that have not yet been
			// centres. For example, when (0,0,0) is the centre, pairs with (1,0,0) are found;
			// later, when (1,0,0) is the centre, (0,0,0) is passed and skipped.
			for (int ic1=0;ic1<centerCell.size();++ic1){
			    int ind1 = ((Integer) centerCell.get(ic1)).intValue();
			    for (int ii1=i1-1; ii1<=i1+1; ii1++) {
				for (int ii2=i2-1; ii2<=i2+1; ii2++) {
				    for (int ii3=i3-1; ii3<=i3+1; ii3++) {
					if (ii1<0 || ii2<0 || ii3<0 || ii1 >= ndiv[0] || ii2 >= ndiv[1] || ii3 >= ndiv[2]) continue;
					if (passed[ii1][ii2][ii3]==true) continue;
					Vector vec = cell_atom_map[ii1][ii2][ii3];
					if (vec==null) continue;
					if (ii1 == 0 && ii2 == 0 && ii3 == 0) continue;
					for (int ic2=0;ic2<vec.size();++ic2){
					    int ind2 = ((Integer) vec.get(ic2)).intValue();
					    if (ignore == null || !ignore[ind1][ind2]){
						double rbond2 = Math.pow(covalentRadius[ind1]+covalentRadius[ind2], 2.0);
						double r2 = Math.pow(xyz_buff[ind1][0]-xyz_buff[ind2][0], 2.0) +
						    Math.pow(xyz_buff[ind1][1]-xyz_buff[ind2][1], 2.0) +
						    Math.pow(xyz_buff[ind1][2]-xyz_buff[ind2][2], 2.0);
						// Coincident atoms in different cells are not reported as bonded.
						if (r2 < rbond2 && r2 != 0.0){
						    logger.debug("ind1 & 2: "+ind1+", "+ind2);
						    logger.debug("i1, i2, and i3: "+i1+", "+i2+", "+i3);
						    logger.debug("ii1, ii2, and ii3: "+ii1+", "+ii2+", "+ii3);
						    double[] NearestNeighbor_ = new double[6];
						    NearestNeighbor_[0] = xyz[ind1][0];
						    NearestNeighbor_[1] = xyz[ind1][1];
						    NearestNeighbor_[2] = xyz[ind1][2];
						    NearestNeighbor_[3] = xyz[ind2][0];
						    NearestNeighbor_[4] = xyz[ind2][1];
						    NearestNeighbor_[5] = xyz[ind2][2];
						    BondInfo binf = new BondInfo(ind1, ind2, NearestNeighbor_);
						    binf.setCriticalDistanceSquared(rbond2);
						    bonds.addElement(binf);
						}
					    }
					}
				    }
				}
			    }
			}
		    }
		}
	    }
	}
	logger.debug("num. bonds: "+bonds.size());

    }
}
