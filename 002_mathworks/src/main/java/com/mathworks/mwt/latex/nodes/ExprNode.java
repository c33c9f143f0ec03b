/*
 * Juxtaposes two nodes: widths add, ascent and descent take the larger of the two, the right node
 * starts where the left one ends on the same baseline, and the code is concatenated.
 */
package com.mathworks.mwt.latex.nodes;

class ExprNode extends Node {
    ExprNode(Node left, Node right) {
      this.left = left;
      this.right = right;
    }

    protected void setSize(int size) {
      super.setSize(size);
      width = (right.width + left.width);
      ascent = max(right.ascent, left.ascent);
      descent = max(right.descent, left.descent);
    }

    protected void setPosition(int x, int y) {
      xPosition = x;
      yPosition = y;
      left.setPosition(xPosition, yPosition);
      right.setPosition(xPosition + left.width, yPosition);
    }

    public String generateCode() {
      return new StringBuffer(left.generateCode()).append(right.generateCode()).toString();
    }
  }
