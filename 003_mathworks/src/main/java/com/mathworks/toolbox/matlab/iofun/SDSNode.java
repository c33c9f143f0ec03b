package com.mathworks.toolbox.matlab.iofun;

/**
 * SDSNode is a node for a Scientific Data Set in an HDF file.
 * 
 * An SDSNode object is created and rendered inside an HDF tree.
 *  getDimInfo() is available from the parent abstract class.
 */
class SDSNode extends abstractHDFNode {

    private String mlVarName;

    private String[] tableValues;

    // Tells whether or not the metadata is imported
    private boolean isMetaData;

    private String dataSetName;

    public SDSNode(String filename, String varname, int varno, int vartype) {
        super(filename, varname, vartype, varno);
        // The data set name and the MATLAB variable name both start as varname. Only mlVarName is
        // replaced later, by storeImportSettings.
        dataSetName = varname;
        mlVarName = varname;
    }

    /**
     * Grabs all the values from the gui text boxes and locks them away in
     * this node until time comes to restore them, a process that occurs when
     * you come back upon a node you already visited in this HDF file.
     * 
     * @param ap The abstract Import Pane currently visible. Used so the
     * proper storeTableValues and getImportMetaData methods can be called on
     * the caller.
     */
    public void storeImportSettings(abstractImportPane ap) {
        // The cast assumes the visible pane is an SDSImport.
        SDSImport sds = (SDSImport)ap;
        tableValues = sds.storeTableValues();
        mlVarName = sds.getVariableName();
        isMetaData = sds.getImportMetaData();
    }

    /**
     * Prepares the Scientific Data Set import pane for this node (by
     * putting its values in the gui text boxes).
     * 
     * @param ap The abstract Import Pane currently visible. Used so the
     * proper restoreTableValues and setImportMetaData methods can be called
     * on the caller.
     */
    public void restoreImportSettings(abstractImportPane ap) {
        SDSImport sds = (SDSImport)ap;
        // The table is rebuilt with defaults first, and restoreTableValues then overwrites them.
        // When nothing has been stored (null), the defaults stay.
        sds.addDataTable(this);
        sds.restoreTableValues(tableValues);
        sds.setVariableName(mlVarName);
        sds.setDataSetLabel(dataSetName);
        sds.setImportMetaData(isMetaData);
    }
}
