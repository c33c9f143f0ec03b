/*
 * Shows and edits the properties of the selected menu node inside a group box. The constructor
 * builds one of three layouts by node type: label, tag, separator and checked boxes and callback
 * for UIMENU; tag and callback for UICONTEXTMENU; and a no-selection label for any other type.
 * synchToNode loads a node into the fields. One EditHandler then writes text back on Enter or
 * focus loss, and checkbox changes at once. Fields the layout did not build stay null and are
 * skipped.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MenuPropertyPanel extends MWGroupbox {
    
    private static final boolean SHOW_CALLBACK = true;

    /**
     * Each stays null unless the chosen layout creates it, and synchToNode and the handler rely on
     * those null checks and identity comparisons.
     */
    private MWTextField fLabelField, fTagField, fCallbackField;
    private MWCheckbox fSeparatorCBox, fCheckedCBox;
    private MenuEditor fEditor;
    private MenuNode fNode;

    private EditHandler fHandler;

    /**
     * A single instance listens to every field and checkbox and tells them apart by comparing the
     * event source with the panel's fields.
     */
    private static class EditHandler extends FocusAdapter implements ActionListener, ItemListener {

        private MenuPropertyPanel panel;

        public void focusLost(FocusEvent event) {
            commitText(event.getSource());
        }

        public void actionPerformed(ActionEvent event) {
            commitText(event.getSource());
        }

        public void itemStateChanged(ItemEvent event) {
            // Events are ignored until synchToNode has supplied a node.
            if (panel.fNode != null) {
                if (event.getSource() == panel.fSeparatorCBox) {
                    panel.fNode.setSeparator(panel.fSeparatorCBox.getState());
                } else if (event.getSource() == panel.fCheckedCBox) {
                    panel.fNode.setChecked(panel.fCheckedCBox.getState());
                }
            }
        }

        /**
         * Only a label edit on a UIMENU node or a tag edit on a UICONTEXTMENU node asks the editor
         * to updateControls(1). A callback edit does not. The node setters themselves do nothing
         * when the text is unchanged.
         */
        private void commitText(Object source) {
            if (panel.fNode != null) { 
                if (source == panel.fLabelField) { 
                    panel.fNode.setLabel(((MWTextComponent)panel.fLabelField).getText());
                    if (panel.fNode.getType() == MenuNode.UIMENU) {
                        panel.fEditor.updateControls(1);
                    }
                } else if (source == panel.fTagField) { 
                    panel.fNode.setTag(((MWTextComponent)panel.fTagField).getText());
                    if (panel.fNode.getType() == MenuNode.UICONTEXTMENU) {
                        panel.fEditor.updateControls(1);
                    }
                } else if (source == panel.fCallbackField) { 
                    panel.fNode.setCallback(((MWTextComponent)panel.fCallbackField).getText());
                } 
            }
        }

        EditHandler(MenuPropertyPanel panel) {
            this.panel = panel;
            this.panel = panel;
        }

    }
    
    /**
     * node_type picks the layout; it is fixed for the panel's lifetime, so a different node type
     * needs a different panel.
     */
    MenuPropertyPanel(MenuEditor editor, int node_type) { 
        super();
        fEditor = editor;
        setLayout(new BorderLayout());
        switch (node_type) { 
            case MenuNode.UIMENU: {
                    setName("menuPropertyPanel");
                    setLabel(MenuEditorUtils.getResource("groupbox.UIMenu"));
                    MWPanel compPanel = new MWPanel(new BorderLayout(0, 8));
                    // The handler must exist before the sub-panels are built, because each builder
                    // registers fHandler on its fields as it creates them.
                    fHandler = new EditHandler(this);
                    compPanel.add(stringsPanel(node_type), BorderLayout.NORTH);
                    compPanel.add(checkboxPanel(), BorderLayout.CENTER);
                    compPanel.add(callbackPanel(), BorderLayout.SOUTH);
                    add(compPanel, BorderLayout.NORTH);
                    break;
                }
            case MenuNode.UICONTEXTMENU: {
                    setName("contextMenuPropertyPanel");
                    setLabel(MenuEditorUtils.getResource("groupbox.UIContextMenu"));
                    MWPanel compPanel = new MWPanel(new BorderLayout(0, 8));
                    fHandler = new EditHandler(this);
                    // With no constraint, BorderLayout places the strings panel in the center,
                    // with the callback panel below it.
                    compPanel.add(stringsPanel(node_type));
                    compPanel.add(callbackPanel(), BorderLayout.SOUTH);
                    add(compPanel, BorderLayout.NORTH);
                    break;
                }
            default: { 
                    setName("nonePropertyPanel");
                    setLabel(MenuEditorUtils.getResource("groupbox.NoSelection"));
                    MWLabel label = new MWLabel(MenuEditorUtils.getResource("label.NoSelection"));
                    add(label, BorderLayout.NORTH);
                    break;
                }
        }
    }
    
    /**
     * node is dereferenced only through fields that exist, so the no-selection layout accepts
     * null. The getters may fill the node's cache here. Resetting the horizontal scroll to 0 shows
     * each text from its start.
     */
    protected void synchToNode(MenuNode node) {
        fNode = node;
        if (fLabelField != null) { 
            ((MWTextComponent)fLabelField).setText(node.getLabel());
            ((MWTextComponent)fLabelField).getView().setHScrollAmount(0);
        }
        if (fTagField != null) {
            ((MWTextComponent)fTagField).setText(node.getTag());
            ((MWTextComponent)fTagField).getView().setHScrollAmount(0);
        }
        if (fSeparatorCBox != null) { 
            fSeparatorCBox.setState(node.getSeparator());
        }
        if (fCheckedCBox != null) { 
            fCheckedCBox.setState(node.getChecked());
        }
        if (fCallbackField != null) {
            ((MWTextComponent)fCallbackField).setText(node.getCallback());
            ((MWTextComponent)fCallbackField).getView().setHScrollAmount(0);
        }
    }

    /**
     * Labels and fields go in two matching one-column grids, so row n of labels lines up with row
     * n of fields. A context menu gets only the tag row.
     */
    private MWPanel stringsPanel(int type) {
        MWPanel panel = new MWPanel(new BorderLayout(4, 0));
        // Zero rows lets the grid grow one row per component, with an 8-pixel vertical gap.
        MWPanel labelPanel = new MWPanel(new GridLayout(0, 1, 0, 8));
        MWPanel fieldPanel = new MWPanel(new GridLayout(0, 1, 0, 8));
        
        if (type == MenuNode.UIMENU) { 
            MWLabel label = new MWLabel(MenuEditorUtils.getResource("label.menuLabel"));
            fLabelField = new MWTextField();
            fLabelField.setName("fieldLabel");
            fLabelField.addActionListener(fHandler);
            ((MWTextComponent)fLabelField).addFocusListener(fHandler);
            labelPanel.add(label);
            fieldPanel.add(fLabelField);
        }
        
        MWLabel label = new MWLabel(MenuEditorUtils.getResource("label.menuTag"));
        fTagField = new MWTextField();
        fTagField.setName("fieldTag");
        fTagField.addActionListener(fHandler);
        ((MWTextComponent)fTagField).addFocusListener(fHandler);
        labelPanel.add(label);
        fieldPanel.add(fTagField);

        panel.add(labelPanel, BorderLayout.WEST);
        panel.add(fieldPanel, BorderLayout.CENTER);
        return panel;
    }

    private MWPanel checkboxPanel() {
        // Two stacked rows: separator above checked.
        MWPanel panel = new MWPanel(new GridLayout(2, 1, 0, 8));
        fSeparatorCBox = new MWCheckbox(MenuEditorUtils.getResource("checkbox.Separator"));
        fSeparatorCBox.setName("checkboxSeparator");
        fSeparatorCBox.addItemListener(fHandler);
        fCheckedCBox = new MWCheckbox(MenuEditorUtils.getResource("checkbox.Checked"));
        fCheckedCBox.setName("checkboxChecked");
        fCheckedCBox.addItemListener(fHandler);
        panel.add(fSeparatorCBox);
        panel.add(fCheckedCBox);
        return panel;
    }

    private MWPanel callbackPanel() {
        MWPanel panel = new MWPanel(new BorderLayout(0, 4));
        MWLabel label = new MWLabel(MenuEditorUtils.getResource("label.menuCallback"));
        fCallbackField = new MWTextField();
        fCallbackField.setName("fieldCallback");
        fCallbackField.addActionListener(fHandler);
        ((MWTextComponent)fCallbackField).addFocusListener(fHandler);
        panel.add(label, BorderLayout.NORTH);
        panel.add(fCallbackField, BorderLayout.CENTER);
        return panel;
    }

}
