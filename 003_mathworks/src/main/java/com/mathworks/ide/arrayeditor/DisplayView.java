package com.mathworks.ide.arrayeditor;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XSelection;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * DisplayView is different from most of the views.
 *
 * This view shows a variable's data using
 * Matlab's  'disp()' method.
 */


public class DisplayView extends MWTextArea implements IVariableViewer {
  /**
   * Receives the result of the disp() evaluation. It shows the text, colored by success, and then
   * has the parent swap this viewer in.
   */
  class VarNameCO implements CompletionObserver {
    private VariableView fParent;

    public VarNameCO(VariableView parent) {
      fParent = parent;
    }

    public void completed(int status, Object result) {
      // Kept when the result is not a String, so the area never shows stale text.
      String toReturn = sDefaultErrorMessage;

      if(successful(status)) {
        setForeground(Color.black);
      } else {
        // Set the color...
        setForeground(GeneralPrefsColorPanel.getErrorHighlightingStyle().getForeground());
      }

      if(result instanceof String) {
        toReturn = (String)result;
      }

      setText(toReturn);
      // Tell the parent to set in the new view so the screen is updated.
      if(fParent != null) {
        // fThis is the outer DisplayView. Plain this here would be the observer.
        fParent.showVariableViewer(fThis);
      }
    }
  }

  /**
   * Any execution status other than 0 means the evaluation reported an error.
   */
  private static final boolean successful(int errors) {
    if (Matlab.getExecutionStatus(errors) != 0)
      return false;
    else
      return true;
  }
  // The default error message.
  private static final String sDefaultErrorMessage = ArrayViewUtils.getResource("status.Error");
  private Matlab fMatlab;
  String fVarName;

  public DisplayView(String varName) {
    fMatlab = new Matlab();
    fVarName = varName;
    // Set the component name
    this.setName("DisplayView");
    // Set the color mode of the view
    this.getView().setColorMode(2);
    // Make the text area not editable
    this.setEditable(false);
    // Create a mouse adapter for popping up the menu, only for the Text Area
    addMouseListener(
      new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          // Both press and release are checked because platforms differ on which event is the
          // popup trigger.
          processPopupIfNecessary(e);
        }

        public void mouseReleased(MouseEvent e) {
          processPopupIfNecessary(e);
        }
      }
    );
  }

  // Implementation of IVariableViewer
  private DisplayView fThis = this;

  /**
   * With no parent the text is updated but no viewer swap is requested.
   */
  public void fetchNewData() {
    fetchNewData(null);
  }

  public void fetchNewData(VariableView parent) {
    // Make the call.
    String req = new StringBuffer("disp(").append(fVarName).append(");").toString();
    // The text is replaced in VarNameCO.completed once the evaluation reports back.
    fMatlab.eval(req, new VarNameCO(parent));
  }

  public void commitEditingCell() {
  }

  public boolean isCopyable() {
    // An empty selection leaves nothing to copy, so doCopy does nothing.
    if ((this).getSelText().length() <= 0) {
      return false;
    } else {
      return true;
    }
  }

  public void doCopy() {
    if(isCopyable()) {
      String selString = this.getSelText();

      // If this is unix, and not OS X put it aside for use in tables,
      // otherwise put it on the clipboard
      if ((com.mathworks.util.PlatformInfo.isUnix()) && !(com.mathworks.util.PlatformInfo.isMacintosh()))
        XSelection.setSelection(selString);
      else {
        StringSelection stringSelection = new StringSelection(selString);
        Clipboard clipboard = this.getToolkit().getSystemClipboard();
        // A null owner means no notification when other content replaces this selection.
        clipboard.setContents(stringSelection, null);
      }
    }
  }

  public boolean isPastable() {
    // The display is read-only, so paste, cut, delete and item insert or delete are all no-ops.
    return false;
  }

  public void doPaste() {

  }

  public boolean isCutable() {
    return false;
  }

  public void doCut() {

  }

  public boolean isDeletable() {
    return false;
  }

  public void doDelete() {

  }

  public void doSelectAll() {
    this.selectAll();
  }

  public void doInsertItems() {

  }

  public void doDeleteItems() {

  }

  // Function that sets the variable name on the current view
  void setVariableName(String varName) {
    fVarName = varName;
  }

  final void processPopupIfNecessary(MouseEvent e) {
    if (e.isPopupTrigger()) {
      Object source = e.getSource();
      if (source instanceof Component) {
        // A fresh menu is built on each trigger. Without a command center, fPopupMenu keeps its
        // earlier value, which is null until one was built.
        createPopupMenu();
        if (fPopupMenu != null) {
          fPopupMenu.show((Component)source, e.getX(), e.getY());
        }
      }
    }
  }

  /*
    Popup menu support...
  */

  private MWMenu fPopupMenu;
  private MWCommandCenter fCommandCenter;

  public void setCommandCenter(MWCommandCenter cc) {
    fCommandCenter = cc;
  }

  private void createPopupMenu() {
    if (fCommandCenter != null) {
      fPopupMenu = new MWMenu("", fCommandCenter);

      fPopupMenu.addMenuItem("Cut", 900);
      fPopupMenu.addMenuItem("Copy", 910);
      fPopupMenu.addMenuItem("Paste", 920);

      fPopupMenu.attachTo(this);
    }
  }
}
