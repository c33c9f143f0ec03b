/*
 * Tracks a mouse drag from a source bean in a LayoutArea, drawing a rubber-band line and picking
 * the connection target under the pointer. mousePressed must come first, because it records the
 * start point that every later line is drawn from. mouseDragged and mouseReleased each erase the
 * previous line by drawing it again in XOR mode before they act. On release over a bean other than
 * the source, both ends are marked on the owner and a command is issued.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWRuler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

// +===============================================+
// | class ConnectDrag                             |
// +===============================================+
class ConnectDrag implements DragTracker {

private LayoutArea        fOwner;
private LOControlWrapper  fSource;
private LOControlWrapper  fTarget;
/**
 * Fixed start of the line, set on press.
 */
private Point             fStartPt;
/**
 * End of the line now on screen, or null when none is drawn, so the next event erases exactly that
 * line.
 */
private Point             fLastPt;

// +===============================================+
// | constructor                                   |
// +===============================================+
ConnectDrag(LayoutArea _owner, LOControlWrapper wrapper) {
  fOwner  = _owner;
  fSource = wrapper;
}


// +===============================================+
// | mousePressed                                  |
// +===============================================+
public void mousePressed(MouseEvent event) {
  fStartPt = event.getPoint();

  // Clears any selection and selects only the source, then repaints at once so the highlight shows
  // before the drag moves.
  fOwner.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  fOwner.selectAll(false);
  fSource.setSelected(true);
  fOwner.drawNow();
}


// +===============================================+
// | mouseDragged                                  |
// +===============================================+
public void mouseDragged(MouseEvent event) {
  Graphics g = getGraphics();

  eraseLastLine(g);

  LOControlWrapper wrapper = fOwner.findBeanAtPoint(event.getPoint());

  // Acts only when the bean under the pointer differs from the current target. The old target is
  // deselected, and the new bean becomes the target unless it is empty space or the source, in
  // which case the target becomes null. Repaints only if a selection changed.
  if (wrapper != fTarget) {
    boolean changed = false;

    if (fTarget != null) {
      fTarget.setSelected(false);
      changed = true;
    }

    if (wrapper != null && wrapper != fSource) {
      fTarget = wrapper;
      wrapper.setSelected(true);
      changed = true;
    } else {
      fTarget = null;
    }

    if (changed) {
      fOwner.drawNow();
    }

  }

  drawNextLine(g, event.getPoint());
  ((MWRuler ) fOwner.getHRuler()).doMouseTrackMouseMoved(event.getPoint());
  ((MWRuler ) fOwner.getVRuler()).doMouseTrackMouseMoved(event.getPoint());
  g.dispose();
  g = null;
}


// +===============================================+
// | mouseReleased                                 |
// +===============================================+
public void mouseReleased(MouseEvent event) {
  Graphics g = getGraphics();

  eraseLastLine(g);
  g.dispose();
  g = null;

  LOControlWrapper wrapper = fOwner.findBeanAtPoint(event.getPoint());

  // A drop on empty space or back on the source does nothing except refresh the selection.
  if (wrapper != null && wrapper != fSource) {
    wrapper.setSelected(true);
    // Marks the source with 0 and the drop bean with 1 before issuing command 1003 on the owner.
    fOwner.markWrapper(fSource, 0);
    fOwner.markWrapper(wrapper, 1);
    fOwner.doCommand(1003);
  }

  fOwner.updateSelection();
}


/**
 * Drawing the same XOR line again restores the pixels under it; clearing fLastPt makes a second
 * call draw nothing.
 */
private void eraseLastLine(Graphics g)
{
  if (fLastPt != null) {
    g.drawLine(fStartPt.x, fStartPt.y, fLastPt.x, fLastPt.y);
    fLastPt = null;
  }
}


private void drawNextLine(Graphics g, Point _lastPt)
{
  g.drawLine(fStartPt.x, fStartPt.y, _lastPt.x, _lastPt.y);
  fLastPt = _lastPt;
}


// XOR drawing so a second draw of the same line erases it
private Graphics getGraphics()
{
  // Each call gets a new Graphics from the owner, which is why the callers dispose it after use.
  Graphics result = fOwner.getGraphics();
  result.setXORMode(fOwner.getBackground());
  result.setColor(Color.black);
  return result;
}

} // class ConnectDrag
