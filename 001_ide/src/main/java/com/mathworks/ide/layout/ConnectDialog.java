/*
 * Opens the connection browser in its own frame at a fixed position and size, wired to a
 * ConnectLooper made for the given layout area, source and target. The looper is created first
 * because ConnectBrowser reads bean information from it and attaches its listeners to it. It is
 * started only after the browser is added, and the window is shown last.
 */
package com.mathworks.ide.layout;

import com.mathworks.ide.layout.lowidgets.LOButton;
import com.mathworks.ide.layout.lowidgets.LOTreeView;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowResizer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// +===============================================+
// | class ConnectDialog                           |
// +===============================================+
class ConnectDialog extends MWFrame {

/**
 * Passes the close request on to the looper instead of disposing the frame here.
 */
static class WindowClosing extends WindowAdapter {
  private ConnectDialog dialog;
  private ConnectLooper fLooper;

  WindowClosing(ConnectDialog _dialog, ConnectLooper looper) {
    dialog   = _dialog;
    dialog   = _dialog;
    fLooper = looper;
  }

  public void windowClosing(WindowEvent e) {
    fLooper.closeWindow();
  }
}

// +===============================================+
// | class ConnectDialog: Constructor              |
// +===============================================+
ConnectDialog(LayoutArea layout, Frame parent, LOControlWrapper source, LOControlWrapper target) {
  super("Connection Browser");

  setLocation(80,80);
  setSize(400, 240);

  // One looper per dialog, shared by the close handler and every browser control.
  ConnectLooper looper = new ConnectLooper(layout, this, source, target);
  addWindowListener(new WindowClosing(this, looper));
  addComponentListener(new MWWindowResizer(350,150,30000,30000));

  add(new ConnectBrowser(looper), BorderLayout.CENTER);

  looper.start();

  setVisible(true);
}

// +===============================================+
// | class ConnectDialog: Test Driver              |
// +===============================================+
static public void main(String[] args)
{
  // Runs the dialog with no layout area, using a tree view as source and a button as target.
  Frame frame = new Frame();

  LOControlWrapper source = new LOControlWrapper(new LOTreeView(), false, 0);
  LOControlWrapper target = new LOControlWrapper(new LOButton(LayoutEditor.sLayoutBundle.getString("button.target")), false, 0);

  ConnectDialog dialog = new ConnectDialog(null, frame, source, target);
}

} // class ConnectDialog
