/*
 * Watches the F_ENERG output file and draws a live band-structure chart of eigenvalue against |k|.
 * The constructor reads the F_INP input once to learn the band count, the reciprocal lattice and
 * whether there are one or two spin channels. Each batch of new lines goes to doGraph, which keeps
 * parse state across calls: it reads a k-point line, then numbers until a full eigenvalue set is
 * read. It queues finished points and moves them into the chart series when no redraw is running.
 * monitor resets that state before a new play so the chart starts over.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.file;

import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.SimpleMonitor;
import ciss.phase_viewer.graph.GraphPanel;
import ciss.phase_viewer.graph.SimpleChart;
import ciss.phase_viewer.graph.XYData;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import com.jcraft.jsch.Session;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class FENERGMonitor extends SimpleMonitor{

    private Logger logger = Logger.getLogger(FENERGMonitor.class.getName());
    public FENERGMonitor(ProjectInfo pi){
        super(pi);
        init();
    }

    /**
     * Rows are the reciprocal lattice vectors; it stays null when the cell cannot be built, which
     * turns doGraph into a no-op.
     */
    private double reclat[][];
    /**
     * prevk is the last Cartesian k point and dk the running path length; starting at the origin
     * makes the first point's dk equal its own |k|.
     */
    private double prevk[] = {0.0, 0.0, 0.0};
    private double dk = 0.0;
    private int numBands = -1;
    /**
     * One spin channel, or two for magnetic runs, which doubles the values expected per k point.
     */
    private int spin = 1;

    private void init(){
        String finp = projectInfo.getProjectDirectory() +
            System.getProperty("file.separator") +
            projectInfo.getChaseFileManager().getFile("F_INP").getFileName();
        DataManager dm = new DataManager(finp);
        if(!dm.parse()){
            logger.error("invalid input file");
            return;
        }
        InputInterface inputInterface = dm.getInputInterface();
        try{
        // When num_bands does not parse, numBands stays -1 and no eigenvalue buffer is made.
        numBands = Integer.parseInt(inputInterface.getInputInterfacePrimitiveEntry("accuracy.num_bands").getValue());
        } catch(java.lang.NumberFormatException nfe){
            logger.error("invalid num_bands");
        }

        Cell cell = Cell.createFrom(inputInterface);
        if(cell == null){
            logger.error("invalid cell");
            return;
        }
        logger.debug("cell");
        logger.debug(cell);
        reclat = cell.getReciprocalLattice();
        logger.debug("num_bands: " + numBands);
        if(reclat != null){
        logger.debug("reclat1: " + reclat[0][0] + " " + reclat[0][1]+ " " + reclat[0][2]);
        logger.debug("reclat2: " + reclat[1][0] + " " + reclat[1][1]+ " " + reclat[1][2]);
        logger.debug("reclat3: " + reclat[2][0] + " " + reclat[2][1]+ " " + reclat[2][2]);
        } else {
        logger.debug("failed to obtain reciprocal lattice...");
        }

        String mag = inputInterface.getInputInterfacePrimitiveEntry("structure.magnetic_state").getValue().trim();
        // For example, num_bands 8 with magnetic_state "ferro" gives spin 2, so each k point
        // carries 16 eigenvalues.
        if(mag.equalsIgnoreCase("af") || mag.equalsIgnoreCase("antiferro") || mag.equalsIgnoreCase("ferro")) {
            spin = 2;
        }

        // eigs stays null while num_bands is invalid; doGraph then does nothing
        if(numBands > 0){
            eigs = new double[numBands * spin];
        }
    }

    /**
     * A new play reads the file from its first line, so the bands start again from |k| = 0.
     */
    public void monitor(Session session, JTextArea textArea){
        // Fresh vectors drop any queued points, and a null xyData makes doGraph build new series
        // on the next batch.
        prevk = new double[3];
        dk = 0.0;
        readingEig = false;
        readK = false;
        eigCount = 0;
        dataVector = new Vector();
        dkVector = new Vector();
        xyData = null;
        super.monitor(session, textArea);
    }

    protected String getFileToMonitor(){
        return getChaseFile().getFileName();
    }

    public ChaseFile getChaseFile(){
		return projectInfo.getChaseFileManager().getFile("F_ENERG");
    }

    /**
     * readingEig is set by a "===" line and cleared once a full set is read; readK is set after
     * the current block's k line, so any further "ik" line falls through and is skipped as
     * non-numeric.
     */
    private boolean readingEig = false;
    private final String startTag = "===";
    private double [] eigs;
    private int eigCount = 0;
    private Vector dataVector = new Vector();
    private Vector dkVector = new Vector();
    private boolean readK = false;

    /**
     * Hartree-to-eV factor; every stored eigenvalue is scaled by it.
     */
    private double hartree2eV = 27.2114;

    protected void doGraph(String lines[]){
        if( eigs == null || numBands <= 0 || reclat == null ) return;
        for(int i = 0; i < lines.length; i++){
            logger.debug("parsing line: " + lines[i]);
            if(lines[i].trim().startsWith(startTag)){
                logger.debug("readingEig=true");
                readingEig = true;
            }

            if(readingEig){
                String ar[] = lines[i].trim().split("\\s+");
                double kv[] = new double[3];
                // A k-point line starts with "ik". Fields 4 to 6 hold the fractional k components,
                // and the last one ends with ")", or with ")," before the spin (UP or DOWN).
                if(!readK && ar[0].startsWith("ik") && ar.length >= 7) {
                    kv[0] = Double.parseDouble(ar[4]);
                    kv[1] = Double.parseDouble(ar[5]);
                    kv[2] = Double.parseDouble(ar[6].replaceAll("[),]",""));
                    double kvec[] = new double[3];
                    // Converts to Cartesian coordinates: kvec[j] = sum over k of kv[k] *
                    // reclat[k][j], whose rows are b1, b2 and b3.
                    for(int j =0 ; j < 3; j++){
                       for(int k = 0; k < 3; k++){
                           kvec[j] += kv[k] * reclat[k][j];
                       }
                    }

                    // Adds the straight-line distance from the previous k point; for example
                    // (0,0,0) then (0.5,0,0) then (0.5,0.5,0) gives dk of 0.5 and then 1.0.
                    dk += Math.sqrt( Math.pow(kvec[0] - prevk[0], 2) + Math.pow(kvec[1] - prevk[1], 2) + Math.pow(kvec[2] - prevk[2], 2));
                    dkVector.addElement(new Double(dk));
                    prevk = kvec;
                    logger.debug("kv: "+kv[0]+ ", "+kv[1]+", "+kv[2]);
                    readK = true;
                } else {
                    try {
                        // Lines whose first field is not a number, such as headers inside the
                        // block, are skipped.
                        Double.parseDouble(ar[0]); 
                    } catch (java.lang.NumberFormatException nfe){
                        continue;
                    }

                    // Each numeric token on the line fills the next slot, so the values of one set
                    // may span several lines; text tokens are ignored.
                    for(int j = 0; j < ar.length; j++){
                        try{
                            eigs[eigCount] = Double.parseDouble(ar[j]) * hartree2eV;
                            eigCount++;
                        } catch (java.lang.NumberFormatException nfe){
                        }
                    }

                    // A set is complete at numBands * spin values. The clone is queued because
                    // eigs is reused for the next k point.
                    if(eigCount >= numBands * spin ){
						for(int ii =0; ii < eigs.length; ii++){
							logger.debug("eigen value no. " + ii + ": "  +eigs[ii]);
						}
                        readingEig = false;
                        readK = false;
                        eigCount = 0;
                        dataVector.add(eigs.clone());
					}
                }
            }
        }

        // Before any set has been completed there are no series to build or fill yet.
        if(dataVector.size() == 0 && xyData == null){ 
            return;
        }

        if(xyData == null){
            // Series index is band + spin * numBands: with 8 bands, band 3 of the second spin
            // lands at index 11, drawn in blue on the second axis.
            xyData = new XYData[numBands * spin];
            for(int ispin = 0; ispin < spin; ispin++){
                Color color = Color.red;
                int seriesIndex = 0;
                String yname = "eigenvalue (eV)";
                if(ispin == 1) {
                    color = Color.blue;
                    yname = "";
                    seriesIndex = 1;
                }
                for(int i = 0; i < numBands; i++){
                    int ind = i + ispin * numBands;
                    logger.debug("at index: " + ind);
                    xyData[ind] = new XYData("band no. " + String.valueOf(i));
                    xyData[ind].xAxisName = "|k|";
                    xyData[ind].seriesIndex = ind;
                    xyData[ind].seriesColor = color;
                    xyData[ind].yAxisName = yname;
                }
            }
            logger.debug("instanciated XYData[]");
        }

        // Points parsed while a chart redraw is in progress wait for the next batch.
        if(drawingChart){
            return;
        }

        // The i-th |k| pairs with the i-th queued set, and value j goes to series j; the queues
        // are then replaced so no point is added twice.
        for(int i = 0; i < dkVector.size(); i++){
            double kv = ((Double)dkVector.get(i)).doubleValue();
            double ei[] = (double [])dataVector.get(i);
            for(int j = 0; j < ei.length; j++){
                xyData[j].add(kv, ei[j]);
            }
        }
        dataVector = new Vector();
        dkVector = new Vector();

        // With graph false the points still go into the series, but no chart is made or shown.
        if(!graph){
            return;
        }

        logger.debug("creating graph");
        /* create graph*/
        if( graphPanel == null ){
            SimpleChart simpleChart = new SimpleChart(xyData);
            simpleChart.setSize(new Dimension(400,600));

            simpleChart.setTitle("monitoring " + fileName);
            simpleChart.setChartTitle("eigenvalue");
            simpleChart.createLegend(false);
            simpleChart.setChartProgressListener(this);
            graphPanel = new GraphPanel(simpleChart);
            graphPanel.addInternalFrameListener(this);

        }
        // Shows the panel again if it has been hidden.
        if(!graphPanel.isVisible()) {
            graphPanel.setVisible(true);
        }
    }
}
