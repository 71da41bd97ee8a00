/*
 * Checks the constraints tab of a PHASE project. open() opens the project in a new browser, stores
 * its preparation panel in prep for the later save, and returns the constraints tab. add() selects
 * a type in the combo whose item count equals ConstraintsEditor.CONSTRAINTS and clicks the add
 * button, creating one tab per constraint. After each save the input is parsed from disk to check
 * the constrainableN blocks: removal renumbers the remaining ones from 1, while an unknown type
 * gets no tab but keeps its block and its number.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The constraints tab of a PHASE project's preparation.
 */
class ConstraintsPanelTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");

    /**
     * Every button with the text is clicked, not only the first.
     */
    static void click(ConstraintsPanel panel, String text) {
	for (AbstractButton b : find(panel, AbstractButton.class)) {
	    if (text.equals(b.getText())) b.doClick();
	}
    }

    /** the constraints tab of the project, opened in a new project browser */
    static ConstraintsPanel open(String name, PreparationPanelBase[] prep) {
	ProjectBrowser browser = new ProjectBrowser();
	for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
	    ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
	    if (info.getProjectName().equals(name)) assertNull(browser.open(info));
	}
	// The panel is passed out through the array because the caller builds it inside an
	// event-thread lambda and must save it later.
	prep[0] = find(browser.getContentPane(), PreparationPanelBase.class).get(0);
	return find(prep[0], ConstraintsPanel.class).get(0);
    }

    static void add(ConstraintsPanel panel, String type) {
	((JComboBox) find(panel, JComboBox.class).stream().filter(c -> c.getItemCount() == ConstraintsEditor.CONSTRAINTS.length).findFirst().get())
	    .setSelectedItem(type);
	click(panel, "add new constraint");
    }

    @Test
    void constraintsAreAddedRemovedAndRenumbered() throws Exception {
	new Chase(false);
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject("con2", "phase")));
	SwingUtilities.invokeAndWait(() -> {
	    ConstraintsPanel panel = open("con2", prep);
	    // The bond length constraint becomes tab 0 and the plane constraint tab 1.
	    add(panel, ConstraintsEditor.BOND_LENGTH);
	    add(panel, ConstraintsEditor.PLANE);
	    JTabbedPane tabs = find(panel, JTabbedPane.class).get(0);
	    tabs.setSelectedIndex(0);
	    // The selected tab is removed, leaving only the plane.
	    click(panel, "remove selected constraint");
	    assertEquals(1, tabs.getTabCount());
	    assertTrue(prep[0].save());
	});
	DataManager dm = new DataManager(BASE.resolve("con2/nfinp.data").toString());
	dm.parse();
	// After the removal the plane is saved as constrainable1, and no type is left under
	// constrainable2.
	assertEquals("plane", dm.getInputInterface().getInputInterfacePrimitiveEntry("structure.constrainable1.type").getValue());
	assertEquals("", dm.getInputInterface().getInputInterfacePrimitiveEntry("structure.constrainable2.type").getValue());
    }

    @Test
    void constraintsKeepTheirNumberPastOneOfAnUnknownType() throws Exception {
	new Chase(false);
	Path dir = BASE.resolve("con");
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject("con", "phase")));
	// Three constraints, where the middle one has a type the editor does not offer.
	Files.writeString(dir.resolve("nfinp.data"), "structure{\n atom_list{ atoms{\n #tag element rx ry rz\n Si 0 0 0\n Si .25 .25 .25\n }}\n"
			  + " constrainable1{ type = bond_length\n atom1 = 1 }\n constrainable2{ type = unknown_kind }\n"
			  + " constrainable3{ type = plane\n atom1 = 2 }\n}\n");
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	SwingUtilities.invokeAndWait(() -> {
	    ConstraintsPanel panel = open("con", prep);
	    JTabbedPane tabs = find(panel, JTabbedPane.class).get(0);
	    // The unknown type gets no tab, yet the plane keeps the tag constrainable3 and is not
	    // renumbered to 2.
	    assertEquals(2, tabs.getTabCount());
	    assertEquals("structure.constrainable3.", ((ConstraintsEditor) tabs.getComponentAt(1)).getConstrainableTag());

	    add(panel, ConstraintsEditor.CENTER_OF_MASS);
	    assertEquals(3, tabs.getTabCount());
	    // A new constraint takes the number after the highest one in the input, 4, counting the
	    // one without a tab.
	    assertEquals("structure.constrainable4.", ((ConstraintsEditor) tabs.getComponentAt(2)).getConstrainableTag());
	    assertTrue(prep[0].save());
	});
	DataManager dm = new DataManager(dir.resolve("nfinp.data").toString());
	dm.parse();
	InputInterface saved = dm.getInputInterface();
	// The block of unknown type is written back unchanged.
	assertEquals("unknown_kind", saved.getInputInterfacePrimitiveEntry("structure.constrainable2.type").getValue());
	assertEquals("plane", saved.getInputInterfacePrimitiveEntry("structure.constrainable3.type").getValue());
	assertEquals("2", saved.getInputInterfacePrimitiveEntry("structure.constrainable3.atom1").getValue());
	assertEquals("center_of_mass", saved.getInputInterfacePrimitiveEntry("structure.constrainable4.type").getValue());
    }
}
