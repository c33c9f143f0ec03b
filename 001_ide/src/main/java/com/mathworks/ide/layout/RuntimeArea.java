/*
 * A panel holding two overlapping null-layout layers that child components are placed into. It
 * also fronts the owning LayoutEditor's document bounds and reports name and title changes to it.
 * Owner-backed getters return null, and the setter does nothing, when there is no owner.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class RuntimeArea extends MWPanel {
    static final int FRONT_LAYER = 0;
    static final int BACK_LAYER = 1;
    private LayoutEditor fOwner;
    private String fTitle;

    /**
     * Added in order, the layers sit at FRONT_LAYER index 0 and BACK_LAYER index 1. AWT paints
     * lower indexes on top, so the front layer covers the back one.
     */
    RuntimeArea(LayoutEditor owner) {
        this.fOwner = owner;
        this.setLayout(new RuntimeArea.CustomLayout());
        this.setFont(ControlFactory.getDefaultFont());
        this.add(new RuntimeArea.RuntimeLayer("front layer"));
        this.add(new RuntimeArea.RuntimeLayer("back layer"));
    }

    public final LayoutEditor getLayoutEditor() {
        return this.fOwner;
    }

    public LayoutArea getLayoutArea() {
        return this.fOwner != null?this.fOwner.getLayoutArea():null;
    }

    /**
     * Repaint requests are dropped while the panel is hidden.
     */
    public void repaint(long tm, int x, int y, int width, int height) {
        if(this.isVisible()) {
            super.repaint(tm, x, y, width, height);
        }

    }

    /**
     * Reports showing whether or not the panel is actually on screen.
     */
    public boolean isShowing() {
        return true;
    }

    public void setName(String name) {
        super.setName(name);
        if(this.fOwner != null) {
            this.fOwner.nameChanged();
        }

    }

    public String getTitle() {
        return this.fTitle;
    }

    public void setTitle(String title) {
        this.fTitle = title;
        if(this.fOwner != null) {
            this.fOwner.titleChanged();
        }

    }

    public Rectangle getDocumentBounds() {
        return this.fOwner != null?this.fOwner.getDocumentBounds():null;
    }

    public void setDocumentBounds(Rectangle r) {
        if(this.fOwner != null) {
            this.fOwner.setDocumentBounds(r);
        }

    }

    /**
     * layer is used directly as a component index, so it must be FRONT_LAYER or BACK_LAYER. index
     * is the position inside that layer's container.
     */
    void addToLayer(Component child, int layer, int index) {
        Container layerContainer = (Container)this.getComponent(layer);
        layerContainer.add(child, index);
    }

    private static class CustomLayout implements LayoutManager {
        CustomLayout() {
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return parent.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return parent.getMinimumSize();
        }

        /**
         * Every child is placed at the origin at the parent's full size, so both layers overlap
         * exactly and track the panel's size.
         */
        public void layoutContainer(Container parent) {
            Dimension size = parent.getSize();
            int count = parent.getComponentCount();

            for(int i = 0; i < count; ++i) {
                Component c = parent.getComponent(i);
                c.setLocation(0, 0);
                c.setSize(size.width, size.height);
            }

        }
    }

    protected static class RuntimeLayer extends Container {
        RuntimeLayer(String name) {
            this.setName(name);
            // With no layout manager, children keep whatever bounds they are given.
            this.setLayout((LayoutManager)null);
        }
    }
}
