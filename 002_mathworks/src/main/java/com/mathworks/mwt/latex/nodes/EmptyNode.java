/*
 * Leaf that takes no space, draws nothing, is never hit and emits no code; Node.Empty is the
 * default for every child link.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Graphics;

class EmptyNode extends Node {
    void setSize(int size) {
    }

    public void draw(Graphics g) {
    }

    public void frame(Graphics g) {
    }

    public Node hit(int x, int y) {
      return null;
    }

    public String generateCode() {
      return "";
    }

    protected void setPosition(int x, int y) {
    }
  }
