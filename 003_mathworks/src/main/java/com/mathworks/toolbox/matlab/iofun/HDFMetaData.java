package com.mathworks.toolbox.matlab.iofun;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 *  HDFMetaData is a text area with a titled border that shows the
 *  metadata text.
 */
class HDFMetaData extends JTextArea {
    private String text;

    public HDFMetaData(String information) {
        // Starts at 10 rows by 20 columns, and text keeps its own copy of what is shown.
        super(information, 10, 20);
        text = information;
        setBorder(BorderFactory.createTitledBorder(hdfResourceBundle.getString("metadata.title")));  
    }

    public void updateText(String newText){
        text = newText;
        setText(newText);
    }
}
