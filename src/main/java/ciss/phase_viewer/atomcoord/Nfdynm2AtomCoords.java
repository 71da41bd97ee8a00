/*
 * Turns a text trajectory into a list of AtomCoords frames, one frame per NAtom atom lines. parse
 * reads the file line by line: lines starting with # are headers giving cell vectors, atom and
 * type counts, a per-atom type list and tag-to-element names; lines starting with cps are skipped;
 * anything else is an atom record handled by parseData. Only frames chosen by targetFrame are
 * stored, while iframeNow counts all of them. Parsing is lazy: getFrames and getFrameAt parse on
 * first use, getNumFrames does a dry run that stores nothing, and both constructors already
 * trigger that dry run through setDefault.
 */
package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.mainpanel.ChaseProgressMonitor;
import ciss.phase_viewer.mainpanel.ProgressInfo;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *  converts nfdynm to AtomCoord objects
 *  usage: initiate this class by setting the target file name
 *  and, optionally, the periodic boundary condition (ON or OFF).
 */

public class Nfdynm2AtomCoords implements ProgressInfo {
	
	private static Logger logger = Logger.getLogger(Nfdynm2AtomCoords.class.getName());
	
	public static final int OFF = 0;
	public static final int ON  = 1;
	
	private String fileName;
	
	private final String HASH = "#";
	/**
	 * Regex for one or more whitespace characters, used as the token separator.
	 */
	private final String SPACE = "[\\s]+";
	private String[] avec = new String[3];
	private String[] bvec = new String[3];
	private String[] cvec = new String[3];
	
	private int NTyp = 1;
	/**
	 * Set from the ntyp header; NAtom is how many atom lines make up one frame.
	 */
	private int NAtom = 1;
	// current number of atoms
	private int NAtomNow = 0;
	/**
	 * Type tags in atom order from the (natm->type) header; parseData picks one by the record's
	 * 1-based index.
	 */
	private Vector atomSpecies = new Vector();
	// maps atom species to another string (ex. ster_A -> Mg)
	private Vector speciesName = new Vector();
	
	private AtomCoords coords;
	private Cell cell;
	/**
	 * Counts vector headers; the Cell is built when the count reaches exactly three, and the count
	 * is never reset, so later passes over the file keep the first cell.
	 */
	private int cellCount = 0;
	
	private Vector frames = new Vector();
	
	private int periodic = 0;
	private int natm0 = 0;
	
	/**
	 * Frame selection window, inclusive at both ends, plus a stride; targetFrame applies them.
	 */
	private int istart;
	private int iend;
	private int igap;
	private int iframeNow;
	
	// total number of frames
	private int nFrames = -1;
	/**
	 * While true, targetFrame rejects every frame, so a parse only counts frames.
	 */
	private boolean dryrun = false;
	
	public Nfdynm2AtomCoords(String fileName){
		this.fileName = fileName;
		coords = new AtomCoords();
		coords.isCart(true);
		coords.setUnit(1);
		setDefault();
	}
	
	public Nfdynm2AtomCoords(String fileName, int periodic){
		this.fileName = fileName;
		coords = new AtomCoords();
		coords.isCart(true);
		coords.setUnit(1);
		this.periodic = periodic;
		setDefault();
		// The count is taken after the dry run in setDefault, which stores no frames.
		logger.debug("num frames: "+frames.size());
	}
	
	public void setStartEndGap(int istart, int iend, int igap){
		this.istart = istart;
		this.iend = iend;
		this.igap = igap;
		// frames kept for another range are read again
		frames = new Vector();
	}
	
	/**
	 * getNumFrames here runs a full dry-run pass during construction, so iend becomes the total
	 * frame count and the window covers every frame.
	 */
	private void setDefault(){
		istart = 0;
		iend = getNumFrames();
		igap = 1;
	}

	
	private boolean isDone = false;
	private LineNumberReader lreader;
	
	/**
	 * Resets the frame list and the frame and atom counters; species, names and cell data collected
	 * earlier are kept.
	 */
	private void parse(){
		frames = new Vector();
		iframeNow = 0;
		NAtomNow = 0;
		isDone = false;
		try{
		    FileReader freader = new FileReader(fileName);
		    lreader = new LineNumberReader(freader);
		    // lreader is assigned before the monitor receives this object, so getCurrent can read
		    // its line number.
		    ChaseProgressMonitor monitor = ChaseProgressMonitor.getMonitor();
		    monitor.setProgress(this);
		    
		    String str = new String();
		    while( (str = lreader.readLine()) != null ){
		    	// A bad line is logged and skipped, and reading continues.
		    	if(!parseString(str)){
		    		logger.warn("failed parse at line: "+lreader.getLineNumber());
		    	}
		    }
		} catch(IOException e){
			logger.warn("failed read from file "+fileName);
		} finally{
			// Set even after a read failure, so isDone reports completion either way.
			isDone = true;
			try{
				lreader.close();
			} catch(Exception exc){
				logger.error(exc);
			}
		}
	}
	
	// trim str and begins with # or not
	private boolean parseString(String str){
		if(str.trim().startsWith(HASH)) return parseHeader(str.trim());//header is commented by #
		if(str.trim().startsWith("cps")) return true; // just by pass for the moment
		return parseData(str.trim());
	}
	
	private boolean parseHeader(String str){
	    // remove '#'
	    char[] cha = str.toCharArray();
	    String data = new String();
	    // Drops the leading # character, then trims.
	    for(int i=1 ; i<cha.length ; i++) data += String.valueOf(cha[i]);
	    data = data.trim();
	    if(data.startsWith("a_vector") || data.startsWith("b_vector") || data.startsWith("c_vector")){
	    	String[] vec = data.split("=");
	    	if(vec.length <= 1){
	    		logger.warn("invalid cell data");
	    		return false;
	    	}
	    	String vector = vec[1].trim();
	        String[] vals = vector.split(SPACE);
	        // At least three values are required, and any extras are ignored.
	        if(vals.length <= 2){
	    		logger.warn("invalid cell data");
	    		return false;    	
	        }
	        for(int i=0 ; i<3 ; i++) vals[i] = vals[i].trim();
	        logger.debug("got cell vector: "+vals[0]+" "+vals[1]+" "+vals[2]);
	        try{
	    	    // Values are parsed only to validate them; they are kept as strings.
	    	    for(int i=0 ; i<3 ; i++) Double.parseDouble(vals[i]);
	        } catch(NumberFormatException nfe){
	        	logger.warn("cell vector is not a number");
	        	return false;
	        }
	        if(data.startsWith("a_vector")){
	        	for(int j=0 ; j<3 ; j++) avec[j] = vals[j];
	        	cellCount++;
	        } else if(data.startsWith("b_vector")){
	        	for(int j=0 ; j<3 ; j++) bvec[j] = vals[j];
	        	cellCount++;
	        } else if(data.startsWith("c_vector")){
		        for(int j=0 ; j<3 ; j++) cvec[j] = vals[j];
	        	cellCount++;
	        }
	        if(cellCount == 3){
	        	cell = new Cell(avec, bvec, cvec);
	        	coords.setCell(cell);
	        }
	    } else if(data.startsWith("ntyp")){
	    	// Splitting on '=' turns 'ntyp = 2 natm = 8' into three parts: NTyp is the first token
	    	// of the middle part (2), and NAtom is the whole last part (8).
	    	String[] ntyp = data.split("=");
	    	if(ntyp.length <= 2){
	    		logger.warn("invalid specification for ntyp and/or natm");
	    		return false;
	    	}
	    	String nty = ntyp[1].trim();
	    	String[] nt = nty.split(SPACE);
	        if(nt.length <= 1){
	    		logger.warn("invalid specification for ntyp and/or natm");
	    		return false;
	        }
	        try{
		        NTyp = Integer.parseInt(nt[0].trim());
		        NAtom = Integer.parseInt(ntyp[2].trim());
	        } catch(NumberFormatException nfe){
	        	logger.warn("either ntyp or natm was not a number");
	        	return false;
	        }
	        logger.debug("ntyp: "+NTyp+" natm: "+NAtom);
	    } else if(data.startsWith("(natm->type)")){
	    	String[] species = data.split(SPACE);
	    	if(species.length <= 1){
	    		logger.warn("no specification for atom species");
	    		return false;
	    	}
	    	// Tokens after the keyword are appended, so each pass over the file adds its tags
	    	// again after the earlier ones, and earlier entries keep their positions.
	    	for(int i=1 ; i<species.length ; i++){
	    		atomSpecies.addElement(species[i]);
	    	}
	        for(int i=0 ; i<atomSpecies.size() ; i++){
	    	    logger.debug("species for atom "+i+" is "+atomSpecies.get(i));
		    }	    		
	    } else if(data.startsWith("(speciesname)")){
	    	String[] names = data.split(SPACE);
	    	if(names.length <= 3){
	    		logger.warn("invalid specification for species name");
	    		return false;
	    	}
	        // The tag is the second token and the element name the fourth; the third token is
	        // skipped.
	        String tag   = names[1];
	        String value = names[3];
	        logger.debug("tag & value for species: "+tag+" "+value);
	        TaggedString ts = new TaggedString(tag, value);
	        speciesName.addElement(ts);
	    }
	    return true;
	}
	
	// data is assumed to be cut of trailing separator spaces at the beginning
	private boolean parseData(String str){
	    // The counter advances before validation, so a rejected record still counts toward the
	    // NAtom lines of the current frame.
	    NAtomNow++;
	    String[] data = str.split(SPACE);
	    // At least five tokens are needed: an index, x, y, z and one more.
	    if(data.length <= 4){
	    	logger.warn("invalid data");
	    	return false;
	    }
	    String[] xyz = new String[3];
	    String type = new String();
	    try{
		    // The first column is 1-based, so index 1 selects atomSpecies element 0; an index
		    // beyond the list makes Vector.get throw ArrayIndexOutOfBoundsException.
		    int index = Integer.parseInt(data[0].trim()) - 1;
		    type = (String)atomSpecies.get(index);
	    } catch(NumberFormatException | ArrayIndexOutOfBoundsException nfe){
	    	logger.warn("found a non-numeric or out-of-range index");
	    	return false;
	    }
	    String elementName = getElementName(type);
	    if(elementName == null){
	    	logger.warn("inconsistentcy found among species name and data");
	    	return false;
	    }
	    try{
	        for(int i=1 ; i<4 ; i++){
	    	    Double.parseDouble(data[i].trim());
	        }
	    } catch(NumberFormatException nfe){
	    	logger.warn("xyz-data is not a number");
	    	return false;
	    }
	    xyz[0] = data[1].trim();
	    xyz[1] = data[2].trim();
	    xyz[2] = data[3].trim();
	    
	    String[] force = new String[3];
	    // Force components are copied only when there are seven or more tokens; otherwise the
	    // array passed to Atom holds nulls.
	    if(data.length >= 7){
	        force[0] = data[4].trim();
	        force[1] = data[5].trim();
	        force[2] = data[6].trim();	    	
	    }
	    
	    logger.debug("got data for atom no. "+NAtomNow
	    		+" : "+elementName+" "+xyz[0]+" "+xyz[1]+" "+xyz[2]);
	    if(targetFrame()){
	        Atom atom = new Atom(elementName, xyz, force);
	        coords.getAtomList().addAtom(atom);
	    }
	    // Completing NAtom records closes the frame. A chosen frame is converted and stored, then
	    // a fresh AtomCoords with the shared cell starts the next frame, and iframeNow advances
	    // whether or not the frame was kept.
	    if(NAtomNow == NAtom){
	    	if(targetFrame()){
	    	    coords.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
	    	    frames.addElement(coords);
	    	}
	    	coords = new AtomCoords();
	    	coords.setUnit(1);
	    	coords.isCart(true);
		    coords.setCell(cell);
	        NAtomNow = 0;
	        iframeNow++;
	    }
	    return true;
	}
	
	/**
	 * With istart 0, iend 10 and igap 3, frames 0, 3, 6 and 9 are kept. The stride is tested on
	 * the absolute index, so with istart 2 the first kept frame is 3; igap must be nonzero because
	 * it is a modulus divisor.
	 */
	private boolean targetFrame(){
		if(dryrun) return false;
		if(iframeNow < istart || iframeNow > iend ) return false;
		if(iframeNow % igap != 0) return false;
		return true;
	}
	
	private String getElementName(String type){
	    int numSpecies = speciesName.size();
	    for(int i=0 ; i<numSpecies ; i++){
	        TaggedString ts = (TaggedString)speciesName.get(i);
	        // The first tag that matches after trimming wins.
	        if(ts.getTag().trim().equals(type.trim())){
	    	    return ts.getValue();
	        }
	    }
	    return null;
	}

	/**
	 * Parses on demand when nothing is stored; a negative i, or one past the end, yields the last
	 * stored frame.
	 */
	public AtomCoords getFrameAt(int i){
		if(frames == null || frames.size() == 0) parse();
		if(i<0){
			return (AtomCoords)frames.elementAt(frames.size() - 1);
		}
		int framenum = i;
		if(frames.size() <= i) framenum = frames.size() - 1;
		return (AtomCoords)frames.elementAt(framenum);
	}

	public Vector getFrames(){
		if(frames == null || frames.size() == 0) parse();
		return frames;
	}
	
	/**
	 * When frames are stored, this returns how many were kept, not the file total. Otherwise it
	 * returns a cached total of at least one, or runs a dry-run parse whose final iframeNow is the
	 * number of complete frames. A file with zero frames repeats the dry run on every call.
	 */
	public int getNumFrames(){
		if(frames != null && frames.size() > 0) return frames.size();
		if(nFrames >= 1) return nFrames;
		dryrun = true;
		parse();
		dryrun = false;
		nFrames = iframeNow;
		return nFrames;
	}

	public boolean isDone(){
		return isDone;
	}
	
	public String getNameOfProgress() {
		return "converting F_DYNM ...";
	}

	public int getLength() {
		// Total line count of the file, the scale for the line number that getCurrent reports.
		return Utils.getNumLines(fileName);
	}

	public String getCurrentMessage() {
		return null;
	}

	public int getCurrent() {
		// Before the first parse lreader is null, and the caught exception leaves -1.
		int ret = -1;
		try{
			ret = lreader.getLineNumber();
		} catch(Exception e){
			// just ignore anything here
		}
		return ret;
	}

	public void done() {
	}
}
