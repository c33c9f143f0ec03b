/*
 * Extends MWImageResource with a label string that can be read and changed. Each constructor hands
 * its image source (a resource path, a path with a base object, or an Image) to the superclass and
 * then stores the label through setLabel.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.MWImageResource;

import java.awt.Image;

/**
 *  An MWImageResource that can carry an additional label string.
 */
public class LabeledImageResource extends MWImageResource {

    /*----------------------------------------------------------------------*/
    /*--------------------------------------------- Instance Methods ~ Core--*/
    /*----------------------------------------------------------------------*/

    public LabeledImageResource(String resourcePath, String label) {
        super(resourcePath);
        // The label may be null; getLabel then returns null.
        setLabel(label);
    }

    public LabeledImageResource(String resourcePath, Object base, String label) {
        super(resourcePath, base);
        setLabel(label);
    }

    public LabeledImageResource(Image image, String label) {
        super(image);
        setLabel(label);
    }


    /*----------------------------------------------------------------------*/
    /*---------------------------------------- Beans Access/Introspection ~ */
    /*----------------------------------------------------------------------*/

    private String fLabel;

    public String getLabel() {
        return fLabel;
    }

    public void setLabel(String label) {
        fLabel = label;
    }

}
