/*
 * Checks the snow applet end to end by hosting it in a SnowViewer whose showDocument and
 * showStatus record into fields instead of printing or setting a label. Each test calls open with
 * name=value parameters, which writes a single-colour PNG to the JUnit temp directory, adds it as
 * the image parameter, shows the window and starts the applet. frame paints the applet off screen
 * so pixels can be compared, and mouse sends synthetic events at (10,10). close stops the applet
 * and disposes the window after every test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs a real snow applet in the stand-in host, on a 60x40 picture of one colour.
class SnowTest {

	private static final int COLOUR = 0x203040, W = 60, H = 40;

	@TempDir
	File dir;

	/**
	 * Each link call is stored as "url target", so an empty list means no link was followed.
	 */
	private final List<String> documents = new ArrayList<>();
	private String status;
	private final snow applet = new snow();
	private SnowViewer viewer;

	private void open(String... args) throws Exception {
		BufferedImage picture = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < W; x++) {
			for (int y = 0; y < H; y++) {
				picture.setRGB(x, y, COLOUR);
			}
		}
		File file = new File(dir, "picture.png");
		ImageIO.write(picture, "png", file);
		// Arrays.asList is fixed-size, so it is copied first; adding to it directly would throw.
		List<String> params = new ArrayList<>(Arrays.asList(args));
		params.add("image=" + file.getAbsolutePath());
		viewer = new SnowViewer(applet, params.toArray(new String[0])) {
			public void showDocument(URL url, String target) {
				documents.add(url + " " + target);
			}

			public void showStatus(String text) {
				status = text;
			}
		};
		viewer.open();
		// The pause gives the started applet time to run before any assertion.
		Thread.sleep(200);
	}

	@AfterEach
	void close() {
		// dispose does not fire windowClosing, so the viewer's System.exit is never reached here.
		applet.stop();
		viewer.dispose();
	}

	private int[] frame() {
		BufferedImage shown = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		applet.paint(shown.getGraphics());
		// Returns ARGB pixels row by row with scan width W, so the array holds 60 * 40 = 2400
		// values.
		return shown.getRGB(0, 0, W, H, null, 0, W);
	}

	private void mouse(int id) {
		applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
	}

	private void assertSnows() throws Exception {
		int[] first = frame();
		boolean picture = false, flake = false;
		for (int rgb : first) {
			// The mask drops alpha: 0xff203040 & 0xffffff gives 0x203040.
			picture |= (rgb & 0xffffff) == COLOUR;
			flake |= (rgb & 0xffffff) == 0xffffff || (rgb & 0xffffff) == 0xebebeb;
		}
		assertTrue(picture, "the picture shows");
		assertTrue(flake, "white or light grey flakes show");
		Thread.sleep(100);
		assertFalse(Arrays.equals(first, frame()), "the flakes move");
	}

	@Test
	void snowFallsOverThePicture() throws Exception {
		open("strength=5");
		assertSnows();
	}

	@Test
	void strengthOutOfRangeIsHeldToTen() throws Exception {
		open("strength=99");
		assertSnows();
	}

	@Test
	void clickShowsTheLinkInItsTarget() throws Exception {
		open("hRef=page.htm", "target=_blank");
		mouse(MouseEvent.MOUSE_RELEASED);
		// The document base is the working directory as a file URL, so the expected link is a file
		// URL ending in page.htm.
		String link = new URL(viewer.getDocumentBase(), "page.htm").toString();
		assertEquals(List.of(link + " _blank"), documents);
		assertEquals(link, status);
	}

	@Test
	void clickWithoutParametersShowsTheDefaultLink() throws Exception {
		open();
		mouse(MouseEvent.MOUSE_RELEASED);
		assertEquals(List.of("http://www.applets.example/snow.htm _self"), documents);
	}

	@Test
	void handCursorOverTheLink() throws Exception {
		open("hRef=page.htm");
		mouse(MouseEvent.MOUSE_MOVED);
		assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
		mouse(MouseEvent.MOUSE_EXITED);
		assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
	}

	@Test
	void handCursorOnARuntimeWithAShortVersion() throws Exception {
		String version = System.getProperty("java.version");
		// The property is changed only while open runs, and finally restores it even if open
		// throws.
		System.setProperty("java.version", "17");
		try {
			open("hRef=page.htm");
		}
		finally {
			System.setProperty("java.version", version);
		}
		mouse(MouseEvent.MOUSE_MOVED);
		assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
	}

	@Test
	void badLinkShowsInTheStatusLineAndIsNotFollowed() throws Exception {
		open("hRef=nosuch:x");
		// Status is checked before any mouse event, so the message must come from startup.
		assertEquals("Bad URL: nosuch:x", status);
		mouse(MouseEvent.MOUSE_RELEASED);
		assertEquals(List.of(), documents);
	}

	@Test
	void framesStopChangingAfterStop() throws Exception {
		open();
		// Sleeping after stop lets any frame already in progress finish before the first snapshot.
		applet.stop();
		Thread.sleep(100);
		int[] first = frame();
		Thread.sleep(100);
		assertArrayEquals(first, frame());
	}
}
