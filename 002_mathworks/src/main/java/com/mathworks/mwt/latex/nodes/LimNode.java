/*
 * Draws "lim" at 110% of the size with an optional subscript (left) at 72% centered beneath it,
 * separated by a fifth of the size when present.
 */
package com.mathworks.mwt.latex.nodes;

class LimNode extends Node {
    LimNode(Node left) {
      this.left = left;
      right = new Terminal("lim", 4, true, false, "lim");
    }

    void setSize(int size) {
      mySize = size;
      right.setSize((int) (1.1*size));
      left.setSize((int) (size*.72));
      int spacing;
      if (!(left instanceof EmptyNode))
        spacing = (int) (.2*mySize);
      else
        spacing = 0;
      width = max((int) (1.1*right.width), left.width);
      ascent =(int) (1.1*right.ascent);
      descent = left.ascent + left.descent+spacing;
    }

    protected void setPosition(int x, int y) {
      xPosition = x;
      yPosition = y;

      int xOffset;
      int yOffset;

      // When the subscript is wider, "lim" shifts right by half the difference: subscript 30 and
      // lim 20 give xOffset 5, and the subscript then starts at x+5+(20-30)/2 = x.
      if (left.width > right.width)
        xOffset = (left.width - right.width)/2;
      else
        xOffset = 0;
      if (!(left instanceof EmptyNode))
        yOffset = (int) (.2*mySize);
      else
        yOffset = 0;

      right.setPosition(xPosition+xOffset, yPosition);
      left.setPosition(xPosition+xOffset + (right.width - left.width)/2, yPosition + left.ascent + yOffset);
    }

    public String generateCode() {
      if (!(left instanceof EmptyNode))
        return new StringBuffer("\\lim{").append(left.generateCode()).append("}").toString();
      else
        return "\\lim";
    }
  }
