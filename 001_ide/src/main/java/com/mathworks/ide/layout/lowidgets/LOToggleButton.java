/*
 * LOButton set up at construction to toggle, with its state starting true.
 */
package com.mathworks.ide.layout.lowidgets;

public class LOToggleButton extends LOButton
{
    public LOToggleButton(String label)
    {
        super(label);

        // behave as a toggle
        setBehavior(1);
        setState(true);
    }
}
