/*
 * Builds a page-setup tab for axes-limit, UI-control printing, background and renderer settings,
 * with an empty canvas on the east side and the controls stacked in a panel on the west. updateGUI
 * copies the dialog's option table into the controls and pushes the print-UI and white-background
 * flags to the shared PSSizer. updateOptions writes the control states back into the same table.
 * Between those two calls, itemStateChanged keeps the sizer in step with the controls and
 * background checkboxes and repaints it, so the preview follows clicks before the options are
 * saved.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

public
class PSTabAxis extends PSPanel implements ItemListener
{

/**
 * Loaded once when the class initializes, so a missing bundle makes the class fail to load rather
 * than failing later in the constructor.
 */
private static ResourceBundle fRsrc = ResourceBundle.getBundle("com.mathworks.page.export.pagesetup.resources.RES_PageSetupDialog");

/**
 * Display labels in RENDERER_ index order, which must also match CODE_RENDERER, because the
 * selected index of the choice is used directly as an index into CODE_RENDERER.
 */
private static final String[] STR_RENDERER =
    {fRsrc.getString("renderer.default"), fRsrc.getString("renderer.painters"), 
     fRsrc.getString("renderer.zbuffer"), fRsrc.getString("renderer.opengl")};

/**
 * Values written to the "Renderer" option; entry i pairs with item i added to fRenderer.
 */
private static final String[] CODE_RENDERER =
    {"auto", "painters", "zbuffer", "opengl"};

/**
 * Item positions in fRenderer; the addItem calls in the constructor must follow this order.
 */
private static final int RENDERER_AUTO = 0;
private static final int RENDERER_PAINTERS = 1;
private static final int RENDERER_ZBUFFER = 2;
private static final int RENDERER_OPENGL = 3;

private MWCheckbox   fFreezeAxesLimits;
private MWCheckbox   fRecalcAxesLimits;
private MWCheckbox   fControls;
private MWCheckbox   fBGWhite;
private MWCheckbox   fBGNormal;
private MWChoice     fRenderer;

/**
 * Preview sizer supplied by the caller; this tab only sets its print-UI and white-background flags
 * and repaints it.
 */
private PSSizer  fSizer;
/**
 * Empty canvas that reserves a 160x220 area on the east side of the tab.
 */
private MWCanvas fGhost;


/* ************************************************************************* */

protected
PSTabAxis(PSSizer sizer)
{

super();


fSizer = sizer;

setLayout(new BorderLayout());

fGhost = new MWCanvas();
fGhost.setPreferredSize(new Dimension(160, 220));
add(fGhost, BorderLayout.EAST);

MWPanel panel = new MWPanel();
add(panel, BorderLayout.WEST);
panel.setInsets(new Insets(10, 4, 4, 4));

VertFlowLayout layout = new VertFlowLayout(4);
layout.setMaximizeHorizontally(true);
panel.setLayout(layout);


/* --------------------------- */

VertFlowLayout layoutG = new VertFlowLayout();
// The recalc and freeze checkboxes share this group; freezeAxisTicks reads only the freeze box.
MWExclusiveGroup axesGroup  = new MWExclusiveGroup();
MWGroupbox pAxesGroupbox = new MWGroupbox(
                            PageSetupDialog.fRsrc.getString("groupbox.axisGroup"),
                            0);
pAxesGroupbox.setLayout(layoutG);


fRecalcAxesLimits = new MWCheckbox(
                            PageSetupDialog.fRsrc.getString("checkbox.recalcAxesLimits"),
                            false,
                            axesGroup
                            );
pAxesGroupbox.add(fRecalcAxesLimits);


fFreezeAxesLimits = new MWCheckbox(
                            PageSetupDialog.fRsrc.getString("checkbox.freezeAxesLimits"),
                            false,
                            axesGroup
                            );
pAxesGroupbox.add(fFreezeAxesLimits);

/* --------------------------- */


MWGroupbox qGroupbox = new MWGroupbox(
                            PageSetupDialog.fRsrc.getString("groupbox.figControls"),
                            0);
qGroupbox.setLayout(layoutG);

fControls = new MWCheckbox(
                            PageSetupDialog.fRsrc.getString("checkbox.fControls"),
                            false);
fControls.setEnabled(true);
qGroupbox.add(fControls);

/* --------------------------- */

MWExclusiveGroup bgGroup  = new MWExclusiveGroup();
MWGroupbox bgGroupbox = new MWGroupbox(
                            PageSetupDialog.fRsrc.getString("groupbox.figBGGroup"),
                            0);
bgGroupbox.setLayout(layoutG);

fBGWhite = new MWCheckbox(
                            PageSetupDialog.fRsrc.getString("checkbox.fBGWhite"),
                            false,
                            bgGroup
                            );
bgGroupbox.add(fBGWhite);

fBGNormal = new MWCheckbox(
                            PageSetupDialog.fRsrc.getString("checkbox.fBGNormal"),
                            false,
                            bgGroup
                            );
bgGroupbox.add(fBGNormal);

/* --------------------------- */

MWGroupbox rGroupbox = new MWGroupbox(
                            PageSetupDialog.fRsrc.getString("groupbox.figRenderer"),
                            0);
rGroupbox.setLayout(layoutG);

fRenderer = new MWChoice();
fRenderer.setFont(new Font("Dialog", Font.PLAIN, 10));
// Items are added in RENDERER_ order so that getSelectedIndex maps straight to CODE_RENDERER.
fRenderer.addItem(STR_RENDERER[RENDERER_AUTO]);
fRenderer.addItem(STR_RENDERER[RENDERER_PAINTERS]);
fRenderer.addItem(STR_RENDERER[RENDERER_ZBUFFER]);
fRenderer.addItem(STR_RENDERER[RENDERER_OPENGL]);
fRenderer.setEnabled(true);
rGroupbox.add(fRenderer);

/* --------------------------- */

panel.add(pAxesGroupbox);
panel.add(qGroupbox);
panel.add(bgGroupbox);
panel.add(rGroupbox);


// Only the background and print-UI boxes are listened to, so renderer and axes-limit changes reach
// the options only through updateOptions and never repaint the sizer.
fBGWhite.addItemListener(this);
fBGNormal.addItemListener(this);
fControls.addItemListener(this);

    
// Names stay fixed whatever the localized labels are.
rGroupbox.setName("AxesRenderer");
fBGWhite.setName("AxesWhiteButton");
fBGNormal.setName("AxesScreenBGButton");
qGroupbox.setName("AxesPrintUIButtons");
fRecalcAxesLimits.setName("AxesRecalcButton");
fFreezeAxesLimits.setName("AxesFreezeButton");
        
}


/* ************************************************************************* */

public void
updateGUI(PageSetupDialog dialog)
{

// Expects "Renderer", "PrintUI", "AxesFreezeTicks" and "InvertHardCopy" in the table; a missing
// key or a value of the wrong type fails in the cast or dereference below.
Hashtable options = dialog.getOptions();

/* ---------------------------------------- */

String renderer;
renderer = (String) options.get("Renderer");
// Only the first character is tested: "painters" selects index 1, "opengl" index 3, and "auto" or
// any unrecognised value falls back to index 0. The string must not be empty.
if (renderer.charAt(0) == 'z')
    fRenderer.select(RENDERER_ZBUFFER);
else if (renderer.charAt(0) == 'p')
    fRenderer.select(RENDERER_PAINTERS);
else if (renderer.charAt(0) == 'o')
    fRenderer.select(RENDERER_OPENGL);
else
    fRenderer.select(RENDERER_AUTO);



boolean printBUTTONS;
// The numeric flag counts as on above 0.5, so the stored 1.0 gives true and 0.0 gives false.
printBUTTONS =
    ( ((Double) options.get("PrintUI")).doubleValue() > 0.5 );

fControls.setState( printBUTTONS );
// The sizer is set here as well as the checkbox, so the preview matches the loaded options.
fSizer.setPrintUI( printBUTTONS );



boolean freezeTicks;
boolean fixLimits;
// Only AxesFreezeTicks is read; fixLimits copies it, so the test below depends on freezeTicks
// alone.
freezeTicks =
    (((Double)options.get("AxesFreezeTicks")).doubleValue() > 0.5);
fixLimits   = freezeTicks;

// True checks the freeze box and false checks the recalc box; the other box is not explicitly set
// to false here.
if (freezeTicks || fixLimits)
    fFreezeAxesLimits.setState( true );
else
    fRecalcAxesLimits.setState( true );



String invert;
invert = (String) options.get("InvertHardCopy");
// Any letter case of "on" selects the white background; every other value, including "off",
// selects the normal background.
if (invert.equalsIgnoreCase("on"))
  {
  fBGWhite.setState(true);
  fSizer.setForceWhiteBackground( true );
  }
else
  {
  fBGNormal.setState(true);
  fSizer.setForceWhiteBackground( false );
  }
        
}


/* ************************************************************************* */


public void
updateOptions(PageSetupDialog dialog)
{

Hashtable options = dialog.getOptions();

boolean freezeTicks;

// One freeze state goes to both AxesFreezeTicks and AxesFreezeLimits, as 1.0 or 0.0, which is the
// numeric form updateGUI reads back.
freezeTicks = freezeAxisTicks();
Double freezeValue = new Double(freezeTicks?1:0);
options.put("AxesFreezeTicks", freezeValue);
options.put("AxesFreezeLimits", freezeValue);


boolean printButtons = printUIControls();
// Stored as 1.0 or 0.0 to suit the > 0.5 test in updateGUI.
options.put("PrintUI", new Double(printButtons?1:0));


String renderer = getRenderMethod();
options.put("Renderer", renderer);


// Stored as "on" or "off", which updateGUI maps back with a case-insensitive comparison.
String invert = "off";
if ( forceWhiteBackground() )
  {
  invert = "on";
  }
options.put("InvertHardCopy", invert);
        
}


/* ************************************************************************* */

String
getRenderMethod()
{

int index;
// The index is used directly, so index 2 gives "zbuffer"; an item must be selected, and updateGUI
// always selects one.
index = fRenderer.getSelectedIndex();

return CODE_RENDERER[ index ];
        
}


/* ************************************************************************* */

boolean
printUIControls()
{
        
return fControls.getState();
        
}


/* ************************************************************************* */

boolean
freezeAxisTicks()
{

return fFreezeAxesLimits.getState();
        
}


/* ************************************************************************* */

boolean
forceWhiteBackground()
{

return fBGWhite.getState();
        
}


/* ************************************************************************* */

public void
itemStateChanged(ItemEvent ev)
{

// fControls updates the print-UI flag, and either background box re-reads the white flag from
// fBGWhite alone; every event repaints the sizer, even one that matches neither branch.
Object source = ev.getSource();

if (source == fControls)
  fSizer.setPrintUI( fControls.getState() );
else if ((source == fBGWhite) || (source == fBGNormal))
  fSizer.setForceWhiteBackground( fBGWhite.getState() );

fSizer.repaint();
        
}


/* ************************************************************************* */

} // end of class
