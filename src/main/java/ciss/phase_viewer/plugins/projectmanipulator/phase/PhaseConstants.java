/*
 * Holds class-path URLs for the XML resources the project plugins load, resolved once when the
 * class is loaded; Class.getResource yields null for any resource that cannot be found.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase;

import java.net.URL;

import org.apache.log4j.Logger;

public class PhaseConstants {

   private Logger logger = Logger.getLogger(PhaseConstants.class.getName());

   /*
    * Inputinterface table specification
    */
   public static final URL TABLESPEC = PhaseConstants.class.getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/InputInterfaceTableSpec.xml");
   /**
    * File-info descriptors for the phase, uvsor epsilon and ekcal plugins, each read from its own
    * package directory.
    */
   public static final URL FILEINFO_PHASE = PhaseConstants.class.getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/phasefileinfo.xml");
   public static final URL FILEINFO_UVSOR_EPSILON = PhaseConstants.class.getResource("/ciss/phase_viewer/plugins/projectmanipulator/uvsorepsilon/fileinfo.xml");
   public static final URL FILEINFO_EKCAL = PhaseConstants.class.getResource("/ciss/phase_viewer/plugins/projectmanipulator/ekcal/fileinfo.xml");

   /**
    * Private constructor to prevent instantiation
    */
   private PhaseConstants() {
   }

}
