package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostSelectorMenu;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JMenuBar;

/**
 * The sftp client window: local and remote file panes beside the project list, and a hosts menu
 * that connects the remote pane to a host.
 */
public class SftpClient extends InternalFrameChase {
    private SftpClientPanel panel;

    /**
     * @param host the host to connect to, or null for none yet
     */
    public SftpClient(HostInfo host) {
	super("sftp client", new Dimension(760, 560));
	panel = host == null ? new SftpClientPanel(true) : new SftpClientPanel(host, true);
	JMenuBar bar = new JMenuBar();
	bar.add(new HostSelectorMenu(panel, "hosts", KeyEvent.VK_H));
	setJMenuBar(bar);
	getContentPane().add(panel);
    }

    public void dispose() {
	panel.disconnect();
	super.dispose();
    }
}
