package com.mathworks.toolbox.matlab.iofun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Importing a scientific data set: the subset chosen in the table gives the equivalent command,
 * the import goes to the engine (which has no HDF support here and answers with an error), and
 * the pane takes its import button back when the engine is done.
 */
public class SDSImportTest {

    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    @Test
    public void subsetGivesCommandAndImportReturnsTheButton() throws Exception {
        final SDSImport pane = new SDSImport();
        final SDSNode node = new SDSNode("f.hdf", "temp", 0, 1);
        node.setDimInfo(new dimInfo[] {new dimInfo("x", 10)});
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                pane.setNode(node);
                ((DataTable) pane.centerPane.getComponent(1)).setValueAt(3, 0, 0);
                pane.importButton.doClick();
            }
        });
        assertEquals("temp = hdfread('f.hdf','temp','Index', {[3.0 ],[1.0 ],[8.0 ]});",
                     pane.mlCommand.getText());
        for (int i = 0; i < 100 && !pane.importButton.isEnabled(); i++)
            Thread.sleep(50);
        assertTrue("import button given back", pane.importButton.isEnabled());

        // The tree shows the node with its type's icon.
        JTree tree = new JTree(new DefaultMutableTreeNode());
        HDFTreeCellRenderer r = new HDFTreeCellRenderer();
        r.getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
        assertEquals(16, r.getIcon().getIconWidth());
    }
}
