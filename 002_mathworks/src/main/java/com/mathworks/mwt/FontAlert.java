/*
 * A thread whose run builds an MWAlert over the stored frame with the stored title and message,
 * passing 1 as its last argument.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.dialog.MWAlert;

import java.awt.Frame;

class FontAlert extends Thread
{

  public FontAlert(Frame fr, String text, String msg)
  {
    fFrame = fr;
    fTitle = text;
    fMessage = msg;
  }

  public void run()
  {
    new MWAlert(fFrame,
        fTitle,
        fMessage,
        1);
  }

  String fTitle;
  String fMessage;
  Frame fFrame;
}
