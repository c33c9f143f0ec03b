package com.mathworks.ide.help;

import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwt.MWHelpListener;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.util.FactoryUtilAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows context-sensitive help pages in a single dialog that is created on demand and reused. Size
 * and position survive between showings.
 */
public class CSHelpViewer extends FactoryUtilAdapter {
    static class Viewer extends MWPanel {
        static class Toolbar extends MWToolbar {
            /**
             * Not read anywhere in this class.
             */
            private Viewer owner;

            public Toolbar(Viewer owner, MWCommandCenter hbCmdCenter) {
                this.owner = owner;
                addImageButton("/com/mathworks/mlwidgets/html/resources/backarrow.gif",
                        1,
                        HelpBrowser.sRes.getString("icecontainer.back"),
                        hbCmdCenter);

                addImageButton("/com/mathworks/mlwidgets/html/resources/forwardarrow.gif",
                        2,
                        HelpBrowser.sRes.getString("icecontainer.forward"),
                        hbCmdCenter);
            }
        }

        private CSHelpViewer owner;
        private HTMLRenderer fHtmlBrowser;
        private MWToolbar fToolbar;

        public Viewer(CSHelpViewer owner) {
            super();
            this.owner = owner;

            setLayout(new BorderLayout());

            // Initialize the browser.
            fHtmlBrowser = new HTMLRenderer();

            // Get access to its CommandCenter to access the back and forward buttons.
            MWCommandCenter cmdCenter = fHtmlBrowser.getCommandCenter();

            // Add the widgets to this Panel.
            add(fHtmlBrowser, BorderLayout.CENTER);
            // The back and forward buttons use the renderer's own command center, so they drive
            // that renderer's history.
            add(new Toolbar(this, cmdCenter), BorderLayout.NORTH);
        }

        public void displayPage(String pageLocation) {
            fHtmlBrowser.setCurrentLocation(pageLocation);
        }
    }

    // Internal variables.
    private Viewer fViewer;
    private MWDialog fDialog;
    private Dimension fSize = new Dimension();
    private Dimension fMinSize = new Dimension(350, 350);
    private int fAnchor = 10;
    private Point fLocation = new Point();

    // The owner component for the dialog to run on directly.
    private Component fOwner;

    // For factory method
    protected CSHelpViewer() {
    }

    // Public functions
    public Viewer createViewer() {
        // This local shadows the field. Callers must store the returned viewer themselves.
        Viewer fViewer = new Viewer(this);
        // fSize now refers to the same Dimension object as fMinSize, so later changes to one
        // change both.
        fSize = fMinSize;
        this.setMinSize(fMinSize);
        // Positions fLocation for the new size before the dialog exists, so the first showing uses
        // it.
        this.setAnchor(this.fAnchor);
        return(fViewer);
    }

    /**
     * Throws IllegalArgumentException on a null map or topic ID. A topic the map does not know
     * shows nothing.
     */
    public void displayTopic(CSHelpTopicMap map, String topicID) {
        if(map == null) {
            throw new IllegalArgumentException("topicMap is null.");
        }
        if(topicID == null) {
            throw new IllegalArgumentException("topicID is null.");
        }

        String pageLocation = map.mapID(topicID);
        if(pageLocation != null) {
            if(fViewer == null) {
                fViewer = createViewer();
            }

            fViewer.displayPage(pageLocation);

            showViewer();
        }
    }

    /**
     * Given a Component, this function will search up through it's parents
     * to find a Container that represents a valid CSHelpTopicMap for
     * that container.
     *
     */
    public static CSHelpTopicMap getTopicMap(Component comp) {
        // The search begins with the parent, so a map registered on comp itself is not found.
        Component c = comp;

        while(c != null) {
            c = c.getParent();
            if(c instanceof Container) {
                CSHelpTopicMap map =
                        CSHelpTopicMapRegistry.getTopicMap((Container) c);
                if(map != null) {
                    return(map);
                }
            }
        }

        return(null);
    }

    /**
     * Given a Component, returns the first parent topic ID registered via
     * the MWHelpListener interface.
     *
     */
    public static String getTopicKey(Component comp) {
        // Unlike getTopicMap, this checks comp itself first. A listener that returns null lets the
        // search go on to its parents.
        Component c = comp;

        while(c != null) {
            if(c instanceof MWHelpListener) {
                String topicID = ((MWHelpListener) c).getHelpTopicKey();
                if(topicID != null) {
                    return(topicID);
                }
            }

            c = c.getParent();
        }

        return(null);
    }

    /**
     * Returns null if there is no map, no topic key, or the key is not in the map. Only the last
     * case prints a message.
     */
    public static String getTopicPath(Component comp) {
        CSHelpTopicMap map = getTopicMap(comp);
        if(map == null) {
            return(null);
        }

        String topicID = getTopicKey(comp);
        if(topicID == null) {
            return(null);
        }

        String location = map.mapID(topicID);
        if(location == null) {
            System.out.println(
                    "Error: could not find topic " + topicID + " in topic map.");
            System.out.println("  Map location: " + map.getFile() + ".");
        }

        return(location);
    }

    /**
     * Reuses an open dialog, only raising it. A new dialog is modal only when the owner's
     * top-level window is itself a modal Dialog.
     */
    protected void showViewer() {
        if(fDialog != null) {
            fDialog.toFront();
            return;
        }

        // If the owner component isn't modally part of other windows, don't
        // show this as a modal window.
        boolean modal = false;
        if(fOwner != null) {
            Window window = MWUtils.getTopLevelWindow(fOwner);
            modal = ((window instanceof Dialog) && ((Dialog) window).isModal());
        }
        fDialog = new MWDialog(HelpBrowser.sRes.getString("help_viewer.name"),
                modal);
        // Requires fViewer to have been created first. Both callers create it before calling here.
        fDialog.add(fViewer, BorderLayout.CENTER);

        fDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                hideViewer();
            }
        });

        // Restores the size and place saved by hideViewer or computed by setMinSize and setAnchor.
        fDialog.setSize(fSize);
        fDialog.setLocation(fLocation);
        fDialog.setVisible(true);
    }

    protected void hideViewer() {
        if(fDialog == null) {
            return;
        }

        // Remember where the window was.
        this.fSize = fDialog.getSize();
        // Saved so the next showViewer reopens the dialog at the same size and place.
        this.fLocation = fDialog.getLocation();

        // Throw away the dialog.
        fDialog.remove(fViewer);
        // The viewer is removed before dispose so the same panel can be added to the next dialog.
        fDialog.dispose();
        fDialog = null;
        // The owner is cleared, so modality must be set again with setOwner before the next
        // showing.
        fOwner = null;
    }

    public void dispose() {
        hideViewer();
    }

    // Get and set methods.
    public void setMinSize(Dimension minSize) {
        if(this.fDialog != null) {
            this.fSize = this.fDialog.getSize();
        }
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // If the current height is less then the minSize, adjust the height.
        if(this.fSize.height < minSize.height) {
            fSize.height = Math.min(minSize.height, screen.height);
        }
        // If the current width is less then the minSize, adjust the width.
        if(this.fSize.width < minSize.width) {
            fSize.width = Math.min(minSize.width, screen.width);
        }

        if(fDialog != null) {
            fDialog.setSize(fSize);
        }

        // Keep a copy of the passed in dimension, so as to be able to adjust
        // the dialog as needed.
        this.fMinSize = new Dimension(minSize);
    }

    /**
     * Only anchors 13 and 10 move the dialog; any other value keeps the last location but is still
     * stored. With a 1280x1024 screen and a 350x350 dialog, anchor 10 gives (465, 166) and anchor
     * 13 gives (925, 337).
     */
    public void setAnchor(int anchor) {
        if(this.fDialog != null) {
            this.fSize = this.fDialog.getSize();
        }
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // Anchor 13: line up the right edge of the dialog along the right
        // edge of the screen and center it vertically.
        if(anchor == 13) {
            this.fLocation.setLocation(screen.width - this.fSize.width - 5,
                    (screen.height - this.fSize.height) / 2);
        }

        // Anchor 10: center it horizontally, placing the middle of the
        // dialog one-third from the top of the screen.
        else
                if(anchor == 10) {
            this.fLocation.setLocation((screen.width - this.fSize.width) / 2,
                    (screen.height / 3) - (this.fSize.height / 2));

        }

        if(this.fDialog != null) {
            this.fDialog.setLocation(this.fLocation);
        }

        this.fAnchor = anchor;
    }

    // There is nothing to get from this object.
    public Object getValue() {
        return(null);
    }

    // Function to interact with the viewer.
    public void callVoidMethod(Object obj) {
        // The object is treated as the Component whose help topic is shown.
        String topicPath = getTopicPath((Component) obj);

        if(topicPath != null) {
            if(fViewer == null) {
                fViewer = createViewer();
            }

            fViewer.displayPage(topicPath);
            showViewer();
        }
    }

    /**
    * **************************************************************************
    * The single shared viewer object, created on first use.
    * **************************************************************************
    */
    private static CSHelpViewer sTheViewer = null;

    /**
     * Returns the shared viewer, creating it if it doesn't exist yet.
     */
    public static CSHelpViewer getTheViewer() {
        // If no viewer has been created yet, create one.
        if(sTheViewer == null) {
            // Created lazily on first request. Later calls return the same instance.
            sTheViewer = new CSHelpViewer();
        }
        return(sTheViewer);
    }

    /**
     * Read only when a new dialog is created, to decide its modality.
     */
    public void setOwner(Component owner) {
        fOwner = owner;
    }
}
