package com.mathworks.ide.inspector;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.ObjectRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * The property inspector window: the selected bean's name above a PropertyView of its
 * properties. It shows the selection of the layout registry; inspectObject shows given objects
 * instead. There is one inspector, made on first use; closing it disposes the window, and the
 * next use makes a new one where the old one was.
 */
public class Inspector extends MWPanel implements MWWindowOwner
{
    private static final String ICON = "/com/mathworks/ide/inspector/resources/inspectoricon.gif";
    private static final String TITLE = "Property Inspector";

    private static Inspector sInspector = null;
    private static MWFrame sInspectorWin = null;
    private static Rectangle sWindowBounds = null;

    private MWFrame fFrame;
    private PropertyView fView;
    private SelectedBeanDisplay fDisplay;

    public Inspector(MWFrame frame, ObjectRegistry registry)
    {
        fFrame = frame;
        setOpaque(false);
        setLayout(new BorderLayout());
        fDisplay = new SelectedBeanDisplay(registry);
        add(fDisplay, BorderLayout.NORTH);
        fView = new PropertyView(registry);
        add(fView, BorderLayout.CENTER);
        if (fFrame != null)
            WindowRegistry.getRegistry().register(this);
    }

    public MWFrame getFrame()
    {
        return fFrame;
    }

    public PropertyView getPropertyView()
    {
        return fView;
    }

    public ObjectRegistry getRegistry()
    {
        return fView.getRegistry();
    }

    public void selectProperty(String name)
    {
        fView.selectProperty(name);
    }

    public void setShowReadOnly(boolean showReadOnly)
    {
        fView.setShowReadOnly(showReadOnly);
    }

    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        return new Dimension(Math.max(size.width, 300), Math.max(size.height, 400));
    }

    // implementation of the MWWindowOwner interface
    public int closeWindow()
    {
        if (fFrame != null)
        {
            WindowRegistry.getRegistry().unregister(this);
            if (fFrame == sInspectorWin)
            {
                sWindowBounds = sInspectorWin.getBounds();
                sInspectorWin = null;
            }
            if (this == sInspector)
                sInspector = null;
            fFrame.dispose();
        }
        fView.setRegistry(null);
        fDisplay.setRegistry(null);
        return 0;
    }

    public void setActive(boolean active)
    {
        if (active)
            fView.requestFocus();
    }

    public String getShortName() { return TITLE; }

    public String getLongName() { return TITLE; }

    private static void createInspector()
    {
        if (sInspector == null || sInspectorWin == null)
        {
            sInspectorWin = new MWFrame(TITLE);
            sInspector = new Inspector(sInspectorWin, ObjectRegistry.getLayoutRegistry());
            sInspectorWin.setIconImage(new MWImageResource(ICON).getImage());
            sInspectorWin.addWindowListener(new MWWindowActivater(sInspector));
            sInspectorWin.add("Center", sInspector);
            if (sWindowBounds == null)
            {
                Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
                Dimension size = sInspector.getPreferredSize();
                sInspectorWin.setLocation(screensize.width - size.width - 10, 30);
                sInspectorWin.setContentSize(size);
            }
            else
            {
                sInspectorWin.setBounds(sWindowBounds);
            }
        }
    }

    /** The inspector, made (not shown) if there is none. */
    public static Inspector getInspector()
    {
        createInspector();
        return sInspector;
    }

    /** Shows the inspector and brings it to the front. */
    public static void activateInspector()
    {
        createInspector();
        if (!sInspectorWin.isVisible())
            sInspectorWin.setVisible(true);
        sInspectorWin.toFront();
    }

    public static boolean isInspectorOpen()
    {
        return sInspectorWin != null && sInspectorWin.isVisible();
    }

    /** Shows the inspector on the given object. */
    public static void inspectObject(Object object)
    {
        inspectObjectArray(new Object[] { object });
    }

    /** Shows the inspector on the given objects; properties they share are listed. */
    public static void inspectObjectArray(Object[] objects)
    {
        activateInspector();
        sInspector.fView.setObject(objects);
    }

    public static void inspectIfOpen(Object object)
    {
        if (isInspectorOpen())
            inspectObject(object);
    }

    public static void main(String[] args)
    {
        activateInspector();
    }

    /** Reads the shown values again from the inspected objects. */
    public static void refreshIfOpen()
    {
        if (isInspectorOpen())
            sInspector.fView.updateValues();
    }
}
