/*
 * Builds the general-info panel for graphics objects: a Tag text field with a help note under it,
 * a Visible checkbox, and Parent and Children handle buttons. The controls sit in a GridBagLayout
 * panel placed at the top of a BorderLayout. The two handle buttons go into a nested panel instead
 * of through AddLabelControl, and each is also passed to insert.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWPanel;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.TwoPartPanel;
import com.mathworks.widgets.StyledTextLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 * Property group to display the general properties of graphics objects.
 * This class contains the following elements:
 *   Tag
 *   Visible
 *   Handle buttons
 */

public class GObjectInfoGroup
	extends PropEditGroup
{
	/**
	 * Static bundle shared by all instances; it supplies the tab title, help text and visibility
	 * labels.
	 */
	protected static ResourceBundle fRes =
          ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
    /**
     * The tab title is read from the bundle once, when the class loads.
     */
    public static final String TAB_INFO = fRes.getString("goinfo.tabname");

    public GObjectInfoGroup( PropertyEnumChoices props )
    {
        // Created with this group as its argument; all rows below are added to it.
        PropEditPanel vpPanel = new PropEditPanel(this);
        GridBagConstraints c = new GridBagConstraints();
        HandleButtonWidget parentWidg;
        HandleButtonWidget childWidget;

        // NORTH placement keeps the grid at its preferred height at the top of the group.
        setLayout( new BorderLayout() );
        add( vpPanel, BorderLayout.NORTH );
        vpPanel.setLayout( new GridBagLayout() );

        // Tag
        PropEditPanel.AddLabelControl( new EditfieldWidget("Tag", 1),
                                "Tag",
                                1, true, vpPanel, c );
        // The help note is given the group's font before it is added.
        StyledTextLabel tagHelp = new StyledTextLabel(fRes.getString("goinfo.tag.help"));
        tagHelp.setFont(getFont());
        // A blank label fills the prompt column, so the help text lines up under the Tag field.
        PropEditPanel.ConstrainAddLabel(" ", vpPanel, c);
        PropEditPanel.ConstrainControl(1, true, c);
        vpPanel.add(tagHelp, c);

        // Visible
        PropEditPanel.ConstrainAddSeparator(true, vpPanel, c);
        // Built from the property choices, unlike the Tag field.
        CheckboxWidget visWidg = new CheckboxWidget("Visible", props);
        PropEditPanel.AddLabelControl(visWidg,
                                fRes.getString("goinfo.visibility"),
                                1, true, vpPanel, c);
        // The row label and the checkbox's own prompt text come from different bundle keys.
        visWidg.setPromptString(fRes.getString("goinfo.visible"));

        // Parent/child buttons
        PropEditPanel.ConstrainAddSeparator(true, vpPanel, c);
        // Holds the two handle buttons side by side, separated from the rows above.
        TwoPartPanel parentAndChildPanel = new TwoPartPanel();
        PropEditPanel.ConstrainControl(2, true, c);
        vpPanel.add(parentAndChildPanel, c);


        // Put Parent button
          ((MWPanel)parentAndChildPanel.getWidget()).setLayout(new FlowLayout(FlowLayout.LEFT));


        // Shown without a prompt label, so the button stands alone in the row.
        parentWidg = new HandleButtonWidget("Parent");
        parentWidg.setHasPrompt(false);
        ((MWPanel)parentAndChildPanel.getWidget()).add(parentWidg);
        // Added to the nested panel directly rather than through AddLabelControl, and also passed
        // to insert.
        insert(parentWidg);

        // Put Child button
        childWidget = new HandleButtonWidget("Children");
        childWidget.setHasPrompt(false);
        ((MWPanel)parentAndChildPanel.getWidget()).add(childWidget);
        // Handled the same way as the Parent button.
        insert(childWidget);
    }
 }
