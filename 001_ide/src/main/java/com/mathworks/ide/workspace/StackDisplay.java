/*
 * Shows the debugger call stack as a drop-down list and moves the debugger between frames when the
 * user picks another entry. refresh sends "dbstack" to the Matlab interface, and the text reply
 * arrives in StackCallback. buildPopupReply then parses that reply into one entry per line plus a
 * final "Base" entry, and selects the current frame. fOldStackLevel holds the selected index and
 * is shared by the parser and by handlePopup, which turns a change of selection into dbup/dbdown
 * commands. While the panel is displayable, a registered WorkspaceCallback calls refresh whenever
 * a message with family id 3 arrives.
 */
package com.mathworks.ide.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

public class StackDisplay
extends MWPanel
implements ItemListener {
        
    /**
     * Reply tags for the two callbacks; only StackCallback.completed branches on its tag, and it
     * acts solely on STACK_REPLY.
     */
    private static final int STACK_REPLY = 1;
    private static final int WORKSPACE_REPLY = 2;
    
    private Matlab fMatlab;
    
    private MWChoice fStackPopup;
    
    private MWLabel fLabel;
    
    private int fPlatform;
    
    /**
     * Popup index of the current debugger frame, as last parsed or selected; handlePopup measures
     * how many frames to move from it.
     */
    private int fOldStackLevel;
    
    /**
     * Cookie returned by registerInterest. It is non-null exactly while registered, which stops
     * addNotify from registering twice and lets removeNotify unregister once.
     */
    private Object fInterestCookie;
    
    private WorkspaceCallback fCallback;
    private StackCallback fStackCallback;
    
    private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
    private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR +"RES_VarTV");
    
    /**
     * The closing refresh only starts an asynchronous dbstack, so the popup stays empty until the
     * reply has been parsed.
     */
    public StackDisplay(Matlab matlabInterface) {
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
         
        fMatlab = matlabInterface;
        fPlatform = PlatformInfo.getPlatform();
        
        Font tvF = new Font("Dialog", Font.PLAIN, 10);

        fLabel = new MWLabel(sRes.getString("stack.label"));
        fLabel.setName("StackLabel");
        fLabel.setFont(tvF);
        this.add(fLabel);
        
        fStackPopup = new MWChoice();
        fStackPopup.setFont(tvF);
        fStackPopup.addItemListener(this);
        this.add(fStackPopup);
        
        fStackCallback = new StackCallback(STACK_REPLY);
        fCallback = new WorkspaceCallback(WORKSPACE_REPLY);
        
        refresh();
    }

    /**
     * Registers for kind-3 notifications when the panel gains its peer, so WorkspaceCallback can
     * trigger refreshes only while the panel is displayable.
     */
    public void addNotify() {
        if (fMatlab != null && fInterestCookie == null) {
            fInterestCookie = fMatlab.registerInterest(3, 
                                                       Integer.MIN_VALUE, fCallback);
        }
        
        super.addNotify();
    }
    
    /**
     * Unregisters after the peer is released; clearing the cookie lets a later addNotify register
     * again.
     */
    public void removeNotify() {
        super.removeNotify();
        
        if(fInterestCookie != null && fMatlab != null) {
            fMatlab.unregisterInterest(fInterestCookie);
            fInterestCookie = null;
        }
    }
    
    /**
     * Enables or disables only the popup; since super is not called, the label and the panel keep
     * their own state.
     */
    public void setEnabled(boolean b) {
        fStackPopup.setEnabled(b);
    }

    private void buildPopup() {
        if (fMatlab != null) {
            // The reply comes back through fStackCallback, which passes the text to
            // buildPopupReply.
            fMatlab.eval("dbstack", fStackCallback);
        }
    }
    
    /**
     * Rebuilds the popup from dbstack text, one entry per line. Scanning each line backwards, a
     * '(' met before a path separator gives the text inside the parentheses; otherwise the entry
     * is the file name between the last separator and the following dot. A line starting with '>'
     * marks the current frame.
     */
    private void buildPopupReply(String reply){
        String dbs = StringUtils.stripSLDebugInfo(reply);
        fStackPopup.removeAll();
        // Replies shorter than five characters after stripping count as no stack, so the popup
        // gets only Base and is disabled.
        if (dbs != null && dbs.length() >= 5) {
            setEnabled(true);
        
            // Split the string into lines
            String substring;
            int temp;
            int numItems = 0;
            int oldStackLevel = 0;
            int end;
            
            // Get the path separator for this platform
            int separator;
            // Platform code 0 uses ':', 1 uses a backslash and any other code uses '/', as the
            // character that ends the directory part of a path.
            if (fPlatform == 0) 
                separator = ':';
            else if (fPlatform == 1) 
                separator = '\\';
            else 
                separator = '/';
            
            
            for(end = 0; end < dbs.length(); ) {
                numItems++;
                // numItems is already incremented, so oldStackLevel is 1-based here: a '>' on the
                // first line gives 1.
                if (dbs.charAt(end) == '>') {
                    oldStackLevel = numItems;
                }
                // set end of line, stopping at '\n' or '\r'
                while (end < dbs.length() && dbs.charAt(end) != '\n' && dbs.charAt(end) != '\r') {
                    end++;
                }
        
                // Backup to the last separator or opening parenthesis
                temp = end - 1;
                // Walks back from the last character of the line until it meets a separator or
                // '('; whichever is nearer the line end decides how the name is taken.
                while (dbs.charAt(temp) != separator && dbs.charAt(temp) != '(') {
                    temp--;
                }
                
                String matName;
                if (dbs.charAt(temp) == '(') {   // take the text inside the parentheses
                    int close = temp + 1;
                    while (dbs.charAt(close) != ')') {
                        close++;
                    }
                    matName = dbs.substring(temp + 1, close);
                }
                else 
                    matName = null;
        
                // remember the end of this line
                int lineEnd = end;
                // Back up to the last separator
                while (end > 0 && (end >= dbs.length() || dbs.charAt(end) != separator))
                    end--;
                temp = end+1;
                while (end < dbs.length() && dbs.charAt(end) != '.')
                    end++;
        
        
                // if matName is not null use the text in parentheses
                // rather than the name taken from the path
                if (matName != null) 
                    substring = matName; 
                else 
                    substring = dbs.substring(temp, end); 
                
                fStackPopup.add(substring);
                
                // Returns to the saved line end, because the name scan moved end backwards. It
                // then skips any run of CR/LF, so "\r\n" and blank lines add no entries.
                end = lineEnd;           // back to the end of this line
                // jump over any \n and/or \r
                while (end < dbs.length() && (dbs.charAt(end) == '\n' || dbs.charAt(end) == '\r'))
                    end++; 
            }
                
            // Base always comes after every stack entry.
            fStackPopup.add("Base");
            // With no '>' line, Base becomes the selection: for three stack lines, oldStackLevel
            // becomes 4 and index 3 is selected.
            if (oldStackLevel == 0) {
                oldStackLevel = numItems + 1;
            }
            // Converts the 1-based line number to a popup index; a '>' on the second of three
            // lines selects index 1.
            fOldStackLevel = oldStackLevel-1;
            fStackPopup.select(fOldStackLevel);
            grow();
        } else {
            // Looks for an MWFrameProxy among the popup's ancestors, starting from its
            // grandparent. Only if that proxy has a parent is the panel laid out and repainted
            // before disabling.
            fStackPopup.add("Base");
                    
            // Look for an enclosing MWFrameProxy that itself has a parent
            boolean doUnEnable = false;
            
            try {
                Component comp = fStackPopup.getParent();
                while (comp != null) {
                    comp = comp.getParent();
                    if (comp instanceof MWFrameProxy) {
                        comp = comp.getParent();
                        if (comp != null) {
                            doUnEnable = true;
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                // If walking the hierarchy throws, the method returns with Base added but without
                // disabling the popup.
                return;
            }
            if (doUnEnable) {
                // now that we've added the "base" item, lay out and repaint
                ((Container)this).validate();
                fStackPopup.repaint(5);
                // re-disable it
                this.setEnabled(false);     // disable stack list box
            } else {    // if there's no frame, just unenable the box
                this.setEnabled(false);     // disable stack list box
            }
            
        } 
    }
    
    
    // ( must call this if any of the size of the contents claims to change)
    private void grow() {
       
        // Resizes only while on screen: sets the panel to its preferred size, revalidates the
        // parent so the new width is laid out, and asks for a repaint within 5 ms.
        if (this.isShowing()) {
            // let's try this ... it should grow us to fit anything inside
    
            Component frame = this.getParent();
            
            fStackPopup.invalidate();
            this.setSize(this.getPreferredSize());      // grow us to whatever size we need
    
            if (frame != null) {
                frame.validate();
            }
            
            // repaint within five milliseconds
            this.repaint(5);
        }
    }
    
    /**
     * Sends the whole move as one command string: one "dbup;" per step to a higher index, or one
     * "dbdown;" per step to a lower index.
     */
    private void handlePopup() {
        String cmd = "";
        // Example: fOldStackLevel 0 and selection 2 give diff 2 and the command "dbup;dbup;";
        // going back from 2 to 0 gives "dbdown;dbdown;".
        int diff = fStackPopup.getSelectedIndex() - fOldStackLevel;
        
        if (diff < 0) {
            int i;
            for (i = 0, diff = -diff; i < diff; i++)
                cmd = new StringBuffer(String.valueOf(cmd)).append("dbdown;").toString();
        } else if (diff > 0) {
            int i;
            for (i = 0; i < diff; i++)
                cmd = new StringBuffer(String.valueOf(cmd)).append("dbup;").toString();
        }
        
        if (fMatlab != null) {
            // When the selection did not change, the empty string is still evaluated.
            fMatlab.evalNoOutput(cmd);
        }
        
        // Records the new index so the next change is measured from here.
        fOldStackLevel = fStackPopup.getSelectedIndex();
    }

    public void refresh() {
        buildPopup();
    }
    
    public void itemStateChanged(final ItemEvent e) {
        final Object source = e.getItemSelectable();
        if (source == fStackPopup)
            handlePopup();
    }
    
    /**
     * Observer registered in addNotify; a message whose "familyid" value is 3 rebuilds the stack
     * list. The reply must be an MWMessage holding an Integer under that key, or the casts throw.
     */
    class WorkspaceCallback implements CompletionObserver{
        int fReplyType;
        
        public WorkspaceCallback(int replyType) {
            super();
            
            fReplyType = replyType;
        }
        
        public void completed(int i, Object reply){
            MWMessage mwMessage = (MWMessage)reply;

            Object familyKey = mwMessage.findData("familyid", Integer.class);
            int familyId = ((Integer)familyKey).intValue();
            
            if (familyId == 3) {
                refresh();
            }
        }
    }
    
    /**
     * Receives the dbstack output as a String and hands it to buildPopupReply.
     */
    class StackCallback implements CompletionObserver{
        int fReplyType;
        
        public StackCallback(int replyType) {
            super();
            
            fReplyType = replyType;
        }
       
        public void completed(int i, Object reply) {
            switch (fReplyType) {
            case STACK_REPLY:
                buildPopupReply( (String)(reply) );
                break;
            }
        }
    }
    
    /**
     * Routes an action event to handlePopup, the same handling that an item change gets.
     */
    class ComboboxListener
    implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            handlePopup();
        }
    
    }
}
