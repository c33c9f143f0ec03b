/*
 * Builds and shows a resizable frame titled "Connection Browser" that hosts a ConnectBrowser
 * driven by a ConnectLooper. The looper is created first, shared by the window-closing listener
 * and the browser, and started before the frame is made visible.
 */
package com.mathworks.ide.layout;

import com.mathworks.ide.layout.lowidgets.LOButton;
import com.mathworks.ide.layout.lowidgets.LOTreeView;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowResizer;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConnectDialog extends MWFrame
{

    ConnectDialog(LayoutArea layout, Frame target, 
                 LOControlWrapper browser, LOControlWrapper button)
    {
        super("Connection Browser");
        setLocation(80,80);
        setSize(400,240);

        // Hook looper to clean up on close.
        ConnectLooper looper = new ConnectLooper(layout, this, browser, button);
        // The close request only calls the looper's closeWindow; nothing in this class hides or
        // disposes the frame itself.
        addWindowListener(new WindowClosing(this, looper));

        // Constrain window size.
        addComponentListener(new MWWindowResizer(350,150, 30000, 30000));

        // Build browser.
        add(new ConnectBrowser(looper), "Center");

        // Go.
        looper.start();
        setVisible(true);
    }


    static class WindowClosing extends WindowAdapter
    {
        private ConnectDialog fDialog;
        private ConnectLooper fLooper;

        WindowClosing(ConnectDialog dialog, ConnectLooper looper)
        {
            fDialog = dialog;
            fDialog = dialog;
            fLooper = looper;
        }

        public void windowClosing(WindowEvent event)
        {
            fLooper.closeWindow();
        }

    }

    /**
     * Standalone launcher that opens the dialog with no layout area, a bare frame, and freshly
     * built tree-view and button wrappers.
     */
    public static void main(String[] args)
    {
        Frame frame = new Frame();
        LOControlWrapper browser = new LOControlWrapper(new LOTreeView(), false, 0);
        LOControlWrapper button = new LOControlWrapper(new LOButton((LayoutEditor.sLayoutBundle.getString("button.target"))), 
                false, 0);
        new ConnectDialog(null, frame, browser, button);
    }

}
