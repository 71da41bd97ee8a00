/*
 * Checks the delta_eigenvalue setting in accuracy.ek_convergence and, on request, sets it to 1e-5
 * Hartree. doCheck returns 0 when the value is fine, -1 for a warning and -2 for an error, and
 * keeps both state and message for the caller.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.inputcheck;

import ciss.phase_viewer.input.PhaseInputChecker;

import org.apache.log4j.Logger;

public class EkConvChecker extends PhaseInputChecker{

    private Logger logger = Logger.getLogger(EkConvChecker.class.getName());
    public boolean isFixable(){ return true; }
    public String getName() { return "ek_convergence"; }
    public String getDescription() { return "check the 'ek_convergence' block."; }
    public String getCandidate() {  
        String ret = "";
        // Reads the state from the last doCheck, so the check must run first for the proposal to
        // reflect it.
        if(state != 0) ret = "will set delta_eigenvalue to 1.0e-5 hartree";
        return ret; 
    }
            
    public boolean fixInput(){
        // Writes both the value and its Hartree unit into the ek_convergence block.
        fixPrimitiveEntry("accuracy.ek_convergence", "delta_eigenvalue", "1e-5", "Hartree");
        return true;
    }

    private double defaultDelta = 1.0e-5;
    public int doCheck(){

        String delta_eigen = inputInterface.getInputInterfacePrimitiveEntry("accuracy.ek_convergence.delta_eigenvalue").getValue();
        double del = 0.0;
        // Reset on every call so a passing check clears an earlier warning.
        state = 0;
        message = "";
        try{
            del = Double.parseDouble(delta_eigen);
            // A negative value is an error; a value from 0 up to 1e-8 only warns. For example,
            // 1e-9 gives -1 and 1e-5 gives 0.
            if(del < 0.0 ){
                state = -2;
                message = "delta_eigenvalue is negative";
            } else if(del < 1.0e-8){
                message = "delta_eigenvalue is probably too small;" + LS;
                message += "your calculation may not converge";
                state = -1;
            }
        } catch(java.lang.NumberFormatException ne){
            message = "delta_eigenvalue is probably too small;" + LS;
            message += "your calculation will probably not converge";
            state = -1;
        }

        return state;
    }
    
}
