package com.mathworks.ide.editor;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * All state is static. The static initializer builds the single instance, so loading the class
 * runs the constructor once: it creates the timer, reads the options and registers the preference
 * listener.
 */
public class EditorAutoSave {

    static { new EditorAutoSave(); }
    
    private static final int MS_PER_CHECK = 30000; //milliseconds
    
    private static Timer sTimer;
    private static boolean sSaveUntitled;
    private static boolean sReplaceExtension;
    private static String sExtension;
    private static boolean sSameDir;
    private static String sCustomDir;
    private static boolean sDocsOpen;
    private static String sReady;
    private static String sSaving;
    private static long sLastTime;
    private static int sSaveInt;
    
    /**
    * Constructor for this class, which creates the timer,
    * attaches an auto save preference listener, gets
    * the localized string for the "Saving" message,
    * and inits the document group auto save variables.
    */
    private EditorAutoSave() {
        sReady = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop").getString("status.Idle");
        sSaving = EditorApplication.intlString("editorAutoSave.Saving");
        
        /* 
         * Set up the timer.  This timer will be started when the
         * first document frame is loaded and stopped when the last
         * document is closed.  Its job is to signal the auto save
         * method periodically as specified by the user.
         */
        sTimer = new Timer(MS_PER_CHECK, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                long newTime = System.currentTimeMillis();
                // Elapsed minutes since the last save or restart; 90000 ms gives 1.5. The timer
                // ticks every 30 s, so a save lands on the first tick at or past sSaveInt minutes,
                // up to 30 s late.
                double elapsedTime = (newTime - sLastTime)/(1000.0 * 60);
                if (elapsedTime < sSaveInt) 
                    return;
           
                // We consider it a save event!
                sLastTime = newTime;
                Vector docs = EditorApplication.getOpenDocuments();
                int numDocs = docs.size();
                if (numDocs > 0) {
                    for (int i=0;i<numDocs;i++) {
                        // The finally restores the ready text even if autoSave throws, but the
                        // exception still ends the loop and the remaining documents are skipped.
                        try {
                            ((EditorViewContainer)docs.elementAt(i)).getFrameProxy().setStatusText(sSaving);
                            ((EditorViewContainer)docs.elementAt(i)).autoSave();
                        } finally {
                            ((EditorViewContainer)docs.elementAt(i)).getFrameProxy().setStatusText(sReady);
                        }
                    }
                }
            }
        }, "Auto save timer");
               
        // init the auto save document group variables
        sSaveUntitled = EditorOptions.isAutoSaveUntitledOn();
        sReplaceExtension = EditorOptions.isAutoSaveExtensionReplaced();
        if (sReplaceExtension) {
            sExtension = EditorOptions.getAutoSaveReplaceExt();
        } else {
            sExtension = EditorOptions.getAutoSaveAppendExt();
        }
        sSameDir = EditorOptions.isAutoSaveSameDirectory();
        sCustomDir = EditorOptions.getAutoSaveDirectory();
        sSaveInt = EditorOptions.getAutoSaveInt();
        
        PrefListener listener = new AutoSavePrefListener();
        // Only changes reported for this key reach prefChanged.
        Prefs.addListener(listener, "EditorAutoSaveOn");
    }
    
    /**
     * Gives a newly opened frame the current group settings. The interval is not passed, since the
     * timer here owns it.
     */
    static void initializeAutoSave(EditorViewContainer frameDA) {
        frameDA.setAutoSaveOptions(sSaveUntitled, sReplaceExtension, sExtension, sSameDir, sCustomDir);
    }

    /**
    * Called by EditorViewContainer when the first document is opened.
    * This method will initialize the auto save time and start the timer.
    */
    static void firstDocumentOpened() {
        sDocsOpen = true;
        // The timer starts here only if auto save is already on; turning it on later goes through
        // the listener.
        if (EditorOptions.isAutoSaveOn()) {
            // Resetting the clock puts the first save a full interval after the first document
            // opens.
            sLastTime = System.currentTimeMillis();
            sTimer.start();
        }
    }
    
    /**
    * Called by EditorViewContainer when the last document is closed.
    * This method will stop the timer.
    */
    static void lastDocumentClosed() {
        sDocsOpen = false;
        sTimer.stop();
    }
    
    /**
    * This class listens for changes to the auto save preferences.  When
    * the preferences change, the timer is stopped.  If auto save is
    * turned off, then nothing else is done.  If auto save is turned
    * on, then a check is done to see if any values have actually changed.
    * If values have changed, then the open documents are notified.  Finally,
    * if auto save is on and docs are open, then the timer is restarted.
    */
    private class AutoSavePrefListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            // Stopping first means that turning auto save off leaves the timer stopped when the
            // early return below is taken.
            sTimer.stop();

            boolean isAutoSaveOn = EditorOptions.isAutoSaveOn();

            //If auto save is not on, then we have nothing to do.
            if (!isAutoSaveOn) {
                return;
            }

            //Get the new autosave interval.
            sSaveInt = EditorOptions.getAutoSaveInt();
        
            //Notify open documents of any new auto save document group settings.
            if (updateData()) {
                // Only documents open now are updated; later ones get the settings through
                // initializeAutoSave.
                Vector docs = EditorApplication.getOpenDocuments();
                int size = docs.size();
                for (int i = 0; i < size; i++) {
                    ((EditorViewContainer)docs.elementAt(i)).setAutoSaveOptions(sSaveUntitled, sReplaceExtension, sExtension, sSameDir, sCustomDir);
                }
            }

            // Restart the timer if documents are open.
            if (isAutoSaveOn && sDocsOpen) {
                // Resetting the clock makes the new interval count from this change.
                sLastTime = System.currentTimeMillis();
                sTimer.start();
            }
        }
    }

    
    //Updates the values for auto save group settings if they have changed.
    private boolean updateData() {
        boolean isUntitledOn = EditorOptions.isAutoSaveUntitledOn();
        boolean isExtensionReplaced = EditorOptions.isAutoSaveExtensionReplaced();
        boolean isSameDir = EditorOptions.isAutoSaveSameDirectory();
        String extension;
        if (isExtensionReplaced) {
            extension = EditorOptions.getAutoSaveReplaceExt();
        } else {
            extension = EditorOptions.getAutoSaveAppendExt();
        }
        String customDir = EditorOptions.getAutoSaveDirectory();
        
        //First check if any of the options have actually changed
        if (sSaveUntitled == isUntitledOn &&
            sReplaceExtension == isExtensionReplaced &&
            extension.equals(sExtension) &&
            sSameDir == isSameDir &&
            (isSameDir || customDir.equals(sCustomDir))) {
            // customDir is compared only when isSameDir is false, so a directory change alone is
            // ignored while same-directory saving is on, and sCustomDir keeps its older value.
            return false;
        }
        
        //If they have changed, we need to set them.
        sSaveUntitled = isUntitledOn;
        sReplaceExtension = isExtensionReplaced;
        sExtension = extension;
        sSameDir = isSameDir;
        sCustomDir = customDir;

        // True tells prefChanged to push the new settings to open documents.
        return true;
    }
    
}
