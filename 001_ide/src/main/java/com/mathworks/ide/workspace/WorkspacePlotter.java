/*
 * Offers a graphics popup menu that plots the selected workspace variable with a chosen MATLAB
 * plotting function. Each menu item's id is the hashCode of its function name. doCommand maps the
 * id back to a name by scanning the four name arrays, and doMatlab evaluates "name(variable);".
 * ErrorCatcher receives the result: on success it runs "shg;", otherwise it shows an alert built
 * from fCommandName and fVariableName. getMenu must run before refresh, because refresh enables or
 * disables fGraphMenu.
 */
package com.mathworks.ide.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.message.MWLooper;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class abstracts the task of
 * allowing the user to plot the variable's values directly by right-
 * clicking on the variable than by typing in commands. 
 * It provides a transparent way of viewing plots without typing in commands
 * Also, this class takes care of errors, if any, generated when trying to
 * plot non-plottable variables.
 */
public class WorkspacePlotter implements MWCommandTarget
{
  static private MWCommandCenter sCommandCenter;
  private MWMenu fGraphMenu;

  /**
   * Runs when MATLAB finishes the plotting command. It reads fCommandName and fVariableName at
   * that time, so it reports the most recent doMatlab call.
   */
  class ErrorCatcher implements CompletionObserver {
     int fReplyType;
     
     public ErrorCatcher(int replyType) {
       fReplyType = replyType;    
     }
     
     public void  completed(int replyID, Object replyData) {
         // A status of 0 is handled as success: "shg;" is evaluated. Any other status formats the
         // alert.
         if (Matlab.getExecutionStatus(replyID)==0) {
           fMatlab.evalNoOutput("shg;");
         } else {
            Object[] args = new Object[2];
            // The alert pattern receives argument {0} for the plotting function name and argument
            // {1} for the variable name.
            args[0] = fCommandName;
            args[1] = fVariableName;		
            MessageFormat formatter;
            formatter = new MessageFormat("");
            formatter.setLocale(Locale.getDefault());
            formatter.applyPattern(sRes.getString("alert.notallowed.message"));
            String result = formatter.format(args);            
            new MWAlert(fProvider.getFrame(), sRes.getString("alert.notallowed.title"), result, 1); 
         }
     }
  }
  
  
  private static final String[] s2d = {"plot", "polar", "loglog", "semilogx", "semilogy"};
  private static final String[] s3d = {"mesh", "surf"};
  private static final String[] s2ds = { "area", "bar", "barh", "bar3",  "bar3h", "comet", 
                                        "feather", "hist", "pie", "ribbon", "stem", "stairs"};
  private static final String[] s25ds = {"contour", "contourf", "contour3", "pcolor"};
  Matlab fMatlab;
  VariableNameProvider fProvider;
  MWCommandCenter fCommandCenter;
  private String fCommandName;
  private String fVariableName;
  private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
  private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR+"RES_WorkPlotter");         


  /**
   * Returns the command center.
   *
   * @return a <code>MWCommandCenter</code> value
   */
  public MWCommandCenter getMWCommandCenter() 
    {
        return fCommandCenter;
    }

  /**
   * Creates a new <code>WorkspacePlotter</code> instance.
   *
   */
  public WorkspacePlotter(VariableNameProvider provider, Matlab theMatlab) 
  {
    fProvider = provider;
    fCommandCenter = new MWCommandCenter(this);    

    // A private Matlab on its own MWLooper is created only when none is passed in and MATLAB is
    // available. Otherwise fMatlab stays null, and doMatlab evaluates nothing.
    if (theMatlab == null & Matlab.isMatlabAvailable()) {
	    theMatlab = new Matlab(new MWLooper("WorkspacePlotter - graphics."));
    }	

  	fMatlab = theMatlab;  	
  }

  public WorkspacePlotter(VariableNameProvider provider) 
  {
    this(provider, (Matlab) null);
  }

    
  
  public void refresh() {
   String className = fProvider.getVariableClass();
   String[] variableNames = fProvider.getVariableNames();   
   
   boolean isEnabled = false;
   // The menu is enabled only when the provider reports fewer than two names and a non-null class.
   // The class must be one of nine numeric types, either alone or followed by a space and more
   // text.
   if (variableNames!=null && variableNames.length<2 && className!=null) {  
     isEnabled = className.equals("double") ||
        className.startsWith("double ");
     isEnabled = isEnabled || 
        (className.equals("sparse") || className.startsWith("sparse "));
     isEnabled = isEnabled || 
        (className.equals("uint8") || className.startsWith("uint8 "));    
     isEnabled = isEnabled || 
        (className.equals("uint16") || className.startsWith("uint16 "));    
     isEnabled = isEnabled || 
        (className.equals("uint32") || className.startsWith("uint32 "));    
     isEnabled = isEnabled || 
        (className.equals("int8") || className.startsWith("int8 "));    
     isEnabled = isEnabled || 
        (className.equals("int16") || className.startsWith("int16 "));    
     isEnabled = isEnabled || 
        (className.equals("int32") || className.startsWith("int32 "));    
     isEnabled = isEnabled || 
        (className.equals("single") || className.startsWith("single "));
   }
   
  
   fGraphMenu.setEnabled(isEnabled);        
  }
  
     /**
   * Returns the menu.
   *
   * @return a <code>MWMenu</code> value
   */
  public MWMenu getMenu() {
      // A new menu is built on each call and replaces fGraphMenu, which is the one refresh acts on
      // afterwards.
      fGraphMenu = new MWMenu(sRes.getString("popup.graphics"),fCommandCenter);
      String surf, plot;
      plot = "plot";      
      surf = "surf";
      // "plot" and "surf" also appear in the submenus with the same ids, so both entries run the
      // same command.
      fGraphMenu.addMenuItem(plot, plot.hashCode());      
      fGraphMenu.addMenuItem(surf, surf.hashCode());      
      
      MWMenu m2d = new MWMenu(sRes.getString("popup.2d"), fCommandCenter);
      MWMenu m3d = new MWMenu(sRes.getString("popup.3d"), fCommandCenter);
      MWMenu m2ds = new MWMenu(sRes.getString("popup.special2d"), fCommandCenter);
      MWMenu m25ds = new MWMenu(sRes.getString("popup.special25d"), fCommandCenter);

     for (int i=0; i<s2d.length; i++) {
         m2d.addMenuItem(s2d[i], s2d[i].hashCode());
     }
    
     for (int i=0; i<s3d.length; i++) {
         m3d.addMenuItem(s3d[i], s3d[i].hashCode());
     }
      
     for (int i=0; i<s2ds.length; i++) {
         m2ds.addMenuItem(s2ds[i], s2ds[i].hashCode());
     }
 
     for (int i=0; i<s25ds.length; i++) {
         m25ds.addMenuItem(s25ds[i], s25ds[i].hashCode());
     }
     fGraphMenu.add(m2d);
     fGraphMenu.add(m3d);
     fGraphMenu.add(m2ds);
     fGraphMenu.add(m25ds);
      return fGraphMenu;
  }

  public void doCommand(int id) {
  
      String variable = fProvider.getVariableName();
      String command = null;

      // The arrays are searched in the order s2d, s3d, s2ds, s25ds, and the first name whose
      // hashCode equals id wins. An id that matches no name does nothing.
      for (int i=0; i<s2d.length; i++) {
          if (s2d[i].hashCode()==id) {
              command = s2d[i];
              break;
          }
     }

      if (command==null) {
        for (int i=0; i<s3d.length; i++) {
          if (s3d[i].hashCode()==id) {
              command = s3d[i];
                 break;
          }
        }
      }
      
      if (command==null) {
        for (int i=0; i<s2ds.length; i++) {
          if (s2ds[i].hashCode()==id) {
              command = s2ds[i];
                 break;
          }
        }
      }

      
      if (command==null) {
        for (int i=0; i<s25ds.length; i++) {
          if (s25ds[i].hashCode()==id) {
              command = s25ds[i];
                 break;
          }
        }
      }
      if (command!=null) {
        doMatlab(command, variable);
      }
      
  
  }

  public void doMatlab(String command, String variable) {
    if (fMatlab != null) {
      // The variable name is kept only when a Matlab exists to report back, while the command name
      // is always kept. For command "surf" and variable "z", the evaluated text is "surf(z);".
      fVariableName = variable;
    }

    fCommandName = command;
    String fullCommand = command+"("+variable+");";
    
    if (fMatlab != null)
      fMatlab.eval(fullCommand, new ErrorCatcher(0));    
  }
}
