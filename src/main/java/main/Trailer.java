/*
 * Provides an undecorated, fixed-size splash window that paints the splash image and, run on its
 * own thread, shows itself, pauses about a second and then tells its PG that the main frame may
 * appear.
 */
package main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JFrame;

import view.Resources;

/**
 * Undecorated splash window shown while the application starts.
 */

public class Trailer extends JFrame implements Runnable {

    /**
     * Window size in pixels, matching the splash image drawn at the origin.
     */
    private static final int SplashImageWidth = 472;

    private static final int SplashImageHeight = 478;

    private PG pg;

    public Trailer(PG pg) {
        try {
            jbInit();
            this.pg = pg;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        setResizable(false);
        setUndecorated(true);
        setSize(new Dimension(SplashImageWidth, SplashImageHeight));
    }

    /**
     * The image is fetched from the Resources URL on each repaint, and this window is passed as
     * observer so it repaints as image data arrives.
     */
    public void paint(Graphics g) {
        Image splash = getToolkit().getImage(Resources.getSplashImageURL());
        g.drawImage(splash, 0, 0, this);
    }

    /**
     * Shows the splash window and signals readiness after a short delay.
     */
    public void run() {
        setVisible(true);
        try {
            synchronized (this) {
                // A timed wait on the window's own monitor serves as the one-second pause; a
                // notify or any exception just ends the pause early.
                wait(1000);
            }
        } catch (Exception e) {
        }
        pg.signalTrailerReady();
    }

}
