/*
 * Reads a band-structure file of energy eigenvalues into one or two tables, with one row per
 * k-point and columns for the index, three k components, a path distance and one value per band.
 * parse resets state through init and may load three vector rows from a bandkpt.in file beside the
 * output. It then feeds each trimmed line to parseLine, where header lines fill the counts and the
 * description. After the start tag, parseLine pulls eigenvalue lines itself from the shared reader
 * and files each finished row under UP or DOWN, and parse turns those vectors into OutputData
 * entries.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.resultsviewerpanel.parsers;

import ciss.phase_viewer.mainpanel.ProgressInfo;
import ciss.phase_viewer.outputinterface.OutputData;
import ciss.phase_viewer.outputinterface.OutputParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BandParser extends OutputParser implements ProgressInfo {

   private Logger logger = Logger.getLogger(BandParser.class.getName());

   public BandParser(String fileName) {
      super(fileName);
   }

   private OutputData outDataUP;
   private OutputData outDataDOWN;

   private final String BANDKPTIN = "bandkpt.in";
   /**
    * True only when bandkpt.in exists and its three vector lines parse; it decides whether the |k|
    * column gets a distance or a placeholder, and getGenericData reports it.
    */
   private boolean bbandkptin = false;

   /**
    * Rows of a 3x3 matrix, taken from the first three numbers of lines two to four of bandkpt.in;
    * parseLine multiplies k-point differences by it to measure path length.
    */
   private double[] b1 = new double[3];
   private double[] b2 = new double[3];
   private double[] b3 = new double[3];

   protected boolean parse() {
      init();
      // check and read bandkpt.in if present
      String dir = new File(fileName).getParent();
      // bandkpt.in is looked for in the same directory as the file being parsed.
      String bandinp = dir + System.getProperty("file.separator") + BANDKPTIN;
      if (new File(bandinp).exists()) {
         bbandkptin = true;
      }
      if (bbandkptin) {
         BufferedReader rd = null;
         try {
            rd = new BufferedReader(new FileReader(bandinp));
            // The first line is skipped; a missing line or fewer than three numbers throws into
            // the catch, which falls back to the placeholder column.
            rd.readLine();
            String sb1[] = rd.readLine().trim().split("\\s+");
            String sb2[] = rd.readLine().trim().split("\\s+");
            String sb3[] = rd.readLine().trim().split("\\s+");
            for (int i = 0; i < 3; i++) {
               b1[i] = Double.parseDouble(sb1[i]);
               b2[i] = Double.parseDouble(sb2[i]);
               b3[i] = Double.parseDouble(sb3[i]);
            }
         } catch (Exception exc) {
            bbandkptin = false;
            logger.warn("failed to read bandkpt.in");
            exc.printStackTrace();
         } finally {
            try {
               rd.close();
            } catch (Exception exc) {
            }
         }
      }

      if (reader == null)
         return false;
      String line = "";
      try {
         while ((line = reader.readLine()) != null) {
            // Any line that parseLine rejects stops the whole parse, logging the rejected text and
            // its line number.
            boolean parsed = parseLine(line.trim());
            if (!parsed) {
               logger.error("failed parse of line: " + line.trim());
               logger.error("line number: " + reader.getLineNumber());
               return false;
            }
         }
         String[][] up = null;
         if (bandVectorUP.size() != 0) {
            // Each stored row already holds 5 + num_bands entries, so it replaces the preallocated
            // inner array.
            up = new String[bandVectorUP.size()][idents.length];
            for (int i = 0; i < bandVectorUP.size(); i++) {
               up[i] = (String[]) bandVectorUP.get(i);
            }
            String name = "band";
            // With two spins the first table is labelled UP; otherwise the single table is just
            // "band".
            if (nspin == 2) {
               name = "band (UP)";
            }
            outDataUP = new OutputData(name, "energy eigenvalues", idents, up, description);
            outDataUP.setFileName(fileName);
            addOutputData(outDataUP);
         }
         String[][] down = null;
         if (bandVectorDOWN.size() != 0) {
            down = new String[bandVectorDOWN.size()][idents.length];
            for (int i = 0; i < bandVectorDOWN.size(); i++) {
               down[i] = (String[]) bandVectorDOWN.get(i);
            }
            String name = "band (DOWN)";
            outDataDOWN = new OutputData(name, "energy eigenvalues", idents, down, description);
            outDataDOWN.setFileName(fileName);
            addOutputData(outDataDOWN);
         }

      } catch (IOException ioe) {
         logger.error("failed parse of F_ENERG file");
         ioe.printStackTrace();
         return false;
      } finally {
         // Set in finally, so isDone becomes true both after a full read and after an I/O failure.
         isDone = true;
         try {
            reader.close();
         } catch (Exception exc) {
         }
      }
      return true;
   }

   public String getCurrentMessage() {
      return null;
   }

   private void init() {
      bandVectorUP = new Vector();
      bandVectorDOWN = new Vector();
      description = "";
      prev_k = new double[] { 0, 0, 0 };
      korigin = null;
      dkorigin = null;
      // a parser is read again on reload: nothing of the last file carries over
      num_kpoints = num_bands = nspin = -1;
      fermi = "(not available)";
      init_done = inData = bbandkptin = false;
   }

   private Vector bandVectorUP = new Vector();
   private Vector bandVectorDOWN = new Vector();
   /**
    * A value of -1 means the matching header line has not been seen yet.
    */
   private int num_kpoints = -1;
   private int num_bands = -1;
   private int nspin = -1;
   private int numeig;
   private String fermi = "(not available)";
   private String[] idents;

   private final String K_START = "ik =";
   private final String NUM_KPOINTS = "num_kpoints";
   private final String NUM_BANDS = "num_bands";
   private final String NUM_SPIN = "nspin";
   private final String FERMI = "Fermi";
   private final String VALENCE = "Valence";
   private final String DATA_START_TAG = "=== energy_eigen_values ===";

   private boolean init_done = false;

   // description (header)
   private String description = "";
   /**
    * dk is the running path length up to the current k-point; prev_k is the previous k-point and
    * starts at the origin after init.
    */
   private double dk = 0, prev_k[] = new double[] { 0, 0, 0 };
   private double[] korigin = null;
   /**
    * This is the dk of the first data row; subtracting it makes the first row's |k| zero.
    */
   private Double dkorigin = null;
   /**
    * dk of the previous row, added to each new step length.
    */
   private double dkp = 0;

   // data extraction indicator
   private boolean inData = false;

   private boolean parseLine(String line) {
      // Columns are built once both the num_bands and nspin headers have been seen; for example,
      // num_bands = 3 gives ik, kx, ky, kz, |k|, eig1, eig2, eig3.
      if (num_bands > 0 && nspin > 0 && !init_done) {
         idents = new String[5 + num_bands];
         idents[0] = "ik";
         idents[1] = "kx";
         idents[2] = "ky";
         idents[3] = "kz";
         idents[4] = "|k|";
         for (int i = 0; i < num_bands; i++) {
            idents[5 + i] = "eig" + String.valueOf(i + 1);
         }
         init_done = true;
      }

      if (line.startsWith(FERMI) || line.startsWith(VALENCE)) {
         // The text after the first "=" becomes the Fermi value; a line without "=" is ignored
         // rather than rejected.
         String[] strfermi = line.split("=");
         if (strfermi != null && strfermi.length >= 2) {
            fermi = strfermi[1].trim();
            description += line + System.getProperty("line.separator");
         }
      }
      // A count header without "=" or without an integer value rejects the line and so ends the
      // parse.
      if (line.startsWith(NUM_KPOINTS)) {
         String[] kpts = line.split("=");
         if (kpts == null || kpts.length < 2)
            return false;
         try {
            num_kpoints = Integer.parseInt(kpts[1].trim());
         } catch (Exception exc) {
            return false;
         }
         description += line + System.getProperty("line.separator");
      }
      if (line.startsWith(NUM_BANDS)) {
         String[] nbands = line.split("=");
         if (nbands == null || nbands.length < 2)
            return false;
         try {
            num_bands = Integer.parseInt(nbands[1].trim());
         } catch (Exception exc) {
            return false;
         }
         description += line + System.getProperty("line.separator");
      }
      if (line.startsWith(NUM_SPIN)) {
         String[] nsp = line.split("=");
         if (nsp == null || nsp.length < 2)
            return false;
         try {
            nspin = Integer.parseInt(nsp[1].trim());
         } catch (Exception exc) {
            return false;
         }
         description += line + System.getProperty("line.separator");
      }

      // The tag only turns data mode on; the k-point line arrives in the next call.
      if (line.startsWith(DATA_START_TAG) && !inData) {
         inData = true;
         return true;
      }
      if (inData) {
         String[] data = new String[5 + num_bands];
         if (!init_done) {
            logger.error("header unparsed... can't proceed");
            return false;
         }

         // A k-point line must split into at least 7 tokens; tokens 2, 4, 5 and 6 become ik, kx,
         // ky and kz.
         String[] array = line.split("\\s+");
         if (array == null || array.length < 7)
            return false;
         data[0] = array[2];
         data[1] = array[4];
         data[2] = array[5];
         data[3] = array[6];
         if (nspin == 2) {
            // With two spins the last two characters of the kz token are dropped before it is
            // stored.
            data[3] = array[6].substring(0, array[6].length() - 2);
         }
         // cumulative distance along the k-path, using the vectors read from bandkpt.in
         if (bbandkptin) {
            try {
               double dkx = Double.parseDouble(data[1].trim());
               double dky = Double.parseDouble(data[2].trim());
               double dkz = Double.parseDouble(data[3].trim());
               if (korigin == null) {
                  korigin = new double[3];
                  korigin[0] = dkx;
                  korigin[1] = dky;
                  korigin[2] = dkz;
               }
               double[] dkc = new double[3];
               // Each component is one matrix row dotted with the previous k minus the current k;
               // only the length of dkc is used, so the sign of the difference does not matter.
               dkc[0] = b1[0] * (prev_k[0] - dkx) + b1[1] * (prev_k[1] - dky) + b1[2] * (prev_k[2] - dkz);
               dkc[1] = b2[0] * (prev_k[0] - dkx) + b2[1] * (prev_k[1] - dky) + b2[2] * (prev_k[2] - dkz);
               dkc[2] = b3[0] * (prev_k[0] - dkx) + b3[1] * (prev_k[1] - dky) + b3[2] * (prev_k[2] - dkz);

               // Example: on the first row prev_k is the origin, so if |dkc| = 0.5 then dk = 0.5,
               // dkorigin = 0.5 and |k| = 0; a next step of 0.2 gives dk = 0.7 and |k| = 0.2.
               dk = dkp + Math.sqrt(Math.pow(dkc[0], 2) + Math.pow(dkc[1], 2) + Math.pow(dkc[2], 2));
               if (dkorigin == null) {
                  dkorigin = new Double(dk);
               }
               logger.debug("dk, dkorigin: " + dk + " " + dkorigin.doubleValue());
               double dkk = dk - dkorigin;
               data[4] = String.valueOf(dkk);
               prev_k[0] = Double.parseDouble(data[1].trim());
               prev_k[1] = Double.parseDouble(data[2].trim());
               prev_k[2] = Double.parseDouble(data[3].trim());
               dkp = dk;
            } catch (Exception exc) {
               logger.error("one of the k-points was not a number");
               exc.printStackTrace();
            }
         } else {
            data[4] = "(bvec not available)";
         }

         int count = 0;
         String eig = "";

         boolean isUp = true;

         // A row counts as UP unless spin is 2 and token 7 is something other than "UP"; a line
         // with only 7 tokens stays UP.
         if (array.length >= 8 && nspin == 2) {
            isUp = array[7].trim().equals("UP");
         }

         // If the file ends before num_bands values are gathered, the partial row is dropped and
         // true is returned.
         try {

            // Eigenvalue lines are read here from the same reader that parse loops over, so they
            // never reach parseLine; the values may span any number of lines until num_bands have
            // been collected.
            while ((eig = reader.readLine()) != null) {

               String[] eigs = eig.trim().split("\\s+");

               for (int i = 0; i < eigs.length; i++) {
                  data[5 + count] = eigs[i].trim();
                  count++;

                  // Values after the num_bands-th on the same line are dropped by the return;
                  // inData goes back to false, so another row is read only after a further
                  // start-tag line.
                  if (count == num_bands) {
                     if (isUp) {
                        logger.debug("adding 'up'");
                        bandVectorUP.addElement(data);
                     } else {
                        logger.debug("adding 'down'");
                        bandVectorDOWN.addElement(data);
                     }
                     inData = false;
                     return true;
                  }

               }

            }
         } catch (Exception exc) {
            exc.printStackTrace();
            return false;
         }
      }
      return true;
   }

   public String[] getGenericData(String key) {
      // Keys are matched case-insensitively by prefix; "banddata" returns "true" or "false" for
      // whether the bandkpt.in vectors were loaded, and any other key gives null.
      if (key.toLowerCase().startsWith("fermi")) {
         return new String[] { fermi };
      } else if (key.toLowerCase().startsWith("banddata")) {
         return new String[] { String.valueOf(bbandkptin) };
      }
      return null;
   }

}
