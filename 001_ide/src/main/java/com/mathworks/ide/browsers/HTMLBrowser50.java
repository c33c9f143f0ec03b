/*
 * Wraps a StormBase renderer placed into a given panel, with a right-click menu of back, forward,
 * reload, copy and evaluate commands routed through an MWCommandCenter. Rendering and navigation
 * all target a single viewport named "Help". The popup is attached to, and listens on, the
 * container panel rather than the browser object. Mouse press or release, depending on the
 * platform code, leads to processPopup, which shows the menu for a popup trigger, and doCommand
 * dispatches only enabled commands. main builds a standalone frame, renders into its panel and
 * loads a fixed page.
 */
package com.mathworks.ide.browsers;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;

import ice.storm.StormBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class HTMLBrowser50 
    extends StormBase 
    implements MouseListener, 
        MWCommandTarget
    {

  //==============================================================================
  // CONSTANTS:

  // opcodes
  public static final int GO_BACK           = 1;
  public static final int GO_FORWARD        = 2;
  public static final int RELOAD            = 3;
  public static final int EVAL_SELECTION    = 4;
  
  /**
   * This name is passed to renderContent, goBack and goForward, so loading and navigation all act
   * on the same viewport.
   */
  private static final String sViewportName = "Help";

  //==============================================================================
  // MEMBERS:

  private MWMenu fBrowserPopupMenu;
  private MWCommandCenter fCenter;
  private MWPanel fContainer;

  //==============================================================================
  // CONSTRUCTORS:

  public HTMLBrowser50() {
    // The default constructor supplies its own BorderLayout panel and, through the null parent,
    // its own command center.
    this(new MWPanel(new BorderLayout()), null);
  }

  //==============================================================================
  public HTMLBrowser50(
      MWPanel container,
      MWCommandCenter parentCenter) 
    {
    super();
    // fContainer must be set before createPopupMenu, because the menu attaches to it.
    fContainer = container;
    if (parentCenter != null) {
      fCenter = parentCenter;
    } else {
      fCenter = new MWCommandCenter(this);
    }

    createPopupMenu();

    this.setContainer(container);
    ((java.awt.Component)container).addMouseListener(this);
  }

  //==============================================================================
  // PUBLIC METHODS:

  /** Loads the requested location into the main view. */
  public void gotoLocation(
      String location) 
    {
    renderContent(location, null, sViewportName);
  }

  /** Not tracked; always empty. */
  public String getCurrentLocation() {
    return "";
  }

  //==============================================================================
  // ACCESSORS:

  //==============================================================================
  /** History is not tracked; always empty. */
  public Vector getBackHistory() {
    return new Vector();
  }

  //==============================================================================
  /** History is not tracked; always empty. */
  public Vector getForwardHistory() {
    return new Vector();
  }

  //==============================================================================
  /** Go to the previous link in the history list. */
  public void goBack() {
    // Delegates to StormBase's viewport-specific overload with the shared viewport name.
    goBack(sViewportName);
  }

  //==============================================================================
  /** Go to the next link in the history list. */
  public void goForward() {
    goForward(sViewportName);
  }

  //==============================================================================
  /** Not supported; does nothing. */
  public void reload() {
  }
  
  //==============================================================================
  /** Not supported; always returns -1. */
  public int search(
      int direction, 
      String searchstring, 
      boolean ignoreCase) 
    {
    return -1;
  }

  /*** PRIVATE METHODS **/
    
  private void createPopupMenu() {
    fBrowserPopupMenu = new MWMenu("", fCenter);
    // Menu labels are literal strings, not loaded from a resource bundle.
    fBrowserPopupMenu.addMenuItem("Back", HTMLBrowser50.GO_BACK);
    fBrowserPopupMenu.addMenuItem("Forward", HTMLBrowser50.GO_FORWARD);
    fBrowserPopupMenu.addMenuItem("Reload", HTMLBrowser50.RELOAD);
    fBrowserPopupMenu.addSeparator();
    // -204 is the copy command id, matched by the first case in doCommand.
    fBrowserPopupMenu.addMenuItem("Copy", -204);
    fBrowserPopupMenu.addSeparator();
    fBrowserPopupMenu.addMenuItem("Evaluate Selection", HTMLBrowser50.EVAL_SELECTION);
    fBrowserPopupMenu.attachTo(fContainer);
  }

  //==============================================================================
  // PUBLIC METHODS:

  //==============================================================================
  public void doCommand(int menuID) {
    // enableDisableEvents changes no state, so whatever enablement the command center holds
    // decides which commands run.
    if (fCenter.getCommandEnabled(menuID)) {      
      switch (menuID) {

        case -204: // copy
        doCopy();
        break;
                
        case HTMLBrowser50.EVAL_SELECTION:
        doEvalSelection();
        break;
                
        case HTMLBrowser50.GO_BACK:
        goBack();
        break;
                
        case HTMLBrowser50.GO_FORWARD:
        goForward();
        break;
                
        case HTMLBrowser50.RELOAD:
        reload();
        break;
      }
    }
  }

  //==============================================================================
  public void doCopy() {
  }
    
  //==============================================================================
  public void doEvalSelection() {
  }


  //==============================================================================
  public void mousePressed(MouseEvent e) {
    // Press is handled on platform code 2 and release elsewhere, so each click reaches
    // processPopup once.
    if (PlatformInfo.getPlatform() == 2) {
      processPopup(e);
    }
  }
        
  //==============================================================================
  public void mouseClicked(MouseEvent e) {}
    
  //==============================================================================
  public void mouseReleased(MouseEvent e) {
    if(PlatformInfo.getPlatform() != 2) {
      processPopup(e);
    }
  }

  //==============================================================================
  public void mouseEntered(MouseEvent e) {}
  //==============================================================================
  public void mouseExited(MouseEvent e) {}

  //==============================================================================
  // PRIVATE METHODS:

  //==============================================================================
  private void processPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      Object source = e.getSource();
      if (source instanceof Component) {
        Component comp = (Component)source;
        // Enablement is refreshed before the menu appears, as in the other browser's flow.
        enableDisableEvents();
        fBrowserPopupMenu.show(comp, e.getX(), e.getY());
      }
    }
  }

  //==============================================================================
  private void enableDisableEvents() 
    {
  }


  /**
   * Standalone entry point: the frame's content pane is also the browser's container, so rendered
   * content appears in the frame.
   */
  public static void main(String[] args) {
    MWFrame frame = new MWFrame("MATLAB Help Browser");
    MWPanel fContentPane = new MWPanel(new BorderLayout());
        
    HTMLBrowser50 browser = new HTMLBrowser50(fContentPane, null);

    frame.add(fContentPane, "Center");
    frame.setLocation(20,40);
    frame.setSize(900, 700);
    frame.setVisible(true); 
    // The window listener is added after the frame is already visible.
    frame.addWindowListener(new MWWindowActivater(frame));
        
    // Loads a fixed location into the shared viewport once the frame is shown.
    browser.gotoLocation("file://localhost//helpserver.example/R12/nightly/help/techdoc/basics/basics.html");
  }
}
