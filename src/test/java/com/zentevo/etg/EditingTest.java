/*
 * Drives an Rde through RdeFixture, which builds it headless on a temporary data folder and
 * presses buttons and fields as a user would. The tests cover creating, renaming, deleting,
 * copying and pasting tables, checking the rate and the edit panel's fields, the locks some types
 * put on other choices, saving and reloading zips, value formats and the parsing of every UI
 * resource. Each test reads results back through the same model, view and status calls the program
 * uses.
 */
package com.zentevo.etg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;

public class EditingTest {
	/**
	 * JUnit 4 builds a new instance for each test, so every test gets its own Rde on its own
	 * temporary folder.
	 */
	private final RdeFixture fixture;
	private final Rde rde;

	public EditingTest() throws Exception {
		fixture = new RdeFixture();
		rde = fixture.rde;
	}

	private void newTable(String name) throws Exception {
		// Index -1 only gives tableList the focus without changing its selection; the focused list
		// decides what showNewDialog creates, as the row test below shows with rowList.
		fixture.focus(rde.tableList, -1);
		rde.showNewDialog();
		fixture.ok("newTableDialog", "name", name);
	}

	/** Fills the row's name, station, type and address cells as the edit panel would keep them. */
	private void fillRow(int row, String name, String station, String type, String address) {
		// Columns 0 to 3 are name, station, type and address, in that order.
		String[] texts = { name, station, type, address };
		for (int col = 0; col < texts.length; col++) {
			rde.setModelCellValue(row, col, texts[col]);
		}
		// Rebuilds the view from the model and selects the filled row, so view reads match what
		// was set.
		rde.showRows(row);
	}

	private void editRow(String... fieldsAndTexts) throws Exception {
		// Pairs are applied in order, so a later pair for the same field overrides an earlier one,
		// which okChecksTheNameTheStationAndTheAddress relies on.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			rde.setString(rde.find(fieldsAndTexts[i]), "text", fieldsAndTexts[i + 1]);
		}
		fixture.click(rde.find("okButton"));
	}

	@Test
	public void mainOpensTheWindowOnTheEmptyTable() {
		Rde.main(new String[0]);
		// The frame is found by its title and visibility, and disposed before the checks so a
		// failed assertion leaves no window open.
		for (Frame frame : Frame.getFrames()) {
			if (frame.getTitle().equals("RDE ETG1010 1.0") && frame.isVisible()) {
				Rde main = (Rde) frame.getComponent(0);
				frame.dispose();
				assertEquals("Empty", main.getString(main.getItem(main.tableList, 0), "text"));
				assertEquals("localhost", main.getString(main.find("tcpAddress"), "text"));
				// The empty table shows getMaxRows rows, not only the filled ones.
				assertEquals(main.getMaxRows(), main.getCount(main.rowList));
				assertEquals(10, main.getColumnCount());
				return;
			}
		}
		fail("no window");
	}

	@Test
	public void tablesAreCreatedRenamedAndDeleted() throws Exception {
		newTable("T1");
		assertArrayEquals(new String[] { "Empty", "T1" }, fixture.tableNames());
		// A new table starts with the full row count too.
		assertEquals(rde.getMaxRows(), rde.getRowCount());

		fixture.focus(rde.tableList, 1);
		rde.showRenameTableDialog();
		// An empty name is refused with a message while the rename dialog stays open, so the same
		// dialog is filled again below.
		fixture.ok("renameTableDialog", "name", "");
		assertEquals("Table name can't be null", fixture.messageDialog());
		fixture.ok("renameTableDialog", "name", "T2");
		assertArrayEquals(new String[] { "Empty", "T2" }, fixture.tableNames());

		fixture.focus(rde.tableList, 1);
		rde.showDeleteDialog();
		// The delete dialog's label names the table before it is confirmed.
		assertEquals("Delete table T2", rde.getString(rde.find(rde.find("deleteTableDialog"), "label"), "text"));
		fixture.ok("deleteTableDialog");
		assertArrayEquals(new String[] { "Empty" }, fixture.tableNames());
	}

	@Test
	public void theEmptyTableCanNeitherBeRenamedNorDeleted() throws Exception {
		fixture.focus(rde.tableList, 0);
		rde.showRenameTableDialog();
		assertEquals("Forbiden to rename this table", fixture.messageDialog());
		// The first message dialog is closed so the next find sees the delete refusal and not the
		// rename one.
		rde.closeDialog(rde.find("messageDialog"));
		fixture.focus(rde.tableList, 0);
		rde.showDeleteDialog();
		assertEquals("Forbiden to delete this table", fixture.messageDialog());
		// Neither dialog was opened for table 0.
		assertNull(rde.find("renameTableDialog"));
		assertNull(rde.find("deleteTableDialog"));
	}

	@Test
	public void aCopiedTablePastesWithItsRowsOrEmpty() throws Exception {
		newTable("T1");
		for (int row = 0; row < 4; row++) {
			fillRow(row, "v" + row, "1", "%MW", "" + row);
		}
		fixture.focus(rde.tableList, 1);
		// Copying table 1 and pasting as T2 brings its rows along, so row 3 of the new table reads
		// "v3".
		rde.execCopy();
		rde.showPastDialog();
		fixture.ok("pasteTableDialog", "name", "T2");
		assertArrayEquals(new String[] { "Empty", "T1", "T2" }, fixture.tableNames());
		assertEquals("v3", rde.getViewCellValue(3, 0));

		fixture.focus(rde.tableList, 2);
		rde.showSaveEmptyPastTableDialog();
		// An empty name is refused and the shown table's model stays as it was.
		fixture.ok("saveEmptyTableDialog", "name", "");
		assertEquals("v3", rde.getModelCellValue(3, 0));
		fixture.ok("saveEmptyTableDialog", "name", "T3");
		assertArrayEquals(new String[] { "Empty", "T1", "T2", "T3" }, fixture.tableNames());
		assertEquals(10, rde.getColumnCount());
		// The empty paste keeps all 10 columns and the full row count but no names.
		assertEquals(rde.getMaxRows(), rde.getRowCount());
		for (int row = 0; row < rde.getRowCount(); row++) {
			assertEquals("", rde.getModelCellValue(row, 0));
		}
	}

	@Test
	public void theRateTakesOnlyPositiveNumbers() throws Exception {
		fixture.enter("rateField", "500");
		assertEquals(500, rde.getRate());
		assertEquals("500", rde.getRateText(rde.tableNode));
		// "abc" is not a number and "0" is not positive; both leave the field back at the last
		// good value.
		for (String wrong : new String[] { "abc", "0" }) {
			fixture.enter("rateField", wrong);
			assertEquals("Invalid character, only numeric positive value accepted", fixture.status());
			assertEquals("500", rde.getString(rde.find("rateField"), "text"));
		}
	}

	@Test
	public void variablesAreEditedResetDeletedAndCopied() throws Exception {
		newTable("T1");
		fixture.focus(rde.rowList, 0);
		rde.showNewDialog();
		// The new variable lands at row 1 after the selected row 0; the type defaults to "%MW" and
		// the address "007" is kept as "7".
		editRow("column0", "speed", "column1", "1", "column3", "007");
		assertEquals("", fixture.status());
		assertEquals("speed", rde.getViewCellValue(1, 0));
		assertEquals("%MW", rde.getViewCellValue(1, 2));
		assertEquals("7", rde.getViewCellValue(1, 3));
		// Inserting a row keeps the row count at its maximum.
		assertEquals(rde.getMaxRows(), rde.getRowCount());

		rde.setString(rde.find("column0"), "text", "other");
		// Reset puts the field back to the model's stored name.
		fixture.click(rde.find("resetButton"));
		assertEquals("speed", rde.getString(rde.find("column0"), "text"));

		fixture.focus(rde.rowList, 1);
		rde.execCopy();
		fixture.focus(rde.rowList, 2);
		rde.showPastDialog();
		assertEquals("speed", rde.getString(rde.find("column0"), "text"));
		// OK with the pasted name unchanged is refused as a duplicate; a new name is accepted and
		// the address is copied along.
		editRow();
		assertEquals("Variable speed already existing in the database", fixture.status());
		editRow("column0", "speed2");
		assertEquals("speed2", rde.getViewCellValue(2, 0));
		assertEquals("7", rde.getViewCellValue(2, 3));

		fixture.focus(rde.rowList, 1);
		rde.showDeleteDialog();
		fixture.ok("deleteRowDialog");
		// Deleting row 1 moves speed2 up while the row count stays at its maximum.
		assertEquals("speed2", rde.getViewCellValue(1, 0));
		assertEquals(rde.getMaxRows(), rde.getRowCount());
	}

	@Test
	public void okChecksTheNameTheStationAndTheAddress() throws Exception {
		fixture.focus(rde.rowList, 0);
		rde.showEditPanel();
		String[][] refused = {
			{ "column0", "", "Empty key not allowed" },
			{ "column0", "1a", "Bad first character" },
			{ "column0", "a b", "Bad character at 1" },
			{ "column1", "256", "Invalid station, only SYS or a number between 0 and 255 authorized" },
			{ "column1", "x1", "Invalid station, only SYS or a number between 0 and 255 authorized" },
			{ "column3", "65536", "Invalid variable address, only numeric value authorized between 0 and 65535" } };
		for (String[] wrong : refused) {
			// Every case starts from values that pass, including station SYS and address 65535,
			// then overrides one field; the refused edit leaves the model's name empty.
			editRow("column0", "a_b-c.d[0]", "column1", "SYS", "column3", "65535", wrong[0], wrong[1]);
			assertEquals(wrong[2], fixture.status());
			assertEquals("", rde.getModelCellValue(0, 0));
		}
		// Station 255 and address 65535 are the upper bounds that are still accepted.
		editRow("column0", "a_b-c.d[0]", "column1", "255", "column3", "65535");
		assertEquals("a_b-c.d[0]", rde.getModelCellValue(0, 0));
	}

	@Test
	public void fieldsReportABadValueWhenTheyLoseTheFocus() throws Exception {
		fixture.focus(rde.rowList, 0);
		rde.showEditPanel();
		String[][] refused = {
			{ "column0", "9z", "Invalid name : Bad first character", "a9" },
			{ "column1", "-1", "Invalid station, only SYS or a number between 0 and 255 authorized", "1" },
			{ "column3", "12a", "Invalid variable address, only numeric value authorized between 0 and 65535", "12" } };
		for (String[] wrong : refused) {
			Object field = rde.find(wrong[0]);
			rde.requestFocus(field);
			rde.setString(field, "text", wrong[1]);
			// Moving the focus away runs the check; a bad value keeps the focus on its field, and
			// a good one clears the status.
			rde.requestFocus(rde.rowList);
			assertEquals(wrong[2], fixture.status());
			assertEquals(field, rde.getFocused());
			rde.setString(field, "text", wrong[3]);
			rde.requestFocus(rde.rowList);
			assertEquals("", fixture.status());
		}
	}

	@Test
	public void someTypesLockTheReadOnlyAndFormatChoices() throws Exception {
		fixture.focus(rde.rowList, 0);
		rde.showEditPanel();
		Object type = rde.find("column2");
		Object format = rde.find("column4");
		Object readOnly = rde.find("column6");
		String[][] locks = { { "%KW", "unsigned" }, { "%M", "bits" }, { "%MF", "signed" } };
		for (String[] lock : locks) {
			// The last type is selected first so each lock type is a real change and its action
			// runs.
			rde.setInteger(type, "selected", RdeUnitelwayAdapter.TYPES.length - 1);
			fixture.fire(type, "action");
			rde.setInteger(type, "selected", java.util.Arrays.asList(RdeUnitelwayAdapter.TYPES).indexOf(lock[0]));
			fixture.fire(type, "action");
			// %KW forces read-only and disables that choice while leaving the format free; the
			// other types leave read-only free and fix the format to the given text.
			assertEquals(lock[0].equals("%KW"), rde.getBoolean(readOnly, "selected"));
			assertEquals(!lock[0].equals("%KW"), rde.getBoolean(readOnly, "enabled"));
			assertEquals(lock[0].equals("%KW"), rde.getBoolean(format, "enabled"));
			if (!lock[0].equals("%KW")) {
				assertEquals(lock[1], rde.getString(format, "text"));
			}
		}
	}

	@Test
	public void tablesAreSavedAndLoadedBack() throws Exception {
		// The name holds XML special characters to check they survive saving and loading.
		newTable("T<1> & \"2\"");
		fillRow(0, "speed", "1", "%MW", "7");
		rde.showSaveDialog();
		try (ZipFile zip = new ZipFile(new File(fixture.folder, "namespace.zip"))) {
			// The saved zip holds the namespace.xml entry that loadDatabase looks for.
			assertTrue(zip.getEntry("namespace.xml") != null);
		}

		// A second fixture on the same folder reloads from disk what the first saved.
		Rde again = new RdeFixture(fixture.folder).rde;
		assertArrayEquals(new String[] { "Empty", "T<1> & \"2\"" }, new RdeFixture(fixture.folder).tableNames());
		again.showTable(1);
		assertEquals("speed", again.getViewCellValue(0, 0));
		assertEquals(again.getMaxRows(), again.getRowCount());

		rde.showSaveAsDialog();
		// The save-as target is the backup; T2 is pasted after it, so reopening the backup must
		// not show T2, and a file that does not exist gives only the empty table.
		fixture.ok("saveAsDialog", "path", "localhost:backup.zip");
		fixture.focus(rde.tableList, 1);
		rde.execCopy();
		rde.showPastDialog();
		fixture.ok("pasteTableDialog", "name", "T2");
		fixture.enter("tcpAddress", "localhost:backup.zip");
		assertArrayEquals(new String[] { "Empty", "T<1> & \"2\"" }, fixture.tableNames());
		fixture.enter("tcpAddress", "localhost:none.zip");
		assertArrayEquals(new String[] { "Empty" }, fixture.tableNames());
	}

	@Test
	public void valuesShowInTheirRowsFormat() throws Exception {
		String[][] shown = {
			{ "%MW", "unsigned", "40000", "40000" },
			{ "%MW", "signed", "40000", "-25536" },
			{ "%MW", "signed", "32767", "32767" },
			{ "%MD", "signed", "3000000000", "-1294967296" },
			{ "%MW", "hexa", "255", "16#FF" },
			{ "%MW", "bits", "5", "2#101" },
			{ "%MW", "ascii", "16706", "AB" },
			{ "%MD", "ascii", "1094861636", "ABCD" },
			{ "%MF", "signed", "1069547520", "1.5" },
			{ "%MF", "signed", "3217031168", "-1.5" },
			{ "%M", "bits", "1", "1" },
			{ "%MW", "hexa", "16#FF", "16#FF" },
			{ "%MW", "hexa", "?????", "?????" } };
		for (String[] value : shown) {
			// Column 2 is the type and column 4 the format; for signed %MW, 40000 - 65536 =
			// -25536, for signed %MD, 3000000000 - 4294967296 = -1294967296, and non-numeric texts
			// come back unchanged.
			rde.setModelCellValue(0, 2, value[0]);
			rde.setModelCellValue(0, 4, value[1]);
			assertEquals(value[3], rde.getGoodFormat(0, value[2]));
		}
	}

	@Test
	public void everyResourceParsesWithItsHandlers() throws Exception {
		// Relies on the working directory being the project root; UI resources are parsed with
		// their handlers and other XML files as DOM.
		for (File resource : new File("src/main/resources").listFiles()) {
			String name = resource.getName();
			if (name.endsWith("Dialog.xml") || name.equals("editPanel.xml") || name.equals("rde.xml")) {
				rde.parse("/" + name);
			} else if (name.endsWith(".xml")) {
				rde.parseDOM("/" + name);
			}
		}
		assertFalse(rde.getIcon("/Rde16.jpg") == null);
	}
}
