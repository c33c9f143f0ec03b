package com.mathworks.mwt.latex;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A class for displaying the output of TexParser
 * It is a Canvas.
 * Call setText with a TeX style argument, then paint. and then call TeX.setText again.
 */

public class TexComponent extends MWCanvas {
  /**
   * Alignment codes; setAlignment accepts only these three, and the bean info's enum tags use the
   * same values 0, 1 and 2.
   */
  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;
  
  private TexString fTexString;
  private String fString;
  private int fDefaultFontSize = 12;
  private int fAlignment = LEFT;
  
  /**
   * Default Constructor
   */
   public TexComponent() {
    // The default text must parse, because no earlier string exists to fall back on.
    this("y=ax^2+bx+c");
  }
  
  /**
   * Constructor with a specified tex string
   * @param p_String the string in tex format
   */
  public TexComponent(String p_String) {
    setOpaque(false);
    // If this first parse fails, setText throws, because no earlier string exists to display.
    setText(p_String);
  }
  
  /**
   *   Return the minimum size of this component
   */
  public Dimension getMinimumSize() {
    // Uses the preferred size so that layouts never shrink the component below the rendered text.
    return getPreferredSize();
  }

  /**
   *   Return the preferred size of this component
   */
  public Dimension getPreferredSize() {
    int width = fTexString.getWidth();
    int ascent = fTexString.getAscent();
    int descent = fTexString.getDescent();
    // Height is the full extent above and below the baseline.
    return new Dimension(width, ascent + descent);
  }
	
  /**
   * Set the String object that contains the tex encoding
   * @param p_String a tex string that parses correctly
   */
  public void setText(String p_String) {
	// fString is stored only after a successful parse, so getText returns the displayed text.
    try {
      fTexString = new TexString(p_String, fDefaultFontSize);
      fString = p_String;
    }
    catch(IllegalArgumentException e) {
      // leave the old string displayed
      if (fTexString == null) {
        throw e;
      }
    }
    repaint();
  }
  
  /**
   *   Return the tex string
   */
  public String getText() {
    return fString;
  }
  
  /**
   * Set the default font size
   * @param p_Size the new font size
   */
  public void setDefaultFontSize(int p_Size) {
    // TexString takes its font size only at construction, so the text is parsed again for the new
    // size to take effect.
    fDefaultFontSize = p_Size;
    try {
      fTexString = new TexString(fString, fDefaultFontSize);
    }
    catch(IllegalArgumentException e) {
      // leave the old string displayed
    }
    repaint();
  }
  
  public int getDefaultFontSize() {
    return fDefaultFontSize;
  }

  public void setAlignment(int p_Alignment) {
  	switch(p_Alignment) {
      case LEFT:
      case CENTER:
      case RIGHT:
        fAlignment = p_Alignment;
        break;
      // Unknown codes fall back to LEFT, so paint only ever sees the three valid values.
      default:
        fAlignment = LEFT;
        break;
    }
    repaint();
  }
  
  public int getAlignment() {
    return fAlignment;
  }
  
  /**
   * Paint the tex code in this component
   */
  public void paint(Graphics g) {
    super.paint(g);
    g.setColor(getForeground());
    g.setFont(getFont());

    Dimension size = getSize();

    int width = fTexString.getWidth();
    int descent = fTexString.getDescent();
    int ascent = fTexString.getAscent();

    int xPos = (size.width-width)/2;
    // Centres the ascent-plus-descent box vertically and yields the baseline. Height 40, ascent
    // 20, descent 6 gives 20 + 10 - 3 = 27.
    int yPos = size.height/2+ascent/2-descent/2;

    switch(fAlignment) {
      case LEFT: xPos = 0; break;
      case CENTER: xPos = (size.width-width)/2; break;
      case RIGHT: xPos = size.width-width; break;
      // Not reached, because setAlignment clamps fAlignment.
      default: break;
    }

    fTexString.paint(xPos,yPos, g);
  }

   private static class WindowClosing extends WindowAdapter {
    public void windowClosing(WindowEvent ev) {
      // Closing the demo window ends the whole VM.
      System.exit(0);
    }
  }

  private static class TestApp {
    public TestApp() {
      Component tex = new TexComponent("y=ax^2 + bx + c");
      tex.setBackground(Color.pink);
      tex.setForeground(Color.red);
      tex.setFont(new Font("Serif", Font.ITALIC, 10));
      Frame frame = new MWFrame("Tex");
      frame.addWindowListener(new WindowClosing());
      frame.setLocation(40, 60);
      ((MWFrame)frame).setContentSize(new Dimension(200, 200));
      frame.add(tex, BorderLayout.CENTER);
      frame.setVisible(true);
    }
  }

  /**
   * Main method instantiates a TestApp
   */
  public static void main(String[] args) {
    try {
      // Demo entry point; any failure while building the window is only printed.
      new TestApp();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }
}
