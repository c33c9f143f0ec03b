/*
 * Runs a preferences window with a tree of dotted area paths on the left and a card-layout content
 * area on the right that holds one panel per area. Each area is tied to a class named by string
 * and reached by reflection: it must expose no-argument static createPrefsPanel and
 * commitPrefsChanges, and installPrefs and initPrefsPanel are called when they exist. Static
 * fields hold the registration list, the single open dialog, registrations queued before
 * initialization, the names of expanded root nodes and the last window bounds, so a reopened
 * dialog keeps its layout. Panels are created only when first shown, and OK commits only those
 * panels on a background thread, while Cancel just closes.
 */
package com.mathworks.ide.prefs;

import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class PrefsDialog implements MWCommandTarget, MWCommandCenterOwner {

    /**
     * Supplies the button labels, the dialog title and the dotted area paths that become tree
     * nodes and card names.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

    private static final String OK_STRING = sRes.getString("button.ok");
    private static final String CANCEL_STRING = sRes.getString("button.cancel");
    private static final String HELP_STRING = sRes.getString("button.help");

    /**
     * Ids registered with the command center for each button, and matched again in doCommand.
     */
    private static final int OK_COMMAND = 10;
    private static final int CANCEL_COMMAND = 11;
    private static final int HELP_COMMAND = 12;

    /**
     * INIT_ALL registers every built-in area, INIT_STANDALONE only the editor/debugger ones;
     * standalone mode also makes showItem expand a node when its panel is shown again.
     */
    public static final int INIT_ALL = 0;
    public static final int INIT_STANDALONE = 1;

    private MWFrame      fFrame;
    private MWTreeView   fTree;
    private MWPanel      fContentPanel;
    private MWLabel      fPrefAreaLabel;
    private CardLayout   fCardLayout;

    /**
     * Holds the list handed to the constructor, which is sPanelRegistrants, so it is read by
     * buildTree only once, when this dialog is built.
     */
    private Vector       fRegistrants;
    /**
     * Registrants whose panel was created in this dialog; on OK only these receive
     * commitPrefsChanges.
     */
    private Vector       fOpenRegistrants;
    /**
     * Maps a tree item id (as Integer) to the registrant whose dotted path ends at that node;
     * nodes that only group others have no entry.
     */
    private Hashtable    fItemRegistrants = new Hashtable();

    private MWCommandCenter fCenter;

    /**
     * Receivers of PrefSelected calls; they are cast to PrefsListener only when a selection is
     * reported.
     */
    private Vector       fListeners;

      /**
       * Last selected item and its parent, kept so the selection can be restored after a collapse
       * hides the selected row.
       */
      private int fItemId = -1;
      private int fParentId = -1;

    /**
     * Static state, shared by every dialog built in this class loader.
     */
    private static Vector       sPanelRegistrants;
    private static Vector       sExpandList;
    private static Vector       sDeferredRegistrants;
    private static PrefsDialog  sPrefsDialog;
    private static boolean      sIsInited = false;
    /**
     * Left at 0, which is INIT_ALL, unless the two-argument showPrefsDialog sets it.
     */
    private static int          sInitOption;
    /**
     * Null until a dialog is first closed; afterwards the next dialog opens with these bounds.
     */
    private static Rectangle    sBounds = null;

    /**
     * Runs its body once; the init option in force on that first call decides which built-in areas
     * exist.
     */
    private static void initialize()
    {
        if(sIsInited)
            return;

        sPanelRegistrants = new Vector();
        sExpandList = new Vector();

        // Set before any registerPanel call so those calls register directly instead of queuing
        // themselves again as deferred.
        sIsInited = true;

        if(sInitOption == INIT_ALL)
        {
            registerPanel(sRes.getString("area.general"),
                "com.mathworks.ide.prefs.GeneralPrefsPanel");
            registerPanel(sRes.getString("area.general.fontandcolors"),
                "com.mathworks.ide.prefs.GeneralPrefsColorPanel");
            registerPanel(sRes.getString("area.general.sourcecontrol"),
                "com.mathworks.ide.editor.EditorPrefsSavePanel");

            registerPanel(sRes.getString("area.commandwindow"),
                "com.mathworks.ide.prefs.CommandWindowPrefsPanel");
            registerPanel(sRes.getString("area.commandwindow.fontandcolors"),
                "com.mathworks.ide.prefs.CmdWinPrefsColorPanel");
        }

        if(sInitOption == INIT_ALL || sInitOption == INIT_STANDALONE)
        {
            registerPanel(sRes.getString("area.editordebugger"),
                "com.mathworks.ide.editor.EditorPrefsGeneralPanel");
            registerPanel(sRes.getString("area.editordebugger.fontandcolors"),
                "com.mathworks.ide.editor.EditorPrefsFontPanel");
            registerPanel(sRes.getString("area.editordebugger.display"),
                "com.mathworks.ide.editor.EditorPrefsDisplayPanel");
            registerPanel(sRes.getString("area.editordebugger.keyboardandindenting"),
                "com.mathworks.ide.editor.EditorPrefsKeyboardPanel");
            registerPanel(sRes.getString("area.editordebugger.printing"),
                "com.mathworks.ide.editor.EditorPrefsPrintPanel");
        }

        if(sInitOption == INIT_ALL)
        {
            registerPanel(sRes.getString("area.help"),
                "com.mathworks.ide.help.HelpPrefs");
            registerPanel(sRes.getString("area.help.fonts"),
                "com.mathworks.ide.help.HelpFontPrefs");
            registerPanel(sRes.getString("area.currentdirectory"),
                "com.mathworks.ide.browsers.CurrentDirectoryPrefs");
            registerPanel(sRes.getString("area.workspace"),
                "com.mathworks.ide.workspace.WorkspacePrefsPanel");
            registerPanel(sRes.getString("area.arrayeditor"),
                "com.mathworks.ide.arrayeditor.ArrayEditorPrefsPanel");
            registerPanel(sRes.getString("area.guide"),
                "com.mathworks.ide.layout.LayoutPrefs");
            registerPanel(sRes.getString("area.figurecopytemplate"),
                "com.mathworks.page.prefs.FigureStyleOptions");
            // The copy and printing option panels are registered only on Windows.
            if (PlatformInfo.isWindows()) {
                registerPanel(sRes.getString("area.figurecopytemplate.copyoptions"),
                    "com.mathworks.page.prefs.CopyOptions");
                registerPanel(sRes.getString("area.figurecopytemplate.printingoptions"),
                    "com.mathworks.page.prefs.PrintingOptions");
            }
        }

        // Replays queued pairs stored as area at even index and class name at the odd index after
        // it, so they follow the built-in areas in tree order; the queue is then dropped.
        if(sDeferredRegistrants != null){
            for (int i = 0 ; i < sDeferredRegistrants.size() ; i+=2)
                registerPanel((String)sDeferredRegistrants.elementAt(i),
                               (String)sDeferredRegistrants.elementAt(i+1));
            sDeferredRegistrants.removeAllElements();
            sDeferredRegistrants = null;
        }

    }

    /**
     * item is a dotted area path, or null for the first row; an open dialog is reused and brought
     * to the front instead of being rebuilt.
     */
    public static void showPrefsDialog(String item)
    {
        initialize();
        if(sPrefsDialog == null)
            sPrefsDialog = new PrefsDialog(sPanelRegistrants, item);
        else{
            sPrefsDialog.showRegistrant(item);
            sPrefsDialog.fFrame.toFront();
        }
    }

    public static void showPrefsDialog(String item, int initOption)
    {
        // Only has an effect on registration if nothing has called initialize yet, but showItem
        // reads it on every later call.
        sInitOption = initOption;
        initialize();
        if(sPrefsDialog == null)
            sPrefsDialog = new PrefsDialog(sPanelRegistrants, item);
        else{
            sPrefsDialog.showRegistrant(item);
            sPrefsDialog.fFrame.toFront();
        }
    }

    public static void showPrefsDialog()
    {
        initialize();
        if(sPrefsDialog == null)
            sPrefsDialog = new PrefsDialog(sPanelRegistrants, null);
        else{
            sPrefsDialog.showRegistrant(null);
            sPrefsDialog.fFrame.toFront();
        }
    }

      /**
       * Before initialization the pair is queued and installPrefs is called at once; the
       * required-methods check happens when initialize replays the entry, which calls installPrefs
       * again.
       */
      public static void registerPanel(String prefArea, String registrant)
      {
          if(!sIsInited) {
            // PrefsDialog is not yet initialized....so defer this registration
            if(sDeferredRegistrants == null)
                sDeferredRegistrants = new Vector();
            sDeferredRegistrants.addElement(prefArea);
            sDeferredRegistrants.addElement(registrant);

            callClassMethod(registrant, "installPrefs", false);
            return;
        }

        initialize();

        // Classes lacking either required method are not added. The tree is built only in the
        // constructor, so a panel registered while a dialog is open appears when the next dialog
        // is created.
        if(prefsMethodsExist(registrant)){
            PanelRegistrant p = new PanelRegistrant(prefArea, registrant);
              sPanelRegistrants.addElement(p);

              callClassMethod(registrant, "installPrefs", false);
        }
      }

    /**
     * Class.getMethod throws instead of returning null when a method is missing, so a missing
     * class or either missing method ends in the catch and yields false.
     */
    private static boolean prefsMethodsExist(String registrant)
    {
        boolean result = false;
        try{
            Class c = Class.forName(registrant);
            Class[] classes = new Class[0];
            Method m = c.getMethod("createPrefsPanel", classes);
            if (m != null){
                m = c.getMethod("commitPrefsChanges", classes);
                if (m != null)
                    result = true;
            }
        }
        catch(Exception e){}

        return result;
    }

      /**
       * Closing the window through the window owner route runs the same path as the Cancel button.
       */
      static class PrefsFrame extends MWFrame implements MWWindowOwner
      {
          private PrefsDialog dialog;
          String fName;

          PrefsFrame(PrefsDialog dialog, String name)
          {
              super(name);
              this.dialog = dialog;
              fName = name;
          }

          public int closeWindow()
          {
              dialog.doCommand(CANCEL_COMMAND);
              return 0;
          }

          public void setActive(boolean active)
          {
          }

          public String getShortName()
          {
              return fName;
          }

          public String getLongName()
          {
              return fName;
          }

      }


    /**
     * Initializes the registry but never creates a dialog; returns null when none is open.
     */
    public static PrefsDialog getPrefsDialog()
    {
        initialize();
        return sPrefsDialog;
    }

    public void addWindowListenerToFrame(WindowAdapter winL){
          ((Window)fFrame).addWindowListener ( winL );
      }


      /**
       * Assigns sPrefsDialog itself, so getPrefsDialog returns this instance while the constructor
       * is still running, before the caller's own assignment.
       */
      PrefsDialog(Vector registrants, String item)
      {
          initialize();

          fRegistrants =  registrants;
          fOpenRegistrants = new Vector();

          fListeners = new Vector();

          sPrefsDialog = this;

          fFrame = new PrefsFrame(this, sRes.getString("dialog.title"));
          ((Frame)fFrame).setResizable(false);
          // First opening: platform size, centered horizontally and with its middle one third of
          // the way down. For a 1280x1024 screen and a 560x460 frame, x = 640-280 = 360 and y =
          // 341-230 = 111; Math.max keeps a frame larger than the screen at 0.
          if(sBounds == null){
            if(PlatformInfo.isWindows())
                ((Component)fFrame).setSize(560, 460);
            else
                ((Component)fFrame).setSize(630, 500);

        // Center on screen.

            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle curDim = new Rectangle(0, 0, screenDim.width, screenDim.height);
            Dimension dim = ((Component)fFrame).getSize();
            curDim.x = Math.max(0, curDim.x + (curDim.width/2)-(dim.width/2));
            curDim.y = Math.max(0, curDim.y + (curDim.height/3)-(dim.height/2));
            ((Component)fFrame).setBounds(curDim.x, curDim.y, dim.width, dim.height);
        }
        else
            ((Component)fFrame).setBounds(sBounds);

          fTree = new MWTreeView();
          ((Component)fTree).setName("Preference Panel Tree");
          ((Table)fTree).setFont(new Font("Dialog", Font.PLAIN, 12));
          ((Table)fTree).addItemListener(new SelectionListener());
          ((Component)fTree).addMouseListener(new TreeMouseAdapter(this));
          ((Table)fTree).setPreferredTableSize(15,2);

          // Widens the default tree column by 5 pixels on Windows.
          if (PlatformInfo.isWindows()){
            ((Options)((Table)fTree).getColumnOptions())
                .setDefaultSize(((Table)fTree).getColumnOptions().getDefaultWidth() + 5);
          }

        // Must run before the expansion restore and showRegistrant below, since both look up nodes
        // by text.
        buildTree();

        int i;
          TreeData td = ((Table)fTree).getTreeData();
          int[] children = td.getChildren(-1);
        String expanded;

          // Consumes the root names saved at the last close, expanding matching top-level nodes;
          // the list is left empty for the next save. Only root nodes are compared.
          while(sExpandList.size() > 0)
        {
            expanded = (String)sExpandList.elementAt(0);
            sExpandList.removeElementAt(0);
            for(i = 0 ; i < children.length ; i++)
                if(td.getItem(children[i]).equals(expanded))
                    td.expandItem(children[i]);
        }

          MWPanel treePanel = new MWPanel(new BorderLayout());
        treePanel.setInsets(new Insets(5, 5, 5, 5));
          treePanel.add(fTree, BorderLayout.CENTER);
          ((Container)fFrame).add(treePanel, BorderLayout.WEST);

          fCardLayout = new CardLayout();
          fContentPanel = new MWPanel(fCardLayout);
          ((Component)fContentPanel).setName("Preference Content Panel");
          fPrefAreaLabel = new MWLabel("");
          ((Component)fPrefAreaLabel).setFont(new Font("Dialog", Font.BOLD, 12));

        MWPanel labelPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.setInsets(new Insets(0,0,0,0));
        ((MWContainer)labelPanel).setOpaque(true);
        int red, green, blue;
            // Label background is a slightly darkened decoration color
            Color backColor = Decorations.getColor(6);
            // Each channel is scaled to seven eighths with integer division, e.g. 200 becomes 175.
            red = (7*backColor.getRed())/8;
            green = (7*backColor.getGreen())/8;
            blue = (7*backColor.getBlue())/8;
        ((Component)labelPanel).setBackground(new Color(red, green, blue));

        labelPanel.add(fPrefAreaLabel);

        MWPanel contentsPanel = new MWPanel(new BorderLayout(5,10));
        contentsPanel.setInsets(new Insets(5, 5, 5, 5));
        contentsPanel.add(fContentPanel, BorderLayout.CENTER);
        contentsPanel.add(labelPanel, BorderLayout.NORTH);

        ((Container)fFrame).add(contentsPanel, BorderLayout.CENTER);

        // The dialog is its own command target; each button is added as a source with the id that
        // doCommand switches on.
        fCenter = new MWCommandCenter(this);

        Container c2 = new MWPanel(new FlowLayout(FlowLayout.RIGHT));

        MWButton button = new MWButton(OK_STRING);
        ((Component)button).setName("OK");
        fCenter.addCommandSource(button, OK_COMMAND);
        c2.add(button);

        button = new MWButton(CANCEL_STRING);
        ((Component)button).setName("Cancel");
        fCenter.addCommandSource(button, CANCEL_COMMAND);
        c2.add(button);

        button = new MWButton(HELP_STRING);
        ((Component)button).setName("Help");
        fCenter.addCommandSource(button, HELP_COMMAND);
        c2.add(button);

          ((Container)fFrame).add(c2, BorderLayout.SOUTH);

        // Picks the initial row and panel only after the content area and buttons exist.
        showRegistrant(item);

          ((Window)fFrame).addWindowListener(new MWWindowActivater(fFrame));
          ((Window)fFrame).show();
    }

      /**
       * Splits only at the first dot: "A.B" expands root "A" and selects the first row whose text
       * is "B". For "A.B.C" the search text is "B.C", which matches no single node text, so index
       * stays 0. Null or unmatched items select row 0.
       */
      private void showRegistrant(String item)
      {
          String expandPref;
          int i, index = 0;

          if(item != null){
            TreeData treeData = ((Table)fTree).getTreeData();
            int delimIndex = item.indexOf('.');
            if(delimIndex > -1){
                String rootItem = item.substring(0, delimIndex);
                  int[] children = treeData.getChildren(-1);
                  for(i = 0 ; i < children.length ; i++)
                    if(treeData.getItem(children[i]).equals(rootItem)){
                        treeData.expandItem(children[i]);
                        break;
                      }
                expandPref = item.substring(delimIndex + 1, item.length());
            }
            else
                expandPref = item;
          Dimension dim = ((Table)fTree).getTableSize();
            for(i = 0 ; i < dim.height ; i++)
                if(((String)((Table)fTree).getCellData(i, 0)).equals(expandPref)){
                    index = i;
                    break;
                }
        }
        ((Table)fTree).select(index, 0);
        showItem(index);
      }

      /**
       * Creates a panel on the first visit to an area and adds it to the card layout under the
       * area path; later visits only switch cards.
       */
      private void showItem(int pos){
          MWPanel thePanel = null;

          int itemId = fTree.getItemId(pos);
          // Tree item ids are mapped to registrants when the tree is built. A node with no
          // registrant of its own opens no panel.
          PanelRegistrant item = (PanelRegistrant)fItemRegistrants.get(new Integer(itemId));
          if(item == null)
              return;

        String prefsArea = item.getPrefsArea();

        if(!fOpenRegistrants.contains(item)) {
            // panel not present, so create and show.
            String registrant = item.getRegistrant();

            thePanel = (MWPanel)callClassMethod(registrant, "createPrefsPanel", true);

            // When createPrefsPanel fails or returns null nothing is recorded, so the next visit
            // tries to create the panel again and the label keeps its previous text.
            if (thePanel != null){
                setPrefsAreaLabel(prefsArea);
                item.setThePanel(thePanel);
                fContentPanel.add(thePanel, prefsArea);
                fOpenRegistrants.addElement(item);
                // initPrefsPanel runs only after the panel is in the content area and listed as
                // open.
                callClassMethod(registrant, "initPrefsPanel", false);
                fCardLayout.show(fContentPanel, prefsArea);
            }
        }
        else
        {
            // panel already loaded, so show.
            setPrefsAreaLabel(prefsArea);
                if(sInitOption == INIT_STANDALONE){
                    TreeData td = ((Table)fTree).getTreeData();
                    td.expandItem(itemId);
                }
            fCardLayout.show(fContentPanel, prefsArea);
        }
      }

      /**
       * Invokes a public no-argument method with a null receiver, so only static methods succeed.
       * Returns null on any failure and also for void methods; a stack trace is printed only when
       * dumpError is true.
       */
      private static Object callClassMethod(String registrant, String methodName, boolean dumpError)
      {
          Object returnVal = null;
          try{
            Class c = Class.forName(registrant);
            Class[] classes = new Class[0];
            Method m = c.getMethod(methodName, classes);
              Object[] param = new Object[0];
              returnVal = m.invoke(null, param);
          }
          catch(Exception e){ if(dumpError) e.printStackTrace(); }

          return returnVal;
      }

      /**
       * Commits run on their own thread, after the frame has already been disposed by doCommand.
       */
      private void acceptChanges(){
        AcceptChangesThread t = new AcceptChangesThread(this);
        t.start();
      }

    /**
     * Dots become spaces, so area "A.B" is labelled "A B" followed by the title; validate re-lays
     * out the frame for the new label width.
     */
    private void setPrefsAreaLabel(String prefsArea) {
        fPrefAreaLabel.setText(prefsArea.replace('.', ' ') + " " + sRes.getString("dialog.title"));
        ((Component)fPrefAreaLabel).invalidate();
        ((Container)fFrame).validate();
    }

    /**
     * Returns the id of the first child of parent whose text equals childText, or -1.
     */
    private int findInTree(int parent, String childText) {
        int child;
        int[] children = fTree.getChildren(parent);

        for(int i=0; i<children.length; i++) {
            child = children[i];
            if (childText.equals((String)fTree.getItem(child)))
                return child;
        }

        return -1;
    }

      /**
       * Appends the names of expanded top-level nodes for the next constructor to restore; deeper
       * expansion is not kept.
       */
      private void saveExpandedState()
      {
          TreeData td = ((Table)fTree).getTreeData();
          int[] children = td.getChildren(-1);
          for(int i = 0 ; i < children.length ; i++)
            if (td.isExpanded(children[i]))
                sExpandList.addElement(td.getItem(children[i]));
      }

    /**
     * OK and Cancel both save expansion and bounds, clear the singleton so the next request builds
     * a fresh dialog, and dispose the frame; only OK then commits. Help leaves the dialog open.
     */
    public void doCommand(int identifier) {
        if (identifier == OK_COMMAND){
            saveExpandedState();
            sPrefsDialog = null;
            sBounds = ((Component)fFrame).getBounds();
            fFrame.dispose();
            acceptChanges();
        }
        else if (identifier == CANCEL_COMMAND){
            saveExpandedState();
            sPrefsDialog = null;
            sBounds = ((Component)fFrame).getBounds();
            fFrame.dispose();
        }
        else if (identifier == HELP_COMMAND){
            HelpBrowser hb = HelpBrowser.getHelpBrowser();
            hb.displayTopic(null, "matlab_env", "matlabenvironment_preferences", fFrame);
        }
    }

    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    /**
     * Find-or-create: returns the existing child with that text, otherwise adds one under parent
     * and returns its new id.
     */
    private int findSpotInTree(int parent, String childText, boolean isLeaf) {
        int child;


        int[] children = fTree.getChildren(parent);

        for(int i=0; i<children.length; i++) {
            child = children[i];
            if (childText.equals((String)fTree.getItem(child)))
                return child;
        }

        return fTree.addItem(parent, childText, true);

    }

    /**
     * Walks each dotted path segment by segment, creating missing nodes. For "A.B": item 0, dot at
     * 1 gives "A" under the root, item 2; no further dot, so area 3 gives "B" under "A", and the
     * final node id maps to the registrant.
     */
    private void buildTree() {

        for (int j=0; j<fRegistrants.size(); j++) {
            int area = 0;
            int item = 0;
            int parent = -1;
            boolean gotit = false;
            PanelRegistrant registrant = (PanelRegistrant)fRegistrants.elementAt(j);

            String path = registrant.getPrefsArea();

            while (!gotit) {
                area = path.indexOf('.', item);
                if (area == -1) {
                    gotit = true;
                    area = path.length();
                }
                parent=findSpotInTree(parent, path.substring(item, area), gotit);
                item = area+1;
            }
            // The first registrant whose path ends at a node keeps it; a later duplicate path adds
            // no node and opens no panel.
            if (!fItemRegistrants.containsKey(new Integer(parent)))
                fItemRegistrants.put(new Integer(parent), registrant);
        }// end of for rows

    }

      /**
       * Returns the panel stored by showItem, or null when the row has no registrant or its panel
       * was never created.
       */
      private MWPanel getThePanel(int pos) {
        MWPanel thePanel = null;

          int itemId = fTree.getItemId(pos);
          PanelRegistrant item = (PanelRegistrant)fItemRegistrants.get(new Integer(itemId));

          return item == null ? null : item.getThePanel();
      }



    /**
     * Toggles expansion on a double click over a branch that has children.
     */
    private static class TreeMouseAdapter extends MouseAdapter {
        private PrefsDialog dialog;

        TreeMouseAdapter(PrefsDialog dialog){
            this.dialog = dialog;
        }

        public void mouseClicked(MouseEvent e)
        {
            if(e.getClickCount() == 2)
            {
                Point  point = ((Table)dialog.fTree).findCell(e.getX(), e.getY());
                int row = point.y;
                int col = point.x;
                // ignore clicks outside of a valid cell
                if( (row == -2) || (col == -2) ||
                    (col == -3)
                  )
                    return;

                TreeData td = ((Table)dialog.fTree).getTreeData();
                int item = dialog.fTree.getItemId(row);
                if(td.isBranch(item) && td.hasChildren(item))
                {
                    if(td.isExpanded(item))
                        td.collapseItem(item);
                    else
                        td.expandItem(item);

                }
            }
        }

    }

      /**
       * Records the selection, shows its panel and tells each listener the panel and the row text.
       */
      class SelectionListener implements ItemListener {

          public void itemStateChanged(ItemEvent ie) {
              int pos = ((Table)fTree).getFirstSelectedRow();

              // -2 stands for no selected row; a collapse that hides the selected row leads here.
              if(pos != -2)
              {
                        fItemId = fTree.getItemId(pos);

                    fParentId = ((Table)fTree).getTreeData().getParent(fItemId);
                    showItem(pos);

                    String item = (String) ((Table)fTree).getCellData(pos, 0);

                    for(int i=0; i<fListeners.size(); i++) {
                        MWPanel panel = getThePanel(pos);
                        ((PrefsListener)fListeners.elementAt(i)).PrefSelected(panel, item );
                    }
              }
              else{
                // select some other row b/c the one selected has been collapsed
                  SimpleTreeData td = (SimpleTreeData)((Table)fTree).getTreeData();
                int pos2 = 0;

                  // Reselects the old item if its row is still shown, otherwise climbs to the
                  // nearest expanded ancestor, or row 0 when none is found.
                  if(td.isItemVisible(fItemId))
                    pos2 = td.getItemIndex(fItemId);
                else{
                    while(fParentId != -1 && !td.isExpanded(fParentId))
                        fParentId = td.getParent(fParentId);
                    if(fParentId != -1)
                        pos2 = td.getItemIndex(fParentId);
                    else
                        pos2 = 0;
                }

                  // Set the selection
                  ((Table)fTree).select(pos2, 0);
              }
          }
    }

    /**
     * Opens the dialog with the default init option and nothing preselected.
     */
    public static void main(String[] args)
    {
        showPrefsDialog();
    }

    /**
     * Takes any object, but a listener that is not a PrefsListener fails with a cast error the
     * next time a row is selected.
     */
    public synchronized void addPrefsDialogItemListener(Object listener) {
        fListeners.addElement(listener);
    }

    public synchronized void removePrefsDialogItemListener(Object listener) {
        fListeners.removeElement(listener);
    }

    /**
     * Calls commitPrefsChanges for each opened registrant in the order their panels were opened; a
     * failure prints a trace and the remaining registrants still commit.
     */
    private static class AcceptChangesThread extends Thread{

        private PrefsDialog dialog;

        AcceptChangesThread(PrefsDialog dialog){
            this.dialog = dialog;
        }

        public void run(){
            String registrant;

            for(int i = 0 ; i < dialog.fOpenRegistrants.size() ; i++)
            {
                registrant = ((PanelRegistrant)dialog.fOpenRegistrants.elementAt(i)).getRegistrant();
                try{
                    Class c = Class.forName(registrant);
                    Method m = c.getMethod("commitPrefsChanges", new Class[0]);
                    Object[] param = new Object[0];
                    m.invoke(null, param);
                }
                catch(Exception e){ e.printStackTrace(); }
            }
        }
    }
}
