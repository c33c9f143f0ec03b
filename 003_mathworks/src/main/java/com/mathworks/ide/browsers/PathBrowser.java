/*
 * Shows a single window for viewing and reordering the MATLAB search path, and passes every edit
 * to a PathListbox. Buttons and the list both report to actionPerformed, which tells them apart by
 * event source. Button commands call list operations. List commands such as BUSY_CURSOR or
 * PATH_CHANGED update the cursor, the enabled buttons and the unsaved flag fTrySaveOnExit. A
 * folder picked in the chooser comes back later as an action command holding a path, and
 * fAddRecursive carries the Add/AddSubs choice across that gap. closeMe offers to save, stores the
 * window bounds, drops the font listener, disposes the frame and clears the singleton so the next
 * getPathBrowser builds a new window.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.help.CSHelpTopicMap;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.help.HelpPrefs;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCenterLayout;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ResourceBundle;

/**
 * PathBrowser is GUI for controlling Matlab's path.
 * It is concerned mostly with layout and interfacing with users.
 * The PathListbox is responsible with performing operations on
 * the matlabPath.
 */
public class PathBrowser implements ActionListener,ItemListener,
                                    WindowListener, PrefListener {
    /**
     * Set by the constructor and cleared by closeMe, so it is non-null only while a window is
     * open.
     */
    private static PathBrowser sThis = null;
    private static final Insets INSETS = new Insets( 8, 8, 8, 8 );

    /**
     * The path browser singleton. There can be only one, and just
     * one!
     */
    public static PathBrowser getPathBrowser() {
        // An open browser is raised and reused; otherwise the constructor stores itself in sThis
        // and shows the frame before returning.
        if ( sThis != null ) {
            sThis.fFrame.toFront();
            return sThis;
        } else
        {
            return new PathBrowser();
        }
    }

    // Fields
    private PathListbox fList;
    private MWLabel fImmediateLabel;
    private MWButton fAdd, fAddSubs, fToTop, fUp, fRemove;
    private MWButton fDown, fToBottom, fRestore, fSave, fRevert, fClose,fHelp;
    private MWFrame fFrame;
    /**
     * When false, closeMe skips the save prompt; its reply variable keeps its default and nothing
     * is saved.
     */
    private boolean fShowConfirmations = true;
    /**
     * Set when the list reports PATH_CHANGED and cleared on PATH_SAVED; closeMe offers to save
     * only while it is true.
     */
    private boolean fTrySaveOnExit = false;
    /**
     * Records which add button opened the folder chooser, because the chosen folder arrives later
     * as a separate action command; addPath reads it then.
     */
    private boolean fAddRecursive = false;
    private MWLabel fSpacerLabel, fListLabel;

    private static ResourceBundle fRes =
       ResourceBundle.getBundle("com.mathworks.ide.browsers.resources.RES_PathBrowser");
    /**
     * Preference key read for the list font size, and the only key this object listens to through
     * prefChanged.
     */
    protected final static String DT_FONT_KEY = "GeneralFont";
    
    ////-- Preference names
    private final static String PATHBROWSER_WINDOWBOUNDS = "PathBrowserWindowBounds";


    /**
     * sThis is assigned before any widget is built, so getPathBrowser returns this instance.
     */
    private PathBrowser() {
        sThis = this;

        // Window
        fFrame = new MWFrame( fRes.getString("pathbrowser.title") );
        fFrame.addWindowListener( this );

        // Saved bounds from the last close, or 500x400 at (50,50) when none were saved.
        Rectangle r = Prefs.getRectanglePref(
            PATHBROWSER_WINDOWBOUNDS,
            new Rectangle( 50, 50, 500, 400 )
        );
        Rectangle screenBounds = new Rectangle( 
            Toolkit.getDefaultToolkit().getScreenSize() );
        // The location is restored only if the saved rectangle overlaps the screen-size rectangle
        // at the origin. For example, bounds at x=3000 on a 1920x1080 screen fail the test, so the
        // window opens at (50,50), but the saved size is still applied.
        if ( r.intersects( screenBounds )) {
            fFrame.setLocation( r.getLocation() );
        } else {
            fFrame.setLocation( 50, 50 );
        }
        fFrame.setSize( r.getSize() );


        //MWPanels
        MWPanel left = new MWPanel( new GridLayout(0,1,0,8) );
        MWPanel center = new MWPanel( new GridLayout(0,1,0,8) );
        MWPanel right = new MWPanel( new GridLayout(0,1,0,8) );
        left.setInsets( INSETS );
        right.setInsets( INSETS );

        MWPanel bottomPanel = new MWPanel( new BorderLayout() );
        bottomPanel.setInsets( INSETS );
        // Four columns holding Save, Close, Revert and Restore in the order they are added.
        MWPanel bottomLeftButtons = new MWPanel( new GridLayout(0,4,8,8) );
        MWPanel helpButtonHolder = new MWPanel( new GridLayout(0,1,8,8) );
        bottomPanel.add( bottomLeftButtons, BorderLayout.WEST );
        bottomPanel.add( helpButtonHolder, BorderLayout.EAST );

        new MWPanel( new BorderLayout() );
        MWPanel listPanel = new MWPanel( new BorderLayout() );
        listPanel.setInsets( INSETS );

        MWPanel centerCenter = new MWPanel( new MWCenterLayout(0,4,0,4) );
        MWPanel centerNorth = new MWPanel( new MWCenterLayout(0,4,0,4) );
        MWPanel centerSouth = new MWPanel( new MWCenterLayout(0,4,0,4) );
        
        // Buttons
        fAdd = new MWButton( fRes.getString("button.add") );
        fAdd.setEnabled(true);
        fAdd.addActionListener( this );
        // Each action command string must match the literal that actionPerformed compares against,
        // or the click is ignored.
        fAdd.setActionCommand( "Add" );
        fAdd.setName( "Add" );

        fAddSubs = new MWButton( fRes.getString("button.addsubs" ) );
        fAddSubs.setEnabled(true);
        fAddSubs.addActionListener( this );
        fAddSubs.setActionCommand( "AddSubs" );
        fAddSubs.setName( "AddSubs" );

        // The order buttons are not enabled here; setOrderButtonsEnabled(false) below turns them
        // off until a selection exists.
        fToTop = new MWButton( fRes.getString("button.top") );
        fToTop.addActionListener( this );
        fToTop.setActionCommand( "Top" );
        fToTop.setName( "Top" );

        fUp = new MWButton( fRes.getString("button.up") );
        fUp.addActionListener( this );
        fUp.setActionCommand( "Up" );
        fUp.setName( "Up" );

        fRemove = new MWButton( fRes.getString("button.remove") );
        fRemove.addActionListener( this );
        fRemove.setActionCommand( "Remove" );
        fRemove.setName( "Remove" );

        fDown = new MWButton( fRes.getString("button.down") );
        fDown.addActionListener( this );
        fDown.setActionCommand( "Down" );
        fDown.setName( "Down" );

        fToBottom = new MWButton( fRes.getString("button.bottom") );
        fToBottom.addActionListener( this );
        fToBottom.setActionCommand( "Bottom" );
        fToBottom.setName( "Bottom" );

        fClose = new MWButton( fRes.getString("button.close") );
        fClose.setEnabled(true);
        fClose.addActionListener( this );
        fClose.setActionCommand( "Close" );
        fClose.setName( "Close" );

        fRevert = new MWButton( fRes.getString("button.revert") );
        // Revert starts disabled and is enabled only when the list sends ENABLE_REVERSION.
        fRevert.setEnabled(false);
        fRevert.addActionListener( this );
        fRevert.setActionCommand( "Revert" );
        fRevert.setName( "Revert" );

        fSave = new MWButton( fRes.getString("button.save" ) );
        fSave.setEnabled(true);
        fSave.addActionListener( this );
        fSave.setActionCommand( "Save" );
        fSave.setName( "Save" );

        fRestore = new MWButton( fRes.getString("button.default") );
        fRestore.setEnabled(true);
        fRestore.addActionListener( this );
        fRestore.setActionCommand( "Restore" );
        fRestore.setName( "Restore" );

        fHelp = new MWButton( fRes.getString("button.help") );
        fHelp.setEnabled(true);
        fHelp.addActionListener( this );
        fHelp.setActionCommand("Help");
        fHelp.setName( "Help" );

        center.add( fAdd );
        center.add( fAddSubs );
        left.add( fToTop );
        left.add( fUp );
        left.add( fDown );
        left.add( fToBottom );
        right.add( fRemove );
        helpButtonHolder.add( fHelp );
        bottomLeftButtons.add( fSave );
        bottomLeftButtons.add( fClose );
        bottomLeftButtons.add( fRevert );
        bottomLeftButtons.add( fRestore );

        fImmediateLabel = new MWLabel( fRes.getString("label.immediate") );
        MWPanel immediatePanel = new MWPanel( new BorderLayout() );
        immediatePanel.setInsets( INSETS );
        immediatePanel.add( fImmediateLabel, BorderLayout.WEST );

        // List
        fList = new PathListbox();
        // Only the size is taken from the preference font; the family is always "dialog" and the
        // style plain.
        Font defFont = Prefs.getFontPref(DT_FONT_KEY);
        setListFont( new Font( "dialog", Font.PLAIN, defFont.getSize() ) );
        // The list reports selection changes to itemStateChanged and status commands to
        // actionPerformed, with itself as the source.
        fList.addItemListener(this);
        fList.addActionListener(this);
        // Removed again in closeMe, so font changes stop reaching this object once it is closed.
        Prefs.addListener( this, DT_FONT_KEY );

        // North
        fSpacerLabel = new MWLabel( " " );
        fListLabel = new MWLabel( fRes.getString("label.list") );

        // Called after fList exists, so the top/bottom selection checks run against the new list.
        setOrderButtonsEnabled( false );

        // Layout
        centerCenter.add( left );
        centerNorth.add( center );
        centerSouth.add( right );
        MWPanel centerPanel = new MWPanel( new BorderLayout() );
        MWPanel westPanel = new MWPanel( new BorderLayout() );
        centerPanel.setInsets( INSETS );
        centerPanel.add( centerNorth, BorderLayout.NORTH );
        centerPanel.add( centerCenter, BorderLayout.CENTER );
        centerPanel.add( centerSouth, BorderLayout.SOUTH );
        // A blank label in the north slot of the button column, in the same position as fListLabel
        // above the list.
        westPanel.add( fSpacerLabel, BorderLayout.NORTH );
        westPanel.add( centerPanel, BorderLayout.CENTER );
        fFrame.add( immediatePanel, BorderLayout.NORTH );
        fFrame.add( westPanel, BorderLayout.WEST );
        fFrame.add( bottomPanel, BorderLayout.SOUTH );
        listPanel.add( fListLabel, BorderLayout.NORTH );
        listPanel.add( fList, BorderLayout.CENTER );
        fFrame.add( listPanel, BorderLayout.CENTER );
  
        // Shown last, after all panels are in place.
        fFrame.setVisible( true );
    }

    /** Callback for prefs observation, implementation of PrefListener interface. */
    public void prefChanged( PrefEvent p ){
    	 // The event contents are ignored; the preference is reread and the same size-only font is
    	 // rebuilt as in the constructor.
    	 Font defFont = Prefs.getFontPref(PathBrowser.DT_FONT_KEY);
         setListFont( new Font( "dialog", Font.PLAIN, defFont.getSize() ) );
    }
    
    /** Set the Font of the list on the path browser. */
    private void setListFont( Font f ){
    	fList.setFont( f );
    }
    
    /** Return the Font of the list on the path browser. */
    public Font getFont(){   	
    	return fList.getFont();   	
    }

    private void resetOrderButtonsEnabled() {
        // The null check covers calls made after closeMe has set fList to null.
        if ( fList != null ) 
            setOrderButtonsEnabled( fList.getSelectedIndex() != -2 );
    }

    /**
     * value is the overall switch. Top and Up are also turned off when item 0 is selected, and
     * Down and Bottom when the last item is. For example, with three items and item 0 selected,
     * value true enables only Remove, Down and Bottom. Remove depends on value alone.
     */
    private void setOrderButtonsEnabled(boolean value) {
        // Don't enable select buttons if top/bottom of list as ineffective.
        boolean selectedTop=false, selectedBottom=false;
        if (fList != null) {
            selectedTop=fList.isSelected(0,0);
            selectedBottom=fList.isSelected(fList.getItemCount()-1,0);
        }
        fToTop.setEnabled( value && !selectedTop);
        fUp.setEnabled( value && !selectedTop);
        fRemove.setEnabled( value );
        fDown.setEnabled( value && !selectedBottom);
        fToBottom.setEnabled( value && !selectedBottom);
    }

    private void setSaveButtonEnabled(boolean value) {
        fSave.setEnabled( value );
    }

    /**
     * While the list is busy, the wait cursor shows and the order buttons are off; when it frees,
     * the buttons are recomputed from the current selection.
     */
    private void setBusyIndicators(boolean busy) {
        Cursor c;
        if ( busy ) {
            c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            setOrderButtonsEnabled( false );
        } else {
            c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            resetOrderButtonsEnabled();
        }
        fFrame.setCursor( c );
    }

    /**
     * respond to button clicks and other "actions"
     */
    public void actionPerformed(ActionEvent e) {
        // Events without a command are dropped.
        String s = e.getActionCommand();
        if (s == null)
            return;

        // Status notifications sent by the path list.
        if (e.getSource() == fList) {
            if ( s.equals("BUSY_CURSOR") ) {
                setBusyIndicators( true );
            } else if ( s.equals("FREE_CURSOR") ) {
                setBusyIndicators( false );
            } else if ( s.equals("ENABLE_REVERSION" ) ) {
                enableRevert();
            } else if ( s.equals( "PATH_CHANGED" ) ) {
                // Marks the path as unsaved so closing prompts, rechecks the order buttons against
                // the new list contents and enables Save.
                fTrySaveOnExit = true;
                resetOrderButtonsEnabled();
                setSaveButtonEnabled(true);
            } else if ( s.equals( "PATH_SAVED" ) ) {
                fTrySaveOnExit = false;
                setSaveButtonEnabled(false);
            }
        } else {
            if ( s.equals("Add")) {
                // The chooser is anchored on fAdd for both add buttons and reports back to this
                // listener. Any later command that matches no button name but contains '/', '\\'
                // or ':' is taken as the chosen folder; "C:\work", for example, is converted with
                // toJavaPath and passed to addPath.
                fAddRecursive = false;
                MJFolderChooser.browseForFolder(
                    fAdd,
                    fRes.getString( "dialog.add.title" ),
                    this
                );
            } else if ( s.equals("AddSubs") ) {
                fAddRecursive = true;
                MJFolderChooser.browseForFolder(
                    fAdd,
                    fRes.getString("dialog.addsubs.title"),
                    this
                );
            } else if ( s.equals("Top") ) {
                // Top and Bottom map to the list's prepend and append; Up and Down map to promote
                // and demote.
                fList.prepend();
            } else if ( s.equals("Up") ) {
                fList.promote();
            } else if ( s.equals("Remove") ) {
                fList.remove();
            } else if ( s.equals("Down")) {
                fList.demote();
            } else if ( s.equals("Bottom") ) {
                fList.append();
            } else if ( s.equals("Close") ) {
                closeMe();
            } else if ( s.equals("Revert" ) ) {
                // Revert disables itself first and stays off until the list sends ENABLE_REVERSION
                // again.
                fRevert.setEnabled(false);
                fList.revertAllChanges();
            } else if ( s.equals("Save") ) {
                fList.save();
            } else if ( s.equals("Restore") ) {
                fList.restoreDefaultPath();
            } else if ( s.equals("Help") ) {
                // Help opens the context topic from matlab_env.map under the doc root. If that map
                // file does not exist, it shows the helperr.html page under the MATLAB root
                // instead.
                HelpBrowser hb=HelpBrowser.getHelpBrowser();
                File fMapPath = new File(
                    new File( HelpPrefs.getDocRoot() , "mapfiles" ),
                    "matlab_env.map"
                );
                if( fMapPath.exists() ) {
                    CSHelpTopicMap htmTmp=new CSHelpTopicMap(fMapPath);
                    hb.setCurrentLocation(htmTmp.mapID("matlabenvironment_pathbrowser"));
                } else {
                    hb.setCurrentLocation(Matlab.matlabRoot() + "/toolbox/local/helperr.html");
                }
            } else if (
                s.indexOf( '/' )  != -1 ||
                s.indexOf( '\\' ) != -1 ||
                s.indexOf( ':' ) != -1
            ) {
                // We may be here if a folder was selected in
                // the FolderChooser.
                addPath( toJavaPath(s) );
            }
        }
    }

    /**
     * Wraps the one folder in an array for the list. fAddRecursive is not reset here, so it keeps
     * the value from the last Add or AddSubs click.
     */
    private void addPath( String dir ) {
        String[] name = {dir};
        if ( fAddRecursive == true )
            fList.prependRecursively( name );
        else
            fList.prepend(name);
    }

    private void closeMe() {
        if ( fTrySaveOnExit ) {
            // Prompt user if they want to save revised path
            // But don't prompt if confirmations turned off
            int choice = 4;
            // choice starts at 4, and only a reply equal to 3 saves. With confirmations off, or
            // any other reply, the window closes without saving.
            if ( fShowConfirmations ) {
                MWAlert alert = MWAlert.warningAlert(
                    fFrame,
                    fRes.getString("dialog.save.title"),
                    fRes.getString("dialog.save.message"),
                    3
                );
                choice = alert.getReply();
            }
            if ( choice == 3) {
                fList.save();
            }
        }
        // Close Window
        Prefs.setRectanglePref(
            PATHBROWSER_WINDOWBOUNDS,
            fFrame.getBounds()
        );
        
        //-- Remove the prefChangedListener
    	Prefs.removeListener( this );
        // The bounds are saved and the preference listener removed before disposal, on every close
        // whether or not the path was saved. Clearing sThis lets the next getPathBrowser build a
        // fresh window.
        fFrame.dispose();
    	fList = null;
        sThis = null;
    }

    private void enableRevert() {
        fRevert.setEnabled( true );
    }

    /**
     * When set to true, confirm dialogs will be displayed.
     */
    public void setShowConfirm(boolean b) {
        // Also passed to the list, so its own confirmation dialogs follow the same setting.
        fShowConfirmations = b;
        fList.setShowConfirm(b);
    }

    /**
     * Every selection change recomputes which order buttons are enabled.
     */
    public void itemStateChanged( ItemEvent e) {
        // Setup enabled/down indicator
        resetOrderButtonsEnabled();
    }

    /* WindowListener Interface Methods */
    public void windowActivated( WindowEvent e ) {}
    public void windowDeactivated( WindowEvent e ) {}
    public void windowIconified( WindowEvent e ) {}
    public void windowDeiconified( WindowEvent e ) {}
    public void windowOpened( WindowEvent e ) {}
    public void windowClosed( WindowEvent e ) {}
    /**
     * Closing from the window frame runs the same closeMe as the Close button, so the save prompt
     * and bounds storage apply there too.
     */
    public void windowClosing( WindowEvent e ) {
        closeMe();
    }

    /**
     * Used on the folder string returned by the chooser before it is added to the list.
     */
    public static String toJavaPath(String path) {
        return StringUtils.toJavaPath(path);
    }
    public static String fromJavaPath(String path) {
        return StringUtils.fromJavaPath(path);
    }
}
