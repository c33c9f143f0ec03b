/*
 * Sends the editor's requests to MATLAB through a Matlab object bound to its own MWLooper, and
 * routes the replies back into MenuEditor. invoke asks menueditfunc for the menu structure, doNew
 * asks it for a new menu or context menu, and doDelete calls delete on a handle. If MATLAB is
 * unavailable when the class loads, every request does nothing. The completion observers check the
 * execution status before calling completeInvoke, completeNew or closeWindow.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.message.MWLooper;

public class MenuEditorLooper
{
   private static boolean sAvailable = false;
   private static Matlab  sMatlab;
   private static MWLooper sLooper;

   /**
    * Runs once at class load, so availability is fixed for the lifetime of the class.
    */
   static
   {
      if (Matlab.isMatlabAvailable())
      {
         sAvailable = true;

         sLooper = new MWLooper("Menu Editor Looper");
         sMatlab = new Matlab(sLooper);
      }
   }
   // ----------------------------------------------------------------------------------
   static void doDelete(double aHandle)
   {
      if (sAvailable)
      {
         Object[] inputs = new Object[1];
         int ix = 0;
               
         inputs[ix++] = new Double(aHandle);

         sMatlab.feval("delete", inputs, null);
      }
   }
   // ----------------------------------------------------------------------------------
   static void doNew(MenuEditor editor, int type, double aHandle, String aLabel, int ref, int which)
   {
      if (sAvailable)
      {
         Object[] inputs = new Object[3];
         int ix = 0;

         if (type == 2)
         {
            inputs[ix++] = "doNewContextMenu";
         }
         else
         {
            inputs[ix++] = "doNewMenu";
         }
         
         inputs[ix++] = new Double(aHandle);
         inputs[ix++] = aLabel;
         
         sMatlab.feval(
            "menueditfunc", 
            inputs, 
            1, 
            new NewRequestHandler(editor, ref, which));
      }
   }
   // ----------------------------------------------------------------------------------
   private static class NewRequestHandler implements CompletionObserver
   {
      private MenuEditor fEditor;
      private int fParentId;
      private int fWhichTree;
      
      NewRequestHandler(MenuEditor editor, int parentId, int which)
      {
         fEditor = editor;
         fParentId = parentId;
         fWhichTree = which;
      }
      
      /**
       * Ignores failures and any result that is not a MenuNode, so the trees are left unchanged in
       * those cases.
       */
      public void completed(int id, Object result)
      {
         if (successful(id) && result instanceof MenuNode)
         {
            fEditor.completeNew(fParentId, (MenuNode)result, fWhichTree);
         }
      }
   }
   // ----------------------------------------------------------------------------------
   static void invoke(MenuEditor editor)
   {
      if (sAvailable)
      {
         Object[] inputs = new Object[2];
         int ix = 0;
               
         inputs[ix++] = "getMenuStructure";
         inputs[ix++] = new Double(editor.getFigHandle());

         sMatlab.feval(
            "menueditfunc", 
            inputs, 
            2, 
            new InvokeRequestHandler(editor));
      }
   }
   // ----------------------------------------------------------------------------------
   private static class InvokeRequestHandler implements CompletionObserver
   {
      private MenuEditor fEditor;
      
      InvokeRequestHandler(MenuEditor editor)
      {
         fEditor = editor;
      }
      
      /**
       * If the fetch fails, the editor's frame is closed rather than shown empty.
       */
      public void completed(int id, Object result)
      {
         if (successful(id))
         {
            // Menu bar root first, context menu root second
            Object[] params = (Object[])result;
            fEditor.completeInvoke((MenuNode)params[0], (MenuNode)params[1]); 
         }
         else
         {
            fEditor.closeWindow();
         }
      }
   }
   // ----------------------------------------------------------------------------------
   private static boolean successful(int aFlags)
   {
      // Any non-zero execution status taken from the flags counts as failure.
      if (Matlab.getExecutionStatus(aFlags) != 0)
         return false;

      return true;
   }
   // ----------------------------------------------------------------------------------
}
