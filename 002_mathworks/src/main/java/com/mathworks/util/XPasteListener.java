package com.mathworks.util;

/**
 * Receives the text of the X selection when XSelection.getSelection(listener) cannot return it at
 * once.
 */
public interface XPasteListener {
    void pasteSelection(String text);
}
