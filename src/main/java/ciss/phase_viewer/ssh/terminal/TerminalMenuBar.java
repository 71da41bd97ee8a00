/*
 * Builds the menu bar of an ssh client window from three menus that share one client: File, whose
 * exit item disconnects the client and disposes it as an internal frame; a host selector bound to
 * the same client; and Tools, which opens the host configurator or an sftp client for the client's
 * current host.
 */
package ciss.phase_viewer.ssh.terminal;

import ciss.phase_viewer.common.MyJMenu;
import ciss.phase_viewer.common.MyJMenuItem;
import ciss.phase_viewer.ssh.SshClient;
import ciss.phase_viewer.ssh.hosts.HostConfigurator;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostSelectorMenu;
import ciss.phase_viewer.ssh.sftp.SftpClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

/*************************************************************
 ** ssh client window menu bar
 **************************************************************
 */
class TerminalMenuBar extends JMenuBar{

	SshClient		client;
	
	protected TerminalMenuBar(SshClient client){
		this.client = client;
		init();
	}
	
	private void init(){
		// The order of the adds sets the menu order from left to right.
		add(fileMenu());
		add(new HostSelectorMenu(client, "hosts", KeyEvent.VK_H));
		add(toolsMenu());		
	}
	
	private MyJMenu fileMenu(){
		MyJMenu file = new MyJMenu("File", KeyEvent.VK_F, false);
   		MyJMenuItem exit = new MyJMenuItem("exit", KeyEvent.VK_X);
   		file.add(exit);
   		
   		exit.addActionListener(new ActionListener(){
   			public void actionPerformed(ActionEvent e){
   				// The client disconnects before the window closes, and the cast below throws
   				// ClassCastException unless the client is a JInternalFrame.
   				client.disconnect();
   				((JInternalFrame)client).dispose();
   			}
   		});

		return file;
	}
	
	private MyJMenu toolsMenu(){
		MyJMenu tool = new MyJMenu("Tools", KeyEvent.VK_T, false);
		MyJMenuItem host = new MyJMenuItem("host configurator", KeyEvent.VK_H);
		MyJMenuItem sftp = new MyJMenuItem("sftp client", KeyEvent.VK_S);
		tool.add(host);
		tool.add(sftp);
		
		host.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new HostConfigurator();
			}
		});		
		sftp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Passes a clone of the host info, not the client's own instance; throws
				// NullPointerException if the client has no host info yet.
				new SftpClient((HostInfo)client.getHostInfo().clone());
			}
		});
		
		return tool;
	}
}
