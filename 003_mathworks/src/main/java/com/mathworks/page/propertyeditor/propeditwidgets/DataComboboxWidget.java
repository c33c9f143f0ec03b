package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.ide.arrayeditor.ArrayView;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.dialogs.OkCancelDialog;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.MatlabData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

/**
 * Property widget that edits a value either as a MATLAB expression typed into the combo or through
 * the array editor. Text is evaluated when the text field loses focus or the combo fires an
 * action. An error or an unapproved type is shown in the status text, and the stored text is
 * restored.
 */
public class DataComboboxWidget extends PropEditWidget
    implements ValueListener, java.awt.event.ActionListener {

    /**
     * Type identifiers meant for setApprovedTypes; checkResult compares the entries of that list
     * with data.getType().
     */
    public static final int mxCELL_CLASS   = 1;

    public static final int mxSTRUCT_CLASS = 2;

    public static final int mxOBJECT_CLASS = 18;

    public static final int mxCHAR_CLASS   = 4;

    public static final int mxDOUBLE_CLASS = 6;

    private static final String EDIT_STRING    = getResString("data.option.edit_data");

    private static final String NO_EDIT_STRING = getResString("data.option.no_edit_data");

    private static final String EMPTY_WORKSPACE = getResString("data.option.no_ws_vars");

    private DataCombobox fDataControl;
    protected MWButton fButtonControl;

    private MWLabel fPrompt;
    private PropEditPanel fComboPanel = new PropEditPanel();

    /**
     * This is true if the ArrayView reported a value change since the
     * array editor dialog was opened.
     */
    private boolean fArrayViewDirty = false;

    /**
     * If fApprovedTypes is set to something non-null, then any new data
     * written to this widget must have a type (via data.getType()) whose
     * value is in this array of integer type identifiers.  The default is
     * null which approves all data types.
     */
    private int[] fApprovedTypes;

    /**
     * Shared storage of the workspace variable names for every
     * DataCombobox in the application.  It is used to list the variables
     * present in the workspace when the combo's popup button is pressed.
     */
    private static WorkspaceVariables fWsVar = null;

    /**
     * fLastData contains the MLArrayRef of the combobox's current data.
     * It will be set to null if the data cannot be linked (ie. it
     * cannot be "edit data"'ed) back to the workspace.
     */
    private MLArrayRef fLastData;

    private static ResourceBundle fRes = ResourceBundle
        .getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    
    /**
     * The WorkspaceVariables instance is created on the first construction only and then shared,
     * so its workspace event registrations happen once for all widgets.
     */
    public DataComboboxWidget(String lbl) {
        super(lbl);

        // First time here we set up our workspace variable handler.
        if (fWsVar == null) {
            fWsVar = new WorkspaceVariables();
        }
        // makeControls comes first because makeToolTip is passed fDataControl, which makeControls
        // creates.
        makeControls();
        fillPanel();
        makeToolTip(fDataControl);
    }

    /**
     * Approved types are set after the plain constructor has built the controls; passing null
     * approves every type.
     */
    public DataComboboxWidget(String lbl, int[] allowedTypes) {
        this(lbl);
        setApprovedTypes(allowedTypes);
    }

    protected void makeControls() {
        fDataControl = new DataCombobox(this);
        fDataControl.setFont(CONTROL_FONT);

        fButtonControl = new MWButton(fRes.getString("datacombo.edit"));
        fButtonControl.addActionListener(this);
        fComboPanel.setLayout(new java.awt.BorderLayout(5, 5));
        fComboPanel.add(fDataControl, java.awt.BorderLayout.CENTER);
        fComboPanel.add(fButtonControl, java.awt.BorderLayout.EAST);
        fPrompt = MakeLabel();
    }

    /**
     * Sets a list of acceptable data types for this property
     * until further notice.
     * @param types the acceptable type values for this combo.
     */
    public void setApprovedTypes(int[] types) {
        // The array is stored by reference, so later changes to the caller's array change which
        // types pass.
        fApprovedTypes = types;
    }

    /**
     * checkResult looks at <data> to see if its type is approved by
     * this widget.  If it has a type mismatch, an Exception with a
     * descriptive error message is thrown.
     * @param data data to be checked.  fApprovedTypes points to a list
     * of acceptable types; data.getType() must be in that list.
     * @exception Exception if data.getType() is not in fApprovedTypes.
     */
    protected void checkResult(MLArrayRef data) throws Exception {
        // A null list accepts any result, including a null data reference, because data is never
        // read here.
        if (fApprovedTypes == null)
            return;

        // Linear scan. An empty array rejects every type. Null data with a non-empty list throws
        // NullPointerException here, which the callers' catch of Exception reports the same way.
        for (int i = 0; i < fApprovedTypes.length; i++) {
            if (data.getType() == fApprovedTypes[i])
                return;
        }
        throw new Exception(getResString("data.error.invalid_data_type"));
    }

    public void setPromptString(String s) {
        fPrompt.setText(s);
    }

    public Component getWidget() {
        return (Component) fComboPanel;
    }

    public Component getPrompt() {
        return fPrompt;
    }

    /* Creator command for this Widget.
     ***************************************************************/

    public void initialize(Object x) {
        // set the combo's text content
        fDataControl.setText(MatlabData.convertToText(x), true);

        // record the data associated with its current value
        // If x has no mlref, set fLastData to null.
        if (x instanceof MLArrayRef) {
            // Only an MLArrayRef can be reopened in the array editor; any other value clears
            // fLastData, so the variable list also offers the no-edit item.
            setLastData((MLArrayRef) x);
        }
        else {
            setLastData(null);
        }
    }

    /**
     * This one-argument setText is MWCombobox's own, so fPrevText keeps the last single value;
     * updateFromText ignores the placeholder text.
     */
    public void initializeMultiple(Object[] data) {
        fDataControl.setText("-- mixed values --");
        setLastData(null);
    }

    private void setLastData(MLArrayRef x) {
        fLastData = x;
    }

    /**
     * Issue a 'whos' on our behalf.  The results will be posted to
     * this combobox when they arrive.
     */
    private void requestWorkspaceVariables() {
        // Can block the calling thread until a pending 'whos' returns; see
        // WorkspaceVariables.requestWorkspaceVariables.
        fWsVar.requestWorkspaceVariables(this);
    }

    /**
     * Synchronously set the list of variable names and redraw the combo.
     * @param varList The array of Strings that contains all the variable
     * names.
     */
    private synchronized void refreshVariableList(String[] varList) {
        // A null or empty result becomes the single EMPTY_WORKSPACE item, so the list is never
        // empty; selecting that item restores the previous text.
        if (varList == null || varList.length < 1) {
            varList = new String[] { EMPTY_WORKSPACE };
        }
        // The no-edit item is appended after setItems, so it always comes after the variable
        // names.
        fDataControl.setItems(varList);
        if (fLastData == null) {
            // For dataless comboboxes, append the "no edit data" item.
            fDataControl.addItem(NO_EDIT_STRING);
        }
        else {
            // For linked comboboxes, append the "edit data" item.
            fDataControl.addItem(EDIT_STRING);
        }

        repaint();
    }

    /******************************************************************
     * updateFromText evaluates the combo's text in MATLAB once MATLAB
     * is ready and sets the property to the result.  Special strings
     * open the array editor or restore the previous text.  If the
     * evaluation fails, the error is shown in the status text.
     ******************************************************************/

    private void updateFromText() {
        String s = fDataControl.getText();
        // Every check below runs before any evaluation; each one restores fPrevText and sends
        // nothing to MATLAB.
        if (s == null) {
            fDataControl.refreshText();
            return;
        }
        if (s.length() < 1) {
            fDataControl.refreshText();
            return;
        }
        if (s.equals("-- mixed values --")) {
            fDataControl.refreshText();
            return;
        }
        // Text equal to the stored property text is not re-evaluated, so focus loss without an
        // edit sends nothing.
        if (s.equals(fDataControl.fPrevText)) {
            fDataControl.refreshText();
            return;
        }

        if (s.equals(NO_EDIT_STRING)) {
            // The "no edit data" item is not a value; return the combo
            // to its previous string value if the user selects it.
            fDataControl.refreshText();
            return;
        }

        if (s.equals(EMPTY_WORKSPACE)) {
            // If the selected item is the "no variables" string, don't
            // try to evaluate it. Return the combo to its previous
            // string value.
            fDataControl.refreshText();
            return;
        }

        // The edit item opens the array editor instead of having its label evaluated as an
        // expression.
        if (s.equals(EDIT_STRING)) {
            editData();
            return;
        }

        // Evaluate s in MATLAB as soon as MATLAB is ready.
        MLEval.whenMatlabReady(new EvaluateRunnable(s));
    }

    /*
     * This inner class creates a Runnable for evaluating expressions
     */
    private class EvaluateRunnable implements Runnable {
        /**
         * The string is captured when the request is queued, so later edits in the combo do not
         * change what this runnable evaluates.
         */
        String fEvalString = "";

        public EvaluateRunnable(String str) {
            fEvalString = str;
        }

        /**
         * Runs later, once MATLAB is ready; by then the combo text may already have changed again.
         */
        public void run() {
            mtEvaluateExpression(fEvalString);
        }
    }

    /**
     * A handler for value changed events coming from the ArrayView control.
     * @param e the event property change description.
     */
    public void valueChanged(ValueEvent e) {
        // Set for any change the view reports; editData clears it before showing the dialog.
        fArrayViewDirty = true;
    }

    /**
     * editData opens the array editor on the current data and, if the
     * user confirms the dialog after changing the data, sends the new
     * data to this property.
     *
     * Data is not returned to MATLAB if the dialog was cancelled, if the
     * data was not changed, or if its type is not approved.
     */
    private void editData() {
        ArrayView view = new ArrayView();
        view.setPreferredTableSize(10, 5);
        view.setVariableRef(fLastData);
        
        view.addValueListener(this);
        // Cleared after the listener is attached and before the dialog opens, so only edits made
        // in this dialog count.
        fArrayViewDirty = false;
        
        OkCancelDialog dialog = new OkCancelDialog(this, view);
        dialog.setResizable(true); // OK to resize as much as needed
        
        // OK without any edit sends nothing, the same as cancel.
        if (dialog.activateDialog() && fArrayViewDirty) {
            MLArrayRef data = view.getVariableRef();
            try {
                // A rejected type leaves the property unchanged and restores the previous text.
                checkResult(data);
            } catch (Exception e) {
                setStatusText(e.getMessage());
                fDataControl.refreshText();
                return;
            }
            propertyChanged(data);
        } else {
            // The dialog was cancelled or nothing changed: restore the
            // combobox text to its stored property value (fPrevText).
            fDataControl.refreshText();
        }
    }

    /*
     * mtEvaluateExpression returns an MLArrayRef handle by evaluating the
     * given string expression in MATLAB. It immediately calls propertyChanged
     * to return the data to MATLAB for the qualified property. In the case of
     * an error, it sets the status region in the propertyEditor.
     */
    private void mtEvaluateExpression(String s) {
        MLArrayRef data = null;
        try {
            // A result that is not an MLArrayRef throws ClassCastException here, which is handled
            // like any evaluation error.
            data = (MLArrayRef) MLEval
                .mtFeval("jpropeditutils", new Object[] { "jeval", s }, 1);
            // checkResult runs inside the try, so a type error also goes through evalErrored.
            checkResult(data);
        } catch (Exception e) {
            evalErrored(e.getMessage());
            return;
        }

        propertyChanged(data);

    }

    /**
     * Set the current status text with the error message.
     * @param msg the Exception message thrown during evaluation.
     */
    private void evalErrored(String msg) {
        setStatusText(msg);
        // Restore the previous text in the combo.
        fDataControl.refreshText();
    }

    /*
     * This method is called when the user selects the button labeled "Edit."
     */
    public void actionPerformed(ActionEvent e) {
        // The Edit button opens the editor directly, without going through updateFromText and its
        // checks.
        editData();
    }

    /**
     * Holds the workspace variable names shared by all data comboboxes.
     * Workspace events mark the list as changed, so the next request
     * runs a 'whos' in MATLAB.
     */
    private static class WorkspaceVariables implements CompletionObserver {

        /**
         * Starts true, so the first request always runs a 'whos'.
         */
        private boolean fWorkspaceChanged = true;

        /**
         * Stays null until a 'whos' succeeds; refreshVariableList treats null as an empty
         * workspace.
         */
        private String[] fVariableNames;

        /**
         * This Runnable runs the 'whos' for a widget once MATLAB is ready.
         */
        private class WhosRunnable implements Runnable {
            private DataComboboxWidget fDCW;

            public WhosRunnable(DataComboboxWidget dcw) {
                fDCW = dcw;
            }

            /*
             * Issue a 'whos' command, and post its results to the widget
             * when they return.
             */
            public void run() {
                mtWhos(fDCW);
            }
        }

        public WorkspaceVariables() {
            Matlab ml = new Matlab();

            // register interest with the matlab event broadcaster
            // to receive msgs when the workspace changes.
            ml.registerInterest(3, 536870912, this);
            ml.registerInterest(3, 1073741824, this);
            ml.registerInterest(3, 268435456, this);

        }

        /**
         * If the workspace changes, then set the fWorkspaceChanged flag. Next
         * time around, the flag's value will trigger a 'whos' in MATLAB.
         * 
         * @param major the event type.
         * @param obj the event data.
         */
        public void completed(int major, Object obj) {
            // Any registered event, whatever its major code or data, marks the list as changed.
            fWorkspaceChanged = true;
        }

        /**
         * Request an update on workspace variables.
         * 
         * @param dcw My DataComboboxWidget.
         */
        public synchronized void requestWorkspaceVariables(DataComboboxWidget dcw) {
            // Without MATLAB no 'whos' would ever run and notify, so the stored names are posted.
            if (fWorkspaceChanged && MLEval.isMatlabAvailable()) {
                // Send report back the variable names.
                MLEval.whenMatlabReady(new WhosRunnable(dcw));
                try {
                    // wait releases this object's lock so that mtWhos, synchronized on the same
                    // object, can run. The caller stays blocked until mtWhos calls notify.
                    wait();
                } catch (Exception e) {
                } // release lock.
            } else {
                // With no pending change, the stored names are posted directly on the caller's
                // thread.
                dcw.refreshVariableList(fVariableNames);
            }
        }

        /**
         * Evaluate a 'whos' on behalf of the data combobox and post the
         * variable names to it.
         * 
         * @param dcw the data combobox that is requesting the update.
         */
        private synchronized void mtWhos(DataComboboxWidget dcw) {
            try {
                // A failed call leaves fVariableNames as it was, so either the older list or null
                // is posted.
                fVariableNames = (String[]) MLEval.mtFeval("jpropeditutils",
                                                        new Object[] { "jwhos" },
                                                        1);
            } catch (Exception e) {
            }

            // Runs while holding this object's lock, and then takes the widget's lock in
            // refreshVariableList.
            dcw.refreshVariableList(fVariableNames);
            // notify is reached even when the call fails, so the thread waiting in
            // requestWorkspaceVariables is always released.
            notify();
        }
    }

    // The combobox used by this widget: it keeps the previous property
    // text, highlights its text field and fills its list with the
    // workspace variables when the popup is opened.
    static class DataCombobox extends MWCombobox implements java.awt.event.FocusListener {
        // this DataComboboxWidget (ie. DataCombobox's parent)
        private DataComboboxWidget widget;

        /**
         * fPrevText is our storage for the previous value of the text
         * field that's at our core.
         */
        private String fPrevText;

        /**
         * Install a custom mouse listener on the combo's text box so we
         * can get more control over when the box highlights.
         */
        private static class TextfieldMouseHandler extends MouseAdapter {
            private DataCombobox combobox;

            /**
             * Only highlight the box when the current text in it
             * is the same as the last text set as the property value.
             */
            public void mouseClicked(MouseEvent disposable) {
                // Clicking into text the user has edited leaves the caret in place instead of
                // selecting everything.
                if (combobox.getText().equals(combobox.fPrevText)) {
                    combobox.hiliteText();
                }
            }

            TextfieldMouseHandler(DataCombobox dc) {
                super();
                this.combobox = dc;
            }
        }

        /**
         * Constructor for this combobox.
         * 
         * @param parent the new combo's parent DataComboboxWidget.
         */
        public DataCombobox(DataComboboxWidget parent) {
            widget = parent;
            // For now, make the text editable.
            fPrevText = "";
            setTextEditable(true);
            ((MWTextComponent) getTextField())
                .addMouseListener(new TextfieldMouseHandler(this));
            // Goes through the override below, so the listener is attached to the text field
            // rather than the combo.
            addFocusListener(this);
        }

        /**
         * setText replaces *any* previous text content in the combo with
         * the new string.  If asked to do so, it will also store
         * this value as the previous text.
         * @param newText the new combo text;
         * @param thisIsDirty is false if this string is passed into *only* the
         * text field.
         */
        public void setText(String newText, boolean thisIsDirty) {
            super.setText(newText);
            // Only a dirty set changes the text that refreshText restores and that updateFromText
            // compares against.
            if (thisIsDirty)
                fPrevText = newText;
        }

        /**
         * Puts the previous property value back into the text field.
         */
        public void refreshText() {
            // false keeps fPrevText unchanged.
            setText(fPrevText, false);
        }

        /**
         * Adds the specified listener as a listener for this component's text
         * field.
         * 
         * @param l the listener
         */
        public void addFocusListener(java.awt.event.FocusListener l) {
            ((MWTextComponent)getTextField()).addFocusListener(l);
        }

        /*
         * Clear the current hilite, and replace it with a vanilla selection.
         */
        protected void hiliteText() {
            ((MWTextComponent)getTextField()).getView().setHScrollAmount(0);
            ((MWTextComponent)getTextField()).selectAll();
        }

        /*
         * Requests the workspace variable list whenever the mouse is
         * pressed on the combo.
         */
        protected void preprocessMousePressed(MouseEvent me) {
            // May block until a pending 'whos' completes and refreshVariableList has replaced the
            // items.
            widget.requestWorkspaceVariables(); // posts results to
            // refreshVariableList
        }

        /**
         * When the control gets the focus, it hilights its contents.
         * @param e the focus event from the text field.
         */
        public void focusGained(FocusEvent e) {
            hiliteText();
        }

        /**
         * When the current combo focus goes next door, we use that as
         * an indication that the current text field string is complete
         * and should be evaluated.
         * @param e the focus event from the text field.
         */
        public void focusLost(FocusEvent e) {
            // Focus loss and the action event below both lead to updateFromText.
            widget.updateFromText();
        }

        public void actionPerformed(ActionEvent e) {
            widget.updateFromText();
        }
    }    
}
