/*
 * Searches text files for a string and lists each matching line in a four-column list box: short
 * name, full path, line number and line text. findInFiles walks a directory, sorting its entries
 * on most platforms and optionally recursing, and passes each eligible file to grepFile, which
 * reads it line by line and appends rows. Both loops check the shared fInterruptFind flag;
 * interruptFind sets it, and only a findInFiles call with clear set resets it. Selected rows open
 * in the editor at their line through a double-click, Enter or the popup's open command. A
 * checkbox swaps which of the two name columns is visible, and a preference listener keeps the
 * list font in step with the "GeneralFont" preference.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class FindView extends MWPanel implements MWCommandTarget {
  private static ResourceBundle sRes =
          ResourceBundle.getBundle("com.mathworks.ide.browsers.resources.RES_FindView");
  private ResLoader resources = new ResLoader(this);
  private Image fMFilePic;
  private Image fUnknownFilePic;
  /**
   * Chosen once from the platform code ("/" for code 2, a backslash otherwise) and used only to
   * join a directory and an entry name in findInFiles.
   */
  private String fSeparator = ((PlatformInfo.getPlatform() == 2)?"/":"\\");
  private MWListbox fFileList;
  private MWCommandCenter fParentCenter;
  private MWCommandCenter fCenter;
  private String fSearchStr;
  private MWMenu fPopupMenu;
  private int fFindType;
  private MWCheckbox fShowFullPathname;
  /**
   * Both read loops check this flag. Once set, it stays set until findInFiles runs with clear
   * true, so a later non-clearing search stops at once.
   */
  private boolean fInterruptFind = false;
  private MWLabel fLabel = new MWLabel(" ");
  private MWLabel fSearchText = new MWLabel(" ");  
  private MWTextField fResultsText;  
  private int fNextID;
  private int fNextFileID;

  public static final int WHICHALL = 1;
  public static final int FINDINFILES =2;
  public static final int REMOVE_CURRENT_TAB = 5;

  /**
   * Column 0 holds the short name and column 1 the full path. Whichever column becomes visible
   * takes the other's width, and the other drops to zero, so the total stays the same. For
   * example, checking the box with column 0 at 110 gives column 0 a width of 0 and column 1 a
   * width of 110.
   */
  private class MyCheckboxListener implements ItemListener {
    public void itemStateChanged(ItemEvent event) {
      if(!((MWCheckbox)event.getItem()).getState()) {
	// The width must be read before it is zeroed on the next line, or the visible column would
	// inherit 0.
	int partialFileNameColWidth = fFileList.getColumnWidth(1);
	fFileList.setColumnWidth(1,0);
	fFileList.setColumnWidth(0,partialFileNameColWidth);
      }
      else {
	int fileNameColWidth = fFileList.getColumnWidth(0);
	fFileList.setColumnWidth(0,0);
	fFileList.setColumnWidth(1,fileNameColWidth);
      }
    }
  }
  
  public FindView(int findType, MWCommandCenter parentCenter) {
    super();
    setLayout(new BorderLayout(0,5));
    resources = new ResLoader(this);
    fMFilePic = resources.loadImage("/com/mathworks/mwt/resources/mwin.gif");
    fUnknownFilePic = resources.loadImage("/com/mathworks/mwt/resources/document.gif");

    fFindType = findType;
    fParentCenter = parentCenter;
    fCenter = new MWCommandCenter(this);

    fFileList = new MWListbox();
    // The four columns line up with the four-element row arrays that grepFile builds.
    fFileList.setColumnCount(4);
    ((Options)fFileList.getColumnOptions()).setHeaderVisible(true);
    ((Options)fFileList.getColumnOptions()).setResizable(true);

    fFileList.setMultiSelection(true);
    fFileList.setEditable(false);
    fFileList.setResizeZeroWidthColumns(false);
    fFileList.addMouseListener(new MenuListMouseAdapter(this));
    fFileList.addKeyListener(new FindViewKeyListener(this));
    fFileList.setColumnWidth(0,110);
    // The full-path column starts hidden, which matches the checkbox's initial false state.
    fFileList.setColumnWidth(1,0);
    fFileList.setColumnWidth(2,40);
    fFileList.setColumnWidth(3,10);
    fFileList.setAutoExpandColumn(3);

    String rString[] = new String[4];
    rString[0] = sRes.getString("header.filename");
    // Both name columns get the same header because only one of them is shown at a time.
    rString[1] = sRes.getString("header.filename");
    rString[2] = sRes.getString("header.line");
    rString[3] = sRes.getString("header.text");

    fFileList.setHeaders(rString);

    fFileList.setFont(Prefs.getFontPref("GeneralFont", new
                                         Font("Monospaced", Font.PLAIN, 10)));

    fPopupMenu = new MWMenu("",fCenter);
    // Command -102 is the id that doCommand maps to opening the selected rows.
    fPopupMenu.addMenuItem(sRes.getString("open"),-102);
    fPopupMenu.attachTo(fFileList);

    // base default style on table style
    Style headerStyle = new Style(256);
    headerStyle.setHAlignment(0);
    fFileList.setRowStyle(-1, headerStyle);
    Insets insets = fFileList.getTableStyle().getMargins();

    Style listStyle = new Style(128);
    listStyle.setMargins(insets.top, insets.left + 20, insets.bottom, 
			 insets.right);
    // The extra 20 on the left applies only to the two name columns, where grepFile stores an
    // image together with the name.
    fFileList.setCellStyle(-1,0,listStyle);
    fFileList.setCellStyle(-1,1,listStyle);
    
    fShowFullPathname = new MWCheckbox(sRes.getString("showfullpathnames"), false);
    fShowFullPathname.addItemListener(new MyCheckboxListener());
    MWPanel p = new MWPanel(new BorderLayout());
    p.add(fShowFullPathname,BorderLayout.WEST);
    // The close box sends REMOVE_CURRENT_TAB to the parent's command center, not to this view's
    // own center.
    p.add(new MWCloseBox(fParentCenter,FindView.REMOVE_CURRENT_TAB),BorderLayout.EAST);
    add(p,BorderLayout.NORTH);

    add(fFileList,BorderLayout.CENTER);
    
    // The top row holds the status label. The bottom row holds the result label and a read-only
    // field that stays hidden until setResultsLabel is first called.
    MWPanel labelPanel = new MWPanel(new GridLayout(2,1));
    labelPanel.add(fLabel);
    
    MWPanel resultPanel = new MWPanel(new BorderLayout());
    resultPanel.add(fSearchText,BorderLayout.WEST);
    fResultsText = new MWTextField(20);
    fResultsText.setEditable(false);
    resultPanel.add(fResultsText,BorderLayout.CENTER);
    fResultsText.setVisible(false);
    labelPanel.add(resultPanel);

    add(labelPanel,BorderLayout.SOUTH);
       
    Prefs.addListener( new FontChangeListener(), "GeneralFont");

  }

  private class FontChangeListener implements PrefListener {
    public void prefChanged(PrefEvent e) {
      // Only preference events of type 1 reload the font; other event types are ignored.
      if( e.getEventType() == 1 ) {
	fFileList.setFont(Prefs.getFontPref("GeneralFont"));
	repaint();
      }
    }
  }

  public MWListbox getFileListView() {
    return fFileList;
  }

  public void setResultsLabel (String label1, String label2, String label3) {
    fLabel.setText(label1);
    fSearchText.setText(label2);
    fResultsText.setVisible(true);
    fResultsText.setText(label3);
    invalidate();
    validate();
    fResultsText.setSel(0,0);  //Needs to put the text in left justified mode
  }

  public void setSearchLabel (String label1) {
    fLabel.setText(label1);
    fLabel.invalidate();
    validate();
  }
    
  /**
   * Returns the number of matching lines in one file, adding at most one row per line. A file that
   * cannot be opened yields 0 with no row and no error. An I/O error partway through keeps the
   * rows already added and returns their count.
   */
  public int grepFile(String fileName, String searchStr, boolean matchCase, boolean wholeWord) {
    Object[] swapStr = new Object[1];
    swapStr[0]=fileName;
    fLabel.setText(MessageFormat.format(sRes.getString("searchingstring"),swapStr));
    fLabel.invalidate();
    validate();
    int numFound = 0;

    File f = new File(fileName);
    String simpleName = f.getName();
    
    BufferedReader bufferedReader = null;
    // With an empty search string, searchLen is 0 and a zero-length region matches at start 0, so
    // every line of the file becomes a row.
    int searchLen = searchStr.length();
    String line = null;
    try {
      bufferedReader = new BufferedReader(new FileReader(fileName));
    } catch (FileNotFoundException e) {
    }
    if (bufferedReader != null) {
      int lineNum = 1;
      try {
        while (((line = bufferedReader.readLine()) != null)&&(fInterruptFind == false)) {
          
          // The loop tries each start where the search string still fits. For a line of length 10
          // and a search of length 3, starts run from 0 to 7. A search longer than the line tries
          // nothing.
          for (int start = 0; start < (line.length()-searchLen+1); start++) {
            // regionMatches takes an ignoreCase flag, so matchCase is negated here.
            boolean foundIt = line.regionMatches(!matchCase, start, searchStr, 0, searchLen);

            if ((foundIt)&&(wholeWord)) {
              // A whole-word match is rejected when the character just before or just after it is
              // a letter or digit. Underscore does not count, so "ab" is still a whole-word match
              // in "ab_c".
              if (((start > 0)&&(Character.isLetterOrDigit(line.charAt(start-1))))||
                  (((start + searchStr.length())<line.length())&&(Character.isLetterOrDigit(line.charAt(start+searchStr.length()))))) {
                foundIt = false;
              }
            }
            
            if (foundIt) {
              // Truncation to 200 characters happens after the match is found, so it affects only
              // the displayed text.
              if (line.length() > 200) {
                line = line.substring(0,200);
              }
              String[] InfoCombo = new String[4];
              InfoCombo[0] = simpleName; //file name without the path
              InfoCombo[1] = fileName;   //file name with the path
              InfoCombo[2] = Integer.toString(lineNum);
              InfoCombo[3] = line;

              Image imageToUse = fUnknownFilePic;

              // Figure out which icon to use
              if (simpleName.endsWith(".m")) {
                imageToUse = fMFilePic;
              }        

              fFileList.addItem(InfoCombo);
              // The row was just appended, so its index is getItemCount()-1. Both name cells are
              // replaced with an image plus label in place of the plain strings.
              fFileList.setCellData(fFileList.getItemCount()-1,0,new LabeledImageResource(imageToUse,InfoCombo[0]));
              fFileList.setCellData(fFileList.getItemCount()-1,1,new LabeledImageResource(imageToUse,InfoCombo[1]));
              ++numFound;
              // Stops scanning this line after its first hit, so a line holding the string twice
              // counts once.
              break;
            }
          }
          // Line numbers start at 1 and advance for every line read, whether or not it matched, so
          // the stored number matches the file's real line.
          lineNum++;
        }
      } catch (IOException e) {
      } finally {
        try {
          // bufferedReader is non-null here because this block runs only inside the null check.
          bufferedReader.close();
        } catch (IOException e) {
        }
      }

    }         
    resources.waitForPendingImages();
    repaint();
    return numFound;    
  }
    
  public void setPathCheckboxEnabled(boolean enabled) {
    fShowFullPathname.setEnabled(enabled);
  }
    
  /**
   * Same search with mFilesOnly false, so every non-excluded file is grepped.
   */
  public int findInFiles (String rootDirectoryStr, String searchStr, boolean clear, boolean matchCase, boolean wholeWord, boolean includeSubdirectories,
                          int previousNumberFound) {
    return findInFiles(rootDirectoryStr, searchStr, clear, matchCase, wholeWord, includeSubdirectories, false, previousNumberFound);
  }

  /**
   * As above; with mFilesOnly only files ending in ".m" are searched (the Find dialog's M-file
   * filters).
   */
  public int findInFiles (String rootDirectoryStr, String searchStr, boolean clear, boolean matchCase, boolean wholeWord, boolean includeSubdirectories,
                          boolean mFilesOnly, int previousNumberFound) {
    // Counts files with at least one matching line, not lines. Starting from previousNumberFound
    // lets recursive calls carry the running total through.
    int numFound = previousNumberFound;
    Object[] swapStr = new Object[1];
    swapStr[0]=rootDirectoryStr;
    fLabel.setText(MessageFormat.format(sRes.getString("searchingstring"),swapStr));
    fLabel.invalidate();
    validate();
    // Recursive calls pass clear as false, so only the top-level call empties the list and re-arms
    // the interrupt flag.
    if (clear == true) {
      fFileList.removeAllItems();
      fInterruptFind = false;
    }

    File rootDirectoryFile = new File(rootDirectoryStr);
    if (rootDirectoryFile.exists() == false) {
      return 0;
    }

    QSortAlgorithm qSorter = new QSortAlgorithm();
    String[] filesList = rootDirectoryFile.list();
    // File.list returns null when the path is not a directory or cannot be read. The count so far
    // is then returned unchanged.
    if (filesList == null) {
      return numFound;
    }
    

    // Entries are left in the order File.list gives them when the platform code is 0; on every
    // other platform they are sorted first.
    if (PlatformInfo.getPlatform() != 0) {
      qSorter.sort(filesList);
    }

    for (int fileNum = 0; (fileNum < filesList.length) && (fInterruptFind == false); fileNum++) {
      File f = new File(rootDirectoryStr, filesList[fileNum]);
      String fileName = FileView.xlate(filesList[fileNum]);
      StringBuffer fileNameWithPathBuffer = new StringBuffer(rootDirectoryStr);
      fileNameWithPathBuffer.append(fSeparator).append(fileName);
      String fileNameWithPath = fileNameWithPathBuffer.toString();
            
      //if the subdirectory checkbos is checked then do the recursive search
      if (includeSubdirectories == true) {
        // Subdirectories are searched depth-first at the point they appear in the listing, and
        // their file counts are added into numFound.
        if (f.isDirectory() == true) {
          numFound = findInFiles(fileNameWithPath, searchStr, false, matchCase, wholeWord, includeSubdirectories, mFilesOnly, numFound);
        }
      }
            
      //Check to maked sure this is not a directory, an executable file, a .dll file or .mat file - otherwise, grep on file
      if ((f.isDirectory() == false)&&(fileName.endsWith(".exe") == false)&&(fileName.endsWith(".dll") == false)&&(fileName.endsWith(".mat") == false)&&(!mFilesOnly || fileName.endsWith(".m"))) {
        int linesFound = grepFile(fileNameWithPath, searchStr, matchCase, wholeWord);
        if (linesFound > 0) {
          // A file with five matching lines adds 1 here, because grepFile's line count is reduced
          // to matched or not.
          numFound++;
        }
      }
    }
    resources.waitForPendingImages();
    repaint();
    return numFound;
  }
    
    
  /**
   * Column 1 supplies the full path and column 2 the line number, parsed back to an int. Each
   * selected row opens separately, so two rows from one file make two open calls.
   */
  private void sendSelectedFilesToEditor() { 
    //Get selected item indices and open them in the editor
    int[] indices = fFileList.getSelectedIndexes();
    if (indices.length > 0) {
      for (int item = 0; item < indices.length; item++) {
        EditorApplication.openDocumentToLine(fFileList.getItem(indices[item],1),
                                             (new Integer(fFileList.getItem(indices[item],2))).intValue(),true,true);
      }                        
    }
  }


  /**
   * Only raises the flag. Running loops stop at their next line read or their next directory
   * entry.
   */
  public void interruptFind() {
    fInterruptFind = true;
  }
    
  /**
   * Commands disabled in fCenter are ignored. -102 is the only command handled.
   */
  public void doCommand(int command) {

    if (fCenter.getCommandEnabled(command)) {   
      switch( command ) {
      case -102: // open
        sendSelectedFilesToEditor();
        break;
      }
    }
  }


  
  /**
   * A press is handled on platform code 2 and a release on every other platform, so each click is
   * processed once. A popup trigger returns before the double-click check.
   */
  private static class MenuListMouseAdapter extends MouseAdapter {
    private FindView findView;
    
    MenuListMouseAdapter(FindView findView) {
      super();
      this.findView = findView;
    }
        
    public void mousePressed(MouseEvent e) {
      if (PlatformInfo.getPlatform() == 2) {
	handleMouseEvent(e);
      }
    }
        
    public void mouseReleased(MouseEvent e) {
      if(PlatformInfo.getPlatform() != 2) {
	handleMouseEvent(e);
      }
    }

		
    public void handleMouseEvent(MouseEvent e) {
      if (e.isPopupTrigger()) {
        findView.fPopupMenu.show(findView.fFileList,e.getX(),e.getY());
        return;
      }
      if (e.getClickCount() == 2) {
        findView.sendSelectedFilesToEditor();
      }
    }
  }

  /**
   * Enter opens the selected rows, the same as a double-click.
   */
  private static class FindViewKeyListener extends KeyAdapter {
    private FindView findView;
    
    FindViewKeyListener(FindView findView) {
      super();
      this.findView = findView;
    }
		
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        findView.sendSelectedFilesToEditor();
      }
    }
  }

}
