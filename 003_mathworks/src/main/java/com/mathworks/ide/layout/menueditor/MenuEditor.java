package com.mathworks.ide.layout.menueditor;

import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Main application class for the MATLAB Menu Editor
 */
public class MenuEditor
    extends MWCommandPanel
    implements MWWindowOwner
{
    /**
     * Path for icon resources 
     */
    private static final String RES_PATH = "/com/mathworks/ide/layout/menueditor/resources/";

    /**
     * Flags for controls to be updated.
     */
    protected static final int TREES     = 0x01;
    protected static final int PANELS    = 0x02;
    protected static final int COMMANDS  = 0x04;
    /**
     * ALL sets every low bit, so it also covers flags added later up to 0x80.
     */
    protected static final int ALL       = 0xFF;

    /**
     * Constants for tab indices
     */
    private static final int MENU = 0;
    private static final int CMNU = 1;
    /**
     * NUM_TREES sizes fTree, fHasItems and fRoot.
     */
    private static final int NUM_TREES = 2;

    /**
     * Command ID values for the MW framework.
     * All have positive values.
     */
    private static final int NEW_MENU            = 100;
    private static final int NEW_MENUITEM        = 101;
    private static final int NEW_CONTEXTMENU     = 102;
    private static final int MOVE_UP             = 103;
    private static final int MOVE_DOWN           = 104;
    private static final int DELETE              = 105;
    private static final int MOVE_FORWARD        = 106;
    private static final int MOVE_BACKWARD       = 107;


    /**
     * Step values for the move commands
     */
    private static final int MOVE_DOWN_STEP =  1;
    /**
     * A step is added to the node's index among its siblings: -1 targets the previous sibling, +1
     * the next.
     */
    private static final int MOVE_UP_STEP   = -1;

    /**
     * Forward nests the node under its previous sibling, and backward lifts it up to its parent's
     * level.
     */
    private static final int MOVE_FORWARD_STEP   =  1;
    private static final int MOVE_BACKWARD_STEP  = -1;

    /**
     * Misc. commands
     */
    static final int CONTENT_CHANGED = 1002;

    /**
     * Style for placeholder messages
     */
    private static Style sMessageStyle;

    /**
     * Figure handle we're editing
     */
    private double             fFigHandle;

    /**
     * Root nodes. The first is for menus, the second
     * for context menus.
     */
    private MenuNode []        fRoot;
    
    /**
     * The frame and tree view
     */
    private MWFrame            fFrame;
    /**
     * fHasItems[i] is false while tree i shows the two placeholder rows instead of items.
     */
    private MWTreeView []      fTree;
    private boolean []         fHasItems;

    /**
     * Card panel for current menu item selected in the tree.
     * One panel for each MenuNode type defined.
     */
    private MWCardPanel        fCardPanel;
    private MenuPropertyPanel  fPanel[];

    /**
     * Toolbar
     */
    private MWToolbar          fToolbar;

    /**
     * Tab panel, containing the trees
     */
    private MWTabPanel         fTabPanel;

    /**
     * Number of untitled items created so far
     */
    private int         fUntitledCount;

    /**
     * Command center for menu commands
     */
    private MWCommandCenter    fCommandCenter;

    /**
     * Constructor for the application class
     * @param figure the current figure in MATLAB (as a double)
     */
    MenuEditor (double figure)
    {
	super();
        
	fFigHandle = figure;
	fUntitledCount = 0;

	fCommandCenter = new MWCommandCenter(this);
	this.setLayout(new BorderLayout());

	//Main content panel.
	MWPanel panel = new MWPanel();
	panel.setLayout(new BorderLayout(6, 6));
	panel.setInsets(new Insets(6, 6, 6, 6) );
	//Common event handler for changes in the trees
	ControlUpdater update = new ControlUpdater();

	//Tabbed container of two trees, one for menus
	//and another for context menus
	fTabPanel = new MWTabPanel( 3 );
	fTabPanel.setName("tabPanel");

	// fTree, fHasItems and the tab order all share the MENU and CMNU indices, so getSelectedIndex
	// indexes the arrays directly. The tabs must stay added in this order.
	fHasItems = new boolean[NUM_TREES];

	//Add the trees
	fTree = new MWTreeView[ NUM_TREES ];
	fTree[MENU] = buildTree(update);
	fTree[MENU].setName("menuTree");
	fTree[CMNU] = buildTree(update);
	fTree[CMNU].setName("contextMenuTree");

	//and add them to the tabbed pane
	fTabPanel.addPanel( MenuEditorUtils.getResource("tab.MenuBar"),
			    fTree[MENU] );

	fTabPanel.addPanel( MenuEditorUtils.getResource("tab.ContextMenus"),
			    fTree[CMNU] );

	//force selected tab of first
	fTabPanel.selectPanel(MENU);

	fTabPanel.addItemListener(update);
	
	panel.add(fTabPanel, BorderLayout.WEST);

	//Set up the card panel for properties of the selected menu item(s)
	fCardPanel = new MWCardPanel(null, 5);

	fCardPanel.setMargins(new Insets(0, 0, 0, 0));

	// There is one panel per node type 0 to 2, and updateControls shows card N for type N, so the
	// array index and card order must match.
	fPanel = new MenuPropertyPanel[3];
	for (int i = 0; i < fPanel.length; i++) {
	    fPanel[i] = new MenuPropertyPanel(this, i);

	    fCardPanel.addPanel("panel" + i, fPanel[i]);
	}

	panel.add(fCardPanel, BorderLayout.CENTER);

	this.add(panel, BorderLayout.CENTER);

	//toolbar
	fToolbar = buildToolbar(fCommandCenter);
	this.add(fToolbar, BorderLayout.NORTH);

	//now setup the frame. 
	this.setName(getLongName());
	// The frame is packed now but made visible only in completeInvoke.
	fFrame = new MWFrame(getLongName());
	fFrame.add(this, BorderLayout.CENTER);
	fFrame.pack();

     }

    private MWTreeView
        buildTree( ControlUpdater update )
    {
        MWTreeView tree = new MWTreeView();
	tree.getTableStyle().setEditable(true);
	tree.setPreferredTableSize(15, 3);
	tree.addItemListener(update);
	tree.addValueListener(update);
	tree.registerCellType(MenuNode.class, new CellMenuNode(tree));
	return tree;
    }

    private void
    doNewMenu()
    {
	if (fTabPanel.getSelectedIndex() == MENU) {
	    // The parent cookie -1 makes completeNew attach the new menu directly to the root.
	    MenuEditorLooper.doNew(this, 1,  fFigHandle, untitled(), -1, MENU);
	}
    }

    private void
    doNewMenuItem()
    {
	int selected = fTabPanel.getSelectedIndex();
        // getFirstSelectedRow returns -2 when nothing is selected, and getItemId returns -1 for a
        // row without an item. Both checks guard every lookup of the selected node.
        int selectedRow = fTree[selected].getFirstSelectedRow();
        if (selectedRow != -2) {
            int cookie = fTree[selected].getItemId(selectedRow);
            if (cookie!=-1) {
            MenuNode parent = (MenuNode)fTree[selected].getItem(cookie);
               if (parent != null) {
		   MenuEditorLooper.
		  doNew(this, 1, parent.getHandle(), untitled(), cookie, selected);
               }
            }
        }
    }

    private void
    doNewContextMenu()
    {
	if (fTabPanel.getSelectedIndex() == CMNU) {
	    MenuEditorLooper.doNew(this, 2, fFigHandle, untitled(), -1, CMNU);
	}
    }

    private void
    doDelete()
    {
         MWTreeView tree = getActiveTree();
         int selectedRow = tree.getFirstSelectedRow();
         if (selectedRow != -2) {
             int cookie = tree.getItemId(selectedRow);
             if (cookie!=-1) {
                MenuNode target = (MenuNode)tree.getItem(cookie);
                 if (target != null) {
                     int parentCookie = tree.getParent(cookie);
                     MenuNode owner = (parentCookie == -1) ? fRoot[fTabPanel.getSelectedIndex()]
                                                           : (MenuNode)tree.getItem(parentCookie);
                     tree.removeItem(cookie);
                     owner.getChildren().removeElement(target);
                     // When the last top-level item is gone the placeholder rows come back.
                     // fHasItems is cleared first because addNoItemMessage adds them only while it
                     // is false.
                     if (tree.getChildren(-1).length == 0) {
                         int index = fTabPanel.getSelectedIndex();
                         fHasItems[index] = false;
                         addNoItemMessage( index );
                     }
                     // The tree row and its subtree are removed before the figure object is
                     // deleted.
                     MenuEditorLooper.doDelete(target.getHandle());
		     doCommand(CONTENT_CHANGED);
		     updateControls(PANELS | COMMANDS);
                 }
            }
        }
    }

    private boolean
    canMoveHorizotal( int dir )
    {
	//Set correct Enabled state for horizontal(Left/Right) move

	boolean enabled = false;

	int selected = fTabPanel.getSelectedIndex();
        int selectedRow = fTree[selected].getFirstSelectedRow();
	if (selectedRow != -2) {
	    int cookie = fTree[selected].getItemId(selectedRow);
	    if (cookie!=-1) {
		MenuNode theNode = (MenuNode)fTree[selected].getItem(cookie);
		if (theNode != null) {
		    TreeData tree = (TreeData)fTree[selected].getTreeData();
		    int parent = tree.getParent(cookie);

		    //If this is selected node is a topLevel Menu node in the ContextMenu tree
		    //then it can't move
		    if (selected == CMNU && parent == -1)
			return false;
	
                    int[] peers = tree.getChildren(parent);
                    int index = 0;

                    for (int i=0; i<peers.length; i++) {
                        if ( cookie == peers[i] ) {
                            index = i;
                            break;
                        }
                    }
		    // Moving left makes the node a sibling of its parent, so it needs a parent. In the
		    // context-menu tree the top level holds only context menus, so that parent must itself
		    // have a parent.
		    if (dir == MOVE_BACKWARD_STEP)	{//move Left
			if (selected == CMNU) {//parent is not Root
			    if (parent != -1 && tree.getParent(parent) != -1)
				enabled = true;
			}
			else if (parent != -1)
			    enabled = true;
		    }
		    else { //move Right
			// Moving right nests the node under its previous sibling, so the first child can never
			// move right.
			if (peers.length > 1 && index - 1 >= 0) {
			    enabled = true;
			}
		    }
		}
	    }
	}

	return enabled;
    }

    private boolean
    canMoveVertical(int dir )
    {
	//Set correct Enable status for vertical (Up/Down)move

	boolean enabled = false;

	int selected = fTabPanel.getSelectedIndex();
        int selectedRow = fTree[selected].getFirstSelectedRow();
	if (selectedRow != -2) {
	    int cookie = fTree[selected].getItemId(selectedRow);
	    if (cookie!=-1) {
		MenuNode theNode = (MenuNode)fTree[selected].getItem(cookie);
	    if (theNode != null) {
		TreeData tree = (TreeData)fTree[selected].getTreeData();
		int parent = tree.getParent(cookie);	

                int[] peers = tree.getChildren(parent);
                int index = 0;

                for (int i=0; i<peers.length; i++) {
                    if ( cookie == peers[i] ) {
                        index = i;
                        break;
                    }
                }
		// Inside its group a node just swaps with a neighbour. At either end it crosses into the
		// parent's previous or next sibling, which is blocked only when the parent is first or
		// last.
		if (parent != -1)
		{
		    int[]  gpeers = tree.getChildren(tree.getParent(parent));

		    //check if it stays within its own peer group
		    if (index + dir >= 0 && index + dir < peers.length)
			return true;

		    else if (index + dir < 0) { //first in its peer group, so will move to the previous peer group's end
			if (parent == gpeers[0]) //If it's first in first group...can't move up
			    enabled = false;
			else
			    enabled = true;
		    }
		    else {
			if (parent == gpeers[gpeers.length - 1]) //If it's last in its final group...can't move down
			    enabled = false;
			else
			    enabled = true;
		    }
		}
		else {//Is Root Node
		    // Top-level context menus never move vertically, while top-level menus move only
		    // within the menu bar.
		    if (selected != CMNU) {// It's the menu bar tree
	    		if (index + dir >= 0 && index + dir < peers.length)
			    enabled = true;
		    }
		}
	    }
	}
    }
		return enabled;
    }

    private void
    doMoveForward() {
	int selected = fTabPanel.getSelectedIndex();
        int selectedRow = fTree[selected].getFirstSelectedRow();
	if (selectedRow != -2) {
	    int cookie = fTree[selected].getItemId(selectedRow);
	    if (cookie!=-1) {
		MenuNode target = (MenuNode)fTree[selected].getItem(cookie);
		if (target != null)
		    MenuEditorLooper.doMoveForward(this, fFigHandle, target.getHandle(), cookie, selected);
	    }
	}
    }

    private void
    doMoveBackward() {
	int selected = fTabPanel.getSelectedIndex();
        int selectedRow = fTree[selected].getFirstSelectedRow();
	if (selectedRow != -2) {
	    int cookie = fTree[selected].getItemId(selectedRow);
	    if (cookie!=-1) {
		MenuNode target = (MenuNode)fTree[selected].getItem(cookie);
		if (target != null)
		    MenuEditorLooper.doMoveBackward(this, fFigHandle, target.getHandle(), cookie, selected);
	    }
	}
    }

    private void
    doMoveUp() {
	int selected = fTabPanel.getSelectedIndex();
        int selectedRow = fTree[selected].getFirstSelectedRow();
	if (selectedRow != -2) {
	    int cookie = fTree[selected].getItemId(selectedRow);
	    if (cookie!=-1) {
		MenuNode target = (MenuNode)fTree[selected].getItem(cookie);
		if (target != null)
		    MenuEditorLooper.doMoveUp( this, fFigHandle, target.getHandle(), cookie, selected);
	    }
	}
    }

    private void
    doMoveDown() {
	int selected = fTabPanel.getSelectedIndex();
        int selectedRow = fTree[selected].getFirstSelectedRow();
	if (selectedRow != -2) {
	    int cookie = fTree[selected].getItemId(selectedRow);
	    if (cookie!=-1) {
		MenuNode target = (MenuNode)fTree[selected].getItem(cookie);
		if (target != null)
		    MenuEditorLooper.doMoveDown(this, fFigHandle, target.getHandle(), cookie, selected);
	    }
	}
    }
    /**
     * Command handler for the editor's commands.
     * @param cmd ID of the command to be executed
     * @see com.mathworks.mwt.command.MWCommandCenter
     */
    public void
    doCommand(int cmd)
    {
        switch(cmd) {
        
        // -103 is the close command, handled here. Editor command IDs are positive, so they cannot
        // collide with it.
        case -103: //close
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

	case DELETE:
	    doDelete();
	    break;
	    
	case MOVE_UP:
	    doMoveUp();
	    break;

	case MOVE_DOWN:
	    doMoveDown();
	    break;

	case MOVE_FORWARD:
	    doMoveForward();
	    break;

	case MOVE_BACKWARD:
	    doMoveBackward();
	    break;

        default:
            //Pass unhandled command on to panel's super
            super.doCommand(cmd);
        }
    }

    public boolean 
    isCommandEnabled (int cmd)
    {
        switch (cmd) {
        
	case -103: //close
	    return true;

	case NEW_MENU: {
	    // New Menu is enabled only on the menu bar tab, and New Context Menu only on the
	    // context-menu tab.
	    if (fTabPanel.getSelectedIndex() != MENU)
		return false;
	    return true;
	}

	case NEW_MENUITEM: {
		// New Menu Item needs any selected row in the active tree.
		MWTreeView tree = getActiveTree();
		if (tree.getFirstSelectedRow() == -2)
		    return false;
	    return true;
	}

	case NEW_CONTEXTMENU : {
	    if (fTabPanel.getSelectedIndex() != CMNU)
		return false;
	    return true;
	}

	case DELETE: {
		int selected = fTabPanel.getSelectedIndex();
		if (fTree[selected].getFirstSelectedRow() == -2)
		    return false;
	    return true;
	}
	
	case MOVE_UP:
	    return canMoveVertical(MOVE_UP_STEP);

	case MOVE_DOWN:
	    return canMoveVertical(MOVE_DOWN_STEP);

	case MOVE_FORWARD:
	    return canMoveHorizotal(MOVE_FORWARD_STEP);

	case MOVE_BACKWARD:
      	    return canMoveHorizotal(MOVE_BACKWARD_STEP);

        default:
            //Forward unhandled cases to super.isCommandEnabled
            return super.isCommandEnabled(cmd);
        }
    }

    //Methods implementing MWWindowOwner
    public int
    closeWindow(){
	// The frame is hidden, then disposed. This method always returns 0.
	fFrame.setVisible(false);
	fFrame.dispose();
	return 0;
    }
    
    public void
    setActive( boolean active) { }

    public String
    getShortName() {
	return MenuEditorUtils.getResource("frame.title");
    }
    
    public String
    getLongName() {
	return MenuEditorUtils.getResource("frame.title");
    }
    
    /**
     * Get the main figure handle from an instance of the Menu Editor
     */
    protected double
    getFigHandle() {
	return fFigHandle;
    }
	    
    /**
     * When a new menu node has been created, attach it to
     * its parent node and add it to the tree.
     */	     
    protected void
    completeNew(int parentCookie, MenuNode newNode, int index)
    {
	if (newNode != null) {

	    if (!fHasItems[index]) {//just added first item in this tree - need to remove placeholder
                // Row styles are set by row index, so they are cleared before real items can
                // occupy rows 0 and 1. Selection mode 1 then replaces the mode 0 that
                // addNoItemMessage set.
                fTree[index].setRowStyle(0, null);   //remove style
                fTree[index].setRowStyle(1, null);
		// Removing row 0 shifts the second placeholder up to row 0, so row 0 is read twice.
		int cookie = fTree[index].getItemId(0);
		if (cookie != -1)
		    fTree[index].removeItem( cookie);
		cookie = fTree[index].getItemId(0);
		if (cookie != -1)
		    fTree[index].removeItem( cookie);
                ((Table)fTree[index]).getSelectionOptions().setMode(1);
		((Table)fTree[index]).setShowRootlines(true);
	    }
	    fHasItems[index] = true;

	     // A parentCookie of -1 means a top-level node, which goes into this tree's root. fRoot
	     // exists only after completeInvoke has run.
	     if (parentCookie == -1)
		fRoot[index].addChild(newNode);
	     else {
		MenuNode parent = (MenuNode)fTree[index].getItem(parentCookie);
		if (parent != null)
		    parent.addChild(newNode);
	     }

	     //Add new menuNode as child of the Editing tree
	     TreeData tree = (TreeData)(((Table)fTree[index]).getTreeData());
		 fTree[index].addItem(parentCookie, newNode, /* isLeaf = */true);
		 newNode.setTarget(this);
		 if (!tree.isExpanded(parentCookie))
		     tree.expandItem(parentCookie);
	     doCommand(CONTENT_CHANGED);         //mark content as changed
	}
    }

    protected void
    completeMoveUp(int cookie, int index)
    {
	moveMenuItem(cookie, index, MOVE_UP_STEP, true);
    }

    protected void
    completeMoveDown(int cookie, int index)
    {
	moveMenuItem(cookie, index, MOVE_DOWN_STEP, true);
    }

    protected void
    completeMoveForward(int cookie, int index)
    {
	moveMenuItem(cookie, index, MOVE_FORWARD_STEP, false);//move to the right
    }

    protected void
    completeMoveBackward(int cookie, int index)
    {
	moveMenuItem(cookie, index, MOVE_BACKWARD_STEP, false);//move to the left
    }

    private void 
    moveMenuItem(int cookie, int index, int move, boolean vertical)
    {
       //move the menuItem, either vertically or horizontally
       //according to move value

	final int copyCookie = cookie;
	final int copyIndex = index;
	final int copyMove = move;
	final boolean copyVertical = vertical;
	// The tree must be changed on the AWT event thread.
	if (MWUtils.isAWTEventQueueThread()) {
	    dispatchAction(copyCookie, copyIndex, copyMove, copyVertical);
	} else {
	    QueueEvent.postQueueEvent(new QueueEvent() {
		public void
		    dispatch() {
		    dispatchAction(copyCookie, copyIndex, copyMove, copyVertical);
		}
	    });
	}
    }

    final void
    dispatchAction(int cookie, int index, int move, boolean vertical) {

	if (cookie!=-1) {

	    //grab the node
              MenuNode movingNode = (MenuNode)fTree[index].getItem(cookie);

	     //now find the new parent and offset
		if (movingNode != null) {

		    TreeData tree = (TreeData)(((Table)fTree[index]).getTreeData());
		    int parent = tree.getParent(cookie);
		    int [] siblings = tree.getChildren(parent);
		    int objIndex = 0;
		    int newIndex = -1;
		    int insertIndex = 0;
		    int newLocation = -1;
		    int insertParent = -1;
		    boolean expand = false;
		    int insertExpand = -1;
		    boolean insertExpanded = false;
	
		    //find which sibling is the moving node
		    for (int i=0; i<siblings.length; i++) {
			if (cookie == siblings[i]) {
			    objIndex = i;
			    break;
			}
		    }
		    
		    if (vertical) {
			if (parent != -1) {
			    //check if it stays within its own peer group
			    if (objIndex + move >= 0 && objIndex + move < siblings.length) {

				newLocation = siblings[objIndex + move];
				// Example with siblings [a,b,c]. Moving a down gives 0+1+1 = 2, so a copy goes in
				// before c while a still sits at 0, and removing the original leaves [b,a,c].
				// Moving c up gives 2-1+0 = 1, which leaves [a,c,b].
				insertIndex = objIndex + move + (move > 0 ? 1 : 0);
				insertParent = parent;
			    }
			    else {
				int[]  gpeers = tree.getChildren(tree.getParent(parent));
				int parentIndex = 0;
				
				for (int i=0; i<gpeers.length; i++) {
				    if (parent == gpeers[i]) {
					parentIndex = i;
					break;
				    }
				}
				
				// These crossings use parentIndex - 1 and parentIndex + 1, which are valid only
				// because canMoveVertical disables the move when the parent is the first or last
				// of its siblings.
				if (objIndex + move < 0) //first in its peer group, so will move to the end of the previous peer group
				{
				    insertParent = gpeers[parentIndex - 1];
				    int lastGroupPeers[] = tree.getChildren(insertParent);
				    if (lastGroupPeers.length == 0) { 
					insertIndex  = 0;
					newLocation = -1;
				    }
				    else {
					// The node is appended to the end of the previous group, and newLocation is
					// that group's current last child. An empty group leaves newLocation at -1.
					insertIndex = lastGroupPeers.length;
					newLocation = lastGroupPeers[insertIndex - 1];
				    }
				}
				else {	//last in its peer group, so will move into the next peer group's start
				    insertParent = gpeers[parentIndex + 1];
				    int nextGroupPeers[] = tree.getChildren(insertParent);
				    if (nextGroupPeers.length == 0) {
					insertIndex  = 0;
					newLocation = -1;
				    }
				    else {
					insertIndex = 0;
					newLocation = nextGroupPeers[insertIndex];
				    }
				}	
			    }	
			}
			else { //Moving a Top Level Node
			    insertParent = parent;
			    insertIndex = objIndex + move + (move > 0 ? 1 : 0);
			    newLocation = siblings[objIndex + move];//first get the cookie of insertLocation 
			}
		    }
		    else {
			if (move == MOVE_BACKWARD_STEP) {//move to the left
			    int[]  gpeers = tree.getChildren(tree.getParent(parent));
			    int parentIndex = 0;
			    
			    
			    for (int i=0; i<gpeers.length; i++) {
				if (parent == gpeers[i]) {
				    parentIndex = i;
				    break;
				}
			    }
			    insertParent = tree.getParent(parent);
			    // Moving left puts the node right after its old parent among the grandparent's
			    // children. At the top level the MenuNode is also added to this tree's root.
			    insertIndex = parentIndex + 1;
			    if (insertParent == -1) {
				 (fRoot[index]).addChild(movingNode);
			    }
			}
			else {                      //move to the right
			    // Moving right makes the previous sibling the new parent and appends the node
			    // after its existing children. A top-level node is also taken out of the root
			    // MenuNode.
			    newIndex = objIndex - 1;
			    insertParent = siblings[newIndex];
			    insertIndex = 0;
			    int[] grandchild = tree.getChildren(insertParent);
			    insertIndex = grandchild.length;
			    if (tree.getParent(cookie) == -1)
				(fRoot[index]).removeChild(movingNode);
			}
		    }

		    //remember the expansion state and collapse before moving
		    expand = tree.isExpanded(cookie);
		    tree.collapseItem(cookie);
		    // The neighbour at the target position is collapsed as well, and its expansion state
		    // is restored after the insert, just like the moving node's.
		    if (newLocation != -1) {
			insertExpand = newLocation;
			insertExpanded = tree.isExpanded(insertExpand);
			tree.collapseItem(insertExpand);
		    }

		    //insert the node at its new place; its children are moved along with it
		    int main = fTree[index].insertItem(insertParent, insertIndex, movingNode, /* isLeaf = */true);
			
 		    // The children must be copied under the new row before the original is removed,
 		    // because removing it first would drop the whole subtree.
 		    moveMenuHelper(cookie, main, fTree[index]);
 		    //delete original, which has no children left
		    fTree[index].removeItem(cookie);

		    if (expand)
		      tree.expandItem(main);
		    if (insertExpand != -1 && insertExpanded)
			tree.expandItem(insertExpand);
		    // The new parent is expanded so the moved node is visible when it is selected.
		    tree.expandItem(insertParent);

		    //select the moved Menu Item
		    selectMenuItem(movingNode, fTree[index]);

		    doCommand(CONTENT_CHANGED);         //mark content as changed
		}	    
	    }
    }

    private void
	moveMenuHelper(int cookie, int newCookie, MWTreeView tree) 
    {
	
	//preserves the treeTable cell structure when moving 
	//by copying of the treenode and its children recursively
       	TreeData theTree = (TreeData)(((Table)tree).getTreeData());
	MenuNode parent = (MenuNode)tree.getItem(cookie);
	MenuNode newParent  = (MenuNode)tree.getItem(newCookie);

	//Get all children of the original node
	int[] oldChildren = theTree.getChildren(cookie);
	int[] newChildren = theTree.getChildren(newCookie);
      
	// Children are copied in order, and each subtree is copied before its original row is removed.
	// Sibling order and nested expansion carry over, and the source node ends up with no children.
	for (int i = 0; i < oldChildren.length; i++) {
	    MenuNode child = (MenuNode)tree.getItem(oldChildren[i]);
	    int main = tree.addItem(newCookie, child, /* isLeaf = */true);
       	    int newChildCookie = main;
	    //recursion
	    if (theTree.hasChildren(oldChildren[i])) {
		moveMenuHelper(oldChildren[i], newChildCookie, tree);//so it will be moved over
		if (theTree.isExpanded(oldChildren[i]))
		    theTree.expandItem(newChildCookie);
	    }
	    tree.removeItem(oldChildren[i]);
	}
    }

    private void
	selectMenuItem(MenuNode toSelect, MWTreeView tree) 
    {
	int depth = (((Table)tree).getTreeData()).getMaxDepth();
	int rows = ((Table)tree).getTableSize().height;

	// Every cell in columns 0 through the tree's max depth is compared with equals. The break
	// leaves only the column loop.
	for (int i = 0; i < rows; i++) {
	    for (int j = 0; j <= depth; j++) {
		if (toSelect.equals( ((Table)tree).getCellData(i, j) )) {
		    ((Table)tree).select( i, j);
		    break;
		}
	    }
	}
    }
    /** 
     * Do after-startup tasks.
     */
    protected void
    completeInvoke(MenuNode menuInfo, MenuNode cmenuInfo, int parsedItemCount)
    {
        // fRoot is first created here, and completeNew and the move handlers assume this has
        // already run.
        fRoot = new MenuNode[NUM_TREES];
        fRoot[MENU]    = menuInfo;
	fRoot[CMNU] = cmenuInfo;

	//Continue numbering untitled items after the ones
	//already counted in the incoming menu info
	fUntitledCount = parsedItemCount;

	//Populate the two trees. Root already contains all
	//menu items from the parsed input.
	populate(menuInfo, cmenuInfo);

	//add WindowListener to respond to creation, destruction of window
	fFrame.addWindowListener(new MWWindowActivater(this));
	fFrame.setVisible(true);
     }

     private String
     untitled()
     {
	 //Construct the appropriate string for an untitled item
         return MenuEditorUtils.getResource("string.Untitled", ++fUntitledCount);
     }
    
     /**
      * Construct the editors main toolbar.
      * @param center the command center to which toolbar events should be sent
      */
     private MWToolbar
     buildToolbar(MWCommandCenter center)
     {
	MWToolbar toolbar = new MWToolbar();
	
	toolbar.addImageButton(RES_PATH + "menu.gif",
			       NEW_MENU,
			       MenuEditorUtils.getResource("command.NewMenu"),
			       center);

	toolbar.addImageButton(RES_PATH + "menuitem.gif", 
			       NEW_MENUITEM, 
			       MenuEditorUtils.getResource("command.NewMenuItem"),
			       center);

	toolbar.addImageButton(RES_PATH + "contextmenu.gif",
			       NEW_CONTEXTMENU,
			       MenuEditorUtils.getResource("command.NewContextMenu"),
			       center);

	toolbar.addSpacer();

	toolbar.addImageButton(RES_PATH + "movebackward.gif",
			       MOVE_BACKWARD, 
			       MenuEditorUtils.getResource("command.MoveBackward"),
			       center);

	toolbar.addImageButton(RES_PATH + "moveforward.gif",
			       MOVE_FORWARD,
			       MenuEditorUtils.getResource("command.MoveForward"),
			       center);
	
	toolbar.addImageButton(RES_PATH + "moveup.gif",
			       MOVE_UP,
			       MenuEditorUtils.getResource("command.MoveUp"),
			       center);
		    
	toolbar.addImageButton(RES_PATH + "movedown.gif",
			       MOVE_DOWN,
			       MenuEditorUtils.getResource("command.MoveDown"),
			       center);
      
	toolbar.addSpacer();

	toolbar.addImageButton(RES_PATH + "delete.gif",
			       DELETE,
			       MenuEditorUtils.getResource("command.Delete"),
			       center);
			       
	return toolbar;
    }

    private MWTreeView
        getActiveTree() {
        return fTree[ fTabPanel.getSelectedIndex() ];
    }

    
    /**
     * All-purpose method to update controls.
     * @param what flags indicating what controls
     *             to update
     */
    protected void
    updateControls(int what)
    {
	int index = fTabPanel.getSelectedIndex();
	// `what` is a bitmask. For example, PANELS | COMMANDS = 0x06 refreshes the property panel and
	// command states but does not repaint the tree.
	if ( (what & TREES) != 0) {
	    fTree[index].repaint();
	}
	if ((what & COMMANDS) != 0) {
	    for (int i = 0; i < fTree.length; i++) {
		// Trees showing only placeholders are deselected before commands are re-evaluated, so
		// NEW_MENUITEM and DELETE never treat a placeholder row as a selection.
		if (!fHasItems[i])
		    ((Table)fTree[i]).deselectAll();
	    }
	    fCommandCenter.updateCommand(-103); //close
            fCommandCenter.updateCommand(NEW_MENU);
            fCommandCenter.updateCommand(NEW_CONTEXTMENU);
	    fCommandCenter.updateCommand(NEW_MENUITEM);
	    fCommandCenter.updateCommand(DELETE);
	    fCommandCenter.updateCommand(MOVE_UP);
	    fCommandCenter.updateCommand(MOVE_DOWN);
	    fCommandCenter.updateCommand(MOVE_FORWARD);
	    fCommandCenter.updateCommand(MOVE_BACKWARD);
	}
	if ((what & PANELS) != 0) {
	    boolean panelSelected = false;
	    //Which tree is active?
	    int selectedRow = fTree[index].getFirstSelectedRow();
	    if (selectedRow != -2) {
		int cookie = fTree[index].getItemId(selectedRow);
		if (cookie!=-1) {
		    Object obj = fTree[index].getItem(cookie);
		
		    if (obj instanceof MenuNode) {
			MenuNode curObject = (MenuNode)obj;
			int type = curObject.getType();
			
			// Types 1 and 2 each have their own panel, synchronised with the node before it is
			// shown. Any other type, or no selection, falls back to panel 0.
			switch(type) {

			    // Node types with their own property panel
			case 1:
			case 2:
			    fPanel[type].synchToNode(curObject);
			    fCardPanel.selectPanel(type);
			    panelSelected = true;
			    break;

			default:
			}
		    }
		}
	    }

	    if (!panelSelected)
		fCardPanel.selectPanel(0);  //brings the default panel to front
		
	}	
    }

    /**
     * Fill out the tree structure with the given menuInfo.
     */
    private void
    populate(MenuNode menuRoot, MenuNode cmenuRoot)
    {
         // A root without children gets the two placeholder rows instead of items.
         fHasItems[MENU] = populateHelper(-1, fTree[MENU],  menuRoot);
         if (!fHasItems[MENU]) {
             addNoItemMessage( MENU );
         }
         fHasItems[CMNU] = populateHelper(-1, fTree[CMNU], cmenuRoot);
         if (!fHasItems[CMNU]) {
             addNoItemMessage( CMNU );
         }
        updateControls(ALL);
    }

    private boolean
    populateHelper(int parentCookie, MWTreeView tree, MenuNode parent)
    {
        //return true if the tree has at least one item
   	boolean hasItems = false;
	
        //Add all children of the given parent to the tree control under MenuNode
	Vector children = parent.getChildren();
        
	for (int i = 0; i < children.size(); i++) {
            MenuNode obj = (MenuNode)children.elementAt(i);
	    hasItems = true;
            // A parent row is added before its children so that its cookie exists for them. Only
            // the top level decides the result, since recursive results are ignored.
            int cookie = tree.addItem(parentCookie, obj, /* isLeaf = */true);
            obj.setTarget(this);
            populateHelper(cookie, tree, obj);
        }
        return hasItems;
    }

    /**
     * Add a "no items" message.
     * @param index Identifer of the tree.
     */
    private void
    addNoItemMessage( int index) {

        if (!fHasItems[ index ]) {

            // The key depends on the tree index: "prompt.NoItems0" for the menu bar and
            // "prompt.NoItems1" for context menus.
            String no_items = MenuEditorUtils.getResource("prompt.NoItems" + index);
            String finish = MenuEditorUtils.getResource("prompt.NoItemsFinish");

            // The style is created once and shared by every editor instance.
            if (sMessageStyle == null) {
                sMessageStyle = new Style(1027);
                sMessageStyle.setForeground(Color.gray);
                sMessageStyle.setFont(new Font("Dialog", Font.ITALIC, 10));
		sMessageStyle.setEditable(false);
            }

            ((Table)fTree[index]).setShowRootlines(false);

            //adds two message rows to this tree
	    fTree[index].addItem(-1, no_items, /* isLeaf = */false);
	    // The placeholders take rows 0 and 1, which completeNew relies on when it removes them.
	    // Selection mode 0 stays in effect until completeNew sets mode 1.
	    fTree[index].addItem(-1, finish, /* isLeaf = */false);
            ((Table)fTree[index]).setRowStyle(0, sMessageStyle);
            ((Table)fTree[index]).setRowStyle(1, sMessageStyle);
            ((Table)fTree[index]).getSelectionOptions().setMode(0);
        }

    }

    public static MenuEditor
    invoke(double fig)
    {
        // The frame is built and packed here but first shown only in completeInvoke, after both
        // trees have been filled.
        MenuEditor menuEditor = new MenuEditor(fig);
        MenuEditorLooper.invoke(menuEditor);
        return menuEditor;
    }

    class ControlUpdater
        implements ItemListener,
                   ValueListener
    {
        /**
         * Both cell edits and selection changes refresh the property panel and commands, but they
         * never repaint the tree.
         */
        public void
        valueChanged(ValueEvent e) {
	    updateControls(PANELS | COMMANDS);
        }
        
        public void
        itemStateChanged(ItemEvent e) {
	    updateControls(PANELS | COMMANDS);
        }
    }
}
