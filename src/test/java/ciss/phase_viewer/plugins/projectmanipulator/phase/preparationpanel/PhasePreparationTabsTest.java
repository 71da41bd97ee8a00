/*
 * Creates a PHASE project, writes its nfinp.data, opens it in a fresh ProjectBrowser on the event
 * thread, edits fields of the structural evolution, post-processing and advanced panels, and
 * saves. Fields are located by the text of their label through item(), and open() reaches the
 * project by walking the browser's tree. A new DataManager then parses the saved file from disk,
 * so the assertions see what was written rather than what the panels hold.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The structural evolution, post-processing and printout level tabs of a PHASE project.
 */
class PhasePreparationTabsTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");

    /** the field or choice of the given label */
    static <T extends Container> T item(Container c, Class<T> type, String label) {
	// Takes the first component of the type whose first nested JLabel has the exact text. A
	// component with no label makes get(0) throw.
	for (T t : find(c, type)) {
	    if (find(t, JLabel.class).get(0).getText().equals(label)) return t;
	}
	// The error message is the label that was searched for, so a renamed label shows up in the
	// failure.
	throw new AssertionError(label);
    }

    /** the browser's container of the opened project */
    static Container open(String name) {
	ProjectBrowser browser = new ProjectBrowser();
	// Every node of the project tree is visited breadth-first and matched on project name. A
	// non-null return from open counts as a failure.
	for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
	    ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
	    if (info.getProjectName().equals(name)) assertNull(browser.open(info));
	}
	return browser.getContentPane();
    }

    @Test
    void entriesOfEachTabAreEditedAndSaved() throws Exception {
	new Chase(false);
	Path dir = BASE.resolve("tabs");
	// Project creation runs on the event thread, and a non-null result fails the test.
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject("tabs", "phase")));
	// The starting values (method cg, dt 80, dos off) are the ones the panels must first show and
	// then change.
	Files.writeString(dir.resolve("nfinp.data"), "structure_evolution{ method = cg\n dt = 80 }\npostprocessing{ dos{ sw_dos = off } }\n");
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	SwingUtilities.invokeAndWait(() -> {
	    Container browser = open("tabs");
	    prep[0] = find(browser, PreparationPanelBase.class).get(0);
	    StructuralEvolutionPanelPanel evolution = find(prep[0], StructuralEvolutionPanelPanel.class).get(0);
	    ChoicePanelPhase method = item(evolution, ChoicePanelPhase.class, "method");
	    assertEquals("cg", method.getComboBox().getSelectedItem());
	    InputPanelPhase box = item(evolution, InputPanelPhase.class, "box size");
	    // The GDIIS box size is disabled while the method is cg and becomes editable once gdiis is
	    // chosen.
	    assertFalse(box.getTextField().isEnabled());
	    method.getComboBox().setSelectedItem("gdiis");
	    assertTrue(box.getTextField().isEnabled());
	    box.getTextField().setText("5");
	    // Clearing the time step is saved as an empty dt value, as checked below.
	    item(evolution, InputPanelPhase.class, "time step").getTextField().setText("");
	    item(evolution, ChoicePanelPhase.class, "stress").getComboBox().setSelectedItem("on");

	    Container post = find(prep[0], PostProcessingPanel.class).get(0);
	    item(post, ChoicePanelPhase.class, "density of states").getComboBox().setSelectedItem("on");
	    InputPanelPhase de = item(post, InputPanelPhase.class, "dE");
	    de.getTextField().setText("1e-3x");
	    // Text that does not parse as a number is shown in red. It is then replaced by a valid
	    // value before saving.
	    assertEquals(Color.red, de.getTextField().getForeground());
	    de.getTextField().setText("0.01");
	    ((JComboBox) find(de, JComboBox.class).get(0)).setSelectedItem("eV");
	    item(post, ChoicePanelPhase.class, "file type").getComboBox().setSelectedItem("cube");

	    Container adv = find(browser, PreparationAdvancedPanel.class).get(0);
	    item(adv, ChoicePanelPhase.class, "base level").getComboBox().setSelectedItem("2");
	    // checkInput(false) returns this message text for this panel.
	    assertEquals("no input checks", prep[0].checkInput(false));
	    assertTrue(prep[0].save());
	});
	// The file is read back from disk after the save, independent of the panels' state.
	DataManager dm = new DataManager(dir.resolve("nfinp.data").toString());
	assertTrue(dm.parse());
	InputInterface saved = dm.getInputInterface();
	assertEquals("gdiis", saved.getInputInterfacePrimitiveEntry("structure_evolution.method").getValue());
	// The box size is stored under the gdiis sub-block of structure_evolution.
	assertEquals("5", saved.getInputInterfacePrimitiveEntry("structure_evolution.gdiis.gdiis_box_size").getValue());
	assertEquals("", saved.getInputInterfacePrimitiveEntry("structure_evolution.dt").getValue());
	assertEquals("on", saved.getInputInterfacePrimitiveEntry("structure_evolution.stress.sw_stress").getValue());
	assertEquals("on", saved.getInputInterfacePrimitiveEntry("postprocessing.dos.sw_dos").getValue());
	assertEquals("0.01", saved.getInputInterfacePrimitiveEntry("postprocessing.dos.deltaE").getValue());
	assertEquals("eV", saved.getInputInterfacePrimitiveEntry("postprocessing.dos.deltaE").getUnit());
	// The post-processing file type choice is saved to the charge block.
	assertEquals("cube", saved.getInputInterfacePrimitiveEntry("postprocessing.charge.filetype").getValue());
	assertEquals("2", saved.getInputInterfacePrimitiveEntry("printoutlevel.base").getValue());
    }
}
