/*
 * Stand-in for the runtime library's file transfer "h" (package unnamed), which can't be had: a
 * file in the data folder for "localhost", else a file read and written over FTP at host:port.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class h {
	private static String dataFolder = ".";

	private final File file;
	private final URL url;

	public static void c(String folder) {
		dataFolder = folder;
	}

	/** Nothing that this stand-in does keeps settings. */
	public static void b(String folder) {
	}

	public h(String host, int port, String path) throws MalformedURLException {
		if (host.equals("localhost")) {
			file = new File(dataFolder, path);
			url = null;
		} else {
			file = null;
			url = new URL("ftp", host, (port < 1) ? 21 : port, path + ";type=i");
		}
	}

	/** The whole file, one char a byte, or null when there is none. */
	public String a() throws IOException {
		InputStream in;
		try {
			in = (file != null) ? new FileInputStream(file) : url.openStream();
		} catch (FileNotFoundException e) {
			return null;
		}
		try (in) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}

	public void a(String text) throws IOException {
		try (OutputStream out = open()) {
			out.write(text.getBytes("ISO-8859-1"));
		}
	}

	/** Writes a zip that holds that one entry. */
	public void a(String entry, StringBuffer text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.toString().getBytes());
		}
		try (OutputStream out = open()) {
			bytes.writeTo(out);
		}
	}

	private OutputStream open() throws IOException {
		if (file != null) {
			return new FileOutputStream(file);
		}
		java.net.URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}
}
