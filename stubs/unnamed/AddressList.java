/*
 * Stand-in for the runtime library's address list (package unnamed), which can't be had: a Vector
 * of Integer that sorts ascending.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

public class AddressList extends Vector<Integer> {
	public void sort() {
		Collections.sort(this);
	}
}
