/*
 * Holds the state of a table viewer and serves it both to its own list widgets and to a monitoring
 * adapter, which reaches it through the Model and View interfaces. The loaded database is a DOM
 * whose "table" children each hold "column" and "data" nodes. tableNode points at the shown table,
 * and showTable rebuilds the table list, the rate field and rowList from it. Cell access maps a
 * column index to a child tag of a row node through getColumnType. While monitoringAdapter is
 * started, edits to the value column go to the adapter instead of the DOM, so the adapter must be
 * assigned before any cell edit or start.
 */
package com.zentevo.rdelite;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.Adapter;
import unnamed.Model;
import unnamed.View;
import unnamed.a;
import unnamed.h;

/**
 * The viewer base: the window, the table model kept as a DOM, the rows' view, and the monitoring's
 * Model and View.
 */
public abstract class RdvAbstract
	extends a
	implements Model, View {
	public Applet applet;
	public String host;
	/**
	 * Port used by loadDatabase to fetch the database file.
	 */
	public int port = 21;
	/**
	 * Default file name: showTcpAddress leaves it out of the address field, so only another name
	 * shows as host:fileName.
	 */
	public String fileName = "namespace.zip";
	public boolean secure = true;
	/**
	 * Root DOM of the loaded definitions; showTable lists its "table" children.
	 */
	public Object database;
	/**
	 * The shown table's node: its "column" children give the column types and its "data" children
	 * are the rows, so every row and column count below depends on showTable having set it.
	 */
	public Object tableNode;
	/**
	 * Parsed from the shown table's rate cell each time showTable runs.
	 */
	public int rate;
	/**
	 * One row item per data node, one cell per column, rebuilt by showRows; found by
	 * addMainWindow.
	 */
	public Object rowList;
	public Object tableList;
	public Object mainPanel;
	public Object lastEditFocus;
	/** The host whose password guards writing, set when the monitoring starts. */
	public String monitoredHost;
	/**
	 * Its started state is the lock that isTypeLocked reports and that setModelCellValue checks.
	 */
	public Adapter monitoringAdapter;
	public Object typeCombo;

	public RdvAbstract() {
	}

	public RdvAbstract(boolean isLite) {
	}

	public RdvAbstract(Applet applet) {
		this.applet = applet;
	}

	public abstract String getHttpRoot(String host);

	public abstract String getRdtPath(String host);

	public abstract String getPasswordFileName(String host);

	public abstract void showEdition(Object table);

	/*************************************************************************/
	/************************************ Model ******************************/
	/*************************************************************************/
	public String getTcpAddress() {
		return host;
	}

	public int getRate() {
		return rate;
	}

	public int getRowCount() {
		return getDOMCount(tableNode, "data");
	}

	public Object getModelRowNode(int row) {
		return getDOMNode(tableNode, "data", row);
	}

	/**
	 * Reads the first child with that tag; a null text comes back as an empty string, so the
	 * result is never null.
	 */
	public String getModelCellValue(Object node, String tag) {
		String text = getDOMText(getDOMNode(node, tag, 0));
		return (text == null) ? "" : text;
	}

	public String getModelCellValue(Object node, int column) {
		return getModelCellValue(node, getColumnType(column));
	}

	public String getModelCellValue(int row, int column) {
		return getModelCellValue(getModelRowNode(row), column);
	}

	/**
	 * When the row has no child for the column's tag one is created first, so a row node may lack
	 * cells until it is edited.
	 */
	public void setModelCellValue(Object node, int column, String text) {
		String tag = getColumnType(column);
		Object cell = getDOMNode(node, tag, 0);
		a.d((cell != null) ? cell : createTag(node, tag), text);
	}

	/**
	 * @return whether the view shows the text: in write mode the value column's text is written to
	 * the PLC instead
	 */
	public boolean setModelCellValue(int row, int column, String text) {
		Object node = getModelRowNode(row);
		// While monitoring runs, the value column is not stored: a non-empty text is sent to the
		// adapter as a write for that row, an empty one is dropped, a failure only shows in the
		// status field, and false tells the caller not to show the text.
		if (isTypeLocked() && getColumnType(column).equals("value")) {
			try {
				if (text.length() > 0) {
					monitoringAdapter.write(node, text);
				}
			}catch (Exception e) {
				message(e);
			}
			return false;
		}
		setModelCellValue(node, column, text);
		return true;
	}

	public int getColumnCount() {
		return getDOMCount(tableNode, "column");
	}

	public String getColumnType(int column) {
		return getDOMAttribute(getDOMNode(tableNode, "column", column), "type");
	}

	public String getRateText(Object table) {
		return getModelCellValue(table, "rate");
	}

	/** Reads the database for host and fileName: an empty one when there is none, null on failure. */
	public Object loadDatabase() {
		try {
			// The fetched content is turned back into bytes with ISO-8859-1, which maps each char
			// from 0 to 255 to one byte of the same value, before it is read as a zip.
			String zip = new h(host, port, joinPath(host, getRdtFilePath(host, fileName))).a();
			if (zip != null) {
				ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBytes("ISO-8859-1")));
				// Only the namespace.xml entry is parsed; a zip without it, like a null result,
				// falls through to an empty definitions document.
				for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
					if (entry.getName().equals("namespace.xml")) {
						return parseDOM(in);
					}
				}
			}
			return parseDOM(new ByteArrayInputStream("<definitions/>".getBytes()));
		}catch (Exception e) {
			message("Could not load " + fileName + ": " + e.getMessage());
			return null;
		}
	}

	public abstract String joinPath(String host, String filePath);

	public String getRdtFilePath(String host, String fileName) {
		// No separator is added here, so the RDT path must end with one.
		return getRdtPath(host) + fileName;
	}

	public String getDefaultEdition() {
		return "editPanel.xml";
	}

	/*************************************************************************/
	/************************************* View ******************************/
	/*************************************************************************/
	public String getViewCellValue(int row, int column) {
		String text = getString(getItem(getItem(rowList, row), column), "text");
		return (text == null) ? "" : text;
	}

	public void setViewCellValue(int row, int column, String text) {
		// Only the value column is reformatted; if the conversion throws, the raw text is kept and
		// "can't convert" goes to the status field.
		if (getColumnType(column).equals("value")) {
			try {
				text = getGoodFormat(row, text);
			}catch (Exception e) {
				message("can't convert " + text);
			}
		}
		setString(getItem(getItem(rowList, row), column), "text", text);
		repaint(rowList);
	}

	/** The value as its row's format shows it. */
	public String getGoodFormat(int row, String text) throws Exception {
		Object node = getModelRowNode(row);
		String format = getModelCellValue(node, "format");
		if (format.equals("hexa")) {
			return "16#" + Long.toHexString(Long.parseLong(text)).toUpperCase();
		}else if (format.equals("bits")) {
			return "2#" + Long.toBinaryString(Long.parseLong(text));
		}else if (format.equals("ascii")) {
			long value = Long.parseLong(text);
			StringBuffer chars = new StringBuffer();
			// Types ending in D take four bytes (shifts 24, 16, 8, 0), others two (8, 0); for
			// 16706, (16706 >> 8) & 0xFF is 65 and 16706 & 0xFF is 66, giving "AB".
			for (int shift = getModelCellValue(node, "type").endsWith("D") ? 24 : 8; shift >= 0; shift -= 8) {
				chars.append((char)((value >> shift) & 0xFF));
			}
			return chars.toString();
		}
		return text;
	}

	public void displayStats(String min, String average, String max) {
		setString(find("minDuration"), "text", min);
		setString(find("averageDuration"), "text", average);
		setString(find("maxDuration"), "text", max);
	}

	public void message(String text) {
		setString(find("status"), "text", text);
	}

	public void message(Exception e) {
		message(e.getMessage());
	}

	public void messageDialog(String text) {
		try {
			// A new dialog is parsed on every call and added, so one message does not replace
			// another already open.
			Object dialog = parse("/messageDialog.xml");
			setString(find(dialog, "text"), "text", text);
			add(dialog);
		}catch (IOException e) {
			message(e);
		}
	}

	public void closeDialog(Object dialog) {
		remove(dialog);
	}

	/*************************************************************************/
	/********************************** Window *******************************/
	/*************************************************************************/
	/** Adds the main window from that resource. */
	public void addMainWindow(String resource) {
		try {
			add(parse(resource));
		}catch (IOException e) {
			e.printStackTrace();
			return;
		}
		rowList = find("rowList");
		tableList = find("tableList");
		mainPanel = find("mainPanel");
		showTcpAddress(applet);
	}

	/** Puts the current address back in the TCP address field. */
	public void showTcpAddress(Applet applet) {
		// With fileName "backup.zip" and host "localhost" the field shows "localhost:backup.zip".
		setString(find("tcpAddress"), "text", fileName.equals("namespace.zip") ? host : host + ":" + fileName);
	}

	/** The tableList's selection handler. */
	public void showTable(Object list) {
		showTable(getSelectedIndex(list));
	}

	/** Shows table index, or the last one for -1. */
	public void showTable(int index) {
		// Old rows are cleared before tableNode changes; an index outside 0 to count-1 picks the
		// last table, so with three tables both -1 and 5 select index 2.
		clearTableView();
		int count = getDOMCount(database, "table");
		if (index < 0 || index >= count) {
			index = count - 1;
		}
		tableNode = getDOMNode(database, "table", index);
		// The table list is rebuilt from the DOM with only the chosen table marked selected.
		removeAll(tableList);
		for (int i = 0; i < count; i++) {
			Object item = create("item");
			setString(item, "text", getModelCellValue(getDOMNode(database, "table", i), "name"));
			setBoolean(item, "selected", i == index);
			add(tableList, item);
		}
		// The rate cell must hold an integer: Integer.parseInt throws on anything else, and then
		// neither the rows nor the edit panel are rebuilt.
		rate = Integer.parseInt(getRateText(tableNode));
		setString(find("rateField"), "text", getRateText(tableNode));
		showRows(0);
		showEdition(tableNode);
	}

	/** Clears the table view before another table shows. */
	public void clearTableView() {
		removeAll(rowList);
	}

	/** Rebuilds rowList from the model and selects that row. */
	public void showRows(int selected) {
		// Only the row at selected is marked; a selected outside the row range leaves none marked.
		removeAll(rowList);
		final int colCt = getColumnCount();
		for (int row = 0, rowCt = getRowCount(); row < rowCt; row++) {
			Object item = create("row");
			for (int col = 0; col < colCt; col++) {
				Object cell = create("cell");
				setString(cell, "text", getModelCellValue(row, col));
				add(item, cell);
			}
			setBoolean(item, "selected", row == selected);
			add(rowList, item);
		}
	}

	/** Selects item in the list and runs rowSelected. */
	public void selectItem(Object list, Object item) {
		// Matching is by identity, so an item that is not in the list leaves every item
		// unselected.
		for (int i = getCount(list) - 1; i >= 0; i--) {
			setBoolean(getItem(list, i), "selected", getItem(list, i) == item);
		}
		rowSelected();
	}

	/** Repaints a panel after a child was added. */
	public void refreshPanel(Object panel) {
		repaint(panel);
	}

	/** The rowList's selection handler. */
	public void rowSelected() {
	}

	/** Binds typeCombo, the edit panel's type column. */
	public void bindTypeCombo() {
		// With several columns of type "type" the last one wins, and with none typeCombo keeps its
		// former value; a type column at index 2 binds the component named "column2".
		for (int col = 0; col < getColumnCount(); col++) {
			if (getColumnType(col).equals("type")) {
				typeCombo = find("column" + col);
			}
		}
	}

	/*************************************************************************/
	/******************************** Monitoring *****************************/
	/*************************************************************************/
	public void execStart() {
		// A second start while the adapter runs does nothing, so the model and view are not set
		// again mid-run.
		if (isTypeLocked()) {
			return;
		}
		monitoredHost = host;
		monitoringAdapter.setModel(this);
		monitoringAdapter.setView(this);
		// A failed start only shows in the status field; rowSelected runs either way so the
		// selection handler sees whether the adapter started.
		try {
			monitoringAdapter.start();
		}catch (Exception e) {
			message(e);
		}
		rowSelected();
	}

	/** Stops the monitoring. */
	public void execStop() {
		// Stops without checking the started state; rowSelected then lets the selection handler
		// see the unlocked state.
		monitoringAdapter.stop();
		rowSelected();
	}

	/** The monitoring runs: the edit panel writes values. */
	public boolean isTypeLocked() {
		return monitoringAdapter.isStarted();
	}
}
