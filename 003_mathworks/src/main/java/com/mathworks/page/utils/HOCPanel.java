package com.mathworks.page.utils;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* HOCPanel is a panel with OK and Cancel buttons on the right and a Help
* button on the left, all registered with a command center.
*
*/
public class HOCPanel extends MWPanel 
{
   /**
    * OK and CANCEL must stay below HELP: addButton(String, int) places a button on the right only
    * when its command is less than HELP.
    */
   public static final int OK = 1;
   public static final int CANCEL = 2;
   public static final int HELP = 3;
   
   private MWCommandCenter fCommandCenter;
   private MWPanel fLeftPanel;
   private MWPanel fRightPanel;
   private Vector fButtons; 
   private static ResourceBundle fRsrc = 
      ResourceBundle.getBundle("com.mathworks.page.utils.resources.RES_HOCPanel");
       

   public HOCPanel(MWCommandCenter cc)
   {
      super(new BorderLayout());
      setFont(new Font("Dialog",Font.PLAIN,12));
      fCommandCenter = cc;
      // Holds every button in insertion order, whichever panel it sits in, so getButton can search
      // them all.
      fButtons = new Vector(3);
      fLeftPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
      fRightPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
      add(fLeftPanel,BorderLayout.WEST);
      add(fRightPanel,BorderLayout.EAST);
    
      addButton(fRsrc.getString("button.OK"),OK);
   	addButton(fRsrc.getString("button.Cancel"),CANCEL);
      addButton(fRsrc.getString("button.Help"),HELP);
   }


   public MWCommandCenter getCommandCenter()
   {
      return fCommandCenter;
   }


   /**
    * A caller-built button goes on the left beside Help and is registered under the command it
    * already carries.
    */
   public void addButton(MWButton b)
   {
      fCommandCenter.addCommandSource(b, b.getCommand());
      fLeftPanel.add(b);
      fButtons.addElement(b);
   }


   /**
    * Get a button using its command val.
    * @param command  the command
    * @return a button, or null if none corresponds to the command val passed.
    */
   public MWButton getButton(int command)
   {
      MWButton b;
      for( Enumeration e = fButtons.elements(); e.hasMoreElements(); )
      {
         b = (MWButton) e.nextElement();
         // The first match wins, so a later button with a duplicate command is never returned.
         if( b.getCommand() == command ) {
            return b;
         }
      }
      return null;
   }
   
      
   
   public void addButton(String text, int command)
   {
      MWButton b = new MWButton(text);
      b.setSize(50, 20);
      b.setCommand(command);
      // Any command below HELP, including 0 or negative ones, goes right and is named
      // "CancelButton" unless it is OK. HELP and anything higher goes left as "HelpButton".
      if (command < HELP) {
         fRightPanel.add(b);
         b.setName(command == OK ? "OKButton" : "CancelButton");
      }
      else 
      {
         fLeftPanel.add(b);
         b.setName("HelpButton");
      }
      fCommandCenter.addCommandSource(b, command);
      fButtons.addElement(b);
   }
   
}
