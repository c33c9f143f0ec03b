/*
 * Combines an integer text field with an attached spinner so that either one edits the same
 * bounded value, which is held by the spinner. When the spinner changes, an adjustment listener
 * writes its value back into the text. Typed text is parsed on each key release and pushed into
 * the spinner when it is in range, and the up and down arrow keys step the spinner directly. A
 * flag set by a mouse release on the spinner sends the text field's next focus request to its
 * view. The panel draws a bevel frame around both parts and keeps its font and enabled state in
 * step with the text field.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * A text field to which a spinner component is attached.  Typing a number 
 * in the text field has the same effect as incrementing the spinner to
 * that value.
 */
public class MWComboSpinnerInt extends MWPanel
{   
    // Constructor
    
    public MWComboSpinnerInt(int num, int min, int max)
    {
        // Reversed bounds are swapped rather than rejected, so (10, 1) becomes the range 1 to 10.
        if (min > max) {
            int t = max;
            max = min;
            min = t;
        }

        setLayout(new BorderLayout());
        
        fSpin = new MiniSpinner(this);
            fSpin.setOrientation(0);

            fSpin.setMinimum(min);
            fSpin.setMaximum(max);
            fSpin.setUnitIncrement(1);
            fSpin.setValue(num);
            fSpin.addAdjustmentListener(new MWComboSpinnerAdjustmentListener());
            
        // create the text field with a large enough number of columns

        int numOfCols = 0;
        // The column count is the digit count of the larger absolute bound, with a minimum of 2.
        // Bounds -5 and 250 give 250, 25, 2, so 3 columns; bounds 0 and 0 give 0 digits, which is
        // raised to 2.
        int tmp = Math.max(Math.abs(min), Math.abs(max));
        while (tmp > 0) {
            numOfCols++;
            tmp /= 10;
        }
        numOfCols = Math.max(numOfCols, 2);

        // The initial text is read back from the spinner after setValue, so it shows whatever
        // value the spinner kept for num.
        fTextField = new MiniTextField(this, String.valueOf(fSpin.getValue()), numOfCols);
            fTextField.setBevelOn(false);
            fTextField.addKeyListener(new ComboSpinnerKeyListener());
            fTextField.getView().addKeyFilter(new ComboSpinnerKeyFilter());
            fTextField.getView().setSelFocusOverride(8);
            fTransferFocus = false;

        add(fSpin, BorderLayout.EAST);
        add(fTextField, BorderLayout.CENTER);

        // Make the panel font match the text field's font.
        setFont(fTextField.getFont());
    }
    
    /**
     * Focus goes to the text field, which then applies the transfer-focus check in MiniTextField.
     */
    public void requestFocus()
    {
        fTextField.requestFocus();
    }

    public int getVal()
    {
        return fSpin.getValue();
    }
    
    public void setMinimum(int min)
    {
        fSpin.setMinimum(min);
    }
    
    public void setMaximum(int max)
    {
        fSpin.setMaximum(max);
    }

    // Decorations, etc.
    
    public void setEnabled(boolean state)
    {
        // Acts only when the state really changes. A disabled field is drawn with both background
        // and foreground dimmed, and the dimming is turned off again on enable.
        if (state != isEnabled()) {
            super.setEnabled(state);
            if (state) {
                fTextField.setDimBGWhenDisabled(false);
                fTextField.setDimFGWhenDisabled(false);
            }
            else {
                fTextField.setDimBGWhenDisabled(true);
                fTextField.setDimFGWhenDisabled(true);
            }
            fTextField.setEnabled(state);
            fSpin.setEnabled(state);
        }
    }
    
    public void setFont(Font f)
    {
        super.setFont(f);
        fTextField.setFont(f);
    }
    
    /**
     * Children are painted first, so the bevel frame is drawn on top of them. The 2-pixel insets
     * keep the children clear of the frame.
     */
    public void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        super.paint(g);
        Decorations.drawBevelFrame(g, 0, 0, w, h);
    }
    
    public Insets getInsets()
    {
        return INSETS;
    }
    
    // private inner classes
    
    private static class MiniTextField extends MWTextField
    {
        public MiniTextField(MWComboSpinnerInt outer,
                             String text, int numOfCols)
        {
            super(text, numOfCols);
            fComboSpinnerInt = outer;
        }

        /**
         * After a mouse release on the spinner, the next request is sent once to the field's view
         * and the flag is cleared. Any other request goes through the normal path.
         */
        public void requestFocus()
        {
            if (fComboSpinnerInt.fTransferFocus) {
                fComboSpinnerInt.fTransferFocus = false;
                (getView()).requestFocus();
                return;
            }
            super.requestFocus();
        }
        
        private MWComboSpinnerInt fComboSpinnerInt;
    }
    
    private static class MiniSpinner extends MWSpinner
    {
        MiniSpinner(MWComboSpinnerInt outer)
        {
            fComboSpinnerInt = outer;
        }

        /**
         * Takes its height from the text field's preferred height and makes its width two thirds
         * of that, so a height of 21 gives a width of 14. The same Dimension object is reused on
         * every call.
         */
        public Dimension getPreferredSize() 
        {
            if (fPrefSize == null)
                fPrefSize = new Dimension();

            fPrefSize.height = fComboSpinnerInt.fTextField.getPreferredSize().height;
            fPrefSize.width = (2 * fPrefSize.height) / 3;

            return fPrefSize;
        }
        
        /**
         * Sets the flag before normal processing, so the focus redirect in MiniTextField is ready
         * when it is needed.
         */
        public void processMouseEvent(MouseEvent e)
        {
            if (e.getID() == MouseEvent.MOUSE_RELEASED)
                fComboSpinnerInt.fTransferFocus = true;
            super.processMouseEvent(e);
        }

        private Dimension fPrefSize;
        private MWComboSpinnerInt fComboSpinnerInt;
    }
        
    // internal classes
    
    private class ComboSpinnerKeyFilter implements KeyListener
    {    
        /**
         * Installed as a key filter on the text view. The arrow keys step the spinner by one
         * within its bounds and update the text. They are consumed even at a bound, so the view
         * never handles them.
         */
        public void keyPressed(KeyEvent fEvent) 
        {
            if (fEvent.getKeyCode() == KeyEvent.VK_UP) {
                if (fSpin.getValue() < fSpin.getMaximum()) {
                    fSpin.setValue(fSpin.getValue() + 1);
                    fTextField.setText(String.valueOf(fSpin.getValue()));
                }
                fEvent.consume();
            }
            else if (fEvent.getKeyCode() == KeyEvent.VK_DOWN) {
                if (fSpin.getValue() > fSpin.getMinimum()) {
                    fSpin.setValue(fSpin.getValue() - 1);
                    fTextField.setText(String.valueOf(fSpin.getValue()));
                }
                fEvent.consume();
            }
        }
        
        public void keyReleased(KeyEvent fEvent) 
        {
            if (fEvent.getKeyCode() == KeyEvent.VK_UP
                || fEvent.getKeyCode() == KeyEvent.VK_DOWN)
                fEvent.consume();
        }
        
        public void keyTyped(KeyEvent fEvent) 
        {
            if (fEvent.getKeyCode() == KeyEvent.VK_UP
                    || fEvent.getKeyCode() == KeyEvent.VK_DOWN)
                    fEvent.consume();
            
        }
    }
    
    private class ComboSpinnerKeyListener implements KeyListener
    {
        public void keyPressed(KeyEvent fEvent) 
        {
        }
        
        public void keyReleased(KeyEvent fEvent) 
        {
            // Runs after each key release, once the text already includes that key. Empty text
            // keeps the spinner's own value, which is then set again unchanged. For example, with
            // a range of 5 to 20, typing 25 is replaced at once, while 3 is left in place.
            String txt = ((MWTextField)fEvent.getSource()).getText();
            int v = fSpin.getValue();
            try {
                if (!txt.equals("")) v = Integer.parseInt(txt);
                // Numbers out of range stay in the field while more digits could still bring them
                // into range (1 on the way to 12 with minimum 5). Other numbers, and text that does
                // not parse other than a lone minus sign, are replaced by the spinner's current
                // value. The spinner only ever takes in-range values from here.
                if (v >= fSpin.getMinimum() && v <= fSpin.getMaximum())
                    fSpin.setValue(v);
                else if (v >= 0 ? v > fSpin.getMaximum() : v < fSpin.getMinimum())
                    fTextField.setText(String.valueOf(fSpin.getValue()));
            }
            catch (NumberFormatException e) {
                if (!txt.equals("-"))
                    fTextField.setText(String.valueOf(fSpin.getValue()));
            }
        }
        
        public void keyTyped(KeyEvent fEvent) 
        {
        }
    }

    private class MWComboSpinnerAdjustmentListener
            implements AdjustmentListener
    {
        /**
         * Keeps the text in step each time the spinner reports an adjustment.
         */
        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            fTextField.setText(String.valueOf(e.getValue()));
        }
    }

    // instance members -- private
    
    private MWTextField   fTextField;
    /**
     * Holds the value, minimum and maximum; the text field only mirrors the value.
     */
    private MWSpinner     fSpin;
    /**
     * Set by a mouse release on the spinner and cleared by the next focus request on the text
     * field.
     */
    private boolean       fTransferFocus;

    // instance members -- constants
    
    private final Insets INSETS = new Insets(2, 2, 2, 2);
}
