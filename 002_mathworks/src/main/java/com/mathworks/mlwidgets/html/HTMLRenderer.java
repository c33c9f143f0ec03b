/*
 * Wraps one of two ICE browser versions in a MATLAB-styled panel and adds navigation history, page
 * titles, search, PDF launching and evaluation of matlab: links on top of it. A request to show a
 * location passes through getCanonicalUrl into a SetLocationThread, whose queued event probes the
 * address, drives the browser, records history and notifies the page-changed listener. Failed
 * loads and synthetic pages are shown through setHtmlText under "linkerr:" or "matlab:" locations,
 * which goBack, goForward and reload recognise and replay themselves. The preference read in the
 * constructor fixes which browser field is used for the renderer's whole life, and most 4.x-only
 * features do nothing under 5.x.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import ice.htmlbrowser.MouseOverLinkEvent;
import ice.htmlbrowser.MouseOverLinkListener;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Class HTMLRenderer. This is HTML renderer that MATLAB uses. This class
 * just handles finding the matlab instance, the MATLAB folder, etc and look
 * and feel hacks (like making the html renderer look like any MATLAB window).
 */
public class HTMLRenderer extends MWPanel implements MWCommandTarget
{
    /**
     * Package prefix of the resource bundles; sRes below loads the renderer's localized strings
     * from it when the class is loaded.
     */
    static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
    static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR
                                                                + "RES_HTMLRenderer");

    /**
     * Exactly one of fIceBrowser and fIceBrowser50 is created, chosen by fUse50 in the
     * constructor; the other stays null.
     */
    private MyHTMLBrowser fIceBrowser; // Ice Browser 4.x
    private ICEBrowser5Wrapper fIceBrowser50;
    private MWCommandCenter fCenter;
    /**
     * Location of the page on display as recorded by the last load, setHtmlText or history step,
     * which may be a "matlab:" or "linkerr:" pseudo-location rather than a real URL.
     */
    private String fCurrentFilename = "";
    /**
     * Canonical URL of the last requested page; link clicks compare its scheme to decide whether a
     * matlab: link needs the security dialog.
     */
    private String fCurrentCanonicalUrl = "";
    /**
     * Position returned by the last search, fed back into the next search so it continues from
     * there; -1 means start from the top.
     */
    private int fPrevSearch = -1;
    private String fPrevSearchString;
    /**
     * True when the HelpIceBrowserVersion preference is 5; decides which browser every delegating
     * method talks to.
     */
    private boolean fUse50 = false;
    private Matlab fMatlab = new Matlab();
    private MWCanvas fIceCanvas;
    /**
     * History of locations for the 4.x browser; fBackForwardPointer indexes the current entry,
     * with -1 meaning the list is empty.
     */
    private Vector fBackForwardVector = new Vector();
    private int fBackForwardPointer = -1;
    /**
     * Cleared by goBack and goForward so the page they reload is not pushed onto the history
     * again; addToBackForwardList sets it back to true the next time it runs.
     */
    private boolean fAddToBackForwardList = true;
    /**
     * The most recent loading thread; setCurrentLocation and reload stop and join it before going
     * on, so two loads never overlap.
     */
    private SetLocationThread fSetLocationThread;
    /**
     * Set once the user accepts the security dialog for a matlab: link on a non-local page; later
     * clicks skip the dialog for the life of this renderer.
     */
    private boolean fMatlabProtocolOK = false;
    /**
     * Only one listener is kept; a second call to addPageChangedListener replaces the first.
     */
    private ActionListener fPageChangedListener;
    private static String sAlertTitleName = sRes.getString("alert.alert_title");

    // Shows the renderer in a standalone frame.
    public static void main(String[] args)
    {
        // Opens the renderer on a fixed web address in an 800 by 600 frame; MWWindowActivater is
        // attached so the frame takes part in window activation.
        MWFrame frame = new MWFrame();
        frame.setLayout(new BorderLayout());
        frame.add(new HTMLRenderer("http://www.vendor.example"), BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocation(20, 40);
        frame.setVisible(true);
        frame.setTitle("HTML Renderer");
        frame.addWindowListener(new MWWindowActivater(frame));
    }

    public HTMLRenderer()
    {
        this(null, null); // Just call the overloaded constructor.
    }

    public HTMLRenderer(String initialLocation)
    {
        this(initialLocation, null);
    }

    public HTMLRenderer(MWCommandCenter center)
    {
        this(null, center);
    }

    public HTMLRenderer(String initialLocation, MWCommandCenter center)
    {
        // Builds the panel: a command center, one browser chosen by preference, a hidden canvas,
        // and an optional first page that is loaded last, once the browser exists.
        setLayout(new BorderLayout());
        fCenter = center;

        // Without a shared command center the renderer makes its own, with itself as target, so
        // doCommand still receives the enabled actions.
        if (fCenter == null)
        {
            fCenter = new MWCommandCenter(this);
        }

        // This property determines which browser is used.
        if (Prefs.getIntegerPref("HelpIceBrowserVersion", 4) == 5)
        {
            // Any preference value other than 5, including the default 4, keeps the 4.x browser.
            fUse50 = true;
        }

        //Start the appropriate browser.
        if (fUse50)
        {
            // The 5.x wrapper draws into a panel supplied to it, and that panel fills the
            // renderer.
            MWPanel panel = new MWPanel(new BorderLayout());
            fIceBrowser50 = new ICEBrowser5Wrapper(panel, fCenter);
            add(panel, BorderLayout.CENTER);
        }
        else
        {
            fIceBrowser = new MyHTMLBrowser(this, fCenter);
            // The 4.x browser's own mouse-over handling is swapped for MyMouseOverLinkListener so
            // link clicks go through this class, and mouse presses are forwarded to the hidden
            // canvas for its popup menu.
            fIceBrowser.removeMouseOverLinkListener(fIceBrowser); // Remove the
            // standard
            // listener
            fIceBrowser.addMouseOverLinkListener(new MyMouseOverLinkListener());
            fIceBrowser.addMouseListener(new MyMouseListener()); // To display

            // canvas to allow
            // the Edit Window
            // menu to be
            // displayed when
            // pressed.
            add(fIceBrowser, BorderLayout.CENTER);
        }

        // The canvas is not visible. It is merely here so that the popup shows
        // up.
        fIceCanvas = new MWCanvas(0, 0);
        // A zero-size canvas docked at the bottom; MyMouseListener forwards presses to it so its
        // popup appears over the browser.
        add(fIceCanvas, BorderLayout.SOUTH);

        // Loading goes through setCurrentLocation, so the first page is fetched on a separate
        // thread after construction has finished.
        if (initialLocation != null)
        {
            setCurrentLocation(initialLocation);
        }
    }

    /**
     * Sets the proportional font for this viewer
     */
    public void setProportionalFont(Font font)
    {
        if ( !fUse50)
        {
            fIceBrowser.setProportionalFont(font);
        }
    }

    /**
     * Sets the fixed font for this viewer.
     */
    public void setFixedFont(Font font)
    {
        if ( !fUse50)
        {
            fIceBrowser.setFixedFont(font);
        }
    }

    /**
     * Add a listener to listen for changed pages. The commandString in the
     * ActionEvent will be the URL or URL string of the new page.
     */
    public void addPageChangedListener(ActionListener listener)
    {
        fPageChangedListener = listener;
    }

    /**
     * Get current page title.
     */
    public String getCurrentPageTitle()
    {
        if ( !fUse50)
        {
            // Re-reads the 4.x browser's HTML source and parses title comments from it; under 5.x
            // the current location is returned as the title.
            BufferedReader reader = new BufferedReader(fIceBrowser
                                                           .getHTMLSource());
            if (reader != null)
            {
                return getPageTitle(reader, fCurrentFilename);
            }
        }
        return fCurrentFilename;
    }

    /**
     * Same as the public overload but names the page by the given url instead of fCurrentFilename
     * when no title is found.
     */
    private String getCurrentPageTitle(String url)
    {
        if ( !fUse50)
        {
            BufferedReader reader = new BufferedReader(fIceBrowser
                                                           .getHTMLSource());
            if (reader != null)
            {
                return getPageTitle(reader, url);
            }
        }
        return url;
    }

    /**
     * Get page title from the given location. This method is useful when we
     * want to find the page title before opening the file
     */
    public String getPageTitle(String location)
    {
        String filename = getFilenameFromURL(location);
        File file = new File(filename);
        if (file.exists())
        {
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                if (reader != null)
                {
                    return getPageTitle(reader, filename);
                }
            }
            catch (FileNotFoundException e)
            {
            }
        }
        return filename;
    }

    /**
     * Get the page title from a URL, given the page source file. If the page
     * headers cannot be read, we simply return the page name
     */
    private String getPageTitle(BufferedReader reader, String url)
    {
        // A leading "file:" is dropped so the fallback title is a plain path; "file:" alone, five
        // characters, is kept as it is.
        if (url.startsWith("file:") && url.length() > 5)
        {
            url = url.substring(5);
        }
        String pageTitle = url;
        String line;
        String docName = "";
        String chunkName = "";
        String chapName = "";

        if (reader != null)
        {
            try
            {
                // Scans line by line, trimmed, and stops at the first title line or at the
                // CHAPNAME comment; DOCNAME and CHUNKNAME must therefore come before either of
                // these to be seen.
                while ((line = reader.readLine()) != null)
                {
                    line = line.trim();
                    // The match ignores case but only sees a title tag that starts a line; a title
                    // not closed on the same line leaves the url as the title.
                    if (line.toLowerCase().startsWith("<title>"))
                    {
                        int endTitle = line.toLowerCase().indexOf("</title>");
                        if (endTitle != -1)
                        {
                            // Seven is the length of "<title>", so the text between the tags is
                            // taken.
                            pageTitle = line.substring(7, endTitle);
                        }
                        break;
                    }
                    else if (line.startsWith("<!-- DOCNAME:"))
                    {
                        // The numbers 13, 15 and 14 are the lengths of the comment markers, so
                        // HTMLUtils.getCommentValue reads from just after each marker.
                        docName = HTMLUtils.getCommentValue(line, 13);
                    }
                    else if (line.startsWith("<!-- CHUNKNAME:"))
                    {
                        chunkName = HTMLUtils.getCommentValue(line, 15);
                    }
                    else if (line.startsWith("<!-- CHAPNAME:"))
                    {
                        chapName = HTMLUtils.getCommentValue(line, 14);
                        break;
                    }
                }
                reader.close();
            }
            catch (Exception e)
            {
                // A read error or null pointer returns the url-based title at once, skipping the
                // composition below; any other exception falls through and the names gathered so
                // far are still used.
                if (e instanceof IOException || e instanceof NullPointerException)
                {
                    return pageTitle;
                }
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // A DOCNAME comment overrides the HTML title: docName "Guide", chapName "Intro" and
        // chunkName "Setup" give "Guide: Intro: Setup", while a chapter equal to the document name
        // or a chunk equal to the chapter is left out.
        if ( !docName.equals(""))
        {
            String chunk = "";
            String chap = "";
            if ( !chunkName.equals(chapName) && !chunkName.equals(""))
            {
                chunk = ": " + chunkName;
            }
            if ( !chapName.equals(docName) && !chapName.equals(""))
            {
                chap = ": " + chapName;
            }
            pageTitle = docName + chap + chunk;
        }
        else if (pageTitle.trim().equals(""))
        {
            // An empty or blank title falls back to the url.
            pageTitle = url;
        }
        return pageTitle;
    }

    /**
     * Gets the canonical URL of the document. Watch out this could be a url to
     * a file that does not exist.
     */
    public String getCurrentLocation()
    {
        // Canonical form as reported by the active browser, not the fCurrentFilename field.
        if (fUse50)
            return fIceBrowser50.getCurrentLocation();
        else
            return fIceBrowser.getCurrentLocation();
    }

    /**
     * Returns the current location with the file://localhost or file: prefix
     * stripped off.
     */
    public String getCurrentFilename()
    {
        // Only the prefix is removed; any "#anchor" stays, unlike getFilenameFromURL.
        return stripOffLocalhost(getCurrentLocation());
    }

    public void doCommand(int action)
    {
        // Disabled commands are ignored, so command-center state set by addToBackForwardList and
        // enableDisableEvents gates every action here.
        if (fCenter.getCommandEnabled(action))
        {
            switch (action)
            {
            case 1: // back
                goBack();
                break;
            case 2: // forward
                goForward();
                break;
            case 3: // reload
                reload();
                break;
            case 4: // evaluate selection
                doEvalSelection();
                break;
            case 5: // open selection
                doOpenSelection();
                break;
            case 6: // help on selection
                doHelpOnSelection();
                break;
            case 910: // copy
                doCopy();
                break;
            case 550: // print
                doPrint();
                break;
            default:
                break;
            }
        }
    }

    public void doPrint()
    {
        if ( !fUse50)
        {
            fIceBrowser.doPrint();
        }
    }

    public void viewSource()
    {
        // Opens the file behind the current page in the MATLAB editor with an "edit '...';"
        // command; the name passes through StringUtils.quoteSingleQuotes before it is wrapped in
        // single quotes.
        String filename = getFilenameFromURL(fCurrentFilename);
        if (fMatlab != null)
        {
            fMatlab.evalConsoleOutput("edit '" + StringUtils.quoteSingleQuotes(filename) + "';");
        }
    }

    /**
     * converts a URL to a filename. This means it will strip off the
     * file://localhost (if it is a file) and any anchor after .html or .htm.
     */
    private String getFilenameFromURL(String urlName)
    {
        String s = stripOffLocalhost(urlName);
        // Only an anchor right after "html" or "htm" is removed; other anchors are left in place.
        int pos = s.indexOf("html#");
        if (pos != -1)
        {
            s = s.substring(0, pos + 4);
        }
        else
        {
            pos = s.indexOf("htm#");
            if (pos != -1)
                s = s.substring(0, pos + 3);
        }
        return s;
    }

    /**
     * Converts a filename to canonical form.
     */
    public String getCanonicalUrl(String url)
    {
        String s = new String(url);
        if (url.startsWith("file:") && url.length() > 5)
        {
            url = url.substring(5);
        }
        if ( !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp")
             && !url.startsWith("mailto:") && !url.startsWith("news")
             && !s.startsWith("file://localhost"))
        {
            String divider = "";
            // Anything already starting with two slashes or two backslashes (network paths) is
            // joined without the extra divider.
            if ( !(url.startsWith("//") || url.startsWith("\\\\")))
            {
                divider = "//";
            }
            s = new String(sPrefix + divider + url);
        }
        // Backslashes are replaced in every case, including web addresses.
        return s.replace('\\', '/');
    }

    public void setCurrentLocation(String filenameOrUrl)
    {
        setCurrentLocation(filenameOrUrl, null, null, null);
    }

    public void setCurrentLocationAndHighlightString(String filenameOrUrl,
                                                     String searchString)
    {
        setCurrentLocation(filenameOrUrl, searchString, null, null);
    }

    /**
     * Displays an html text fragment. The old text is cleared.
     */
    public void setHtmlText(String htmltext, String url)
    {
        if ( !fUse50)
        {
            fIceBrowser.setCurrentFrame("_top");
            fIceBrowser.htmlClear();
            fIceBrowser.htmlAppend(htmltext);
            fCurrentCanonicalUrl = url;
            fCurrentFilename = fCurrentCanonicalUrl;
            addToBackForwardList(fCurrentCanonicalUrl);
            fPrevSearch = -1;
            fCenter.setCommandEnabled(7, false);
            fIceBrowser.enableDisableEvents(); // Enable disable copy, paste
            // etc, based on selection.
        }
    }

    /**
     * Sets the current location to the given filename or url.
     * 
     * @param filenameOrUrl
     *            The filename or the url. This could be a file, file with
     *            #Placeholder, ftp address, http: address or a mailto form.
     * @param searchString
     *            Text to find once the page is shown, or null.
     * @param targetFrame
     *            The frame to load the document into. A null value (not
     *            string "null") indicates that this frame will load the
     *            document.
     * @param outputString
     *            Passed to the browser together with the target frame, or
     *            null.
     */
    public void setCurrentLocation(String filenameOrUrl, String searchString,
                                   String targetFrame, String outputString)
    {
        // Null or empty requests are ignored, leaving the current page and any running load
        // untouched.
        if (filenameOrUrl == null || filenameOrUrl.equals(""))
            return;

        // The uncanonicalised form, with backslashes made forward slashes, is kept because the
        // loading event derives the local filename and the error-page text from it.
        String origFileOrUrl = new String(filenameOrUrl).replace('\\', '/');
        filenameOrUrl = getCanonicalUrl(filenameOrUrl);
        // Any previous load is stopped and joined before the new thread is created, so its queued
        // event cannot overwrite the newer request.
        waitForLoadingThreadToStop(true);
        // The thread only posts a SetLocationQueueEvent; probing the address and driving the
        // browser happen in that event's dispatch.
        fSetLocationThread = new SetLocationThread(this, filenameOrUrl,
                                                   origFileOrUrl, searchString,
                                                   targetFrame, outputString);
        fSetLocationThread.start();
    }

    /**
     * Waits for a running location thread to end, stopping it first if kill
     * is set, so that two such threads never run at the same time.
     */
    private void waitForLoadingThreadToStop(boolean kill)
    {
        // A finished or never-started thread is skipped; with kill false the call simply waits for
        // the running load to end.
        if (fSetLocationThread != null && fSetLocationThread.isAlive())
        {
            if (kill)
            {
                // Thread.stop is used to end the load at once; the join that follows waits until
                // the thread has actually terminated.
                fSetLocationThread.stop();
            }
            try
            {
                fSetLocationThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Displays a page saying that the url could not be found
     */
    public void showLinkErrPage(String url)
    {
        BufferedReader reader = null;
        String page;
        String str = null;
        // Built-in fallback text, used when the template file cannot be opened; the url is
        // HTML-escaped in every branch.
        page = sRes.getString("icecontainer.link_not_found") + HTMLUtils.escapeHtml(url);

        try
        {
            // The template lives under the MATLAB root; StringUtils.fromJavaPath converts the
            // joined path before it is opened.
            reader = new BufferedReader(new FileReader(StringUtils.fromJavaPath(Matlab.matlabRoot()
                                                           + LINK_ERR_PAGE)));
        }
        catch (FileNotFoundException e)
        {
        }
        if (reader != null)
        {
            try
            {
                page = "";
                // Lines are joined without separators, so the template's line breaks are lost.
                while ((str = reader.readLine()) != null)
                {
                    page += str;
                }
                reader.close();
                String replacePattern = "==BROKEN_URL===";

                // Only the first occurrence of the marker is replaced; a template without it is
                // shown unchanged.
                int pos = page.indexOf(replacePattern);
                if (pos != -1)
                {
                    page = page.substring(0, pos)
                        + HTMLUtils.escapeHtml(url)
                        + page.substring(pos + replacePattern.length());
                }
            }
            catch (IOException e)
            {
                page = sRes.getString("icecontainer.link_not_found") + HTMLUtils.escapeHtml(url);
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // Recorded under a "linkerr:" pseudo-location so history and reload can rebuild this page
        // from the url alone.
        setHtmlText(page, "linkerr:" + url);
    }

    private static final String LINK_ERR_PAGE = "/toolbox/local/linkerr.html";

    /**
     * Add the filename to the backforwardlist.
     */
    private void addToBackForwardList(String location)
    {
        // The current filename is updated even when the history is left alone, as it is after
        // goBack or goForward.
        fCurrentFilename = location;
        if (fAddToBackForwardList)
        {
            // Reloading the entry already under the pointer does not create a duplicate, and the
            // back and forward states are not recomputed in that case.
            if (fBackForwardPointer > -1
                && location.equals(fBackForwardVector
                                      .elementAt(fBackForwardPointer)))
            {
                // Do not allow the same item to be added multiple times.
                return;
            }
            // Adding after stepping back drops the forward entries: with [A, B, C] and the pointer
            // on A, adding D leaves [A, D] with the pointer on D.
            if (fBackForwardPointer < fBackForwardVector.size() - 1)
            {
                for (int i = fBackForwardVector.size() - 1; i > fBackForwardPointer; i--)
                {
                    fBackForwardVector.removeElementAt(i);
                }
            }
            // The new entry always becomes the last and current one.
            fBackForwardVector.addElement(location);
            fBackForwardPointer = fBackForwardVector.size() - 1;
        }
        else
        {
            fAddToBackForwardList = true;
        }
        // Under 5.x the button states come from the browser's own history lists rather than from
        // this class's list.
        if (fUse50)
        {
            fCenter.setCommandEnabled(1, fIceBrowser50
                .getBackHistory().size() != 0);
            fCenter.setCommandEnabled(2,
                                      fIceBrowser50.getForwardHistory().size() != 0);
        }
        else
        {
            // Back is enabled when an earlier entry exists and forward when the pointer is not on
            // the last entry.
            fCenter.setCommandEnabled(1,
                                      fBackForwardPointer > 0);
            fCenter.setCommandEnabled(2,
                                      fBackForwardPointer < fBackForwardVector
                                          .size() - 1);
        }
    }

    public HTMLRenderer getIceBrowser()
    {
        return this;
    }

    public void doCopy()
    {
        if (fUse50)
        {
            fIceBrowser50.doCopy();
        }
        else
        {
            fIceBrowser.doCopy();
        }
    }

    public void doEvalSelection()
    {
        if (fUse50)
        {
            fIceBrowser50.doEvalSelection();
        }
        else
        {
            fIceBrowser.doEvalSelection();
        }
    }

    public void doOpenSelection()
    {
        fIceBrowser.doOpenSelection();
    }

    public void doHelpOnSelection()
    {
        fIceBrowser.doHelpOnSelection();
    }

    public void goBack()
    {
        String loc;
        if (fUse50)
        {
            fIceBrowser50.goBack();
            loc = fIceBrowser50.getCurrentLocation(); 
        }
        else
        {
            // In 4.x mode the pointer moves one step back; at the start of the list back is
            // disabled and nothing loads.
            if (fBackForwardPointer > 0)
            {
                loc = (String) fBackForwardVector.elementAt(--fBackForwardPointer);
            }
            else
            {
                fCenter.setCommandEnabled(1, false);
                return;
            }
        }
        
        // Keeps the replayed location from being pushed as a new history entry.
        fAddToBackForwardList = false;
        // Pseudo-locations are rebuilt instead of being loaded: a "matlab:" entry runs its command
        // again and a "linkerr:" entry regenerates the error page for the stored url.
        if (loc.startsWith("matlab:"))
        {
            evalCommandInMatlab(loc.substring(7));
        }
        else if (loc.startsWith("linkerr:"))
        {
            showLinkErrPage(loc.substring(8));
        }
        else
        {
            // A plain location is reloaded through the normal loading path, with the file prefix
            // removed first.
            setCurrentLocation(stripOffLocalhost(loc));
        }
    }

    public void goForward()
    {
        String loc;
        if (fUse50)
        {
            fIceBrowser50.goForward();
            loc = fIceBrowser50.getCurrentLocation(); 
        }
        else
        {
            // Mirror of goBack: the pointer moves one step forward, and on the last entry forward
            // is disabled instead.
            if (fBackForwardPointer < fBackForwardVector.size() - 1)
            {
                loc = (String) fBackForwardVector.elementAt(++fBackForwardPointer);
            }
            else
            {
                fCenter.setCommandEnabled(2, false);
                return;
            }
        }
        
        // As in goBack, stops the loaded page from being added to the history again.
        fAddToBackForwardList = false;
        if (loc.startsWith("matlab:"))
        {
            evalCommandInMatlab(loc.substring(7));
        }
        else if (loc.startsWith("linkerr:"))
        {
            showLinkErrPage(loc.substring(8));
        }
        else
        {
            setCurrentLocation(stripOffLocalhost(loc));
        }
    }

    public void reload()
    {
        // The 5.x browser reloads on its own, without the pseudo-location handling below.
        if (fUse50)
        {
            fIceBrowser50.reload();
            return;
        }
        
        // A load in progress is stopped first so it cannot replace the reloaded page.
        waitForLoadingThreadToStop(true);
        // Pseudo-pages cannot be fetched again by the browser, so they are rebuilt from the text
        // after their prefix.
        if (fCurrentFilename.startsWith("matlab:"))
        {
            evalCommandInMatlab(fCurrentFilename.substring(7));
        }
        else if (fCurrentFilename.startsWith("linkerr:"))
        {
            showLinkErrPage(fCurrentFilename.substring(8));
        }
        else
        {
            fIceBrowser.reload();
        }
    }

    /**
     * Strips the file://localhost or file: prefix off a url.
     */
    String stripOffLocalhost(String url)
    {
        String s = url;
        if (PlatformInfo.isUnix())
        {
            //Collapse the extra slashes after file://localhost.
            if (s.startsWith("file://localhost///") && s.length() > 19)
            {
                s = s.substring(18);
            }
            else if (s.startsWith("file://localhost//") && s.length() > 17)
            {
                s = s.substring(17);
            }
        }
        
        //Network files keep their two leading slashes.
        if (s.startsWith("file://localhost////") && s.length() > 18)
        {
            s = s.substring(18);
        }
        else if (s.startsWith("file://localhost") && s.length() > 16)
        {
            s = s.substring(16);
        }
        else if (s.startsWith("file:////") && s.length() > 7)
        {
        	s = s.substring(7);
        }
        else if (s.startsWith("file:") && s.length() > 5)
        {
            s = s.substring(5);
        }

        // On Windows a path of the form "//X..." whose third character is not a slash is treated
        // as a possible drive letter; "//srv/share" has 'r' in place four and is left as it is.
        if (PlatformInfo.isWindows() && s.startsWith("//") && s.length() > 2 && s.charAt(2) != '/')
        {
            // "//C/path" gains a colon and becomes "//C:/path".
            if (s.charAt(3) == '/')
            {
                //Insert the drive colon: //C/path becomes //C:/path.
                s = s.substring(0, 3) + ":" + s.substring(3);
            }
            
            //Drop the leading slashes before a drive letter.
            if (s.charAt(3)==':')
            {
                s = s.substring(2);
            }
        }
        
        return s;
    }

    public void doFind(String searchstring, boolean searchAll)
    {
        // A new search string restarts the search at the top; repeating the same string continues
        // from the last hit.
        if ( !searchstring.equals(fPrevSearchString))
        {
            fPrevSearch = -1;
        }
        // The browser search receives the previous position and returns the new one, or -1 when
        // nothing more is found.
        if (fUse50)
            fPrevSearch = fIceBrowser50.search(fPrevSearch, searchstring, true);
        else
            fPrevSearch = fIceBrowser.search(fPrevSearch, searchstring, true);
        // Only a caller asking for searchAll sees the not-found alert; the automatic search after
        // a page load passes false and stays silent.
        if (fPrevSearch == -1 && searchAll)
        {
            String message = getMessage(new Object[] { searchstring },
                                        sRes.getString("alert.searchstring_not_found"));
            new MWAlert(this.getFrame(), sAlertTitleName, message,
                        1);
        }
        // Remembered so the next call can tell whether it continues the same search.
        fPrevSearchString = searchstring;
    }

    /**
     * Creates a string for messages.
     */
    private static String getMessage(Object[] arguments, String format)
    {
        // The pattern is applied after the default locale is set, so numbers and dates in the
        // arguments are formatted for that locale.
        MessageFormat formatter = new MessageFormat("");
        formatter.setLocale(Locale.getDefault());
        formatter.applyPattern(format);
        return formatter.format(arguments);
    }

    /**
     * Host prefix used by getCanonicalUrl; stripOffLocalhost and the loading event test the same
     * literal text directly.
     */
    static private final String sPrefix = "file://localhost";
    static private final int sPrefixLength = sPrefix.length();

    /**
     * Evaluates a command in the MATLAB window.
     */
    void evalCommandInMatlab(String matlabCommand)
    {
        // Anything after '?' is handed to the command in the global
        // QUERY_STRING.
        int index = matlabCommand.indexOf('?');
        // Example: "doc?topic" becomes "global QUERY_STRING; QUERY_STRING='topic'; doc; clear
        // QUERY_STRING;", and the global is cleared again after the command.
        if (index != -1)
        {
            // Only the first '?' splits the command; later question marks stay in the query text.
            matlabCommand = "global QUERY_STRING; QUERY_STRING='"
                + matlabCommand.substring(index + 1) + "'; "
                + matlabCommand.substring(0, index) + "; clear QUERY_STRING;";
        }
        
        //Replace back-ticks with single quotes so that links can 
        //pass in single quotes.
        matlabCommand = matlabCommand.replace('`', '\'');
        
        // Send the command off to MATLAB
        fMatlab.evalConsoleOutput(matlabCommand);
    }

    /**
     * Returns the configured pdf reader
     */
    private static String getPdfReader()
    {
        String pdfReader;
        // On Windows the reader is the path reported by NativeJava.getAcrobatPath.
        if (PlatformInfo.isWindows()) // windows
        {
            pdfReader = NativeJava.getAcrobatPath();
        }
        else
        // Unix
        {
            // Elsewhere it comes from the HelpPDF_Reader preference, with "acroread" as the
            // default.
            pdfReader = Prefs.getStringPref("HelpPDF_Reader", "acroread");
        }
        return pdfReader;
    }

    /**
     * The ICE browser 4 wrapper, keeping the renderer's command states up to
     * date.
     */
    private static class MyHTMLBrowser extends ICEBrowser4Wrapper
    {
        /**
         * Back-reference used to read the renderer's history fields, which this static nested
         * class cannot reach otherwise.
         */
        private HTMLRenderer renderer;
        MWCommandCenter fCenter;

        public MyHTMLBrowser(HTMLRenderer r, MWCommandCenter center)
        {
            super(center);
            renderer = r;
            fCenter = center;
        }

        public void enableDisableEvents()
        {
            // Back and forward states come from the renderer's 4.x history list, matching
            // addToBackForwardList.
            fCenter.setCommandEnabled(1,
                                      renderer.fBackForwardPointer > 0);
            fCenter.setCommandEnabled(2,
                                      renderer.fBackForwardPointer < renderer.fBackForwardVector
                                          .size() - 1);

            // Commands 4, 5 and 6 (evaluate, open and help on the selection) need both a non-empty
            // selection and a running MATLAB, while copy (910) needs only the selection.
            boolean enable = !getSelectedText(false).equals("");
            fCenter
                .setCommandEnabled(4, enable
                    && Matlab.isMatlabAvailable());
            fCenter
                .setCommandEnabled(5, enable
                    && Matlab.isMatlabAvailable());
            fCenter
                .setCommandEnabled(6, enable
                    && Matlab.isMatlabAvailable());
            fCenter.setCommandEnabled(910, enable);
        }

    }

    private class MyMouseListener implements MouseListener
    {
        public void mousePressed(MouseEvent evt)
        {
            // Re-dispatches the press to the hidden canvas, so its popup menu appears even though
            // the click landed on the browser.
            fIceCanvas.processMouseEvent(evt); // shows the popups anyway.
        }

        public void mouseClicked(MouseEvent evt)
        {
        }

        public void mouseReleased(MouseEvent evt)
        {
        }

        public void mouseEntered(MouseEvent evt)
        {
        }

        public void mouseExited(MouseEvent evt)
        {
        }

    }

    private class MyMouseOverLinkListener implements MouseOverLinkListener
    {
        public void mouseOverLinkEntered(MouseOverLinkEvent evt)
        {
        }

        public void mouseOverLinkExited(MouseOverLinkEvent evt)
        {
        }

        public void mouseOverLinkMoved(MouseOverLinkEvent evt)
        {
        }

        public void mouseOverLinkClicked(MouseOverLinkEvent evt)
        {
            // Each clicked link goes down exactly one branch: a PDF file, a matlab: command, the
            // online search address, or an ordinary page.
            String url = evt.getLink();
            // PDF links are opened only when MATLAB is available, and only after MATLAB reports
            // that it is ready, through OpenPDFFile.
            if (url.endsWith(".pdf"))
            {
                if (fMatlab != null && Matlab.isMatlabAvailable())
                {
                    // whenMatlabReady runs OpenPDFFile once MATLAB is ready rather than at the
                    // moment of the click.
                    Matlab.whenMatlabReady(new OpenPDFFile(url));
                }
            }
            else if ( (url.startsWith("matlab:") && url.length() > 7))
            {
                if (fMatlab != null)
                {
                    boolean continueProcessing = true;
                    // Links on local files, on matlab: output or on the error page run without
                    // asking; links on any other page need the user's consent first.
                    if ( !(fCurrentCanonicalUrl.startsWith("file:")
                           || fCurrentCanonicalUrl.startsWith("matlab:") || fCurrentCanonicalUrl
                        .startsWith("linkerr:")))
                    {
                        if ( !fMatlabProtocolOK)
                        {
                            ScaryDialog dialog = new ScaryDialog(getFrame(),
                                                                 sRes.getString("alert.security_warning_title"),
                                                                 sRes.getString("alert.security_warning"));
                            // A reply of 4 cancels the command; any other reply runs it and sets
                            // fMatlabProtocolOK, so the dialog is not shown again.
                            if (dialog.getReply() == 4)
                            {
                                continueProcessing = false;
                            }
                            else
                            {
                                // Stays set for this renderer, so later matlab: links on remote
                                // pages run without the dialog.
                                fMatlabProtocolOK = true;
                            }
                        }
                    }
                    if (continueProcessing)
                    {
                        // The seven characters of "matlab:" are removed and the rest is evaluated
                        // by evalCommandInMatlab.
                        evalCommandInMatlab(url.substring(7));
                    }
                }
            }
            else if (url.startsWith("http://www.vendor.example/search97cgi/s97_cgi??"))
            {
                //Support search in the online help.
                int pos = url.indexOf('?');
                // The first of the two question marks is removed: ".../s97_cgi??q=x" becomes
                // ".../s97_cgi?q=x" before it is loaded.
                if (url.length() > pos + 1)
                {
                    url = url.substring(0, pos) + url.substring(pos + 1);
                }
                setCurrentLocation(url);
            }
            else
            {
                // Ordinary links are loaded as plain paths; setCurrentLocation makes them
                // canonical again.
                url = stripOffLocalhost(url);
                // Pages generated by a matlab: command are not drawn into a frame of their own, so
                // links on them go to the default frame.
                if (fCurrentFilename.startsWith("matlab:"))
                {
                    // If we clicked on a link within a MATLAB command we must
                    // display the destination in the default frame.
                    setCurrentLocation(url);
                }
                else
                {
                    // Otherwise the link's target frame and output string are passed to the
                    // browser with it.
                    setCurrentLocation(url, null, evt.getTargetFrame(), evt
                        .getOutputString());
                }
            }
        }
    }

    private class OpenPDFFile implements Runnable
    {
        private String fLocation;

        private class OpenPdfFileFromWebserver implements CompletionObserver
        {
            private String fFilename;
            private String fPdfReader;

            public OpenPdfFileFromWebserver(String pdfReader, String filename)
            {
                fFilename = filename;
                fPdfReader = pdfReader;
            }

            /**
             * Downloads the pdf file to the temporary file name MATLAB
             * returned and opens it in the pdf reader.
             */
            public void completed(int status, Object result)
            {
                // The result is the name MATLAB's tempname returned; it is null when MATLAB
                // produced no value, and nothing is downloaded then.
                String tmpFilename = (String) result; // result is the temporary
                // file name.
                if (tmpFilename != null)
                {
                    tmpFilename = tmpFilename.trim();
                    // ".pdf" is appended so the reader receives a file with a PDF extension.
                    String pdfFilename = tmpFilename + ".pdf";
                    File pdfFile = new File(pdfFilename);
                    InputStream is = null;
                    OutputStream os = null;
                    URL url;
                    try
                    {
                        // A web address that does not parse as a URL shows the PDF error alert and
                        // stops.
                        url = new URL(fFilename);
                    }
                    catch (MalformedURLException e)
                    {
                        new MWAlert(getFrame(), sAlertTitleName,
                                    sRes.getString("alert.error_with_pdf_file"),
                                    1);
                        return;
                    }
                    try
                    {
                        is = url.openStream();
                        // The remote file is copied whole into the temporary file before the
                        // reader starts, and both streams are closed before launch; the finally
                        // block closes them again if the copy fails.
                        os = new FileOutputStream(pdfFile);
                        FileUtils.copyStream(is, os);
                        is.close();
                        os.close();
                        // The wait cursor stays until PDFCompletionObserver runs after the shell
                        // command.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Runs the reader from MATLAB's shell escape with both paths in double
                        // quotes and a trailing '&', so the reader runs in the background.
                        fMatlab.evalConsoleOutput("!\"" + fPdfReader + "\" \""
                                                      + pdfFilename + "\" &",
                                                  new PDFCompletionObserver());
                    }
                    catch (IOException e)
                    {
                        new MWAlert(getFrame(), sAlertTitleName,
                                    sRes.getString("alert.error_with_pdf_file"),
                                    1);
                        return;
                    }
                    finally
                    {
                        try
                        {
                            if (is != null)
                                is.close();
                        }
                        catch (IOException e)
                        {
                        }
                        try
                        {
                            if (os != null)
                                os.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }
        }

        // Run when matlab has been initialized.
        public OpenPDFFile(String location)
        {
            fLocation = location;
        }

        private void startPdfReader(String pdfReader, String filename,
                                    boolean fileExists)
        {
            // Local files are handed to the reader directly, web files are downloaded first, and a
            // missing reader leads to an alert that can open the Help preferences.
            boolean continueProcessing = true;
            if (fileExists)
            {
                // The prefix is removed so a local path or an http: address can be recognised.
                filename = stripOffLocalhost(filename);
                File file = new File(filename);
                boolean pdfExists = true;
                // Web files go through MATLAB's tempname, and the download continues in
                // OpenPdfFileFromWebserver once the name comes back.
                if (filename.startsWith("http:") && fMatlab != null)
                {
                    fMatlab.feval("tempname", null, new OpenPdfFileFromWebserver(
                                                                                 pdfReader,
                                                                                 filename));
                    return;
                }
                // File names with a double quote, back-tick or dollar sign are refused with an
                // alert instead of being placed in the shell command.
                if (filename.indexOf('"') != -1 || filename.indexOf('`') != -1
                    || filename.indexOf('$') != -1)
                {
                    new MWAlert(getFrame(), sAlertTitleName,
                                sRes.getString("alert.error_with_pdf_file"),
                                1);
                    continueProcessing = false;
                }
                if (pdfExists && continueProcessing)
                {
                    // Same launch as for a downloaded file: wait cursor, background shell command,
                    // and cursor reset in PDFCompletionObserver.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    fMatlab.evalConsoleOutput("!\"" + pdfReader + "\" \""
                                                  + filename + "\" &",
                                              new PDFCompletionObserver());
                }
            }
            else
            {
                // When the reader is missing, the alert names the configured reader; reply 1 opens
                // the preferences dialog on its Help page.
                String message = getMessage(new Object[] { pdfReader },
                                            sRes.getString("alert.pdfreader_not_found"));
                MWAlert alert = new MWAlert(getFrame(), sAlertTitleName,
                                            message, 9);
                if (alert.getReply() == 1)
                {
                    fMatlab
                        .evalNoOutput("com.mathworks.ide.prefs.PrefsDialog.showPrefsDialog(`Help`)");
                }
            }
        }

        public void run()
        {
            // The reader's existence is checked per platform before startPdfReader runs.
            String pdfReader = getPdfReader();
            boolean pdfExists = true;
            
            // Removes the file prefix so Windows and Unix both receive a plain path.
            fLocation = stripOffLocalhost(fLocation);
            //Windows can check directly.
            if (PlatformInfo.isWindows())
            {
                // On Windows the configured reader path is checked directly on disk.
                pdfExists = new File(pdfReader).exists();
                startPdfReader(pdfReader, fLocation, pdfExists);
            }
            else
            {
                //Unix does a feval to the local system.
                try
                {
                    // On Unix "which <reader>" is run through MATLAB's unix function with two
                    // outputs; the second output, the command text, is searched for "Command not
                    // found.".
                    Object[] tmp = (Object[]) Matlab.mtFeval("unix",
                                                            new Object[] { "which "
                                                                           + pdfReader },
                                                            2);
                    String str = (String) tmp[1];
                    pdfExists = (str.indexOf("Command not found.") == -1);
                    startPdfReader(pdfReader, fLocation, pdfExists);
                }
                catch (Exception e)
                {
                    // Any failure of the check is printed to the console and no reader is started.
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    private class PDFCompletionObserver implements CompletionObserver
    {
        public PDFCompletionObserver()
        {
        }

        /**
         * Restores the default cursor once the pdf reader has been started.
         */
        public void completed(int status, Object result)
        {
            // Runs once the shell command returns and undoes the wait cursor set before launch.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Holds one load request; its run method only posts the queued event, and the
     * SetLocationThread fields carry the request details to that event.
     */
    private static class SetLocationThread extends Thread
    {
        private HTMLRenderer renderer;
        private String url;
        private String origUrl;
        private String findString;
        private String targetFrame;
        private String outputString;

        private static class SetLocationQueueEvent extends QueueEvent
        {
            private SetLocationThread thread;

            public void dispatch()
            {
                // Uses origUrl, not the canonical url, so the check below tests the path the user
                // actually gave.
                String filename = thread.renderer.getFilenameFromURL(thread.origUrl);
                boolean fail = false;

                try
                {
                    // news: and mailto: addresses are not loaded; each shows an alert and leaves
                    // the current page in place.
                    if (filename.startsWith("news:"))
                    {
                        new MWAlert(thread.renderer.getFrame(),
                                    sRes.getString("hb.helpbrowser"),
                                    sRes.getString("alert.news_not_supported"),
                                    1);
                        return;
                    }
                    else if (filename.startsWith("mailto:"))
                    {
                        new MWAlert(thread.renderer.getFrame(),
                                    sRes.getString("hb.helpbrowser"),
                                    sRes.getString("alert.mailto_not_supported"),
                                    1);
                        return;
                    }
                    else
                    { 
                        //A missing local file fails. Anything else without
                        //a known protocol is tried as an http address.
                        File urlFile = new File(filename);
                        if (!urlFile.exists())
                        {
                            // On Windows a path starting with "//" or with a drive colon at index
                            // 1 counts as local.
                            if (PlatformInfo.isWindows() && (filename.startsWith("//") || 
                                (filename.length() > 1 && filename.charAt(1)==':')))
                            {
                                fail = true;
                            }
                            else if (PlatformInfo.isUnix() && filename.startsWith("/"))
                            {
                                fail = true;
                            }
                            else if (!(filename.startsWith("http:") || filename.startsWith("ftp:") ||
                                    		 filename.startsWith("file:") || filename.startsWith("news:")))
                            {
                                thread.url = "http://" + filename;
                            }
                        }
                                           
                        //Need to check for the page if it is a perl script or
                        //else we may see a white page with no error message.
                        if (!fail)
                        {
                            // The address is opened once before the browser gets it, so a missing
                            // or empty page leads to the error page rather than an empty view.
                            URL url = new URL(thread.url);
                            URLConnection connection =  url.openConnection();
                            // A null content counts as failure; a stream is only closed, since the
                            // browser fetches the page again.
                            Object obj = connection.getContent();
                            if (obj == null)
                            {
                                fail = true;
                            }
                            else if (obj instanceof InputStream)
                            {
                                try
                                {
                                    ((InputStream) obj).close();
                                }
                                catch (IOException e)
                                {
                                }
                            }
                        }
                            
                    }
                }
                catch (MalformedURLException e)
                {
                    fail = true;
                }
                catch (IOException e)
                {
                    // A server that cannot supply content is a failure, except for .pl and .plx
                    // addresses, which go on to the browser.
                    if (e instanceof UnknownServiceException)
                    {
                    	if (!(thread.url.endsWith(".pl") || thread.url.endsWith(".plx")))
                    	{
                    		fail = true;
                    	}
                    }
                    else
                    {
                    	fail = true;
                    }
                }

                // On failure the error page is shown for the user-given filename and nothing below
                // runs, so the history and listener see only the error page.
                if (fail)
                {
                    thread.renderer.showLinkErrPage(filename);
                    return;
                }

                // Recorded before loading so link clicks on the new page are checked against its
                // scheme.
                thread.renderer.fCurrentCanonicalUrl = thread.url;
                if (thread.renderer.fUse50)
                {
                    thread.renderer.fIceBrowser50.gotoLocation(thread.url);
                }
                else
                {
                    // With no target frame the whole view is replaced; otherwise the 4.x browser
                    // loads into the named frame with the output string.
                    if (thread.targetFrame == null)
                    {
                        thread.renderer.fIceBrowser.gotoLocation(thread.url);
                    }
                    else
                    {
                        thread.renderer.fIceBrowser.gotoLocation(thread.url,
                                                                 thread.targetFrame,
                                                                 thread.outputString);
                    }
                    // fCurrentFilename still names the previous page here; after a generated page
                    // the 4.x browser is told to reload so the new page replaces it.
                    if (thread.renderer.fCurrentFilename.startsWith("matlab:")
                        || thread.renderer.fCurrentFilename
                            .startsWith("linkerr:"))
                    {
                        // Reload the page.
                        thread.renderer.fIceBrowser.reload();
                    }
                }
                // Command 7 is enabled only for local pages, and setHtmlText turns it off.
                thread.renderer.fCenter.setCommandEnabled(7,
                                                          thread.url.startsWith("file://localhost"));
                if (thread.renderer.fUse50)
                {
                    // The browser's own location replaces the requested one, so history and
                    // listeners see the address the browser reports.
                    thread.url = thread.renderer.fIceBrowser50.getCurrentLocation();
                }
                else
                {
                    thread.url = thread.renderer.fIceBrowser.getCurrentLocation();
                }
                
                // Set before the listener is called so getCurrentPageTitle and similar calls
                // inside the listener see the new page.
                thread.renderer.fCurrentFilename = thread.url;
                if (thread.renderer.fPageChangedListener != null)
                {
                    // The event's command string is the new location, and its source is this queue
                    // event rather than the renderer.
                    thread.renderer.fPageChangedListener
                        .actionPerformed(new ActionEvent(this, 0, thread.url));
                }
                // The history is updated only after a successful load; a replay from goBack or
                // goForward is skipped here because fAddToBackForwardList is false.
                thread.renderer.addToBackForwardList(thread.url);
                // A new page always restarts the search from the top.
                thread.renderer.fPrevSearch = -1;
                // The highlight search runs only on Windows; under 4.x it first waits for the page
                // to finish loading, and it passes searchAll false so a miss stays silent.
                if (thread.findString != null && PlatformInfo.isWindows())
                {
                    if ( !thread.renderer.fUse50)
                        thread.renderer.fIceBrowser.htmlWait(true); // wait for
                    // page to
                    // be
                    // loaded
                    thread.renderer.doFind(thread.findString, false);
                }
                if ( !thread.renderer.fUse50)
                    thread.renderer.fIceBrowser.enableDisableEvents(); // Only works
                                                                       // after the
                                                                       // page is
                                                                       // loaded.
            }

            SetLocationQueueEvent(SetLocationThread slt)
            {
                thread = slt;
            }
        }

        /**
         * Stores one request: the canonical url to load, the original text, the search string, and
         * the optional target frame and output string.
         */
        SetLocationThread(HTMLRenderer r, String url, String origUrl,
                          String findString, String targetFrame,
                          String outputString)
        {
            renderer = r;
            this.url = url;
            this.origUrl = origUrl;
            this.findString = findString;
            this.targetFrame = targetFrame;
            this.outputString = outputString;
        }

        public void run()
        {
            // Posting to the queue is the thread's only work, so the thread ends as soon as the
            // event is queued.
            QueueEvent.postQueueEvent(new SetLocationQueueEvent(this));
        }
    }
}
