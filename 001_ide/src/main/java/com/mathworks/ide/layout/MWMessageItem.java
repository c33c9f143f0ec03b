package com.mathworks.ide.layout;

import com.mathworks.mwt.message.MWHandler;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Item listener that posts a message of a fixed type to a looper.
 */
class MWMessageItem implements ItemListener
{
   /**
    * With this form the handler and the reply handler stay null and are passed to postMessage as
    * null.
    */
   public MWMessageItem(MWLooper looper, int type)
   {
      // initialize ivars
      fLooper = looper;
      fType = type;
   }

   public MWMessageItem(MWLooper looper, int type, MWHandler handler, MWHandler replyHandler)
   {
      // initialize ivars
      fLooper = looper;
      fType = type;
      fHandler = handler;
      fReplyHandler = replyHandler;
   }

   // called when the item state changes. Makes a MWMessage and
   // posts it via the looper
   public void itemStateChanged(ItemEvent e)
   {
      // A new message is built on every change through makeMessage, so subclasses can override it.
      // The event is not inspected, so selecting and deselecting post the same type.
      fLooper.postMessage(makeMessage(), fHandler, fReplyHandler);
   }

   // hook for subclasses to customize their messages
   public MWMessage makeMessage()
   {
      return new MWMessage(fType);
   }


   // ivars
   private MWLooper  fLooper;
   private int       fType;
   private MWHandler fHandler;
   private MWHandler fReplyHandler;
}
