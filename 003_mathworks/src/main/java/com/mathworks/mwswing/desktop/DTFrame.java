package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.window.MWWindowOwner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 *
 * DTFrame: a frame-like container for use with the desktop.
 *
 *
 */
public class DTFrame extends Container implements MWFocusChain
{
  /**
   * Null until realizeStandaloneFrame runs. While it is null, the window lives only as this
   * container, docked through fDTClient.
   */
  private MJFrame     fFrame;      // Use normal frame if undocked or closed.
  private DTClient    fDTClient;   // Dock target for this window.
  private Component   fComponent;  // Temporarily stores our child component.
  private MWWindowOwner fOwner;    // Msg handler so we can close the window.

  /**
   * Kept even without a frame, so that a frame built later opens at the last requested place and
   * size.
   */
  private int  fFrameX;        // The last set window location.
  private int  fFrameY;        // The last set window location.
  private int  fFrameWidth;    // The last set window size.
  private int  fFrameHeight;   // The last set window size.
  private int  fMinimumWidth;  // The minimum window width.
  private int  fMinimumHeight; // The minimum window height.
  /**
   * MAX_VALUE means no upper limit until setFrameLimits is called.
   */
  private int  fMaximumWidth  = Integer.MAX_VALUE;  // Maximum window width.
  private int  fMaximumHeight = Integer.MAX_VALUE;  // Maximum window height.

  private String fTitle;     // The window title.
  private JMenuBar fMenuBar;   // The menubar for this window.
  private JToolBar fToolbar; // The main toolbar for this window.

  private Image  fIconImage; // The image for this window's icon.
  private boolean fActive;   // An indication of whether we have a focus.


  /**
   * Forwards the outer frame's window events to private callbacks, so this class is notified
   * without any listener set by callers.
   */
  private static class DTFrameWindowAdapter extends WindowAdapter
  {
    private DTFrame dtFrame;


    public void windowClosing(WindowEvent event)
    {
      dtFrame.closeFrame();
    }

    public void windowDeactivated(WindowEvent event)
    {
      dtFrame.activateFrame(false);
    }

    public void windowActivated(WindowEvent event)
    {
      dtFrame.activateFrame(true);
    }

    DTFrameWindowAdapter(DTFrame frame)
    {
      dtFrame = frame;
      dtFrame = frame;
    }
  }

  private static class DTFrameComponentAdapter extends ComponentAdapter
  {
    private DTFrame dtFrame;


    public void componentResized(ComponentEvent event)
    {
      dtFrame.checkFrameSize();
    }

    DTFrameComponentAdapter(DTFrame frame)
    {
      dtFrame = frame;
      dtFrame = frame;
    }
  }

  /**
   * Neither a frame nor a client exists yet. BorderLayout lets the tracked child fill the center.
   */
  public DTFrame(MWWindowOwner owner, String title)
  {
    setLayout(new BorderLayout());
    fOwner = owner;
    fTitle = title;
  }

  public void setStatusText(String message)
  {
    if (fDTClient != null)
      fDTClient.setStatusText(message);
  }


  /*
   * Extends add(Component, int) to track the child component.
   */
  public Component add(Component component, int constraints)
  {
    // Only this overload records the child. setDockPath docks whichever component was added last
    // through it.
    fComponent = component;

    return super.add(component, constraints);
  }


  /*
   * Sets the client only if none has been set yet.
   */
  public void setDTClient(DTClient dtClient)
  {
    // The first client wins and later calls are ignored. setDockPath, by contrast, always replaces
    // it.
    if (fDTClient == null)
      fDTClient = dtClient;
  }


  /*
   * This creates the DTClient and docks into the desktop.
   */
  public void setDockPath(Desktop dtdsk, DTDockPath path)
  {
    // Without a tracked child nothing docks and fDTClient stays null, so a later setVisible builds
    // a standalone frame instead.
    if (fComponent != null)
    {
      fDTClient = new DTClient(dtdsk, fComponent, fTitle, path);
      fDTClient.restore(true);
    }
  }

  public DTDockPath getDockPath()
  {
    if (fDTClient != null)
      return fDTClient.getDockPath();
    else
      return null;
  }

  public void setVisible(boolean visible)
  {
    /*
     * Without a client, a standalone frame is created on first use.
     */
    if (fDTClient == null && fFrame == null)
      realizeStandaloneFrame();

    if (fFrame != null)
      fFrame.setVisible(visible);
    else
      super.setVisible(visible);
  }


  /*
   * Build an outer frame for this client.
   */
  private void realizeStandaloneFrame()
  {
    // Step #1: Create the frame.
    fFrame = new DTExternalFrame(null, fTitle);

    // Step #2: Place it and put "this" into the contentPane.
    fFrame.setLocation(fFrameX, fFrameY);
    // Uses the saved values, which stay 0 if setFrameSize was never called. They size the content
    // area, not the outer window.
    fFrame.setContentSize(fFrameWidth, fFrameHeight);
    fFrame.addWindowListener(new DTFrameWindowAdapter(this));
    fFrame.addComponentListener(new DTFrameComponentAdapter(this));
    fFrame.getContentPane().add(this, BorderLayout.CENTER);

    // Step #3: Add the menubar, toolbar and icon.
    if (fMenuBar != null)
      fFrame.setJMenuBar(fMenuBar);

    // The toolbar sits above this container in the same content pane. checkFrameSize counts its
    // height for that reason.
    if (fToolbar != null)
      fFrame.getContentPane().add(fToolbar, BorderLayout.NORTH);

    if (fIconImage != null)
      fFrame.setIconImage(fIconImage);

    // Last: Make it a go.
    fFrame.setVisible(true);
  }


  public boolean isVisible()
  {
    if (fFrame != null)
      return fFrame.isVisible();
    else
      return super.isVisible();
  }

  public void show()
  {
    if (fFrame != null)
      fFrame.setVisible(true);
    else
      super.show();
  }

  public void hide()
  {
    if (fFrame != null)
      fFrame.setVisible(false);
    else
      super.hide();
  }

  /**
   * The frame is torn down first. A client is destroyed only when no frame exists. Each field is
   * cleared so its teardown runs once.
   */
  public void dispose()
  {
    if (fFrame != null)
    {
      fFrame.dispose();

      fFrame = null;
    }
    else if (fDTClient != null)
    {
      fDTClient.destroyAndRemove();

      fDTClient = null;
    }
  }

  public void toFront()
  {
    if (fFrame != null)
      fFrame.toFront();
    else if (fDTClient != null)
      fDTClient.restore(true);
  }


  /*
   * Sets the location of the frame, and saves it so that we can respect it in
   * case the frame is undocked while not visible.
   */
  public void setFrameLocation(int x, int y)
  {
    fFrameX = x;
    fFrameY = y;

    if (fFrame != null)
      fFrame.setLocation(fFrameX, fFrameY);
  }

  public Point getFrameLocation()
  {
    if (fFrame != null)
      return fFrame.getLocation();
    else
      return new Point(fFrameX, fFrameY);
  }


  /*
   * Sets the frame size, and saves it in case we need it later.  This also
   * snaps the new frame size to the min/max values.
   */
  public void setFrameSize(int width, int height)
  {
    // Clamps into [min, max]. With limits 100..500, a width of 50 becomes 100 and 800 becomes 500.
    // setFrameLimits keeps max >= min, so the range is never empty.
    fFrameWidth  = Math.min(Math.max(width,  fMinimumWidth ), fMaximumWidth );
    fFrameHeight = Math.min(Math.max(height, fMinimumHeight), fMaximumHeight);

    if (fFrame != null)
      fFrame.setContentSize(fFrameWidth, fFrameHeight);
  }

  public Dimension getFrameSize()
  {
    if (fFrame != null)
      return fFrame.getSize();
    else
      return new Dimension(fFrameWidth, fFrameHeight);
  }


  /*
   * Sets the min/max window size for resizing.
   */
  public void setFrameLimits(int minWidth, int minHeight,
                             int maxWidth, int maxHeight)
  {
    // Negative minimums become 0. A maximum below the minimum is raised to it, so min 200 with max
    // 100 gives max 200.
    fMinimumWidth  = Math.max(minWidth,  0);
    fMinimumHeight = Math.max(minHeight, 0);

    fMaximumWidth  = Math.max(maxWidth,  fMinimumWidth );
    fMaximumHeight = Math.max(maxHeight, fMinimumHeight);

    // Applies the new limits at once to the saved or current size.
    checkFrameSize();
  }

  /**
   * Called on every resize of the outer frame and after a limit change. Without a frame, only the
   * saved values are clamped.
   */
  private void checkFrameSize()
  {
    /*
     * Clamp the frame size to the limits, counting the toolbar height.
     */
    boolean bResize = false;


    if (fFrame != null)
    {
      // Measures this container, not the outer frame, and adds the toolbar height. A 300-high body
      // under a 30-high toolbar is checked as 330.
      Dimension dim = getSize();
      fFrameWidth  = dim.width;
      fFrameHeight = dim.height;

      if (fToolbar != null)
      {
        dim          = fToolbar.getSize();
        fFrameHeight += dim.height;
      }
    }

    if (fFrameWidth < fMinimumWidth)
    {
      fFrameWidth  = fMinimumWidth;
      bResize      = true;
    }
    else if (fFrameWidth > fMaximumWidth)
    {
      fFrameWidth  = fMaximumWidth;
      bResize      = true;
    }

    if (fFrameHeight < fMinimumHeight)
    {
      fFrameHeight = fMinimumHeight;
      bResize      = true;
    }
    else if (fFrameHeight > fMaximumHeight)
    {
      fFrameHeight = fMaximumHeight;
      bResize      = true;
    }


    // Resizes only when a limit was crossed. The resize event this triggers then finds the size in
    // range and stops.
    if (bResize && fFrame != null)
    {
      fFrame.setContentSize(fFrameWidth, fFrameHeight);
    }
  }

  public Dimension getMinimumSize()
  {
    return new Dimension(fMinimumWidth, fMinimumHeight);
  }

  public Dimension getMaximumSize()
  {
    return new Dimension(fMaximumWidth, fMaximumHeight);
  }


  public void setTitle(String title)
  {
    fTitle = title;

    if (fFrame != null)
      fFrame.setTitle(fTitle);
    else if (fDTClient != null)
      fDTClient.setTitle(fTitle);
  }

  public String getTitle()
  {
    if (fFrame != null)
      return fFrame.getTitle();
    else
      return fTitle;
  }

  /**
   * Only Swing menu bars are kept.
   */
  public void setMenuBar(MWMenuBar mwmb)
  {
    /*
     * MWT menu bars are ignored.
     */
  }


  public void setMenuBar(JMenuBar mjmb)
  {
    fMenuBar = mjmb;

    if (fFrame != null)
      fFrame.setJMenuBar(fMenuBar);
  }

  public JMenuBar getMenuBar()
  {
    return fMenuBar;
  }


  public void setToolbar(JToolBar toolbar)
  {
    // The old toolbar is removed before the new one is placed, so two never share the NORTH slot.
    if (fToolbar != null && fFrame != null)
      fFrame.remove(fToolbar);

    fToolbar = toolbar;

    if (fFrame != null && fToolbar != null)
      fFrame.add(fToolbar, BorderLayout.NORTH);
  }

  public JToolBar getToolbar()
  {
    return fToolbar;
  }


  /*
   * Sets the active flag only.
   */
  public void setActive(boolean active)
  {
    fActive = active;
  }


  /*
   * This implements MWFocusChain so we can pass through to DTClient.
   */
  public void focusEvent(FocusEvent event)
  {
    // With no client, and for temporary focus changes, the event goes up the focus chain. With a
    // client, only a permanent FOCUS_GAINED is acted on; a permanent loss is ignored.
    if (fDTClient == null || event.isTemporary())
    {
      MWFocusChain focusChain = MWUtils.getNextFocusLink(this);

      if (focusChain != null)
        focusChain.focusEvent(event);
    }
    else if (event.getID() == FocusEvent.FOCUS_GAINED)
      fDTClient.setActive(true);
  }

  public void focusMousePressed(MouseEvent event)
  {
    if (fDTClient != null)
    {
      fDTClient.activate();
    }
    else
    {
      MWFocusChain focusChain = MWUtils.getNextFocusLink(this);

      if (focusChain != null)
        focusChain.focusMousePressed(event);
    }
  }

  public void focusSwitch(KeyEvent event)
  {
    // Ctrl held alone sends true to activateNextClient. Any other modifier combination, or none,
    // sends false.
    boolean bHasModifier = false;
    int modifiers = event.getModifiers();


    if ((modifiers & (KeyEvent.CTRL_MASK | KeyEvent.META_MASK | KeyEvent.ALT_MASK)) != 0)
    {
      bHasModifier = modifiers == KeyEvent.CTRL_MASK;

      bHasModifier = bHasModifier || modifiers == KeyEvent.SHIFT_MASK;
    }

    // Page Up and Page Down are always passed up the chain, as is every key when no client exists.
    if (fDTClient != null &&
        event.getKeyCode() != KeyEvent.VK_PAGE_UP &&
        event.getKeyCode() != KeyEvent.VK_PAGE_DOWN)
    {
      if (bHasModifier)
        fDTClient.activateNextClient(true);
      else
        fDTClient.activateNextClient(false);
    }
    else
    {
      MWFocusChain focusChain = MWUtils.getNextFocusLink(this);

      if (focusChain != null)
        focusChain.focusSwitch(event);
    }
  }


  public void setIconImage(Image image)
  {
    // Stored only. It reaches a frame only when realizeStandaloneFrame builds one, not a frame
    // that already exists.
    fIconImage = image;
  }

  public Image getIconImage()
  {
    return fIconImage;
  }


  /*
   * Callbacks from the WindowListener and the ComponentListener in the outer
   * frame.  This enables notification even without any listeners being set
   * for the frame.
   */
  private void closeFrame()
  {
    // The owner is dropped once closeWindow returns 0, so later close requests are not forwarded.
    if (fOwner != null)
      if (fOwner.closeWindow() == 0)
        fOwner = null;
  }

  private void activateFrame(boolean activate)
  {
    fActive = activate;

    if (fOwner != null)
    {
      fOwner.setActive(fActive);
    }
  }

  public boolean isFrameActive()
  {
    // Without a frame, this reflects the last activateFrame or setActive call.
    if (fFrame != null)
      return fFrame.isFrameActive();
    else
      return fActive;
  }
}
