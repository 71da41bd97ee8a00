package ciss.phase_viewer.ssh;

import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.MyUserInfo;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import org.apache.log4j.Logger;

/**
 * Opens SSH sessions to the hosts of the host list.
 */
public class SessionCreator {
    private static Logger logger = Logger.getLogger(SessionCreator.class.getName());
    private static final String FS = System.getProperty("file.separator");
    /** connection timeout in ms */
    private static final int TIMEOUT = 20000;

    /**
     * Returns a connected session to the host's address as its username. Host keys are checked
     * against ~/.ssh/known_hosts; MyUserInfo supplies the password and answers questions.
     * @param host host to connect to
     * @return connected session
     * @throws JSchException if the connection or the login fails
     */
    public static Session getSession(HostInfo host) throws JSchException {
	JSch jsch = new JSch();
	jsch.setKnownHosts(System.getProperty("user.home") + FS + ".ssh" + FS + "known_hosts");
	Session session = jsch.getSession(host.getProperty("username"), host.getProperty("address"));
	session.setUserInfo(new MyUserInfo(host));
	logger.debug("connecting to " + host.getName());
	session.connect(TIMEOUT);
	return session;
    }
}
