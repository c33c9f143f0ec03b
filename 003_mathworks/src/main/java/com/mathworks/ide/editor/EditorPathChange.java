/*
 * Makes sure a file is reachable on the MATLAB path before the editor goes on, and offers to
 * change directory or extend the path when it is not. Only one request runs at a time: later ones
 * are queued in a shared static vector. A ResetEvent, run on the AWT event thread, clears the busy
 * flag and starts the next queued request. The constructor runs mdbfileonpath asynchronously,
 * ExistCallback either forwards the result to the caller's observer or shows a dialog, and the
 * dialog's answer leads to setCWD, prepend or append, each finishing through RunCallback.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MatlabPathDialog;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

class EditorPathChange {
    private static ResourceBundle sRes = null;
    private static String sTitle;
    private static Matlab sMatlab;
    /**
     * Queue of PendingCallArgs, shared by all instances and used as the lock that guards sPending.
     */
    private static Vector sPendingVector = null;
    private static boolean sPending = false;
    private MatlabPathDialog fAlert;
    private Frame fFrame;
    private String fLabel;
    private String fAbsoluteFilename;
    private File fFile;
    private CompletionObserver fObserver;

    EditorPathChange(Frame frame, String label, String absName, File file, CompletionObserver observer) {
        try {
            if (sPendingVector == null)
                sPendingVector = new Vector(5);
            synchronized (sPendingVector) {
                // While another request is active, the arguments are saved for replay and this
                // instance does nothing more.
                if (sPending) {
                    sPendingVector.addElement(new PendingCallArgs(frame, label, absName, file, observer));
                    return;
                } else {
                    sPending = true;
                }
            }

            // The resource bundle, dialog title and Matlab handle are fetched on the first request
            // only and reused by every later instance.
            if (sRes == null) {
                sRes = EditorApplication.getSRes();
                sTitle = sRes.getString("MATLABEditor");
                sMatlab = EditorApplication.getMatlab();
            }
            fFrame = frame;
            fLabel = label;
            fAbsoluteFilename = absName;
            fFile = file;
            fObserver = observer;
            // The file name goes through StringUtils.quoteSingleQuotes before it is wrapped in
            // single quotes. The eval answers later through ExistCallback, so the constructor
            // returns before the check is done.
            sMatlab.eval("mdbfileonpath('" + StringUtils.quoteSingleQuotes(fAbsoluteFilename) + "')",
                         new ExistCallback());
        } catch (Error e) {
            handleError(e);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * ResetEvent must run on the AWT event thread, so it is posted to the queue unless that is
     * already the current thread.
     */
    private void issuePending() {
        ResetEvent reset = new ResetEvent(this);
        if (!MWUtils.isAWTEventQueueThread())
            QueueEvent.postQueueEvent(reset);
        else
            reset.dispatch();
    }

    /**
     * Clears the busy flag and drops every queued request, so one failure does not block later
     * calls. Observers of the dropped requests are never called.
     */
    private void handleError(Throwable e) {
        System.out.println(e);
        Thread.dumpStack();
        sPending = false;
        if (sPendingVector != null)
            sPendingVector.removeAllElements();
    }

    private void EditorAlert() {
        try {
            Object[] args = { fAbsoluteFilename };
            String message = MessageFormat.format(sRes.getString("msg.CantFindFile"), args);
            fAlert = new MatlabPathDialog(fFrame, sTitle, message, fLabel);
            fAlert.setVisible(true);
            // The reply is read as soon as setVisible returns.
            handleReply();
        } catch (Error e) {
            handleError(e);
        }
    }

    private void handleReply() {
        try {
            // Only a reply of 1, a usable parent directory and a known choice lead to a path
            // change. Every other outcome just releases the queue, without calling the observer.
            if (fAlert.getReply() == 1) {
                String filePath =
                    MatlabPath.getValidPathEntryParent(fFile.getParent());
                if (filePath != null) {
                    int whichChoice = fAlert.getSelection();
                    if (whichChoice == MatlabPathDialog.CHOICE_CHANGEPATH)
                        MatlabPath.setCWD(filePath, new RunCallback());
                    else if (whichChoice == MatlabPathDialog.CHOICE_ADDPATHTOP)
                        MatlabPath.prepend(filePath, new RunCallback());
                    else if (whichChoice == MatlabPathDialog.CHOICE_ADDPATHBOTTOM)
                        MatlabPath.append(filePath, new RunCallback());
                    else
                        issuePending();
                } else {
                    issuePending();
                }
            } else {
                issuePending();
            }
        } catch (Error e) {
            handleError(e);
        }
    }

    class ExistCallback implements com.mathworks.jmi.CompletionObserver {
        public void completed(final int execStatus, final Object result) {
            if (MWUtils.isAWTEventQueueThread())
                dispatchAction(execStatus, result);
            else
                QueueEvent.postQueueEvent(new com.mathworks.util.QueueEvent() {
                    public void dispatch() {
                        dispatchAction(execStatus, result);
                    }
                });
        }

        final void dispatchAction(int execStatus, Object result) {
            try {
                boolean doCall = true;
                // The alert appears only when the call succeeded, the result is an empty String
                // and a frame exists. Failures, non-String results and a null frame go straight to
                // the observer.
                if (com.mathworks.jmi.Matlab.getExecutionStatus(execStatus) == 0) {
                    if (result instanceof String && fFrame != null) {
                        if (((String)result).length() == 0) {
                            EditorAlert();
                            doCall = false;
                        }
                        // Else, the file is on the path, so just run normally.
                    }
                }
                if (doCall == false)
                    return;
                // The observer is told before the queue moves on, so its work comes before the
                // next queued request starts.
                fObserver.completed(execStatus, result);
                issuePending();
            } catch (Error e) {
                handleError(e);
            }
        }
    }

    class RunCallback implements com.mathworks.jmi.CompletionObserver {
        public void completed(int execStatus, Object result) {
            try {
                // The observer hears only of a successful path change, but the queue is released
                // either way.
                if (com.mathworks.jmi.Matlab.getExecutionStatus(execStatus) == 0)
                    fObserver.completed(execStatus, result);
                issuePending();
            } catch (Error e) {
                handleError(e);
            }
        }
    }

    static class ResetEvent extends QueueEvent {
        private EditorPathChange fChange;

        public void dispatch() {
            // Starting the next request here re-enters this same lock inside the constructor,
            // where sPending is set true again.
            synchronized(sPendingVector) {
                sPending = false;
                if (sPendingVector != null && sPendingVector.size() > 0) {
                    PendingCallArgs nextCall = (PendingCallArgs)sPendingVector.elementAt(0);
                    sPendingVector.removeElementAt(0);
                    new EditorPathChange(nextCall.getFrame(), nextCall.getLabel(), nextCall.getAbsName(),
                                         nextCall.getFile(), nextCall.getObserver());
                }
            }
        }

        ResetEvent(EditorPathChange change) {
            fChange= change;
        }
    }

    /**
     * Copy of one deferred constructor call, replayed unchanged by ResetEvent.
     */
    class PendingCallArgs {
        private Frame fFrame;
        private String fLabel;
        private String fAbsoluteFilename;
        private File fFile;
        private CompletionObserver fObserver;

        PendingCallArgs(Frame frame, String label, String absName, File file, CompletionObserver observer) {
            fFrame = frame;
            fLabel = label;
            fAbsoluteFilename = absName;
            fFile = file;
            fObserver = observer;
        }

        Frame getFrame()
        {
            return fFrame;
        }
        String getLabel()
        {
            return fLabel;
        }
        String getAbsName()
        {
            return fAbsoluteFilename;
        }
        File getFile()
        {
            return fFile;
        }
        CompletionObserver getObserver()
        {
            return fObserver;
        }
    }
}
