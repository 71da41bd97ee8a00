/*
 * Checks that the F_CHGT charge file named in the input exists and is not empty. The check cannot
 * be fixed automatically, so fixInput does nothing and reports success.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.inputcheck;

import ciss.phase_viewer.input.PhaseInputChecker;

import java.io.File;

import org.apache.log4j.Logger;

public class ChargeChecker extends PhaseInputChecker{

    private Logger logger = Logger.getLogger(ChargeChecker.class.getName());
    public boolean isFixable(){ return false; }
    public String getName() { return "charge"; }
    public String getDescription() { return "check charge file."; }
    public String getCandidate() { return "";  }

    public boolean fixInput(){
        return true;
    }

    public int doCheck(){
		String path = getFilePath("F_CHGT");
		// With no name given this is only a warning (-1), since the default file in the same
		// directory may still be used.
		if(path == null){
			state = -1;
			message = "the name for the F_CHGT file is not specified.\n";
			message += "this is OK if it resides on the same directory\n";
			message += "and if you are using the default file name 'nfchgt.data'.";
			return state;
		}
		// A relative path resolves against the process working directory, as java.io.File does.
		File file = new File(path);
		logger.debug("charge file: " +file.getAbsolutePath());
		logger.debug("isAbsolute: " + file.isAbsolute());
		logger.debug("does it exist? " + file.exists());
        // State 0 means found and non-empty, and -2 means empty or missing, each with a message
        // for the user.
        if(file.exists() && file.length() != 0L){
            state = 0;
            message = "F_CHGT file exists \nand its file size is not zero.";
            return state;
        }
        if(file.exists() && file.length() == 0L){
            state = -2;
            message = "F_CHGT file exists, \nbut its file size is zero.\ncheck your SCF calculation.";
        } else if( !file.exists() ){
            state = -2;
            message = "F_CHGT file does not exist.";
        }
        return state;
    }
}
