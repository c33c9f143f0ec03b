/*
 * Adds a right-click menu to an HTML browser component, with commands that act on the selected
 * text (copy, run as a command, open, look up docs) or move through history. Commands go through
 * an MWCommandCenter, either one passed in or the browser's own. doCommand runs a command only
 * while it is enabled, and enableDisableEvents, called on each mouse release, sets enablement from
 * the history sizes, whether text is selected, and Matlab.isMatlabAvailable(). On Unix, the static
 * block initializes an X selection manager once, and copies go to the X selection instead of the
 * system clipboard. A middle-button release there copies directly instead of checking for a popup.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XSelection;

import ice.htmlbrowser.Browser;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

public class HTMLBrowser extends Browser implements MouseListener, MWCommandTarget{

  // opcodes
  public static final int GO_BACK           = 1;
  public static final int GO_FORWARD        = 2;
  public static final int RELOAD            = 3;
  public static final int EVAL_SELECTION    = 4;
  public static final int OPEN_SELECTION    = 5;
  public static final int HELP_SELECTION    = 6;
  
  private MWMenu fBrowserPopupMenu;
  private MWCommandCenter fCenter;
  /**
   * Used by doOpenSelection and doHelpOnSelection for their feval calls. It is built with its own
   * MWLooper.
   */
  private Matlab      fMatlab = new Matlab(new MWLooper("HTMLBrowser"));

  static {
    // Runs once when the class loads, before any instance can copy to the X selection.
    if (PlatformInfo.isUnix()) {
      XSelection.initXSelectionManager();
    }
  }
  // Resource Bundle
  private static final String RESDIR="com.mathworks.ide.browsers.resources.";
  private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR+"RES_HTMLBrowser");

  public HTMLBrowser() {
    this(null);
  }
    
  public HTMLBrowser(MWCommandCenter parentCenter) {
    super();
    // With a parent center, enablement and commands are shared with the parent; otherwise this
    // browser is the target of its own center.
    if (parentCenter != null) {
      fCenter = parentCenter;
    } else {
      fCenter = new MWCommandCenter(this);
    }
    createPopupMenu();
    addMouseListener(this);
    // The selection commands and copy start disabled until enableDisableEvents sees selected text.
    // Back, forward and reload are not set here.
    fCenter.setCommandEnabled(EVAL_SELECTION, false);
    fCenter.setCommandEnabled(OPEN_SELECTION, false);
    fCenter.setCommandEnabled(HELP_SELECTION, false);
    // 910 is the copy command id, the same value that doCommand matches and createPopupMenu
    // registers.
    fCenter.setCommandEnabled(910, false);
  }

  private void createPopupMenu() {
    fBrowserPopupMenu = new MWMenu("", fCenter);
    fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.evalsel"),HTMLBrowser.EVAL_SELECTION);
    fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.opensel"),HTMLBrowser.OPEN_SELECTION);
    fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.helponsel"),HTMLBrowser.HELP_SELECTION);
    
    fBrowserPopupMenu.addSeparator();
    fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.back"),HTMLBrowser.GO_BACK);
    fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.forward"),HTMLBrowser.GO_FORWARD);
    fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.reload"),HTMLBrowser.RELOAD);
    fBrowserPopupMenu.addSeparator();
    fBrowserPopupMenu.addMenuItem(sRes.getString("htmlbrowser.copy"),910);
    fBrowserPopupMenu.attachTo(this);
  }

  public void doCommand(int menuID) {
    // Enablement gates every command, so a menu item or caller cannot run a disabled action.
    if (fCenter.getCommandEnabled(menuID)) {      
      switch (menuID) {

      case 910: // copy
        doCopy();
        break;
                
      case HTMLBrowser.EVAL_SELECTION:
        doEvalSelection();
        break;
                
      case HTMLBrowser.OPEN_SELECTION:
        doOpenSelection();
        break;
                
      case HTMLBrowser.HELP_SELECTION:
        doHelpOnSelection();
        break;
                
      case HTMLBrowser.GO_BACK:
        goBack();
        break;
                
      case HTMLBrowser.GO_FORWARD:
        goForward();
        break;
                
      case HTMLBrowser.RELOAD:
        reload();
        break;
      }
    }
  }

  public void doCopy() {
    String selectedText = getSelectedText(false);
    // Drops a single trailing newline only when the text has more than one character. "x\n"
    // becomes "x", but a lone "\n" is copied as it is.
    if(selectedText.length() > 1) {
      if(selectedText.charAt(selectedText.length()-1) == '\n') {
        selectedText = selectedText.substring(0,selectedText.length()-1);
      }
    }

    if(PlatformInfo.isUnix()) {
      XSelection.setSelection(selectedText);
    } else {
      StringSelection transferSelection = new StringSelection(selectedText);
      Toolkit tk = getToolkit();
      Clipboard cb = tk.getSystemClipboard();
      cb.setContents(transferSelection, transferSelection);
      MWClipboardMonitor.dataPlacedOnClipboard();                
    }
  }
    
  public void doEvalSelection() {
    String selectedText = getSelectedText(false);
    // No empty-selection check happens here; through doCommand, enableDisableEvents keeps this
    // disabled while nothing is selected.
    MatlabCommandWidget.executeCommand(selectedText);
  }

  public void doOpenSelection() {
    String selectedText = getSelectedText(false);
    Object[] args = new Object[1];
    args[0] = selectedText;
    // When Matlab.isMatlabAvailable() is false, nothing happens and no message is shown. nout
    // requests one output from "open".
    if (Matlab.isMatlabAvailable()) {
      int nout = 1;
      fMatlab.fevalConsoleOutput( "open", args, nout, null);
    }
  }

  public void doHelpOnSelection() {
    Object[] args = new Object[1];
    args[0] = getSelectedText(false);
    if (Matlab.isMatlabAvailable()) {
      fMatlab.feval( "doc", args, null);
    }
  }


  /**
   * Every exception from the superclass ends with "": a NullPointerException returns at once, and
   * any other leaves the empty default to pass through the replacements. Four specific characters
   * in the selection are each replaced with a space.
   */
  public String getSelectedText(boolean preserveLineBreaks) {
    String selectedText = "";
    try {
      selectedText = super.getSelectedText( preserveLineBreaks );
    } catch (Exception e) {
      if ( e instanceof NullPointerException ) {
	return selectedText;
      }
    }

    return selectedText.replace('\u00C3', ' ').
                        replace('\u0082', ' ').
                        replace('\u00C2', ' ').
                        replace('\u00A0', ' ');
  }

  public void mousePressed(MouseEvent e) {
    // On platform code 2 a press can show the popup, using the enablement set at the previous
    // release.
    if (PlatformInfo.getPlatform() == 2) {
      processPopup(e);
    }
  }
        
  public void mouseClicked(MouseEvent e) {}
    
  public void mouseReleased(MouseEvent e) {
    // Enablement is refreshed before any popup, so the menu reflects the current selection and
    // history.
    enableDisableEvents();
    if(PlatformInfo.isUnix() && 
       ((e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK)) {
      doCopy();
    } else {
      processPopup(e);      
    }
  }

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  private void processPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      Object source = e.getSource();
      // Only a Component source can anchor the popup, so other sources show nothing.
      if (source instanceof Component) {
        fBrowserPopupMenu.show((Component)source, e.getX(), e.getY());
      }
    }
  }

  /**
   * Back and forward follow whether their history lists are empty. The three selection commands
   * need non-empty selected text and Matlab.isMatlabAvailable(); copy needs only the selected
   * text.
   */
  public void enableDisableEvents() {
  
    if (getBackHistory().size() == 0) {
      fCenter.setCommandEnabled(HTMLBrowser.GO_BACK, false);
    } else {
      fCenter.setCommandEnabled(HTMLBrowser.GO_BACK, true);
    }
  
    if (getForwardHistory().size() == 0) {
      fCenter.setCommandEnabled(HTMLBrowser.GO_FORWARD, false);
    } else {
      fCenter.setCommandEnabled(HTMLBrowser.GO_FORWARD, true);
    }
  
    boolean enableSelection = true;
    String selectedText = getSelectedText(false);
    if (selectedText.equals("")) {
      enableSelection = false;
    }
  
    fCenter.setCommandEnabled(HTMLBrowser.EVAL_SELECTION, enableSelection && (Matlab.isMatlabAvailable()));
    fCenter.setCommandEnabled(HTMLBrowser.OPEN_SELECTION, enableSelection && (Matlab.isMatlabAvailable()));
    fCenter.setCommandEnabled(HTMLBrowser.HELP_SELECTION, enableSelection && (Matlab.isMatlabAvailable()));
    fCenter.setCommandEnabled(910, enableSelection);
  }
}
