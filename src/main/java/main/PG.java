/*
 * Starts the application: main reads the command-line switches, sets the Swing look and feel and
 * constructs PG, and the constructor does all the window work. When a splash is wanted, a Trailer
 * runs on its own thread while the main View frame is built, sized and centred. The constructor
 * then polls the volatile trailerReady flag, which Trailer sets through signalTrailerReady. Only
 * after that does it show the frame and dispose of the splash.
 */
package main;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.UIManager;

import view.View;

public class PG {

	private static final String NoSpashArgument = "NoSplash";

	private static final String NativeLookAndFeelArgument = "NativeLookAndFeel";

	private static final String SmallWindow = "SmallWindow";

	/**
	 * Chooses between pack, which sizes the frame from its layout, and validate, which keeps the
	 * frame's preset size; it starts false, so validate is used.
	 */
	boolean packFrame = false;

	/**
	 * Construct the application
	 */
	public PG(boolean splash, boolean smallWindow) {

		// Validate frames that have preset sizes
		// Pack frames that have useful preferred size info, e.g. from their
		// layout

		// Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Trailer trailer = null;

		if (splash) {
			trailer = new Trailer(this);
			// Center the window
			Dimension trailerSize = trailer.getSize();
			// The splash size is clamped to the screen so the centring offsets below cannot go
			// negative.
			if (trailerSize.height > screenSize.height) {
				trailerSize.height = screenSize.height;
			}
			if (trailerSize.width > screenSize.width) {
				trailerSize.width = screenSize.width;
			}
			trailer.setLocation((screenSize.width - trailerSize.width) / 2, (screenSize.height - trailerSize.height)
					/ 2);

			Thread trailerThread = new Thread(trailer);
			// The flag is cleared before the splash thread starts, so the wait loop below only
			// ends on a signal from that thread.
			trailerReady = false;
			trailerThread.start();
		}

		View frame = new View();
		if (packFrame) {
			frame.pack();
		} else {
			frame.validate();
		}

		Dimension frameSize = frame.getSize();

		// A frame larger than the screen shrinks to the full screen size, or to half of it with
		// SmallWindow; e.g. a 1200-pixel-high frame on a 1080 screen becomes 1080 or 540. A frame
		// that already fits keeps its size even with SmallWindow.
		if (frameSize.height > screenSize.height) {
			frameSize.height = smallWindow ? screenSize.height / 2 : screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = smallWindow ? screenSize.width / 2 : screenSize.width;
		}
		frame.setSize(frameSize);
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

		// Polls in 100 ms steps until the splash thread reports its delay is over, so the splash
		// is seen before the main frame appears; an interrupt ends startup with an Error.
		while (splash && !trailerReady) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				throw new Error();
			}
		}

		frame.setVisible(true);

		if (trailer != null) {
			trailer.dispose();
		}
	}

	/**
	 * Written by the splash thread and read by the constructor's wait loop; volatile so the write
	 * is seen across threads.
	 */
	private volatile boolean trailerReady;

	/**
	 * Main method
	 */
	public static void main(String[] args) {
		boolean splash = true;
		boolean nativeLookAndFeel = false;
		boolean smallWindow = false;
		// Arguments match only exactly and case-sensitively; unknown ones are ignored and repeats
		// change nothing.
		for (int i = 0; i < args.length; i++) {
			String currentArgument = args[i];
			if (currentArgument.equals(NoSpashArgument)) {
				splash = false;
			}
			if (currentArgument.equals(NativeLookAndFeelArgument)) {
				nativeLookAndFeel = true;
			}
			if (currentArgument.equals(SmallWindow)) {
				smallWindow = true;
			}
		}
		// A failure to set the look and feel is only printed, and startup continues with the
		// default.
		try {
			UIManager
					.setLookAndFeel(nativeLookAndFeel ? UIManager.getSystemLookAndFeelClassName() : UIManager
							.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new PG(splash, smallWindow);
	}

	/**
	 * Called from the splash thread once its display delay has passed, releasing the wait loop in
	 * the constructor.
	 */
	public void signalTrailerReady() {
		trailerReady = true;

	}
}
