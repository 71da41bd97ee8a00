/*
 * Builds the phonon input panel of a project: a Gamma-point group and a dispersion group of choice
 * and input fields bound to Phonon.* keys of the project's InputInterface, plus a button that
 * opens the FBZ viewer. The inner SubPanel also serves as the viewer's KpointGenerator.
 * generateKpoints writes a chosen k-point path into the phonon.special_points and
 * phonon.symmetry_lines tables and into a phbandcontrol file in the project directory.
 * getKpointsFrom rebuilds that path from the same tables and file. init has to run before the
 * k-point methods, since it sets the project directory they use.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.acviewer.fbz.FBZData;
import ciss.phase_viewer.acviewer.fbz.Kpoint;
import ciss.phase_viewer.acviewer.fbz.KpointGenerator;
import ciss.phase_viewer.common.PhaseUtils;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class PhononPanel extends ProjectManipulator{

    private Logger logger = Logger.getLogger(PhononPanel.class.getName());

    /**
     * Name of the band control file in the project directory; generateKpoints writes it and
     * getKpointsFrom reads the point symbols back from it.
     */
    private String phbandcontrol = "phbandcontrol";
    /**
     * Phonon on/off switch, kept as a field so the anonymous listener in createGUI can read its
     * current selection.
     */
    private ChoicePanelPhase cppsw_phonon;
    /**
     * Project directory set by init; it is joined with the platform file separator to locate the
     * control file and is handed to the FBZ viewer.
     */
    private String projdir;
    public PhononPanel(ProjectInfo projectInfo_){
	super(projectInfo_);
	
    }

    public void init(){
	setLayout(new BorderLayout());
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
	projdir = projectInfo.getProjectDirectory();
    }

    public void initializeProject(){
    }

    /**
     * Holds the phonon widgets and implements KpointGenerator, so the FBZ viewer started by
     * bootFBZViewer can pass k-point paths back to this panel.
     */
    class SubPanel extends PhaseInputItems implements KpointGenerator{

	SubPanel(InputInterface inputInterface_){
	    super(inputInterface_);
	}
	
	public void createGUI(){

	    String tag_phonon = "Phonon.";

	    setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
	    
	    JPanel gammaPoint = new JPanel();
	    gammaPoint.setBorder(new TitledBorder("Gamma point"));
	    gammaPoint.setLayout(new javax.swing.BoxLayout(gammaPoint, javax.swing.BoxLayout.Y_AXIS));

	    // Choices for Phonon.point_group; the first entry is the no-selection marker and the rest
	    // are point-group symbols.
	    String[] point_group = {ChoicePanelPhase.NO_SELECTION,
				    "Oh","O","Td","Th","T",
				    "D4h","D4","D2d","C4v","C4h","S4","C4",
				    "D2h","D2",
				    "C2v",
				    "D6h","D6","D3h","C6v","C6h","C3h","C6",
				    "D3d","D3","C3v","S6",
				    "C3",
				    "C2h",
				    "Cs",
				    "C2",
				    "Ci",
				    "C1"};
	    String[] sw_phonon = {tag_phonon+"sw_phonon"};
	    cppsw_phonon = new ChoicePanelPhase(sw_phonon, inputInterface, "phonon", ON_OFF, ON_OFF_DUPLI, this);
	    // keep the vibrational-mode switch in step with the phonon switch
	    cppsw_phonon.getComboBox().addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent ae){
			// Index 1 sets Phonon.sw_vibrational_modes to on; every other index sets it to off.
			if(cppsw_phonon.getComboBox().getSelectedIndex()==1){
			    inputInterface.getInputInterfacePrimitiveEntry("Phonon.sw_vibrational_modes").setValue("on");
			}else{
			    inputInterface.getInputInterfacePrimitiveEntry("Phonon.sw_vibrational_modes").setValue("off");
			}
		    }
		});
	    // Re-selecting the current index fires the listener above once, so sw_vibrational_modes
	    // matches the switch's initial value before the user changes anything.
	    cppsw_phonon.getComboBox().setSelectedIndex(cppsw_phonon.getComboBox().getSelectedIndex());
	    String[] tag_point_group = {tag_phonon+"point_group"};
	    ChoicePanelPhase cpppoint_group = new ChoicePanelPhase(tag_point_group, inputInterface, "point group", point_group, this);
	    String[] sw_calc_force = {tag_phonon+"sw_calc_force"};
	    ChoicePanelPhase cppsw_calc_force = new ChoicePanelPhase(sw_calc_force, inputInterface, "calculate force", ON_OFF, ON_OFF_DUPLI, this);
	    
	    JPanel p1 = new JPanel();
	    p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
	    p1.add(cppsw_phonon); p1.add(cpppoint_group); p1.add(cppsw_calc_force);

	    String[] displacement = {tag_phonon+"displacement"};
	    InputPanelPhase ippdisplacement = new InputPanelPhase(displacement, inputInterface, "displacement", 0, 7, this);
	    String[] norder = {tag_phonon+"norder"};
	    InputPanelPhase ippnorder = new InputPanelPhase(norder, inputInterface, "norder", 0, 7, this);
	    String[] sw_polynomial_fit = {tag_phonon+"sw_polynomial_fit"};
	    ChoicePanelPhase cppsw_polynomial_fit = new ChoicePanelPhase(sw_polynomial_fit, inputInterface, "polynomial fit", ON_OFF, ON_OFF_DUPLI, this);
	    JPanel ptmp = new JPanel();
	    ptmp.setLayout(new GridLayout());
	    ptmp.add(cppsw_polynomial_fit);
	    JPanel p2 = new JPanel();
	    p2.setLayout(new GridLayout(1, 3));
	    p2.add(ippdisplacement); p2.add(ippnorder); p2.add(ptmp);

	    // Selection indices of the phonon switch, registered with each dependent widget; the same
	    // list is reused for the dispersion widgets further down.
	    int[] disable = {0,2};

	    cppsw_phonon.registerDisabableGUI(disable, cpppoint_group);
	    cppsw_phonon.registerDisabableGUI(disable, cppsw_calc_force);
	    cppsw_phonon.registerDisabableGUI(disable, ippdisplacement);
	    cppsw_phonon.registerDisabableGUI(disable, ippnorder);
	    cppsw_phonon.registerDisabableGUI(disable, cppsw_polynomial_fit);

	    gammaPoint.add(p1);
	    gammaPoint.add(p2);

	    JPanel phononDispersion = new JPanel();
	    phononDispersion.setBorder(new TitledBorder("phonon dispersion"));
	    phononDispersion.setLayout(new javax.swing.BoxLayout(phononDispersion, javax.swing.BoxLayout.Y_AXIS));

	    JPanel firstRow = new JPanel();
	    firstRow.setLayout(new javax.swing.BoxLayout(firstRow, javax.swing.BoxLayout.X_AXIS));

	    JPanel type = new JPanel();
	    // One choice panel drives two keys, Phonon.method and Phonon.calc_type, with the entries
	    // of ph_choice.
	    String[] sw_ph_type = {tag_phonon+"method", tag_phonon+"calc_type"};
	    String[] ph_choice = {NO_SELECTION, "band", "dos"};
	    ChoicePanelPhase cppsw_ph_type = new ChoicePanelPhase(sw_ph_type, inputInterface, "method", ph_choice, this);
	    type.add(cppsw_ph_type);

	    JPanel pslsize = new JPanel();
	    pslsize.setBorder(new TitledBorder("size of superlattice"));
	    pslsize.setLayout(new BoxLayout(pslsize, BoxLayout.X_AXIS));
	    String[] slsizex = {tag_phonon+"lattice.l1"};
	    String[] slsizey = {tag_phonon+"lattice.l2"};
	    String[] slsizez = {tag_phonon+"lattice.l3"};
	    InputPanelPhase ippslsizex = new InputPanelPhase(slsizex, inputInterface, "l1", 0, 5, this);
	    InputPanelPhase ippslsizey = new InputPanelPhase(slsizey, inputInterface, "l2", 0, 5, this);
	    InputPanelPhase ippslsizez = new InputPanelPhase(slsizez, inputInterface, "l3", 0, 5, this);
	    pslsize.add(ippslsizex); pslsize.add(ippslsizey); pslsize.add(ippslsizez);
	    
	    firstRow.add(type);
	    firstRow.add(pslsize);

	    JPanel secondRow = new JPanel();
	    secondRow.setLayout(new BoxLayout(secondRow, BoxLayout.X_AXIS));
	    JPanel pband = new JPanel();
	    pband.setBorder(new TitledBorder("phonon band"));
	    JButton fbzbutton = new JButton("boot FBZ viewer");
	    pband.add(fbzbutton);
	    JPanel pdos = new JPanel();
	    pdos.setBorder(new TitledBorder("phonon DOS"));
	    pdos.setLayout(new BoxLayout(pdos, BoxLayout.X_AXIS));
	    String[] specde = {tag_phonon+"dos.deltaE"};
	    InputPanelPhase ippde = new InputPanelPhase(specde, inputInterface, "dE", 4, 5, this);
	    JPanel pde = new JPanel();
	    pde.add(ippde);
	    JPanel mesh = new JPanel();
	    mesh.setLayout(new BoxLayout(mesh, BoxLayout.X_AXIS));
	    mesh.setBorder(new TitledBorder("mesh"));
	    String[] specnx = {tag_phonon+"dos.mesh.nx"};
	    String[] specny = {tag_phonon+"dos.mesh.ny"};
	    String[] specnz = {tag_phonon+"dos.mesh.nz"};
	    InputPanelPhase ippnx = new InputPanelPhase(specnx, inputInterface, "nx", 0, 5, this);
	    InputPanelPhase ippny = new InputPanelPhase(specny, inputInterface, "ny", 0, 5, this);
	    InputPanelPhase ippnz = new InputPanelPhase(specnz, inputInterface, "nz", 0, 5, this);
	    mesh.add(ippnx); mesh.add(ippny); mesh.add(ippnz);
	    pdos.add(pde); pdos.add(mesh);
	    secondRow.add(pband); secondRow.add(pdos);
	    phononDispersion.add(firstRow);
	    phononDispersion.add(secondRow);

	    add(gammaPoint);
	    add(phononDispersion);

	    fbzbutton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent ae){
			bootFBZViewer();
		    }
		});

	    // Index lists for the method choice, matching the positions in ph_choice (0 no selection,
	    // 1 band, 2 dos): disable_dispersion holds only index 0, disable_band holds every index
	    // except band's, and disable_dos every index except dos's.
	    int[] disable_dispersion = new int[1];
	    int[] disable_band = {0,2};
	    int[] disable_dos = {0,1};

	    cppsw_phonon.registerDisabableGUI(disable, cppsw_ph_type);
	    cppsw_phonon.registerDisabableGUI(disable, ippslsizex);
	    cppsw_phonon.registerDisabableGUI(disable, ippslsizex);
	    cppsw_phonon.registerDisabableGUI(disable, ippslsizey);
	    cppsw_phonon.registerDisabableGUI(disable, ippslsizez);
	    cppsw_phonon.registerDisabableGUI(disable, fbzbutton);
	    cppsw_phonon.registerDisabableGUI(disable, ippde);
	    cppsw_phonon.registerDisabableGUI(disable, ippnx);
	    cppsw_phonon.registerDisabableGUI(disable, ippny);
	    cppsw_phonon.registerDisabableGUI(disable, ippnz);

	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, ippslsizex);
	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, ippslsizey);
	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, ippslsizez);
	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, fbzbutton);
	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, ippde);
	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, ippnx);
	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, ippny);
	    cppsw_ph_type.registerDisabableGUI(disable_dispersion, ippnz);

	    cppsw_ph_type.registerDisabableGUI(disable_band, fbzbutton);

	    cppsw_ph_type.registerDisabableGUI(disable_dos, ippde);
	    cppsw_ph_type.registerDisabableGUI(disable_dos, ippnx);
	    cppsw_ph_type.registerDisabableGUI(disable_dos, ippny);
	    cppsw_ph_type.registerDisabableGUI(disable_dos, ippnz);

	}


	/**
	 * Turns an ordered k-point path, in which a point may recur, into input tables and the control
	 * file; dk is the target spacing used to size each segment.
	 */
	public void generateKpoints(Kpoint[] kpoints, double dk){

	    logger.debug("generating kpoints");

	    if(kpoints!=null){
		for(int i=0;i<kpoints.length;i++){
		    logger.debug("kpoint no. " + i + ": " + kpoints[i]);
		}
	    }

	    // Drops repeated points by equals while keeping first-seen order, so each distinct point
	    // gets exactly one row in special_points.
	    Vector vec = new Vector();
	    for(int i=0;i<kpoints.length;i++){
		if(vec.indexOf(kpoints[i])<0){
		    vec.addElement(kpoints[i]);
		}
	    }

	    InputInterfaceTable special_points = inputInterface.getInputInterfaceTable("phonon.special_points");
	    // Rows go in at positions 0..n-1 and are numbered 1..n in the no column; symmetry_lines
	    // refers to points by that number.
	    special_points.setTableIdentifiers(new String[]{"no","k1","k2","k3"});
	    special_points.initializeData();
	    for(int i=0;i<vec.size();i++){
		Kpoint kp = (Kpoint)vec.get(i);
		logger.debug("adding kpoint: " + kp);
		double[] kpoin = kp.getDouble();
		String[] data = {String.valueOf(i+1), String.valueOf(kpoin[0]),String.valueOf(kpoin[1]),String.valueOf(kpoin[2])};
		special_points.insertTableDataRow(data,i);
	    }
	    inputInterface.selectRoot();


	    PrintWriter writer = Utils.getPrintWriter(projdir + System.getProperty("file.separator") + phbandcontrol);
	    InputInterfaceTable symmetry_lines = inputInterface.getInputInterfaceTable("phonon.symmetry_lines");
	    symmetry_lines.setTableIdentifiers(new String[]{"k1","k2","num_division"});
	    symmetry_lines.initializeData();
	    // Running 1-based division index written to the control file; each segment's line spans
	    // sum to sum+div, so consecutive segments share their boundary index.
	    int sum = 1;				
	    double[][] reclat = PhaseUtils.getReciprocalLatticeFrom(inputInterface);
	    for(int i=0;i<kpoints.length-1;i++){
		// 1-based row numbers into special_points, found by looking up each end of the segment in
		// the deduplicated list.
		int k1 = vec.indexOf(kpoints[i])+1;
		int k2 = vec.indexOf(kpoints[i+1])+1;
		double distance = kpoints[i].getDistanceFrom(kpoints[i+1], reclat);
		int div = 5;
		try{
		    // Divisions are half the reciprocal-space distance over dk, truncated; e.g. distance
		    // 1.0 and dk 0.125 give (int)(0.5/0.125) = 4.
		    div = (int)(0.5*distance/dk);
		}catch(Exception e){
		    //ignore
		}
		// A segment shorter than 2*dk truncates to 0; forcing 1 keeps every segment with at least
		// one division.
		if(div==0) div = 1;
		int tmpsum = sum+div;
		String s1 = kpoints[i].getSymbol();
		String s2 = kpoints[i+1].getSymbol();
		// Control line format is start index, end index, start symbol, end symbol; e.g. divisions
		// 4 then 3 give "1 5 G X" and then "5 8 X L".
		if(writer!=null) writer.println(sum + " " + tmpsum + " " + s1 + " " + s2);
		sum = tmpsum;
		// Row i describes segment i, so a path of n points yields n-1 rows.
		symmetry_lines.insertTableDataRow(new String[]{String.valueOf(k1), String.valueOf(k2), String.valueOf(div)}, i);
	    }

	    if(writer!=null){
		writer.flush();
		writer.close();
	    }

	    inputInterface.selectRoot();
	}
	
	/**
	 * Only logs the given path; nothing is stored or written.
	 */
	public void saveInput(Kpoint[] kpoints, double deltak){
	    logger.debug("saving input"); 
	    for(int i=0;i<kpoints.length;i++){
		logger.debug("kpoint no. " + i + ": " + kpoints[i]);
	    }
	}


	/**
	 * Opens the FBZ viewer on the current reciprocal lattice and project directory, registering
	 * this panel as the generator the viewer calls back.
	 */
	private void bootFBZViewer(){
	    double[][] reclat = PhaseUtils.getReciprocalLatticeFrom(inputInterface);
	    FBZData data = new FBZData();
	    data.reciprocalLattice = reclat;
	    data.baseDir = projdir;
	    data.kpointGenerator = this;
	    new FBZ(data);
	}

	/**
	 * Rebuilds the path from the input tables rather than from the file argument: point
	 * coordinates from special_points, the chain of segments from symmetry_lines and the symbols
	 * from the control file. Returns null when either table is empty.
	 */
	public Kpoint[] getKpointsFrom(String file){

	    logger.debug("reading kpoints from file");

	    Kpoint[] kps = null;
	    Kpoint[] ret = null;

	    try{
		
		InputInterfaceTable special_points = inputInterface.getInputInterfaceTable("phonon.special_points");
		Vector data = special_points.getTableData();
		if(data==null||data.size()==0) return null;
		kps = new Kpoint[data.size()];

		// Maps the no column of special_points to its Kpoint, so the ids in symmetry_lines can be
		// resolved to points.
		HashMap map = new HashMap();

		for(int i=0;i<data.size();i++){
		    String[] strdata = (String[])data.get(i);
		    String ident = strdata[0];
		    float k1 = Float.parseFloat(strdata[1]);
		    float k2 = Float.parseFloat(strdata[2]);
		    float k3 = Float.parseFloat(strdata[3]);
		    kps[i] = new Kpoint(new float[]{k1,k2,k3});
		    map.put(ident, kps[i]);
		    logger.debug("read kpoint: " + kps[i]);
		}

		try{

		    InputInterfaceTable symmetry_lines = inputInterface.getInputInterfaceTable("phonon.symmetry_lines");
		    Vector symline = symmetry_lines.getTableData();
		    if(symline==null||symline.size()==0) return null;
		    // Path length is segments+1: ret[0] is the start of the first segment and ret[i+1] the
		    // end of segment i, which relies on each segment starting where the previous one
		    // ended.
		    ret = new Kpoint[symline.size()+1];
		    String[] firstData = (String[])symline.get(0);
		    ret[0] = (Kpoint)map.get(firstData[0]);
		    logger.debug("first k-point: " + ret[0]);

		    for(int i=0;i<symline.size();i++){
			String[] strdata = (String[])symline.get(i);
			String id2 = strdata[1];
			ret[i+1] = (Kpoint)map.get(id2);
			logger.debug("sym. line: " + strdata[0] + " " + strdata[1] + " " + strdata[2]);
			logger.debug("map.get(id2): " + ret[i+1]);
		    }

		    // restore the point symbols from the band control file
		    File controlfile = new File(projdir + System.getProperty("file.separator") + phbandcontrol);
		    if(controlfile.exists()){
			BufferedReader rd = Utils.getReader(controlfile.getAbsolutePath());
			String line = "";
			try{
			    int count = 0;
			    while((line=rd.readLine())!=null){
				String[] dat = line.trim().split("\\s+");
				String str = "";
				for(int i=0;i<dat.length;i++){
				    str += dat[i]+" ";
				}
				logger.debug("str: " + str);
				// Lines with fewer than four tokens are skipped; each used line gives the symbol
				// of ret[count], and the last expected line also gives the end symbol of the final
				// point, after which reading stops.
				if(dat.length>=4){
				    String ident = dat[2];
				    ret[count].setSymbol(ident);
				    count++;
				    if(count==symline.size()){
					ret[count].setSymbol(dat[3]);
					break;
				    }
				}
			    }
			}catch(IOException ioe){
			    ioe.printStackTrace();
			}
			try{
			    rd.close();
			}catch (IOException ioe) {}
		    }

		}catch(Exception exc){
		    // Errors while reading the lines or the control file are printed, and whatever part of
		    // the path was filled is still returned.
		    exc.printStackTrace();
		}

		logger.debug("final kpoints: ");
		for(int i=0;i<ret.length;i++){
		    logger.debug("no. " + i + " : " + ret[i]);
		}

	    }catch(NumberFormatException e){
		e.printStackTrace();
	    }catch(ArrayIndexOutOfBoundsException aobe){
		aobe.printStackTrace();
	    }

	    return ret;
	}
    }
}
