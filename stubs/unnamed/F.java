/*
 * Stand-in for the runtime library's class "F" (package unnamed), which can't be had: the check of
 * a Unitelway station name.
 */
package unnamed;

public class F {

	/** A station is "SYS" or a decimal number from 0 to 255. */
	public static void a_3(String station) throws Exception {
		if (station.equals("SYS") || station.matches("[0-9]{1,3}") && Integer.parseInt(station) <= 255) {
			return;
		}
		throw new Exception("Invalid station, only SYS or a number between 0 and 255 authorized");
	}
}
