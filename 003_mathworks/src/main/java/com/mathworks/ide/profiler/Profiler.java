/*
 * Builds and runs the profiler window: an HTML renderer shows profile reports, and above it sit a
 * browser toolbar and a row with an on/off button, a run-code combobox, an icon panel and an
 * elapsed-seconds label. One instance lives in sProfiler, and the static entry points act on it;
 * start, stop and clear do nothing when it is null. invoke creates the instance and then either
 * docks it in the MATLAB desktop and shows it, loading content through a callback, or loads the
 * content directly. Button and combobox actions send profile commands to MATLAB, and
 * ProfilerCompletionObserver restores the cursor and controls when they finish. Closing the window
 * disposes the frame and clears sProfiler, so the next request builds a new window.
 */
package com.mathworks.ide.profiler;

import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.Prefs;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Profiler extends MWPanel implements MWCommandTarget, DTApplication {
    private static final String RESDIR = "com.mathworks.ide.profiler.resources.";
    private static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_Profiler");
    /**
     * Resolved once when the class loads; setHtmlBrowserToDefault loads this page whenever it is
     * given null text.
     */
    private static final String sDefaultPage =
    StringUtils.getLocalizedFilename(Matlab.matlabRoot() + "/toolbox/matlab/general/profiler.html");
    /**
     * Set by the constructor and cleared by ProfilerWindowOwner.closeWindow, so the static methods
     * always reach whichever window is currently open.
     */
    private static Profiler sProfiler = null;
    private static final String sTITLE = sRes.getString("title");
    
    private MWCommandCenter fCenter;
    private MWFrameProxy fFrame;
    private HTMLBrowserToolbar fToolbar;
    private ProfilerWindowOwner fOwner;
    private HTMLRenderer fHtmlPanel;
    private MWButton fProfileOnOffButton;
    private MWLabel fTimerDisplay;
    private MWPanel fNorthPanel;
    private Matlab fMatlab = new Matlab();
    private ProfilerTimer fProfilerTimer;
    /**
     * Set by invoke and cleared by setHtmlBrowserToDefault; while it is true, createProfiler does
     * not queue its own default-page load.
     */
    private boolean fPendingText = false;
    private IconPanel fIconPanel;
    private MWStatusBar fStatusBar;
    private MLDesktop fDesktop;
    private ProfilerMenubar fMenubar;
    private MWCombobox fRunCodeField;
    /**
     * One shared observer is passed to every eval whose completion should re-enable the button and
     * combobox.
     */
    private ProfilerCompletionObserver fProfilerObserver = new ProfilerCompletionObserver();
    
    
    public Profiler() {
        // Registers the instance before building anything, so a direct new Profiler() is also
        // reachable through the static methods.
        sProfiler = this;
        // create layout
        this.setLayout(new BorderLayout(0, 0));
        
        fDesktop = MLDesktop.getMLDesktop();
        
        fOwner = new ProfilerWindowOwner();
        fFrame = new MWFrameProxy(fOwner, sTITLE);
        
        fFrame.setFrameSize(600, 500);
        fFrame.setFrameLocation(50, 50);
        
        fFrame.add(this);
        
        fHtmlPanel = new HTMLRenderer();
        fHtmlPanel.addMouseOverLinkListener(new MyMouseListener());
        fHtmlPanel.addPageChangedListener(new MyPageChangedListener());
        fHtmlPanel.setHomeUrl("matlab:profview(0)");
        fCenter = fHtmlPanel.getCommandCenter();
        
        fMenubar = new ProfilerMenubar(fFrame, fCenter);
        MWMenuBar mb = fMenubar.getMenubar();
        fFrame.setMenuBar(mb);
        
        // add our panel to the frame
        fFrame.add(this);


        // set up html panel font prefs
        fHtmlPanel.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));
        this.add(fHtmlPanel, BorderLayout.CENTER);

        
        // Two rows: the browser toolbar is added first and the controls row built below is added
        // last.
        fNorthPanel = new MWPanel(new GridLayout(2,1));
        fNorthPanel.setInsets(new Insets(0, 0, 0, 0));

        this.add(fNorthPanel, BorderLayout.NORTH);

        fToolbar = new HTMLBrowserToolbar(fHtmlPanel, fCenter, true, sRes.getString("toolbar.home"));
        fNorthPanel.add(fToolbar);
        

        // fDesktop is read once here, so the status bar exists only without a desktop, which is
        // the only case where setStatusText uses it.
        if (fDesktop == null) {
            fStatusBar = new MWStatusBar();
            fStatusBar.setName("Profiler Status Bar");
            this.add(fStatusBar, BorderLayout.SOUTH);
        }
        
        
        MyActionListener al = new MyActionListener();
        
        fProfileOnOffButton = new MWButton(sRes.getString("toolbar.on"));
        fProfileOnOffButton.setActionCommand("on");
        fProfileOnOffButton.addActionListener(al);
        fTimerDisplay = new MWLabel();
        // Shows 0 at once; this must come after fNorthPanel is created, because updateTimeDisplay
        // validates that panel.
        updateTimeDisplay(0);
        
        MWLabel runCodeLabel = new MWLabel(sRes.getString("toolbar.run_code"));
        
        fRunCodeField = new MWCombobox();
        fRunCodeField.addActionListener(al);
        
        fRunCodeField.requestFocus();
        
        MWPanel runCodePanel = new MWPanel(new BorderLayout(5, 5));
        runCodePanel.setInsets(new Insets(5, 5, 5, 5));
        runCodePanel.add(runCodeLabel, BorderLayout.WEST);
        runCodePanel.add(fRunCodeField, BorderLayout.CENTER);
        
        FlowLayout f = new FlowLayout(FlowLayout.LEFT);
        MWPanel onOffPanel = new MWPanel(f);
        onOffPanel.setInsets(new Insets(0, 0, 0, 0));
        onOffPanel.add(fProfileOnOffButton);
        
        fIconPanel = new IconPanel();
        
        MWPanel timerPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        timerPanel.setInsets(new Insets(5, 0, 0, 0));
        timerPanel.add(fIconPanel);
        timerPanel.add(fTimerDisplay);
        
        MWPanel topPanel = new MWPanel(new BorderLayout(0,0));
        topPanel.setInsets(new Insets(0, 0, 0, 0));
        topPanel.add(onOffPanel, BorderLayout.WEST);
        topPanel.add(runCodePanel, BorderLayout.CENTER);
        topPanel.add(timerPanel, BorderLayout.EAST);
        
        fNorthPanel.add(topPanel);
        
        this.setName("Profiler");
    }
    
    public void addNotify() {
        super.addNotify();
        // The panel is added to the frame before fHtmlPanel is assigned, so this check covers
        // calls that arrive while the renderer is still null.
        if (fHtmlPanel != null)
            fHtmlPanel.setVisible(true);
    }
    
	public void removeNotify() {
        super.removeNotify();
        if (fHtmlPanel != null)
            fHtmlPanel.setVisible(false);
	}
    
    void setStatusText(String s) {
        // With a desktop, text is written only while the frame is visible; without one, it goes to
        // the status bar made in the constructor.
        if (fDesktop != null) {
            if (fFrame.isVisible())
                fFrame.setStatusText(s);
        }
        else {
            fStatusBar.setStatusText(s);
        }
    }


    public static void start() {
        if (sProfiler != null)
            sProfiler.startProfiler();
    }

    public static void stop() {
        if (sProfiler != null)
            sProfiler.stopProfiler();
    }

    public static void clear() {
        // Stopping first also turns off the icon and relabels the button, and the reset then shows
        // 0 again.
        if (sProfiler != null) {
            sProfiler.stopProfiler();
            sProfiler.clearProfiler();
        }
    }

    public static void invoke() {
        // The default page path is turned into a URL string, so setHtmlBrowserToDefault loads it
        // as a location when that string starts with http: or file:.
        setCurrentLocation(sDefaultPage);
    }

    public static void setCurrentLocation(String location) {
        invoke(HTMLUtils.getUrlStringFromLocation(location));
    }

    public static void setHtmlText(String htmlText) {
        invoke(htmlText);
    }
    public String getHtmlText() {
        return fHtmlPanel.getHtmlText();
    }

    public static Profiler createProfiler() {
        return createProfiler(null);
    }
    
    public static Profiler createProfiler(String htmlText) {
        // Reuses the existing instance. Without a desktop it queues making the frame visible, and
        // it queues a default-page load only when htmlText is null and no load is pending.
        // Non-null text is left to the caller.
        if (sProfiler == null)
            sProfiler = new Profiler();
        
        if (com.mathworks.ide.desktop.MLDesktop.getMLDesktop() == null) {
            sProfiler.postSetVisibleQueueEvent();
        }
        if (htmlText == null && sProfiler.fPendingText == false)
            sProfiler.postBrowserQueueEvent(htmlText);
        return sProfiler;
    }
    
    private void postSetVisibleQueueEvent() {
        QueueEvent.postQueueEvent(new SetVisibleEventQueue(this));
    }

    private void postBrowserQueueEvent(String htmlText) {
        QueueEvent.postQueueEvent(new SetHtmlBrowserToDefaultEventQueue(this, htmlText));
    }
    
    public static void invoke(String htmlText)
    {
        createProfiler(htmlText);
        // Set after createProfiler so that its pending check sees the earlier state.
        // setHtmlBrowserToDefault clears it again once the content is loaded.
        sProfiler.fPendingText = true;
        Desktop desktop = com.mathworks.ide.desktop.MLDesktop.getMLDesktop();
        if (desktop != null) {
            // The desktop's layouts hold no profiler client, so the first call adds one in the
            // profiler's own frame.
            if (desktop.getDTClient(sTITLE) == null)
                desktop.addClient(sProfiler, new DTDockPath(sProfiler.fFrame), sTITLE, false);
            // The text travels in InvokeContinued, whose actionPerformed loads it through
            // setHtmlBrowserToDefault.
            desktop.showClient(sTITLE, new InvokeContinued(htmlText));
        }
        else {
            // Without a desktop the content is loaded right away. createProfiler has already
            // queued making the frame visible, and for null text it has also queued a second
            // default-page load.
            sProfiler.setHtmlBrowserToDefault(htmlText);
        }
    }
    
    private void setHtmlBrowserToDefault(String htmlText) {
        // Null loads the default page. A value such as "file:/x/report.html" is loaded as a
        // location, and anything else, for example "<html>…", is rendered as markup.
        if (htmlText == null)
            fHtmlPanel.setCurrentLocation(sDefaultPage);
        else if (htmlText.startsWith("http:") || htmlText.startsWith("file:"))
            fHtmlPanel.setCurrentLocation(htmlText);
        else
            fHtmlPanel.setHtmlText(htmlText);
        fPendingText = false;
    }
    
    private void startProfiler() {
        // The timer is created lazily and reset before each start, so the display restarts at 0
        // and counts up from 1. The button then flips to send "off".
        if (fProfilerTimer == null)
            fProfilerTimer = new ProfilerTimer();
        fProfilerTimer.reset();
        fProfilerTimer.start();
        fProfileOnOffButton.setLabel(sRes.getString("toolbar.off"));
        fProfileOnOffButton.setActionCommand("off");
        fProfileOnOffButton.repaint();
        fIconPanel.turnOn();
    }
    
    private void stopProfiler() {
        if (fProfilerTimer != null)
            fProfilerTimer.stop();
        fIconPanel.turnOff();
        fProfileOnOffButton.setLabel(sRes.getString("toolbar.on"));
        fProfileOnOffButton.setActionCommand("on");
        fProfileOnOffButton.repaint();
    }
    
    private void clearProfiler() {
        if (fProfilerTimer != null)
            fProfilerTimer.reset();
    }
    
    private void addCodeToCombobox(String code) {
        // The chosen code moves to the front without duplicates: items [b, a] with code a become
        // [b], then [a, b].
        if (fRunCodeField.contains(code))
            fRunCodeField.removeItem(code);
        
        String[] prevItems = fRunCodeField.getItems();
        String[] newItems = new String[prevItems.length + 1];
        newItems[0] = code;
        for (int i=0;i<prevItems.length;i++) {
            newItems[i + 1] = prevItems[i];
        }
        fRunCodeField.setItems(newItems);
    }
    
    /**
     * The number is passed as a String, so MessageFormat inserts it without grouping: 1234 shows
     * as "1234", not "1,234". The label is then invalidated and the row revalidated, because the
     * text width changes.
     */
    private void updateTimeDisplay(int time) {
        String displayFormat = sRes.getString("toolbar.time_display");
        Integer timeInteger = new Integer(time);
        MessageFormat mf;
        mf = new java.text.MessageFormat("");
        mf.setLocale(Locale.getDefault());
        mf.applyPattern(displayFormat);
        Object[] args = new Object[1];
        args[0] = timeInteger.toString();
        String text = mf.format(args);
        fTimerDisplay.setText(text);
        fTimerDisplay.invalidate();
        fNorthPanel.validate();
    }
    
    public void requestFocus() {
        fRunCodeField.requestFocus();
    }
    
    static class SetVisibleEventQueue extends QueueEvent {
        private Profiler fProfiler;
        
        SetVisibleEventQueue(Profiler p) {
            fProfiler = p;
        }
        
        public void dispatch() {
            fProfiler.fFrame.setVisible(true);
        }
    }
    static class SetHtmlBrowserToDefaultEventQueue extends QueueEvent {
        private Profiler fProfiler;
        private String fText;
        
        public SetHtmlBrowserToDefaultEventQueue(Profiler p, String htmlText) {
            fProfiler = p;
            fText = htmlText;
        }
        
        public void dispatch() {
            fProfiler.setHtmlBrowserToDefault(fText);
        }
    }
    
    /**
     * Holds the requested text until the desktop calls back, then loads it into the shared
     * instance.
     */
    static class InvokeContinued implements ActionListener {
        private String fText;
        
        public InvokeContinued(String text) {
            fText = text;
        }
        public void actionPerformed(ActionEvent e) {
            sProfiler.setHtmlBrowserToDefault(fText);
        }
    }
    
    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    public static Profiler getProfiler() {
        return sProfiler;
    }

    public void doCommand(int command)
    {
        // Commands that the command center reports as disabled are ignored.
        if (!fCenter.getCommandEnabled(command))
            return;
        
        boolean handledCommand = true;
        
        switch (command) {
            case 910: // copy
                this.doCopy();
                break;
            case 920: // paste
                this.doPaste();
                break;
            case -103: // close
                fOwner.closeWindow();
                break;
            default:
                handledCommand = false;
                break;
        }
    }

    public void doCopy() {
    }
    
    public void doPaste() {
    }
    
    public int desktopSaveAction() {
        return 1;
    }
    
    public void restoreState(DataInputStream in) {
    }
    
	public void saveState(DataOutputStream out) {
    }

    public String getSplayConstraint() {
        return "";
    }
	
    public String getShortName() {
        return sTITLE;
    }
	
    public int getApplicationType() {
        return 0;
    }

    public MWMenuBar mergeMenus(MWMenuBar menubar) {
        return fMenubar.mergeMenus(menubar);
    }
    
    public void docked() {
    }

    public void undocked() {
    }
    
    public static void main(java.lang.String[] args) {
        invoke(null);
    }
    
    class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String source, String dest) {
            setStatusText("");
        }
    }
    
    class MyMouseListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            String text = ae.getActionCommand();
            if (text == null)
                text = "";
            setStatusText(text);
        }
    }

    class MyActionListener implements ActionListener {
        private final int ON = 1;
        private final int OFF = 2;
        
        public void actionPerformed(ActionEvent ae) {
            // A button whose command is "on" gives ON, and any other button command gives OFF. The
            // combobox always gives ON, and only button clicks set the wait cursor that the
            // observer later resets.
            int state = OFF;
            if (ae.getSource() instanceof MWButton) {
                MWButton but = (MWButton)ae.getSource();
                but.getState();
                Profiler.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (but.getActionCommand().equals("on"))
                    state = ON;
            }
            else {
                MWCombobox mw = (MWCombobox)ae.getSource();
                state = ON;
            }
            if (state == ON) {
                fProfileOnOffButton.setEnabled(false);
                // Empty text only turns profiling on. Otherwise the field is disabled, the code is
                // moved to the top of its history, profiling is turned on, the code is run through
                // the command widget, and the viewer is opened with the observer attached.
                String directive = fRunCodeField.getText();
                if (directive.equals("")) {
                    fMatlab.evalConsoleOutput("profile on", fProfilerObserver);
                    fProfileOnOffButton.setLabel(sRes.getString("toolbar.off"));
                    fProfileOnOffButton.setActionCommand("off");
                }
                else {
                    fRunCodeField.setEnabled(false);
                    addCodeToCombobox(directive);
                    fMatlab.evalConsoleOutput("profile on");
                    fProfileOnOffButton.setLabel(sRes.getString("toolbar.off"));
                    fProfileOnOffButton.setActionCommand("off");
					MatlabCommandWidget.executeCommand(directive);
                    fMatlab.evalConsoleOutput("profile viewer", fProfilerObserver);
                }
            }
            else {
                // The OFF path relabels the button and opens the viewer; the observer then
                // re-enables the controls.
                fProfileOnOffButton.setLabel(sRes.getString("toolbar.on"));
                fProfileOnOffButton.setActionCommand("on");
                fMatlab.evalConsoleOutput("profile viewer", fProfilerObserver);
            }
            fProfileOnOffButton.repaint();
        }
    }
    
    /**
     * Counts ticks of a repeating com.mathworks.util.Timer. Each tick shows the current count and
     * then increments it.
     */
    class ProfilerTimer {
        class UpdateListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                updateTimeDisplay(fTimeInSeconds++);
            }
        }
        
        public ProfilerTimer() {
        }

        private int fTimeInSeconds = 1;
        private Timer fTimer = new Timer(1000, new UpdateListener(), 1, "Profiler timer");
        
        public void start() {
            fTimer.start();
        }
        
        public void stop() {
            fTimer.stop();
        }
        
        /**
         * After a reset the display shows 0 and the counter holds 1, so three ticks show 1, 2 and
         * 3 and leave the counter at 4.
         */
        public void reset() {
            fTimer.reset();
            fTimeInSeconds = 0;
            updateTimeDisplay(fTimeInSeconds++);
        }
    }
    
    class ProfilerWindowOwner implements MWWindowOwner {
        
        public void setActive(boolean active) {
        }
        
        public String getShortName() {
            return sTITLE;
        }
        
        public String getLongName() {
            return sTITLE;
        }
        
        public boolean close() {
            // closeWindow always returns 0, so close always reports success.
            if (closeWindow() == 0)
                return true;
            return false;
        }
        
        public int closeWindow() {
            // Clearing sProfiler makes the static entry points no-ops until createProfiler builds
            // a new window.
            fFrame.dispose();
            sProfiler = null;
            return 0;
        }
    }
    
    
    class ProfilerCompletionObserver implements CompletionObserver {
        /**
         * Runs when a MATLAB eval that was given this observer finishes: it undoes the wait cursor
         * and re-enables the button and the combobox.
         */
        public void completed(int id, Object o) {
            Profiler.this.setCursor(Cursor.getDefaultCursor());
            fProfileOnOffButton.setEnabled(true);
            fRunCodeField.setEnabled(true);
        }
    }
    
}
