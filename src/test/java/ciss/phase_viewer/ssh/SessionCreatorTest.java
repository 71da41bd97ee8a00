/*
 * Connects to the local SSH server as a fixed test user. knownHosts records the server's key
 * before any session opens, and host() builds the HostInfo for a given password. The tests check a
 * command's output and a quick refusal of a wrong password. RemoteFileTest reuses knownHosts, host
 * and the credentials.
 */
package ciss.phase_viewer.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sessions to this machine's SSH server, which .ci/run starts on 127.0.0.1 with the user below.
 */
public class SessionCreatorTest {
    public static final String USER = "pvtest";
    public static final String PASSWORD = "pvtest-password";

    /** trusts the server's host key, as a user who answered yes once */
    @BeforeAll
    public static void knownHosts() throws Exception {
	Path ssh = Files.createDirectories(TestHome.HOME.resolve(".ssh"));
	Process scan = new ProcessBuilder("ssh-keyscan", "-t", "ecdsa", "127.0.0.1").start();
	// All output is read before waitFor, so the process cannot stall on a full pipe; only the
	// ECDSA key goes into known_hosts.
	Files.write(ssh.resolve("known_hosts"), scan.getInputStream().readAllBytes());
	scan.waitFor();
    }

    public static HostInfo host(String password) {
	HostInfo host = new HostInfo("testhost");
	host.setProperty("address", "127.0.0.1");
	host.setProperty("username", USER);
	host.setPasswordString(password);
	return host;
    }

    @Test
    void runsACommandOnTheHost() throws Exception {
	Session session = SessionCreator.getSession(host(PASSWORD));
	Execute exe = new Execute(session);
	// command returns standard output and standard error together: first the line from whoami,
	// then err.
	assertEquals(USER + "\nerr\n", exe.command("whoami; echo err >&2"));
	exe.disconnect();
	assertTrue(!session.isConnected());
    }

    @Test
    void aWrongPasswordIsReportedAtOnce() {
	long start = System.currentTimeMillis();
	assertThrows(JSchException.class, () -> SessionCreator.getSession(host("wrong")));
	// The refusal must come in under 15 seconds.
	assertTrue(System.currentTimeMillis() - start < 15000);
    }
}
