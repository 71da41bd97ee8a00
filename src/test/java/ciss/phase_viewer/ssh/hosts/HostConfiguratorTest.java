/*
 * Edits a host in HostConfigurator on the event thread and clicks save. It then checks the written
 * hosts.xml and the separate password file. Finally it starts a second JVM running NextStart,
 * which reads the hosts back as a new program would. The child JVM gets the same class path and
 * the test home through system properties, so it sees the files just written.
 */
package ciss.phase_viewer.ssh.hosts;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.mainpanel.Chase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Hosts edited in the host configurator are saved, with the password apart, and read back at the
 * next start.
 */
class HostConfiguratorTest {
    /**
     * Folder of the program's own files in the test home.
     */
    static final Path DOT = TestHome.HOME.resolve(".phase-viewer");

    @Test
    void editedHostsAreSavedAndReadBackAtTheNextStart() throws Exception {
	new Chase(false);
	// The host is put in the shared host list before the configurator is built, so the list in the
	// window can select it.
	HostList.getHostList().add(new HostInfo("testhost"));
	// The holder array lets the lambda hand the new window back to the test thread.
	HostConfigurator[] confs = new HostConfigurator[1];
	SwingUtilities.invokeAndWait(() -> confs[0] = new HostConfigurator());
	HostConfigurator conf = confs[0];
	SwingUtilities.invokeAndWait(() -> {
	    find(conf.getContentPane(), JList.class).get(0).setSelectedValue("testhost", false);
	    List<JTextField> fields = find(conf.getContentPane(), JTextField.class);
	    for (JTextField f : fields) {
		// Only HostConfigEditors fields are edited, matched by their property type.
		if (!(f instanceof HostConfigEditors)) continue;
		String type = ((HostConfigEditors) f).getPropertyType();
		if (type.equals("address")) f.setText("127.0.0.1");
		if (type.equals("savepass")) f.setText("true");
		if (type.equals("password")) f.setText("secret");
	    }
	    for (AbstractButton b : find(conf.getContentPane(), AbstractButton.class)) {
		if (b.getText().equals("save")) b.doClick();
	    }
	});
	String xml = Files.readString(DOT.resolve("hosts.xml"));
	assertTrue(xml.contains("<testhost>"), xml);
	assertTrue(xml.contains("<address>127.0.0.1</address>"), xml);
	// The password must appear not in hosts.xml but in its own file under passwords.
	assertFalse(xml.contains("secret"), xml);
	assertTrue(Files.isRegularFile(DOT.resolve("passwords/testhost")));

	// Uses the same java binary and class path as this JVM, with user.home pointed at the test
	// home.
	Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
				       "-Duser.home=" + TestHome.HOME, "-Dpviewer.home=" + TestHome.INSTALL_ROOT, NextStart.class.getName())
	    .redirectErrorStream(true).start();
	// Output is read to the end before waiting, with standard error merged into it.
	String out = new String(p.getInputStream().readAllBytes());
	assertTrue(p.waitFor(60, TimeUnit.SECONDS));
	// Expects address, password and savepass as NextStart prints them, separated by spaces.
	assertEquals("127.0.0.1 secret true", out.trim());
    }

    /** Reads the host list as the program does at its next start. */
    static class NextStart {
	public static void main(String[] args) {
	    HostInfo host = HostList.getHostList().getHostInfo("testhost");
	    // Prints the three values on one line for the parent test to compare.
	    System.out.println(host.getProperty("address") + " " + host.getPasswordString() + " " + host.getProperty("savepass"));
	}
    }
}
