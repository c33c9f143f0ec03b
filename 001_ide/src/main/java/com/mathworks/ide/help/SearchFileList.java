/*
 * Shows search hits in a three-column listbox whose third column holds the file to open.
 * updateFileList splits each "::"-delimited entry into a filename and three titles, filters and
 * orders the rows by how many search terms the last title contains, and puts them under a bold
 * product header row followed by a blank row. Selecting a row starts a thread that opens the file
 * in the help browser, with the first search term highlighted, or runs helpwin for keyword
 * entries. A popup menu adds the selected files to favorites. A preference listener keeps the list
 * fonts and the shared static header style in step with the help font settings.
 */
package com.mathworks.ide.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This is an MWPanel that wraps a listbox
 * for displaying results of a search.
 *
 */
public class SearchFileList extends MWPanel
{
  private static final Color LT_GRAY = new Color(187, 187, 187);
  /**
   * Shared by every instance, so a font change in any one list also changes the header font of all
   * others.
   */
  private static Style sProductHeaderStyle = new Style();

  static
  {
    sProductHeaderStyle.setBackground(LT_GRAY);
    sProductHeaderStyle.setVGridVisible(false);
  }

  private HelpBrowser fHelpBrowser;

  // the doc root of this instance of the browser,
  // so it knows where to get files
  private String fDocRoot;

  private MWListbox fHitList;
  private ResLoader fResources = new ResLoader(this);
  private Image fIcon;
  private Font fFont;
  private Font fProductHeaderFont;
  private Color fProductHeaderBackground;
  private PopupMenu fHitListPopupMenu;
  private HitListItemListener fHitListItemListener;
  /**
   * Cleared only for the list named "Goto", whose rows may name "helpwin" instead of a file.
   */
  private boolean fIsFullTextList = true;
  private Style fBaseStyle;
  /**
   * First search term of the last updateFileList call, passed on for highlighting in the opened
   * page.
   */
  private String fSearchString = "";

  //Over-ride CellText so that great long words won't
  //overflow cells and obscure parts of other columns
  private static class MyCellText extends CellText
  {
    private SearchFileList searchFileList;

    public MyCellText(SearchFileList searchFileList, Table table)
    {
      super(table);
      this.searchFileList = searchFileList;
    }

    /**
     * Only column 0 strings are shortened to the cell width less its right margin, so a long title
     * cannot spill into the next column.
     */
    public void render(Graphics g, int row, int column, Rectangle r, Object value, Style cellStyle, boolean selected)
    {
      if (column == 0 && value instanceof String && value != null)
      {
        g.setFont(cellStyle.getFont());
        String s = MWUtils.shortenString((String)value, g.getFontMetrics(), r.width - cellStyle.getMargins().right);
        value = s;
      }
      super.render(g, row, column, r, value, cellStyle, selected);
    }
  }

  static Class class$java$lang$String;

  public SearchFileList(HelpBrowser browser, String String_listName)
  {
    fHelpBrowser = browser;
    this.setLayout(new BorderLayout());

    fIcon = fResources.loadImage("/com/mathworks/mwt/resources/htmlicon.gif");

    fHitList = new MWListbox();
    fHitList.setColumnCount(3);
    fHitList.getColumnOptions().setHeaderVisible(true);
    fHitList.getColumnOptions().setResizable(true);
    fHitList.setMultiSelection(true);
    fHitList.setEditable(false);
    fHitList.setResizeZeroWidthColumns(false);
    fHitList.addMouseListener(new HitListMouseListener(this));
    fHitListItemListener = new HitListItemListener();
    fHitList.addItemListener(fHitListItemListener);
    fHitList.setName(String_listName);

    // Looks up the String class once and caches it in the static field, so later instances reuse
    // it when registering the cell renderer for String cells.
    Class localString;
    if ((localString = this.class$java$lang$String) != null)
    {
      this.class$java$lang$String = localString;
    }
    else
    {
      localString = (this.class$java$lang$String = classForName("java.lang.String"));
    }

    fHitList.registerCellType(localString, new MyCellText(this, fHitList));

    fHitList.setContextTriggerAware(true);

    // The zero width of the filename column, with zero-width resizing turned off, keeps it out of
    // view while the selection and menu code still read it from column 2.
    int[] colWidths = { 250, 200, 0 };
    String[] colNames = {
      HelpBrowser.sRes.getString("searchfilelist.subsection"), // -- COLUMN 1 HEADER
      HelpBrowser.sRes.getString("searchfilelist.section"), // -- COLUMN 2 HEADER
      "Filename"
    };

    //Is this the "Goto" list?  Then this list is keyword list, everything else is text index.
    if (String_listName.equals("Goto"))
    {
      colNames[0] = "Function";
      colNames[1] = "Product";
      colWidths[0] = 120;
      colWidths[1] = 120;
      fIsFullTextList = false;
    }    

    fHitList.setHeaders(colNames);
    fHitList.setColumnWidth(0, colWidths[0]);
    fHitList.setColumnWidth(1, colWidths[1]);
    fHitList.setAutoExpandColumn(1);
    fHitList.setColumnWidth(2, colWidths[2]);

    // left margin and alignment for the second column
    Style s = new Style(384);
    Insets inset = s.getMargins();
    inset.left = 10;
    s.setMargins(inset);
    s.setHAlignment(0);
    fHitList.setColumnStyle(1, s);
    fHitList.setCellStyle(-1,1,s);

    fHitListPopupMenu = new HitListPopupMenu(this);
    fHitList.add(fHitListPopupMenu);

    // listen to changes to the standard font
    setFont();
    HelpPrefs.addFontListeners(new FontChangeListener());

    fBaseStyle = new Style();
    // Kept so each inserted row can be given the plain style, which addProductHeader then
    // overrides for header rows.
    fBaseStyle = fBaseStyle.getBaseStyle();

    this.add(fHitList, BorderLayout.CENTER);
    
  } // constructor

  public Image getDefaultIcon()
  {
    return fIcon;
  }

  public void setVisible(boolean b)
  {
    if (b)
    {
      // get browser's docRoot the first time
      if (fDocRoot == null)
        fDocRoot = fHelpBrowser.getDocRootForBrowser();
    }
    super.setVisible(b);
  }

  public void setDocRoot(String docRoot)
  {
    fDocRoot = docRoot;
  }

  private void setFont()
  {
    fFont = HelpFontPrefs.getHelpNavigatorFont();
    fHitList.setFont(fFont);
    sProductHeaderStyle.setFont(new Font(fFont.getFamily(), Font.BOLD, fFont.getSize() + 1));
    fHitList.repaint();
  }

  public void clear()
  {
    fHitList.removeAllItems();
  }

  public void refresh()
  {
    // Waits for image loads from fResources before repainting so the icon is drawn.
    fResources.waitForPendingImages();
    this.repaint();
  }

  public int getItemCount()
  {
    return fHitList.getItemCount();
  }

  public void selectFirstItem(boolean suppressEvent)
  {
    // Detaching the listener stops this selection from starting a thread that opens the first hit.
    if (suppressEvent)
      fHitList.removeItemListener(fHitListItemListener);

    fHitList.select(0, 0);

    if (suppressEvent)
      fHitList.addItemListener(fHitListItemListener);
  }

  private void addProductHeader(String productName)
  {
    this.addItem(productName, "", "", null);
    // Must come after addItem, because insertItem has just given the row the base style.
    fHitList.setRowStyle(fHitList.getItemCount()-1, sProductHeaderStyle);
  }

  // a non-matched test item, will get no special row style
  public void addItem(String col1, String col2, String col3, Image icon)
  {
    this.insertItem(col1, col2, col3, icon, fHitList.getItemCount());
  }

  public void insertItem(String col1, String col2, String col3, Image icon, int row)
  {
    String[] contents = { col1, col2, col3 };
    fHitList.addItem(contents, row);
    fHitList.setRowStyle(row, fBaseStyle);
  }

  /**
   * Returns the number of hit rows added, not counting the header and trailing blank rows.
   */
  public int updateFileList(String productName, String[] entries, String[] testTerms, boolean searchTypeIsContainsAll)
  {
    int entryIndex=0, count=0;
    // Points just past the product header that the first accepted entry will add at the current
    // end. Rows containing every term go to appendNext, rows with some terms go to insertNext
    // after them, and the rest go to the end. With an empty list and entries A (some terms), B
    // (all terms), C (no terms): header at 0, A at 1, B at 1 pushing A to 2, C at 3.
    int appendNext=fHitList.getItemCount()+1;
    int insertNext=appendNext;

    // testTerms must hold at least one element.
    fSearchString = testTerms[0];
    while (entries != null && entryIndex < entries.length)
    {
      String specificEntry = entries[entryIndex];

      String topic = getFirstTitleFromEntry(specificEntry);
      String subTopic = getSecondTitleFromEntry(specificEntry);
      String subSubTopic = getThirdTitleFromEntry(specificEntry);
      // Terms are matched against the lowercased title, so a term with capitals never matches.
      String subSubTopic_lower = subSubTopic.toLowerCase();

      boolean containsAll = true;
      boolean containsAny = false;
      for (int i=0; i<testTerms.length; i++)
      {
        if (subSubTopic_lower.indexOf(testTerms[i]) == -1)
          containsAll = false;
        else
          containsAny = true;
      }

      // Under contains-all, an entry missing any term is dropped; otherwise every entry with a
      // title is listed.
      if (!searchTypeIsContainsAll || (searchTypeIsContainsAll && containsAll))
      {
        // If the section and subsection are the same, then second column
        // gets topic, otherwise, second column shows subTopic.
        String trueSubTopic;
        if (subSubTopic.equals(subTopic))
          trueSubTopic = topic;
        else
          trueSubTopic = subTopic;

        String filename = getFilenameFromEntry(specificEntry);
        //only handle entries that have a title
        if (!subSubTopic.equals(""))
        {
          // The header is added lazily, so a product with no accepted entries gets no header and
          // no blank row.
          if (count == 0)
            addProductHeader(productName);

          int idx = fHitList.getItemCount();
          if (containsAll)
          {
            idx = appendNext++;
            insertNext++;
          }
          else if (containsAny)
            idx = insertNext++;

          insertItem(subSubTopic, trueSubTopic, filename, fIcon, idx);
          count++;
        }
      }
      entryIndex++;
    }

    // add a blank line
    if (count > 0)
      addItem("", "", "", null);

    return count;
  }

  public void removeLastBlankLine()
  {
    int lastRow = fHitList.getItemCount()-1;
    Object lastItem = fHitList.getItem(lastRow);
    if (lastItem.equals(""))
      fHitList.removeItem(lastRow);
  }

  /**
   * For "./a.html::Intro::Basics::Plot", returns "a.html"; with no "::" returns "".
   */
  private String getFilenameFromEntry(String specificEntry)
  {
    String firstEntry;
    int colon = specificEntry.indexOf("::");
    if (colon > -1)
    {
      firstEntry = specificEntry.substring(0, colon);
      // get rid of leading './'
      if (firstEntry.startsWith("./"))
        return firstEntry.substring(2);
      else
        return firstEntry;
    }
    else
      return "";
  }

  /**
   * Returns "Intro" for the example entry; an empty filename part or an empty first title gives
   * "".
   */
  private String getFirstTitleFromEntry(String specificEntry)
  {
    int idx_1 = specificEntry.indexOf("::");
    int idx_2 = specificEntry.indexOf("::", idx_1+2);
    if (idx_1 > 0 && idx_2 > idx_1 + 2)
      return specificEntry.substring(idx_1 + 2, idx_2).trim();
    else
      return "";
  }

  /**
   * Returns "Basics" for the example entry, or "" when a third "::" is missing.
   */
  private String getSecondTitleFromEntry(String specificEntry)
  {
    int idx_1 = specificEntry.indexOf("::");
    int idx_2 = specificEntry.indexOf("::", idx_1+2);
    int idx_3;
    if (idx_1 > 0 && idx_2 > idx_1 + 2)
    {
      idx_3 = specificEntry.indexOf("::", idx_2+2);
      if (idx_3 > -1)
        return specificEntry.substring(idx_2 + 2, idx_3).trim();
    }
    return "";
  }

  /**
   * Returns the trimmed text after the third "::", "Plot" in the example, or "" when there are
   * fewer separators.
   */
  private String getThirdTitleFromEntry(String specificEntry)
  {
    int idx_1 = specificEntry.indexOf("::");
    int idx_2 = specificEntry.indexOf("::", idx_1+1);
    int idx_3;
    if (idx_1 > 0 && idx_2 > idx_1 + 2)
    {
      idx_3 = specificEntry.indexOf("::", idx_2+1);
      if (idx_2 > -1 && idx_3 > idx_2 + 2)
        return specificEntry.substring(idx_3 + 2).trim();
    }
    return "";
  }

  private void sendSelectedFileToBrowser()
  {
    // Runs on a thread started per item event, reading the selection at the time it runs.
    int i = fHitList.getSelectedIndex();
    String filename = (String) fHitList.getItem(i, 2);
    if (i != -2 && !filename.equals(""))
    {
      // "helpwin" entries of the keyword list are shown through MATLAB's helpwin command
      if (!fIsFullTextList && filename.equals("helpwin"))
      {
        // Keyword rows whose filename is "helpwin" pass their column 0 text as the argument to
        // MATLAB's helpwin command.
        Matlab matlab = new Matlab(new MWLooper("Help Browser - helpwin"));
        matlab.evalNoOutput("helpwin " + fHitList.getItem(i, 0));
      }
      else
        fHelpBrowser.getIceBrowser().setCurrentLocationAndHighlightString(fDocRoot + "/" + filename, fSearchString);
    }
  }

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError.
   */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage()); // should never happen
    }
  }

  private static class HitListMouseListener extends MouseAdapter
  {
    private SearchFileList searchFileList;

    HitListMouseListener(SearchFileList searchFileList)
    {
      this.searchFileList = searchFileList;
    }

    /**
     * On the platform with code 2 the popup trigger is checked on press, on every other platform
     * on release, so doStuff runs once per click.
     */
    public void mousePressed(MouseEvent event)
    {
      if (PlatformInfo.getPlatform() == 2)
        doStuff(event);
    }

    public void mouseReleased(MouseEvent event)
    {
      if (PlatformInfo.getPlatform() != 2)
        doStuff(event);
    }

    public void doStuff(MouseEvent event)
    {
      if (event.isPopupTrigger())
      {
        // enable the menu item only when the selected row has a file
        int selection = searchFileList.fHitList.getSelectedIndex();
        // Header and blank rows have an empty filename, which leaves the "add to favorites" item
        // disabled.
        String item = searchFileList.fHitList.getItem(selection, 2);
        if (item != null && !item.equals(""))
          searchFileList.fHitListPopupMenu.getItem(0).setEnabled(true);
        else
          searchFileList.fHitListPopupMenu.getItem(0).setEnabled(false);

        searchFileList.fHitListPopupMenu.show(searchFileList.fHitList, event.getX(), event.getY());
      }
    }
  }

  public static class HitListPopupMenu extends PopupMenu
  {
    private SearchFileList searchFileList;

    public HitListPopupMenu(SearchFileList searchFileList)
    {
      this.searchFileList = searchFileList;
      this.add(HelpBrowser.sRes.getString("icecontainer.addtofavorites")); // -- ADD TO FAVORITES MENU
      this.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Adds one favorite per selected row, each as doc root plus "/" plus the row's filename.
          int[] selectedItemIndices = HitListPopupMenu.this.searchFileList.fHitList.getSelectedIndexes();
          for (int i = 0; i < selectedItemIndices.length; i++)
          {
            HelpBrowser.addEntryToFavorites(HitListPopupMenu.this.searchFileList.fDocRoot + "/" + (String) HitListPopupMenu.this.searchFileList.fHitList.getItem(selectedItemIndices[i], 2));
          }
        }
      });
    }
  }

  private class HitListItemListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      // send the selected file on a separate thread
      SendFileToBrowserThread t = new SendFileToBrowserThread(SearchFileList.this);
      // Each selection change starts its own thread, so rapid changes can lead to several
      // overlapping navigations.
      t.start();
    }
  }

  private static class SendFileToBrowserThread extends Thread
  {
    private SearchFileList searchFileList;

    SendFileToBrowserThread(SearchFileList searchFileList)
    {
      this.searchFileList = searchFileList;
    }

    public void run()
    {
      searchFileList.sendSelectedFileToBrowser();
    } // run()
  } // class SendFileToBrowserThread

  private class FontChangeListener implements PrefListener
  {
    public void prefChanged(PrefEvent p)
    {
      // Only the event type 1 leads to a font refresh.
      if (p.getEventType() == 1)
      {
        String prefName = p.getPrefKey();

        // font changed
        if (prefName.equals("HelpNavigatorFont") || prefName.equals("HelpUseDesktopFont"))
          setFont();
        else if (prefName.equals("GeneralFont") && HelpFontPrefs.getUseDesktopFont())
          setFont();
      }
    }
  } // FontChangeListener

} // class
