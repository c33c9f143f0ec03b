/*
 * Shows the installed help products as checkboxes in a listbox inside a titled group box, so the
 * user can pick which products to include. seedProductFilterPanel fills the rows from
 * ProductNameObject entries and pre-checks each name found in the static sSelectedProducts array,
 * which HelpPrefs supplies when the class loads. savePrefs reads the checked rows back, replaces
 * that array and writes it to preferences. The isProductSelected methods and savePrefs treat any
 * row whose cell is not an MWCheckbox as unchecked or unsaveable; the empty-list message row is
 * one such row.
 */
package com.mathworks.ide.help;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.Vector;

public class ProductFilterPanel extends MWPanel {
    /**
     * Shared by every panel: addProduct reads it to pre-check rows and savePrefs replaces it;
     * while it is null, no row starts checked and savePrefs never saves.
     */
    private static String[] sSelectedProducts = HelpPrefs.getSelectedProducts();
    // this is a Vector of ProductNameObjects
    private static Vector sProductList;

    private MWListbox fProductListbox = new MWListbox();
    private MWGroupbox fFilterBox;
    private Image fAlertIcon;

    public ProductFilterPanel(boolean listable) {
        ((Table)fProductListbox).setPreferredTableSize(2, 1);
        fProductListbox.setEditable(true);
        // Builds the product list from the documentation root before any seeding takes place.
        HelpProductList.buildProductList(HelpPrefs.getDocRoot());

        fFilterBox = new MWGroupbox(HelpBrowser.sRes.getString("filter.products_to_include"));
        fFilterBox.setMargins(new Insets(5, 5, 5, 5));
        fFilterBox.setLayout(new BorderLayout(5,5));
        fFilterBox.add(fProductListbox, BorderLayout.CENTER);

        // Loaded here for the message row that seedProductFilterPanel shows when no products are
        // found.
        fAlertIcon = (new ResLoader(this)).loadImage("/com/mathworks/mwt/" +
                                                     "resources/alerticon.gif");
        this.setLayout(new BorderLayout());
        this.add(fFilterBox, BorderLayout.CENTER);
    }

    /**
     * pList must be non-null and hold only ProductNameObject elements, or the casts throw. The
     * one-product and many-product branches do the same work. With an empty list, row 0 holds a
     * LabeledImageResource rather than a checkbox, and savePrefs relies on that to skip saving.
     */
    public void seedProductFilterPanel(Vector pList, String productsRoot) {
        this.clearProducts();
        ((Table)fProductListbox).registerCellType(
            String.class, new CellMWCheckbox(fProductListbox));

        if (pList.size() > 1) {
            for (int i = 0; i < pList.size(); i++)
                this.addProduct(((ProductNameObject)pList.elementAt(i)).getName());
            this.doneAddingProducts(true);
        }
        else
            if (pList.size() == 1) {
                this.addProduct(((ProductNameObject)pList.elementAt(0)).getName());
                this.doneAddingProducts(true);
            }
            else { // add that "no products are installed" message
                String string = HelpBrowser.sRes.getString("filter.no_products_found");
                fProductListbox.addItem(string);
                ((Table)fProductListbox).setCellData(0, 0,
                    new LabeledImageResource(fAlertIcon, string));
            }
    }

    // get state of checkbox by row item in listbox
    public boolean isProductSelected(int row) {
        MWCheckbox checkbox;
        Object cellData = ((Table)fProductListbox).getCellData(row, 0);
        // The message row yields null here, so it reports false rather than throwing on the cast.
        checkbox = (cellData instanceof MWCheckbox) ? (MWCheckbox) cellData : null;
        return (checkbox == null) ? false : checkbox.getState();
    }

    // get state of checkbox by productname listed in listbox
    // The productname is read from the checkbox label in column 0
    // Returns true if we find the product name in the listbox and the checkbox for this
    // product is "on"
    public boolean isProductSelected(String productName) {
        String listboxProductName;
        MWCheckbox cb;

        // Scans rows in order and returns the state of the first checkbox whose label equals
        // productName exactly, with case counting; if no row matches, the result is false.
        for (int i = 0; i < fProductListbox.getItemCount(); i++) {
            Object cellData = ((Table)fProductListbox).getCellData(i, 0);
            listboxProductName = (cellData instanceof MWCheckbox) ? ((MWCheckbox)cellData).getLabel() : null;

            if (listboxProductName != null && (listboxProductName.equals(productName))) {
                cb = (MWCheckbox)((Table)fProductListbox).getCellData(i, 0);
                return cb.getState();
            }
        }

        return false;
    }

    public void savePrefs() {
        Vector vSelectedProductNames;
        // An empty listbox or a null preference array ends the save without touching preferences.
        if (sSelectedProducts == null || fProductListbox.getItemCount() <= 0)
            return;

        // guard against no products found case
        if (!(((Table)fProductListbox).getCellData(0,0) instanceof MWCheckbox))
            return;

        vSelectedProductNames = new Vector();
        MWCheckbox cb;

        // Labels are collected in row order: rows A (on), B (off), C (on) give {"A", "C"}.
        for (int i = 0; i < fProductListbox.getItemCount(); i++)
            if (isProductSelected(i)) {
                cb = (MWCheckbox)((Table)fProductListbox).getCellData(i, 0);
                vSelectedProductNames.addElement(cb.getLabel());
            }

        // Replacing the shared array means panels seeded later pre-check exactly the products
        // saved here.
        sSelectedProducts = new String[vSelectedProductNames.size()];
        for (int i = 0; i < vSelectedProductNames.size(); i++)
            sSelectedProducts[i] = (String)vSelectedProductNames.elementAt(i);
        HelpPrefs.saveDirectoryPrefs("HelpSelectedProducts", "", sSelectedProducts, false);
    }

    //--------------------- private methods --------------------------

    private void clearProducts() {
        fProductListbox.removeAllItems();
    }

    // add a checkbox for the product, checked if it was previously selected
    private void addProduct(String productName) {
        String[] data = {"", productName};
        boolean selected = false;
        // The match uses case-sensitive equals; a null array leaves the box unchecked.
        for (int i = 0; sSelectedProducts != null && i < sSelectedProducts.length; i++)
            if (sSelectedProducts[i].equals(productName)) {
                selected = true;
                break;
            }
        fProductListbox.addItem(new MWCheckbox(productName, selected));
    }

    private void doneAddingProducts(boolean selectFirst) {
        // Caps the preferred height at two rows: five products give 2 and one product gives 1. The
        // invalidate and validate calls then lay the panel out again.
        int numRows = fProductListbox.getItemCount();
        if (numRows > 2)
            ((Table)fProductListbox).setPreferredTableSize(2, 1);
        else
            ((Table)fProductListbox).setPreferredTableSize(numRows, 1);
        fProductListbox.invalidate();
        this.validate();
    }
}
