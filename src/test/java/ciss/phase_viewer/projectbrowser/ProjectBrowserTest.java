/*
 * Drives ProjectBrowser on the event thread through creating, commenting, listing, opening and
 * removing projects under the test home. It also drives a file-tree browser as it expands a path
 * down to a file. listed() builds a new ProjectDirBrowser on each call, while project() looks
 * names up in the trees of the browser window under test. edt() runs each block on the event
 * thread and passes its checked exceptions back.
 */
package ciss.phase_viewer.projectbrowser;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.WelcomePanel;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The project browser: the project list, new projects and subprojects, comments, removal and the
 * tabs of an open project.
 */
class ProjectBrowserTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");

    /**
     * Collects "name:type:comment" for the test projects in breadth-first tree order; a null
     * comment prints as "null".
     */
    static List<String> listed() {
	List<String> names = new ArrayList<>();
	for (Object n : java.util.Collections.list(new ProjectDirBrowser("projects", new ProjectDirBrowserNodeChangeListener[0])
						     .getRootNode().breadthFirstEnumeration())) {
	    ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
	    // Keeps only names starting with p_ and the subproject scf, so other projects in the tree
	    // do not disturb the expected lists.
	    if (info.getProjectName().startsWith("p_") || info.getProjectName().equals("scf")) names.add(info.getProjectName() + ":" + info.getProjectType() + ":" + info.getComment());
	}
	return names;
    }

    /**
     * Returns the first node of that name found in any ProjectDirBrowser of the window, or null if
     * there is none.
     */
    static ProjectInfo project(ProjectBrowser browser, String name) {
	for (ProjectDirBrowser dirs : find(browser.getContentPane(), ProjectDirBrowser.class)) {
	    for (Object n : java.util.Collections.list(dirs.getRootNode().breadthFirstEnumeration())) {
		ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (info.getProjectName().equals(name)) return info;
	    }
	}
	return null;
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions.
     */
    interface Step { void run() throws Exception; }

    /** runs the step on the event thread, as the browser's buttons do */
    static void edt(Step step) throws Exception {
	// A lambda given to invokeAndWait cannot throw checked exceptions, so the failure is kept here
	// and rethrown on the calling thread.
	Exception[] failure = new Exception[1];
	SwingUtilities.invokeAndWait(() -> {
	    // Only an Exception is caught; an AssertionError passes through and reaches the caller
	    // wrapped by invokeAndWait in an InvocationTargetException.
	    try { step.run(); } catch (Exception e) { failure[0] = e; }
	});
	if (failure[0] != null) throw failure[0];
    }

    @Test
    void projectsAreMadeListedCommentedOpenedAndRemoved() throws Exception {
	new Chase(false);
	edt(ProjectBrowserTest::steps);
    }

    static void steps() throws Exception {
	ProjectBrowser browser = new ProjectBrowser();
	for (String type : ProjectBrowserUtils.getSupportedSubProjectTypes()) {
	    // null means the project was made, and each project gets a phase-viewer.xml in its folder.
	    assertNull(browser.createProject("p_" + type, type));
	    assertTrue(Files.isRegularFile(BASE.resolve("p_" + type + "/phase-viewer.xml")));
	}
	// The name clashes whatever type is asked for.
	assertEquals("p_phase exists already", browser.createProject("p_phase", "ekcal"));
	assertNull(browser.createSubproject(project(browser, "p_phase"), "scf", "phase"));
	assertTrue(Files.isDirectory(BASE.resolve("p_phase/scf")));
	browser.setComment(project(browser, "p_ekcal"), "band structure");
	// The expected order assumes the supported types are phase, ekcal and uvsorepsilon, in that
	// order, with the subproject scf after all top-level projects.
	assertEquals(List.of("p_phase:phase:null", "p_ekcal:ekcal:band structure", "p_uvsorepsilon:uvsorepsilon:null", "scf:phase:null"), listed());
	project(browser, "p_phase").update();
	// After update(), p_phase reports its one subproject, scf.
	assertEquals(1, project(browser, "p_phase").getSubProjects().size());

	assertNull(browser.open(project(browser, "scf")));
	WelcomePanel welcome = find(browser.getContentPane(), WelcomePanel.class).get(0);
	assertEquals("scf", ((TitledBorder) welcome.getBorder()).getTitle());
	// The F_INP entry of the opened project names nfinp.data.
	assertEquals("F_INP: nfinp.data", project(browser, "scf").getChaseFileManager().getFile("F_INP").toString());

	// The file goes first because Files.delete refuses a non-empty directory.
	Files.delete(BASE.resolve("p_uvsorepsilon/phase-viewer.xml"));
	Files.delete(BASE.resolve("p_uvsorepsilon"));
	String error = browser.open(project(browser, "p_uvsorepsilon"));
	// Opening a project whose folder is gone returns an error message, which the assertion prints
	// on failure.
	assertTrue(error.contains("is missing"), error);
	assertTrue(find(browser.getContentPane(), JLabel.class).stream().anyMatch(l -> error.equals(l.getText())));
	// The failed open shows its message in a label and leaves no WelcomePanel, not even the one
	// from scf.
	assertTrue(find(browser.getContentPane(), WelcomePanel.class).isEmpty());

	browser.remove(project(browser, "p_uvsorepsilon"));
	assertEquals(List.of("p_phase:phase:null", "p_ekcal:ekcal:band structure", "scf:phase:null"), listed());
	// remove deletes this project's folder, while the folder of p_ekcal stays.
	assertFalse(Files.exists(BASE.resolve("p_uvsorepsilon")));
	assertTrue(Files.isDirectory(BASE.resolve("p_ekcal")));
	browser.dispose();
    }

    @Test
    void theDirectoryTreeBrowsesDownFromTheFilesystemRoot() throws Exception {
	new Chase(false);
	// Makes tree/a/b/c.txt under the test home.
	Path deep = Files.createDirectories(TestHome.HOME.resolve("tree/a/b"));
	Files.writeString(deep.resolve("c.txt"), "c");
	edt(() -> {
	    // one filesystem root here
	    JTreeTest browser = new JTreeTest();
	    TreePath path = new TreePath(browser.tree.getModel().getRoot());
	    browser.tree.expandPath(path);
	    // Iterating an absolute Path yields its name elements without the root, so each step goes
	    // down one level by matching a child's text.
	    for (Path name : deep) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		for (int i = 0; i < node.getChildCount(); i++) {
		    // A child joins the path only if its text equals the name; with no match the path
		    // stays where it was.
		    if (node.getChildAt(i).toString().equals(name.toString())) path = path.pathByAddingChild(node.getChildAt(i));
		}
		browser.tree.expandPath(path);
	    }
	    // With b expanded, the list shows the file c.txt first.
	    assertEquals(deep.resolve("c.txt").toFile(), browser.list.getModel().getElementAt(0));
	    // a few hundred expansions and collapses
	    for (int i = 0; i < 300; i++) {
		browser.tree.collapsePath(path);
		browser.tree.expandPath(path);
	    }
	    // The list still shows c.txt after the repeated collapses.
	    assertEquals(deep.resolve("c.txt").toFile(), browser.list.getModel().getElementAt(0));
	    browser.dispose();
	});
    }
}
