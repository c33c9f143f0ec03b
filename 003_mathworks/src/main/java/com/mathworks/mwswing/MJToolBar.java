package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/** A toolbar that prefers to use buttons that display only icons (and their tooltip texts).
 */
public class MJToolBar extends JToolBar
{
    /**
     * A panel of fixed preferred size holding a thin JSeparator that runs across the toolbar's
     * axis.
     */
    static class VisibleSeparator extends JPanel
    {
        private MJToolBar owner;
        Dimension fPreferredSize;
        Dimension fMaxSize;

        public VisibleSeparator(MJToolBar owner, Dimension preferred)
        {
            this.owner = owner;
            setLayout(new BorderLayout());
            fPreferredSize = preferred;
            JSeparator visibleSep;
            Border border;

            if (owner.getOrientation() == JToolBar.HORIZONTAL)
            {
                // Fixed along the toolbar's axis but allowed to stretch across it up to 1000, so
                // the line spans the toolbar's height.
                fMaxSize = new Dimension(fPreferredSize.width, 1000);
                visibleSep = new JSeparator(SwingConstants.VERTICAL);
                // Centers a 2-pixel line: width 10 gives (10 - 2) >> 1 = 4 on each side, and 4 + 2
                // + 4 = 10. Odd widths round down, so 11 also gives 4.
                int offset = ((fPreferredSize.width - 2) >> 1);
                border = BorderFactory.createEmptyBorder(2, offset, 2, offset);
            }
            else
            {
                fMaxSize = new Dimension(1000, fPreferredSize.height);
                visibleSep = new JSeparator(SwingConstants.HORIZONTAL);
                int offset = ((fPreferredSize.height - 2) >> 1);
                border = BorderFactory.createEmptyBorder(offset, 2, offset, 2);
            }

            setBorder(border);
            // Added without a constraint, so BorderLayout places it in the center, inside the
            // empty border.
            add(visibleSep, 0);
        }

        public VisibleSeparator(MJToolBar owner)
        {
            // A horizontal toolbar gets a vertical line, 10 wide with preferred height 0, which is
            // stretched up to the maximum size.
            this(owner,
                 ((owner.getOrientation() == JToolBar.HORIZONTAL)
                       ? MJToolBar.sDefaultVerticalSeparatorSize
                          : MJToolBar.sDefaultHorizontalSeparatorSize));
        }

        public Dimension getPreferredSize()
        {
            return fPreferredSize;
        }

        public Dimension getMaximumSize()
        {
            return fMaxSize;
        }
    }

    /**
     * One instance is passed to the setMargin of every icon button.
     */
    private static Insets sMinimalInsets = new Insets(1, 1, 1, 1);
    private static Dimension sDefaultVerticalSeparatorSize = new Dimension(10, 0);
    private static Dimension sDefaultHorizontalSeparatorSize = new Dimension(0, 6);

    /** Establish an empty toolbar. Depending on your look and feel, it should be at top or left by default.
     */
    public MJToolBar()
    {
    }

    /** Establish a toolbar with a particular orientation by default.
     * @param orientation the orientation for the toolbar (HORIZONTAL (default) or VERTICAL)
     */
    public MJToolBar(int orientation)
    {
        super(orientation);
    }

    /**
     * Creates a new button which dispatches the action that is given as a parameter.
     * @param action the action to be related to the <code>JButton</code>
     * @return the button
     * @see #add
     */
    public JButton add(Action action)
    {
        MJButton button = new MJButton(action);

        // Only actions with an icon become icon-only buttons. Text-only actions keep their label
        // and normal look.
        if (button.getIcon() != null)
        {
            // Icon-only styling: no text, minimal margin, skipped by Tab, and a border only on
            // hover or selection.
            button.setText(null);
            button.setMargin(sMinimalInsets);
            button.setFocusTraversable(false);
            button.setFlyOverAppearance(true);
        }

        add(button);
        return button;
    }

    /** Add a fly-by checkbox to your toolbar, using an action.
      * @param action the action to associate
      * @return the toggle button
      */
    public JToggleButton addToggle(Action action)
    {
        MJToggleButton button = new MJToggleButton(action);

        if (button.getIcon() != null)
        {
            // Done here because the button is not yet in the toolbar, so the toolbar check in its
            // own setAction did not apply.
            button.setText(null);
            button.setMargin(sMinimalInsets);
            button.setFocusTraversable(false);
            button.setFlyOverAppearance(true);
        }

        add(button);
        return button;
    }

    /**
     * Add a visible separator bar to this tool bar. Your thickness is dependent on the orientation of the tool bar.
     * {@inheritDoc}
     */
    public void addSeparator()
    {
        // Orientation is read when the separator is created. Changing the toolbar's orientation
        // later does not rotate existing separators.
        add(new VisibleSeparator(this));
    }

    /**
     * Add a visible separator bar to this tool bar. Your size is a hint only, should only be valid on the axis that agrees
     * with the orientation of the toolbar.
     * @param size the hint for this toolbar separator
     */
    public void addSeparator(Dimension size)
    {
        add(new VisibleSeparator(this, size));
    }
}
