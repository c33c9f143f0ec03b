/*
 * Mirrors the MATLAB workspace as child nodes under one object registered in ObjectRegistry. When
 * MATLAB is available, the constructor registers an interest callback for workspace changes and
 * then runs whos. Each change notification runs whos again. Its text reply is handed to the event
 * thread, parsed into one typed matrix node per variable, and swapped into the registry inside a
 * single transaction. getWorkspaceVariableNames reads the current node labels back out of the
 * registry, and finish detaches from MATLAB and removes every node.
 */
package com.mathworks.ide.objectbrowser.workspaceobject;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.widgets.BrowserInfo;

import java.util.Vector;

public class WorkspaceObject {
    /**
     * Null when MATLAB is unavailable or after finish; refresh checks it, so in both states
     * refresh does nothing.
     */
    private Matlab fMatlab;

    // callbacks
    private WorkspaceCallback fInterestCallback;
    private WorkspaceCallback fWhosCallback;

    /**
     * Set only by initializeWorkspaceObject; the public constructors do not store into it, so they
     * can create further instances.
     */
    static private WorkspaceObject sWorkspaceObject;

    /**
     * Creates the shared instance on the first call only; later calls keep the existing instance
     * and ignore their argument.
     */
    public static void initializeWorkspaceObject(Matlab matlab) {
        if (sWorkspaceObject == null) {
            sWorkspaceObject=new WorkspaceObject(matlab);
        }
    }

    // return string array of workspace variable names
    public static String[] getWorkspaceVariableNames() {
        // Stays an empty array when no top-level registry object is a WorkspaceObject.
        String names[] = new String[0];
        Vector roots = ObjectRegistry.getRegistry().getTopLevelObjects();
        for (int i=0;i<roots.size();i++) {
            // Only the first WorkspaceObject among the top-level objects is read, because the
            // break below ends the search. Each child is cast to BrowserInfo, so every node under
            // it must implement that interface.
            if (roots.elementAt(i) instanceof WorkspaceObject) {
                Vector children = ObjectRegistry.getRegistry().getChildren(roots.elementAt(i));
                int numberChildren = children.size();
                names = new String[numberChildren];
                for (int j=0;j<numberChildren;j++) {
                    names[j] = ((BrowserInfo)children.elementAt(j)).getBrowserLabel();
                }
                break;
            }
        }
        
        return names;
    }

    // reply types of the callbacks
    private static final int INTEREST_REPLY = 1;
    private static final int WHOS_REPLY = 2;

    // handle reply callback from whos command->create/update top-level workspace nodes
    private void whosReply(String replyString) {
        // The old children are removed and the new ones registered within this one transaction.
        // Every exit below ends it, so a null or short reply leaves this node with no children.
        int transactionID = ObjectRegistry.getRegistry().beginTransaction();
        ObjectRegistry.getRegistry().unregisterChildren(this,transactionID);
        int startIndex;
        int endIndex;
        int replyLen = (replyString == null) ? 0 : replyString.length();
        // A reply shorter than five characters is treated as an empty workspace.
        if (replyString == null || replyLen < 5) {
            ObjectRegistry.getRegistry().endTransaction(transactionID);
            return;
        }
        // get body of text, i.e. skipping the header line and the following line breaks
        for (startIndex=0; startIndex<replyLen && replyString.charAt(startIndex)!='\n' && replyString.charAt(startIndex)!='\r'; startIndex++)
            ;
        for (; startIndex<replyLen && replyString.charAt(startIndex)==' '; startIndex++)
            ;
        for (; startIndex<replyLen && (replyString.charAt(startIndex)=='\n' || replyString.charAt(startIndex)=='\r'); startIndex++)
            ;
        // count number of lines in body
        int lines=0;
        // Counts body lines: each line break adds one, and a break directly followed by another
        // break ends the body. For example, with the reply "Name Size Bytes Class\n\n  a 1x1 8
        // double array\n  s 1x1 132 struct array\n\n" the header loops leave startIndex at "  a".
        // The break after "double array" makes the count 1. The break after "struct array" makes
        // it 2 and stops the count, because another break follows, so vars gets two slots.
        for (endIndex=startIndex; endIndex<replyLen; endIndex++) {
            if (replyString.charAt(endIndex)=='\n' || replyString.charAt(endIndex)=='\r') {
                lines++;
                if (endIndex+1<replyLen && (replyString.charAt(endIndex+1)=='\n' || replyString.charAt(endIndex+1)=='\r'))
                    break;
            }
        }

        Object[] vars = new Object[lines];

        // parse info
        int count=0;
        // Each pass reads one row. The first token is the name, the next two tokens are skipped,
        // and the rest of the row up to its line break is the class text.
        do {
            // skip whitespace
            while ((startIndex<replyLen) && Character.isWhitespace(replyString.charAt(startIndex)))
                startIndex++;
            // scan to end of name
            for (endIndex=startIndex; endIndex<replyLen && !Character.isWhitespace(replyString.charAt(endIndex)); endIndex++)
                ;
            String name=new String(replyString.substring(startIndex, endIndex));
            // skip whitespace
            for (startIndex=endIndex; endIndex<replyLen && Character.isWhitespace(replyString.charAt(endIndex)); endIndex++)
                ;
            // skip size
            for (startIndex=endIndex; endIndex<replyLen && !Character.isWhitespace(replyString.charAt(endIndex)); endIndex++)
                ;
            // skip whitespace
            for (startIndex=endIndex; endIndex<replyLen && Character.isWhitespace(replyString.charAt(endIndex)); endIndex++)
                ;
            // skip bytes
            for (startIndex=endIndex; endIndex<replyLen && !Character.isWhitespace(replyString.charAt(endIndex)); endIndex++)
                ;
            // skip whitespace
            for (startIndex=endIndex; endIndex<replyLen && Character.isWhitespace(replyString.charAt(endIndex)); endIndex++)
                ;
            // scan class
            for (startIndex=endIndex; endIndex<replyLen && replyString.charAt(endIndex)!='\n' && replyString.charAt(endIndex)!='\r'; endIndex++)
                ;
            String className=new String(replyString.substring(startIndex, endIndex));
            // The tests run in this order and the first match wins. In the example, "double array"
            // matches no prefix, contains a space and lacks " object", so it becomes a FullMatrix,
            // while "struct array" becomes a StructMatrix. Class text with no space at all becomes
            // a JavaMatrix.
            if (className.indexOf("struct ")==0) {
                vars[count] = new StructMatrix(name);
            } else if (className.indexOf("cell ")==0) {
                vars[count] = new CellMatrix(name);
            } else if (className.indexOf("char")==0) {
                vars[count] = new CharMatrix(name);
            } else if (className.indexOf(" object")!=-1) {
                vars[count] = new ObjectMatrix(name);
            } else if (className.indexOf("sparse ")==0) {
                vars[count] = new SparseMatrix(name);
            } else if (className.indexOf(" ")==-1) {
                vars[count] = new JavaMatrix(name);
            } else {
                vars[count] = new FullMatrix(name);
            }
            count++;
            // Steps past the row's line break. If the next character is the end of the reply or
            // another break, that blank line ends the body, matching the count made above.
            startIndex=endIndex+1;
            // make sure there is more to parse
            if ((startIndex>=replyLen || replyString.charAt(startIndex)=='\n' || replyString.charAt(startIndex)=='\r'))
                break;
        } while (true);

        // Registers the parsed nodes as children of this object in the same transaction that
        // removed the old ones, so the swap happens as one change.
        ObjectRegistry.getRegistry().register(vars,this,-1,null,false,transactionID);
        ObjectRegistry.getRegistry().endTransaction(transactionID);
    }

    public void refresh() {
        if (fMatlab != null) {
            // The reply arrives later through fWhosCallback, which must already exist; the
            // constructor creates it before its own call to refresh.
            fMatlab.eval("whos",fWhosCallback);
        }
    }

    public void finish() {
        if (fMatlab != null) {
            // Clearing fMatlab after unregistering makes later refresh calls do nothing, including
            // calls from interest notifications still in flight.
            fMatlab.unregisterAll();
            fMatlab = null;
        }
        
        // Clean up the rest of the browser nodes.
        ObjectRegistry.getRegistry().unregisterChildren(this);
        // Children are removed before the object itself.
        ObjectRegistry.getRegistry().unregister(this);
    }

    public WorkspaceObject(Matlab matlab) {
        // get or create a MATLAB interface
        if (Matlab.isMatlabAvailable()) {
            // Uses the supplied interface, or builds a new one with its own looper when none is
            // given.
            if (matlab != null) {
                fMatlab = matlab;
            } else {
                fMatlab = new Matlab(new MWLooper("WorkspaceObject - workspace notification"));
            }

            // only do this if we need access to matlab, don't create
            // callbacks if we are in java only mode
            fWhosCallback = new WorkspaceCallback(WHOS_REPLY);
            // Both callbacks must exist before the interest registrations below and before the
            // refresh at the end of the constructor. The same interest callback is registered five
            // times, with a shared first argument and different second arguments, so any of those
            // notifications triggers a refresh.
            fInterestCallback = new WorkspaceCallback(INTEREST_REPLY);
            
            // listen for workspace change notifications
            fMatlab.registerInterest(3,Integer.MIN_VALUE,fInterestCallback);
            fMatlab.registerInterest(3,1073741824,fInterestCallback);
            fMatlab.registerInterest(3,536870912,fInterestCallback);
            fMatlab.registerInterest(3,268435456,fInterestCallback);
            fMatlab.registerInterest(3,1,fInterestCallback);
        }
        
        // Add self to object registry.
        ObjectRegistry.getRegistry().register(this,null,-1,null,true);
        
        // Initialize nodes.
        refresh();
    }
    
    /**
     * Passes null, so a new MATLAB interface is created whenever MATLAB is available.
     */
    public WorkspaceObject () {
        this (null);
    }

    // Test driver for the Workspace browser
    public static void main(String args[]) {
        // Construct a new WorkspaceObject.
        new WorkspaceObject();
    }

    // callback class from whos and workspace change interest
    class WorkspaceCallback implements CompletionObserver {
        // constructor
        public WorkspaceCallback(int replyType) {
            fReplyType=replyType;
        }

        /**
         * A change notification just issues a new whos. The whos reply is cast to String and
         * parsed later on the event thread, so whosReply and its registry changes only run there.
         */
        public void completed(int n, Object result) {
            if (fReplyType == INTEREST_REPLY)
                refresh();
            else {
                // The reply comes on the engine's thread; the registry's views are trees, changed
                // on the event thread.
                final String reply = (String)result;
                java.awt.EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        whosReply(reply);
                    }
                });
            }
        }

        // type of reply
        int fReplyType;
    }
    
}
