/*
 * Property editor that shows and sets a context-menu handle by the text of its tag. getTags
 * refreshes the tag and handle lists by calling the MATLAB function menueditfunc with
 * "getCMenuData" and the current edit object. It runs that fetch inline on the MATLAB thread, or
 * queues it and waits up to five seconds from any other thread. The fetched arrays live in fTags
 * and fHandles, are matched by index and are guarded by fLock. getAsText and setAsText only find
 * matches after a fetch has filled them, and setEditObject supplies the object passed to that
 * fetch.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWImageResource;

import java.awt.Image;

public class ContextMenuPropertyEditor extends MWPropertyEditorSupport {
    /**
     * Shown when the current value matches no known handle, and always offered as the first choice
     * by getTags.
     */
    private static final String NONE_STR = "<None>";
    
    /**
     * Loaded on the first getIcon call and then shared by every instance.
     */
    private static Image sIcon = null;
    
    private UDDObject fEditObject;
    /**
     * Guards fTags and fHandles, which the handler replaces on the MATLAB thread while other
     * threads read them.
     */
    private Object fLock = new Object();
    private String[] fTags;
    /**
     * Parallel to fTags: fHandles[i] is the handle whose tag is fTags[i].
     */
    private double[] fHandles;
    private static Matlab sMatlab;
    
    static {
        if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
        }
    }

    public ContextMenuPropertyEditor() {
        super();
    }
    
    /**
     * @return the enum-style icon used for this editor.
     */
    public Image getIcon() {
        if (sIcon == null) {
            sIcon = new MWImageResource("/com/mathworks/beans/editors/" +
                "resources/EnumIcon.gif").getImage();
        }
        return sIcon;
    }
    
    public void setEditObject(Object editObject) {
        // Objects of any other type are ignored, so the previous edit object stays in place.
        if (editObject instanceof UDDObject) {
            fEditObject = (UDDObject) editObject;
        }
    }
    
    public String getAsText() {
        String s = null;
        HGHandle context = (HGHandle) getValue();
        
        synchronized (fLock) {
            // A null value or lists that have not been fetched yet fall through to NONE_STR.
            if (context != null && fHandles != null && fTags != null) {
                for (int i = 0; i < fHandles.length; i++) {
                    if (fHandles[i] == context.getHandle()) {
                        s = fTags[i];
                        break;
                    }
                }
            }
        }
        
        if (s == null) {
            s = NONE_STR;
        }
        
        return s;
    }

    public void setAsText(String text) {
        HGHandle context = null;
        
        synchronized (fLock) {
            if (fTags != null) {
                for (int i = 0; i < fTags.length; i++) {
                    // Text that matches no tag, such as NONE_STR or "-", leaves context null, so
                    // the value is cleared.
                    if (fTags[i].equals(text)) {
                        context = new HGHandle(fHandles[i]);
                        break;
                    }
                }
            }
        }
        
        setValue(context);
    }
    
    public String[] getTags() {
        String[] tags = null;

        if (Matlab.isMatlabAvailable()) {
            GetTagsHandler getTagsHnd = new GetTagsHandler();
            // On the MATLAB thread the handler runs directly; from any other thread it is queued
            // with whenMatlabReady.
            if (NativeMatlab.nativeIsMatlabThread()) {
                getTagsHnd.run();
            } else {
                Matlab.whenMatlabReady(getTagsHnd);
                synchronized (getTagsHnd) {
                    try {
                        // fDone is checked under the handler's monitor, so a notifyAll that
                        // already fired is not missed. After 5000 ms the wait gives up and the
                        // lists may be stale or cleared.
                        if (!getTagsHnd.fDone) {
                            getTagsHnd.wait(5000);
                        }
                    } catch (Exception e) {}
                }
            }
        }

        synchronized (fLock) {
            if (fTags != null && fTags.length != 0) {
                // Example: fetched tags {"a","b"} give {"<None>", "-", "a", "b"}, with the "-"
                // entry separating the none choice from the real tags.
                tags = new String[fTags.length + 2];
                tags[0] = NONE_STR;
                tags[1] = "-";
                for (int i = 0; i < fTags.length; i++) {
                    tags[i+2] = fTags[i];
                }
            } else {
                // Missing or empty tag lists yield just {"<None>"}.
                tags = new String[1];
                tags[0] = NONE_STR;
            }
        }
        
        return tags;
    }
    
    /**
     * Fetches both lists from MATLAB and signals completion to getTags through fDone.
     */
    private class GetTagsHandler implements Runnable {
        private boolean fDone = false;

        public void run() {
            Object result = null;
            int i = 0;
            Object[] args = new Object[2];

            synchronized (fLock) {
                // Both lists are cleared first, so a failed call leaves them null rather than
                // stale.
                fTags = null;
                fHandles = null;
                // Get the current list of values
                args[i++] = "getCMenuData";
                args[i++] = fEditObject;
                try {
                    // Asks for two return values, the tags and the handles; an exception leaves
                    // result null.
                    result = Matlab.mtFeval("menueditfunc", args, 2);
                } catch (Exception e) {}

                if (result instanceof Object[]) {
                    Object[] array = (Object[]) result;
                    if (array[0] instanceof String[]) {
                        fTags = (String[]) array[0];
                    } else if (array[0] instanceof String) {
                        fTags = new String[1];
                        fTags[0] = (String) array[0];
                    }

                    if (array[1] instanceof double[]) {
                        fHandles = (double[]) array[1];
                    }
                }
            }

            // Publishes fDone under this handler's monitor and wakes the thread waiting in
            // getTags.
            synchronized (this) {
                fDone = true;
                notifyAll();
            }
        }
    }
}
