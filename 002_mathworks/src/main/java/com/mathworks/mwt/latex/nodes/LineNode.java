/*
 * Draws a row of dashes under the body for the "underline" type and above it for any other type,
 * widening ascent and descent by the spacing plus 1 to make room.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class LineNode extends Node {
    String linetype;

    LineNode(Node right, String linetype) {
      this.right = right;
      this.linetype = linetype;
    }

    protected void setSize(int size) {
      super.setSize(size);
      int spacing;

      // At size 12 the underline spacing is 0, while other types get at least 2.
      if (linetype.equals("underline")) {
	spacing = (int) (mySize*.08);
      } else {
	spacing = max((int)(mySize*.08), 2);
      }

      width = right.width;
      ascent = right.ascent+spacing+1;
      descent = right.descent+spacing+1;
    }

    protected void setPosition(int x, int y) {
      xPosition = x;
      yPosition = y;

      right.setPosition(xPosition, yPosition);
    }

    public void draw(Graphics g) {
      super.draw(g);
      Font oldFont = g.getFont();
      g.setFont(new Font(oldFont.getName(), oldFont.getStyle(), max(mySize/3, 5)));
      int dashWidth = max(mySize/15, 1);
      // At size 30 dashWidth is 2, so a body 25 wide gets ceil(12.5) = 13 dashes at x, x+2, ...,
      // x+24.
      int count = (int) Math.ceil((double) right.width / dashWidth);
      int yOff;
      if (linetype.equals("underline")) {
	yOff = right.descent + mySize/5;
      } else {
	yOff = -right.ascent - mySize/10;
      }
      for (int i = 0; i < count; i++) {
	g.drawString("-", xPosition+i*dashWidth, yPosition+yOff);
      }

      g.setFont(oldFont);
    }

    public String generateCode() {
      return new StringBuffer("\\").append(linetype).append("{").append(right.generateCode()).append("}").toString();
    }
  }
