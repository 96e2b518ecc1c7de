/*
 * Stand-in for the runtime library's request (package unnamed), which can't be had: reads count
 * objects from an address of a station each cycle of its Poller and fires "VALUE", "COM_ERROR" or
 * "NO_CONNECTION" with a ModbusValue to its listeners; writes through the same link.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

public class ModbusRequest {
	private final String station;
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private Connection link;
	private String objectName;
	private int address;
	private int count;
	private Poller poller;

	/** startRow, the request's first row among the sorted addresses, is not needed here. */
	public ModbusRequest(int startRow, String station) {
		this.station = station;
	}

	public void setLink(Connection link) {
		this.link = link;
	}

	public void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public void setObject(String objectName, int address, int count) {
		this.objectName = objectName;
		this.address = address;
		this.count = count;
	}

	/** Joins the poller's cycle. */
	public void setPoller(Poller poller) {
		this.poller = poller;
		poller.add(this);
	}

	/** Leaves the poller's cycle. */
	public void cancel() {
		if (poller != null) {
			poller.remove(this);
			poller = null;
		}
	}

	public ModbusRequest getWriter() {
		return this;
	}

	/** Writes the values; throws when the device refuses them. */
	public void write(String objectName, String station, int address, int count, long[] values) throws Exception {
		StringBuffer request = new StringBuffer("WRITE ");
		request.append(objectName).append(' ').append(station).append(' ').append(address).append(' ').append(count);
		for (int i = 0; i < count; i++) {
			request.append(' ').append(values[i]);
		}
		String reply = link.exchange(request.toString());
		if (!reply.equals("OK")) {
			throw new Exception("Write refused: " + reply.substring(reply.indexOf(' ') + 1));
		}
	}

	/** Reads once and tells the listeners; false when the link is down. */
	boolean poll() {
		String reply;
		try {
			reply = link.exchange("READ " + objectName + " " + station + " " + address + " " + count);
		} catch (IOException e) {
			fire("NO_CONNECTION", null);
			return false;
		}
		String[] words = reply.split(" ");
		if (!words[0].equals("OK")) {
			fire("COM_ERROR", null);
			return true;
		}
		long[] values = new long[count];
		for (int i = 0; i < count; i++) {
			values[i] = Long.parseLong(words[i + 1]);
		}
		fire("VALUE", values);
		return true;
	}

	private void fire(String name, long[] values) {
		ModbusValue value = new ModbusValue(station, objectName, address, count, values);
		listeners.firePropertyChange(new PropertyChangeEvent(this, name, null, value));
	}
}
