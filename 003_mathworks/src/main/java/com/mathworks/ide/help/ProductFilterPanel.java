/*
 * Shows each help product as a checkbox row in an editable listbox, with Select All and Clear All
 * buttons that set every checkbox at once. The caller fills the list through
 * seedProductFilterPanel, which checks each product whose name is in the class-wide saved
 * selection. savePrefs later writes the checked labels back to that selection and to the stored
 * preferences. Rows that hold no checkbox, such as the no-products warning, are skipped when
 * setting states, reading them by name or saving.
 */
package com.mathworks.ide.help;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * <b>ProductFilterPanel</b> is the listbox of product name/checkbox pairs.
 * The user selects the check boxes in order
 *  to filter the help browser output that is displayed.
 */
public class ProductFilterPanel extends MWPanel  {

	/**
	 * Loaded once when the class is loaded and shared by every panel; savePrefs replaces it, so a
	 * panel seeded afterwards starts with the saved checks.
	 */
	private static String[] sSelectedProducts = HelpPrefs.getSelectedProducts();
	private static Vector sProductList;
	private MWListbox fProductListbox = new MWListbox();
	private Image fAlertIcon = null;


	/**
	 * Class constructor - builds the product listbox and its buttons.
	 */
	public ProductFilterPanel(boolean allowMultipleSelection) {
		fProductListbox.setPreferredTableSize(5, 1);
		fProductListbox.setEditable(true);
		fProductListbox.setName("Filter Listbox");

		// Built from the preferences' doc root before any seeding; the rows themselves come only
		// from seedProductFilterPanel.
		HelpProductList.buildProductList(HelpPrefs.getDocRoot());

		MWImageResource mwir =
			new MWImageResource("/com/mathworks/mwt/resources/alerticon.gif");
		// Kept for the warning row that seedProductFilterPanel shows when it is given no products.
		fAlertIcon = mwir.getImage();

		setLayout(new BorderLayout(5, 5));
		add(fProductListbox, BorderLayout.CENTER);

		MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		ButtonActionListener buttonListener =  new ButtonActionListener();

		MWButton selectAllButton = new MWButton(HelpBrowser.sRes.getString("filter.select_all"));
		selectAllButton.setActionCommand("SelectAll");
		selectAllButton.addActionListener(buttonListener);
		selectAllButton.setName("Select All Button");

		MWButton clearAllButton = new MWButton(HelpBrowser.sRes.getString("filter.clear_all"));
		clearAllButton.setActionCommand("ClearAll");
		clearAllButton.addActionListener(buttonListener);
		clearAllButton.setName("Clear All Button");

		buttonPanel.add(selectAllButton);
		buttonPanel.add(clearAllButton);

		add(buttonPanel, BorderLayout.SOUTH);
	}


	/**
	 * Get the preferred size of the filter panel.
	 */
	public Dimension getPreferredSize() {
		// Adds room for three more rows plus 5 pixels to the inherited height and keeps the
		// inherited width; with a default row height of 16 the panel asks for 53 pixels more.
		int preferredHeight = fProductListbox.getRowOptions().getDefaultHeight();
		int h = preferredHeight*3 + super.getPreferredSize().height + 5;
		return new Dimension(super.getPreferredSize().width, h);
	}


	/**
	 * Seeds the list of help products.
	 */
	public void seedProductFilterPanel(Vector products, String docRoot) {
		// Old rows are removed first, so seeding again replaces the list instead of appending to
		// it.
		clearProducts();

		this.fProductListbox.registerCellType(String.class, new CellMWCheckbox(this.fProductListbox));
		
		// Both non-empty branches add one checkbox per product in the given order and then resize
		// the table; a single product just takes the shorter path.
		if (products.size() > 1) {

			for (int i = 0; i < products.size(); i++) {
				addProduct(((ProductNameObject)products.elementAt(i)).getName());
			}
			doneAddingProducts(true);

		} else if(products.size() == 1) {
			addProduct(((ProductNameObject)products.elementAt(0)).getName());
			doneAddingProducts(true);

		} else {

			// With no products, one text row is added and its cell replaced by an icon and label,
			// so the first cell is not a checkbox and savePrefs then leaves the stored selection
			// alone.
			String noProdLabel = HelpBrowser.sRes.getString("filter.no_products_found");
			fProductListbox.addItem(noProdLabel);
			LabeledImageResource warningIcon = new LabeledImageResource(fAlertIcon, noProdLabel);
			this.fProductListbox.setCellData(0, 0, warningIcon);
		}

	}


	/**
	 * Get the checkbox's value by row.
	 */
	public boolean isProductSelected(int row) {
		// Rows whose cell is not a checkbox, such as the warning row, count as unselected.
		Object theNewCellData = fProductListbox.getCellData(row,0);
		MWCheckbox cb = null;
		if (theNewCellData instanceof MWCheckbox) {
			cb = (MWCheckbox)theNewCellData;
			if (cb == null) {
				return(false);
			}

			return(cb.getState());
		}

		return(false);
	}


	/**
	 * Set the checkboxes to be the given state.
	 */
	public void setAllProductsState(boolean state) {
		for (int i = 0; i < fProductListbox.getItemCount(); i++) {
			Object o = fProductListbox.getCellData(i, 0);
			if (!(o instanceof MWCheckbox))
				continue;
			MWCheckbox cb = (MWCheckbox)o;
			cb.setState(state);
			// Writing the checkbox back into its cell stores the change with the listbox before
			// the single repaint below.
			fProductListbox.setCellData(i, 0, cb);
		}
		this.fProductListbox.repaint();
	}


	/**
	 * Get the checkbox's value by product name.
	 */
	public boolean isProductSelected(String prodNameItem) {
		for (int i = 0; i < fProductListbox.getItemCount(); i++) {
			Object cell = fProductListbox.getCellData(i, 0);
			// Products are matched by checkbox label with exact, case-sensitive equality; the
			// first matching row decides, and no match gives false.
			String column1 = (cell instanceof MWCheckbox) ? ((MWCheckbox)cell).getLabel() : null;
			if (column1 == null) {
				continue;
			}
			if (column1.equals(prodNameItem)) {
				return ((MWCheckbox)fProductListbox.getCellData(i, 0)).getState();
			}
		}

		return(false);
	}


	/**
	 * Save the state of all the check boxes into the user's prefs.
	 */
	public void savePrefs() {
		// Saving stops without change when there is no loaded selection, no rows, or the warning
		// row in place of checkboxes.
		if (sSelectedProducts == null) {
			return;
		}

		if (fProductListbox.getItemCount() <= 0) {
			return;
		}

		if (!(fProductListbox.getCellData(0, 0) instanceof MWCheckbox)) {
			return;
		}

		Vector vector = new Vector();
		
		for (int i = 0; i < fProductListbox.getItemCount(); i++) {
			if (isProductSelected(i)) {
				vector.addElement(((MWCheckbox)fProductListbox.getCellData(i, 0)).getLabel());
			}
		}

		String str = "";

		sSelectedProducts = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			// Each checked label is preceded by a semicolon, so checking "A" and "B" stores ";A;B"
			// while the array holds just "A" and "B"; with nothing checked the stored string is
			// empty.
			str = new StringBuffer(String.valueOf(str)).append(";").append((String)vector.elementAt(i)).toString();
			sSelectedProducts[i] = (String)vector.elementAt(i);
		}

		HelpPrefs.setSelectedProducts(sSelectedProducts);
		HelpPrefs.saveDirectoryPrefs("HelpSelectedProducts", "", str, false);

	}


	private void clearProducts() {
		fProductListbox.removeAllItems();
	}


	private void addProduct(String prodNameItem) {
		String[] items = new String[] {"", prodNameItem};
		boolean selected = false;
		// A product starts checked only when its name equals one of the saved names exactly.
		for (int i = 0; i < sSelectedProducts.length; i++) {
			if (sSelectedProducts[i].equals(prodNameItem)) {
				selected = true;
				break;
			} 
		}
		fProductListbox.addItem(new MWCheckbox(prodNameItem, selected));
	}


	private void doneAddingProducts(boolean fPreloadMode)
	{
		int maxNumItems = fProductListbox.getItemCount();
		// Lists of more than two items ask for two visible rows and scroll; one or two items ask
		// for exactly their own count.
		if(maxNumItems > 2) {
			fProductListbox.
				setPreferredTableSize(2, 1);
		}
		else {
			fProductListbox.
				setPreferredTableSize(fProductListbox.getItemCount(), 1);
		}

		fProductListbox.invalidate();
		this.validate();
	}


    private class ButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            // Any command other than SelectAll, which here can only be ClearAll, unchecks every
            // row.
            if (command.equals("SelectAll")) {
				setAllProductsState(true);			
			} else {
				setAllProductsState(false);
			}
        }
    }


}
