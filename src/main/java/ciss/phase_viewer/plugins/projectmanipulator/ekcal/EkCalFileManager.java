/*
 * A PHASE file manager for the ekcal project type: both constructors pass the spec URL, the
 * file-spec file and, in one case, the host info straight to the parent, and getName reports
 * "ekcal".
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal;

import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseFileManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

public class EkCalFileManager extends PhaseFileManager {
	
    private Logger logger = Logger.getLogger(EkCalFileManager.class.getName());
	public EkCalFileManager(final URL specFile, final File fileSpecFile){
		super(specFile, fileSpecFile);
	}
	public EkCalFileManager(HostInfo hostInfo, final URL specFile, final File fileSpecFile){
		super(hostInfo, specFile, fileSpecFile);
	}
	public String getName(){
		return "ekcal";
	}
}
