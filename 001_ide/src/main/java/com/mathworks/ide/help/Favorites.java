package com.mathworks.ide.help;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableAdapter;
import com.mathworks.mwt.table.TableEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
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

/**
 * This class is the visual entity of the Help Browser's Favorites
 * pane.  On construction, it loads the matlab_help.hst file and takes it
 * into list.  The strings of the matlab_help.hst file are encoded 'name::URL'
 * in which URL may be either the real URL or a MATLAB command.
 */
public class Favorites extends MWPanel
{
	/*
	 * Constructor
	 */

	/**
	 * Constructor for the Favorites object.
	 */
	public Favorites(HelpBrowser parent)
	{
		// save reference to the HelpBrowser
		fParent = parent;

		setLayout(new BorderLayout());

		// The icon is drawn beside every entry name. The constructor waits for it to load before
		// the first repaint.
		fIcon = resources.loadImage("/com/mathworks/mwt/resources/htmlicon.gif");

		// create favorites list
		fFavoritesList = new MWListbox();

		// two columns: the name and the (hidden) URL
		fFavoritesList.setColumnCount(2);

		// make favorites list multi selection
		fFavoritesList.setMultiSelection(true);

		// turn off resizing of columns, especially since 
		// we want to clear second (index 'value') column
		((Table)fFavoritesList).getColumnOptions().setResizable(false);

		// don't resize columns whose width is 0, especially
		// since we want to keep the second column invisible
		((Table)fFavoritesList).setResizeZeroWidthColumns(false);

		// set up our columns
		((Table)fFavoritesList).setColumnWidth(0, 150);
		((Table)fFavoritesList).setAutoExpandColumn(0);
		((Table)fFavoritesList).setColumnWidth(1, 0);

		// start editable state to be false.  When the user says
		// to rename, then set to true
		fFavoritesList.setEditable(false);

		// set name
		fFavoritesList.setName("Favorites");

		// make the table react to context-menu triggers
		((Table)fFavoritesList).setContextTriggerAware(true);

		// add the list to our panel
		add(fFavoritesList, BorderLayout.CENTER);

		// setup the necesssary listeners!
		fFavoritesList.addMouseListener(new FavoritesListMouseListener(this));
		((Table)fFavoritesList).addItemListener(new FavoritesListItemListener());
		fFavoritesList.addKeyListener(new FavoritesListKeyListener(this));
		((Table)fFavoritesList).addTableListener(new FavoritesValueListener(this));

		// set the font
		setFont();

		// describe to prefs that we want to listen to them for font changes
		HelpPrefs.addFontListeners(new FontChangeListener());

		// create and add a popup menu for the list
		fFavoritesListPopupMenu = new FavoritesListPopupMenu(this);
		fFavoritesList.add(fFavoritesListPopupMenu);

		// get the name of the Help Favorites file (i.e. matlab_help.hst)
		fHelpFile = Prefs.getPropertyDirectory() + HelpBrowser.fSeparator + "matlab_help.hst";
		// Only an existing file is loaded. Otherwise one default entry is shown, and it reaches
		// the file only at the next save.
		if (new File(fHelpFile).exists())
		{
			// load the existing hst file
			loadFavorites();
		}
		else
		{
			String[] entries = {HelpBrowser.sRes.getString("favorites.tech_support_entry"),
								"http://www.vendor.example/support"};
			fFavoritesList.addItem(entries);

			// get list to display an icon next to the item
			((Table)fFavoritesList).setCellData(fFavoritesList.getItemCount() - 1, 0, new LabeledImageResource(fIcon, entries[0]));
		}

		//	ensure all images are loaded...
		resources.waitForPendingImages();

		repaint();
	}

	/**
	 * Method to set the size of the Favorites panel.
	 *
	 * @return Dimension the size that we want the Favorites panel to be
	 */
	public Dimension getPreferredSize()
	{
		// Reports a fixed 10 by 10 whatever the number of entries.
		return new Dimension(10,10);
	}

	/**
	 * Sets the font of the favorites list
	 */
	private void setFont()
	{
		((Table)fFavoritesList).setFont(HelpFontPrefs.getHelpNavigatorFont());
		fFavoritesList.repaint();
	}

	/**
	 * Adds a new entry to the fFavorites list
	 *
	 * @param ICEBrowserContainer container  GUI component which holds the URL
	 * @param String url  The URL of the document to load
	 */
	public void addEntry(ICEBrowserContainer container, String url)
	{
		addEntry(container.getPageTitle(url), url);
	}

	/**
	 * Adds a new entry to the fFavorites list
	 *
	 * @param String name The recognizable name of the URL
	 * @param String url  The URL of the document to load
	 */
	public void addEntry(String name, String url)
	{
		String[] entries = new String[2];

		entries[0] = name;
		entries[1] = url;

		// Column 1 holds the URL and stays at width 0. The next call styles the row just appended,
		// at getItemCount() - 1.
		fFavoritesList.addItem(entries);

		// get list to display an icon next to the item
		((Table)fFavoritesList).setCellData(fFavoritesList.getItemCount() - 1, 0, new LabeledImageResource(fIcon, entries[0]));

		//  Post a status message indicating that the page has been added to the favorites list.
		setStatusText(HelpBrowser.getMessage(
			new Object[] {entries[0]},
			HelpBrowser.sRes.getString("favorites.status_message")));

		// update the hst file
		saveFavorites();
	}

	/**
	 * Helper method to set the parent method's status field
	 *
	 * @param String text  The value of the status text
	 */
	private void setStatusText(String text)
	{
		if (fParent != null)
			fParent.setStatusText(text);
	}

	/**
	 * Helper method to load the matlab_help.hst file and put all contents into
	 * the fFavorites list
	 */
	public void loadFavorites()
	{
		BufferedReader fReader = null;			// our input reader

		try
		{
			FileReader fileReader = new FileReader(fHelpFile);
			fReader = new BufferedReader(fileReader);
		}
		catch (FileNotFoundException e)
		{
			//  Ignore file not found, it simply means that there are not favorites yet
		}

		if (fReader != null)
		{
			String itemName;		// backup variable for item into the list
			try
			{
				// read in a line of the file
				while ((itemName = fReader.readLine()) != null)
				{
					// look for "::" as a split point
					int splitpt = itemName.lastIndexOf("::");

					// -1 may occur if matlab_help.hst was messed up
					if (splitpt == -1) splitpt = itemName.length();

					// The split uses the last "::", so "A::B::matlab:doc" loads as name "A::B" and
					// URL "matlab:doc". A line without "::" keeps the whole line as the name and
					// gets an empty URL.
					String[] entries = new String[2];

					// get the sub string
					entries[0] = itemName.substring(0, splitpt);

					// set default value to ""
					entries[1] = "";

					if (splitpt < itemName.length())
						entries[1] = itemName.substring(splitpt + 2);
					fFavoritesList.addItem(entries);

					// get list to display an icon next to the item
					((Table)fFavoritesList).setCellData(fFavoritesList.getItemCount() - 1, 0, new LabeledImageResource(fIcon, entries[0]));
				}
			}
			catch (IOException e)
			{
				// do nothing, this is here in the event that the readLine fails
			}
			finally
			{
				try
				{
					fReader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Helper method to save the fFavorites list to the
	 * matlab_help.hst file
	 *
	 * Uses a BufferedWriter because it supports newline characters
	 * in multiple platforms.
	 */
	public void saveFavorites()
	{
		// Rewrites the whole file from the list on each call, one "name::url" line per row. It
		// runs after every add, delete and committed rename, so the file follows the list.
		BufferedWriter fWriter = null;  // our output writer
		try
		{
			fWriter = new BufferedWriter (new FileWriter(fHelpFile));
			if (fWriter != null)
			{
				for (int n = 0; n < fFavoritesList.getItemCount(); n++)
				{
					// Create a string composed of the
					// title and the URL connected by "::"
					String str = fFavoritesList.getItem(n,0) + "::" +
						fFavoritesList.getItem(n,1) + "\n";
					fWriter.write(str);
				}
			}
		}
		catch (IOException e)
		{
			// do nothing, this is here in the event that the write fails
		}
		finally
		{
			if (fWriter != null)
			{
				try
				{
					fWriter.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Helper method to get the file that was selected on the fFavorites
	 * list and make it the current file shown in the browser
	 */
	private void sendSelectedFileToBrowser()
	{
		int index = fFavoritesList.getSelectedIndex();

		if (index != -2)
		{
			String title = fFavoritesList.getItem(index, 0);
			String urlString = fFavoritesList.getItem(index, 1);

			// "matlab:" is 7 characters, so "matlab:doc plot" runs "doc plot". Any other value is
			// opened as a location, with the row name as title.
			if (urlString.startsWith("matlab:"))
			{
				// evaluate the MATLAB command
				fParent.getIceBrowser().evalCommandInMatlab(urlString.substring(7));
			}
			else
			{
				// Send the absolute url to the browser.
				fParent.getIceBrowser().setCurrentLocation(title, urlString);
			}
		}
	}

	/**
	 * Helper method to delete the item in the fFavorites list that
	 * the user selected
	 */
	private void deleteFavorites()
	{
		// Rows are removed in selection order, and each later selected index above the removed row
		// drops by one. Selection {2, 5, 7} removes row 2, then row 4 (was 5), then row 5 (was 7).
		int[] newSelect;
		
		// get the selected indexes
		int[] selectedIndexes = fFavoritesList.getSelectedIndexes();

		// get the number of times we need to loop through
		int iterations = selectedIndexes.length;

		// loop through each selected item
		for (int i = 0; i < iterations; i++)
		{
			// get the item we want to remove
			int itemToRemove = selectedIndexes[i];

			// remove the selected item
			fFavoritesList.removeItem(itemToRemove);

			// deselect everything
			((Table)fFavoritesList).deselectAll();

			// notice that we used the variable iterations to get the
			// array int[] newSelect the same size as selectedIndexes
			// minus the ones we've already deleted.
			newSelect = new int[iterations - i - 1];

			int n = 0;

			for (int j = i + 1; j < iterations; j++)
			{
				// decrement the item if the item was below the current
				// item we just removed (i.e. item 8 would be 7 now)
				if (selectedIndexes[j] > itemToRemove) selectedIndexes[j]--;

				// setup the new selected array
				newSelect[n++] = selectedIndexes[j];
			}

			// update the selected values in the list
			fFavoritesList.setSelectedIndexes(newSelect);
		}

		// update the hst file
		saveFavorites();

		// select the new file in the Help Browser
		sendSelectedFileToBrowser();
	}

	/**
	 * Helper method to rename the item in the fFavorites list that
	 * the user selected
	 */
	private void renameFavorite()
	{
		// get the position of where we should edit
		int rowPos = ((Table)fFavoritesList).getFirstSelectedRow();

		// Only the name column is edited. Editing stays enabled until FavoritesValueListener sees
		// the edit committed or cancelled.
		if (rowPos != -2)
		{
			// activate the cell editor for editing
			fFavoritesList.setEditable(true);

			// get the cell and begin editing it
			((Table)fFavoritesList).getCell(rowPos, 0).beginEdit(rowPos, 0);
		}
	}

	/**
	 * This class is the font change listener
	 * It sets the font when the user changes it
	 * in preferences.
	 */
	private class FontChangeListener implements PrefListener
	{
		/**
		 *  Called when a preference changes.
		 *  @param e  The event signalling the preference change.
		 */
		public void prefChanged(PrefEvent e)
		{
			if (e.getEventType() == 1)
			{
				String prefKey = e.getPrefKey();
				if (prefKey.equals("HelpNavigatorFont") ||
					prefKey.equals("HelpUseDesktopFont"))
				{
					setFont();
				}
				else if (prefKey.equals("GeneralFont"))
				{
					// GeneralFont affects the list only while the desktop font is in use.
					if (HelpFontPrefs.getUseDesktopFont())
					{
						setFont();
					}
				}
			}
		}
	}

	/**
	 * This class is the mouse listener for the favorites list
	 */
	private static class FavoritesListMouseListener extends MouseAdapter
	{
		/*
		 *  package-wide constructor
		 */
		FavoritesListMouseListener(Favorites favorites)
		{
			this.favorites = favorites;
		}

		/**
		 * Handles mouse pressed events on platform 2.
		 */
		public void mousePressed(MouseEvent e)
		{
			// A popup trigger arrives on press on some platforms and on release on others. Each
			// platform handles only one of the two events, so the menu shows once.
			if (PlatformInfo.getPlatform() == 2)
			{
				doStuff(e);
			}
		}

		/**
		 * Handles mouse released events on all other platforms.
		 */
		public void mouseReleased(MouseEvent e)
		{
			if (PlatformInfo.getPlatform() != 2)
			{
				doStuff(e);
			}
		}

		/**
		 * Shows the popup menu for the favorites list on a popup trigger.
		 */
		public void doStuff(MouseEvent e)
		{
			if (e.isPopupTrigger()) // Check the right button has been pushed
			{

				// Rename works on one row, so it is disabled unless exactly one row is selected.
				if (favorites.fFavoritesList.getSelectedIndexes().length != 1)
					favorites.fFavoritesListPopupMenu.getItem(0).setEnabled(false);
				else
					favorites.fFavoritesListPopupMenu.getItem(0).setEnabled(true);

				// only show the popup menu if something is selected in the list
				if (favorites.fFavoritesList.getSelectedIndex() != -2)
					favorites.fFavoritesListPopupMenu.show(favorites.fFavoritesList,e.getX(),e.getY());
			}
		}

		private Favorites    favorites;
	}

	/**
	 * This class is the item listener for the favorites list
	 */
	private class FavoritesListItemListener implements ItemListener
	{
		/**
		 * invoked when the reference list is selected.
		 */
		public void itemStateChanged(ItemEvent e)
		{

			// send selected file over to the browser
			sendSelectedFileToBrowser();
		}
	}

	/**
	 * This class is the key listener for the favorites list
	 */
	private static class FavoritesListKeyListener extends KeyAdapter
	{
		/*
		 *  package-wide constructor
		 */
		FavoritesListKeyListener(Favorites favorites)
		{
			this.favorites = favorites;
		}

		/**
		 * invoked when a key is pressed in the list.
		 */
		public void keyPressed(KeyEvent e)
		{
			// The Delete key acts on the whole selection, like the popup Delete item.
			if (e.getKeyCode() == KeyEvent.VK_DELETE)
			{
				// delete the selected file
				favorites.deleteFavorites();
			}
		}

		private Favorites    favorites;
	}

	/**
	 * This class is the table cell listener for the favorites list
	 */
	private static class FavoritesValueListener extends TableAdapter
	{
		/*
		 *  package-wide constructor
		 */
		FavoritesValueListener(Favorites favorites)
		{
			this.favorites = favorites;
		}

		/*
		 * Event sent after a cell commits an edit.  Generally,
		 * the value has already been set and only notification
		 * is required.
		 */
		public void editCommitted(TableEvent e)
		{
			// The file is saved first so the new name is written. Editing then stays off until the
			// next rename.
			favorites.saveFavorites();
			favorites.fFavoritesList.setEditable(false);
		}

		/*
		 * Event sent when an attempt to edit a cell is cancelled.
		 */
		public void editCancelled(TableEvent e)
		{
			favorites.fFavoritesList.setEditable(false);
		}

		private Favorites    favorites;
	}

	/**
	 * This class is the popup menu for the favorites list
	 */
	private static class FavoritesListPopupMenu extends PopupMenu
	{
		/*
		 *  constructor
		 */
		public FavoritesListPopupMenu(Favorites favorites)
		{
			this.favorites = favorites;
			// Item 0 must stay Rename, because doStuff enables or disables it by index. The labels
			// double as the action commands compared below.
			add("Rename");
			addSeparator();
			add("Delete");
			addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (e.getActionCommand() == "Delete")
					{
						// delete the selected file
						FavoritesListPopupMenu.this.favorites.deleteFavorites();
					}
					else if (e.getActionCommand() == "Rename")
					{
						// rename the selected file
						FavoritesListPopupMenu.this.favorites.renameFavorite();
					}
				}
			});
		}

		private Favorites    favorites;
	}

	// private class data members
	private HelpBrowser fParent;					// parent HelpBrowser
	private MWListbox fFavoritesList;           // our favorites list
	private PopupMenu fFavoritesListPopupMenu;  // our popup menu
	private int fNextID;

	private ResLoader resources = new ResLoader(this);				// resource loader
	private Image fIcon;

	private MWTextField fSearchField;
	private int fStartSearchAtItem = -2;
	private String fSearchString = "";
	private String fDocRoot;
	private String fHelpFile;
}
