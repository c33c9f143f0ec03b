package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.command.MWCommandCenter;

/**
 * One way of showing a variable inside a VariableView (DisplayView shows the engine's disp()
 * text). The view asks its viewer for new data and forwards the edit commands to it.
 */
interface IVariableViewer {
    void fetchNewData();

    void fetchNewData(VariableView parent);

    void commitEditingCell();

    boolean isCopyable();

    void doCopy();

    boolean isPastable();

    void doPaste();

    boolean isCutable();

    void doCut();

    boolean isDeletable();

    void doDelete();

    void doSelectAll();

    void doInsertItems();

    void doDeleteItems();

    void setCommandCenter(MWCommandCenter cc);
}
