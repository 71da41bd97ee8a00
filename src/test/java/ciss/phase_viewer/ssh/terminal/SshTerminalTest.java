/*
 * Sends a shell command to an SshTerminal as typed key events and polls the text area for its
 * output, then reconnects with a wrong password and checks the reported failure. As with the sftp
 * tests, knownHosts and a Chase are set up before connecting.
 */
package ciss.phase_viewer.ssh.terminal;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.ssh.SessionCreatorTest;

import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The SSH terminal on this machine's SSH server (see SessionCreatorTest).
 */
class SshTerminalTest {

    /**
     * Polls for up to about ten seconds and returns the text whether or not the part appeared, so
     * the caller's assertion shows what was printed.
     */
    static String waitForText(JTextArea text, String part) throws Exception {
	for (int i = 0; i < 100 && !text.getText().contains(part); i++) Thread.sleep(100);
	return text.getText();
    }

    @Test
    void runsACommandAndReportsAWrongPassword() throws Exception {
	SessionCreatorTest.knownHosts();
	new Chase(false);
	SshTerminal terminal = new SshTerminal();
	JTextArea text = find(terminal.getContentPane(), JTextArea.class).get(0);
	terminal.connect(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	SwingUtilities.invokeAndWait(() -> {
	    for (char c : "echo hello-$((1+2))\n".toCharArray()) {
		text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	    }
	});
	String shown = waitForText(text, "hello-3\n");
	assertTrue(shown.contains("\nhello-3\n"), shown);

	terminal.disconnect();
	terminal.connect(SessionCreatorTest.host("wrong"));
	shown = waitForText(text, "failed to connect to testhost");
	assertTrue(shown.contains("failed to connect to testhost: Auth"), shown);
	terminal.dispose();
    }
}
