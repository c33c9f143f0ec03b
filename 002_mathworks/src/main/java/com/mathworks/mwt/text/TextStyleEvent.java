/*
 * Reports a restyled range to text listeners; it carries no text and no command ID, so both of
 * those getters throw. The length and the line numbers are computed from the stored range on first
 * request and cached, with -1 marking an unset value.
 */
package com.mathworks.mwt.text;

/**
 * An internal object which retains much of the information necessary
 * for all TextListeners to respond to a style change event.
 */
class TextStyleEvent extends MWTextEvent {
   
   private int fMinPos=0;
   private int fMaxPos=0;
   
   private int fLength=-1;
   private int fMinLine=-1;
   private int fMaxLine=-1;
   
   public TextStyleEvent(Object source, int minPos, int maxPos) {
      super(source,3);
      fMinPos = minPos;
      fMaxPos = maxPos;
   }

   public String getCommandID() {
      throw new IllegalArgumentException("Can't call getCommandID() for style event");
   }
   
   public String getText() {
      throw new IllegalArgumentException("Can't call getText() for style event");
   }
   
   public int getMinPos() {
      return fMinPos;
   }

   public int getMaxPos() {
      return fMaxPos;
   }
   
   public int getLength() {
      // Computed once; for example, a range from 10 to 25 yields 15, which is then stored.
      if (fLength == -1)
         fLength = getMaxPos()-getMinPos();
      return fLength;
   }
   
   public int getMinLine() {
      if (fMinLine == -1)
         fMinLine = getModel().lineFromPos(getMinPos());
      return fMinLine;
   }
   
   public int getMaxLine() {
      // The line holding maxPos is taken from the model on the first call only.
      if (fMaxLine == -1)
         fMaxLine = getModel().lineFromPos(getMaxPos());
      return fMaxLine;
   }
         
   public boolean isLeftToRight() {
      return true;
   }
         
}
