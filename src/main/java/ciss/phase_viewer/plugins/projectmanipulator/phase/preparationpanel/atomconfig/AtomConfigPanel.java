/*
 * Swing panel for editing the structure block of an input held in an InputInterface: the length
 * unit, the unit cell in one of two schemes, the coordinate system and the atom table, plus
 * import, export and viewer launches. The tables edit the input directly; whenever values must be
 * converted, createCoords or toCoords builds a fresh AtomCoords from the two cell table models and
 * the atom entries, converts it, and writes it back through atomCoords2InputInterface and doCell.
 * The coords field is replaced on each rebuild, and oldunit and iscartOld keep the previous combo
 * selections so the auto-convert handlers know the source of a conversion. init must run the
 * builders in its fixed order, since later steps read the tables, combos and arrays that earlier
 * ones create.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.acviewer.ACVCaller;
import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.acviewer.fbz.FBZData;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomEditor;
import ciss.phase_viewer.atomcoord.AtomEvent;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.AtomListener;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.io.Exportable;
import ciss.phase_viewer.atomcoord.io.Importable;
import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.CoordsViewerBooter;
import ciss.phase_viewer.common.ElementInfo;
import ciss.phase_viewer.common.MyMessageBox;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceBlockChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceBlockChangeListener;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhaseUnit;
import ciss.phase_viewer.primitiveguis.ExportButton;
import ciss.phase_viewer.primitiveguis.ImportButton;
import ciss.phase_viewer.primitiveguis.tableforinputinterface.TableForInputInterface;
import ciss.phase_viewer.primitiveguis.tableforinputinterface.TableModelForInputInterface;
import ciss.phase_viewer.primitiveguis.tableforinputinterface.TableRightClickListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * The panel is its own listener for table, action and popup-menu events, input-interface changes,
 * atom-editor results, right-clicks in the table, and viewer, import and export callbacks.
 */
public class AtomConfigPanel extends JPanel implements
		TableModelListener,
		ActionListener,
		PopupMenuListener,
		InputInterfaceEntryChangeListener,
		InputInterfaceBlockChangeListener,
		AtomListener,
		TableRightClickListener,
		ACVCaller,
		Importable,
		Exportable {
	
	static private Logger logger = Logger.getLogger(
			AtomConfigPanel.class.getName());

	private InputInterface inputInterface;
	private ChoicePanelPhase p_coord;
	private String [] coordsys;
	private MyMessageBox mbox;
	private boolean validcell = true;
	/**
	 * Current working coordinates. Most handlers replace this with a new instance built from the
	 * tables instead of updating it in place.
	 */
	private AtomCoords coords;
	private JComboBox p_cell_scheme;
	/**
	 * Index of the selected cell scheme: 0 for a/b/c vectors, 1 for a,b,c,alpha,beta,gamma. It
	 * indexes tfcell and tblmod_cell.
	 */
	private int icellscheme;
	private JScrollPane [] scr;
	private JPanel [] pane;
	private String [] inputSpecs0;
	private String [] inputSpecs1;
	/**
	 * Paths of the vector-scheme entries, each split on dots, for example
	 * {"structure","unit_cell","a_vector"}; updateInputInterface walks them block by block.
	 */
	private Vector fullNameVector0;
	private Vector fullNameVector1;
	private JPanel p_cell;
	/**
	 * Cell table models indexed by scheme; filled by createCellPanel and read by createCoords,
	 * toCoords, bootFBZViewer and getCoordsToExport.
	 */
	private TableModel [] tblmod_cell = new TableModel [2];
	private JCheckBox cbautoconvert; // this is for cell scheme
	private JCheckBox cbautoconvertCoordSys; // this is for atom coords
	private JCheckBox cbautoconvertLength; // this is for length unit
	private TableForInputInterface [] tfcell = new TableForInputInterface [2];
	private TableForInputInterface tfatom;
	private JComboBox cpViewer;
	private ChoicePanelPhaseUnit unitchoice;
	private String atomtag = StringConstants.phase_atom_tag;
	private int unitOld = 0;
	/**
	 * The order is relied on by index: autoConvertUnit and convAtomCoords map index 0 and 1 to
	 * BOHR, index 2 to ANGSTROM and index 3 to NM.
	 */
	private String [] unitChoice = new String [] {
			ConstParameters.NO_SELECTION,
			"bohr",
			"angstrom",
			"nm",
	};

	/**
	 * Unit combo index from before the latest change, read by autoConvertUnit and
	 * autoConvertCoordSys as the source unit of a conversion.
	 */
	private int oldunit = 0;
	private JButton fbzbutton;
	
	public AtomConfigPanel (
		InputInterface inputInterface,
		AtomCoords coords) {
		this.inputInterface = inputInterface;
		this.coords = coords;
		init();
	}

	/**
	 * Builders run top to bottom: the cell tables must exist before createAtomConfigPanel hands
	 * their models to coords, and createButtons creates p_coord and coordsys, which createCoords
	 * reads at the end.
	 */
	private void init () {
		setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
		
		createUpperPanel ();
		createCellPanel();
		createAtomConfigPanel ();
		createButtons ();
		// post must follow createCellPanel, because selecting a scheme runs updateTableCell, which
		// needs p_cell and the path vectors.
		post ();

		inputInterface.addInputInterfaceEntryChangeListener(this);
		inputInterface.addInputInterfaceBlockChangeListener(this);
		createCoords();
	
	}

	private void post () {
		// JComboBox fires an action event from setSelectedIndex even when the index does not
		// change, so this line always runs the scheme listener and puts the vector table into
		// p_cell.
		p_cell_scheme.setSelectedIndex (0);
		// Builds a mask in which only the first column is set. If the parameter table reports data
		// under that mask, the a,b,c,alpha,beta,gamma scheme is selected.
		boolean [] btmp = new boolean [tfcell [1].getColumnCount ()];
		btmp [0] = true;
		for (int i = 1; i < tfcell [1].getColumnCount (); i ++) {
			btmp [i] = false;
		}
		if (tfcell [1].hasData (btmp)) {
			p_cell_scheme.setSelectedIndex (1);
		}
	}
	
	private void createUpperPanel () {
		JPanel p = new JPanel ();
		p.setLayout (new BoxLayout (p, BoxLayout.X_AXIS));
		


		/*
		 * length unit panel
		 * 
		 */
		// unit cell.

		final String struc = "structure.";
		String [] unitspec;
		// One unit selector drives both the unit_cell and the atom_list unit entries, so cell and
		// atoms always share a length unit.
		unitspec = new String [] {
				struc + "unit_cell.units",
				struc + "atom_list.atoms.units"
		};
		JPanel punit = new JPanel ();
		punit.setLayout (new BoxLayout (punit, BoxLayout.X_AXIS));
		punit.setBorder (new TitledBorder ("length unit"));
		unitchoice = new ChoicePanelPhaseUnit(
				unitspec, inputInterface, null, unitChoice, this);
		JPanel pch = new JPanel ();
		pch.add (unitchoice);
		punit.add (pch);

		/*
		 * this is for length
		 *
		 */
		unitchoice.getComboBox ().addActionListener (
				new ActionListener () {
					// Order matters: autoConvertUnit reads oldunit as the source unit, so oldunit
					// may only be updated after the conversion.
					public void actionPerformed (ActionEvent arg0) {
						if (cbautoconvertLength.isSelected ()) {
							autoConvertUnit ();
						}
						oldunit = unitchoice.getComboBox ().getSelectedIndex ();
					}
				}
		);
		oldunit = unitchoice.getComboBox ().getSelectedIndex ();



		/*
		 * this is for length
		 *
		 */
		cbautoconvertLength = new JCheckBox ("convert");
		punit.add (pch);
		punit.add (cbautoconvertLength);

		p.add (punit);
		
		/*
		 * cell scheme
		 * 
		 */
		JPanel pcellscheme = new JPanel ();
		pcellscheme.setLayout (new BoxLayout (pcellscheme, BoxLayout.X_AXIS));
		pcellscheme.setBorder (new TitledBorder ("cell scheme"));

		cbautoconvert = new JCheckBox ("convert");
		
		String [] cell_scheme = new String [] {
				"a_vector,b_vector,c_vector",
				"a,b,c,alpha,beta,gamma",
		};
		p_cell_scheme = new JComboBox (cell_scheme);

		p_cell_scheme.addActionListener (
				new ActionListener () {
					public void actionPerformed (ActionEvent e) {
						// icellscheme is set first because updateTableCell uses it to choose which
						// table to show.
						icellscheme = p_cell_scheme.getSelectedIndex ();
						logger.debug (
								"changing cell scheme to no. " + icellscheme);
	
						// The conversion runs before the table swap, so the table that becomes
						// visible already holds the converted values.
						if (cbautoconvert.isSelected ()) {
							autoConvert ();
						}
						updateTableCell ();
					}
				}
		);
				
		pcellscheme.add (p_cell_scheme);
		pcellscheme.add (cbautoconvert);
		JButton fbzbtn = new JButton ("Brillouin zone");
		fbzbtn.addActionListener (e -> bootFBZViewer ());
		pcellscheme.add (fbzbtn);
		JPanel pcelltmp = new JPanel ();
		pcelltmp.add (pcellscheme);
		p.add (pcelltmp);
		add (p);
	}

	/**
	 * Rebuilds the cell of the current coords from both cell tables, asks for the reciprocal
	 * lattice, and opens the Brillouin-zone viewer with it. The base directory is the folder of
	 * the input file. A null lattice is logged and nothing opens.
	 */
	private void bootFBZViewer () {
		coords.createCellFromTableModel (tblmod_cell);
		double [][] rlat = coords.getReciprocalLattice (inputInterface);
		if (rlat == null) {
			logger.error ("invalid lattice...");		
			return;
		}
		FBZData fbzdata = new FBZData ();
		fbzdata.reciprocalLattice = rlat;
		fbzdata.baseDir = new File (inputInterface.getFileName ()).getParent ();
		fbzdata.bravaisLattice = coords.getBravaisLattice ();
		new FBZ (fbzdata);
	}

	/**
	 * True when the coordinate-system combo last showed "cartesian"; autoConvertCoordSys uses it
	 * as the source system.
	 */
	private boolean iscartOld = false;
	/**
	 * Scroll pane around the atom table; selectAtomTableRow moves its viewport.
	 */
	private JScrollPane scrPane;
	private JTextField textselect;
	
	/**
	 * Rebuilds coords from the tables, tags them with the previous unit and coordinate system (the
	 * values have not been converted yet), converts to the newly selected system and writes atoms
	 * and cell back. CARTESIAN is the target for "cartesian" and INTERNAL otherwise, the same mapping
	 * convAtomCoords logs.
	 */
	private void autoConvertCoordSys () {


		boolean cartNow = false;
		// Index 2 of coordsys is "cartesian".
		if (p_coord.getComboBox ().getSelectedIndex () == 2) {
			cartNow = true;
		}
	

		createCoords();
		// Marks the rebuilt coords with the previous unit and system, because the table values
		// have not been converted yet.
		this.coords.setUnit (oldunit);

		this.coords.isCart (iscartOld);

		int conv = AtomCoords.INTERNAL;
		if (cartNow) {
			conv = AtomCoords.CARTESIAN;
		}
		coords.convert (conv, AtomCoords.KEEP);
		this.coords.atomCoords2InputInterface (
				this.inputInterface,
				atomtag);
		doCell (coords);
		tfatom.updateAll ();
	}

	/**
	 * Converts the table values from oldunit to the newly selected unit and writes atoms and cell
	 * back. Unit index to target code: 0 (no selection) and 1 (bohr) give BOHR, 2 gives ANGSTROM,
	 * 3 gives NM, the same mapping as convAtomCoords.
	 */
	private void autoConvertUnit () {
		// Example: with oldunit 1 (bohr) and the combo now at 2, the coords are tagged bohr and
		// converted to ANGSTROM, keeping the current coordinate system.
		createCoords();
		boolean iscart = false;
		
		if (p_coord.getComboBox ().getSelectedIndex () == 2) {
			iscart = true;
		}	

		this.coords.isCart (iscart);

		this.coords.setUnit (oldunit);
		int newunit = 
				unitchoice.getComboBox ().getSelectedIndex ();
		
		int conv = AtomCoords.ANGSTROM;
		if (newunit == 0 || newunit == 1) {

			conv = AtomCoords.BOHR;
		}
		if (newunit == 3) {
			conv = AtomCoords.NM;
		}
		coords.convert (AtomCoords.KEEP, conv);
		// Only logs each converted atom; the list itself is not changed here.
		AtomList list = coords.getAtomList ();
		for (int i = 0; i < list.size (); i ++) {
			logger.debug (list.getAtomAt (i));
		}
		this.coords.atomCoords2InputInterface (
				this.inputInterface,
				atomtag);
		doCell (coords);
		// The atom table is only repainted here, while autoConvertCoordSys calls updateAll on it.
		tfatom.revalidate ();
		tfatom.repaint ();
	}

	/**
	 * Builds a new AtomCoords from the cell tables and the atom entries, tagged with the selected
	 * unit index and with cartesian only when "cartesian" is selected; every other choice,
	 * including no selection, counts as internal.
	 */
	private void createCoords () {
		coords = new AtomCoords ();
		coords.createCellFromTableModel (tblmod_cell);
		coords.inputInterface2AtomCoords (inputInterface, atomtag);
		int choi = unitchoice.getComboBox ().getSelectedIndex ();
		coords.setUnit (choi);
		String cart = (String) p_coord.getComboBox ().getSelectedItem ();
		if (cart.equals (coordsys [2])) {
			coords.isCart (true);
		}
		else {
			coords.isCart (false);
		}
	}
	
	/**
	 * this method is called when unit_cell is converted from
	 * (a, b, c, alpha, beta, gamma) scheme to to the
	 * (a_vector, b_vector, c_vector) scheme
	 *
	 */
	private void autoConvert () {

		toCoords ();
		createCoords();

		// The target scheme is the newly selected combo index. A failed conversion is only logged,
		// and the tables are still written from whatever cells the coords hold.
		if (! coords.convertCell (p_cell_scheme.getSelectedIndex ()) ) {
			logger.warn ("failed to convert cell");
		}

		// Writes at most ten fraction digits and drops trailing zeros, so 1.50000 appears as
		// "1.5".
		DecimalFormat dformat = new DecimalFormat ("#.##########");
		
		Cell cellvec = coords.getCell (0);
		Cell cellabc = coords.getCell (1);
		try {
			if (cellvec != null) {
				String [][] dat = cellvec.getCell ();
				for (int i = 0; i < 3; i ++) {
					for (int j = 0; j < 3; j ++) {
						// Column 0 is skipped; vector component j of row i goes to column j + 1.
						tblmod_cell [0].setValueAt (
								dformat.format (
										Double.parseDouble (
												dat [i][j]
										)
								), i, j + 1
						);
					}
				}
			}

			if (cellabc != null) {
				String [][] dat = cellabc.getCell ();
				int count = 0;
				// The 2x3 parameter array is flattened row by row into the single row of the
				// parameter table: dat[0][0..2] fill columns 1 to 3 and dat[1][0..2] fill columns
				// 4 to 6.
				for (int i = 0; i < 2; i ++) {
					for (int j = 0; j < 3; j ++) {

						tblmod_cell [1].setValueAt (
								dformat.format (
										Double.parseDouble (
												dat [i][j])), 0, count + 1);
						count ++;
					}
				}
			}
		} catch (NumberFormatException e) {
			logger.error ("enter a double value for cell parameters.");
			e.printStackTrace ();
		}
	}

	private void createAtomConfigPanel () {
		String [] atmtable = {
				this.atomtag,
		};
		// Registers the AtomCoords given to the constructor; instances that later replace the
		// coords field are not registered here.
		this.inputInterface.addInputInterfaceEntryChangeListener (
				this.coords);
		
		JPanel p_atom_all = new JPanel ();
		p_atom_all.setLayout (new BoxLayout (p_atom_all, BoxLayout.Y_AXIS));
	
		int [] map = new int [] {0, 1, 2, 3, 4};
		tfatom = new TableForInputInterface (
				atmtable,
				inputInterface,
				map, this);
		JPanel panelAtom = new JPanel ();
		panelAtom.setLayout(new BoxLayout(panelAtom, BoxLayout.Y_AXIS));

		panelAtom.add (tfatom.getPanel ());
		scrPane = new JScrollPane ();
		scrPane.getViewport ().setView (tfatom.getPanel ());
		scrPane.setPreferredSize (new Dimension (500, 150));
		scrPane.getVerticalScrollBar ().setUnitIncrement (20);

		p_atom_all.add (scrPane);

		p_atom_all.setBorder (new TitledBorder ("atomic coordinates"));
		add (p_atom_all);
		// Links the coords to the atom table model and both cell models, which is why
		// createCellPanel has to run first.
		coords.setModels (tfatom.getModel (), tblmod_cell);

		tfatom.addTableRightClickListener (this);
	}

	private void createButtons () {
		JPanel p = new JPanel ();
		p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
		JPanel p_strbtn = new JPanel ();
		p_strbtn.setLayout (new FlowLayout (FlowLayout.CENTER));
		
		p_strbtn.setLayout (new BoxLayout (p_strbtn, BoxLayout.X_AXIS));
		ImportButton imp2 = new ImportButton (
				"Import",
				this,
				this);
		
		ExportButton exp = new ExportButton (
				"Export",
				this,
				this);
		JButton btn = new JButton ("from PHASE input");

		p_strbtn.add (imp2);
		p_strbtn.add (exp);
		p_strbtn.add (btn);
		btn.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				chooser ();
			}
		});
			
		// Index 2 must stay "cartesian": createCoords, toCoords, convAtomCoords and the combo
		// listeners compare against coordsys[2] or test index 2.
		coordsys = new String [] {
				ConstParameters.NO_SELECTION,
				"internal",
				"cartesian",			
		};

		String [] csspec;
		csspec = new String [] {
				"structure.atom_list.coordinate_system"
		};
		JPanel pcoordsys = new JPanel ();
		pcoordsys.setLayout (new BoxLayout (pcoordsys, BoxLayout.X_AXIS));
		pcoordsys.setBorder (new TitledBorder ("coordinate system"));
		p_coord = new ChoicePanelPhase(
				csspec, inputInterface, null, coordsys, this);
		p_coord.setLayout (new FlowLayout ());
		p_coord.getComboBox ().addActionListener (
				new ActionListener () {
					// autoConvertCoordSys reads iscartOld as the source system, so iscartOld is
					// updated only after it returns.
					public void actionPerformed (ActionEvent e) {
						if (cbautoconvertCoordSys.isSelected ()) {
							autoConvertCoordSys ();
						}
						coords.isCart (
								coordsys [p_coord.getComboBox ()
								.getSelectedIndex ()].equals (
								coordsys [2]));
						logger.debug ("isCart: " + coords.isCart ());
						iscartOld = p_coord.getComboBox ().getSelectedIndex () == 2;
						}
					}
				);
		// Sets the initial cartesian flag from the value loaded into the combo, before any user
		// change.
		coords.isCart (coordsys [p_coord.getComboBox ().getSelectedIndex ()].equals (
				coordsys [2]));

		cbautoconvertCoordSys = new JCheckBox ("convert");
		pcoordsys.add (p_coord);
		pcoordsys.add (cbautoconvertCoordSys);

		iscartOld = p_coord.getComboBox ().getSelectedIndex () == 2;
		p_strbtn.add (pcoordsys);

		JPanel viewerPanel = new JPanel ();
		


		viewerPanel.setBorder (new TitledBorder ("view configuration"));

		JButton viewerbtn = new JButton ("View");
		String [] viewerChoice = new String [] {
				"internal viewer",
				"BioStationViewer",
		};
		cpViewer = new JComboBox (viewerChoice);
		viewerPanel.add (viewerbtn);

		p_strbtn.add (viewerPanel);
		p.add (p_strbtn);
		
		viewerbtn.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				bootViewerBooter ();
			}
		});
		
		
		textselect = new JTextField (7);
		JButton btnselect = new JButton ("select");
		JPanel pselect = new JPanel ();
		pselect.setLayout (new BoxLayout (pselect, BoxLayout.X_AXIS));
		pselect.add (textselect);
		pselect.add (btnselect);
	
		btnselect.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				// Blank input is ignored. Otherwise the text must pass Utils.isNumber before it is
				// parsed as a 1-based row number.
				String rowText = textselect.getText ();
				if (rowText == null) {
					return;
				}
				if (rowText.trim ().length () == 0) {
					return;
				}

				if (Utils.isNumber(rowText) == false) {
					logger.error ("enter a positve integer.");
					return;
				}
				 
				selectAtomTableRow (
						tfatom.getLocation (),
						Integer.parseInt (rowText));
			}
		});

		// Edit button for a selected atom.
		JButton btneditatom = new JButton ("edit");
		btneditatom.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				// getSelectedRow returns -1 when no row is selected, so the editor opens only for
				// a real row.
				int row = tfatom.getSelectedRow (); 
				if (row >= 0) {
					bootAtomEditor (row);					
				}
				else {
					logger.info ("no atom selected.");
				}
			}
		});
		
		// delete a selected atom.
		JButton btnremove = new JButton ("remove");
		btnremove.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				removeSelectedAtom ();
			}
		});

		JButton btnadd = new JButton ("add atom");
		btnadd.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				addNewAtom ();
			}
		});
		
		JPanel paneledit = new JPanel ();
		paneledit.setLayout (new BoxLayout (paneledit, BoxLayout.X_AXIS));
		paneledit.setBorder (new TitledBorder ("edit atomic configuration"));
		paneledit.add (pselect);
		paneledit.add (btneditatom);
		paneledit.add (btnadd);
		paneledit.add (btnremove);
		p.add (paneledit);
		
		this.add (p);
	}
	
	public void inputInterfaceBlockChanged(
		InputInterfaceBlockChangeEvent e) {
	}	

	/**
	 * Parses the chosen file with the PHASE table spec and swaps its "structure" block into this
	 * input under the root. The whole panel is then rebuilt with init, so every table and combo
	 * rereads the new block. Cancelling the dialog changes nothing.
	 */
	private void chooser () {
	
		ChaseFileChooser chooser = new ChaseFileChooser (
				"input",
				true);

		chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);

		int state = chooser.showDialog (
			this,
			"open");
		if (state == ChaseFileChooser.APPROVE_OPTION){
			String path = chooser.getSelectedFile ().getAbsolutePath ();
			DataManager manager = new DataManager (
					path,
					PhaseConstants.TABLESPEC,
					false
					);
			manager.parse ();
			InputInterface inputFrom = manager.getInputInterface ();
			inputInterface.swapBlock (
					InputInterface.__ROOT__,
					"structure",
					inputFrom,
					this);
			this.removeAll ();
			this.init ();
			this.revalidate ();
		}
		else return;
	}	

	private void bootViewerBooter () {
		// need to convert the 'structure' block to the AtomCoords.
		// Get the AtomList...

		String parentDir = new File (inputInterface.getFileName ()).getParent ();
		Vector cv = new Vector ();
		// The viewer gets the coordinates converted to cartesian angstrom by toCoords.
		toCoords ();
		cv.addElement (coords);
		logger.debug ("at bootViewerBooter()");
		// The second argument is the negation of BravaisLattice.isBravais for this input; the
		// resulting lattice, if any, receives the same isBravais flag.
		coords.createBravaisLattice (
				inputInterface, !BravaisLattice.isBravais (inputInterface));
		BravaisLattice bl = coords.getBravaisLattice ();
		if (bl != null) {
			bl.isBravais (BravaisLattice.isBravais (inputInterface));
		}
		if (bl == null) {
			logger.error ("blat is null.");
		}
		else {
			logger.debug ("blat is not null.");
		}
		ACVData acvdata = new ACVData (
				this,
				cv,
				parentDir,
				inputInterface,
				atomtag);
		acvdata.setBravaisLattice (bl);
		CoordsViewerBooter cvb = new CoordsViewerBooter (
				acvdata,
				cpViewer.getSelectedIndex ());
		try {
			// Exceptions from the viewer are printed and not rethrown, so the ignore flags below
			// are refreshed either way.
			cvb.boot ();
		} catch (Exception e) {
			e.printStackTrace ();
		}

		// refresh the ignore flags of the cell entries after
		// coming back from the CoordsViewer.
		updateInputInterface ();
	}

	// bring up the atom editing tool to add new atoms...
	private void addNewAtom () {
		// The new atom reaches the input through atomStateChanged, since this panel is the
		// editor's listener.
		AtomEditor editor = new AtomEditor (
				inputInterface.getInputInterfaceTableSpecManager ()
				.getTableSpec (atomtag).getTableColumns (),
				"edit attributes for new atom",
				new Dimension (400, 250));
		editor.addAtomListener (this);
	}
	
	/**
	 * This method removes the atoms selected in the atom table.
	 *
	 */
	private void removeSelectedAtom () {
		// remove the selected
		int [] rows = tfatom.getSelectedRows ();
		if (rows == null) return;
		// Rows are removed from the highest index down, so each removal leaves the lower indices
		// still to be removed unchanged. For example, with rows {1, 3} selected, row 3 goes first
		// and then row 1.
		for (int i = rows.length - 1; i >= 0; i --) {
			int targetRow = rows [i];
			( (DefaultTableModel) tfatom.getModel ()).removeRow (targetRow);
		}
	}

	/**
	 * Atom editor whose remove action deletes the atoms selected
	 * in the atom table.
	 * 
	 */
	class AtomEditorTable extends AtomEditor {
		private Logger logger = Logger.getLogger (AtomEditorTable.class.getName ());
		AtomEditorTable (InputInterfaceTableColumns[] columns, Atom atom,
				boolean newAtom, int atomIndex, String title,
				Dimension dimension) {
			super (columns, atom, newAtom, atomIndex, title, dimension);
		}

		AtomEditorTable (InputInterfaceTableColumns[] columns,
				String title,
				Dimension dimension) {
			super (columns, title, dimension);
		}

		/**
		 * Overrides the editor's remove action: it deletes the rows selected in the atom table,
		 * not only the atom being edited, and then closes the editor.
		 */
		protected void removeSelected() {
				removeSelectedAtom ();
				dispose ();
		}
	}

	/**
	 * Like createCoords, but also converts to CARTESIAN in ANGSTROM, which is the form handed to
	 * the viewer.
	 */
	private void toCoords () {
		coords = new AtomCoords ();
		coords.createCellFromTableModel (tblmod_cell);
		coords.inputInterface2AtomCoords (inputInterface, atomtag);
		int choi = unitchoice.getComboBox ().getSelectedIndex ();
		coords.setUnit (choi);
		String cart = (String) p_coord.getComboBox ().getSelectedItem ();
		if (cart.equals (coordsys [2])) {
			coords.isCart (true);
		}
		else {
			coords.isCart (false);
		}
		coords.convert(
				AtomCoords.CARTESIAN,
				AtomCoords.ANGSTROM);
	}

	private void createCellPanel() {

		JPanel p_cell_all = new JPanel ();
		p_cell_all.setLayout (new BoxLayout (p_cell_all, BoxLayout.Y_AXIS));

		p_cell = new JPanel ();
		p_cell.setLayout (new BoxLayout (p_cell, BoxLayout.X_AXIS));
		
		final String uncell = "structure.unit_cell.";
		inputSpecs0 = new String [] {
				uncell + "a_vector",
				uncell + "b_vector",
				uncell + "c_vector",
		};

		inputSpecs1 = new String [] {
				uncell + "a",
				uncell + "b",
				uncell + "c",
				uncell + "alpha",
				uncell + "beta",
				uncell + "gamma",
		};
	
		// Splitting on an escaped dot turns "structure.unit_cell.alpha" into
		// {"structure","unit_cell","alpha"}: the first parts name blocks and the last names the
		// entry.
		fullNameVector0 = new Vector ();

		for (int i = 0; i < inputSpecs0.length; i ++) {
			String inp = inputSpecs0 [i];
			logger.debug ("inp: " + inp);			
			String [] fullName = inp.split("\\.");
			fullNameVector0.addElement(fullName);
		}

		fullNameVector1 = new Vector ();

		for (int i = 0; i < inputSpecs1.length; i ++) {
			String inp = inputSpecs1 [i];
			logger.debug ("inp: " + inp);			
			String [] fullName = inp.split("\\.");
			fullNameVector1.addElement(fullName);
		}

		String [] tmp = new String [] {"structure.unit_cell"};

		// Both tables show the same "structure.unit_cell" block; the last argument selects the
		// scheme, 0 for vectors and 1 for a,b,c,alpha,beta,gamma.
		tfcell [0] = new TableForInputInterface (
				tmp, inputInterface, null, this, 0);
		tfcell [1] = new TableForInputInterface (
				tmp, inputInterface, null, this, 1);

		tfcell [0].revalidate ();
		tfcell [1].revalidate ();
		tfcell [0].repaint ();
		tfcell [1].repaint ();

		scr = new JScrollPane [2];
		pane = new JPanel [2];

		for (int i = 0; i < 2; i ++) {
			tblmod_cell [i] = tfcell [i].getModel ();
		}
		p_cell_all.add (p_cell);
		p_cell_all.setBorder (new TitledBorder ("cellvector"));
		
		add (p_cell_all);

	}
		
	private Font cellFont = new Font ("Serif", Font.PLAIN, 10);

	/**
	 * The source must be a Command; any other source throws ClassCastException. The same holds for
	 * actionPerformed and popupMenuWillBecomeVisible. The element_list then follows the atoms.
	 */
	public void tableChanged(TableModelEvent e) {
		Command command = (Command) e.getSource ();
		command.execute (e);
		ElementInfo.updateElement (inputInterface);
	}
	
	public void actionPerformed(ActionEvent e) {
		Command command = (Command) e.getSource ();
		command.execute (e);
	}
	
	public void popupMenuCanceled(PopupMenuEvent e) {}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		Command command = (Command) e.getSource ();
		command.execute (e);
	}
	
	private void updateTableCell () {
		// Returns early if the cell panel is not built yet. Otherwise it shows the table of the
		// current scheme and resets which cell entries are ignored.
		if (p_cell == null) return;
		p_cell.removeAll ();
		p_cell.add (tfcell [icellscheme].getPanel ());
		updateInputInterface ();
		this.revalidate ();
	}

	/**
	 * Exactly one scheme is active at a time: when scheme 1 is selected, the three vector entries
	 * are flagged ignoreMe, and when scheme 0 is selected, the six parameter entries are. For each
	 * path, the walk starts at the root, selects every block but the last name, and fetches the
	 * last name as a primitive entry. A block that cannot be selected is only logged, and the
	 * lookup continues from the current block.
	 */
	private void updateInputInterface () {
		// scheme 0

		for (int i = 0; i < fullNameVector0.size (); i ++) {
			inputInterface.selectRoot ();
			String [] fullName = (String [])(fullNameVector0.get (i));
			for (int j = 0; j < fullName.length - 1; j ++) {
				String ident = fullName [j];
				if (inputInterface.selectBlock (ident) == false) {
					logger.debug (
							"couldn't select block: " + ident);
				}
				else {
					logger.debug ("selected block: " + ident);
				}
			}
			InputInterfacePrimitiveEntry entry = inputInterface.getPrimitiveEntry (
					fullName [fullName.length - 1]);
			if (p_cell_scheme.getSelectedIndex () == 1) {
				entry.ignoreMe (true);
			}
			else {
				entry.ignoreMe (false);
			}
			// Returns to the root so the next path, and later callers, start from a known
			// position.
			inputInterface.selectRoot ();
		}

		// scheme 1
		for (int i = 0; i < fullNameVector1.size (); i ++) {
			inputInterface.selectRoot ();
			String [] fullName = (String [])(fullNameVector1.get (i));
			for (int j = 0; j < fullName.length - 1; j ++) {
				String ident = fullName [j];
				if (inputInterface.selectBlock (ident) == false) {
					logger.debug (
							"couldn't select block: " + ident);
				}
				else {
					logger.debug ("selected block: " + ident);
				}
			}
			InputInterfacePrimitiveEntry entry = inputInterface.getPrimitiveEntry (
					fullName [fullName.length - 1]);
			if (p_cell_scheme.getSelectedIndex () == 0) {
				entry.ignoreMe (true);
			}
			else {
				entry.ignoreMe (false);
			}
			inputInterface.selectRoot ();
		}

	}

	public void inputInterfaceEntryChanged(
		InputInterfaceEntryChangeEvent e) {
	}

	public void inputInterfaceInitializing() {}

	public void inputInterfaceInitialized() {}

	// atom listener: the atom of an editor replaces its row, or is added (index -1)
	public void atomStateChanged(AtomEvent e) {
		// Rebuilds from the tables so edits made since the last rebuild are kept. Index -1 appends
		// the atom; any other index replaces that row, passing false as the third argument.
		createCoords ();
		if (e.getIndex () < 0) coords.getAtomList ().addAtom (e.getAtom ());
		else coords.getAtomList ().replaceAtomAt (e.getIndex (), e.getAtom (), false);
		coords.atomCoords2InputInterface (inputInterface, atomtag);
		// The element list is updated after the atoms are written, so a new element shows up there
		// too.
		ElementInfo.updateElement (inputInterface);
		tfatom.updateAll ();
	}

	/**
	 * Handles the "edit", "delete", "select" and "new" commands; any other command string is
	 * ignored. Rows are found from the click point.
	 */
	public void tableRightClicked(Point point, String command) {
		if (command.equals ("edit")) {
			bootAtomEditor (tfatom.rowAtPoint (point));
		}
		else if (command.equals ("delete")) {
			( (DefaultTableModel) tfatom.getModel ()).removeRow (
					tfatom.rowAtPoint (point));
		}
		else if (command.equals ("select")) {
			String res = JOptionPane.showInputDialog (
					Desk.getDesktop(),
					"enter a row number", "row selection",
					JOptionPane.INFORMATION_MESSAGE);
			if (Utils.isNumber (res) == false) {
				logger.error ("enter a positve integer.");
				return;
			}
			selectAtomTableRow (point, Integer.parseInt (res));
		}

		else if (command.equals ("new")) {
			// "new" opens the editor seeded with the atom of the clicked row and marked as new.
			bootAtomEditor (tfatom.rowAtPoint (point), true);
		}
	}

	private void bootAtomEditor (int row) {
		bootAtomEditor (row, false);
	}

	private void bootAtomEditor (int row, boolean newAtom) {
		// Reads the row's atom from the input, not from the coords field, so the editor always
		// starts from the current table values.
		Atom atom = coords.inputInterface2Atom (
				inputInterface,
				this.atomtag,
				row);
		logger.debug (atom);
		AtomEditorTable editor = new AtomEditorTable (
				inputInterface.getInputInterfaceTableSpecManager ()
				.getTableSpec (atomtag).getTableColumns (),
				atom,
				newAtom, row,
				"edit attributes for this atom",
				new Dimension(400, 250));
		editor.addAtomListener(this);
	}

	/**
	 * @param point in respect to the scrollPane
	 * @param num row number, counted from 1
	 */
	private void selectAtomTableRow (Point point, int num) {
		int old = tfatom.rowAtPoint (point);
		// 0 is treated as 1, and a number above the row count is rejected.
		if (num == 0) num = 1;
		if (num > tfatom.getRowCount ()) {
			logger.error ("exceeded max. row number.");
			return;
		}
		tfatom.setRowSelectionInterval (num - 1, num - 1);
		int rowHeight = tfatom.getRowHeight ();
		// Scrolls by the row distance from the clicked row. Example: rows of 16 pixels, a click on
		// row 2 and row 10 selected give an offset of 128, so the view moves 128 pixels below the
		// click point.
		int offset = rowHeight * (tfatom.getSelectedRow () - old);
		Point newPoint = new Point (point.x, point.y + offset);
		scrPane.getViewport ().setViewPosition (newPoint);
		revalidate ();
	}

	/**
	 * Drops the atoms flagged to be ignored on save, tags the coords as cartesian in unit index 2
	 * (angstrom in unitChoice), then converts them to the system and unit chosen in the panel. So
	 * the incoming coordinates are treated as cartesian angstrom. Example: unit index 3 with
	 * "internal" gives convert(INTERNAL, NM). Any unit index outside 0 to 3 leaves the target at
	 * 0.
	 */
	private void convAtomCoords (AtomCoords cds) {
		cds.removeIgnoreOnSaveAtoms ();
		int unit = unitchoice.getComboBox ().getSelectedIndex ();

		int to_unit = 0;
		if (unit == 1 || unit == 0) {
			to_unit = AtomCoords.BOHR;
		}
		else if (unit == 2) {
			to_unit = AtomCoords.ANGSTROM;
		}
		else if (unit == 3) {
			to_unit = AtomCoords.NM;
		}

		int to_coordsys = 0;
		String cart = (String) p_coord.getComboBox ().getSelectedItem ();
		if (cart.equals (coordsys [2])) {
			to_coordsys = AtomCoords.CARTESIAN;
			logger.debug ("transforming to 'cartesian' coordinates");
		}
		else {
			to_coordsys = AtomCoords.INTERNAL;
			logger.debug ("transforming to 'internal' coordinates");
		}
		cds.isCart (true);
		cds.setUnit (2);
		cds.convert (
				to_coordsys,
				to_unit);
	}
	
	/* (non-Javadoc)
	 * @see ciss.phase_viewer.atomcoord.io.Exportable#save(ciss.phase_viewer.atomcoord.AtomCoords)
	 */
	public void save(AtomCoords cds) {
		// Saving reuses the import path with a null type and an empty file name, so the given
		// coords are written into the tables just like an import.
		AtomCoords [] coords = new AtomCoords [] {
				cds
		};
		coordsImported (coords, null, "");
	}

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.atomcoord.io.Importable#coordsImported(ciss.phase_viewer.atomcoord.AtomCoords[], java.lang.String, java.lang.String)
	 */
	public void coordsImported (
			AtomCoords [] coords,
			String type,
			String fileName) {
		// Only the first coords of the array are used; null or empty input changes nothing.
		if (coords == null || coords.length == 0) return;

		coords[0].correctCellOffset ();

		// The original system is captured here because convAtomCoords overwrites the cartesian
		// flag.
		boolean cart = coords[0].isCart ();
		coords [0].getCell ();
		convAtomCoords (coords [0]);

		// The atom table is cleared so the imported atoms replace the existing rows instead of
		// being appended.
		Utils.clearTableModel (tfatom.getModel());

		doCell (coords [0]);
		coords [0].atomCoords2InputInterface (
				inputInterface, atomtag);
		ElementInfo.updateElement (inputInterface);

		// After the tables are written, the passed coords are converted to angstrom again in their
		// original system; this changes the caller's object, not the tables.
		if (cart) {
			coords[0].convert (
					AtomCoords.CARTESIAN,
					AtomCoords.ANGSTROM
					);
		}
		else {
			coords[0].convert (
					AtomCoords.INTERNAL,
					AtomCoords.ANGSTROM
					);
		}

		// Reapplies the ignore flags for the current scheme, since doCell may have written entries
		// of both schemes.
		updateInputInterface ();
		tfatom.updateAll ();
		this.inputInterface.selectRoot ();
	}
	
	/**
	 * Writes the cell of cds into both cell table models. Change notification is switched off on
	 * each model while updateTable runs and switched back on afterwards; then the models are
	 * reattached and the tables repainted.
	 */
	private void doCell (AtomCoords cds) {
		TableModelForInputInterface [] cellmods = 
			new TableModelForInputInterface [2];
		for (int i = 0; i < 2; i ++) {
			cellmods [i] = (TableModelForInputInterface) tfcell [i].getModel ();
			cellmods [i].notifyInputInterfaceChangeListeners (false);
		}
		cds.updateTable (null, cellmods);
		for (int i = 0; i < 2; i ++) {
			cellmods [i].notifyInputInterfaceChangeListeners (true);
			tfcell [i].setModel (cellmods [i]);
			tfcell [i].revalidate ();
			tfcell [i].repaint ();
		}
	}

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.atomcoord.io.Exportable#getCoordsToExport()
	 */
	public AtomCoords[] getCoordsToExport() {
		// export atom coords
		AtomCoords coord = new AtomCoords ();
		coord.createCellFromTableModel (tblmod_cell);
		coord.inputInterface2AtomCoords (inputInterface, atomtag);
		return new AtomCoords [] {coord};
	}

	/* (non-Javadoc)
	 * @see ciss.phase_viewer.atomcoord.io.Exportable#coordsExported(ciss.phase_viewer.atomcoord.AtomCoords[], java.lang.String, java.lang.String)
	 */
	public void coordsExported(
			AtomCoords[] coords,
			String type,
			String fileName) {
	}
}
