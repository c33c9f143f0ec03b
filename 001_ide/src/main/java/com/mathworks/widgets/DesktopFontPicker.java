package com.mathworks.widgets;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The font choice of a tool's preferences: either the desktop's font (the check box) or a font of
 * the tool's own, picked by name, style and size. The font picker is disabled while the desktop
 * font is chosen.
 */
public class DesktopFontPicker extends MWPanel {
    private MWCheckbox fUseDesktopFont;
    private FontPicker fFontPicker;

    /**
     * @param useDesktopFont whether the desktop font is chosen at first
     * @param font the tool's own font shown at first
     */
    public DesktopFontPicker(boolean useDesktopFont, Font font) {
        setLayout(new BorderLayout(0, 4));
        fUseDesktopFont = new MWCheckbox("Use desktop font", useDesktopFont);
        fFontPicker = new FontPicker(font);
        fFontPicker.setEnabled(!useDesktopFont);
        fUseDesktopFont.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fFontPicker.setEnabled(!fUseDesktopFont.getState());
            }
        });
        add(fUseDesktopFont, BorderLayout.NORTH);
        add(fFontPicker, BorderLayout.CENTER);
    }

    public boolean getUseDesktopFont() {
        return fUseDesktopFont.getState();
    }

    /** The tool's own font, as picked. */
    public Font getSelectedFont() {
        return fFontPicker.getSelectedFont();
    }

    public void setUseDesktopFontLabel(String label) {
        fUseDesktopFont.setLabel(label);
    }
}
