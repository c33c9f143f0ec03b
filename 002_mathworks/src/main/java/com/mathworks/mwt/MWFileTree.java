/*
 * Shows the file system as a tree inside an MWTList that is filled in lazily. startRoot puts a
 * single root entry in the list, and each expandItem callback lists one directory and adds its
 * subdirectories, and its files when enabled, as children with fresh ids from fNextID. getFilePath
 * rebuilds full paths on demand by walking parent ids back to the root, so the list's item strings
 * are the only path record. Item changes and double clicks from the list are fired again, with
 * this container as source, to its own listeners. Two icon sets are held side by side and swapped
 * when the platform appearance changes.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;
import com.mathworks.util.QSortAlgorithm;
import com.mathworks.util.ResLoader;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/** 
 * Class MWFileTree
 * 
 * Class that actually displays information about the file system.
 * 
 */
public class MWFileTree extends Container
    implements ActionListener, ItemListener, ItemSelectable, MWTListListener,
    PlatformInfoListener
{
    /**
     * Size of one icon set; the second set sits at the same slot plus PIC_COUNT, so fFilePic holds
     * 14 images.
     */
    private static final int PIC_COUNT    = 7;
    /**
     * Slot of each icon within a set; every slot must stay below PIC_COUNT.
     */
    private static final int DISK_PIC     = 0;
    private static final int FOLDER_PIC   = 1;
    private static final int DOC_PIC      = 2;
    private static final int M_PIC        = 3;
    private static final int MAT_PIC      = 4;
    private static final int MEX_PIC      = 5;
    private static final int P_PIC        = 6;

    protected MWTList fList;
    /**
     * Next list item id to hand out; it only grows, even across startRoot, so ids stay unique
     * after the list is cleared.
     */
    private int fNextID;
    private Image[] fFilePic;
    private boolean fShowFiles;
    /**
     * Applied only to non-directory entries; null lets every file through.
     */
    private FilenameFilter fFileFilter;
    /**
     * Appearance last applied: 0 selects the first icon set, any other value the second set at
     * offset PIC_COUNT.
     */
    private int fWhichAppearance;

    /**
     * Platform code read in startRoot; it decides sorting, hiding of names starting with '.', how
     * the root is derived and how paths are trimmed.
     */
    private int fPlatform;
    private String fActionCommand;

    /**
     * Multicaster chains built by the add and remove methods; null means no listener is
     * registered.
     */
    transient ActionListener fActionListener;
    transient ItemListener fItemListener;

    /**
     *  Checks whether the given sub directory has children that can be
     *  shown in the tree.
     *
     * @param path The path we are checking
     * @param name The sub directory we are checking for
     * @return True if we have an openable directory
     */
    private boolean hasOpenableKids(File path, String name)
    {
        boolean openable = true;

        File subDir = new File(path, name);

        // With a nonzero platform code, an unreadable directory is reported as closed without
        // being listed.
        if ( (fPlatform != 0) && (!subDir.canRead()) )
        {
            openable = false;
        }
        else
        {
            String[] kids = subDir.list();
            // list() gives null when subDir is not a directory or cannot be read, so such entries
            // get no expand control.
            if (kids == null)
            {
                return false;
            }
            // With files shown, any entry makes the node openable; otherwise only a subdirectory
            // does, and the scan stops at the first one found.
            if (fShowFiles && (kids.length > 0))
            {
                openable = true;
            }
            else
            {
                openable = false;
                for (int i = 0; i < kids.length; i++)
                {
                    File n = new File(subDir, kids[i]);

                    if (n.isDirectory())
                    {
                        openable = true;
                        break;
                    }
                }
            }
        }
        return openable;
    }

    /**
     * Method scrollList
     *
     * Called when the list is scrolled
     *
     * @param e The event that was generated
     */
    public void scrollList(MWTListEvent e) { }

    /**
     * Method collapseItem.
     *
     * Called when the item is collapsed
     *
     * @param e The event that was generated
     */
    public void collapseItem(MWTListEvent e)
    {
        // Collapsing drops the children; expandItem rebuilds them from disk on the next expand, so
        // a reopened folder shows its current contents.
        e.getList().removeDescendants(e.getItemId());
    }

    /**
     * Method expandItem.
     *
     * Called when list item is expanded
     *
     * @param dirE The event that was generated
     */
    public void expandItem(MWTListEvent dirE)
    {
        // Icon set offset: 0 for appearance 0, otherwise PIC_COUNT.
        int offset = fWhichAppearance != 0 ? PIC_COUNT : 0;

        String path = getFilePath(dirE.getItemId());
        File dir = new File(path);

        QSortAlgorithm sorter = new QSortAlgorithm();
        // Null when the path is unreadable or not a directory; the node is then left without
        // children.
        String[] files = dir.list();
        if (files == null)
        {
            return;
        }
        // Names are sorted only for a nonzero platform code; with code 0 they keep the order
        // list() returns.
        if(fPlatform != 0)
        {
            sorter.sort(files);
        }

        // Directories with more than 10 entries show a wait cursor, and sync flushes it to the
        // screen before the loop starts.
        if (files.length > 10)
        {
            fList.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            getToolkit().sync();
        }

        for (int i = 0; i < files.length; i++)
        {
            File n = new File(path, files[i]);

            // On platform code 2, names starting with '.' are hidden for folders and files alike;
            // directories are never passed to the file filter.
            if (n.isDirectory() &&
                ( (fPlatform != 2) ||	
                  ( (fPlatform == 2) && !files[i].startsWith(".") ) ) )
            {
                // Each folder gets a fresh id and, through hasOpenableKids, an expand control only
                // if it has something to show.
                dirE.getList().add(dirE.getItemId(), fNextID++,
                    StringUtils.xlate(files[i]),
                    fFilePic[FOLDER_PIC +offset],
                    hasOpenableKids(dir, files[i]));
            }
            else if (fShowFiles &&
                     ( (fPlatform != 2) ||
                         ( (fPlatform == 2) && !files[i].startsWith( ".") ) ) &&
                     ( (fFileFilter == null) || fFileFilter.accept(n, files[i]) ) )
            {
                Image pic = getFileIcon(files[i], offset);
                // Files never get an expand control, because the last argument is false.
                fList.add(dirE.getItemId(), fNextID++, StringUtils.xlate(files[i]), pic, false);
            }
        }
        // Reset unconditionally, whether or not the wait cursor was set.
        fList.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Method getFileIcon. Maps file extensions to icons
     *
     * Two sets of icons are loaded into the fFilePic[] array; the index
     * selects the set (0 or PIC_COUNT).  The icon within the set is
     * chosen from the file extension.
     */
    public Image getFileIcon(String fileName, int index)
    {
        Image i;

        // The suffix test is case-sensitive, so "A.M" gets the generic document icon; for example
        // "x.mat" with index 7 gives fFilePic[4 + 7] = fFilePic[11].
        if (fileName.endsWith(".m"))
            i = fFilePic[M_PIC + index];
        else if (fileName.endsWith(".mat"))
            i = fFilePic[MAT_PIC + index];
        else if (fileName.endsWith(".mex"))
            i = fFilePic[MEX_PIC + index];
        else if (fileName.endsWith(".p"))
            i = fFilePic[P_PIC + index];
        else
            i = fFilePic[DOC_PIC + index];
        return i;
    }

    /**
     * Method getFilePath
     *
     * Given an item id, this method finds the full path name for that item
     */
    public String getFilePath(int itemId)
    {
        // -1 is the parent id given to the root in startRoot, so it has no path and yields null.
        if (itemId == -1)
            return null;

        String path = "";
        int temp = itemId;
        // Prepends "/" and each item's text while walking up to the root, so the root's text ends
        // up first; for example root "C:", child "work" and grandchild "a.m" give "/C:/work/a.m".
        do
        {
            path = new StringBuffer("/").append(
                fList.getItemString(temp)).append(path).toString();
            temp = fList.getParentId(temp);
        }
        while (temp != -1);

        // A trailing "/" marks directories; this test hits the disk on every call.
        if (new File(path).isDirectory())
            path = new StringBuffer(path).append("/").toString();
        
        if ( fPlatform == 2 )
        {
            // On platform code 2 the root's text is "/", so the walk leaves a leading "//", and
            // the first two characters are cut off.
            path = path.substring( 2, path.length() );
        }

        return path;
    }

    /**
     * Method setShowFiles
     *
     * Setter method for whether or not to show files in the tree
     *
     * @param aFlag Flag to show files
     */
    public void setShowFiles(boolean aFlag)
    {
        // Takes effect only for folders expanded later; unlike setFileFilter, it does not rebuild
        // the tree.
        fShowFiles = aFlag;
    }

    /**
     * Method getSelectedFile. Returns the path of the first selected item.
     */
    public String getSelectedFile()
    {
        // Passes the list's first selected id straight to getFilePath, so an id of -1 gives null.
        return getFilePath(fList.getFirstSelectedItem());
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(200, 200);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(50, 50);
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Whatever the list reports, a new SELECTED event is fired with this tree as both source
        // and item; callers use getSelectedFile to learn which entry it is.
        processItemEvent(new ItemEvent(this, 0, this, ItemEvent.SELECTED));
    }

    public Object[] getSelectedObjects()
    {
        return fList.getSelectedObjects();
    }

    public synchronized void addItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    public void processItemEvent(ItemEvent e)
    {
        if (fItemListener != null)
        {
            fItemListener.itemStateChanged(e);
        }
    }

    /**
     * Method actionPerformed.
     *
     * Responds to a double click on the tree
     * 
     * @param aEvent action event
     */
    public void actionPerformed(ActionEvent aEvent)
    {
        // Compared by reference with ==, which matches only while the list hands back the same
        // interned String set in the constructor.
        if (aEvent.getActionCommand() == "DblClick")
        {
            // The double click is fired again with this tree as source and the caller's command,
            // which is null until setActionCommand is called.
            ActionEvent e = new ActionEvent(this, 0, getActionCommand());
            processActionEvent(e);
        }
    }

    public synchronized void addActionListener(ActionListener l)
    {
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l)
    {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    public void processActionEvent(ActionEvent e)
    {
        if (fActionListener != null)
        {
            fActionListener.actionPerformed(e);
        }
    }

    public String getActionCommand()
    {
        return fActionCommand;
    }

    public void setActionCommand(String aCommand)
    {
        fActionCommand = aCommand;
    }

    /**
     * Method appearanceChanged
     *
     * Handles changing from sun to win and back
     *
     * @param e The platform info event that happened.
     * 
     */
     public void appearanceChanged(PlatformInfoEvent e)
    {
        int appearance = PlatformInfo.getAppearance();
        if (fWhichAppearance != appearance)
        {
            setBackground(Decorations.getColor(Decorations.DIALOG_BG));
            // Icons are swapped only when moving to or from appearance 0; between two nonzero
            // appearances only the background changes, as both use the second set.
            if ((appearance == 0) || (fWhichAppearance == 0))
            {
                // Only the disk, folder and document icons already in the list are swapped; file
                // icons such as the one for ".m" keep the set they were added with.
                fList.swapIcons(fFilePic[DISK_PIC], fFilePic[DISK_PIC +PIC_COUNT]);
                fList.swapIcons(fFilePic[FOLDER_PIC], fFilePic[FOLDER_PIC +PIC_COUNT]);
                fList.swapIcons(fFilePic[DOC_PIC], fFilePic[DOC_PIC +PIC_COUNT]);
                fWhichAppearance = appearance;
            }
        }
    }

    /**
     * Method setEnabled
     *
     * @param enabled - flag for whether or not the object is enabled
     */
    public void setEnabled(boolean enabled)
    {
        // Does nothing when the state is unchanged; otherwise it passes the new state on to the
        // inner list.
        if (enabled != isEnabled())
        {
            super.setEnabled(enabled);
            fList.setEnabled(enabled);
        }
    }

    /**
     * Method setHeader
     *
     * Set the header of the list that shows the tree.
     *
     * @param header The string to put into the header
     * 
     */
    public void setHeader(String header)
    {
        fList.setHeader(header);
    }

    /**
     * Method startRoot.
     *
     * Clears the list and adds the root entry, derived from the current
     * directory unless the platform uses "/" as root.
     */
    private void startRoot()
    {
        String r = "/";
        // Clears every item but keeps fNextID, so new ids never reuse old ones.
        fList.removeAll();

        // The platform is read again on every start, so refresh picks up a change.
        fPlatform = PlatformInfo.getPlatform();

        if ( fPlatform == 2 )
        {
            r = "/";
        }
        else
        {
            File dotDir = new File(".");
            try
            {
                String scratch = dotDir.getCanonicalPath();

                // Code 0: the root is the first element of the current directory's path; for
                // example "/home/user" stops at the second '/' and gives "home".
                if (fPlatform == 0)
                {
                    int i = 1;
                    while (i < scratch.length())
                    {
                        if (scratch.charAt(i) == '/')
                            break;
                        i++;
                    }
                    r = scratch.substring(1, i);
                }
                else
                {
                    // Other codes: the root is everything before the first backslash; for example
                    // "C:\work" gives "C:", and a path with no backslash is used whole.
                    int i = 0;
                    while (i < scratch.length())
                    {
                        if (scratch.charAt(i) == '\\')
                            break;
                        i++;
                    }
                    r = scratch.substring(0, i);
                }
            }
            catch (IOException ioe)
            {
                // On failure r keeps its value "/".
                ioe.printStackTrace();
            }
        }

        if (fWhichAppearance != 0)
        {
            // The root is always added with an expand control, whether or not it has children.
            fList.add(-1, fNextID++, r, fFilePic[DISK_PIC+PIC_COUNT], true);
        }
        else
        {
            fList.add(-1, fNextID++, r, fFilePic[DISK_PIC], true);
        }
    }

    public void setFont(Font newFont)
    {
        fList.setFont(newFont);
    }

    public void setFileFilter(FilenameFilter aFilter)
    {
        fFileFilter = aFilter;
        // Rebuilds from the root, which collapses every open node, so the new filter applies to
        // all folders.
        startRoot();
    }

    public void refresh()
    {
        startRoot();
    }

    public void update(Graphics g)
    {
        // Calls paint directly instead of going through the default update step.
        paint(g);
    }

    public void addNotify()
    {
        // Listens for appearance changes only while the component has a native peer.
        PlatformInfo.addPlatformInfoListener(this);
        super.addNotify();
    }

    public void removeNotify()
    {
        PlatformInfo.removePlatformInfoListener(this);
        super.removeNotify();
    }

    public MWFileTree()
    {
        setSize(300, 400);
        setLayout(new BorderLayout());

        // Read before startRoot so that the root gets the disk icon of the matching set.
        fWhichAppearance = PlatformInfo.getAppearance();
        fList = new MWTList(true, true);

        fList.addItemListener(this);
        fList.addActionListener(this);
        // Must match the literal tested in actionPerformed.
        fList.setActionCommand("DblClick");
        fList.addMWTListListener(this);
        add("Center", fList);

        ResLoader res = new ResLoader(this);
        // Two sets of PIC_COUNT icons: slots 0 to 6 for appearance 0, slots 7 to 13 for any other
        // appearance.
        fFilePic = new Image[PIC_COUNT * 2];
        fFilePic[DISK_PIC] = res.loadImage("/com/mathworks/mwt/resources/disk.gif");
        fFilePic[FOLDER_PIC] = res.loadImage("/com/mathworks/mwt/resources/folder.gif");
        fFilePic[DOC_PIC] = res.loadImage("/com/mathworks/mwt/resources/document.gif");
        fFilePic[M_PIC] = res.loadImage("/com/mathworks/mwt/resources/m.gif");
        fFilePic[MAT_PIC] = res.loadImage("/com/mathworks/mwt/resources/mat.gif");
        fFilePic[MEX_PIC] = res.loadImage("/com/mathworks/mwt/resources/mex.gif");
        fFilePic[P_PIC] = res.loadImage("/com/mathworks/mwt/resources/p.gif");
        fFilePic[DISK_PIC+PIC_COUNT] = res.loadImage("/com/mathworks/mwt/resources/diskwin.gif");
        fFilePic[FOLDER_PIC+PIC_COUNT] = res.loadImage("/com/mathworks/mwt/resources/folderwin.gif");
        fFilePic[DOC_PIC+PIC_COUNT] = res.loadImage("/com/mathworks/mwt/resources/documentwin.gif");
        fFilePic[M_PIC+PIC_COUNT] = res.loadImage("/com/mathworks/mwt/resources/mwin.gif");
        fFilePic[MAT_PIC+PIC_COUNT] = res.loadImage("/com/mathworks/mwt/resources/matwin.gif");
        fFilePic[MEX_PIC+PIC_COUNT] = res.loadImage("/com/mathworks/mwt/resources/mexwin.gif");
        fFilePic[P_PIC+PIC_COUNT] = res.loadImage("/com/mathworks/mwt/resources/pwin.gif");
        res.waitForPendingImages();

        fShowFiles = true;
        // Ids start at 1, which keeps them clear of -1, the root's parent id.
        fNextID = 1;
        startRoot();
    }

    public static void main(String[] args)
    {
        // Stand-alone demo that opens the tree in a frame.
        MWFrame f = new MWFrame("Fiew Viewer");
        f.setSize(200, 300);
        MWFileTree tree = new MWFileTree();
        f.add(tree);
        f.addWindowListener(new MWWindowActivater(tree));
        f.addComponentListener(new MWWindowResizer(150, 120));
        f.show();
    }
}
