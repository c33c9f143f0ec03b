/*
 * Lets a property be set by choosing one of its editor's tags from a popup menu. A press anywhere
 * in the value area draws the button pressed, fills the menu with one checkable item per tag and
 * shows it beside the button. The chosen item's index comes back through doCommand, which passes
 * its label to setEnumValue. setEnumValue writes the value to the editor and repaints only when
 * the value actually changes. dispose disconnects the menu.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;

class PropertyCellEnum extends PropertyCell implements MWCommandTarget {
    PropertyCellEnum(final PropertyViewList view,
                     final PropertyTarget target, final int row,
                     final int column, final NamedEditor editor) {
        super(view, target, row, column, editor);
    }

    /**
     * Popup menu attached to the view on first use, refilled on each click and disconnected by
     * dispose.
     */
    private MWMenu fMenu = null;

    /**
     * A tag equal to the current text is ignored, so choosing the value already set neither writes
     * to the editor nor repaints.
     */
    void setEnumValue(final String tag) {
        if (!tag.equals(getEditor().getAsText())) {
            getEditor().setAsText(tag);
            ((Component) getView()).repaint();
        }
    }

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
        MWMenuItem menuItem = null;
        boolean status = false;

        // Presses inside the value area open the menu and return true; others go to PropertyCell.
        if (valueRect.contains(point)) {
            Graphics fg = ((Component) getView()).getGraphics();
            // Shows the button pressed while the menu is up, using the view's own Graphics.
            drawIconButton(fg, true, buttonRect);
            fg.dispose();

            String[] itemStrings = getEditor().getTags();
            // Read once before the loop so every item is compared with the same current value.
            String currentValue = getEditor().getAsText();

            if (fMenu == null) {
                fMenu = new MWMenu("");
                fMenu.attachTo(getView());
            }
            fMenu.removeAll();

            for (int i = 0; i < itemStrings.length; ++i) {
                menuItem = new MWMenuItem(itemStrings[i]);
                menuItem.setFont(PropertyViewList.sInspectorFont);
                menuItem.setTarget(this);
                menuItem.setState(itemStrings[i].equals(currentValue));
                // An item's command is its tag index, which equals its menu position because every
                // tag adds exactly one item.
                menuItem.setCommand(i);
                fMenu.add(menuItem);
            }

            fMenu.show(getView(), buttonRect.x + buttonRect.width, buttonRect.y);
            ((MWTList) getView()).selectItem(getItemId());

            status = true;
        } else {
            status = super.clickValue(point, valueRect);
        }

        return status;
    }

    public void doCommand(final int command) {
        // Commands outside 0 to itemCount - 1 are ignored.
        if ((command >= 0) && (command < fMenu.getItemCount())) {
            MWMenuItem menuItem = (MWMenuItem) fMenu.getMenuComponent(command);
            if (menuItem != null) {
                setEnumValue(menuItem.getLabel());
            }
        }
    }

    void drawValue(final Graphics g, final Rectangle valueRect) {
        Rectangle buttonRect = new Rectangle(valueRect.x,
                                             valueRect.y + 1,
                                             valueRect.height - 1,
                                             valueRect.height - 1);
        Rectangle edit = new Rectangle(buttonRect.x + buttonRect.width,
                                       buttonRect.y,
                                       valueRect.width - buttonRect.width,
                                       buttonRect.height);

        super.drawValue(g, valueRect);
        // The button is painted after the value so it sits on top of its left end.
        drawIconButton(g, false, buttonRect);
    }

    private void drawIconButton(final Graphics g, final boolean state,
                                final Rectangle buttonRect) {
        MediaTracker tracker = null;
        Image icon = null;

        // A cell that is not editable shows no button.
        if (isEditable()) {
            icon = MWPropertyEditorUtils.getIcon(getEditor());

            if (icon != null) {
                tracker = new MediaTracker((Component) getView());
                tracker.addImage(icon, 1);

                // Blocks until the icon has loaded; any exception is ignored and the bevel is
                // drawn anyway.
                try {
                    tracker.waitForID(1);
                } catch (Exception e) {
                }
            }

            Decorations.drawButtonBevel(g, buttonRect, state, false, true);

            if (icon != null) {
                Decorations.drawButtonImage(g, icon, buttonRect.x + 1,
                                            buttonRect.y + 1,
                                            state, true);
            }
        }
    }
}
