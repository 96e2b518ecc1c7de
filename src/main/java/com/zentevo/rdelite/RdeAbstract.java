/*
 * Abstract editor controller that keeps a database of table nodes, shows one table's rows in a
 * list, and edits the selected row through an edit panel whose column widgets are found by the
 * names column0, column1 and so on. User actions arrive as show* and exec* handlers: show* methods
 * parse a dialog resource and add it, and the matching exec* handler checks the input, closes the
 * dialog, changes the model and then redraws with showTable or showRows. Tables are created with
 * getMaxRows empty rows; inserting a row at that limit drops an empty last row, and deleting a row
 * appends an empty one, so the row count stays at the limit. The tableNode, clipboard, editPanel,
 * editMode and host fields are shared by all handlers, and most row and table actions return early
 * while tableNode is null.
 */
package com.zentevo.rdelite;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.StringTokenizer;

import unnamed.a;
import unnamed.h;

public abstract class RdeAbstract
	extends RdvAbstract {
	public RdeAbstract() {
	}

	public RdeAbstract(boolean isLite) {
		super(isLite);
	}

	public RdeAbstract(Applet applet) {
		super(applet);
	}

	/**
	 * Passes the subclass data and settings paths to h, then picks the host: from the applet's
	 * document base when running as an applet, otherwise "localhost" unless a host is already set.
	 */
	public void init() {
		h.c(getDataPath());
		h.b(getSettingsPath());
		if (applet != null) {
			this.host = applet.getDocumentBase().getHost();
			this.port = applet.getDocumentBase().getPort();
		}else if(host == null){
			host = "localhost";
		}
		// In secure mode the main window is built from /rde.xml and a database is loaded with a
		// fresh "Empty" table at index 0; the delete and rename dialogs refuse to touch index 0.
		if (secure) {
			addMainWindow("/rde.xml");
			// The saveAs menu item is removed when running inside an applet.
			if (applet != null) {
				Object menuItem = find("saveAs");
				remove(menuItem);
			}
			database = loadDatabase();
			// If no database could be loaded, init returns before showTable.
			if (database == null) {
				return;
			}
			createTableModel("Empty", "default", "1000", 0);
		}

		showTable(0);
	}

	/*************************************************************************/
	/****************************** Event Handler ****************************/
	/*************************************************************************/
	public void rowSelected() {
		super.rowSelected();
		// Refreshes the edit panel widgets from the newly selected row.
		int selIndex = getSelectedIndex(rowList);
		loadRowValues(selIndex);
	}

	public void clearTableView() {
		super.clearTableView();
		// The panel is hidden first so that rowList goes back into mainPanel before the panel is
		// detached. Setting editPanel to null makes the next showEdition parse a fresh panel.
		if (editPanel != null) {
			if (isEditMode()) {
				showEditPanel(false);
			}
			remove(editPanel);
			remove(editTable);
			removeAll(editPanel);
			removeAll(editTable);
			editPanel = null;
			editTable = null;
		}
	}

	public void animateEditPanel() {
		final int rowIndex = getSelectedIndex(rowList);
		loadRowValues(rowIndex);
	}

	public void loadRowValues(int rowIndex) {
		// A negative index means nothing is selected, so no widget is touched.
		if (rowIndex < 0) {
			return;
		}
		final int colCt = getColumnCount();
		for (int col = 0; col < colCt; col++) {
			String value = getModelCellValue(rowIndex, col);
			Object dataNode = getModelRowNode(rowIndex);
			// Each column widget is enabled and filled by setCellFromNode, using the type and
			// readOnly children of the row node.
			setCellFromNode(dataNode, col, value);
		}
	}

	public void saveRow(int rowIndex) {
		if (rowIndex < 0) {
			return;
		}
		final int colCt = getColumnCount();
		for (int col = 0; col < colCt; col++) {
			String text = getColumnText(col);
			// The view cell is updated only when the model accepted the value.
			if(setModelCellValue(rowIndex, col, text)){
				setViewCellValue(rowIndex, col, text);
			}
		}
	}

	public void execCancel() {
		// Discards unsaved edits by reloading the widgets from the model.
		final int index = getSelectedIndex(rowList);
		loadRowValues(index);
	}

	public void execNewRow() {
		int rowIndex = getSelectedIndex(rowList);
		// The new row goes just below the selection; with no selection (-1) it becomes row 0.
		rowIndex++;
		final Object newRow = createRowModel(rowIndex);
		final int colCt = getColumnCount();

		showRows(rowIndex);

		// The new row's cells are empty, so setCellFromNode fills in its defaults, such as
		// "register" for the type column and "unsigned" for the format column.
		for (int col = 0; col < colCt; col++) {
			String value = getModelCellValue(newRow, col);
			setCellFromNode(newRow, col, value);
		}
		if (isEditMode()) {
			focusFirstColumn();
		}else{
			requestFocus(rowList);
		}
	}

	public Object createRowModel(int rowIndex) {
		boolean createFirstLast = false;

		if (tableNode == null) {
			return null;
		}

		int rowCt = getRowCount();

		// At the limit, a row can still be added if the last row's name cell is empty. For
		// example, with a limit of 100 and row 99 unnamed, the row is inserted and the row pushed
		// to index 100 is removed afterwards, so the count stays at 100. Otherwise the insert is
		// refused with a message.
		if (rowCt == getMaxRows()) {
			String value = getModelCellValue(rowCt - 1, 0);
			if (value == null || value.equals("")) {
				createFirstLast = true;
			}else{
				messageDialog("Number of max lines reach");
				return null;
			}
		}

		// Inserted first so the old last row has moved to index rowCt when it is removed below.
		Object dataNode = createTag(tableNode, "data", rowIndex);

		if (createFirstLast) {
			Object lastRow = getModelRowNode(rowCt);
			removeTag(tableNode, "data", lastRow);
		}

		final int colCt = getColumnCount();

		// One child tag per column, named by that column's type.
		for (int i = 0; i < colCt; i++) {
			createTag(dataNode, getColumnType(i));
		}
		return dataNode;
	}

	public void execPastRow(Object dataNode) {
		if (dataNode == null) {
			return;
		}

		// Only nodes of class "data", as put on the clipboard by execCopyRow, can be pasted as a
		// row.
		if (!getClass(dataNode).equals("data")) {
			return;
		}

		final int rowIndex = getSelectedIndex(rowList);
		if (rowIndex < 0) {
			return;
		}
		// The pasted values overwrite the selected row; no row is inserted.
		final Object newRow = getModelRowNode(rowIndex);

		if (tableNode == null) {
			return;
		}

		String name = getModelCellValue(dataNode, 0);
		// The -1 excludes no row, so the name counts as taken even when the copied row itself is
		// still in this table.
		boolean taken = isNameTaken(name, -1);
		final int colCt = getColumnCount();

		if(!isEditMode()){
			if (taken){
				showEditPanel(true);
			}
		}
		// A unique name writes the values straight into the model; a taken name only loads them
		// into the edit panel, so the user must rename the row and apply it through execUpdate.
		for (int i = 0; i < colCt; i++) {
			String value = getModelCellValue(dataNode, i);

			if(!taken){
				setModelCellValue(newRow, i, value);
			}else{
				setCellFromNode(dataNode, i, value);
			}
		}
		if(!taken){

			showRows(rowIndex);

			if(!isEditMode()){
				selectItem(rowList, getSelectedItem(rowList));
				requestFocus(rowList);
			}
		}else{
			focusFirstColumn();
		}
	}

	public void execCopy() {
		if (getFocused() == tableList) {
			execCopyTable();
		}else if (getFocused() == rowList) {
			execCopyRow();
		}else{
			// Copying with neither list focused empties the clipboard.
			clipboard = null;
		}
	}

	public void execCopyTable() {
		// The clipboard holds a reference to the live node, so later edits to the source show up
		// when it is pasted.
		clipboard = tableNode;
		requestFocus(tableList);
	}

	public void execCopyRow() {
		int index = getSelectedIndex(rowList);
		clipboard = getModelRowNode(index);
		requestFocus(rowList);
	}

	public void execPasteTable(Object dialog, Object edited) {
		Object pastedTableNode = null;

		try {
			if (clipboard == null) {
				return;
			}
			if (!getClass(clipboard).equals("table")) {
				return;
			}

			String name = getString(edited, "text");

			if ( name == null || name.length() == 0) {
				messageDialog("Table name can't be null");
				requestFocus(edited);
				return;
			}

			// The dialog closes before the copy, so later failures are reported only through
			// messageDialog.
			closeDialog(dialog);

			StringBuffer buffer = new StringBuffer();

			//Copy the table node through its XML form
			writeXml(0, 0, (Object[])clipboard, null, buffer);

			// Reparsing the written text gives a node tree separate from the clipboard, so
			// renaming the copy leaves the source table unchanged.
			pastedTableNode = parseDOM(new ByteArrayInputStream(buffer.toString().getBytes()));

			//Update the new node with the name
			Object newName = getDOMNode(pastedTableNode, "name", 0);
			a.d(newName, name);

			//Insert the copied node in the database
			int tableIndex = getSelectedIndex(tableList);
			// The pasted table is inserted just after the selected table and then shown.
			tableIndex++;
			insertTag(database, "table", pastedTableNode, tableIndex);
			showTable(tableIndex);
		}catch (Exception ex) {
			messageDialog("Problem pasting object: " + ex.getMessage());
		}
	}

	public void execSaveEmptyTable(Object dialog, Object edited) {
		Object copiedTable = tableNode;
		execPasteTable(dialog, edited);
		// An unchanged tableNode means the paste was refused, for example because of an empty
		// name, so the rows are left alone.
		if (tableNode == copiedTable) {
			return;
		}
		// rowCt is taken from the pasted table, which showTable has made current.
		int rowCt = getRowCount();
		//Delete duplicate rows
		for (int rowIndex = 0; rowIndex < rowCt; rowIndex++) {
			// Index 0 is removed each time because the remaining rows shift up after every
			// removal.
			Object dataNode = getModelRowNode(0);
			removeTag(tableNode, "data", dataNode);
		}

		//Create empty rows
		for (int i = 0; i < rowCt; i++) {
			// Refills the table with as many empty rows as were removed, for example 100 removed
			// and 100 appended.
			createRowModel(-1);
		}
	}

	public void execDeleteRow(Object dialog) {
		closeDialog(dialog);

		if (tableNode == null) {
			return;
		}
		int rowIndex = getSelectedIndex(rowList);

		if (getRowCount() > 0) {
			Object dataNode = getModelRowNode(rowIndex);
			removeTag(tableNode, "data", dataNode);
			// An empty row is appended so the row count stays at the limit.
			createRowModel( -1);

			showRows(rowIndex);

			selectItem(rowList, getSelectedItem(rowList));
			requestFocus(rowList);
		}
	}

	/*************************************************************************/
	/******************************** Table Model ****************************/
	/*************************************************************************/
	public void execNewTable(Object dialog, Object edited, Object value) {
		String name = getString(edited, "text");

		if ( name == null || name.length() == 0) {
			messageDialog("Table name can't be null");
			requestFocus(edited);
			return;
		}

		String template = getString(value, "text");
		closeDialog(dialog);
		int index = getSelectedIndex(tableList);

		// The new table goes just after the selection: with table 2 of 5 selected it is created at
		// index 3; an index at or past the count becomes -1.
		if (index < getCount(tableList)) {
			index++;
		}else{
			index = -1;
		}

		createTableModel(name, template, "1000", index);
		showTable(index);
	}

	public void execRenameTable(Object dialog, Object edited) {
		String name = getString(edited, "text");

		if ( name == null || name.length() == 0) {
			messageDialog("Table name can't be null");
			requestFocus(edited);
			return;
		}

		closeDialog(dialog);

		int index = getSelectedIndex(tableList);

		// Renames the current table by replacing the text of its "name" child.
		Object nameDataNode = getDOMNode(tableNode, "name", 0);
		a.d(nameDataNode, name);

		showTable(index);
	}

	public void execDeleteTable(Object dialog) {
		closeDialog(dialog);

		int index = getSelectedIndex(tableList);

		// The count is read before removal. For example, with 4 tables and the last one (index 3)
		// deleted, index 2 is shown next.
		int count = getDOMCount(database, "table");

		removeTag(database, "table", tableNode);

		if (index == count - 1) {
			index--;
		}

		showTable(index);
	}

	public void execChangePassword(Object dialog, Object oldPwd, Object newPwd, Object newCfmPwd) {
		String password = getString(newPwd, "text");
		String confirmpwd = getString(newCfmPwd, "text");

		// The new password and its confirmation must match before the stored value is checked.
		if (!password.equals(confirmpwd)) {
			messageDialog("Invalid new password interred");
			return;
		}

		try {
			String newPasswordFileUrl = null;

			String passwordFileUrl = getPasswordFilePath(host);
			h passWordLoader = new h(host, port, passwordFileUrl);
			// The value returned by a() is trimmed before it is compared with the old password
			// field.
			String oldPassword = passWordLoader.a();
			if (oldPassword == null) {
				messageDialog("old password == null!!!");
				requestFocus(oldPwd);
				return;
			}

			if (!oldPassword.trim().equals(getString(oldPwd, "text"))) {
				messageDialog("Invalid password");
				requestFocus(oldPwd);
				return;
			}

			// A fresh h is created for writing the new password.
			passWordLoader = new h(host, port, passwordFileUrl);
			passWordLoader.a(password);

			closeDialog(dialog);
		}catch (MalformedURLException mue) {
			messageDialog("Could not load password file: " + mue.getMessage());
		}catch (IOException ioe) {
			messageDialog("Could not load password file: " + ioe.getMessage());
		}
	}

	/*************************************************************************/
	/******************************* TCP/IP Model ****************************/
	/*************************************************************************/

	public void execLoadSecureAppli(Object dialog, Object pwdObj) {
		// Reached from the password dialog; the password for the current host must verify before
		// the changePassword item is enabled and the database is reloaded with an "Empty" table at
		// index 0.
		if (dialog != null) {
			try {
				verifyPassword(host, getString(pwdObj, "text"));
			}catch (Exception e) {
				messageDialog(e.getMessage());
				return;
			}
			closeDialog(dialog);
			Object menuItem = find("changePassword");
			if (menuItem != null) {
				setBoolean(menuItem, "enabled", true);
			}

			database = loadDatabase();
			if (database == null) {
				return;
			}
			createTableModel("Empty", "default", "1000", 0);
			showTable(0);
		}
	}

	public void execSave(Object dialog, Object edited) {
		try {
			// showSaveDialog passes a null dialog when no password is needed, which skips
			// verification.
			if (dialog != null) {
				try {
					verifyPassword(host, getString(edited, "text"));
				}catch (Exception e) {
					messageDialog(e.getMessage());
					return;
				}
				closeDialog(dialog);
			}

			if (secure) {
				requestFocus(getFocused());
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
			buffer.append("<definitions>\n");
			// Secure mode saves the table at index 1 and otherwise the table at index 0, wrapped
			// in a definitions element.
			Object node = getDOMNode(database, "table", secure ? 1 : 0);
			try {
				writeXml(0, 0, (Object[])node, null, buffer);
			}catch (Exception e) {
				messageDialog("Error converting to xml format: " + e.getMessage());
			}

			buffer.append("</definitions>\n");

			// The file path for the host and file name is prefixed with the host's HTTP root by
			// joinPath before it is handed to h.
			String filePath = getRdtFilePath(host, fileName);
			String rootedPath = joinPath(host, filePath);
			h pathLoader = new h(host, port, rootedPath);
			pathLoader.a("namespace.xml", buffer);
		}catch (IOException ioe) {
			messageDialog("Could not save: " + ioe.getMessage());
		}
	}

	public void execSaveAs(Object dialog, Object edited, Object password) {
		try {
			String fullPath = getString(edited, "text");
			String host;
			// Parses "host:path". For example, "srv:/dir/f.zip" gives host "srv" and file
			// "/dir/f.zip", because nextToken("") returns the rest including the leading ':',
			// which substring(1) drops. Without a second part the file defaults to
			// "namespace.zip".
			StringTokenizer st = new StringTokenizer(fullPath, ":");
			if (st.hasMoreTokens()) {
				host = st.nextToken().trim();
			}else{
				host = "localhost";
			}

			String fileName = null;
			if (st.hasMoreTokens()) {
				fileName = st.nextToken("").trim();
				fileName = fileName.substring(1);
			}else{
				fileName = "namespace.zip";
			}

			// Only a host other than localhost needs its password checked.
			if (!host.equals("localhost")) {
				try {
					String userPassword = getString(password, "text");
					verifyPassword(host, userPassword);
				}catch (Exception e) {
					messageDialog(e.getMessage());
					return;
				}
			}
			closeDialog(dialog);
			requestFocus(getFocused());

			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			buffer.append("<definitions>\n");

			// Save As always writes the table at index 1, and it uses port 21 rather than the port
			// field.
			Object node = getDOMNode(database, "table", 1);
			try {
				writeXml(0, 0, (Object[])node, null, buffer);
			}catch (Exception e) {
				messageDialog("Error converting to xml format: " + e.getMessage());
			}

			buffer.append("</definitions>\n");

			String filePath = getRdtFilePath(host, fileName);
			String rootedPath = joinPath(host, filePath);
			h pathLoader = new h(host, 21, rootedPath);
			pathLoader.a("namespace.xml", buffer);
		}catch (IOException ioe) {
			messageDialog("Could not save: " + ioe.getMessage());
		}
	}

	public boolean verifyPassword(String host, String password) throws Exception {
		try {
			String passwordFileUrl = getPasswordFilePath(host);

			// An empty password file path means the host needs no password.
			if (passwordFileUrl.equals("")) {
				return true;
			}

			h passWordLoader = new h(host, 21, passwordFileUrl);

			String oldPassword = passWordLoader.a();
			if (oldPassword == null) {
				throw new Exception("old password == null!!!");
			}

			// Each failure is thrown as an Exception whose message the callers show in
			// messageDialog.
			if (!oldPassword.trim().equals(password)) {
				throw new Exception("Invalid Password");
			}

			return true;
		}catch (MalformedURLException mue) {
			throw new Exception("Could not load password file: " + mue.getMessage());
		}catch (IOException ioe) {
			throw new Exception("Could not load password file: " + ioe.getMessage());
		}
	}

	public abstract String getDataPath();

	public abstract String getSettingsPath();

	public abstract boolean canUpdate();

	/**
	 * Returning "" disables password checks in verifyPassword and showSaveDialog.
	 */
	public abstract String getPasswordFilePath(String host);
	/**
	 * The fixed number of rows every new table gets; createRowModel refuses new rows beyond it.
	 */
	public abstract int getMaxRows();

	/**
	 * The widget inside editPanel that holds the column widgets looked up by getColumnNode.
	 */
	public Object editTable;
	/**
	 * Panel parsed from the current edition resource; null until showEdition runs and after
	 * clearTableView.
	 */
	public Object editPanel;
	/**
	 * True while editPanel is shown in mainPanel in place of the bare rowList.
	 */
	public boolean editMode = false;

	/**
	 * Edition resource the current editPanel was parsed from, so showEdition reparses only when it
	 * changes.
	 */
	private String editionName = "";
	/**
	 * Node last copied: a "table" node from the table list or a "data" node from the row list.
	 */
	public Object clipboard;


	/*************************************************************************/
	/******************************** Table Model ****************************/
	/*************************************************************************/
	public Object createTableModel(String name, String template,
		String rate,
		int tableIndex) {

		// The table tag is created at tableIndex, and -1 is passed for a new table placed after
		// the last one.
		tableNode = createTag(database, "table", tableIndex);

		try {
			// Only the third slot of the parsed template is attached to the table; if the template
			// cannot be read, the new table tag is removed again and null is returned.
			Object templateDom = parseDOM("/" + template + ".xml");
			//Attach the parsed template nodes to the table node
			insertTag(tableNode, ((Object[])templateDom)[2]);
		}catch(IOException e){
			message (e);
			removeTag(database, "table", tableNode);
			return null;
		}

		// Name and rate are stored as child tags with text, and the rate comes in as a string such
		// as "1000".
		Object prop = createTag(tableNode, "name");
		a.d(prop, name);

		prop = createTag(tableNode, "rate");
		a.d(prop, rate);

		// Fills the new table with getMaxRows empty rows.
		for (int i = 0; i < getMaxRows(); i++) {
			createRowModel( -1);
		}

		return tableNode;
	}

	/*************************************************************************/
	/******************************** Dialog Events **************************/
	/*************************************************************************/
	public void showDeleteDialog() {
		try {
			if (tableNode == null) {
				return;
			}

			Object obj = getFocused();

			// Chooses the dialog by focus: a table delete for the table list, a row delete for the
			// row list, and nothing otherwise.
			if (obj == tableList) {
				showDeleteTableDialog();
			}else if (obj == rowList) {
				showDeleteRowDialog();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDeleteTableDialog() {
		if (tableNode == null) {
			return;
		}

		int tableIndex = getSelectedIndex(tableList);

		// Index 0 is the "Empty" table created at load and cannot be deleted.
		if (tableIndex == 0) {
			messageDialog("Forbiden to delete this table");
			return;
		}

		try {
			Object dialog = parse("/deleteTableDialog.xml");

			Object label = find(dialog, "label");
			Object selValue = getSelectedItem(tableList);
			String value = getString(selValue, "text");
			value = "Delete table " + value;
			setString(label, "text", value);
			add(dialog);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDeleteRowDialog() {
		if (tableNode == null) {
			return;
		}

		try {
			add(parse("/deleteRowDialog.xml"));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showChangePasswordDialog() {
		try {
			add(parse("/changePasswordDialog.xml"));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSaveDialog() {
		try {
			String host = getTcpAddress();
			message("");

			// The save dialog is shown only for a remote host that has a password file; otherwise
			// execSave runs at once with a null dialog.
			if (!host.equals("localhost")) {
				String passwordFilePath = getPasswordFilePath(host);

				if (!passwordFilePath.equals("")) {
					add(parse("/saveDialog.xml"));
				}else{
					execSave(null, null);
				}
			}else{
				execSave(null, null);
			}
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	public void showSaveAsDialog() {
		try {
			message("");
			add(parse("/saveAsDialog.xml"));
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	public void showPasswordDialog() {
		try {
			message("");
			add(parse("/loadSecureAppliDialog.xml"));
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	/*************************************************************************/
	/******************************** New Dialog Event ***********************/
	/*************************************************************************/
	public void showNewDialog() {
		Object focused = getFocused();

		// With the row list focused, a new row is inserted and the edit panel is opened on it;
		// with the table list focused, the new-table dialog opens.
		if (focused == rowList) {
			execNewRow();

			/*Enabled at edition*/
			if (!isEditMode()) {
				showEditPanel(true);
			}
			focusFirstColumn();
		}else if (focused == tableList) {
			showNewTableDialog();
		}
	}

	public void showNewTableDialog() {
		try {
			message("");
			requestFocus(tableList);
			add(parse("/newTableDialog.xml"));
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	/*************************************************************************/
	/******************************* Rename Table ****************************/
	/*************************************************************************/
	public void showRenameTableDialog() {
		if (tableNode == null) {
			return;
		}

		int tableIndex = getSelectedIndex(tableList);

		if (tableIndex == 0) {
			messageDialog("Forbiden to rename this table");
			return;
		}

		try {
			add(parse("/renameTableDialog.xml"));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPastDialog() {
		if (tableNode == null) {
			return;
		}

		if (clipboard == null) {
			return;
		}

		// Dispatches on the clipboard node's class: "table" goes to the paste-table dialog and
		// "data" to a direct row paste.
		if (getClass(clipboard).equals("table")) {
			showPastTableDialog();
		}else if (getClass(clipboard).equals("data")) {
			showPastRowDialog();
		}
	}

	public void showPastRowDialog() {
		if (tableNode == null) {
			return;
		}

		if (!getClass(clipboard).equals("data")) {
			return;
		}

		// A row paste only applies while the row list has focus.
		if (getFocused() != rowList) {
			return;
		}

		try {
			message("");

			if (clipboard != null) {
				execPastRow(clipboard);
			}
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	public void showPastTableDialog() {
		if (tableNode == null) {
			return;
		}

		if (clipboard == null) {
			return;
		}

		if (!getClass(clipboard).equals("table")) {
			return;
		}

		if (getFocused() != tableList) {
			return;
		}

		try {
			message("");
			add(parse("/pasteTableDialog.xml"));
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	public void showSaveEmptyPastTableDialog() {
		if (tableNode == null) {
			return;
		}

		if (clipboard == null) {
			return;
		}

		if (!getClass(clipboard).equals("table")) {
			return;
		}

		// Like the paste-table dialog, this only opens while the table list has focus and a table
		// is on the clipboard.
		if (getFocused() != tableList) {
			return;
		}

		try {
			message("");
			add(parse("/saveEmptyTableDialog.xml"));
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	/*************************************************************************/
	/**************************** EditPanel Model ****************************/
	/*************************************************************************/
	public void showEdition(Object dataNode) {
		try {
			// A row may name its own edition resource in an "edition" child; otherwise the
			// subclass default is used.
			Object editionNode = getDOMNode(dataNode, "edition", 0);
			String edition;
			if (editionNode == null) {
				edition = getDefaultEdition();
			}else{
				edition = getDOMText(editionNode);
			}

			// The panel is reparsed only when it is missing or the edition differs from the cached
			// editionName, and it is then shown in the current edit mode.
			if (editPanel == null || !edition.equals(editionName)) {
				editionName = edition;
				editPanel = parse('/' + edition);
				editTable = find(editPanel, "editTable");
				showEditPanel(isEditMode());
			}
		}catch (Exception e) {
			message(e.getMessage());
			e.printStackTrace();
		}
	}

	private void focusFirstColumn() {
		if(!isEditMode()){
			return;
		}
		final int colCt = getColumnCount();
		for (int i = 0; i < colCt; i++) {
			Object col = getColumnNode(i);

			// Skips columns whose widget is missing or disabled, such as a locked value column.
			if (col == null || !getBoolean(col, "enabled")) {
				continue;
			}

			requestFocus(col);
			break;
		}
	}

	public String getColumnText(int index) {
		Object col = getColumnNode(index);

		if (col != null) {
			return getString(col, "text");
		}
		// A column with no widget reads as an empty string.
		return "";
	}

	public Object getColumnNode(int col) {
		// Column widgets are found in editTable by name, for example index 2 becomes "column2".
		String columnName = "column" + col;
		return find(editTable, columnName);
	}

	public void setCellFromNode(Object dataNode, int colIndex, String value) {
		String type = getModelCellValue(dataNode, "type");
		String readOnly = getModelCellValue(dataNode, "readOnly");
		boolean enabled = true;
		// A row without a readOnly value counts as writable.
		if (readOnly.equals("")) {
			readOnly = "false";
		}

		Object col = getColumnNode(colIndex);

		String colType;

		if (col == null) {
			return;
		}
		colType = getColumnType(colIndex);

		// With types locked, only the value column can be enabled, and only when the row's type is
		// writable and readOnly is "false"; the OK and reset buttons follow that same outcome.
		if (isTypeLocked()) {
			if (!colType.equals("value")) {
				enabled = false;
			}else if (!monitoringAdapter.isTypeReadonly(type) && readOnly.equals("false")) {
				enabled = true;
				Object okButton = find(editPanel, "okButton");
				setBoolean(okButton, "enabled", true);

				Object cancelButton = find(editPanel, "resetButton");
				setBoolean(cancelButton, "enabled", true);
			}else{
				enabled = false;
				Object okButton = find(editPanel, "okButton");
				setBoolean(okButton, "enabled", false);

				Object cancelButton = find(editPanel, "resetButton");
				setBoolean(cancelButton, "enabled", false);
			}
		}else{ //! typeLocked
			// With types unlocked, the OK and reset buttons are enabled, the value column is
			// disabled, and precision is editable only for the formats "", "unsigned" and
			// "signed".
			if (editTable != null) {
				Object okButton = find(editPanel, "okButton");

				setBoolean(okButton, "enabled", true);
				Object cancelButton = find(editPanel, "resetButton");
				setBoolean(cancelButton, "enabled", true);
			}

			if (colType.equals("readOnly") && monitoringAdapter.isTypeReadonly(type)) {
				enabled = false;
			}else if (colType.equals("precision")) {
				String format = getModelCellValue(dataNode, "format");
				if (format.equals("") || format.equals("unsigned") || format.equals("signed")) {
					enabled = true;
				}else{
					enabled = false;
				}
			}else if (colType.equals("value")) {
				enabled = false;
			}
		}
		setBoolean(col, "enabled", enabled);

		// The readOnly checkbox is forced on for read-only types; otherwise it follows the stored
		// string "true".
		if (colType.equals("readOnly")) {
			if (monitoringAdapter.isTypeReadonly(type)) {
				setBoolean(col, "selected", true);
			}else{
				setBoolean(col, "selected", value.equals("true"));
			}
		}else if (colType.equals("type")) {
			try {
				// Empty cells get defaults: type "register", format "unsigned", precision "1" and
				// unitId "1".
				if (value == null || value.equals("")) {
					setString(col, "text", "register");
				}else{
					setString(col, "text", value);
				}
			}catch (Exception e) {
				setInteger(col, "selected", 0);
			}
		}else if (colType.equals("format")) {
			if (value == null || value.equals("")) {
				setString(col, "text", "unsigned");
			}else{
				setString(col, "text", value);
			}
		}else if (colType.equals("precision")) {
			if (value == null || value.equals("")) {
				setString(col, "text", "1");
			}else{
				setString(col, "text", value);
			}
		}else if (colType.equals("value")) {
			// The value column is always cleared rather than filled from the model.
			setString(col, "text", "");
		}else if (colType.equals("unitId")) {
			if (value.equals("")) {
				setString(col, "text", "1");
			}else{
				setString(col, "text", value);
			}
		}else{
			setString(col, "text", value);
		}
	}

	private static String escape(Object text) {
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped again; for example "a<b" becomes "a&lt;b".
		return ((String)text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Writes a node chain as indented XML. Slot 0 tags each node as ":class" (slot 1 is the
	 * element name, slot 2 its attribute, text and child chain), ":text", ":next", or an attribute
	 * name with its value. The type argument records what was written last; 1 and 2 mean the start
	 * tag is still open, so ">" or "/>" must close it.
	 */
	private void writeXml( int level, int type, Object[] namespace, String mark, StringBuffer buffer) throws Exception {
		StringBuffer startLevel = new StringBuffer();
		StringBuffer endLevel = new StringBuffer();

		// startLevel indents with level tabs, and closing tags use one tab less.
		for (int i = 0; i < level; i++) {
			startLevel.append("\t");
		}
		for (int i = 0; i < level - 1; i++) {
			endLevel.append("\t");
		}

		Object[] nextNode;

		// The end of a chain closes the element named by mark, if there is one.
		if (namespace == null) {
			if (mark != null) {
				buffer.append("</");
				buffer.append(mark);
				buffer.append(">\n");
			}
		}else if (namespace[0] == ":class") { //:class
			if (namespace[2] == null) {
				buffer.append(startLevel);
				buffer.append("<");
				buffer.append(namespace[1]);
				buffer.append("/>\n");
			}else{
				buffer.append(startLevel);
				buffer.append("<");
				buffer.append(namespace[1]);
				writeXml(level + 1, 2, (Object[])namespace[2], (String)namespace[1], buffer);
			}
		}else if (namespace[0] == ":text") { //:text
			buffer.append(">");
			buffer.append(escape(namespace[1]));
			writeXml(level, 3, (Object[])namespace[2], mark, buffer);
		}else if (namespace[0] == ":next") { //:next
			if (namespace[2] != null) {
				if (type == 1 || type == 2) {
					buffer.append(">\n");
				}
				nextNode = (Object[])namespace[2];
				writeXml(level, 4, nextNode, mark, buffer);
			}else{
				if (type == 1 || type == 2) {
					buffer.append("/>\n");
				}else{
					buffer.append(endLevel);
					buffer.append("</");
					buffer.append(mark);
					buffer.append(">\n");
				}
			}
			nextNode = (Object[])namespace[1];
			writeXml(level - 1, 5, nextNode, null, buffer);
		}else{ //att
			// A string value is written as an attribute and the tag stays open (type 1).
			if (namespace[1] instanceof String) {
				buffer.append(" ");
				buffer.append(namespace[0]);
				buffer.append("=");
				buffer.append("\"");
				buffer.append(escape(namespace[1]));
				buffer.append("\" ");
				writeXml(level, 1, (Object[])namespace[2], mark, buffer);
			}else if (namespace[1] instanceof Object[]) {
				if (type == 1 || type == 2) {
					buffer.append(">\n");
				}

				if (namespace[2] == null) {
					nextNode = (Object[])namespace[1];
					writeXml(level, 4, nextNode, null, buffer);
					buffer.append(endLevel);
					buffer.append("</");
					buffer.append(mark);
					buffer.append(">\n");
				}else{
					nextNode = (Object[])namespace[1];
					writeXml(level, 4, nextNode, null, buffer);

					nextNode = (Object[])namespace[2];
					writeXml(level, 4, nextNode, mark, buffer);
				}
			}else{
				throw new Exception("Unknow node"+namespace[1]);
			}
		}
	}


	public void execUpdate() {
		message("");
		if (tableNode == null) {
			return;
		}

		if (!canUpdate()) {
			return;
		}

		int rowIndex = getSelectedIndex(rowList);
		// Column 0 holds the row name, which must be unique in the table.
		String name = getColumnText(0);

		//Verify if the name is already taken
		if (isNameTaken(name, rowIndex)) {
			message("Variable " + name + " already existing in the database");
			requestFocus(getColumnNode(0));
			return;
		}

		// Saves the edited values, then reselects the row to refresh the list and returns focus to
		// it.
		saveRow(rowIndex);
		selectItem(rowList, getSelectedItem(rowList));
		requestFocus(rowList);
	}

	private boolean isNameTaken(final String name, int row) {
		final int rowCt = getRowCount();
		for(int i = 0; i< rowCt; i++){
			if(getModelCellValue(i, 0).equals(name)){
				// The row's own name does not count, so saving row 3 unchanged while it is named
				// "X" passes.
				if(i == row){
					continue;
				}
				return true;
			}
		}
		return false;
	}

	private boolean isEditMode() {
		return editMode;
	}

	public boolean setFocus(Object component) {
		// Remembers editTable as the last edit focus when the focused component sits directly in
		// it.
		if (getParent(component) == editTable) {
			lastEditFocus = editTable;
		}
		return super.setFocus(component);
	}

	public void showEditPanel() {
		if (tableNode == null) {
			return;
		}

		// Toggles the panel; focus moves to the first enabled column when opening and back to the
		// row list when closing.
		editMode = !editMode;
		showEditPanel(editMode);

		if (editMode) {
			focusFirstColumn();
		}else{
			requestFocus(rowList);
		}
	}

	public void showEditPanel(boolean on) {
		editMode = on;
		// Closing moves rowList back into mainPanel at position 1 in place of editPanel.
		if (!on) {
			remove(rowList);
			remove(editPanel);
			add(mainPanel, rowList, 1);
		}else{
			// Opening moves rowList into editPanel at position 0 and puts editPanel into mainPanel
			// at position 1, then binds the type combo and loads the selected row.
			remove(rowList);
			add(editPanel, rowList, 0);
			add(mainPanel, editPanel, 1);
			refreshPanel(mainPanel);
			bindTypeCombo();

			loadRowValues(getSelectedIndex(rowList));
		}
		repaint(mainPanel);
	}




	/*************************************************************************/
	/*********************************** Main Window *************************/
	/*************************************************************************/
	public void execTcpAddress(Object arg) {
		message("");

		// Parses "host:file" from the address field; only the first two parts are used, and the
		// defaults are "localhost" and "namespace.zip".
		StringTokenizer st = new StringTokenizer(getString(arg, "text"), ":");
		if (st.hasMoreTokens()) {
			host = st.nextToken().trim();
		}else{
			host = "localhost";
		}

		if (st.hasMoreTokens()) {
			fileName = st.nextToken().trim();
		}else{
			fileName = "namespace.zip";
		}

		// Any running session is stopped with execStop before another database is loaded.
		if(isTypeLocked()){
			execStop();
		}

		Object menuItem = find("changePassword");

		// The local host loads at once and disables password changes; a remote host first asks for
		// a password, and the flow continues in execLoadSecureAppli.
		if (host.equals("localhost")) {
			if (menuItem != null) {
				setBoolean(menuItem, "enabled", false);
			}

			database = loadDatabase();
			if (database == null) {
				return;
			}

			createTableModel("Empty", "default", "1000", 0);
			showTable(0);

		}else{
			showPasswordDialog();
		}
	}

	public void execFocusLostTcpAddress(Object arg) {
		// Leaving the address field shows the address again through showTcpAddress.
		showTcpAddress(applet);
	}

	public void execRate(Object edited) {
		if (verifyRate(edited)) {
			String tmpStr = getString(edited, "text");
			// After validation the number is kept in the rate field and the text is stored in the
			// table's "rate" node.
			rate = Integer.parseInt(tmpStr);
			Object prop = getDOMNode(tableNode, "rate", 0);
			a.d(prop, tmpStr);
		}
	}

	public void execFocusLostRate(Object edited) {
		// Leaving the field restores the rate text stored in the current table.
		setString(edited, "text", getRateText(tableNode));
	}

	public boolean verifyRate(Object edited) {
		try {
			rate = Integer.parseInt(getString(edited, "text"));

			// Zero, negative and non-numeric input all fall into the catch, which shows a message
			// and restores the stored rate text.
			if (rate <= 0) {
				throw new Exception("");
			}
			message("");
			return true;
		}catch (Exception e) {
			message("Invalid character, only numeric positive value accepted");
			setString(edited, "text", getRateText(tableNode));
			return false;
		}
	}

	/**
	 * Prefixes the given path with the HTTP root configured for the host.
	 */
	public String joinPath(String host, String filePath) {
		final String root = getHttpRoot(host);
		String joinedPath = "";
		// An empty root leaves the path unchanged.
		if (root.length() == 0) {
			return filePath;
		}

		// Strips one leading and one trailing '/' from the root. For example, root "/web/" becomes
		// "/web", and with file path "a.xml" the result is "/web/a.xml".
		boolean hasBegin = root.charAt(0) == '/';
		boolean hasEnd = root.charAt(root.length() - 1) == '/';
		String composant = root;

		if (hasBegin) { //Remove '/'
			composant = composant.substring(1);
		}
		if (hasEnd && composant.length() > 0) { //Remove '/'
			composant = composant.substring(0, composant.length() - 1);
		}
		// A root of just "/" strips to nothing, so the result is only the file path with a leading
		// '/'.
		if (composant.length() > 0) {
			joinedPath = "/" + composant;
		}

		if (filePath.charAt(0) == '/') {
			joinedPath = joinedPath + filePath;
		}else{
			joinedPath = joinedPath + '/' + filePath;
		}

		return joinedPath;
	}
}
