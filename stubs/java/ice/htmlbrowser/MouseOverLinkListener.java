/*
 * Stand-in for ice.htmlbrowser.MouseOverLinkListener of the commercial HTML browser component
 * (ICEbrowser), which cannot be had: the listener told about the link under the mouse and about
 * clicked links.
 */
package ice.htmlbrowser;

import java.util.EventListener;

public interface MouseOverLinkListener extends EventListener
{
    public void mouseOverLinkEntered(MouseOverLinkEvent e);

    public void mouseOverLinkExited(MouseOverLinkEvent e);

    public void mouseOverLinkMoved(MouseOverLinkEvent e);

    public void mouseOverLinkClicked(MouseOverLinkEvent e);
}
