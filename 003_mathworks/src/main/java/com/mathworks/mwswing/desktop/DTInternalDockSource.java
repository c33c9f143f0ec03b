package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWUtils;

import java.awt.Dimension;
import java.awt.Point;

class DTInternalDockSource extends DTDockSource
{
  DTClientFrame fdtcf;


  DTInternalDockSource(DTClientFrame dtcf)
  {
    fdtcf        = dtcf;
    // The container comes from the client frame being dragged.
    fDTContainer = fdtcf.getDTContainer();
  }

  public Dimension getSize()
  {
    return fdtcf.getSize();
  }

  Point getOutlineLocation()
  {
    Point pos;


    // The frame's location is relative to its parent. It is mapped into fDTContainer's
    // coordinates, where the outline is drawn.
    pos = MWUtils.mapFromComponentToComponent(fdtcf.getLocation(),
                                              fdtcf.getParent(),
                                              fDTContainer);

    return pos;
  }


  boolean rejectDockTarget(DTDockTarget dtdt)
  {
    /*
     * We can't drop on ourselves - reject only our own frame.
     */
    if (dtdt != fdtcf)
      return false;
    else
      return true;
  }


  boolean isDragHotspot(int x, int y)
  {
    /*
     * Only hit-test code 9 counts as a drag hotspot.
     */
    if (fdtcf.HitTest(x, y, 0.0f) != 9)
      return false;
    else
      return true;
  }


  void dockClients(DTDockTarget dtdt, int x, int y, int id, Dimension dimSize)
  {
    /*
     * Whatever client is active, we undock it and dock it at the drop target.
     */
    DTClient dtc = fdtcf.getActiveClient();

    if (dtc != null)
    {
      /*
       * We don't want the container to auto-destruct.
       */
      dtc.undock(false);

      dtdt.dockClient(dtc, x, y, id, dimSize);

      // The moved client is activated after docking, so it keeps focus at its new place.
      dtc.activate();
    }
  }
}
