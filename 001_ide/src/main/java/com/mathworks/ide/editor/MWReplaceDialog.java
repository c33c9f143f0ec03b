/*
 * Builds a singleton find-and-replace window and routes each request either to a listener that
 * searches the open editor file or to a background search over files and directories. invoke
 * creates the dialog once, or reattaches it to a new frame after closeWindow, then loads the first
 * line of the given text and picks a "Look in" choice. grayOutOptions recomputes which buttons and
 * checkboxes are usable from the find text and the chosen filter, and it runs after almost every
 * change. Directory and file searches run on a FindInFilesThread, which adds a result tab and then
 * expands the frame. That thread shares fThreadInProgress and the volatile fInterruptFind flag
 * with the UI so that Stop and Close can end a search.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.browsers.FindView;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

public class MWReplaceDialog extends MWPanel implements MWCommandTarget, MWWindowOwner
{
  /**
   * Shared by all instances; the constructor reloads it from EditorApplication, as do
   * sCurrentFileStr, sCurrentFilesDirStr and MY_NAME below.
   */
  private static ResourceBundle sRes;
//MATCH_CASE, WRAP_AROUND, WHOLE_WORD, and REVERSE
public static final int MATCH_CASE          = 0x0001;
public static final int WRAP_AROUND         = 0x0002;
public static final int WHOLE_WORD          = 0x0004;
public static final int REVERSE             = 0x0008;
//different documents that can be searched
public static final int EDITOR		    = 0x0001;
public static final int FILEBROWSER	    = 0x0002;
public static final int MATLAB		    = 0x0003;
//different kinds of actions that can be taken
public static final int FIND_ACTION         = 0x0001;
public static final int REPLACE_ACTION      = 0x0002;
public static final int REPLACE_ALL_ACTION  = 0x0003;
public static final int STOP_ACTION         = 0x0004;
public static final int CLOSE_ACTION        = 0x0005;
//different kinds of bulk search filters
public static final int EDITOR_SEARCH_FILTERS               = 0x0001;
public static final int FILEBROWSER_SEARCH_FILTERS          = 0x0002;
public static final int MATLAB_SEARCH_FILTERS               = 0x0004;
private static String sCurrentFileStr;
private static String sCurrentFilesDirStr;
private static String MY_NAME;

  /**
   * Command center for this dialog; it is handed to each FindView tab and checked by doCommand
   * before it acts.
   */
  private MWCommandCenter fCenter;
  private String fFindString, fReplaceString;
  private MyButton fFindButton, fReplaceButton, fReplaceAllButton, fCloseButton, fCancel;
  private MWCheckbox fMatchCase, fWrapAround, fWholeWord, fCommentBlockOnly;
  private MyCombobox fText, fReplaceText, fSearchFilter;
  private Label fLabel;
  private MWReplaceListener fReplaceListener;
  /**
   * Last value computed by getOptions; it is rebuilt from the checkboxes on every call, so it is
   * not read directly.
   */
  private int fOptions;
  /**
   * Set by TextFieldFocusListener to the button that pairs with the focused field, so that
   * focusLost can clear the same button.
   */
  private MyButton fDefaultButton;
  private FindView findList;
  /**
   * Becomes true once the first result tab has enlarged the frame, and false again when the tabs
   * are closed or the frame is rebuilt.
   */
  private boolean fDialogIsExpanded = false;
  private MWTabPanel fCenterPanel;
  /**
   * Null when the editor file has no parent path; FindInFilesThread searches this when "current
   * file's directory" is chosen.
   */
  private String fEditorDirectoryName; //directory of the current editor file
  private FindInFilesThread fFindThread;
  private boolean fThreadInProgress = false; //whether there is a find task running in the background
  /**
   * Written by the UI thread in stopSearch and read by the worker's doFind loop; volatile keeps
   * the worker from missing the change.
   */
  private volatile boolean fInterruptFind = false;
  /**
   * Filled in asynchronously by CwdCallback before the thread for the MATLAB current directory
   * starts.
   */
  private String fCurrentMatlabDir;
  private MWFrame fMyFrame;
  private int fCurrentFilters; //which search filters are turned on.
  /**
   * Measured from the first pack; addDialogToFrame and resetDialogToDefaultSize reuse it so that a
   * frame enlarged by results shrinks back.
   */
  private Dimension fDefaultSize; //after dialog has been initially sized, don't recompute it
  private int fWidth; //dialog width and height
  private int fHeight;
  /**
   * The one live dialog; the constructor stores itself here, and invoke reuses it instead of
   * building a second one.
   */
  private static MWReplaceDialog sReplaceDialog = null;

  /**
   * Builds three rows (find field, replace field, Look-in filter), each with a label and a
   * combobox, with the Find, Replace and Replace All buttons to their right. Below sit three
   * checkboxes and Close. The tab panel for results is created here, but it is only added when the
   * first search runs. currentSearchFilterType is not used here; invoke applies it afterwards.
   */
  public MWReplaceDialog(Frame parent, int currentSearchFilterType, MWReplaceListener listener,
                         String text, int options)
    {
        sRes = EditorApplication.getSRes();
		sCurrentFileStr = sRes.getString("filter.EditorCurrentFile");
		sCurrentFilesDirStr = sRes.getString("filter.EditorCurrentFilesDirectory");
		MY_NAME = sRes.getString("title.FindAndReplace");
        sReplaceDialog = this;
        fFindString = text;
        fReplaceString = "";
        fReplaceListener = listener;
        setLayout(new MWBorderLayout());
        setBackground(Decorations.getColor(1));
        MWPanel labels = new MWPanel(new GridLayout(3, 1, 4, 4));
        labels.add(new MWLabel(sRes.getString("label.Findwhat")));
        labels.add(new MWLabel(sRes.getString("label.Replacewith")));
        labels.add(new MWLabel(sRes.getString("label.Lookin")));
        MyActionListener al = new MyActionListener();
        fFindButton = new MyButton(this, sRes.getString("button.Find"));
        fFindButton.addActionListener(al);
        fFindButton.setActionCommand("Find");
        // Starts disabled; grayOutOptions turns it on once the find field holds text.
        fFindButton.setEnabled(false);
        fReplaceButton = new MyButton(this, sRes.getString("button.Replace"));
        fReplaceButton.addActionListener(al);
        fReplaceAllButton = new MyButton(this, sRes.getString("button.ReplaceAll"));
        fReplaceAllButton.addActionListener(al);
        fCloseButton = new MyButton(this, sRes.getString("button.Close"));
        fCloseButton.setActionCommand("Close");
        fCloseButton.addActionListener(al);
        MWPanel buttons = new MWPanel(new GridLayout(3, 1, 4, 4));
        buttons.add(fFindButton);
        buttons.add(fReplaceButton);
        buttons.add(fReplaceAllButton);
        String[] findItems = new String[1];
        if (!fFindString.equals(""))
            findItems[0] = fFindString;
        SearchFilterListener sfl = new SearchFilterListener();
        // A find string of "" leaves the only history slot null.
        fText = new MyCombobox(this, fFindString, findItems, FIND_ACTION);
        fText.setName("Find Field");
        // Focus on the find field makes Find the default button, and focus on the replace field
        // makes Replace the default.
        fText.addFocusListener(new TextFieldFocusListener(this, fFindButton));
        fText.addActionListener(sfl);
        String[] replaceItems = new String[1];
        fReplaceText = new MyCombobox(this, "", replaceItems, REPLACE_ACTION);
        fReplaceText.setName("Replace Field");
        fReplaceText.addActionListener(sfl);
        fReplaceText.addFocusListener(new TextFieldFocusListener(this, fReplaceButton));
        String[] searchFilterItems = new String[1];
        searchFilterItems[0] = sCurrentFileStr; //initial setting for search filter
        // Look-in uses FIND_ACTION, so pressing Enter there starts a find, and key releases there
        // refresh the button states.
        fSearchFilter = new MyCombobox(this, "", searchFilterItems, FIND_ACTION);
        fSearchFilter.setName("Look In Field");
        fSearchFilter.addActionListener(sfl);
        addAllAppropriateSearchFilters();
        MWPanel fields = new MWPanel(new GridLayout(3, 1, 4, 4));
        fields.add(fText);
        fields.add(fReplaceText);
        fields.add(fSearchFilter);
        MWPanel p = new MWPanel(new BorderLayout(5, 5));
        p.setOpaque(false);
        p.setInsets(new Insets(7, 5, 3, 5));
        p.add(labels, BorderLayout.WEST);
        p.add(fields, BorderLayout.CENTER);
        p.add(buttons, BorderLayout.EAST);
        fMatchCase = new MWCheckbox(sRes.getString("option.Matchcase"));
        fMatchCase.setState((options & MATCH_CASE) != 0);
        fWholeWord = new MWCheckbox(sRes.getString("option.Wholeword"));
        fWholeWord.setState((options & WHOLE_WORD) != 0);
        // One checkbox serves two roles: grayOutOptions relabels it "Wrap around" for a single
        // editor file and "Subdirectories" for directory searches, and getOptions always reports
        // it as WRAP_AROUND.
        fWrapAround = new MWCheckbox(sRes.getString("option.Subdirectories"));
        fWrapAround.setState((options & WRAP_AROUND) != 0);
        MWPanel checkBoxes = new MWPanel(new GridLayout(1, 3));
        checkBoxes.add(fMatchCase);
        checkBoxes.add(fWholeWord);
        checkBoxes.add(fWrapAround);
        MWPanel checkBoxesAndCloseButton = new MWPanel(new BorderLayout(5, 5));
        checkBoxesAndCloseButton.setInsets(new Insets(7, 5, 3, 5));
        checkBoxesAndCloseButton.add(checkBoxes, BorderLayout.CENTER);
        checkBoxesAndCloseButton.add(fCloseButton, BorderLayout.EAST);
        MWPanel inputAndOptions = new MWPanel(new BorderLayout());
        inputAndOptions.add(p, BorderLayout.NORTH);
        inputAndOptions.add(checkBoxesAndCloseButton, BorderLayout.SOUTH);
        add(inputAndOptions, BorderLayout.NORTH);
        fCenterPanel = new MWTabPanel(-1, 0, false);
        fCenterPanel.setOpaque(false);
        fCenterPanel.setInsets(new Insets(5, 0, 0, 0));
        fCenter = new MWCommandCenter(this);
        // Must come last, because packing the frame measures the fully built panel to set
        // fDefaultSize.
        addDialogToFrame(parent);
    }

  //addings a bulk search filter turns on the filter and adds the appropriate choices to the ComboBox
  private void addAllAppropriateSearchFilters()
      {
          // Rebuilds the list from scratch. The editor choices appear only when documents are
          // open, the MATLAB current-directory choice always appears, and the file-browser choice
          // appears only when a file browser is showing.
          fSearchFilter.removeAllItems();
          if (EditorApplication.getOpenDocuments().size() > 0)
              addEditorFilters();
          addMatlabFilters();
          FileBrowser fb = FileBrowser.getFileBrowser();
          if (fb != null && fb.isVisible())
              addFileBrowserFilters();
      }

  /**
   * Puts the panel in a new fixed-size frame centered horizontally on the parent, with its middle
   * at one third of the parent's height. For example, a parent at (100,100) sized 800x600 with a
   * 400x200 dialog gives x = 100 + 400 - 200 = 300 and y = 100 + 200 - 100 = 200.
   */
  private void addDialogToFrame(Frame parent)
      {
          fMyFrame = new MWFrame(MY_NAME);
          fMyFrame.add(this, BorderLayout.CENTER);
          fMyFrame.addWindowListener(new MWWindowActivater(this));
          fMyFrame.setResizable(false);
          fDialogIsExpanded = false;
          // Only the first frame is packed; later frames reuse the stored size, so results shown
          // earlier do not change the default.
          if (fDefaultSize == null) {
              fMyFrame.pack();
              fWidth = fMyFrame.getSize().width;
              fHeight = fMyFrame.getSize().height;
              fDefaultSize = new Dimension(fWidth, fHeight);
          }
          Rectangle bounds = parent.getBounds(); //bounds is an x, y, width, and height
          bounds.x = bounds.x + bounds.width/2 - fWidth/2;
          bounds.y = bounds.y + bounds.height/3 - fHeight/2;
          fMyFrame.setBounds(bounds.x, bounds.y, fWidth, fHeight);
          fMyFrame.show();
      }

  /**
   * Entry point used to show the dialog. It keeps only the first line after any leading newlines,
   * so "\n\nfoo\nbar" gives startOffset 2 and then "foo". The dialog is built once; if closeWindow
   * disposed its frame, a new frame is made on the given parent, and otherwise the existing frame
   * is raised.
   */
  public static MWReplaceDialog invoke(Frame parent, int currentSearchFilterType, MWReplaceListener listener,
                                       String text, int options)
      {
          /* remove leading LFs from search strings: */
          int startOffset = 0;
          for (int i = 0; i < text.length() && text.charAt(i) == '\n'; i++)
              startOffset++;
          String startText = text.substring(startOffset);
          //extract first line of text only:
          int lineEndIndex = startText.indexOf("\n");
          if (lineEndIndex != -1)
             startText = startText.substring(0, lineEndIndex);

          if (sReplaceDialog == null)
              sReplaceDialog = new MWReplaceDialog(parent, currentSearchFilterType, listener, startText, options);
          else {
              if (sReplaceDialog.fMyFrame == null)
                  sReplaceDialog.addDialogToFrame(parent);
              else
                  sReplaceDialog.fMyFrame.toFront();
          }
          // Reset on every call because a reused dialog still shows its previous text.
          sReplaceDialog.fText.setText(startText);
          sReplaceDialog.fText.requestFocus();
          sReplaceDialog.updateComboboxes();
          sReplaceDialog.fText.selectAll();
          // Runs last because it ends in grayOutOptions, which must see the new find text and
          // filter to enable the right buttons.
          sReplaceDialog.setSearchFilterText(currentSearchFilterType);
          return sReplaceDialog;
      }

  public static MWReplaceDialog getReplaceDialog()
      {
          return sReplaceDialog;
      }

    public MWCombobox getSearchFilter()
        {
            return fSearchFilter;
        }
          
              
  /**
   * Keeps the Look-in choices in step with the active editor file. A file with no parent path
   * drops the directory choice, while a file with one rebuilds the list if that choice is missing.
   * Then the first item longer than 20 characters that begins with the current-file label is
   * renamed, e.g. "<current file> (foo.m)" for foo.m, and the displayed text follows if it is a
   * current-file choice.
   */
  public void setEditorFilename(String filename)
      {
          File f = new File(filename);
          fEditorDirectoryName = f.getParent();
          if (fEditorDirectoryName == null)
              fSearchFilter.removeItem(sCurrentFilesDirStr); //filename has no parent directory
          else if (!fSearchFilter.contains(sCurrentFilesDirStr))
                   addAllAppropriateSearchFilters();
          String name = f.getName();
          String[] items = fSearchFilter.getItems();
          for (int i = 0; i < items.length; i++) {
              // The length test comes first so that substring is only applied to items long enough
              // to hold the label.
              if (items[i].length() > 20 && items[i].substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr)) {
                  items[i] = new StringBuffer(sCurrentFileStr).append(" (").append(name).append(")").toString();
                  fSearchFilter.setItems(items);
                  if (fSearchFilter.getText().length() >= sCurrentFileStr.length() //the current search filter choice starts with "Current File..."
                      && fSearchFilter.getText().substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr))
                      {
                          fSearchFilter.setText(items[i]);
                          grayOutOptions();
                      }
                  break;
              }
          }
          
      }

  /**
   * Adds a group of choices unless all its bits are already set. For example, with fCurrentFilters
   * = 5 (editor | MATLAB), adding 2 (file browser) gives 5 & 2 = 0, so the list is rebuilt in
   * group order and the flags become 7. The MATLAB choice is re-added on every rebuild.
   */
  public void addSearchFilters(int filterOptions)
      {
          if ((fCurrentFilters & filterOptions) == filterOptions) //search filter is already added
              return;
          fSearchFilter.removeAllItems();
          fCurrentFilters |= filterOptions;
          if ((fCurrentFilters & EDITOR_SEARCH_FILTERS) == EDITOR_SEARCH_FILTERS)
              addEditorFilters();
          addMatlabFilters();
          if ((fCurrentFilters & FILEBROWSER_SEARCH_FILTERS) == FILEBROWSER_SEARCH_FILTERS)
              addFileBrowserFilters();
      }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void addReplaceListener(MWReplaceListener listener)
        {
            fReplaceListener = listener;
        }
          
  //removes the search filters from the ComboBox; might delete the filter that is displayed
  public void removeSearchFilters(int filterOptions) 
      {
          // Only the editor and file-browser groups can be removed; any other value, including the
          // MATLAB flag or a combination, returns without change.
          String item = null;
          if (filterOptions == EDITOR_SEARCH_FILTERS)
              item = sRes.getString("filter.Editor");
          else if (filterOptions == FILEBROWSER_SEARCH_FILTERS)
              item = sRes.getString("filter.CurrentDirectorySelectedFiles");
          else
              return;
          fCurrentFilters &= ~filterOptions;
          String[] items = fSearchFilter.getItems();
          for (int i = 0; i < items.length; i++) {
              // Each item that starts with the group's label is removed, so the editor label drops
              // all choices that share its prefix.
              if (items[i].length() >= item.length()
                  && items[i].substring(0, item.length()).equals(item))
                   fSearchFilter.removeItem(items[i]);
          }
          if (item.length() <= fSearchFilter.getText().length()
              && fSearchFilter.getText().substring(0, item.length()).equals(item))
              {
                  items = fSearchFilter.getItems(); //re-read items list instead of using existing array
                  // If the shown choice was just removed, the display falls back to the first
                  // remaining item.
                  fSearchFilter.setText(items[0]);
              }
          grayOutOptions();
      }

  private void addEditorFilters()
      {
          // These labels are also what grayOutOptions, performAction and FindInFilesThread compare
          // the filter text against, so they must stay consistent.
          fSearchFilter.addItem(sCurrentFileStr);
          fSearchFilter.addItem(sCurrentFilesDirStr);
          fSearchFilter.addItem(sRes.getString("filter.EditorAllOpenFiles"));
          fCurrentFilters |= EDITOR_SEARCH_FILTERS;
      }

  private void addFileBrowserFilters()
      {
          fSearchFilter.addItem(sRes.getString("filter.CurrentDirectorySelectedFiles"));
          fCurrentFilters |= FILEBROWSER_SEARCH_FILTERS;
      }

  private void addMatlabFilters()
      {
          fSearchFilter.addItem(sRes.getString("filter.CurrentDirectory"));
          fCurrentFilters |= MATLAB_SEARCH_FILTERS;
      }

  //the search was requested from a source in the program and not from the dialog, so update
  private void setSearchFilterText(int searchFilter)
      {
          // The editor selects the current-file choice, and the file browser or MATLAB selects the
          // MATLAB current-directory choice. Any other value leaves the filter text as it is but
          // still refreshes the controls.
          if (searchFilter == EDITOR) {
              fSearchFilter.setText(sCurrentFileStr);
          }
          else if (searchFilter == FILEBROWSER || searchFilter == MATLAB) 
              fSearchFilter.setText(sRes.getString("filter.CurrentDirectory"));
          grayOutOptions();
      }

  /**
   * Receives the result of the MATLAB "cd" call made by performAction. The search thread can start
   * only once the current directory is known, so it is started here rather than by the caller.
   */
  class CwdCallback implements CompletionObserver
      {
          int fReplyType;
          
          public CwdCallback()
              {
                  
              }

          public void completed(int type, Object arg)
              {
                  String mStr = (String) arg;
                  // Trimmed because the directory arrives as command output text, and it is used
                  // as a file path by FindInFilesThread.
                  fCurrentMatlabDir = mStr.trim();
                  fFindThread = new FindInFilesThread(MWReplaceDialog.this, fFindString);
                  fFindThread.start();
              }
      }
              
  //takes out wrapping choice if search filter is "All open files"
  private void grayOutOptions()
      {
          // Left untouched during a background search so that the Find button keeps its "Stop"
          // label and command, which run restores when the search ends.
          if (fThreadInProgress) {
              return;
          }
          fFindButton.setLabel(sRes.getString("button.Find"));
          fFindButton.setActionCommand("Find");
          String choice = fSearchFilter.getText();
          // An empty find string disables every action button, so Enter is the only path by which
          // performAction can see an empty search.
          if (fText.getText().equals("")) {
             fFindButton.setEnabled(false);
             fReplaceButton.setEnabled(false);
             fReplaceAllButton.setEnabled(false);
          }
          else {
              fFindButton.setEnabled(true);
          }
          // Replace is offered only for the current editor file, because directory and multi-file
          // searches only list their matches.
          if (choice.length() >= sCurrentFileStr.length() //the current search filter choice starts with "Current File..." (but not the directory choice)
              && choice.substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr)
              && !choice.equals(sCurrentFilesDirStr))
              {
                  if (!fText.getText().equals("")) { //enable replace fields
                      fReplaceButton.setEnabled(true);
                      fReplaceAllButton.setEnabled(true);
                  }
                  fReplaceText.setEnabled(true);
              }
          else { //disable replace options
              fReplaceButton.setEnabled(false);
              fReplaceAllButton.setEnabled(false);
              fReplaceText.setEnabled(false);
          }
          if (choice.length() >= sCurrentFileStr.length () //the current search filter choice starts with "Current File..." (but not the choice for searching the file's directory)
              && choice.substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr)
              && !choice.equals(sRes.getString("filter.EditorCurrentFilesDirectory")))
              {
                  // A single file can wrap around, a directory can include subdirectories, and
                  // "all open files" is a fixed list where neither applies, so the checkbox is
                  // disabled there.
                  fWrapAround.setLabel(sRes.getString("option.Wraparound"));
                  fWrapAround.setEnabled(true);
              }
          else if (!choice.equals(sRes.getString("filter.EditorAllOpenFiles"))) {
              fWrapAround.setLabel(sRes.getString("option.Subdirectories"));
              fWrapAround.setEnabled(true);
          }
          else
              fWrapAround.setEnabled(false);
          
      }

  /**
   * Only command type 5 acts here, and only when the command center reports it enabled. It closes
   * the selected result tab and, once no tabs remain, removes the tab panel and shrinks the frame
   * back to its default size.
   */
  public void doCommand(int type)
      {
          if (fCenter.getCommandEnabled(type)) {
              switch (type) {
                      case 5:
                          fCenterPanel.removePanel(fCenterPanel.getSelectedIndex());
                          if (fCenterPanel.getPanelCount() == 0) {
                              remove(fCenterPanel);
                              resetDialogToDefaultSize();
                          }
                          break;
                      default:
                          break;
              }
          }
      }

  /**
   * Fixed-size again after shrinking, matching a freshly built frame.
   */
  private void resetDialogToDefaultSize()
      {
          invalidate();
          fMyFrame.setSize(fDefaultSize);
          fDialogIsExpanded = false;
          fMyFrame.setResizable(false);
      }

  public void update(Graphics g)
      {
          // Draws through paint directly instead of the inherited update behavior.
          paint(g); //override normal update functionality
      }

  /**
   * Requires findList to exist, so it is called only after a FindInFilesThread has been built. It
   * labels the tab as cancelled and sets the flag that stops doFind's loop; doFind then returns
   * before writing its own results label.
   */
  private void stopSearch()
      {
          findList.setSearchLabel(sRes.getString("msg.Findcancelledbyuser"));
          findList.setPathCheckboxEnabled(true);
          fInterruptFind = true;
          findList.interruptFind();
      }

    private class SearchFilterListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e) 
                {
                    // Every edit of the find, replace or Look-in combobox that fires an action
                    // re-evaluates which controls are usable.
                    grayOutOptions();
                }
        }
    
    private class MyActionListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
                {
                    int action = -1;
                    if (e.getSource() == fFindButton) {
                        // The same button means Stop while a search runs, because run swaps its
                        // action command to "Stop".
                        if (fFindButton.getActionCommand().equals("Find"))
                            action = FIND_ACTION;
                        else
                            action = STOP_ACTION;
                    }
                    else if (e.getSource() == fReplaceButton)
                        action = REPLACE_ACTION;
                    else if (e.getSource() == fReplaceAllButton)
                        action = REPLACE_ALL_ACTION;
                    else if (e.getSource() == fCloseButton)
                        action = CLOSE_ACTION;
                    performAction(action);
                }
        }

  /**
   * Close stops any running search before closing the window, and Stop only interrupts it. Find,
   * Replace and Replace All read the fields, save them into the history lists, and then dispatch
   * on the Look-in text. Current-file choices go to the listener, the MATLAB current directory is
   * first resolved asynchronously, and any other choice starts a background search straight away.
   */
  private void performAction(int action)
      {
          if (action == CLOSE_ACTION) {
              if (fFindThread != null && fThreadInProgress) //a find task is going on
                  stopSearch();
              closeWindow();
              return;
          }
          else if (action == STOP_ACTION) {
              stopSearch();
              return;
          }
          fFindString = fText.getText();
          fReplaceString = fReplaceText.getText();
          // Built before the empty-string check, so getOptions reads the checkboxes even when the
          // request is dropped.
          MWReplaceEvent evt = new MWReplaceEvent(this, fFindString, fReplaceString, getOptions());
          if (fFindString.length() == 0 && action != -1)
              return; //don't allow searching for the null string
          MWPanel mainWindowPanel = new MWPanel(); //contains the replace dialog and central panel 
          mainWindowPanel.setLayout(new BorderLayout());
          updateComboboxes(); //add the strings that were just typed in to the ComboBox lists
          // The directory label is excluded first because it may share the current-file prefix
          // tested next.
          if (!fSearchFilter.getText().equals(sCurrentFilesDirStr) //not searching on whole directory
              && fSearchFilter.getText().length() >= sCurrentFileStr.length()
              && fSearchFilter.getText().substring(0, sCurrentFileStr.length()).equals(sCurrentFileStr) //but on a Current File document
              && fReplaceListener != null) {
              //notify the listener
              if (action == FIND_ACTION) {
                  fReplaceListener.findRequested(evt);
                  return;
              }
              else if (action == REPLACE_ACTION) {
                  fReplaceListener.replaceRequested(evt);
                  return;
              }
              else if (action == REPLACE_ALL_ACTION) {
                  fReplaceListener.replaceAllRequested(evt);
                  return;
              };
          }
          else if (fSearchFilter.getText().equals(sRes.getString("filter.CurrentDirectory"))) {
              // Only one background search may run, since the thread writes findList and the
              // dialog's buttons.
              if (fThreadInProgress) //a find task is already going on
                  return;
              /* Do CD */
              Matlab m = new Matlab(new MWLooper("MWReplaceDialog for cd"));
              // Runs "cd" in MATLAB on its own looper; CwdCallback receives the directory and
              // starts the search, so this method returns before any search begins.
              m.eval("cd", new CwdCallback());      
              return;
          }
          else { //search on a bulk filer, directory, or all open files
              if (fThreadInProgress) { //a find task is already going on
                  return; //block on the User interface has already disabled the Find button
              }
              // The constructor adds the result tab here on the UI thread, and start then runs the
              // file scan on the new thread.
              fFindThread = new FindInFilesThread(this, fFindString);
              fFindThread.start();
          }
      }

  /**
   * Records the find and replace strings in their history lists, and adds a hand-typed Look-in
   * path at the top if it is not already listed.
   */
  private void updateComboboxes()
      {
          updateCombobox(fText);
          updateCombobox(fReplaceText);
          String choice = fSearchFilter.getText();
          if (!choice.equals("")) {
              if (!fSearchFilter.contains(choice))
                  fSearchFilter.insertItem(choice, 0);
          }
      }

  /**
   * Moves the typed text to the top of its combobox history: it is added if missing, the flagged
   * entry is removed, and the text is prepended to whatever items remain. Empty text leaves the
   * list unchanged.
   */
  private void updateCombobox(MWCombobox cb)
      {
          String choice = cb.getText();
          if (choice.equals(""))
              return;
          if (!cb.contains(choice))
              cb.addItem(choice);
          if (cb.contains(choice, true))
              cb.removeItem(choice, true);
          String[] newItems = new String[cb.getItems().length + 1];
          newItems[0] = choice; //insert at beginning
          String[] oldItems = cb.getItems();
          for (int i = 0; i < oldItems.length; i++)
              newItems[i+1] = oldItems[i];
          cb.setItems(newItems);
      }

  /**
   * Returns the find string captured by the last performAction, which may differ from what the
   * field shows now.
   */
  public String getText()
      {
          return fFindString;
      }
  
  public String getReplaceText()
      {
          return fReplaceString;
      }

  /**
   * Recomputes the flags from the checkboxes on each call, so the result always matches their
   * current state. REVERSE is never set here.
   */
  public int getOptions()
      {
          fOptions = 0;
          if (fMatchCase.getState())
              fOptions += MATCH_CASE;
          if (fWrapAround.getState())
              fOptions += WRAP_AROUND;
          if (fWholeWord.getState())
              fOptions += WHOLE_WORD;
          return fOptions;
      }

  /**
   * Disposes the frame and clears fMyFrame, which tells invoke to build a new frame next time, and
   * strips every result tab. The singleton itself survives, so history and filters persist between
   * openings. It always returns 0.
   */
  public int closeWindow()
      {
          fMyFrame.remove(sReplaceDialog);
          fMyFrame.dispose();
          fMyFrame = null;
          // Tabs are removed from last to first.
          for (int i = fCenterPanel.getPanelCount() - 1; i >= 0; i--) { //otherwise remove() leaves panelCount at same value
              fCenterPanel.removePanel(i);
          }
          remove(fCenterPanel);
          return 0;
      }

  public void setActive(boolean b)
      {
          
      }

  public String getShortName()
      {
          return MY_NAME;
      }

  public String getLongName()
      {
          return MY_NAME;
      }

  /**
   * Stand-alone launch that opens a 500x500 frame and a dialog with no listener, searching for
   * "findstring" in editor mode.
   */
  public static void main(String args[])
      {
          sRes = EditorApplication.getSRes();
          Frame f = new Frame(sRes.getString("MATLABEditor"));
          f.setBounds(500, 500, 500, 500);
          f.setVisible(true);
          new MWReplaceDialog(f, MWReplaceDialog.EDITOR, null, "findstring", 0);
      }

    /**
     * A combobox that carries the dialog action Enter should trigger, so each field behaves like
     * its paired button from the keyboard.
     */
    private static class MyCombobox extends MWCombobox
        {
            private MWReplaceDialog dialog;
            private int fAction;
            private MWTextField fTextField;
    
            public MyCombobox(MWReplaceDialog dlg, String selected, String[] items, int action)
                {
                    super(selected, items);
                    dialog = dlg;
                    fAction = action;
                    // The minimum size from the layout no longer limits the width.
                    setRestrictWidth(false);
                
                    fTextField = getTextField();
                    fTextField.selectAll();
                    fTextField.addKeyListener(new MyKeyListener(this));
                }
            
            private static class MyKeyListener extends KeyAdapter
                {
                    private MyCombobox fCombobox;
                
                    MyKeyListener(MyCombobox cb)
                        {
                            fCombobox = cb;
                        }
			
                    public void keyPressed(KeyEvent e)
                        {
							// Enter runs this field's action directly, without going through the
							// buttons, so it still works while a button is disabled.
							if (e.getKeyCode() == KeyEvent.VK_ENTER) { 
                                fCombobox.dialog.performAction(fCombobox.fAction);
                            }
                            else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { 
                                // Escape in any field closes the window, stopping any search as
                                // the Close button does.
                                fCombobox.dialog.performAction(MWReplaceDialog.CLOSE_ACTION);
                            }
                        }
                
                    public void keyReleased(KeyEvent e)
                        {
                            // Only the find and Look-in fields refresh the buttons on each key, so
                            // Find turns on as soon as the first character is typed.
                            if (fCombobox.fAction == MWReplaceDialog.FIND_ACTION)
                                fCombobox.dialog.grayOutOptions();
                        }
                }
    
            public void selectAll()
                {
                    fTextField.selectAll();
                }
        }

    /**
     * Marks the paired button as the default while its field has focus and unmarks it on focus
     * loss, with a repaint each time to redraw the default outline.
     */
    static class TextFieldFocusListener extends FocusAdapter
        {
            MyButton fButton;
            private MWReplaceDialog dialog;
            
            public TextFieldFocusListener(MWReplaceDialog dlg, MyButton b) {
                dialog = dlg;
                fButton = b;
            }
            
            public void focusGained(FocusEvent e)
                {
                    dialog.fDefaultButton = fButton;
                    dialog.fDefaultButton.setDefault(true);
                    dialog.fDefaultButton.repaint();
                }
            
            public void focusLost(FocusEvent e)
                {
                    // Relies on focusGained having set fDefaultButton, since a loss always follows
                    // a gain on the same field.
                    dialog.fDefaultButton.setDefault(false);
                    dialog.fDefaultButton.repaint();
                }
        }

    private static class MyMWTextField extends MWTextField
        {
            private MWReplaceDialog dialog;
            
            public MyMWTextField(MWReplaceDialog dlg, String s, int len)
                {
                    super(s, len);
                    dialog = dlg;
                }
            
            /**
             * Minimum size is the dialog's stored width and height.
             */
            public Dimension getMinimumSize()
                {
                    return new Dimension(fWidth, fHeight);
                }
        }
        
    /**
     * Searches files or directories for the find string and fills a FindView tab with the results.
     * The constructor must run on the UI thread, because it builds and shows the tab and enlarges
     * the frame; run does the scan and then restores the buttons.
     */
    static class FindInFilesThread extends Thread
        {
            private String fSearchStr, fSearchType;
            private MWReplaceDialog dialog;
            
            FindInFilesThread(MWReplaceDialog dlg, String search)
                {
                    dialog = dlg;
                    fSearchStr = search;
                    dialog.findList = new FindView(2, dialog.fCenter);
                    dialog.findList.setPathCheckboxEnabled(false);
                    Object tabParams1[] = { dialog.fFindString };
                    // The tab title is the resource pattern filled with the find string that
                    // performAction captured.
                    String tabLabel = MessageFormat.format(dialog.sRes.getString("tablabel.Find"), tabParams1);
                    dialog.fCenterPanel.addPanel(tabLabel, dialog.findList);
                    
                    dialog.fCenterPanel.setOrientation(3);
                    // The tab panel joins the dialog only with its first tab; later searches add
                    // further tabs to it.
                    if (dialog.fCenterPanel.getPanelCount() == 1) //first tab will appear
                        dialog.add(dialog.fCenterPanel, BorderLayout.CENTER);
                    if (!dialog.fDialogIsExpanded) {
                        dialog.fMyFrame.pack(); //make dialog visible
                        // After pack sizes the frame to fit the new tab, 50 pixels are added to
                        // its height, and the frame becomes resizable until the tabs are closed.
                        dialog.fMyFrame.setSize(dialog.fMyFrame.getSize().width, dialog.fMyFrame.getSize().height + 50);
                        dialog.invalidate();
                        dialog.validate();
                        dialog.fDialogIsExpanded = true;
                        dialog.fMyFrame.setResizable(true);
                    }
                    // Cleared for each new search so that an earlier Stop does not cancel this
                    // one.
                    dialog.fInterruptFind = false;
                }
            
            public void run()
                {
                    // Directories are searched recursively unless the targets are explicit file
                    // lists (the file browser selection or the open documents).
                    boolean recurse = true;
                    dialog.fThreadInProgress = true;
                  
                    Object dirCacheFiles[], dcFile[] = null;
                    if (dialog.fSearchFilter.getText().equals(dialog.sRes.getString("filter.CurrentDirectorySelectedFiles"))) {
                        FileBrowser fb = FileBrowser.getFileBrowser();
                        // Takes whatever the file browser reports as selected; a null result
                        // reaches the "Nothing to search" alert below.
                        dcFile = fb.getSelectedFiles();
                        recurse = false; //searching on a selection of files
                    }
                    else if (dialog.fSearchFilter.getText().equals(
                            dialog.sCurrentFilesDirStr)) {
                        dirCacheFiles = new Object[1];
                        dirCacheFiles[0] = dialog.fEditorDirectoryName;
                        dcFile = dirCacheFiles;
                    }
                    else if (dialog.fSearchFilter.getText().equals(
                            dialog.sRes.getString("filter.EditorAllOpenFiles"))) {
                        Vector vec = EditorApplication.getOpenDocuments();
                        dirCacheFiles = new Object[vec.size()];
                        for (int i = 0; i < vec.size(); i++)
                            dirCacheFiles[i] = ((EditorViewContainer) vec.elementAt(i)).getLongName();
                        dcFile = dirCacheFiles;
                        recurse = false; //searching on a selection of files
                    }
                    else if (dialog.fSearchFilter.getText().equals(dialog.sRes.getString("filter.CurrentDirectory"))) {
                        dirCacheFiles = new Object[1];
                        dirCacheFiles[0] = dialog.fCurrentMatlabDir;
                        dcFile = dirCacheFiles;
                    }
                    else if (dialog.fSearchFilter.getText().equals(dialog.sRes.getString("filter.EntireMATLABPath"))) {
                        new MWAlert(dialog.getFrame(), MY_NAME, "Not implemented yet.", MWAlert.BUTTONS_OK);
                        dialog.fThreadInProgress = false;
                        return;
                    }
                    else {
                        // Any other Look-in text is taken as a path typed by the user and must
                        // exist on disk, otherwise an error naming the path is shown.
                        String userString = dialog.fSearchFilter.getText();
                        File fileObj = new File(userString);
                        if (!fileObj.exists()) {
                            Object[] pathErrorArgs = new String[1];
                            pathErrorArgs[0] = userString;
                            new MWAlert(dialog.getFrame(), MY_NAME, MessageFormat.format(dialog.sRes.getString("error.doesnotexist"), pathErrorArgs), MWAlert.BUTTONS_OK);
                            dialog.fThreadInProgress = false;
                            return;
                        }
                        dirCacheFiles = new Object[1];
                        dirCacheFiles[0] = userString;
                        dcFile = dirCacheFiles;
                    }
                    // Each early exit clears fThreadInProgress itself, because the normal reset
                    // near the end of run is skipped.
                    if (dcFile == null) { //nothing to search
                        new MWAlert(dialog.getFrame(), MY_NAME, dialog.sRes.getString("error.Nothingtosearch"), MWAlert.BUTTONS_OK);
                        dialog.fThreadInProgress = false;
                        return;
                    }
                    dialog.fReplaceButton.setEnabled(false);
                    dialog.fReplaceAllButton.setEnabled(false);
                    // The button is hidden while its label and command change to Stop, then shown
                    // again, and the same is done when they are restored.
                    dialog.fFindButton.setVisible(false); //hide and show the button around the label change
                    dialog.fFindButton.setLabel(dialog.sRes.getString("button.StopFind"));
                    dialog.fFindButton.setActionCommand("Stop");
                    dialog.fFindButton.setVisible(true);
                    doFind(dcFile, recurse);
                    dialog.fFindButton.setVisible(false);
                    dialog.fThreadInProgress = false;
                    // Runs only after fThreadInProgress is cleared, because grayOutOptions does
                    // nothing while a search is marked in progress.
                    dialog.grayOutOptions();
                    dialog.fFindButton.setVisible(true);
                }

            /**
             * Visits each target until interrupted. A directory goes to findInFiles with a flag
             * that is true only for the first target and with the running file count, while a
             * single file goes to grepFile and counts once if it has any match. The targets are
             * joined with "; " for the summary; files appear by short name, e.g. "/a/x.m" and
             * "/a/y.m" give "x.m; y.m".
             */
            private void doFind(Object dcFile[], boolean recurse)
                {
                    String dirString = dialog.sRes.getString("label.Directoriessearched");
                    if (!recurse)
                        dirString = dialog.sRes.getString("label.Filessearched");
                    int filesFound = 0;
                    String paths = "";
                    for (int i = 0; i < dcFile.length && !dialog.fInterruptFind; i++)
                        {
                            String longName = (String) dcFile[i];
                            File f = new File(longName);
                            if (f.isDirectory()) {
                                int numMatches = dialog.findList.findInFiles(longName, dialog.fFindString, i == 0, dialog.fMatchCase.getState(), dialog.fWholeWord.getState(), dialog.fWrapAround.getState(), filesFound);
                                filesFound += numMatches;
                            }
                            else { //a single filename
                                int matches = dialog.findList.grepFile(longName, dialog.fFindString, dialog.fMatchCase.getState(), dialog.fWholeWord.getState());
                                // The array entry is overwritten so that the summary below lists
                                // the short name.
                                dcFile[i] = f.getName();
                                if (matches > 0)
                                    filesFound++;
                            }
                            if (i > 0)
                                paths += "; ";
                            paths += dcFile[i]; //long name for directories or short name for selected files
                        }
                    // The stop request already set the tab's label and re-enabled its path
                    // checkbox, so the results summary is skipped.
                    if (dialog.fInterruptFind) { //the search was stopped midstream
                        return;
                    }
                    dialog.findList.setPathCheckboxEnabled(true);
                    String matchCase = "", wholeWordsOnly = "", wrapAround = "";
                    if (dialog.fMatchCase.getState())
                        matchCase = dialog.sRes.getString("label.matchingcase") + " ";
                    if (dialog.fWholeWord.getState())
                        wholeWordsOnly = dialog.sRes.getString("label.wholewordonly") + " ";

                    // The subdirectories note is added only when the checkbox is both checked and
                    // enabled, matching what grayOutOptions allowed.
                    if (dialog.fWrapAround.getState() && dialog.fWrapAround.isEnabled())
                        wrapAround = dialog.sRes.getString("label.includingsubdirectories") + " ";
                    // The match count is the number of rows in the FindView file list, alongside
                    // the search string and the number of files that matched.
                    Object matchesParams[] = { Integer.toString(dialog.findList.getFileListView().getItemCount()),
                            fSearchStr, Integer.toString(filesFound) };                                  
                    String numMatchesString = MessageFormat.format(dialog.sRes.getString("msg.XmatchesofYinZfiles"),
                                                                   matchesParams);
                    String resultsString = numMatchesString + " " + wrapAround + matchCase + wholeWordsOnly;
                    dialog.findList.setResultsLabel(resultsString, dirString, paths);
            }
        }

    /**
     * A button whose height matches the find field's minimum height, so the buttons line up with
     * the rows they act on.
     */
    private static class MyButton extends MWButton
        {
            private MWReplaceDialog dialog;
            
            public MyButton(MWReplaceDialog dlg, String s)
                {
                    super(s);
                    dialog = dlg;
                }
            
            public Dimension getPreferredSize()
                {
                    return new Dimension(super.getPreferredSize().width, dialog.fText.getMinimumSize().height);
				}
        }
	
}
