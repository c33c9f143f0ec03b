package com.mathworks.mwt.latex.nodes;

import com.mathworks.mwt.latex.nodes.fontFactory.FontFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * An abstract Tex parser syntax tree Node.
 * There are various implementors of Node, each of which
 * handles a specific Tex-isque construct.
 * 
 * A typical tex equation or symbol is built of Nodes.
 * A TexString creates a TexParser object to parse a String.
 * The TexParser generates and returns a Node tree.
 * 
 * The sizing, positioning and drawing methods here pass the work
 * on to the child nodes, and are re-implemented by the various sub classes
 */
public abstract class Node {
    /**
     * Shared by every node as the default child; it is safe to share because EmptyNode ignores
     * sizing and positioning.
     */
    public static EmptyNode Empty = new EmptyNode();
    static FontFactory ff;
      
      
  static {
    try {
      Class fontfac;
      // Pick the font factory matching the running VM's vendor

      if (System.getProperty("java.vendor").equals("Microsoft Corp.")) {
        fontfac = Class.forName("com.mathworks.mwt.latex.nodes.fontFactory.MicrosoftFontFactory");
      } else {
        fontfac = Class.forName("com.mathworks.mwt.latex.nodes.fontFactory.SunFontFactory");
      }
      ff = (FontFactory) fontfac.newInstance();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

    /**
     * Children default to Empty, so traversals need no null checks for nodes built by
     * constructors.
     */
    Node left = Empty;
    Node right = Empty;
    Node s = Empty;
    int mySize;
    int width;
    int ascent;
    int descent;
    int xPosition;
    int yPosition;

    /**
     * The base version gives every child the same size. Subclasses override it to scale children
     * and compute width, ascent and descent.
     */
    void setSize(int size) {
      mySize = size;
      try {
        left.setSize(mySize);
        right.setSize(mySize);
        s.setSize(mySize);
      } catch (NullPointerException e) {}
    }

    /**
     * x is the left edge and y the baseline; the base version stacks every child at the same
     * point.
     */
    protected void setPosition(int x, int y) {
      xPosition = x;
      yPosition = y;
      try {
	  left.setPosition(xPosition, yPosition);
        right.setPosition(xPosition, yPosition);
        s.setPosition(xPosition, yPosition);
      } catch (NullPointerException e) {}
    }

    public void draw(Graphics g) {
      try {
        // Drawing order is right, left, then s, so later children paint over earlier ones.
        right.draw(g);
        left.draw(g);
        s.draw(g);
      } catch (NullPointerException e) {}
    }

    public int getWidth() {
      return width;
    }

    public int getAscent() {
      return ascent;
    }

    public int getDescent() {
      return descent;
    }

    public String generateCode() {
      return "";
    }

    public void update(Graphics g) {
      // Clears from the top of the ascent to the bottom of the descent, one pixel wider and taller
      // so the edges are covered.
      g.clearRect(xPosition, yPosition-ascent, width+1, ascent+descent+1);
      draw(g);
    }

    public void paint(int x, int y, Graphics g) {
      // Layout is redone only when the origin moves; repeated paints at the same spot only draw.
      if (x != xPosition || y !=yPosition)
        try{
         setPosition(x, y);
        } catch (NullPointerException e){}
      draw(g);
    }

    protected static final int max(int one, int two) {
      return (one > two)?one:two;
    }

    protected final FontMetrics getFontMetrics(Font fn) {
      return Toolkit.getDefaultToolkit().getFontMetrics(fn);
    }

    protected static Font createFont(String name, int style, int size) {
      return ff.createFont(name, style, size);
    } 
  }
