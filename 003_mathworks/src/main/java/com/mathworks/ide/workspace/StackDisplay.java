package com.mathworks.ide.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabDebugServices;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Display of the MATLAB execution stack in a pop-up menu.
 */

public class StackDisplay
    extends MWPanel
    implements ItemListener {

    private static final int STACK_REPLY     = 1;
    private static final int WORKSPACE_REPLY = 2;

    private Matlab fMatlab;
    private MWChoice fStackPopup;
    private MWLabel fLabel;
    private int fPlatform, fOldStackLevel;
    private Object fInterestCookie;
    private WorkspaceCallback fCallback;
    private StackCallback fStackCallback;
        // full path names of the stack entries
    private Vector fFullPathVector;

    private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
    private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_VarTV");

    /**
     * Simple constructor that sets up the stack display label
     * and popup.  The Matlab object passed in will allow
     * the menu to interact with MATLAB via callbacks.
     *
     * @param m  the Matlab object on which requests are made
     */

    public StackDisplay(Matlab m) {
        super();
        // One 10-point font is shared by the label and the popup.
        Font f = new Font("Dialog", Font.PLAIN, 10);

        fFullPathVector = new Vector();

        setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

        fMatlab = m;
        fPlatform = PlatformInfo.getPlatform();

        fLabel = new MWLabel(sRes.getString("stack.label"));
        fLabel.setName("StackLabel");
        fLabel.setFont(f);
        add(fLabel);

        fStackPopup = new MWChoice();
        fStackPopup.setName("StackChoice");
        fStackPopup.setFont(f);
        fStackPopup.addItemListener(this);
        add(fStackPopup);

        fStackCallback = new StackCallback(STACK_REPLY);
        fCallback = new WorkspaceCallback(WORKSPACE_REPLY);

        // The popup stays disabled until a stack reply arrives, since refresh only starts an
        // asynchronous dbstack.
        setEnabled(false);
        refresh();
    }

    public void addNotify() {
        // The cookie check prevents a second registration when addNotify runs again. removeNotify
        // clears it.
        if ((fMatlab != null) && (fInterestCookie == null))
            fInterestCookie = fMatlab.registerInterest(3, Integer.MIN_VALUE, fCallback);
        super.addNotify();
    }

    public void removeNotify() {
        super.removeNotify();
        if ((fInterestCookie != null) && (fMatlab != null)) {
            fMatlab.unregisterInterest(fInterestCookie);
            fInterestCookie = null;
        }
    }

    /**
     * Enable or disable the stack display as a whole.
     * <p>
     *
     * @param  enableFlag  true means enable; false means disable
     */

    public void setEnabled(boolean enableFlag) {
        // Only the popup is affected; the label and the panel itself are left as they are.
        fStackPopup.setEnabled(enableFlag);
    }

    /**
     * Fill in the popup menu with the stack.
     */

    private void buildPopup() {
        if (fMatlab == null)
            return;

        fMatlab.eval("dbstack", fStackCallback);
    }

    private void buildPopupReply(String reply) {
        fStackPopup.removeAll();

        fFullPathVector.removeAllElements();

        // A missing or very short reply is treated as being at the base workspace. In that case
        // the popup holds only the base label and stays disabled.
        if ((reply == null) || (reply.length() < 5)) {
            fStackPopup.add(sRes.getString("stack.base.label"));

            // Look for the nearest frame proxy above this panel and
            // check whether it is itself attached to a parent.
            Component c = fStackPopup.getParent();
            boolean grandparentSeen = false;
            try {
                while (c != null) {
                    c = c.getParent();
                    if (c instanceof MWFrameProxy)
                        break;
                }

                if ((c != null) &&
                        (c.getParent() != null)) {
                    grandparentSeen = true;
                }
            }
            catch (Exception ex) {
                // If the walk throws, the method returns without calling setEnabled(false).
                return;
            }

            if (!grandparentSeen) {
                setEnabled(false);
            }
            else {
                validate();
                fStackPopup.repaint(5L);
                setEnabled(false);
            }

            return;
        }
        else {
            setEnabled(true);
        }

        // Element 0 is the current frame as an Integer. Elements 1 to size-2 are entry names.
        Vector stackVector = MatlabDebugServices.createStackInfoList(reply);

        // full path names of the functions on the stack
        fFullPathVector = MatlabDebugServices.createFullPathStackList(
            reply);

        int frame = ((Integer)stackVector.elementAt(0)).intValue();

        // The last element of stackVector is skipped; the base label added below takes its place.
        for (int i = 1; i < stackVector.size()-1; i++) {
            fStackPopup.add((String)stackVector.elementAt(i));
        }

        fStackPopup.add(sRes.getString("stack.base.label"));
        // The frame is 1-based and the popup index is 0-based; frame 1 selects index 0.
        fOldStackLevel = frame-1;
        fStackPopup.select(fOldStackLevel);
        grow();
    }

    /**
     * Make popup the correct size and lay it out properly.
     */

    private void grow() {
        if (isShowing()) {
            Container c = getParent();

            fStackPopup.invalidate();
            setSize(getPreferredSize());

            if (c != null)
                c.validate();

            repaint(5L);
        }
    }

    /**
     * Handle the choice of a new item from the popup.
     */

    private void handlePopup() {
        String retString = "";
        // The command takes a relative move. For example, going from index 0 to index 2 passes 2,
        // and going back passes -2.
        String matlabCommand =
            MatlabDebugServices.getStackLevelChangeCommand(
                fStackPopup.getSelectedIndex() - fOldStackLevel);

        if (fMatlab != null)
            fMatlab.evalNoOutput(matlabCommand);
        // This must be updated after the command so the next move is measured from here.
        fOldStackLevel = fStackPopup.getSelectedIndex();
    }

    /**
     * Method to refresh the stack popup.
     */

    public void refresh() {
        buildPopup();
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getItemSelectable() == fStackPopup)
            handlePopup();
    }

    /**
     * Find out if a particular file is in the current stack.
     * A .p file on the stack is compared as its .m counterpart.
     *
     * @param fileName  the full pathname of the file to be found
     */
    public boolean isFunctionOnStack(String fileName) {
        int i = 0;

        // Needs at least two entries, because comparison starts at index 1.
        if ((fFullPathVector != null) && (fFullPathVector.size() > 1))
        {
            File givenFile = new File(fileName);
            for (i = 1; i != fFullPathVector.size(); i++) {
                String currentFileName = FileUtils.absolutePathname((String) fFullPathVector.elementAt(i));
                // "f.p" becomes "f.m". On Windows, "f.P" also becomes "f.m".
                if (currentFileName.endsWith(".p") || (PlatformInfo.isWindows() &&
                        currentFileName.endsWith(".P")))
                    currentFileName = currentFileName.substring(0, currentFileName.length() - 1) + "m";
                File currentFile = new File(currentFileName);
                // File.equals compares pathnames; on Windows the comparison ignores case.
                if (givenFile.equals(currentFile))
                    return true;
            }
            return false;
        }
        else
            return false;
    }

    class ComboboxListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            handlePopup();
        }
    }

    class StackCallback implements CompletionObserver {
        int fReplyType;
        public StackCallback(int type) {
            fReplyType = type;
        }

        public void completed(int type, Object reply) {
            // fReplyType is always STACK_REPLY as constructed here; the type argument is not used.
            if (fReplyType == STACK_REPLY)
                buildPopupReply((String) reply);
        }
    }

    class WorkspaceCallback implements CompletionObserver {
        int fReplyType;
        public WorkspaceCallback(int type) {
            fReplyType = type;
        }

        public void completed(int type, Object reply) {
            MWMessage msg = (MWMessage)reply;
            Integer familyId = (Integer)msg.findData("familyid", Integer.class);

            // Only family id 3 triggers a refresh, which matches the family passed to
            // registerInterest.
            if (familyId.intValue() == 3)
                refresh();
        }
    }
}
