/*
 * Stand-in for the runtime library's monitoring interface (package unnamed), which can't be had:
 * the table of variables that an Adapter polls.
 */
package unnamed;

public interface Model {
	String getTcpAddress();

	/** The polling period in ms. */
	int getRate();

	int getRowCount();

	Object getModelRowNode(int row);

	String getModelCellValue(Object row, String tag);
}
