import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Stand-in for the applet viewer or browser that hosted snglrail (JDK 17 has no appletviewer):
 * a Frame holding the applet at a fixed applet size, with a code base at the folder of
 * snglrail.class and images loaded through the Toolkit. It does the host's part and no more.
 */
@SuppressWarnings("removal")
public class SnglrailLauncher extends Frame implements AppletStub, AppletContext {

	private static final long serialVersionUID = 1L;

	final snglrail applet = new snglrail();

	public SnglrailLauncher() {
		super("SingleRail");
		applet.setStub(this);
		applet.setSize(720, 480); // the size an applet tag gives it
		// The preferred size lets pack() size the frame to the applet.
		applet.setPreferredSize(applet.getSize());
		// X11 paints on setBackground(): the applet stays hidden until init() has made its images
		applet.setVisible(false);
		add(applet);
		addNotify(); // init() needs a displayable applet: createImage returns null before
		applet.init();
		applet.setVisible(true);
		pack();
		applet.start();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Close runs stop() and then destroy(), in that order, before exit.
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		setVisible(true);
	}

	public static void main(String[] args) {
		new SnglrailLauncher();
	}

	// AppletStub
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		// There is no page, so the document base is the code base.
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			// Resolving "." against the class file's URL gives its folder:
			// .../classes/snglrail.class becomes .../classes/.
			return new URL(snglrail.class.getResource("snglrail.class"), ".");
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name) {
		// There are no applet parameters, so every parameter reads as absent.
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Resize requests are ignored, so the applet stays 720 by 480.
	 */
	public void appletResize(int width, int height) {
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		// No sound: every clip is null.
		return null;
	}

	public Image getImage(URL url) {
		// Toolkit images may still be loading when returned.
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
