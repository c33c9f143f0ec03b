/*
 * Pairs an optional label prompt with a canvas that draws a two-line horizontal rule in an etched,
 * raised or plain style. The canvas reads the style from its owning separator each time it paints,
 * so setStyle followed by repaint redraws it at once. The prompt flag is set before fillPanel, so
 * the label is added only when it is true at construction.
 */
package com.mathworks.page.utils;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Widget of a label (prompt) /thin line (control) combination.
 */
public class TwoPartSeparator extends TwoPartWidget {
    public static final int NONE   = 0;
    public static final int ETCHED = 1;
    public static final int RAISED = 2;
    
    private int fStyle;
    private boolean fHasPrompt;
    private MWLabel fPrompt;
    private SeparatorCanvas fControl;
    
    private static class SeparatorCanvas extends MWCanvas {
        private TwoPartSeparator separator;
        SeparatorCanvas(TwoPartSeparator separator) {
            super();
            this.separator = separator;
        }

        /**
         * Calls paint directly, skipping the background clear that AWT's default update does,
         * since paint covers the whole area itself.
         */
        public void update(Graphics g) { paint(g); }
            
        /**
         * Draws into an off-screen image and copies it in one step; createImage returns null while
         * the canvas is not displayable, and then nothing is painted.
         */
        public void paint(Graphics g) {
            Dimension size = this.getSize();
            Image image = createImage(size.width, size.height);
            if (image == null) return;
            
            Graphics buffer = image.getGraphics();
            buffer.setColor(super.getBackground());
            buffer.fillRect(0, 0, size.width, size.height);
            if (separator.getStyle() == ETCHED) {
                // Etched puts the shadow line above the highlight, raised swaps them, and NONE
                // draws only the background.
                makeLines(buffer, size, Decorations.getColor(Decorations.CONTROL_SH), Decorations.getColor(Decorations.CONTROL_LT_HL));
            } else if (separator.getStyle() == RAISED) {
                makeLines(buffer, size, Decorations.getColor(Decorations.CONTROL_LT_HL), Decorations.getColor(Decorations.CONTROL_SH));
            }
            g.drawImage(image, 0, 0, this);
        }
        
        /**
         * Draws two adjacent one-pixel lines around the middle, inset 2 pixels each side; for a
         * 100x10 canvas they run from x 2 to 98 at y 5 and 6.
         */
        private void makeLines(Graphics buffer, Dimension size, 
                                                  Color firstLine, Color secondLine) {
            int hGap = 2;
            int startX = hGap;
            int endX   = size.width - hGap;
            int y = size.height / 2;
            buffer.setColor(firstLine);
            buffer.drawLine(startX, y, endX, y);
            buffer.setColor(secondLine);
            buffer.drawLine(startX, y + 1, endX, y + 1);
        }
        
        // GUI utility methods
        public Dimension getPreferredSize() { return new Dimension(super.getPreferredSize()); }
        public Dimension getMinimumSize() { return new Dimension(10, 6); }
    }

    public TwoPartSeparator() {
        this(NONE, false);
    }

    public TwoPartSeparator(int style) {
        this(style, false);
    }
    
    public TwoPartSeparator(boolean hasPrompt) {
        this(NONE, hasPrompt);
    }
    
    public TwoPartSeparator(int style, boolean hasPrompt) {
        super();
        
        fStyle = style;
        fHasPrompt = hasPrompt;
        fPrompt = new MWLabel("", 2);
        
        fControl = new SeparatorCanvas(this);
        fControl.setPreferredSize(new Dimension(100, 10));
        
	    fillPanel();
    }
    
    /**
     * Keeps the current preferred width and only replaces the height.
     */
    public void setPreferredHeight(int newPreferredHeight) {
        Dimension preferredSize = fControl.getPreferredSize();
        preferredSize.height = newPreferredHeight;
        fControl.setPreferredSize(preferredSize);
    }
    
    // Access methods.
    public boolean isHasPrompt() { return fHasPrompt; }
    
    public void setHasPrompt(boolean newHasPrompt) { fHasPrompt = newHasPrompt; }
    
    /**
     * Turns the prompt flag on as well as setting the text.
     */
    public void setPromptString(String newPrompt) { 
        fHasPrompt = true;
        fPrompt.setText(newPrompt);
    }
    
    public Component getPrompt() { return fPrompt; }
    
    public Component getWidget() { return fControl; }
    
    public void setStyle(int newStyle) {fStyle = newStyle; fControl.repaint();}
    
    public int getStyle() {return fStyle;}
}
