/*
 * Shows help search hits in a three-column listbox (title, section, filename), grouped in blocks
 * that each open with a shaded product header row and close with a blank row. updateFileList
 * splits "::"-separated database lines into a filename and three titles. It filters them by
 * keywords, either by plain substring or by AND/OR/NOT, then inserts the rows. Selecting a row
 * sets a wait cursor and starts a thread that passes the doc root plus the filename, with the last
 * title keywords, to the help browser; for the "Goto" list a filename of "helpwin" instead runs a
 * helpwin command in MATLAB. A popup adds the selected row to favorites, and font preference
 * changes reapply the list font.
 */
package com.mathworks.ide.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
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
import java.io.File;

public class SearchFileList
    extends MWPanel
{

    private static final Color LT_GRAY = new Color(187, 187, 187);
    /**
     * Static, so it is shared by every instance: setFont on any list changes the header font for
     * all of them.
     */
    private static Style sProductHeaderStyle = new Style();
    /**
     * Prefix for column-2 filenames when opening a hit or adding a favorite; it stays null until
     * setDocRoot or the first setVisible(true).
     */
    private String fDocRoot;
    private MWListbox fHitList;
    private Image fIcon;
    private Font fFont;
    private Font fProductHeaderFont;
    private Color fProductHeaderBackground;
    private PopupMenu fHitListPopupMenu;
    private HitListItemListener fHitListItemListener;
    /**
     * Only the list named "Goto" sets this to false, which enables the helpwin branch in
     * sendSelectedFileToBrowser.
     */
    private boolean fIsFullTextList;
    private Style fBaseStyle;
    /**
     * Copy of the title keywords from the latest updateFileList, passed to the browser for
     * highlighting; it is null before the first update.
     */
    private String fSearchKeywords[];

    public Image getDefaultIcon()
    {
        return fIcon;
    }

    public void setVisible(boolean visible)
    {
        // Fetches the doc root lazily, so a value already given to setDocRoot is kept.
        if(visible && fDocRoot == null)
            fDocRoot = HelpBrowser.getHelpBrowser().getDocRootForBrowser();
        super.setVisible(visible);
    }

    public void setDocRoot(String docRoot)
    {
        fDocRoot = docRoot;
    }

    public SearchFileList(String listName)
    {
        fIsFullTextList = true;
        setLayout(new BorderLayout());
        fIcon = (new MWImageResource("/com/mathworks/mwt/resources/htmlicon.gif")).getImage();
        fHitList = new MWListbox();
        fHitList.setColumnCount(3);
        ((Options)fHitList.getColumnOptions()).setHeaderVisible(true);
        ((Options)fHitList.getColumnOptions()).setResizable(true);
        fHitList.setMultiSelection(false);
        fHitList.setEditable(false);
        fHitList.setResizeZeroWidthColumns(false);
        fHitList.addMouseListener(new HitListMouseListener(this));
        fHitListItemListener = new HitListItemListener();
        fHitList.addItemListener(fHitListItemListener);
        fHitList.setName(listName);
        // Strings in the list are drawn by MyCellText, which shortens long column-0 text to fit
        // its cell.
        fHitList.registerCellType(String.class, new MyCellText(this, fHitList));
        fHitList.setContextTriggerAware(true);
        // Index 2 keeps Java's default of 0, so the filename column starts with zero width.
        int defaultColumnWidths[] = new int[3];
        defaultColumnWidths[0] = 250;
        defaultColumnWidths[1] = 200;
        // Alias, not a copy: the "Goto" overrides below write into the same array.
        int columnWidths[] = defaultColumnWidths;
        String columnTitles[] = {
            HelpBrowser.sRes.getString("searchfilelist.subsection"), HelpBrowser.sRes.getString("searchfilelist.section"), "Filename"
        };
        if(listName.equals("Goto"))
        {
            columnTitles[0] = "Function";
            columnTitles[1] = "Product";
            columnWidths[0] = 120;
            columnWidths[1] = 120;
            fIsFullTextList = false;
        }
        fHitList.setHeaders(columnTitles);
        fHitList.setColumnWidth(0, columnWidths[0]);
        fHitList.setColumnWidth(1, columnWidths[1]);
        fHitList.setAutoExpandColumn(1);
        fHitList.setColumnWidth(2, columnWidths[2]);
        Style sectionColumnStyle = new Style(384);
        Insets sectionColumnMargins = sectionColumnStyle.getMargins();
        sectionColumnMargins.left = 10;
        sectionColumnStyle.setMargins(sectionColumnMargins);
        sectionColumnStyle.setHAlignment(0);
        fHitList.setColumnStyle(1, sectionColumnStyle);
        fHitList.setCellStyle(-1, 1, sectionColumnStyle);
        fHitListPopupMenu = new HitListPopupMenu(this);
        fHitList.add(fHitListPopupMenu);
        fHitListPopupMenu.setName("Search Popup Menu");
        // Must follow the listbox creation, because setFont sets the font on fHitList.
        setFont();
        HelpPrefs.addFontListeners(new FontChangeListener());
        fBaseStyle = new Style();
        fBaseStyle = fBaseStyle.getBaseStyle();
        add(fHitList, "Center");
    }

    private void setFont()
    {
        fFont = HelpFontPrefs.getHelpNavigatorFont();
        fHitList.setFont(fFont);
        // Headers use a bold face (Font.BOLD is 1) one point larger than the list font; for
        // example, a 12 pt navigator font gives 13 pt bold headers.
        sProductHeaderStyle.setFont(new Font(fFont.getFamily(), 1, fFont.getSize() + 1));
        fHitList.repaint();
    }

    public void clear()
    {
        fHitList.removeAllItems();
    }

    public void refresh()
    {
        repaint();
    }

    public int getItemCount()
    {
        return fHitList.getItemCount();
    }

    /**
     * With false, the item listener is detached while row 0 is selected, so no
     * SendFileToBrowserThread starts; it is attached again afterwards.
     */
    public void selectFirstItem(boolean isListenerAttached)
    {
        if(!isListenerAttached)
            fHitList.removeItemListener(fHitListItemListener);
        fHitList.select(0, 0);
        if(!isListenerAttached)
            fHitList.addItemListener(fHitListItemListener);
    }

    private void addProductHeader(String headerText)
    {
        addItem(headerText, "", "", null);
        // Restyles the row after insertItem, because insertItem has just given it the base style.
        fHitList.setRowStyle(fHitList.getItemCount() - 1, sProductHeaderStyle);
    }

    public void addItem(String primaryTitle, String secondaryTitle, String filename, Image icon)
    {
        insertItem(primaryTitle, secondaryTitle, filename, icon, fHitList.getItemCount());
    }

    /**
     * Row is the index of the new row, and later rows shift down; each inserted row gets
     * fBaseStyle.
     */
    public void insertItem(String primaryTitle, String secondaryTitle, String filename, Image icon, int row)
    {
        String itemValues[] = new String[3];
        itemValues[0] = primaryTitle;
        itemValues[1] = secondaryTitle;
        itemValues[2] = filename;
        fHitList.addItem(itemValues, row);
        fHitList.setRowStyle(row, fBaseStyle);
    }

    private LabeledImageResource loadIcon(String iconPath, String primaryTitle)
    {
        if(iconPath == null)
            return null;
        // For example, "$toolbox/a.gif" becomes the MATLAB root followed by "/toolbox/a.gif",
        // since every '$' is turned into '/'.
        if(iconPath.startsWith("$toolbox"))
            iconPath = (new StringBuffer()).append(Matlab.matlabRoot()).append(iconPath.replace('$', '/')).toString();
        else
            new File(iconPath);
        return new LabeledImageResource(iconPath, primaryTitle);
    }

    // Rows whose title contains the keywords are moved up, right below the product header.
    public int updateFileList(String productHeader, String dbLines[], String keywords[], String titleSearchKeywords[], boolean isBooleanQuery)
    {
        // Counts the rows added from this call and is returned; zero also means no header and no
        // trailing blank row were added.
        int numTitleMatches = 0;
        // This is the row just after the product header, which will be appended at the current
        // count; with 5 existing rows, the header lands at 5 and the first exact match goes to 6.
        int partialTitleMatchReplaceRow = fHitList.getItemCount() + 1;
        // Insertion point for partial matches, kept below all exact matches; an exact match shifts
        // it down by one as well.
        int nextFileRow = partialTitleMatchReplaceRow;
        fSearchKeywords = new String[titleSearchKeywords.length];
        for(int i = 0; i < titleSearchKeywords.length; i++)
            fSearchKeywords[i] = titleSearchKeywords[i];

        // A null dbLines adds nothing and returns 0.
        for(int i = 0; dbLines != null && i < dbLines.length; i++)
        {
            boolean exactMatch = true;
            boolean partialMatch = false;
            String dbLine = dbLines[i];
            String primaryTitle = getFirstTitleFromEntry(dbLine);
            String secondaryTitle = getSecondTitleFromEntry(dbLine);
            String tertiaryTitle = getThirdTitleFromEntry(dbLine);
            String filename = getFilenameFromEntry(dbLine);
            // Matching ignores case, because both the title and each keyword are lowercased before
            // indexOf.
            String transformedTitle = tertiaryTitle.toLowerCase();
            partialMatch = false;
            // exactMatch stays true only if every keyword is a substring, so an empty keywords
            // array counts as exact; partialMatch is set if at least one keyword is found.
            if(!isBooleanQuery)
            {
                for(int j = 0; j < keywords.length; j++)
                {
                    if(transformedTitle.indexOf(keywords[j].toLowerCase()) == -1)
                    {
                        exactMatch = false;
                        continue;
                    }
                    partialMatch = true;
                }

            } else
            {
                exactMatch = shouldAddTitle(keywords, transformedTitle);
            }
            // In plain mode every entry with a non-empty third title is added, even one matching
            // no keyword, which is appended at the end.
            if(!isBooleanQuery)
            {
                String titleForDisplay = "";
                // Column 1 shows the first title when the second and third titles are equal, and
                // the second title otherwise.
                if(tertiaryTitle.equals(secondaryTitle))
                    titleForDisplay = primaryTitle;
                else
                    titleForDisplay = secondaryTitle;
                // Checked before the header is added, so a product whose entries all lack a third
                // title gets no header.
                if(tertiaryTitle.equals(""))
                    continue;
                if(numTitleMatches == 0)
                    addProductHeader(productHeader);
                // Trace from 5 rows: header at 5. Partial A goes to 6, so nextFileRow becomes 7.
                // Exact B goes to 6, pushing A to 7, and the two counters become 7 and 8.
                // Non-matching C is appended at 8, so the order is exact, partial, rest.
                int rowToReplace = fHitList.getItemCount();
                if(exactMatch)
                {
                    rowToReplace = partialTitleMatchReplaceRow++;
                    nextFileRow++;
                } else
                if(partialMatch)
                    rowToReplace = nextFileRow++;
                insertItem(tertiaryTitle, titleForDisplay, filename, fIcon, rowToReplace);
                numTitleMatches++;
            } else
            if(exactMatch)
            {
                String titleForDisplay = "";
                if(tertiaryTitle.equals(secondaryTitle))
                    titleForDisplay = primaryTitle;
                else
                    titleForDisplay = secondaryTitle;
                if(tertiaryTitle.equals(""))
                    continue;
                if(numTitleMatches == 0)
                    addProductHeader(productHeader);
                int rowToReplace = fHitList.getItemCount();
                if(exactMatch)
                    rowToReplace = partialTitleMatchReplaceRow++;
                insertItem(tertiaryTitle, titleForDisplay, filename, fIcon, rowToReplace);
                numTitleMatches++;
            }
        }

        // The blank row separates this product's block from the next; removeLastBlankLine can drop
        // it after the final block.
        if(numTitleMatches > 0)
            addItem("", "", "", null);
        return numTitleMatches;
    }

    private boolean shouldAddTitle(String keywords[], String title)
    {
        boolean shouldAddEntry = true;
        boolean operatorIsAND = false;
        boolean operatorIsOR = false;
        boolean operatorIsNOT = false;
        boolean previouslyRead = false;
        String currentKeyword = null;
        String previousKeyword = null;
        for(int i = 0; i < keywords.length; i++)
        {
            if(!shouldAddEntry)
                continue;
            String nextString = keywords[i];
            if(nextString.equals("AND") || nextString.equals("OR") || nextString.equals("NOT"))
            {
                previouslyRead = true;
                operatorIsAND = nextString.equals("AND");
                operatorIsOR = nextString.equals("OR");
                operatorIsNOT = nextString.equals("NOT");
                continue;
            }
            currentKeyword = nextString.toLowerCase();
            if(previouslyRead)
            {
                if(operatorIsAND)
                {
                    // For AND, the pair must both be substrings, and only the current keyword goes
                    // through StringUtils.isWholeWord.
                    if(title.indexOf(currentKeyword) != -1 && title.indexOf(previousKeyword) != -1)
                        shouldAddEntry = StringUtils.isWholeWord(title, currentKeyword);
                    else
                    if(i + 1 < keywords.length && keywords[i + 1].equals("OR"))
                        shouldAddEntry = true;
                    else
                        shouldAddEntry = false;
                } else
                if(operatorIsOR)
                {
                    // Example: {"plot","OR","axis"} on "axis limits". "plot" is missing, but the
                    // next token is OR, so the result stays true. Then "axis" is found, and the
                    // result becomes the OR of the isWholeWord checks on both keywords.
                    if(title.indexOf(currentKeyword) == -1 && title.indexOf(previousKeyword) == -1)
                        shouldAddEntry = false;
                    else
                    if(StringUtils.isWholeWord(title, currentKeyword) || StringUtils.isWholeWord(title, previousKeyword))
                        shouldAddEntry = true;
                    else
                        shouldAddEntry = false;
                } else
                if(operatorIsNOT)
                {
                    // If the NOT keyword is not a substring, the result from earlier keywords is
                    // left unchanged.
                    if(title.indexOf(currentKeyword) != -1)
                        shouldAddEntry = !StringUtils.isWholeWord(title, currentKeyword);
                }
            } else
            if(title.indexOf(currentKeyword) == -1)
            {
                if(i + 1 < keywords.length && keywords[i + 1].equals("OR"))
                    shouldAddEntry = true;
                else
                    shouldAddEntry = false;
            } else
            {
                shouldAddEntry = StringUtils.isWholeWord(title, currentKeyword);
                // A following "OR" keeps the entry alive regardless, so the next keyword decides.
                if(i + 1 < keywords.length && keywords[i + 1].equals("OR"))
                    shouldAddEntry = true;
            }
            // The operator applies to one keyword only; the lowercased keyword is kept as the left
            // operand of the next operator.
            previouslyRead = false;
            previousKeyword = currentKeyword;
        }

        return shouldAddEntry;
    }

    /**
     * Meant to be called after the last product block, to drop the blank separator that
     * updateFileList appended.
     */
    public void removeLastBlankLine()
    {
        int lastRow = fHitList.getItemCount() - 1;
        if(fHitList.getItem(lastRow).equals(""))
            fHitList.removeItem(lastRow);
    }

    // Entries have the form filename::title1::title2::title3
    private String getFilenameFromEntry(String entry)
    {
        // Example: "./a/b.html::T1::T2::T3" gives "a/b.html"; an entry with no separator gives "".
        int firstSeparator = entry.indexOf("::");
        if(firstSeparator > -1)
        {
            String filename = entry.substring(0, firstSeparator);
            if(filename.startsWith("./"))
                return filename.substring(2);
            else
                return filename;
        } else
        {
            return "";
        }
    }

    private String getFirstTitleFromEntry(String entry)
    {
        int firstSeparator = entry.indexOf("::");
        int secondSeparator = entry.indexOf("::", firstSeparator + 2);
        String firstTitle = "";
        // Requires a non-empty filename and non-empty text between the first two separators; the
        // example entry gives "T1".
        if(firstSeparator > 0 && secondSeparator > firstSeparator + 2)
            firstTitle = entry.substring(firstSeparator + 2, secondSeparator).trim();
        return firstTitle;
    }

    private String getSecondTitleFromEntry(String entry)
    {
        int firstSeparator = entry.indexOf("::");
        int secondSeparator = entry.indexOf("::", firstSeparator + 2);
        String secondTitle = "";
        if(firstSeparator > 0 && secondSeparator > firstSeparator + 2)
        {
            int thirdSeparator = entry.indexOf("::", secondSeparator + 2);
            // Without a third separator the second title is ""; the example entry gives "T2".
            if(thirdSeparator > -1)
                secondTitle = entry.substring(secondSeparator + 2, thirdSeparator).trim();
        }
        return secondTitle;
    }

    private String getThirdTitleFromEntry(String entry)
    {
        int firstSeparator = entry.indexOf("::");
        // Searching from +1 instead of +2 still finds the next separator in normal entries,
        // because a single ':' is not matched alone.
        int secondSeparator = entry.indexOf("::", firstSeparator + 1);
        String thirdTitle = "";
        if(firstSeparator > 0 && secondSeparator > firstSeparator + 2)
        {
            int thirdSeparator = entry.indexOf("::", secondSeparator + 1);
            if(secondSeparator > -1 && thirdSeparator > secondSeparator + 2)
                thirdTitle = entry.substring(thirdSeparator + 2).trim();
        }
        return thirdTitle;
    }

    /**
     * Runs on SendFileToBrowserThread, not the AWT event thread; rows whose filename is empty,
     * such as headers and blank separators, do nothing.
     */
    private void sendSelectedFileToBrowser()
    {
        int selectedRow = fHitList.getSelectedIndex();
        String fileToSend = fHitList.getItem(selectedRow, 2);
        if(selectedRow != -2 && !fileToSend.equals(""))
        {
            Matlab toCommand = new Matlab();
            if(!fIsFullTextList && fileToSend.equals("helpwin"))
            {
                // For example, a "Goto" row with "plot" in column 0 and "helpwin" as its filename
                // evaluates "helpwin plot".
                String strToEval = (new StringBuffer()).append("helpwin ").append(fHitList.getItem(selectedRow, 0)).toString();
                toCommand.evalNoOutput(strToEval);
            } else
            {
                // Opens the doc root plus "/" plus the filename, passing the keywords from the
                // last updateFileList call for highlighting.
                fileToSend = (new StringBuffer()).append(fDocRoot).append("/").append(fileToSend).toString();
                HelpBrowser.getHelpBrowser().setCurrentLocationAndHighlightKeywords(fileToSend, fSearchKeywords);
            }
        }
    }

    static 
    {
        // Header rows get the gray background and VGrid visibility turned off.
        sProductHeaderStyle.setBackground(LT_GRAY);
        sProductHeaderStyle.setVGridVisible(false);
    }

    private class FontChangeListener
        implements PrefListener
    {

        public void prefChanged(PrefEvent pe)
        {
            if(pe.getEventType() == 1)
            {
                String key = pe.getPrefKey();
                // Refreshes on a change to the navigator font or to the use-desktop-font flag; a
                // general font change matters only while the desktop font is in use.
                if(key.equals("HelpNavigatorFont") || key.equals("HelpUseDesktopFont"))
                    setFont();
                else
                if(key.equals("GeneralFont") && HelpFontPrefs.getUseDesktopFont())
                    setFont();
            }
        }

    }

    private static class HitListMouseListener extends MouseAdapter
    {

        /**
         * Press and release are both checked, because AWT platforms differ on which of the two is
         * the popup trigger.
         */
        public void mousePressed(MouseEvent e)
        {
            if(e.isPopupTrigger())
                doStuff(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            if(e.isPopupTrigger())
                doStuff(e);
        }

        public void doStuff(MouseEvent e)
        {
            if(e.isPopupTrigger())
            {
                int selectedRow = searchList.fHitList.getSelectedIndex();
                String fileToOpen = searchList.fHitList.getItem(selectedRow, 2);
                // Uses the current selection, not the row under the pointer, to decide whether
                // "add to favorites" (item 0) is enabled.
                if(fileToOpen != null && !fileToOpen.equals(""))
                    searchList.fHitListPopupMenu.getItem(0).setEnabled(true);
                else
                    searchList.fHitListPopupMenu.getItem(0).setEnabled(false);
                searchList.fHitListPopupMenu.show(searchList.fHitList, e.getX(), e.getY());
            }
        }

        private SearchFileList searchList;


        HitListMouseListener(SearchFileList searchList)
        {
            this.searchList = searchList;
            this.searchList = searchList;
        }
    }

    private class HitListItemListener
        implements ItemListener
    {

        /**
         * Any item event starts a fresh thread; the thread restores the default cursor once the
         * file has been sent.
         */
        public void itemStateChanged(ItemEvent itemevent)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            (new SendFileToBrowserThread(SearchFileList.this)).start();
        }

        HitListItemListener()
        {
        }
    }

    private static class SendFileToBrowserThread extends Thread
    {

        public void run()
        {
            searchList.sendSelectedFileToBrowser();
            searchList.setCursor(Cursor.getDefaultCursor());
        }

        private SearchFileList searchList;

        SendFileToBrowserThread(SearchFileList searchList)
        {
            this.searchList = searchList;
            this.searchList = searchList;
        }
    }

    public static class HitListPopupMenu extends PopupMenu
    {

        public HitListPopupMenu(SearchFileList fileList)
        {
            this.fileList = fileList;
            this.fileList = fileList;
            // The single entry is item 0, which HitListMouseListener enables or disables.
            add(HelpBrowser.sRes.getString("icecontainer.addtofavorites"));
            addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e)
                {
                    // The list is single-selection (setMultiSelection(false)); each selected row
                    // becomes a favorite whose path is the doc root, "/" and the column-2
                    // filename.
                    int selectedRows[] = HitListPopupMenu.this.fileList.fHitList.getSelectedIndexes();
                    for(int i = 0; i < selectedRows.length; i++)
                        Favorites.addFavorite((new StringBuffer()).append(HitListPopupMenu.this.fileList.fDocRoot).append("/").append(HitListPopupMenu.this.fileList.fHitList.getItem(selectedRows[i], 2)).toString());

                }
            }
);
        }

        private SearchFileList fileList;

    }

    private static class MyCellText extends CellText
    {

        public void render(Graphics gfx, int rowIndex, int colIndex, Rectangle rect, Object value, Style style, boolean isSelected)
        {
            // Only column-0 text is shortened, to the cell width minus the right margin; other
            // columns and non-String values are drawn unchanged.
            if(colIndex == 0 && (value instanceof String) && value != null)
            {
                // The font is set before getting the metrics, so the text is measured in the font
                // it is drawn with.
                gfx.setFont(style.getFont());
                FontMetrics fontMetrics = gfx.getFontMetrics();
                String text = MWUtils.shortenString((String)value, fontMetrics, rect.width - style.getMargins().right);
                value = text;
            }
            super.render(gfx, rowIndex, colIndex, rect, value, style, isSelected);
        }

        private SearchFileList searchList;


        public MyCellText(SearchFileList searchList, Table table)
        {
            super(table);
            this.searchList = searchList;
            this.searchList = searchList;
        }
    }

}
