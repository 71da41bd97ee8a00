/*
 * Reads a CUBE-format file in one pass into an AtomCoords with a cell, atoms and one
 * VolumetricData per data set. getAtomCoords drives the read. Each line goes through parseLine,
 * which uses the shared lineCount to route header rows into the origin, grid, step and atom fields
 * until atomParseEnd flips. When the atom count was negative, one orbital-index line follows the
 * atoms, and every later token is buffered in densityVector. createAtomCoords then builds the cell
 * and atoms from those fields and splits the buffer into sets, which getChargeDensities exposes
 * afterwards.
 */
package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.ElementInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/** this class retrieves info from CUBE data format
 *  that includes atomic coords and charge density
 */

public class Cube2AtomCoords {
	
	private Logger logger = Logger.getLogger(Cube2AtomCoords.class.getName());
	
	private String fileName;
	private AtomCoords coords;
	
	private boolean atomParseEnd = false; // whether atomic coord data has finished
	
	/**
	 * Raw density tokens as strings, in file order, held until createChargeDensityArray splits
	 * them into sets.
	 */
	private Vector densityVector = new Vector();
	private float[][] chargeDensity;
	
	
	public Cube2AtomCoords(String fileName){
		this.fileName = fileName;
	}

	/**
	 * Starts true so density collection begins right after the atoms; parseFirstRow sets it false
	 * for a negative atom count so that one orbital-index line is read first.
	 */
	private boolean molecularOrbitalParseEnd = true;
	/**
	 * Indices from the orbital line with its first token dropped, one per data set.
	 */
	private Vector molinds;

	/**
	 * Product of the three grid counts, multiplied in by parseCell; with counts 10, 10 and 10 it
	 * is 1000, the number of values in one data set.
	 */
	private int numdensitydata = 1;
	
	private VolumetricData vdata;	
	/**
	 * Reads the whole file and returns the built coordinates, or null on an I/O or header error,
	 * since parseLine signals bad rows with IOException; other exceptions are only printed, and
	 * whatever was parsed is still assembled.
	 */
	public AtomCoords getAtomCoords(){
		if(coords == null){
			coords = new AtomCoords();
			coords.isCart(true);
			coords.setUnit(1);
		}
		FileReader freader = null;
		BufferedReader breader = null;
		String line;
		try{
			freader = new FileReader(fileName);
			breader = new BufferedReader(freader);
			// These two lines are read again by the main loop below, where lineCount 0 and 1 make
			// parseLine ignore them.
			title = breader.readLine();
			comment = breader.readLine();
			
			breader.close();
			
			// Reading restarts from the top so that lineCount counts the file's lines from zero.
			breader = new BufferedReader(new FileReader(fileName));
			while( (line=breader.readLine()) != null ){
				// Once the atoms are done and any orbital line has been consumed, every
				// whitespace-separated token of every remaining line is density data.
				if(atomParseEnd && molecularOrbitalParseEnd){
					String[] density = line.trim().split("\\s+");
					if(density != null){
						for(int i=0 ; i<density.length ; i++){
							densityVector.addElement(density[i]);
						}
					}
				} else if(atomParseEnd && isMolecularOrbital){
					// Reached only for the single line after the atoms in an orbital file; setting
					// the flag here routes all following lines to the density branch.
					molecularOrbitalParseEnd = true;
					
					String[] molorbs = line.trim().split("\\s+");
					molinds = new Vector();
					if(molorbs.length >= 2){
						for(int i=1 ; i<molorbs.length ; i++){
							molinds.add(molorbs[i]);
						}
					}
				} else {
					parseLine(line.trim());
				}
				// Counts every line, including those already consumed, so parseLine can locate
				// header rows by position.
				lineCount++;
			}
		} catch(IOException ioe){
			logger.error("error in parsing file: "+fileName);
			ioe.printStackTrace();
			return null;
		} catch(Exception exc){
			exc.printStackTrace();
		} finally {
			try{
				breader.close();
				freader.close();
			} catch(Exception exc){
				// just ignore
			}
		}
		createAtomCoords();
		return coords;
	}
	
	private void createChargeDensityArray(){
		if(densityVector.size() == 0){
			logger.warn("no charge info found.");
			return;
		}
		logger.debug("number of 'density points': "+densityVector.size());
		// Each row holds one full grid of nx*ny*nz values; e.g. a 10x10x10 grid with 2000 tokens
		// gives 2 rows, and any remainder is dropped. The data sets (orbitals) are interleaved per
		// grid point, so grid point j of row i is token j*nchargedata+i.
		int nchargedata = densityVector.size() / numdensitydata;
		chargeDensity = new float[nchargedata][numdensitydata];
		try{
			for(int i=0 ; i<nchargedata ; i++){
				for(int j=0 ; j<numdensitydata ; j++){
					chargeDensity[i][j] = Float.parseFloat(((String)densityVector.elementAt(j * nchargedata + i)).replace('D', 'E'));
				}
			}
		} catch(NumberFormatException exc){
			// A bad token leaves the file without volumetric data.
			logger.error("found non-float value for charge density.");
			chargeDensity = null;
		}
	}
	
	private Vector vdatas = new Vector();
	
	private int numAt;
	/**
	 * Must run after the file is read, because it uses numAt, the grid, the origin and the atom
	 * arrays filled by the parse methods.
	 */
	private void createAtomCoords(){
		String[][] strcell = new String[3][3];
		for(int i=0 ; i<3 ; i++){
			for(int j=0 ; j<3 ; j++){
				// Cell vector i is the step times the count, divided by 0.52917725, which cancels
				// the factor parseCell applied for a positive count: count 10 and step 0.2 is
				// stored as 0.105835 and yields 2.0.
				strcell[i][j] = String.valueOf(deltaCell[i][j] * nCell[i] / 0.52917725F);
			}		
		}
		Cell cell = new Cell(strcell[0], strcell[1], strcell[2]);
		coords.setCell(cell);

		for(int i=0 ; i<numAt ; i++){
    		double[] tmp = new double[3];
    		// Positions are stored relative to the grid origin, so an atom sitting on the origin
    		// gets (0, 0, 0).
    		for(int j=0 ; j<3 ; j++) tmp[j] = (double)atomPos[i][j] - origin[j];
			Atom atom = new Atom(elementName[i], tmp);
			atom.setNumValenceElectrons((int)numValenceElectrons[i]);
			coords.getAtomList().addAtom(atom);
		}
		coords.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
		createChargeDensityArray();
		// no volumetric data when the file holds atoms only
		if(chargeDensity == null) return;
		for(int i = 0; i < chargeDensity.length; i++){		
			// Every set shares the same grid counts, step vectors and origin; only its values
			// differ.
			vdata = new VolumetricData(chargeDensity[i], nCell, deltaCell, origin);
			coords.setChargeDensity(vdata);

			if(isMolecularOrbital){
				vdata.setMode(VolumetricData.MOLECULAR_ORBITAL);
				// The i-th orbital index labels the i-th set, so the orbital line must list at
				// least as many indices as there are sets.
				vdata.addMolecularOrbitalIndex(molinds.get(i));
			}
			vdatas.add(vdata);
		}
	}	
	
	/**
	 * Requires at least one set; with none the array is empty and indexing element 0 throws.
	 */
	public VolumetricData getChargeDensity(){
		return getChargeDensities()[0];
	}
	
	public VolumetricData[] getChargeDensities(){
		VolumetricData[] vd = new VolumetricData[vdatas.size()];
		for(int i=0 ; i<vd.length ; i++){
			vd[i] = (VolumetricData)vdatas.get(i);
		}
		return vd;
	}
	
	/*
	 * parse section
	 */
	private String title = "";
	private String comment = "";
	
	/* sections in the file
	  -----------------------------------------------
	 |	# 2 lines: title and comment
	 |  # 1 line: [numAt, negative if molecular orb series] [xyz of origin]
	 | 	# 3 cell lines: [number of grid points] [step vector]
	 | 	# numAt lines: [atomic number] [valence charge] [xyz]
	 |	# volumetric data
	 |	...
	  ------------------------------------------------  
	*/
	
	
	private int lineCount;
	
	private int[] nCell = new int[3];
	private float[][] deltaCell = new float[3][3];
	private float[] numValenceElectrons;
	private float[][] atomPos;
	private String[] elementName;
	private float[] origin = new float[3];
	
	private void allocateArrays(){
		numValenceElectrons = new float[numAt];
		atomPos = new float[numAt][3];
		elementName = new String[numAt];
	}
	
	/**
	 * Routes a trimmed line by lineCount: 2 is the atom count and origin, 3 to 5 are the grid
	 * axes, and 6 through numAt+5 are the atoms. Any failing row becomes an IOException that ends
	 * the read in getAtomCoords.
	 */
	private void parseLine(String line) throws IOException{
		if(lineCount <= 1) return;
		String[] arline = line.split("\\s+");
		if(arline == null || arline.length == 0){
			throw new IOException();
		}
		if(lineCount == 2){
			if(!parseFirstRow(arline)){
				throw new IOException();
			}
		    return;
		}
		if(lineCount >= 3 && lineCount <=5){
		    if(!parseCell(arline)){
				throw new IOException();
		    }
		    return;
	    }
		if(lineCount >= 6 && lineCount < 6 + numAt){
	    	if(!parseAtoms(arline)){
	    		throw new IOException();
	    	}	
			// The last atom row closes the header, so getAtomCoords stops calling this method.
			if(lineCount == numAt + 5 ) atomParseEnd = true;  
			return;
		}
	}
	
	private boolean parseAtoms(String[] arline){
		if(arline.length < 5) return false;
		int atnum = 0;
		try{
			// The atomic number is read as a float and truncated, so 6.0 gives 6.
			atnum = (int)Float.parseFloat(arline[0]);
			// lineCount-6 maps the first atom row to index 0.
			numValenceElectrons[lineCount-6] = Float.parseFloat(arline[1]);
			for(int i=0 ; i<3 ; i++){
				atomPos[lineCount-6][i] = Float.parseFloat(arline[i+2]);
			}
		} catch(NumberFormatException nfe){
			nfe.printStackTrace();
			return false;
		} catch(ArrayIndexOutOfBoundsException aiobe){
			aiobe.printStackTrace();
			return false;
		}
		ElementInfo ei = ElementInfo.getElementInfo();
		elementName[lineCount-6] = ei.getSymbolFromNumber(atnum);
		return true;
	}

	
	private boolean isMolecularOrbital = false;
	
	private boolean parseFirstRow(String[] arline){
		if(arline.length < 4) return false;
		String num = arline[0];
		try{
			numAt = Integer.parseInt(num);
			// A negative count marks an orbital file: -3 means three atoms, with an orbital-index
			// line after them.
			if(numAt < 0){
				isMolecularOrbital = true;
				molecularOrbitalParseEnd = false;
				numAt = numAt * (-1);
			}
		}catch(NumberFormatException nfe){
			logger.error("invalid numAt.");
			return false;
		}
		// Arrays are sized here, so this row must be parsed before any atom row.
		allocateArrays();
		try{
		    origin[0] = Float.parseFloat(arline[1]);
		    origin[1] = Float.parseFloat(arline[2]);
		    origin[2] = Float.parseFloat(arline[3]);		    
		} catch(NumberFormatException nfe){
			logger.error("invalid origin.");
			return false;
		}
		return true;
	}
	
	private boolean parseCell(String[] arline){
		if(arline.length < 4) return false;
		try{
		    // lineCount-3 maps the three grid rows to axes 0, 1 and 2.
		    nCell[lineCount-3] = Integer.parseInt(arline[0]);
		    float factor = 0.52917725F;
		    // A negative count keeps the step values unscaled, while a positive one multiplies
		    // them by 0.52917725; the sign is removed before the count enters numdensitydata.
		    if(nCell[lineCount-3] < 0){	
		    	factor = 1.0f;
		    	nCell[lineCount-3] *= -1;
		    }
		    numdensitydata *= nCell[lineCount-3];
		    for(int i=0 ; i<3 ; i++){
		        deltaCell[lineCount-3][i] = Float.parseFloat(arline[i+1]) * factor;
		    }
		} catch(NumberFormatException npe){
			npe.printStackTrace();
			return false;
		} catch(ArrayIndexOutOfBoundsException aiob){
			aiob.printStackTrace();
			return false;
		}
		return true;
	}

}
