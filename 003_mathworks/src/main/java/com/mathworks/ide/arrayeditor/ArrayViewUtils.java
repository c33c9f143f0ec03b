package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/*
 * Utility methods for resource lookup, stack parsing and alert dialogs.
 */

class ArrayViewUtils {
    /**
     * Bundle holding every string that getResource looks up by id.
     */
    private static final String RES = "com.mathworks.ide.arrayeditor.resources.RES_ArrayView";

    /**
     * Loaded on the first getResource call and reused after that.
     */
    private static ResourceBundle sBundle = null;
    private static MessageFormat sFormat = null;

    // Utility methods...
    protected static String getResource(String id) {
        String toReturn = null;

        // Lazy allocation of bundle...
        if (sBundle == null)
            sBundle = ResourceBundle.getBundle(RES);

        // getString throws MissingResourceException for an unknown id. It does not return null.
        if(sBundle != null)
            toReturn = sBundle.getString(id);
        return toReturn;
    }

    // This method handles the special resource that takes one argument and formats that
    // resource into the final string.
    protected static String getResource(String id, String arg) {
        String toReturn = getResource(id);
        if(toReturn != null) {
            if(sFormat == null) {
                sFormat = new MessageFormat("");
            }
            String [] args = { arg };
            // The argument fills {0} in the resource text. For example, "Variable {0} is busy"
            // with "x" gives "Variable x is busy". A single quote in the resource starts quoted
            // text in MessageFormat.
            toReturn = MessageFormat.format(toReturn, args);
        }

        return toReturn;
    }

    // This method takes the stack string from Matlab and determines the user's current stack location

    private static final String NEWLINE = System.getProperty("line.separator");

    protected static String getCurrentStack(String stack) {
        // StringTokenizer skips consecutive delimiters, so every token has at least one character
        // for charAt(0).
        StringTokenizer st = new StringTokenizer(stack, NEWLINE);
        String name = null;
        while ((st.hasMoreTokens()) && (name == null)) {
            String line = st.nextToken();
            // The first line that starts with '>' is taken as the current frame. Later marked
            // lines are ignored.
            if ((line.charAt(0)) == '>')
                name = line;
        }
        // With no marked line the caller is taken to be at the base workspace.
        if (name == null) {
            name = "Base";
        } else {
            name = name.substring(2);
            int i = name.indexOf(" at line");
            if (i == -1) {
                i = name.indexOf(" after line");
            }
            if (i != -1)
                name = name.substring(0, i);
        }
        return name;
    }

    // This method is used to query the user, as to whether they want to follow through with
    // an operation.  If so, return true, otherwise return false.
    protected static boolean askUser(Frame frame, String message) {
        // Put up the dialog
        MWAlert warningAlert = MWAlert.warningAlert(frame,getResource("alert.Title"),message, 3);
        // Only reply 3, the button code passed to warningAlert, counts as consent. Closing the
        // dialog any other way returns false.
        if (warningAlert.getReply() != 3 ) {
            return false;
        } else {
            return true;
        }
    }

    // This method is used to alert the user to a general condition, with only an OK button.
    protected static void arrayViewAlert(Frame frame, String message) {
        // Turn carriage returns into newlines
        String filteredString = message.replace("\r\n", "\n").replace('\r','\n');
        // save the length so we don't recompute it each time
        int len = filteredString.length();
        // strip trailing newline characters from the end of the string
        while(filteredString.endsWith("\n")) {
            // Strip the trailing newline character
            filteredString = filteredString.substring(0,len-1);
            // decrement the length
            len--;
        }
        // Find the proper font for displaying the error message
        Font font;
        int appearance = PlatformInfo.getAppearance();
        if (appearance == 0)
            font = new Font("Monaco", 0, 9);
        else
            font = new Font("Monospaced", Font.PLAIN, 12);
        // Put up the alert dialog
        new MWAlert(frame,getResource("alert.Title"),filteredString,1,font);
    }
}
