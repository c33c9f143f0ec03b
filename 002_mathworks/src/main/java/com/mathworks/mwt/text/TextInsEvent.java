/*
 * Describes a text insertion by its start and length only. The end position, the inserted text and
 * the line numbers are derived lazily, the text and lines by asking the model, so they reflect the
 * model's state when first read rather than when the event was built. initEvent refills the
 * instance and clears every cache.
 */
package com.mathworks.mwt.text;

/**
 * An internal object which retains much of the information necessary
 * for all TextListeners to respond to an insertion event.
 */
class TextInsEvent extends MWTextEvent {
   
   private int fMinPos=0;
   private int fMaxPos=-1;
   
   private String fText = "";
   
   private int fLength=0;
   private int fMinLine=-1;
   private int fMaxLine=-1;
   
   public TextInsEvent(Object source, int minPos, int length) {
      super(source,1);
      fMinPos = minPos;
      fLength = length;
   }
   
   void initEvent (int minPos, int length) {
       fMinPos = minPos;
       fLength = length;
       fMaxPos = fMinLine = fMaxLine = -1;
       fText = "";
   }
    
   public String getCommandID() {
      throw new IllegalArgumentException("Can't call getCommandID() for insertion event");
   }
   
   public String getText() {
      // An empty string marks text not yet fetched. For example, minPos 4 and length 3 read the
      // model's text from 4 to 7. A zero-length insertion fetches again on each call.
      if (fText.length()==0)
         fText = getModel().getText(getMinPos(), getMaxPos());
      return fText;
   }
   
   public int getMinPos() {
      return fMinPos;
   }

   public int getMaxPos() {
      if (fMaxPos == -1)
         fMaxPos = getMinPos()+getLength();
      return fMaxPos;
   }
   
   public int getLength() {
      return fLength;
   }
   
   public int getMinLine() {
      if (fMinLine == -1)
         fMinLine = getModel().lineFromPos(getMinPos());
      return fMinLine;
   }
   
   public int getMaxLine() {
      if (fMaxLine == -1)
         fMaxLine = getModel().lineFromPos(getMaxPos());
      return fMaxLine;
   }
         
   public boolean isLeftToRight() {
      return true;
   }
         
}
