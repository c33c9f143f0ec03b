/*
 * Wraps a String array as a Transferable under DragItem.STRINGS_FLAVOR only. getTransferData
 * returns the array reference it was given for that flavor, and null instead of throwing for any
 * other.
 */
package com.mathworks.mwt.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A transferable object representing a set of individual Strings to
 * be drag-n-drop'ed.
 */

public class StringsSelection implements Transferable {
  private DataFlavor[] fLavors = { DragItem.STRINGS_FLAVOR };
  private String fStrings[];

  public StringsSelection (String strings[]) {
    fStrings = strings;
  }

  public synchronized DataFlavor[] getTransferDataFlavors() {
    return fLavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(fLavors[0]);
  }

  public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (flavor.equals(fLavors[0])) {
      return (Object)fStrings;
    }
    return null;
  }
}
