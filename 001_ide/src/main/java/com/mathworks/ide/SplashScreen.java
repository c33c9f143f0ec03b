/*
 * Shows an image in a screen-centred frame for a fixed time. StartSplash builds the canvas and
 * frame and keeps the frame in a static field, and StopSplash disposes it, so StopSplash needs a
 * prior StartSplash. splash runs both with a pause between them.
 */
package com.mathworks.ide;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWFrame;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

public class SplashScreen extends MWCanvas
{
    private Image       fSplashImage;
    private static final int  SLEEPTIME = 3000;
    /**
     * Shared by StartSplash and StopSplash; a second StartSplash replaces the reference, so the
     * earlier frame is no longer reachable here.
     */
    private static MWFrame  frame = null ;
    
    public SplashScreen()
    {
        ResLoader loader = new ResLoader(this);
        fSplashImage = loader.loadImage("resources/demosplash.jpg");
        // getPreferredSize reads the image's width and height, which StartSplash uses to size and
        // centre the frame.
        loader.waitForPendingImages();
    }

    public void paint(Graphics g)
    {
        g.drawImage(fSplashImage, 0, 0, this);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(fSplashImage.getWidth(this),
                             fSplashImage.getHeight(this));
    }

    public static void splash()
    {
        StartSplash() ;
        try{
            // Pauses for 3000 ms; any exception is ignored, so StopSplash still runs.
            Thread.sleep(SLEEPTIME);
        } catch(Exception e) {};
        StopSplash() ;
    }

    public static void StartSplash() {
        SplashScreen splash = new SplashScreen();
        frame = new MWFrame("MATLAB IDE");
        frame.setResizable(false);
        frame.add(splash, BorderLayout.CENTER);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        Dimension splashSize = splash.getPreferredSize();
        // Centres the frame: a 1280x1024 screen with a 400x300 image gives x=440, y=362.
        int x = (screenSize.width - splashSize.width)/2;
        int y = (screenSize.height - splashSize.height)/2;
        frame.setLocation(x, y);
        frame.setContentSize(splashSize);

        frame.setVisible(true);
    }

    public static void StopSplash() {
        frame.dispose() ;
    }

    public static void main(String[] argv)
    {
    }
}
