/*
 * Stand-in for the runtime library's monitoring interface (package unnamed), which can't be had:
 * where an Adapter shows the values, the cycle durations and its messages.
 */
package unnamed;

public interface View {
	void displayStats(String min, String average, String max);

	void message(String text);

	String getViewCellValue(int row, int column);

	void setViewCellValue(int row, int column, String text);
}
