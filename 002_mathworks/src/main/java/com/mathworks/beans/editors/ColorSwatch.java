/*
 * Draws a rectangle filled with one color inside a black border, with a three-pixel shadow strip
 * along the right and bottom edges. setColor only stores the new Color, so a change appears at the
 * next repaint.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A rectangle with a black border that is filled with a given color
 */
class ColorSwatch extends MWCanvas
{
  private static final int PREF_WIDTH = 60;
  private static final int PREF_HEIGHT = 40;

  private String fLabel;
  private Color fColor;

  ColorSwatch (int r, int g, int b, int maxval)
  {
    super (PREF_WIDTH, PREF_HEIGHT);
    setColor (r, g, b, maxval);
  }

  void
  setColor (int r, int g, int b, int maxval)
  {
    // Scales each component from 0..maxval to 0..255 with integer division, e.g. r=50, maxval=100
    // gives 127; a maxval of 0 throws ArithmeticException.
    int R = (255 * r) / maxval;
    int G = (255 * g) / maxval;
    int B = (255 * b) / maxval;
    fColor = new Color (R, G, B);
  }

  public void
  paint (Graphics g)
  {
    int w = getSize ().width;
    int h = getSize ().height;

    g.setColor (fColor);
    // The fill starts one pixel in, so the black border drawn next stays visible around it.
    g.fillRect (1, 1, w - 5, h - 5);

    g.setColor (Color.black);
    g.drawRect (0, 0, w - 4, h - 4);

    g.setColor (Decorations.getColor (6));
    g.fillRect (w - 3, 0, 3, 3);
    g.fillRect (0, h - 3, 3, 3);
    g.setColor (Decorations.getColor (9));
    g.fillRect (w - 3, 3, 3, h - 3);
    g.fillRect (3, h - 3, w - 6, 3);
  }
}
