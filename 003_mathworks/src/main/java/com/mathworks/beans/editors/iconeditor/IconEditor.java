/*
 * Builds an icon-editing panel with a tool palette on the west, a white 32x32 preview canvas on
 * the east, the drawing area in the center and a toolbar with two image buttons on top. The area
 * is given the palette and preview when it is made, and the palette is given the area afterwards,
 * so tool choices can reach it. Toolbar clicks go through a command center to doCommand. When a
 * frame is supplied, the panel registers itself with the window registry and unregisters when the
 * window closes.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;

import java.awt.BorderLayout;
import java.awt.Color;

public class IconEditor extends MWPanel 
    implements MWWindowOwner, MWCommandTarget
{
    private static final int MARGIN = 8;
    private static final String MWT_RES = "/com/mathworks/mwt/resources/";
    private static final String IMG_RES = "/com/mathworks/ide/imageeditor/resources/";
    private static final String MY_NAME = "Icon Editor";
    private MWFrame         fFrame;         
    private MWCommandCenter fCommandCenter;     
    private MWToolbar       fToolbar;
    private ToolPalette     fPalette;

    private IconEditorArea  fArea;
    private MWImageCanvas   fPreview;

    /**
     * The frame may be null, as the no-argument constructor passes. The panel is then never
     * registered, and closeWindow skips hiding and disposal.
     */
    public IconEditor(MWFrame frame) {
	super();
	fFrame = frame;
	fCommandCenter = new MWCommandCenter(this);

	setLayout(new BorderLayout());
	setOpaque(false);

	fPalette = new ToolPalette();
	add(fPalette, BorderLayout.WEST);

	BevelPanel p;
	p = new BevelPanel();
	p.setLayout(new PaletteLayout(2, 6, 8));
	fPreview = new MWImageCanvas(32, 32);
	fPreview.setOpaque(true);
	fPreview.setBackground(Color.white);
	p.add(fPreview, "Flowed");
	add(p, BorderLayout.EAST);

	// The palette must exist before the area, and the area before setArea. Until setArea runs,
	// tool selections in the palette are not passed to any area.
	fArea = new IconEditorArea(fPalette, fPreview);
	add(fArea, BorderLayout.CENTER);
	fPalette.setArea(fArea);

	fToolbar = new MWToolbar();
	// -101 is the "new" command, -104 the "save" command
	fToolbar.addImageButton(MWT_RES + "new.gif", 
				-101, fCommandCenter);
	fToolbar.addImageButton(MWT_RES + "save.gif", 
				-104, fCommandCenter);
	add(fToolbar, BorderLayout.NORTH);

	if (fFrame != null) {
	    WindowRegistry win = WindowRegistry.getRegistry();
	    win.register(this);
	}
    }

    public IconEditor() {
	this(null);
    }

    /**
     * Called by the command center for toolbar buttons. Code -103 closes the window, and any other
     * unmatched code is only printed.
     */
    public void doCommand(int command) {
	switch(command) {
	case -101:
	    System.out.println("New!");
	    break;
	case -104:
	    System.out.println("Save!");
	    break;
	case -103:
	    closeWindow();
	    break;
	default:
	    System.out.println("Unknown command: " + command);
	    break;
	}
    }

    /**
     * Returns 0 once ensureSaved allows the close, whether or not a frame exists, and 1 otherwise.
     * The panel leaves the registry before its frame is hidden and disposed.
     */
    public int closeWindow() {
	if (ensureSaved()) {
	    if (fFrame != null) {
		WindowRegistry win = WindowRegistry.getRegistry();
		win.unregister(this);
		fFrame.setVisible(false);
		fFrame.dispose();
	    }
	    return 0;
	}
	return 1;
    }


    public void setActive(boolean active) {
    }

    private boolean ensureSaved() {
	return true;
    }

    public String getShortName() {
	return MY_NAME;
    }

    public String getLongName() {
	return MY_NAME;
    }    

    /**
     * Standalone launch that puts the editor in its own frame, with an activation listener. Any
     * Throwable during setup is printed rather than propagated.
     */
    public static void main(String args[]) {
	try {
	    MWFrame frame = new MWFrame(MY_NAME);
	    IconEditor ed = new IconEditor(frame);
	    frame.add(ed, BorderLayout.CENTER);
	    frame.addWindowListener(new MWWindowActivater(ed));
	    frame.pack();
	    frame.setVisible(true);
	} catch(Throwable t) {
	    t.printStackTrace();
	}
    }
}
