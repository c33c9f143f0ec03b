/*
 * Imitates a text field as a panel: a sunken two-pixel border drawn around a label placed at the
 * top. The 3-pixel insets keep the label clear of the border rings.
 */
package com.mathworks.ide.layout.proxy;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

public class EditProxy extends MWPanel {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private MWLabel fLabel;

    public EditProxy(String label) {
        super();
        setLayout(new BorderLayout());
        setInsets(new Insets(3, 3, 3, 3));
        setOpaqueInsets(false);
        fLabel = new MWLabel(label);
        // Alignment codes are passed straight to the label, both here and in setAlignment.
        fLabel.setAlignment(CENTER);
        fLabel.setOpaque(false);
        add(fLabel, BorderLayout.NORTH);
    }

    public void setText(String text) {
        fLabel.setText(text);
        // Invalidating the label and validating the panel lays it out again, so the new text size
        // takes effect.
        fLabel.invalidate();
        validate();
    }

    public void setAlignment(int alignment) {
        fLabel.setAlignment(alignment);
    }

    /**
     * Fixed at 8 by 8 regardless of label length.
     */
    public Dimension getMinimumSize() {
        return new Dimension(8, 8);
    }

    public void bufferedPaint(Graphics g) {
        Color bg = getBackground();
        Color white = Color.white;
        Color black = Color.black;
        Color dhighlight = avgColor(bg, white);
        Color dshadow = avgColor(bg, black);
        Dimension dim = getSize();
        int dw = dim.width;
        int dh = dim.height;
        // Fills the one-pixel ring just inside the bevel with the background colour.
        g.setColor(bg);
        g.drawRect(2, 2, dw-5, dh-5);

        Color dtl, dbr;
        // The colours are the reverse of a raised button: dark top and left, light bottom and
        // right; when getAppearance returns 1, the outer ring uses pure black and white.
        if (PlatformInfo.getAppearance()==1) {
            dtl = black;
            dbr = white;
        } else {
            dtl = dshadow;
            dbr = dhighlight;
        }

        g.setColor(dtl);
        g.drawLine(0, dh-2, 0, 0);
        g.drawLine(1, 0, dw-1, 0);
        g.setColor(dbr);
        g.drawLine(dw-1, 1, dw-1, dh-1);
        g.drawLine(dw-2, dh-1, 0, dh-1);
        g.setColor(dshadow);
        g.drawLine(1, dh-3, 1, 1);
        g.drawLine(2, 1, dw-2, 1);
        g.setColor(dhighlight);
        g.drawLine(dw-2, 2, dw-2, dh-2);
        g.drawLine(dw-3, dh-2, 1, dh-2);

        // The superclass paints the child label after the border, so the label is drawn on top of
        // it.
        super.bufferedPaint(g);
    }

    private final static Color avgColor(Color c1, Color c2) {
        int r = (c1.getRed()+c2.getRed())/2;
        int g = (c1.getGreen()+c2.getGreen())/2;
        int b = (c1.getBlue()+c2.getBlue())/2;
        return new Color(r, g, b);
    }

}
