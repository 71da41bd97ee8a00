/*
 * Drives the job tab of opened projects from start to finish. hosts sets up the host list once;
 * open creates and opens a project in a new ProjectBrowser on the event thread; each test then
 * submits, downloads or transfers files and polls the local project folder or the remote folder
 * with waitFor. The remote host is this machine's SSH server, where remoteShell runs commands to
 * make the remote base folder and to inspect results. The static field opened holds the
 * ProjectInfo of the latest opened project, which several tests use directly to build JobExecuter
 * and BatchFileTransferer objects.
 */
package ciss.phase_viewer.jobcontrol;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.file.ChaseFile;
import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.file.SimpleMonitor;
import ciss.phase_viewer.main.PhaseViewerMain;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.ekcal.EkcalProjectTest;
import ciss.phase_viewer.plugins.projectmanipulator.ekcal.resultsviewerpanel.ResultsViewerPanel;
import ciss.phase_viewer.plugins.projectmanipulator.stdout.StdoutPanel;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.Execute;
import ciss.phase_viewer.ssh.SessionCreator;
import ciss.phase_viewer.ssh.SessionCreatorTest;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;
import ciss.phase_viewer.ssh.remotehostexecuter.BatchFileTransferer;
import ciss.phase_viewer.ssh.remotehostexecuter.JobExecuter;
import ciss.phase_viewer.ssh.sftp.SftpEvent;
import ciss.phase_viewer.ssh.sftp.SftpListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs of a project's job tab, on the local host and on this machine's SSH server (see
 * SessionCreatorTest), with the stand-in programs of stubs/bin.
 */
class JobControllerTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");
    static final String STUBS = TestHome.INSTALL_ROOT + "/stubs/bin";
    /**
     * Set by open as a side effect, so it refers only to the most recently opened project.
     */
    static ProjectInfo opened;
    static Execute remoteShell;
    /**
     * A fresh folder made by mktemp on the SSH host and used as testhost's remote base folder.
     */
    static String remoteDir;

    @BeforeAll
    static void hosts() throws Exception {
	SessionCreatorTest.knownHosts();
	new Chase(false);
	// This password session serves only the shell commands that the tests run themselves.
	remoteShell = new Execute(SessionCreator.getSession(SessionCreatorTest.host(SessionCreatorTest.PASSWORD)));
	remoteDir = remoteShell.command("mktemp -d").trim();
	HostList.getHostList().getHostInfo("localhost").setProperty("bindir", STUBS);
	// the job scripts remove their copies when this is on (the default; another test may switch it)
	PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).setProperty("scripting_remove_tmpfiles", "true");
	HostInfo remote = SessionCreatorTest.host(SessionCreatorTest.PASSWORD);
	remote.setProperty("bindir", STUBS);
	remote.setProperty("basedir", remoteDir);
	HostList.getHostList().remove(HostList.getHostList().getHostInfo("testhost")); // one another test made
	// This entry is the one later fetched as testhost, carrying the bindir and basedir set above.
	HostList.getHostList().add(remote);
	// refused points at the same server with a wrong password, so sessions to it fail.
	HostInfo refused = new HostInfo("refused");
	refused.setProperty("address", "127.0.0.1");
	refused.setProperty("username", SessionCreatorTest.USER);
	refused.setPasswordString("wrong");
	HostList.getHostList().add(refused);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
	// Polls every 100 ms for at most 300 rounds, about 30 seconds; the final assert fails the test
	// on timeout.
	for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(100);
	assertTrue(done.getAsBoolean());
    }

    static boolean contains(Path file, String text) {
	try {
	    return Files.readString(file).contains(text);
	} catch (Exception e) {
	    // A file that is not there yet counts as not containing the text, so polling continues.
	    return false;
	}
    }

    /** makes the project with its input, opens it in the browser, and sets its job tab to the host */
    static ProjectBrowser open(String name, String type, String input, String host) throws Exception {
	// The one-element array lets the event-thread lambdas hand the browser back.
	ProjectBrowser[] browser = new ProjectBrowser[1];
	SwingUtilities.invokeAndWait(() -> {
	    browser[0] = new ProjectBrowser();
	    // A null result from createProject is taken as success; the input is written afterwards,
	    // outside the event thread and before the project is opened.
	    assertNull(browser[0].createProject(name, type));
	});
	if (input != null) Files.writeString(BASE.resolve(name).resolve("nfinp.data"), input);
	SwingUtilities.invokeAndWait(() -> {
	    // Walks the project tree breadth first and opens the node whose name matches, recording
	    // its ProjectInfo in opened.
	    for (Object n : Collections.list(find(browser[0].getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
		ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (info.getProjectName().equals(name)) assertNull(browser[0].open(opened = info));
	    }
	    // The first combo box of the job tab picks the host by name.
	    find(job(browser[0]), JComboBox.class).get(0).setSelectedItem(host);
	});
	return browser[0];
    }

    static JobController job(ProjectBrowser browser) {
	return find(browser.getContentPane(), JobController.class).get(0);
    }

    static String status(ProjectBrowser browser) {
	StdoutPanel stdout = find(browser.getContentPane(), StdoutPanel.class).get(0);
	stdout.init();
	// init refreshes the panel; the second text field holds the job status, such as finished or
	// error.
	return find(stdout, JTextField.class).get(1).getText();
    }

    @Test
    void aLocalJobRunsInTheProjectAndItsReportIsMadeThroughInterpreterMode() throws Exception {
	ProjectBrowser browser = open("job_band", "ekcal", "accuracy{ num_bands = 4 }\n", "localhost");
	Path dir = BASE.resolve("job_band");
	SwingUtilities.invokeAndWait(() -> {
	    find(job(browser), JCheckBox.class).get(0).setSelected(true);
	    assertTrue(job(browser).submit());
	});
	// the job is over once its script copy is cleaned up
	waitFor(() -> contains(dir.resolve("output000"), "program end") && !Files.exists(dir.resolve("__ekcal.sh")));
	assertTrue(contains(dir.resolve("nfenergy.data"), "=== energy_eigen_values ==="));
	assertEquals("finished", status(browser));
	// the band tab reads the stand-in's eigenvalues: ten k-points
	SwingUtilities.invokeAndWait(() -> TestHome.click(find(browser.getContentPane(), ResultsViewerPanel.class).get(0), "reload"));
	assertEquals(10, EkcalProjectTest.table(browser).getRowCount());
	// interpret runs report.bsh and returns true on success; the script writes report.txt from
	// output000.
	assertTrue(PhaseViewerMain.interpret(dir.resolve("report.bsh").toString()));
	String report = Files.readString(dir.resolve("report.txt"));
	assertTrue(report.contains("standard output file : output000\nprogram start"), report);
	assertTrue(report.contains("All kpoints are converged"), report);
    }

    @Test
    void aRemoteJobIsUploadedRunAndDownloadedAndItsFileMonitoredOverTheSession() throws Exception {
	ProjectBrowser browser = open("job_scf", "phase", "accuracy{ num_bands = 6 }\n", "testhost");
	Path dir = BASE.resolve("job_scf");
	SwingUtilities.invokeAndWait(() -> assertTrue(job(browser).submit()));
	String remote = remoteDir + "/job_scf/";
	// The exact listing means the three result files exist and the __phase.sh and script_exec.sh
	// copies are gone. LC_ALL=C fixes the sort order, and errors for absent names are discarded.
	waitFor(() -> "Log\nnfinp.data\noutput000\n".equals(remoteShell.command("cd " + remote + " && LC_ALL=C ls Log nfinp.data output000 __phase.sh script_exec.sh 2>/dev/null")));
	assertTrue(remoteShell.command("cat " + remote + "output000").contains("program end"));
	// Nothing comes back to the project folder until download is called.
	assertFalse(Files.exists(dir.resolve("output000")));
	SwingUtilities.invokeAndWait(() -> assertTrue(job(browser).download()));
	// output000 comes down after nfenergy.data
	waitFor(() -> contains(dir.resolve("nfenergy.data"), "ik =    4") && contains(dir.resolve("output000"), "program end"));
	// Downloading leaves the uploaded input unchanged.
	assertEquals("accuracy{ num_bands = 6 }\n", Files.readString(dir.resolve("nfinp.data")));

	List<String> followed = new ArrayList<>();
	// The monitor follows nfenergy.data over the testhost session, collects each batch of lines in
	// doGraph, and shows the text in the text area.
	SimpleMonitor monitor = new SimpleMonitor(opened) {
		protected String getFileToMonitor() { return "nfenergy.data"; }
		public ChaseFile getChaseFile() { return null; }
		protected void doGraph(String[] lines) { followed.addAll(List.of(lines)); }
	    };
	JTextArea text = new JTextArea();
	monitor.monitor(SessionCreator.getSession(HostList.getHostList().getHostInfo("testhost")), text);
	waitFor(() -> text.getText().contains("ik =    4"));
	// The collected lines, joined by newlines, must equal the remote file exactly, so no line is
	// lost or repeated.
	assertEquals(remoteShell.command("cat " + remote + "nfenergy.data"), String.join("\n", followed) + "\n");
	monitor.stopMonitor();
    }

    @Test
    void withoutASessionNothingIsSubmittedAndAFailedProgramShowsInTheStdoutTab() throws Exception {
	ProjectBrowser browser = open("job_nosession", "phase", "accuracy{ num_bands = 2 }\n", "refused");
	SwingUtilities.invokeAndWait(() -> {
	    // When the login fails, submit returns false, the tab shows a no session message, and
	    // monitor returns null.
	    assertFalse(job(browser).submit());
	    assertTrue(find(job(browser), JLabel.class).stream().anyMatch(l -> l.getText().startsWith("no session to refused")));
	    assertNull(job(browser).monitor());
	});
	// the session fails only once the upload is over: the job is not run and nothing is thrown
	HostInfo refused = HostList.getHostList().getHostInfo("refused");
	new JobExecuter(opened, refused, new BatchFileTransferer(opened, refused)).uploadFinished(null);
	// An uvsorepsilon project without an input file runs locally and fails, writing ERROR to
	// output000.
	ProjectBrowser failing = open("job_noinput", "uvsorepsilon", null, "localhost");
	SwingUtilities.invokeAndWait(() -> assertTrue(job(failing).submit()));
	waitFor(() -> contains(BASE.resolve("job_noinput/output000"), "ERROR"));
	assertEquals("error", status(failing));
    }

    @Test
    void aJobInADirectoryWithSpacesRunsOnTheLocalHostAndOnTheRemoteHost() throws Exception {
	// the first word of the directory is another project's directory
	open("job_space", "phase", "accuracy{ num_bands = 2 }\n", "localhost");
	ProjectBrowser local = open("job_space 2", "phase", "accuracy{ num_bands = 2 }\n", "localhost");
	SwingUtilities.invokeAndWait(() -> assertTrue(job(local).submit()));
	waitFor(() -> contains(BASE.resolve("job_space 2/output000"), "program end"));
	// The other project's folder stays untouched, so the path was not split at the space.
	assertFalse(Files.exists(BASE.resolve("job_space/output000")));
	ProjectBrowser remote = open("job_space 3", "phase", "accuracy{ num_bands = 2 }\n", "testhost");
	SwingUtilities.invokeAndWait(() -> assertTrue(job(remote).submit()));
	// The quotes keep the remote path with its space as one shell word.
	waitFor(() -> remoteShell.command("cat '" + remoteDir + "/job_space 3/output000'").contains("program end"));
    }

    @Test
    void aJobScriptInASubdirectoryIsRunLineByLineFromItsFilledInCopy() throws Exception {
	open("job_sub", "phase", "accuracy{ num_bands = 2 }\n", "localhost");
	Path dir = BASE.resolve("job_sub");
	Files.createDirectories(dir.resolve("sub"));
	Files.writeString(dir.resolve("sub/run.sh"), "touch ran_from_sub\n");
	HostInfo localhost = HostList.getHostList().getHostInfo("localhost");
	opened.setHostInfo(localhost);
	Element exec = new Element("exec").addContent(new Element("exec_script").addContent(new Element("script_type").setText("sh"))
						     .addContent(new Element("script_path").setText("sub/run.sh")));
	opened.getProjectPropertyDocument().getRootElement().addContent(new Element(JobController.JOBCONTROL)
	    .addContent(new Element("script").addContent(new Element("script_type").setText("sh")).addContent(exec)));
	// exec_bin_directly is a global setting, so the finally block restores false for the other
	// tests.
	PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).setProperty("exec_bin_directly", "true");
	try {
	    assertTrue(new JobExecuter(opened, localhost, new BatchFileTransferer(opened, localhost)).execute());
	} finally {
	    PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).setProperty("exec_bin_directly", "false");
	}
	// The marker file appears in the project folder, not in sub, so the filled-in copy runs from
	// the project folder.
	waitFor(() -> Files.exists(dir.resolve("ran_from_sub")));
    }

    @Test
    void regexpFilesAreTakenFromTheirPathAndOneWithoutAMatchMovesNothing() throws Exception {
	open("job_regexp", "phase", "accuracy{ num_bands = 2 }\n", "testhost");
	Path dir = BASE.resolve("job_regexp");
	HostInfo host = HostList.getHostList().getHostInfo("testhost");
	opened.setHostInfo(host);
	// Four rules: the input file, an upload pattern that matches nothing, a download pattern in
	// outs that fetches one match, and one with transfer all that fetches every match.
	Path fileinfo = Files.writeString(TestHome.HOME.resolve("regexpfileinfo.xml"), "<fileinfo>\n"
	    + "  <file identifier=\"F_INP\" name=\"nfinp.data\" direction=\"upload\"/>\n"
	    + "  <file identifier=\"EXTRA\" name=\"extra\\d+\" regexp=\"true\" direction=\"upload\"/>\n"
	    + "  <file identifier=\"LAST\" name=\"out\\d+\" regexp=\"true\" path=\"outs\" direction=\"download\"/>\n"
	    + "  <file identifier=\"EVERY\" name=\"all\\d+\" regexp=\"true\" path=\"outs\" direction=\"download\" transfer=\"all\"/>\n"
	    + "</fileinfo>\n");
	opened.setChaseFileManager(new ChaseFileManager(fileinfo.toUri().toURL(), dir.toFile()));
	String remote = remoteDir + "/job_regexp/";
	boolean[] uploaded = new boolean[1];
	BatchFileTransferer upload = new BatchFileTransferer(opened, host);
	upload.addSftpListener(new SftpListener() {
		public void uploadFinished(SftpEvent e) { uploaded[0] = true; }
		public void downloadFinished(SftpEvent e) { }
	    });
	assertTrue(upload.upload());
	waitFor(() -> uploaded[0]);
	// no extra file matches: the project directory itself is not sent
	assertEquals("nfinp.data\n", remoteShell.command("ls -A " + remote));

	// out1 is dated two hours back, so out2 is the newer match of the out pattern.
	remoteShell.command("mkdir " + remote + "outs && cd " + remote + "outs && touch -d '2 hours ago' out1 && touch out2 all1 all2");
	assertTrue(new BatchFileTransferer(opened, host).download());
	waitFor(() -> Files.exists(dir.resolve("out2")) && Files.exists(dir.resolve("all1")) && Files.exists(dir.resolve("all2")));
	// Without transfer all, only the newest match, out2, is fetched, while both all files come
	// down; each lands in the project folder rather than in outs.
	assertFalse(Files.exists(dir.resolve("out1")));
    }
}
