/*
 * Stand-in for the runtime library's link to the Unitelway gateway (package unnamed), which can't
 * be had: a TCP connection at the port of system property unitelway.port (502 when unset), one
 * text line a request and one a reply.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Connection {
	private static final int TIMEOUT = 2000;

	private String host;
	private Socket socket;
	private BufferedReader in;
	private Writer out;

	public synchronized void connect(String host) throws IOException {
		this.host = host;
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, Integer.getInteger("unitelway.port", 502)), TIMEOUT);
		socket.setSoTimeout(TIMEOUT);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
		out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
		this.socket = socket;
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed all the same
			}
			socket = null;
		}
	}

	/** Connects again to the same host; a failure leaves it closed until the next try. */
	public synchronized void reconnect() {
		close();
		try {
			connect(host);
		} catch (IOException e) {
			// the next request reports it
		}
	}

	public Connection getLink() {
		return this;
	}

	/** Sends one request line and returns the reply line. */
	synchronized String exchange(String request) throws IOException {
		if (socket == null) {
			throw new IOException("Not connected");
		}
		try {
			out.write(request + "\n");
			out.flush();
			String reply = in.readLine();
			if (reply == null) {
				throw new EOFException("Connection closed");
			}
			return reply;
		} catch (IOException e) {
			close();
			throw e;
		}
	}
}
