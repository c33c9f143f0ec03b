/*
 * Offers a Graphics popup menu that plots the one selected workspace variable by running a
 * plotting function in MATLAB. Each menu item's command id is the hashCode of the function name it
 * shows. doCommand maps the id back to a name by searching the four name arrays, and doMatlab runs
 * that name as a MATLAB statement wrapped in try/catch. refresh enables the menu only when the
 * provider reports one name with a numeric class. The provider is asked again on each refresh and
 * each command.
 */
package com.mathworks.ide.workspace;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.StringUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class WorkspacePlotter 
implements MWCommandTarget {

    private static MWCommandCenter sCommandCenter;
    /**
     * Returns the instance center created in the constructor, not the static field.
     */
    public MWCommandCenter getMWCommandCenter() {
        return fCommandCenter;
    }

    private MWMenu fGraphMenu;

    /**
     * Each array both supplies item labels and is searched by doCommand, in the order 2D, 3D,
     * special 2D, then special 2.5D.
     */
    private static final String[] s2d = 
    { "plot"
      , "polar"
      , "loglog"
      , "semilogx"
      , "semilogy"
    };
    private static final String[] s3d = 
    { "mesh"
      , "surf"
    };
    private static final String[] s2ds  =
    { "area"
      , "bar"
      , "barh"
      , "bar3"
      , "bar3h"
      , "comet"
      , "feather"
      , "hist"
      , "pie"
      , "ribbon"
      , "stem"
      , "stairs"
    };
    private static final String[] s25ds = 
    { "contour"
      ,"contourf"
      , "contour3"
      , "pcolor"
    };

    /**
     * Null when no Matlab was passed and none is available; doMatlab then does nothing.
     */
    Matlab fMatlab;
    VariableNameProvider fProvider;
    MWCommandCenter fCommandCenter;

    private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        RESDIR + "RES_WorkPlotter");

    public WorkspacePlotter(VariableNameProvider provider, 
            Matlab matlab) {

        fProvider = provider;
        // This object is the command target, so selecting an item calls doCommand with that item's
        // id.
        fCommandCenter = new MWCommandCenter(this);

        // create a Matlab instance if none was given
        if(matlab == null & Matlab.isMatlabAvailable())
            matlab = new Matlab();

        fMatlab = matlab;
        // Built last because the menus need fCommandCenter.
        createGraphMenu();
    }

    public WorkspacePlotter(VariableNameProvider provider) {
        this (provider,  null);
    }

    /**
     * The menu is enabled only for exactly one name whose first class is a numeric type. The
     * class may be the exact name or the name followed by a space and more text.
     */
    public void refresh() {

        // Only the first class entry is checked.
        String[] classes = fProvider.getVariableClasses();
        String[] names   = fProvider.getVariableNames();
        boolean enable = false;

        // For example, names {"a"} with classes[0] "int16 x" enables the menu through the
        // startsWith test, while "int" or "char" leaves it disabled.
        if (names != null &&
            names.length == 1 &&
            classes != null && classes.length > 0) {

            String ty = classes[0];
            if (ty.equals("double") || ty.startsWith("double "))
                enable = true;
            if (ty.equals("sparse") || ty.startsWith("sparse "))
                enable = true;
            if (ty.equals("uint8")  || ty.startsWith("uint8 "))
                enable = true;
            if (ty.equals("uint16")  || ty.startsWith("uint16 "))
                enable = true;
            if (ty.equals("uint32")  || ty.startsWith("uint32 "))
                enable = true;
            if (ty.equals("int8")  || ty.startsWith("int8 "))
                enable = true;
            if (ty.equals("int16")  || ty.startsWith("int16 "))
                enable = true;
            if (ty.equals("int32")  || ty.startsWith("int32 "))
                enable = true;
            if (ty.equals("single")  || ty.startsWith("single "))
                enable = true;
        }

        // Every refresh sets the enabled state again, so the menu stays disabled while the
        // selection does not qualify.
        fGraphMenu.setEnabled(enable);
    }

    public MWMenu getMenu() {
        return fGraphMenu;
    }

    private void createGraphMenu() {
        fGraphMenu 
            = new MWMenu(sRes.getString("popup.graphics"), fCommandCenter);

        String name;

        name = "plot";
        // plot and surf also appear in the submenus with the same hash ids, so both entries run
        // the same function.
        fGraphMenu.addMenuItem(name, name.hashCode());
        name = "surf";
        fGraphMenu.addMenuItem(name, name.hashCode());

        MWMenu m2d = new MWMenu(sRes.getString("popup.2d"), fCommandCenter);
        MWMenu m3d = new MWMenu(sRes.getString("popup.3d"), fCommandCenter);
        MWMenu m2ds = new MWMenu(sRes.getString("popup.special2d"), fCommandCenter);
        MWMenu m25ds = new MWMenu(sRes.getString("popup.special25d"), fCommandCenter);

        // Each submenu's ids come from the same hashCode that doCommand compares against.
        for (int i=0;i<s2d.length;i++) {
            m2d.addMenuItem(s2d[i], s2d[i].hashCode());
        }
        for (int i=0;i<s3d.length;i++) {
            m3d.addMenuItem(s3d[i], s3d[i].hashCode());
        }
        for (int i=0;i<s2ds.length;i++) {
            m2ds.addMenuItem(s2ds[i], s2ds[i].hashCode());
        }
        for (int i=0;i<s25ds.length;i++) {
            m25ds.addMenuItem(s25ds[i], s25ds[i].hashCode());
        }

        ((MWMenuComponent) fGraphMenu).add(m2d);
        ((MWMenuComponent) fGraphMenu).add(m3d);
        ((MWMenuComponent) fGraphMenu).add(m2ds);
        ((MWMenuComponent) fGraphMenu).add(m25ds);
    }

    public void doCommand(int cmd){
        String[] names   = fProvider.getVariableNames();
        // Does nothing unless exactly one variable name is selected.
        if (names==null || names.length!=1)
            return;
        String name = names[0];

        // Stays null when no array entry has a matching hashCode; those ids are then ignored.
        String cmdStr = null;
        for (int i=0;i<s2d.length;i++){
            if (s2d[i].hashCode() == cmd){
                cmdStr = s2d[i];
                break;
            }
        }
        if (cmdStr == null) {
            for (int i=0;i<s3d.length;i++){
                if (s3d[i].hashCode() == cmd){
                    cmdStr = s3d[i];
                    break;
                }
            }
        }
        if (cmdStr == null) {
            for (int i=0;i<s2ds.length;i++){
                if (s2ds[i].hashCode() == cmd){
                    cmdStr = s2ds[i];
                    break;
                }
            }
        }
        if (cmdStr == null) {
            for (int i=0;i<s25ds.length;i++){
                if (s25ds[i].hashCode() == cmd){
                    cmdStr = s25ds[i];
                    break;
                }
            }
        }

        if (cmdStr != null){
            doMatlab(cmdStr, name);
        }
    }

    /**
     * The warning text is built by formatting the alert.notallowed.message pattern with the
     * function name and the variable name, using the default locale.
     */
    public void doMatlab(String graphCmd, String var) {
        if (fMatlab != null) {

            Object args2[] = { graphCmd, var } ;
            MessageFormat pf = new MessageFormat("");
            pf.setLocale(Locale.getDefault());
            pf.applyPattern(sRes.getString("alert.notallowed.message"));
            String s = pf.format(args2);

            // plot and bring the figure forward; show a warning dialog on failure
            String cmd = new StringBuffer("try, ")
                .append(graphCmd).append("(")
                .append(var).append("); shg; catch, warndlg('")
                .append(StringUtils.quoteSingleQuotes(s))
                .append("');end;").toString();
            // For graphCmd "bar" and var "x", this evaluates "try, bar(x); shg; catch,
            // warndlg('…');end;", with the message passed through StringUtils.quoteSingleQuotes
            // before it is placed between the single quotes.
            fMatlab.evalNoOutput(cmd);

        }
    }
}
