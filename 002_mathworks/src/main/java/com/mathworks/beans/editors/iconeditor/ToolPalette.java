/*
 * Builds the icon editor's tool panel: one toggle button per tool in a two-column grid, held in
 * one exclusive group, with a colour swatch flowed underneath. The tool constants are indexes into
 * both RES and fButtons, so their order must match. The constructor starts every button disabled,
 * re-enables a subset and selects PENCIL. itemStateChanged then records the newly selected index
 * and passes it on to the editor area once setArea has supplied one. The foreground and background
 * colour accessors delegate to the swatch and repaint it after each change.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.util.ResLoader;

import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A palette which allows a user to select a drawing tool.
 *
 */
class ToolPalette extends BevelPanel implements ItemListener {
    
    // the allowed tools
    static final int MARQUEE_SELECT = 0;
    static final int LASSO_SELECT = 1;
    static final int PENCIL = 2;
    static final int PAINTBRUSH = 3;
    static final int ERASER = 4;
    static final int EYEDROPPER = 5;
    static final int PAINTBUCKET = 6;
    static final int TEXT = 7;
    static final int LINE = 8;
    static final int RECTANGLE = 9;
    static final int ROUND_RECT = 10;
    static final int OVAL = 11;
    // the total number of tools available
    static final int NUM_TOOLS = 12;

    /**
     * Must hold exactly NUM_TOOLS paths, in the same order as the tool constants.
     */
    private static final String[] RES = {
        "resources/marqueeselect.gif",
        "resources/lassoselect.gif",
        "resources/pencil.gif",
        "resources/paintbrush.gif",
        "resources/eraser.gif",
        "resources/eyedropper.gif",
        "resources/paintbucket.gif",
        "resources/text.gif",
        "resources/line.gif",
        "resources/rectangle.gif",
        "resources/roundrect.gif",
        "resources/oval.gif"
    };
    
    /**
     * Shared by every palette and loaded on the first construction, so later palettes reuse the
     * same Image objects.
     */
    private static Image[] sIcons = null;

    private MWExclusiveGroup fGroup;
    private MWButton[] fButtons;
    private int fSelectedTool;
    private ColorSwatch fSwatch;
    private IconEditorArea fArea;
    
    ToolPalette() {
        setOpaque(false);
        // Two columns, a 6-pixel left margin and an 8-pixel top margin and flowed spacing.
        setLayout(new PaletteLayout(2, 6, 8));
        
        if (sIcons == null) {
            initIcons();
        }
        fSelectedTool = ToolPalette.PENCIL;
        fGroup = new MWExclusiveGroup();
        fButtons = new MWButton[ToolPalette.NUM_TOOLS];
        for (int i = 0; i < ToolPalette.NUM_TOOLS; i++) {
            fButtons[i] = new MWButton(sIcons[i], fGroup);
            fButtons[i].addItemListener(this);
            add(fButtons[i], PaletteLayout.GRIDDED);
            // Only the seven tools re-enabled below stay usable; the other five buttons are shown
            // but inert.
            fButtons[i].setEnabled(false);
        }
        
        fButtons[ToolPalette.PENCIL].setEnabled(true);
        fButtons[ToolPalette.PAINTBRUSH].setEnabled(true);
        fButtons[ToolPalette.ERASER].setEnabled(true);
        fButtons[ToolPalette.PAINTBUCKET].setEnabled(true);
        fButtons[ToolPalette.EYEDROPPER].setEnabled(true);
        fButtons[ToolPalette.LINE].setEnabled(true);
        fButtons[ToolPalette.RECTANGLE].setEnabled(true);
        
        fButtons[fSelectedTool].setState(true);
        fSwatch = new ColorSwatch();
        add(fSwatch, PaletteLayout.FLOWED);
    }
    
    /**
     * The area is not told the current tool here; it receives setTool only on the next selection
     * change.
     */
    void setArea(IconEditorArea area) {
        fArea = area;
    }
    
    int getSelectedTool() {
        return fSelectedTool;
    }
    
    // ItemListener
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // Deselection events from the exclusive group are ignored, so each tool change is handled
        // once, by the button that becomes selected.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            for (int i = 0; i < ToolPalette.NUM_TOOLS; i++) {
                // Finds the index by reference, and that index is the tool constant.
                if (fButtons[i] == source) {
                    fSelectedTool = i;
                    // Guards the window before setArea is called, including any event fired while
                    // the constructor selects PENCIL.
                    if (fArea != null) {
                        fArea.setTool(fSelectedTool);
                    }
                    break;
                }
            }
        }
    }
    
    byte getSelectedFG() {
        return fSwatch.getSelectedFG();
    }
    
    void setSelectedFG(byte color) {
        fSwatch.setSelectedFG(color);
        // Asks for a repaint within 5 ms so the swatch shows the new colour.
        fSwatch.repaint(5);
    }
    
    byte getSelectedBG() {
        return fSwatch.getSelectedBG();
    }
    
    void setSelectedBG(byte color) {
        fSwatch.setSelectedBG(color);
        fSwatch.repaint(5);
    }
    
    private void initIcons() {
        ResLoader resLoader =  new ResLoader(this);
        if (sIcons == null) {
            sIcons = new Image[ToolPalette.NUM_TOOLS];
        }
        for (int i = 0; i < RES.length; i++) {
            sIcons[i] = resLoader.loadImage(RES[i]);
        }
        // Called before returning, so the constructor builds its buttons only after this call.
        resLoader.waitForPendingImages();
    }
    
}
