package ciss.phase_viewer.plugins.projectmanipulator.phase;

import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.io.File;
import java.net.URL;

/**
 * The files of a PHASE project (PhaseConstants.FILEINFO_PHASE); the other project types
 * subclass it with their own file info.
 */
public class PhaseFileManager extends ChaseFileManager {
    protected HostInfo hostInfo;

    public PhaseFileManager(URL fileInfo, File workingDir) {
	super(fileInfo, workingDir);
    }

    /**
     * @param hostInfo the host the project's jobs run on
     */
    public PhaseFileManager(HostInfo hostInfo, URL fileInfo, File workingDir) {
	super(fileInfo, workingDir);
	this.hostInfo = hostInfo;
    }

    /**
     * @return the kind of project whose files these are
     */
    public String getName() {
	return "phase";
    }
}
