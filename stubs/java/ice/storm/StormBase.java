/*
 * Stand-in for ice.storm.StormBase, the core of the commercial HTML browser component
 * (ICEstorm), which cannot be had. Only the members the program calls. Pages are shown in named
 * viewports; each viewport is an ice.htmlbrowser.Browser stand-in (a javax.swing.JEditorPane with
 * back/forward history, link events and text search) placed in the container given for it.
 * A clicked link goes to mouseOverLinkClicked with the viewport as its target frame; by default
 * the viewport follows it, and a subclass may handle it otherwise.
 */
package ice.storm;

import ice.htmlbrowser.Browser;
import ice.htmlbrowser.MouseOverLinkEvent;
import ice.htmlbrowser.MouseOverLinkListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class StormBase implements MouseOverLinkListener
{
    private Hashtable fViewports = new Hashtable();
    private Container fDefaultContainer;
    private Font fFont;

    public StormBase()
    {
    }

    /** Viewports named later (in renderContent) are placed in this container. */
    public void setContainer(Container container)
    {
        fDefaultContainer = container;
    }

    public void setContainer(Container container, String viewportName)
    {
        fDefaultContainer = container;
        viewport(viewportName);
    }

    private Browser viewport(String name)
    {
        Browser b = (Browser) fViewports.get(name);
        if (b == null)
        {
            b = new Browser();
            b.removeMouseOverLinkListener(b);
            b.addMouseOverLinkListener(new ViewportLinks(name));
            if (fFont != null)
                b.setProportionalFont(fFont);
            fViewports.put(name, b);
            final Container c = fDefaultContainer;
            if (c != null)
            {
                // Mouse events of the page reach the container's listeners.
                b.addMouseListener(new MouseListener() {
                    public void mousePressed(MouseEvent e) { redispatch(c, e); }
                    public void mouseReleased(MouseEvent e) { redispatch(c, e); }
                    public void mouseClicked(MouseEvent e) { redispatch(c, e); }
                    public void mouseEntered(MouseEvent e) { }
                    public void mouseExited(MouseEvent e) { }
                });
                if (c.getLayout() instanceof BorderLayout)
                    c.add(b, BorderLayout.CENTER);
                else
                    c.add(b);
                c.validate();
            }
        }
        return b;
    }

    private static void redispatch(Container c, MouseEvent e)
    {
        c.dispatchEvent(SwingUtilities.convertMouseEvent((java.awt.Component) e.getSource(), e, c));
    }

    /** Shows url in the viewport; when content is given, that HTML is shown as the page of url. */
    public void renderContent(String url, String content, String viewportName)
    {
        if (content == null)
            viewport(viewportName).gotoLocation(url);
        else
            viewport(viewportName).gotoText(url, content);
    }

    public void goBack(String viewportName)
    {
        viewport(viewportName).goBack();
    }

    public void goForward(String viewportName)
    {
        viewport(viewportName).goForward();
    }

    public String getLocation(String viewportName)
    {
        return viewport(viewportName).getCurrentLocation();
    }

    public Vector getBackHistory(String viewportName)
    {
        return viewport(viewportName).getBackHistory();
    }

    public Vector getForwardHistory(String viewportName)
    {
        return viewport(viewportName).getForwardHistory();
    }

    public String getSelectedText(String viewportName)
    {
        return viewport(viewportName).getSelectedText(true);
    }

    /** See ice.htmlbrowser.Browser.search: offset of the match after start, or -1. */
    public int search(int start, String text, boolean ignoreCase, String viewportName)
    {
        return viewport(viewportName).search(start, text, ignoreCase);
    }

    public void print(PrintJob job, String viewportName)
    {
        viewport(viewportName).printDoc(job, false);
    }

    public void scroll(int pixels, String viewportName)
    {
        Browser b = viewport(viewportName);
        Point p = b.getScrollPosition();
        b.setScrollPosition(p.x, p.y + pixels);
    }

    public void setFont(Font font)
    {
        fFont = font;
        java.util.Enumeration e = fViewports.elements();
        while (e.hasMoreElements())
            ((Browser) e.nextElement()).setProportionalFont(font);
    }

    public void mouseOverLinkEntered(MouseOverLinkEvent e)
    {
    }

    public void mouseOverLinkExited(MouseOverLinkEvent e)
    {
    }

    public void mouseOverLinkMoved(MouseOverLinkEvent e)
    {
    }

    /** Follows the link in the viewport named by the event's target frame. */
    public void mouseOverLinkClicked(MouseOverLinkEvent e)
    {
        renderContent(e.getLink(), null, e.getTargetFrame());
    }

    /** Hands a viewport's link events to this object, naming the viewport as the target frame. */
    private class ViewportLinks implements MouseOverLinkListener
    {
        private String fName;

        ViewportLinks(String name)
        {
            fName = name;
        }

        private MouseOverLinkEvent named(MouseOverLinkEvent e)
        {
            return new MouseOverLinkEvent(StormBase.this, e.getLink(), fName, e.getOutputString());
        }

        public void mouseOverLinkEntered(MouseOverLinkEvent e) { StormBase.this.mouseOverLinkEntered(named(e)); }

        public void mouseOverLinkExited(MouseOverLinkEvent e) { StormBase.this.mouseOverLinkExited(named(e)); }

        public void mouseOverLinkMoved(MouseOverLinkEvent e) { StormBase.this.mouseOverLinkMoved(named(e)); }

        public void mouseOverLinkClicked(MouseOverLinkEvent e) { StormBase.this.mouseOverLinkClicked(named(e)); }
    }
}
