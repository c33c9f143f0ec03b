/*
 * Dock source for a DTClientFrame: it reports the frame's size and its location mapped into the
 * frame's DTContainer for the drag outline, and it accepts every dock target.
 */
package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

class DTTabDockSource extends DTDockSource
{
	DTClientFrame fdtcf;

	DTTabDockSource(DTClientFrame pDTClientFrame)
	{
		fdtcf = pDTClientFrame;
		fDTContainer = fdtcf.getDTContainer();
	}

	Point getOutlineLocation()
	{
		// map the frame's location into fDTContainer's coordinates
		final Component current = (Component) fdtcf;
		return MWUtils.mapFromComponentToComponent(current.getLocation(), current.getParent(), fDTContainer);
	}

	public Dimension getSize()
	{
		return ((Component) fdtcf).getSize();
	}

	boolean rejectDockTarget(DTDockTarget pDockTarget)
	{
		return false;
	}

	void dockClients(DTDockTarget pDockTarget, int pDock, int pPackageReason, int pColumn, Dimension pSize) {
		// With no active client, nothing moves; otherwise the client is undocked first, then
		// docked at the target and reactivated.
		DTClient activeClient = fdtcf.getActiveClient();
		if (activeClient != null) {
			activeClient.undock(false);
			pDockTarget.dockClient(activeClient, pDock, pPackageReason, pColumn, pSize);
			activeClient.activate();
		}
	}
}
