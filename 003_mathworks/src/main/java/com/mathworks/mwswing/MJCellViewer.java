package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/**
 * Window that shows a cell view component over the container it belongs to.
 * This class is intended to be a singleton; set its owning Container
 * (i.e. the one whose coordinate system it should use) and the cell comp to be viewed,
 * and the cell viewing window will pop up over the container at the location specified.
 */
public class MJCellViewer
extends JWindow
{
  /**
   * Used to ensure that mouse events within the cell viewer are propagated to
   * the client that was passed to
   * <code>{@link #showCell(Component, Container, Rectangle)}</code>.
   */
  private static class CellPanel extends JPanel
  {
    private MJCellViewer owner;

    public CellPanel(MJCellViewer cellViewer)
    {
      super();
      owner = cellViewer;
      setBorder(BorderFactory.createLineBorder(Color.black));
      LocalMouseListener listener = new LocalMouseListener(cellViewer);
      addMouseListener(listener);
      addMouseMotionListener(listener);
    }

    public void paintComponent(Graphics g)
    {
      if (owner.fPainter != null)
      {
        getInsets();
        // Stamps fPainter at its preferred size without adding it to this window's hierarchy.
        SwingUtilities.paintComponent(g, owner.fPainter, this, 0, 0, owner.fPaintSize.width, owner.fPaintSize.height);
      }
    }
  }

  /**
   * Provides the glue mechanism by which the hidden CellViewer window processes
   * mouse events.
   * mousePressed - As the CellViewer generates mouse events which will eventually
   * be acted upon by another component, hide the CellViewer and then pass on
   * the mouse event.
   */
  private static class LocalMouseListener extends MouseInputAdapter
  {
    private MJCellViewer owner;

    LocalMouseListener(MJCellViewer cellViewer)
    {
        super();
        owner = cellViewer;
    }

    /**
     * Hide the viewer, pass the press on to the client
     * and then (re)request focus for the client.
     */
    public void mousePressed(MouseEvent e)
    {
      // Converted before hiding, so the coordinates are relative to the client rather than to this
      // window.
      MouseEvent etab = SwingUtilities.convertMouseEvent(e.getComponent(), e, owner.fClient);

      // Hidden before redispatch, so the window no longer covers the client while the client
      // handles the press.
      owner.setVisible(false);

      owner.fClient.dispatchEvent(etab);
      // Focus is requested after events already queued, including any caused by hiding the window.
      SwingUtilities.invokeLater(
        new Runnable()
        {
          public void run() { owner.fClient.requestFocus(); }
        }
      );
    }

    // Pass releases and moves on to the client as well.
    public void mouseReleased(MouseEvent e)
    {
      MouseEvent etab = SwingUtilities.convertMouseEvent(e.getComponent(), e, owner.fClient);

      owner.fClient.dispatchEvent(etab);
    }

    public void mouseMoved(MouseEvent e)
    {
      MouseEvent etab = SwingUtilities.convertMouseEvent(e.getComponent(), e, owner.fClient);

      owner.fClient.dispatchEvent(etab);
    }
  }

  /**
   * The initial delay in milliseconds. setRelaxationTime changes only the timer, not this field.
   */
  protected int        fRelaxationTime = 5000; // 5 seconds
  protected Timer      fHideTimer;
  protected CellPanel  fCellPanel = new CellPanel(this);
  protected Component  fPainter;
  protected Container  fClient;
  protected Dimension  fPaintSize;

  /**
   * Created when the class loads; every caller of getInstance shares this window.
   */
  protected static MJCellViewer sTheInstance = new MJCellViewer();

  /**
   * Get the 'singleton' instance of this component.
   * @return MJCellViewer this cell viewer's singleton instance
   */
  public static MJCellViewer getInstance()
  {
    return sTheInstance;
  }

  protected MJCellViewer()
  {
    super();

    fHideTimer = new Timer(
                   fRelaxationTime,
                   new ActionListener() {
                     // Goes through the overridden setVisible, which also stops this timer.
                     public void actionPerformed(ActionEvent e) { setVisible(false); }
                   }
      );
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(fCellPanel, BorderLayout.CENTER);
    // Calls the superclass directly, so the hide-timer logic is skipped during construction.
    super.setVisible(false);
  }

  /** 
   * Dispose of the native window resources
   */
  protected void finalize() throws Throwable
  {
    dispose();
    super.finalize();
  }


  public void showCell(Component client, Container owner, Rectangle cellBounds)
  {
    // Hiding first stops the timer; the setVisible(true) below starts a fresh countdown.
    setVisible(false);
    fPainter = client;
    fClient = owner;
    Point loc = cellBounds.getLocation();

    // Need to pad out the window to accomodate the border
    Insets insets = getInsets();
    // The window is the painter's preferred size plus the insets: 100x16 with insets of 1 gives a
    // 102x18 window one pixel up and left of the cell.
    fPaintSize = fPainter.getPreferredSize();

    // cellBounds is in the owner's coordinates; this top-level window needs screen coordinates.
    SwingUtilities.convertPointToScreen(loc, fClient);
    setLocation(loc.x - insets.left, loc.y - insets.top);
    setSize(fPaintSize.width + insets.left + insets.right,
            fPaintSize.height + insets.top + insets.bottom);

    setVisible(true);
    fCellPanel.repaint();
  }

  /**
   * Set the length of time the cell should remain visible after it
   * has popped up.
   * @param relaxTime the user-specified time before hiding
   */
  public void setRelaxationTime(int relaxTime)
  {
    fHideTimer.setInitialDelay(relaxTime);
    fHideTimer.setDelay(relaxTime);
  }

  /**
   * Get the length of time the cell should remain visible after it
   * has popped up.
   * @return the user-specified time before hiding
   */
  public int getRelaxationTime()
  {
    return fHideTimer.getDelay();
  }

  public void setVisible(boolean makeVisible)
  {
    super.setVisible(makeVisible);
    if (makeVisible)
    {
      // Each show restarts the countdown instead of keeping the remaining time.
      if (!fHideTimer.isRunning())
        fHideTimer.start();
      else
        fHideTimer.restart();
    }
    else  // hide
    {
      fHideTimer.stop();
    }
  }

}
