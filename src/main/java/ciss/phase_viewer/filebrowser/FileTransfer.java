package ciss.phase_viewer.filebrowser;

/**
 * Moves the files selected in the panes of a two-pane file browser.
 */
public interface FileTransfer {

    /** the local selection into the remote pane's directory */
    public void uploadFiles();

    /** the remote selection into the local pane's directory */
    public void downloadFiles();

    /** the remote selection into java.io.tmpdir */
    public void downloadToTmpFile();

    public boolean isConnected();
}
