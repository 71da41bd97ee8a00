package ciss.phase_viewer.ssh.sftp;

import java.util.EventListener;

/**
 * Hears the ends of the transfers of an Sftp.
 */
public interface SftpListener extends EventListener {

    public void uploadFinished(SftpEvent e);

    public void downloadFinished(SftpEvent e);
}
