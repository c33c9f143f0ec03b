package com.mathworks.ide.help;

import com.mathworks.ide.desktop.MLExplorer;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.impl.xpath.regex.Match;
import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 *  Demos is the demos tree that goes in the Java help browser left panel.
 */
public class Demos extends MJPanel implements MWCommandTarget {
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.help.resources.RES_HelpBrowser");
    private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif";
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    private static final String sStateflowImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    private static final String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif";
    private static final String sFolderImagePath = "$toolbox/matlab/icons/foldericon.gif";
    private static final String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif";
    private static final String sIntroPageName = sRes.getString("demos.intro");
    private static final String sMatlabName = "MATLAB";
    private static final String sSimulinkName = "Simulink";
    private static final String sToolboxesName = sRes.getString("demos.toolboxes");
    private static final String sBlocksetsName = sRes.getString("demos.blocksets");

    private static ImageIcon sMLIcon;
    private static ImageIcon sSimulinkIcon;
    private static ImageIcon sStateflowIcon;
    private static ImageIcon sUnknownIcon;
    private static ImageIcon sIntroIcon;

    private DefaultMutableTreeNode fTopNode, fScanningNode, fToolboxNode, fBlocksetNode,
                                   fMatlabNode, fSimulinkNode, fRealMatlabNode, fRealSimulinkNode;

    // Command Target ID's
    private static final int EDIT = 1;
    private static final int REFRESH = 2;
    private static final int OPEN = 3;
    private static final int EDITDEMO = 4;

    private static Demos sProductPanel = null;

    private static String sFileSep = System.getProperty("file.separator");
    private static String sMatlabRoot = Matlab.matlabRoot();

    private Matlab fMatlab;
    private MJTree fTree;
    private DefaultTreeModel fModel;
    private DemoNodeRenderer fNodeRenderer;
    private JScrollPane fScrolledTree;
    private String fMatlabRoot = Matlab.matlabRoot();
    private Vector fXmlFileVector = new Vector();
    private Document[] fOldDemoDocuments;
    private Document fDoc;
    private Vector fInstalledProducts = new Vector();

    // PopUp Menu actions
    private RefreshAction fRefreshAction;
    private OpenAction fOpenAction;
    private EditAction fEditAction;
    private EditDemoAction fEditDemoAction;

    private JLabel fStatusLabel;
    private MWMenu fPopupMenu;

    private MWCommandCenter fCenter;

    /**
     * Demos constructor.
     */
    public Demos() {
        // The first instance becomes the panel that the static refresh() reloads.
        if (sProductPanel == null) sProductPanel = this;

        if (fMatlab == null) fMatlab = new Matlab();

        fCenter = new MWCommandCenter(this);
        sMLIcon = loadIcon(sMLImagePath);

        // other icons
        sUnknownIcon = loadIcon(sUnknownImagePath);
        sSimulinkIcon = loadIcon(sSLImagePath);
        sStateflowIcon = loadIcon(sStateflowImagePath);
        sIntroIcon = loadIcon("$toolbox/matlab/icons/greenarrowicon.gif");

        setLayout(new BorderLayout());

        HelpPrefs.addFontListeners(new FontChangeListener());

        fTree = new MJTree();

        fTree.setName("Demos Tree");
        // fNodeRenderer is still null here, so the font is applied only once loadData has created
        // the renderer.
        setFont();
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    /**
     * Load demos as soon as it's possible to communicate with MATLAB.
     */
    void loadData() {
        loadData("", sIntroPageName);
    }

    /**
     * Load demos as soon as it's possible to communicate with MATLAB.
     */
    void loadData(String categoryName, String productName) {
        if (fTopNode != null) {
            // Children of the old top node are detached before a new top node replaces it in the
            // model.
            fTopNode.removeAllChildren();
        }

        fTopNode = new DefaultMutableTreeNode("invisible node");
        // add the introduction page first
        fTopNode.add(new DefaultMutableTreeNode(new DemoItem(sIntroPageName, sIntroIcon, "",
                    StringUtils.getLocalizedFilename(sMatlabRoot +
                            "/toolbox/matlab/demos/demos_intro.html"), "", 0)));

        fScanningNode = new DefaultMutableTreeNode(new DemoItem(sRes.getString("status.scanning"),
                    sMLIcon, "", "", "", 0));
        fTopNode.add(fScanningNode);

        // if tree doesn't exist yet, create the tree GUI and set it up
        if (fModel == null) {
            fTree.setModel(new DefaultTreeModel(fTopNode));
            // the tree is the default tree model
            fModel = (DefaultTreeModel)fTree.getModel();

            // set up the renderer for the tree
            fNodeRenderer = new DemoNodeRenderer();
            fNodeRenderer.setFont(HelpFontPrefs.getHelpNavigatorFont());
            // Sample text and an icon give the renderer a realistic preferred height, which is
            // then used as the row height.
            fNodeRenderer.setText("Sample Text");
            fNodeRenderer.setIcon(sMLIcon);

            // hide the root node and its handle
            fTree.setRootVisible(false);
            fTree.setShowsRootHandles(false);

            // set the tree row height to be the row renderer's preferred height.
            fTree.setRowHeight(fNodeRenderer.getPreferredSize().height);

            fTree.setCellRenderer(fNodeRenderer);
            fTree.addKeyListener(new ExplorerKeyListener(this));
            fTree.addMouseListener(new ExplorerMouseAdapter(this));
            fTree.addTreeExpansionListener(new RichsTreeExpansionListener());
            createPopupMenu();
            fScrolledTree = new JScrollPane(fTree);

            fScrolledTree.setName("Demo Tree Scrollpane");
            add(fScrolledTree, BorderLayout.CENTER);
            validate();
        } // end if
        else {
            // just reset the top node
            fModel.setRoot(fTopNode);
        }
        validate();

        // When the intro page is not selected here, both values stay null. The queued reload then
        // only restores the selection, and the real selectProduct runs after the demos have
        // loaded.
        String reloadCategory = null;
        String reloadProduct = null;
        // The introduction page is selected right away
        if (categoryName.equals("") && (productName.equals("") || sIntroPageName.startsWith(productName))) {
            // The intro page is selected at once when no category is given and the product is
            // empty or a prefix of the intro label. The names are then nulled so the later load
            // keeps that selection and does not search for a product.
            reloadCategory = "";
            reloadProduct = sIntroPageName;
            categoryName = null;
            productName = null;
        }

        QueueEvent.postQueueEvent(new ReloadEventQueue(this, reloadCategory, reloadProduct));

        // Refresh the list of installed products.
        MLExplorer.refreshInstalledProdList();

        // load the demos once MATLAB is ready
        if (fMatlab != null && Matlab.isMatlabAvailable()) {
            // The demos load only when MATLAB is available. Otherwise the tree keeps just the
            // intro node and the scanning node.
            Matlab.whenMatlabReady(new LoadDemosThread(categoryName, productName));   
        }
    } // end loadData

    /**
     * Called from completed method from demos completion observer.
     */
    private void createDemosTree(String categoryName, String productName) {
        // The scanning placeholder must be removed before the built-in nodes are added, so it does
        // not remain among the top-level children.
        fTopNode.remove(fScanningNode);

        createNodes();
        fTree.setShowsRootHandles(true);

        QueueEvent.postQueueEvent(new ReloadEventQueue(this, categoryName, productName));
    } // end createDemosTree

    /**
     * Expand demos tree nodes and select product specified by name.
     * @param nodeStartName  category name of the demo item to select
     * @param nodeEndName    product name of the demo item to select
     */
    void selectProduct(String nodeStartName, String nodeEndName) {
        fTree.removeSelectionPath(fTree.getSelectionPath());

        DefaultMutableTreeNode node = null; 
        if (!nodeStartName.equals("")) {
            DefaultMutableTreeNode parentNode = findItem(fTopNode, nodeStartName, false);
            if (parentNode != null) {
                node = findItem(parentNode, nodeEndName, true);
            }
        }
        else {
            node = findItem(fTopNode, nodeEndName, true);
        }

        // A category that is not found, or a product missing from it, leads to the "no demos"
        // page.
        if (node == null) {
            // product requested to be selected does not have any demos, show this page.
            HelpBrowser.getHelpBrowser().setCurrentLocation(
                        StringUtils.getLocalizedFilename(sMatlabRoot + "/toolbox/matlab/demos/nodemo.html"));
        }
    } // end selectProduct

    /**
     * Expand tree to find and select the specified item.
     * @param node the node to examine children of
     * @param name name of topic to find
     * @param select if true, expand and select topic found, otherwise, just expand
     * @return the found node
     */
    private DefaultMutableTreeNode findItem(DefaultMutableTreeNode node, String name,
                                            boolean select)
    {
        DefaultMutableTreeNode childNode, parentNode = null;

        for (int i = 0; i < node.getChildCount(); i++) {
            childNode = (DefaultMutableTreeNode)node.getChildAt(i);

            // The match is a case-insensitive prefix match, and the first matching child wins.
            if (!childNode.toString().toLowerCase().startsWith(name.toLowerCase())) {
                continue;
            }

            TreePath path = new TreePath(childNode.getPath());
            fTree.expandPath(path);

            if (select) {
                // Scrolling to the row plus the number of children tries to bring the expanded
                // children into view. For example, row 3 with 5 children scrolls to row 8.
                fTree.setSelectionPath(path);

                // ensure visibility of selected node: this will likely be below window
                fTree.scrollRowToVisible(fTree.getRowForPath(path) + childNode.getChildCount());

                // The item's page is displayed only while the panel is on screen.
                if (this.isShowing()) {
                    executeCommand(EDIT);
                }
            }
            parentNode = childNode;
            break;
        } // end for

        return parentNode;
    } // end findItem

    /**
     * Create the top level nodes: MATLAB, Toolboxes, Simulink and Blocksets,
     * and fill the tree from the demo documents.
     */
    private DefaultMutableTreeNode createNodes() {
        fMatlabNode = new DefaultMutableTreeNode(new DemoItem(sMatlabName, sMLIcon, "",
                StringUtils.getLocalizedFilename(sMatlabRoot +
                "/toolbox/matlab/demos/demos.html"), "", 0));
        fTopNode.add(fMatlabNode);

        fToolboxNode = new DefaultMutableTreeNode(new DemoItem(sToolboxesName, sMLIcon, "",
                StringUtils.getLocalizedFilename(sMatlabRoot +
                "/toolbox/matlab/demos/toolboxes.html"), "", 0));
        fTopNode.add(fToolboxNode);

        fSimulinkNode = new DefaultMutableTreeNode(new DemoItem(sSimulinkName, sSimulinkIcon, "",
                StringUtils.getLocalizedFilename(sMatlabRoot +
                "/toolbox/simulink/simdemos/demos.html"), "", 0));
        fTopNode.add(fSimulinkNode);

        fBlocksetNode = new DefaultMutableTreeNode(new DemoItem(sBlocksetsName, sSimulinkIcon, "",
                StringUtils.getLocalizedFilename(sMatlabRoot +
                "/toolbox/simulink/simdemos/blocksets.html"), "", 0));
        fTopNode.add(fBlocksetNode);

        for (int i = 0; i < fXmlFileVector.size(); i++) {
            String fileName = (String)fXmlFileVector.elementAt(i);

            try {
                // for XML parser that supports DOMs and JAXP
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                // get an error handler (needed in case an exception gets raised during parsing)
                builder.setErrorHandler(new DemoErrorHandler());

                // do not resolve external entities
                builder.setEntityResolver(new EntityResolver() {
                    // Every external entity, including a DOCTYPE's DTD, reads as empty, so parsing
                    // does not fetch those files.
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                // build the document
                File file = new File(fileName);
                // Missing files are skipped. A parse failure or any other exception is printed,
                // and the loop goes on with the next file.
                if (file.exists()) {
                    try {
                        Document doc = builder.parse(file);
                        // start building the tree from the top down
                        processDocument(fileName, fTopNode, doc);
                    } catch (SAXParseException spe) {
                        System.out.println("Could not parse " + fileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // old demos if they exist
        if (fOldDemoDocuments != null) {
            for (int i = 0; i < fOldDemoDocuments.length; i++) {
                processDocument(null, fTopNode, fOldDemoDocuments[i]);
            }
        }

        // If no children exist under a built-in top level node,
        // remove it from tree.  Also if only one child belongs to the Matlab or
        // Simulink node, remove the heirarchy and make the child a toplevel node.
        for (int i = fTopNode.getChildCount() - 1; i >= 0 ; i--) {
            // The loop walks backwards so that removing or replacing the child at i does not shift
            // the children still to be visited.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)fTopNode.getChildAt(i);
            DemoItem temp = (DemoItem)node.getUserObject();
            // Only the four built-in nodes are removed when empty. The intro node and other
            // top-level items stay even without children.
            if (node.getChildCount() == 0) {
                String label = temp.getLabel();
                if (label.equals(sMatlabName) ||
                    label.equals(sSimulinkName) ||
                    label.equals(sToolboxesName) ||
                    label.equals(sBlocksetsName)) {
                    fTopNode.remove(i);
                }
            }
            else if (temp.getLabel().equals(sMatlabName)) {
                adjustToplevelNode(i, node, fRealMatlabNode, fMatlabNode);
            }
            else if (temp.getLabel().equals(sSimulinkName)) {
               adjustToplevelNode(i, node, fRealSimulinkNode, fSimulinkNode);
            }
        }

        return fTopNode;
    } // end createNodes

    /**
     * If the Matlab or Simulink node has only one child, the real product node
     * replaces it at top level; otherwise the children of the real product node
     * are moved up into the base node.
     */
    private void adjustToplevelNode(int index, DefaultMutableTreeNode node,
                                    DefaultMutableTreeNode realNode,
                                    DefaultMutableTreeNode baseNode)
    {
       // With a single child, the real product node takes the built-in node's place at the same
       // index. Nothing changes if no real product node was recorded.
       if (node.getChildCount() == 1) {
           if (realNode != null) {
               fTopNode.insert(realNode, index);
               fTopNode.remove(baseNode);
               baseNode = realNode;
           }
       }
       else {
           if (realNode != null) {
               int childCount = realNode.getChildCount();
               int newIndex = 0;
               for (int i = 0; i < childCount; i++) {
                   // Each insert also detaches the child from realNode, so index 0 always holds
                   // the next child still to move. newIndex places the moved children at the front
                   // of baseNode in their original order, ahead of the other products.
                   baseNode.insert((DefaultMutableTreeNode)realNode.getChildAt(0), newIndex++);
               }
               baseNode.remove(realNode);
           }
       }
    } // end adjustToplevelNode

    /**
     * This is the bulk of the logic of the code - it parses the DOM
     * and generates the appropriate DemoItems for the JTree.
     * @param fileName the name of the file that the DOM came from (may be null)
     * @param node the node to append DemoItem to
     * @param doc the Document object to process
     */
    private void processDocument(String fileName, DefaultMutableTreeNode node, Document doc) {

        Element el = doc.getDocumentElement();
        DefaultMutableTreeNode parent = createParentNode(null, el, fileName);

        // demosection elements at any depth are returned. When sections exist, only the demoitems
        // inside sections are added; otherwise every demoitem of the document goes directly under
        // the document's node.
        NodeList nl = el.getElementsByTagName("demosection");
        int length = nl.getLength();
        if (length == 0) {
            addDemoItemsToTree(fileName, el, parent);
            return;
        }

        // Process demoitems for each demosection
        for (int j = 0; j < length; j++) {
            Element elSection = (Element)nl.item(j);
            DefaultMutableTreeNode sectionNode = createParentNode(parent, elSection, fileName);
            addDemoItemsToTree(fileName, elSection, sectionNode);
        }
    } // end processDocument

    /**
     * Generate the parent nodes.
     * @param parent the parent node of nodes to generate
     * @param el the element to create child/parent nodes from
     * @param fileName the name of the file used for determining demo path
     */
    private DefaultMutableTreeNode createParentNode(DefaultMutableTreeNode parent, Element el,
                                                    String fileName)
    {
        String label = getFirstChildName(el, "name");
        if (label == null || (label.equals(""))) {
            label = getFirstChildName(el, "label");
        }
        String title = label;
        String product = getFirstChildName(el, "type");
        String callback = getFirstChildName(el, "callback");
        String iconFileName = getFirstChildName(el, "icon");
        String textDescription = "";
        String descriptionFile = "";

        // Get description file or description text
        Node nodeDescription = el.getElementsByTagName("description").item(0);
        if (nodeDescription != null) {
            NamedNodeMap nnmAttributes = nodeDescription.getAttributes();
            // A description with a source attribute other than "text" is treated as a file path.
            // With no attributes it is inline text. If attributes exist but none is named source,
            // both stay "".
            if (nnmAttributes.getLength() > 0) {
                Node nodeSource = nnmAttributes.getNamedItem("source");
                if (nodeSource != null) {
                    String descriptionSource = nodeSource.getNodeValue();
                    if ((descriptionSource != null) && (! (descriptionSource.equals("text")))) {
                        descriptionFile = getDescriptionFilename(fileName, el);
                    }
                    else {
                        textDescription = nodeDescription.getFirstChild().getNodeValue();
                    }
                }
            }
            else {
                textDescription = nodeDescription.getFirstChild().getNodeValue();
            }
        }

        // Get icon
        String imageFileName = null;
        ImageIcon icon;
        if (iconFileName.equals("")) {
            icon = loadIcon(sFolderImagePath);
        }
        else {
            icon = loadIcon(iconFileName);
        }

        DemoItem info = new DemoItem(label, title, icon, callback, descriptionFile, textDescription, 0, fileName);

        // Add to parent node, if known, else put in matlab node or simulink node
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(info);
        // A subsection goes under its parent. A document node is routed by its type,
        // case-insensitively, into MATLAB, Toolboxes, Simulink or Blocksets. Any other type is
        // appended at top level after the built-in nodes.
        if (parent != null) {
            // Subsections show up in the tree; if the parent has a product,
            // copy it to this node.
            String parentProduct = ((DemoItem)parent.getUserObject()).getProduct();
            if (!parentProduct.equals("")) {
                ((DemoItem)node.getUserObject()).setProduct(parentProduct);
            }
            parent.add(node);
        }
        else {
            // Simulink, Matlab, or toolbox demos
            if (product.toLowerCase().equals("matlab")) {
                // Only an exact match with "MATLAB" is recorded as the real product node used by
                // adjustToplevelNode. The same holds for "Simulink" below.
                if (label.equals(sMatlabName)) {
                    fRealMatlabNode = node;
                }
                insertAlphabetically(fMatlabNode, node);
            }
            else if (product.toLowerCase().equals("toolbox")) {
                insertAlphabetically(fToolboxNode, node);
            }
            else if (product.toLowerCase().equals("simulink")) {
                if (label.equals(sSimulinkName)) {
                    fRealSimulinkNode = node;
                }
                insertAlphabetically(fSimulinkNode, node);
            }
            else if (product.toLowerCase().equals("blockset")) {
                insertAlphabetically(fBlocksetNode, node);
            }
            else {
                // if these are unlisted products, do not put them into their
                // correspoding top level node
                fTopNode.add(node);
            }
        }

        return node;
    } // end createParentNode

    /**
     * Insert demo item alphabetical order.
     */
    private void insertAlphabetically(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
        int i = 0;
        if (parent.getChildCount() == 0) {
            parent.add(child);
            return;
        }

        for (i = 0; i < parent.getChildCount(); i++) {
            // The comparison is case-sensitive on the labels. A new item is placed before the
            // first existing item that is equal or greater, so a duplicate lands ahead of its
            // twin.
            if (parent.getChildAt(i).toString().compareTo(child.toString()) >= 0) {
                break;
            }
        }
        parent.insert(child, i);
    } // end insertAlphabetically


    /**
     * Return true if all dependent products in array depen[] are installed.
     */
    private boolean areDepenProdsInstalled(String[] depen) {
        boolean status = true;

        if (depen == null) return status;

        for (int i = 0; i < depen.length; i++) {
            boolean success = true;
            // Null or empty entries are skipped. "nonstudent" requires a non-student MATLAB. Every
            // other entry must be an installed product, and the first failure makes the whole item
            // unavailable. A null array counts as satisfied.
            if (depen[i] == null || (depen[i].length() <= 0)) continue;

            if (depen[i].equals("nonstudent")) {
                success = !Matlab.isStudentVersion();
            }
            else {
                success = MLExplorer.isProductInstalled(depen[i]);
            }

            if (!success) {  // failure!, if not installed, not available
                status = success;
                break;
            }
        }
        return status;
    }

    private String getDescriptionFilename(String fileName, Element parent) {
        String descriptionFile = "";
        descriptionFile = getFirstChildName(parent, "description");
        if (!descriptionFile.equals("")) {
            descriptionFile = getAbsolutePath(fileName, descriptionFile);
        }
        return descriptionFile;
    }

    /**
     * Add demoitems to tree.
     * @param fileName the name of the file demoitems belong to, used to determine demo path
     * @param parentEl parent element to parse demoitems out of
     * @param parentNode parent node to add accumulated demoitems to
     */
    private void addDemoItemsToTree(String fileName, Element parentEl,
                                    DefaultMutableTreeNode parentNode)
    {
        String callback = null;
        String filename = null;
        String[] dependancies = null;

        NodeList nl = parentEl.getElementsByTagName("demoitem");
        int nLength = nl.getLength();
        for (int j = 0; j < nLength; j++) {
            Element demoitem = (Element)nl.item(j);
            String label = getFirstChildName(demoitem, "label");
            callback = getFirstChildName(demoitem, "callback");

            // Set up a description url if one is provided
            filename = getFirstChildName(demoitem, "file");
            String iconFileName = getFirstChildName(demoitem, "icon");
            dependancies = getAllDependencies(demoitem);
            ImageIcon icon;

            if (iconFileName.equals("")) {
                icon = loadIcon(sDemoImagePath);
            }
            else {
                icon = loadIcon(iconFileName);
            }

            if (!filename.equals("")) {
                filename = getAbsolutePath(fileName, filename);
            }

            // Items with unmet dependencies are silently left out of the tree.
            if (areDepenProdsInstalled(dependancies)) {
                String product = ((DemoItem)parentNode.getUserObject()).getProduct();
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                        new DemoItem(label, product, icon, callback, filename,"", 0, fileName));
                parentNode.add(node);
            }
        } // end for
    } // end addDemoItemsToTree

    private String getAbsolutePath(String fileName, String itemFileName) {
        if (fileName != null) {
            String filename = itemFileName;
            // docroot filename can be external and should not be replaced
            if (!filename.startsWith("$docroot") && !filename.startsWith("http://")) {

                String parentPathName = new File(fileName).getParent();
                String parentLanguage = Locale.getDefault().getLanguage();

                // Under a non-English locale, a trailing separator plus language code is
                // removed from the XML file's directory. For example, with "ja", /r/toolbox/foo/ja
                // becomes /r/toolbox/foo.
                if (!parentLanguage.equals("en") && parentPathName != null
                        && parentPathName.endsWith(File.separator + parentLanguage)) {
                    parentPathName = parentPathName.substring(0,
                            parentPathName.length() - (File.separator + parentLanguage).length());
                }

                String anchorSuffix = "";
                String urlFilename = HTMLUtils.getFilenameFromURL(filename);
                // When HTMLUtils.getFilenameFromURL returns something other than the input, the
                // text from the last '#' is kept. It is appended again after the file name is
                // localized, so "demo.html#sec2" keeps "#sec2".
                if (!filename.equals(urlFilename)) {
                    int anchorIndex = filename.lastIndexOf("#");
                    if (anchorIndex != -1) {
                        anchorSuffix = filename.substring(anchorIndex);
                    }
                }

                filename = StringUtils.getLocalizedFilename(parentPathName + sFileSep + urlFilename);
                filename = filename.concat(anchorSuffix);
            }
            return filename;
        }
        return itemFileName;
    }

    private String getFirstChildName(Element el, String elementName) {
        String firstChildName = "";
        // getElementsByTagName searches all descendants, so the first match in document order is
        // used, even if it is nested deeper. A missing element yields "".
        Node node = el.getElementsByTagName(elementName).item(0);
        if (node != null && node.getFirstChild() != null) {
            firstChildName = node.getFirstChild().getNodeValue();
        }
        return firstChildName;
    }

    private String[] getAllDependencies(Element demoitem) {
        // Slots beyond the number of dependency elements stay null, and areDepenProdsInstalled
        // skips them.
        String[] allDependencies = new String[50];
        int nDependancies = 0;

        NodeList nlh = demoitem.getElementsByTagName("dependency");
        for (int i = 0; i < nlh.getLength(); i++) {
            Node theNode = nlh.item(i);
            if (theNode != null) {
                allDependencies[nDependancies] = theNode.getFirstChild().getNodeValue();
                nDependancies++;
            }
        }

        return allDependencies;
    }

    /**
     * Load icon located at imagePath specified from the mw root or a full path.
     * @param imageName image path name to load
     * @return the loaded icon
     */
    private ImageIcon loadIcon(String imageName) {
        if (imageName == null) {
            return null;
        }

        String imageFileName = imageName;
        // "$toolbox/..." becomes "/toolbox/..." under the MATLAB root; every '$' is replaced. For
        // example, root /opt/ml gives /opt/ml/toolbox/matlab/icons/foldericon.gif.
        if (imageName.startsWith("$toolbox")) {
            imageName = imageName.replace('$', '/');
            imageFileName = fMatlabRoot + imageName;
        }

        ImageIcon icon = new ImageIcon(imageFileName);

        // Any icon that does not load completely is replaced by the unknown icon.
        if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
            imageName =  "$toolbox/matlab/icons/unknownicon.gif";
            imageName = imageName.replace('$', '/');
            imageFileName = fMatlabRoot + imageName;
            icon = new ImageIcon(imageFileName);
        }
        return icon;
    } // end loadIcon

    /**
     * Create the context menu of the demos tree.
     */
    private void createPopupMenu() {
        fRefreshAction = new RefreshAction(this);
        fOpenAction = new OpenAction(this);
        fEditAction = new EditAction(this);
        fEditDemoAction = new EditDemoAction(this);

        fPopupMenu = new MWMenu("", fCenter);

        fPopupMenu.setName("Demos Popup Menu");

        fPopupMenu.addMenuItem(sRes.getString("action.Open"), OPEN);
        fPopupMenu.addMenuItem(sRes.getString("action.EditDemo"), EDITDEMO);
        fPopupMenu.addSeparator();
        fPopupMenu.addMenuItem(sRes.getString("action.EditSource"), EDIT);
        fPopupMenu.addSeparator();
        fPopupMenu.addMenuItem(sRes.getString("action.Refresh"), REFRESH);
        fPopupMenu.attachTo(fTree);

        fCenter.setCommandEnabled(REFRESH, false);
    } // end createPopupMenu

    /**
     *  Do command based on command type.
     */
    public void doCommand(int cmd) {
        // Commands run only while enabled in the command center, so disabled menu items and
        // refresh during loading do nothing.
        if (fCenter.getCommandEnabled(cmd)) {
            switch (cmd) {
            case EDIT:
                fEditAction.actionPerformed(new ActionEvent(this, 1, ""));
                break;
            case REFRESH:
                fRefreshAction.actionPerformed(new ActionEvent(this, 1, ""));
                break;
            case OPEN:
                fOpenAction.actionPerformed(new ActionEvent(this, 1, ""));
                break;
            case EDITDEMO:
                fEditDemoAction.actionPerformed(new ActionEvent(this, 1, ""));
                break;
            } // end switch
        }
    } // end doCommand

    public static void refresh() {
        if (sProductPanel == null) {
            sProductPanel = new Demos();
        }
        sProductPanel.refreshTree();
    }

    private void refreshTree() {
        fCenter.setCommandEnabled(REFRESH, false);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        loadData();
    }

    // set font of the mutable tree renderer
    private void setFont() {
        if (fNodeRenderer != null) {
            Font font = HelpFontPrefs.getHelpNavigatorFont();
            fNodeRenderer.setFont(font);
            fTree.setRowHeight(fNodeRenderer.getPreferredSize().height);
            fNodeRenderer.revalidate();
        }
    } // end setFont

    private void executeCommand(int cmd) {
        executeCommand(cmd, fTree.getSelectionPath());
    }

    // Show or run the selected item; for a non-leaf node without description,
    // the description of the nearest ancestor that has one is used.
    private void executeCommand(int cmd, TreePath currPath) {

        int leaf;
        DemoItem temp;
        DemoItem info;
        DefaultMutableTreeNode node;
        DefaultMutableTreeNode dmtn;

        if (fTree.isSelectionEmpty()) {
            return;
        }

        dmtn = (DefaultMutableTreeNode)currPath.getLastPathComponent();
        info = (DemoItem)dmtn.getUserObject();

        if (dmtn.getChildCount() == 0) {
            leaf = 1;
        }
        else {
            leaf = 0;
        }

        // Loop through to find the correct info
        node = dmtn;

        // A folder without a file or text description borrows the description of its nearest
        // ancestor that has one. It returns without acting when it reaches a node whose user
        // object is not a DemoItem. A leaf always uses its own item.
        DemoItem nodeUserObj = info;

        while (leaf == 0 && nodeUserObj.getFilename().equals("") &&
               nodeUserObj.getTextDescription().equals("")) {
            // Get the parent node from current node
            node = (DefaultMutableTreeNode)(node.getParent());

            if (node == null) {
                // If null, then it's root node so we should exit
                return;
            }
            else {
                // Get the parent node's userObject
                Object x = node.getUserObject();
                if (x instanceof DemoItem) {
                    nodeUserObj = (DemoItem)x;
                }
                else {
                    return;
                }
            }
        }

        String name = nodeUserObj.getLabel();
        String url = nodeUserObj.getFilename();
        String description = nodeUserObj.getTextDescription();
        String product = nodeUserObj.getProduct();
        // The callback always comes from the selected node, even when the name, url, description
        // and product come from an ancestor.
        String callback = info.getCallback();

        if (cmd == EDIT) {
            // Handle URL stuff
            if (leaf != 0 && !callback.equals("")) {
                // For a leaf with a callback, an existing description file is read and its links
                // are made absolute. That HTML, or an error message when the file is missing, is
                // passed to the MATLAB demowin function with the callback, product and name.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (!url.equals("")) {
                    boolean docroot = false;
                    if (url.startsWith("$docroot")) {
                        url = HelpBrowser.resolveDocrootPrefix(url);
                        docroot = true;
                    }
                    File p = new File(url);
                    if (p.exists()) {
                        String file = FileUtils.getFileContents(url);
                        file = makeUrlsAbsolute(url, file);
                        description = file;
                    }
					else if (docroot) {
                        description = HelpBrowser.getMessage(new Object[]{"file:/"+HelpBrowser.getHelpErrPage()}, "<p><p>"+
                                            sRes.getString("demos.cantfinddemoinhelp")+"<p>");
                    }
                    else {
                        description = HelpBrowser.getMessage(new Object[]{url}, "<p><p>"+sRes.getString("demos.cantfinddemo")+"<p>");
                    }
                }

                fMatlab.fevalConsoleOutput("demowin", new Object[]{callback, product, name, description}, 0,
                    new ExplorerCompletionObserver());
            }
            else {
                // With no file to show, the inline text description is displayed as HTML.
                if (url.equals("")) {
                    HelpBrowser.getHelpBrowser().setHtmlText(description);
                } // end if
                else {
                    HelpBrowser.getHelpBrowser().setCurrentLocation(url);
                } // end else
            }
        }
        else {
            // Handle M file stuff
            if (leaf != 0 && !callback.equals("")) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fMatlab.evalConsoleOutput(info.getCallback(), new ExplorerCompletionObserver());
            }
            else {
                if (fTree.isExpanded(currPath)) {
                    fTree.collapsePath(currPath);
                }
                else {
                    fTree.expandPath(currPath);
                }
            }
        }
    } // end executeCommand

    private String makeUrlsAbsolute(String location, String html) {
        RegularExpression mapper = new RegularExpression("src=\"([^\"]*)\"");
        Match match = new Match();
        StringBuffer sb = new StringBuffer();
        URL currentURL = HTMLUtils.getUrlFromLocation(location);

        // There are two passes: src attributes first, then href attributes over the output of the
        // first pass. For example, with location file:/r/demos/a.html, src="img/x.gif" becomes
        // src="file:/r/demos/img/x.gif".
        for (int i = 0; i < 2; i++) {
            int consumed = 0;
            if (i == 1) {
                mapper = new RegularExpression("href=\"([^\"]*)\"");
                html = sb.toString();
                sb = new StringBuffer();
            }

            while (true) {
                mapper.matches(html, consumed, html.length() - 1, match);
                int end = match.getEnd(1);
                if (end == -1) {
                    sb.append(html.substring(consumed, html.length()));
                    break;
                }
                sb.append(html.substring(consumed, match.getBeginning(1)));
                String matchStr = match.getCapturedText(1);

                // A value that cannot be resolved against the current URL is copied through
                // unchanged.
                try {
                    URL resolvedURL = new URL(currentURL, matchStr);
                    matchStr = resolvedURL.toString();
                }
                catch (Exception e) {
                    // ignore
                }
                sb.append(matchStr);
                consumed = end;
            }
        }
        return sb.toString();
    } // end makeUrlsAbsolute

    /**
     * Return demo function from callback associated with demoitem.
     */
    public static String getDemoFuncNameFromCallback(String callback) {
        // Callbacks starting with web or playbackdemo yield "", and an empty result disables
        // EDITDEMO in the context menu.
        if (callback.startsWith("web") || callback.startsWith("playbackdemo")) {
            return "";
        }

        String[] movie = {"xpgallry", "xpmovie", "sshow", "playshow"};
        for (int i = 0; i < movie.length; i++) {
            // The movie name and the one character after it are cut off, and quotes are removed.
            // For example, "playshow mydemo" becomes "mydemo", and "foo(1)" later becomes "foo".
            if (callback.startsWith(movie[i])) {
                callback = callback.substring(movie[i].length()+1, callback.length());
                callback = StringUtils.replaceAllStrings(callback, "'", "");
            }
        }
        int argIndex = callback.indexOf(" ");
        if (argIndex != -1) {
            callback = callback.substring(0, argIndex);
        }
        int lparenIndex = callback.indexOf("(");
        if (lparenIndex != -1) {
            callback = callback.substring(0, lparenIndex);
        }
        callback = StringUtils.stripChar(callback, ' ');
        callback = StringUtils.stripChar(callback, ';');
        callback = StringUtils.stripChar(callback, ')');
        return callback;
    }

    /**
     * LoadDemosThread is used to load the demos after MATLAB is really ready.
     */
    private class LoadDemosThread implements Runnable {
        private String fCategoryName;
        private String fProductName;

        public LoadDemosThread(String categoryName, String productName) {
            super();
            fCategoryName = categoryName;
            fProductName = productName;
        }

        public void run() {
            try {
                // Find demo xml files
                fXmlFileVector = new Vector();

                // Finds every demos.xml on the MATLAB path, not only the first one. Each path
                // becomes one source for createNodes.
                Object[] files = (Object[])Matlab.mtFeval("which", new Object[]{"-all", "demos.xml"}, 1);
                for (int i = 0; i < files.length; i++) {
                    fXmlFileVector.addElement(StringUtils.getLocalizedFilename((String)files[i]));
                }
              // The tree is built only in ConvertDemosToDomCallback, after convertdemostodom has
              // returned the older demo documents.
              fMatlab.fevalConsoleOutput("convertdemostodom", null, 1,
                  new ConvertDemosToDomCallback(fCategoryName, fProductName));
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    } // end LoadDemosThread

    /**
     * ConvertDemosToDomCallback is used as the completion observer for the convertdemostodom call.
     * It is used to generate the tree after reading in and conversion of the old demos are complete.
     */
    private class ConvertDemosToDomCallback implements CompletionObserver {
        private String fCategoryName;
        private String fProductName;

        public ConvertDemosToDomCallback(String categoryName, String productName) {
            super();
            fCategoryName = categoryName;
            fProductName = productName;
        }

        /**
         * Completed method invoked when the old demos have been converted.
         */
        public void completed(int outputID, Object result) {
            // A single Document is wrapped in a one-element array. A result of any other type
            // leaves fOldDemoDocuments as it was after the previous load.
            if (result instanceof Document) {
                fOldDemoDocuments = new Document[1];
                fOldDemoDocuments[0] = (Document)result;
            }
            else if (result instanceof Document[]) {
                fOldDemoDocuments = (Document[])result;
            }
            setCursor(Cursor.getDefaultCursor());
            createDemosTree(fCategoryName, fProductName);
            // REFRESH is disabled in createPopupMenu and refreshTree, and is enabled again only
            // here, once the tree has been built. OPEN is enabled here as well.
            fCenter.setCommandEnabled(REFRESH, true);
            fCenter.setCommandEnabled(OPEN, true);
        }
    }

    /**
     * Use this class to redo the ExpandPathTree & setSelectionPath.
     */
    private static class ReloadEventQueue extends QueueEvent {
        private Demos demos;
        private String fCategory, fProduct;

        public ReloadEventQueue(Demos demos, String category, String product) {
            this.demos = demos;
            fCategory = category;
            fProduct = product;
        }

        public void dispatch() {
            // DefaultTreeModel.reload() fires a structure change, which makes the JTree drop its
            // selection. The path is captured first so it can be restored when no product is to be
            // selected.
            TreePath tp = demos.fTree.getSelectionPath();
            demos.fModel.reload();
            // A null category or product means "keep the current selection". loadData and
            // createDemosTree pass null that way after the intro page has already been chosen.
            if (fCategory != null && fProduct != null) {
                demos.selectProduct(fCategory, fProduct);
            }
            else {
                demos.fTree.setSelectionPath(tp);
            }
        }
    }

    /**
     * Listen for font changes and change font of demos tree
     */
    private class FontChangeListener implements PrefListener {
        public void prefChanged(PrefEvent evt) {
            if (evt.getEventType() == 1) {
                String key = evt.getPrefKey();
                if (key.equals("HelpNavigatorFont") || key.equals("HelpUseDesktopFont")) {
                    setFont();
                }
                else if (key.equals("GeneralFont")) {
                    // A general font change matters only while the help browser uses the desktop
                    // font. Only events of type 1 are handled.
                    if (HelpFontPrefs.getUseDesktopFont()) {
                        setFont();
                    }
                }
            }
        }
    }

    /**
     * Simple parser error handler.
     */
    private class DemoErrorHandler implements ErrorHandler {
        public void error(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }

        public void fatalError(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }

        public void warning(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }
    }

    /**
     * Select a node when it is expanded.
     */
    private class RichsTreeExpansionListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent evt) {
        }

        public void treeExpanded(TreeExpansionEvent evt) {
            // Expanding a node also selects it.
            fTree.setSelectionPath(evt.getPath());
        }
    }

    private class ExplorerCompletionObserver implements CompletionObserver {
        public ExplorerCompletionObserver() {
            super();
        }

        /**
         * Restore the default cursor when the MATLAB call has completed.
         */
        public void completed(int outputID, Object result) {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     *  ExplorerKeyListener handles the keyboard in the demos tree.
     *  Note: this is required because mouse listener handles double click and
     *  not single click of down &; up arrow action.
     */
    static class ExplorerKeyListener extends KeyAdapter {
        private Demos demos;

        ExplorerKeyListener(Demos demos) {
            super();
            this.demos = demos;
        }

        /**
         * Run or open the selected item on Enter.
         */
        public void keyPressed(KeyEvent ke) {
            if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                // REFRESH here does not reload the tree. Any command other than EDIT takes the
                // second branch of executeCommand, which runs a leaf's callback or toggles a
                // folder open or closed.
                demos.executeCommand(REFRESH);
            }
        }

        /**
         * Show the new selection after moving with arrow or page keys.
         */
        public void keyReleased(KeyEvent ke) {
            if ((ke.getKeyCode() == KeyEvent.VK_UP) ||
                (ke.getKeyCode() == KeyEvent.VK_DOWN) ||
                (ke.getKeyCode() == KeyEvent.VK_LEFT) ||
                (ke.getKeyCode() == KeyEvent.VK_RIGHT) ||
                (ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
                (ke.getKeyCode() == KeyEvent.VK_PAGE_UP)) {
                // Moving with arrow or page keys shows the page of the newly selected item.
                demos.executeCommand(EDIT);
            }
        }
    }

    /**
     * ExplorerMouse adapter for demo tree
     */
    private static class ExplorerMouseAdapter extends MouseAdapter {
        private Point fLastClickPoint;
        private Demos demos;

        ExplorerMouseAdapter(Demos demos) {
            this.demos = demos;
        }

        public void mousePressed(MouseEvent evt) {
            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two events carries it.
            if (evt.isPopupTrigger()) {
                showContextMenu(evt);
            }
            else {
                demos.executeCommand(EDIT);
            }

            // On Unix, double-clicks are handled on press, before fLastClickPoint is updated, so
            // the point of the previous press is used. Elsewhere they are handled on release.
            if (PlatformInfo.isUnix()) {
                handleDoubleClick(evt);
            }

            fLastClickPoint = evt.getPoint();
        }

        public void mouseReleased(MouseEvent evt) {
           if (evt.isPopupTrigger()) {
                showContextMenu(evt);
                return;
            }

            if (!PlatformInfo.isUnix()) {
                handleDoubleClick(evt);
            }
        }

        private void handleDoubleClick(MouseEvent evt) {
            if (evt.getClickCount() == 2) {
                // Change the popup command string to open or close depending on if
                // demos are already expanded.
                TreePath currPath = demos.fTree.getClosestPathForLocation(fLastClickPoint.x,
                                                                       fLastClickPoint.y);
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)currPath.getLastPathComponent();

                if (dmtn.getChildCount() > 0 && demos.fTree.isExpanded(currPath)) {
                    demos.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Close"));
                }
                else if (dmtn.getChildCount() > 0 && !demos.fTree.isExpanded(currPath)) {
                    demos.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Open"));
                }
                else {
                    // A double-click on a leaf runs its callback through the non-EDIT branch of
                    // executeCommand.
                    demos.executeCommand(REFRESH, currPath);
                }
            } // end if
        } // end handleDoubleClick

        private void showContextMenu(MouseEvent evt) {
            if (demos.fTree.isSelectionEmpty()) {
                return;
            }

            TreePath currPath = demos.fTree.getSelectionPath();
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)currPath.getLastPathComponent();
            DemoItem temp = (DemoItem)dmtn.getUserObject();
            String xmlFilename = temp.getXmlFilename();
            // Edit Source is enabled only for items that came from an XML file.
            demos.fCenter.setCommandEnabled(EDIT, xmlFilename != null && xmlFilename.length() > 0);

            if (dmtn.getChildCount() > 0 && demos.fTree.isExpanded(currPath)) {
                demos.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Close"));
                demos.fCenter.setCommandEnabled(EDITDEMO, false);
            }
            else if (dmtn.getChildCount() > 0 && !demos.fTree.isExpanded(currPath)) {
                demos.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Open"));
                demos.fCenter.setCommandEnabled(EDITDEMO, false);
            }
            else if (demos.fTree.getRowCount() == 1 &&
                    temp.getLabel().equals(sRes.getString("status.scanning"))) {
                demos.fCenter.setCommandEnabled(OPEN, false);
                demos.fCenter.setCommandEnabled(EDITDEMO, false);
            }
            else {
                demos.fPopupMenu.getItem(0).setLabel(sRes.getString("action.RunDemo"));
                demos.fCenter.setCommandEnabled(EDITDEMO, getDemoFuncNameFromCallback(temp.getCallback()).length() > 0);
            }
            demos.fPopupMenu.show(demos.fTree, evt.getX(), evt.getY());

        }
    }

    /**
     * RefreshAction is attached to the refresh menu bar item.
     */
    static class RefreshAction extends AbstractAction {
        private Demos demos;

        public RefreshAction(Demos demos) {
            super(sRes.getString("action.Refresh"));
            this.demos = demos;
        }

        public void actionPerformed(ActionEvent evt) {
            Demos.refresh();
        }
    }

    /**
     * The open callback.
     */
    static class OpenAction extends AbstractAction {
        private Demos demos;

        public OpenAction(Demos demos) {
            super(sRes.getString("action.Open"));
            this.demos = demos;
        }

        public void actionPerformed(ActionEvent evt) {
            // As with the Enter key, REFRESH only picks the run-or-toggle branch of
            // executeCommand.
            demos.executeCommand(REFRESH);
        }
    }

    /**
     * Open the demo function of the selected item in MATLAB.
     */
    static class EditDemoAction extends AbstractAction {
        private Demos demos;

        public EditDemoAction(Demos demos) {
            super(sRes.getString("action.EditSource"));
            this.demos = demos;
        }

        public void actionPerformed(ActionEvent evt) {
            if (demos.fTree.isSelectionEmpty()) {
                return;
            }

            TreePath currPath = demos.fTree.getSelectionPath();
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)currPath.getLastPathComponent();
            DemoItem temp = (DemoItem)dmtn.getUserObject();
            temp.getLineNumber();
            String demoFunName = Demos.getDemoFuncNameFromCallback(temp.getCallback());

            demos.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            demos.fMatlab.fevalConsoleOutput("open", new Object[]{demoFunName}, 0,
                demos.new ExplorerCompletionObserver());
        }
    }

    /*
     * Edit the XML file the selected demo item came from.
     */
    static class EditAction extends AbstractAction {
        private Demos demos;

        public EditAction(Demos demos) {
            super(sRes.getString("action.EditSource"));
            this.demos = demos;
        }

        public void actionPerformed(ActionEvent evt) {
            if (demos.fTree.isSelectionEmpty()) {
                return;
            }

            TreePath currPath = demos.fTree.getSelectionPath();
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)currPath.getLastPathComponent();
            DemoItem temp = (DemoItem)dmtn.getUserObject();
            temp.getLineNumber();

            demos.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Single quotes in the path are quoted by quoteSingleQuotes so the MATLAB string
            // literal stays intact.
            demos.fMatlab.evalConsoleOutput("edit('" +
                StringUtils.quoteSingleQuotes(temp.getXmlFilename()) + "')", demos.new ExplorerCompletionObserver());
        }
    }
}
