/*
 * Exercises SftpClientPanel, Sftp and FileBrowserTree against the SSH server given by
 * SessionCreatorTest.host, using a shared Execute shell to make temporary directories and read
 * results on the remote side. Transfers and tree reloads may end after the call that starts them,
 * so tests poll with waitFor instead of asserting at once. Tree selection goes through select on
 * the event thread. Dialogs are handled by answer, which starts the action later on the event
 * thread, finds the JOptionPane on the Desk desktop, types the text and presses OK or Yes. connect
 * runs once before any test and opens the shell the checks rely on.
 */
package ciss.phase_viewer.ssh.sftp;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.filebrowser.FileBrowserTree;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.Execute;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.SessionCreatorTest;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sftp client's panes against this machine's SSH server (see SessionCreatorTest).
 */
class SftpClientPanelTest {
    /**
     * Remote command runner shared by the tests that check remote state, opened once in connect
     * over a password session.
     */
    static Execute remoteShell;
    /**
     * Temporary remote directory made once for the class and used only by the upload and download
     * round trip; other tests make their own with mktemp so that their ls checks see no foreign
     * files.
     */
    static String remoteDir;

    /**
     * knownHosts and the Chase are set up before any session or panel is created; every later test
     * depends on this order.
     */
    @BeforeAll
    static void connect() throws Exception {
	SessionCreatorTest.knownHosts();
	new Chase(false);
	remoteShell = new Execute(SessionCreator.getSession(SessionCreatorTest.host(SessionCreatorTest.PASSWORD)));
	// trim drops the newline that mktemp prints, so the path can be joined directly with "/a.txt"
	// and similar.
	remoteDir = remoteShell.command("mktemp -d").trim();
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), then asserts once more so that a
     * timeout fails the test instead of passing silently.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
	for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
	assertTrue(done.getAsBoolean());
    }

    /** selects the named children of the tree's root */
    static void select(FileBrowserTree pane, String... names) throws Exception {
	// Runs on the event thread because it changes the JTree; the root row is expanded first so
	// that the matched children are rows that can be selected.
	SwingUtilities.invokeAndWait(() -> {
	    pane.getTree().expandRow(0);
	    TreeNode root = (TreeNode) pane.getTree().getModel().getRoot();
	    List<TreePath> paths = new ArrayList<>();
	    for (int i = 0; i < root.getChildCount(); i++) {
		for (String name : names) {
		    // Each path is the root's path at row 0 plus the matching child; names not found under
		    // the root are skipped without error.
		    if (root.getChildAt(i).toString().equals(name)) paths.add(pane.getTree().getPathForRow(0).pathByAddingChild(root.getChildAt(i)));
		}
	    }
	    // With no names the root itself is selected, which the tests use to make a pane's root
	    // directory the target of a transfer or a new entry.
	    if (names.length == 0) pane.getTree().setSelectionRow(0);
	    else pane.getTree().setSelectionPaths(paths.toArray(new TreePath[0]));
	});
    }

    /** whether the tree shows the name under its root */
    static boolean shown(FileBrowserTree pane, String name) {
	// Compares only direct children of the root by toString and does not expand or reload the
	// tree.
	TreeNode root = (TreeNode) pane.getTree().getModel().getRoot();
	for (int i = 0; i < root.getChildCount(); i++) {
	    if (root.getChildAt(i).toString().equals(name)) return true;
	}
	return false;
    }

    /** answers the internal dialog that the action opens: the text, if any, then OK */
    static void answer(Runnable action, String text) throws Exception {
	// invokeLater rather than invokeAndWait, so the test thread stays free to find and answer the
	// dialog while the action waits on it.
	SwingUtilities.invokeLater(action);
	// One-element array so the event-thread lambda can hand the found pane out; a captured local
	// must be effectively final.
	JOptionPane[] pane = new JOptionPane[1];
	waitFor(() -> !(find(Desk.getDesktop(), JOptionPane.class).isEmpty()));
	SwingUtilities.invokeAndWait(() -> {
	    pane[0] = find(Desk.getDesktop(), JOptionPane.class).get(0);
	    // Only the first text field is filled; null text is used for confirmations, where nothing
	    // is typed.
	    if (text != null) find(pane[0], JTextField.class).get(0).setText(text);
	    for (AbstractButton b : find(pane[0], AbstractButton.class)) {
		// Presses the first OK or Yes button, covering both input and confirm dialogs; if neither
		// is present, no button is pressed and the dialog stays open.
		if (b.getText().equals("OK") || b.getText().equals("Yes")) { b.doClick(); break; }
	    }
	});
    }

    @Test
    void uploadsAndDownloadsFilesAndADirectory() throws Exception {
	Path up = Files.createTempDirectory("up");
	Files.writeString(up.resolve("a.txt"), "alpha\n");
	Files.writeString(Files.createDirectory(up.resolve("d")).resolve("b.txt"), "beta\n");
	SftpClientPanel panel = new SftpClientPanel(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	assertTrue(panel.isConnected());
	FileBrowserTree local = panel.getBrowserTree(SftpClientPanel.LOCAL_PANE);
	FileBrowserTree remote = panel.getBrowserTree(SftpClientPanel.REMOTE_PANE);
	local.setRoot(up.toString());
	remote.setRoot(remoteDir);
	// Selects a file and a directory locally and the remote root as the target, so d is copied
	// recursively into remoteDir.
	select(local, "a.txt", "d");
	select(remote);
	panel.uploadFiles();
	// cat prints both contents back to back, so the output equals "alpha\nbeta\n" only once both
	// files exist and are complete.
	waitFor(() -> "alpha\nbeta\n".equals(remoteShell.command("cat " + remoteDir + "/a.txt " + remoteDir + "/d/b.txt")));

	Path down = Files.createTempDirectory("down");
	waitFor(() -> shown(remote, "a.txt")); // the pane reloads once the upload has finished
	select(remote, "a.txt", "d");
	local.setRoot(down.toString());
	select(local);
	panel.downloadFiles();
	// Existence is polled first, then content separately, because a file can appear before its
	// bytes are all written.
	waitFor(() -> Files.exists(down.resolve("d/b.txt")) && Files.exists(down.resolve("a.txt")));
	waitFor(() -> { try { return Files.readString(down.resolve("d/b.txt")).equals("beta\n"); } catch (Exception e) { return false; } });
	assertEquals("alpha\n", Files.readString(down.resolve("a.txt")));

	// Registered after the earlier transfers, so only downloads started from here on are recorded.
	List<SftpEvent> finished = new ArrayList<>();
	panel.getSftp().addSftpListener(new SftpListener() {
		public void uploadFinished(SftpEvent e) { }
		public void downloadFinished(SftpEvent e) { finished.add(e); }
	    });
	// A download of a remote path that does not exist must still report downloadFinished and must
	// leave no local file behind.
	panel.getSftp().download(new ciss.phase_viewer.ssh.filechooser.RemoteFile[] {
		new ciss.phase_viewer.ssh.filechooser.RemoteFile(remoteDir + "/missing.txt", panel.getSftp().getChannelSftp())},
	    new ciss.phase_viewer.ssh.filechooser.RemoteFile(down.toString()));
	waitFor(() -> !finished.isEmpty());
	assertFalse(Files.exists(down.resolve("missing.txt")));
	panel.disconnect();
    }

    @Test
    void anUploadFromABaseDirectoryKeepsItsLayoutUnderTheTarget() throws Exception {
	Path base = Files.createTempDirectory("base");
	Files.writeString(base.resolve("a.txt"), "alpha\n");
	Files.writeString(Files.createDirectory(base.resolve("sub")).resolve("b.txt"), "beta\n");
	Files.writeString(Files.createDirectory(base.resolve("d")).resolve("c.txt"), "gamma\n");
	// "/t" is appended so the target does not exist beforehand and the upload itself must create
	// it.
	String target = remoteShell.command("mktemp -d").trim() + "/t";
	Sftp sftp = new Sftp(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	sftp.connect();
	sftp.upload(new RemoteFile[] {new RemoteFile(base.resolve("a.txt").toString()), new RemoteFile(base.resolve("sub/b.txt").toString()),
		    new RemoteFile(base.resolve("d").toString())}, new RemoteFile(target, sftp.getChannelSftp()), base.toString(), false);
	assertEquals("alpha\nbeta\ngamma\n", remoteShell.command("cat " + target + "/a.txt " + target + "/sub/b.txt " + target + "/d/c.txt"));

	// ls writes the entries of the given directory to the debug log
	List<String> logged = new ArrayList<>();
	AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent e) { logged.add(String.valueOf(e.getMessage())); }
		public void close() { }
		public boolean requiresLayout() { return false; }
	    };
	Logger log = Logger.getLogger(Sftp.class.getName());
	// The previous level, possibly null (inherited), is saved so the finally block restores it and
	// removes the appender, leaving the logger unchanged for other tests.
	Level level = log.getLevel();
	log.addAppender(appender);
	log.setLevel(Level.DEBUG);
	try {
	    sftp.ls(new RemoteFile(target + "/sub", sftp.getChannelSftp()));
	} finally {
	    log.removeAppender(appender);
	    log.setLevel(level);
	}
	// Each directory entry is expected as a message ending in a space and the name; the whole log
	// is shown if the match fails.
	assertTrue(logged.stream().anyMatch(l -> l.endsWith(" b.txt")), logged.toString());
	sftp.disconnect();
    }

    @Test
    void remoteFilesAreMadeRenamedDeletedAndShown() throws Exception {
	SftpClientPanel panel = new SftpClientPanel(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	FileBrowserTree remote = panel.getBrowserTree(SftpClientPanel.REMOTE_PANE);
	String dir = remoteShell.command("mktemp -d").trim();
	remote.setRoot(dir);
	// the tree is rebuilt on the event thread, also after a new directory or a new name
	List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<>());
	remote.addContainerListener(new ContainerAdapter() {
		public void componentAdded(ContainerEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
	    });
	select(remote);
	answer(remote::createNewFile, "new.txt");
	// ls sorts its output, so the expected strings list names alphabetically, one per line.
	waitFor(() -> remoteShell.command("ls " + dir).equals("new.txt\n"));
	select(remote);
	answer(remote::mkdir, "sub");
	waitFor(() -> remoteShell.command("ls " + dir).equals("new.txt\nsub\n") && shown(remote, "sub"));
	select(remote, "new.txt");
	// A file and then a directory are renamed, and each result is checked both on the server and
	// in the reloaded tree.
	answer(remote::rename, "old.txt");
	waitFor(() -> remoteShell.command("ls " + dir).equals("old.txt\nsub\n") && shown(remote, "old.txt"));
	select(remote, "sub");
	answer(remote::rename, "sub2");
	waitFor(() -> remoteShell.command("ls " + dir).equals("old.txt\nsub2\n") && shown(remote, "sub2"));
	// Checks that the tree was rebuilt at least once and never off the event thread.
	assertFalse(onEventThread.isEmpty());
	assertFalse(onEventThread.contains(false));
	select(remote, "old.txt");
	// The viewer is found by its frame title; row 0 holds the selected file's full path in column
	// 0, its size in column 2 and its modification Date in column 3.
	SwingUtilities.invokeAndWait(remote::bootFilePropertyViewer);
	JTable props = null;
	for (JInternalFrame f : Desk.getDesktop().getAllFrames()) {
	    if (f.getTitle().equals("file properties")) props = find(f.getContentPane(), JTable.class).get(0);
	}
	assertEquals(dir + "/old.txt", props.getValueAt(0, 0));
	// The size is 0 because the file began as an empty file from createNewFile and was only
	// renamed.
	assertEquals(0L, props.getValueAt(0, 2));
	long modified = ((java.util.Date) props.getValueAt(0, 3)).getTime();
	// The timestamp comes from the server, so a ten-minute window (600000 ms) absorbs clock skew
	// between the server and this machine.
	assertTrue(Math.abs(modified - System.currentTimeMillis()) < 600000, "last modified " + modified);
	// The confirmation is answered with no text, and afterwards only sub2 may remain.
	answer(remote::deleteSelectedFiles, null);
	waitFor(() -> remoteShell.command("ls " + dir).equals("sub2\n"));
	panel.disconnect();
    }

    @Test
    void aRemoteFileIsDownloadedThenOpened() throws Exception {
	Path opened = Files.createTempFile("opened", ".txt");
	// The editor script copies its first argument into opened, so opened holds the remote content
	// only after the file was downloaded and the editor was started on it.
	Path script = Files.writeString(Files.createTempFile("editor", ".sh"), "#!/bin/sh\ncat \"$1\" > " + opened + "\n");
	script.toFile().setExecutable(true);
	// Sets "editor" in global properties 0 before the panel is built, so the editor started by
	// bootProgram is this script.
	PropertiesManager.getGlobalProperties(0).setProperty("editor", script.toString());
	String dir = remoteShell.command("mktemp -d").trim();
	remoteShell.command("echo gamma > " + dir + "/c.txt");
	SftpClientPanel panel = new SftpClientPanel(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	FileBrowserTree remote = panel.getBrowserTree(SftpClientPanel.REMOTE_PANE);
	panel.getSftp().addSftpListener(remote);
	remote.setRoot(dir);
	select(remote, "c.txt");
	remote.bootProgram(true);
	waitFor(() -> { try { return Files.readString(opened).equals("gamma\n"); } catch (Exception e) { return false; } });
	panel.disconnect();
    }

    @Test
    void aTreeExpandsAndCollapsesAsOftenAsTheUserLikes() throws Exception {
	// Only the local pane of a panel built from TestHome.HOME's path is used here; no remote state
	// is touched.
	FileBrowserTree local = new SftpClientPanel(TestHome.HOME.toString()).getBrowserTree(SftpClientPanel.LOCAL_PANE);
	SwingUtilities.invokeAndWait(() -> {
	    // 600 collapse and expand cycles run in one event-thread task; the tree must still be
	    // expanded afterwards because the last call of each cycle expands it.
	    for (int i = 0; i < 600; i++) {
		local.getTree().collapseRow(0);
		local.getTree().expandRow(0);
	    }
	});
	assertTrue(local.getTree().isExpanded(0));
    }

    @Test
    void withoutAConnectionNothingMoves() throws Exception {
	// A wrong password leaves the panel unconnected, reports the failure in the remote pane's
	// border title, leaves getSftp null, and uploadFiles still returns without throwing.
	SftpClientPanel panel = new SftpClientPanel(SessionCreatorTest.host("wrong"));
	assertFalse(panel.isConnected());
	FileBrowserTree remote = panel.getBrowserTree(SftpClientPanel.REMOTE_PANE);
	assertEquals("failed to connect to host: testhost", ((TitledBorder) remote.getBorder()).getTitle());
	assertNull(panel.getSftp());
	panel.uploadFiles();

	panel = new SftpClientPanel(SessionCreatorTest.host(SessionCreatorTest.PASSWORD));
	assertTrue(panel.isConnected());
	// With nothing selected in either pane, uploadFiles and downloadToTmpFile must return without
	// error; disconnect then clears isConnected.
	panel.getBrowserTree(SftpClientPanel.LOCAL_PANE).getTree().clearSelection();
	panel.getBrowserTree(SftpClientPanel.REMOTE_PANE).getTree().clearSelection();
	panel.uploadFiles();
	panel.downloadToTmpFile();
	panel.disconnect();
	assertFalse(panel.isConnected());
    }
}
