package com.mathworks.mwt.latex.nodes;

class FontSizeNode extends Node {
    String size;
    int fontSize;

    FontSizeNode(Node right, String size) {
      this.right = right;
      this.size = size;
      try {
        fontSize = Integer.parseInt(size);
        // The value is scaled by 1.33 and raised to at least 13. "10" gives 13, "12" gives 16.
        fontSize = (int) java.lang.Math.round(fontSize*1.33);
        if (fontSize < 13)
          fontSize = 13;
      } catch(NumberFormatException e){
      }
    }

    void setSize(int size) {
      try {
        // The body uses this node's own size, or the parent's size if this node's size could not be parsed.
        right.setSize(fontSize != 0 ? fontSize : size);
        width = right.width;
        ascent = right.ascent;
        descent = right.descent;
      } catch (NullPointerException e){
      }
    }

    public String generateCode() {
      return new StringBuffer("\\fontsize{").append(size).append("}{").append(right.generateCode()).append("}").toString();
    }
  }
