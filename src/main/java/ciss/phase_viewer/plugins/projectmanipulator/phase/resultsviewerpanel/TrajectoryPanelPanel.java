/*
 * Shows the F_DYNM trajectory file and lets the user view, export, diff or post-process its
 * frames. The constructor resolves the file under the project directory and records whether it
 * exists. init then sets up a coordinate reader, starts the OutputParser with this panel as
 * listener, and shows a loading notice. When the parse ends, the parseFinished callback replaces
 * that notice with the control rows and the data panel. If files named after F_DYNM with a
 * ".reacN" or ".converged" suffix are found, the panel switches to multi-file mode. In that mode
 * the combo index of the chosen file selects the reader for viewing, diffing and export.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel;

import ciss.phase_viewer.acviewer.ACVCaller;
import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Nfdynm2AtomCoords;
import ciss.phase_viewer.atomcoord.io.ExportFileChooser;
import ciss.phase_viewer.atomcoord.io.Exportable;
import ciss.phase_viewer.common.CoordsViewerBooter;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.outputinterface.OutputParser;
import ciss.phase_viewer.outputinterface.OutputParserListener;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;
import ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools.AnimDynmPlPanel;
import ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools.DynmDiffPanel;
import ciss.phase_viewer.primitiveguis.ComboButton;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.tools.LoadingFilePanel;
import ciss.phase_viewer.projectbrowser.tools.NoFilePanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

class TrajectoryPanelPanel extends JPanel implements ACVCaller, OutputParserListener, Exportable {
	
	private Logger logger = Logger.getLogger(TrajectoryPanelPanel.class.getName());
	
	private ChaseFileManager cfManager;
	private ProjectInfo projectInfo;
	
	private String projDir;
	private String nfdynmdata;
	private File nfdynmFile;
	
	/**
	 * Checked once in the constructor. If false, init shows only a notice and starts no parse, so
	 * parseFinished never rebuilds this panel.
	 */
	private boolean fileExists;
	
	private Nfdynm2AtomCoords dynmParser;
	/**
	 * Holds one reader per entry of reacfiles, at the same index, so combopath.getSelectedIndex()
	 * picks both the file name and its reader.
	 */
	private Nfdynm2AtomCoords[] dynmParsers;
	private OutputParser parser;
	private ChaseFile cf;
	
	protected TrajectoryPanelPanel(ProjectInfo projectInfo) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		this.projectInfo = projectInfo;
		cfManager = projectInfo.getChaseFileManager();
		projDir = projectInfo.getProjectDirectory();
		nfdynmdata = cfManager.getFile("F_DYNM").getFileName();
		nfdynmFile = new File(projDir + System.getProperty("file.separator") + nfdynmdata);
		fileExists = nfdynmFile.exists();
		
		init();
	}
	
	/**
	 * Set to true when variant files are found. Every method that needs a file tests it to choose
	 * between the single reader and the combo-selected one.
	 */
	private boolean reac = false;
	private String[] reacfiles;
	private JComboBox comboFrame;
	private JLabel numframes;
	private JLabel path;
	private JComboBox combopath;
	private JTextField tfstart;
	private JTextField tfend;
	private JTextField tfgap;
	
	private JPanel pframe;
	
	private void init() {
		if (!fileExists) {
			add(new NoFilePanel("F_DYNM"));
			return;
		}
		
		cf = projectInfo.getChaseFileManager().getFile("F_DYNM");
		// An empty file gets an extra notice, but setup still goes on and the notice stays until
		// parseFinished clears the panel.
		if (nfdynmFile.length() == 0) {
			add(new NoFilePanel("F_DYNM", "is invalid"));
		}
		
		dynmParser = new Nfdynm2AtomCoords(projDir + System.getProperty("file.separator") + nfdynmdata);
		
		// This notice stays until parseFinished calls removeAll.
		add(new LoadingFilePanel("F_DYNM"));
		if (parser == null) 
			parser = projectInfo.getOutputInterface().getParser("F_DYNM", this);
		
		// Matches names such as "<F_DYNM name>.reac1", "<F_DYNM name>.reac12" or "<F_DYNM
		// name>.converged". File.list returns null if the directory cannot be read, which is why
		// the next check tests for null.
		reacfiles = new File(projectInfo.getProjectDirectory()).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.matches(cf.getFileName() + ".reac\\d+")) {
					return true;
				} else if (name.matches(cf.getFileName() + ".converged")) {
					return true;
				}
				return false;
			}
		});
		
		if (reacfiles != null && reacfiles.length != 0) {
			reac = true;
			logger.info("found multiple F_DYNM files.");
			// resetFiles is called before the loop, and each variant path is then given to the
			// parser with addFile. The readers are filled in the order File.list returned the
			// names, which is unsorted.
			parser.resetFiles();
			dynmParsers = new Nfdynm2AtomCoords[reacfiles.length];
			for (int i = 0; i < (reacfiles.length); i++) {
				logger.debug("F_ENF file: " + reacfiles[i]);
				String dynmdata = projectInfo.getProjectDirectory() + System.getProperty("file.separator") + reacfiles[i];
				parser.addFile(dynmdata);
				dynmParsers[i] = new Nfdynm2AtomCoords(dynmdata);
			}
		}
		
		// The parsed flag is cleared just before doParse. Completion then reaches this panel
		// through parseFinished.
		parser.setParsed(false);
		parser.doParse();
		
	}
	
	private JPanel firstRow() {
		
		// The rows start from the first variant in multi-file mode, and the combopath listener
		// switches readers later.
		Nfdynm2AtomCoords dynm = dynmParser;
		if (reac) dynm = dynmParsers[0];
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		
		JPanel ppath = new JPanel();
		ppath.setBorder(new TitledBorder("file name"));
		if (!reac) {
			path = new JLabel(nfdynmFile.getName());
			ppath.add(path);
		} else {
			combopath = new JComboBox<String>(reacfiles);
			JPanel pc = new JPanel();
			pc.add(combopath);
			ppath.add(pc);
		}
		
		// Slot 0 is "all" and the rest are frame indices. For example, 3 frames give
		// {"all","0","1","2"}, and tfend below defaults to 2.
		String[] choices = new String[dynm.getNumFrames() + 1];
		choices[0] = "all";
		for (int i = 0; i < dynm.getNumFrames(); i++) {
			choices[i + 1] = String.valueOf(i);
		}
		
		// combo
		comboFrame = new JComboBox<String>(choices);
		// Editable, so a typed frame number also reaches bootViewerBooter, which rejects text that
		// is not an integer.
		comboFrame.setEditable(true);
		pframe = new JPanel();
		pframe.setBorder(new TitledBorder("select frame (num. frames: " + String.valueOf(dynm.getNumFrames()) + ")"));
		pframe.add(comboFrame);
		
		tfstart = new JTextField(4);
		tfstart.setText("0");
		JPanel pstart = new JPanel();
		pstart.setBorder(new TitledBorder("start"));
		pstart.add(tfstart);

		tfend = new JTextField(4);
		tfend.setText(String.valueOf(dynm.getNumFrames()-1));
		JPanel pend = new JPanel();
		pend.setBorder(new TitledBorder("end"));
		pend.add(tfend);

		tfgap = new JTextField(4);
		tfgap.setText("1");
		JPanel pgap = new JPanel();
		pgap.setBorder(new TitledBorder("gap"));
		pgap.add(tfgap);
		
		JPanel btnpanel = new JPanel();
		btnpanel.setLayout(new BoxLayout(btnpanel, BoxLayout.X_AXIS));		
		JButton bootEditor = new JButton("boot editor");
		JButton bootViewer = new JButton("viewer");
		JButton btnexport = new JButton("export");
		btnpanel.add(bootViewer);
		btnpanel.add(btnexport);
		JButton diff = new JButton("diff");
		diff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String fil = nfdynmFile.getAbsolutePath();
				if (reac) {
					// In multi-file mode the diff compares F_DYNM with the selected variant.
					fil = projectInfo.getProjectDirectory() + System.getProperty("file.separator") + reacfiles[combopath.getSelectedIndex()];
				}
				new DynmDiffPanel(nfdynmFile.getAbsolutePath(), fil);
			}
		});
		if (reac) {
			// Rebuilds the frame choices, the end field and the frame-count border from the chosen
			// file's reader. The start and gap fields keep their current values.
			combopath.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int index = combopath.getSelectedIndex();
					Nfdynm2AtomCoords dynm = dynmParsers[index];
					tfend.setText(String.valueOf(dynm.getNumFrames()-1));
					((DefaultComboBoxModel<String>) comboFrame.getModel()).removeAllElements();
					( (DefaultComboBoxModel<String>) comboFrame.getModel()).addElement("all");
					for (int i = 0; i < dynmParsers[index].getNumFrames(); i++) {
						((DefaultComboBoxModel<String>) comboFrame.getModel()).addElement(String.valueOf(i));
					}
					pframe.setBorder(new TitledBorder("select frame (num. frames: " + String.valueOf(dynm.getNumFrames()) + ")"));
					
					revalidate();					
				}
			});
			// JComboBox fires an action event on setSelectedIndex, so the listener just registered
			// runs once for the first file.
			combopath.setSelectedIndex(0);
		}
		btnpanel.add(diff);
		bootViewer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An error from the viewer boot is only printed to standard error.
				try {
					bootViewerBooter();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		});
		btnexport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bootExporter();
			}
		});
		JPanel paa = new JPanel();
		paa.setLayout(new GridLayout(1,3));
		paa.add(ppath);
		paa.add(pframe);
		JPanel pse = new JPanel();
		pse.setLayout(new BoxLayout(pse, BoxLayout.X_AXIS));
		pse.add(pstart);
		pse.add(pend);
		pse.add(pgap);
		paa.add(pse);
		JPanel ppp = new JPanel();
		ppp.setLayout(new BoxLayout(ppp, BoxLayout.Y_AXIS));
		ppp.add(paa);
		ppp.add(btnpanel);
		
		p.add(ppp);
		
		
		return p;
	}
	
	private void bootExporter() {
		new ExportFileChooser(this, this);
	}
	
	/**
	 * Picks the reader and file name from the combo in multi-file mode. It then builds the frame
	 * list and opens the coordinate viewer on it. "all" uses the start/end/gap range, and any
	 * other choice loads that single frame.
	 */
	private void bootViewerBooter() {
		Vector frames = null;
		Nfdynm2AtomCoords dynm = dynmParser;
		String fname = nfdynmdata;
		if (reac) {
			dynm = dynmParsers[combopath.getSelectedIndex()];
			fname = reacfiles[combopath.getSelectedIndex()];
		}
		String choi = (String)comboFrame.getSelectedItem();
		if (choi == null || choi.length() == 0) {
			logger.error("invalid choice.");
			return;
		}
		if (choi.equals("all")) {
			try {
				int istart = Integer.parseInt(tfstart.getText().trim());
				int iend = Integer.parseInt(tfend.getText().trim());
				int igap = Integer.parseInt(tfgap.getText().trim());
				// For example, start 0, end 9, gap 2 is applied. Gap 0 or start 5 with end 3 is
				// rejected, and the reader keeps whatever range it already had.
				if (istart < 0 || igap < 1 || istart > iend || igap > iend) {
					logger.error("invalid specifcation for the start, end or gap parameter");
					logger.error("using the default values");
				} else {
					dynm.setStartEndGap(istart, iend, igap);
				}
			} catch (NumberFormatException nfe) {
				logger.error("invalid specifcation for the start, end or gap parameter");
				logger.error("using the default values");
			}
			// setStartEndGap is applied to the shared reader, so getCoordsToExport later returns
			// the same range.
			frames = dynm.getFrames();
		} else {
			int framenum = 0;
			try {
				framenum = Integer.parseInt(choi);
			} catch (NumberFormatException nfe) {
				logger.error("enter an integer value for 'select frame'");
				return;
			}
			// the frame of the whole file, read apart so the range viewed last stays for the export
			AtomCoords ac = new Nfdynm2AtomCoords(projDir + System.getProperty("file.separator") + fname).getFrameAt(framenum);
			frames = new Vector<AtomCoords>();
			frames.add(ac);
		}
		// The parsed table spec supplies the input interface that ACVData needs alongside the
		// frames.
		DataManager manager = new DataManager("foo", PhaseConstants.TABLESPEC, false);
		manager.parse();
		ACVData acvdata = new ACVData(this, frames, projDir, manager.getInputInterface(), 
				StringConstants.phase_atom_tag);
		acvdata.setFileName(fname);
		CoordsViewerBooter cvb = new CoordsViewerBooter(acvdata, 0);
		cvb.boot();
	}
	
	/**
	 * The run button hands the plain F_DYNM file name, the script name and the two file names to
	 * AnimDynmPlPanel. The ComboButton is built from the project directory and "dynm.tr2".
	 */
	private JPanel secondRow() {
		JPanel ret = new JPanel();
		ret.setBorder(new TitledBorder("dynm2tr2"));
		ret.setLayout(new BoxLayout(ret, BoxLayout.X_AXIS));
		JButton btn = new JButton("run dynm2tr2");
		ComboButton cb = new ComboButton(projectInfo.getProjectDirectory(), "dynm.tr2");
		ret.add(btn);
		ret.add(cb);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AnimDynmPlPanel(projectInfo.getProjectDirectory(), nfdynmdata, "dynm2tr2.pl",
						new String[] {"dynm.tr2", "grid.mol2"} );
			}
		});
		return ret;
	}
	
	public boolean save(AtomCoords[] coords) {
		return false;
	}

	@Override
	public void save(AtomCoords coords) {
		
	}

	@Override
	public void parseFinished() {
		// removeAll drops the loading notice and any invalid-file notice before the real rows are
		// added.
		removeAll();
		add(firstRow());
		add(secondRow());
		add(projectInfo.getOutputInterface().getDataPanel("F_DYNM"));
		revalidate();
	}

	// Overrides Exportable
	public AtomCoords[] getCoordsToExport() {
		Vector vec = null;
		if (!reac) {
			vec = dynmParser.getFrames();
		} else {
			vec = dynmParsers[combopath.getSelectedIndex()].getFrames();
		}
		AtomCoords[] cds = new AtomCoords[vec.size()];
		vec.copyInto(cds);
		return cds;
	}

	@Override
	public void coordsExported(AtomCoords[] coords, String type, String fileName) {
		
	}

}
