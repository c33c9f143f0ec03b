package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A toolbar panel which draws a beveled frame around its components
 * and, by default, lays them out from left to right.
 * Image buttons can be registered with an {@link MWCommandCenter MWCommandCenter}.
 *
 * @see MWToolTip
 * @see MWButton
 */
public class MWToolbar extends MWPanel {
    
    /**
     * Left justification of added components.
     */
    static public final int LEFT = 1;
    
    /**
     * Right justification of added components.
     */
    static public final int RIGHT = 2;
    
    private static final int BORDER_WIDTH = 2;
    private static final int DEFAULT_INSET = 1;

    private static final int DEFAULT_MARGIN = 6;
    
    private int fMargin = DEFAULT_MARGIN;
    private int fTopInset = DEFAULT_INSET;
    private int fLeftInset = DEFAULT_INSET;
    private int fBottomInset = DEFAULT_INSET;
    private int fRightInset = DEFAULT_INSET;
    
    private MWCommandCenter fCenter;
    private Vector fToolList;
    
    /**
     * Constructs a tool bar with no associated {@link MWCommandCenter}
     * and the default layout manager (implemented by {@link ToolbarLayout}).
     */
    public MWToolbar() {
        this(null);
    }

    /**
     * Constructs a tool bar with the specified {@link MWCommandCenter}
     * and the default layout manager (implemented by {@link ToolbarLayout}).
     *
     * @param center the source of command dispatching
     */
    public MWToolbar(MWCommandCenter center) {
        this(center, null);
    }
    
    /**
     * Constructs a tool bar with the specified {@link MWCommandCenter} and
     * {@link LayoutManager}.
     *
     * @param center the source of command dispatching
     * @param layout the specified layout
     */
    public MWToolbar(MWCommandCenter center, LayoutManager layout) {
        super();

        setOpaqueInsets(false);
        
        fCenter = center;

        // Appearance 1 uses a smaller margin and no side insets. This must run before the layout
        // is created, because ToolbarLayout copies fMargin when it is constructed.
        if (PlatformInfo.getAppearance() == 1) {
            fMargin = 4;
            fLeftInset = 0;
            fRightInset = 0;
        }
        
        if (layout == null) {
            setLayout(new ToolbarLayout(fMargin));
        } else {
            setLayout(layout);
        }
        fToolList = new Vector();
    }

    /**
     * When we disable the toolbar, we need to disable all its children.
     *
     * @param enabled whether or not to enable this component
     */
    public void setEnabled(boolean enabled) 
    {
        super.setEnabled(enabled);
        // Only components added through addComponent() are in fToolList. Components added with
        // add() directly keep their own enabled state.
        for (Enumeration children = fToolList.elements(); children.hasMoreElements(); )
        {
            ((Component)children.nextElement()).setEnabled(enabled);
        }
    }
            
    /**
     * Returns an insets object describing the modified margins of the tool bar.
     *
     * @return the updated insets
     */
    public Insets getInsets() {
        // A new Insets is returned on each call. The inset setters only store values, so changes
        // apply at the next layout and paint.
        return new Insets(fTopInset, fLeftInset, fBottomInset, 
                                   fRightInset);
    }
    
    // Methods to adjust the insets of this tool bar.
    
    /**
     * Sets the top inset.
     *
     * @param top the new top inset
     */
    public final void setTopInset(int top) {
        fTopInset = top;
    }

    /**
     * Sets the left inset.
     *
     * @param left the left inset
     */
    public final void setLeftInset(int left) {
        fLeftInset = left;
    }
    
    /**
     * Sets the bottom inset.
     *
     * @param bottom the bottom inset
     */
    public final void setBottomInset(int bottom) {
        fBottomInset = bottom;
    }

    /**
     * Sets the right inset.
     *
     * @param right the right inset
     */
    public final void setRightInset(int right) {
        fRightInset = right;
    }
    
    // Methods to build up the tool bar
    
    /**
     * Adds an image button to the tool bar, without adding a
     * tool tip to the button.
     *
     * @param imageName the image name
     * @param command the command constant for dispatching
     *
     * @return the new button
     */
    public MWButton addImageButton(String imageName, int command) {
        return addImageButton(imageName, command, null, fCenter);
    }
    
    /**
     * Adds an image button to the tool bar, with a tooltip.
     *
     * @param imageName the image name
     * @param command the command constant for dispatching
     * @param toolTip the tooltip string for the button
     *
     * @return the new button
     */
    public MWButton addImageButton(String imageName, int command, String toolTip) {
        return addImageButton(imageName, command, toolTip, fCenter);
    }

    /**
     * Adds an image button to the tool bar, using the specified
     * {@link MWCommandCenter}.
     *
     * @param imageName the image name
     * @param command the command constant for dispatching
     * @param center the command center for this button
     *
     * @return the new button
     */
    public MWButton addImageButton(String imageName, int command, MWCommandCenter center) {
        return addImageButton(imageName, command, null, center);
    }
    
    /**
     * Adds an image button to the tool bar, using the specified
     * {@link MWCommandCenter}, and adds a tooltip.
     *
     * @param imageName the image name
     * @param command the command constant for dispatching
     * @param toolTip the tooltip string for the button
     * @param center the command center for this button
     *
     * @return the new button
     */
    public MWButton addImageButton(String imageName, int command, String toolTip, MWCommandCenter center) {
        MWButton newButton = new MWButton(new MWImageResource(imageName));
        newButton.setFocusBehavior(false);
        // Without a command center the button is still added but is not registered for command
        // dispatch.
        if (center != null) {
            center.addCommandSource(newButton, command);
        }
        newButton.setHideBevel(true);
        newButton.setToolbarBevel(true);
        if (toolTip != null) {
            // x and y are zeroed so the tooltip's region is in the button's own coordinates, using
            // the button's size as known at this point.
            Rectangle r = newButton.getBounds();
            r.y = 0;
            r.x = 0;
            new MWToolTip(newButton, toolTip, r);
        }
        // The tooltip string doubles as the component name, so removeComponent(toolTip) can remove
        // the button later. Without a tooltip the name is null.
        addComponent(newButton, toolTip);
        return newButton;
    }

    /**
     * Adds a component to the left of any previous components.
     *
     * @param c the component to add
     */
    public void addComponent(Component c) {
        addComponent(c, LEFT);
    }

    /**
     * Adds a named component to the left of any previous components.
     * The name allows dynamic removal of components.
     *
     * @param c the component to add
     * @param name the name of the new component
     */
    public void addComponent(Component c, String name) {
	c.setName(name);
        addComponent(c, LEFT);
    }
    
    /**
     * Adds a component with the specified justification.
     * The justification is currently ignored; the component is
     * appended after all previously added components.
     *
     * @param c the component to add
     * @param just the justification of the component (LEFT or RIGHT)
     */
    public void addComponent(Component c, int just) {
        // The justification is ignored and every component is appended in order. That list order
        // is what getTool() and removeComponent() search.
        fToolList.addElement(c);
        add(c);
        validate(); // force new container size
    }

    /**
     * Removes a named component.
     * The component is detached from the tool bar and from the
     * tool bar's list of components.
     *
     * @param name the name of the component to remove
     */
    public void removeComponent(String name) 
    {
        // Only the first component with the given name is removed. Returning right after the
        // removal avoids continuing an enumeration over a modified Vector. A null name throws
        // NullPointerException; components without a name never match.
        Enumeration enumeration = fToolList.elements();
        while (enumeration.hasMoreElements()) 
        {
            Component component = (Component)enumeration.nextElement();
            if (name.equals(component.getName())) 
            {
                fToolList.removeElement(component);
                remove(component);
                validate(); // force new container size
                return;
            }
        }
    }
    
    /**
     * Adds a spacer element to the left of any previous components.
     * 
     * @param i the size of the spacer in user-space pixels
     */
    public void addSpacer(int i) {
        addComponent(new MWToolbarSpacer(i));
    }

    /**
     * Adds a named spacer element to the left of any previous components.
     * 
     * @param i the size of the spacer in user-space pixels
     * @param name the name of the spacer
     */
    public void addSpacer(int i, String name) {
        addComponent(new MWToolbarSpacer(i), name);
    }

    /**
     * Adds a spacer element to the left of any previous components,
     * using a default spacer size.
     */
    public void addSpacer() {
        addSpacer(10);
    }

    /**
     * Adds a named spacer element to the left of any previous components,
     * using a default spacer size.
     */
    public void addSpacer(String name) {
        addSpacer(10, name);
    }

    /**
     * Adds a band-spacer element to the left of any previous components.
     */
    public void addBandSpacer() 
    {
        addComponent(new MWToolbarSpacer(16, true));
    }

    
    /**
     * Adds a named band-spacer element to the left of any previous components.
     * The spacer is given the specified name.
     */
    public void addBandSpacer(String name)
    {
        addComponent(new MWToolbarSpacer(16, true), name);
    }

    /**
     * Returns the component with the given action command, if any.
     *
     * @param action the action name
     * @return the component whose action-command is the given action name
     */
    public Component getTool(String action) {
        // The first button in list order with this action command wins; components that are not
        // buttons are skipped.
        for (int i = 0; i < fToolList.size(); ++i) {
            Component c = (Component)fToolList.elementAt(i);
            if (c instanceof MWButton) {
                if (((MWButton)c).getActionCommand().equals(action)) {
                    return c;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the component with the given cmd constant, if any.
     *
     * @param cmd the command constant
     * @return the component whose command is the given constant
     */
    public Component getTool(int cmd) {
        // The first button in list order with this command constant wins; components that are not
        // buttons are skipped.
        for (int i = 0; i < fToolList.size(); ++i) {
            Component c = (Component)fToolList.elementAt(i);
            if (c instanceof MWButton) {
                if (((MWButton)c).getCommand() == cmd) {
                    return c;
                }
            }
        }
        return null;
    }
    
    
    public void paint(Graphics g) {

        Color darkColor = Decorations.getColor(Decorations.CONTROL_LT_HL);
        Color lightColor = Decorations.getColor(Decorations.CONTROL_SH);

        super.paint(g);
        
        Dimension d = getSize();
        // The frame lies BORDER_WIDTH outside the insets. With the default inset of 1, top is -1:
        // the outer top line falls above the panel and is clipped, and the dark line at y = 0 is
        // the first one visible.
        int top = fTopInset - BORDER_WIDTH;
        int left = fLeftInset - BORDER_WIDTH;
        int bottom = d.height - fBottomInset + BORDER_WIDTH;
        int right = d.width - fRightInset + BORDER_WIDTH;
        
        // top and bottom frames (gives "beveled" look):
        g.setColor(darkColor);
        g.drawLine(left+1, top+1, right-2, top+1);
        g.drawLine(left+1, top+2, left+1, bottom-2);
        g.drawLine(left+1, bottom-1, right-1, bottom-1);
        g.drawLine(right-1, bottom-2, right-1, top+1);
        g.setColor(lightColor);
        g.drawLine(left+2, bottom-2, right-2, bottom-2);
        g.drawLine(right-2, bottom-3, right-2, top+2);

        // outer frame:
        g.drawLine(left, top, right-1, top);
        g.drawLine(left, top+1, left, bottom-1);
        g.setColor(Color.black);
        g.drawLine(left, bottom-1, right-1, bottom-1);
    }
            
 
    //=========================================================================
    // ToolbarLayout helper class
    //=========================================================================

    /**
     * This helper class is the default layout manager for the tool bar.
     * 
     * @see MWToolbar
     * @see LayoutManager
     */
    private static class ToolbarLayout implements LayoutManager
    {
        private static final int LEFT_MARGIN     = 5;
        private static final int DIVIDER_MARGIN  = 4;

        private int fMargin;
        
        ToolbarLayout(int margin) {
            super();
            fMargin = margin;
        }
        
        /**
         * The layout keeps no per-component state; it reads the container's children on every
         * call.
         */
        public void addLayoutComponent(String name, Component c) {
        }
        
        public void removeLayoutComponent(Component c) {
        }
        
        //
        // Allow for insets, a left margin and a vertical margin
        //
        
        public Dimension preferredLayoutSize(Container target) {
            
            // Width = LEFT_MARGIN + sum of child widths + left and right insets; height = tallest
            // child + top and bottom insets + fMargin. Example: children 24, 24 and 10 wide and 22
            // tall, insets of 1, margin 6 give 5 + 58 + 2 = 65 by 22 + 2 + 6 = 30.
            Dimension d = new Dimension(LEFT_MARGIN, 0);
            int componentCount = target.getComponentCount();
            
            for (int i = 0; i < componentCount; ++i) {
                Dimension childSize =
                    target.getComponent(i).getPreferredSize();
                d.width += (childSize.width);
                d.height = Math.max(d.height, childSize.height);
            }
            Insets insets = target.getInsets();
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom + fMargin;
            return d;
        }
        
        public Dimension minimumLayoutSize(Container target) {
            
            // Same sums as the preferred size, using minimum sizes.
            Dimension d = new Dimension(LEFT_MARGIN, 0);
            int componentCount = target.getComponentCount();
            for (int i = 0; i < componentCount; ++i) {
                Dimension childSize =
                    target.getComponent(i).getMinimumSize();
                d.width += (childSize.width);
                d.height = Math.max(d.height, childSize.height);
            }
            Insets insets = target.getInsets();
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom + fMargin;
            return d;
        }
        
        // Place components from left to right, centered vertically;
        // right-justified icons are placed at the right edge.
        
        public void layoutContainer(Container target) {
            Insets insets = target.getInsets();
            Dimension dtSize = target.getSize();
            int componentCount = target.getComponentCount();

            // Desired start location for "left justified" items.
            int startX = insets.left + LEFT_MARGIN;
            
            // vertically center single line objects:
            int availableVerticalSpace =
                dtSize.height - insets.top - insets.bottom;
            
            for (int i = 0; i < componentCount; ++i) {
                Component c = target.getComponent(i);
                Dimension childSize = c.getPreferredSize();
                // Right-justified icons are pinned fMargin inside the right inset and do not
                // advance startX, so items placed from the left can run under them.
                if (c instanceof MWRightJustifiedIcon) {
                    // Integer division rounds the centering offset down, so an odd leftover pixel
                    // ends up below the item.
                    int top = insets.top + (availableVerticalSpace-childSize.height) / 2;
                    c.setBounds(dtSize.width - insets.right - childSize.width - fMargin,
                                top, childSize.width, childSize.height);
                } else if (c instanceof MWSizeComponentToFit) {
                    int top = insets.top + (availableVerticalSpace - childSize.height) / 2;
                    int nameWidth = childSize.width;
                    // The width is clipped to the space left before the right margin, but startX
                    // still advances by the full preferred width. Example: width 200, right inset
                    // 1, margin 6, startX 150 leave 43, so an 80-pixel item gets 43 and the next
                    // item starts at 230.
                    int availableWidth = dtSize.width - insets.right - fMargin - startX;
                    if (nameWidth > availableWidth) {
                        nameWidth = availableWidth;
                    }
                    c.setBounds(startX, top,
                                nameWidth, childSize.height);
                    startX += childSize.width;
                } else {
                    if (c instanceof MWToolbarSpacer) {
                        // Spacers take the full container height less DIVIDER_MARGIN, ignoring
                        // insets, and are then centered. Example: height 30 with insets of 1 gives
                        // a spacer 26 tall at top = 1 + (28 - 26) / 2 = 2.
                        childSize.height = dtSize.height - DIVIDER_MARGIN;
                    }
                    c.setBounds(startX,
                                insets.top +
                                (availableVerticalSpace-childSize.height)/2,
                                childSize.width, childSize.height);
                    startX += childSize.width;
                }
            }
        }
    }
}
