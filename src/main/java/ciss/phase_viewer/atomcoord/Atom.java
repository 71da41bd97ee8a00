/*
 * Holds one atom's element name, its coordinates as strings, optional force strings and tagged
 * auxiliary properties, plus boundary, sublattice and inversion-symmetry flags. Constructors and
 * setPos taking string coordinates rewrite exponent letters d/D to e/E so that getDouble can later
 * parse them, and epsilonEquals, hence equals, compares atoms through getDouble. getXMLElement and
 * createFrom map an atom to and from a jdom element with one child per field; unknown children
 * become auxiliary properties merged through setAuxil. getCopy rebuilds an atom through the
 * tagged-string constructor and copies three flags across.
 */
package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.TaggedString;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class defines atom structure
 */
public class Atom  {

	private static Logger logger = Logger.getLogger(Atom.class.getName());
	
	private String elementName = "";
	
	private String [] pos;
	private TaggedString [] auxil;
	private String [] force;
	private boolean boundary = false;
	
	public Atom(String elementName, String [] pos){
		this.elementName = elementName;
		for(int i=0; i<pos.length; i++){
			// The caller's array is changed in place and then kept by reference; for example
			// "1.5d-3" becomes "1.5e-3", which Double.parseDouble accepts. Every letter d is
			// replaced, not only an exponent.
			pos[i] = pos[i].replaceAll("d", "e");
			pos[i] = pos[i].replaceAll("D", "E");
		}
		this.pos = pos;

	}
	
	
	public Atom(String elementName, String [] pos, String [] force){
		this.elementName = elementName;
		for(int i=0; i<pos.length; i++){
			pos[i] = pos[i].replaceAll("d", "e");
			pos[i] = pos[i].replaceAll("D", "E");
		}
		this.pos = pos;
		this.force = force;
	}

	public Atom(String elementName, String [] pos, TaggedString [] auxil){
		this.elementName = elementName;
		for(int i=0; i<pos.length; i++){
			pos[i] = pos[i].replaceAll("d", "e");
			pos[i] = pos[i].replaceAll("D", "E");
		}
		this.pos = pos;
		this.auxil = auxil;
	}
	
	public Atom(String elementName, double [] pos, TaggedString [] auxil){
		this.elementName = elementName;
		this.pos = new String[3];
		// Only the first three entries are read, so the array must hold at least three values;
		// String.valueOf gives text that getDouble can parse back.
		for(int i=0; i< 3; i++){this.pos[i] = String.valueOf(pos[i]);}
		this.auxil = auxil;		
	}
	
	/**
	 * Together with boundary, this flag makes isVirtualAtom return true; the inversion-symmetry
	 * flag does not count.
	 */
	private boolean issublat = false;
	private boolean savesublat = false;//if true, saves the sublattice 

	public boolean isSubLatticeAtom() {
		return issublat;
	}
	
	public void saveSubLatticeAtom(boolean savesublat){
		this.savesublat = savesublat;
	}
	
	public boolean saveSubLatticeAtom() {
		return savesublat;
	}
	
	
	public void isSubLatticeAtom(boolean issublat) {
		this.issublat = issublat;
	}
	
	/**
	 * is this atom a virtual atom?
	 */
	public boolean isVirtualAtom(){
		if(issublat || boundary == true){
			return true;
		}
		return false;
	}
	
	public Atom(String elementName, double [] pos){
		this.elementName = elementName;
		this.pos = new String[3];
		for(int i=0; i< 3; i++){this.pos[i] = String.valueOf(pos[i]);}
	}
	
	public Atom(String elementName, String [] pos, Vector aux){
		this.elementName = elementName;
		for(int i=0; i<pos.length; i++){
			pos[i] = pos[i].replaceAll("d", "e");
			pos[i] = pos[i].replaceAll("D", "E");
		}
		this.pos = pos;
		if(aux != null){
			this.auxil = new TaggedString[aux.size()];
			// Vector.copyInto throws ArrayStoreException if the vector holds anything that is not
			// a TaggedString.
			aux.copyInto(this.auxil);
		}
	}
	
	public Atom(String elementName, double [] pos, Vector aux){
		this.elementName = elementName;
		this.pos = new String[3];
		for (int i=0; i<3; i++) {
			this.pos[i] = String.valueOf(pos[i]);
		}
		if(aux != null){
			this.auxil = new TaggedString[aux.size()];
			for(int i=0; i<aux.size(); i++){
				try {
					// An element that is not a TaggedString leaves a null slot at that index
					// instead of aborting the constructor.
					this.auxil[i] = (TaggedString) aux.elementAt(i);
				} catch (ClassCastException e) {
				}
			}
		}
	}
	
	
	
	/**
	 * 
	 * @return a copy of this object
	 */
	public Atom getCopy(){
		// Copies only three coordinates, so pos must have at least three entries. The force array
		// is passed on by reference, while savesublat and numValenceElectrons are not carried
		// over.
		String elembuf = new String(this.elementName);
		
		String [] posbuf = new String[3];
		for(int i=0; i<posbuf.length; i++){
			posbuf[i] = new String(pos[i]);
		}

		TaggedString [] aubuf = null;
		if(this.auxil != null && this.auxil.length != 0){
			aubuf = new TaggedString[this.auxil.length];
			for(int i=0; i<aubuf.length; i++){
				// An entry whose tag or value is null becomes a null slot in the copy, keeping the
				// indices aligned.
				if(this.auxil[i].getTag() == null || this.auxil[i].getValue() == null){
					//ignore
				}else{
					aubuf[i] = new TaggedString(this.auxil[i].getTag(), this.auxil[i].getValue());
				}
				
			}
		}
		
		Atom ret = new Atom(elembuf, posbuf, aubuf);
		ret.setForce(this.force);
		ret.isBoundaryAtom(this.isBoundaryAtom());
		ret.isSubLatticeAtom(this.isSubLatticeAtom());
		ret.isInvSymAtom(this.isInvSymAtom);
		return ret;
	}
	
	//FIXME: this is very clumsy : this class should be extended to Position class and Atom holds Position class!!!!
	boolean isInvSymAtom = false;
	public boolean isInvSymAtom() {
		return isInvSymAtom;
	}
	public void isInvSymAtom(boolean isInvSymAtom) {
		this.isInvSymAtom = isInvSymAtom;
	}


	/**
	 * 
	 * @return - true is this atom is a boundary atom
	 */
	public boolean isBoundaryAtom(){
		return boundary;
	}
	
	/**
	 * @param boundary - true if this atom is a boundary atom
	 */
	public void isBoundaryAtom(boolean boundary){
		this.boundary = boundary;
	}
	
	/**
	 * -1 marks the count as not set.
	 */
	private int numValenceElectrons = -1;
	/**
	 * Set the number of valence electrons.  
	 * @param numValenceElectrons
	 */
	public void setNumValenceElectrons(int numValenceElectrons) {
		this.numValenceElectrons = numValenceElectrons;
	}
	
	/**
	 * Get the number of valence electrons
	 * @return number of valence electrons , -1 if not set
	 */
	public int getNumValenceElectrons(){
		return this.numValenceElectrons;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String [] getForce() {
		return force;
	}
	public double [] getForceDouble() {
		// The whole result is null if the force is missing, has fewer than three entries, or if
		// any of the first three fails to parse.
		if(force == null || force.length < 3) return null;
		double [] ret = new double[3];
		for(int i=0; i< 3; i++) {
			try {
				ret[i] = Double.parseDouble(force[i]);
			}catch(Exception exc) {
				return null;
			}
		}
		return ret;
	}
	public void setForce(String [] force) {
		this.force = force;
	}

	public String [] getPos() {
		return pos;
	}
	
	public double [] getDouble(){
		double [] ret = new double[3];
		for(int i=0; i< 3; i++){
			try {
				// A single unparsable coordinate makes the whole result null rather than a partial
				// array.
				ret[i] = Double.parseDouble(pos[i]);
			} catch (NumberFormatException nfe) {
				logger.warn("failed to get 'double' representation for atom coords.");
				return null;
			}
		}
		
		return ret;
	}
	
	public void setPos(String [] pos){
		for(int i=0; i<pos.length; i++){
			pos[i] = pos[i].replaceAll("d", "e");
			pos[i] = pos[i].replaceAll("D", "E");
		}
		this.pos = pos;
	}
	
	public void setPos(double [] pos) {
		// This overwrites the entries of the existing array rather than replacing it, so pos must
		// already have three slots. Any array earlier returned by getPos, or passed to
		// setPos(String[]), sees the change. Input shorter than three is silently ignored.
		if(pos ==null || pos.length < 3) return;
		logger.debug("setting pos: "+pos[0]+" "+pos[1]+" "+pos[2]);
		for (int i = 0; i < 3; i++) {
			this.pos[i] = Double.toString(pos[i]);
		}
	}

	public TaggedString [] getAuxil() {
		return auxil;
	}
	
	/**
	 * gets the property associated with "key".
	 * @param key
	 * @return return value or null if not found.
	 */
	public String getProperty(String key){
		if(auxil == null) return null;
		for(int i=0; i<auxil.length; i++){
			// The tag match ignores case, and the first matching entry wins.
			if(auxil[i].getTag().equalsIgnoreCase(key)){
				return auxil[i].getValue();
			}
		}
		return null;
	}
	
	
	/**
	 * merges the given properties into this atom's properties.
	 * @param auxil_
	 */
	public void setAuxil(TaggedString [] auxil_) {
		// Merges by tag. For example, existing [a=1, b=2] and incoming [b=5, c=7] give [a=1, b=5,
		// c=7]: b is updated and c is appended. When this atom has no properties yet, the incoming
		// array is adopted by reference.
		if(auxil_ == null || auxil_.length == 0) return;
		if(auxil == null || auxil.length == 0){
			//this.auxil is empty - so simply copy
			this.auxil = auxil_;
			return;
		}else{
			Vector vector = new Vector();
			TaggedString [] tmp = new TaggedString[auxil.length];
			//make a copy
			for(int i=0; i<tmp.length; i++){
				// tmp copies references only, so setValue below changes the same TaggedString
				// objects that the old array and any sharer hold.
				tmp[i] = auxil[i];
			}
			for(int j=0; j<auxil_.length; j++){
				boolean exi = false;
				for(int i=0; i<tmp.length; i++){
					// Unlike getProperty, this match is case-sensitive. There is no break, so
					// every existing entry with that tag receives the value.
					if(tmp[i].getTag().equals(auxil_[j].getTag())){
						tmp[i].setValue(auxil_[j].getValue());
						exi = true;
					}
				}
				if(exi == false){
					vector.addElement(auxil_[j]);
				}
			}
			if(vector.size() ==0){
				this.auxil = tmp;
			}else{
				this.auxil = new TaggedString[tmp.length+vector.size()];
				for(int i=0; i<tmp.length; i++){
					this.auxil[i] = tmp[i];
				}
				for(int i=0; i<vector.size(); i++){
					this.auxil[i+tmp.length] = (TaggedString) vector.get(i);
				}
			}
		}
	}
	
	
	
	
	/**
	 * 
	 * @param aux
	 */
	public void setAuxil(Vector aux) {
		if(aux == null)return;
		// The vector must contain only TaggedString objects for copyInto to succeed.
		TaggedString [] tmpauxil = new TaggedString[aux.size()];
		aux.copyInto(tmpauxil);
		setAuxil(tmpauxil);
	}
	
	
	
	
	/**
	 * <atom>
	 * 	<element>C</element>
	 *  <posx> ..	</posx>
	 *  <posy> ..	</posy>
	 *  <posz> ..	</posz>
	 *  <forcx> .. </forcx>
	 *  <forcy> .. </forcy>
	 *  <forcz> .. </forcz>
	 *  <Auxillary> .. </Auxillary>
	 *  <Auxillary> .. </Auxillary>
	 * </atom>
	 * @return an XML representation of this atom
	 */
	public Element getXMLElement(){
		// Children come in this order: element, posx/posy/posz, forcx/forcy/forcz, then one child
		// per auxiliary property named after its tag. Properties whose value is blank after
		// trimming are skipped, and a tag that is not a legal XML name makes jdom throw.
		Element atom = new Element("atom");
		Element elemname = new Element("element").setText(this.elementName);
		atom.addContent(elemname);
		if(pos !=null&& pos.length >= 3){
			Element elex = new Element("posx").setText(pos[0]);
			Element eley = new Element("posy").setText(pos[1]);
			Element elez = new Element("posz").setText(pos[2]);
			atom.addContent(elex);
			atom.addContent(eley);
			atom.addContent(elez);
		}
		if(force !=null&& force.length >= 3){
			Element forcx = new Element("forcx").setText(this.force[0]);
			Element forcy = new Element("forcy").setText(this.force[1]);
			Element forcz = new Element("forcz").setText(this.force[2]);
			atom.addContent(forcx);
			atom.addContent(forcy);
			atom.addContent(forcz);			
		}
		if(auxil != null && auxil.length != 0){
			for(int i=0; i<auxil.length; i++){
				if(auxil[i].getValue().trim().length() == 0){
					//ignore
				}else{
					Element aux = new Element(auxil[i].getTag()).setText(auxil[i].getValue());
					atom.addContent(aux);
				}
			}
		}
		return atom;
	}
	
	/**
	 * makes an Atom object from a jdom element
	 * @param atom An XML representation of atom.
	 * @return Atom object
	 */
	public static Atom createFrom(Element atom){
		// If a child name repeats, its last occurrence wins. A missing element or position child
		// gives null with an error log. Force is set only when all three components are present.
		// Any other child becomes an auxiliary property; since the new atom has none yet, setAuxil
		// adopts them as they are.
		Atom ret = null;
		List list = atom.getChildren(); 
		String ele  = null;
		String px   = null;
		String py   = null;
		String pz   = null;
		String forcx = null;
		String forcy = null;
		String forcz = null;
		Vector auxvector = new Vector();
		for(int i=0; i<list.size(); i++){
			Element element = (Element) list.get(i);
			String ident = element.getName().trim();
			if(ident.equals("element")){
				ele = element.getValue().trim();
			}else if(ident.equals("posx")){
				px  = element.getValue().trim();
			}else if(ident.equals("posy")){
				py  = element.getValue().trim();
			}else if(ident.equals("posz")){
				pz  = element.getValue().trim();
			}else if(ident.equals("forcx")){
				forcx = element.getValue().trim();
			}else if(ident.equals("forcy")){
				forcy = element.getValue().trim();
			}else if(ident.equals("forcz")){
				forcz = element.getValue().trim();
			}else{
				//default case
				TaggedString tag = new TaggedString(ident, element.getValue().trim());
				auxvector.addElement(tag);
			}
		}
		
		//make atom
		if(ele != null && px != null && py != null && pz != null){
			ret = new Atom(ele, new String[]{px,py,pz});
		}
		
		if(ret == null){
			logger.error("invalid atom");
			return null;
		}
		if(forcx != null && forcy != null && forcz != null){
			ret.setForce(new String[]{forcx,forcy,forcz});
		}

		if(auxvector.size() != 0){
			ret.setAuxil(auxvector);
		}
		
		return ret;

	}
	
	/**
	 * make this object a garbage
	 */
	public void nullify(){
		// After this call, toString, getDouble, getCopy and equals throw NullPointerException on
		// this atom.
		this.elementName = null;
		this.pos = null;
		this.auxil = null;
		this.force = null;
	}
	
	public String toString(){
		String ret ="";
		// This assumes at least three coordinates are present.
		ret = "symbol: "+elementName+" x: " + pos[0] +" y: "+ pos[1] + " z: "+ pos[2];
		if(auxil != null){
			for(int i=0; i<auxil.length; i++){
				if(auxil[i] == null || auxil[i].getTag() == null || auxil[i].getValue() == null){
					//ignore
				}else{
					ret += " " + auxil[i].getTag()+": " + auxil[i].getValue();
				}
			}
		}
		return ret;
	}
	
	/**
	 * compares position of atom. 
	 * If self's position is approximately (<1.e-7) equal to <i>atom</i> -
	 * then it is considered as 'equal'.
	 * 
	 */
	public boolean equals(Object obj){
		if(obj== this) return true;
		if(!(obj instanceof Atom)) return false;
		return epsilonEquals((Atom) obj);
	}
	
	/**
	 * The tolerance is absolute and applied to each axis separately; for example, x values of
	 * 1.00000005 and 1.0 differ by 5e-8 and count as equal.
	 */
	private double epsilon = 1e-7;

	public boolean epsilonEquals(Atom atom){
		if(atom == null) return false;
		double [] mypos = this.getDouble();
		double [] frompos = atom.getDouble();
		String elem = atom.getElementName();
		
		// The element names must also match, ignoring case, so that two atoms at one spot with
		// different elements are not equal.
		if(Math.abs(mypos[0] - frompos[0]) < epsilon
				&& Math.abs(mypos[1] - frompos[1]) < epsilon
				&& Math.abs(mypos[2] - frompos[2]) < epsilon
				&& elem.equalsIgnoreCase(this.elementName)
		){
			return true;
		}
		return false;
	}
	
}
