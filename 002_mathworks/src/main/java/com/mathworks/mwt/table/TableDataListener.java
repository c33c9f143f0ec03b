/*
 * Receives the events that TableData.fireDataEvent dispatches; each method matches one event type
 * constant.
 */
package com.mathworks.mwt.table;

public interface TableDataListener {

    public void dataChanged(TableDataEvent evt);

    public void dataBoundsChanging(TableDataEvent evt);

    public void dataBoundsChanged(TableDataEvent evt);

    public void rowsAdded(TableDataEvent evt);

    public void rowsRemoved(TableDataEvent evt);

}
