/*
 * Builds the image data tab. A grid-bag panel at the top holds CData, data mapping, colormap and
 * the Y and X data spinners, and a row of two buttons sits at the bottom. The group is the
 * ActionListener for both buttons. A click reads the handle list from the Parent handle widget and
 * issues an axis call with "image" or "ij" through propertyActionPerformed. The Parent widget is
 * passed to insert instead of being placed on the panel, and it serves only as the source of
 * handles for those calls.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColormapWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DataComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleVecSpinnerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.HandleButtonWidget;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

/**
 * This is the property editor group form Image Data.
 *
 */
public class ImageDataGroup extends PropEditGroup implements ActionListener
{
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    /**
     * A separate widget bundle, used here only for the colormap row label.
     */
    private static ResourceBundle fWidgetRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");

    private MWButton fAxisImage;
    private MWButton fAxisIj;
    /**
     * Read in actionPerformed for the handles that the axis calls act on.
     */
    private HandleButtonWidget fParent;

    /**
     * The constructor
     */
    public ImageDataGroup(PropertyEnumChoices SharedInfo)
    {
        GridBagConstraints gbc = new GridBagConstraints();

        PropEditPanel panel = new PropEditPanel(this);

        setLayout(new BorderLayout(PropEditPanel.DEFAULT_HGAP, PropEditPanel.DEFAULT_VGAP));
        this.setInsets(new Insets(0, 0, 0, 0));
        add(panel, BorderLayout.NORTH);

        panel.setLayout(new GridBagLayout());

        fParent= new  HandleButtonWidget("Parent");
    	// Joined to the group through insert and never added to any panel.
    	insert(fParent);

        //Data
        DataComboboxWidget dataCombo = new DataComboboxWidget("CData");
        PropEditPanel.AddLabelControl(dataCombo, fRes.getString("image.prompt.CData"), 1, true, panel, gbc);

        //Data Mapping
        CheckboxWidget imageDataMappingCheckbox = new CheckboxWidget("CDataMapping", SharedInfo);
        PropEditPanel.AddLabelControl(imageDataMappingCheckbox, fRes.getString("image.prompt.ImageData"), 1, true, panel, gbc);
        imageDataMappingCheckbox.setPromptString(fRes.getString("image.prompt.CDataMapping"));

        //Next Three Colormap Controls
        ColormapWidget colormapWidget = new ColormapWidget(2);
        colormapWidget.setHasPrompt(false);
        // The widget's own prompt is off, so the label text comes from the widget bundle and the
        // widget is added directly under ConstrainControl's constraints.
        PropEditPanel.ConstrainAddLabel(fWidgetRes.getString("colormap.prompt"), panel, gbc);
        PropEditPanel.ConstrainControl(1, true, gbc);
        panel.add(colormapWidget, gbc);
        PropEditPanel.ConstrainAddSeparator(false, panel, gbc);

        //Y Limits - No Label as part of Next Text Field Prompt
        PropEditPanel.ConstrainAddSeparator(true, panel, gbc);
        // The two prompt strings below label the two entries of the YData spinner.
        DoubleVecSpinnerWidget yLimitBox = new DoubleVecSpinnerWidget("YData", 1, 2);
        PropEditPanel.ConstrainControl(1, true, gbc);
        yLimitBox.setPromptString(new String[]{fRes.getString("image.prompt.YData.1"), fRes.getString("image.prompt.YData.2")});
        // Set after ConstrainControl, and gbc is then reused unchanged for the XData spinner, so
        // both spinners go into column 1.
        gbc.gridx = 1;
        panel.add(yLimitBox, gbc);

        //X Limits - No Label as part of Next Text Field Prompt
        new PropEditPanel(this);

        DoubleVecSpinnerWidget xLimitBox = new DoubleVecSpinnerWidget("XData", 1, 2);
        xLimitBox.setPromptString(new String[]{fRes.getString("image.prompt.XData.1"), fRes.getString("image.prompt.XData.2")});
        panel.add(xLimitBox, gbc);
        PropEditPanel.ConstrainAddSeparator(false, panel, gbc);

        PropEditPanel.ConstrainAddSeparator(true, panel, gbc);

        //Buttons
        PropEditPanel buttonPanel = new PropEditPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        add(buttonPanel, BorderLayout.SOUTH);

        fAxisImage = makeButton(fRes.getString("image.button.image"), fRes.getString("image.button.image.tip"));
        buttonPanel.add(fAxisImage);

        fAxisIj = makeButton(fRes.getString("image.button.ij"), fRes.getString("image.button.ij.tip"));
        buttonPanel.add(fAxisIj);
    }

    /**
     * Creates a MWButton.
     *
     * @return The button.
     */
    private MWButton makeButton(String theLabel, String theTip)
    {
        MWButton result = new MWButton(theLabel);

        // Copies the group's font as it is at construction time, and registers this group as
        // listener, so actionPerformed must tell the two buttons apart by source.
        result.setFont(getFont());
        result.addActionListener(this);
        // The tooltip object attaches itself to the button and is not kept in a field.
        new MWToolTip(result, theTip);
        return result;
    }

    /**
     * Calls enableButtons and supers initialize method
     */
    public void initialize()
    {
        super.initialize();
        // Runs after the superclass initialization has completed.
        enableButtons();
    }

    /**
     * Calls supers initialize method
     *
     * @param pv PropertyPair object
     */
    public void initialize(final PropertyPair pv)
    {
        super.initialize(pv);
    }

    /**
     * Performs action based on a button that is clicked.
     *
     * @param evt ActionEvent object
     */
    public void actionPerformed(ActionEvent evt)
    {
        // The handle list is converted to doubles before the source is checked, so it is read on
        // every click.
        double[] handles = HGHandle.getHandlesAsDouble(fParent.getHandleList());

        // Compares by reference against the two stored buttons; for example, clicking fAxisIj
        // issues axis(handles, "ij"), and any other source does nothing.
        if (evt.getSource() == fAxisImage)
            propertyActionPerformed(new MLEval("axis", new Object[]{handles, "image"}, 0));
        else if (evt.getSource() == fAxisIj)
            propertyActionPerformed(new MLEval("axis", new Object[]{handles, "ij"}, 0));
    }// end of actionPerformed

    public void enableButtons()
    {
    }

    /**
     * Gets file selected in a dialog.
     *
     * @param dialogTitle Title of dialog .
     * @return <code>String</code> of selected file
     */
    private String getFileFromDialog(String dialogTitle)
    {
        // Builds the dialog over a new, unowned Frame each time it is called.
        MWFileDialog fdialog = new MWFileDialog(new Frame(), dialogTitle, 0, 4);
        fdialog.show();
        String filename = fdialog.getFile();

        // A null file name is returned as is; otherwise the directory is prefixed, so "dir/" with
        // "pic.png" gives "dir/pic.png".
        if (filename != null)
        {
            filename = fdialog.getDirectory() + filename;
            File f = new File(filename);
            // The joined path is returned only when it names an existing regular file; a directory
            // or a missing path yields null.
            if (!f.isFile())
                filename = null;
        }

        return filename;
    }

}// end class ImageDataGroup
