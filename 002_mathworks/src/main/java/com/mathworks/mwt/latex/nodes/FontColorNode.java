/*
 * Draws its body in a named color, changing the Graphics color only while the body is drawn, and
 * emits a \fontcolor command with the name exactly as given.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Color;
import java.awt.Graphics;

class FontColorNode extends Node {
    String color;
    Color myColor = Color.black;

    FontColorNode(String color, Node right) {
      this.right = right;
      this.color = color;
      // Matching is by prefix and the first listed name wins, so "g" selects green rather than
      // gray and "bl" selects blue rather than black; a name that matches none keeps the default
      // black.
      if ("red".startsWith(color.toLowerCase()))
        myColor = Color.red;
      else if ("blue".startsWith(color.toLowerCase()))
        myColor = Color.blue;
      else if ("green".startsWith(color.toLowerCase()))
        myColor = Color.green;
      else if ("black".startsWith(color.toLowerCase()))
        myColor = Color.black;
      else if ("cyan".startsWith(color.toLowerCase()))
        myColor = Color.cyan;
      else if ("darkgray".startsWith(color.toLowerCase()))
        myColor = Color.darkGray;
      else if ("gray".startsWith(color.toLowerCase()))
        myColor = Color.gray;
      else if ("lightgray".startsWith(color.toLowerCase()))
        myColor = Color.lightGray;
      else if ("magenta".startsWith(color.toLowerCase()))
        myColor = Color.magenta;
      else if ("orange".startsWith(color.toLowerCase()))
        myColor = Color.orange;
      else if ("pink".startsWith(color.toLowerCase()))
        myColor = Color.pink;
      else if ("white".startsWith(color.toLowerCase()))
        myColor = Color.white;
      else if ("yellow".startsWith(color.toLowerCase()))
        myColor = Color.yellow;
    }

    public void draw(Graphics g) {
      Color oldColor = g.getColor();
      g.setColor(myColor);
      super.draw(g);
      // Restoring the old color keeps nodes drawn afterwards from inheriting this node's color.
      g.setColor(oldColor);
    }

    /**
     * Dimensions are copied straight from the body, which is sized at the size this node receives.
     */
    public void setSize(int size) {
      try {
        right.setSize(size);
        width = right.width;
        ascent = right.ascent;
        descent = right.descent;
      } catch (NullPointerException e){
      }
    }

    public String generateCode() {
      return new StringBuffer("\\fontcolor{").append(color).append("}{").append(right.generateCode()).append("}").toString();
    }
  }
