/*
 * Stand-in for the runtime library's frame launcher "b" (package unnamed), which can't be had:
 * starts the content and shows it in a frame of that size with that icon; closing the frame ends
 * the program.
 */
package unnamed;

import thinlet.FrameLauncher;

public class b extends FrameLauncher {

	public b(String title, a content, int width, int height, String icon) {
		super(title, started(content), width, height);
		setIconImage(content.getIcon(icon));
	}

	private static a started(a content) {
		content.init();
		return content;
	}
}
