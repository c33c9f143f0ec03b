/*
 * A main desktop window built on DTExternalFrame with a shared Edit toolbar. The constructor
 * builds a toolbar of Cut, Copy, Paste, Undo and Redo buttons bound to DTMenuBar's shared actions,
 * puts it at the north of the desk panel and gives the container ID 0. Each time the active client
 * changes, the buttons go back to the shared actions. If the client's component is a DTApplication
 * with a menu bar, the buttons are then rebound to the actions of matching Edit menu items.
 * Closing this window shuts down the whole desktop, and the frame stays open when its last client
 * leaves.
 */
package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class DTMainFrame extends DTExternalFrame
{
  protected MJToolBar fToolbar;
  protected MJButton  fCutButton;
  protected MJButton  fCopyButton;
  protected MJButton  fPasteButton;
  protected MJButton  fUndoButton;
  protected MJButton  fRedoButton;
  protected Desktop   fDesktop;


  public DTMainFrame(DTViewManager dtvm, String title)
  {
    super(dtvm, title);

    fDesktop = dtvm.getDesktop();
    // createToolbar also fills the five button fields that activeClientChanged and mergeToolbar
    // later rebind.
    fToolbar = createToolbar();

    super.fDeskPanel.add(fToolbar, BorderLayout.NORTH);

    super.fDTContainer.setContainerID(0);
  }


  /**
   * Each client gets its own menu bar, tied to the desktop, that client and this frame, and filled
   * by populate before it is returned.
   */
  protected DTMenuBar createDTMenubar(DTClient dtc)
  {
    DTMenuBar dtmb = new DTMenuBar(super.fdtvm.getDesktop(), dtc, this);

    dtmb.populate();

    return dtmb;
  }

  /*
   * This frame is not destroyed with its last client.
   */
  boolean destroyOnLastClient()
  {
    return false;
  }

  /*
   * Overrides DTExternalFrame's shutdown behavior with nothing.
   */
  protected void shutdownFrame()
  {
  }

  /*
   * No drag listener is added on a main frame.
   */
  protected void addDragListener()
  {
  }

  /*
   * The main frame does not show client titles.
   */
  void updateClientTitle(String title)
  {
  }

  /**
   * Closing the main window shuts down the desktop rather than only this frame, and passes back
   * the result of that shutdown.
   */
  public int closeWindow()
  {
    return fDesktop.shutdownDesktop();
  }


  protected MJToolBar createToolbar()
  {
    MJToolBar toolbar = new MJToolBar();

    // The buttons appear in the order of these calls: Cut, Copy, Paste, Undo, Redo.
    fCutButton   = (MJButton) toolbar.add(DTMenuBar.sCutAction  );
    fCopyButton  = (MJButton) toolbar.add(DTMenuBar.sCopyAction );
    fPasteButton = (MJButton) toolbar.add(DTMenuBar.sPasteAction);
    fUndoButton  = (MJButton) toolbar.add(DTMenuBar.sUndoAction );
    fRedoButton  = (MJButton) toolbar.add(DTMenuBar.sRedoAction );

    return toolbar;
  }


  public void activeClientChanged(DTClient dtc)
  {
    Action mja = null;


    super.activeClientChanged(dtc);

    // With a null client, the buttons keep whatever actions they were last given.
    if (dtc != null)
    {
      // Resetting first means an action merged from the previous client's menu bar does not stay
      // bound when the new client has no matching item.
      fCutButton.setAction(DTMenuBar.sCutAction);
      fCopyButton.setAction(DTMenuBar.sCopyAction);
      fPasteButton.setAction(DTMenuBar.sPasteAction);
      fUndoButton.setAction(DTMenuBar.sUndoAction);
      fRedoButton.setAction(DTMenuBar.sRedoAction);

      Component xComponent = dtc.getClientComponent();

      if (xComponent != null && xComponent instanceof DTApplication)
      {
        JMenuBar jmb = ((DTApplication) xComponent).getMenuBar();

        if (jmb != null)
          mergeToolbar(jmb);
      }
    }
  }

  protected void mergeToolbar(JMenuBar jmb)
  {
    /*
     * Scan the JMenuBar's Edit menu and bind the actions of matching menu
     * items to the toolbar buttons.
     */
    for (int i = 0; i < jmb.getMenuCount(); i++)
    {
      JMenu jm = jmb.getMenu(i);

      // Menus are matched by their visible text against the localized Edit label run through
      // exciseAmpersand, and every menu whose text matches is scanned.
      if (jm.getText().equals(MJUtilities.exciseAmpersand(Desktop.sRes.getString("menu.Edit"))))
      {
        /*
         * We're interested in replacing Cut, Copy, Paste, Undo and Redo.
         */
        Action mja = null;


        for (int j = 0; j < jm.getItemCount(); j++)
        {
          AbstractButton cItem = jm.getItem(j);

          mja = null;

          // Separators, for which JMenu.getItem returns null, and non-MJMenuItem entries are
          // skipped. An item matching none of the five labels changes nothing, and if two items
          // share a label, the later one wins.
          if (cItem instanceof MJMenuItem)
          {
            mja = ((MJMenuItem) cItem).getAction();

            if (cItem.getText().equals(MJUtilities.exciseAmpersand(MJUtilities.intlString("action.Cut"))))
              fCutButton.setAction(mja);
            else if (cItem.getText().equals(MJUtilities.exciseAmpersand(MJUtilities.intlString("action.Copy"))))
              fCopyButton.setAction(mja);
            else if (cItem.getText().equals(MJUtilities.exciseAmpersand(MJUtilities.intlString("action.Paste"))))
              fPasteButton.setAction(mja);
            else if (cItem.getText().equals(MJUtilities.exciseAmpersand(MJUtilities.intlString("action.Undo"))))
              fUndoButton.setAction(mja);
            else if (cItem.getText().equals(MJUtilities.exciseAmpersand(MJUtilities.intlString("action.Redo"))))
              fRedoButton.setAction(mja);
          }
        }
      }
    }
  }
}
