/*
 * Runs monitoring against a Gateway on a free port whose number reaches the program through the
 * unitelway.port system property, set before the fixture builds Rde. Each test starts from table
 * T1 filled with ROWS at rate 50, then starts the adapter and polls the view's value column until
 * the expected text shows. Writes go through the edit panel and its password dialog, and the
 * request counts in the status line show how rows are grouped.
 */
package com.zentevo.etg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Gateway;

public class MonitoringTest {
	private File folder;
	private Gateway gateway;
	private RdeFixture fixture;
	private Rde rde;

	/** name, station, type, address, format, optimized */
	private static final String[][] ROWS = {
		{ "w1", "1", "%MW", "10", "signed", "true" },
		{ "w2", "1", "%MW", "11", "hexa", "true" },
		{ "b1", "1", "%M", "3", "bits", "false" },
		{ "d1", "1", "%MD", "4", "unsigned", "true" },
		{ "f1", "1", "%MF", "6", "signed", "true" },
		{ "s1", "SYS", "%SW", "2", "unsigned", "false" },
		{ "k1", "SYS", "%KW", "1", "unsigned", "" } };

	@Before
	public void startTheGatewayAndATable() throws Exception {
		folder = Files.createTempDirectory("gateway").toFile();
		gateway = new Gateway(0, 0, folder);
		// Must be set before the fixture exists, since the program reads the port from this
		// property.
		System.setProperty("unitelway.port", "" + gateway.getPort());
		fixture = new RdeFixture();
		rde = fixture.rde;
		fixture.focus(rde.tableList, 0);
		rde.showNewDialog();
		fixture.ok("newTableDialog", "name", "T1");
		for (int row = 0; row < ROWS.length; row++) {
			fill(row, ROWS[row]);
		}
		fixture.enter("rateField", "50");
	}

	@After
	public void stop() throws Exception {
		// Monitoring is stopped before the gateway, so polling does not run against a closed
		// gateway.
		rde.execStop();
		gateway.stop();
	}

	private void fill(int row, String... texts) {
		// The six texts go to name, station, type, address, format and column 8, the optimized
		// flag.
		int[] columns = { 0, 1, 2, 3, 4, 8 };
		for (int i = 0; i < columns.length; i++) {
			rde.setModelCellValue(row, columns[i], texts[i]);
		}
		rde.showRows(row);
	}

	private static void waitFor(String what, Supplier<Boolean> condition) throws InterruptedException {
		// Polls every 20 ms and fails with the description once 5 seconds pass.
		for (long end = System.currentTimeMillis() + 5000; !condition.get(); Thread.sleep(20)) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
		}
	}

	private void waitForValue(int row, String value) throws InterruptedException {
		// Column 5 is the value column of the view.
		waitFor(ROWS[row][0] + " = " + value, () -> value.equals(rde.getViewCellValue(row, 5)));
	}

	/** Selects the row, types the value in the edit panel, presses OK and confirms the write. */
	private void write(int row, String value) throws Exception {
		fixture.focus(rde.rowList, row);
		rde.setString(rde.find("column5"), "text", value);
		fixture.click(rde.find("okButton"));
		// The write is confirmed with an empty password.
		fixture.ok("writeDataDialog", "password", "");
	}

	@Test
	public void startShowsEveryValueAndStopEndsThePolling() throws Exception {
		// An address of "x" makes start refuse, leaving the adapter unlocked.
		fill(6, "k1", "SYS", "%KW", "x", "unsigned", "");
		rde.execStart();
		assertFalse(rde.isTypeLocked());
		fill(6, ROWS[6]);
		rde.execStart();
		// Seven rows are polled with 6 requests.
		assertEquals("Started, number of requests = 6", fixture.status());
		assertTrue(rde.isTypeLocked());
		// Zero shows per row format: "16#0" for hexa and "0.0" for the float row.
		String[] zero = { "0", "16#0", "0", "0", "0.0", "0", "0" };
		for (int row = 0; row < ROWS.length; row++) {
			waitForValue(row, zero[row]);
		}
		waitFor("the durations", () -> rde.getString(rde.find("maxDuration"), "text").endsWith("ms"));

		rde.execStop();
		assertEquals("Stopped", fixture.status());
		assertFalse(rde.isTypeLocked());
	}

	@Test
	public void writtenValuesShowAtTheNextPoll() throws Exception {
		rde.execStart();
		rde.showEditPanel();
		fixture.focus(rde.rowList, 0);
		// While monitoring runs only the value field is editable.
		assertTrue(rde.getBoolean(rde.find("column5"), "enabled"));
		assertFalse(rde.getBoolean(rde.find("column0"), "enabled"));

		write(0, "-5");
		waitForValue(0, "-5");
		write(4, "1.5");
		waitForValue(4, "1.5");
		write(2, "1");
		waitForValue(2, "1");
		write(1, "65535");
		// 65535 written to the hexa row reads back as "16#FFFF".
		waitForValue(1, "16#FFFF");
	}

	@Test
	public void wrongValuesAndConstantsAreNotWritten() throws Exception {
		rde.execStart();
		rde.showEditPanel();
		// Row 1 is switched to unsigned so 70000 exceeds 16 bits unsigned, while 40000 on row 0
		// exceeds 16 bits signed.
		fill(1, "w2", "1", "%MW", "11", "unsigned", "true");
		write(1, "70000");
		assertEquals("Invalid value, only 16 bits unsigned value authorized", fixture.status());
		write(0, "40000");
		assertEquals("Invalid value, only 16 bits signed value authorized", fixture.status());
		write(2, "2");
		assertEquals("Invalid value to write, only 0 or 1 authorized", fixture.status());
		write(4, "x");
		assertEquals("Invalid float value", fixture.status());

		fixture.focus(rde.rowList, 6);
		// The %KW row can't be written: both the value field and OK are disabled.
		assertFalse(rde.getBoolean(rde.find("column5"), "enabled"));
		assertFalse(rde.getBoolean(rde.find("okButton"), "enabled"));
		// No refused write reached the gateway, so row 1 still reads 0.
		waitForValue(1, "0");
	}

	@Test
	public void anAddressPastTheMemoryShowsAComError() throws Exception {
		fill(0, "w1", "1", "%MW", "5000", "signed", "true");
		rde.execStart();
		// An address past the memory shows "?????" and a Com Error, while other rows keep polling.
		waitForValue(0, "?????");
		waitFor("the Com Error", () -> fixture.status().startsWith("Com Error for station: 1, type: READ_OBJECT_MW, address: 5000"));
		waitForValue(1, "16#0");
	}

	@Test
	public void theMonitoringReconnectsToTheGateway() throws Exception {
		rde.execStart();
		rde.showEditPanel();
		write(0, "-5");
		waitForValue(0, "-5");
		gateway.stop();
		waitFor("the reconnect message", () -> fixture.status().equals("No TCP connection : trying to reconnect..."));
		// The new gateway takes the same port; row 0 reads 0 because the earlier -5 is not in its
		// memory.
		gateway = new Gateway(Integer.getInteger("unitelway.port"), 0, folder);
		waitForValue(0, "0");
	}

	@Test
	public void anotherTcpAddressStopsTheMonitoring() throws Exception {
		rde.execStart();
		fixture.enter("tcpAddress", "localhost");
		assertFalse(rde.isTypeLocked());
	}

	@Test
	public void rowsGroupIntoRequests() throws Exception {
		// type address optimized maxbytes, a row each; then the number of requests
		String[][] cases = {
			{ "%MW 10 true 128, %MW 12 true 128, %MW 14 true 128", "1" },
			{ "%MW 10 true 128, %MW 20 true 128", "2" },
			{ "%MW 10 false 128, %MW 11 false 128, %MW 11 false 128", "2" },
			{ "%M 7 false 128, %M 8 false 128, %M 17 false 128, %M 19 false 128", "3" },
			{ "%MW 0 true 128, %MW 3 true 128, %MW 6 true 128, %MW 9 true 128, %MW 12 true 128, %MW 15 true 128", "1" },
			{ "%MW 0 true 32, %MW 3 true 128, %MW 6 true 128, %MW 9 true 128, %MW 12 true 128, %MW 15 true 128", "2" } };
		for (String[] grouping : cases) {
			for (int row = 0; row < ROWS.length; row++) {
				// All rows are emptied first so the previous case's rows do not count.
				fill(row, "", "", "", "", "", "");
			}
			String[] rows = grouping[0].split(", ");
			for (int row = 0; row < rows.length; row++) {
				String[] cells = rows[row].split(" ");
				fill(row, "v" + row, "1", cells[0], cells[1], "unsigned", cells[2]);
				rde.setModelCellValue(row, 7, cells[3]);
			}
			rde.execStart();
			assertEquals(grouping[0], "Started, number of requests = " + grouping[1], fixture.status());
			rde.execStop();
		}
	}
}
