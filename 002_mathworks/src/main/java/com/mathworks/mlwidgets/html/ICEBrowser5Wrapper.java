/*
 * Wraps the ICE Storm browser so it renders into a single viewport named "Help" inside an MWPanel,
 * adding page-change and link-hover notifications, handling of "matlab:" links, hand-off of PDF
 * files, search, print and a popup menu driven by an MWCommandCenter. gotoLocation, setHtmlText,
 * goBack, goForward and followed links call firePageChanged, which resets the search position and
 * passes the page title and location to every PageChangedListener. Hovering over a link passes its
 * text to the ActionListeners. A clicked link first goes through handleUncommonProtocols and
 * reaches the browser only when that method declines it.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.MLServices;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.PrintJob;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
     * The one viewport name passed to every render, navigation, selection, search, print and
     * scroll call, so all of them act on the same view.
     */
    private static final String sViewportName = "Help";
    private MWMenu fBrowserPopupMenu;
    private MWCommandCenter fCenter;
    /**
     * Hosts the viewport, receives the mouse listener and popup menu, and is where the search for
     * the enclosing Frame starts.
     */
    private MWPanel fContainer;
    /**
     * Listeners are kept in registration order, and each fire method walks them in that order.
     */
    private Vector fMouseOverLinkListeners = new Vector();
    private Vector fPageChangedListeners = new Vector();
    /**
     * Every registered handler is given each PDF location; with none registered the location is
     * still treated as handled.
     */
    private Vector fPdfFileHandlers = new Vector();
    private Matlab fMatlab = new Matlab();
    /** Offset of the last match of search(String), -1 to search from the top. */
    private int fSearchOffset = -1;
 
    /**
     * Uses a new BorderLayout panel and a command center of its own.
     */
    public ICEBrowser5Wrapper()
    {
        this(new MWPanel(new BorderLayout()), null);
    }
    
    /**
     * A null center creates a new one with this wrapper as its command target; mouse events are
     * taken from the container, where the menu is also attached.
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
    
    /**
     * Passes null as the content so only the location is given, then notifies page-changed
     * listeners.
     */
    public void gotoLocation(String location)
    {
        this.renderContent(location, null, sViewportName);
        firePageChanged();
    }
    
    /**
     * The text is kept in the StreamingTextCache and shown under its "text:" name.
     */
    public void setHtmlText(String originalURL, String htmlText, String targetID)
    {
        // The cache name becomes the page location, so getCurrentFilename returns it and
        // getHtmlText reads the text back from the cache.
        String name = StreamingTextCache.addStreamingText(htmlText);
        this.renderContent(name, htmlText, sViewportName);
        firePageChanged();
    }
    
    /**
     * The location of the page shown ("text:..." for HTML text set directly).
     */
    public String getCurrentFilename()
    {
        return getLocation(sViewportName);
    }
    
    /**
     * The HTML of the named page: the cached text of a "text:" page, else the file's contents.
     */
    public String getHtmlText(String filename)
    {
        if (filename.startsWith("text:"))
            return StreamingTextCache.getStreamingText(filename);
        // Other locations are turned into a file name by HTMLUtils before the file is read.
        return FileUtils.getFileContents(HTMLUtils.getFilenameFromURL(filename));
    }
    
    public void addMouseOverLinkListener(ActionListener listener)
    {
        fMouseOverLinkListeners.addElement(listener);
    }
    
    public void addPageChangedListener(PageChangedListener listener)
    {
        fPageChangedListeners.addElement(listener);
    }
    
    public void addPdfFileHandler(PDFFileHandler handler)
    {
        fPdfFileHandlers.addElement(handler);
    }
    
    /**
     * Resets fSearchOffset so a search on the new page starts from the top, then sends every
     * listener the title HTMLUtils reads for the current location.
     */
    private void firePageChanged()
    {
        fSearchOffset = -1;
        String filename = getCurrentFilename();
        String title = HTMLUtils.getPageTitle(filename);
        for (int i = 0; i < fPageChangedListeners.size(); i++)
            ((PageChangedListener)fPageChangedListeners.elementAt(i)).pageChanged(title, filename);
    }
    
    /**
     * The link text travels as the event's action command; an empty string tells listeners the
     * pointer has left the link.
     */
    private void fireMouseOverLink(String link)
    {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, link);
        for (int i = 0; i < fMouseOverLinkListeners.size(); i++)
            ((ActionListener)fMouseOverLinkListeners.elementAt(i)).actionPerformed(event);
    }
    
    public void mouseOverLinkEntered(ice.htmlbrowser.MouseOverLinkEvent e)
    {
        fireMouseOverLink(e.getOutputString());
    }
    
    public void mouseOverLinkExited(ice.htmlbrowser.MouseOverLinkEvent e)
    {
        fireMouseOverLink("");
    }
    
    /**
     * matlab: links and PDF files are handed on; other links are followed.
     */
    public void mouseOverLinkClicked(ice.htmlbrowser.MouseOverLinkEvent e)
    {
        String link = e.getLink();
        if (!handleUncommonProtocols(link))
        {
            super.mouseOverLinkClicked(e);
            // Listeners are told only after the base class has followed the link.
            firePageChanged();
        }
    }
    
    /**
     * Handles a location the browser does not show itself: a "matlab:" link is evaluated, a PDF
     * file goes to the PDF file handlers. Returns whether the location was handled.
     */
    public boolean handleUncommonProtocols(String location)
    {
        // "matlab:" is 7 characters, so "matlab:disp(1)" evaluates "disp(1)"; an empty command or
        // unavailable MATLAB evaluates nothing, yet the link still counts as handled and the
        // browser never tries to show it.
        if (location.startsWith("matlab:"))
        {
            String command = location.substring(7);
            if (command.length() > 0 && Matlab.isMatlabAvailable())
                fMatlab.evalConsoleOutput(command);
            return true;
        }
        // The extension test ignores case, so "Guide.PDF" matches; each handler gets the location
        // and the enclosing frame, which may be null.
        if (location.toLowerCase().endsWith(".pdf"))
        {
            for (int i = 0; i < fPdfFileHandlers.size(); i++)
                ((PDFFileHandler)fPdfFileHandlers.elementAt(i)).open(getFrame(), location);
            return true;
        }
        return false;
    }
    
    /**
     * Walks up from the container through its parents to the first Frame; returns null when the
     * container is not inside one.
     */
    private Frame getFrame()
    {
        Component c = fContainer;
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        return (Frame)c;
    }
    
    public String getSelectedText()
    {
        return getSelectedText(sViewportName);
    }
    
    /**
     * Finds the next match after the last one; after a miss the next search starts from the top.
     */
    public int search(String searchString)
    {
        fSearchOffset = search(fSearchOffset, searchString, true, sViewportName);
        return fSearchOffset;
    }
    
    /**
     * Prints only when the container sits in a Frame, which then serves as parent of the print
     * dialog.
     */
    public void doPrint()
    {
        Frame frame = getFrame();
        if (frame != null)
        {
            PrintJob p = frame.getToolkit().getPrintJob(frame, "HTML Browser", null);
            print(p, sViewportName);
        }
    }
    
    /**
     * Scrolls unmodified turns by three lines of the container's font, or of 12-point plain Dialog
     * when it has none: amount 1 with a 15-pixel line scrolls 45 pixels.
     */
    public void turnMouseWheel(int amount, int modifiers)
    {
        if (modifiers == 0)
            scroll(amount * 3 * fContainer.getFontMetrics(fContainer.getFont() != null ? fContainer.getFont() : new Font("Dialog", Font.PLAIN, 12)).getHeight(), sViewportName);
    }
    
    public String getCurrentLocation()
    {
        return getLocation(sViewportName);
    }
    
    /**
     * Returns a new empty Vector on each call, so a caller sizing the history sees no entries.
     */
    public Vector getBackHistory()
    {
        return new Vector();
    }
    
    public Vector getForwardHistory()
    {
        return new Vector();
    }
    
    /**
     * The base class moves the Help viewport through its history; the listeners are notified
     * afterwards.
     */
    public void goBack()
    {
        super.goBack(sViewportName);
        firePageChanged();
    }
    
    public void goForward()
    {
        super.goForward(sViewportName);
        firePageChanged();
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
    
    /**
     * Labels are fixed English strings; items carry HTMLCommands codes, and the menu is attached
     * to the container, where the mouse listener also sits.
     */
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
     * Runs only commands fCenter reports enabled; OPEN_SELECTION, HELP_SELECTION and any other
     * code without a case do nothing.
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
                    goBack();
                    break;
                    
                case HTMLCommands.GO_FORWARD:
                    goForward();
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
    
    /**
     * Copies the selection unchanged: to the X selection on Unix, otherwise to the system
     * clipboard, after which the clipboard monitor is told.
     */
    public void doCopy()
    {
        String selected = getSelectedText();
        if (PlatformInfo.isUnix())
        {
            XSelection.setSelection(selected);
        }
        else
        {
            StringSelection selection = new StringSelection(selected);
            fContainer.getToolkit().getSystemClipboard().setContents(selection, selection);
            MWClipboardMonitor.dataPlacedOnClipboard();
        }
    }
    
    /**
     * Sends the viewport's selected text to MLServices to run as a command.
     */
    public void doEvalSelection()
    {
        MLServices.executeCommand(getSelectedText());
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
    
    /**
     * Other platforms check for the popup on release, so each platform tests the trigger in only
     * one of the two handlers.
     */
    public void mouseReleased(MouseEvent e)
    {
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
    
    /**
     * Shows the menu at the click position within the source, only for popup-trigger events whose
     * source is a Component.
     */
    private void processPopup(MouseEvent e) 
    {
        if (e.isPopupTrigger()) 
        {
            Object o = e.getSource(); 
            
            if (o instanceof java.awt.Component) 
            {
                enableDisableEvents();
                fBrowserPopupMenu.show((Component)o, e.getX(), e.getY());
            }
        }
    }
    
    private void enableDisableEvents()
    {
    }
    
    /**
     * Builds a standalone 900 by 700 frame at (20, 40) holding a new wrapper's panel, shows it
     * with a window activater attached, and returns the wrapper for calls such as gotoLocation.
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
    
    /**
     * Opens the standalone window; the arguments are ignored.
     */
    public static void main(String [] args)
    {
        invoke();
    }
    
}
