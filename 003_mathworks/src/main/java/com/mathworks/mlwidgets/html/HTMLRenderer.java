package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Panel that hosts an ICEBrowser5Wrapper and routes UI commands through an MWCommandCenter.
 * Navigation is done by a SetLocationThread that posts a queue event, and the page changes when
 * that event is dispatched.
 */
public class HTMLRenderer extends MWPanel implements MWCommandTarget, MWMouseWheelTarget {
	
	private static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
	private static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HTMLRenderer");

	public static void main(String[] args) {
		createRenderer();
	}

	/**
	 * Create a new HTMLRenderer in a separate frame
	 * @return The newly created renderer
	 */
	public static HTMLRenderer createRenderer() {
		HTMLRenderer myRenderer = new HTMLRenderer("http://www.samplevendor.example");

		MWFrame myFrame = new MWFrame();
		myFrame.setLayout(new BorderLayout());
		myFrame.add(myRenderer, "Center");        
		myFrame.setSize(800, 600);
		myFrame.setLocation(20, 40);
		myFrame.setVisible(true);
		myFrame.setTitle("HTML Renderer");
		myFrame.addWindowListener(new MWWindowActivater(myFrame));
		return myRenderer;
	}
    private ICEBrowser5Wrapper fIceBrowser50;
    private MWCommandCenter fCenter;
	private String fCurrentFilename = "";
	/**
	 * Result of the last browser search. -1 means it found nothing or that navigation reset the
	 * search state.
	 */
	private int fPrevSearch = -1;
	private String fPrevSearchString;
	private String fPrevSearchPage = "";
	/**
	 * Set once the current term has been reported as not found. Further misses then repeat "not
	 * found" instead of the wrap message.
	 */
	private boolean fInvalidTerm;
    private Matlab fMatlab = new Matlab();
	private SetLocationThread fSetLocationThread;
    private String fHomeUrl;

	public HTMLRenderer() {
		this(null, null);
	}

	public HTMLRenderer(String location) {
		this(location, null);
	}

	public HTMLRenderer(MWCommandCenter commandCenter) {
		this(null, commandCenter);
	}
	
	public MWCommandCenter getCommandCenter() {
		return fCenter;
	}
			
	/**
	 * Create a new HTMLRenderer that displays the specified location
	 *   and uses the commandCenter for UI commands
	 * @param location - The location to display.  If null no page will
	 *    be displayed.
	 * @param commandCenter - A command center to coordinate the UI commands
	 *    (cut/copy/paste/etc) used by the browser.  If no command center is
	 *    specified then the HTMLRenderer will create one internally.
	 */
	public HTMLRenderer(String location, MWCommandCenter commandCenter) {
		super();
		setLayout(new BorderLayout());
		
		fCenter = commandCenter;	
		
		// Without a supplied center, this panel becomes the target of its own command center.
		if (fCenter == null)
			fCenter = new MWCommandCenter(this);
					
		MWPanel panel = new MWPanel(new BorderLayout());
		fIceBrowser50 = new ICEBrowser5Wrapper(panel, fCenter);
        fIceBrowser50.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));
		add(panel, BorderLayout.CENTER);
        
        // A null location leaves the panel empty. An empty string also shows nothing, because
        // setCurrentLocation returns early.
        if (location != null) {
        	// Show the located page
        	setCurrentLocation(location);
        }

	}
    
    public void setFont(Font font) {
        fIceBrowser50.setFont(font);       
    }
    
    public void addMouseOverLinkListener(ActionListener listener) {
        fIceBrowser50.addMouseOverLinkListener(listener);
    }
    
    /**
     * Adds a PageChangedListener.
     * @param listener
     */
    public void addPageChangedListener(PageChangedListener listener) {
        this.fIceBrowser50.addPageChangedListener(listener);
    }
    
    public void addPdfFileHandler(PDFFileHandler handler) {
        this.fIceBrowser50.addPdfFileHandler(handler);
    }    
    
    public String getCurrentPageTitle() {
        return fCurrentFilename;
    }
    
    /**
     * @return The url of the current location
     */
    public String getCurrentLocation() {
        return fIceBrowser50.getCurrentLocation();
    }
    
    /**
     * @return The filename of the current location
     */
    public String getCurrentFilename() {
        return HTMLUtils.getFilenameFromURL(fIceBrowser50.getCurrentFilename());
    }
    
    /**
     * Set the URL to which this renderer will navigate when
     * the "HOME" command is executed       
     * @param homeUrl The url to navigate to on "HOME"
     */
    public void setHomeUrl(String homeUrl) {
        fHomeUrl = homeUrl;
        // HOME is enabled even when homeUrl is null. In that case goHome does nothing.
        fCenter.setCommandEnabled(HTMLCommands.HOME, true);
    }
    
    /**
     * Execute the specified command 
     * @param commandId the ID of the command to execute
     * @see HTMLCommands 
     */
    public void doCommand(int commandId) {
        // Disabled commands are ignored. IDCUT, IDPASTE, VIEW_SOURCE and unknown IDs fall through
        // to default and do nothing.
        if (fCenter.getCommandEnabled(commandId)) {
            switch (commandId) {
                case HTMLCommands.IDCOPY:
                    doCopy();
                    break;
                case HTMLCommands.IDPRINT:
                    doPrint();
                    break;
                case HTMLCommands.GO_BACK:
                    goBack();
                    break;
                case HTMLCommands.GO_FORWARD:
                    goForward();
                    break;
                case HTMLCommands.RELOAD:
                    reload();
                    break;
                case HTMLCommands.HELP_SELECTION:
                    doHelpOnSelection();
                    break;
                case HTMLCommands.OPEN_SELECTION:
                    doOpenSelection();
                    break;
                case HTMLCommands.EVAL_SELECTION:
                    doEvalSelection();
                    break;
                case HTMLCommands.HOME:
                	goHome();
                	break;
                default:
            }
        }
    }
    
	public void doPrint() {
		fIceBrowser50.doPrint();
	}

	public void viewSource() {
		// Also updates what getCurrentPageTitle returns.
		fCurrentFilename = fIceBrowser50.getCurrentFilename();
		String filename = HTMLUtils.getFilenameFromURL(fCurrentFilename);
        if (fMatlab != null) {
            fMatlab.evalConsoleOutput(new StringBuffer("edit '").append(StringUtils.quoteSingleQuotes(filename)).append("';").toString());
        }
	}

    /**
     * Show the specified location in the browser
     * @param location The location to navigate to 
     * @see #setCurrentLocation(String, String, String)
     */
	public void setCurrentLocation(String location) {
		setCurrentLocation(location, null, null);
	}

	/**
     * Show the specified location in the browser, and highlight
     * the specified keywords on the newly opened page
     * 
     * @param location The location to navigate to 
     * @param keywords The keywords to highlight
     * @see #setCurrentLocation(String)
     */
	public void setCurrentLocationAndHighlightKeywords(String location, String[] keywords) {
		// Set highlighted text if keywords is present.
		if (keywords != null && keywords.length != 0) {
			// The location is read as a file. If its contents come back null, the method returns
			// without navigating at all.
			String html = FileUtils.getFileContents(location);
			if (html != null) {
				StringBuffer sb = new StringBuffer();
				String[] highlightColors = { "yellow", "lightgreen", "lightblue", "orange", "pink" };

				// Only five colors exist, so at most five style rules are written. With 7
				// keywords, keywords 5 and 6 (zero-based) both reuse the last color, pink.
				int count = keywords.length;
				if (count > 5)
					count = 5;

				for (int i=0; i < count; i++) {
					// Yields, for example, ".highlightyellow{background:yellow; color:black}"
					// inside a style element.
					String msg = new StringBuffer("<style type=\"text/css\"><!--.highlight")
                        .append(highlightColors[i]).append("{background:").append(highlightColors[i])
                        .append("; color:black}--></style>\n").toString();
					sb.append(msg);
				}

				for (int i=0; i < keywords.length; i++) {
					String color = "";
					if (i <= 4) {
						color = highlightColors[i];
					} else {
						color = highlightColors[4];
					}

					html = replaceStrings(html, keywords[i], color);
				}

				// The style block is placed before the page's own HTML rather than inside its
				// head.
				sb.append(html);
				setHtmlText(location, sb.toString(), null);
			}
		} else {
			setCurrentLocation(location);
		}
	}
    
    private String replaceStrings(String html, String string, String color) {
        String newHtml = html;
        // The class name must match the ".highlight<color>" rules written above, for example
        // class="highlightyellow".
        String prefix = new StringBuffer("<font class=\"highlight").append(color).append("\">").toString();
        String suffix = "</font>";
        
        newHtml = StringUtils.surroundText(html, string, prefix, suffix, true,  false, false, true);
        
        return newHtml;
    }
    
    /**
     * @return The HTML of the current page
     */
	public String getHtmlText() {
		return fIceBrowser50.getHtmlText(fIceBrowser50.getCurrentFilename());
	}
	
	/**
	 * Set the html for this renderer
	 * @param htmlText The text to render
	 * @param targetID The ID of the target for this page
	 * @see #setHtmlText(String, String, String) 
	 */
	public void setHtmlText(String htmlText, String targetID) {
		setHtmlText(null, htmlText, targetID);
	}

	/**
	 * Set the html for this renderer
	 * @param htmlText The text to render
	 * @see #setHtmlText(String, String, String)
	 */
	public void setHtmlText(String htmlText) {
		setHtmlText(null, htmlText, null);
	}

	/**
	 * Set the html for this renderer
	 * @param originalURL The URL of the page this was generated from
	 * @param htmlText The text to render
	 * @param targetID The targetID of the page.  Same semantics as HTML anchor
	 */
	public void setHtmlText(String originalURL, String htmlText, String targetID) {
		fIceBrowser50.setHtmlText(originalURL, htmlText, targetID);
	}
	
	/**
	 * Show the specified location in the browser, and scroll to
	 * the specified target location on the page
	 *  
     * @param location The location to navigate to 
	 * @param targetID The ID of the target (i.e. HTML anchor) to scroll to 
	 * @param outputTitle Override for the page title
	 * @see #setCurrentLocation(String)
	 * @see #setCurrentLocationAndHighlightKeywords(String, String[])
	 */
	public void setCurrentLocation(String location, String targetID, String outputTitle) {
		// A null or empty location is a no-op and does not stop the current load.
		if (location == null || location.equals(""))
			return;
			
		String urlString = new String(location).replace('\\', '/');
		String canonicURL = HTMLUtils.prependLocalhostToFilename(location);

        // An earlier navigation that is still running is stopped and joined first. This keeps only
        // one SetLocationThread live before the field is overwritten.
        waitForLoadingThreadToStop(true);
		fSetLocationThread = new SetLocationThread(this, canonicURL, urlString, targetID, outputTitle);
        fSetLocationThread.start();
	}
    
    private void waitForLoadingThreadToStop(boolean killThread) {
        if (fSetLocationThread != null) {
            if (fSetLocationThread.isAlive()) {
                if (killThread) {
                    // Get rid of that pesky doc that's taking so long to load...
                    fSetLocationThread.stop(); // Stop the thread.
                }
                
                // Wait for the request to finish...
                try {
                    // Interruption while waiting is ignored.
                    fSetLocationThread.join();
                } catch (InterruptedException e) {
                }
            }
        }    
    }

    void showLinkErrPage(String originalURL) {
        String linkerrText = HTMLUtils.getFileNotFoundText(originalURL);
        // The target ID "linkerr:<url>" tags the generated error page with the URL that failed.
        setHtmlText(linkerrText, "linkerr:"+originalURL);       
    }

    public void mouseWheelTurned(int amount, int clicks) {
        fIceBrowser50.turnMouseWheel(amount, clicks);
    }
    
    public HTMLRenderer getIceBrowser() {
        // Returns this panel, not the wrapped browser.
        return this ;
    }
    
    public void doCopy() {
        fIceBrowser50.doCopy();
    }
    
    public void doEvalSelection() {
        fIceBrowser50.doEvalSelection();
    }
   
    public String getSelectedText() {
        return fIceBrowser50.getSelectedText();
    }
   
    public void doOpenSelection() {
        String selection = getSelectedText();
        // When MATLAB is not available, the command does nothing.
        if (Matlab.isMatlabAvailable()) {
            fMatlab.fevalConsoleOutput("open",
                new Object[] { selection }, 1,
                null);
        }
    }
   
    public void doHelpOnSelection() {
        Object[] helpargs = {getSelectedText()};
        if (Matlab.isMatlabAvailable()) fMatlab.feval("doc", helpargs, null);
    }
    
    /**
     * Navigate to the previous page, if possible 
     */
    public void goBack() {
        fIceBrowser50.goBack();
    }

    /**
     * Navigate to the next page, if possible
     */
    public void goForward() {
        fIceBrowser50.goForward();
    }

    /**
     * Navigate to the current page
     */
    public void reload() {
        fIceBrowser50.reload();
    }    

    /**
     * Navigate to the "Home" page, if such a page is defined
     */
    public void goHome() {
    	if (fHomeUrl != null) {
    		setCurrentLocation(fHomeUrl);
    	}
    }    
    
    /**
     * Do a search for the specified string
     * @param searchString The term to search for
     * @param showAlert Whether or not an alert box should be shown
     */
    public void doFind(String searchString, boolean showAlert) {
        boolean newString = false;
        // A change of term or of page restarts the search state, so the first miss reports "not
        // found" rather than a wrap.
        if ((searchString != null && !searchString.equals(fPrevSearchString)) || !fPrevSearchPage.equals(getCurrentFilename())) {
            fPrevSearch = -1;
            newString = true;
            fInvalidTerm = false;
            fPrevSearchPage = getCurrentFilename();
        }
        
        if (searchString != null) {
            if (searchString.length() == 0) {
            	fPrevSearch = -1;
            } else {
                // The browser returns -1 when there is no further match.
                fPrevSearch = fIceBrowser50.search(searchString);
            }

			if ((fPrevSearch == -1)&&(showAlert)) {
                String messageKey;
                int messageType;
				// A miss on a repeated term that had matched means the end of the page was
				// reached, which gives the wrap message (type 3). Any other miss gives "not found"
				// (type 1) and marks the term invalid.
				if (!newString && !fInvalidTerm) {
                    messageKey = sRes.getString("alert.searchstring_wrap");
                    messageType = 3;
				} else {
                    messageKey = sRes.getString("alert.searchstring_not_found");
                    messageType = 1;
                    fInvalidTerm = true;
                }

                Object[] messageArguments = new Object[] { searchString };
                String message = getMessage(messageArguments, messageKey);

                MWAlert alert = MWAlert.warningAlert(((MWContainer)this).getFrame(), sRes
                    .getString("alert.alert_title"), message, messageType);
				// Search again from the top when the user confirms
				if (alert.getReply() == 3) {
					// Term and page are unchanged, so this call does not reset the state. If it
					// misses again, the wrap prompt appears again.
					doFind(searchString, showAlert);
				}
			}
            else{
                fInvalidTerm = false;
            }
			// Stored after the search so the next call can tell a repeat from a new term.
			fPrevSearchString = searchString;
		}
	}
    
    private static String getMessage(final Object[] inArgs, final String inMessage) {
        // The resource pattern's {0} receives the search term, formatted for the default locale.
        final MessageFormat messageFormat = new MessageFormat("");
        messageFormat.setLocale(Locale.getDefault());
        messageFormat.applyPattern(inMessage);
        return messageFormat.format(inArgs);
    }
    
    
    /**
     * run only posts a SetLocationQueueEvent and returns. The navigation itself happens when the
     * event is dispatched, so joining this thread waits only for the posting.
     */
    private static class SetLocationThread extends Thread {

        private HTMLRenderer renderer;

        private String url, origUrl, targetFrame, outputString;

        /**
         * Queue event for dispatching to background threads to let them return to
         * calling process
         */
        private static class SetLocationQueueEvent extends QueueEvent {
            
            // Use a different name so we don't hide the parent's member variable.
            private SetLocationThread thread;

            private SetLocationQueueEvent(SetLocationThread inThread) {
                super();
                thread = inThread;
            }
            
            public void dispatch() {
                // The existence checks use the caller's form of the location with any anchor
                // removed.
                String filename = HTMLUtils.getFilenameFromURL(thread.origUrl);

                boolean startsWithRoot = false;
                // When the wrapper handles the protocol, nothing else is updated: no navigation,
                // and fCurrentFilename and fPrevSearch stay as they were.
                if (thread.renderer.fIceBrowser50.handleUncommonProtocols(filename))
                	return;
                else if (!new File(filename).exists()) {
                    if (PlatformInfo.isWindows()) {
                        // Windows absolute forms are a UNC "//server" path or a drive letter such
                        // as "C:".
                        if (filename.startsWith("//") || (filename.length() > 1 && filename.charAt(1) == ':')) {
                            startsWithRoot = true;
                        }
                    }
                    else if (PlatformInfo.isUnix()) {
                        if (filename.startsWith("/")) {
                            startsWithRoot = true;
                        }
                    }

                    // Determine if the filename is a URL
                    if (!startsWithRoot) {
                        try {
                            new URL(filename).getProtocol();
                        } catch (java.net.MalformedURLException e) {
                            // We've failed to figure out this filename as a file or URL so try URL without protocol
                            thread.url = new StringBuffer("http://").append(filename).toString();
                        }
                    }
                }

                thread.renderer.fIceBrowser50.gotoLocation(thread.targetFrame == null ? thread.url : thread.url + "#" + thread.targetFrame);
                thread.renderer.fCurrentFilename = thread.outputString == null ? thread.url : thread.outputString;
                // A new page invalidates the previous search position.
                thread.renderer.fPrevSearch = -1;
            }

        }
        
        SetLocationThread(HTMLRenderer renderer, String inUrl, String inOrigURL, String inTargetFrame,
                String inOutputString) {
            super();
            this.renderer = renderer;
            url = inUrl;
            origUrl = inOrigURL;
            targetFrame = inTargetFrame;
            outputString = inOutputString;
        }
        
        public void run() {
            QueueEvent.postQueueEvent(new SetLocationQueueEvent(this));
        }
        
    }
    
}
