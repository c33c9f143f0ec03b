package com.mathworks.mlwidgets.html;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Wrapper class for ICEBrowser5
 *
 */
class ICEBrowser5Wrapper extends ice.storm.StormBase
    implements MouseListener, com.mathworks.mwt.command.MWCommandTarget
{
    /**
     * Every StormBase call gets this viewport name, so rendering and navigation target the same
     * viewport.
     */
    private static final String sViewportName = "Help";
    private MWMenu fBrowserPopupMenu;
    private MWCommandCenter fCenter;
    private MWPanel fContainer;
 
    public ICEBrowser5Wrapper()
    {
        this(null, null);
    }
    
    /**
     * The container is used as given: the viewport, the popup menu and the mouse listener are all
     * attached to it.
     */
    public ICEBrowser5Wrapper(MWPanel container, MWCommandCenter center)
    {
        super();
        
        fContainer = container;
        if (center != null)
        {
            fCenter = center;
        }
        else
        {
            fCenter = new MWCommandCenter(this);
        }
        
        createPopupMenu();
        this.setContainer(container, sViewportName);
        container.addMouseListener(this);
    }
    
    public void gotoLocation(String location)
    {
        this.renderContent(location, null, sViewportName);
    }
    
    public String getCurrentLocation()
    {
        // History mechanism is not supported.
        return "";
    }
    
    /**
     * Returns a new empty vector each time, so callers always see no history.
     */
    public Vector getBackHistory()
    {
        return new Vector();
    }
    
    public Vector getForwardHistory()
    {
        return new Vector();
    }
    
    public void goBack()
    {
        super.goBack(sViewportName);
    }
    
    public void goForward()
    {
        super.goForward(sViewportName);
    }
    
    public void reload()
    {
        // Not implemented
    }
    
    // Utilities
    public int search(int viewport, String regexp, boolean casesensitive)
    {
        // Not implemented.
        return -1;
    }
    
    private void createPopupMenu()
    {
        fBrowserPopupMenu = new MWMenu("", fCenter);
        fBrowserPopupMenu.addMenuItem("Back",
                                      HTMLCommands.GO_BACK);
        fBrowserPopupMenu.addMenuItem("Forward",
                                      HTMLCommands.GO_FORWARD);
        fBrowserPopupMenu.addMenuItem("Reload",
                                      HTMLCommands.RELOAD);
        fBrowserPopupMenu.addSeparator();
        fBrowserPopupMenu.addMenuItem("Copy",
                                      HTMLCommands.IDCOPY);
        fBrowserPopupMenu.addSeparator();
        fBrowserPopupMenu.addMenuItem("Evaluate Selection",
                                      HTMLCommands.EVAL_SELECTION);
        
        fBrowserPopupMenu.attachTo(fContainer);
    }
    
    /**
     * Only the codes placed in this menu are handled. OPEN_SELECTION and HELP_SELECTION fall to
     * the empty default.
     */
    public void doCommand(int commandCode)
    {
        if (fCenter.getCommandEnabled(commandCode))
        {
            switch (commandCode)
            {
                case HTMLCommands.IDCOPY:
                    doCopy();
                    break;
                    
                case HTMLCommands.GO_BACK:
                    goBack(sViewportName);
                    break;
                    
                case HTMLCommands.GO_FORWARD:
                    goForward(sViewportName);
                    break;
                    
                case HTMLCommands.RELOAD:
                    reload();
                    break;
                    
                case HTMLCommands.EVAL_SELECTION:
                    doEvalSelection();
                    break;
                    
                default:
                        
            }
        }
    }
    
    public void doCopy()
    {
    }
    
    public void doEvalSelection()
    {
    }
    
    public void mousePressed(MouseEvent e)
    {
        // On this platform the popup is shown as soon as the mouse is pressed.
        if (PlatformInfo.getPlatform() == 2)
        {
            processPopup(e);
        }
    }
    
    public void mouseClicked(MouseEvent e) 
    {
    }
    
    public void mouseReleased(MouseEvent e)
    {
        // Other platforms try the popup on release, while mousePressed covers this platform. A
        // click therefore checks the trigger only once.
        if (PlatformInfo.getPlatform() != 2)
        {
            processPopup(e);
        }
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    private void processPopup(MouseEvent e) 
    {
        if (e.isPopupTrigger()) 
        {
            Object o = e.getSource(); 
            
            if (o instanceof java.awt.Component) 
            {
                // Enablement is refreshed just before showing, so the menu reflects the current
                // state.
                enableDisableEvents();
                fBrowserPopupMenu.show((Component)o, e.getX(), e.getY());
            }
        }
    }
    
    private void enableDisableEvents()
    {
    }
    
    /**
     * This builds a standalone 900x700 frame at (20, 40) around a new browser. The browser is
     * returned so the caller can load pages with gotoLocation.
     */
    public static ICEBrowser5Wrapper invoke()
    {
        MWFrame fFrame = new MWFrame("ICEBrowser 5.04");
        MWPanel fPane = new MWPanel(new BorderLayout());
        
        ICEBrowser5Wrapper b = new ICEBrowser5Wrapper(fPane, null);
        
        fFrame.add(fPane, BorderLayout.CENTER);
        fFrame.setLocation(20, 40);
        fFrame.setSize(900, 700);
        fFrame.setVisible(true);
        
        MWWindowActivater w = new MWWindowActivater(fFrame);
        fFrame.addWindowListener(w);
        
        return b;
        
    }
    
    public static void main(String [] args)
    {
        invoke();
    }
    
}
