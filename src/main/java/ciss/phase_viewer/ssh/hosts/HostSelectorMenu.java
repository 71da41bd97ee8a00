package ciss.phase_viewer.ssh.hosts;

import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;
import ciss.phase_viewer.ssh.SshClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu of the host names; choosing one connects the client to that host.
 */
public class HostSelectorMenu extends MyJMenu implements MenuListener {
    private SshClient client;

    public HostSelectorMenu(SshClient client, String title, int mnemonic) {
	super(title, mnemonic, false);
	this.client = client;
	addMenuListener(this);
    }

    /**
     * Lists the hosts each time the menu opens, so it follows the HostConfigurator.
     */
    public void menuSelected(MenuEvent e) {
	removeAll();
	for (final String name : HostList.getHostNames()) {
	    MyJMenuItem item = new MyJMenuItem(name, 0);
	    item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ev) {
			client.disconnect();
			client.connect(HostList.getHostList().getHostInfo(name));
		    }
		});
	    add(item);
	}
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
