package com.mathworks.ide.objectbrowser;

import static org.junit.Assert.assertTrue;

import com.mathworks.ide.desktop.MLBrowser;
import com.mathworks.ide.objectbrowser.pathobject.PathObject;
import com.mathworks.ide.objectbrowser.workspaceobject.WorkspaceObject;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.widgets.BrowserInfo;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The object browser (E6): the engine's workspace and path objects in the tree, opening the
 * matching tool.
 */
public class ObjectBrowserTest {

    private static Matlab sMatlab;

    @BeforeClass
    public static void start() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
        sMatlab = new Matlab();
    }

    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (c.call())
                return;
            Thread.sleep(50);
        }
        assertTrue("timed out: " + what, false);
    }

    private static Object child(Class rootClass, String label) {
        Vector roots = ObjectRegistry.getRegistry().getTopLevelObjects();
        for (int i = 0; i < roots.size(); i++)
            if (rootClass.isInstance(roots.elementAt(i))) {
                Vector children = ObjectRegistry.getRegistry().getChildren(roots.elementAt(i));
                for (int j = 0; j < children.size(); j++)
                    if (((BrowserInfo) children.elementAt(j)).getBrowserLabel().equals(label))
                        return children.elementAt(j);
            }
        return null;
    }

    @Test
    public void treeShowsWorkspaceAndPathAndOpensArrayEditor() throws Exception {
        final MLBrowser[] browser = new MLBrowser[1];
        java.awt.EventQueue.invokeAndWait(() -> {
            browser[0] = new MLBrowser();
            browser[0].setAutoExpand(true);
            MWFrame f = new MWFrame();
            f.add("Center", browser[0]);
            f.setSize(300, 400);
            f.setVisible(true);
        });
        sMatlab.evalConsoleOutput("obx = [1 2];");
        waitFor("variable in tree", () -> child(WorkspaceObject.class, "obx") != null);
        waitFor("path in tree", () -> child(PathObject.class, "Current Working Directory") != null);

        Field view = ObjectBrowser.class.getDeclaredField("fObjView");
        Field list = ObjectView.class.getDeclaredField("fList");
        view.setAccessible(true);
        list.setAccessible(true);
        final MWTList l = (MWTList) list.get(view.get(browser[0]));
        java.awt.EventQueue.invokeAndWait(() -> {
            browser[0].select(child(WorkspaceObject.class, "obx"));
            l.processActionEvent(new ActionEvent(l, 0, ""));
        });
        waitFor("array editor opened", () -> {
            for (Enumeration e = WindowRegistry.getRegistry().owners(); e.hasMoreElements();)
                if ("Array Editor: obx".equals(((MWWindowOwner) e.nextElement()).getLongName()))
                    return true;
            return false;
        });
    }
}
