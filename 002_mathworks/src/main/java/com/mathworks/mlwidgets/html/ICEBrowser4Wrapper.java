/*
 * Wraps the ICE HTML browser with a popup menu whose items carry HTMLCommands codes registered
 * with an MWCommandCenter, and adds copy, evaluate, open and help actions on the selected text.
 * Mouse releases and history moves call enableDisableEvents, which turns commands on or off from
 * the back and forward history, the current selection and whether MATLAB is available. doCommand
 * then runs a command only while it is enabled. On Unix copied text goes to the X selection,
 * elsewhere to the system clipboard. Wheel scrolling moves by three lines of the taller of the
 * fixed and proportional fonts, recomputed whenever either font changes.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.MLServices;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XSelection;

import java.awt.Component;
import java.awt.PrintJob;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

/**
 * Wrapper class for the ICE Html browser. Allows for creating MWCommands, callbacks, print, etc.
 */
class ICEBrowser4Wrapper extends ice.htmlbrowser.Browser
    implements MouseListener, com.mathworks.mwt.command.MWCommandTarget, 
               com.mathworks.mwt.MWMouseWheelTarget
{
    /**
     * Popup menu attached to this browser; each item carries an HTMLCommands code and is
     * registered with fCenter.
     */
    private MWMenu fBrowserPopupMenu;
    /**
     * Holds the enabled flag of every command; either passed in, so it can be shared, or created
     * with this browser as its command target.
     */
    private MWCommandCenter fCenter;
    
    /**
     * Used for the MATLAB open and doc calls on the selection.
     */
    private Matlab fMatlab = new Matlab();
    /**
     * Pixel height of the taller of the proportional and fixed fonts; the unit for wheel
     * scrolling, kept current by recalculateLineHeight.
     */
    private int fMaxFontHeight;
    
    private static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
    /**
     * Localized menu labels, loaded once with the class.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_ICEWrapper");
    
    /**
     * On Unix the X selection manager is set up once per class, before doCopy can hand text to
     * XSelection.
     */
    static
    {
        if (PlatformInfo.isUnix())
        {
            XSelection.initXSelectionManager();
        }
    }
 
    public ICEBrowser4Wrapper()
    {
        this(null);
    }
    
    public ICEBrowser4Wrapper(MWCommandCenter center)
    {
        super();
        
        if (center != null)
        {
            fCenter = center;
        }
        else
        {
            fCenter = new MWCommandCenter(this);
        }
        
        createPopupMenu();
        addMouseListener(this);
        
        // A fresh browser has no selection, so the selection commands and Copy start disabled
        // until enableDisableEvents finds one.
        fCenter.setCommandEnabled(HTMLCommands.EVAL_SELECTION, false);
        fCenter.setCommandEnabled(HTMLCommands.OPEN_SELECTION, false);
        fCenter.setCommandEnabled(HTMLCommands.HELP_SELECTION, false);
        fCenter.setCommandEnabled(HTMLCommands.IDCOPY, false);
        // Sets fMaxFontHeight from the starting fonts so wheel scrolling has a step before any
        // font is changed.
        recalculateLineHeight();
        
    }
    
    /**
     * Items are grouped as evaluate, open, help; back, forward, reload; then copy, with separators
     * between the groups.
     */
    private void createPopupMenu()
    {
        fBrowserPopupMenu = new MWMenu("", fCenter);
        fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.evalsel"),
                                      HTMLCommands.EVAL_SELECTION);
        fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.opensel"),
                                      HTMLCommands.OPEN_SELECTION);
        fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.helponsel"),
                                      HTMLCommands.HELP_SELECTION);
        fBrowserPopupMenu.addSeparator();
        fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.back"),
                                      HTMLCommands.GO_BACK);
        fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.forward"),
                                      HTMLCommands.GO_FORWARD);
        fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.reload"),
                                      HTMLCommands.RELOAD);
        fBrowserPopupMenu.addSeparator();
        fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.copy"),
                                      HTMLCommands.IDCOPY);
        fBrowserPopupMenu.attachTo(this);
    }
    
    /**
     * Runs a command only while fCenter reports it enabled; codes without a case, such as
     * VIEW_SOURCE and IDPRINT, do nothing.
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
                    this.reload();
                    break;
                    
                case HTMLCommands.EVAL_SELECTION:
                    doEvalSelection();
                    break;
                    
                case HTMLCommands.OPEN_SELECTION:
                    doOpenSelection();
                    break;
                    
                case HTMLCommands.HELP_SELECTION:
                    doHelpOnSelection();
                    break;
                    
                default:
                        
            }
        }
    }
    
    /**
     * Moving through history changes what back and forward can do, so the command states are
     * refreshed afterwards.
     */
    public void goForward()
    {
        super.goForward();
        enableDisableEvents();
    }
    
    public void goBack()
    {
        super.goBack();
        enableDisableEvents();
    }
    
    /**
     * Drops one trailing newline: "abc\n" becomes "abc", but a lone "\n" is kept because the
     * length must exceed 1.
     */
    public void doCopy()
    {
        String selected = getSelectedText(false);
        
        // Strip a trailing '\n' from the selection.
        if ((selected.length() > 1) && (selected.charAt(selected.length()-1) == '\n'))
        {
            selected = selected.substring(0, selected.length() - 1);
        }
        
        
        // On Unix the text becomes the X selection; elsewhere it goes to the system clipboard with
        // the selection itself as owner.
        if (PlatformInfo.isUnix())
        {
            XSelection.setSelection(selected);
        }
        else
        {
            StringSelection selection = new StringSelection(selected);
            getToolkit().getSystemClipboard().setContents(selection, selection);
            
            // Make sure that the manager knows.
            MWClipboardMonitor.dataPlacedOnClipboard();
        }
    }
    
    /**
     * Hands the selected text to MLServices to run as a command; enableDisableEvents enables this
     * only for a non-empty selection with MATLAB available.
     */
    public void doEvalSelection()
    {
        MLServices.executeCommand(getSelectedText(false));
    }
    
    /**
     * Calls MATLAB's open with the selected text as its single argument, output going to the
     * console; does nothing when MATLAB is unavailable.
     */
    public void doOpenSelection()
    {
        String filename = getSelectedText(false);
        
        Object [] args = new Object[1];
        args[0] = filename;
        
        if (Matlab.isMatlabAvailable())
        {
            fMatlab.fevalConsoleOutput("open", args, 1, null);
        }   
    }
    
    /**
     * Calls MATLAB's doc with the selected text as its single argument; does nothing when MATLAB
     * is unavailable.
     */
    public void doHelpOnSelection()
    {
        Object [] args = new Object[1];
        args[0] = getSelectedText(false);
        
        if (Matlab.isMatlabAvailable())
        {
            fMatlab.feval("doc", args, null);
        }
    }
    
        // The user requested a printout.
    public void doPrint()
    {
        // Requests a print job titled "HTML Browser" with no parent frame and prints the document
        // through it.
        PrintJob p = getToolkit().getPrintJob(null, "HTML Browser", null);
        printDoc(p, true);
    }

    
    /**
     * Each of the four listed characters is replaced by a space, so the returned text keeps the
     * selection's length.
     */
    public String getSelectedText(boolean isversion3)
    {
        String selection = "";
        
        try
        {
            selection = super.getSelectedText(isversion3);
        }
        catch (Exception e)
        {
             // Failures while reading the selection are ignored; an empty
             // selection is returned instead.
            if (e instanceof NullPointerException)
            {
                return selection;
            }
        }
        
        // hack (odd characters sometimes come out as selections)
        return selection.replace('\u00c3', ' ').replace('\u0082', ' ').replace('\u00c2', ' ').replace('\u00a0', ' ');
    }
    
    /**
     * Other platforms check for the popup on release instead, in mouseReleased.
     */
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
     * Command states are refreshed first, so a popup shown from this release reflects the
     * selection just made.
     */
    public void mouseReleased(MouseEvent e)
    {
        enableDisableEvents();
        
         // Releasing button 1 on unix copies the selection.
        if (PlatformInfo.isUnix() 
            && ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK))
        {
            doCopy();
        }
        else
        {
            // Any other release may open the popup if the platform reports it as a popup trigger.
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
     * Shows the menu at the event's position within its source, only for popup-trigger events
     * whose source is a Component.
     */
    private void processPopup(MouseEvent e) 
    {
        if (e.isPopupTrigger()) 
        {
            Object o = e.getSource(); 
            
            if (o instanceof java.awt.Component) 
            {
                fBrowserPopupMenu.show((Component)o, e.getX(), e.getY());
            }
        }
    }
    
    /**
     * Back and forward follow whether their history lists are non-empty; evaluate, open and help
     * need a non-empty selection and MATLAB, while Copy needs only the selection.
     */
    public void enableDisableEvents()
    {
        fCenter.setCommandEnabled(HTMLCommands.GO_BACK, 
                                  this.getBackHistory().size() != 0);
        fCenter.setCommandEnabled(HTMLCommands.GO_FORWARD, 
                                  this.getForwardHistory().size() != 0);
        
        boolean hasSelection = !getSelectedText(false).equals("");
        
        fCenter.setCommandEnabled(HTMLCommands.EVAL_SELECTION, hasSelection && Matlab.isMatlabAvailable());
        fCenter.setCommandEnabled(HTMLCommands.OPEN_SELECTION, hasSelection && Matlab.isMatlabAvailable());
        fCenter.setCommandEnabled(HTMLCommands.HELP_SELECTION, hasSelection && Matlab.isMatlabAvailable());
        fCenter.setCommandEnabled(HTMLCommands.IDCOPY, hasSelection);
        
    }
    
    /**
     * Scrolls only for unmodified turns, three lines per unit: amount 2 with fMaxFontHeight 15
     * adds 90 to y, and a negative amount subtracts.
     */
    public void mouseWheelTurned(int amount, int modifiers)
    {
        if (modifiers == 0)
        {
            java.awt.Point p = getScrollPosition();
            setScrollPosition(p.x, p.y + (amount * 3 * fMaxFontHeight));
        }
    }
    
    /**
     * The scroll step depends on the fonts, so it is recomputed after the change.
     */
    public void setFixedFont(java.awt.Font newfont)
    {
        super.setFixedFont(newfont);
        recalculateLineHeight();
    }
    
    /**
     * The scroll step depends on the fonts, so it is recomputed after the change.
     */
    public void setProportionalFont(java.awt.Font newfont)
    {
        super.setProportionalFont(newfont);
        recalculateLineHeight();
    }
    
    /**
     * Takes the larger height so one scroll line covers either font: heights 14 and 17 give 17.
     */
    private void recalculateLineHeight()
    {
        java.awt.FontMetrics propFM = getFontMetrics(getProportionalFont());
        java.awt.FontMetrics fixedFM = getFontMetrics(getFixedFont());
        fMaxFontHeight = Math.max(propFM.getHeight(), fixedFM.getHeight());
    }
    
}
