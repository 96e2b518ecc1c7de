/*
 * Stand-in for the runtime library's class "a" that the program was built against (package
 * unnamed), which can't be had: Thinlet itself, with the DOM editing and the focus access that the
 * program calls, and a DOM reader that decodes the entities of a text.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import thinlet.Thinlet;

public class a extends Thinlet {

	/** Sets the text of a node. */
	public static void d(Object node, String text) {
		set(node, ":text", text);
	}

	/** The DOM of an XML stream. Thinlet keeps the entities of a text as they stand, so they are decoded here. */
	protected Object parseDOM(InputStream inputstream) throws IOException {
		return decode(super.parseDOM(inputstream));
	}

	private static Object decode(Object node) {
		for (Object[] entry = (Object[]) node; entry != null; entry = (Object[]) entry[2]) {
			if (entry[1] instanceof Object[]) {
				decode(entry[1]);
			} else if (entry[0] == ":text") {
				entry[1] = ((String) entry[1]).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
			}
		}
		return node;
	}

	/** The DOM of a classpath resource. */
	public Object parseDOM(String resource) throws IOException {
		InputStream inputstream = getClass().getResourceAsStream(resource);
		if (inputstream == null) {
			throw new FileNotFoundException(resource);
		}
		return parseDOM(inputstream);
	}

	public Object createTag(Object parent, String tag) {
		return createTag(parent, tag, -1);
	}

	/** A new node among the parent's tag children at index, -1 at the end. */
	public Object createTag(Object parent, String tag, int index) {
		Object node = new Object[] { ":class", tag.intern(), null };
		insertTag(parent, tag, node, index);
		return node;
	}

	public void insertTag(Object parent, String tag, Object node, int index) {
		Object item = parent;
		Object key = tag.intern();
		Object next = get(parent, key);
		for (int i = 0; i != index && next != null; i++) {
			item = next;
			key = ":next";
			next = get(item, key);
		}
		set(item, key, node);
		set(node, ":next", next);
	}

	/** Appends an entry chain to the node's own. */
	public void insertTag(Object node, Object chain) {
		Object[] entry = (Object[]) node;
		while (entry[2] != null) {
			entry = (Object[]) entry[2];
		}
		entry[2] = chain;
	}

	public void removeTag(Object parent, String tag, Object node) {
		Object item = parent;
		Object key = tag.intern();
		for (Object next = get(parent, key); next != null; next = get(item, key)) {
			if (next == node) {
				set(item, key, get(node, ":next"));
				set(node, ":next", null);
				return;
			}
			item = next;
			key = ":next";
		}
	}

	/** The component that has the focus. */
	public Object getFocused() {
		try {
			Field focusowner = Thinlet.class.getDeclaredField("focusowner");
			focusowner.setAccessible(true);
			return focusowner.get(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean setFocus(Object component) {
		return requestFocus(component);
	}

	/** The start hook that the frame calls before it shows this content. */
	public void init() {
	}

	/** Selecting a combobox choice also shows its text. */
	public void setInteger(Object component, String key, int value) {
		super.setInteger(component, key, value);
		if (getClass(component) == "combobox" && key.equals("selected")) {
			Object choice = getItem(component, value);
			setString(component, "text", (choice == null) ? null : getString(choice, "text"));
		}
	}

	private static Object get(Object node, Object key) {
		for (Object[] entry = (Object[]) node; entry != null; entry = (Object[]) entry[2]) {
			if (entry[0] == key) {
				return entry[1];
			}
		}
		return null;
	}

	/** Sets, appends, or with a null value removes the node's entry of that key. */
	private static void set(Object node, Object key, Object value) {
		Object[] previous = (Object[]) node;
		for (Object[] entry = previous; entry != null; entry = (Object[]) entry[2]) {
			if (entry[0] == key) {
				if (value != null) {
					entry[1] = value;
				} else {
					previous[2] = entry[2];
				}
				return;
			}
			previous = entry;
		}
		if (value != null) {
			previous[2] = new Object[] { key, value, null };
		}
	}
}
