/*
 * Stand-in for ice.htmlbrowser.Browser, the commercial HTML browser component (ICEbrowser), which
 * cannot be had. Only the members the program calls. The page is rendered by a
 * javax.swing.JEditorPane; the browser keeps a back/forward history, tells MouseOverLinkListeners
 * about the link under the mouse and about clicked links (the browser is one of them itself and
 * follows the links clicked), and searches the page text. Pages load synchronously.
 * gotoText is the one member the real component lacks: ice.storm.StormBase shows HTML text under a
 * location through it.
 */
package ice.htmlbrowser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class Browser extends Container implements MouseOverLinkListener
{
    private JEditorPane fPane;
    private JScrollPane fScroll;
    private HTMLEditorKit fKit = new HTMLEditorKit();
    private Page fCurrent;
    private Vector fBack = new Vector();
    private Vector fForward = new Vector();
    private Vector fListeners = new Vector();
    private String fCurrentFrame = "_top";
    private Font fProportionalFont = new Font("SansSerif", Font.PLAIN, 12);
    private Font fFixedFont = new Font("Monospaced", Font.PLAIN, 12);

    /** One page of the history: a location, or HTML text shown under a location. */
    private static class Page
    {
        String location;
        String text;
        boolean fromText;

        Page(String location, String text, boolean fromText)
        {
            this.location = location;
            this.text = text;
            this.fromText = fromText;
        }
    }

    public Browser()
    {
        setLayout(new BorderLayout());
        fPane = new JEditorPane();
        fPane.setEditable(false);
        fPane.setEditorKit(fKit);
        fPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        fPane.setFont(fProportionalFont);
        fPane.addHyperlinkListener(new LinkListener());
        // Mouse events of the page reach the listeners of this component.
        MouseAdapter forward = new MouseAdapter() {
            public void mousePressed(MouseEvent e) { redispatch(e); }
            public void mouseReleased(MouseEvent e) { redispatch(e); }
            public void mouseClicked(MouseEvent e) { redispatch(e); }
        };
        fPane.addMouseListener(forward);
        fScroll = new JScrollPane(fPane);
        add(fScroll, BorderLayout.CENTER);
        addMouseOverLinkListener(this);
    }

    private void redispatch(MouseEvent e)
    {
        if (getMouseListeners().length > 0)
            dispatchEvent(SwingUtilities.convertMouseEvent(fPane, e, this));
    }

    // Navigation

    public void gotoLocation(String location)
    {
        gotoLocation(location, null, null);
    }

    /**
     * Frames are not supported: every target is the one page. outputString is not needed either,
     * since the title comes from the page.
     */
    public void gotoLocation(String location, String targetFrame, String outputString)
    {
        push(new Page(resolve(location), null, false));
    }

    /** Shows HTML text as the page of the given location (no real counterpart, see above). */
    public void gotoText(String location, String html)
    {
        push(new Page(location, html, true));
    }

    private void push(Page page)
    {
        if (fCurrent != null)
            fBack.addElement(fCurrent);
        fForward.removeAllElements();
        fCurrent = page;
        show(page);
    }

    public void goBack()
    {
        if (fBack.size() > 0)
        {
            fForward.insertElementAt(fCurrent, 0);
            fCurrent = (Page) fBack.lastElement();
            fBack.removeElementAt(fBack.size() - 1);
            show(fCurrent);
        }
    }

    public void goForward()
    {
        if (fForward.size() > 0)
        {
            fBack.addElement(fCurrent);
            fCurrent = (Page) fForward.firstElement();
            fForward.removeElementAt(0);
            show(fCurrent);
        }
    }

    public void reload()
    {
        if (fCurrent != null)
        {
            if (!fCurrent.fromText)
                fCurrent.text = null;
            show(fCurrent);
        }
    }

    public Vector getBackHistory()
    {
        return locations(fBack);
    }

    public Vector getForwardHistory()
    {
        return locations(fForward);
    }

    private static Vector locations(Vector pages)
    {
        Vector v = new Vector();
        for (int i = 0; i < pages.size(); i++)
            v.addElement(((Page) pages.elementAt(i)).location);
        return v;
    }

    public String getCurrentLocation()
    {
        return (fCurrent == null || fCurrent.location == null) ? "" : fCurrent.location;
    }

    public Reader getHTMLSource()
    {
        return new StringReader((fCurrent == null || fCurrent.text == null) ? "" : fCurrent.text);
    }

    // Writing a page from text

    public void setCurrentFrame(String frame)
    {
        fCurrentFrame = frame;
    }

    public void htmlClear()
    {
        push(new Page(null, "", true));
    }

    public void htmlAppend(String html)
    {
        if (fCurrent == null || !fCurrent.fromText)
            htmlClear();
        fCurrent.text = fCurrent.text + html;
        show(fCurrent);
    }

    /** Pages load synchronously, so there is nothing to wait for. */
    public void htmlWait(boolean wait)
    {
    }

    // Rendering

    private String resolve(String location)
    {
        if (location == null)
            return "";
        try
        {
            URL base = (fCurrent != null && fCurrent.location != null && !fCurrent.fromText) ? new URL(fCurrent.location) : null;
            return new URL(base, location).toExternalForm();
        }
        catch (Exception e)
        {
            return location;
        }
    }

    private void show(Page page)
    {
        URL url = null;
        String ref = null;
        try
        {
            url = new URL(page.location);
            ref = url.getRef();
        }
        catch (Exception e)
        {
        }
        if (page.text == null)
            page.text = read(url, page.location);

        HTMLDocument doc = (HTMLDocument) fKit.createDefaultDocument();
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        if (url != null)
            doc.setBase(url);
        try
        {
            fKit.read(new StringReader(page.text), doc, 0);
        }
        catch (Exception e)
        {
        }
        fPane.setDocument(doc);
        fPane.setCaretPosition(0);
        final String anchor = ref;
        if (anchor != null)
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { fPane.scrollToReference(anchor); }
            });
        }
    }

    private static String read(URL url, String location)
    {
        if (url == null)
            return "<html><body>Cannot open " + location + "</body></html>";
        try
        {
            InputStream in = url.openStream();
            Reader r = new InputStreamReader(in, "ISO-8859-1");
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[8192];
            int n;
            while ((n = r.read(buf)) > 0)
                sb.append(buf, 0, n);
            r.close();
            return sb.toString();
        }
        catch (Exception e)
        {
            return "<html><body>Cannot open " + location + "</body></html>";
        }
    }

    // Selection, search, printing, scrolling, fonts

    public String getSelectedText(boolean preserveLineBreaks)
    {
        String s = fPane.getSelectedText();
        return s == null ? "" : s;
    }

    /**
     * Looks for text after the offset start (from the top when start is -1), selects it and
     * returns its offset, or -1 when it is not found.
     */
    public int search(int start, String text, boolean ignoreCase)
    {
        Document doc = fPane.getDocument();
        String content;
        try
        {
            content = doc.getText(0, doc.getLength());
        }
        catch (BadLocationException e)
        {
            return -1;
        }
        if (ignoreCase)
        {
            content = content.toLowerCase();
            text = text.toLowerCase();
        }
        int found = content.indexOf(text, start < 0 ? 0 : start + 1);
        if (found != -1)
        {
            fPane.select(found, found + text.length());
            fPane.getCaret().setSelectionVisible(true);
            try
            {
                Rectangle r = fPane.modelToView(found);
                if (r != null)
                    fPane.scrollRectToVisible(r);
            }
            catch (BadLocationException e)
            {
            }
        }
        return found;
    }

    public void printDoc(PrintJob job, boolean showDialog)
    {
        if (job == null)
            return;
        Graphics g = job.getGraphics();
        if (g != null)
        {
            fPane.print(g);
            g.dispose();
        }
        job.end();
    }

    public Point getScrollPosition()
    {
        return fScroll.getViewport().getViewPosition();
    }

    public void setScrollPosition(int x, int y)
    {
        fScroll.getViewport().setViewPosition(new Point(Math.max(x, 0), Math.max(y, 0)));
    }

    public void setProportionalFont(Font font)
    {
        if (font != null)
        {
            fProportionalFont = font;
            fPane.setFont(font);
        }
    }

    public Font getProportionalFont()
    {
        return fProportionalFont;
    }

    public void setFixedFont(Font font)
    {
        if (font != null)
        {
            fFixedFont = font;
            fKit.getStyleSheet().addRule("pre, code, tt { font-family: " + font.getFamily() + "; }");
        }
    }

    public Font getFixedFont()
    {
        return fFixedFont;
    }

    // Link events

    public void addMouseOverLinkListener(MouseOverLinkListener l)
    {
        if (!fListeners.contains(l))
            fListeners.addElement(l);
    }

    public void removeMouseOverLinkListener(MouseOverLinkListener l)
    {
        fListeners.removeElement(l);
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

    /** The browser's own listener follows the link. */
    public void mouseOverLinkClicked(MouseOverLinkEvent e)
    {
        gotoLocation(e.getLink());
    }

    private class LinkListener implements HyperlinkListener
    {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            // Links of unknown protocols (matlab:, mailto:) have no URL, only their text.
            String link = e.getURL() != null ? e.getURL().toExternalForm() : e.getDescription();
            MouseOverLinkEvent ev = new MouseOverLinkEvent(Browser.this, link, fCurrentFrame, link);
            Vector listeners = (Vector) fListeners.clone();
            for (int i = 0; i < listeners.size(); i++)
            {
                MouseOverLinkListener l = (MouseOverLinkListener) listeners.elementAt(i);
                if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
                    l.mouseOverLinkEntered(ev);
                else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
                    l.mouseOverLinkExited(ev);
                else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    l.mouseOverLinkClicked(ev);
            }
        }
    }
}
