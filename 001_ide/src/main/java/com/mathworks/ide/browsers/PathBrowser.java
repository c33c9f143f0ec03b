/*
 * Builds a single path-editing window and makes this one object the listener for its buttons, its
 * list and the frame itself. Button presses reach actionPerformed by action command and are passed
 * on to the PathListbox, or open a folder dialog. The list sends status commands back through the
 * same method, which update the cursor, the button states and the save-on-close flag. A folder
 * picked in the dialog comes back as an action command holding a path and is prepended,
 * recursively or not. Closing, whether by button or by the window, may offer to save, then
 * disposes the frame and clears the static instance so the next getPathBrowser call builds a new
 * window.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.help.CSHelpTopicMap;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.help.HelpPrefs;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCenterLayout;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFolderBrowser;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ResourceBundle;

public class PathBrowser implements ActionListener, ItemListener, WindowListener {

  /**
   * The one live instance. The constructor sets it and closeMe clears it, so getPathBrowser reuses
   * it only while its window is open.
   */
  private static PathBrowser sThis;
  private static final Insets INSETS = new Insets(8, 8, 8, 8);

  private PathListbox fList;
  private MWButton fAdd;
  private MWButton fAddSubs;
  private MWButton fToTop;
  private MWButton fUp;
  private MWButton fRemove;
  private MWButton fDown;
  private MWButton fToBottom;
  private MWButton fRestore;
  private MWButton fSave;
  private MWButton fRevert;
  private MWButton fClose;
  private MWButton fHelp;
  private MWFrame  fFrame;

  private boolean fShowConfirmations = true;
  /**
   * Set when the list reports PATH_CHANGED and cleared on PATH_SAVED; closeMe offers to save only
   * while it is true.
   */
  private boolean fTrySaveOnExit = false;

  /**
   * Records which add button opened the folder dialog, because the chosen folder arrives later as
   * a separate action event; addPath reads it to choose a recursive or a single prepend.
   */
  private boolean fAddRecursive;
  private static ResourceBundle fRes =
    ResourceBundle.getBundle("com.mathworks.ide.browsers.resources.RES_PathBrowser");

  /**
   * Get an instance of this class.  If one already exists, bring its window to the front
   * and return it, otherwise create a new one and return that.
   * <P>
   * This is the way to instantiate a PathBrowser.  This code just ensures that no PathBrowser
   * objects already exist, and then instantiates one.
   */
  public static PathBrowser getPathBrowser() {
    if (sThis != null) {
      sThis.fFrame.toFront();
      return sThis;
    } else {
      // The constructor stores itself in sThis, so the returned object becomes the shared
      // instance.
      return new PathBrowser();
    }
  }

  private PathBrowser() {
    // Assigned before any component is built, so the instance is registered even while the window
    // is still being laid out.
    sThis = this;

    // frame
    fFrame = new MWFrame(fRes.getString("pathbrowser.title"));
    // Closing the frame goes through windowClosing to closeMe, so the save prompt and static
    // cleanup run there too, not only for the Close button.
    fFrame.addWindowListener(this);
    fFrame.setLocation(50,50);
    fFrame.setSize(500, 400);

    // panels
    MWPanel topPanel = new MWPanel(new GridLayout(0, 1, 0, 8));
    MWPanel rightPanel = new MWPanel(new GridLayout(0, 1, 0, 8));
    rightPanel.setInsets(INSETS);

    MWPanel bottomPanel = new MWPanel(new BorderLayout());
    bottomPanel.setInsets(INSETS);

    MWPanel buttonPanel1 = new MWPanel(new GridLayout(0,4,8,8));
    MWPanel buttonPanel2 = new MWPanel(new GridLayout(0,1,8,8));
    bottomPanel.add(buttonPanel1, BorderLayout.WEST);
    bottomPanel.add(buttonPanel2, BorderLayout.EAST);

    // list panel
    MWPanel listPanel = new MWPanel(new BorderLayout());
    listPanel.setInsets(INSETS);

    // text panel
    MWPanel textPanel = new MWPanel(new BorderLayout());
    textPanel.setInsets(INSETS);

    MWPanel boxTop   = new MWPanel(new MWCenterLayout(  0, 4,  0, 4));
    MWPanel boxRight = new MWPanel(new MWCenterLayout(  0, 4,  0, 4));

    // buttons
    fAdd   = new MWButton (fRes.getString("button.add"));
    fAdd.setEnabled(true);
    fAdd.addActionListener(this);
    fAdd.setActionCommand("Add");
    fAdd.setName("Add");

    fAddSubs = new MWButton(fRes.getString("button.addsubs"));
    fAddSubs.setEnabled(true);
    fAddSubs.addActionListener(this);
    fAddSubs.setActionCommand("AddSubs");
    fAddSubs.setName("AddSubs");

    fToTop = new MWButton (fRes.getString("button.top"));
    fToTop.addActionListener(this);
    fToTop.setActionCommand("Top");
    fToTop.setName("Top");

    fUp    = new MWButton (fRes.getString("button.up"));
    fUp.addActionListener(this);
    fUp.setActionCommand("Up");
    fUp.setName("Up");

    fRemove = new MWButton (fRes.getString("button.remove"));
    fRemove.addActionListener(this);
    fRemove.setActionCommand("Remove");
    fRemove.setName("Remove");

    fDown  = new MWButton (fRes.getString("button.down"));
    fDown.addActionListener(this);
    fDown.setActionCommand("Down");
    fDown.setName("Down");

    fToBottom = new MWButton (fRes.getString("button.bottom"));
    fToBottom.addActionListener(this);
    fToBottom.setActionCommand("Bottom");
    fToBottom.setName("Bottom");

    fClose = new MWButton( fRes.getString("button.close"));
    fClose.setEnabled(true);
    fClose.addActionListener(this);
    fClose.setActionCommand("Close");
    fClose.setName("Close");

    fRevert = new MWButton( fRes.getString("button.revert"));
    // Revert starts disabled; only an ENABLE_REVERSION command from the list turns it on, and
    // pressing it turns it off again.
    fRevert.setEnabled(false);
    fRevert.addActionListener(this);
    fRevert.setActionCommand("Revert");
    fRevert.setName("Revert");

    fSave = new MWButton( fRes.getString("button.save"));
    fSave.setEnabled(true);
    fSave.addActionListener(this);
    fSave.setActionCommand("Save");
    fSave.setName("Save");

    fRestore = new MWButton( fRes.getString("button.default"));
    fRestore.setEnabled(true);
    fRestore.addActionListener(this);
    fRestore.setActionCommand("Restore");
    fRestore.setName("Restore");

    fHelp = new MWButton( fRes.getString("button.help"));
    fHelp.setEnabled(true);
    fHelp.addActionListener(this);
    fHelp.setActionCommand("Help");
    fHelp.setName("Help");

    // disable buttons appropriately
    setOrderButtonsEnabled(false);

    // add buttons to panels
    topPanel.add(fAdd);
    topPanel.add(fAddSubs);
    rightPanel.add(fToTop);
    rightPanel.add(fUp);
    rightPanel.add(fRemove);
    rightPanel.add(fDown);
    rightPanel.add(fToBottom);
    buttonPanel2.add(fHelp);
    buttonPanel1.add(fSave);
    buttonPanel1.add(fClose);
    buttonPanel1.add(fRevert);
    buttonPanel1.add(fRestore);

    // text panel header label
    MWLabel immediateText = new MWLabel( fRes.getString("label.immediate"));
    textPanel.add(immediateText, BorderLayout.WEST);

    // the listbox
    fList = new PathListbox();

    // listeners
    fList.addItemListener(this);
    // The list is also an action source. actionPerformed tells its commands apart from button
    // commands by checking the event source, not the command text.
    fList.addActionListener(this);

    // shrink top box panel
    boxTop.add(rightPanel);

    // top panel
    boxRight.add(topPanel);
    MWPanel groupRight = new MWPanel(new BorderLayout());
    MWPanel stackRight = new MWPanel(new BorderLayout());
    groupRight.setInsets(INSETS);
    groupRight.add(boxRight,   BorderLayout.NORTH);
    groupRight.add(boxTop,     BorderLayout.CENTER);
    stackRight.add(new MWLabel(" "), BorderLayout.NORTH);
    stackRight.add(groupRight, BorderLayout.CENTER);

    // add these three panels
    fFrame.add(textPanel, BorderLayout.NORTH);
    fFrame.add(stackRight, BorderLayout.WEST);
    fFrame.add(bottomPanel, BorderLayout.SOUTH);

    // add the listbox and its label
    MWLabel uList = new MWLabel( fRes.getString("label.list"));
    listPanel.add( uList,   BorderLayout.NORTH);
    listPanel.add( fList, BorderLayout.CENTER);
    fFrame.add(listPanel, BorderLayout.CENTER);

    // show the window
    fFrame.setVisible(true);
  }

  /**
   * Enables the five ordering buttons only when the list reports a selection. The null check
   * covers calls made after closeMe has cleared fList.
   */
  private void resetOrderButtonsEnabled()
  {
    if (fList != null)
    {
      int item  = fList.getSelectedIndex();
      // -2 means no item is selected
      setOrderButtonsEnabled(item != -2);
    }
  }

  private void setOrderButtonsEnabled(boolean t)
  {
    fToTop.setEnabled(t);
    fUp.setEnabled(t);
    fRemove.setEnabled(t);
    fDown.setEnabled(t);
    fToBottom.setEnabled(t);
  }

  private void setSaveButtonEnabled(boolean t)
  {
    fSave.setEnabled(t);
  }

  /**
   * While busy, shows the wait cursor and disables the ordering buttons. When free, restores the
   * default cursor and derives those buttons from the current selection rather than enabling them
   * outright.
   */
  private void setBusyIndicators(boolean t)
  {
    Cursor aCursor;

    if (t)
    {
      aCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
      setOrderButtonsEnabled(false);
    }
    else
    {
      aCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      resetOrderButtonsEnabled();
    }
    fFrame.setCursor(aCursor);
  }

  public void actionPerformed(ActionEvent e)
  {
    String s = e.getActionCommand();
    if (s == null) return;
    // Commands from the list are status notices; anything else comes from a button or from the
    // folder dialog. A command from the list that matches none of these cases is ignored.
    if (e.getSource() == fList)
    {
      if (s.equals("BUSY_CURSOR"))
      {
        setBusyIndicators(true);
        return;
      }
      if (s.equals("FREE_CURSOR"))
      {
        setBusyIndicators(false);
        return;
      }
      if (s.equals("ENABLE_REVERSION"))
      {
        enableRevert();
        return;
      }
      if (s.equals("PATH_CHANGED"))
      {
        // The path now differs from what was saved, so Save is enabled and closing will offer to
        // save.
        fTrySaveOnExit = true;
        resetOrderButtonsEnabled();
        setSaveButtonEnabled(true);
        return;
      }
      if (s.equals("PATH_SAVED"))
      {
        fTrySaveOnExit = false;
        setSaveButtonEnabled(false);
        return;
      }
    }
    else
    {
      if (s.equals("Add"))
      {
        fAddRecursive = false;
        // Passes this as the listener, so the chosen folder comes back through actionPerformed.
        // Both add dialogs are anchored on fAdd.
        MWFolderBrowser.browseForFolder(fAdd, fRes.getString("dialog.add.title"), this);
        return;
      }
      if (s.equals("AddSubs"))
      {
        fAddRecursive = true;
        MWFolderBrowser.browseForFolder(fAdd, fRes.getString("dialog.addsubs.title"), this);
        return;
      }
      if (s.equals("Top"))
      {
        fList.prepend();
        return;
      }
      if (s.equals("Up"))
      {
        fList.promote();
        return;
      }
      if (s.equals("Remove"))
      {
        fList.remove();
        return;
      }
      if (s.equals("Down"))
      {
        fList.demote();
        return;
      }
      if (s.equals("Bottom"))
      {
        fList.append();
        return;
      }
      if (s.equals("Close"))
      {
        closeMe();
        return;
      }
      if (s.equals("Revert"))
      {
        // Revert is disabled before the list reverts; it is enabled again only by a later
        // ENABLE_REVERSION from the list.
        fRevert.setEnabled(false);
        fList.revertAllChanges();
        return;
      }
      if (s.equals("Save"))
      {
        // Save is disabled again only when the list answers with PATH_SAVED, not here.
        fList.save();
        return;
      }
      if (s.equals("Restore"))
      {
        fList.restoreDefaultPath();
        return;
      }
      if (s.equals("Help"))
      {
        HelpBrowser theBrowser = HelpBrowser.getHelpBrowser();
        // The help target is looked up by topic ID in a map file under the doc root. If that file
        // is absent, a fixed page under the MATLAB root is shown instead.
        File path = new File( HelpPrefs.getDocRoot(), "mapfiles");
        File map = new File(path, "matlab_env.map");    
        if (map.exists())
        { 
          CSHelpTopicMap cshelpTopicMap = new CSHelpTopicMap(map);
          String target = cshelpTopicMap.mapID("matlabenvironment_pathbrowser");
          theBrowser.setCurrentLocation(target);
        }
        else
        {
          theBrowser.setCurrentLocation("" + Matlab.matlabRoot() +
                                           "/toolbox/local/helperr.html");
        }
        return;
      }
      // a directory chosen in the folder dialog arrives as the action command
      if ((s.indexOf('/') != -1) ||
          (s.indexOf('\\') != -1) ||
          (s.indexOf(':') != -1))
      {
        // Any command containing a slash, backslash or colon is treated as a folder. For example,
        // C:\work matches on both the colon and the backslash. It is converted by toJavaPath and
        // then added.
        addPath(toJavaPath(s));
        return;
      }
    }
  }

  //-----------------------------------------------------------------------------
  //
  // Send the path to the listbox, if recursive add is checked, add recursively
  //
  //-----------------------------------------------------------------------------
  private void addPath(String path)
  {
    // fAddRecursive was set by whichever add button opened the dialog that produced this path.
    if (fAddRecursive)
    {
      fList.prependRecursively(path);
    }
    else
    {
      fList.prepend(path);
    }
  }

  /**
   * Shared by the Close button and windowClosing, so both paths prompt, dispose and clear the
   * instance the same way.
   */
  private void closeMe() {
    // Starts at a value other than Yes, so when confirmations are off nothing is saved. Only Yes
    // triggers a save.
    int mustSave = 2;

    if (fTrySaveOnExit) {
      if (fShowConfirmations) {
        MWAlert d = new MWAlert(fFrame,
                                fRes.getString("dialog.save.title"),//  String title
                                fRes.getString("dialog.save.message"),// String description
                                1 | 2);  // int buttonMask
        // The dialog's reply decides the save below; its result is only ever compared with YES.
        mustSave = d.getReply();
      }
      // Saving happens only when the path changed and the reply is YES. Any other reply, or
      // confirmations being off, closes without saving.
      if (mustSave == MWAlert.YES) fList.save();// save the path
    }
    // dispose of the frame
    fFrame.dispose();

    // break pointers
    fList = null;
    // Clearing sThis lets getPathBrowser build a fresh window next time. fList is also cleared,
    // which is why resetOrderButtonsEnabled checks for null.
    sThis = null;
  }

  private void enableRevert()
  {
    fRevert.setEnabled(true);
  }

  /**
   * Keeps this window's flag and the list's in step. It dereferences fList, so it must be called
   * while the window is open, before closeMe.
   */
  public void setShowConfirm(boolean t)
  {
    fShowConfirmations = t;
    fList.setShowConfirm(t);
  }

  /**
   * A selection change in the list re-derives which ordering buttons are usable.
   */
  public void itemStateChanged(ItemEvent e)
  {
    resetOrderButtonsEnabled();
  }

  public void windowActivated(WindowEvent w) {}
  public void windowDeactivated(WindowEvent w) {}
  public void windowIconified(WindowEvent w) {}
  public void windowDeiconified(WindowEvent w) {}
  public void windowOpened(WindowEvent w) {}
  /**
   * Routes the window's close box through the same save-and-cleanup logic as the Close button.
   */
  public void windowClosing(WindowEvent w)
  {
    closeMe();
  }
  public void windowClosed(WindowEvent w) {}

  /** 
   * Replace single quote characters in a String with two single quote
   * characters so that these quotes can be handled when the resulting String
   * is later used in a Matlab expression.
   */
  public static String quoteQuotes (String s)
  {
    // PathHandler.setPath wraps a path in a path('...') command; doubling single quotes keeps a
    // quote inside the path from ending that string literal.
    return StringUtils.quoteSingleQuotes(s);
  }

  /** 
   * Convert a String into a Java path.
   */
  public static String toJavaPath (String s)
  {
    // Used on every folder returned by the dialog before it reaches the list.
    return StringUtils.toJavaPath(s);
  }

  /** 
   * Convert a String formatted as a Java path back into a platform path.
   */
  public static String fromJavaPath (String s)
  {
    return StringUtils.fromJavaPath(s);
    
  }  

  /**
   * Opens a standalone window through the same singleton entry point.
   */
  public static void main(String[] args)
  {
    getPathBrowser();
  }
}
