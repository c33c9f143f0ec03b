package com.mathworks.ide.objectbrowser.pathobject;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.ObjectRegistry;

/**
 * Mirrors the MATLAB path as registry children: a fixed "Current Working Directory" entry first,
 * then one entry per directory in the reply to "matlabpath".
 */
public class PathObject {

    private static final int INTEREST_REPLY = 1;
    private static final int PATH_REPLY = 2;

    private Matlab fMatlab;
    private PathCallback fInterestCallback;
    private PathCallback fPathCallback;

    private static PathObject sPathObject;

    // Initializes the singleton object only if it is not already created.
    public static void initializePathObject(Matlab iMatlab) {
        // Only the first call's argument is used; later calls change nothing.
        if (sPathObject == null) {
            sPathObject = new PathObject(iMatlab);
        }
    }

    class PathCallback implements CompletionObserver {
        // Reply Type: under what case the callback is called.
        // 1 for interest callback
        // 2 for path callback
        int fReplyType;

        // This callback has been overriden only for one method
        // namely completed()
        public PathCallback(int iReplyType) {
            fReplyType = iReplyType;
        }

        public void completed(int iID, Object iMsg) {
            // In case the callback calls upon the interest registration
            // refresh the path listing.

            if (fReplyType == INTEREST_REPLY) {
                refresh();
            }
            // The callback is showing type as being
            // the path reply.
            else {
                pathReply((String)iMsg);
            }
        }
    }

    //
    // Goes through the String iMsg and creates the Path data structure to feed
    // the tree data model.
    //
    private void pathReply(String iMsg) {

        // Old children are dropped and new ones registered in one transaction, and every exit,
        // including a null reply, ends it.
        int lTransaction = ObjectRegistry.getRegistry().beginTransaction();

        ObjectRegistry.getRegistry().unregisterChildren(this, lTransaction);
        if (iMsg == null) {
            ObjectRegistry.getRegistry().endTransaction(lTransaction);
            return;
        }

        int lNumCharacters = iMsg.length();
        // Skips the first line of the reply, then the break characters after it.
        int i = 1;

        while ((i < lNumCharacters) &&
               (iMsg.charAt(i) != '\n') && (iMsg.charAt(i) != '\r')) {
            i++;
        }

        while ((i < lNumCharacters) &&
               ((iMsg.charAt(i) == '\n') || (iMsg.charAt(i) == '\r'))) {
            i++;
        }

        // Counts line breaks from the first listed entry up to two break characters in a row,
        // which ends the list.
        int lCount = 0;
        int j;
        for (j=i; j<lNumCharacters; j++) {
            if ((iMsg.charAt(j) == '\n') || (iMsg.charAt(j) == '\r')) {
                lCount++;
                if ((j+1 < lNumCharacters) && ((iMsg.charAt(j+1) == '\n') || (iMsg.charAt(j+1) == '\r'))) {
                    break;
                }
            }
        }
        // A last listed line without a line break also takes one slot.
        if (j >= lNumCharacters && lNumCharacters > i && iMsg.charAt(lNumCharacters - 1) != '\n' && iMsg.charAt(lNumCharacters - 1) != '\r')
            lCount++;

        // Slot 0 holds the fixed entry, so the array needs one more slot than there are listed
        // lines. Example: "hdr\n\n/a\n/b\n\n" gives lCount 2 and the children "Current Working
        // Directory", "/a" and "/b".
        Object[] childPaths = new Object[lCount + 1];
        PathDirectory pathDirectory = new PathDirectory("Current Working Directory");
        childPaths[0] = pathDirectory;
        int currentPathCount = 1;

        while (i < lNumCharacters && ( !((iMsg.charAt(i) == '\n') || (iMsg.charAt(i) == '\r')))) {
            while((i<lNumCharacters) && ((iMsg.charAt(i) == ' ') || (iMsg.charAt(i) == '\t'))){
                i++;
            }

            int k=i;
            while(i < lNumCharacters && ! ((iMsg.charAt(i) == '\n') || (iMsg.charAt(i) == '\r')))
                i++;

            String id = iMsg.substring(k, i);

            pathDirectory = new PathDirectory(id);
            childPaths[currentPathCount++] = pathDirectory;

            // Steps past the line break, so the loop stops at the blank line that closes the list.
            i++;

        }

        ObjectRegistry.getRegistry().register(childPaths, this, -1, null, false, lTransaction);
        ObjectRegistry.getRegistry().endTransaction(lTransaction);

    }

    public void refresh() {
        if (fMatlab != null) {
            fMatlab.eval("matlabpath", fPathCallback);

        }
    }


    //
    // Finally kill the object and unregister all interests.
    //
    public void finish() {
        if (fMatlab != null) {
            fMatlab.unregisterAll();
            fMatlab = null;
        }

        ObjectRegistry.getRegistry().unregisterChildren(this);
        ObjectRegistry.getRegistry().unregister(this);
    }

    //
    // Creates the path object, registers it and requests the path.
    //
    public PathObject(Matlab iMatlab) {

        if (Matlab.isMatlabAvailable()) {


            if (iMatlab == null) {
                iMatlab = new Matlab();
            }
            fMatlab = iMatlab;

            fPathCallback = new PathCallback(PATH_REPLY);

            fInterestCallback = new PathCallback(INTEREST_REPLY);
            fMatlab.registerInterest(2, Integer.MIN_VALUE, fInterestCallback);
        }
        // Registers the node even when MATLAB is unavailable. fMatlab then stays null and
        // refresh() does nothing.
        ObjectRegistry.getRegistry().register(this, null, -1, null, true);
        refresh();
    }

    //
    // Creates the path object
    //
    public PathObject() {
        this(null); // default Matlab object
    }

    //
    // Creates a path object when started from the command line.
    //
    public static void main(String[] args) {

        new PathObject();
    }

}
