/*
 * Operations shared by wrappers that hold child wrappers, plus index codes; NO_INDEX makes
 * addWrapper append.
 */
package com.mathworks.ide.layout;

interface LOWrapperOwner {
    final static int NO_INDEX = -1;
    final static int AUTO_PARENT = -2; // add to appropriate parent
    
    void addWrapper(LOControlWrapper w, int index);
    void removeWrapper(LOControlWrapper w);
    int getIndexOfWrapper(LOControlWrapper w);
    LOControlWrapper findWrapper(Object bean);
}
