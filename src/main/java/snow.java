import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

public class snow extends Applet implements Runnable { 

	private Image imgBuffer;
	private Graphics gBuffer;
	private transient Thread  thrsnow; 
	private transient volatile boolean isRunning; 

	private int totFlakes;
	private int flakeX[][];
	private int flakeVX[][];
	private int flakeY[][];

	// The colour - opaque white = 0xffffffff = -1
	private static final int SNOW_COLOUR = -1; 

	private int speedLimit;

	private static final String PARAM_IMAGE = "image"; 
	private static final String PARAM_TARGET = "target"; 
	private static final String PARAM_HREF = "hRef"; 
	private static final String PARAM_STRENGTH = "strength"; 

	private int widthImage, heightImage,srcPixels[],destPixels[];
	private int countPixels;
	private volatile Image imgScreen;
	private volatile Graphics gScreen;
	private int strength;
	private String target = "_self";

	// <hRef>
	private URL hRef;

	// Is the jdk10??? - the method for setting the cursor in JDK1.0 is different
	private boolean jdk10 = true;
	private int snowCols[] = new int[10]; 

	private String strError = "";

	// Start the thread

	public void start() {
		thrsnow = new Thread(this); 
		isRunning = true; 
		thrsnow.start();  
	} 

	// Stop the thread.
	public void stop() {
		isRunning = false; 
	} 

	// Run
	public void run() {
		// With no grabbed image the loop ends at once. stop() ends it on the next pass, because
		// isRunning is volatile.
		while ( isRunning && srcPixels != null ) {
			moveFlakes(); 
			nextFrame(); 
			repaint();  
			Thread.yield(); 
		} 
	} 

	// Move the snowflakes
	private void moveFlakes() {

		// start again from the original image
		System.arraycopy( srcPixels, 0, destPixels, 0, countPixels ); 

		// Move snowflakes in 3 layers - the closest to screen is bigger
		for ( int layer = 0; layer<3; ++layer) { 
			// Deeper layers hold fewer flakes. With totFlakes = 900, layers 0, 1 and 2 move 900,
			// 225 and 100 flakes.
			for ( int iFlake = 0; iFlake<(totFlakes/(layer+1)/(layer+1)); ++iFlake ) {	

				// The sum of two uniform randoms minus 1 lies in (-1, 1) and clusters around 0, so
				// most pushes are small.
				double theForce = Math.random()+Math.random()-1; 

				// The cast truncates toward zero, so a push is at most ±2 on layer 0 and ±6 on
				// layer 2.
				flakeVX[iFlake][layer] += (int)(2*(layer+1)*(theForce));

				if ( flakeVX[iFlake][layer] > speedLimit*(layer+1) ) { 
					flakeVX[iFlake][layer] = speedLimit*(layer+1); 
				} 
				else {
					if ( flakeVX[iFlake][layer] < -speedLimit*(layer+1) ) { 
						flakeVX[iFlake][layer] = -speedLimit*(layer+1); 
					}
				}

				if ( flakeX != null ) { 
					// Velocity is kept in tenths of a pixel per frame, so |vx| below 10 gives no
					// sideways move that frame.
					flakeX[iFlake][layer] += flakeVX[iFlake][layer]/10; 
				} 

				// Java's % keeps the sign of the left operand, so adding widthImage first keeps x
				// in [0, widthImage) after a step left.
				flakeX[iFlake][layer] = (flakeX[iFlake][layer]+widthImage)%widthImage; 
				// Nearer layers fall faster, by 1, 2 or 3 pixels a frame.
				flakeY[iFlake][layer] += layer+1; 

				// Reset a flake falling off the bottom of the applet
				if ( flakeY[iFlake][layer] >= heightImage ) { 
					flakeY[iFlake][layer] = 0; 
					// A flake restarting at the top also reverses its drift.
					flakeVX[iFlake][layer]*=-1; 
				} 

				for ( int iWid = 0; iWid<(layer+1); ++iWid ) {
					for ( int iH = 0; iH<(layer+1); ++iH ) {
						// The index wraps modulo countPixels, so a flake near the bottom edge
						// draws onto the top rows. Adding countPixels keeps the sum non-negative
						// before the %. Since the velocity is clamped to ±speedLimit*(layer+1),
						// the shade index is only ever 0 or 1.
						destPixels[(((flakeY[iFlake][layer]+iH)*widthImage)+flakeX[iFlake][layer]+iWid+countPixels)%countPixels] = snowCols[Math.abs(flakeVX[iFlake][layer])/(speedLimit*(layer+1))]; 
					}
				}
			}
		}

	}

	// Draw the snowed pixels onto the screen buffer
	private void nextFrame() {

		try {
			Image imgSnow = this.createImage( new MemoryImageSource(widthImage, heightImage, destPixels, 0, widthImage) ); 
			synchronized (gScreen) {
				gScreen.drawImage(imgSnow, 0, 0, this); 
			}
		}
		catch (Exception e) {
			System.out.println( "Unable to create next frame: " + e ); 
		} 
	}

	// Get the applet information.
	public String getAppletInfo() {
		return "Name: snow Version 1.0\r\n"+
			"Author: Sam Carter\r\n"+
			"For more information about this and other applets\r\n"+
			"go to http://www.applets.example/applets.htm\r\n"+
			"Created with Sun JDK 1.1"; 
	} 

	// Get the parameter info.
	public String[][] getParameterInfo() {
		String[][] param_info = {
			{PARAM_HREF, "URL", "URL to link to"}, 
			{PARAM_TARGET, "String", "The target frame"}, 
			{PARAM_STRENGTH, "int", "The storm strength"},
			{PARAM_IMAGE, "Image", "JPG or GIF file to shimmer"}
		};
		return param_info; 
	} 

	// Queue up and load the image then get the pixels
	public void getPixs(Image img) {

		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img,1);
		try {
			// Width and height are -1 until the image has loaded, so the wait has to come first.
			mt.waitForID(1);

			widthImage = img.getWidth(this);
			heightImage = img.getHeight(this);

			imgScreen = createImage(widthImage,heightImage); 
			gScreen = imgScreen.getGraphics(); 
			synchronized (gScreen ) {
				gScreen.drawImage(img, 0, 0, this); 
			}

			countPixels = widthImage*heightImage;
			srcPixels = new int[countPixels];
			destPixels = new int[countPixels];

			PixelGrabber pg = new PixelGrabber(img, 0, 0, widthImage, heightImage, srcPixels, 0, widthImage);
			try {
				pg.grabPixels();
				System.arraycopy( srcPixels, 0, destPixels, 0, countPixels );
			}
			catch (Exception e) {
					System.out.println( "Unable to grab pixels: " + e);
		 	} 

		}
		catch (Exception e) {
				System.out.println( "Unable to create Pool: " + e);
		} 
	}

	// Set the storm strength and set up the flakes for it
	public void setStrengthValue(String str) {
		int strengthValue;
		try {
			strengthValue = Integer.parseInt(str);
		}
		catch (NumberFormatException e) {
			strengthValue = 3;
		}
		// Clamping to 1..10 keeps 11-strength at 1 or more, so the divisor below is never zero.
		if ( strengthValue>10 ) { 
			strength = 10; 
		} 
		else if ( strengthValue<1 ) { 
			strength = 1; 
		} 
		else { 
			strength = strengthValue; 
		} 

		// This needs countPixels from getPixs, so the image has to be loaded first. For a 100x100
		// image, strength 3 gives 10000/200 = 50 flakes and strength 10 gives 400. With no image
		// it gives 0.
		totFlakes = countPixels/(25*(11-strength));
		speedLimit = 10*strength;

		// Set up the flakes
		flakeX = new int[totFlakes][3]; 
		flakeVX = new int[totFlakes][3]; 
		flakeY = new int[totFlakes][3]; 

		for ( int layer = 0; layer<3; ++layer) {
			for ( int iFlake = 0; iFlake<totFlakes; ++iFlake ) { 
				// Starting drift lies within ±speedLimit/2.
				flakeVX[iFlake][layer] = (int)((Math.random()-.5)*speedLimit); 
				flakeX[iFlake][layer] = (int)(Math.random()*widthImage); 
				flakeY[iFlake][layer] = (int)(Math.random()*heightImage); 
			}
		}
	} 

	// Load the image from the file and grab its pixels
	public void setImageValue(String imageString) {
		Image imgImage = getImage(getDocumentBase(), imageString);
		if (imgImage != null) {
			getPixs(imgImage); 
		}
		else {
			error( "Unable to load image " + imageString); 
		}
	} 

	// <target>
	public String getTarget() {
		return target; 
	} 

	public void setTarget(String targ) {
		target = targ; 
	} 

	public void setTargetValue(String targ) {
		setTarget(targ);
	} 

	// <hRef>
	public URL getHRef() {
		return hRef; 
	} 

	public void setHRef(URL href) {
		hRef = href; 
	} 

	public void setHRefValue(String href) {
		setHRef( createURL(href)); 
	} 

	private URL createURL(String str) {
		URL url = null; 

		// make sure the argument is valid!
		if ( str != null ) {
			try {
				url = new URL(getDocumentBase(), str); 
			} 
			catch (MalformedURLException e) {
				error( "Bad URL: " + str); 
				url = null; 
			}
		}
		return url; 
	}

	public void init() {
		// Is it JDK10
		jdk10 = isJDK10();

		System.out.println( getAppletInfo() );

		// Shades of grey from white downwards
		for ( int c = 0;c<snowCols.length;++c ) {
			// Multiplying by 0x010101 copies one grey level into R, G and B. c = 0 gives 255
			// (white), c = 1 gives 235 and c = 9 gives 219.
			snowCols[c] = (0xff<<24)|((215+40/(c+1))*0x010101);
		}

		// Get the target parameter
		String targetString = getParameter(PARAM_TARGET); 
		if ( targetString != null ) {
			setTarget(targetString); 
		} 

		// Get the hRef parameter
		String hRefString = getParameter(PARAM_HREF); 
		if ( hRefString != null ) {
			setHRefValue(hRefString); 
		} 
		else {
			setHRefValue("http://www.applets.example/snow.htm"); 
		} 
		// get the image
		String imgImageString = getParameter(PARAM_IMAGE); 
		if ( imgImageString != null ) {
			setImageValue(imgImageString); 
		} 
		// Set the strength parameter
		String strengthString = getParameter(PARAM_STRENGTH); 
		if ( strengthString != null ) { 
			setStrengthValue(strengthString); 
		} 
		else {
			setStrengthValue("3"); 
		} 
	} 

	// If this java version is 1.0 then set a flag - this is because
	// the method of displaying the hand-cursor is different in Java1.0
	// and this allows for that.

	private boolean isJDK10() {
		boolean isIt = false;
		String strVersion = System.getProperty("java.version");

		// The ten-argument drawImage first appears in Java 1.1. If it is absent, the runtime is
		// treated as 1.0.
		if ( !strVersion.startsWith("1.0")) {
			try {
				Class drawImageParams[] = {
					Image.class,
					int.class,int.class,int.class,int.class,
					int.class,int.class,int.class,int.class, 
					ImageObserver.class
				};

				Graphics.class.getMethod("drawImage",drawImageParams); 
			}
 			catch (Exception e) {
				isIt = true; 
			}
		}
		else {
			isIt = true; 
		}
		return isIt; 
	}

	// Print an error message
	private void error(String er) {
		strError = er; 
		getAppletContext().showStatus(strError); 
	} 


	// Paint the applet
   	public final void update(Graphics g) {
		paint(g); 
	}

	public final void paint(Graphics g) {
		if (imgScreen != null) { 
			g.drawImage(imgScreen, 0, 0, this); 
		} 
	} 

	// Open the URL
	public boolean mouseUp( Event evt,int x,int y) {
		if ( getHRef() != null ) {
			error(hRef+"");
			getAppletContext().showDocument(getHRef(), target); 
		} 
		// Returning true consumes the click.
		return true;
	}

	// Move the mouse.
	public boolean mouseMove( Event evt,int x,int y) {
		if (getHRef() != null) {
			pointCursor(true); 
		} 
		// Returning false lets the event carry on to other handlers.
		return false;
	} 

	// Exit the mouse.
	public boolean mouseExit( Event evt,int x,int y) {
		pointCursor(false); 
		return false;
	} 


	private void pointCursor(boolean pointIt) {

		// only for java1.1+
		if ( !jdk10 ) { 
			if ( pointIt ) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); 
			} 
			else {
				setCursor(Cursor.getDefaultCursor()); 
			}
		}
	}
}
