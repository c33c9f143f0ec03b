package com.mathworks.toolbox.matlab.iofun;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * The HDF import tool: the tree of a file's scientific data sets and Vdata (drawn by
 * HDFTreeCellRenderer, which also loads its icons through this class), the metadata of the
 * selected node and the import pane for its kind. The engine opens it on a file (invoke) with
 * what it has read from the file; the panes send the import back to the engine.
 */
public class HDFImporter extends JFrame implements TreeSelectionListener
{
    private static final String SDS = "sds";
    private static final String VDATA = "vdata";
    private static final String NONE = "none";

    private JTree fTree;
    private HDFMetaData fMetaData = new HDFMetaData("");
    private SDSImport fSDSImport = new SDSImport();
    private VdataImport fVdataImport = new VdataImport();
    private JPanel fImportPanes = new JPanel(new CardLayout());
    private Map fInfo = new HashMap();

    /**
     * Opens the tool on a file.
     *
     * @param filename the file, as the import reads it again
     * @param dataSets one entry per scientific data set: {name, dimension sizes (double[]),
     * dimension names (Object[] of String), metadata text}
     * @param vdata one entry per Vdata: {name, number of records (double[] of one), field names
     * (Object[] of String), metadata text}
     */
    public static void invoke(String filename, Object[] dataSets, Object[] vdata)
    {
        new HDFImporter(filename, dataSets, vdata).setVisible(true);
    }

    private HDFImporter(String filename, Object[] dataSets, Object[] vdata)
    {
        super(hdfResourceBundle.getString("title") + " - " + filename);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // The root is the file (type 0: the renderer's default icon); it has no import pane.
        abstractHDFNode root = new abstractHDFNode(filename, new File(filename).getName(), 0, 0) {
            public void storeImportSettings(abstractImportPane pane) { }
            public void restoreImportSettings(abstractImportPane pane) { }
        };
        for (int i = 0; i < dataSets.length; i++) {
            Object[] d = (Object[]) dataSets[i];
            SDSNode node = new SDSNode(filename, (String) d[0], i, 1);
            double[] sizes = (double[]) d[1];
            Object[] names = (Object[]) d[2];
            dimInfo[] dims = new dimInfo[sizes.length];
            for (int k = 0; k < dims.length; k++)
                dims[k] = new dimInfo((String) names[k], (int) sizes[k]);
            node.setDimInfo(dims);
            add(root, node, (String) d[3]);
        }
        for (int i = 0; i < vdata.length; i++) {
            Object[] v = (Object[]) vdata[i];
            Object[] fields = (Object[]) v[2];
            String[] fieldNames = new String[fields.length];
            System.arraycopy(fields, 0, fieldNames, 0, fields.length);
            add(root, new VdataNode(filename, (String) v[0], 2, (int) ((double[]) v[1])[0],
                                    fieldNames), (String) v[3]);
        }

        fTree = new JTree(root);
        fTree.setCellRenderer(new HDFTreeCellRenderer());
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        fTree.addTreeSelectionListener(this);

        fMetaData.setEditable(false);
        fImportPanes.add(new JPanel(), NONE);
        fImportPanes.add(fSDSImport, SDS);
        fImportPanes.add(fVdataImport, VDATA);

        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                          new JScrollPane(fMetaData), fImportPanes);
        right.setResizeWeight(0.4);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          new JScrollPane(fTree), right);
        split.setDividerLocation(200);
        getContentPane().add(split, BorderLayout.CENTER);
        setSize(820, 600);

        if (root.getChildCount() > 0)
            fTree.setSelectionRow(1);
    }

    private void add(abstractHDFNode root, abstractHDFNode node, String info)
    {
        root.add(node);
        fInfo.put(node, info);
    }

    /** Shows the selected node's metadata and its import pane. */
    public void valueChanged(TreeSelectionEvent e)
    {
        Object node = fTree.getLastSelectedPathComponent();
        String card = NONE;
        if (node instanceof SDSNode) {
            fSDSImport.setNode((SDSNode) node);
            card = SDS;
        } else if (node instanceof VdataNode) {
            fVdataImport.setNode((VdataNode) node);
            card = VDATA;
        }
        fMetaData.updateText(node == null ? "" : (String) fInfo.get(node));
        fMetaData.setCaretPosition(0);
        ((CardLayout) fImportPanes.getLayout()).show(fImportPanes, card);
        fImportPanes.revalidate();
        fImportPanes.repaint();
    }
}
