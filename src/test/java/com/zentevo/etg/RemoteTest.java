/*
 * Runs the program against a Gateway with a password file holding "secret", and checks that
 * opening, saving, saving as, changing the password and writing values each ask for that password.
 * openTheGateway leaves table T1 saved on the gateway, which the later tests reload. The last test
 * builds Rde as an applet on the same host to check it loads without the password dialog.
 */
package com.zentevo.etg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.AppletHost;
import unnamed.Gateway;

/** The gateway stand-in's FTP side listens on port 21, where the program looks for the password. */
public class RemoteTest {
	private File folder;
	private Gateway gateway;
	private RdeFixture fixture;
	private Rde rde;

	@Before
	public void startTheGateway() throws Exception {
		folder = Files.createTempDirectory("gateway").toFile();
		gateway = new Gateway(0, 21, folder);
		// The file's first line, "secret", is the password every dialog below is checked against.
		Files.write(new File(folder, "rdt/password.rde").toPath(), "secret\n".getBytes());
		System.setProperty("unitelway.port", "" + gateway.getPort());
		fixture = new RdeFixture();
		rde = fixture.rde;
	}

	@After
	public void stop() throws Exception {
		rde.execStop();
		gateway.stop();
	}

	/** Types the gateway's address and the password, and leaves T1 saved on the gateway. */
	private void openTheGateway() throws Exception {
		// Entering the gateway's address opens the password dialog before its tables load.
		fixture.enter("tcpAddress", "127.0.0.1");
		fixture.ok("loadSecureAppliDialog", "password", "secret");
		fixture.focus(rde.tableList, 0);
		rde.showNewDialog();
		fixture.ok("newTableDialog", "name", "T1");
		rde.setModelCellValue(0, 0, "speed");
		rde.showSaveDialog();
		fixture.ok("saveDialog", "password", "secret");
	}

	@Test
	public void thePasswordOpensTheGatewaysTables() throws Exception {
		openTheGateway();
		// The save lands in the gateway's wwwroot/rdt folder.
		assertTrue(new File(folder, "wwwroot/rdt/namespace.zip").exists());

		fixture.enter("tcpAddress", "localhost");
		// On localhost there is no gateway password, so changing it is disabled.
		assertFalse(rde.getBoolean(rde.find("changePassword"), "enabled"));
		fixture.enter("tcpAddress", "127.0.0.1");
		// A wrong password keeps the dialog open and loads no tables.
		fixture.ok("loadSecureAppliDialog", "password", "wrong");
		assertEquals("Invalid Password", fixture.messageDialog());
		assertArrayEquals(new String[] { "Empty" }, fixture.tableNames());
		fixture.ok("loadSecureAppliDialog", "password", "secret");
		assertNull(rde.find("loadSecureAppliDialog"));
		assertArrayEquals(new String[] { "Empty", "T1" }, fixture.tableNames());
		assertTrue(rde.getBoolean(rde.find("changePassword"), "enabled"));
		rde.showTable(1);
		assertEquals("speed", rde.getViewCellValue(0, 0));
	}

	@Test
	public void saveAsWritesTheGatewaysFileWithThePassword() throws Exception {
		openTheGateway();
		rde.showSaveAsDialog();
		// A wrong password writes no file.
		fixture.ok("saveAsDialog", "path", "127.0.0.1:other.zip", "password", "wrong");
		assertEquals("Invalid Password", fixture.messageDialog());
		assertFalse(new File(folder, "wwwroot/rdt/other.zip").exists());
		fixture.ok("saveAsDialog", "path", "127.0.0.1:other.zip", "password", "secret");
		assertTrue(new File(folder, "wwwroot/rdt/other.zip").exists());
	}

	@Test
	public void changePasswordReplacesTheGatewaysPassword() throws Exception {
		openTheGateway();
		rde.showChangePasswordDialog();
		fixture.ok("changePasswordDialog", "oldPassword", "wrong", "newPassword", "new", "confirmPassword", "new");
		assertEquals("Invalid password", fixture.messageDialog());
		rde.closeDialog(rde.find("messageDialog"));
		// A confirmation that differs from the new password is refused.
		fixture.ok("changePasswordDialog", "oldPassword", "secret", "newPassword", "new", "confirmPassword", "other");
		assertEquals("Invalid new password interred", fixture.messageDialog());
		fixture.ok("changePasswordDialog", "oldPassword", "secret", "newPassword", "new", "confirmPassword", "new");
		assertNull(rde.find("changePasswordDialog"));

		// After the change, reloading refuses the old password and accepts the new one.
		fixture.enter("tcpAddress", "127.0.0.1");
		fixture.ok("loadSecureAppliDialog", "password", "secret");
		assertEquals("Invalid Password", fixture.messageDialog());
		fixture.ok("loadSecureAppliDialog", "password", "new");
		assertArrayEquals(new String[] { "Empty", "T1" }, fixture.tableNames());
	}

	@Test
	public void writingToTheGatewayAsksItsPassword() throws Exception {
		openTheGateway();
		// Row 0 gets station 1, type %MW, address 10, unsigned format and column 8 set, so
		// monitoring polls it.
		rde.setModelCellValue(0, 1, "1");
		rde.setModelCellValue(0, 2, "%MW");
		rde.setModelCellValue(0, 3, "10");
		rde.setModelCellValue(0, 4, "unsigned");
		rde.setModelCellValue(0, 8, "true");
		rde.showRows(0);
		rde.execStart();
		rde.showEditPanel();
		fixture.focus(rde.rowList, 0);
		rde.setString(rde.find("column5"), "text", "7");
		fixture.click(rde.find("okButton"));
		// Writing asks for the gateway's password; a wrong one is refused and a right one closes
		// the dialog.
		fixture.ok("writeDataDialog", "password", "wrong");
		assertEquals("Invalid Password", fixture.messageDialog());
		fixture.ok("writeDataDialog", "password", "secret");
		assertNull(rde.find("writeDataDialog"));
		// The loop fails with the current status text if 7 does not show within 5 seconds.
		for (long end = System.currentTimeMillis() + 5000; !rde.getViewCellValue(0, 5).equals("7"); Thread.sleep(20)) {
			assertTrue(fixture.status(), System.currentTimeMillis() < end);
		}
	}

	@Test
	public void theAppletOpensItsPagesHostWithoutAPassword() throws Exception {
		openTheGateway();
		// The applet gets its host and port from AppletHost; it shows no password dialog and no
		// saveAs, and loads both tables.
		Rde applet = new Rde(AppletHost.applet("127.0.0.1", 21));
		applet.init();
		assertNull(applet.find("loadSecureAppliDialog"));
		assertNull(applet.find("saveAs"));
		assertEquals("127.0.0.1", applet.getString(applet.find("tcpAddress"), "text"));
		assertEquals(2, applet.getCount(applet.tableList));
	}
}
