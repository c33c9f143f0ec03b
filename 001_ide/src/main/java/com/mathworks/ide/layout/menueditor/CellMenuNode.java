/*
 * Renders and edits MenuNode values in a menu editor table cell. Rendering swaps the node for its
 * tree data from MenuEditorUtils before delegating, and editing reads and writes the node's tag
 * for type 2 or its label for type 1, using an empty string for other types or null values.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.mwt.table.Cell;
import com.mathworks.mwt.table.CellImageResource;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.Graphics;
import java.awt.Rectangle;

class CellMenuNode extends CellImageResource
{
	public CellMenuNode(Table table)
	{	super(table);
	}
 
	public void render(Graphics g, int row, int col, Rectangle rect, Object v, Style style, boolean isSelected)
	{	if (v instanceof MenuNode)
		{	Object o = MenuEditorUtils.getTreeData((MenuNode)v);
			super.render(g, row, col, rect, o, style, isSelected);
		}
	}
	
	protected Rectangle getFieldBounds(int row, int col)
	{	Rectangle r = super.getFieldBounds(row, col);
		
		// Subtract for indentation
		int indent = super.getTable().getCellStyle(row, col).getMargins().left + 16;
		r.x += indent; 		
		r.width -= indent;
		
		return r;
	}
 
	protected String getInitialValue(int row, int col)
	{	String txt = "";
		Object o = super.getTable().getData().getData(row, col);
		if (o instanceof MenuNode)
		{	MenuNode mn = (MenuNode)o;
			switch (mn.getType())
			{	case 2:
				{	txt = mn.getTag();
					if (txt == null)
					{	txt = "";
					}
					break;
				}
				case 1:
				{	txt = mn.getLabel();
					if (txt == null)
					{	txt = "";
					}
					break;
				}
			}
		}
		return txt;
	}
	
	public void commitEdit(int row, int col)
	{	MWTextComponent field = super.getField();
		if (field != null)
		{	Object o = super.getTable().getData().getData(row, col);
			if (o instanceof MenuNode)
			{	MenuNode mn = (MenuNode)o;
				switch (mn.getType())
				{	case 2:
					{	mn.setTag(field.getText());
						break;
					}
					case 1:
					{	mn.setLabel(field.getText());
						break;
					}
				}
			}
		}
		// cancelEdit runs after the value is stored to close the field, then the table is told the
		// cell changed; with no field or a non-MenuNode value nothing is stored, but the field
		// still closes and the event still fires.
		super.cancelEdit(row, col);
		super.getTable().fireValueChangedEvent(row, col);		
	}	
}
