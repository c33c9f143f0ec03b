/*
 * Checks whether a file can be reached from the MATLAB path by evaluating mdbfileonpath
 * asynchronously. When the result says it cannot, it shows an alert offering three path options
 * for the file's folder. Each constructor call starts one such check, and a static flag lets only
 * one run at a time; requests that arrive meanwhile are queued in a static vector and replayed in
 * arrival order. A check ends through ExistCallback, RunCallback or a declined alert, and each of
 * these calls issuePending to clear the flag on the event thread and start the next queued
 * request. The dialog widgets are built once and shared by every instance.
 */
package com.mathworks.ide.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

class EditorPathChange
{
    // Title of the alert window
    private static String sTitle;
    // The group box with custom buttons
    private static PathChangeGroupbox sGroupbox;
    // Mutually exclusive group of custom buttons  
    private static MWExclusiveGroup sOptionsExclusive;
    // Custom buttons
    private static MWCheckbox sB1, sB2, sB3;
    // Panel containing group box with custom buttons
    private static MWPanel sPanel;

    // ResourceBundle for messages
    private static ResourceBundle sRes = null;

    // MATLAB reference
    private static Matlab sMatlab;

    // Vector and boolean for storing pending calls
    private static Vector sPendingVector = null;
    /**
     * Set when a request starts its check and cleared only by ResetEvent or handleError; while it
     * is set, new requests are queued instead of evaluated.
     */
    private static boolean sPending;

    // Event that resets the pending state in the event thread and issues the next pending call.
    private class ResetEvent extends QueueEvent
    {
        private EditorPathChange change;

        public void dispatch()
        {
            // The queue doubles as the lock the constructor takes, so clearing the flag and taking
            // the next request cannot interleave with a newly arriving request.
            synchronized (sPendingVector)
            {
                sPending = false;
                if (sPendingVector != null && sPendingVector.size() > 0)
                {
                    // The oldest queued request is taken first, so queued requests run in the
                    // order they arrived.
                    PendingCallArgs lastArgs = (PendingCallArgs)sPendingVector.elementAt(0);
                    sPendingVector.removeElementAt(0); // Remove the first element.
                    // Replays the request through the constructor, which sets the flag again and
                    // starts its own check; Java locks are reentrant, so the constructor taking
                    // this lock again does not block.
                    new EditorPathChange(lastArgs.getFrame(),
                            lastArgs.getLabel(), lastArgs.getAbsName(),
                            lastArgs.getFile(), lastArgs.getObserver());
                }
            }
        }

        ResetEvent(EditorPathChange p)
        {
            change = p;
        }
    }

    // callbacks needed during asynchronous manipulation of dialog box
    private class ExistCallback implements CompletionObserver
    {
        public void completed(int id, Object result)
        {
            try
            {
                boolean completeTransaction = true;
                // Only a successful evaluation with a String result and a frame to own the alert
                // is examined; any other outcome goes straight to the observer below.
                if ((Matlab.getExecutionStatus(id) == 0) &&
                    (result instanceof String) && (fFrame != null))
                {
                    String resultStr = (String)result;
                    if (resultStr.length() == 0) // Cannot find file
                    {
                        // After the alert, handleReply takes over: the observer hears of the
                        // outcome only through a successful path change there, and a declined
                        // alert just starts the next request.
                        EditorAlert();
                        completeTransaction = false; // Wait until reply is read
                    }
                }

                // If you popped the warning message you need to wait for eval of the
                // feval commands so you don't have multiple popups ganging up
                if (completeTransaction == true)
                {
                    // The observer receives MATLAB's id and result before the next queued request
                    // is started.
                    fObserver.completed(id, result);
                    issuePending();
                }
            }
            catch (Error e)
            {
                handleError(e);
            }
        }
    }

    private class RunCallback implements CompletionObserver
    {
        public void completed(int id, Object result)
        {
            try
            {
                // The observer hears only of a successful change, but the next queued request
                // starts either way so the queue never stalls here.
                if (Matlab.getExecutionStatus(id) == 0)
                {
                    fObserver.completed(id, result);
                }
                issuePending();
            }
            catch (Error e)
            {
                handleError(e);
            }
        }
    }

    // Mechanism needed for handling pending calls
    private class PendingCallArgs
    {
        private Frame fFrame;
        private String fLabel;
        private String fAbsoluteFilename;
        private File fFile;
        private CompletionObserver fObserver;

        PendingCallArgs(Frame frame, String lbl, String absFile, File file,
                        CompletionObserver cObj)
        {
            fFrame = frame;
            fLabel = lbl;
            fAbsoluteFilename = absFile;
            fFile = file;
            fObserver = cObj;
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

    // End of class to store pending calls

    // Method needed when pending calls exist in the vector
    private void issuePending()
    {
        ResetEvent reset = new ResetEvent(this);
        // From other threads the reset is posted to the event queue; on the event thread it runs
        // at once, so pending state and replayed requests are handled on the event thread.
        if (!MWUtils.isAWTEventQueueThread())
        {
            QueueEvent.postQueueEvent(reset);
        }
        else
        {
            reset.dispatch();
        }
    }

    // handle errors which trash things like pending calls
    private void handleError(Error e)
    {
        // Any Error in this flow ends here; clearing the flag and dropping every queued request
        // lets the next constructor call start fresh, while the dropped requests' observers are
        // never called.
        System.out.println(e);
        Thread.dumpStack();
        sPending = false;
        if (sPendingVector != null)
        {
            sPendingVector.removeAllElements();
        }
    }

    // Members of EditorPathChange
    private MWAlert fAlert;
    /**
     * With a null frame, ExistCallback never shows the alert and passes the result straight to the
     * observer.
     */
    private Frame fFrame;
    private String fLabel;
    private String fAbsoluteFilename;
    private File fFile;
    private CompletionObserver fObserver;

    // Constructor
    EditorPathChange(Frame frame, String lbl, String absFile, File file,
                     CompletionObserver cObj)
    {
        try
        {
            // The queue must exist before it can serve as the lock here and in ResetEvent, so it
            // is created on first use.
            if (sPendingVector == null)
            {
                sPendingVector = new Vector(5);
            }
            synchronized (sPendingVector)
            {
                // While another check runs, the arguments are saved and this instance is left
                // unused; ResetEvent later builds a fresh instance from them.
                if (sPending == true)
                {
                    sPendingVector.addElement(new PendingCallArgs(frame, lbl, absFile, file, cObj));
                    return;
                }
                else
                {
                    sPending = true;
                }
            }

            // The resources and dialog widgets are built only by the first check that runs; later
            // instances reuse them, so an option chosen in one alert stays selected in the next.
            if (sRes == null)
            {
                sRes = EditorApplication.getSRes();
                sTitle = sRes.getString("MATLABEditor");

                sOptionsExclusive = new MWExclusiveGroup();
                sGroupbox = new PathChangeGroupbox(this, " ", 0);
                // One option per row, with 5-pixel horizontal and 10-pixel vertical gaps.
                sGroupbox.setLayout(new GridLayout(3, 1, 5, 10));

                // The exclusive group keeps exactly one option selected, starting with the first.
                sB1 = new MWCheckbox(sRes.getString("msg.CantFindFileOpt1"), true,
                        sOptionsExclusive);
                sB2 = new MWCheckbox(sRes.getString("msg.CantFindFileOpt2"), false,
                        sOptionsExclusive);
                sB3 = new MWCheckbox(sRes.getString("msg.CantFindFileOpt3"), false,
                        sOptionsExclusive);
                sGroupbox.add(sB1);
                sGroupbox.add(sB2);
                sGroupbox.add(sB3);

                sPanel = new MWPanel(new BorderLayout());
                // Leaves a 10-pixel gap above the group box inside the alert.
                sPanel.setInsets(new Insets(10, 0, 0, 0));
                sPanel.add(sGroupbox, BorderLayout.CENTER);

                sMatlab = EditorApplication.getMatlab();
            }

            fFrame = frame;
            fLabel = lbl;
            fAbsoluteFilename = absFile;
            fFile = file;
            fObserver = cObj;

            StringBuffer cmd = new StringBuffer();
            // For an absolute name such as C:\work\f.m the command reads
            // mdbfileonpath('C:\work\f.m').
            cmd.append("mdbfileonpath('").append(fAbsoluteFilename).append("')");

            ExistCallback eCallback = new ExistCallback();
            // Evaluation is asynchronous; ExistCallback receives the outcome and decides whether
            // to alert.
            sMatlab.eval(cmd.toString(), eCallback);
        }
        catch (Error e)
        {
            handleError(e);
        }
    }

    // Shows the alert and handles the reply
    private void EditorAlert()
    {
        try
        {
            Object[] args = { fAbsoluteFilename };
            // The absolute file name fills placeholder {0} of the msg.CantFindFile message.
            String message = MessageFormat.format(sRes.getString("msg.CantFindFile"), args);
            // The shared group box takes the caller's label for each request, and
            // PathChangeGroupbox measures that label when sizing.
            sGroupbox.setLabel(fLabel);
            // The shared panel with the three options is passed as the alert's extra content.
            fAlert = new MWAlert(fFrame, sTitle, message, 2, null,
                    "resources/alerticon.gif", sPanel);
            ((MWDialog)fAlert).setVisible(true);
            // handleReply reads the alert's reply as soon as setVisible returns.
            handleReply();
        }
        catch (Error e)
        {
            handleError(e);
        }
    }

    private void handleReply()
    {
        try
        {
            String parent = null;
            // Only a reply of 1 acts on the options; any other reply is handled as a cancel.
            if (fAlert.getReply() == 1)
            {
                // The file's containing folder is passed through getValidPathEntryParent, and its
                // result, not the raw folder, is what gets applied; on null nothing changes and
                // the next request starts.
                String path = fFile.getParent();
                parent = MatlabPath.getValidPathEntryParent(path);
                if (parent != null)
                {
                    // Change directory
                    if (sB1.getState() == true)
                    {
                        // Each option runs asynchronously with a RunCallback, which notifies the
                        // observer and starts the next request when MATLAB finishes.
                        RunCallback runCallback = new RunCallback();
                        MatlabPath.setCWD(parent, runCallback);
                    }
                    // Add directory to head of path
                    else if (sB2.getState() == true)
                    {
                        RunCallback runCallback = new RunCallback();
                        MatlabPath.prepend(parent, runCallback);
                    }
                    // Append directory to end of path
                    else if (sB3.getState() == true)
                    {
                        RunCallback runCallback = new RunCallback();
                        MatlabPath.append(parent, runCallback);
                    }
                }
                else
                {
                    issuePending();
                }
            }
            else
            {
                // You hit the cancel button
                // so you need to check for any pending calls .
                // Don't need to wait for feval
                // because you know the message was not posted
                issuePending();
            }
        }
        catch (Error e)
        {
            handleError(e);
        }
    }

    // Code for custom PathChangeGroupbox
    private static class PathChangeGroupbox extends MWGroupbox
    {
        private EditorPathChange change;

        PathChangeGroupbox(EditorPathChange p, String lbl, int dir)
        {
            super(lbl, dir);
            change = p;
        }

        // Override this routine to get enough room for the buttons
        public Dimension getPreferredSize()
        {
            // Height always comes from the superclass; only the width may grow to fit the label.
            Dimension d = super.getPreferredSize();
            Font font = this.getFont();
            int superWidth = super.getPreferredSize().width;
            int width = superWidth;
            if ((font != null) && (sGroupbox.getLabel() != null))
            {
                FontMetrics fontMetrics = getFontMetrics(font);
                if (fontMetrics != null)
                {
                    // The label is read from the shared static group box, which is this box since
                    // it is the only one created; two W's of padding are added, so a 180-pixel
                    // label with 24 pixels of WW asks for 204.
                    width = fontMetrics.stringWidth(sGroupbox.getLabel() + "WW");
                }
            }
            // The width only ever grows: a 204-pixel label width replaces a 150-pixel superclass
            // width, but never a 250-pixel one.
            if (width > superWidth)
            {
                d.setSize(width, d.height);
            }
            return d;
        }
    }
}
