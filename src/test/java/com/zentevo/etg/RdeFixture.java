package com.zentevo.etg;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import thinlet.Thinlet;

/** Starts Rde as main does, but headless and on a data folder of its own, and acts as a person. */
class RdeFixture {
	final File folder;
	final Rde rde;

	RdeFixture() throws Exception {
		this(Files.createTempDirectory("rde").toFile());
	}

	RdeFixture(final File folder) {
		this.folder = folder;
		rde = new Rde() {
			public String getDataPath() {
				return folder.getPath();
			}
		};
		rde.init();
	}

	/** Runs the handler that the XML gives the component for that event. */
	void fire(Object component, String event) throws Exception {
		Method invoke = Thinlet.class.getDeclaredMethod("invoke", Object.class, Object.class, String.class);
		invoke.setAccessible(true);
		invoke.invoke(rde, component, null, event);
	}

	/** Fills the named fields of the open dialog with the texts, then presses its OK. */
	void ok(String dialogName, String... fieldsAndTexts) throws Exception {
		Object dialog = rde.find(dialogName);
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			rde.setString(rde.find(dialog, fieldsAndTexts[i]), "text", fieldsAndTexts[i + 1]);
		}
		click(rde.getItem(rde.getItem(dialog, rde.getCount(dialog) - 1), 0));
	}

	/** Presses the button, which takes the focus first. */
	void click(Object button) throws Exception {
		rde.requestFocus(button);
		fire(button, "action");
	}

	/** Types the text in the named field and presses enter. */
	void enter(String field, String text) throws Exception {
		rde.setString(rde.find(field), "text", text);
		fire(rde.find(field), "perform");
	}

	String status() {
		return rde.getString(rde.find("status"), "text");
	}

	/** The text of the message dialog on top, or null. */
	String messageDialog() {
		Object dialog = rde.find("messageDialog");
		return (dialog == null) ? null : rde.getString(rde.find(dialog, "text"), "text");
	}

	String[] tableNames() {
		String[] names = new String[rde.getCount(rde.tableList)];
		for (int i = 0; i < names.length; i++) {
			names[i] = rde.getString(rde.getItem(rde.tableList, i), "text");
		}
		return names;
	}

	void focus(Object list, int index) {
		rde.requestFocus(list);
		if (index >= 0) {
			rde.selectItem(list, rde.getItem(list, index));
		}
	}
}
