package com.mathworks.mwswing;

import com.mathworks.mwt.MWFocusChain;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

/**
 * Utility methods for the Swing components of this package.
 */
public class MJUtilities
{
    private static ResourceBundle sRes;

    static
    {
        // Loaded once when the class initializes. A missing bundle makes class initialization
        // fail.
        sRes = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing");
    }

    /**
     * Used to retrieve an internationalized string.
     * @param key determines the string to return
     * @return the associated string
     */
    public static String intlString(String key)
    {
        // ResourceBundle.getString throws MissingResourceException for an unknown key.
        return sRes.getString(key);
    }

    /**
     * Turns a&amp;b into ab, and leaves a&amp; b alone.
     * @param title the string containing ampersands
     * @return the string with legal ampersands retained but one illegal excised
     */
    public static String exciseAmpersand(String title)
    {
        // Only the first ampersand is considered. "&File" gives "File", "Save &As" gives "Save
        // As", "A & B" is unchanged, and a trailing "Save&" gives "Save".
        int where = title.indexOf('&');

        if (where < 0 || (where < title.length() - 1 && Character.isWhitespace(title.charAt(where + 1))))
        {
            /* Ampersand not present, or doesn't specify a mnemonic.*/
            return title;
        }
        else if (where == 0)
        {
            /* Just strip of the beginning character. */
            return title.substring(1);
        }
        else
        {
            return title.substring(0, where) + title.substring(where + 1);
        }
    }

    /**
     * Turns a&amp;b into an amp-b mnemonic.
     * @param title the button's text
     * @return <b>'b'</b> for "a&amp;b" of a non-existent mnemonic if there was no eligible character
     */
    public static char findMnemonic(String title)
    {
        int where = title.indexOf('&');

        // A missing or trailing ampersand yields (char)0, meaning no mnemonic. Case is kept, so
        // "&open" gives 'o'.
        if (where < 0 || where == title.length() - 1)
        {
            /* Ampersand not present.*/
            return (char)0;
        }

        char candidate = title.charAt(where + 1);

        if (Character.isWhitespace(candidate))
        {
            return (char)0;
        }

        return candidate;
    }

    /**
     * Find the specified action by name from among the text component's actions.
     * @param source the context for the search
     * @param key the action to look for
     * @return the found <code>Action</code> object, or <b>null</b> if the action couldn't be found
     */
    public static Action findAction(JTextComponent source, String key)
    {
        Action foundAction = null;

        for (Action action : source.getActions())
        {
            // Compares each action's NAME to the key. The first match wins.
            if (((String)action.getValue(Action.NAME)).equals(key))
            {
                foundAction = action;
                break;
            }
        }

        return foundAction;
    }

    /**
     * Gets the chain that contains the component.
     * @param source the component whose chain we are looking for
     * @return the chain (or <b>null</b> if none is found)
     */
    public static MWFocusChain getNextFocusLink(Component source)
    {
        if (source != null)
        {
            // The search starts at the parent, so a component that is itself an MWFocusChain is
            // not returned.
            source = source.getParent();
        }

        while (source != null && !(source instanceof MWFocusChain))
        {
            source = source.getParent();
        }

        return (MWFocusChain)source;
    }
}
