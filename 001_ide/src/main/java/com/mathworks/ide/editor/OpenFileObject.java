/*
 * Pairs an integer ID with a file name; both are set once by the constructor and then only read.
 */
package com.mathworks.ide.editor;

public class OpenFileObject {
    private int fID;
    private String fFileName;

    public OpenFileObject(int id, String name) {
        fID = id;
        fFileName = name;
    }

    public int getID() { return fID; }
    public String getFileName() { return fFileName; }
}
