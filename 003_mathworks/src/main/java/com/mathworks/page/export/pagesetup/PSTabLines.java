/*
 * Builds a page-setup tab for choosing black-and-white or colour lines, with an empty canvas on
 * the east side and, on the west, a labelled groupbox holding two checkboxes in a grid-bag panel.
 * updateGUI checks a box according to the dialog's "DriverColor" option and passes the colour flag
 * to the shared PSSizer. updateOptions writes 1 or 0 back to that option, and itemStateChanged
 * keeps the sizer in step while the user clicks. A nested list box with fixed-row sizing and its
 * own add helpers is also declared here.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

public
class PSTabLines extends PSPanel implements ItemListener
{


/**
 * List box whose preferred height fits a fixed number of rows and whose preferred width is fixed
 * at 200.
 */
private static class ShortListbox extends MWListbox
{

    ShortListbox(PSTabLines tab, int rows)
        {
        super();
        owner = tab;
        fRows = rows;
        }

    ShortListbox(PSTabLines tab)
        {
        this(tab, 4);
        }

    public Dimension getPreferredSize()
        {
            Dimension size = super.getPreferredSize();

            Insets ins = getInsets();
            int h = getRowOptions().getDefaultHeight();
            // Height is the row count times the default row height plus the top and bottom insets;
            // for example, 4 rows of 16 with insets of 2 and 2 gives 68.
            size.height  = fRows * h + ins.top + ins.bottom;
            size.width = 200;

            return size;
        }
    
    public void clearSelection()
        {
            // Remembers the current mode so that it can be restored after the reset.
            int option = getSelectionOptions().getMode();
            // switching the selection mode off and back drops the current selection
            getSelectionOptions().setMode(0);
            getSelectionOptions().setMode(option);
            invalidate();
            repaint();
        }

	public void oldaddItem(Object s)
		{
		    // -1 asks addItem to append after the last row.
		    addItem(s, -1);
		}

	public void addItem(Object s, int index)
		{
		    // -1 is replaced by the current row count so that the row is appended; any other index
		    // inserts a new row at that position and shifts the rest down.
		    if (index == -1)
			index = getData().getHeight();
		    getData().addRows(index, 1);
		    getData().setData(index, 0, s);
		}

    public void addItem(String s[])
		{
		    boolean match;
		    // Adds each string that does not equal an existing item; every input string is
		    // compared against every current item.
		    for (int i=0; i<s.length; i++)
			{
			    match = false;
			    for (int j=0; j<getItemCount(); j++)
				{
                    if (getItem(j).equals(s[i]))
                        match = true;
				}
			    if (!match)
				{
				    super.addItem(s[i]);
				}
			}
		}
		
    private int fRows;
    
    private PSTabLines owner;
}

private MWExclusiveGroup   fLinesGroup   = new MWExclusiveGroup();;


/**
 * fButBW and fButColor share fLinesGroup; getLineColorMode reads only fButColor.
 */
private MWCheckbox fButBW =
    new MWCheckbox(
		   PageSetupDialog.fRsrc.getString("checkbox.fButBW"),
		   false,
		   fLinesGroup);



private MWCheckbox fButColor =
    new MWCheckbox(
		   PageSetupDialog.fRsrc.getString("checkbox.fButColor"),
		   false,
		   fLinesGroup);

private MWCheckbox fButBWStyles;

private PSSizer fSizer;

private MWCanvas fGhost;




protected PSTabLines(PSSizer sizer)
	{
	super();


	fSizer = sizer;

	setLayout(new BorderLayout());

	// Empty 160x220 canvas on the east side, sized like the one in the axes tab.
	fGhost = new MWCanvas();
	fGhost.setPreferredSize(new Dimension(160, 220));
	add(fGhost, BorderLayout.EAST);

	MWPanel panel = new MWPanel();
	add(panel, BorderLayout.WEST);
	panel.setInsets(new Insets(10, 4, 4, 4));

	panel.setLayout(new GridBagLayout());

	MWGroupbox linesGroupbox = new MWGroupbox(PageSetupDialog.fRsrc.getString("groupbox.gbLines"));
	linesGroupbox.setLayout(new BorderLayout());

	MWPanel mw = new MWPanel(new VertFlowLayout(1,
                                        5, 15));

	mw.add(new MWLabel(PageSetupDialog.fRsrc.getString("label.linesInfo")));

    mw.add(fButBW);
	mw.add(fButColor);

    fButBW.setName("BWLinesButton");
    fButColor.setName("ColorLinesButton");


	fButBW.addItemListener(this);
	fButColor.addItemListener(this);


	linesGroupbox.add(mw, BorderLayout.CENTER);

	panel.add(linesGroupbox);
	
	} // end of constructor PSTabLines


/* ************************************************************************* */

public void
updateGUI(PageSetupDialog dialog)
{

Hashtable options = dialog.getOptions();

double colorMode;

// DriverColor must be a Double; a value above 0.5 counts as colour.
colorMode = ((Double) options.get("DriverColor")).doubleValue();


// Only the matching box is set true; the other box is not explicitly cleared.
if (colorMode > 0.5)
  {
  fButColor.setState(true);
  fSizer.setColor( true );
  }
else
  {
  fButBW.setState(true);
  fSizer.setColor( false );
  }

}


/* ************************************************************************* */


public void
updateOptions(PageSetupDialog dialog)
{

Hashtable options = dialog.getOptions();

double colorMode;

colorMode = getLineColorMode();

// Stored as 1.0 or 0.0, which updateGUI's 0.5 threshold reads back unchanged.
options.put("DriverColor", new Double(colorMode));
        
}


/* ************************************************************************* */

public void
itemStateChanged(ItemEvent ev)
{

Object source = ev.getSource();

// Either box re-derives the flag from fButColor, so checking the black-and-white box passes false
// to the sizer.
if ((source == fButColor) || (source == fButBW))
  {
  fSizer.setColor( fButColor.getState() );
  fSizer.repaint();
  }
        
}


/* ************************************************************************* */

int
getLineColorMode()
{
        
// Returns 1 for colour and 0 otherwise, so with neither box checked the result is 0 (black and
// white).
if (fButColor.getState())
    {
    return 1;
    }
else
    {
    return 0;
    }

}

}
