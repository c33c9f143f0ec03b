/*
 * Draws a cell whose value is an image resource, placing the image and, for labeled resources, its
 * label side by side inside the cell margins according to the style's alignment. render asks
 * getImageLocation to write both positions into two reused Point fields, then paints the image, an
 * optional custom highlight and the text. Editing works on the label: getFieldBounds moves the
 * text field past the image, getInitialValue seeds it with the label, and commitEdit writes the
 * field text back into the same resource object. getPreferredCellSize adds the image and label
 * size to the base size.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class CellImageResource extends CellText {
    public CellImageResource(Table table) {
        super(table);
    }

    /* markers for the image position and the text baseline position */
    private Point fImgPoint = new Point();
    /**
     * Scratch points overwritten on each render; fTxtPoint.y is the text baseline, not its top.
     */
    private Point fTxtPoint = new Point();

    /**
     * Values that are not MWImageResource draw nothing; an unlabeled resource draws only its
     * image.
     */
    public void render(Graphics g, int i, int j, Rectangle bounds, Object value, Style style, boolean selected) {
        if (value instanceof MWImageResource) {
            Image image = ((MWImageResource)value).getImage(getTable());
            String stringData = null;
            boolean isCurrentTable = isTableActive();
	
            if (value instanceof LabeledImageResource) {
                String curLabel = ((LabeledImageResource)value).getLabel();
                stringData = CellText.displayString( curLabel );
            }

            g.setFont(style.getFont());
            getImageLocation(bounds, image, stringData, g.getFontMetrics(), style, fImgPoint, fTxtPoint);

            // A null image is skipped here and counts as zero width and height in the layout.
            if (image != null) {
                g.drawImage(image, fImgPoint.x, fImgPoint.y, getTable());
            }

            if (stringData != null) {

                // Highlight box spans the text width plus one pixel per side, from max ascent
                // above the baseline to max descent below it: baseline 20, ascent 10, descent 3
                // gives y 9 and height 15.
                if (selected && style.getCustomHilite()) {
                    FontMetrics fm = g.getFontMetrics();
                    int width = fm.stringWidth(stringData);
                    int y = fTxtPoint.y - fm.getMaxAscent();
                    int height = fm.getMaxAscent() + fm.getMaxDescent();
                    g.setColor(Decorations.getColor(Decorations.SELECTION,
                                                    isCurrentTable));
                    g.fillRect(fTxtPoint.x - 1, y - 1, width + 2, height + 2);
                }
		
                // Selected text gets the selection color only when the appearance is not 0;
                // otherwise the style foreground is kept.
                if (selected && PlatformInfo.getAppearance() != 0) {
                    g.setColor(Decorations.getColor(Decorations.SELECTED_TEXT,
                                                    isCurrentTable));
                } else {
                    g.setColor(style.getForeground());
                }

                g.drawString(stringData, fTxtPoint.x, fTxtPoint.y);
            }
        }
    }

    /** returns the bounds of the text field, shifted right past
     * the left margin and the image
     */
    protected Rectangle getFieldBounds(int row, int col) {
	Rectangle fBounds = super.getFieldBounds(row, col);

	Object data = getTable().getData().getData(row, col);
	Style style = getTable().getCellStyle(row, col);
	// Field shift is the left margin plus the image width: margin 2 and a 16-pixel image move the
	// field 18 pixels right and narrow it by 18.
	int labelOffset = style.getMargins().left;

	if (data instanceof LabeledImageResource) {
	    Image image = ((LabeledImageResource)data).getImage(getTable());
	    if (image != null) { 
		labelOffset += image.getWidth(getTable());
	    }
	}
	fBounds.x += labelOffset;
	fBounds.width -= labelOffset;

	return fBounds;
    }

    protected String getInitialValue(int r, int c) {
	Object data = getTable().getCellData(r, c);
	String txt = "";
	if ( data instanceof LabeledImageResource ) {
	    txt = ((LabeledImageResource)data).getLabel();
	}
	return txt;
    }

    /**
     * The existing resource is relabeled in place rather than copied, then committed; without a
     * field or a labeled resource the base commit runs.
     */
    public void commitEdit(int r, int c) {
	MWTextComponent field = getField(); 
	Object data = getTable().getCellData(r, c);
	if ( field != null && data instanceof LabeledImageResource ) {
	    LabeledImageResource img = ((LabeledImageResource)data);
	    img.setLabel( field.getText() );
	    commitEdit(r, c, img);
	} else {
	    super.commitEdit(r, c);
	}
    }

    /**
     * A null Dimension is ignored; otherwise the image and label size are added to whatever the
     * base size put in d. Height grows by the taller of the image and one font line.
     */
    protected void getPreferredCellSize(int r, int c, Dimension d) {
	if (d != null) {
	    super.getPreferredCellSize(r, c, d);
	    Object data = getTable().getCellData(r, c);
	    if ( data instanceof LabeledImageResource ) {
		Image image = ((LabeledImageResource)data).getImage();
		int imgWidth = 0;
		int imgHeight = 0;
		if (image != null) { 
		    imgWidth = image.getWidth(getTable());
		    imgHeight = image.getHeight(getTable());
		}

		Font font = getTable().getCellStyle(r, c).getFont();
		if (font != null) {
		    FontMetrics fm = getTable().getFontMetrics(font);
		    if (fm.getHeight() > imgHeight) {
			imgHeight = fm.getHeight();
		    }
		    imgWidth += fm.stringWidth("3")/2 + 
			fm.stringWidth(((LabeledImageResource)data).getLabel());
		}
		d.width += imgWidth;
		d.height += imgHeight;
	    }
	}
    }

    /**
     * Results are written into iPoint and tPoint. The gap between image and text is half the width
     * of the digit "3".
     */
    private void getImageLocation(Rectangle bounds, Image icon, String txt, 
				  FontMetrics fm, Style style,
				  Point iPoint, Point tPoint) {

	// get margins
	Insets margins = style.getMargins();

	// add in the extra padding between the figure and the text
	int gap = fm.stringWidth("3")/2;

	int iWidth  = (icon != null) ? icon.getWidth(getTable()) : 0;
	int tWidth  = (txt != null) ? fm.stringWidth(txt) : 0;

	int iHeight = (icon != null) ? icon.getHeight(getTable()) : 0;
	int tHeight =  (txt != null) ? fm.getMaxAscent() + fm.getMaxDescent() : 0;

	// temp computation variables
	// the width of the cell minus the padding
	int rWidth = bounds.width - margins.left - margins.right;
	int delta = iWidth + tWidth;
    
	// The gap counts only when an image and non-empty text are both present: icon 16, text 40, gap
	// 3 give delta 59.
	if (icon != null && txt != null && !txt.equals("")) {
	    delta += gap;
	}
    
	// determine x coordinate of the image ...
	switch (style.getHAlignment()) {
	// Centering example: cell x 0, width 100, margins 2 and 2 give rWidth 96; with delta 59 the
	// image x is 2 + 37/2 = 20. Unknown alignments leave x as the previous call set it.
	case 0:
	    iPoint.x = bounds.x + margins.left;
	    break;
	case 1:
	    iPoint.x = bounds.x + margins.left + (rWidth - delta)/2;
	    break;
	case 2:
	    iPoint.x = bounds.x + bounds.width - margins.right - delta;
	    break;
	default:
	    break;
	}

	// the text starts after the image and the gap
	tPoint.x = iPoint.x;
	// With no image, the text starts where the image would have.
	if (icon != null) {
	    tPoint.x += iWidth + gap;
	}

	// the height of the cell minus the padding
	int rHeight =  bounds.height - margins.top - margins.bottom;
    
	// determine y coordinate of the image and the text baseline ...
	switch (style.getVAlignment()) {
	// Image and text block are placed independently: top aligns both at the margin, centering
	// splits the spare height for each, and bottom sets the baseline max descent above the bottom
	// margin.
	case 0:
	    iPoint.y = bounds.y + margins.top;
	    tPoint.y = bounds.y + margins.top + fm.getMaxAscent();

	    break;
	case 1:
	    iPoint.y = bounds.y + margins.top + (rHeight - iHeight)/2;
	    tPoint.y = bounds.y + margins.top + (rHeight - tHeight)/2 + fm.getMaxAscent();
	    break;
	case 2:
	    iPoint.y = bounds.y + bounds.height - margins.bottom - iHeight;
	    tPoint.y = bounds.y + bounds.height - margins.bottom - fm.getMaxDescent();
	    break;
	default:
	    break;
	}
    }
}
