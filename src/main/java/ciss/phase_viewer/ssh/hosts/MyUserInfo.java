package ciss.phase_viewer.ssh.hosts;

import ciss.phase_viewer.mainpanel.Desk;

import com.jcraft.jsch.UserInfo;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.apache.log4j.Logger;

/**
 * Answers an SSH login for a host: the host's saved password, else the password the user types.
 * A saved password is tried once; if the host refuses it, the login is given up, so the error is
 * reported instead of asked again. Host-key questions go to the user.
 */
public class MyUserInfo implements UserInfo {
    private static Logger logger = Logger.getLogger(MyUserInfo.class.getName());
    private HostInfo host;
    private String password;
    private boolean savedTried = false;

    public MyUserInfo(HostInfo host) {
	this.host = host;
    }

    public String getPassword() {
	return password;
    }

    public boolean promptPassword(String message) {
	String saved = host.getPasswordString();
	if (saved != null && saved.length() > 0) {
	    password = saved;
	    if (savedTried) return false;
	    savedTried = true;
	    return true;
	}
	JPasswordField field = new JPasswordField(20);
	int answer = JOptionPane.showConfirmDialog(Desk.getDesktop(), new Object[] {message, field},
						   host.getName(), JOptionPane.OK_CANCEL_OPTION);
	password = new String(field.getPassword());
	return answer == JOptionPane.OK_OPTION;
    }

    public String getPassphrase() {
	return null;
    }

    public boolean promptPassphrase(String message) {
	return false;
    }

    public boolean promptYesNo(String message) {
	return JOptionPane.showConfirmDialog(Desk.getDesktop(), message, host.getName(),
					     JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public void showMessage(String message) {
	logger.info(host.getName() + ": " + message);
    }
}
