package com.mathworks.util;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Loads images that lie beside a class: a relative name is taken in the class's package, a name
 * starting with '/' from the root of the class path. The images are loaded in the background;
 * waitForPendingImages waits until all that were loaded (or added) so far are complete.
 */
public class ResLoader {
    private static Canvas sTrackerComponent;

    private Class fClass;
    private MediaTracker fTracker;
    private int fPending;

    /** @param owner the class, or an object of the class, whose package relative names are in */
    public ResLoader(Object owner) {
        fClass = (owner instanceof Class) ? (Class) owner : owner.getClass();
    }

    /** The image of the given name, or null if there is no such resource. */
    public Image loadImage(String name) {
        URL url = findResource(name);
        if (url == null) {
            return null;
        }
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        addImage(image);
        return image;
    }

    /** Adds an image to those that waitForPendingImages waits for. */
    public void addImage(Image image) {
        if (image == null) {
            return;
        }
        if (fTracker == null) {
            fTracker = new MediaTracker(getTrackerComponent());
        }
        fTracker.addImage(image, 0);
        fPending++;
    }

    public void waitForPendingImages() {
        if (fTracker == null || fPending == 0) {
            return;
        }
        try {
            fTracker.waitForID(0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private URL findResource(String name) {
        String path;
        if (name.startsWith("/")) {
            path = name.substring(1);
        } else {
            String cls = fClass.getName();
            int dot = cls.lastIndexOf('.');
            path = (dot == -1) ? name : cls.substring(0, dot + 1).replace('.', '/') + name;
        }
        // The class's own loader first (it may be a bean loaded from a jar), then the loader of
        // the program, which also serves classes of the Java runtime such as Object.
        URL url = null;
        ClassLoader loader = fClass.getClassLoader();
        if (loader != null) {
            url = loader.getResource(path);
        }
        if (url == null) {
            loader = ResLoader.class.getClassLoader();
            url = (loader != null) ? loader.getResource(path) : ClassLoader.getSystemResource(path);
        }
        return url;
    }

    private static synchronized Canvas getTrackerComponent() {
        if (sTrackerComponent == null) {
            sTrackerComponent = new Canvas();
        }
        return sTrackerComponent;
    }
}
