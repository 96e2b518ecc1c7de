/*
 * Stand-in for the web page that starts the program as an applet, a host program: an Applet whose
 * document base names the host and port of its page, shown through b.
 * Start: java unnamed.AppletHost <host> <port>
 */
package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;

import com.zentevo.etg.Rde;

public class AppletHost {

	public static Applet applet(String host, int port) throws MalformedURLException {
		final URL page = new URL("http", host, port, "/");
		Applet applet = new Applet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return page;
			}

			public URL getCodeBase() {
				return page;
			}

			public String getParameter(String name) {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		return applet;
	}

	public static void main(String[] args) throws MalformedURLException {
		new b("RDE ETG1010 1.0", new Rde(applet(args[0], Integer.parseInt(args[1]))), 800, 500, "/Rde16.jpg");
	}
}
