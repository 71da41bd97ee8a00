package ciss.phase_viewer.plugins.projectmanipulator.ekcal.jobcontrolpanel;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.plugins.projectmanipulator.BasicReportGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * <p>Title: EkcalReportGenerator</p>
 * <p>Description: ekcal report generator, only implements getOthers(). used to
 * define message to be sent when job has finished or failed.</p>
 */
public class EkcalReportGenerator extends BasicReportGenerator {
  public EkcalReportGenerator() {
  }

  /**
   * implements abstract method defined in BasicReportGenerator.
   * @return String
   */
  protected String getOthers() {
    String ret = "";
    // Without a standard output file the report holds only this notice, and nothing is parsed.
    if (mostRecentStdOutFile == null) {
      ret += "\n";
      ret += "could not find standard output file.\n";
    } else {
      ret += "\n";
      ret += "standard output file : " + mostRecentStdOutFile.getName() + "\n";
      ret += parseStdout(mostRecentStdOutFile);
    }
    return ret;
  }

  /**
   * parses ekcal standard output file.
   * @param file File
   * @return String
   */
  private String parseStdout(File file) {
    String ret = "";
    BufferedReader reader = Utils.getReader(file.getAbsolutePath());
    String line = "";
    try {
      while ((line = reader.readLine()) != null) {
        String str = parseLine(line);
        // Lines that parseLine does not keep come back empty and are dropped, so the report holds
        // only the kept lines.
        if (str.length() == 0) {
          continue;
        }
        ret += str + "\n";
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // A read error ends parsing, and the lines collected so far are still returned.
      return ret;
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
      }
    }
    return ret;
  }

  /**
   * Only set to true here, so within one generator only the first "All kpoints" line is reported,
   * even across several getOthers calls.
   */
  private boolean caughtAllKpoint = false;
  /**
   * parses a line in ekcal's output file.
   * @param line String
   * @return String
   */
  private String parseLine(String line) {
    String ret = "";
    // Trimmed first, so leading blanks do not stop the prefix checks.
    line = line.trim();
    if (line.startsWith("program start")) {
      ret = line;
    }
    if (line.startsWith("All kpoints") && !caughtAllKpoint) {
      ret = line;
      caughtAllKpoint = true;
    }
    return ret;
  }

  private Logger logger = Logger.getLogger(EkcalReportGenerator.class.getName());
}
