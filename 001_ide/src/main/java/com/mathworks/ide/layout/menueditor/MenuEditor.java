/*
 * Builds a window for editing a figure's menu bar and context menus. Two trees, one per tab, show
 * MenuNode hierarchies, and a card panel shows a property panel for the selected node. The static
 * invoke constructs the editor and asks MenuEditorLooper for the two roots. completeInvoke then
 * stores them, fills the trees and shows the frame, so fRoot stays null until that callback
 * arrives. Toolbar commands go through doCommand, which hands creation and deletion to
 * MenuEditorLooper, and new nodes come back through completeNew. Each tree keeps a flag in
 * fHasItems, and an empty tree holds two message rows that completeNew strips before adding the
 * first real node.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Passes itself to the MWCommandCenter built in the constructor and to an MWWindowActivater
 * attached to the frame.
 */
public class MenuEditor
   extends MWCommandPanel
   implements MWWindowOwner
{
   private static final String RES_PATH = "/com/mathworks/ide/layout/menueditor/resources/";

   // Flags for updateControls()
   protected static final int TREES      = 0x00000001;
   protected static final int PANELS     = 0x00000002;
   protected static final int COMMANDS   = 0x00000004;
   protected static final int ALL        = 0x000000FF;
   // ---------------------------------------------------------------------------
   private static final int MENU      = 0;
   private static final int CMNU      = 1;
   private static final int NUM_TREES = 2;

   // Command ids
   private static final int NEW_MENU          = 100;
   private static final int NEW_MENUITEM      = 101;
   private static final int NEW_CONTEXTMENU   = 102;
   private static final int MOVE_UP           = 103;
   private static final int MOVE_DOWN         = 104;
   private static final int DELETE            = 105;

   /**
    * Passed to doCommand after each add or delete. doCommand has no case for it, so it goes to the
    * superclass handler.
    */
   static final int CONTENT_CHANGED           = 1002;

   private static Style sMessageStyle = null;

   /**
    * Handle of the edited figure; new menus and context menus are created directly under it.
    */
   private double        fFigHandle;
   /**
    * Model roots by tree index, set in completeInvoke; removeFromModel and completeNew change
    * these alongside the trees.
    */
   private MenuNode[]    fRoot;
   private MWFrame       fFrame;
   private MWTreeView[]  fTree;
   /**
    * False while the tree at that index shows only the message rows.
    */
   private boolean[]     fHasItems;
   private MWCardPanel   fCardPanel;
   /**
    * Property panels indexed by node type; index 0 is the card used when no typed node is
    * selected.
    */
   private MenuPropertyPanel[] fPanel;
   private MWToolbar     fToolbar;
   private MWTabPanel    fTabPanel;
   private MWCommandCenter fCommandCenter;
   /**
    * Incremented before each use in untitled(), so the first label gets 1.
    */
   private int           fUntitledCount;

   /**
    * Builds the whole GUI but shows nothing; the frame becomes visible only in completeInvoke. One
    * ControlUpdater listens to both trees and the tab panel, so any selection, value or tab change
    * refreshes the panels and commands.
    */
   MenuEditor(double aHandle)
   {
      // Initialize member data
      fFigHandle      = aHandle;
      fUntitledCount  = 0;
      
      fCommandCenter = new MWCommandCenter(this);
      
      // Initialize GUI
      setLayout(new BorderLayout());
      
      MWPanel thisPanel = new MWPanel();
      thisPanel.setLayout(new BorderLayout(6, 6));
      thisPanel.setInsets(new Insets(6, 6, 6, 6));
      
      ControlUpdater updater = new ControlUpdater();
      
      fTabPanel = new MWTabPanel(3);
      fTabPanel.setName("tabPanel");
      fHasItems = new boolean[NUM_TREES];
      fTree = new MWTreeView[NUM_TREES];
      fTree[MENU] = buildTree(updater);
      fTree[MENU].setName("menuTree");
      fTree[CMNU] = buildTree(updater);
      fTree[CMNU].setName("contextMenuTree");
      fTabPanel.addPanel(MenuEditorUtils.getResource("tab.MenuBar"), fTree[MENU]);
      fTabPanel.addPanel(MenuEditorUtils.getResource("tab.ContextMenus"), fTree[CMNU]);
      fTabPanel.selectPanel(MENU);
      fTabPanel.addItemListener(updater);
      thisPanel.add(fTabPanel, "West");

      fCardPanel = new MWCardPanel(null, 5);
      fCardPanel.setMargins(new Insets(0, 0, 0, 0));
      // Three cards, one per index that updateControls can choose: 0 for no selection or an
      // unhandled item, and 1 or 2 for the matching node type.
      fPanel = new MenuPropertyPanel[3];
      for (int i = 0; i<fPanel.length; i++)
      {
         fPanel[i] = new MenuPropertyPanel(this, i);
         fCardPanel.addPanel("panel" + i, fPanel[i]);
      }
      thisPanel.add(fCardPanel, "Center");

      add(thisPanel, "Center");

      fToolbar = buildToolbar(fCommandCenter);
      add(fToolbar, "North");
      
      // The title comes from the resource bundle, and pack sizes the frame from the preferred
      // table size set in buildTree.
      fFrame = new MWFrame(getLongName());
      fFrame.add(this, "Center");
      fFrame.pack();
   }
   // ----------------------------------------------------------------------------------
   private MWTreeView buildTree(ControlUpdater updater)
   {
      MWTreeView tree = new MWTreeView();
      tree.getTableStyle().setEditable(true);
      tree.setPreferredTableSize(15, 3);

      tree.addItemListener(updater);
      tree.addValueListener(updater);

      // Custom cell renderer for MenuNode
      tree.registerCellType(MenuNode.class, new CellMenuNode(tree));

      return tree;
   }
   // ----------------------------------------------------------------------------------
   private void doNewMenu()
   {
      if (fTabPanel.getSelectedIndex() == MENU)
      {
         MenuEditorLooper.doNew(this, 1, fFigHandle, untitled(), -1, MENU);
      }
   }
   // ----------------------------------------------------------------------------------
   private void doNewMenuItem()
   {
      // The selected node becomes the parent. Its graphics handle goes to the looper, and its tree
      // item id is carried back so completeNew can attach the result under it.
      int which = fTabPanel.getSelectedIndex();
      int row = fTree[which].getFirstSelectedRow();
      
      if (row != -2)
      {
         int item = fTree[which].getItemId(row);
         if (item != -1)
         {
            MenuNode parent = (MenuNode)fTree[which].getItem(item);
   
            if (parent != null)
            {
               MenuEditorLooper.doNew(this, 1, parent.getHandle(), untitled(), item, which);
            }
         }
      }
   }
   // ----------------------------------------------------------------------------------
   private void doNewContextMenu()
   {
      // Acts only on the context-menu tab; type 2 makes the looper request doNewContextMenu under
      // the figure.
      if (fTabPanel.getSelectedIndex() == CMNU)
      {
         MenuEditorLooper.doNew(this, 2, fFigHandle, untitled(), -1, CMNU);
      }
   }
   // ----------------------------------------------------------------------------------
   private void doDelete()
   {
      // Removes the node from the tree and from the model first, then asks the looper to delete
      // its handle, and finally refreshes panels and commands. Does nothing unless a row is
      // selected and maps to a MenuNode.
      MWTreeView tree = getActiveTree();

      int row = tree.getFirstSelectedRow();
      
      if (row != -2)
      {
         int item = tree.getItemId(row);
         if (item != -1)
         {
            MenuNode node = (MenuNode)tree.getItem(item);
   
            if (node != null)
            {
               tree.removeItem(item);
               // Searches from the root of the selected tab, which is the same tree getActiveTree
               // returned, so view and model stay in step.
               removeFromModel(fRoot[fTabPanel.getSelectedIndex()], node);
               
               // Once the last top-level item is gone, the tree returns to showing the message
               // rows and its flag is cleared. The next completeNew then strips those rows again.
               if (tree.getChildren(-1).length == 0)
               {
                  int index = fTabPanel.getSelectedIndex();
                  fHasItems[index] = false;
                  addNoItemMessage(index);
               }
   
               MenuEditorLooper.doDelete(node.getHandle());
               doCommand(CONTENT_CHANGED);
               updateControls(PANELS|COMMANDS);
            }
         }
      }
   }
   // ----------------------------------------------------------------------------------
   private boolean removeFromModel(MenuNode parent, MenuNode node)
   {
      // Depth-first search that tries the direct children first, then recurses into each child in
      // order, and stops at the first removal. removeElement drops only the first equal element,
      // and the result is false if the node is nowhere below parent.
      Vector children = parent.getChildren();
      if (children.removeElement(node))
      {
         return true;
      }
      for (int i = 0; i<children.size(); i++)
      {
         if (removeFromModel((MenuNode)children.elementAt(i), node))
         {
            return true;
         }
      }
      return false;
   }
   // ----------------------------------------------------------------------------------
   private void doMoveUp()
   {
      System.out.println("doMoveUp()");
   }
   // ----------------------------------------------------------------------------------
   private void doMoveDown()
   {
      System.out.println("doMoveDown()");
   }
   // ----------------------------------------------------------------------------------
   public void doCommand(int command)
   {
      switch (command)
      {
      case -103: // close window
         closeWindow();
         break;

      case NEW_MENU:
         doNewMenu();
         break;

      case NEW_MENUITEM:
         doNewMenuItem();
         break;

      case NEW_CONTEXTMENU:
         doNewContextMenu();
         break;

      case MOVE_UP:
         doMoveUp();
         break;

      case MOVE_DOWN:
         doMoveDown();
         break;

      case DELETE:
         doDelete();
         break;

      default:
         super.doCommand(command);
         break;
      }
   }
   // ----------------------------------------------------------------------------------
   public boolean isCommandEnabled(int command)
   {
      // Each case decides from the current tab and selection. updateControls clears the selection
      // in empty trees before refreshing commands, so NEW_MENUITEM and DELETE stay off while only
      // message rows are shown.
      boolean check = false;
      
      switch (command)
      {
      case -103: // close window
         check = true;
         break;
      
      case NEW_MENU:
         if (fTabPanel.getSelectedIndex() != MENU)
            check = false;
         else check = true;
         break;

      case NEW_MENUITEM:
         if (getActiveTree().getFirstSelectedRow() == -2)
            check = false;
         else check = true;
         break;

      case NEW_CONTEXTMENU:
         if (fTabPanel.getSelectedIndex() != CMNU)
            check = false;
         else check = true;
         break;

      case MOVE_UP:
         check = false; // Moving is disabled
         break;

      case MOVE_DOWN:
         check = false; // Moving is disabled
         break;

      case DELETE:
         if (fTree[fTabPanel.getSelectedIndex()].getFirstSelectedRow() == -2)
            check = false;
         else check = true;
         break;
 
      default:
         check = super.isCommandEnabled(command);
         break;
      }
      
      return check;
   }
   // ----------------------------------------------------------------------------------
   public int closeWindow()
   {
      // Also called by the looper when fetching the menu structure fails. It always returns 0.
      fFrame.setVisible(false);
      fFrame.dispose();
      return (0);
   }
   // ----------------------------------------------------------------------------------
   public void setActive(boolean aFlag)
   {
   }
   // ----------------------------------------------------------------------------------
   public String getShortName()
   {
      return MenuEditorUtils.getResource("frame.title");
   }
   // ----------------------------------------------------------------------------------
   public String getLongName()
   {
      return MenuEditorUtils.getResource("frame.title");
   }
   // ----------------------------------------------------------------------------------
   protected double getFigHandle()
   {
      return fFigHandle;
   }
   // ----------------------------------------------------------------------------------
   protected void completeNew(int action, MenuNode node, int which)
   {
      // Called from the looper's completion handler with the parent's tree item id, or -1 for a
      // top-level node. The same id selects both the model parent and the tree parent, and that
      // parent is then expanded so the new node is visible.
      if (node != null)
      {
         if (!fHasItems[which])
         {
            // Remove the two "no items" message rows
            fTree[which].setRowStyle(0, null);
            fTree[which].setRowStyle(1, null);
            // Once the first message row is removed, the second one becomes row 0, which is why
            // row 0 is read twice.
            int item = fTree[which].getItemId(0);
            if (item != -1)
            {
               fTree[which].removeItem(item);
            }
            item = fTree[which].getItemId(0);
            if (item != -1)
            {
               fTree[which].removeItem(item);
            }
            // Restores the selection mode and root lines that addNoItemMessage changed while the
            // message rows were showing.
            fTree[which].getSelectionOptions().setMode(1);
            fTree[which].setShowRootlines(true);
         }
               
         fHasItems[which] = true;
         
         // A reference of -1 means the tree's top level, so the node goes under the stored root of
         // that tree.
         if (action == -1)
         {
            fRoot[which].addChild(node);
         }
         else
         {
            MenuNode parent = (MenuNode)fTree[which].getItem(action);
   
            if (parent != null)
            {
               parent.addChild(node);
            }
         }
         TreeData treeData = fTree[which].getTreeData();

         fTree[which].addItem(action, node, true); 
         // populate does the same for every loaded node, so every node in either tree has this
         // editor as its target.
         node.setTarget(this);

         if (!treeData.isExpanded(action))
         {
            treeData.expandItem(action);
         }

         doCommand(MenuEditor.CONTENT_CHANGED);
      }
   }
   // ----------------------------------------------------------------------------------
   protected void completeInvoke(MenuNode root, MenuNode cntxtRoot)
   {
      // Runs once the looper delivers both roots. The window listener is attached only after the
      // trees are filled.
      fRoot = new MenuNode[2];
      fRoot[MENU] = root; 
      fRoot[CMNU] = cntxtRoot;

      populate(root, cntxtRoot);
      fFrame.addWindowListener(new MWWindowActivater(this));
      fFrame.setVisible(true);
   }
   // ----------------------------------------------------------------------------------
   private String untitled()
   {
      // Formats string.Untitled with the next counter value; for example, the third call passes 3.
      return MenuEditorUtils.getResource("string.Untitled", ++fUntitledCount);
   }
   // ----------------------------------------------------------------------------------
   private MWToolbar buildToolbar(MWCommandCenter cc)
   {
      // Each button posts its id to the command center, and a spacer sets Delete apart. No button
      // is added for MOVE_UP or MOVE_DOWN.
      MWToolbar toolBar = new MWToolbar();

      toolBar.addImageButton(
         MenuEditor.RES_PATH + "menu.gif",
         NEW_MENU,
         MenuEditorUtils.getResource("command.NewMenu"),
         cc);

      toolBar.addImageButton(
         MenuEditor.RES_PATH + "menuitem.gif",
         NEW_MENUITEM,
         MenuEditorUtils.getResource("command.NewMenuItem"),
         cc);

      toolBar.addImageButton(
         MenuEditor.RES_PATH + "contextmenu.gif",
         NEW_CONTEXTMENU,
         MenuEditorUtils.getResource("command.NewContextMenu"),
         cc);

      toolBar.addSpacer();

      toolBar.addImageButton(
         MenuEditor.RES_PATH + "delete.gif",
         DELETE,
         MenuEditorUtils.getResource("command.Delete"),
         cc);

      return toolBar;
   }
   // ----------------------------------------------------------------------------------
   private MWTreeView getActiveTree()
   {
      return fTree[fTabPanel.getSelectedIndex()];
   }
   // ----------------------------------------------------------------------------------
   protected void updateControls(int which)
   {
      // TREES repaints only the selected tab's tree. COMMANDS first clears the selection in every
      // empty tree, then asks the command center to re-query each id. PANELS syncs and shows the
      // card for the selected node's type.
      int treeIndex = fTabPanel.getSelectedIndex();
      
      if ((which & TREES) != 0)
      {
         fTree[treeIndex].repaint();
      }

      if ((which & COMMANDS) != 0)
      {
         for (int i = 0; i<fTree.length; i++)
         {
            if (!fHasItems[i])
            {
               fTree[i].deselectAll();
            }
         }
         
         fCommandCenter.updateCommand(-103);
         fCommandCenter.updateCommand(NEW_MENU);
         fCommandCenter.updateCommand(NEW_CONTEXTMENU);

         fCommandCenter.updateCommand(NEW_MENUITEM);
         fCommandCenter.updateCommand(DELETE);
         fCommandCenter.updateCommand(MOVE_UP);
         fCommandCenter.updateCommand(MOVE_DOWN);
      }

      if ((which & PANELS) != 0)
      {
         MWTreeView tree = fTree[treeIndex];
         int row = tree.getFirstSelectedRow();
         
         boolean useDefault = true;

         if (row != -2)
         {
            int item = tree.getItemId(row);
            if (item != -1)
            {
               Object aVal = tree.getItem(item);
               if (aVal instanceof MenuNode)
               {
                  MenuNode node = (MenuNode)aVal;
                  int type = node.getType();
   
                  // Only types 1 and 2 have their own card. Any other type, a non-node item such
                  // as a message string, or no selection all fall through to card 0.
                  switch (type)
                  {
                  case 1:
                  case 2:
                     fPanel[type].synchToNode(node);
                     fCardPanel.selectPanel(type);
                     useDefault = false;
                     break;
                  }
               }
            }
         }
         if (useDefault)
         {
            fCardPanel.selectPanel(0);
         }
      }
   }
   // -------------------------------------------------------------------------
   private void populate(MenuNode root, MenuNode cntxtRoot)
   {
      // Fills each tree from its root, adds the message rows to any tree that received nothing,
      // then refreshes everything.
      fHasItems[MENU] = populateHelper(-1, fTree[MENU], root);
      if (!fHasItems[MENU])
      {
         addNoItemMessage(MENU);
      }

      fHasItems[CMNU] = populateHelper(-1, fTree[CMNU], cntxtRoot);
      if (!fHasItems[CMNU])
      {
         addNoItemMessage(CMNU);
      }
      
      updateControls(ALL);
   }
   // -------------------------------------------------------------------------
   private boolean populateHelper(int ref, MWTreeView tree, MenuNode node)
   {
      // Adds each child under ref and recurses with the new item's id, so the tree mirrors the
      // node hierarchy. Returns true only if node has at least one direct child; the recursive
      // results are not needed for that.
      boolean hasItems = false;

      Vector children = node.getChildren();
      int treeRef = -1; // Current tree reference
      MenuNode aVal;
      for (int i = 0; i<children.size(); i++)
      {
         aVal = (MenuNode)children.elementAt(i);
         hasItems = true;
         treeRef = tree.addItem(ref, aVal, true);
         aVal.setTarget(this);
         populateHelper(treeRef, tree, aVal);
      }
      
      return hasItems;
   }
   // ----------------------------------------------------------------------------------
   private void addNoItemMessage(int index)
   {
      // Adds two top-level rows to the empty tree: a per-tab prompt whose key ends in the index
      // (prompt.NoItems1 for the context-menu tab) and a shared closing line. As rows 0 and 1 they
      // are exactly the rows completeNew clears.
      if (!fHasItems[index])
      {
         String message =
            MenuEditorUtils.getResource(
               new StringBuffer("prompt.NoItems").append(index).toString());
               
         String finish = MenuEditorUtils.getResource("prompt.NoItemsFinish");
         
         // Built on first use and then shared by both trees and by every editor instance.
         if (sMessageStyle == null)
         {
            sMessageStyle = new Style(1027);
            sMessageStyle.setForeground(Color.gray);
            sMessageStyle.setFont(new Font("Dialog", Font.ITALIC, 10));
            sMessageStyle.setEditable(false);
         }
         
         fTree[index].setShowRootlines(false);
         fTree[index].addItem(-1, message, false);
         fTree[index].addItem(-1, finish, false);
         fTree[index].setRowStyle(0, sMessageStyle);
         fTree[index].setRowStyle(1, sMessageStyle);
         fTree[index].getSelectionOptions().setMode(0);
      }
   }
   // ----------------------------------------------------------------------------------
   private class ControlUpdater implements ItemListener, ValueListener
   {
      /**
       * Both kinds of event refresh panels and commands, but neither repaints the tree.
       */
      public void valueChanged(ValueEvent evt)
      {
         updateControls(PANELS|COMMANDS);
      }
      public void itemStateChanged(ItemEvent evt)
      {
         updateControls(PANELS|COMMANDS);
      }
   }
   // ----------------------------------------------------------------------------------
   public static MenuEditor invoke(double aFigHandle)
   {
      // Constructs the editor, then starts the fetch of the menu structure. The frame is shown
      // later by completeInvoke; if MATLAB is unavailable, the looper sends nothing and the frame
      // stays hidden.
      MenuEditor editor = new MenuEditor(aFigHandle);
      MenuEditorLooper.invoke(editor);
      return editor;
   }
   // ----------------------------------------------------------------------------------
}
