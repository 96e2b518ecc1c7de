/*
 * Stand-in for the runtime library's monitoring interface (package unnamed), which can't be had:
 * what polls a Model's variables and shows them in a View.
 */
package unnamed;

public interface Adapter {
	void setModel(Model model);

	void setView(View view);

	void start() throws Exception;

	void stop();

	boolean isStarted();

	/** Writes the value to the variable of that model row. */
	void write(Object row, String value) throws Exception;

	boolean isTypeReadonly(String type);
}
