/*
 * Carries the details of a text deletion for listeners: the caller supplies the deleted range, the
 * removed text, its direction and the last line, while the length and the first line are computed
 * on first request and cached. initEvent lets one instance be refilled for a new deletion,
 * resetting those caches.
 */
package com.mathworks.mwt.text;

class TextDelEvent extends MWTextEvent {
   
   private int fMinPos=0, fMaxPos=0;
   private String fText;
   private boolean fIsLeftToRight;
   private int fLength=-1;
   private int fMinLine=-1;
   private int fMaxLine=0;
   
   public TextDelEvent(Object source, int minPos, int maxPos, boolean leftToRight, String text, int maxLine) {
      super(source,2);
      fMinPos = minPos;
      fMaxPos = maxPos;
      fIsLeftToRight = leftToRight;
      fText=text;
      fMaxLine = maxLine;
   }
           
   void initEvent(int minPos, int maxPos, boolean leftToRight, String text, int maxLine) {
    fText = text;
    fMinPos = minPos;
      fMaxPos = maxPos;
      fIsLeftToRight = leftToRight;
      fMaxLine = maxLine;
      // Both caches return to -1, the "not yet computed" marker; without this, getLength and
      // getMinLine would keep answering for the previous deletion.
      fMinLine = fLength = -1;
   }
   
   /** Deletion events, unlike command events, do not have a command ID. */
   public String getCommandID() {
      throw new IllegalArgumentException("Can't call getCommandID() for deletion event");
   }
   
   public String getText() {
      return fText;
   }
   
   public int getMinPos() {
      return fMinPos;
   }
   
   public int getMaxPos() {
      return fMaxPos;
   }
   
   public int getLength() {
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
      return fMaxLine;
   }
         
   public boolean isLeftToRight() {
      return fIsLeftToRight;
   }
         
}
