package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Adds basic color entries to a JComboBox.
 */
public class MJColorComboBox
extends JComboBox
{
  /**
   * A colour for use on the color combo box.  If the colour's name is
   * null, the color is displayed as a square, otherwise the name is
   * displayed as a string on the color's background.
   */
  private class NamedColor
  {
    /**
     * A null fColor in any entry breaks findIndex, which calls equals on the argument against it.
     */
    public Color fColor;
    public String fName;

    public NamedColor(Color color)
    {
      fColor = color;
    }

    public NamedColor(Color color, String name)
    {
      fColor = color;
      fName = name;
    }
  } // End NamedColor

  /**
   * A custom renderer for colors.
   * Must synchronize the background and foreground with the selection state
   * of a list row.
   */
  private static class NamedColorRenderer
  extends JLabel implements ListCellRenderer
  {
    private MJColorComboBox owner;
    private boolean fIsCurrentSelection;
    private Color fSelectionColor;

    public NamedColorRenderer(MJColorComboBox parent)
    {
      super();
      owner = parent;
      fIsCurrentSelection = false;
      setOpaque(true);
      setForeground(owner.getForeground());
    }

    // Colors without a name are shown as a fixed-size square.

    public Dimension getPreferredSize()
    {
      // Text is null both for unnamed list entries and for the main panel, so both draw as a 20x20
      // swatch.
      if (getText() == null)
        return new Dimension(20, 20);

      return super.getPreferredSize();
    }

    public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean hasFocus)
    {
      // Every item must be a NamedColor; items added through addItem directly would fail this
      // cast.
      NamedColor color = (NamedColor)value;
      // An empty combo box renders a null value.
      Color fill = (color != null) ? color.fColor : null;
      // Paint the full cell bg with the color.
      setBackground(fill);

      // Use the index argument to detect whether the renderer is on the list
      // or on the main panel.
      if (index < 0)
      {
        // main panel display
        setBorder(null);
        setText(null);
        fIsCurrentSelection = true;
        // Color of the selected entry, reapplied in paint; it is null when the combo box is empty.
        fSelectionColor = fill;
      }
      else
      {
        // list selection displays... paint the bg with
        // a frame to show the list selection bg and paint
        // the border with black.
        setBorder(
          BorderFactory.createCompoundBorder(
          BorderFactory.createMatteBorder( 2,5,2,5,
        (isSelected) ? list.getSelectionBackground() : list.getBackground() ),
          BorderFactory.createLineBorder(Color.black)
          )
          );
        // Only real list rows reach here with index >= 0, so color is non-null.
        setText(color.fName);
        fIsCurrentSelection = false;
      }
      return this;
    }

    /*
     * When rendering the current selection on the main panel,
     * restore its color before painting.
     */
    public void paint(Graphics g)
    {
      if (fIsCurrentSelection)
      {
        // The renderer is shared with the list rows, which may have changed the background since
        // the main panel was rendered.
        setBackground(fSelectionColor);
      }
      super.paint(g);
    }
  } // End NamedColorRenderer


  public MJColorComboBox()
  {
    this(null, null);
  }

  public MJColorComboBox(Color[] colors)
  {
    this(colors, null);
  }

  public MJColorComboBox(Color[] colors, String[] names)
  {
    if (colors != null)
    {
        for (int i = 0; i < colors.length; i++)
        {
          NamedColor color;

          // Extra colors get no name and extra names are ignored: 3 colors with 1 name label only
          // the first.
          if ((names != null) && (i < names.length))
          {
            color = new NamedColor(colors[i], names[i]);
          }
          else
          {
            color = new NamedColor(colors[i]);
          }
          addItem(color);
        }
    }
    // Set last, after every item exists.
    setRenderer(new NamedColorRenderer(this));
  }

  public void setSelectedColor(Color color)
  {
    int pos = findIndex(color);
    // An unknown color leaves the current selection as it is.
    if (pos != -1)
      setSelectedIndex(pos);
  }

  /**
   * Asks for 20 by 20 whatever entries it holds; names widen only the list rows.
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(20, 20);
  }

  public Color getSelectedColor()
  {
    NamedColor color = (NamedColor)getSelectedItem();
    if (color != null)
      return color.fColor;

    return null;
  }

  public String getSelectedName()
  {
    NamedColor color = (NamedColor)getSelectedItem();
    if (color != null)
      return color.fName;

    return null;
  }

  public void addColor(Color color)
  {
    addColor(color, null);
  }

  public void addColor(Color color, String name)
  {
    addItem(new NamedColor(color, name));
  }

  public void removeColor(Color color)
  {
    int pos = findIndex(color);
    // Only the first matching entry is removed; duplicates remain.
    if (pos != -1)
      removeItemAt(pos);
  }

  public boolean hasColor(Color color)
  {
    int pos = findIndex(color);
    if (pos == -1)
      return false;

    return true;
  }

  private int findIndex(Color color)
  {
    for (int i = 0; i < getItemCount(); i++)
    {
      // color must be non-null. Color.equals compares RGBA values, so a different Color instance
      // with the same value still matches.
      if (color.equals(((NamedColor)getItemAt(i)).fColor ))
      {
        return i;
      }
    }
    return -1;
  }

} // End MJColorComboBox
