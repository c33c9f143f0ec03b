/*
 * Builds the preferences panel for the current-directory history size and the file browser display
 * options, and holds the committed values in static fields that are read from Prefs when the class
 * loads. createPrefsPanel builds a panel and keeps it in a static field. commitPrefsChanges later
 * has that panel read its own controls, write any changed values to Prefs and to the static
 * fields, and tell FileBrowser to redraw its columns when a column setting changed. The static
 * getters return the cached values, so they only reflect changes after a commit.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.ide.widgets.CwdDisplay;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class CurrentDirectoryPrefs extends MWPanel
{
 
  /**
   * Joined, these two constants spell the Prefs key used below for the history size,
   * "CurrentDirectoryNumDirectoriesToSave".
   */
  public static final String CURRENT_DIRECTORY = "CurrentDirectory";
  public static final String NUM_DIRECTORIES_TO_SAVE = "NumDirectoriesToSave";

  /**
   * Each cached value falls back to its default when no pref is stored: a history of 20
   * directories, three columns shown, and the comment block hidden.
   */
  private static int sNumDirToSave = Prefs.getIntegerPref("CurrentDirectoryNumDirectoriesToSave", 20);
  private static boolean sShowFileTypes = Prefs.getBooleanPref("FileBrowserShowFileTypes", true);
  private static boolean sShowLastModified = Prefs.getBooleanPref("FileBrowserShowLastModifiedDates", true);
  private static boolean sShowDescriptions = Prefs.getBooleanPref("FileBrowserShowDescriptions", true);
  private static boolean sShowCommentBlock = Prefs.getBooleanPref("FileBrowserShowCommentBlock", false);

  //////////////////////////////
  // Internal class listeners 
  //////////////////////////////
  private class ClearHistoryButtonListener implements ActionListener {

    /**
     * getFrame comes from the enclosing panel, which is why this listener is an inner class rather
     * than a static one.
     */
    public void actionPerformed(ActionEvent event)
    {
      // Ask for confirmation before clearing the directory history
      MWAlert alert = new MWAlert(getFrame(),
				  sRes.getString("pref.ClearDirectories.title"), 
				  sRes.getString("pref.ClearDirectories.message"),
				  MWAlert.BUTTONS_YESNO);
      // The history is cleared only on Yes. Any other reply leaves the saved directories as they
      // were.
      if (alert.getReply() == MWAlert.YES)
        CwdDisplay.clearCwdDisplays();
    }
  }

  /////////////////////////////////////////
  // Specialized combo/spinner, for sizing
  /////////////////////////////////////////
  private static class MyComboSpinner extends MWComboSpinnerInt {
    /**
     * Kept only so getPreferredSize can borrow the height of the panel's Clear History button.
     */
    private CurrentDirectoryPrefs owner;

    public MyComboSpinner(CurrentDirectoryPrefs owner, int initialValue, 
							int minimumValue, int maximumValue) {
      super(initialValue, minimumValue, maximumValue);
      this.owner = owner;
      // The font is set here, in the constructor, so that the size the spinner reports is based on
      // this font.
      super.setFont(new Font("Dialog", Font.PLAIN, 12));
    }

    /**
     * Keeps the spinner's own preferred width but uses the button's height, so both controls in
     * the history row line up. This needs owner.fClearButton to exist before layout asks for
     * sizes, and the constructor creates the button before the spinner.
     */
    public Dimension getPreferredSize() {
      Dimension dim = super.getPreferredSize();
      dim.height = owner.fClearButton.getPreferredSize().height;
      return(dim);
    }

  }

  // Current panel instance, whose values are saved on commit
  private static CurrentDirectoryPrefs sPrefsPanel = null;

  //////////////////////////////
  // Class members
  //////////////////////////////

  // documentation source group
  private MWExclusiveGroup fDocSourceGroup;

  // comboboxes
  private MWCombobox fLocalCombobox;
  private MWCombobox fCdromCombobox;
  private MWCombobox fWebCombobox;

  // checkboxes
  private MWCheckbox fLocalCheckbox;
  private MWCheckbox fCdromCheckbox ;
  private MWCheckbox fWebCheckbox;
  private MWCheckbox fAutosyncCheckbox;

  // PDF input field
  private MWTextField fPdfInputField;

  // for tracking change
  private boolean fResult;
  private String fCurrentLocalDir;
  private String fCurrentCdromDir;
  private String fCurrentWebDir;
  private String fCurrentDocRoot;
  private String fCurrentDocRootInDialog;
  private boolean fCurrentAutosyncPref;

  // history size spinner and clear history button
  private MyComboSpinner fComboSpinner;
  private MWButton fClearButton;

  // display option checkboxes
  private MWCheckbox fShowFileTypes;
  private MWCheckbox fShowLastModified;
  private MWCheckbox fShowDescriptions;
  private MWCheckbox fShowCommentBlock;

  // resource bundle
  private static final String RESDIR = "com.mathworks.ide.browsers.resources.";
  /**
   * Loaded once when the class loads. Every label comes from this bundle, and getString throws
   * MissingResourceException if a key is absent.
   */
  private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_CurrentDirectory");

  //////////////////////////////////////////////////////////////////////
  // Constructor: Builds the preferences panel.
  //////////////////////////////////////////////////////////////////////
  private CurrentDirectoryPrefs() {

    // nested panel creation 
    MWLabel label = new MWLabel(sRes.getString("pref.SaveMostRecent"));
    label.setName("SaveMostRecent");
    MWLabel dirlabel = new MWLabel(sRes.getString("pref.Directories"));
    dirlabel.setName("Directories");
    fClearButton = new MWButton(sRes.getString("pref.ClearHistory"));
    fClearButton.setName("ClearHistory");
    fClearButton.addActionListener(new ClearHistoryButtonListener());
    // The spinner starts at the stored history size and only allows values from 0 to 50. It is
    // created after fClearButton because its preferred size reads that button.
    fComboSpinner = new MyComboSpinner(this, sNumDirToSave, 0, 50);

    // Create the left and right sides of the history box
    MWPanel leftpanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
    leftpanel.add(label);
    leftpanel.add(fComboSpinner);
    leftpanel.add(dirlabel);
    MWPanel rightpanel  = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
    rightpanel.add(fClearButton);

    // Settings Panel For Browser History
    MWGroupbox settingsPanel = new MWGroupbox
      (sRes.getString("pref.History"), 0);
    settingsPanel.setName("History");
    settingsPanel.setLayout(new BorderLayout(5,5));
    settingsPanel.setMargins(new java.awt.Insets(5,5,5,5));
    // The label, spinner and second label sit together on the left, and the Clear History button
    // is pushed to the right edge.
    settingsPanel.add(leftpanel, BorderLayout.WEST);
    settingsPanel.add(rightpanel, BorderLayout.EAST);
    
    // File Browser options
    fShowLastModified = new MWCheckbox
      (sRes.getString("pref.ShowLastModifiedDate"), 
       sShowLastModified);
    fShowLastModified.setName("ShowLastModifiedDate");
    fShowFileTypes = new MWCheckbox
      (sRes.getString("pref.ShowFileTypes"),
       sShowFileTypes);
    fShowFileTypes.setName("ShowFileTypes");
    fShowDescriptions = new MWCheckbox
      (sRes.getString("pref.ShowMFileDescriptions"),
       sShowDescriptions);
    fShowDescriptions.setName("ShowMFileDescriptions");
    fShowCommentBlock = new MWCheckbox
      (sRes.getString("pref.ShowMFileComments"),
       sShowCommentBlock);
    fShowCommentBlock.setName("ShowMFileComments");

    // Plus Display Settings
    MWGroupbox displayPanel = new MWGroupbox
      (sRes.getString("pref.BrowserDisplayOptions"), 0);
    displayPanel.setName("BrowserDisplayOptions");
    // One column of four rows, one for each checkbox, with a 10-pixel gap between rows.
    displayPanel.setLayout(new GridLayout(4, 1, 0, 10));
    displayPanel.add(fShowFileTypes);
    displayPanel.add(fShowLastModified);
    displayPanel.add(fShowDescriptions);
    displayPanel.add(fShowCommentBlock);
    
    // Lay it all out
    VertFlowLayout layout = new VertFlowLayout(3, 10, 10);
    layout.setMaximizeHorizontally(true);
    setLayout(layout);
    setInsets(new Insets(0,0,0,0));
    add(settingsPanel);
    add(displayPanel);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Use the following rather than a constructor
  //////////////////////////////////////////////////////////////////////////////
  public static MWPanel createPrefsPanel() {
    if (sPrefsPanel != null)
      sPrefsPanel = null;
    // Each call builds a new panel and replaces the one that commitPrefsChanges will read, so only
    // the most recently created panel's settings can be committed.
    sPrefsPanel = new CurrentDirectoryPrefs();
    return(sPrefsPanel);
  }

  public static void commitPrefsChanges() {
    // Does nothing if no panel has been created yet, so a commit before createPrefsPanel leaves
    // every preference unchanged.
    if (sPrefsPanel != null)
      sPrefsPanel.savePrefs();
  }

  //////////////////////////////////////////////////////////////////////////////
  // Get methods
  //////////////////////////////////////////////////////////////////////////////
  public static int getNumDirectoriesToSave() {
    // Like the other getters, this returns the cached value, which only savePrefs changes after
    // class load.
    return sNumDirToSave;
  }

  public static boolean getShowFileTypes() {
    return sShowFileTypes;
  }

  public static boolean getShowLastModified() {
    return sShowLastModified;
  }

  public static boolean getShowDescriptions() {
    return sShowDescriptions;
  }

  public static boolean getShowCommentBlock() {
    return sShowCommentBlock;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Store the panel's values in the preferences
  //////////////////////////////////////////////////////////////////////////////
  private void savePrefs() {

    // save the new values
    int newVal = ((MWComboSpinnerInt)fComboSpinner).getVal();
    // A value is written only when it differs from the cached one. For example, leaving the
    // spinner at 20 when 20 is stored writes nothing to Prefs.
    if (sNumDirToSave != newVal) {
      sNumDirToSave = newVal;
      Prefs.setIntegerPref("CurrentDirectoryNumDirectoriesToSave", newVal);
    }
    // This flag tracks only the three settings that are passed to FileBrowser.setDisplayedColumns.
    boolean somethingChanged = false;
    boolean newState = fShowFileTypes.getState();
    if (sShowFileTypes != newState) {
      sShowFileTypes = newState;
      Prefs.setBooleanPref("FileBrowserShowFileTypes", newState);
      somethingChanged = true;
    }
    newState = fShowLastModified.getState();
    if (sShowLastModified != newState) {
      sShowLastModified = newState;
      Prefs.setBooleanPref("FileBrowserShowLastModifiedDates", newState);
      somethingChanged = true;
    }
    newState = fShowDescriptions.getState();
    if (sShowDescriptions != newState) {
      sShowDescriptions = newState;
      Prefs.setBooleanPref("FileBrowserShowDescriptions", newState);
      somethingChanged = true;
    }
    // The comment block setting is saved like the others but does not set somethingChanged.
    // Changing it alone triggers no column update, and it is not one of setDisplayedColumns'
    // arguments.
    newState = fShowCommentBlock.getState();
    if (sShowCommentBlock != newState) {
      sShowCommentBlock = newState;
      Prefs.setBooleanPref("FileBrowserShowCommentBlock", newState);
    }
    
    // For example, with the defaults stored, unchecking only File Types sets sShowFileTypes to
    // false and somethingChanged to true, so this calls setDisplayedColumns(true, true, false).
    // Changing nothing skips the call.
    if (somethingChanged)
      FileBrowser.setDisplayedColumns(sShowDescriptions, sShowLastModified, 
				      sShowFileTypes);
  }

}
