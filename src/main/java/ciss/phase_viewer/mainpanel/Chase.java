package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.projectbrowser.ProjectBrowserUtils;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * This is the main program class, which initializes everything and
 * brings up the main GUI window.
 *
 */
public class Chase {

    private static Logger logger = Logger.getLogger(Chase.class.getName());

    private final String FS = System.getProperty("file.separator");

    /**
     * Stays null until a Chase has been constructed; getGUI and updateUI depend on it.
     */
    private static ChaseGUI gui;
    
    public Chase(boolean startup) {

        // A failed installation check ends the program with exit status 0 before any window is
        // created.
        if (!checkInstallation()) {
            System.out.println("failed installation ... exiting program");
            System.exit(0);
        }

        gui = new ChaseGUI(startup);
    }

    /**
     * Returns main GUI window.
     * @return main Phase-Viewer GUI window
     */
    public static ChaseGUI getGUI() {
       return gui;
    }

    /**
     * Updates GUI after look and feel change
     */
    public static void updateUI() {

        try {
           // Failures while refreshing the component tree are ignored, so a look-and-feel change
           // is never reported from here.
           SwingUtilities.updateComponentTreeUI(gui);
        } catch (Exception e) {
        }
    }

    /**
     * Set a new look and feel for the whole application.
     * @param laf String identifying look and feel
     */
    public static void setUI(String laf) {

        try {
            UIManager.setLookAndFeel(laf);
            updateUI();
        } catch (Exception exc) {
            logger.error("Error loading L&F: " + laf);
            exc.printStackTrace();
        }
    }

    /**
     * Checks whether the phase-viewer installation is ok,
     * at least some necessary files should be there.
     * @return true if necessary files are found, and false otherwise
     */
    private boolean checkInstallation() {

        String chaseini = System.getProperty("user.home") + FS + ".phase-viewer";
        String chaseinidirfile = System.getProperty("pviewer.home") + FS + "install" + FS + "install_files";
 
        File file = new File(chaseini);
        if (!file.exists()) {
            // mkdir creates only the last directory, so the user home directory must already
            // exist.
            if (!file.mkdir()) {
                System.out.println("failed to create " + chaseini + " ... exiting program");
                System.exit(0);
            }
        } else if (!file.isDirectory()){
            System.out.println(chaseini + " must be a directory ... exiting program");
            System.exit(0);
        }

        // get the list of default files from the global properties
        GlobalProperties gpini = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_INSTALLATION);    
        Enumeration filenames = gpini.propertyNames();

        // this is a convenience feature, so that core data files are
        // not copied every time program is started, but only if they
        // don't exist yet
        return generateDefaultDotChaseDir(false);
    }    

    /**
     * Copies the files listed in the global properties from the
     * install/install_files directory to the .phase-viewer directory
     * in the user home directory.
     * If the data files already exist, they are not copied, unless the overwrite
     * flag is set; then they are
     * overwritten.
     * @param overwrite specifies whether existing data files are to be overwritten
     * @return true if copying of all necessary data files was successful
     */
    public static boolean generateDefaultDotChaseDir(boolean overwrite) {

        boolean ret = true;

        String FS = System.getProperty("file.separator"); // file separator

        String chaseini = System.getProperty("user.home") + FS + ".phase-viewer";
        String chaseInstDir = System.getProperty("pviewer.home") + FS + "install" + FS + "install_files"; // install directory
 
        // get the list of default files from the global properties
        GlobalProperties gpini = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_INSTALLATION); 
        Enumeration filenames = gpini.propertyNames();
        while (filenames.hasMoreElements()) {

            String ident = (String) filenames.nextElement();
            String value = gpini.getProperty(ident);

            // Only the property values are used, as paths relative to both the install directory
            // and .phase-viewer; the property names are ignored.
            File checkFile = new File(chaseini + FS + value);
            if (checkFile.exists() && !overwrite) continue; // skip existing files

            try {

               // copy a single file, or a whole directory
               File origFile = new File(chaseInstDir + FS + value);
               if (!origFile.isDirectory()) {

                   ExternalProgramExecuter.copy(chaseInstDir + FS + value,  chaseini + FS + value);
                   logger.debug("copied " + chaseInstDir + FS + value + " to " + chaseini + FS + value);
               } else {

                  // The destination is .phase-viewer itself, not .phase-viewer/value, the same
                  // parent-directory form used for the jobscript copy below.
                  Utils.copyDir(new File(chaseInstDir + FS + value), new File(chaseini));
                  logger.debug("copied dir: " + value);
               }
            } catch (Exception exc) {

               System.out.println("failed to copy " + chaseInstDir + FS + value);
               logger.error("failed to copy " + chaseInstDir + FS + value);

               // Stops at the first failed copy. Files copied before it stay in place, and the
               // jobscript directories are not created.
               return false;
            }
        }

        // copy the jobscript directory structure from install directory, if it has not yet been created
        Vector<String> subprojs = ProjectBrowserUtils.getSupportedSubProjectTypes();
        Iterator iter = subprojs.iterator();
        while(iter.hasNext()) {

            String subproj = (String) iter.next();

            // make directory in .phase-viewer if it does not yet exist
            File jobscriptDir = new File(chaseini + FS + "scripts" + FS + "jobcontrol" + FS + subproj);
            // An existing directory is never refilled, even when overwrite is true, and even if it
            // is empty.
            if (!jobscriptDir.exists()) {

                // The scripts/jobcontrol parent must already exist, for example from the default
                // file list above, or mkdir fails and the program exits.
                if (jobscriptDir.mkdir()) {

                    // The directory has already been created, so if there is no matching install
                    // directory it stays empty and is skipped on later starts.
                    File fromDir = new File(chaseInstDir + FS + "scripts" + FS + "jobcontrol" + FS + subproj);
                    File toDir   = jobscriptDir.getParentFile();
                    if (fromDir.exists()) {
                       Utils.copyDir(fromDir, toDir);
                    }
                } else {
                    System.out.println("failed to create " + jobscriptDir + " ... exiting program");
                    System.exit(0);
                }
            }
        }

        // Reached only when every copy succeeded, so this is always true.
        return ret;
    }
}
