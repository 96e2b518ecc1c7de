/*
 * Stand-in for the runtime library's connection factory (package unnamed), which can't be had.
 */
package unnamed;

public class ConnectionFactory {
	public static Connection getConnection() {
		return new Connection();
	}
}
