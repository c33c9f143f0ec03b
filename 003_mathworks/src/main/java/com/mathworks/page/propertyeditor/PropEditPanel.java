/*
 * Lays out property-editor controls in a vertically flowing group box and hands each added
 * PropertyChanger component to a PropertyChangerBroker before adding it to the container. The
 * constructor derives shared insets and gaps from the default font height once, then applies
 * style, font, an empty label and optional help registration through overridable hooks. The static
 * Constrain* helpers fill a caller's GridBagConstraints for a separator, label or control and add
 * the component to a panel. A broker must be set, by the one-argument constructor or setBroker,
 * before any PropertyChanger is added, because insert calls it directly.
 */
package com.mathworks.page.propertyeditor;

import com.mathworks.ide.help.CSHelpTopicMapRegistry;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.TwoPartSeparator;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;

public class PropEditPanel extends MWGroupbox {
    private PropertyChangerBroker fBroker;
    /**
     * A null value marks the shared layout metrics as not yet computed; DEFAULT_HGAP and
     * DEFAULT_VGAP stay 0 until the first panel is constructed, which also affects
     * PropEditTabPanel.getDefaultSize if it runs earlier.
     */
    public static Insets DEFAULT_INSETS = null;
    public static int DEFAULT_HGAP;
    public static int DEFAULT_VGAP;

    public PropEditPanel() {
        if (DEFAULT_INSETS == null) initInsetsHgapVgap();
        FlowLayout layout = new VertFlowLayout(FlowLayout.LEADING, true);
        layout.setHgap(DEFAULT_HGAP);
        layout.setVgap(DEFAULT_VGAP);
        setLayout(layout);
        setStyle(5);
        setFont(PropertyEditor.getDefaultFont());
        // Goes through the overridden setLabel, whose null branch gives zero margins and style 5.
        setLabel(null);
        setMargins(new Insets(0, 0, 0, 0));
        
        // Both help hooks are virtual calls made from the constructor, so a subclass override runs
        // before the subclass's own fields and constructor body are set up.
        String keyname = getHelpTopicKeyName();
        if ((keyname != null) && (keyname.length() > 0))
            setHelpTopicKey(keyname);
        String f = getHelpTopicMapName();
        if ((f != null) && (f.length() > 0))
            CSHelpTopicMapRegistry.registerTopicMap(this, f);    
    }
    
    public PropEditPanel(PropertyChangerBroker b) {
        this();
        fBroker = b;
    }
    
    private static void initInsetsHgapVgap() {
        // Integer division: a font height of 16 gives an offset of 5, which is used for all four
        // insets and both gaps.
        int offset = Toolkit.getDefaultToolkit().getFontMetrics(PropertyEditor.getDefaultFont()).getHeight() / 3;
        DEFAULT_INSETS = new Insets(offset,offset,offset,offset);
        DEFAULT_HGAP = offset;
        DEFAULT_VGAP = offset;
    }
    
    public void setBroker(PropertyChangerBroker broker) {
        fBroker = broker;
    }
    
    public PropertyChangerBroker getBroker() {
        return fBroker;
    }
    
    /**
     * A labelled box gets style 0 and the font-based margins; an unlabelled one gets style 5 and
     * no margins.
     */
    public void setLabel(String aLabel) {
        super.setLabel(aLabel);
        if (aLabel != null) {
            setStyle(0);
            setMargins(DEFAULT_INSETS);
        } else {
            setMargins(new Insets(0,0,0,0));
            setStyle(5);
        }
    }
    
    /**
     * Sets margins without touching the style, unlike setLabel.
     */
    public void setInsets(Insets i) {
        super.setMargins(i);
    }
    
    public void setInsets(int i) {
        setInsets(new Insets(i,i,i,i));
    }
    
    /**
     * Throws NullPointerException if no broker has been set.
     */
    public void insert(com.mathworks.page.propertyeditor.PropertyChanger pc) {
        fBroker.insert(pc);
    }
    
    /**
     * Every add overload registers PropertyChanger components first and then adds through
     * addSimple, so a component is known to the broker before it appears in the panel.
     */
    public Component add(Component comp) {
        if (comp instanceof PropertyChanger) insert((PropertyChanger) comp);
        return addSimple(comp);
    }
    
    public Component add(String name, Component comp) {
        if (comp instanceof PropertyChanger) insert((PropertyChanger) comp);
        return addSimple(name,comp);
    }
    
    public Component add(Component comp, int index) {
        if (comp instanceof PropertyChanger) insert((PropertyChanger) comp);
        return addSimple(comp,index);
    }
    
    public void add(Component comp, Object constraints) {
        if (comp instanceof PropertyChanger) insert((PropertyChanger) comp);
        addSimple(comp,constraints);
    }
    
    public void add(Component comp, Object constraints, int index) {
        if (comp instanceof PropertyChanger) insert((PropertyChanger) comp);
        addSimple(comp,constraints,index);
    }
    
    /**
     * The addSimple variants call the container's add directly and skip broker registration.
     */
    protected Component addSimple(Component comp) {
        return super.add(comp);
    }
    
    protected Component addSimple(String name, Component comp) {
        return super.add(name,comp);
    }
    
    protected Component addSimple(Component comp, int index) {
        return super.add(comp,index);
    }
    
    protected void addSimple(Component comp, Object constraints) {
        super.add(comp,constraints);
    }
    
    protected void addSimple(Component comp, Object constraints, int index) {
        super.add(comp,constraints,index);
    }
    
    /**
     * Returning null or an empty string means the constructor sets no help topic key.
     */
    public String getHelpTopicKeyName() {
        return null;
    }
    
    public String getHelpTopicMapName() {
        // override this to use CSH system
        return null;
    }
    
    //static constraint methods
    
    public static void ConstrainAddSeparator(boolean wantLabel, PropEditPanel pnl, GridBagConstraints constrains) {
        // With a label, the separator is built with arguments (2, false); otherwise its defaults
        // are used.
        TwoPartSeparator sep;
        if (wantLabel) {
            sep = new TwoPartSeparator(2,false);
        } else {
            sep = new TwoPartSeparator();
        }
        // These lines overwrite the caller's constraints, including its shared Insets object, so
        // later helpers start from these values unless they reset them; REMAINDER makes the
        // separator fill the rest of its row.
        constrains.anchor = GridBagConstraints.CENTER;
        constrains.fill = GridBagConstraints.BOTH;
        constrains.gridwidth = GridBagConstraints.REMAINDER;
        constrains.weightx = 1;
        constrains.insets.right = 5;
        constrains.insets.bottom = 5;
        constrains.insets.top = 0;
        constrains.insets.left = 0;
        pnl.add(sep,constrains);
    }
    
    public static MWLabel ConstrainMakeLabel(String text, GridBagConstraints constrains) {
        MWLabel lbl = null;
        // With null constraints no label is created and null is returned.
        if (constrains != null) {
            // A colon is added unless the text is null, empty or a single space, so "Width"
            // becomes "Width:".
            if ((text != null) && (!text.equals(" ")) && (!text.equals(""))) text += ":";
            lbl = PropEditWidget.MakeLabel(text);
            constrains.anchor = GridBagConstraints.NORTHEAST;
            constrains.fill = GridBagConstraints.NONE;
            constrains.gridwidth = 1;
            constrains.weightx = 0;
            constrains.insets.right = 5;
            constrains.insets.bottom = 5;
            constrains.insets.top = 0;
            constrains.insets.left = 0;
        }
        return lbl;
    }
    
    public static MWLabel ConstrainAddLabel(String text, PropEditPanel panel, GridBagConstraints constrains) {
        MWLabel lbl = null;
        // Does nothing and returns null when either the panel or the constraints are null.
        if ((panel != null) && (constrains != null)) {
            lbl = ConstrainMakeLabel(text, constrains);
            panel.add(lbl,constrains);
        }
        return lbl;
    }
    
    public static void ConstrainAddControl(java.awt.Component c, double weight, boolean wantRight, PropEditPanel panel, GridBagConstraints constrains) {
        PropEditPanel.ConstrainControl(weight, wantRight, constrains);
        panel.add(c,constrains);
    }
    
    public static void ConstrainControl(double weight, boolean wantRight, GridBagConstraints constrains) {
        constrains.anchor = GridBagConstraints.WEST;
        constrains.fill = GridBagConstraints.BOTH;
        constrains.weightx = weight;
        constrains.insets.right = 5;
        constrains.insets.bottom = 5;
        constrains.insets.top = 0;
        constrains.insets.left = 0;
        // REMAINDER ends the grid row after this control; otherwise the control takes one cell and
        // the row continues.
        if (wantRight) constrains.gridwidth = GridBagConstraints.REMAINDER;
        else constrains.gridwidth = 1;
    }
    
    /**
     * Places a label cell followed by a control on the same row.
     */
    public static void AddLabelControl(java.awt.Component c, String label, double weight, boolean wantRight, PropEditPanel panel, GridBagConstraints constrains) {
        PropEditPanel.ConstrainAddLabel(label, panel, constrains);
        PropEditPanel.ConstrainControl(weight, wantRight,constrains);
        // A checkbox gets a 5-pixel left inset in place of the zero that ConstrainControl set.
        if (c instanceof com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget)
            constrains.insets.left = 5;
        else
            constrains.insets.left = 0;
        panel.add(c,constrains);
        // The label sits beside the widget, so the widget's own prompt string is set to empty.
        if (c instanceof PropEditWidget)
            ((PropEditWidget)c).setPromptString("");
        
    }
    
}
