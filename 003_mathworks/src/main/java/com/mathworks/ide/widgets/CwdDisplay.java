package com.mathworks.ide.widgets;

import com.mathworks.ide.browsers.CurrentDirectoryPrefs;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWRightJustifiedIcon;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;
import java.util.Vector;

/** Current Working Directory display panel */
public class CwdDisplay extends MWPanel
        implements ActionListener, MWRightJustifiedIcon, MWCommandCenterOwner,
        MWCommandTarget, MWClipboardListener
{
    /**
     * Only "CWD_CHANGE" commands from MatlabPath trigger a refresh. Any other command, or a null
     * one, is ignored.
     */
    private class PathAction implements ActionListener
    {
      public void actionPerformed(ActionEvent e)
      {
        String cmd = e.getActionCommand();
        if (cmd != null && cmd.equals("CWD_CHANGE"))
          refresh();
      }
    }

    private static class CwdCombobox extends MWCombobox
     {
      private CwdDisplay owner;

      public void setSel(int start, int end)
          {((MWTextComponent) getTextField()).setSel(start, end);}
      public MWTextView getTextView()
          {return ((MWTextComponent) getTextField()).getView();}
      /**
       * The combobox counts as focused only while its inner text view has focus.
       */
      public boolean hasFocus()
          {return getTextView().hasFocus();}

      CwdCombobox(CwdDisplay owner) {this.owner = owner;}
    }

    private static class SelectionListener extends MWTextViewAdapter
    {
      private CwdDisplay owner;

      /**
       * Cut (900) and copy (910) are enabled only while the text view has a non-empty selection.
       * Paste (920) follows the clipboard instead.
       */
      public void selectionChanged(MWTextViewEvent e)
      {
        boolean enable = !owner.fCombo.getTextView().isSelEmpty();
        owner.fCenter.setCommandEnabled(900, enable);
        owner.fCenter.setCommandEnabled(910, enable);
      }

      SelectionListener(CwdDisplay owner) {this.owner = owner;}
    }

  private static final ResourceBundle sRes =
             ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");

    // Response code for MATLAB repsonse to the builtin('interest')
    private static final int INTEREST_REPLY = 1;

    // Response code for MATLAB response to builtin('cd')
    private static final int CWD_REPLY = 2;

    // Name for file to store cwd history in
    private static final String HISTORY_FILE_NAME="cwdhistory.m";

    // The capacity of the history file
    private static final int HISTORY_SIZE = 1200;
    // Used to store instances of this class
    private static Vector sCwdDisplays = new Vector();

    // Define the PathAction listener
    private PathAction fPathAction;
  private MWCommandCenter fCenter;

    // The combobox
    private CwdCombobox fCombo;

    // The label displaying "Current Directory"
    private MWLabel fLabel;

    private boolean fIsVertical;

    private boolean fShowLabel;

  private boolean fCanPaste;

  //------------------------------------------------------------------------------------
  public void removeNotify()
  {
    // The listeners are dropped so that a removed display stops following cwd and clipboard
    // changes, and addNotify registers them again. History is saved every time the display leaves the
    // component tree.
    super.removeNotify();
    MatlabPath.removeActionListener(fPathAction);
    fPathAction = null;
    if (!PlatformInfo.isUnix())
      MWClipboardMonitor.removeListener(this);
    saveCwdHistory();
  }

  //------------------------------------------------------------------------------------
  public void addNotify()
  {
    super.addNotify();
    // The constructor has already registered a listener, so the null check keeps the first
    // addNotify from registering a second one.
    if (fPathAction == null)
    {
      fPathAction = new PathAction();
      MatlabPath.addActionListener(fPathAction);
      if (!PlatformInfo.isUnix())
      {
        MWClipboardMonitor.addListener(this);
        clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
      }
    }
    // The cwd may have changed while the display was detached.
    refresh();
  }

  //------------------------------------------------------------------------------------
  /**
   * Get the cwd from MATLAB.  Used by the action listener when the CWD has changed
   */
  public void refresh()
  {
    getCwdReply(MatlabPath.getCWD());
  }

    /**
     * Add the returned result to the list of cwd's
     */
    private void getCwdReply(String result)
    {
      // A null or empty reply leaves the combo text and list unchanged.
      if (result == null || result.length() == 0)
          return;

      String cwd = result.trim();

      // A whitespace-only reply trims to "", which on Unix is taken as the root directory.
      if (PlatformInfo.isUnix() && cwd.equals(""))
          cwd = "/";

      fCombo.setText(cwd);
      // On platform 1 the lookup and removal pass true as a second argument. Other platforms use
      // the one-argument forms. Either way, an existing entry is removed so the directory appears
      // only once.
      if (PlatformInfo.getPlatform() == 1)
      {
          if (fCombo.contains(cwd, true))
              // If present, remove it so it can be put back in front
              fCombo.removeItem(cwd, true);
      }
      else
      {
          if (fCombo.contains(cwd))
              // If present, remove it so it can be put back in front
              fCombo.removeItem(cwd);
      }

      // Force it at the top of the list
      String[] items = fCombo.getItems();
      // Prepends the cwd: ["a", "b"] becomes ["cwd", "a", "b"]. The list grows by one per new
      // directory and is only cut down when saved.
      String[] newItems = new String[items.length+1];
      newItems[0] = cwd;
      for (int i=0; i<items.length; i++) {
          newItems[i+1] = items[i];
      }
      fCombo.setItems(newItems);
      CwdDisplay.this.invalidate();
      fCombo.setSel(0, 0);

      // Validate your parents only once
      Component p = getParent();
      // Inside a CwdDisplayPanel, the panel's own parent is validated, so the display and its
      // browse button are laid out together in one pass.
      if (p != null)
      {
          if (p instanceof CwdDisplayPanel)
              p = p.getParent();
          p.validate();
      }
    }

    /**
     * Get the file to put the cwd history in.
     * @return the cwd history file
     */
    private File getCwdFile() {
        return new File(Prefs.getPropertyDirectory(), HISTORY_FILE_NAME);
    }

    /**
     * Get the file to put the cwd history (in the old location).
     * @return the cwd history file
     */
    private File getOldCwdFile() {
        return new File(Prefs.getPreviousPropertyDirectory(), HISTORY_FILE_NAME);
    }

    /**
     * Load the history file from disk
     */
    private void loadCwdHistory()
    {
      String item;
      BufferedReader br;

      // Read from current file location. If the file doesn't
      // exist, use the old file location.
      File dbFile = getCwdFile();
      // The previous property directory is only read from. Saving always writes the current
      // location, so once a save has run the old file is no longer used.
      if (!dbFile.exists()) {
        dbFile = getOldCwdFile();
      }

      // Attempt to read cwd history file
      if (dbFile.exists())
      {
        // Any read error stops loading silently. Lines read before the error stay in the combo.
        try {
          br = new BufferedReader(new FileReader(dbFile));
          while (true)
          {
              if ((item = br.readLine()) == null)
                  break;
              // Each line, including an empty one, becomes one item in file order. Items are
              // appended after existing ones with no duplicate check.
              fCombo.addItem(item);
          }
          br.close();
        } catch (Exception ignore) {}
      }
    }

    /**
     * Save the current history to a file
     */
    public void saveCwdHistory()
    {
      BufferedWriter bw = null;
      File dbFile = getCwdFile();
      File tmpFile = new File(dbFile.getPath() + ".tmp");

      try {
        // The lines go to a temporary file that replaces the old one only once fully written, and
        // every exception is swallowed, so this method never throws.
        bw = new BufferedWriter(new OutputStreamWriter(
                                new FileOutputStream(tmpFile)));
        String[] items = fCombo.getItems();

        // Save a maximum of preference number of directories
        int maxSaved = CurrentDirectoryPrefs.getNumDirectoriesToSave();
        // Items are newest first, so this keeps the most recent ones. For example, a preference of
        // 10 with 25 items writes the first 10. A preference of 0 or less writes an empty file.
        int numDirectoriesToSave = maxSaved > items.length ?
                                   items.length : maxSaved;

        for (int i=0; i<numDirectoriesToSave; i++)
        {
          bw.write(items[i]);
          bw.newLine();
        }
        bw.close();
        bw = null;
        dbFile.delete();
        tmpFile.renameTo(dbFile);
      } catch (Exception ignore) {
      } finally {
        if (bw != null) {
          try { bw.close(); } catch (Exception ignore) {}
          tmpFile.delete();
        }
      }
    }

    /**
     * Clear the current history.  Used by the preferences when the number of
     * directories to store has been changed
     */
    public void clearCwdHistory()
    {
        fCombo.removeAllItems();
    }

    /**
     * Event handler when a new directory has been entered in the combo box
     */
  public void actionPerformed(ActionEvent e)
  {
    // The combo text goes to MATLAB as typed. The list is updated later, when PathAction receives
    // the resulting CWD_CHANGE.
    MatlabPath.setCWD(fCombo.getText());
  }

  //------------------------------------------------------------------------------------
  /**
    * Return the preferred size for this CWD combobox.  If it is in horizontal mode, the height
    * and the label is positioned to the left of the combo.  In vertical mode, the
    * label is positioned above the combo.
    *
    * @return a Dimension object indicating this component's preferred size
    */
  public Dimension getPreferredSize()
   {
      // Horizontal example with label: combo 150 wide plus label 90 plus 5 gives 245, raised to
      // the 300 minimum. The minimum is 200 without a label. In vertical mode heights add and the
      // width stays the combo's.
      Dimension dc = fCombo.getPreferredSize();
      Dimension dl = new Dimension(0, 0);
      if (fShowLabel)
          dl = fLabel.getPreferredSize();

      // Calculate the overall dimensions
      if (fIsVertical)
      {
          dc.height = dc.height + dl.height;
      }
      else
      {
          dc.width = dc.width + dl.width + 5; // Separate by 5 pixels
      }

      // Default the size if necessary
      int minWidth = 200;
      if (fShowLabel) minWidth = 300;
      if (dc.width < minWidth)
          dc.width = minWidth;

      return dc;
  }

  //------------------------------------------------------------------------------------
  /**
   * Implementation of addFocusListener()
   */
  public void addFocusListener(FocusListener flistener)
  {
    // Focus listeners go to the combo, since the combo rather than this panel takes focus.
    fCombo.addFocusListener(flistener);
  }

  //------------------------------------------------------------------------------------
  /**
    * Determine if this component's textview has focus
    *
    * @return true if the combo textview has focus
    */
  public boolean hasFocus()
  {
    // Just return the internal textview focus
    return fCombo.hasFocus();
  }

  //------------------------------------------------------------------------------------
  public boolean canPaste() {
    return fCanPaste;
  }

  //------------------------------------------------------------------------------------
  /**
   * Basic Constructor.
   */
  public CwdDisplay(Matlab matlab, MWCommandCenter center, boolean isVertical, boolean showLabel)
  {
    // Remember all time CwdDisplay's
    sCwdDisplays.addElement(this);
    // Every instance is kept in sCwdDisplays so clearCwdDisplays can reach it. Nothing shown
    // removes entries.
    fIsVertical = isVertical;
    fShowLabel = showLabel;
    String labelPosition = BorderLayout.WEST;
    if (isVertical == true)
      labelPosition = BorderLayout.NORTH;

    // Set the properties of this panel
    setOpaque(false);
    setLayout(new BorderLayout());

    // A shared center lets outside menus send commands to this display. Without one, the display
    // owns its center.
    if (center == null)
      fCenter = new MWCommandCenter(this);
    else
      fCenter = center;

    fCenter.addCommand(900, true, KeyEvent.VK_X);  // cut
    fCenter.addCommand(910, true, KeyEvent.VK_C);  // copy
    fCenter.addCommand(920, true, KeyEvent.VK_V);  // paste
    // On Unix, paste stays enabled and the clipboard monitor is not used.
    if (PlatformInfo.isUnix())
      fCanPaste = true;
    else {
      MWClipboardMonitor.addListener(this);
      // fCenter must already be set, because this call enables or disables command 920 on it.
      clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
    }

    // Create the label and add it to the panel
    if (fShowLabel)
    {
        fLabel = new MWLabel(sRes.getString("CurrentDirectoryLabel") + " ");
        fLabel.setName("Current Directory Label");

                add(fLabel, labelPosition);
    }

    // Create the combo box
    fCombo = new CwdCombobox(this);
    fCombo.setRestrictWidth(false);

    // Force grey hashes in the popup to have a gutter
    fCombo.setGutterWidth(3);

    // Temporary selection (grey hashed) should be disabled in this component
    fCombo.setSuppressTemporarySelections(true);

    // Listen for the return key
    fCombo.addActionListener(this);

    // Set accessibility name for this
    fCombo.setName("Current Directory History");

    fCombo.getTextView().addTextViewListener(new SelectionListener(this));

    add(fCombo, BorderLayout.CENTER);

    // Now load the history file and populate the combo box
    loadCwdHistory();

  // Initialize the cwd with the Java cwd until we get it from MATLAB
    String cwd = System.getProperty("user.dir");
    // The Java cwd is placed in front of the loaded history until MATLAB answers. The refresh
    // below then puts MATLAB's cwd on top.
    if (cwd != null && !cwd.equals(""))
      getCwdReply(cwd);

    // Add the path action listener
    fPathAction = new PathAction();
    // Because fPathAction is now non-null, addNotify will not register a second listener.
    MatlabPath.addActionListener(fPathAction);
    // Get the cwd
    refresh();
  }

  public CwdDisplay(Matlab matlab, MWCommandCenter center, boolean isVertical)
  {
    this(matlab, center, isVertical, true);
  }

  //------------------------------------------------------------------------------------
  /**
   * Parameterless constructor for use within beans procs (canvae).
   */
  public CwdDisplay() {
      this(null, null, false);
  }

    //------------------------------------------------------------------------------------
    /**
     * Basic Constructor
     * @param isVertical Is this a vertical or horizontal layout?  true is vertical
     */
    public CwdDisplay(boolean isVertical) {
        this(null, null, isVertical);
    }

    //------------------------------------------------------------------------------------
    public static void clearCwdDisplays() {
        // Clears the history of every display ever constructed.
        for (int i = 0; i < sCwdDisplays.size(); i++) {
          CwdDisplay cwdDisplay = (CwdDisplay) sCwdDisplays.elementAt(i);
          cwdDisplay.clearCwdHistory();
        }
    }

    //-----------------------------------------------------------------------------------
    /**
     * Enables or disables this component and its children.
     * @param state true to enable
     */
    public void setEnabled(boolean state)
    {
      super.setEnabled(state);

      // Pass on the state to all children
      if (fShowLabel)
          fLabel.setEnabled(state);
      fCombo.setEnabled(state);

      repaint();
    }

    /**
     * Associates the specified font with this component.
     * Embedded components dont inherit fonts from their parents.
     * We have to explicitly propagate down.
     * @param font the font to be set
     */
    public void setFont(Font font)
    {
        // Check if the label is visible
        if (fShowLabel)
            fLabel.setFont(font);
        fCombo.setFont(font);
    }

    //---------------------------------------------------------------------------------------
    public MWCommandCenter getCommandCenter()
    {
      return fCenter;
    }

    //---------------------------------------------------------------------------------------
    public void doCommand(int id)
    {
      // Disabled commands and unknown ids do nothing.
      if (fCenter.getCommandEnabled(id))
        switch (id)
        {
          case 900:  // cut
            fCombo.getTextView().cut();
            break;
          case 910:  // copy
            fCombo.getTextView().copy();
            break;
          case 920:  // paste
            fCombo.getTextView().paste();
            break;
          case 1060:
            fCombo.getTextView().bufferSelect();
            break;
        }
    }

    //---------------------------------------------------------------------------------------
  public void clipboardContentTypeChanged(DataFlavor[] dataFlavors)
  {
    // Paste is enabled only if some offered flavor equals the plain string flavor. A null array
    // disables it, and the loop stops at the first match.
    fCanPaste = false;
    if (dataFlavors != null)
      for (int i = 0; i < dataFlavors.length && !fCanPaste; i++)
        fCanPaste = dataFlavors[i].equals(DataFlavor.stringFlavor);
    fCenter.setCommandEnabled(920, fCanPaste);
  }

    /**
     * Main entry point
     */
    public static void main(String [] av)
    {
      MWFrame f = new MWFrame("Current Working Directory");
      f.setSize(200,100);
      CwdDisplay c = new CwdDisplay();
      f.add(c, BorderLayout.CENTER);
      f.addWindowListener(new MWWindowActivater(c));
      f.addComponentListener(new MWWindowResizer(50,50));
      f.show();
  }
}
