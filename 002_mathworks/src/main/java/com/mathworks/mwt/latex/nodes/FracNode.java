/*
 * Stacks a numerator (left) over a denominator (right) around a row of dashes, with spacing and
 * dash thickness derived from the size both parts share.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class FracNode extends Node {
    FracNode(Node left, Node right) {
      this.left = left;
      this.right = right;
    }

    protected void setSize(int size) {
      mySize = size;

      left.setSize(mySize);
      right.setSize(mySize);

      // For size 12, spacing is 4 and lineThickness is max(3, 1) = 3, so ascent is the numerator's
      // full height plus 7 and descent the denominator's full height minus 1.
      int spacing = (mySize /3);
      int lineThickness = max((int)(.3* mySize), 1);

      width = (max(left.width, right.width) + mySize/8);
      ascent = (left.ascent + left.descent + spacing + lineThickness);
      descent = (right.descent+right.ascent - spacing + lineThickness);
    }

    protected void setPosition(int x, int y) {
      xPosition = x;
      yPosition = y;

      int leftOffset = 0;
      int rightOffset = 0;

      // The narrower part is centered by half the width difference: a numerator 20 wide over a
      // denominator 30 wide shifts right by 5.
      if (right.width > left.width)
        leftOffset = (right.width - left.width)/2;
      else
        rightOffset = (left.width - right.width)/2;

      int spacing = mySize / 3;
      int lineThickness = max((int)(mySize*.3), 1);

      left.setPosition(xPosition + leftOffset, yPosition + -spacing- left.descent - lineThickness- 1);
      right.setPosition(xPosition + rightOffset, yPosition -spacing + right.ascent + lineThickness);
    }

    public void draw(Graphics g) {
      int spacing = mySize / 3;

      super.draw(g);

      Font oldFont = g.getFont();
      g.setFont(new Font(oldFont.getName(), oldFont.getStyle(), max(spacing, 5)));

      int dashWidth = max(mySize/15, 1);

      // At size 12 dashWidth is max(0, 1) = 1, so one dash is drawn per pixel of the wider part,
      // the first one dashWidth right of xPosition.
      int count = (int) Math.ceil(max(left.width, right.width) / (double) dashWidth);
      int xOff = xPosition;
      for (int i = 0; i < count; i++) {
        xOff += dashWidth;
        g.drawString("-", xOff, yPosition -spacing + mySize/10);
      }

      g.setFont(oldFont);
    }

    public String generateCode() {
      return new StringBuffer("\\frac{").append(left.generateCode()).append("}{").append(right.generateCode()).append("}").toString();
    }
  }
