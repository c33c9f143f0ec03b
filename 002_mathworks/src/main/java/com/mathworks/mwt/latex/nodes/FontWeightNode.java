/*
 * Wraps a body with a font style chosen by 'p', 'b' or 'i'; any other character leaves weight at
 * 0, the value of Font.PLAIN.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;

class FontWeightNode extends Node {
    int weight;

    FontWeightNode(Node right, char style) {
      this.right = right;
      switch (style) {
        case 'p':
          weight = Font.PLAIN;
          break;
        case 'b':
          weight = Font.BOLD;
          break;
        case 'i':
          weight = Font.ITALIC;
          break;
      }
    }

    void setFont(Font fn) {
      new Font(fn.getName(), fn.getStyle() + weight, fn.getSize());
    }
  }
