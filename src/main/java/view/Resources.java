package view;

import java.net.URL;

/** The program's own resources, read from the class path. */
public class Resources {

	private static final String SplashImageName = "splash.png";

	public static URL getSplashImageURL() {
		return Resources.class.getResource(SplashImageName);
	}
}
