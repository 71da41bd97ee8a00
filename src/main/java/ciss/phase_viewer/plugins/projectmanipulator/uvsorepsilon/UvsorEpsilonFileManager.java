/*
 * Phase file manager for uvsor-epsilon projects: both constructors pass their URL, working
 * directory and optional host straight to PhaseFileManager, and the only override reports the name
 * "uvsor-epsilon".
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon;

import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseFileManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

public class UvsorEpsilonFileManager extends PhaseFileManager {
    private Logger logger = Logger.getLogger(UvsorEpsilonFileManager.class.getName());

    public UvsorEpsilonFileManager(URL url, File workingDir) {
        super(url, workingDir);
    }

    public UvsorEpsilonFileManager(HostInfo host, URL url, File workingDir) {
        super(host, url, workingDir);
    }

    public String getName() {
        return "uvsor-epsilon";
    }

}
