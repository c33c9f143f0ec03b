package com.mathworks.ide.help;

import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowActivater;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * PlaybackDemoWindow implements a hyperlinked help window for product demos.
 */
public class PlaybackDemoWindow {

	/**
	 * At most one demo window exists at a time. showDemo reuses it, and closing the window clears
	 * this so the next call builds a new one.
	 */
	private static PlaybackDemoWindow sDemoWindow = null;
	private HTMLRenderer fHTMLRenderer = new HTMLRenderer();  // The contents of the help document
	private MWFrame fFrame;             // The help window itself.
	

    /**
     * Creates a new PlaybackDemoWindow with a MWFrame as a window.
	 */
	public PlaybackDemoWindow(final String pageURL, final int windowWidth, final int windowHeight) {

		fHTMLRenderer.addPageChangedListener(new MyPageChangedListener());

		fFrame = new MWFrame();
		fFrame.setLayout(new BorderLayout());
		fFrame.add(fHTMLRenderer, BorderLayout.CENTER);
		fFrame.setSize(windowWidth, windowHeight);
		fFrame.setLocation(20, 40);
		fFrame.setVisible(true);
		fFrame.addWindowListener(new DemoWindowActivater(this, fFrame));
		// The page loads on the event thread; it is asked for once the listener and the frame
		// whose title it sets are in place.
		fHTMLRenderer.setCurrentLocation(pageURL);
	}


    public static void main(String args[]) {
		showDemo("http://www.demo-help.example", 900, 700);
	}


	/** 
	 * Displays a demo window
	 */
	public static void showDemo(String pageURL) {
		showDemo(pageURL, 900, 700);
	}


	/** 
	 * Displays a demo window
	 */
	public static void showDemo(String pageURL, int windowWidth, int windowHeight) {

		if (sDemoWindow == null) {
			sDemoWindow = new PlaybackDemoWindow(pageURL, windowWidth, windowHeight);
		} else {
			// On reuse, windowWidth and windowHeight are ignored. The existing frame is reshown
			// and raised, then sent to the new page.
			sDemoWindow.fFrame.setVisible(true);
			sDemoWindow.fFrame.toFront();
			sDemoWindow.fHTMLRenderer.setCurrentLocation(pageURL);
		}

	}


	/**
	 * When the document changes, update the title of the window.
	 */
	private class MyPageChangedListener implements PageChangedListener {

		public void pageChanged(String title, String pageURL) {
			// Keeps the frame title in step with the title of each page shown.
			fFrame.setTitle(title);
		}

	}


	/**
	 * Listens for windowClosing events
	 */
	private static class DemoWindowActivater extends MWWindowActivater {

		PlaybackDemoWindow demoWindow;

		public DemoWindowActivater(PlaybackDemoWindow window, MWFrame frame) {
			super(frame);
			demoWindow = window;
		}

		public void windowClosing(WindowEvent e) {
			// Cleared before the frame closes so that a later showDemo creates a fresh window
			// rather than reusing this one.
			sDemoWindow = null;
			super.windowClosing(e);
		}

	}


}
