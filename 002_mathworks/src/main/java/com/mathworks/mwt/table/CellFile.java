/*
 * Draws a cell holding a File as an icon plus the file's name by filling a LabeledImageResource
 * and passing it to the image-resource renderer. The icon is chosen from the file's kind: a
 * directory with no parent, any other directory, a known extension, or else a plain document. One
 * resource object is reused and rewritten on every render.
 */
package com.mathworks.mwt.table;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;

public class CellFile extends CellImageResource {
    private static final int DISK_PIC = 0;
    private static final int FOLDER_PIC = 1;
    private static final int DOC_PIC = 2;
    private static final int M_PIC = 3;
    private static final int MAT_PIC = 4;
    private static final int MEX_PIC = 5;
    private static final int P_PIC = 6;
    /**
     * Offset between the two icon sets in IMAGES, added on non-Mac platforms: a folder there
     * resolves to index 1 + 7 = 8, the folderwin path.
     */
    private static final int PIC_COUNT = 7;
    private static final String IMAGES[] = 
    {
	"/com/mathworks/resources/disk.gif",
	"/com/mathworks/resources/folder.gif",
	"/com/mathworks/resources/document.gif",
	"/com/mathworks/resources/m.gif",
	"/com/mathworks/resources/mat.gif",
	"/com/mathworks/resources/mex.gif",
	"/com/mathworks/resources/p.gif",
	"/com/mathworks/resources/diskwin.gif",
	"/com/mathworks/resources/folderwin.gif",
	"/com/mathworks/resources/documentwin.gif",
	"/com/mathworks/resources/mwin.gif",
	"/com/mathworks/resources/matwin.gif",
	"/com/mathworks/resources/mexwin.gif",
	"/com/mathworks/resources/pwin.gif"
    };

	/**
	 * Shared by every render; each getImageResource call overwrites its label and image path, so
	 * the returned object must not be kept across calls.
	 */
	private LabeledImageResource fWorkRsrc; 

    public CellFile(Table table) {
        super(table);
    }

	/**
	 * Values that are not File objects leave the cell unpainted.
	 */
	public void render(Graphics g, int row, int col, Rectangle bounds, Object value, Style style, boolean selected) {
		if (value instanceof File) {
			LabeledImageResource fImgRsrc = getImageResource((File)value);			
			super.render(g, row, col, bounds, fImgRsrc, style, selected);
		}   
	}

    private LabeledImageResource getImageResource(File value) {
		int picOffset = TableUtils.isMac() ? 0 : PIC_COUNT;
		if (fWorkRsrc == null) {
			fWorkRsrc = new LabeledImageResource("","");
		}
        fWorkRsrc.setLabel(value.getName());
        // This test must precede the plain directory test, which would otherwise catch a
        // parentless directory and give it the folder icon.
        if (value.getParent() == null && value.isDirectory()) {
            fWorkRsrc.setResourceName(IMAGES[DISK_PIC + picOffset]);
        } else if (value.isDirectory()) {
            fWorkRsrc.setResourceName(IMAGES[FOLDER_PIC + picOffset]);
        } else if (value.getName().endsWith(".m")) { 
            fWorkRsrc.setResourceName(IMAGES[M_PIC + picOffset]);
        } else if (value.getName().endsWith(".mat")) {
            fWorkRsrc.setResourceName(IMAGES[MAT_PIC + picOffset]);
        } else if (value.getName().endsWith(".mex")) {
            fWorkRsrc.setResourceName(IMAGES[MEX_PIC + picOffset]);
        } else if (value.getName().endsWith(".p")) {
            fWorkRsrc.setResourceName(IMAGES[P_PIC + picOffset]);
        } else {
            fWorkRsrc.setResourceName(IMAGES[DOC_PIC + picOffset]);
        }

        return fWorkRsrc;
    }
}
