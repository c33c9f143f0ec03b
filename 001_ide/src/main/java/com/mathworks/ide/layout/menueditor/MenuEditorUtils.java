/*
 * Reads localized strings from the RES_MenuEditor bundle, optionally filling in one numeric
 * argument. Also builds the icon-and-label value shown for a MenuNode. The bundle is loaded on
 * first use and cached in a static field that every later lookup reuses.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.mwt.table.LabeledImageResource;

import java.text.MessageFormat;
import java.util.ResourceBundle;

class MenuEditorUtils
{
   private static final String RES_DIR = "/com/mathworks/ide/layout/menueditor/resources/";
   private static final String RES_BDL = "com.mathworks.ide.layout.menueditor.resources.RES_MenuEditor";
   
   private static ResourceBundle sBundle = null;
   private static MessageFormat sFormat = null;

   // ----------------------------------------------------------------------------------
   protected static String getResource(String aKey)
   {
      String rString = null;
      if (sBundle == null)
      {
         sBundle = ResourceBundle.getBundle(RES_BDL);
      }
      if (sBundle != null)
      {
         rString = sBundle.getString(aKey);
      }
      return rString;
   }
   // ----------------------------------------------------------------------------------
   protected static String getResource(String aKey, int anArgument)
   {
      String rString = getResource(aKey);
      if (rString != null)
      {
         if (sFormat == null)
         {
            sFormat = new MessageFormat("");
         }

         String [] args = new String[1];
         args[0] = Integer.toString(anArgument);
         
         rString = MessageFormat.format(rString, args);
      }
      return rString;
   }
   // ----------------------------------------------------------------------------------
   protected static LabeledImageResource getTreeData(MenuNode aNode)
   {
      LabeledImageResource rVal = null;
      if (aNode != null)
      {
         String path;
         String label;

         switch (aNode.getType())
         {
         case 1:
            if (aNode.isRoot())
            {
               path = RES_DIR + "menu.gif";
            }
            else
            {
               path = RES_DIR + "menuitem.gif";
            }
            label = aNode.getLabel();
            if (label == null)
            {
               label = "''";
            }
            
            rVal = new LabeledImageResource(
               path,
               label);
               
            break;
         case 2:
            path = RES_DIR + "contextmenu.gif";
            label = aNode.getTag();
            if (label == null)
            {
               label = "''";
            }
            
            rVal = new LabeledImageResource(
               path,
               label);
               
            break;
         default: // Data not found, pass up null
         }
      }
      return rVal;
   }
   // ----------------------------------------------------------------------------------
}
