package com.mathworks.ide.editor;

import com.mathworks.mwt.MWPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * This defines a Widget that has a prompt label and then the Widget itself. This is
 * used when we have an widget in a VertFlowLayout and it has a prompt string in Front of it.
 */
public abstract class MWTwoPartWidget extends MWPanel {

    /**
     * Pixels between prompt and widget, also counted in the preferred, minimum and maximum widths.
     */
    private int fHorizontalGap = 5;

    public MWTwoPartWidget() {
        // doLayout positions the children itself.
        setLayout(null);
        setInsets(new Insets(0,0,0,0));
    }

    /**
     * Fill the panel with the Prompt and the Widget if not already done.
     */
    protected void fillPanel() {
        // Adds the children only once. The prompt goes first so it precedes the widget in
        // component order.
        if (getComponentCount() == 0) {
            if (isHasPrompt()) {
                add(getPrompt());
            }
            add(getWidget());
        }
    }

    /**
     * Overrides doLayout in Container.
     *
     * @see java.awt.Container#doLayout
     */
    public void doLayout() {
        // Places the prompt at the left and the widget after the prompt plus the gap.
        Dimension mySize = getSize();
        Dimension pSize = new Dimension(0,0);
        Dimension wSize = new Dimension(0,0);
        int  delta = 0;

        // First layout and size the prompt - do nothing if no prompt
        if (isHasPrompt()) {
            Component prompt = getPrompt();
            pSize = prompt.getSize();
            Dimension pPrefSize = prompt.getPreferredSize();
            // If the prompt is taller than the Window only use the window height
            pSize.height = Math.min(pSize.height, mySize.height);
            // If the prompt is shorter than its preferred size, use the preferred size
            pSize.height = Math.max(pSize.height, pPrefSize.height);
            // For the prompt, the preferred height and width win over the panel size.
            pSize.width = Math.max(pSize.width, pPrefSize.width);

            prompt.setSize(pSize);
            prompt.setLocation(0,0);
            // The gap applies only when a prompt exists.
            delta = fHorizontalGap;
        }

        // Then layout the widget to use the remaining size
        Component widget = getWidget();
        wSize = widget.getSize();
        Dimension wPrefSize = widget.getPreferredSize();
        // The widget takes the width left over after the prompt and the gap
        wSize.width = Math.max(mySize.width - delta - pSize.width, 1);
        // If the widget is shorter than its preferred size, use the preferred size
        wSize.height = Math.max(wSize.height, wPrefSize.height);
        // For the widget, the panel height wins over the preferred height.
        wSize.height = Math.min(wSize.height, mySize.height);
        widget.setSize(wSize);
        widget.setLocation(pSize.width + delta, 0);
    }

    /**
     * Prevent size from changing the prompt size. SetSize calls setSize on the
     * prompt with its preferred size.
     *
     * @param dim The new size for this component.
     */
    public void setSize(Dimension dim) {
        if (isHasPrompt()) {
            setSize(dim,getPrompt().getPreferredSize());
        } else {
            super.setSize(dim);
        }
    }

    /**
     * Prevent size from changing the prompt size. SetSize calls setSize on the
     * prompt with the passed in value for its width and its preferred size.
     *
     *  @param dim The new size for this component.
     *  @param promptWidth The width that will be used to size the prompt.
     */
    public void setSize(Dimension dim, int promptWidth) {
        // Lets a layout give every prompt in a column the same width so the widgets line up.
        if (isHasPrompt()) {
            Dimension pPort = getPrompt().getPreferredSize();
            pPort.width = promptWidth;
            setSize(dim,pPort);
        } else {
            super.setSize(dim);
        }
    }

    /**
     * Prevent size from changing the prompt size. SetSize calls setSize on the
     * prompt with the passed in value. This panel is sized using the normal
     * Component setSize method.
     *
     *  @param dim The new size for this component.
     *  @param promptSize The dimension that will be passed to the prompt's setSize.
     */
    public void setSize(Dimension dim, Dimension promptSize) {
        if (isHasPrompt()) {
            getPrompt().setSize(promptSize);
        }
        // The panel itself always gets dim.
        super.setSize(dim);
    }

    public Dimension getPreferredSize() {
        Dimension widgetSize = getWidget().getPreferredSize();
        if (isHasPrompt()) {
            Dimension pSize = getPrompt().getPreferredSize();
            // A 100x20 widget and a 60x24 prompt give 165x24.
            widgetSize.width += pSize.width + fHorizontalGap;
            widgetSize.height = Math.max(widgetSize.height,pSize.height);
        }
        return widgetSize;
    }

    public Dimension getMinimumSize() {
        Dimension widgetSize = getWidget().getMinimumSize();
        if (isHasPrompt()) {
            Dimension pSize = getPrompt().getMinimumSize();
            widgetSize.width += pSize.width + fHorizontalGap;
            widgetSize.height = Math.max(widgetSize.height,pSize.height);
        }
        return widgetSize;
    }

    public Dimension getMaximumSize() {
        Dimension widgetSize = getWidget().getMaximumSize();
        if (isHasPrompt()) {
            Dimension pSize = getPrompt().getMaximumSize();
            widgetSize.width += pSize.width + fHorizontalGap;
            widgetSize.height = Math.max(widgetSize.height,pSize.height);
        }
        return widgetSize;
    }

    /**
     * getPrompt is only called here when this returns true.
     */
    public abstract boolean isHasPrompt();
    public abstract Component getPrompt();
    public abstract Component getWidget();
}
