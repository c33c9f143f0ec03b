/*
 * Edits the lights under one or more parent graphics handles using three parts: a list of light
 * handles found with findobj, a nested LightPropsGroup showing the properties of the selected
 * lights, and an ambient-color picker. A selection change maps list rows to handles through
 * fHandleList, then loads each light's properties once MATLAB is ready. Loaded properties are
 * cached per handle in fLightProperties, so edits and later selections share one PropertyPair.
 * Edits other than AmbientLightColor are split per light handle before going to the inherited
 * change handling. Adding creates a hidden, tagged light and queues changes that reveal it, while
 * deleting removes rows at once and queues a delete action.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropertyEditor;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.page.utils.TwoPartSeparator;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class LightMultiGroup extends PropEditGroup implements ItemListener, MWCommandTarget {
    
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    
    /**
     * Label of the placeholder row shown when no lights exist; mtAddLight compares row 0 against
     * it to decide whether the placeholder must be cleared before appending.
     */
    private static final String NO_LIGHTS = fRes.getString("multilight.no_lights");
    public static final String TAB_LIGHTS = fRes.getString("multilight.tabname");
    
    private static final int GET_LIGHT_HANDLES = 70;
    private static final int INIT_LIGHT_PROPS = 73;
    /**
     * ADD_LIGHT and DEL_LIGHT are the command ids bound to the add and delete buttons through
     * fCommandCenter and dispatched in doCommand.
     */
    private static final int ADD_LIGHT = 71;
    private static final int DEL_LIGHT = 72;
    
    private static int gnLights = 0;
    /**
     * Tag given to a light made by mtAddLight while it is still hidden; the queued change that
     * reveals the light resets Tag to an empty string.
     */
    private static final String PENDING_APPLY_LIGHT_TAG = "!Pending!Apply!";
    private boolean fPendingLightDelete = false;
    
    /**
     * Parent handles whose lights are listed; initialize compares this by reference with
     * getHandle() to decide whether to query the lights again.
     */
    private HGHandle[] fParentHandles = new HGHandle[0];
    private MWListbox fLightListbox;
    /**
     * Kept in step with the listbox rows: element i is the handle shown in row i, and the
     * NO_LIGHTS placeholder row holds a handle of -1.
     */
    private Vector fHandleList = new Vector();
    private LightPropsGroup fLightPanel = new LightPropsGroup();
    private ColorPickerWidget fAmbientLight;
    /**
     * Cache of one PropertyPair per light handle, filled on first selection and updated by
     * propertyChanged, so unapplied edits reappear when a light is selected again.
     */
    private Hashtable fLightProperties = new Hashtable(20);
    
    public LightMultiGroup(PropertyEnumChoices choices) {
        setLayout(new BorderLayout(DEFAULT_HGAP, DEFAULT_VGAP));
        add(getListPanel(), BorderLayout.CENTER);            
        add(fLightPanel, BorderLayout.SOUTH);
        
        getPropertyChangerList().remove(fLightPanel);
        
        add(getAmbientLightPanel(choices), BorderLayout.NORTH);
    }
    
    /**
     * Although declared after the constructor, this field initializer runs before the constructor
     * body, so getListPanel can already register its buttons with it.
     */
    private MWCommandCenter fCommandCenter = new MWCommandCenter(this);
    
    private PropEditPanel getAmbientLightPanel(PropertyEnumChoices choices) {
        PropEditPanel panel = new PropEditPanel(this);
        fAmbientLight = new ColorPickerWidget("AmbientLightColor",choices);
        fAmbientLight.setPromptString( fRes.getString("multilight.prompt.AmbientLightColor") + ":" );
        panel.add(fAmbientLight);        
        
        panel.add(new TwoPartSeparator(2,false));            
        // Starting the nested panel with an empty handle array and a null pair shows default light
        // values with its widgets disabled until a light is selected.
        fLightPanel.setHandle(new HGHandle[0]);
        fLightPanel.initialize(null);
        return panel;        
    }
    
    private MWPanel getListPanel() {
        MWPanel panel = new MWPanel();
        panel.setLayout(new BorderLayout(DEFAULT_HGAP, DEFAULT_VGAP));                
        
        // Listbox
        fLightListbox = new MWListbox() {    
            public Dimension getPreferredSize() {
                Dimension preferredDims = getMinimumSize();
                preferredDims.width = preferredDims.width;
                // Preferred height is nine text lines; for example, a 15-pixel line height gives
                // 135 pixels, while the width stays at the minimum.
                preferredDims.height *= 9;
                return preferredDims;
            }
            
            public Dimension getMaximumSize() {
                // Returning the preferred size caps the list at nine lines in layouts that honor
                // maximum sizes.
                return getPreferredSize();
            }
            
            // The minimum is one 'M' wide and one text line tall in the property editor's default
            // font, and getPreferredSize builds on it.
            public Dimension getMinimumSize() {
                FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(PropertyEditor.getDefaultFont());
                return new Dimension(fontMetrics.charWidth('M'), fontMetrics.getHeight());
            }
        };
        
        fLightListbox.setFont(getFont());
        // Multi-selection lets several lights be edited together (their values merged) or deleted
        // in one action.
        fLightListbox.setMultiSelection(true);
        fLightListbox.setColumnCount(1);
        fLightListbox.getColumnOptions().setHeaderVisible(true);
        fLightListbox.getRowOptions().setHeaderVisible(false);
        fLightListbox.setColumnHeaderData(0, fRes.getString("multilight.handle"));
        fLightListbox.setColumnWidth(0, 50);
        // Selection changes reach itemStateChanged, which rebuilds the light panel for the new
        // selection.
        fLightListbox.addItemListener(this);
        panel.add(fLightListbox, BorderLayout.CENTER);
        
        //-- Buttons
        
        MWPanel buttonPanel = new MWPanel(new VertFlowLayout(1,true));
        panel.add(buttonPanel, BorderLayout.SOUTH);
        
        // Add Button
        MWButton button = new MWButton(fRes.getString("multilight.button.add"));
        button.setFont(getFont());
        // Binding the button to ADD_LIGHT routes its clicks through the command center to
        // doCommand.
        fCommandCenter.addCommandSource(button, ADD_LIGHT);
        setCommandEnabled(ADD_LIGHT, true);
        buttonPanel.add(button);
        
        // Delete Button
        button = new MWButton(fRes.getString("multilight.button.del"));
        button.setFont(getFont());      
        fCommandCenter.addCommandSource(button, DEL_LIGHT);
        setCommandEnabled(DEL_LIGHT, true);
        buttonPanel.add(button);
        return panel;
    }
    
    /**
     *  Set the handle for group box contents
     */
    public void initialize(PropertyPair propPairs) {
        super.initialize(propPairs);
        
        // Update the light handle listbox
        if (getHandle() != fParentHandles) {
            // Because the comparison is by reference, the light list is queried again only when a
            // different handle array is set, not each time the group is initialized with the same
            // array.
            fParentHandles = getHandle();
            mtUpdateLightHandleList();
        }
    }
    
    /**
     *  Notification of some property being changed through the called back.
     *  Record the change in a property pair.
     */
    public void propertyChanged(PropertyPair propPairs) {
        // If the property changed is the ambientlightcolor, then let the default behavior
        // take over; otherwise we will want to combine the light properties
        if (propPairs.containsProperty("AmbientLightColor")) {
            super.propertyChanged(propPairs);
        } else {
            // First initialize the parent panel so we get the proper properties
            // And then we will update the proppairs with the  current light handle
            fLightPanel.initialize(propPairs);
            
            HGHandle[] axesHandles = propPairs.getHandle();
            HGHandle curHandle = null;
            
            // We split the propairs into individual properties based on the light
            // handle we are applying these properties to
            for (int i=0; i<axesHandles.length; i++) {
                curHandle = axesHandles[i];
                // The incoming pair is retargeted to one light on each pass and forwarded once per
                // light; for example, a Color edit with lights h1 and h2 selected is cached and
                // passed on twice, once with each handle. A light with no cached entry stores the
                // incoming pair itself.
                propPairs.setHandle(curHandle);
                
                if (fLightProperties.containsKey(curHandle)) {
                    PropertyPair curPairs = (PropertyPair) fLightProperties.get(curHandle);
                    try {
                        // New values are merged into the light's cached pair; an exception from
                        // put is swallowed, and the edit is still forwarded below.
                        curPairs.put(propPairs);
                    }
                    catch (Exception e) {
                    }
                    fLightProperties.put(curHandle, curPairs);
                }
                else {
                    fLightProperties.put(curHandle, propPairs);
                }
                
                super.propertyChanged(propPairs);                
            }
        }
    }
    
    private void mtUpdateLightHandleList() {
        // Clear out current handle list
        fHandleList.removeAllElements();
        double[] lightHandles = new double[0];
        
        // Go through all the parent handles and find the light children
        if ((fParentHandles != null) &&
                fParentHandles.length > 0) {
            
            try {
                // findobj returns, as a double array, the objects of type light in the parents'
                // hierarchies; if the call throws, lightHandles stays empty and the placeholder
                // row is shown.
                lightHandles = (double[])MLEval.mtFeval("findobj",
                        new Object[] {HGHandle.getHandlesAsDouble(fParentHandles), "type", "light"},
                        1);
            }
            catch (Exception e) {
            }
        }
        setLightHandles(lightHandles);
    }
    
    private String listString(HGHandle lHandle) {
        // Row text is the handle's numeric value; for example, a handle of 5 shows as "5.0".
        return new Double(lHandle.getHandle()).toString();
    }
    
    private void setLightHandles(double[] lightHandles) {
        // The listbox and fHandleList are cleared and refilled together so that row indices keep
        // matching handle indices.
        fHandleList.removeAllElements();
        fLightListbox.removeAllItems();
        
        // for the current handle of the light, add it to the owned list
        // and put the handle to the selection
        for (int i=0; i<lightHandles.length; i++) {
            HGHandle curHandle = new HGHandle(lightHandles[i]);
            fLightListbox.addItem(listString(curHandle));
            fHandleList.addElement(curHandle);
        }
        
        if (fHandleList.size() > 0) {
            // When at least one light exists, the first row is selected.
            fLightListbox.select(0, 0);
        } 
        else {
            fLightListbox.addItem(NO_LIGHTS);
            // The -1 handle keeps fHandleList aligned with the NO_LIGHTS row, and
            // listboxSelectionUpdate treats any handle of 0 or less as no light.
            fHandleList.addElement(new HGHandle(-1.0));
            fLightListbox.deselectAll();            
            // With nothing selected, this resets the light panel to defaults and disables delete;
            // the ambient picker is then disabled as well.
            listboxSelectionUpdate();
            setControlsEnabled(false);            
        }
    }
        
    public void itemStateChanged(ItemEvent ie) {
        // handle selection in list box
        if ( ie.getItemSelectable() == fLightListbox) {
            listboxSelectionUpdate(); 
        }
    }
    
    private void listboxSelectionUpdate() {
        int[] selectedRows = fLightListbox.getSelectedRows();
        HGHandle[] selectedHandles = new HGHandle[selectedRows.length];
        for (int i=0; i<selectedHandles.length; i++) {
            // Selected row numbers are used directly as indices into fHandleList, which depends on
            // the two staying aligned.
            selectedHandles[i] = (HGHandle)fHandleList.elementAt(selectedRows[i]);
        }
        
        // Change the handle for the parent before updating the properties
        fLightPanel.setHandle(selectedHandles);
        
        // No selection, or only the placeholder row, shows defaults. A real selection enables
        // delete and defers loading properties until MATLAB is ready, because mtGetLightProperties
        // may have to read them from MATLAB.
        if (selectedHandles == null || selectedHandles.length == 0 ||
                (selectedHandles.length ==1 && selectedHandles[0].getHandle() <= 0)) {
            fLightPanel.initialize(null);
            setCommandEnabled(DEL_LIGHT, false);
        }
        else {
            setCommandEnabled(DEL_LIGHT, true); 
            MLEval.whenMatlabReady(new InitializePropertiesRunnable(selectedHandles));
        }
    }
    
    /**
     * Holds the selection captured when the task is scheduled, so a later selection change does
     * not alter what this run loads.
     */
    protected class InitializePropertiesRunnable implements Runnable {
        private HGHandle[] mLightHandles;
        public InitializePropertiesRunnable(HGHandle[] lightHandles) {
            mLightHandles = lightHandles;
        }
        
        public void run() {
            mtInitializeLightPanel(mLightHandles);
        }
    }
    
    private void mtInitializeLightPanel(HGHandle[] selectedHandles) {
        // call get properties
        // And update the property panes
        if (selectedHandles == null || selectedHandles.length <1) {
            fLightPanel.initialize(null);
            setControlsEnabled(false);
        }
        else if (selectedHandles.length == 1) {
            fLightPanel.initialize(mtGetLightProperties(selectedHandles[0]));
            setControlsEnabled(true);
        }
        else {
            // go through selection and merge them into a single property pair
            // before sending them on
            PropertyPair curProperties = new PropertyPair();       
            for (int i = 0; i<selectedHandles.length; i++) {
                // For a multiple selection, the displayed values come from merging every selected
                // light's pair into a new PropertyPair.
                curProperties.merge(mtGetLightProperties(selectedHandles[i]));
            }
            fLightPanel.initialize(curProperties);
            setControlsEnabled(true);
        }
    }
    
    private PropertyPair mtGetLightProperties(HGHandle selectedHandle) {
        // A cache hit returns the same object that propertyChanged updates, so pending edits stay
        // visible.
        if (fLightProperties.containsKey(selectedHandle)) {
            return ( (PropertyPair) fLightProperties.get(selectedHandle));
        } 
        else {
            PropertyPair curProperties = new PropertyPair(selectedHandle);
            try {
                // The light's current values are read; if that fails, default light values are
                // filled in and cached as though they had been read.
                curProperties.mtPopulate();
            }
            catch (Exception ee) {
                LightPropsGroup.getDefaultProperties(curProperties);
            }
            fLightProperties.put(selectedHandle,curProperties);
            return curProperties;
        }            
    }
    
    private class AddLightRunnable implements Runnable {
        AddLightRunnable() {
        }
        
        public void run() {
            mtAddLight();
        }
    }
    
    private void mtAddLight() {
        // Create a hidden light tagged as pending until the change is applied
        HGHandle newLight = null;
        try {
            // The new light is created hidden from view and from handle searches and tagged as
            // pending; the property changes queued below are what reveal it.
            Object response = MLEval.mtFeval("light",
                    new Object[] {"HandleVisibility", "off", "Visible", "off", "Tag", PENDING_APPLY_LIGHT_TAG},
                    1);
            // The result may be a double array, whose first element is used, or a single Double;
            // any other type leaves newLight null, so nothing is added.
            if (response instanceof double[]) {
                newLight = new HGHandle(((double[])response)[0]);
            }
            else if (response instanceof Double) {
                newLight = new HGHandle(((Double)response).doubleValue());
            }
        }
        catch (Exception e) {        
            setStatusText(fRes.getString("multilight.warning.no_light_created"));
        }
        
        if (newLight != null) {  
            // If the list shows only the NO_LIGHTS placeholder, that row and its -1 handle are
            // removed before the new light is appended.
            if ((fLightListbox.getItemCount() > 0) && 
                    fLightListbox.getItem(0).equals(NO_LIGHTS)) {
                fHandleList.removeAllElements();
                fLightListbox.removeAllItems();
            }

            fHandleList.addElement(newLight);
            fLightListbox.addItem(listString(newLight));
            // The data height equals the row count, so height minus one is the newly appended row;
            // for example, after two existing lights the new one is row 2.
            fLightListbox.select(fLightListbox.getData().getHeight()-1,0);
                    
            PropertyPair newPropertyPairs = new PropertyPair(newLight);
            newPropertyPairs.put("HandleVisibility","on",false);
            newPropertyPairs.put("Visible","on",false);
            newPropertyPairs.put("Tag", "", false);
            
            // These reveal settings go straight to the inherited handler, skipping this class's
            // propertyChanged, so they are not stored in fLightProperties.
            super.propertyChanged(newPropertyPairs);
        }   
    }
    
    private void doDeleteLight() {
        // Delete each of the handles selected
        int[] selectedRows = fLightListbox.getSelectedRows();
        double[] lightsToDelete = new double[selectedRows.length];
        
        fLightListbox.deselectAll();
        // Rows are removed from the last selected to the first, so with ascending indices each
        // removal leaves the indices still to be processed unchanged; for example, rows 1 and 3
        // remove row 3 and then row 1. lightsToDelete keeps the selection order.
        for (int i=selectedRows.length-1; i>=0; i--) {
            lightsToDelete[i] = ((HGHandle)fHandleList.elementAt(selectedRows[i])).getHandle();
            
            // Update the list box
            fLightListbox.removeItem(selectedRows[i]);
            fHandleList.removeElementAt(selectedRows[i]);
        }
        
        // If every light was removed, the placeholder row is restored and the controls are
        // disabled.
        if (fHandleList.size() <= 0) {
            setLightHandles(new double[0]);
        }
        // A single delete of all removed handles is queued as a property action; with no selection
        // the array passed is empty.
        propertyActionPerformed(new MLEval("delete",new Object[] {lightsToDelete},0));
        fPendingLightDelete = true;
        
        setCommandEnabled(DEL_LIGHT, false);        
    }    
    
    /**
     * setControlsEnabled : enable/disable the delete command, the light panel
     * and the ambient light color control
     * @param <code>boolean</code> flag to turn the fields enabled/disabled
     * @return <code>void</code>
     */
    private void setControlsEnabled(boolean bEnabled) {
        // The ambient picker is switched along with the light controls, so it too is disabled when
        // no light is listed.
        setCommandEnabled(DEL_LIGHT, bEnabled);
        fLightPanel.setEnabled(bEnabled);
        fAmbientLight.setEnabled(bEnabled);
    }
    
    public void setCommandEnabled(int nCommandName, boolean bEnabled) {
        fCommandCenter.setCommandEnabled(nCommandName,bEnabled);
    }
    
    public void doCommand(int nCommandName) {
        switch(nCommandName) {
            case ADD_LIGHT:
                // Adding waits until MATLAB is ready because mtAddLight calls light there.
                // Deleting runs at once, since it only edits the list and queues an action. Any
                // other command id is ignored.
                MLEval.whenMatlabReady(new AddLightRunnable());
                break;
            case DEL_LIGHT:
                doDeleteLight();
                break;
        }
    }    
}
