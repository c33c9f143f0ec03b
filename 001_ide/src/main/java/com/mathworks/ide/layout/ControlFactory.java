/*
 * buildObject switches on getType() and returns a new control of the matching lowidgets or mwt
 * class, using getName() as its initial label where the class takes one. The three static methods
 * give the default font, background and foreground for controls; each reads Decorations on every
 * call and this class keeps no copy. The constructor stores nothing itself and passes everything
 * to the inherited initialize.
 */
package com.mathworks.ide.layout;

import com.mathworks.ide.layout.lowidgets.LOArrayView;
import com.mathworks.ide.layout.lowidgets.LOButton;
import com.mathworks.ide.layout.lowidgets.LOCardPanel;
import com.mathworks.ide.layout.lowidgets.LOCheckbox;
import com.mathworks.ide.layout.lowidgets.LOChoice;
import com.mathworks.ide.layout.lowidgets.LOGroupbox;
import com.mathworks.ide.layout.lowidgets.LOListbox;
import com.mathworks.ide.layout.lowidgets.LORadioButton;
import com.mathworks.ide.layout.lowidgets.LOScrollbar;
import com.mathworks.ide.layout.lowidgets.LOTabPanel;
import com.mathworks.ide.layout.lowidgets.LOTable;
import com.mathworks.ide.layout.lowidgets.LOTextArea;
import com.mathworks.ide.layout.lowidgets.LOTextField;
import com.mathworks.ide.layout.lowidgets.LOToggleButton;
import com.mathworks.ide.layout.lowidgets.LOTreeView;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.latex.TexComponent;

import java.awt.Color;
import java.awt.Font;

/**
 * Factory of the built-in controls (the lowidgets beans the program holds), one per control
 * type of LayoutFormat. The select (0) and connect (1) tools build nothing.
 */
class ControlFactory extends ObjectFactory
{
    /**
     * The type chooses the case in buildObject, and the name becomes the label of each control
     * built.
     */
    ControlFactory(int type, String name, String iconPath)
    {
        initialize(type, name, iconPath);
    }

    Object buildObject()
    {
        // The factory's name is used as the starting text. For example, a factory named "OK" of
        // type PUSH_BUTTON builds an LOButton labelled "OK".
        String label = getName();
        switch (getType())
        {
            case LayoutFormat.PUSH_BUTTON:   return new LOButton(label);
            case LayoutFormat.TOGGLE_BUTTON: return new LOToggleButton(label);
            case LayoutFormat.CHECKBOX:      return new LOCheckbox(label);
            case LayoutFormat.RADIO_BUTTON:  return new LORadioButton(label);
            case LayoutFormat.LISTBOX:       return new LOListbox(label);
            // The scrollbar, tree view, card panel, table and array view cases take no label, so
            // the name is ignored for them.
            case LayoutFormat.SCROLLBAR:     return new LOScrollbar();
            case LayoutFormat.TEXT_AREA:     return new LOTextArea(label);
            case LayoutFormat.LABEL:         return new MWLabel(label);
            case LayoutFormat.GROUPBOX:      return new LOGroupbox(label);
            case LayoutFormat.POPUP_MENU:    return new LOChoice(label);
            case LayoutFormat.TAB_PANEL:     return new LOTabPanel(label);
            case LayoutFormat.TREE_VIEW:     return new LOTreeView();
            // The combobox gets the name twice: once as its label and once as the only entry of
            // its item list.
            case LayoutFormat.COMBOBOX:      return new MWCombobox(label, new String[] { label });
            case LayoutFormat.TEXT_FIELD:    return new LOTextField(label);
            case LayoutFormat.CARD_PANEL:    return new LOCardPanel();
            case LayoutFormat.TABLE:         return new LOTable();
            case LayoutFormat.ARRAY_VIEW:    return new LOArrayView();
            case LayoutFormat.TEX_VIEW:      return new TexComponent(label);
            // Any type without a case returns null, not a component, so the result of buildObject
            // cannot be assumed to be non-null.
            default:                         return null;
        }
    }

    /**
     * These methods are static, so they can be called without a factory instance.
     */
    static Font getDefaultFont()
    {
        return Decorations.getFont(Decorations.FONT_CONTROL);
    }

    static Color getDefaultBackground()
    {
        return Decorations.getColor(Decorations.CONTROL);
    }

    static Color getDefaultForeground()
    {
        return Decorations.getColor(Decorations.TEXT);
    }
}
