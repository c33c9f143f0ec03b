/*
 * Collapses each auto-collapsing floater listed by the container's MWBorderLayout and notifies
 * that floater's owner. Containers that are not a Container with an MWBorderLayout are left
 * untouched.
 */
package com.mathworks.mwt.floater;

import com.mathworks.mwt.MWBorderLayout;

import java.awt.Container;
import java.util.Vector;

public class FloaterContainerSupport
{
    public static void hideFloaters(final FloaterContainer fc, FloaterOwner fo)
    {
        Floater fl;

        if(fc instanceof Container && ((Container)fc).getLayout() instanceof MWBorderLayout) {
            Container c = (Container)fc;
            Vector floaters = ((MWBorderLayout)c.getLayout()).getFloaters();
            for (int i = 0; i < floaters.size(); i++)
                if (floaters.elementAt(i) instanceof Floater) {
                    fl = (Floater)floaters.elementAt(i);
                    if (fl.getAutoCollapse()) {
                        // A null owner collapses all; otherwise only floaters owned by another
                        // object, compared by reference.
                        if (fo == null || (fl.getFloaterOwner() != fo)) {
                            fl.collapse();
                            if (fl.getFloaterOwner() != null)
                                fl.getFloaterOwner().floaterAutoCollapsed(fl);
                        }
                    }
                }
        }
    }
};
