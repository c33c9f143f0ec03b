package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

public class ArrayEditorPrefsPanel extends MWPanel
{
    /**
     * The panel built by the latest createPrefsPanel call. Its controls are set from the
     * preferences when it is built.
     */
    private static ArrayEditorPrefsPanel sPrefsPanel = null;
    private DesktopFontPicker fFontPicker;
    private FormatChoice fFormatPicker;

    /**
     * Builds the panel; instances come from createPrefsPanel().
     */
    private ArrayEditorPrefsPanel()
    {
        this.setLayout(new BorderLayout());

        MWPanel topPanel = new MWPanel(new BorderLayout(0, 8));
        // getPreferences creates the preferences object if no editor currently holds one.
        boolean useDesktopFont =
                ArrayEditor.getPreferences().getUseDesktopFont();
        Font currentPrefsFont = ArrayEditor.getPreferences().getFont();
        fFontPicker = new DesktopFontPicker(useDesktopFont, currentPrefsFont);
        fFormatPicker =
                new FormatChoice(ArrayEditor.getPreferences().getFormat());

        MWGroupbox gb0 = new MWGroupbox(ArrayViewUtils.getResource(
                "groupbox.Font"));
        gb0.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        gb0.add(fFontPicker);
        topPanel.add(gb0, BorderLayout.NORTH);

        MWGroupbox gb1 = new MWGroupbox(ArrayViewUtils.getResource(
                "groupbox.DefaultFormat"));
        gb1.setLayout(new BorderLayout());
        gb1.add(fFormatPicker, BorderLayout.CENTER);
        topPanel.add(gb1, BorderLayout.CENTER);

        this.add(topPanel, BorderLayout.NORTH);
    }

    /**
     * Takes values in the controls and sets them in the preferences object.
     */
    private void apply()
    {
        // Each setter writes its own preference entry, so the values are written one at a time.
        ArrayEditor.getPreferences()
                .setUseDesktopFont(fFontPicker.getUseDesktopFont());
        ArrayEditor.getPreferences().setFont(fFontPicker.getSelectedFont());
        ArrayEditor.getPreferences().setFormat(fFormatPicker.getFormat());
    }

    public static MWPanel createPrefsPanel()
    {
        // Each call builds a new panel, so edits left in a cancelled dialog are not shown again
        // or committed later; the dialog does not tell the panel about a cancel.
        sPrefsPanel = new ArrayEditorPrefsPanel();
        return sPrefsPanel;
    }

    public static void commitPrefsChanges()
    {
        // Does nothing if the panel has never been created.
        if (sPrefsPanel != null)
            sPrefsPanel.apply();
    }
}
