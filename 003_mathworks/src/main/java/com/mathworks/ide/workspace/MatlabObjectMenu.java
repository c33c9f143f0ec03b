/*
 * Builds a menu for a single selected workspace variable from the menu information registered for
 * its class, and runs the chosen item's MATLAB callback on that variable. getMatlabObjectMenu
 * looks up the class through MatlabObjectMenuRegistry and constructs this object, which adds one
 * item per label and uses the callback's hash code as the command id. When an item fires,
 * doCommand maps the id back to a callback string. doMatlab then substitutes the variable name,
 * wraps the command in try/catch with a warning dialog, shows a wait cursor, and evaluates it, and
 * DoMatlabCO restores the cursor when evaluation completes.
 */
package com.mathworks.ide.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.StringUtils;

import java.awt.Cursor;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class MatlabObjectMenu implements MWCommandTarget {
    private Matlab fMatlab;
    private VariableNameProvider fProvider;
    private MWMenu fMenu; // commands are dispatched to 'this'
    private MWCommandCenter fCommandCenter;
    /**
     * Indexed in parallel with the item labels, so entry i is the callback for item i.
     */
    private String fMenuCallbacks[];

    private static final String REPLACEMENT_TOKEN = "$1";

    private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
    private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_WorkPlotter");

    /**
     * menuInformation must be an Object[] of { String label, String[] items, String[] callbacks },
     * with at least as many callbacks as items; otherwise the casts or indexing throw.
     */
    private MatlabObjectMenu(VariableNameProvider provider,
                             Matlab               matlab,
                             Object               menuInformation) {

        fMenu = new MWMenu("", new MWCommandCenter(this));

        fProvider = provider;

        // A Matlab is created only when none is given and MATLAB is available; if neither holds,
        // fMatlab stays null and doMatlab does nothing.
        if ((matlab == null) & Matlab.isMatlabAvailable())
            matlab = new Matlab();

        fMatlab = matlab;

        fProvider.getVariableClasses();

        // menuInformation holds { label, item labels, item callbacks }
        Object menuInfo[] = (Object []) menuInformation;
        String menuLabel = (String) menuInfo[0];
        String menuItems[] = (String []) menuInfo[1];
        fMenuCallbacks = (String []) menuInfo[2];

        fMenu.setLabel(menuLabel);

        for (int i = 0; i < menuItems.length; i++) {
            // A "-" label becomes a separator; its callback slot is skipped here but is still
            // searched by doCommand.
            if (!menuItems[i].equals("-"))
                fMenu.addMenuItem(menuItems[i],
                    fMenuCallbacks[i].hashCode());
            else
                fMenu.addSeparator();
        }
    }

    /**
     * Returns null unless exactly one class is selected and a menu is registered for it, directly
     * or through a similar-class link.
     */
    public static MWMenu
        getMatlabObjectMenu(VariableNameProvider provider,
                            Matlab               matlab) {
        String classes[] = provider.getVariableClasses();

        // A class-based menu is only built for exactly one class.
        if (classes == null || classes.length != 1)
            return null;

        Object classInformation =
            MatlabObjectMenuRegistry.getClassMenuInformation(classes[0]);

        // Nothing is registered for this class.
        if (classInformation == null)
            return null;

        return (new MatlabObjectMenu(provider, matlab,
            classInformation)).fMenu;
    }

    public void doCommand(int commandId) {
        // The callbacks only work on a single variable.
        String names[] = fProvider.getVariableNames();
        if (names == null || names.length != 1) {
            return;
        }

        String variableName = names[0];

        // Find the callback whose hash code is the command id.
        String callback = null;
        // If two callbacks have the same hash code, the first one in the array runs.
        for (int i=0; i < fMenuCallbacks.length; i++) {
            if (fMenuCallbacks[i].hashCode() == commandId) {
                callback = fMenuCallbacks[i];
                break;
            }
        }

        if (callback != null) {
            doMatlab(callback, variableName);
        }
    }

    /**
     * Every "$1" is replaced by the variable name; for example, "plot($1)" with variable x becomes
     * "plot(x)".
     */
    public void doMatlab(String callback, String matlabVariableName) {
        if (fMatlab != null) {
            // Substitute the variable name for each $1 in the callback.
            while (true) {
                int index = callback.indexOf(REPLACEMENT_TOKEN);
                if (index != -1) {
                    callback = callback.substring(0, index) +
                        matlabVariableName + callback.substring(index +
                            REPLACEMENT_TOKEN.length());
                }
                else {
                    break;
                }
            }

            // Add on some extra Matlab code to give the user some information
            // should the callback fail.
            Object arguments[] = {callback, matlabVariableName};

            MessageFormat messageFormat = new MessageFormat("");
            messageFormat.setLocale(Locale.getDefault ());
            messageFormat.applyPattern(sRes.getString("alert.notallowed.message"));

	    // In the message pattern, argument 0 is the substituted callback and argument 1 is the
	    // variable name.
	    String formattedMessage = messageFormat.format(arguments);

            // Produces, for example, "try, plot(x), catch, warndlg('...');end;", so a failing
            // callback shows a dialog with the formatted message.
            String matlabCommand =
                "try, " + callback + ", catch, warndlg('" +
                    StringUtils.quoteSingleQuotes(formattedMessage) +
                    "');end;";

            Window parent = fProvider.getWindow();

            if (parent != null) {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            // The wait cursor set above stays until MATLAB reports completion to DoMatlabCO.
            fMatlab.evalConsoleOutput(matlabCommand,
                new DoMatlabCO(parent));
        }
    }

    class DoMatlabCO implements CompletionObserver {
        private Window fWindow;

        public DoMatlabCO(Window parent) {
            fWindow = parent;
        }

        public void completed(int type, Object reply) {
            if (fWindow != null)
                fWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
