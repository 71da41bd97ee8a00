/*
 * Exercises ElementInfo from two sides: updateElement fills the element_list table of a parsed
 * input from its atom list, and the constructor reads the element file under HOME to give symbols,
 * numbers and per-column choice arrays indexed by atomic number.
 */
package ciss.phase_viewer.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Chase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The element table of ~/.phase-viewer/elementinfo.
 */
class ElementInfoTest {
    static final Path HOME = TestHome.HOME;

    @Test
    void updateElementFillsTheElementListFromTheAtoms() throws Exception {
	Chase.generateDefaultDotChaseDir(false);
	Path file = Files.createTempFile("nfinp", ".data");
	Files.writeString(file, "structure{ atom_list{ atoms{\n #tag element rx ry rz\n Si 0 0 0\n O 0.5 0.5 0.5\n Si 0.2 0.2 0.2\n }}}\n");
	DataManager dm = new DataManager(file.toString());
	dm.parse();
	InputInterface ii = dm.getInputInterface();
	// Si appears twice but gives one row; rows follow first appearance, Si then O.
	ElementInfo.updateElement(ii);
	Vector rows = ii.getInputInterfaceTable("structure.element_list").getTableData();
	assertEquals(2, rows.size());
	String[] si = (String[]) rows.get(0);
	assertEquals("Si", si[0]);
	assertEquals("14", si[1]);
	// The mass is 28.0855 scaled by AMU, compared within 0.01.
	assertEquals(28.0855 * ConstParameters.AMU, Double.parseDouble(si[2]), 0.01);
	assertArrayEquals(new String[] {"O", "8"}, new String[] {((String[]) rows.get(1))[0], ((String[]) rows.get(1))[1]});

	// a new element in a list of fewer columns is saved in those, and the file reads back whole
	Files.writeString(file, "structure{ element_list{ #tag element atomicnumber mass\n Si 14 51196.4\n }\n"
			  + " atom_list{ atoms{\n #tag element rx ry rz\n C 0 0 0\n Si 0.5 0.5 0.5\n }}}\n");
	dm.parse();
	ElementInfo.updateElement(dm.getInputInterface());
	dm.getInputInterface().save();
	// A second parse of the saved file must succeed; on failure its text is the message.
	assertTrue(dm.parse(), Files.readString(file));
	rows = dm.getInputInterface().getInputInterfaceTable("structure.element_list").getTableData();
	assertArrayEquals(new String[] {"C", "6"}, Arrays.copyOf((String[]) rows.get(0), 2));
	// The existing Si row keeps its mass, and C is added ahead of it.
	assertArrayEquals(new String[] {"Si", "14", "51196.4"}, (String[]) rows.get(1));
    }

    @Test
    void choicesAgreeWithTheNumbersAndBlankLinesAreSkipped() throws Exception {
	Chase.generateDefaultDotChaseDir(false);
	Path elements = HOME.resolve(".phase-viewer/elementinfo");
	String text = Files.readString(elements);
	// A blank line is put before the He row.
	Files.writeString(elements, text.replaceFirst("\nHe ", "\n\nHe "));
	ElementInfo info = new ElementInfo();
	assertEquals(104, info.num_elements);
	int fe = info.getNumberFromSymbol("Fe");
	assertEquals(26, fe);
	// Column 1 and the column named atomic_number give the same array, indexed here by atomic
	// number 26.
	assertEquals("26", info.getChoices(1)[fe]);
	assertEquals("26", info.getChoices("atomic_number")[fe]);
	assertEquals("Fe", info.getChoices("element")[fe]);
	// Restores the file so later reads see it unchanged.
	Files.writeString(elements, text);
    }
}
