/*
 * Tests RemoteFile and RemoteFileSystemView over SFTP against the local SSH server. connect()
 * opens one shell session for the whole class and makes the temp folder dir that the tests share.
 * The shell arranges files with ordinary commands, and each test opens its own Sftp channel to the
 * same host.
 */
package ciss.phase_viewer.ssh.filechooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.ssh.Execute;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.SessionCreatorTest;
import ciss.phase_viewer.ssh.sftp.Sftp;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Remote files and the remote view of the file chooser against this machine's SSH server (see
 * SessionCreatorTest).
 */
class RemoteFileTest {
    /**
     * Shell on the server, used to set up files and kept open for the whole class.
     */
    static Execute remoteShell;
    /**
     * Remote temp folder from mktemp -d, shared by the tests.
     */
    static String dir;

    @BeforeAll
    static void connect() throws Exception {
	SessionCreatorTest.knownHosts();
	remoteShell = new Execute(SessionCreator.getSession(SessionCreatorTest.host(SessionCreatorTest.PASSWORD)));
	// trim drops the newline that ends the command output.
	dir = remoteShell.command("mktemp -d").trim();
    }

    static ChannelSftp channel(Sftp sftp) {
	sftp.connect();
	return sftp.getChannelSftp();
    }

    @Test
    void aListingNamesTheEntriesTheirParentsAndWhatTheChooserMayEnter() throws Exception {
	// A name with two spaces, a symlink to it, and a subfolder holding one file.
	remoteShell.command("cd " + dir + " && echo x > 'two  spaces.txt' && ln -s 'two  spaces.txt' link.txt && mkdir sub && echo y > sub/c.txt");
	Sftp sftp = new Sftp(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	ChannelSftp c = channel(sftp);
	List<String> names = new ArrayList<>();
	for (File f : new RemoteFile(dir, c).listFiles()) names.add(f.getAbsolutePath());
	// containsAll allows other entries as well; the names must keep both spaces.
	assertTrue(names.containsAll(List.of(dir + "/two  spaces.txt", dir + "/link.txt", dir + "/sub")), names.toString());
	assertTrue(new RemoteFile(dir + "/two  spaces.txt", c).exists());

	// getParent drops the last path element.
	assertEquals(dir + "/sub", new RemoteFile(dir + "/sub/c.txt", c).getParent());
	assertEquals(dir, new RemoteFile(dir + "/sub", c).getParent());

	RemoteFileSystemView view = new RemoteFileSystemView(c);
	// A folder can be entered in the chooser, a plain file cannot.
	assertTrue(view.isTraversable(new File(dir + "/sub")));
	assertFalse(view.isTraversable(new File(dir + "/sub/c.txt")));
	// the remote view's own folder icon is not installed here
	assertNotNull(new RemoteFileSystemView(true).getSystemIcon(TestHome.HOME.toFile()));
	sftp.disconnect();
    }

    @Test
    void aDirectoryShowsItsOwnRightsAndDateNotThoseOfAnEntry() throws Exception {
	// besides ".", the directory lists ".." and a file, both old and unreadable
	String parent = remoteShell.command("mktemp -d").trim();
	// d itself is new, while old.txt inside it is mode 000 and backdated, and the parent is mode
	// 300 so it cannot be listed; the checks below pass only with d's own rights and time.
	remoteShell.command("mkdir " + parent + "/d && echo x > " + parent + "/d/old.txt && chmod 000 " + parent + "/d/old.txt && touch -d 2001-01-01 " + parent + "/d/old.txt " + parent
			    + " && chmod 300 " + parent);
	Sftp sftp = new Sftp(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	RemoteFile d = new RemoteFile(parent + "/d", channel(sftp));
	assertTrue(d.canRead());
	assertTrue(d.canWrite());
	// d was just made, so its time lies within ten minutes (600000 ms) of now.
	assertTrue(Math.abs(d.lastModified() - System.currentTimeMillis()) < 600000, "last modified " + d.lastModified());
	sftp.disconnect();
	// Gives the owner full access to parent again.
	remoteShell.command("chmod 700 " + parent);
    }

    @Test
    void anEmptyDirectoryIsDeletedAndAFullOneIsRefused() throws Exception {
	Sftp sftp = new Sftp(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	ChannelSftp c = channel(sftp);
	RemoteFile empty = new RemoteFile(dir + "/empty", c);
	assertTrue(empty.mkdir());
	// An empty folder is removed and then no longer exists.
	assertTrue(empty.delete());
	assertFalse(empty.exists());
	RemoteFile full = new RemoteFile(dir + "/full", c);
	full.mkdir();
	new RemoteFile(dir + "/full/f.txt", c).createNewFile();
	// delete refuses a folder that still holds f.txt and returns false.
	assertFalse(full.delete());
	assertTrue(full.exists());
	sftp.disconnect();
    }

    @Test
    void makingDirectoriesEndsWhenTheConnectionHasDropped() throws Exception {
	Sftp sftp = new Sftp(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	// The channel is taken before disconnect, so it belongs to a dropped connection.
	ChannelSftp dropped = channel(sftp);
	sftp.disconnect();
	// mkdirs must give up and return false; assertTimeoutPreemptively runs it on another thread
	// and fails the test after 30 seconds.
	assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new RemoteFile(dir + "/a/b", dropped).mkdirs()));
    }
}
