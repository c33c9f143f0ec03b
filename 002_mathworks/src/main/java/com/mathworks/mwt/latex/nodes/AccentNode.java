/*
 * Places an accent mark over a base: right holds the base and left a Terminal built from the
 * accent character, and the mark is offset from the base by amounts chosen per accent.
 */
package com.mathworks.mwt.latex.nodes;

class AccentNode extends Node {
    char accent;
    String generateStr;

    AccentNode(Node right, char accent, String generateStr) {
      this.right = right;
      this.accent = accent;
      this.generateStr = generateStr;
      switch (this.accent) {
        // The '|' accent is drawn with a '~' glyph and passes 7 rather than 4 to Terminal.
        case '|':
          left = new Terminal(String.valueOf('~'), 7, false, false, this.generateStr);
          break;
        default:
          left = new Terminal(String.valueOf(accent), 4, false, false, this.generateStr);
      }
    }

    protected void setSize(int size) {
      super.setSize(size);
      width = max(right.width, left.width);
      // Only half the mark's ascent is added to the base's ascent, so a base of ascent 10 under a
      // mark of ascent 6 gives 13.
      ascent = right.ascent + left.ascent/2;
    }

    protected void setPosition(int x, int y) {
      xPosition = x;
      yPosition = y;

      int Xoffset, Yoffset;

      switch (accent) {
        case '_':
          Xoffset = right.width / 3;
          break;
        case '|':
          Xoffset = -right.width / 8;
          break;
        default:
          Xoffset = right.width / 8;
      }
      switch (accent) {
        case '|':
          Yoffset = (int)(1.3*right.ascent);
          break;
        case '\u00c4':
          Yoffset = (int)(1.5*right.ascent);
          break;
        default:
          Yoffset = (int)(((double)right.ascent));
      }

      right.setPosition(xPosition, yPosition);
      // Yoffset lifts the mark: with base ascent 10, mark ascent 6 and the default factor 1.0, the
      // mark's baseline lands at y+6-10 = y-4.
      left.setPosition(xPosition + Xoffset, yPosition + left.ascent - Yoffset);
    }

    public String generateCode() {
      return new StringBuffer("\\").append(generateStr).append("{").append(right.generateCode()).append("}").toString();
    }
  }
