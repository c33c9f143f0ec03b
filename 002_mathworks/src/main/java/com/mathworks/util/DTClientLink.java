package com.mathworks.util;

/**
 * The desktop client that a docked frame proxy (mwt.MWFrameProxy) works through: the proxy
 * forwards its title, status, activation, showing and closing to it. The desktop's DTClient is one.
 */
public interface DTClientLink {
    void setTitle(String title);

    void setStatusText(String text);

    /** The status bar (an mwt.MWStatusBar) the client's frame should show. */
    void setStatusBar(Object statusBar);

    void activate();

    void setActive(boolean active);

    void activateNextClient(boolean forward);

    /** Shows the client without making it the active one. */
    void show();

    void restore(boolean activate);

    void destroyAndRemove();
}
