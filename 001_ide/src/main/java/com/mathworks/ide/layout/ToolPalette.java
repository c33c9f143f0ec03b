package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWDragListener;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTab;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Introspector;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The ToolPalette consists of the buttons (see ToolButton) that the user
 * may select for placing a component.  The available tools come from the
 * ToolRegistry, which maps tool button IDs back to components.
 */
class ToolPalette extends MWPanel {

    /** My tool registry */         private ToolRegistry fToolRegistry;
    /** Currently shown page */     private ToolPage     fCurrentPage;
    /** Tool panel holder */        private MWPanel      fPageHolder;
    /** My panels */                private Hashtable    fPanelTable;
    /** Keep a fixed width */       private boolean      fFixedWidth = true;
    /** Default width */            private int          fStandardWidth;
    /** Show connect tool? */       private boolean      fShowConnect;
    /** Show names in palette */    private boolean      fShowNames;
    /** Tab for page selection */   private MWTab        fTabs;

    /** Special tool ID's */        static final int SELECT_TOOL  = 0;
    /** Special tool ID's */        static final int CONNECT_TOOL = 1;

    /** The default page name */    private static final String STANDARD_KEY = "standard";

    /** The path to the icon resources */                      private static final String TOP_ICON_PATH = "/com/mathworks/ide/resources/";
    /** The layout area tools are dropped on */                private LayoutArea fLayoutArea;

    /**
     * Create a ToolPalette.
     *
     * @param    aToolRegistry    The ToolRegistry from which to obtain
     *                            Components and names.  Must not be null.
     */
    ToolPalette(ToolRegistry aToolRegistry, boolean showConnect,
                boolean showNames, LayoutArea layoutArea) {
        super();

        fToolRegistry = aToolRegistry;
        fShowConnect = showConnect;
        fShowNames = showNames;
        fLayoutArea = layoutArea;

        //
        // Set the layout.
        setLayout(new BorderLayout());
        setOpaque(false); // Do not fill with background color.

        //
        // Add a divider
        if (PlatformInfo.getAppearance() != 2) {
            MWCanvas divider = new MWCanvas();
            divider.setBackground(Color.black);
            divider.setPreferredSize(new Dimension(1, 0));
            add(divider, "East");
        }

        //
        // Initialize panel stuff
        fPageHolder = new PagePanel();
        // BorderLayout gives North only its preferred height, so the filler takes the rest and
        // pages stay at the top.
        fPageHolder.add(new MWCanvas(), "Center"); // Filler for the center; pages go north
        add(fPageHolder, "Center");

        buildDefaultPanel();

        //
        // Build tabs if necessary
        if (fToolRegistry.getPageCount() > 1) {
            buildTabs();
            //
            // And the cache of tab panels
            fPanelTable = new Hashtable(fToolRegistry.getPageCount());
            // The page already built by buildDefaultPanel is cached under the key changePanel
            // derives from the "Standard" tab label.
            fPanelTable.put(STANDARD_KEY, fCurrentPage);
        }
    }

    /**
     * Build the tabs to display beside the pages
     */
    private void buildTabs() {
        //
        // Build the list of page names and sort them for display
        String[] pages = new String[fToolRegistry.getPageCount()];
        Enumeration names = fToolRegistry.pages();
        int i = 0;
        while (names.hasMoreElements()) {
            String next = (String)names.nextElement();
            // make the name look nice.  user supplied names can be lowercase.
            String realName = new StringBuffer(next.substring(0, 1).toUpperCase()).append(next.substring(1, next.length())).toString();
            pages[i++] = realName;
        }
        if (pages.length > 1) {
            QSortAlgorithm sortA = new QSortAlgorithm();
            sortA.sort(pages);
            //
            // Move standard to the front of the list
            int stndIndex = 0;
            // A page named "Standard" after capitalisation must be present, or this scan runs past
            // the end of the array.
            while (!pages[stndIndex].equals("Standard")) {
                stndIndex += 1;
            }
            if (stndIndex != 0) {
                // Shifts the entries before "Standard" one place right and puts it first. Example:
                // sorted {Extra, Forms, Standard} becomes {Standard, Extra, Forms}.
                System.arraycopy(pages, 0, pages, 1, stndIndex);
                pages[0] = "Standard";
            }
        }

        //
        // Tabs for page selection
        //
        fTabs = new MWTab(2, 2);
        fTabs.setSelectedTabColor(9);
        for (int j = 0; j < pages.length; j++)
            fTabs.add(pages[j]);
        MWPanel outline = new MWPanel();
        outline.setLayout(new BorderLayout());
        outline.setInsets(new Insets(0, 1, 0, 0));
        outline.setOpaque(false);
        outline.add(fTabs, "Center");
        add(outline, "West"); // Tabs go in a panel of their own
        fTabs.addItemListener(new ToolPageChanged());
    }

    /**
     * Build the default panel for the palette
     */
    private void buildDefaultPanel() {
        //
        // Build toolbar
        int[] page = fToolRegistry.getDefaultPage();
        fCurrentPage = new ToolPage(page, fShowConnect, fShowNames, fLayoutArea);
        fPageHolder.add(fCurrentPage, "North");
    }

    /**
     * Keeps the first computed width while the width is fixed
     */
    public Dimension getPreferredSize() {
        // The first computed preferred width is kept, so switching to a wider or narrower page
        // does not resize the palette. Zero means not yet computed.
        if (fFixedWidth) {
            if (fStandardWidth == 0) {
                Dimension size = super.getPreferredSize();
                fStandardWidth = size.width;
                return size;
            } else {
                return new Dimension(fStandardWidth, super.getPreferredSize().height);
            }
        } else {
            return super.getPreferredSize();
        }
    }

    /**
     * Set the "fixed" width flag
     *
     * @param    fixed    <code>true</code> if width is to be "fixed", false otherwise
     */
    private void setFixedWidth(boolean fixed) {
        fFixedWidth = fixed;
    }

    /** HACK.  Don't allow the components to size as Java prefers */
    public Dimension getMinimumSize() { return getPreferredSize(); }
    /** HACK.  Don't allow the components to size as Java prefers */
    public Dimension getMaximumSize() { return getPreferredSize(); }

    /**
     * Return the ID value of the selected button.
     *
     * @return    The ID.
     */
    final int getSelectedButtonIndex() {
        return fCurrentPage.getToolID();
    }

    /**
     * Return to the initial state of the ToolPalette, SELECT-tool active
     */
    void resetToSelectTool() {
        fCurrentPage.initialState();
    }

    public void setEnabled(boolean aFlag) {
        super.setEnabled(aFlag);
        enableComponents(this, aFlag);
    }

    private static void enableComponents(Container container, boolean enable) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            // Containers are descended into but not disabled themselves. Only components that are
            // not containers receive the flag.
            if (components[i] instanceof Container)
                enableComponents((Container)components[i], enable);
            else
                components[i].setEnabled(enable);
        }
    }

    /**
     * Change panel
     *
     * @param    panelCode    The internal panel identifier
     */
    synchronized void changePanel(String panelCode) {
        // Tab labels are capitalised, but cache and registry keys are lower case. Example:
        // "Standard" becomes "standard", which matches STANDARD_KEY.
        String key = panelCode.toLowerCase();
        //
        // Get the panel
        ToolPage newPanel = (ToolPage)fPanelTable.get(key);
        // Pages are built on first use and cached, so switching back reuses the same page. An
        // unknown key leaves the current page shown and changes nothing.
        if (newPanel == null) {
            int[] page = fToolRegistry.getPage(key);
            if (page == null)
                return;
            newPanel = new ToolPage(page, fShowConnect, fShowNames, fLayoutArea);
            fPanelTable.put(key, newPanel);
        }

        //
        // Open the panel
        fPageHolder.remove(fCurrentPage);
        // The page being hidden is returned to the select tool, so it shows that state the next
        // time it is opened.
        fCurrentPage.initialState();
        fCurrentPage = newPanel;
        fPageHolder.add(fCurrentPage, "North");

        //
        // Update the "tab" to show the name
        if (fTabs != null)
            fTabs.select(panelCode);

        //
        // Refresh display
        Container parent = getParent();
        if (parent != null) {
            fPageHolder.invalidate();
            parent.validate();
            parent.repaint();
        }
    }

    /**
     * Shows the standard palette in a frame of its own.
     */
    public static void main(String[] args) {
        try {
            //
            // Create the frames
            ResizeFrame frame = new ResizeFrame(LayoutEditor.sLayoutBundle.getString("frame.tools"));
            ToolPalette palette = new ToolPalette(ToolRegistry.getStandardToolRegistry(),
                true, true, null);
            // Without a fixed width, the standalone frame follows each page's own preferred width.
            palette.setFixedWidth(false);

            //
            // Set initial layout and location
            frame.setLayout(new BorderLayout());
            frame.setLocation(20, 40);
            frame.addWindowListener(new WindowClosing());

            //
            // Finish setting up frame
            frame.add(palette, "Center");
            frame.setContentSize(palette.getPreferredSize());
            frame.setResizable(false);

            //
            // Let's go!
            frame.setVisible(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Panel holding the tool pages, painting its own border
    private static class PagePanel extends MWPanel {
        PagePanel() {
            super(new BorderLayout());
            setInsets(new Insets(3, 3, 3, 3));
            setOpaque(false);
            setOpaqueInsets(false);
        }

        public void paint(Graphics g) {
            super.paint(g);

            final Dimension size = getSize();
            final Insets insets = getInsets();

            // Colour 7 is used on the top and left edges and colour 9 on the bottom and right.
            g.setColor(Decorations.getColor(7));
            g.drawLine(0, 0, size.width - 1, 0);
            g.drawLine(0, 1, 0, size.height - 1);

            g.setColor(Decorations.getColor(9));
            g.drawLine(1, size.height - 1, size.width - 1, size.height - 1);
            g.drawLine(size.width - 1, 1, size.width -1, size.height - 2);

            // The above might paint over our insets, so let's clean them out.
            g.setColor(getBackground());
            // Each strip starts one pixel in, so the bevel drawn above survives while the rest of
            // the inset area is repainted in the background colour. Example: insets of 3 leave a
            // 2-pixel strip cleared on each side.
            g.fillRect(1, 1, size.width - 2, insets.top - 1);
            g.fillRect(1, 1, insets.left - 1, size.height - 2);
            g.fillRect(size.width - insets.right, 1, insets.right - 1, size.height - 2);
            g.fillRect(1, size.height - insets.bottom, size.width - 2, insets.bottom - 1);
        }
    }

    /**
     * <code>Frame</code> used to resize a palette.
     */
    private static class ResizeFrame extends MWFrame {
        ResizeFrame(String title) {
            super(title);
        }

        public void validate() {
            // Set size to preferred.
            setContentSize(getComponent(0).getPreferredSize());
            super.validate();
        }
    }

    /**
     * WindowListener used to close the ToolPalette frame
     */
    private static class WindowClosing extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            event.getWindow().dispose();
        }
    }

    /**
     * An individual page of the ToolPalette.  It is responsible for
     * actually creating and displaying the components.
     */
    private static class ToolPage extends MWPanel implements ItemListener {

        /** Current selection id */     private int fCurrentID;
        /** Tool button group */        private MWExclusiveGroup fToolButtonGroup;
        /** The page's tool IDs */      private int[] fToolInfo;

        /**
         * Create a ToolPage.
         *
         * @param    toolset    Array of tools
         * @param    connect    Show connect tool?
         * @param    names      Show names with the icons?
         */
        ToolPage(int[] toolset, boolean connect, boolean names, LayoutArea layoutArea) {
            super();

            //
            // Simple layout mgr, and no opacity of its own
            setLayout(new ToolLayout());
            setOpaque(false);
            fToolInfo = toolset;
            fToolButtonGroup = new MWExclusiveGroup();

            boolean showSpecialTools = true;
            // With an empty tool array only the special tools are shown, and no spacer follows
            // them.
            boolean showGivenTools = fToolInfo.length != 0; // Allow an empty array...
            
            // One dragger is shared by all of this page's tools. The special tools get none, so
            // they cannot be dragged.
            ToolDragger dragger = new ToolDragger(layoutArea);

            //
            // Special tools first, then the page's own tools
            if (showSpecialTools) {
                if (names)
                    add(new OldToolPanel(ToolRegistry.getSpecialPage(connect), fToolButtonGroup, this, null));
                else
                    add(new ToolPanel(ToolRegistry.getSpecialPage(connect), fToolButtonGroup, this, null));
            }
            if (showSpecialTools && showGivenTools)
                add(new Spacer());
            if (showGivenTools) {
                if (names)
                    add(new OldToolPanel(toolset, fToolButtonGroup, this, dragger));
                else
                    add(new ToolPanel(toolset, fToolButtonGroup, this, dragger));
            }

            initialState();
        }

        /**
         * Return the ID code for the selected button
         */
        int getToolID() {
            return fCurrentID;
        }

        private static class ToolDragger implements MWDragListener {
            //
            // Bean and bean location, while dragging
            Object         fBean;
            ToolButton     fButton;
            boolean        fDragging, fTracking, fContainerDrawn, fCanBeEnclosed;
            MWFrame        fWindow;
            Point          fOffset, fPinPt, fStartPt, fCurrentPt;
            Dimension      fSize;
            LayoutArea     fLayoutArea;
            Rectangle      fLayoutBounds;
            Point          fLayoutLocation;
            LOControlWrapper fCurrentParent;

            //
            // Movement threshold before we start displaying rubber band
            private static final int kDragThreshold = 3;


            ToolDragger(LayoutArea area) {
                fLayoutArea = area;
            }

            /**
             * Sent to the listener when a drag gesture is started on a
             * tool button.
             *
             * @param e The mouse event that started the drag
             */
            public void startDrag(MouseEvent e) {
                fDragging = fTracking = fContainerDrawn = false;
                fButton = (ToolButton)e.getComponent();
                fWindow = (MWFrame)MWUtils.getTopLevelWindow(fButton);
                Rectangle rect = MWUtils.boundsInOtherComponent(fButton, fWindow);
                // All drag points are kept in top-level window coordinates. fOffset is the
                // button's origin in the window and turns button-relative mouse points into window
                // points.
                fOffset = new Point(rect.x, rect.y);
                fPinPt = new Point(rect.x, rect.y);
                fStartPt = e.getPoint();
                fStartPt.translate(fOffset.x, fOffset.y);
                fCurrentPt = fStartPt;
                fCurrentParent = null;
                fLayoutLocation = MWUtils.mapFromComponentToComponent(new Point(0, 0), fLayoutArea, fWindow);
                // Drops are accepted within the bounds of the layout area's parent, expressed in
                // window coordinates.
                fLayoutBounds = MWUtils.boundsInOtherComponent(((Component)fLayoutArea).getParent(), fWindow);
            }

            /**
             * Sent to the listener when a drag gesture is continued and the
             * cursor has moved.
             *
             * @param e The mouse event with the new location of the mouse
             */
            public void continueDrag(MouseEvent e) {
            // new point
                Point newPt = e.getPoint();
                newPt.translate(fOffset.x, fOffset.y);
                if (!fCurrentPt.equals(newPt)) {
                    // Every outline and container highlight is drawn in XOR mode, so drawing the
                    // same shape a second time erases it. The old outline must be drawn again
                    // before fCurrentPt changes, or it stays on screen.
                    Graphics g = getXORGraphics();
                    if (fTracking)
                        drawOutline(g);
                    fCurrentPt = newPt;

                    if (!fDragging) {
                        // A drag begins only after the mouse moves more than kDragThreshold pixels
                        // on either axis, so a plain click just selects the tool.
                        if (Math.abs(fCurrentPt.x - fStartPt.x) > kDragThreshold ||
                            Math.abs(fCurrentPt.y - fStartPt.y) > kDragThreshold) {
                            fDragging = true;
                            calcSize();
                            // If the dragged tool is not the selected one, it is selected and
                            // marked busy. sync flushes the repaint before tracking begins.
                            ToolButton selButton = (ToolButton)((MWButton)fButton).getGroup().getSelectedItem();
                            if (selButton != fButton) {
                                fButton.setBusy(true);
                                ((MWButton)fButton).setState(true);
                                (((Component)fButton).getParent().getParent()).repaint();
                                Toolkit.getDefaultToolkit().sync();
                            }
                        }
                    }
                    if (fDragging && !fTracking) {
                        // Rubber-band tracking starts only once the button has repainted and
                        // cleared its busy flag. Otherwise the repaint of the newly selected
                        // button could land on top of the XOR outline and leave stray pixels
                        // behind.
                        fTracking = !fButton.isBusy();
                    }
                    if (fTracking) { // rubber band
                        // The outline is clamped and snapped only while the cursor is over the
                        // layout bounds. Elsewhere it follows the mouse freely.
                        if (fLayoutBounds.contains(fCurrentPt.x, fCurrentPt.y)) { // Ensure bounds are correct
                            Rectangle r = new Rectangle(fPinPt.x + (fCurrentPt.x - fStartPt.x),
                                            fPinPt.y + (fCurrentPt.y - fStartPt.y),
                                            fSize.width, fSize.height);
                            r = MWUtils.mapFromComponentToComponent(r, fWindow, fLayoutArea);
                            Point offset = snapRect(r);
                            // Moving the cursor point by the clamp-and-snap offset keeps the
                            // outline, drawn from fCurrentPt, on the position the drop will use.
                            if (offset.x != 0 || offset.y != 0)
                                fCurrentPt.translate(offset.x, offset.y);
                        }
                        drawOutline(g);
                        if (fLayoutBounds.contains(fCurrentPt.x, fCurrentPt.y)) {
                            // This is the cursor point relative to the layout area's origin, which
                            // is what findContainer expects.
                            Point direct = new Point(fCurrentPt.x - fLayoutLocation.x, fCurrentPt.y - fLayoutLocation.y);
                            LOControlWrapper newParent = null;
                            if (fCanBeEnclosed)
                                newParent = fLayoutArea.findContainer(direct);
                            // The highlight is XOR-drawn, so a change of parent draws the old
                            // highlight again to erase it, then draws the new one. Skipping the
                            // first call would leave both visible.
                            if (fContainerDrawn) {
                                if (newParent != fCurrentParent) {
                                    g.setClip(fLayoutBounds);
                                    // drawContainer works in layout-area coordinates, while this
                                    // graphics context is in window coordinates, so it is shifted
                                    // by the layout area's origin in the window.
                                    g.translate(fLayoutLocation.x, fLayoutLocation.y);
                                    drawContainer(g);
                                    fCurrentParent = newParent;
                                    drawContainer(g);
                                }
                            } else {
                                fCurrentParent = newParent;
                                g.setClip(fLayoutBounds);
                                g.translate(fLayoutLocation.x, fLayoutLocation.y);
                                drawContainer(g);
                                fContainerDrawn = true;
                            }
                        } else if (fContainerDrawn) {
                            fContainerDrawn = false;
                            g.setClip(fLayoutBounds);
                            g.translate(fLayoutLocation.x, fLayoutLocation.y);
                            drawContainer(g);
                            fCurrentParent = null;
                        }
                    }
                    // Each call takes a fresh graphics context from the window, so it is disposed
                    // here.
                    g.dispose(); g = null;
                }
            }

            /**
             * Sent to the listener when a drag gesture is completed and
             * the mouse button has been released
             *
             * @param e The mouse event of the release
             */
            public void finishDrag(MouseEvent e) {
                if (fTracking) {
                    // Erases the last outline and any container highlight before the drop is
                    // processed.
                    Graphics g = getXORGraphics();
                    drawOutline(g);
                    if (fContainerDrawn) {
                        g.setClip(fLayoutBounds);
                        g.translate(fLayoutLocation.x, fLayoutLocation.y);
                        drawContainer(g);
                    }
                    g.dispose(); g = null;
                }
                // The drop uses the release point, not the last tracked point.
                fCurrentPt = e.getPoint();
                fCurrentPt.translate(fOffset.x, fOffset.y);
                checkDrop();
                fBean = null;
            }

            /**
             * Draw rectangle outline
             *
             * @param g     Graphics object
             */
            private void drawOutline(Graphics g) {
                // drawRect covers width + 1 pixels, so width - 1 makes the outline exactly fSize.
                g.drawRect(fPinPt.x + (fCurrentPt.x - fStartPt.x),
                            fPinPt.y + (fCurrentPt.y - fStartPt.y),
                            fSize.width - 1, fSize.height - 1);
            }

            /**
             * Draw parent's outline
             * @param g     Graphics object
             */
            private void drawContainer(Graphics g) {
                if (fCurrentParent != null) {
                    Point baseLoc = fCurrentParent.getBaseLocation();
                    Dimension sz = fCurrentParent.getControl().getSize();
                    // These are two nested rectangles, one and two pixels outside the control,
                    // forming a 2-pixel frame around it.
                    g.drawRect(baseLoc.x - 1, baseLoc.y - 1, sz.width + 1, sz.height + 1);
                    g.drawRect(baseLoc.x - 2, baseLoc.y - 2, sz.width + 3, sz.height + 3);
                } else {
                    fLayoutArea.drawDropOutline(g);
                }
            }

            /**
             * Calculate initial size
             */
            private void calcSize() {
                int id = fButton.getID();
                Dimension sz = fButton.getSize();
                fBean = ToolRegistry.buildObject(id);
                // The bean is built here only to learn its preferred size. The same object is
                // later handed to addObject on drop. When there is no bean, or it is not a
                // Component, the outline keeps the button's size.
                if (fBean != null && fBean instanceof Component) {
                    fSize = ((Component)fBean).getPreferredSize();
                    // A bean narrower than the button is centred on it, and the pin is then
                    // clamped so the start point stays inside the outline. Example: pin x 100,
                    // button 24 wide, bean 10 wide gives 107; with the press at x 105 the pin is
                    // clamped to 105.
                    if (fSize.width < sz.width)
                        fPinPt.x += (sz.width - fSize.width)/2;
                    if (fPinPt.x > fStartPt.x)
                        fPinPt.x = fStartPt.x;
                    else if (fPinPt.x + fSize.width - 1 < fStartPt.x)
                        fPinPt.x = fStartPt.x - fSize.width + 1;
                    if (fSize.height < sz.height)
                        fPinPt.y += (sz.height - fSize.height)/2;
                    if (fPinPt.y > fStartPt.y)
                        fPinPt.y = fStartPt.y;
                    else if (fPinPt.y + fSize.height - 1 < fStartPt.y)
                        fPinPt.y = fStartPt.y - fSize.height + 1;
                } else {
                    fSize = sz;
                }
                // Only when this is true does continueDrag ask the layout area for an enclosing
                // container. Otherwise the drop parent stays null.
                fCanBeEnclosed = id < 23 || (id > 63 && id < 4096) || isLightweight(fBean);
            }

            /**
             * Return whether the bean is a lightweight component
             *
             * @param bean      Object to check
             */
            private boolean isLightweight(Object bean) {
                boolean isLightweight = false;
                // Any failure while reading the bean's "lightweight" descriptor value counts as not
                // lightweight.
                if (Beans.isInstanceOf(bean, MWCanvas.class)
                ||  Beans.isInstanceOf(bean, MWPanel.class)) {
                    isLightweight = true;
                } else if (Beans.isInstanceOf(bean, Component.class)) {
                    try {
                        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
                        Boolean lightweight = (Boolean)beanInfo.getBeanDescriptor().getValue("lightweight");
                        if (lightweight != null)
                            isLightweight = lightweight.booleanValue();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                return isLightweight;
            }

            /**
             * Check for a drop in the LayoutArea
             */
            private void checkDrop() {
                if (fDragging && fLayoutBounds.contains(fCurrentPt.x, fCurrentPt.y)) {
                    // This is the same rectangle the outline shows, mapped into layout-area
                    // coordinates and clamped before it is added. A release outside the layout
                    // bounds, or before the drag threshold was passed, adds nothing.
                    Rectangle actualRect = new Rectangle(fPinPt.x + (fCurrentPt.x - fStartPt.x), fPinPt.y + (fCurrentPt.y - fStartPt.y),
                                        fSize.width, fSize.height);
                    actualRect = MWUtils.mapFromComponentToComponent(actualRect, fWindow, fLayoutArea);
                    snapRect(actualRect);
                    fLayoutArea.selectAllObjects(false);
                    // The parent is whichever container was last highlighted, or null for the
                    // layout area itself.
                    fLayoutArea.addObject(ToolRegistry.getType(fButton.getID()), fBean, actualRect, fCurrentParent);
                    fLayoutArea.getPalette().resetToSelectTool();
                }
            }

            /**
             * Snap and ensure rect is within the layout area
             *
             * @param    rect    Rectangle to adjust; it is moved in place
             * @return           The total offset applied
             */
            private Point snapRect(Rectangle rect) {
                // The left or top clamp comes first, and the right or bottom clamp then overwrites
                // it. A rect larger than the area therefore ends up aligned to the right or bottom
                // edge. Example: area 200 wide, rect x 190, width 30 gives offset -20 and x 170.
                int offsetX = 0, offsetY = 0;
                if (rect.x < 0)
                    offsetX = -rect.x;
                if (rect.y < 0)
                    offsetY = -rect.y;
                Dimension sz = fLayoutArea.getSize();
                if (rect.x + rect.width > sz.width)
                    offsetX = sz.width - (rect.x + rect.width);
                if (rect.y + rect.height > sz.height)
                    offsetY = sz.height - (rect.y + rect.height);
                // Only the clamp moves the rect here. The returned point also includes the snap
                // offset, so continueDrag can move the cursor point by the full amount.
                if (offsetX != 0 || offsetY != 0)
                    rect.translate(offsetX, offsetY);
                Point snapOffset = fLayoutArea.getSnapRect(rect);
                if (snapOffset.x != 0 || snapOffset.y != 0) {
                    offsetX += snapOffset.x;
                    offsetY += snapOffset.y;
                }
                return new Point(offsetX, offsetY);
            }

            /**
             * Get the XOR graphics
             */
            private Graphics getXORGraphics() {
                // Drawing white in XOR mode against gray swaps those two colours. Callers must
                // dispose the returned context.
                Graphics g = fWindow.getGraphics();
                g.setColor(Color.white);
                g.setXORMode(Color.gray);
                return g;
            }
        }

        // Find the button with a particular ID
        private static ToolButton findButton(Container panel, int id) {
            // This is a depth-first search that returns the first button with the given ID, or
            // null.
            ToolButton button = null;

            Component[] components = panel.getComponents();
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof Container) {
                    button = findButton((Container)components[i], id);
                    if (button != null)
                        return button;
                } else if (components[i] instanceof ToolButton) {
                    button = (ToolButton)components[i];
                    if (button.getID() == id) // ID match?
                        return button;
                }
            }

            return null;
        }

        // Resume default tool
        void initialState() {
            // If a page has no select tool, nothing is selected.
            MWButton button = findButton(this, ToolPalette.SELECT_TOOL);
            if (button != null)
                button.setState(true);
        } 

        //
        // Key's on tool selection
        //
        public void itemStateChanged(ItemEvent e) {
            // Deselection events from the exclusive group are ignored, so fCurrentID always holds
            // the last selected tool.
            if (e.getStateChange() == ItemEvent.SELECTED)
                fCurrentID = ((ToolButton)e.getSource()).getID();
        }

        /**
         * A simple spacer
         */
        private static class Spacer extends MWCanvas {
            Spacer() {
                // The spacer reports its current size, 4 by 4, as its preferred size.
                setSize(4, 4);
                setOpaque(true);
            }
            public Dimension getPreferredSize() {
                return getSize();
            }
        }

        /**
         * A custom vertical box layout
         */
        private static class ToolLayout implements LayoutManager {

            /**
             * Unused
             */
            public void addLayoutComponent (
                    String name,
                    Component comp) {
            }
            /**
             * Unused
             */
            public void removeLayoutComponent (
                    Component comp) {
            }

            /**
             * Calc preferred size
             *
             * @param    parent    The parent container
             */
            public Dimension preferredLayoutSize (
                    Container parent) {
                // The preferred height is the sum of the children's heights, and the preferred
                // width is the widest child.
                Dimension ds = new Dimension(0, 0);
                int ncomponents = parent.getComponentCount();
                for (int i = 0; i < ncomponents; i++) {
                    Component comp = parent.getComponent(i);
                    Dimension dim = comp.getPreferredSize();
                    ds.height += dim.height;
                    ds.width = Math.max(ds.width, dim.width);
                }
                return ds;
            }

            /**
             * Calculate minimum size
             *
             * @param    parent    The parent container
             */
            public Dimension minimumLayoutSize (
                    Container parent) {
                Dimension ds = new Dimension(0, 0);
                int ncomponents = parent.getComponentCount();
                for (int i = 0; i < ncomponents; i++) {
                    Component comp = parent.getComponent(i);
                    Dimension dim = comp.getMinimumSize();
                    ds.height += dim.height;
                    ds.width = Math.max(ds.width, dim.width);
                }
                return ds;
            }

            /**
             * Layout the container parent by stacking all children vertically.
             * <p>
             * The width of the items are forced to the width of the parent, while
             * the height is controlled by their preferred size
             * <p>
             *
             * @param    parent        The parent container
             */
            public void layoutContainer (
                    Container parent) {
                Dimension ds = parent.getSize();
                int ncomponents = parent.getComponentCount();
                Point location = new Point(0, 0);
                for (int i = 0; i < ncomponents; i++) {
                    Component comp = parent.getComponent(i);
                    Dimension dim = comp.getPreferredSize();
                    // Every child is stretched to the parent's width. Each child's height is its
                    // preferred height, stacked from the top.
                    dim.width = ds.width; // force full width
                    comp.setLocation(location);
                    comp.setSize(dim);
                    location.y += dim.height; // next row
                }
            }
        }

        // Toolbar for use.  Will have a fixed number of columns and
        // can grow in height.
        private static class ToolPanel extends MWPanel {

            //
            // Column count to use
            private static int kColumnCount = 2;
            //
            // Margin size
            private static int kMargin      = 0;

            ToolPanel(final int[] page, final MWExclusiveGroup toolButtonGroup, final ItemListener panel, final MWDragListener dragger) {
                setLayout(new ColumnLayout(kColumnCount, kMargin));
                setOpaque(false);

                for (int j = 0; j < page.length; j++) {
                    MWImageResource imageResource = ToolRegistry.getImageResource(page[j]);
                    ToolButton button = new ToolButton(imageResource, toolButtonGroup, page[j]);
                    button.addItemListener(panel);
                    if (dragger != null) {
                        try {
                            button.addDragListener(dragger);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    add(button); 
                    String name = ToolRegistry.getName(page[j]);
                    new MWToolTip(button, name);
                    button.setName(name);
                }

                // An odd number of buttons is padded with a spacer to fill the last row of the
                // two-column grid. Example: 5 buttons plus 1 spacer give 3 full rows.
                if ((getComponentCount() & 1) != 0)
                    add(new ToolPalette.ToolPage.Spacer());
            }

            //
            // Layout manager that places the children in a fixed number
            // of columns, every cell sized like the first child
            //
            private static class ColumnLayout implements LayoutManager {

                // Margin, and number of columns
                private int fColumns, fMargin;

                //
                // Constructor.
                ColumnLayout(int columns, int margin) {
                    fColumns = columns;
                    fMargin  = margin;
                }

                /**
                 * Unused
                 */
                public void addLayoutComponent (
                        String name,
                        Component comp) {
                }

                /**
                 * Unused
                 */
                public void removeLayoutComponent (
                        Component comp) {
                }

                //
                // The prefered size = columns * preferred size element
                // + margins
                //
                public Dimension preferredLayoutSize (
                        Container parent) {
                    Dimension ds = new Dimension(0, 0);
                    int ncomponents = parent.getComponentCount();
                    // Every cell takes the first child's size. Example: 5 children of 24 by 24 in
                    // 2 columns with margin 0 give a width of 48 and a height of 3 rows × 24 = 72.
                    if (ncomponents > 0) { // only the first component's size counts...
                        Component comp = parent.getComponent(0);
                        Dimension dim = comp.getPreferredSize();
                        ds.width  = fMargin + (fColumns * (dim.width  + fMargin));
                        // Adds one row for a partly filled last row.
                        int rows  = ((ncomponents % fColumns) == 0) ? 0 : 1;
                        int nrows = (ncomponents / fColumns) + rows;
                        ds.height = fMargin + (nrows * (dim.height + fMargin));
                    }
                    return ds;
                }

                //
                // The minimum size = columns * minimum size element
                // + margins
                //
                public Dimension minimumLayoutSize (
                        Container parent) {
                    Dimension ds = new Dimension(0, 0);
                    int ncomponents = parent.getComponentCount();
                    if (ncomponents > 0) { // only the first component's size counts...
                        Component comp = parent.getComponent(0);
                        Dimension dim = comp.getMinimumSize();
                        ds.width  = fMargin + (fColumns * (dim.width  + fMargin));
                        int rows  = ((ncomponents % fColumns) == 0) ? 0 : 1;
                        int nrows = (ncomponents / fColumns) + rows;
                        ds.height = fMargin + (nrows * (dim.height + fMargin));
                    }
                    return ds;
                }

                //
                // Layout behavior, arrange the items within parent condition them
                // so that the preferred size is obeyed
                //
                public void layoutContainer (
                        Container parent) {
                    Dimension ds = parent.getSize();
                    int ncomponents = parent.getComponentCount();
                    Point location = new Point(0, 0);
                    if (ncomponents > 0) {
                        Component comp = parent.getComponent(0);
                        Dimension dim = comp.getPreferredSize();
                        for (int i = 0; i < ncomponents; i++) {
                            comp = parent.getComponent(i);
                            // Cells are filled row by row: the column is i % fColumns and the row
                            // is i / fColumns.
                            location.x = fMargin + ((i % fColumns) * (dim.width + fMargin));
                            location.y = fMargin + ((i / fColumns) * (dim.height + fMargin));
                            comp.setLocation(location);
                            // Every child is given the first child's preferred size, whatever its
                            // own size.
                            comp.setSize(dim);
                        }
                    }
                }
            }
        }

        // Toolbar showing names with the icons.  Has no columns.  Uses
        // ToolLayout.
        private static class OldToolPanel extends MWPanel {

            OldToolPanel(final int[] page, final MWExclusiveGroup toolButtonGroup, final ItemListener panel, final MWDragListener dragger) {
                setLayout(new ToolLayout());
                setOpaque(false);

                for (int j = 0; j < page.length; j++) {
                    MWImageResource imageResource = ToolRegistry.getImageResource(page[j]);
                    String name = ToolRegistry.getName(page[j]);
                    ToolButton button = new ToolButton(imageResource, name, toolButtonGroup, page[j]);
                    button.addItemListener(panel);
                    button.setName(name);
                    if (dragger != null) {
                        try {
                            button.addDragListener(dragger);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    add(button); 
                }
            }
        }

        private static class ToolButton extends MWButton {

            private int    fID;
            private boolean fBusy;

            ToolButton(MWImageResource image, String text, MWExclusiveGroup toolButtonGroup, int id) {
                super(image);
                setLabel(text);
                setGroup(toolButtonGroup);
                // The labelled variant uses text placement 4 and graphic alignment 1. The
                // icon-only variant below uses 0 for both.
                setTextPlacement(4);
                setGraphicAlignment(1);
                fID = id;
            }

            ToolButton(MWImageResource image, MWExclusiveGroup toolButtonGroup, int id) {
                super(image);
                setGroup(toolButtonGroup);
                setTextPlacement(0);
                setGraphicAlignment(0);
                fID = id;
            }

            public void paint(Graphics g) {
                super.paint(g);
                // The busy flag set at the start of a drag is cleared by the first paint.
                // continueDrag polls isBusy to know that paint has happened.
                if (fBusy)
                    fBusy = false;
            }

            int getID() {
                return fID;
            }

            void setBusy(boolean busy) {
                fBusy = busy;
            }

            boolean isBusy() {
                return fBusy;
            }
        }
    }

    /**
     * Handles selection changes in the tabs.
     */
    private class ToolPageChanged implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // The item is the tab label, which changePanel lower-cases to find the page.
            changePanel((String)e.getItem());
        }
    }
}
