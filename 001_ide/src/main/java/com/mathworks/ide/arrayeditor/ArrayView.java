/*
 * ArrayView is a table component that shows one variable held in a MatlabVariableData model, or a
 * status message when the variable cannot be shown. Both constructors put that model under the
 * table, and most accessors forward to it through getMVD. A data listener reacts when the model's
 * bounds change by resizing columns, resetting cell alignment and notifying ArrayView listeners.
 * Painting draws the table first, then either the status text or the italic factor string in the
 * top-left corner. Interests are registered with the model only between addNotify and
 * removeNotify.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.TableDataEvent;
import com.mathworks.mwt.table.TableDataListener;

import java.awt.AWTEventMulticaster;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Status values come from the model's getStatus; only STATUS_OK lets column sizing and alignment
 * run, and getStatusString returns null for STATUS_OK and STATUS_NOT_2D.
 */
public class ArrayView extends MWTable
{
    // status constants
    public static final int STATUS_INIT = 0;
    public static final int STATUS_OK =  1;
    public static final int STATUS_NONEXISTENT =  2;
    public static final int STATUS_UNSUPPORTED =  3;
    public static final int STATUS_TOO_LARGE  =  4;
    public static final int STATUS_OUT_OF_SCOPE =  5;
    public static final int STATUS_ERROR =  6;
    public static final int STATUS_EMPTY =  7;
    public static final int STATUS_NOT_2D =  8;
    public static final int STATUS_NO_VARIABLE =  9;

    // extra number of pixels for margin in top-left (status) corner of table
    private static final int STATUS_MARGIN = 4;     


    /**
     * Italic copy of the component font, used only to paint the factor; rebuilt on each setFont.
     */
    private Font fFactorFont;
    
    /**
     * Multicaster chain of ArrayView listeners, or null when none are registered.
     */
    private ActionListener  fArrayViewListener;

    public ArrayView(MLArrayRef initVarRef)
    {
        super(new MatlabVariableData(initVarRef));
        setupTable();
        // The field is set after setupTable, so a listener added during setup would be dropped
        // here.
        fArrayViewListener = null;
    }
    
    public ArrayView(String initVarName)
    {
        super(new MatlabVariableData(initVarName));
        setupTable();
        fArrayViewListener = null;
    }

    /**
     * Configures headers, selection, alignment and editing, and installs ArrayViewCellText for
     * String cells so edits are written back to the model. The data listener is added here, so
     * bounds changes are only handled once setup has run.
     */
    private void setupTable() 
    {
        ((Options)getColumnOptions()).setAutoLabel(2);    
        ((Options)getColumnOptions()).setResizable(true);
        ((Options)getRowOptions()).setAutoLabel(2);
        ((Options)getColumnOptions()).setHeaderSelectable(true);
        ((Options)getRowOptions()).setHeaderSelectable(true); 
        getSelectionOptions().setMode(2);
        getTableStyle().setHAlignment(2);
        getVScrollbarOptions().setOverlappingHeader(true);
        getHScrollbarOptions().setOverlappingHeader(true);
        getTableStyle().setEditable(true);
        setCursorType(0);
        registerCellType(String.class,new ArrayViewCellText(this));
        getData().addDataListener(new MyDataListener());
        // Builds fFactorFont from the font in place when the table is built.
        updateFactorFont();
    }
    
    public ArrayView()
    {
        // The cast picks the String constructor, since a bare null would match both constructors.
        this((String)null);
    }

    public int getType()
    {
        return getMVD().getType();
    }
    
    public int getFormat()
    {
        return getMVD().getFormat();
    }

    public int getVarWidth()
    {
       return getMVD().getVarWidth();    
    }
    
    public void setVarWidth(int width)
    {
        getMVD().setVarWidth(width,this);    
    }
    
    public int getVarHeight()
    {
       return getMVD().getVarHeight();    
    }
    
    public void setVarHeight(int height)
    {
        getMVD().setVarHeight(height,this);    
    }

    /**
     * After the model's format changes, column widths are recomputed from its string size.
     */
    public void setFormat(int format)
    {
        getMVD().setFormat(format);
        updateColumnWidths();
    }
    public int getStatus()
    {
         return getMVD().getStatus();
    }
    
    public void addArrayViewListener(ActionListener l) 
    {
        // AWTEventMulticaster returns l itself when no listener is registered yet, and chains
        // further listeners.
        fArrayViewListener = AWTEventMulticaster.add(fArrayViewListener, l);
    }
    
    public void removeArrayViewListener(ActionListener l) 
    {
        // Removing the last listener sets the field back to null, which dataBoundsChanged checks
        // before firing.
        fArrayViewListener = AWTEventMulticaster.remove(fArrayViewListener, l);
    }

    
    //
    // Return a (localized) string describing the status. This is
    // returned for status values that aren't STATUS_OK.
    //
    public String getStatusString()
    {
        int status = getStatus();
        String msg = null;
        
        switch(status) 
        {
            case  STATUS_INIT: 
                msg = ArrayViewUtils.getResource("status.Initializing");
                break;
            case  STATUS_NONEXISTENT: 
                msg = ArrayViewUtils.getResource("status.Nonexistent");
                break;
            case  STATUS_UNSUPPORTED: 
                msg = ArrayViewUtils.getResource("status.Unsupported");
                break;
            case  STATUS_TOO_LARGE: 
                // This message takes one argument, filled with the fixed number 10000.
                msg = ArrayViewUtils.getResource("status.TooLarge",Integer.toString(10000));
                break;
            case  STATUS_OUT_OF_SCOPE:
                msg = ArrayViewUtils.getResource("status.OutOfScope");
                break;
            case  STATUS_ERROR: 
                msg = ArrayViewUtils.getResource("status.Error");
                break;
            case STATUS_EMPTY: 
                msg =  ArrayViewUtils.getResource("status.Empty");
                break;
            case  STATUS_NO_VARIABLE: 
                msg = ArrayViewUtils.getResource("status.NoVariable");
                break;
            default:
                break;
        }
        
        return msg;
    }
    
    /**
     * The order matters: updateFactorFont reads getFont, so it must run after super.setFont has
     * stored the new font.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        updateFactorFont();
        updateColumnWidths();
    }
    
    private void updateFactorFont()
    {
        String family = getFont().getName();    
        int size = getFont().getSize();
    
        fFactorFont = new Font(family,Font.ITALIC,size);
    }

    /**
     * Does nothing unless the status is STATUS_OK. Example: with charWidth('3') = 7, a string size
     * of 10 and margins of 2 and 2, the default column width is 7*10+4 = 74 pixels. The width
     * comes from the table style's font, not from getFont, and is skipped when that font is null.
     */
    private void updateColumnWidths() {
        int status = getStatus();
        if (status == STATUS_OK) {
            int width = getMVD().getStringSize();
            int type = getMVD().getType();
            Insets margins = getTableStyle().getMargins();
            Font  font = getTableStyle().getFont();
            
            // set cell width to accommodate string width and margins
            if (font != null) {
                FontMetrics fm = getFontMetrics(font);
             
                int cellWidth = (fm.charWidth('3') * width) + margins.left + margins.right;
                getColumnOptions().setDefaultWidth(cellWidth);  
            
                // set the row header width accommodate width of the 
                // largest row number plus margins
                int rowHeaderWidth = (fm.charWidth('3') * 11) + margins.left + margins.right;
                getRowOptions().setHeaderWidth(rowHeaderWidth);
            }
            
            // The header and corner text count the characters of cell (0,0); for "hello" both read
            // "5 Characters".
            if (type == 4) {
                // for strings make the first column expandable and show the char count in the headers and cell
                String firstElemStr = getData().getDataAsText(0,0);
                String counterStr = null;
                if (firstElemStr != null) {
                    counterStr = new StringBuffer(Integer.toString(firstElemStr.length())).append(" Characters").toString();
                    setColumnHeaderData(0,counterStr);
                    setCellData(-1,0,counterStr);
                    setAutoExpandColumn(0);
                }
            } else if ( (type == 1) && (getMVD().getWidth() == 1) ) {
                // for single column numeric matrices set the column header to null and make the first column expandable
                setColumnHeaderData(0,null); 
                setAutoExpandColumn(0);
            } else {
                // otherwise set the column header to null, turn off column expansion
                // and reset the width of the previously expanded column
                setColumnHeaderData(0,null);
                // The old expand column is read before it is cleared, so its width can still be
                // reset afterwards.
                int expandColumn = getAutoExpandColumn();
                setAutoExpandColumn(-1);
                // Only an actual previous column, not -1 or -2, has its width reset.
                if(expandColumn != -2 && expandColumn != -1) {
                    setColumnWidth(expandColumn, -1);
                }
            }
            
            // layout scrollbars in case layout status has changed
            layoutScrollbars();  
        }
    }

    //
    // All below this point are passthroughs to MatlabVariableData
    //
      
    public String getVariableName()
    {
        return getMVD().getVariableName();   
    }
    
    public void setVariableName(String name)
    {
        getMVD().setVariableName(name);                        
    }
    
    public MLArrayRef getVariableRef()
    {
        return getMVD().getVariableRef();   
    }
    
    public void setVariableRef(MLArrayRef ref)
    {
        getMVD().setVariableRef(ref);                           
    }
    
    public String getStack()
    {
        return getMVD().getStack();    
    }
    
    public String getFactor()
    {
        return getMVD().getFactor();    
    }
    
    //
    // Interests are only registered while the view is attached
    // to a native peer.
    //
    public void addNotify()
    {
        super.addNotify();
        // Registration follows super.addNotify, so interests exist only while the native peer
        // does.
        getMVD().registerInterests();
    }
    
    public void removeNotify()
    {
        super.removeNotify();
        // Unregisters after the peer is released, so a view that leaves its container stops
        // receiving variable updates.
        getMVD().unregisterInterests();
    }
    
    //
    // Private grabber for MatlabVariableData
    //    
    private final MatlabVariableData getMVD()
    {
        // The cast holds because each constructor hands a MatlabVariableData to the superclass.
        return (MatlabVariableData)getData();
    }
        
    /**
     * Only bounds changes are acted on; plain value changes and row additions or removals are
     * ignored.
     */
    private class MyDataListener implements TableDataListener 
    {
        public void dataChanged(TableDataEvent e) 
        {
        }
     
        public void dataBoundsChanging(TableDataEvent e) 
        {
        
        }
        
        public void dataBoundsChanged(TableDataEvent e) 
        {   
            // Widths and alignment are recomputed only for STATUS_OK, but listeners below are
            // notified for every bounds change.
            if (getStatus() == STATUS_OK) {
                updateColumnWidths();
                
                // reset cell alignment to the type of data
                switch(getMVD().getType()) {
                    case  1: 
                    case  4: 
                          getTableStyle().setHAlignment(0);
                          break;
                    default:
                          getTableStyle().setHAlignment(2);
                          break;
                }
                
            }
            
            // notify anyone that the ArrayView has changed
            if (fArrayViewListener != null)
            {
                // Every registered listener receives the same ActionEvent, with this view as
                // source and "ArrayViewUpdated" as command.
                ActionEvent event = new ActionEvent(ArrayView.this,ActionEvent.ACTION_PERFORMED,"ArrayViewUpdated");
                fArrayViewListener.actionPerformed(event);
            }
            
        }
        
        public void rowsAdded(TableDataEvent e) 
        {
        }

        public void rowsRemoved(TableDataEvent e) 
        {
        }
    } 

    public void paint(Graphics g)
    {
        // paint the table, then fill the viewport with the status
        // string when there is no data to show
         
        super.paint(g);
        
        int width = getData().getWidth();
        int height = getData().getHeight();
        
        
        // a missing or out of scope variable
        // must not keep a selection
        int status = getStatus();
        
        // Runs on every repaint, so a selection left behind when the variable disappears or leaves
        // scope is cleared the next time the view paints.
        if ((status == STATUS_NONEXISTENT) || (status == STATUS_OUT_OF_SCOPE)) 
        {
          if (getSelectedRows().length != 0) 
          {
                deselectAll();
          }
        }
        
       // Status text replaces the table only when the status is not OK and the data has no rows
       // and no columns.
       if (status != STATUS_OK && width == 0 && height == 0) 
        {
            Font font = getFont();
            FontMetrics fm = getFontMetrics(font);
            Insets insets = getInsets();
            int x = insets.left + STATUS_MARGIN;
            // drawString places text at its baseline, so the maximum ascent is added to keep the
            // top of the text STATUS_MARGIN pixels below the insets.
            int y = insets.top + STATUS_MARGIN + fm.getMaxAscent();

            g.setColor(getForeground());
            g.setFont(font);        
            String statusString = getStatusString();
            if (statusString != null) {
                g.drawString(statusString, x, y);
            }
            
            // The early return means the factor is never painted while a status message is shown.
            return;
        }  
        
        String factor = getFactor();
        
        // paint the factor name in italics
        if ( (factor != null) && (factor.length() > 0) ) {
            FontMetrics fm = getFontMetrics(fFactorFont);
            Insets insets = getInsets();
            int rowHeaderHeight = getColumnOptions().getHeaderHeight();
            int rowHeaderWidth = getRowOptions().getHeaderWidth();
            int fontHeight = fm.getHeight();
            int factorWidth = fm.stringWidth(factor);
            int descent = fm.getAscent();
        
            // Centers the factor over the row header width; with a header 80 wide and text 40
            // wide, x is insets.left + 20.
            int x = insets.left + (rowHeaderWidth-factorWidth)/2;
            // Centers vertically in the column header height, then adds the ascent held in descent
            // to turn the top of the text into a baseline.
            int y = insets.top + (rowHeaderHeight-fontHeight)/2 + descent;

            g.setColor(getForeground());
            g.setFont(fFactorFont);        
            g.drawString(factor, x, y);
        }
    }
}
