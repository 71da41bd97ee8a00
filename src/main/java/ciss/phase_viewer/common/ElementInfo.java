/*
 * Keeps the element table read from the element file, whose path comes from the global properties.
 * getElementInfo lazily creates one shared instance. Index 0 holds a blank placeholder, so each
 * file entry's array index serves as its atomic number in the lookups and combo-box choices.
 * updateElement rebuilds an input interface's element_list table from the distinct elements in its
 * atom table. toDisk rewrites the file from toString.
 */
package ciss.phase_viewer.common;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.inputinterfacetable.ComboBoxChoices;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.settings.PropertiesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ElementInfo implements ComboBoxChoices {

	private static Logger logger = Logger.getLogger(ElementInfo.class.getName());
	
	/** maximum number of elements */
	int MAX_ELEMENTS;

	int NOSUCHELEMENT;

	/** number of elements */
	public int num_elements;

	/** element definitions */
	public ElementDef[] edef;

	/**
	 * Read by setEdef at construction and overwritten by toDisk.
	 */
	private String elementInfoFile = new String();
	
	
	/**
	 * Created by the first getElementInfo call and returned by every later one.
	 */
	private static ElementInfo elementInfo;

	// ** static factory methods */
	public static ElementInfo getElementInfo(){
		if (elementInfo == null){
			elementInfo = new ElementInfo();
		}
		return elementInfo;
	}
	 /**
	  * Collects the trimmed, non-blank element of each atom row and removes duplicates. It leaves
	  * element_list alone when that table's sorted element column already equals the sorted
	  * distinct set. Otherwise it clears the table and inserts one row per distinct element at
	  * position i, reusing an existing row where one matches.
	  */
	 public static void updateElement(InputInterface inpint){
		 //rebuilds the 'element_list' table if it does not correspond to the elements in the structure
		 if(inpint == null)  { 
			 logger.error("inputinterface is null.");
			 return;
		 }
		 InputInterfaceTable table = inpint.getInputInterfaceTable("structure.atom_list.atoms");
		 if(table == null) {
			 logger.error("tablecolumns are null.");
			 return;
		 }
		 String[] cols = table.getColumnIdentifiers();
		 if(cols == null) 
			 return;
		 String[] curr = null;
		 int elemIndex = table.getIndexFor("element");
		 if(elemIndex < 0){
			 logger.debug("couldn't find 'element' column");
			 return;
		 }
		 Vector vec = table.getTableData();
		 if(vec == null || vec.size()== 0) {
			 logger.debug("no data.");
			 return;
		 }
		 Vector vec2 = new Vector();
		 for(int i = 0; i < vec.size();i++){
			 curr = (String[]) vec.elementAt(i);
			 String elem = curr[elemIndex];
			 if(elem.trim().length() != 0)
				 vec2.addElement(elem.trim());
			 logger.debug("element of atom no. "+i +": "+ elem);
		 }
		 // Every element cell was blank, so the element table is left as it is.
		 if(vec2.size()== 0) return;
		 String[] string = new String[vec2.size()];
		 vec2.copyInto(string);
		 Vector<String> distinct = Utils.removeDupli(string);
		 String[] sorted = new String[ distinct.size()];
		 distinct.copyInto(sorted);
		 // Sorted only for the comparison below. Rows are inserted in distinct's order.
		 Arrays.sort(sorted);
		 
		 ElementInfo info = getElementInfo();
		 
		 InputInterfaceTable tableelem = inpint.getInputInterfaceTable("structure.element_list");
		 // The existing rows and identifiers are captured before initializeData, because they are
		 // reused when the rows are rebuilt below.
		 Vector exiData = tableelem.getTableData();
		 String[] exiIdents = tableelem.getColumnIdentifiers();
		 int exiElemInd = tableelem.getIndexFor("element");
		 String[] elements = new String[exiData.size()];
		 if(exiElemInd >= 0){
			 for(int i = 0; i < exiData.size(); i++){
				 elements[i] = ((String[])exiData.get(i))[exiElemInd];
			 }
			 Arrays.sort(elements);
			 // Atoms Si, O, O, Si give the sorted set {O, Si}. If element_list already holds O and
			 // Si, nothing changes.
			 if(Arrays.equals(sorted, elements)) return;
		 }
		 
		 tableelem.initializeData();
		 String [] names = new String[]{ "element", "atomicnumber", "mass", "zeta", "deviation"};
		 String [] identifiers = names;

		 for(int i = 0; i < distinct.size(); i++){
			 String[] dat = null;
			 String el = distinct.get(i);
			 if (exiData != null && exiElemInd >= 0){
		 	 // The loop has no break, so if the element appears in several rows, the last matching
		 	 // row is used. Its own column identifiers go with it.
		 	 for(int j = 0; j < exiData.size(); j++){
				 String[] exirow = (String[]) exiData.elementAt(j);
				 if(el.equals(exirow[exiElemInd])){
					 dat = exirow;
					 identifiers = exiIdents;				
				 }
			 }
			 }
			 if(dat == null){
				 // New elements get their number and mass from the element file, zeta "0.0" and
				 // deviation "1.83". An unknown symbol gets number -1 and mass "".
				 // In a table that has columns, the new row fills those alone, by name, so that
				 // no row is left with empty cells.
				 String[] values = new String[]{el, String.valueOf( info.getNumberFromSymbol(el)), info.getMassFromSymbol(el), "0.0","1.83"};
				 identifiers = exiIdents.length > 0 ? exiIdents : names;
				 dat = new String[identifiers.length];
				 for(int k = 0; k < identifiers.length; k++){
					 // Identifiers are matched in lower case. For table columns {"Element",
					 // "Mass"}, the row is {el, mass}, and any column not in names gets "".
					 int n = Arrays.asList(names).indexOf(identifiers[k].toLowerCase());
					 dat[k] = n < 0 ? "" : values[n];
				 }
			 }
			 // Identifiers are carried per row, because a reused row keeps the old table's columns
			 // while a new row may use names.
			 tableelem.insertTableDataRow(identifiers, dat, i);
		 }
		 inpint.selectRoot();
	 }
	
	/**
	 * The file is read here, and num_elements is fixed to the entry count including the
	 * placeholder. Later addElementDef calls do not change it.
	 */
	public ElementInfo() {
		this.MAX_ELEMENTS = ConstParameters.MAX_ELEMENTS;
		this.NOSUCHELEMENT = ConstParameters.NOSUCHELEMENT;
		this.elementInfoFile = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_ELEMINFO).getFileName();
		
		setEdef();
		num_elements = edef.length;
	}

	/**
	 * The placeholder's symbol is "" and not null, so it is counted. A file with 3 element lines
	 * gives 4.
	 */
	public int getNumEl() {
		int num = 0;
		for (int i = 0; i < edef.length; i++) {
			if (edef[i] != null && edef[i].getSymbol() != null)
				++num;
		}
		return num;
	}

	public ElementDef[] getElementDef(){
		return edef;
	}
	
	/**
	 * Copies into an array one slot longer, so the new definition gets the last index.
	 */
	public void addElementDef(ElementDef ed) {
		final ElementDef[] newdef = new ElementDef[edef.length + 1];
		for (int i = 0; i < edef.length; i++) {
			newdef[i] = edef[i];
		}
		newdef[newdef.length - 1] = ed;
		edef = newdef;
	}
	
	/**
	 * reads element symbol, radius, covalent radius, color, mass and the
	 * optional maximum hbond distance from the element file.
	 * The mass is multiplied by AMU and cut to its first 10 characters.
	 * Index 0 holds an empty placeholder element.
	 */
	private void setEdef() {
		String str = new String();
		Vector vec = new Vector();

		ElementDef ed = new ElementDef();
		ed.setSymbol("");
		ed.setRadius(0.0f);
		ed.setCovalentRadius(0.0d);
		ed.setMass("0");
		ed.setColor(new float[] { 0.0f, 0.0f, 0.0f });
		// The placeholder sits at index 0, so the n-th data line lands at index n.
		// getNumberFromSymbol then returns n for that line's symbol.
		vec.addElement(ed);
		try {
			final FileReader reader = new FileReader(elementInfoFile);
			final BufferedReader br = new BufferedReader(reader);

			while ((str = br.readLine()) != null) {
				str = str.trim();
				// Lines starting with # and blank lines are skipped. Each other line holds
				// symbol, radius, covalent radius, r, g, b and mass, plus an optional hbond
				// distance.
				if (!str.startsWith("#") && str.length() > 0) {
					final ElementDef edf = new ElementDef();
					final StringTokenizer st = new StringTokenizer(str);

					edf.setSymbol(st.nextToken());
					String rad = st.nextToken();

					edf.setRadius(Float.parseFloat(rad));
					String covrad = st.nextToken();

					edf.setCovalentRadius(Double.parseDouble(covrad));
					String r = st.nextToken();
					String g = st.nextToken();
					String b = st.nextToken();
					edf.setColor(new float[]{Float.parseFloat(r), Float.parseFloat(g), Float.parseFloat(b)});
					
					String mass = st.nextToken();
					
					// A file mass of 1.00794 becomes about 1837.35098, which the loop below cuts
					// to "1837.35097".
					mass = Double.toString(Double.parseDouble(mass) * ConstParameters.AMU);
					
					// keep the first 10 characters of the mass
					char[] value = new char[10];
					for (int ic = 0; ic < 10; ++ic) {
						value[ic] = mass.charAt(ic);
					}
					edf.setMass(new String(value, 0, 10));

					if(st.hasMoreTokens()){
						String hmax = st.nextToken();
						// setMaxHbondDistance then sets hbond again from the sign of the distance,
						// so a zero or negative value leaves it off.
						edf.setHbond(true);
						edf.setMaxHbondDistance(Double.parseDouble(hmax));
						
					}
					vec.addElement(edf);
				}
			} //while
			reader.close();
		} catch (Exception e) {
			logger.error("failed to read element info");
			e.printStackTrace();
		}
		edef = new ElementDef[vec.size()];
		vec.copyInto(edef);
	}

	public String getSymbolFromNumber(int iat) {
		// Only indices 1 to num_elements-1 are valid. The placeholder and out-of-range values give
		// "".
		if (iat >= num_elements) {
			return "";
		}
		if (iat < 1) {
			return "";
		}
		return edef[iat].getSymbol();
	}

	public String getMassFromNumber(int iat) {
		if (iat >= num_elements) {
			return "";
		}
		if (iat < 1) {
			return "";
		}
		return edef[iat].getMass();
	}

	public String getMassFromSymbol(final String symbol) {
		for (int i = 1; i < num_elements; i++) {
			// The symbol may carry trailing digits, so "Fe2" matches "Fe". "Cl" does not match
			// "C", because "l" is not a digit.
			String comp = edef[i].getSymbol() + "\\d*"; //matches ab123
			if (symbol.matches(comp)) {
				return edef[i].getMass();
			}
		}
		return "";
	}
	
	public int getNumberFromSymbol(final String symbol){
		// Returns the index of the first matching entry in file order.
		for (int i = 1; i < num_elements; i++) {
			String comp = edef[i].getSymbol()+ "\\d*"; //matches ab123
			if (symbol.matches(comp)) {
				return i;
			}
		}
		return NOSUCHELEMENT;
		
	}

	public Object[] getChoices() {
		// Each array index equals the atomic number, and slot 0 stays blank for the placeholder.
		String[] ret = new String[num_elements];
		ret[0] = "";
		for (int i = 1; i < num_elements; i++) {
			ret[i] = getSymbolFromNumber(i);
		}
		return ret;
	}

	/*
	 * Selection index: 0:symbol, 1:atomic_number, 2:mass 
	 */
	public Object[] getChoices(int index) {
		if (index == 0) { //symbol
			return getChoices();
		} else if (index == 1) { //atomic_number
			// Atomic-number choices are just 0 to num_elements-1.
			String[] ret = new String[num_elements];
			for (int i = 0; i < num_elements; i++) {
				ret[i] = String.valueOf(i);
			}
			return ret;
		} else if (index == 2) {
			String[] ret = new String[num_elements];
			ret[0] = "";
			for (int i = 1; i < num_elements; i++) {
				ret[i] = getMassFromNumber(i);
			}
			return ret;
		}
		logger.error("wrong specification of index!");
		return null;
	}
	public Object[] getChoices(String index) {
		if (index.trim().equals("element")) { //symbol
			return getChoices();
		} else if (index.trim().equals("atomic_number")) { //atomic_number
			String[] ret = new String[num_elements];
			for (int i = 0; i < num_elements; i++) {
				ret[i] = String.valueOf(i);
			}
			return ret;
		} else if (index.trim().equals("mass")) {
			String[] ret = new String[num_elements];
			for (int i = 0; i < num_elements; i++) {
				// Index 0 yields "" from getMassFromNumber, which matches the int overload.
				ret[i] = getMassFromNumber(i);
			}
			return ret;
		}
		logger.error("wrong specification of index!");
		return null;
	}

	public String getToolTipTexts(int index) {return "";};
	private ElementDef[] hbondCandidates;
	public ElementDef[] getHBondDonorAcceptorCandidates() {
		//returns the subset of the elements that could be hbond acceptors/donor
		if(hbondCandidates == null){
			Vector vec = new Vector();
		for (int i = 0; i < edef.length; i++) {
		if(edef[i].hasHbond())
			vec.addElement(edef[i]);
		}
		hbondCandidates = new ElementDef[vec.size()];
		vec.copyInto(hbondCandidates);
		}
		return hbondCandidates;
	}
	
	/**
	 * writes the element definitions back to the element file.
	 */
	public void toDisk() {
		// Overwrites the element file with toString. A failure only prints a message.
		try{
			String write = this.toString();
		BufferedWriter writer = new BufferedWriter(new FileWriter(elementInfoFile));
		writer.write(write, 0, write.length());
		writer.flush();
		writer.close();
		}catch(Exception e){System.out.println("failed write to elementinfo");}
		
	}
	public String toString( ){
		String LS = System.getProperty("line.separator");
		// A header line comes first. Null entries and entries whose toString is blank, such as the
		// placeholder, are skipped.
		String ret = "#element(symbol)    radius(A)   covalent_radius (A)    color(rgb)    mass   Hbond" + LS;
		String str;
		for (int i = 0; i < edef.length; i++) {
			if (edef[i] == null) continue;
			str = edef[i].toString() ;
			if(str.trim().length() == 0) continue;
			ret += str + LS;
		}
		return ret;
	}
}
