package com.mathworks.widgets;

/**
 * An object that the object browser can list: it gives the label the browser shows for it (for
 * a variable its name, for a file its path).
 */
public interface BrowserInfo {
    String getBrowserLabel();
}
