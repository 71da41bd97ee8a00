package ciss.phase_viewer.ssh.sftp;

import java.util.EventObject;

/**
 * An upload or download, the source, has finished.
 */
public class SftpEvent extends EventObject {

    public SftpEvent(Object source) {
	super(source);
    }
}
