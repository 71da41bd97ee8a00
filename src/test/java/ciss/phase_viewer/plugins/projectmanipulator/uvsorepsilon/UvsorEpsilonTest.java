/*
 * Checks two parts of the uvsor-epsilon plug-in: the effective-mass tab of a project opened in the
 * project browser, and the report a job script writes from its standard output files. The first
 * test writes an input with the mass switch on, flips the switches on the event thread, saves, and
 * parses the file again to check the stored values. The second copies the job control scripts into
 * a temporary folder, writes two output files of different ages and runs report.bsh.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.main.PhaseViewerMain;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel.EffectiveMassPanel;
import ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel.PreparationPanel;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The effective-mass tab of a uvsor-epsilon project opened in the project browser, and the report
 * of a uvsor-epsilon job.
 */
class UvsorEpsilonTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");

    /**
     * Returns the first component of the type whose first label reads the given text. A component
     * with no label makes get(0) throw, and no match fails the test with the label as its message.
     */
    static <T extends Container> T item(Container c, Class<T> type, String label) {
	for (T t : find(c, type)) if (find(t, JLabel.class).get(0).getText().equals(label)) return t;
	throw new AssertionError(label);
    }

    @Test
    void effectiveMassFieldsFollowTheirSwitchesAndAreSaved() throws Exception {
	new Chase(false);
	// createProject must return null here; anything else fails the test.
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject("epsmass", "uvsorepsilon")));
	// The input turns the mass switch on, with point set to input and k-point index 3, which the
	// tab must show.
	Files.writeString(BASE.resolve("epsmass/nfinp.data"), "epsilon{ mass{ sw_mass = on\n point = input\n ik = 3 } }\n");
	SwingUtilities.invokeAndWait(() -> {
	    ProjectBrowser browser = new ProjectBrowser();
	    for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
		ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (info.getProjectName().equals("epsmass")) assertNull(browser.open(info));
	    }
	    EffectiveMassPanel mass = find(browser.getContentPane(), EffectiveMassPanel.class).get(0);
	    ChoicePanelPhase sw = item(mass, ChoicePanelPhase.class, "sw_mass"), point = item(mass, ChoicePanelPhase.class, "point");
	    InputPanelPhase nx = item(mass, InputPanelPhase.class, "nx"), shift = item(mass, InputPanelPhase.class, "shift");
	    InputPanelPhase ik = item(mass, InputPanelPhase.class, "k-point index"), ib = item(mass, InputPanelPhase.class, "band index");
	    assertTrue(nx.isEnabled() && point.isEnabled() && ik.isEnabled() && ib.isEnabled());
	    assertEquals("3", ik.getTextField().getText());
	    // band_edge disables the k-point and band index fields and enables shift.
	    point.getComboBox().setSelectedItem("band_edge");
	    assertFalse(ik.isEnabled() || ib.isEnabled());
	    assertTrue(shift.isEnabled());
	    // Switching off disables nx, point and shift together; switching on again with point set
	    // to input brings nx and the k-point index back.
	    sw.getComboBox().setSelectedItem("off");
	    assertFalse(nx.isEnabled() || point.isEnabled() || shift.isEnabled());
	    sw.getComboBox().setSelectedItem("on");
	    point.getComboBox().setSelectedItem("input");
	    assertTrue(nx.isEnabled() && ik.isEnabled());
	    nx.getTextField().setText("1");
	    // save must report success before the file is parsed again outside the event thread.
	    assertTrue(find(browser.getContentPane(), PreparationPanel.class).get(0).save());
	});
	DataManager dm = new DataManager(BASE.resolve("epsmass/nfinp.data").toString());
	assertTrue(dm.parse());
	// The nx field is stored under the direction block inside mass, inside epsilon.
	assertEquals("1", dm.getInputInterface().getInputInterfacePrimitiveEntry("epsilon.mass.direction.nx").getValue());
	assertEquals("input", dm.getInputInterface().getInputInterfacePrimitiveEntry("epsilon.mass.point").getValue());
    }

    @Test
    void theJobReportHoldsTheLinesOfTheNewestStandardOutput() throws Exception {
	Path dir = Files.createTempDirectory(TestHome.HOME, "epsjob");
	Path scripts = Paths.get(TestHome.INSTALL_ROOT, "install/install_files/scripts/jobcontrol");
	Files.copy(scripts.resolve("report.bsh"), dir.resolve("report.bsh"));
	Files.copy(scripts.resolve("uvsorepsilon/mail.xml"), dir.resolve("mail.xml"));
	Files.writeString(dir.resolve("output000"), "program start old run\n");
	// output000 is made a minute older so that output001 is the newest standard output.
	dir.resolve("output000").toFile().setLastModified(System.currentTimeMillis() - 60000);
	// From these lines the report must keep program start without its leading spaces, only the
	// first All kpoints done line, and the lines opening with !*. The step 1 line and the ! other
	// line are left out.
	Files.writeString(dir.resolve("output001"), "  program start 2024\n step 1\n All kpoints done (1)\n All kpoints done (2)\n"
			  + " !* oscillator strength 0.3\n !* static dielectric constant 11.2\n !  other\n");
	assertTrue(PhaseViewerMain.interpret(dir.resolve("report.bsh").toString()));
	String report = Files.readString(dir.resolve("report.txt"));
	assertTrue(report.endsWith("standard output file : output001\nprogram start 2024\nAll kpoints done (1)\n"
				   + "!* oscillator strength 0.3\n!* static dielectric constant 11.2\n"), report);
    }
}
