/*
 * Stand-in for the runtime library's polled value (package unnamed), which can't be had: what one
 * request read, or failed to read, from a station.
 */
package unnamed;

public class ModbusValue {
	private final String station;
	private final String type;
	private final int address;
	private final int count;
	private final long[] values;

	public ModbusValue(String station, String type, int address, int count, long[] values) {
		this.station = station;
		this.type = type;
		this.address = address;
		this.count = count;
		this.values = values;
	}

	public String getStation() {
		return station;
	}

	/** The object name that the request read. */
	public String getType() {
		return type;
	}

	public int getAddress() {
		return address;
	}

	public int getCount() {
		return count;
	}

	public long[] getValues() {
		return values;
	}
}
