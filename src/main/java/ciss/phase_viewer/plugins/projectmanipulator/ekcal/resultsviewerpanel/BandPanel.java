/*
 * Shows ekcal band results for a project: init starts a parse of the F_ENERG output, and
 * parseFinished, called back through the parser listener, rebuilds the panel with an optional
 * band.pl box, a band list box and the F_ENERG data table. Each band list entry gives the band's
 * lowest and highest eigenvalue over all k-points, in red when the band has values on both sides
 * of the Fermi energy. The view button, a double click or Enter in a list calls bootViewer, which
 * reads the k-point grid from fs.data, spreads each selected band's eigenvalues over that grid and
 * opens an FBZ viewer. The parser, eigenvalues, fermi and spin fields are set in parseFinished and
 * read later by createBandList and bootViewer, and the lists and button that start the viewer are
 * only made there.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.resultsviewerpanel;

import Jama.Matrix;

import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.acviewer.fbz.FBZData;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.common.InputPanel;
import ciss.phase_viewer.outputinterface.OutputData;
import ciss.phase_viewer.outputinterface.OutputParser;
import ciss.phase_viewer.outputinterface.OutputParserListener;
import ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools.BandPlPanel;
import ciss.phase_viewer.primitiveguis.ComboButton;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.tools.LoadingFilePanel;
import ciss.phase_viewer.projectbrowser.tools.NoFilePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class BandPanel extends ProjectManipulator implements OutputParserListener, MouseListener, KeyListener {
	private Logger logger = Logger.getLogger(BandPanel.class.getName());
	private OutputParser parser;
	/**
	 * True when the parser returned more than one OutputData set; set 0 then fills the "up" list
	 * and set 1 the "down" list.
	 */
	private boolean spin = false;
	public BandPanel(ProjectInfo projectInfo) {
		super(projectInfo);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	/**
	 * Clears the output interface's cache and runs init again, so F_ENERG is parsed anew and
	 * parseFinished rebuilds the panel.
	 */
	public void recreate() {
		projectInfo.getOutputInterface().initCache();
		init();
		this.revalidate();
	}
	private JList bandList;
	private DefaultListModel bandListModel;
	private JList bandListDown;
	private DefaultListModel bandListModelDown;
	private JButton viewbtn;
	/**
	 * Parsed OutputData sets; in each row, the columns from index 5 on hold one eigenvalue per
	 * band.
	 */
	private OutputData[] eigenvalues;
	private float fermi;
	/**
	 * Runs once the parser is done; removing everything first drops the loading panel, then the
	 * band.pl box, the band list box and the data table are added in that order.
	 */
	public void parseFinished() {
		this.removeAll();
		JPanel pbtn = new JPanel();
		pbtn.setLayout(new BoxLayout(pbtn, BoxLayout.X_AXIS));
		JPanel pbandpl = null;
		// The band.pl box is only made when the parser's banddata value reads as true; new Boolean
		// gives true only for "true" in any letter case.
		if(new Boolean(parser.getGenericData("banddata")[0])) {
			pbandpl = new JPanel();
			pbandpl.setBorder(new TitledBorder("band.pl"));
			pbandpl.setLayout(new FlowLayout());
			JButton btnbandpl = new JButton("run band.pl");
			pbandpl.add(btnbandpl);
			ComboButton cbband = new ComboButton(projectInfo.getProjectDirectory(), "band_structure.eps");
			pbandpl.add(cbband);
			btnbandpl.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bootBandPlPanel();
				}
			});
		}

		
		// The band list and view button are only built when fs.data, the grid file bootViewer
		// reads, is in the project directory.
		File fsfile = new File(projectInfo.getProjectDirectory() + System.getProperty("file.separator") + "fs.data");
		JPanel pbi = null;
		// The band list needs the Fermi energy; F_ENERG without a Fermi or Valence line gives
		// "(not available)", and then only the table is shown.
		try {
			fermi = Float.parseFloat(parser.getGenericData("fermi")[0]);
		} catch(NumberFormatException exc) {
			logger.warn("no Fermi energy in F_ENERG: " + parser.getGenericData("fermi")[0]);
			fsfile = null;
		}
		if(fsfile != null && fsfile.exists()) {
			viewbtn = new JButton("view");
			viewbtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bootViewer();
				}
			});

			// With two or more sets, spin makes a second list from set 1; sets past index 1 are
			// not listed.
			eigenvalues = parser.getOutputData();
			spin = parser.getOutputData().length > 1;
			bandListModel = new DefaultListModel();
			bandList = createBandList(0, bandListModel);
			if(spin) {
				bandListModelDown = new DefaultListModel();
				bandListDown = createBandList(1, bandListModelDown);
				
			}
			
			pbi = new JPanel();
			pbi.setBorder(new TitledBorder("reciprocal space"));
			pbi.setLayout(new BoxLayout(pbi, BoxLayout.X_AXIS));
			if(!spin) {
				JScrollPane sp = new JScrollPane(bandList);
				sp.setPreferredSize(new Dimension(200, 150));
				pbi.add(sp);		

			} else {
				JScrollPane sp = new JScrollPane(bandList);
				JScrollPane spd = new JScrollPane(bandListDown);
				sp.setPreferredSize(new Dimension(200, 150));
				spd.setPreferredSize(new Dimension(200, 150));
				JTabbedPane tp = new JTabbedPane();
				tp.add("up", sp);
				tp.add("down", spd);
				pbi.add(tp);
			}
			// One view button serves both tabs; bootViewer reads the selections of both lists when
			// spin is set.
			pbi.add(viewbtn);
		}
		
		if(pbandpl != null) {
			pbtn.add(pbandpl);
		}
		if(pbi != null) {
			pbtn.add(pbi);
		}
		this.add(pbtn);
		
		// The F_ENERG data table is added in every case, even without fs.data or a Fermi energy.
		JPanel dataPanel = projectInfo.getOutputInterface().getDataPanel("F_ENERG");
		this.add(dataPanel);
		this.revalidate();
		
	}
	/**
	 * Builds the list for data set ind, filling the given model with one entry per band and
	 * attaching this panel's key and mouse listeners. The band count is the row width less the
	 * five leading columns; e.g. rows of 13 columns give bands 1 to 8, each read from column 4
	 * plus its number. It compares against fermi, so it must run after parseFinished has set that
	 * field.
	 */
	private JList createBandList(int ind, DefaultListModel bandListModel) {
		JList bandList = new JList(bandListModel);
		bandList.addKeyListener(this);
		bandList.addMouseListener(this);
		String[][] d2d = eigenvalues[ind].getData2D();
		int numbands = d2d[0].length - 5;
		boolean[] crossesFermi = new boolean[numbands];
		float[] min = new float[numbands];
		float[] max = new float[numbands];
		logger.debug("fermi energy: " + fermi);
		for(int bandindex = 0; bandindex < numbands; bandindex++) {
			// Seeds for the min and max search; the first k-point's value replaces both unless it
			// lies beyond plus or minus one million.
			float minval = 1000000;
			float maxval = -1000000;
			boolean hasValSmallerThanFermi = false;
			boolean hasValLargerThanFermi = false;
			boolean cf = false;
			for(int i = 0; i < d2d.length; i++) {
				float dat = Float.parseFloat(d2d[i][5 + bandindex]);
				if(dat > fermi) {
					hasValLargerThanFermi = true;
				}					
				if(dat < fermi) {
					hasValSmallerThanFermi = true;
				}
				// A band crosses the Fermi level once some k-point lies strictly below it and some
				// other strictly above; a value equal to fermi counts as neither. E.g. with fermi
				// 0.25, values 0.1 and 0.4 mark the band, while 0.25 and 0.4 do not.
				if(hasValSmallerThanFermi && hasValLargerThanFermi) {
					cf = true;
				}
				if(dat < minval) {
					minval = dat;
				}
				if(dat > maxval) {
					maxval = dat;
				}
			}				
			crossesFermi[bandindex] = cf;
			min[bandindex] = minval;
			max[bandindex] = maxval;
			logger.debug("band no. " + bandindex + " crosses fermi: " + crossesFermi[bandindex]);
		}

		// The renderer colours rows by index, so crossesFermi has one entry per model element,
		// numbands in both cases.
		bandList.setCellRenderer(new BandCellRenderer(crossesFermi));
		DecimalFormat form = new DecimalFormat("0.000");
		for(int i = 5; i < d2d[0].length; i++) {
			// Each entry shows the 1-based band number with min and max to three decimals; e.g.
			// column 5 with values from -0.5 to 0.25 reads "1 (min: -0.500  max: 0.250)".
			bandListModel.addElement("    " + String.valueOf(i-4) + "    (min: " + form.format(min[i-5]) + "  max: " + form.format(max[i-5]) + ")");
		}
		return bandList;
	}
	/**
	 * Reads fs.data from the project directory: three header lines, one per grid axis, each giving
	 * a division count then a three-component step vector, followed by one line per grid point
	 * whose fourth column says whether that point has an eigenvalue. For each selected band in
	 * each list it lays the band's eigenvalues onto the full grid as a linearly interpolated
	 * VolumetricData, then opens an FBZ viewer with the lattice, Fermi energy and all band
	 * volumes. It returns without a viewer when no band is selected or reading fails.
	 */
	private void bootViewer() {
		String fsfile = projectInfo.getProjectDirectory() + System.getProperty("file.separator") + "fs.data";
		BufferedReader reader = null;
		double[][] reclat = null;
		VolumetricData[] vdata = null;
		try {
			reader = new BufferedReader(new FileReader(fsfile));
			String line = "";
			
			String[] b1 = reader.readLine().trim().split("\\s+");
			String[] b2 = reader.readLine().trim().split("\\s+");
			String[] b3 = reader.readLine().trim().split("\\s+");
			
			
			
			int[] ndiv = new int[3];
			ndiv[0] = Integer.parseInt(b1[0]);
			ndiv[1] = Integer.parseInt(b2[0]);
			ndiv[2] = Integer.parseInt(b3[0]);
			
			float[][] delta = new float[3][3];
			for(int i = 0; i < 3; i++) {
				delta[0][i] = Float.parseFloat(b1[i+1]);
				delta[1][i] = Float.parseFloat(b2[i+1]);
				delta[2][i] = Float.parseFloat(b3[i+1]);
			}
			reclat = new double[3][3];
			for(int i = 0; i < 3; i++) {
				// Each reciprocal lattice vector is its axis step times the number of intervals,
				// ndiv - 1; e.g. 11 divisions with step (0.1, 0, 0) give (1.0, 0, 0).
				reclat[i][0] = (double) delta[i][0] * (ndiv[i] - 1);
				reclat[i][1] = (double) delta[i][1] * (ndiv[i] - 1);
				reclat[i][2] = (double) delta[i][2] * (ndiv[i] - 1);
				logger.debug("rec. lat: " + reclat[i][0] + ", " + reclat[i][1] + ", " + reclat[i][2]);
			}
			// Point count of the whole grid, e.g. 11 x 11 x 11 = 1331; more non-blank point lines
			// than this would overrun hasEigenvalue and end in the catch below.
			int ntot = ndiv[0] * ndiv[1] * ndiv[2];
			// read k-points data; the fourth column flags whether a grid point has an eigenvalue
			boolean[] hasEigenvalue = new boolean[ntot];
			int lineIndex = 0;
			while ((line = reader.readLine()) != null) {
				// a blank line (e.g. at the end of the file) holds no grid point
				if(line.trim().length() == 0) continue;
				String[] ar = line.trim().split("\\s+");
				// new Boolean reads only "true", in any letter case, as true, so any other text
				// marks the point as having no eigenvalue; a line with fewer than four columns
				// throws and ends in the catch.
				hasEigenvalue[lineIndex] = new Boolean(ar[3]);
				lineIndex++;
			}


			
			// now let's adjust band indices; 
			int[][] selectedIndices = null;
			if(spin) {
				selectedIndices = new int[2][];
				selectedIndices[0] = bandList.getSelectedIndices();
				selectedIndices[1] = bandListDown.getSelectedIndices();
				vdata = new VolumetricData[selectedIndices[0].length + selectedIndices[1].length];
			} else {
				selectedIndices = new int[1][];
				selectedIndices[0] = bandList.getSelectedIndices();
				vdata = new VolumetricData[selectedIndices[0].length];
			}
			// Nothing is selected in any list, so no viewer is opened.
			if(vdata.length == 0) {
				logger.info("select band indices.");
				return;
			}
			// bandSlot runs across both lists, so the up-band volumes come first in vdata, then
			// the down-band ones.
			int bandSlot = 0;
			for(int iind = 0; iind < selectedIndices.length; iind++) {
				int[] bandIndices = selectedIndices[iind];
				logger.debug("iind: " + iind);
				for(int bband = 0; bband < bandIndices.length; bband++) {
					int bandIndex = bandIndices[bband];
					// iind picks the data set matching the list, 0 for the up list and 1 for the
					// down list.
					String[][] data = parser.getOutputData()[iind].getData2D();
					float[] eigenValues = new float[data.length];
					for(int i = 0; i < data.length; i++) {
						String[] datum = data[i];
						// List row bandIndex maps to column 5 + bandIndex, the same column
						// createBandList read for that entry.
						eigenValues[i] = Float.parseFloat(datum[5+bandIndex]);
					}
					
					
					
					float[] eigen = new float[ntot];
					int count = 0;
					// Eigenvalues are stored only for flagged points and in order: eig moves on
					// only at flagged points while count moves on at every point, so unflagged
					// points get meaninglessValue. E.g. flags true, false, true with eigenvalues a
					// and b give a, meaninglessValue, b; the flagged points must not outnumber the
					// data rows.
					for(int ll = 0, eig = 0; ll < ntot; ll++) {
						if(hasEigenvalue[ll] == true) {
							eigen[count] = eigenValues[eig];
							count++;
							eig++;
						} else {
							
							eigen[count] = meaninglessValue;
							count++;
						}
					}
					float[] ori = new float[3];
					for(int g = 0; g < 3; g++) {
						// The origin is half the sum of the three lattice vectors, the centre of
						// the cell they span; e.g. unit vectors along each axis give (0.5, 0.5,
						// 0.5).
						ori[g] = (float)(reclat[0][g] * 0.5) + (float)(reclat[1][g] * 0.5) + (float)(reclat[2][g] * 0.5);
					}
					vdata[bandSlot] = new VolumetricData(eigen, ndiv, delta, ori);
					vdata[bandSlot].setInterpolationScheme(VolumetricData.LINEAR);
					bandSlot++;
				}
			}

		} catch (Exception exc) {
			// fs.data that can't be read whole opens no viewer, rather than one given a null or
			// only partly filled reclat and vdata; the finally block still closes the reader.
			exc.printStackTrace();
			return;
		} finally {
			try {
				if(reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		// The viewer gets the lattice, project directory, Fermi energy and every band volume at
		// once.
		FBZData dat = new FBZData();
		dat.reciprocalLattice = reclat;
		dat.baseDir = projectInfo.getProjectDirectory();
		dat.fermiEnergy = fermi;
		dat.eigenValues = vdata;

		FBZ fbz = new FBZ(dat);
		fbz.getFBZ().getAttributes();
		
	}
	/**
	 * Marker taken from VolumetricData for grid points that fs.data flags as having no eigenvalue.
	 */
	private float meaninglessValue = VolumetricData.meaninglessValue;
	private int[] getKpointCoefficient(float[][] reclat, float[] kpts) {
		double[][] tmprec = new double[3][3];
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				tmprec[i][j] = reclat[j][i];
			}
		}
		Matrix B = new Matrix(tmprec);
		
		double[][] tmpmat = new double[3][1];
		tmpmat[0][0] = kpts[0];
		tmpmat[1][0] = kpts[1];
		tmpmat[2][0] = kpts[2];
		Matrix K = new Matrix(tmpmat);
		Matrix S = B.solve(K);
		int x = Math.round((float)S.get(0,0));
		int y = Math.round((float)S.get(1,0));
		int z = Math.round((float)S.get(2,0));
		return new int[]{x, y, z};
	}
	public void initializeProject() {
		
	}
	/**
	 * Shows a NoFilePanel and stops when the project's F_ENERG file is missing; otherwise a
	 * loading panel stays until parseFinished clears the panel.
	 */
	public void init() {
		this.removeAll();
		String fname = projectInfo.getProjectDirectory() + System.getProperty("file.separator") + projectInfo.getChaseFileManager().getFile("F_ENERG").getFileName();
		if(!new File(fname).exists()) {
			add(new NoFilePanel("F_ENERG"));
			return;
		}
		add(new LoadingFilePanel("F_ENERG"));
		// The output interface keeps the parser until its cache is cleared (reload). Resetting its
		// parsed flag forces a fresh parse, and the results come back through parseFinished.
		parser = projectInfo.getOutputInterface().getParser("F_ENERG", this);
		parser.setParsed(false);
		parser.doParse();
	}
	
	private JPanel createBandPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JPanel panelmode = new JPanel();
		panelmode.setLayout(new BoxLayout(panelmode, BoxLayout.X_AXIS));
		String[] modes = new String[]{
			"total",
			"atom",
			"layer"
		};
		JComboBox modeCombo = new JComboBox(modes);
		
		
		InputPanel width = new InputPanel("width", 0, 5);
		JCheckBox withFermi = new JCheckBox("with_fermi");
		JCheckBox showMax = new JCheckBox("");
		
		return panel;
		
		
	}
	/**
	 * Draws every list cell with one shared label: red text for bands that cross the Fermi level
	 * and black otherwise, on blue when selected and white otherwise.
	 */
	class BandCellRenderer extends JLabel implements ListCellRenderer {
	    private int dataIndex = 0;
	    private boolean[] crossesFermi;
	    BandCellRenderer() {
	      setOpaque(true);
	    }
	    BandCellRenderer(boolean[] crossesFermi) {
	      this.crossesFermi = crossesFermi;
	      setOpaque(true);
	    }
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	      // Indexed by list row, so the array needs one entry per list element, as createBandList
	      // builds it.
	      boolean crosses = crossesFermi[index];
	      if(crosses) {
	    	  this.setForeground(Color.red);
	      } else {
	    	  this.setForeground(Color.black);
	      }

	      setText(value.toString());
	      setBackground(isSelected ? Color.blue : Color.white);
	      return this;
	    }
	  }
	/**
	 * Opens a BandPlPanel window for the project directory, giving it the F_ENERG file name as the
	 * band data.
	 */
	private void bootBandPlPanel() {
		String dirString = projectInfo.getProjectDirectory();
		String banddata = projectInfo.getChaseFileManager().getFile("F_ENERG").getFileName();
		BandPlPanel bpp = new BandPlPanel("run band.pl", dirString, banddata);
		bpp.setVisible(true);
	}

	public void keyTyped(KeyEvent e) {
		
	}
	public void keyReleased(KeyEvent e) {
		
	}
	/**
	 * Enter in either band list opens the viewer for the current selection, just as the view
	 * button does.
	 */
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			bootViewer();
		}
	}
	public void mouseReleased(MouseEvent e) {
		
	}
	public void mousePressed(MouseEvent e) {
		
	}
	public void mouseExited(MouseEvent e) {
		
	}
	public void mouseEntered(MouseEvent e) {
		
	}
	/**
	 * A double click in a band list opens the viewer; single clicks only change the selection.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			bootViewer();
	    }
	}
}
