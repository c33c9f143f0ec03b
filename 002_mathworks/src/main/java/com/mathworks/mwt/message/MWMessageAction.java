package com.mathworks.mwt.message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that posts a message of a fixed type to a looper on every action.
 */
public class MWMessageAction implements ActionListener
{
    private MWLooper fLooper;
    private int fType;

    public MWMessageAction(MWLooper looper, int type)
    {
        fLooper = looper;
        fType = type;
    }

    public void actionPerformed(ActionEvent e)
    {
        fLooper.postMessage(fType);
    }
}
