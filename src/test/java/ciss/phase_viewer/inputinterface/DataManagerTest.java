/*
 * Parses PHASE input text through DataManager with the PHASE table specs, looks entries up by
 * dotted block paths, edits them, saves, and parses the saved file again. The parse helper writes
 * the text to a temporary file and asserts a clean parse. The other tests check partial reads
 * after errors, an empty interface for a file that is not there, change events and the block
 * cursor, renaming, removing and swapping blocks between two interfaces, and the table specs on
 * their own.
 */
package ciss.phase_viewer.inputinterface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reading, editing and writing back a PHASE input file.
 */
class DataManagerTest {
    static final Path HOME = TestHome.HOME;
    /**
     * The input mixes both comment styles, values with units, nested blocks, a #units directive
     * and a table. In that table the #default line fills the mobile and weight columns of the
     * first atom row, which gives only four of the six columns.
     */
    static final String INPUT = String.join("\n",
	"Control{ condition = initial   ! a comment",
	"  cpumax = 1 day }",
	"accuracy{",
	"  cutoff_wf = 25.00 rydberg  // another comment",
	"  num_bands = 8",
	"  ksampling{ mp_index{ n1 = 4 n2 = 4 n3 = 4 } }",
	"}",
	"structure{",
	"  unit_cell{",
	"    #units angstrom",
	"    a = 5.43, b = 5.43, c = 5.43",
	"    alpha = 90, beta = 90, gamma = 90",
	"  }",
	"  atom_list{",
	"    coordinate_system = internal",
	"    atoms{",
	"      #default mobile=on, weight=1",
	"      #tag element rx ry rz mobile weight",
	"      Si 0.125 0.125 0.125",
	"      Si -0.125 -0.125 -0.125 off 2",
	"    }",
	"  }",
	"}",
	"");

    static InputInterface parse(String text) throws Exception {
	Path file = Files.createTempFile("nfinp", ".data");
	Files.writeString(file, text);
	DataManager dm = new DataManager(file.toString(), PhaseConstants.TABLESPEC, false);
	assertTrue(dm.parse());
	return dm.getInputInterface();
    }

    @Test
    void readsEditsWritesAndReadsBackTheSameValues() throws Exception {
	InputInterface ii = parse(INPUT);
	InputInterfacePrimitiveEntry cutoff = ii.getInputInterfacePrimitiveEntry("accuracy.cutoff_wf");
	assertEquals("25.00", cutoff.getValue());
	assertEquals("rydberg", cutoff.getUnit());
	// Block names match regardless of case: control and Control reach the same entry, once for its
	// value and once for its unit.
	assertEquals("1", ii.getInputInterfacePrimitiveEntry("control.cpumax").getValue());
	assertEquals("day", ii.getInputInterfacePrimitiveEntry("Control.cpumax").getUnit());
	assertEquals("4", ii.getInputInterfacePrimitiveEntry("accuracy.ksampling.mp_index.n2").getValue());
	assertEquals("5.43", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.b").getValue());
	assertEquals("angstrom", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.units").getUnit());
	InputInterfaceTable atoms = ii.getInputInterfaceTable("structure.atom_list.atoms");
	// The first row takes on and 1 from the #default line; the second row gives its own off and 2.
	assertArrayEquals(new String[] {"Si", "0.125", "0.125", "0.125", "on", "1"}, (String[]) atoms.getTableData().get(0));
	assertArrayEquals(new String[] {"Si", "-0.125", "-0.125", "-0.125", "off", "2"}, (String[]) atoms.getTableData().get(1));

	cutoff.setValue("30.0");
	// a_vector is not in the input, yet the lookup returns an entry that can be set and is written
	// on save.
	ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").setValue("0.0 0.5 0.5");
	// An ignored entry is left out of the saved file, so reading it back gives an empty value.
	ii.getInputInterfacePrimitiveEntry("structure.unit_cell.alpha").ignoreMe(true);
	// Inserting at index 1 puts the O row between the two Si rows, which the reread checks as
	// three rows with O second.
	atoms.insertTableDataRow(new String[] {"O", "0.5", "0.5", "0.5", "on", "1"}, 1);
	assertTrue(ii.save());

	DataManager again = new DataManager(ii.getFileName());
	// On failure the assertion message is the saved file's text, showing what the writer produced.
	assertTrue(again.parse(), Files.readString(Path.of(ii.getFileName())));
	InputInterface read = again.getInputInterface();
	assertEquals("30.0", read.getInputInterfacePrimitiveEntry("accuracy.cutoff_wf").getValue());
	assertEquals("rydberg", read.getInputInterfacePrimitiveEntry("accuracy.cutoff_wf").getUnit());
	assertEquals("0.0 0.5 0.5", read.getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").getValue());
	assertEquals("", read.getInputInterfacePrimitiveEntry("structure.unit_cell.alpha").getValue());
	assertEquals("angstrom", read.getInputInterfacePrimitiveEntry("structure.unit_cell.units").getUnit());
	assertEquals("initial", read.getInputInterfacePrimitiveEntry("control.condition").getValue());
	InputInterfaceTable atomsRead = read.getInputInterfaceTable("structure.atom_list.atoms");
	assertEquals(3, atomsRead.getTableData().size());
	assertEquals("O", ((String[]) atomsRead.getTableData().get(1))[0]);
	// weight is the sixth name on the #tag line, hence column index 5.
	assertEquals(5, atomsRead.getIndexFor("weight"));
    }

    @Test
    void aDirectiveOnTheLineThatOpensItsBlockIsRead() throws Exception {
	// Both directives share a line with the opening brace of their block.
	InputInterface ii = parse("structure{ element_list{ #tag element atomicnumber\n Si 14\n }\n unit_cell{ #units angstrom\n a = 5.43\n }\n}\n");
	assertArrayEquals(new String[] {"Si", "14"}, (String[]) ii.getInputInterfaceTable("structure.element_list").getTableData().get(0));
	assertEquals("angstrom", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.units").getUnit());
    }

    @Test
    void errorsAreReportedAndWhatCouldBeReadStays() throws Exception {
	Path file = Files.createTempFile("bad", ".data");
	// The table row lacks rz, and the accuracy block is never closed.
	Files.writeString(file, "structure{\n atoms{\n #tag element rx ry rz\n Si 0.0 0.0\n }\n accuracy{ num_bands = 8\n");
	DataManager dm = new DataManager(file.toString());
	assertFalse(dm.parse());
	InputInterface ii = dm.getInputInterface();
	// The missing rz column becomes an empty string and the row is still kept, as is the entry
	// read after it.
	assertArrayEquals(new String[] {"Si", "0.0", "0.0", ""}, (String[]) ii.getInputInterfaceTable("structure.atoms").getTableData().get(0));
	assertEquals("8", ii.getInputInterfacePrimitiveEntry("structure.accuracy.num_bands").getValue());

	// With true and no table spec the parse still fails, but num_bands, which comes after the bad
	// row, is not kept.
	DataManager strict = new DataManager(file.toString(), null, true);
	assertFalse(strict.parse());
	assertEquals("", strict.getInputInterface().getInputInterfacePrimitiveEntry("structure.accuracy.num_bands").getValue());

	// A file that is not there fails to parse, yet the interface answers lookups with empty
	// values, empty tables and a spec manager, and prints as an empty string.
	DataManager missing = new DataManager(file + ".missing", PhaseConstants.TABLESPEC, false);
	assertFalse(missing.parse());
	InputInterface empty = missing.getInputInterface();
	assertEquals("", empty.getInputInterfacePrimitiveEntry("structure.magnetic_state").getValue());
	assertEquals(0, empty.getInputInterfaceTable("phonon.special_points").getTableData().size());
	assertNotNull(empty.getInputInterfaceTableSpecManager());
	assertEquals("", empty.toString());
    }

    @Test
    void cursorEventsAndBlockSwap() throws Exception {
	InputInterface ii = parse(INPUT);
	List<InputInterfaceEntryChangeEvent> heard = new ArrayList<>();
	ii.addInputInterfaceEntryChangeListener(new InputInterfaceEntryChangeListener() {
		public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e) { heard.add(e); }
		public void inputInterfaceInitializing() { }
		public void inputInterfaceInitialized() { }
	    });
	InputInterfacePrimitiveEntry e = ii.getInputInterfacePrimitiveEntry("Phonon.sw_phonon");
	// saveState records the entry before the change, so replaceEntry can tell that the value
	// differs; the call also moves the current block to Phonon.
	e.saveState();
	e.setValue("on");
	ii.replaceEntry(e, this);
	assertEquals("Phonon", ii.getCurrentBlock().getFullName());
	// A fresh saveState with no change before the second replace leaves the total at one event,
	// which carries the given source and the block tag.
	e.saveState();
	ii.replaceEntry(e, this);
	assertEquals(1, heard.size());
	assertSame(this, heard.get(0).getSource());
	assertEquals("Phonon", heard.get(0).getTag());
	// Removing the entry sends a second event and drops it from the printed input.
	ii.removeEntry(e, this);
	assertEquals(2, heard.size());
	assertFalse(ii.toString().contains("sw_phonon"));

	ii.selectRoot();
	// selectBlock moves the cursor along a dotted path from the current block and returns false
	// for a path that isn't there; entry names such as A match regardless of case.
	assertTrue(ii.selectBlock("structure.unit_cell"));
	assertEquals("5.43", ii.getPrimitiveEntry("A").getValue());
	assertFalse(ii.selectBlock("nothing"));
	ii.selectRoot();
	ii.selectBlock("structure");
	// constrainable1 is not in the input, yet getBlock yields a block under structure that can be
	// renamed, and later lookups use the new name.
	ii.getBlock("constrainable1").setName("constrainable2");
	ii.getPrimitiveEntry("x").setValue("1");
	assertEquals("structure.constrainable2", ii.getBlock("constrainable2").getFullName());
	// removeBlock works relative to the current block, structure here, so unit_cell entries read
	// empty afterwards.
	ii.removeBlock("unit_cell");
	assertEquals("", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a").getValue());

	InputInterface other = parse("structure{ unit_cell{ a = 3.0 } }\n");
	// The structure block of ii is replaced by the one from other, so the atoms table is gone, and
	// a later edit made in other does not reach ii.
	ii.swapBlock(InputInterface.__ROOT__, "structure", other, this);
	assertEquals("3.0", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a").getValue());
	assertEquals(0, ii.getInputInterfaceTable("structure.atom_list.atoms").getTableData().size());
	other.getInputInterfacePrimitiveEntry("structure.unit_cell.a").setValue("4.0");
	assertEquals("3.0", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a").getValue());
	// an input without the block swaps nothing
	ii.swapBlock(InputInterface.__ROOT__, "structure", parse("control{ cpumax = 1 }\n"), this);
	assertEquals("3.0", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a").getValue());
    }

    @Test
    void tableSpecsNameTheColumnsAndTheElementChoices() {
	Chase.generateDefaultDotChaseDir(false);
	InputInterfaceTableSpecManager specs = new InputInterfaceTableSpecManager(PhaseConstants.TABLESPEC);
	assertArrayEquals(new String[] {"a_vector", "b_vector", "c_vector"}, specs.getTableSpec("structure.unit_cell", 0).getColumnNamesForNonTabularData());
	assertTrue(specs.getTableSpec("structure.unit_cell", 1).nonTabular());
	// In the element column's choices, Si sits at index 14, which matches its atomic number.
	assertEquals("Si", specs.getTableSpec("structure.atom_list.atoms").getTableColumns()[0].getChoices()[14]);
	assertEquals("new", specs.getTableSpec("structure.atom_list.atoms").getRightClickItems()[1].getName());
    }
}
