/*
 * Edits ArrayView cells as text, passing the new text to the variable model only when it differs
 * from the value shown before the edit.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.text.MWTextComponent;

class ArrayViewCellText extends CellText
{
    ArrayViewCellText(Table t) 
    {
        super(t);
    }

    public void commitEdit(int row, int column)
    {
        String originalStringValue = (String)this.getTable().getCellData(row,column);
        String updatedStringValue = ((MWTextComponent)this.getField()).getText();
        MatlabVariableData data = (MatlabVariableData)this.getTable().getData();
        
        // A value typed back unchanged causes no model write and no value-changed event.
        boolean fireEvent = !updatedStringValue.equals(originalStringValue);
        
        if(fireEvent && this.getField() != null) {
            data.setData(row,column,((MWTextComponent)this.getField()).getText(),
                                                        (ArrayView)this.getTable());
        }
        // The editor is closed whether or not anything changed.
        cancelEdit(row, column);
        // The event is fired after the editor closes and carries the value from before the edit.
        if (fireEvent)
            this.getTable().fireValueChangedEvent(row, column, originalStringValue);
    }
}
