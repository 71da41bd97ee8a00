/*
 * Tests the preparation panel of a uvsorepsilon project. The project is created through a
 * ProjectBrowser, its nfinp.data is overwritten, and it is reopened in a second browser. Fields
 * are edited by their labels, the input is checked and saved, and the file is parsed back with
 * DataManager to compare stored values and units. A second test runs an ekcal convergence checker
 * on a parsed input with no window at all, to see fixInput correct a negative delta_eigenvalue.
 */
package ciss.phase_viewer.plugins.projectmanipulator;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.ekcal.inputcheck.EkConvChecker;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.awt.Color;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The preparation tabs of a uvsor-epsilon project as the project browser builds them.
 */
class PreparationPanelBaseTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");

    /** the field or choice of the given label */
    static <T extends Container> T item(Container c, Class<T> type, String label) {
	// Matches on the text of the first JLabel inside each candidate, so every candidate of the
	// type must hold a label or get(0) throws. If none matches, the failure message is the label
	// sought.
	for (T t : find(c, type)) {
	    if (find(t, JLabel.class).get(0).getText().equals(label)) return t;
	}
	throw new AssertionError(label);
    }

    @Test
    void epsilonEntriesAreEditedCheckedAndSaved() throws Exception {
	new Chase(false);
	Path dir = BASE.resolve("eps");
	// A one-element array lets the lambda on the event thread hand the panel out, since captured
	// locals must be effectively final.
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	// The test takes a null result from createProject as success.
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject("eps", "uvsorepsilon")));
	// Written after creation and before reopening, so the opened project reads drude = 1, damping
	// 0.1 and read_efermi on.
	Files.writeString(dir.resolve("nfinp.data"), "epsilon{ drude_term{ drude = 1\n damping_factor = 0.1 } fermi_energy{ read_efermi = on } }\n");
	SwingUtilities.invokeAndWait(() -> {
	    ProjectBrowser browser = new ProjectBrowser();
	    // Walks every node of the directory tree breadth-first and opens only the project named
	    // eps.
	    for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
		ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (info.getProjectName().equals("eps")) assertNull(browser.open(info));
	    }
	    prep[0] = find(browser.getContentPane(), PreparationPanelBase.class).get(0);
	    ChoicePanelPhase drude = item(prep[0], ChoicePanelPhase.class, "drude");
	    // The 1 in the file shows as "on" in the choice.
	    assertEquals("on", drude.getComboBox().getSelectedItem());
	    drude.getComboBox().setSelectedItem("off");
	    InputPanelPhase damping = item(prep[0], InputPanelPhase.class, "damping factor");
	    assertEquals("0.1", damping.getTextField().getText());
	    damping.getTextField().setText("0.25");
	    InputPanelPhase scissor = item(prep[0], InputPanelPhase.class, "scissor operator");
	    // Text that is not a number turns the field red. A valid value and the eV unit are set
	    // afterwards.
	    scissor.getTextField().setText("x1");
	    assertEquals(Color.red, scissor.getTextField().getForeground());
	    scissor.getTextField().setText("0.5");
	    ((javax.swing.JComboBox) find(scissor, javax.swing.JComboBox.class).get(0)).setSelectedItem("eV");
	    // The first entry of this choice is saved as an empty value, as the last assertion shows.
	    item(prep[0], ChoicePanelPhase.class, "read Fermi energy").getComboBox().setSelectedIndex(0);
	    // With false the check only reports and fixes nothing. Charge is reported NOT OK, and the
	    // save that follows still succeeds.
	    assertTrue(prep[0].checkInput(false).contains("charge: NOT OK"));
	    assertTrue(prep[0].save());
	});
	// Reads the saved file anew, apart from the panel's own state.
	DataManager dm = new DataManager(dir.resolve("nfinp.data").toString());
	assertTrue(dm.parse());
	InputInterface saved = dm.getInputInterface();
	assertEquals("off", saved.getInputInterfacePrimitiveEntry("epsilon.drude_term.drude").getValue());
	assertEquals("0.25", saved.getInputInterfacePrimitiveEntry("epsilon.drude_term.damping_factor").getValue());
	// The scissor operator is stored under band_gap_correction, a block that the original file did
	// not have.
	assertEquals("0.5", saved.getInputInterfacePrimitiveEntry("epsilon.band_gap_correction.scissor_operator").getValue());
	assertEquals("eV", saved.getInputInterfacePrimitiveEntry("epsilon.band_gap_correction.scissor_operator").getUnit());
	assertEquals("", saved.getInputInterfacePrimitiveEntry("epsilon.fermi_energy.read_efermi").getValue());
    }

    @Test
    void aFixableCheckerSetsTheEntryRight() throws Exception {
	// A temporary directory with no project browser or window involved.
	Path dir = Files.createTempDirectory("ek");
	Files.writeString(dir.resolve("nfinp.data"), "accuracy{ ek_convergence{ delta_eigenvalue = -1 } }\n");
	DataManager dm = new DataManager(dir.resolve("nfinp.data").toString());
	dm.parse();
	// A minimal JDOM project element with type ekcal and name ek, enough for the checker's
	// ProjectInfo.
	ProjectInfo info = new ProjectInfo(new org.jdom.Element("project").addContent(new org.jdom.Element("type").setText("ekcal"))
					   .addContent(new org.jdom.Element("name").setText("ek")));
	info.setInputInterface(dm.getInputInterface());
	EkConvChecker checker = new EkConvChecker();
	checker.setProjectInfo(info);
	// A negative delta_eigenvalue checks as -2. After fixInput the check gives 0, and the entry
	// carries Hartree as its unit.
	assertEquals(-2, checker.doCheck());
	assertTrue(checker.fixInput());
	assertEquals(0, checker.doCheck());
	assertEquals("Hartree", dm.getInputInterface().getInputInterfacePrimitiveEntry("accuracy.ek_convergence.delta_eigenvalue").getUnit());
    }
}
