/*
 * Shows the editor's tags as a popup menu when the value area is clicked, and applies the chosen
 * entry. Tags starting with "-" become separators, tags ending in "..." open the content editor
 * through the inherited invokeContentEditor, and any other tag sets the value to its label. The
 * cell is the menu items' command target, so doCommand receives each choice.
 */
package com.mathworks.ide.inspector;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class PropertyCellCustomEnum extends PropertyCellCustom
                          implements MWCommandTarget {
    /**
     * Command given to tags ending in "...", kept apart from the plain commands, which are tag
     * indexes.
     */
    private static final int CUSTOM_CMD = 10001;

    PropertyCellCustomEnum(final PropertyViewList view,
                           final PropertyTarget target, final int row,
                           final int column, final NamedEditor editor) {
        super(view, target, row, column, editor);
    }

    /**
     * Popup menu attached to the view on first use and refilled on every click; dispose
     * disconnects it.
     */
    private MWMenu fMenu = null;

    void dispose() {
        if (fMenu != null) {
            fMenu.disconnect();
            fMenu = null;
        }
    }

    boolean clickValue(final Point point, final Rectangle valueRect) {
        Rectangle buttonRect = new Rectangle(valueRect.x,
                                             valueRect.y + 1,
                                             valueRect.height - 1,
                                             valueRect.height - 1);
        Rectangle edit = new Rectangle(buttonRect.x + buttonRect.width,
                                       buttonRect.y,
                                       valueRect.width - buttonRect.width,
                                       buttonRect.height);
        MWMenuComponent menuItem = null;
        boolean status = false;

        // A press anywhere in the value area, not just on the button, opens the menu. Presses
        // elsewhere go to PropertyCellCustom.
        if (valueRect.contains(point)) {
            Graphics fg = ((Component) getView()).getGraphics();
            drawIconButton(fg, true, buttonRect);
            fg.dispose();

            String[] itemStrings = getEditor().getTags();

            if (fMenu == null) {
                fMenu = new MWMenu("");
                fMenu.attachTo(getView());
            }
            fMenu.removeAll();

            for (int i = 0; i < itemStrings.length; ++i) {
                menuItem = null;
                // Each tag adds exactly one menu component, so tag i sits at menu position i.
                // doCommand depends on this when it looks up the component for command i.
                if (itemStrings[i].startsWith("-")) {
                    menuItem = new MWMenuSeparator();
                } else {
                    menuItem = new MWMenuItem(itemStrings[i]);
                    menuItem.setFont(PropertyViewList.sInspectorFont);
                    menuItem.setTarget(this);
                    ((MWMenuItem) menuItem).setState(itemStrings[i].equals(getEditor().getAsText()));
                    if (itemStrings[i].endsWith("...")) {
                        menuItem.setCommand(CUSTOM_CMD);
                    } else {
                        menuItem.setCommand(i);
                    }
                }
                if (menuItem != null) {
                    fMenu.add(menuItem);
                }
            }

            // The menu opens just right of the button, level with its top.
            fMenu.show(getView(), buttonRect.x + buttonRect.width, buttonRect.y);
            ((MWTList) getView()).selectItem(getItemId());

            status = true;
        } else {
            status = super.clickValue(point, valueRect);
        }

        return status;
    }

    public void doCommand(final int command) {
        // A choice of a "..." tag repaints the view and opens the content editor. Any other choice
        // looks up the menu component at the command's index and sets the editor to that item's
        // label.
        if (command == CUSTOM_CMD) {
            ((Component) getView()).repaint();
            invokeContentEditor();
        } else if (command >= 0) {
            MWMenuComponent menuItem = fMenu.getMenuComponent(command);

            if (menuItem != null) {
                getEditor().setAsText(menuItem.getLabel());
                ((Component) getView()).repaint();
            }
        }
    }
}
