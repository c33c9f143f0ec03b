/*
 * Shows HTML pages in one reusable frame whose title follows the current page title. showDemo
 * creates the frame on first use, and later calls show it again, bring it to front and navigate
 * it. Closing the window clears the static instance, so the next showDemo builds a new frame.
 */
package com.mathworks.ide.help;

import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowActivater;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class PlaybackDemoWindow {
    private HTMLRenderer fHTMLRenderer = new HTMLRenderer();
    private MWFrame fFrame;

    private static PlaybackDemoWindow sDemoWindow = null;

    /**
     * The renderer fires this on each page change, which keeps the frame title in step with the
     * page.
     */
    private class PageChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            fFrame.setTitle(fHTMLRenderer.getCurrentPageTitle());
        }
    }

    public PlaybackDemoWindow(String urlLocation, int width, int height) {
        fHTMLRenderer.setCurrentLocation(urlLocation);
        fHTMLRenderer.addPageChangedListener(new PageChangedListener());

        fFrame = new MWFrame();
        fFrame.setLayout(new BorderLayout());
        fFrame.add(fHTMLRenderer, BorderLayout.CENTER);
        fFrame.setSize(width, height);
        fFrame.setLocation(20, 40);
        fFrame.setVisible(true);
        fFrame.addWindowListener(new DemoWindowActivater(this, fFrame));
    }

    public static void main(String args[]) {
        showDemo("http://www.docs.example", 900, 700);
    }

    public static void showDemo(String urlLocation) {
        showDemo(urlLocation, 900, 700);
    }

    public static void showDemo(String urlLocation, int width, int height) {
        // Width and height are used only when a new window is built; a reused window keeps its
        // current size.
        if (sDemoWindow == null) {
            sDemoWindow = new PlaybackDemoWindow(urlLocation, width, height);
        } else {
            sDemoWindow.fFrame.setVisible(true);
            sDemoWindow.fFrame.toFront();
            sDemoWindow.fHTMLRenderer.setCurrentLocation(urlLocation);
        }
    }

    private static class DemoWindowActivater extends MWWindowActivater {
        private PlaybackDemoWindow demoWindow;

        public DemoWindowActivater(PlaybackDemoWindow demoWindow, MWFrame frame) {
            super(frame);
            this.demoWindow = demoWindow;
        }

        /**
         * Clearing the shared instance before the close means a later showDemo creates a fresh
         * window instead of reusing this closed one.
         */
        public void windowClosing(WindowEvent e) {
            sDemoWindow = null;
            super.windowClosing(e);
        }
    }

}
