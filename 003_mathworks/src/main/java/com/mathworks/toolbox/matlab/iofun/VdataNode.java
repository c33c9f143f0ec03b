/*
 * Holds one Vdata's name, row count and field names, plus the choices last made in its VdataImport
 * pane. storeImportSettings copies the pane's text, selections, variable name and meta flag in;
 * restoreImportSettings writes them back. The count starts as all rows and the first record starts
 * null, so a first restore leaves the pane's first-record text as it is.
 */
package com.mathworks.toolbox.matlab.iofun;

class VdataNode extends abstractHDFNode
{
    String[] fieldnames;
    String firstRecord, numRecords;
    int[] selectedFields;
    String mlVarName;
    boolean isMetaData;
    int numRows;
 
    public VdataNode( String name, String varName, int type, int numRows, String[] fieldnames) 
    {
        super( name, varName, type, 0);
        this.fieldnames = fieldnames;
        this.numRows = numRows;
        this.numRecords = String.valueOf( numRows);
        this.mlVarName = varName;
    }
    
    
    public void storeImportSettings( abstractImportPane importPane)
    {
        VdataImport pane = (VdataImport) importPane;
        
        this.firstRecord = pane.getFirstRecord();
        this.numRecords = pane.getNumRecords();
        this.selectedFields = pane.getFieldSelections();
        this.mlVarName = pane.getVariableName();
        this.isMetaData = pane.getImportMetaData();
    }
    
    
    public void restoreImportSettings( abstractImportPane importPane)
    {
        VdataImport pane = (VdataImport) importPane;
        
        // Field names load first so the saved selection indices point into the right list.
        pane.setListData( fieldnames);
        // The first record goes in before the count because setting it fires the pane's listener,
        // which rewrites the count; setting the saved count afterwards keeps it.
        if( firstRecord != null) pane.setFirstRecord( firstRecord);
        if( numRecords != null) pane.setNumRecords( numRecords);
        if( selectedFields != null) pane.setFieldSelections( selectedFields);
        pane.setVariableName( mlVarName);
        pane.setDataSetLabel( getName());
        pane.setImportMetaData( isMetaData);
    } 
}
