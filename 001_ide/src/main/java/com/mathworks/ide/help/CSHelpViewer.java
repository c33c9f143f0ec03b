package com.mathworks.ide.help;

import com.mathworks.ide.browsers.HTMLBrowser;
import com.mathworks.ide.browsers.HTMLBrowser50;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWHelpListener;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.services.Prefs;
import com.mathworks.util.FactoryUtilAdapter;

import ice.htmlbrowser.MouseOverLinkEvent;
import ice.htmlbrowser.MouseOverLinkListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shared help viewer obtained through getTheViewer. Its window is created on the first page
 * display and reused after that. Closing the window only hides it.
 */
public class CSHelpViewer extends FactoryUtilAdapter
{
    /**
     * Panel placed directly in an MWFrame. It wraps exactly one of the two browser kinds, chosen
     * once in the constructor. Commands 1 and 2 are Back and Forward for both the toolbar and
     * doCommand.
     */
    static class Viewer extends MWPanel implements MWCommandTarget
    {
	private CSHelpViewer            helpViewer;	
	private HTMLBrowser             fIceBrowser;
	private HTMLBrowser50           fIceBrowser50;
	private boolean                 fUseIceBrowser50;
	private MWToolbar               fToolbar;
	private MWCommandCenter         fCommandCenter;
	// ----------------------------------------
        // Local class for the toolbar
        // ----------------------------------------
        static class Toolbar extends MWToolbar
	{
	    private Viewer viewer;
	    
	    public Toolbar(Viewer v, MWCommandCenter cc)
	    {
		super();
		
		// remember who you're working for
		viewer = v;
		
		// add forward and back buttons
		addImageButton("/com/mathworks/ide/help/resources/backarrow.gif",
			       1,"Back",cc);
		addImageButton("/com/mathworks/ide/help/resources/forwardarrow.gif",
			       2,"Forward",cc);
	    }	    
	}
	
	/**
         * For ICE compatibility
         */
        private class HyperlinkListener implements MouseOverLinkListener
        {
            /**
             * The mouse moved over a hot link.
	     *
             * @param e MouseOverLinkEvent describing link that caused event
             */
            public void mouseOverLinkEntered(MouseOverLinkEvent e)
            {
            }

            /**
             * The mouse is no longer over a hot link.
	     *
             * @param e MouseOverLinkEvent describing link that caused event
             */
            public void mouseOverLinkExited(MouseOverLinkEvent e)
            {
            }

            /**
             * The mouse has moved within a hot link.
	     *
             * @param e MouseOverLinkEvent describing link that caused event
             */
            public void mouseOverLinkMoved(MouseOverLinkEvent e)
            {
            }

            /**
             * A hot link has been clicked on.
	     *
             * @param e MouseOverLinkEvent describing link that caused event
             */
            public void mouseOverLinkClicked(MouseOverLinkEvent e)
            {
                // force update of buttons
                enableCommands();
            }
        }

    	public Viewer(CSHelpViewer hv)
	{
            super();
	    
	    // save who we're working for
	    helpViewer = hv;
            
            // default to the previous ICE version
            fUseIceBrowser50 = false;

	    // lay yourself out
	    setLayout(new BorderLayout());
	    setOpaque(false);
	    
	    // create command center
	    fCommandCenter = new MWCommandCenter(this);

            // use ice 5.0 or previous version?
            if (Prefs.getIntegerPref("HelpIceBrowserVersion", 4) == 5)
                fUseIceBrowser50 = true;
                
	    // Create the Html Viewer for this Viewer
            // depending on the preference
            if (fUseIceBrowser50)
            {
                // must wrap browser in a panel
                MWPanel panel = new MWPanel(new BorderLayout());
	        // Reached only when the HelpIceBrowserVersion pref is exactly 5. When the pref is
	        // absent it reads as 4, and every other value selects the older browser.
	        fIceBrowser50 = new HTMLBrowser50(panel, fCommandCenter);
                add(panel,BorderLayout.CENTER);
            }
            else
            {
	        // Only this browser gets the link listener, so with the 5.0 browser the buttons
	        // refresh only through displayPage or doCommand.
	        fIceBrowser = new HTMLBrowser(fCommandCenter);
            
                // watch when hyperlinks are clicked on to force update of buttons
                fIceBrowser.addMouseOverLinkListener(new HyperlinkListener());
	    
	        // place the browser within the center of the viewer
	        add(fIceBrowser, BorderLayout.CENTER);
            }
	    
	    // add a toolbar to the top of this Viewer
	    add(new Toolbar(this, fCommandCenter), BorderLayout.NORTH);
	}
	
	/**
         * Set button states appropriately
         */
        private void enableCommands()
        {
            if (fUseIceBrowser50)
            {
                // Each button is enabled only while its history list is non-empty.
                fCommandCenter.setCommandEnabled(1,
                    (fIceBrowser50.getBackHistory().size() == 0) ? false : true);
                fCommandCenter.setCommandEnabled(2,
                    (fIceBrowser50.getForwardHistory().size() == 0) ? false : true);
            }
            else
            {
                fCommandCenter.setCommandEnabled(1,
                    (fIceBrowser.getBackHistory().size() == 0) ? false : true);
                fCommandCenter.setCommandEnabled(2,
                    (fIceBrowser.getForwardHistory().size() == 0) ? false : true);
            }
        }
    	
        
	/**
	 * Executes a command.
	 *
	 * @param command  the command to be executed
	 * @see com.mathworks.mwt.command.MWCommandTarget
	 */
	public void doCommand(int command) 
	{ 
	    // Disabled commands are ignored, so navigation depends on enableCommands having run after
	    // the last page change.
	    if (fCommandCenter.getCommandEnabled(command))
	    {	    
		switch(command) 
		{
		    /* Back Button */
		    case 1:
                        if (fUseIceBrowser50)
                            fIceBrowser50.goBack();
                        else
                            fIceBrowser.goBack();
			break;

   		    /* Forward Button */
		    case 2:
                        if (fUseIceBrowser50)
                            fIceBrowser50.goForward();
                        else
                            fIceBrowser.goForward();
			break;
		}

                // update buttons
                enableCommands();
	    }
	}
	
	/**
         * Set our parent visible
         */
        public void setVisible(boolean visible)
	{
            ((Frame) getParent()).setVisible(visible);
	}

	/**
	 * This method and setVisible, setMinSize and setAnchor cast the parent to Frame. The Viewer
	 * must sit directly in a Frame, as createViewer places it, or they throw ClassCastException.
	 */
	public void dispose()
	{
            ((Frame) getParent()).dispose();
	}
	
	/**
	 * Grows only and never shrinks, clamped to the screen. On a 1024x768 screen a 300x200 window
	 * with minimum 500x400 becomes 500x400, and a minimum width of 1200 gives 1024.
	 */
	public void setMinSize(Dimension minSize)
        {
            Component parent = (Frame) getParent();
            Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension d = parent.getSize();
            if (d.height < minSize.height)
                d.height = Math.min(minSize.height, sd.height);
            if (d.width < minSize.width)
                d.width = Math.min(minSize.width, sd.width);
            parent.setSize(d);
        }
	
        public void setAnchor(int anchor)
        {
            Component parent = (Frame) getParent();

            // move this doggy
            Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension d = parent.getSize();
            // On a 1280x1024 screen with a 400x300 window: 13 puts it 5 px from the right edge and
            // vertically centred at (875, 362). 10 centres it horizontally with its middle one
            // third down, at (440, 191). Any other value leaves the window where it is.
            if (anchor == 13)
            {
                parent.setLocation(sd.width - d.width - 5, (sd.height - d.height) / 2);
            }
            else if (anchor == 10)
            {
                parent.setLocation((sd.width - d.width) / 2, sd.height / 3 - d.height / 2);
            }
        }

        /**
         * Returns a canonical URL given the url string. Unless the URL is an http
         * address or already starts with "file://localhost", the protocol and host name
         * specifier are inserted; "//" is added as well unless the URL starts with
         * "//" or "\\". For instance, //fileserver.example/share/page.html becomes
         * file://localhost//fileserver.example/share/page.html
         */
        private String getCanonicalUrl(String url)
        {
            String fileProtocol = "file://";
            String hostName = "localhost";
            String result = new String(url);

            // even if this is an http address, ICE might insert file://
            // so eat it, but leave smb: & file: alone
            if (url.startsWith("file:") && url.length() > 5)
                url = url.substring(5);
                
            // start with a non-windoze slash
            if (!url.startsWith("http://") && !result.startsWith(fileProtocol + hostName))
            {
                String slashes = "";
                if (!url.startsWith("//") && !url.startsWith("\\\\"))
                    slashes = "//";
                
                result = new String(fileProtocol + hostName + slashes + url);
            }
	
            // replace the windoze slash guys with the non-windoze one
            result = result.replace('\\', '/');

            return result;
        }

        /**
         * The buttons are refreshed after every page load, so back and forward reflect the new
         * history.
         */
        public void displayPage(String url)
        {
            // respect ICE's feelings
            url = getCanonicalUrl(url);

            // load the topic into the browser
            if (fUseIceBrowser50)
                fIceBrowser50.gotoLocation(url);
            else
                fIceBrowser.gotoLocation(url);
        
            // update buttons
            enableCommands();
        }
    }

    protected CSHelpViewer() {}

    /**
     * The frame is packed before the size and anchor are applied, so the anchor centres the final
     * size.
     */
    private Viewer createViewer()
    {
        Viewer viewer = new Viewer(this);

	MWFrame frame = new MWFrame("MATLAB Help Viewer");
	frame.add(viewer, BorderLayout.CENTER);
	
	frame.addWindowListener(new WindowAdapter()
        {
	    public void windowClosing(WindowEvent e)
	    {
               Frame frame = (Frame)(e.getSource());
               frame.setVisible(false);
            }
       });
       frame.pack();
       // minSize stays null until setMinSize has been called.
       if (minSize != null)
            viewer.setMinSize(minSize);
       viewer.setAnchor(fAnchor);

       return viewer;
    }

    /**
     * Displays the help topic in the help browser.
     * The topic must exist in the specified topic map.
     *
     * @param topicMap the topic map to search for the topicID
     * @param topicID the help context ID of the topic
     */
    public void displayTopic(CSHelpTopicMap topicMap, String topicID)
    {
        String pagePath = null;
        
        if (topicMap == null)
            throw new IllegalArgumentException("topicMap is null.");
        if (topicID == null)
            throw new IllegalArgumentException("topicID is null.");
        
        // Get the path of the help context ID
        pagePath = topicMap.mapID(topicID);

        // An unknown topic opens nothing and prints nothing here.
        if (pagePath != null)
        {
            // if the help viewer is down, then boot it up
            if (viewer == null)
	        viewer = createViewer();

            // Display the page
    	    viewer.displayPage(pagePath);

            // make viewer visible
            viewer.setVisible(true);
        }
    }

    /**
     * Returns the help topic map for a GUI component.
     * The method tries to find the nearest-ancestor Component
     * that is registered as having a help topic map.
     *
     * @param component the GUI component to query.
     * @return the closest ancestor component's topic map, or null 
     * if no ancestor component is registered.
     */
    public static CSHelpTopicMap getTopicMap(Component component)
    {
        CSHelpTopicMap result = null;
        // Starts at the parent, so a map registered on the component itself is never found. Stops
        // at the first ancestor that has a map.
        while (result == null && component != null)
        {
            component = component.getParent();
            if (component instanceof Container)
                result = CSHelpTopicMapRegistry.getTopicMap((Container) component);
        }

        return result;
    }

    /**
     * Returns the help topic key for a System/Application/Component hierarchy.
     * A null value is returned if no explicit key is specified in the hierarchy.
     *
     * @param component the System/Application/Component hierarchy to query.
     * @return The topic key, or null if nothing registered.
     */
    public static String getTopicKey(Component component)
    {
        String result = null;
        // Starts at the component itself. An MWHelpListener that returns null does not stop the
        // search, which moves on to its parent.
        for (Component comp = component;
             comp != null && result == null;
             comp = comp.getParent())
        {
            if (comp instanceof MWHelpListener)
            {
                result = ((MWHelpListener)comp).getHelpTopicKey();
            }
        }
        return result;
    }

    /**
     * Returns the help topic path for a System/Application/Component hierarchy.
     * Looks up the key from the key function, then searches in the topic map.
     *
     * @param component the System/Application/Component hierarchy to query.
     * @return The topic path, or null if nothing registered.
     */
    public static String getTopicPath(Component component)
    {
        String result = null;

        // make sure topic map exists
        CSHelpTopicMap topicMap = CSHelpViewer.getTopicMap(component);
        // Needs both a map from an ancestor and a key from the component's chain. Either one
        // missing yields null.
        if (topicMap == null)
            return result;

        // make sure topic exists in topic map
        String topic = getTopicKey(component);
        if (topic != null)
        {
            result = topicMap.mapID(topic);
            if (result == null)
            {
                System.out.println("Error: could not find topic " + topic + " in topic map.");
                System.out.println("  Map location: " + topicMap.getFile() + ".");
            }
        }

        return result;
    }

    public void dispose()
    {
        if (viewer != null)
            viewer.dispose();
    }

    public void setMinSize(Dimension minSize)
    {
        if (viewer != null)
            viewer.setMinSize(minSize);

        // save it for later
        this.minSize = new Dimension(minSize);
    }

    public void setAnchor(int anchor)
    {
        if (viewer != null)
            viewer.setAnchor(anchor);
        // Kept for the next window created. The default 10 centres it with its middle one third
        // down.
        fAnchor = anchor;
    }
    
    public Object getValue()
    {
        return null;
    }
    
    /**
     * The argument must be a Component, or the cast throws ClassCastException.
     */
    public void callVoidMethod(Object component)
    {
        String pagePath = getTopicPath((Component) component);

        if (pagePath != null)
        {
            // if the help viewer is down, then boot it up
            if (viewer == null)
            {
                viewer = createViewer();
            }

            viewer.displayPage(pagePath);
            // make viewer visible
            viewer.setVisible(true);
        }
    }

    //-------------------------------------------
    // static method for the singleton object
    //-------------------------------------------

    public static CSHelpViewer getTheViewer() 
    {
        // Created on the first call. Every later call returns the same instance.
        if (sTheViewer == null) 
        {
            sTheViewer = new CSHelpViewer();
        }
        return sTheViewer;
    }
    
    /**
     * The anchor position of the help viewer window
     */
    int fAnchor = 10;

    /**
     * The help viewer
     */
    Viewer viewer;

    /**
     * The min size of the help viewer
     */
    Dimension minSize;

    /**
     * The one and only instance of this class.
     */
    private static CSHelpViewer sTheViewer;
}
