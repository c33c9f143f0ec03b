/*
 * Shows an array reference in an array view whose class is loaded by name through reflection, with
 * a toolbar for typing an expression and for editing the view's height and width. newArrayView
 * builds the view and records its class in fArrayViewClass. If loading or setup fails, a label
 * panel stands in and the class is cleared, so every reflective getter then returns null or 0 and
 * every setter does nothing. Expression text goes through ExpressionHandler to
 * MLArrayRefEditorLooper.evaluateExpression, and expressionEvaluated takes a resulting reference.
 * Size edits go through EventHandler to setVarWidth or setVarHeight, and action events from the
 * view refresh the size fields and enable them according to getStatus.
 */
package com.mathworks.jmi.types;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

class MLArrayRefEditorPanel extends MWPanel {
    
    /**
     * Supplies every label text shown in the panel, including the fallback message used when the
     * array view cannot be created.
     */
    private static ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.jmi.types.resources.RES_Types");
    
    // Status values reported by ArrayView for which the size fields stay editable.
    private static final int    STATUS_OK = 1;
    private static final int    STATUS_TOO_LARGE = 4;
    private static final int    STATUS_EMPTY = 7;
    
    // The fully-qualified name of the ArrayView class and the names and
    // signatures of the ArrayView methods we need to access.
    private static final String ARRAYVIEW = "com.mathworks.ide.arrayeditor.ArrayView";
    /**
     * Methods are looked up by these names on every call, and the exceptions are swallowed, so a
     * name that does not match the view class makes the matching helper quietly return its default
     * or do nothing.
     */
    private static final String SETREF = "setVariableRef";
    private static final String GETREF = "getVariableRef";
    private static final String SETWIDTH = "setVarWidth";
    private static final String GETWIDTH = "getVarWidth";
    private static final String SETHEIGHT = "setVarHeight";
    private static final String GETHEIGHT = "getVarHeight";
    private static final String ADDLISTENER = "addArrayViewListener";
    private static final String SETTABLESIZE = "setPreferredTableSize";
    private static final String GETSTATUS = "getStatus";
    
    /**
     * Parameter type arrays for getMethod and getConstructor must match the declared signatures
     * exactly, so the size setters are looked up with int.class and not Integer.class.
     */
    private static final Class[] LISTENARG = {ActionListener.class};
    private static final Class[] NOARGS = new Class[0];
    private static final Class[] REFARG = {MLArrayRef.class};
    private static final Class[] INT1ARG = {int.class};
    private static final Class[] INT2ARGS = {int.class,int.class};
    
    // The components in the panel.
    private Component fArrayView;
    private MWTextField fHeightField;
    private MWTextField fWidthField;
    private MWTextField fExpressionField;
    
    // Reflection state.
    private Class fArrayViewClass;
    
    /**
     * newArrayView runs first because it sets fArrayViewClass, which every reflective helper
     * checks before touching the view.
     */
    MLArrayRefEditorPanel(MLArrayRef varName) {
        
        // Set a border layout for the panel.
        setLayout(new BorderLayout());
        
        // Create the array view.
        fArrayView = newArrayView(varName);
        
        // Create a toolbar to hold controls.
        MWToolbar controlsToolbar = new MWToolbar();
        
        // Set up the components in the toolbar. Create an expression component with a label ....
        ExpressionHandler expressionHandler = new ExpressionHandler(this);
        MWPanel expressionPanel = new MWPanel(new FlowLayout());
        fExpressionField = new MWTextField(12);
        fExpressionField.addActionListener(expressionHandler);
        fExpressionField.addFocusListener(expressionHandler);
        expressionPanel.add(new MWLabel(fRes.getString("label.enter_expression")));
        expressionPanel.add(fExpressionField);
        
        // ... and a component to hold the view size with appropriate labels.
        MWPanel sizePanel = new MWPanel(new FlowLayout());
        sizePanel.add(new MWLabel(fRes.getString("label.size")));
        fHeightField = new MWTextField(6);
        // Each size field gets its own EventHandler, so the re-entry flag in one handler never
        // blocks updates from the other field.
        EventHandler teListener = new EventHandler(this);
        fHeightField.addActionListener(teListener);
        fHeightField.addFocusListener(teListener);
        sizePanel.add(fHeightField);
        sizePanel.add(new MWLabel(fRes.getString("label.by")));
        fWidthField = new MWTextField(6);
        teListener = new EventHandler(this);
        fWidthField.addActionListener(teListener);
        fWidthField.addFocusListener(teListener);
        sizePanel.add(fWidthField);
        
        // Add components to the toolbar.
        controlsToolbar.addComponent(expressionPanel);
        controlsToolbar.addSpacer();
        controlsToolbar.addComponent(sizePanel);
        
        // Put all the stuff in place.
        add(fArrayView,BorderLayout.CENTER);
        add(controlsToolbar,BorderLayout.NORTH);
    }

    /**
     * Returns null when no view class was loaded or when the lookup, call or cast fails, so
     * callers cannot tell these cases apart.
     */
    MLArrayRef getRef() {
        MLArrayRef	varRef = null;
        
        if (fArrayViewClass != null) {
            try {
                Method getRef = fArrayViewClass.getMethod(GETREF,NOARGS);
                Object[] noArgs = new Object[0];
                varRef = (MLArrayRef)getRef.invoke(fArrayView,noArgs);
            }
            catch (Exception e) {
                varRef = null;
            }
        }
        
        return varRef;
    }
    
    /**
     * Failures are ignored, and with the placeholder panel the call does nothing.
     */
    void setRef(MLArrayRef varName) {
        
        if (fArrayViewClass != null) {
            try {
                Method setRef = fArrayViewClass.getMethod(SETREF, REFARG);
                Object[] args = {varName};
                setRef.invoke(fArrayView,args);
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
     * A null reference means nothing usable came back, so the panel beeps and keeps the typed text
     * for correction. On success the field is cleared before the reference is switched, and a
     * later focus loss then finds an empty field and evaluates nothing.
     */
    void expressionEvaluated(MLArrayRef varRef) {
        if (varRef != null) {
            fExpressionField.setText("");
            setRef(varRef);
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
    
    /**
     * Returns 0 when the view is unavailable or the call fails. 0 is none of the enabling
     * statuses, so the size fields end up disabled in that case.
     */
    private int getStatus() {
        int status = 0;
        
        if (fArrayViewClass != null) {
            try {
                Method getStatus = fArrayViewClass.getMethod(GETSTATUS, NOARGS);
                Object[] noArgs = new Object[0];
                // invoke returns the int result boxed. Any other return type throws
                // ClassCastException, which the catch turns into 0.
                status = ((Integer)getStatus.invoke(fArrayView,noArgs)).intValue();
            }
            catch (Exception e) {
                status = 0;
            }
        }
        
        return status;
    }
    
    private int getVarWidth() {
        int width = 0;
        
        if (fArrayViewClass != null) {
            try {
                Method getWidth = fArrayViewClass.getMethod(GETWIDTH, NOARGS);
                Object[] noArgs = new Object[0];
                width = ((Integer)getWidth.invoke(fArrayView,noArgs)).intValue();
            }
            catch (Exception e) {
                width = 0;
            }
        }
        
        return width;
    }
    
    private void setVarWidth(int width) {
        
        if (fArrayViewClass != null) {
            try {
                Method setWidth = fArrayViewClass.getMethod(SETWIDTH, INT1ARG);
                // The value is boxed for invoke, which unwraps it to match the int parameter of
                // the view's method.
                Object[] args = {new Integer(width)};
                setWidth.invoke(fArrayView,args);
            }
            catch (Exception e) {
            }
        }
    }
    
    private int getVarHeight() {
        int height = 0;
        
        if (fArrayViewClass != null) {
            try {
                Method getHeight = fArrayViewClass.getMethod(GETHEIGHT, NOARGS);
                Object[] noArgs =  new Object[0];
                height = ((Integer)getHeight.invoke(fArrayView,noArgs)).intValue();
            }
            catch (Exception e) {
                height = 0;
            }
        }
        
        return height;
    }
    
    private void setVarHeight(int height) {
        
        if (fArrayViewClass != null) {
            try {
                Method setHeight = fArrayViewClass.getMethod(SETHEIGHT, INT1ARG);
                Object[] args = {new Integer(height)};
                setHeight.invoke(fArrayView,args);
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
     * The view is built, given a preferred table size and given an EventHandler as its listener.
     * If any step throws, the half-built view is dropped and the fallback panel is returned
     * instead.
     */
    private Component newArrayView(MLArrayRef varName) {
        Component arrayView = null;
        
        try {
            fArrayViewClass = Class.forName(ARRAYVIEW);
            Constructor cons = fArrayViewClass.getConstructor(REFARG);
            Object[] args = {varName};
            arrayView = (Component)cons.newInstance(args);
            Method setPreferredTableSize = fArrayViewClass.getMethod(SETTABLESIZE,INT2ARGS);
            Object[] ints = {new Integer(10),new Integer(6)};
            setPreferredTableSize.invoke(arrayView,ints);
            Method addListener = fArrayViewClass.getMethod(ADDLISTENER, LISTENARG);
            Object[] listeners = {new EventHandler(this)};
            addListener.invoke(arrayView,listeners);
        }
        catch (Exception e) {
            arrayView = null;
        }
        
        if (arrayView == null) {
            MWPanel panel = new MWPanel();
            MWLabel label = new MWLabel(fRes.getString("label.array_view_not_available"));
            panel.add(label);
            arrayView = panel;
            // The placeholder is not an instance of the view class, so the class is cleared to
            // turn every reflective helper into a no-op instead of invoking methods on the wrong
            // object.
            fArrayViewClass = null;
        }
        
        return arrayView;
    }
    
    //////////////////////// INTERFACE TO EXPRESSIONHANDLER ////////////////////////
    
    // This class serves as an event handler for events on the expression component.
    static class ExpressionHandler extends FocusAdapter implements ActionListener {
        private MLArrayRefEditorPanel	panel;
        /**
         * Set while evaluation runs, so an action or focus event that arrives on the same thread
         * during evaluation is ignored rather than evaluated a second time.
         */
        private boolean	fDealingWithIt;
        
        /**
         * Pressing Enter and then leaving the field both evaluate the current text. Once
         * expressionEvaluated has cleared the field, the second trigger sees an empty string and
         * is skipped.
         */
        public void actionPerformed(ActionEvent event) {
            String expression = panel.fExpressionField.getText();
            evaluate(expression);
        }
        
        public void focusLost(FocusEvent event) {
            String expression = panel.fExpressionField.getText();
            evaluate(expression);
        }
        
        private void evaluate(String expression) {
            if (!fDealingWithIt) {
                fDealingWithIt = true;
                
                if (expression != null &&
                    expression.length() > 0) {
                    // The panel goes along with the text so that the result can be applied to this
                    // panel's view.
                    MLArrayRefEditorLooper.evaluateExpression(expression,panel);
                }
                
                fDealingWithIt = false;
            }
        }
        
        ExpressionHandler(MLArrayRefEditorPanel parent) {
            panel = parent;
            
            fDealingWithIt = false;
        }
        
    }
    
    //////////////////////// INTERFACE TO EVENTHANDLER ////////////////////////
    
    // This class serves as an event handler for events on the components.
    static class EventHandler extends FocusAdapter implements ActionListener {
        private MLArrayRefEditorPanel	panel;
        private boolean	fDealingWithIt;
        
        /**
         * Two sources reach this method: Enter in a size field, and events from the array view
         * through the listener registered in newArrayView.
         */
        public void actionPerformed(ActionEvent event) {
            
            // Depending on the source of the event, handle the event appropriately.
            if (event.getSource() instanceof MWTextField) {
                updateViaTextField((MWTextField)event.getSource());
            }
            else {
                // Events from the view refresh both fields from its current size, overwriting any
                // partly typed value.
                panel.fHeightField.setText(Integer.toString(panel.getVarHeight()));
                panel.fWidthField.setText(Integer.toString(panel.getVarWidth()));
                
                int status = panel.getStatus();
                
                // Only statuses 1, 4 and 7 leave the fields editable. Every other value, including
                // the 0 returned on failure, disables them.
                if (status == STATUS_OK ||
                    status == STATUS_TOO_LARGE ||
                    status == STATUS_EMPTY) {
                
                    panel.fHeightField.setEnabled(true);
                    panel.fWidthField.setEnabled(true);
                }
                else {
                    panel.fHeightField.setEnabled(false);
                    panel.fWidthField.setEnabled(false);
                }   
                
                // Repaints the view so it shows its new state after the fields are updated.
                panel.fArrayView.repaint();
            }
        }
        
        /**
         * This handler is registered only on the two size fields, so the source can be cast to
         * MWTextField.
         */
        public void focusLost(FocusEvent event) {
            updateViaTextField((MWTextField)event.getSource());
        }
        
        private void updateViaTextField(MWTextField field) {
            
            if (!fDealingWithIt) {
                fDealingWithIt = true;
                
                // Try to parse the content of the text field to an
                // integer value.
                String fieldVal = field.getText();
                // -1 marks a failed parse. Text like "abc" leaves -1, and "-3" parses to -3. Both
                // are negative, so the field is reset to the current size, for example back to "5"
                // when the width is 5. "0" is accepted.
                int val = -1;
                
                try {
                    val = Integer.parseInt(fieldVal);
                }
                catch (Exception e) {
                }
                
                // If the user typed in an integer value, set it as the size
                // for the table. If an error occurred, reset the display in
                // the text field with the current size.
                int varVal = -1;
                
                // The field is matched by identity. Any field other than the width field is
                // treated as the height field.
                if (field == panel.fWidthField) {
                    varVal = panel.getVarWidth();
                }
                else {
                    varVal = panel.getVarHeight();
                }
                
                if (val >= 0) {
                    
                    // Skips the setter when the typed value equals the current size, for example
                    // typing 5 when the width is already 5, so leaving an unchanged field sends
                    // nothing to the view.
                    if (val != varVal) {
                        if (field == panel.fWidthField) {
                            panel.setVarWidth(val);
                        }
                        else {
                            panel.setVarHeight(val);
                        }
                    }
                }
                else {
                    field.setText(Integer.toString(varVal));
                }
                
                // Cleared on every path through this method, so the next edit in this field is
                // handled again.
                fDealingWithIt = false;
            }
        }
        
        // Create a new handler. Store the parent panel.
        EventHandler(MLArrayRefEditorPanel parent) {
            // Starts with the flag cleared so the first event from the field is processed.
            panel = parent;
            
            fDealingWithIt = false;
        }
        
    }
    
}
