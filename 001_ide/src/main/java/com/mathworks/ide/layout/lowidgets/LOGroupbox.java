/*
 * Group box with no layout manager whose size hints grow to fit its label. Both size methods
 * measure the label the same way, but preferred size adds fixed padding while minimum size only
 * enforces an 8-pixel floor.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWGroupbox;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

public class LOGroupbox extends MWGroupbox {
	private static final int kExtraWidth = 60;
	private static final int kExtraHeight = 40;
	private static final int kMinWidth = 8;
	private static final int kMinHeight = 8;

    public LOGroupbox(String text) {
        super(text, 0);
        setLayout(null);
    }
    
    public Dimension getPreferredSize() {
		Insets insets = getInsets();
		String label = getLabel();
		int extraWidth = 0;
    
    	// A null or empty label, or missing font metrics, leaves extraWidth at 0; the 4 adds a
    	// small margin past the text.
    	if (label != null && label.length() > 0) {
    		FontMetrics metrics = getFontMetrics(getFont());
    		
    		if (metrics != null) {
    			extraWidth = 4 + metrics.stringWidth(label);
    		}
    	}
    	

		// A 100-pixel label with zero insets gives 104 by 40; a short label is padded up to 60
		// wide.
		return new Dimension(insets.left + insets.right + Math.max(extraWidth, kExtraWidth),
							 insets.top + insets.bottom + kExtraHeight);
    }
    
    public Dimension getMinimumSize() {
		Insets insets = getInsets();
		String label = getLabel();
		int extraWidth = 0;
    
    	if (label != null && label.length() > 0) {
    		FontMetrics metrics = getFontMetrics(getFont());
    		
    		if (metrics != null) {
    			extraWidth = 4 + metrics.stringWidth(label);
    		}
    	}
    	

		// With zero insets and no label this yields 8 by 8.
		return new Dimension(Math.max(insets.left + insets.right + extraWidth, kMinWidth),
							 Math.max(insets.top + insets.bottom, kMinHeight));
    }
    
}
