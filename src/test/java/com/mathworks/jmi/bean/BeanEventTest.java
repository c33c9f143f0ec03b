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
        MatlabBeanInterface bi = new MatlabBeanInterface(null, DataBean.class.getName());
        DataBean bean = (DataBean)bi.makeBeanInstance(7);
        assertSame(bean, MatlabBeanInterface.getBeanInstance(7));
        final Object[] got = new Object[4];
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

    @Test
    public void classFileReadsAndWritesBack() throws Exception {
        InputStream in = DataBean.class.getResourceAsStream("BeanEventTest$DataBean.class");
        byte[] orig = in.readAllBytes();
        File f = File.createTempFile("bean", ".class");
        f.deleteOnExit();
        Files.write(f.toPath(), orig);
        ClassFileEditor ed = new ClassFileEditor(f.getPath());
        assertEquals(DataBean.class.getName(), ed.getClassName());
        assertArrayEquals(orig, ed.writeBuffer());
    }

    /** J4: the engine's callback on a bean runs when the bean fires (NativeMatlab.sendEventToMatlab). */
    @Test
    public void eventReachesEngineCallback() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
        MatlabBeanInterface bi = new MatlabBeanInterface(null, DataBean.class.getName());
        DataBean bean = (DataBean)bi.makeBeanInstance(8);
        Matlab.mtFeval("beancallback", new Object[] {bi, new Integer(8), "dataChanged", "beanfired = 1;"}, 0);
        bean.fire(2.5);
        Object[] name = {"beanfired"};
        for (int i = 0; i < 100 && ((double[])Matlab.mtFeval("exist", name, 1))[0] != 1; i++)
            Thread.sleep(50);
        assertEquals(1, ((double[])Matlab.mtFeval("exist", name, 1))[0], 0);
    }
}
