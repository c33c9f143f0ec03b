/*
 * Draws an integral sign with an upper limit (left) and a lower limit (right); the sign is sized
 * at 90% and both limits at 72% of the given size.
 */
package com.mathworks.mwt.latex.nodes;

class IntNode extends Node {
    IntNode(Node right, Node left, char symbol) {
      s = new Symbol(symbol);
      this.left = left;
      this.right = right;
    }

    void setSize(int size) {
      mySize = size;

      s.setSize((int)(.9*size));
      left.setSize((int) (size*.72));
      right.setSize((int)(size*.72));
      width = (int) (1.2*s.width) + max(left.width, right.width);
      // An empty limit adds nothing, so a missing bound leaves the sign's own ascent or descent.
      if (!(left instanceof EmptyNode))
        ascent = s.ascent + (left.ascent - (int) (.32*mySize));
      else
        ascent = s.ascent;
      if (!(right instanceof EmptyNode))
        descent = s.descent + (right.descent + (int) (.18*mySize));
      else
        descent = s.descent;
    }

    protected void setPosition(int x, int y) {
      xPosition = x;
      yPosition = y;
      // The upper limit sits past the sign near its top; the lower limit sits below it, starting
      // under its middle.
      left.setPosition(xPosition + (int) (1.1*s.width), yPosition - s.ascent + (int) (.32*mySize));
      right.setPosition(xPosition + (int)(.55*s.width), yPosition + s.descent + (int) (.18*mySize));
      s.setPosition(xPosition, yPosition);
    }

    public String generateCode() {

      return new StringBuffer("\\int_{").append(right.generateCode()).append("}^{").append(left.generateCode()).append("}").toString();
    }
  }
