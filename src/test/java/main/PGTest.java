/*
 * Starts the program with the argument SmallWindow and checks two things: a View window is
 * showing, and a Trailer frame exists but no longer shows.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import view.View;

class PGTest {

	@Test
	void startShowsSplashThenMainWindow() {
		PG.main(new String[] { "SmallWindow" });
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(frame -> frame instanceof View && frame.isShowing()));
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(frame -> frame instanceof Trailer && !frame.isShowing()));
	}
}
