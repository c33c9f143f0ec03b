package com.mathworks.ide.objectbrowser.workspaceobject;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.widgets.BrowserInfo;

import java.util.Vector;

public class WorkspaceObject {

    private static final int INTEREST_REPLY = 1;
    private static final int WHOS_REPLY = 2;

    private Matlab fMatlab;
    private WorkspaceCallback fInterestCallback;
    private WorkspaceCallback fWhosCallback;

    private static WorkspaceObject sWorkspaceObject;

    // Initializes the singleton object only if it is not already created.
    public static void initializeWorkspaceObject(Matlab iMatlab) {
        if (sWorkspaceObject == null) {
            sWorkspaceObject = new WorkspaceObject(iMatlab);
        }
    }
    /** returns an array of the names of all of the workspace variables */

    public static String[] getWorkspaceVariableNames(){
        // Returns an empty array when no WorkspaceObject is registered. Only the first one found
        // is read, and each of its children must be a BrowserInfo or the cast fails.
        String[] value = {};
        Vector topLevelObjects = ObjectRegistry.getRegistry().getTopLevelObjects();
        for (int i=0; i<topLevelObjects.size(); i++){
            if (topLevelObjects.elementAt(i) instanceof WorkspaceObject){
                Vector v = ObjectRegistry.getRegistry().getChildren(topLevelObjects.elementAt(i));
                int len = v.size();
                value = new String[len];
                for (int j = 0; j < len; j++){
                    value[j] = ((BrowserInfo)v.elementAt(j)).getBrowserLabel();
                }
                break;
            }
        }
        return value;
    }


    class WorkspaceCallback implements CompletionObserver {
        // Reply Type: under what case the callback is called.
        // 1 for interest callback
        // 2 for whos callback
        int fReplyType;

        // This callback has been overriden only for one method
        // namely completed()
        public WorkspaceCallback(int iReplyType) {
            fReplyType = iReplyType;
        }

        public void completed(int iID, Object iMsg) {
            // In case the callback calls upon the interest registration
            // refresh the whos Panel - register the children instances.

            if (fReplyType == INTEREST_REPLY) {
                refresh();
            }
            // The callback is showing type as being
            // the whos reply.
            else {
                whosReply((String)iMsg);
            }
        }
    }

    //
    // Goes through the String iMsg and creates the WHOS data structure to feed
    // the tree data model.
    //
    private void whosReply(String iMsg) {

        int lTransaction = ObjectRegistry.getRegistry().beginTransaction();

        ObjectRegistry.getRegistry().unregisterChildren(this, lTransaction);

        // Replies shorter than five characters count as an empty workspace. The children are still
        // cleared and the transaction is ended.
        if ((iMsg == null) || (iMsg.length() < 5)) {
            ObjectRegistry.getRegistry().endTransaction(lTransaction);
            return;
        }
        int lNumCharacters = iMsg.length();

        int i = 0;

        // Skips the first line, then any spaces and break characters before the first variable
        // row.
        while ((i < lNumCharacters) &&
               (iMsg.charAt(i) != '\n') && (iMsg.charAt(i) != '\r')) {
            i++;
        }

        while ((i < lNumCharacters) && (iMsg.charAt(i) == ' ')) {
            i++;
        }

        while ((i < lNumCharacters) &&
               ((iMsg.charAt(i) == '\n') || (iMsg.charAt(i) == '\r'))) {
            i++;
        }

        // Stops at two break characters in a row, which ends the listing.
        int lCount = 0;
        for (int k=i; k<lNumCharacters; k++) {
            if ((iMsg.charAt(k) == '\n') || (iMsg.charAt(k) == '\r')) {
                lCount++;
                if ((k+1 < lNumCharacters) && ((iMsg.charAt(k+1) == '\n') || (iMsg.charAt(k+1) == '\r'))) {
                    break;
                }
            }
        }

        // One slot per listed line, counted up to the first blank line. Unlike the path list,
        // there is no extra fixed entry.
        Object[] childMatrices = new Object[lCount];
        int currentVar = 0;

        do{
            // walk to the variable name or EOL
            while((i < lNumCharacters) && Character.isWhitespace(iMsg.charAt(i)))
                i++;

            // get the variable name
            int k=i;
            while((i < lNumCharacters) && ! Character.isWhitespace(iMsg.charAt(i)))
                i++;

           // The name is the first whitespace-delimited token of the row.
           String id = new String(iMsg.substring(k, i));

            // walk to the Size
            while((i < lNumCharacters) && Character.isWhitespace(iMsg.charAt(i)))
                i++;

            // walk to the Bytes
            while((i < lNumCharacters) && !  Character.isWhitespace(iMsg.charAt(i)))
                i++;

             // walk to the class
             while((i < lNumCharacters) && Character.isWhitespace(iMsg.charAt(i)))
                 i++;

             // walk to the Complex or EOL
            while((i < lNumCharacters) &&  !  Character.isWhitespace(iMsg.charAt(i)))
                i++;

            // Walk to the decription of the array
            while((i < lNumCharacters) && Character.isWhitespace(iMsg.charAt(i)))
                i++;

            // store the description of the array
            k=i;
            while((i < lNumCharacters) && ! ((iMsg.charAt(i) == '\n') || (iMsg.charAt(i) == '\r'))) {
                i++;
            }
            // The description is everything after the third token, up to the end of the line. For
            // "x 1x1 8 double array" this gives id "x" and description "double array".
            String description = new String(iMsg.substring(k, i));

            Object newObject;

            // create an object to go on the Workspace browser's tree
            i++;
            // Checks run in this order, so a description containing " object" wins over a later
            // prefix test. Examples: "struct array" gives StructMatrix, "double array" gives
            // FullMatrix, and a single word such as "double" gives JavaMatrix.
            if (description.indexOf("struct ") == 0){
                newObject = new StructMatrix(id);
            }else if (description.indexOf("cell ") == 0){
                newObject = new CellMatrix(id);
            }else if (description.indexOf("char") == 0){
                newObject = new CharMatrix(id);
            }else if (description.indexOf(" object") != -1){
                newObject = new ObjectMatrix(id);
            }else if (description.indexOf("sparse ") == 0){
                newObject = new SparseMatrix(id);
            }else if (description.indexOf(" ") == -1){
                newObject = new JavaMatrix(id);
            } else {
                newObject = new FullMatrix(id);
            }
            childMatrices[currentVar] = newObject;
            currentVar++;

        } while (i < lNumCharacters && ( !((iMsg.charAt(i) == '\n') || (iMsg.charAt(i) == '\r'))));

        ObjectRegistry.getRegistry().register(childMatrices, this, -1, null, false, lTransaction);
        ObjectRegistry.getRegistry().endTransaction(lTransaction);
    }

    public void refresh() {
        if (fMatlab != null) {
            fMatlab.eval("whos", fWhosCallback);

        }
    }


    //
    // Finally kill the object and unregister all interests.
    //
    public void finish() {
        if (fMatlab != null) {
            fMatlab.unregisterAll();
            // With fMatlab null, later interest or refresh calls do nothing.
            fMatlab = null;
        }

        ObjectRegistry.getRegistry().unregisterChildren(this);
        ObjectRegistry.getRegistry().unregister(this);
    }

    //
    // Creates the workspace object, registers it and requests the variable list.
    //
    public WorkspaceObject(Matlab iMatlab) {

        if (Matlab.isMatlabAvailable()) {

            if (iMatlab == null) {
                iMatlab = new Matlab();
            }
            fMatlab = iMatlab;

            fWhosCallback = new WorkspaceCallback(WHOS_REPLY);

            fInterestCallback = new WorkspaceCallback(INTEREST_REPLY);
            // All five registrations go to the same callback, and any of them triggers a fresh
            // "whos" through refresh().
            fMatlab.registerInterest(3, Integer.MIN_VALUE, fInterestCallback);
            fMatlab.registerInterest(3, 1073741824, fInterestCallback);
            fMatlab.registerInterest(3, 536870912, fInterestCallback);
            fMatlab.registerInterest(3, 268435456, fInterestCallback);
            fMatlab.registerInterest(3, 1, fInterestCallback);
        }
        // Registers even without MATLAB. fMatlab is then null and refresh() does nothing.
        ObjectRegistry.getRegistry().register(this, null, -1, null, true);
        refresh();
    }

    //
    // Creates the workspace object
    //
    public WorkspaceObject() {
        this(null); // default Matlab object
    }

    //
    // Creates a workspace object when started from the command line.
    //
    public static void main(String[] args) {

        new WorkspaceObject();
    }

}
