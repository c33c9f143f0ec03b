package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Simple re-usable array view utilities.
 */
class ArrayViewUtils
{
    /**
     * Resource bundle name and the platform newline.
     */
    private static final String RES = "com.mathworks.ide.arrayeditor.resources.RES_ArrayView";
    /**
     * The tokenizer treats each character of this string as a separate delimiter. Lines split on
     * either character of a two-character separator, and empty lines are skipped.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Bundle used for resources.
     */
    private static ResourceBundle sBundle = null;

    /**
     * Formatter, created lazily.
     */
    private static MessageFormat sFormat = null;

    /**
     * Utility method for fetching resources.
     */
    protected static String getResource(String key)
    {
        String resourceStr = null;

        // If the bundle is not yet loaded, load it now...
        if (sBundle == null)
            sBundle = ResourceBundle.getBundle(RES);

        if (sBundle != null)
            resourceStr = sBundle.getString(key);

        return resourceStr;
    }

    /**
     * Utility method for fetching resource, and interpolating one token.
     */
    protected static String getResource(String key, String arg0)
    {
        String resourceStr = getResource(key);

        if (resourceStr != null)
        {
            // Create the formatter if needed
            if (sFormat == null)
                sFormat = new MessageFormat("");

            // Do the substitution
            resourceStr = MessageFormat.format(resourceStr, new String[]{ arg0 });
        }

        return resourceStr;
    }

    /**
     * Determines the current stack...  The current frame is the line
     * prefixed by '>'.
     */
    protected static String getCurrentStack(String stack)
    {
        StringTokenizer st = new StringTokenizer(stack, NEWLINE);

        // Find the first line marked as the current frame.
        String newStack = null;
        while (st.hasMoreTokens() && newStack == null)
        {
            String token = st.nextToken();
            // Tokens are never empty, so charAt(0) always has a character to read.
            if (token.charAt(0) == '>')
                newStack = token;
        }

        // If there wasn't a > in the full stack then the debugging level
        // is 0 and 'Base' is the current stack.
        if (newStack == null)
            newStack = "Base";
        else
        {
            // Don't include the prefix in the current stack, since that
            // was given to indicate that it is the current stack.
            newStack = newStack.substring(2);

            // We need only the actual stack name, so if there's a later portion,
            // cut that off
            int lineIndicator = newStack.indexOf(" at line");
            // Removing two characters drops '>' and the character after it. For example, "> myfun
            // at line 7" becomes "myfun at line 7", then "myfun".
            if (lineIndicator == -1)
                lineIndicator = newStack.indexOf(" after line");
            if (lineIndicator != -1)
                newStack = newStack.substring(0, lineIndicator);
        }

        return newStack;
    }

    /**
     * Ask the user if they wish to take the action in question.
     */
    protected static boolean askUser(Frame frame, String message)
    {
        // Create an alert with yes/no options
        MWAlert alert = new MWAlert(frame, "Array Editor", message, MWAlert.BUTTONS_YESNO);
        int choice = alert.getReply();
        // Only Yes returns true.
        return choice == MWAlert.YES;
    }

    /**
     * Display an alert...
     */
    protected static void arrayViewAlert(Frame frame, String message)
    {
        // Normalize line endings and drop trailing newlines...
        message = message.replace("\r\n", "\n").replace('\r', '\n');
        // After the replace, "err\r\n" is "err\n", and this loop strips it down to "err".
        while (message.endsWith("\n"))
            message = message.substring(0, message.length() - 1);

        // Change the font of the message to monospaced to preserve formatting
        Font dialogFont;
        // Appearance 0 gets 9-point Monaco. Every other appearance gets 12-point Monospaced.
        if (PlatformInfo.getAppearance() == 0)
            dialogFont = new Font("Monaco", Font.PLAIN, 9);
        else
        {
            dialogFont = new Font("Monospaced", Font.PLAIN, 12);
        }

        // Now, throw the dialog...
        MWAlert arrayViewAlert = new MWAlert(frame, "Array Editor", message, MWAlert.BUTTONS_OK,
                                             dialogFont);
    }
}
