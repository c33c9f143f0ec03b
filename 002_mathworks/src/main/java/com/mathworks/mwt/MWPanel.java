package com.mathworks.mwt;

import com.mathworks.util.IntBuffer;
import com.mathworks.util.Offscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * Panel that fills only the background not covered by visible opaque lightweight descendants or
 * border-layout floaters. It can optionally paint through an offscreen buffer.
 */
public class MWPanel extends MWContainer
{
    // flag and colors for verifying the clipping routines
    protected static final boolean CLIPPING_DEBUG = false;
    protected final static Color DEBUG_INSET_C = new Color(128, 255, 128);
    protected final static Color DEBUG_BG_C = new Color(255, 128, 128);

    // data structures used for calculating clipping regions on paintBackground()
    private static Object   sBufferLock = new Object();
    private static IntBuffer    sChildRects = new IntBuffer(64, 64);
    private static IntBuffer    sDrawRects = new IntBuffer(64, 64);
    /**
     * Reused to pass one rectangle to IntBuffer calls; only valid under sBufferLock.
     */
    private static int[]    sInsert = new int[4];

    private Offscreen fOffscreen;
    private Insets fInsets;
    private boolean fOpaqueInsets = true;


    public MWPanel(LayoutManager layout)
    {
        setLayout(layout);
    }


    public MWPanel() { this(new FlowLayout()); }


    public Insets getInsets()
    {
        // Null means the container's own insets are used.
        if (fInsets==null) {
            return super.getInsets();
        } else {
            return fInsets;
        }
    }


    public void setInsets(Insets insets) { fInsets = insets; }


    /**
     * When true, the inset region is initialized with the component's background
     * color before the component's children are painted.
     */
    public void setOpaqueInsets(boolean opaque) { fOpaqueInsets = opaque; }

    public final boolean getOpaqueInsets() { return fOpaqueInsets; }


    /**
     * @return true if an offscreen image is used as a rendering buffer.
     */
    public boolean getUseBackingStore()
    {
        if (fOffscreen==null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Specifies whether an offscreen image is used as a rendering buffer.  Useful for
     * reducing the appearance of flickering that can occur if a panel draws directly
     * into the frame buffer.
     */
    public void setUseBackingStore(boolean shouldUse)
    {
        // Turning the backing store on again replaces any existing buffer.
        fOffscreen = shouldUse ? new Offscreen(this) : null;
    }


    public void bufferedPaint(Graphics g)
    {
        Dimension size = getSize();
        Insets insets = getInsets();
        // give up painting if the background cannot be painted
        try {
            // An exception here also skips the insets and the children.
            paintBackground(g, size, insets);
        } catch (Exception e) {
            return;
        }

        paintInsets(g, size, insets);
        super.paint(g);
    }


    /**
     * Skips the default clear, because paint covers the background itself.
     */
    public void update(Graphics g) { paint(g); }


    public void paint(Graphics g)
    {
        Graphics fb = g;

        // if we are buffering, then create the offscreen graphics context
        if (fOffscreen!=null) {
            // startRender may return null, in which case nothing is painted.
            fb = fOffscreen.startRender(g);
        }

        // if for some reason the graphics wasn't created, let's escape
        if (fb==null) return;

        // normal rendering to the current graphics
        bufferedPaint(fb);

        // for optional offscreen rendering, we blit here
        if (fOffscreen!=null) {
            fOffscreen.finishRender(g);
        }
    }


    private void paintInsets(Graphics g, Dimension size, Insets insets)
    {
        if (getOpaqueInsets()) {
            int width = size.width;
            int height = size.height;
            int top = insets.top;
            int left = insets.left;
            int bottom = insets.bottom;
            int right = insets.right;

            g.setColor(getBackground());
            if (top > 0) g.fillRect(0, 0, width, top);
            if (bottom > 0) g.fillRect(0, height-bottom, width, bottom);
            // Side strips use height-top-bottom so the corners are not filled twice.
            if (left > 0) g.fillRect(0, top, left, height-top-bottom);
            if (right > 0) g.fillRect(width-right, top, right, height-top-bottom);
        }
    }


    private void paintBackground(Graphics g, Dimension size, Insets insets)
    {
        // Entry 0 of sChildRects is the area to paint; the later entries are occluders sorted by
        // y. Only the pieces of entry 0 that no occluder covers are filled.
        if (isOpaque()) {
            synchronized (sBufferLock) {
                // set an initial set of rectangles that contains the non-inset region of the panel
                Rectangle clip = new Rectangle(insets.left,
                                               insets.top,
                                               size.width - insets.left - insets.right,
                                               size.height - insets.top - insets.bottom);

                // constrain the clip rectangle so that we only paint the region inside the graphics
                // context
                Rectangle gClip = g.getClipBounds();
                if (gClip != null) clip = clip.intersection(gClip);

                // reset the rectangles used to build up the background clipping region
                sChildRects.setSize(0, false);
                insert(0, clip.x, clip.y, clip.width, clip.height, sChildRects);

                // clip all of the opaque descendants
                clipOpaqueDescendants(this, clip, this, sChildRects);

                // look for floaters who need clipping out
                clipFloaters(this, clip, sChildRects);

                // remove overlapping regions
                sDrawRects.setSize(0, false);
                regionRects(sChildRects, 0, sDrawRects);

                // draw the background
                g.setColor(getBackground());
                for (int i=0; i<sDrawRects.length(); i+=4) {
                    g.fillRect(sDrawRects.getAt(i), sDrawRects.getAt(i+1), sDrawRects.getAt(i+2), sDrawRects.getAt(i+3));
                }
            }     // end synchronized()
        }        // end if (isOpaque())
    }

    /**
     * Opaque MWLightweight children are recorded in top's coordinates, and their own children are
     * not visited. Other containers are searched recursively, and all other children are ignored.
     */
    private static void clipOpaqueDescendants(Container top, Rectangle clip, Container c, IntBuffer clipRects)
    {
        for (int i=0; i<c.getComponentCount(); i++) {
            Component child = c.getComponent(i);

            // check if the child is visible
            if (child.isVisible()) {
                Rectangle tempRect;
                tempRect = child.getBounds();

                // Child bounds are relative to c, so they are mapped to top before being compared
                // with clip.
                if (c != top) MWUtils.mapFromComponentToComponent(tempRect, c, top);

                if (tempRect.intersects(clip)) {
                      // check for opaque components
                    if ( (child instanceof MWLightweight) && ((MWLightweight)child).isOpaque()) {
                        insertSorted(tempRect.x, tempRect.y, tempRect.width, tempRect.height, clipRects);
                      // check for containers that could have opaque children
                    } else if (child instanceof Container) {
                        clipOpaqueDescendants(top, clip, (Container)child, clipRects);
                    }
                }
            }
        }
    }

    /**
     * Floaters in the top-level window's MWBorderLayout can overlap this panel, so their bounds
     * are mapped from the window into the panel and cut out too.
     */
    private static void clipFloaters(Container clippedComp, Rectangle clip, IntBuffer clipRects)
    {
        Container top = MWUtils.getTopLevelWindow(clippedComp);
        LayoutManager layout = top.getLayout();
        if ( !(layout instanceof MWBorderLayout) ||
             ((MWBorderLayout) layout).getFloaterCount()<=0) {
            return;
        }

        Enumeration floaters = ((MWBorderLayout)layout).getFloaters().elements();
        while (floaters.hasMoreElements()) {
            Component floater = (Component)floaters.nextElement();
            if (floater.isVisible()) {
                Rectangle tempRect = floater.getBounds();
                MWUtils.mapFromComponentToComponent(tempRect, top, clippedComp);
                if (tempRect.intersects(clip)) {
                    insertSorted(tempRect.x, tempRect.y, tempRect.width, tempRect.height, clipRects);
                }
            }
        }
    }

    private static void insert(int index, int x, int y, int width, int height, IntBuffer buffer)
    {
        sInsert[0] = x;
        sInsert[1] = y;
        sInsert[2] = width;
        sInsert[3] = height;
        buffer.insert(index, sInsert);
    }


    /**
     * Starting at offset 4 keeps the paint area at index 0. A new rectangle goes before existing
     * ones with an equal y.
     */
    private static void insertSorted(int x, int y, int width, int height, IntBuffer buffer)
    {
        // simple insertion sort by y, skipping the first rectangle
        sInsert[0] = x;
        sInsert[1] = y;
        sInsert[2] = width;
        sInsert[3] = height;
        int offset = 4;
        while ( (offset < buffer.length()) && (buffer.getAt(offset+1) < y) ) {
            offset += 4;
        }
        buffer.insert(offset, sInsert);
    }


    /**
     * Appends the parts of the rectangle at offset that no later rectangle covers. For example,
     * (0,0,100,100) against (20,30,40,20) emits (0,0,100,30), then recurses on (0,50,100,50),
     * (0,30,20,20) and (60,30,40,20). Recursion depth grows with the number of occluders.
     */
    private static void regionRects(IntBuffer source, int offset, IntBuffer regions)
    {
        // note: this is a recursive region calculator - it's costly!
        // cache the current rectangle at the offset
        int x1 = source.getAt(offset);
        int y1 = source.getAt(offset+1);
        int w1 = source.getAt(offset+2);
        int h1 = source.getAt(offset+3);

        // reuse the shared array for passing the rectangle as 4 ints
        sInsert[0] = x1;
        sInsert[1] = y1;
        sInsert[2] = w1;
        sInsert[3] = h1;
        offset += 4;

        // if we're at the end of the source, then there's nothing left to regionalize with
        if (offset == source.length()) {
            regions.append(sInsert);
            return;

        }

        // check the rest of the rectangles to see if they intersect the current one
        while ( (offset<source.length()) &&
                !intersect(source.getAt(offset), source.getAt(offset+1), source.getAt(offset+2), source.getAt(offset+3), x1, y1, w1, h1) ) {
            offset += 4;
        }

        // if we're at the end of the source and we didn't hit anything, then we should
        // just draw the rectangle.
        if (offset==source.length()) {
            regions.append(sInsert);
            return;
        }


        // if we get to here, then we have an intersection, so we cache the intersecting
        // rectangle
        int x2 = source.getAt(offset);
        int y2 = source.getAt(offset+1);
        int w2 = source.getAt(offset+2);
        int h2 = source.getAt(offset+3);

        // copy any parts of this rectangle that are above the intersecting rectangle's top
        if (y2 > y1) {
            sInsert[0] = x1;
            sInsert[1] = y1;
            sInsert[2] = w1;
            sInsert[3] = y2-y1;
            regions.append(sInsert);
        }


        // copy any parts that are below the intersecting rectangle's bottom and check them
        // to see if they intersect other rectangles....
        if (y2+h2 < y1+h1) {
            // The occluder's slot is reused to hold each piece, so recursion only tests later
            // occluders. The slot is restored at the end.
            source.setAt(offset, x1);
            source.setAt(offset+1, y2+h2);
            source.setAt(offset+2, w1);
            source.setAt(offset+3, y1+h1 - (y2+h2));
            regionRects(source, offset, regions);
        }

        // copy the parts on either side of the intersecting rectangle and for any leftover
        // rectangular area, see if it intersects others.
        int middle = Math.max(y1, y2);
        int mHeight = Math.min(y1+h1, y2+h2) - middle;

        if (x2 > x1) {
            source.setAt(offset, x1);
            source.setAt(offset+1, middle);
            source.setAt(offset+2, x2 - x1);
            source.setAt(offset+3, mHeight);
            regionRects(source, offset, regions);
        }


        if (x2+w2 < x1+w1) {
            source.setAt(offset, x2+w2);
            source.setAt(offset+1, middle);
            source.setAt(offset+2, (x1+w1) - (x2+w2));
            source.setAt(offset+3, mHeight);
            regionRects(source, offset, regions);
        }

        // Lastly, restore the intersecting rectangle at the offset
        source.setAt(offset, x2);
        source.setAt(offset+1, y2);
        source.setAt(offset+2, w2);
        source.setAt(offset+3, h2);
    }


    /**
     * Only a true overlap counts; rectangles that merely share an edge, or have zero size, do not
     * intersect.
     */
    private static boolean intersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if (x1+w1 <= x2 || y1+h1 <= y2 || x1 >= x2+w2 || y1 >= y2+h2) {
            return false;
        } else {
            return true;
        }
    }
}
