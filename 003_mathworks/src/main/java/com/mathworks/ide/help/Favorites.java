/*
 * Keeps favorite help pages as name and location pairs, shows them in a two-column listbox and
 * mirrors them to a file in the preferences directory. The constructor loads that file, or seeds
 * one tech support entry when the file is absent. It also registers the new panel as the shared
 * instance that the static addFavorite methods use, and those methods build the panel on their
 * first call. Selecting a row sends its location to the goto-location listener. The popup menu and
 * the Delete key rename or remove rows, and each add, delete or committed rename rewrites the
 * whole file through saveFavorites.
 */
package com.mathworks.ide.help;

import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableAdapter;
import com.mathworks.mwt.table.TableEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Favorites extends MWPanel
{
    /**
     * Holds the most recently constructed panel; the static addFavorite methods add their entries
     * to it.
     */
    private static Favorites sFavorites;
    private ActionListener fStatusListener;
    private SendFileToBrowserListener fGotoLocationListener;
    private MWListbox fFavoritesList;
    private PopupMenu fFavoritesListPopupMenu;
    private int fStartSearchAtItem = -2;
    private String fSearchString = "";
    private int fNextID;
    private Image fIcon;
    private String fHelpFile;
    private MWTextField fSearchField;

    public Favorites()
    {
        // Set first so that a static addFavorite call that constructs the panel finds it here once
        // the constructor returns.
        sFavorites = this;
        this.setLayout(new BorderLayout());

        fIcon = (new MWImageResource("/com/mathworks/mwt/resources/htmlicon.gif")).getImage();
        fFavoritesList = new com.mathworks.mwt.MWListbox();
        // Column 0 holds the name, drawn with an icon, and column 1 holds the location. Column 1
        // gets zero width and zero-width columns are not resized, so only names take visible space
        // while locations stay readable through getItem(i, 1).
        fFavoritesList.setColumnCount(2);
        fFavoritesList.setMultiSelection(true);
        ((Options) ((Table) fFavoritesList).getColumnOptions()).setResizable(false);
        ((Table) fFavoritesList).setResizeZeroWidthColumns(false);
        ((Table) fFavoritesList).setColumnWidth(0, 150);
        ((Table) fFavoritesList).setAutoExpandColumn(0);
        ((Table) fFavoritesList).setColumnWidth(1, 0);
        // Editing is off by default. renameFavorite turns it on for one cell, and
        // FavoritesValueListener turns it off again.
        fFavoritesList.setEditable(false);
        fFavoritesList.setName("Favorites");
        fFavoritesList.setContextTriggerAware(true);
        this.add(fFavoritesList, BorderLayout.CENTER);

        fFavoritesList.addMouseListener(new FavoritesListMouseListener(this));
        fFavoritesList.addItemListener(new FavoritesListItemListener());
        fFavoritesList.addKeyListener(new FavoritesListKeyListener(this));
        ((Table) fFavoritesList).addTableListener(new FavoritesValueListener(this));

        setFont();
        HelpPrefs.addFontListeners(new FontChangeListener());

        fFavoritesListPopupMenu = new FavoritesListPopupMenu(this);
        fFavoritesListPopupMenu.setName("Favorites Popup Menu");
        fFavoritesList.add(fFavoritesListPopupMenu);

        // The list is stored in this file with one entry per line; loadFavorites describes the
        // line format.
        fHelpFile = com.mathworks.services.Prefs.getPropertyDirectory() + HelpBrowser.fSeparator + "matlab_help.hst";
        File pathFile = new File(fHelpFile);
        if (pathFile.exists())
        {
            loadFavorites();
        }
        else
        {   // add a tech support entry by default
            // The default entry is not written to disk here. The file is first created by a later
            // saveFavorites call, for example after an add, a delete or a rename.
            String[] fav = {HelpBrowser.sRes.getString("favorites.tech_support_entry"), HelpPrefs.getDocRoot() + "/support/support.html"};
            fFavoritesList.addItem(fav);
            ((Table) fFavoritesList).setCellData(fFavoritesList.getItemCount() - 1,
                                                 0,
                                                 new com.mathworks.mwt.table.LabeledImageResource(fIcon , fav[0]));

        }

        this.repaint();
    }

    public void addStatusListener(ActionListener l)
    {
        // Only one status listener is kept, so a later call replaces an earlier one.
        fStatusListener = l;
    }

    public void addGotoLocationListener(SendFileToBrowserListener l)
    {
        fGotoLocationListener = l;
    }

    // Use a very small preferred size so that neighbouring components don't
    // get squeezed.
    public Dimension getPreferredSize()
    {
        return new Dimension(10, 10);
    }

    private class FontChangeListener implements PrefListener {

        /**
         * Only events of type 1 are handled. The navigator font key and the use-desktop-font key
         * always refresh the font, while a general font change matters only when the desktop font
         * is in use.
         */
        public void prefChanged(PrefEvent e) {
            int type = e.getEventType();
            if (type == 1) {
                String key = e.getPrefKey();
                if (key.equals("HelpNavigatorFont") || key.equals("HelpUseDesktopFont"))
                    setFont();
                else {
                    if (key.equals("GeneralFont")) {
                        if (HelpFontPrefs.getUseDesktopFont() == true)
                            setFont();
                    }
                }
            }
        }
    }

    private void setFont()
    {
        ((Table) fFavoritesList).setFont(HelpFontPrefs.getHelpNavigatorFont());
        fFavoritesList.repaint();
    }

    // Factory method for clients to add favorites.  Creates Favorites object (and
    // therefore loads settings from disk) if it doesn't yet exist.
    public static void addFavorite(String name, String location)
    {
        // The constructor stores itself in sFavorites and loads the saved list, so the new entry
        // is appended after the stored ones.
        if (sFavorites == null)
        {
            new Favorites();
        }
        sFavorites.addEntry(name, location);
    }

    public static void addFavorite(String location)
    {
        // The page title read from the location becomes the entry's name.
        addFavorite(HTMLUtils.getPageTitle(location), location);
    }

    /**
     * Appends the entry, gives its name cell the page icon, reports the entry through the status
     * listener and rewrites the file, so each added entry is saved at once.
     */
    private void addEntry(String name, String location)
    {
        String[] newEntry = new String[2];
        newEntry[0] = name;
        newEntry[1] = location;
        fFavoritesList.addItem(newEntry);
        ((Table) fFavoritesList).setCellData(fFavoritesList.getItemCount() - 1,
                                             0,
                                             new com.mathworks.mwt.table.LabeledImageResource(fIcon , newEntry[0]));

        String statusText = com.mathworks.ide.help.HelpBrowser.getMessage(
          new Object[] {newEntry[0]}, com.mathworks.ide.help.HelpBrowser.sRes.getString("favorites.status_message"));

        setStatusText(statusText);
        saveFavorites();
    }

    private void setStatusText(String newText)
    {
        if (fStatusListener != null)
        {
            // The status text travels as the event's action command, with event id 0.
            fStatusListener.actionPerformed(new ActionEvent(this, 0, newText));
        }
    }

    /**
     * Splits each line at its last '::' into a name and a location. For example,
     * 'Intro::doc/intro.html' gives 'Intro' and 'doc/intro.html', and 'A::B::c.html' gives 'A::B'
     * and 'c.html'. A line without '::' becomes a name with an empty location. Entries are
     * appended to whatever the list already holds.
     */
    public void loadFavorites()
    {
        BufferedReader fp = null;
        String buffer = null;
        int splitIndex = -1;

        try
        {
            fp = new BufferedReader(new FileReader(fHelpFile));
        }
        catch (FileNotFoundException e)
        {
        }

        // A missing file leaves the list as it is and returns without an error.
        if (fp == null) return;

        try
        {
            while ((buffer = fp.readLine()) != null)
            {
                splitIndex = buffer.lastIndexOf("::");
                if (splitIndex == -1) splitIndex = buffer.length();
                String[] fav = new String[2];
                fav[0] = buffer.substring(0, splitIndex);
                fav[1] = "";
                if (splitIndex < buffer.length())
                {
                    fav[1] = buffer.substring(splitIndex + 2);
                }
                fFavoritesList.addItem(fav);
                ((Table) fFavoritesList).setCellData(fFavoritesList.getItemCount() - 1,
                                                     0,
                                                     new com.mathworks.mwt.table.LabeledImageResource(fIcon , fav[0]));
           }

        }
        catch (IOException e3)
        {
        }
        finally
        {
            try
            {
                fp.close();
            }
            catch (IOException e4)
            {
            }
        }
    }

    /**
     * Truncates the file and rewrites it from the current list, one 'name::location' line per row
     * in list order, which is the format loadFavorites reads back.
     */
    public void saveFavorites()
    {
        BufferedWriter fp = null;

        try
        {
            fp = new BufferedWriter(new FileWriter(fHelpFile));
            if (fp != null)
            {
                for (int i = 0; i < fFavoritesList.getItemCount(); i++)
                {
                    fp.write(fFavoritesList.getItem(i, 0) + "::" + fFavoritesList.getItem(i, 1) + "\n");
                }
                fp.close();

            }
            else
            {
                return;
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (fp != null)
            {
                try
                {
                    fp.close();
                }
                catch (IOException e2)
                {
                }
            }
        }
    }

    /**
     * Sends the location column of the selected row to the goto-location listener. Nothing is sent
     * when the selected index is -2 or when no listener is set.
     */
    private void sendSelectedFileToBrowser()
    {
        int index = fFavoritesList.getSelectedIndex();
        if (index == -2)
        {
            return;
        }
        String selectedFile = fFavoritesList.getItem(index, 1);
        if (fGotoLocationListener != null)
        {
            fGotoLocationListener.gotoLocation(new SendFileToBrowserEvent(selectedFile));
        }
    }

    private void deleteFavorites()
    {
        // Rows are removed one at a time, so before the next removal each remaining index above
        // the removed row is lowered by one.
        int indexes[] = fFavoritesList.getSelectedIndexes();
        int count = indexes.length;

        for (int i = 0; i < count; i++)
        {
            // remove this item; later indexes shift down by one
            int copy = indexes[i];
            fFavoritesList.removeItem(indexes[i]);
            ((Table) fFavoritesList).deselectAll();

            // put the remaining items back into the selection
            int[] nextIndexes = new int[count - i - 1];

            int k = 0;
            // Take selected rows 1, 3 and 4. Removing row 1 turns the others into 2 and 3,
            // removing row 2 turns 3 into 2, and removing that row leaves the original rows 0 and
            // 2.
            for (int j = i + 1; j < count; j++, k++)
            {
                if (indexes[j] > copy)
                {
                    indexes[j]--;
                }
                nextIndexes[k] = indexes[j];
            }
            // On the last pass the array is empty, so the selection ends up cleared.
            fFavoritesList.setSelectedIndexes(nextIndexes);
        }
        // The file is rewritten once, after all removals, and the browser is then sent whatever
        // row is selected.
        saveFavorites();
        sendSelectedFileToBrowser();
    }

    private void renameFavorite()
    {
        // Only the first selected row is renamed, and the edit starts in its name column.
        int rowNum = ((Table) fFavoritesList).getFirstSelectedRow();
        if (rowNum != -2)
        {
            fFavoritesList.setEditable(true);
            ((Table) fFavoritesList).getCell(rowNum, 0).beginEdit(rowNum, 0);
        }

    }

    private static class FavoritesValueListener extends TableAdapter
    {
        private Favorites owner;

        FavoritesValueListener(Favorites owner)
        {
            super();
            this.owner = owner;
        }

        /**
         * A committed name is written to the file straight away; both a commit and a cancel return
         * the list to non-editable.
         */
        public void editCommitted(TableEvent e)
        {
            owner.saveFavorites();
            owner.fFavoritesList.setEditable(false);
        }
        public void editCancelled(TableEvent e)
        {
            owner.fFavoritesList.setEditable(false);
        }
    }

    private static class FavoritesListKeyListener extends KeyAdapter
    {
        private Favorites owner;

        FavoritesListKeyListener(Favorites owner)
        {
            super();
            this.owner = owner;
        }

        public void keyPressed(KeyEvent e)
        {
            // The Delete key removes every selected row, the same as the popup menu's Delete item.
            if (e.getKeyCode() == KeyEvent.VK_DELETE)
            {
                owner.deleteFavorites();
            }
        }
    }

    private static class FavoritesListMouseListener extends MouseAdapter
    {
        private Favorites owner;

        FavoritesListMouseListener(Favorites owner)
        {
            super();
            this.owner = owner;
        }

        /**
         * The popup trigger is checked on both press and release because AWT platforms report it
         * on different mouse events.
         */
        public void mousePressed(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                showPopupMenu(e);
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                 showPopupMenu(e);
            }
        }

        private void showPopupMenu(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // Rename, the first menu item, is enabled only when exactly one row is selected.
                // The menu is not shown at all when the selected index is -2.
                if (owner.fFavoritesList.getSelectedIndexes().length != 1)
                {
                    owner.fFavoritesListPopupMenu.getItem(0).setEnabled(false);
                }
                else
                {
                    owner.fFavoritesListPopupMenu.getItem(0).setEnabled(true);
                }
                if (owner.fFavoritesList.getSelectedIndex() != -2) // don't bring up popup menu when no items selected
                {
                    owner.fFavoritesListPopupMenu.show(owner.fFavoritesList, e.getX(), e.getY());
                }
            }
        }
    }

    private class FavoritesListItemListener implements ItemListener
    {
        /**
         * Any selection change sends the selected row's location to the browser.
         */
        public void itemStateChanged(ItemEvent evt)
        {
            sendSelectedFileToBrowser();
        }
    }

    private static class FavoritesListPopupMenu extends PopupMenu
    {
        private Favorites owner;

        public FavoritesListPopupMenu(Favorites owner)
        {
            super();
            this.owner = owner;

            MenuItem fRenameMenuItem = new MenuItem(HelpBrowser.sRes.getString("favorites.rename"));
            this.add(fRenameMenuItem);
            fRenameMenuItem.setActionCommand("Rename");

            this.addSeparator();

            MenuItem fDeleteMenuItem = new MenuItem(HelpBrowser.sRes.getString("favorites.delete"));
            this.add(fDeleteMenuItem);
            fDeleteMenuItem.setActionCommand("Delete");

            // One listener serves both menu items and dispatches on the action commands set above.
            this.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (e.getActionCommand().equals("Delete"))
                        {
                            FavoritesListPopupMenu.this.owner.deleteFavorites();
                        }
                        else if (e.getActionCommand().equals("Rename"))
                        {
                            FavoritesListPopupMenu.this.owner.renameFavorite();
                        }
                    }
                });
        }
  }
}
