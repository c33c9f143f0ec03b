/*
 * WorkspacePlotter builds a graphics popup menu of plotting command names and runs the chosen
 * command in MATLAB on the one selected workspace variable. getMenu creates the menu tree, giving
 * each item the hash code of its command name as its id. doCommand maps an id back to a name by
 * scanning the four name arrays, then hands the name and the variable to doMatlab. refresh reads
 * the provider's current selection to enable or disable the menu, so getMenu must run before it.
 * doMatlab stores the command and variable names in fields that ErrorCatcher reads when evaluation
 * finishes, either to show an alert or to bring the figure forward.
 */
package com.mathworks.ide.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class WorkspacePlotter implements MWCommandTarget {
    /**
     * May stay null when no Matlab was passed in and MATLAB is not available; doMatlab then
     * evaluates nothing.
     */
    Matlab fMatlab;
    VariableNameProvider  fProvider;

    MWCommandCenter fCommandCenter;
    private static MWCommandCenter sCommandCenter;
    private MWMenu fGraphMenu;

    /**
     * Written by doMatlab and read by ErrorCatcher.completed, so they hold the values of the most
     * recently started command.
     */
    private String                  fCommandName;
    private String                  fVariableName;


    public MWCommandCenter getMWCommandCenter() {
        return fCommandCenter;
    }

    class ErrorCatcher implements CompletionObserver {
        int fReplyType;
        public ErrorCatcher(int replyType) {
            this.fReplyType = replyType;
        }


        public void completed(int status, Object userData) {
            // A non-zero execution status means the eval failed. The alert pattern gets the
            // command name as argument 0 and the variable name as argument 1.
            if (Matlab.getExecutionStatus(status) != 0) {

                Object[] arguments = {fCommandName, fVariableName};

                MessageFormat form = new MessageFormat("");
                form.setLocale(Locale.getDefault());
                form.applyPattern(sRes.getString("alert.notallowed.message"));

                String errorMessage = form.format(arguments);

                new MWAlert( fProvider.getFrame(),
                        sRes.getString("alert.notallowed.title"),
                        errorMessage, 1 );
                return;
            }

            // Runs only on success and brings the current figure window to the front so the new
            // plot is visible.
            fMatlab.evalNoOutput("shg;");
        }
    }



    // Plot command names; each menu item's command id is the name's hash code
    private static final String[] s2d = {"plot", "polar", "loglog", "semilogx", "semilogy"};
    /**
     * Ids are hash codes, so two names with equal hashes would share an id, and doCommand would
     * resolve it to whichever name its scan order finds first.
     */
    private static final String[] s3d = {"mesh", "surf"};
    private static final String[] s2ds = {"area", "bar", "barh", "bar3", "bar3h",
                                        "comet", "feather", "hist", "pie", "ribbon",
                                        "stem", "stairs"};
    private static final String[] s25ds = {"contour", "contourf", "contour3", "pcolor"};

    private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
    /**
     * Loaded once when the class initializes; a missing bundle or key surfaces as a
     * MissingResourceException.
     */
    private static ResourceBundle   sRes = ResourceBundle.getBundle( RESDIR + "RES_WorkPlotter" );



    public WorkspacePlotter( VariableNameProvider prov, Matlab matlab) {
        fProvider = prov;
        fCommandCenter = new MWCommandCenter(this);
        // A Matlab is created only when none was passed and MATLAB is available; a caller-supplied
        // instance is kept as is.
        if(matlab==null & Matlab.isMatlabAvailable())
            matlab = new Matlab();
        fMatlab = matlab;
    }

    public WorkspacePlotter( VariableNameProvider prov) {
        this(prov, null);
    }


    /**
     * getMenu must have run first, since fGraphMenu is created there. The menu is enabled only
     * when exactly one name is selected and the first class is numeric, matched exactly or as a
     * prefix followed by a space. For example, "int8" and "int8 " followed by more text enable it,
     * but "int8x" does not.
     */
    public void refresh() {
        // Only the first class entry is examined, and it counts only when exactly one name is
        // selected.
        String[] varArray = fProvider.getVariableClasses();
        String[] nameArray = fProvider.getVariableNames();

        boolean enabled = false;

        if( (nameArray != null) && (nameArray.length == 1)) {
            if(varArray != null && varArray.length > 0) {

                String theSelectedArray = varArray[0];

                // Only numeric classes can be plotted
                if( (theSelectedArray.equals("double")) || (theSelectedArray.startsWith("double ") )) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("sparse")) || (theSelectedArray.startsWith("sparse ")) ) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("uint8")) || (theSelectedArray.startsWith("uint8 ")) ) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("uint16")) || (theSelectedArray.startsWith("uint16 ")) ) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("uint32")) || (theSelectedArray.startsWith("uint32 ")) ) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("int8")) || (theSelectedArray.startsWith("int8 ")) ) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("int16")) || (theSelectedArray.startsWith("int16 ")) ) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("int32")) || (theSelectedArray.startsWith("int32 ")) ) {
                    enabled = true;
                }
                if( (theSelectedArray.equals("single")) || (theSelectedArray.startsWith("single ")) ) {
                    enabled = true;
                }
            }
        }
        fGraphMenu.setEnabled(enabled);
    }



    /* Commands */
    public MWMenu getMenu() {
        // Each call builds a new menu and replaces fGraphMenu, so refresh enables or disables only
        // the latest one.
        fGraphMenu = new MWMenu(sRes.getString("popup.graphics"), fCommandCenter);

        /* Command menu - plot and surf*/
        String temp = "plot";
        // "plot" and "surf" appear both here and in their submenus with the same id, so either
        // item runs the same command.
        fGraphMenu.addMenuItem(temp, temp.hashCode());
        temp = "surf";
        fGraphMenu.addMenuItem(temp, temp.hashCode());

        /* Now create the plot submenu */
        MWMenu twodMenu = new MWMenu(sRes.getString("popup.2d"), fCommandCenter);
        MWMenu threedMenu = new MWMenu(sRes.getString("popup.3d"), fCommandCenter);
        MWMenu spec2dMenu = new MWMenu(sRes.getString("popup.special2d"), fCommandCenter);
        MWMenu contourMenu =  new MWMenu(sRes.getString("popup.special25d"), fCommandCenter);

        int length, i;

        /* Add the names for the submenus */
        length = s2d.length;
        for (i = 0; i < length; i++) {
            twodMenu.addMenuItem(s2d[i], s2d[i].hashCode());
        }

        length = s3d.length;
        for (i = 0; i < length; i++) {
            threedMenu.addMenuItem(s3d[i], s3d[i].hashCode());
        }

        length = s2ds.length;
        for (i = 0; i < length; i++) {
            spec2dMenu.addMenuItem(s2ds[i], s2ds[i].hashCode());
        }

        length = s25ds.length;
        for (i = 0; i < length; i++) {
            contourMenu.addMenuItem(s25ds[i], s25ds[i].hashCode());
        }

        /* Add all of the submenus */
        fGraphMenu.add(twodMenu);
        fGraphMenu.add(threedMenu);
        fGraphMenu.add(spec2dMenu);
        fGraphMenu.add(contourMenu);

        return fGraphMenu;
    }


    /**
     * Does nothing when the provider returns null or more or fewer than one name, or when the id
     * matches no known command name.
     */
    public void doCommand(int cmdValue) {
        String commandName = null;
        String workspaceName = null;

        String[] varNameArray = fProvider.getVariableNames();
        /* Validate the input */
        if (varNameArray != null) {

            if (varNameArray.length == 1) { // only want to plot if one var is selected
                int i, length;
                boolean found = false;

                /* pull out the required information */
                workspaceName = varNameArray[0];

                /* Find the command name */
                length = s2d.length;
                // The arrays are scanned in the order 2-D, 3-D, special 2-D, contour, and each
                // loop stops at its first match. For example, the id "plot".hashCode() is found at
                // index 0 of s2d, and the other three loops are then skipped because found is
                // true.
                for (i = 0; i < length && !found; i++) {
                    if (s2d[i].hashCode() == cmdValue) {
                        commandName = s2d[i];
                        found = true;
                    }
                }
                if (!found) {
                    length = s3d.length;
                    for (i = 0; i < length && !found; i++) {
                        if (s3d[i].hashCode() == cmdValue) {
                            commandName = s3d[i];
                            found = true;
                        }
                    }
                }
                if (!found) {
                    length = s2ds.length;
                    for (i = 0; i < length && !found; i++) {
                        if (s2ds[i].hashCode() == cmdValue) {
                            commandName = s2ds[i];
                            found = true;
                        }
                    }
                }
                if (!found) {
                    length = s25ds.length;
                    for (i = 0; i < length && !found; i++) {
                        if (s25ds[i].hashCode() == cmdValue) {
                            commandName = s25ds[i];
                            found = true;
                        }
                    }
                }

                /* Do the matlab command */
                if (found && commandName != null) {
                    doMatlab(commandName, workspaceName);
                }
            }
        }
    }



    /**
     * Builds the call by plain concatenation, so name "bar" and rhs "x" give "bar(x);". The
     * variable name is inserted as given.
     */
    public void doMatlab(String name, String rhs) {
        if (fMatlab != null) {
            fVariableName = rhs;
        }
        this.fCommandName = name;
        // The eval is asynchronous from this method's view: ErrorCatcher.completed reports its
        // outcome later, using the fields set just above.
        if (fMatlab != null)
            fMatlab.eval(name+"("+rhs+");", new ErrorCatcher(0));
    }

}
