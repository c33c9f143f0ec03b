/*
 * Empty callbacks, so a TableListener subclass overrides only the events it needs.
 */
package com.mathworks.mwt.table;

public class TableAdapter implements TableListener {

    public void editCommitted(TableEvent evt) {}

    public void editCancelled(TableEvent evt) {}
}
