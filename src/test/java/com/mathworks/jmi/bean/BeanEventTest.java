/*
 * Tests MatlabBeanInterface and BeanManager with beans named by class or compiled at run time into
 * temporary bean folders. Each bean is made under a numeric id and given a callback, and firing
 * its listener event must reach that callback or a callback set in the engine. ClassFileEditor is
 * checked to read a class file and write the same bytes back. It must also throw IOException on a
 * cut-short file or a target it cannot write. The tests use different ids (7, 8, 9 and 11), and
 * getBeanInstance looks instances up by id through a static method.
 */
package com.mathworks.jmi.bean;

import static org.junit.Assert.*;

import com.mathworks.beans.event.DataEvent;
import com.mathworks.beans.event.DataListener;
import com.mathworks.jmi.Matlab;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Test;

/** J4: a bean reached through the bean path fires its events through a generated listener class. */
public class BeanEventTest {

    /**
     * fire calls each registered listener in the order it was added, each time with a new
     * DataEvent holding this bean and value.
     */
    public static class DataBean {
        private Vector fListeners = new Vector();
        public DataBean() {}
        public void addDataListener(DataListener l) { fListeners.addElement(l); }
        public void removeDataListener(DataListener l) { fListeners.removeElement(l); }
        public void fire(double value) {
            for (int i = 0; i < fListeners.size(); i++)
                ((DataListener)fListeners.elementAt(i)).dataChanged(new DataEvent(this, value));
        }
    }

    @Test
    public void generatedListenerFiresCallback() {
        // With no folder given, the bean class is named by its full binary name, which includes
        // BeanEventTest$.
        MatlabBeanInterface bi = new MatlabBeanInterface(null, DataBean.class.getName());
        DataBean bean = (DataBean)bi.makeBeanInstance(7);
        assertSame(bean, MatlabBeanInterface.getBeanInstance(7));
        final Object[] got = new Object[4];
        // The assertions below expect the callback to receive the bean, its id 7 as type, 0 as
        // callback number and the event itself.
        bi.addCallback(7, bi.getCallbackIndex(0, 0), new EventCallback() {
            public void executeCallback(Object source, int type, int cbNum, Object data) {
                got[0] = source; got[1] = new Integer(type); got[2] = new Integer(cbNum); got[3] = data;
            }
        });
        bean.fire(2.5);
        assertSame(bean, got[0]);
        assertEquals(new Integer(7), got[1]);
        assertEquals(new Integer(0), got[2]);
        assertEquals(2.5, ((DataEvent)got[3]).getData(), 0);
    }

    /** A bean folder holding Gauge.class: the bean is made from that file and its ActionListener
     *  events reach the callback through a generated listener class. */
    @Test
    public void beanFromClassFileInBeanFolderFiresActionEvent() throws Exception {
        File dir = Files.createTempDirectory("beans").toFile();
        // Files marked deleteOnExit are deleted in reverse order of marking, so Gauge.class goes
        // before its folder and the folder is empty when its turn comes.
        dir.deleteOnExit();
        new File(dir, "Gauge.class").deleteOnExit();
        File src = new File(dir, "Gauge.java");
        Files.write(src.toPath(), ("import java.awt.event.*;\n"
            + "public class Gauge {\n"
            + "  private java.util.Vector fListeners = new java.util.Vector();\n"
            + "  public void addActionListener(ActionListener l) { fListeners.addElement(l); }\n"
            + "  public void removeActionListener(ActionListener l) { fListeners.removeElement(l); }\n"
            + "  public void fire() {\n"
            + "    for (int i = 0; i < fListeners.size(); i++)\n"
            + "      ((ActionListener)fListeners.elementAt(i)).actionPerformed(\n"
            + "        new ActionEvent(this, ActionEvent.ACTION_PERFORMED, \"full\"));\n"
            + "  }\n"
            + "}\n").getBytes());
        // run returns 0 when compilation succeeds and writes Gauge.class next to the source.
        // Deleting the source afterwards leaves only the class file in the folder.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler()
                            .run(null, null, null, src.getPath()));
        src.delete();

        // The folder is on the bean path before the interface is made for Gauge, a class in the
        // default package.
        BeanManager.addDirToBeanPath(dir.getPath());
        MatlabBeanInterface bi = new MatlabBeanInterface(dir.getPath(), "Gauge");
        Object bean = bi.makeBeanInstance(9);
        assertEquals("Gauge", bean.getClass().getName());
        final Object[] got = new Object[2];
        bi.addCallback(9, bi.getCallbackIndex(0, 0), new EventCallback() {
            public void executeCallback(Object source, int type, int cbNum, Object data) {
                got[0] = source; got[1] = data;
            }
        });
        // fire is called by reflection because Gauge does not exist when this test is compiled.
        bean.getClass().getMethod("fire").invoke(bean);
        assertSame(bean, got[0]);
        // The action command "full" set by Gauge shows that its event data reached the callback.
        assertEquals("full", ((java.awt.event.ActionEvent)got[1]).getActionCommand());
    }

    @Test
    public void classFileReadsAndWritesBack() throws Exception {
        // The class file is read as a resource next to the test class and copied to a temporary
        // file, so the editor opens a plain path.
        InputStream in = DataBean.class.getResourceAsStream("BeanEventTest$DataBean.class");
        byte[] orig = in.readAllBytes();
        File f = File.createTempFile("bean", ".class");
        f.deleteOnExit();
        Files.write(f.toPath(), orig);
        ClassFileEditor ed = new ClassFileEditor(f.getPath());
        assertEquals(DataBean.class.getName(), ed.getClassName());
        // writeBuffer must give back the input byte for byte.
        assertArrayEquals(orig, ed.writeBuffer());
    }

    @Test(expected = java.io.IOException.class)
    public void cutShortClassFileIsNotRead() throws Exception {
        byte[] orig = DataBean.class.getResourceAsStream("BeanEventTest$DataBean.class").readAllBytes();
        File f = File.createTempFile("bean", ".class");
        f.deleteOnExit();
        // Keeping only the first half of the bytes makes a cut-off class file.
        Files.write(f.toPath(), java.util.Arrays.copyOf(orig, orig.length / 2));
        new ClassFileEditor(f.getPath());
    }

    @Test(expected = java.io.IOException.class)
    public void classFileThatCannotBeWrittenFails() throws Exception {
        // The temporary folder exists but is a directory, so writing a file to that path fails.
        new ClassFileEditor().writeFile(System.getProperty("java.io.tmpdir"));  // a folder
    }

    /** J4: the engine's callback on a bean runs when the bean fires (NativeMatlab.sendEventToMatlab). */
    @Test
    public void eventReachesEngineCallback() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
        MatlabBeanInterface bi = new MatlabBeanInterface(null, DataBean.class.getName());
        DataBean bean = (DataBean)bi.makeBeanInstance(8);
        // Links the dataChanged event of instance 8 to the engine command "beanfired = 1;", asking
        // for no output.
        Matlab.mtFeval("beancallback", new Object[] {bi, new Integer(8), "dataChanged", "beanfired = 1;"}, 0);
        bean.fire(2.5);
        Object[] name = {"beanfired"};
        // The engine runs the callback asynchronously, so exist is polled up to 100 times at 50 ms
        // until beanfired exists as a variable (1).
        for (int i = 0; i < 100 && ((double[])Matlab.mtFeval("exist", name, 1))[0] != 1; i++)
            Thread.sleep(50);
        assertEquals(1, ((double[])Matlab.mtFeval("exist", name, 1))[0], 0);
    }
    /** A bean folder stays usable after a missing folder before it was put on and taken off the bean path. */
    @Test
    public void beanFolderWorksAfterAMissingFolderBeforeItIsRemoved() throws Exception {
        File dir = Files.createTempDirectory("beans").toFile();
        File src = new File(dir, "Dial.java");
        Files.write(src.toPath(), "public class Dial { public Dial() {} }\n".getBytes());
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler()
                            .run(null, null, null, src.getPath()));
        src.delete();
        // A path inside the temporary folder that is never created.
        String missing = new File(dir, "nosuch").getPath();
        BeanManager.addDirToBeanPath(missing);
        BeanManager.addDirToBeanPath(dir.getPath());
        // The missing folder, added before the real one, is removed afterwards; Dial must still be
        // made from the real folder.
        BeanManager.removeDirFromBeanPath(missing);
        MatlabBeanInterface bi = new MatlabBeanInterface(dir.getPath(), "Dial");
        assertEquals("Dial", bi.makeBeanInstance(11).getClass().getName());
    }
}
