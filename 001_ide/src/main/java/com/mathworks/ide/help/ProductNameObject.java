package com.mathworks.ide.help;

// Holds the name of a product together with its directory.
class ProductNameObject {
    private String fName, fDirectory;

    /**
     * Both fields are set only here. There are no setters.
     */
    public ProductNameObject(String name, String directory) {
        fName = name;
        fDirectory = directory;
    }

    public String getName() {
        return fName;
    }

    public String getDirectory() {
        return fDirectory;
    }
}
