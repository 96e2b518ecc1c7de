/*
 * Stand-in for the Unitelway gateway and its PLC, a device that this project can't hold. It answers
 * the monitoring's text lines over TCP from a memory of its own:
 *   READ <object> <station> <address> <count>              -> OK <value>... | ERR <reason>
 *   WRITE <object> <station> <address> <count> <value>...  -> OK | ERR <reason>
 * and serves its folder (rdt/password.rde, wwwroot/rdt/) over FTP, anonymous login allowed to write.
 * Both listen on this machine only.
 * Start: java unnamed.Gateway [tcpPort (502)] [ftpPort (21)] [folder (gateway)] [password]
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class Gateway {
	/** Each memory: its name, its size, its bits a value, whether it is constant, its object names. */
	private static final Object[][] MEMORIES = {
		{ "MW", 1024, 16, false, "READ_OBJECT_MW", "INTERNAL_WORD" },
		{ "M", 1024, 1, false, "READ_OBJECT_M", "INTERNAL_BIT" },
		{ "MD", 512, 32, false, "READ_OBJECT_MD", "READ_OBJECT_MF", "INTERNAL_DWORD" },
		{ "S", 128, 1, false, "READ_OBJECT_S", "SYSTEM_BIT" },
		{ "SW", 128, 16, false, "READ_OBJECT_SW", "SYSTEM_WORD" },
		{ "KW", 256, 16, true, "READ_OBJECT_KW", "CONSTANT_WORD" },
		{ "KD", 128, 32, true, "READ_OBJECT_KD", "CONSTANT_DWORD" } };

	private final Map<String, long[]> memory = new HashMap<String, long[]>();
	private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
	private final ServerSocket server;
	private final FtpServer ftp;

	public Gateway(int port, int ftpPort, File folder) throws Exception {
		new File(folder, "rdt").mkdirs();
		new File(folder, "wwwroot/rdt").mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
		listener.setPort(ftpPort);
		factory.addListener("default", listener.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(folder.getAbsolutePath());
		anonymous.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(anonymous);
		ftp = factory.createServer();
		ftp.start();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "Gateway");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
		ftp.stop();
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				clients.add(client);
				Thread serve = new Thread(() -> serve(client), "Gateway client");
				serve.setDaemon(true);
				serve.start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
			for (String line; (line = in.readLine()) != null;) {
				out.write(answer(line.split(" ")) + "\n");
				out.flush();
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			clients.remove(client);
		}
	}

	synchronized String answer(String[] words) {
		try {
			boolean write = words[0].equals("WRITE");
			if (!write && !words[0].equals("READ")) {
				return "ERR unknown request";
			}
			Object[] kind = memoryOf(words[1]);
			if (kind == null) {
				return "ERR unknown object " + words[1];
			}
			int address = Integer.parseInt(words[3]);
			int count = Integer.parseInt(words[4]);
			long[] values = memory.computeIfAbsent(words[2] + " " + kind[0], k -> new long[(Integer) kind[1]]);
			if (address < 0 || count < 1 || address + count > values.length) {
				return "ERR address out of memory";
			}
			StringBuffer reply = new StringBuffer("OK");
			if (write) {
				if ((Boolean) kind[3]) {
					return "ERR constant can't be written";
				}
				long mask = (1L << (Integer) kind[2]) - 1;
				for (int i = 0; i < count; i++) {
					values[address + i] = Long.parseLong(words[5 + i]) & mask;
				}
			} else {
				for (int i = 0; i < count; i++) {
					reply.append(' ').append(values[address + i]);
				}
			}
			return reply.toString();
		} catch (RuntimeException e) {
			return "ERR bad request";
		}
	}

	private static Object[] memoryOf(String objectName) {
		for (Object[] kind : MEMORIES) {
			for (int i = 4; i < kind.length; i++) {
				if (kind[i].equals(objectName)) {
					return kind;
				}
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		File folder = new File((args.length > 2) ? args[2] : "gateway");
		Gateway gateway = new Gateway((args.length > 0) ? Integer.parseInt(args[0]) : 502,
			(args.length > 1) ? Integer.parseInt(args[1]) : 21, folder);
		if (args.length > 3) {
			try (Writer password = new OutputStreamWriter(new FileOutputStream(new File(folder, "rdt/password.rde")), "ISO-8859-1")) {
				password.write(args[3]);
			}
		}
		System.out.println("Gateway stand-in: TCP port " + gateway.getPort() + ", FTP of " + folder.getAbsolutePath());
	}
}
