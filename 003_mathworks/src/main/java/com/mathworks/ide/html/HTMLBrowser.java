package com.mathworks.ide.html;

import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.Prefs;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <P>Description: Consists of an {@link com.mathworks.mlwidgets.html.HTMLRenderer} with an
 *                 optional toolbar and combobox, and a status bar showing the
 *                 hyperlinks on the HTML pages.
 *
 * @see com.mathworks.mlwidgets.html.HTMLRenderer
 * @see com.mathworks.mlwidgets.html.PageChangedListener
 * @see java.awt.event.ActionListener
 */
public class HTMLBrowser extends MWPanel {

    //Last browser size and location
    private Dimension fSize = new Dimension(600,400);
    /**
     * Defaults for the first frame, overwritten by closeWindow.
     */
    private Point fLocation = new Point(50,50);

    //Frame title
    private static final String sTITLE = "HTML Browser";

    private MyFrame   fFrame;

    private HTMLRenderer fHtmlPanel;

    private MWCombobox fCombobox;

    private MWStatusBar fStatusBar;

    /**
     * The frame is not created here. It is built lazily by the first setCurrentLocation or
     * setHtmlText.
     */
    private HTMLBrowser(boolean showToolbar, boolean showCombobox){
        setLayout(new BorderLayout());

        //Create
        fHtmlPanel = new HTMLRenderer();
        fHtmlPanel.addPageChangedListener( new MyPageChangedListener() );
        fHtmlPanel.addMouseOverLinkListener( new MyMouseListener() );

        //Add it to the center
        MWCommandCenter commandCenter = fHtmlPanel.getCommandCenter();
        fHtmlPanel.setFont( Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13") );
        add( fHtmlPanel, BorderLayout.CENTER );

        // With both parts, the toolbar and combobox are stacked in a two-row grid in the north
        // area. With only one, it goes north directly. With neither, the north area stays empty.
        if(showToolbar){
            HTMLBrowserToolbar toolbar = new HTMLBrowserToolbar(fHtmlPanel,commandCenter);
            if(showCombobox){
                MWPanel panel = new MWPanel(new GridLayout(2,1));
                panel.add(toolbar);
                fCombobox = new MWCombobox();
                fCombobox.addActionListener(new ComboboxActionListener());
                panel.add(fCombobox);
                add(panel,BorderLayout.NORTH);
            } else {
                add(toolbar, BorderLayout.NORTH);
            }
        } else {
            if(showCombobox){
                fCombobox = new MWCombobox();
                fCombobox.addActionListener(new ComboboxActionListener());
                add(fCombobox, BorderLayout.NORTH);
            }
        }
        //A status bar
        fStatusBar = new MWStatusBar();
        add( fStatusBar, BorderLayout.SOUTH);

        //the name
        setName(sTITLE);
    }

    public static HTMLBrowser createBrowser(){
        return createBrowser(true,true);
    }

    public static HTMLBrowser createBrowser(boolean showToolbar, boolean showCombobox){
        return new HTMLBrowser(showToolbar,showCombobox);
    }

    /**
     * The location is applied through a queued event that first shows or fronts the frame, so
     * calling this on a hidden browser opens its window.
     */
    public void setCurrentLocation(String URL){
        postSetVisibleQueueEvent( new SetCurrentLocationContinued(URL) );
    }

    /**
     * This does not resize the panel itself, only the frame. The size is stored even when no frame
     * exists, and MyFrame reads fSize, so a later frame opens at this size.
     */
    public void setSize(int width, int height){
        fSize = new Dimension(width,height);
        QueueEvent.postQueueEvent( new SetSizeEventQueue(this) );
    }

    public String getCurrentLocation(){
        return fHtmlPanel.getCurrentLocation();
    }

    public void setHtmlText(String HTML){
        postSetVisibleQueueEvent( new SetHtmlTextContinued(HTML) );
    }

    public String getHtmlText(){
        return fHtmlPanel.getHtmlText();
    }

    private void postSetVisibleQueueEvent(ActionListener AL){
        QueueEvent.postQueueEvent( new SetVisibleEventQueue(this,AL) );
    }

    private void setCombobox(String URL){
        if( fCombobox != null ){
            //Strip a trailing '/' before showing the location
            if( URL.endsWith("/") ) URL = URL.substring(0,URL.length() - 1 );
            fCombobox.setText(URL);
            fCombobox.addItem(URL);
        }
    }

    /**
     * This event is to be run on the dispatch thread.  It makes the
     * frame visible when it is not and so on.
     */
    private static class SetVisibleEventQueue extends QueueEvent {

        private HTMLBrowser owner;
        private ActionListener fListener;
        public SetVisibleEventQueue(HTMLBrowser owner, ActionListener listener) {
            this.owner = owner;
            this.owner = owner;
            fListener = listener;
        }

        /**
         * Reuses a visible frame by bringing it to the front. Otherwise it builds a new frame,
         * since closing disposes the old one and nulls fFrame. The listener runs only after this,
         * so a location or text is never applied before the window is up.
         */
        public void dispatch() {
            // the window is already active
            if (owner.fFrame != null && owner.fFrame.isVisible() ) {
                owner.fFrame.toFront();
            }
            else {
                // Create window
                owner.fFrame = new MyFrame(owner,sTITLE);
                // The same browser panel is moved into each new frame, so renderer state survives
                // closing and reopening.
                owner.fFrame.add(owner);
                owner.fFrame.setVisible(true);
            }

            fListener.actionPerformed( new ActionEvent(this, 0, "Thread finished") );
        }
    }

    /**
     * This listener is to be run on the dispatch thread.  It sets the
     * current location of the browser panel.
     */
    private class SetCurrentLocationContinued implements ActionListener {

        String fUrl;

        public SetCurrentLocationContinued( String URL ) {
            fUrl = URL;
        }

        public void actionPerformed(ActionEvent e) {
            fHtmlPanel.setCurrentLocation( HTMLUtils.getUrlStringFromLocation(fUrl) );
        }
    }

    /**
     * This listener is to be run on the dispatch thread.  It sets the
     * current text of the browser panel.
     */
    private class SetHtmlTextContinued implements ActionListener {

        String fText;
        public SetHtmlTextContinued(String HTML) {
            fText = HTML;
        }

        public void actionPerformed(ActionEvent e) {
            fHtmlPanel.setHtmlText(fText);
        }
    }

    /**
     * This event is to be run on the dispatch thread.  It sets the
     * current size of the browser frame.
     */
    private static class SetSizeEventQueue extends QueueEvent {

        private HTMLBrowser owner;
        public SetSizeEventQueue(HTMLBrowser owner) {
            this.owner = owner;
            this.owner = owner;
        }

        public void dispatch() {
            // With no frame yet, the stored fSize is picked up when MyFrame is constructed.
            if( owner.fFrame != null)
                owner.fFrame.setSize( owner.fSize );
        }
    }

    //Keeps track of the page
    private class MyPageChangedListener implements PageChangedListener {

        public void pageChanged(String title, String URL) {
           // fCombobox is null when the browser was created without a combobox, and fFrame is null
           // before first display or after close.
           if(fCombobox != null) setCombobox(URL);
           if(fFrame != null) fFrame.setTitle(title);
           // A new page clears any link text left from the previous page.
           fStatusBar.setStatusText("");
        }
    }

    //Keeps track of the links
    private class MyMouseListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String st = e.getActionCommand();
            // A null command becomes empty text, which clears the status bar.
            if(st == null) st = "";
            fStatusBar.setStatusText(st);
        }
    }

    //Frame whose owner is the HTMLBrowser
    private static class MyFrame extends MWFrame implements MWWindowOwner {

        private HTMLBrowser owner;
        public MyFrame(HTMLBrowser owner, String title){
            super( title );
            this.owner = owner;
            this.owner = owner;
            setSize( owner.fSize );
            setLocation( owner.fLocation );
            addWindowListener( new MWWindowActivater(this) );
        }

        public String getShortName() {
            return sTITLE;
        }

        public String getLongName() {
            return sTITLE;
        }

        public void setActive(boolean state) {
            //Do nothing
        }

        /**
         * Size and location are saved before disposing so the next frame opens where this one was.
         * Nulling fFrame makes the next SetVisibleEventQueue build a new frame and
         * SetSizeEventQueue do nothing.
         */
        public int closeWindow() {
            owner.fSize = this.getSize();
            owner.fLocation = this.getLocation();
            this.setVisible(false);
            this.dispose();
            owner.fFrame = null;
            return 0;
        }
    }

    //Listen for combobox actions
    private class ComboboxActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Goes through setCurrentLocation so the typed text is converted by HTMLUtils and the
            // window is shown or fronted.
            setCurrentLocation( fCombobox.getText() );
        }
    }

    public static void main(String[] args){
        HTMLBrowser.createBrowser().setCurrentLocation("http://www.vendor.example");
    }

}
