/*
 * Provides a numeric edit box with a small up/down spinner that holds either a double or an int
 * value, chosen by fIsDoubleMode. Typed text goes through setTextValue and validateTextValue,
 * which only parse it into fNextDoubleValue or fNextIntegerValue. Enter, focus loss or a spinner
 * click then commits that pending value through setSpinValue, which clamps it to the range,
 * updates the spinner and rewrites the text. Listeners added with addActionListener are told only
 * when the EventHandler commits a changed value. Programmatic setters update the same fields but
 * notify no one.
 */
package com.mathworks.page.utils;

import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSpinner;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * An edit box with a spinner.  Values set programmatically do not notify listeners;
 * sendValueChangedMessage() must be called explicitly.
 */
public class ComboSpinner extends MWPanel {

	/**
	 * Returned by getInsets, so the children sit 2 pixels inside the bevel frame that paint draws
	 * around the panel.
	 */
	private static final Insets INSETS = new Insets(2, 2, 2, 2);

    private static final int EDITBOX_SIZE = 6;

    private MWTextField fEditbox = new MWTextField(EDITBOX_SIZE);
    /**
     * The spinner keeps a reference to this control so its preferred height can follow the edit
     * box.
     */
    private MiniSpinner fSpin = new MiniSpinner(this);

    /**
     * Last accepted text; the edit box is reset to it whenever typed text is rejected.
     */
    private String fTextValue = "";      // the text value of the control
    /**
     * Pending value parsed from the text, or the last committed value; it is committed on Enter or
     * focus loss, and arrow clicks step from it.
     */
    private double fNextDoubleValue;  // the next value of the spin control
    private int fNextIntegerValue;  // the next value of the spin control
    private int fIntegerValue = -1;      // the integer value of the spin control 
    private int fIntegerMin = -1;        // the min value of the spin control
    private int fIntegerMax = -1;        // the max value of the spin control
    private int fIntegerIncrement = -1;  // the increment of the spin control
    private double fDoubleValue = -1.0;      // the double value of the spin control
    private double fDoubleMin = -1.0;        // the min value of the spin control
    private double fDoubleMax = -1.0;        // the max value of the spin control
    private double fDoubleIncrement = -1.0;  // the increment of the spin control

    /**
     * In double mode the spinner does not hold the value; it sits at SPIN_MID, or at SPIN_MIN or
     * SPIN_MAX when the value is clamped to an end, so arrow clicks still produce adjustment
     * events.
     */
    private static final int SPIN_MIN = 1;
    private static final int SPIN_MID = 8;
    private static final int SPIN_MAX = 16;
    private static final int SPIN_INC = 1;

    // for a double autoIncrement
    private static final double MAX_DOUBLE = Double.POSITIVE_INFINITY;
    private static final double MIN_DOUBLE = Double.NEGATIVE_INFINITY;
    // for an integer autoIncrement
    private static final int MIN_INTEGER = Integer.MIN_VALUE;
    private static final int MAX_INTEGER = Integer.MAX_VALUE;

    private boolean fIsDoubleMode = true;

    private ActionListener fValueChangedListener;

    /**
     * Static, so it is shared by all instances; applyPattern on any one control changes the
     * formatting of all of them.
     */
    private static DecimalFormat fDecimalFormat;
    static {
        // US locale makes '.' the decimal separator, matching the ".", "-." partial entries
        // accepted in validateTextValue.
        fDecimalFormat = (DecimalFormat)NumberFormat.getInstance(new Locale("en", "US"));
        if (fDecimalFormat == null)
            fDecimalFormat = (DecimalFormat)NumberFormat.getInstance();
        // Always two decimals, e.g. 3.14159 shows as "3.14" and 2 as "2.00".
        fDecimalFormat.applyPattern("###0.00");
    }

    private static class MiniSpinner extends MWSpinner {
        private ComboSpinner owner;
        private Dimension fPrefSize;

        /**
         * Reuses one Dimension; its height matches the edit box and its width is two thirds of
         * that, e.g. a 21-pixel-high box gives a 14-pixel-wide spinner.
         */
        public Dimension getPreferredSize(){
            if (fPrefSize == null) fPrefSize = new Dimension();
            fPrefSize.height = owner.fEditbox.getPreferredSize().height;
            fPrefSize.width = 2*fPrefSize.height/3;
            return fPrefSize;
        }
    
        MiniSpinner(ComboSpinner spinnerOwner){
            owner = spinnerOwner;
        }
    };

    private class EventHandler implements ActionListener, AdjustmentListener, FocusListener, TextListener, KeyListener
    {

        /**
         * Commits the pending value on Enter or focus loss; does nothing while the mixed-values
         * text is shown, and notifies listeners only if setSpinValue reports a real change.
         */
        private void broadcastValue() {
            boolean changed = false;
            if (!isMultipleValue())    {
                if (fIsDoubleMode)
                    changed = setSpinValue(fNextDoubleValue);
                else
                    changed = setSpinValue(fNextIntegerValue);
            }
            if (changed)
                sendValueChangedMessage();
        }

        public void actionPerformed(ActionEvent e) {
            broadcastValue();
        }

        public void focusLost(FocusEvent e) {
            broadcastValue();
        }

        public void focusGained(FocusEvent e) {
            fEditbox.selectAll();
        }

        /**
         * Runs on every edit; this only validates and stores the pending value, so typing alone
         * never notifies listeners.
         */
        public void textValueChanged(TextEvent e) {
            setTextValue(fEditbox.getText());
        }

        /**
         * Each click steps the pending value by the increment, e.g. 2.5 with increment 0.5 becomes
         * 3.0 on UNIT_INCREMENT; any other adjustment type leaves changed false.
         */
        public void adjustmentValueChanged(AdjustmentEvent e) {
            boolean changed = false;
            if (!isMultipleValue()) {
                if (fIsDoubleMode) {
                    switch (e.getAdjustmentType()) {
                        case AdjustmentEvent.UNIT_INCREMENT:
                            changed = setSpinValue(fNextDoubleValue + fDoubleIncrement);
                            break;

                        case AdjustmentEvent.UNIT_DECREMENT:
                            changed = setSpinValue(fNextDoubleValue - fDoubleIncrement);
                            break;
                    }
                }
                else {
                    switch (e.getAdjustmentType()) {
                        case AdjustmentEvent.UNIT_INCREMENT:
                            changed = setSpinValue(fNextIntegerValue + fIntegerIncrement);
                            break;

                        case AdjustmentEvent.UNIT_DECREMENT:
                            changed = setSpinValue(fNextIntegerValue - fIntegerIncrement);
                            break;
                    }
                }
            }
            if (changed)
                sendValueChangedMessage();
        }

        public void keyPressed(KeyEvent e) {
            // The text is cleared on the key press, before the typed character is added.
            if (isMultipleValue())              // clear the mixed values text when
                fEditbox.setText("");           // the user starts typing
        }
        public void keyReleased(KeyEvent e) {
        }
        public void keyTyped(KeyEvent e) {
        }
    }

    public ComboSpinner() {
        this(true);
    }

    /**
     * The double constructor runs startup first; integer mode then overwrites the range, increment
     * and value, making the spinner's own range span all int values.
     */
    public ComboSpinner(boolean isDoubleMode) {
        this((double)0, MIN_DOUBLE, MAX_DOUBLE);
        fIsDoubleMode = isDoubleMode;
        if (!isDoubleMode) {
            setMinimum(MIN_INTEGER);
            setMaximum(MAX_INTEGER);
            setUnitIncrement(1);
            setValue(0);
        }
    }

    public ComboSpinner(double dblValue) {
        this(dblValue, MIN_DOUBLE, MAX_DOUBLE);
    }

    public ComboSpinner(double dblMin, double dblMax) {
        // Starts at the midpoint, e.g. 0 and 10 give 5.0.
        this( ( dblMin + dblMax )/2 , dblMin, dblMax );
    }

    public ComboSpinner(double dblValue, double dblMin, double dblMax) {
        this(dblValue, dblMin, dblMax, getAutoIncrement(dblMin, dblMax));
    }

    /**
     * The range and increment are set before the value, because setSpinValue clamps against the
     * stored bounds.
     */
    public ComboSpinner(double dblValue, double dblMin, double dblMax, double dblIncrement) {
        fIsDoubleMode = true;
        setMinimum(dblMin);
        setMaximum(dblMax);
        setUnitIncrement(dblIncrement);
        setValue(dblValue);
        startup();
    }

    public ComboSpinner(int intValue) {
        this(intValue, MIN_INTEGER, MAX_INTEGER);
    }

    public ComboSpinner(int intMin, int intMax) {
        // Integer division before conversion, e.g. 1 and 4 give 2.
        this( (new Double( (intMin + intMax)/2 )).intValue() , intMin, intMax );
    }

    public ComboSpinner(int intValue, int intMin, int intMax) {
        this(intValue, intMin, intMax, getAutoIncrement(intMin, intMax));
    }

    public ComboSpinner(int intValue, int intMin, int intMax, int intIncrement) {
        fIsDoubleMode = false;
        setMinimum(intMin);
        setMaximum(intMax);
        setUnitIncrement(intIncrement);
        setValue(intValue);
        startup();
    }

    /**
     * Must run once per instance after the values are set: it wires one shared EventHandler to the
     * edit box and spinner, then lays the spinner out to the east of the box.
     */
    private void startup() {
        EventHandler eventHandler = new EventHandler();
        setLayout(new BorderLayout(0, 0));
        setInsets(new Insets(0, 0, 0, 0));

        fEditbox.setBevelOn(false);

        fEditbox.addActionListener(eventHandler);
        fEditbox.addFocusListener(eventHandler);
        fEditbox.addTextListener(eventHandler);
        fEditbox.addKeyListener(eventHandler);
        fSpin.setOrientation(0);
        fSpin.addAdjustmentListener(eventHandler);
        
        add(fSpin, BorderLayout.EAST);
        add(fEditbox, BorderLayout.CENTER);
    }

    public synchronized void addActionListener(ActionListener l) {
        // AWTEventMulticaster chains the listeners, so sendValueChangedMessage reaches every added
        // listener through one field.
        fValueChangedListener = AWTEventMulticaster.add(fValueChangedListener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        fValueChangedListener = AWTEventMulticaster.remove(fValueChangedListener, l);
    }

    /**
     * A tenth of the range capped at 1: 0..5 gives 0.5, 0..100 gives 1, and the default infinite
     * range gives 1 because the tenth is infinite.
     */
    private static double getAutoIncrement(double dblMin, double dblMax) {
        return Math.min(1, (dblMax - dblMin)/10);
    }

    private static int getAutoIncrement(int intMin, int intMax) {
        // The double form's step, a tenth of the range capped at 1, is below 1 only as a fraction,
        // which an integer step cannot take, so the integer step is always 1.
        return 1;
    }

    public void setFont(Font f)  {
        super.setFont(f);
        fEditbox.setFont(f);
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;

        super.paint(g);     // Add existing frame, if any.
        // Drawn after super.paint so the bevel lies on top of the children.
        Decorations.drawBevelFrame(g, 0, 0, w, h);      // Draw bevel frame.
    }

    /**
     * Same height as the preferred size but half the width.
     */
    public Dimension getMinimumSize() {
        Dimension d =getPreferredSize();
        d.width=d.width/2;
        return d;
    }
    
	public Insets getInsets() {
		return INSETS;
	}

    public void applyPattern(String pattern) {
        fDecimalFormat.applyPattern(pattern);
    }

    /* spinner visibility */
    private boolean fIsSpinnerVisible = true;
    
    public boolean getSpinnerVisible() {
        return fIsSpinnerVisible;
    }

    /**
     * Adds or removes the spinner only when the visibility really changes; the parent must exist,
     * since it is validated to redo the layout.
     */
    public void setSpinnerVisible(boolean visible) {
        if (visible != getSpinnerVisible()) {
            fIsSpinnerVisible = visible;
            if (visible) add(fSpin, BorderLayout.EAST);
            else remove(fSpin);
            // have to tell the parent
            invalidate();
            getParent().validate();
        }
    }
        
    /**
     * Enables or disables only the two children; the panel's own enabled state is left as is.
     */
    public void setEnabled(boolean flag) {
        fEditbox.setEnabled(flag);
        fSpin.setEnabled(flag);
    }

    public void setColumns(int columns) {
        fEditbox.setColumns(columns);
    }

    public String getText() {
        return fEditbox.getText();
    }

    /**
     * Maximum value is returned.
     */
    public double getMaximum() {
        // In integer mode the int bound is returned widened to double.
        if (fIsDoubleMode)
            return fDoubleMax;
        else
            return (new Double(fIntegerMax)).intValue();
    }

    /**
     * Sets the range max.
     * @param dblMax double
     */
    public void setMaximum(double dblMax) {
        // The double bound is kept here; the spinner keeps its fixed 1..16 range.
        if (fDoubleMax != dblMax)
            fDoubleMax = dblMax;
        if (fSpin.getMaximum() != SPIN_MAX)
            fSpin.setMaximum(SPIN_MAX);
    }

    public void setMaximum(int intMax) {
        if (fIntegerMax != intMax)
            fIntegerMax = intMax;
        // In integer mode the spinner itself uses the real bounds.
        if (fSpin.getMaximum() != fIntegerMax)
            fSpin.setMaximum(fIntegerMax);
    }

    /**
     * Unit value is returned.
     */
    public double getUnitIncrement() {
        if (fIsDoubleMode)
            return fDoubleIncrement;
        else
            return (new Double(fIntegerIncrement)).intValue();
    }

    /**
     * Sets an increment derived from the current range.
     */
    public void setUnitIncrement()
    {
        // Recomputes the step from the stored range with the same rules the constructors use.
        if (fIsDoubleMode)
            setUnitIncrement(getAutoIncrement(fDoubleMin, fDoubleMax));
        else
            setUnitIncrement(getAutoIncrement(fIntegerMin, fIntegerMax));
    }


    public void setUnitIncrement(double dblIncrement)
    {
        if (fDoubleIncrement != dblIncrement)
            fDoubleIncrement = dblIncrement;
        // The spinner always steps by 1 in double mode; the real step is applied in
        // adjustmentValueChanged.
        if (fSpin.getUnitIncrement() != SPIN_INC)
            fSpin.setUnitIncrement(SPIN_INC);
    }

    public void setUnitIncrement(int intIncrement) {
        if (fIntegerIncrement != intIncrement)
            fIntegerIncrement = intIncrement;
        if (fSpin.getUnitIncrement() != intIncrement) 
            fSpin.setUnitIncrement(intIncrement);        
    }

    /**
     * Minimum value is returned.
     */
    public double getMinimum() {
        if (fIsDoubleMode)
            return fDoubleMin;
        else
            return (new Double(fIntegerMin)).intValue();
    }

    public void setMinimum(double dblMin)
    {
        if (fDoubleMin != dblMin)
            fDoubleMin = dblMin;
        // The spinner's lower bound stays at SPIN_MIN in double mode.
        if (fSpin.getMinimum() != SPIN_MIN)
            fSpin.setMinimum(SPIN_MIN);
    }

    public void setMinimum(int intMin)
    {
        if (fIntegerMin != intMin)
            fIntegerMin = intMin;
        // Integer mode keeps the spinner's lower bound equal to the real minimum.
        if (fSpin.getMinimum() != fIntegerMin)  
            fSpin.setMinimum(fIntegerMin);        
    }

    public double getValue()
    {
        if (fIsDoubleMode)
            return fDoubleValue;
        else
            return (new Double(fIntegerValue)).intValue();
    }

    public void setValue(double dblValue) {
        setSpinValue(dblValue);
    }

    public void setMultipleValue()
    {
        setTextValue("-- mixed values --");
    }

    public boolean isMultipleValue()
    {
        // The comparison ignores case, so any letter case of the marker text counts as the mixed
        // state.
        return fEditbox.getText().equalsIgnoreCase("-- mixed values --");
    }

    /**
     * Tests if the new spin value is valid and makes sure that it is within the
     * max/min range of values.  The method also changes the text.
     */
    private boolean setSpinValue(double value) {
        boolean changed = false;
        // Clamps and picks the spinner position, e.g. range 0..10: 12 becomes 10 with spinner 16,
        // -3 becomes 0 with spinner 1, 4 stays 4 with spinner 8.
        double newValue = value;
        int newSpinValue = SPIN_MID;
        if (newValue <= fDoubleMin) { newValue = fDoubleMin; newSpinValue = SPIN_MIN; }
        if (newValue >= fDoubleMax) { newValue = fDoubleMax; newSpinValue = SPIN_MAX; }
        if (fSpin.getValue() != newSpinValue)   fSpin.setValue(newSpinValue);
        // The stored value is not rounded; a committed 3.14159 is kept as such and only shown as
        // "3.14". A value the hook rejects beeps and leaves the old value.
        if (fDoubleValue != newValue) {
            if (validateSpinValue(newValue)) {
                fDoubleValue = newValue;
                fNextDoubleValue = newValue;
                changed = true;
            } else
                java.awt.Toolkit.getDefaultToolkit().beep();
        }
        // The text is always rebuilt from the stored value, so a rejected or clamped entry is
        // replaced by the current formatted value.
        String s = fDecimalFormat.format(fDoubleValue).toString();
        if (!getTextValue().equals(s))
            setTextValue(s);
        return changed;
    }

    public void setValue(int intValue) {
        setSpinValue(intValue);
    }

    private boolean setSpinValue(int intValue) 
    {
        boolean changed = false;
        // Clamps to the range, e.g. range 0..10: 15 becomes 10; the spinner is then set to that
        // same number.
        if (intValue < fIntegerMin) intValue = fIntegerMin;
        if (intValue > fIntegerMax) intValue = fIntegerMax;
        if (fIntegerValue != intValue)
            if (validateSpinValue(intValue)) {
                fIntegerValue = intValue;
                fNextIntegerValue=intValue;
                fSpin.setValue(intValue);
                changed = true;
            } else
                java.awt.Toolkit.getDefaultToolkit().beep();
        // Normalises the text, e.g. a committed "007" is shown as "7".
        if (!getTextValue().equals(Integer.toString(fIntegerValue)))
            setTextValue(Integer.toString(fIntegerValue));
        return changed;
    }

    // resets the current value
    private void setValue() {
        if (fIsDoubleMode)
            setValue(fDoubleValue);    
        else
            setValue(fIntegerValue);    
    }

    /**
     * Hook so that subclasses can do their own validation.
     */
    boolean validateSpinValue(double value) {
        return true;
    }

    /**
     * Hook so that subclasses can do their own validation.
     */
    boolean validateSpinValue(int value) {
        return true;
    }

    /**
     * Fires one ActionEvent with command "ValueChanged" and id ACTION_FIRST; it does nothing when
     * no listener is added.
     */
    public void sendValueChangedMessage() {
        if (fValueChangedListener != null) {
            fValueChangedListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "ValueChanged"));    // event identifier
        }
    }

    /**
     * The text is parsed into the pending value and committed only if it was new and accepted; no
     * listener is notified.
     */
    public void setValue(String value) {
        if (setTextValue(value)) {
            if (fIsDoubleMode)
                setSpinValue(fNextDoubleValue);
            else
                setSpinValue(fNextIntegerValue);
        }
    }

    /**
     * Returns true only when the text differs and passes validation; a rejected text beeps, and
     * the edit box is then reset to the last accepted text.
     */
    private boolean setTextValue(String value) {
        boolean changed = false;
        if (!fTextValue.equals(value))
            if (validateTextValue(value)) {
                fTextValue = value;
                changed = true;
            }
            else
                java.awt.Toolkit.getDefaultToolkit().beep();
        if (!fTextValue.equals(fEditbox.getText()))
            fEditbox.setText(fTextValue);
        return changed;
    }

    private String getTextValue() {
        return fTextValue;            
    }

    private boolean validateTextValue(String value) {
        // protect from when we set a new value
        boolean validated = false;
        // Partial entries such as "-" or "." are accepted as text but set no pending value, so
        // committing them keeps the previous value.
        if (fTextValue.equals(value))
            validated = true;
        else if (value.equals("-- mixed values --"))            // treat this as a valid parameter
            validated = true;
        else if (value.equals("") || value.equals(".") || value.equals("-") || value.equals("-."))
            validated = true;            
        else if ((value.toLowerCase().indexOf("d") > 0) || (value.toLowerCase().indexOf("f")) > 0)
            // DECIMAL_FORMAT allows you to parse numbers that end with d and f
            validated = false;
        else if (fIsDoubleMode)
        {
            // Cuts at the first inner space and requires the parser to consume the rest, e.g. "12
            // 34" yields 12 while "12abc" is rejected.
            String newValue = value.trim();
            if (newValue.indexOf(" ") > 0)
                // DECIMAL_FORMAT allows you to parse numbers followed by a space
                newValue = newValue.substring(0, newValue.indexOf(" "));
            ParsePosition position = new ParsePosition(0);
            Number n = fDecimalFormat.parse(newValue, position);
            // DECIMAL_FORMAT allows you to parse numbers and not use all the string
            if (n != null && position.getIndex() == newValue.length()) {
                double parsedDouble = n.doubleValue();
                if (validateSpinValue(parsedDouble)) {
                    fNextDoubleValue = parsedDouble;
                } 
                // Text that parses is accepted even when the validation hook refuses the number;
                // the pending value then stays unchanged.
                validated = true;
            }
        } else
            try {
                // Parses the untrimmed text, so " 5" or "5.0" throws and is rejected in integer
                // mode.
                int parsedInt = (new Integer(value)).intValue();
                if (validateSpinValue(parsedInt)) {
                    fNextIntegerValue = parsedInt;
                } 
                validated = true;
            } 
            catch (NumberFormatException ex)
            {
            }
        return validated;
    }

}
