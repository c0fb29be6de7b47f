// Stand-in for the applet host (a browser's Java plug-in or the JDK's appletviewer), which no
// longer exists: it gives the applet its parameters, document base and images, shows it in a
// window with a status line, and calls init(), start(), stop() and destroy() as a host would.
// There is no browser here, so showDocument prints the document and its target frame.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SnowViewer extends Frame implements AppletStub, AppletContext {

	private final Map<String, String> params = new HashMap<>();
	private final Label status = new Label();
	private final Applet applet;

	// Usage: java SnowViewer image=pic.png strength=5 hRef=page.htm target=_blank width=320 height=240
	public static void main(String[] args) {
		if (args.length == 0) {
			for (String[] info : new snow().getParameterInfo()) {
				System.out.println(info[0] + "\t" + info[1] + "\t" + info[2]);
			}
			return;
		}
		new SnowViewer(new snow(), args).open();
	}

	// Each argument is name=value, as a <param> tag gives it; names match regardless of case.
	public SnowViewer(Applet applet, String... args) {
		super("snow");
		this.applet = applet;
		for (String arg : args) {
			int eq = arg.indexOf('=');
			params.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
		}
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(size("width", 320), size("height", 240)));
		add(applet, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
	}

	private int size(String name, int otherwise) {
		String value = getParameter(name);
		return value != null ? Integer.parseInt(value) : otherwise;
	}

	// Show the window first: the applet can only create its images once it is displayable.
	public void open() {
		setVisible(true);
		applet.init();
		applet.start();
	}

	// AppletStub
	public String getParameter(String name) {
		return params.get(name.toLowerCase());
	}

	public URL getDocumentBase() {
		try {
			return new File(System.getProperty("user.dir")).toURI().toURL();
		}
		catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public boolean isActive() {
		// This is always false here, even after start(). A real host reports true from just before
		// start() until stop().
		return false;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " in " + target);
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showStatus(String text) {
		status.setText(text);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		// This gives null, where a real applet context returns an enumeration of the document's
		// applets.
		return null;
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
