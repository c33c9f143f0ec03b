/*
 * Panel that lists the tab-ordered children of the layout area's root object and lets the user
 * move the selected one up or down. Each rebuild fetches all children from the layout registry
 * into fChildVector and keeps only tabable ones as rows, with fTabableItemsIndexes mapping each
 * row back to a child's position. A list selection is pushed into the registry, and registry
 * events in turn clear the list selection or rebuild the list. Up/Down calls the layout area's
 * single-step moves once per child between the selected item and its tabable neighbour, then
 * rebuilds and reselects the moved object.
 */
package com.mathworks.ide.layout;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.Vector;

public class TabOrderEditor extends MWPanel
        implements ActionListener {
    /**
     * Forwards list selections to the layout registry.
     */
    private class ListHandler implements ItemListener {

        /**
         * The outer editor, and the objects most recently sent to the registry as the selection.
         */
        TabOrderEditor fLocalTabEditor;
        Object[] objects;

        ListHandler(TabOrderEditor te) {
            super();
            fLocalTabEditor = te;
        }

        /**
         * The registry is updated only when a real row is selected; the toolbar is refreshed on
         * every change so the buttons follow the selection.
         */
        public void itemStateChanged(ItemEvent e) {
            //get array of indexes
            Object c = e.getItemSelectable();

            int[] indexes = fListBox.getSelectedIndexes();
            if (indexes.length > 0 && indexes[0] >= 0) {
                getObjects(indexes);
            }
            updateToolbar();
        }

        /**
         * Maps list rows to UDD objects through the row-to-child table. For example, if children
         * 0..3 have child 1 untabable, fTabableItemsIndexes is [0,2,3] and row 1 resolves to child
         * 2.
         */
        void getObjects(int[] indexes) {
            objects = new Object[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                int flatindex = ((Integer) fTabableItemsIndexes.elementAt(indexes[i])).intValue();
                objects[i] = (UDDObject) (fLocalTabEditor.fChildVector.elementAt(flatindex));
            }
            // The flag marks the registry's selection event as coming from this list, so
            // RegistryHandler does not clear the row that was just picked.
            amSendingEvent = true;
            fLocalTabEditor.fRegistry.setSelected(objects, true, true);
            amSendingEvent = false;
        }
    }

    /**
     * The RegistryHandler class allows TabOrderEditor to respond to changes in the layout registry.
     **/
    private class RegistryHandler implements ObjectRegistryListener,
            ItemListener {

        TabOrderEditor fLocalTabEditor;

        RegistryHandler(TabOrderEditor editor) {
            super();
            fLocalTabEditor = editor;
        }

        /**
         * This method gets called if the registry selection changes.
         * @param event An <code>ItemEvent</code> object containing selection or deselection information.
         **/
        public void itemStateChanged(ItemEvent event) {
            // A registry selection change made anywhere but this list clears the list selection,
            // so no row stays highlighted for an object that is no longer selected.
            if (!amSendingEvent) {
                ((Table) fListBox).deselectAll();
            }
            updateToolbar();
        }

        /**
         * These methods get called if the objects in the registry change.
         **/
        public void objectChanged(ObjectRegistryEvent event) {
            // Changes, registrations and unregistrations all rebuild the whole list; moves and
            // transaction boundaries are ignored.
            fLocalTabEditor.updateChildList();
        }

        public void objectMoved(ObjectRegistryEvent event) {
        }

        public void objectRegistered(ObjectRegistryEvent event) {
            fLocalTabEditor.updateChildList();
        }

        public void objectUnregistered(ObjectRegistryEvent event) {
            fLocalTabEditor.updateChildList();
        }

        public void transactionEnded(ObjectRegistryEvent event) {
        }

        public void transactionStarted(ObjectRegistryEvent event) {
        }
    }

    static String LAYOUT_RES = "/com/mathworks/ide/layout/lowidgets/resources/";
    /**
     * Command codes stored on the toolbar buttons and compared in actionPerformed.
     */
    private static int COMMAND_UP = 0;
    private static int COMMAND_DOWN = 1;
    private static int COMMAND_BACK = 2;
    private static int COMMAND_FRONT = 3;
    private LayoutArea fLayoutArea;
    private ObjectRegistry fRegistry;
    private RegistryHandler fRegHandler;
    /**
     * All children of the root object in registry order, tabable or not; several helpers refetch
     * it before use.
     */
    private Vector fChildVector;
    private java.lang.Object fFigureHandle;
    private MWListbox fListBox;
    private Image[] fUIControlIcons = new Image[11];
    /**
     * True only while getObjects is setting the registry selection.
     */
    private boolean amSendingEvent;
    /**
     * Row-to-child table: element i is the fChildVector index shown in list row i, in ascending
     * order.
     */
    private Vector fTabableItemsIndexes = new Vector();
    private MWButton fButtonUp;
    private MWButton fButtonDown;

    /**
     * TabOrderEditor constructor
     * @param layout Layout area whose root object's children are listed
     **/
    public TabOrderEditor(LayoutArea layout) {
        super();
        fLayoutArea = layout;
        setName(LayoutEditor.sLayoutBundle.getString("string.tabordereditortitle"));

        //Build the panel only if there is a root object
        fFigureHandle = fLayoutArea.getRootObject();

        // Without a root object nothing is built, so the list, buttons and registry fields stay
        // null.
        if (fFigureHandle != null) {
            doActualCreation();
        }
    }

    /**
     * Do creation of Tab panel...call this if you want to defer instantiation until
     * absolutely needed
     */
    public void doActualCreation() {
        // The order matters: updateChildList does nothing until addListeners has set fRegistry,
        // and it ends in updateToolbar, which needs the buttons from buildToolbar and the list
        // from buildList.
        this.setLayout(new BorderLayout());
        buildList();
        createImageArray();
        buildToolbar();
        addListeners();
        updateChildList();
    }

    void closeWindow() {
        // Detaches from the shared registry; this needs addListeners to have run, since fRegistry
        // is null before that.
        removeListeners();
    }

    private void buildToolbar() {
        MWToolbar barobj = new MWToolbar();

        String path = "/com/mathworks/ide/layout/menueditor/resources/moveup.gif";
        fButtonUp = barobj.addImageButton(path,
                COMMAND_UP,
                LayoutEditor.sLayoutBundle.getString("string.Up"));
        fButtonUp.setCommand(COMMAND_UP);
        fButtonUp.addActionListener(this);
        // Both buttons start disabled until updateToolbar sees a selected row.
        fButtonUp.setEnabled(false);

        path = "/com/mathworks/ide/layout/menueditor/resources/movedown.gif";
        fButtonDown = barobj.addImageButton(path,
                COMMAND_DOWN,
                LayoutEditor.sLayoutBundle.getString("string.Down"));
        fButtonDown.setCommand(COMMAND_DOWN);
        fButtonDown.addActionListener(this);
        fButtonDown.setEnabled(false);
        add(barobj, BorderLayout.NORTH);
        barobj.setOpaqueInsets(false);

        // Appearance 0 gets only a bottom inset and appearance 1 moves it to the top; any other
        // value keeps the toolbar's defaults.
        switch (PlatformInfo.getAppearance()) {
            case 0:
                barobj.setBottomInset(2);
                break;
            case 1:
                barobj.setTopInset(2);
                barobj.setBottomInset(0);
                break;
        }
    }

    private void addListeners() {
        fRegistry = ObjectRegistry.getLayoutRegistry();
        fRegHandler = new RegistryHandler(this);
        fRegistry.addObjectRegistryListener(fRegHandler);
        fRegistry.addItemListener(fRegHandler);
    }

    void removeListeners() {
        fRegistry.removeObjectRegistryListener(fRegHandler);
        fRegistry.removeItemListener(fRegHandler);
    }

    private void buildList() {
        fListBox = new MWListbox();

        //set up column options
        ((Table) fListBox).getData().setWidth(1);
        ((Options) ((Table) fListBox).getColumnOptions()).setHeaderVisible(false);
        ((Options) ((Table) fListBox).getColumnOptions()).setResizable(true);

        //set up table style and selection mode
        ((Table) fListBox).getTableStyle().setCustomHilite(false);
        ((Table) fListBox).getSelectionOptions().setMode(3);

        //set default row height properly for desired margin
        if (((Table) fListBox).getRowOptions().getDefaultHeight() < 19) {
            ((Table) fListBox).getRowOptions().setDefaultHeight(19);
        }

        //set column style for our text labels
        Style stylenoheader = new Style(416);
        Style stylecenter = new Style(416);
        stylecenter.setHAlignment(1);
        ((Table) fListBox).setColumnStyle(0, stylenoheader);
        ((Table) fListBox).setCellStyle((-1), 1, stylecenter);

        //add & initialize listbox
        fListBox.setHeaderVisible(false);
        // Single selection is what actionPerformed and updateToolbar assume, since both read only
        // getSelectedIndex.
        fListBox.setMultiSelection(false);
        ((Table) fListBox).addItemListener(new ListHandler(this));
        add(fListBox, BorderLayout.CENTER);
    }

    private void buildStackPanel() {
        Container panel = new MWPanel();
        Container sub = new MWPanel();

        MWLabel column2 = new MWLabel(LayoutEditor.sLayoutBundle.getString("TabOrderEditorCol2"), 1);
        MWLabel column3 = new MWLabel("\n" + LayoutEditor.sLayoutBundle.getString("string.LowerInStack"), 1);
        MWLabel column4 = new MWLabel(LayoutEditor.sLayoutBundle.getString("string.HigherInStack") + "\n ", 1);
        column2.setVerticalAlignment(0);
        sub.setLayout(new BorderLayout());
        sub.add(column2, BorderLayout.NORTH);
        sub.add(column3, BorderLayout.SOUTH);

        panel.setLayout(new BorderLayout());
        panel.add(sub, BorderLayout.NORTH);
        panel.add(column4, BorderLayout.SOUTH);

        add(panel, BorderLayout.EAST);
    }

    /**
     * Two passes over the same children: the first collects tabable indexes and sizes the table,
     * and the second fills the cells in the same order, so row i always shows child
     * fTabableItemsIndexes[i].
     */
    void updateChildList() {
        //The "make it simple" method of tearing down and rebuilding the list

        if (fRegistry != null) {

            // Both the rows and the mapping are cleared together so they cannot drift out of step.
            fListBox.removeAllItems();
            fTabableItemsIndexes.removeAllElements();
            fChildVector = fRegistry.getChildren(fFigureHandle); //note fChildVector contains ALL handles
            int size = fChildVector.size();
            //get indices to vector elements with handles that may be added to the list
            for (int i = 0; i < size; i++) {
                if (isTabAble(i)) {
                    fTabableItemsIndexes.addElement(new Integer(i));
                }
            }
            //add vector rows to table, one row per uicontrol
            ((Table) fListBox).getData().addRows(0, fTabableItemsIndexes.size());

            // cell counts only tabable children, so it equals the row being filled.
            int cell = 0;
            for (int index = 0; index < size; index++) {
                Object indexObject = new Integer(index);
                if (isTabAble(index)) {
                    LabeledImageResource res = new LabeledImageResource(getIcon(index),
                            getLabel(index));
                    ((Table) fListBox).setCellData(cell, 0, res);
                    cell++;
                }
            }
            updateToolbar();
        }
    }

    /**
     * Example: children [A, text, B] give rows [0, 2]. With B (row 1) selected, Up computes findex
     * 2 and inewindex 0, so MoveBackward runs twice and B passes both the untabable text and A.
     * Index ±1 stays in range only because updateToolbar disables Up on the first row and Down on
     * the last.
     */
    public void actionPerformed(ActionEvent event) {
        int origindex = fListBox.getSelectedIndex();
        if (origindex >= 0) {
            int findex = ((Integer) fTabableItemsIndexes.elementAt(origindex)).intValue();
            // The object is captured before moving so its row can be found again after the list is
            // rebuilt.
            UDDObject movedObject = findObject(findex);
            MWButton thisButton = (MWButton) event.getSource();
            int command = thisButton.getCommand();
            //move past every non-tabable control between this one and its tabable neighbour
            if (command == COMMAND_UP) {
                int inewindex = ((Integer) fTabableItemsIndexes.elementAt(origindex - 1)).intValue();
                for (int i = 1; i <= (findex - inewindex); i++) {
                    fLayoutArea.MoveBackward();
                }
            } else if (command == COMMAND_DOWN) {
                int inewindex = ((Integer) fTabableItemsIndexes.elementAt(origindex + 1)).intValue();
                for (int i = 1; i <= (inewindex - findex); i++) {
                    fLayoutArea.MoveForward();
                }
            } else if (command == COMMAND_BACK) {
                fLayoutArea.MoveToBack();
            } else if (command == COMMAND_FRONT) {
                fLayoutArea.MoveToFront();
            }
            updateChildList();

            //make our current selection match the previous one
            int[] rows = new int[1];
            int index_in_flat_list = findCell(movedObject);
            for (int i = 0; i < fTabableItemsIndexes.size(); i++) {
                if (((Integer) fTabableItemsIndexes.elementAt(i)).intValue() == index_in_flat_list) {
                    rows[0] = i;
                    break;
                }
            }
            fListBox.setSelectedIndexes(rows);
        }
    }

    /**
     * Loads the control icons. The index in fUIControlIcons is the uicontrol Style value; index 10 is the unknown icon.
     **/
    private void createImageArray() {
        MWImageResource imageLoader = new MWImageResource(LAYOUT_RES + "buttonicon.gif");
        fUIControlIcons[0] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "scrollbaricon.gif");
        fUIControlIcons[1] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "radiobuttonicon.gif");
        fUIControlIcons[2] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "checkboxicon.gif");
        fUIControlIcons[3] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "edittexticon.gif");
        fUIControlIcons[4] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "texticon.gif");
        fUIControlIcons[5] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "panelicon.gif");
        fUIControlIcons[6] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "popupmenuicon.gif");
        fUIControlIcons[7] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "listboxicon.gif");
        fUIControlIcons[8] = imageLoader.getImage();
        imageLoader = new MWImageResource(LAYOUT_RES + "togglebuttonicon.gif");
        fUIControlIcons[9] = imageLoader.getImage();
        imageLoader = new MWImageResource("/com/mathworks/ide/resources/unknownicon.gif");
        fUIControlIcons[10] = imageLoader.getImage();
    }

    protected String getWindowTitle() {
        return LayoutEditor.sLayoutBundle.getString("string.tabordereditortitle");
    }

    /**
     * Always prefers 400x300, whatever the content.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.setSize(400, 300);
        return size;
    }

    /**
     * Compares by identity and returns -1 when the handle is not a current child; it also
     * refreshes fChildVector.
     */
    int findCell(UDDObject handle) {
        int index = -1;
        fChildVector = fRegistry.getChildren(fFigureHandle);
        int size = fChildVector.size();
        for (int i = 0; i < size; i++) {
            UDDObject child = (UDDObject) (fChildVector.elementAt(i));
            if (handle == child) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The index must be a valid position in the freshly fetched children.
     */
    private UDDObject findObject(int index) {
        fChildVector = fRegistry.getChildren(fFigureHandle);
        return (UDDObject) (fChildVector.elementAt(index));
    }

    /**
     * A uicontrol's Style property is used as the icon index; any other object uses slot 10. If
     * introspection fails, the cell has no icon.
     */
    private Image getIcon(int cell) {
        Image icon = null;

        fChildVector = fRegistry.getChildren(fFigureHandle);
        UDDObject obj = (UDDObject) (fChildVector.elementAt(cell));

        try {
            Integer style = null;
            String displayName = Introspector.getBeanInfo(obj.getClass()).getBeanDescriptor().getDisplayName();

            if (displayName.equals("uicontrol")) {
                style = (Integer) obj.getPropertyValue("Style");
            } else {
                style = new Integer(10);
            }
            icon = fUIControlIcons[style.intValue()];
        } catch (IntrospectionException e) {
        }
        return icon;
    }

    /**
     * Builds "displayName (tag "string")" from the first String entry. For example, a uicontrol
     * tagged ok with String {"OK"} gives uicontrol (ok "OK"), and axes give axes (tag ) with an
     * empty string. This uses fChildVector as last fetched, which updateChildList has refreshed
     * through isTabAble.
     */
    private String getLabel(int cell) {
        String displayName = "";
        String tag = "";

        String[] displayLabel = {""};

        UDDObject child = (UDDObject) (fChildVector.elementAt(cell));
        try {
            displayName = Introspector.getBeanInfo(child.getClass()).getBeanDescriptor().getDisplayName();
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }
        tag = (String) child.getPropertyValue("Tag");
        // String is not read for axes, so the label keeps the empty placeholder.
        if (displayName.compareTo("axes") != 0) {
            displayLabel = (String[]) child.getPropertyValue("String");
        }
        if (displayLabel[0].length() != 0) {
            String label = displayLabel[0];
            displayLabel[0] = "\"" + label + "\"";
        }

        return displayName + " (" + tag + " " + displayLabel[0] + ")";
    }

    /**
     * Non-uicontrol objects get style 10, and together with styles 5 and 6 (the text and panel
     * icon slots) they are left out of the tab list. If introspection fails, the child is treated
     * as untabable.
     */
    private boolean isTabAble(int index) {
        boolean tabable = false;

        fChildVector = fRegistry.getChildren(fFigureHandle);
        UDDObject child = (UDDObject) (fChildVector.elementAt(index));
        try {
            Integer style = null;
            String displayName = Introspector.getBeanInfo(child.getClass()).getBeanDescriptor().getDisplayName();
            if (displayName.equals("uicontrol")) {
                style = (Integer) child.getPropertyValue("Style");
            } else {
                style = new Integer(10);
            }
            switch (style.intValue()) {
                case 5:
                case 6:
                case 10:
                    tabable = false;
                    break;
                default:
                    tabable = true;
                    break;
            }
        } catch (IntrospectionException e) {
        }

        return tabable;
    }

    /**
     * With no selection both buttons are off; otherwise Down is off on the last row and Up on the
     * first, which keeps actionPerformed's neighbour lookups in range.
     */
    private void updateToolbar() {
        int index = fListBox.getSelectedIndex();
        if (index < 0) {
            fButtonDown.setEnabled(false);
            fButtonUp.setEnabled(false);
        } else {
            if (index == (fTabableItemsIndexes.size() - 1)) {
                fButtonDown.setEnabled(false);
            } else {
                fButtonDown.setEnabled(true);
            }

            if (index == 0) {
                fButtonUp.setEnabled(false);
            } else {
                fButtonUp.setEnabled(true);
            }
        }
    }
}
