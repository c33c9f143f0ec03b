/*
 * Shows a checkbox list of documentation products, with buttons that check or clear every row; a
 * row starts checked when its name is among the selected products read from HelpPrefs at class
 * load. seedProductFilterPanel fills the list from a product Vector, or shows one alert row when
 * the Vector is empty. savePrefs writes the checked names back to HelpPrefs and to the static
 * selection. That selection is shared by all panels, so saving from one panel changes which rows
 * later panels start with checked.
 */
package com.mathworks.ide.help;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ProductFilterPanel extends MWPanel {

    /**
     * Loaded once for the class; savePrefs replaces it, and addProduct reads it to decide each
     * row's initial check state.
     */
    private static String[] sSelectedProducts = HelpPrefs.getSelectedProducts();
    private static Vector sProductList;

    private MWListbox fProductListbox = new MWListbox();
    private Image fAlertIcon;

    public ProductFilterPanel(boolean productsAvailable) {
        fProductListbox.setPreferredTableSize(5, 1);
        fProductListbox.setEditable(true);
        // Refreshes HelpProductList's shared cache from the current doc root each time a panel is
        // built.
        HelpProductList.buildProductList(HelpPrefs.getDocRoot());
        fAlertIcon = (new ResLoader(this)).loadImage("/com/mathworks/mwt/resources/alerticon.gif");

        setLayout(new BorderLayout(5, 5));
        add(fProductListbox, BorderLayout.CENTER);

        Container buttonPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ButtonActionListener bal = new ButtonActionListener();
        MWButton allButton = new MWButton(HelpBrowser.sRes.getString("filter.select_all"));
        allButton.setActionCommand("SelectAll");
        allButton.addActionListener(bal);
        MWButton noneButton = new MWButton(HelpBrowser.sRes.getString("filter.clear_all"));
        noneButton.setActionCommand("ClearAll");
        noneButton.addActionListener(bal);
        buttonPanel.add(allButton);
        buttonPanel.add(noneButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public Dimension getPreferredSize() {
        Dimension retValue;
        int rowHeight = fProductListbox.getRowOptions().getDefaultHeight();
        // Adds room for three more rows plus 5 pixels: with 16-pixel rows the height grows by 53
        // over the layout's own preferred height.
        int height = 3 * rowHeight + super.getPreferredSize().height + 5;
        retValue = new Dimension(super.getPreferredSize().width, height);
        return retValue;
    }

    public void seedProductFilterPanel(Vector productList, String filterString) {
        clearProducts();
        fProductListbox.registerCellType(String.class, new CellMWCheckbox(fProductListbox));
        // A single product and several products both end up as checkbox rows; only an empty list
        // takes the alert branch, whose row holds a labelled icon instead of a checkbox.
        if (productList.size() > 1) {
            for (int idx = 0; idx < productList.size(); idx++) {
                String name = ((ProductNameObject)productList.elementAt(idx)).getName();
                addProduct(name);
            }
            doneAddingProducts(true);
        } else if (productList.size() == 1) {
            String name = ((ProductNameObject)productList.elementAt(0)).getName();
            addProduct(name);
            doneAddingProducts(true);
        } else {
            String message = HelpBrowser.sRes.getString("filter.no_products_found");
            fProductListbox.addItem(message);
            fProductListbox.setCellData(0, 0, new LabeledImageResource(fAlertIcon, message));
        }
    }

    /**
     * Rows whose first cell is not a checkbox, such as the alert row, count as unselected.
     */
    public boolean isProductSelected(int row) {
        Object o = fProductListbox.getCellData(row, 0);
        MWCheckbox cb = null;
        if (o instanceof MWCheckbox) {
            cb = (MWCheckbox)o;

            if (cb == null)
                return false;
            else
                return cb.getState();
        } else
            return false;
    }

    /**
     * Skips any row whose column 0 cell is not an MWCheckbox.
     */
    public void setAllProductsState(boolean newState) {
        for (int i = 0; i < fProductListbox.getItemCount(); i++) {
            Object o = fProductListbox.getCellData(i, 0);
            if (!(o instanceof MWCheckbox))
                continue;
            MWCheckbox product = (MWCheckbox)o;
            product.setState(newState);
            fProductListbox.setCellData(i, 0, product);
        }
        fProductListbox.repaint();
    }

    public boolean isProductSelected(String product) {
        for (int i = 0; i < fProductListbox.getItemCount(); i++) {
            String checkbox = (String)fProductListbox.getItem(i, 1);
            if ((checkbox != null) && checkbox.equals(product)) {
                boolean retBool = ((MWCheckbox)fProductListbox.getCellData(i, 0)).getState();
                return retBool;
            }
        }
        return false;
    }

    /**
     * Nothing is saved when there are no rows or when the first row is the alert row, so an empty
     * listing leaves the stored selection as it was.
     */
    public void savePrefs() {
        if ((sSelectedProducts == null) || fProductListbox.getItemCount() <= 0)
            return;
        if (!(fProductListbox.getCellData(0,0) instanceof MWCheckbox))
            return;

        Vector productVector = new Vector();
        for (int i = 0; i < fProductListbox.getItemCount(); i++) {
            // Names come from the checkbox labels, which addProduct set to the product names.
            if (isProductSelected(i))
                productVector.addElement(((MWCheckbox)fProductListbox.getCellData(i, 0)).getLabel());
        }

        sSelectedProducts = new String[productVector.size()];
        for (int i = 0; i < productVector.size(); i++)
            sSelectedProducts[i] = (String)productVector.elementAt(i);

        // The new selection is written both to the stored pref and to HelpPrefs' in-memory copy.
        HelpPrefs.saveDirectoryPrefs("HelpSelectedProducts", "", sSelectedProducts, false);
        HelpPrefs.setSelectedProducts(sSelectedProducts);
    }

    private void clearProducts() {
         fProductListbox.removeAllItems();
    }

    private void addProduct(String name) {
        String item[] = new String[2];
        item[0] = "";
        item[1] = name;

        // An exact, case-sensitive match against the saved names decides the initial check state;
        // a saved name that is no longer listed simply gets no row.
        boolean checked = false;
        for (int i = 0; i < sSelectedProducts.length; i++) {
            if (sSelectedProducts[i].equals(name)) {
                checked = true;
                break;
            }
        }
        fProductListbox.addItem(new MWCheckbox(name, checked));
    }

    private void doneAddingProducts(boolean productAvailable) {
        int nItems = fProductListbox.getItemCount();
        // Caps the preferred visible height at two rows: ten products ask for 2 rows and a single
        // product asks for 1.
        if (nItems > 2)
            fProductListbox.setPreferredTableSize(2, 1);
        else
            fProductListbox.setPreferredTableSize(nItems, 1);
        // Invalidating the list and validating the panel makes the new preferred size take effect
        // in the layout.
        fProductListbox.invalidate();
        validate();
    }

    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Any command other than SelectAll clears every checkbox, which is how the ClearAll
            // button takes effect.
            if (ae.getActionCommand().equals("SelectAll"))
                setAllProductsState(true);
            else
                setAllProductsState(false);
        }
    }
}
