/*
 * Forwards quit events from MATLAB to CommandHistory.quit.
 */
package com.mathworks.ide;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

class QuitListener implements MatlabListener
{
    public void matlabEvent (MatlabEvent e)
    {
        // event type 1 is a quit request
        if (e.getEventType() == 1) {
            CommandHistory.quit();
        }
    }
}
