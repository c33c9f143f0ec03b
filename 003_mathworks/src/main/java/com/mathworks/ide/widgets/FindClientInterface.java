package com.mathworks.ide.widgets;

import java.awt.Frame;

// This interface describes what is needed for the find dialog to work
//with a client.  Note most of these functions are undefined for no
// current client (e.g. its during initialization so they could be referred
// to).  When using a client, call setClient to register it.
public interface FindClientInterface
{
  /**
   * Register for the client's FindParentListener notifications.
   */
  public void addFindParentListener(FindParentListener l);
  public void removeFindParentListener(FindParentListener l);

    public void findForward(FindEvent e);
    public void findBack(FindEvent e);
    public void replace(FindEvent e);
    public void replaceAll(FindEvent e);
    /**
     * The frame the find dialog is shown against.
     */
    public Frame getParentFrame();
    public void bringForward();
}
