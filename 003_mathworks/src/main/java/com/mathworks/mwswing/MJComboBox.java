package com.mathworks.mwswing;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A swing-based <code>JComboBox</code>.
 * <p>
 * So far this is a marker class.</p>
 */
public class MJComboBox extends JComboBox
{
    /**
     * Each constructor only forwards to the matching JComboBox constructor; this class adds no
     * behaviour.
     */
    public MJComboBox()
    {
        super();
    }

    public MJComboBox(ComboBoxModel aModel)
    {
        super(aModel);
    }

    public MJComboBox(Object[] itemList)
    {
        super(itemList);
    }

    public MJComboBox(Vector items)
    {
        super(items);
    }
}
