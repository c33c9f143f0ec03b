/*
 * Subclass of DTExternalFrame whose constructor only passes its arguments on.
 */
package com.mathworks.mwswing.desktop;

class DTStandaloneFrame extends DTExternalFrame
{
    DTFrame fFrameProxy;
    DTStandaloneFrame(DTViewManager pManager, String pName)
    {
        super(pManager, pName);
    }
}
