/*
 * Builds a face-style panel: a FacePropsGroup with the single face controls, and below it a row of
 * five preset buttons. Each button writes a fixed bundle of face, edge and marker properties to
 * the edited objects in one step. A click reaches doCommand through the command center, which
 * sends each command id to setMesh, setGrid or setSolid. Each of these builds a PropertyPair for
 * the current handles and passes it to propertyChanged. initialize records the handle array and,
 * when it changes, asks MATLAB for a background color, which the hidden presets use as an opaque
 * face color.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * Composite group to set the face properties of an object.
 * This class encapsulates a group of face properties plus a set of
 * buttons for a convenient way to set the surface to a certain style:
 *   FacePropsGroup
 *   Buttons
 */
public class FaceActionGroup
        extends PropEditGroup
        implements MWCommandTarget {

    /**
     * Shared by all instances; it supplies every button label and tooltip by key.
     */
    protected static ResourceBundle fRes =
            ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");

    /**
     * Must exist before makeActionGroup runs, since makeButton registers each button with it; a
     * click calls doCommand on this object.
     */
    private MWCommandCenter fCmdCtr;  // Command center for the commands

    /**
     * Command ids are given to addCommandSource and matched in doCommand, so each value must stay
     * distinct.
     */
    private final static int SET_MESH_HIDDEN = 1;
    private final static int SET_MESH_ALL = 2;
    private final static int SET_GRID_HIDDEN = 3;
    private final static int SET_GRID_ALL = 4;
    private final static int SET_SOLID = 5;

    /**
     * The face color used by the hidden presets: white {1, 1, 1} unless MATLAB returned another
     * value at the last refresh.
     */
    private Object fBackgroundColor;
    /**
     * The handle array seen at the last initialize. It is compared by reference to decide when to
     * refresh, and its length picks the third argument of the FaceColor puts.
     */
    private HGHandle [] fPreviousHandles;

    /**
     * Set from the property choices; when true, the mesh and solid presets also set MeshStyle to
     * "both".
     */
    boolean fHasMeshStyle = false;

    public FaceActionGroup(PropertyEnumChoices enumChoices) {
        // Must come before makeActionGroup, which registers its buttons with this command center.
        fCmdCtr = new MWCommandCenter(this);

        add(new FacePropsGroup(enumChoices));
        add(makeActionGroup());

        // Read only when a button is pressed, so it can be set after the children are added.
        fHasMeshStyle = enumChoices.containsProperty("MeshStyle");
    }


    /**
     * A plain panel holding buttons in this order: hidden wireframe, wireframe, hidden point
     * cloud, point cloud, solid.
     */
    private PropEditPanel makeActionGroup() {
        PropEditPanel optbox = new PropEditPanel();
        optbox.setFont(getFont());

        optbox.add(makeButton(fRes.getString("fem.wireframeh.button"), fRes.getString("fem.wireframeh.tip"), SET_MESH_HIDDEN));
        optbox.add(makeButton(fRes.getString("fem.wireframe.button"), fRes.getString("fem.wireframe.tip"), SET_MESH_ALL));
        optbox.add(makeButton(fRes.getString("fem.pointcloudh.button"), fRes.getString("fem.pointcloudh.tip"), SET_GRID_HIDDEN));
        optbox.add(makeButton(fRes.getString("fem.pointcloud.button"), fRes.getString("fem.pointcloud.tip"), SET_GRID_ALL));
        optbox.add(makeButton(fRes.getString("fem.solid.button"), fRes.getString("fem.solid.tip"), SET_SOLID));

        return optbox;
    }

    public void initialize(PropertyPair propPair) {
        HGHandle [] curHandles = getHandle();
        // This is a reference comparison. A new array object triggers a MATLAB call; the same
        // array with changed contents does not.
        if(curHandles != fPreviousHandles) {
            fPreviousHandles = curHandles;
            mtRefreshBackgroundColor();
        }
        super.initialize(propPair);
    }

    public void mtRefreshBackgroundColor() {
        // Ask MATLAB for the mesh color of the current handles
        fBackgroundColor = new double [] {1, 1, 1}; // This is the default value
        // If MATLAB is not available, the white default stays.
        if (MLEval.isMatlabAvailable()) {
            try {
                // Calls jpropeditutils with "jmeshcolor" and the handles as doubles, asking for
                // one return value. Any exception leaves the white default. It reads getHandle()
                // again rather than using the array saved by initialize.
                fBackgroundColor = MLEval.mtFeval("jpropeditutils",
                        new Object [] {"jmeshcolor", HGHandle.getHandlesAsDouble(getHandle())}, 1);
            }
            catch (Exception ex) {
            } // use default color (white) for such cases.
        }
    }

    private MWButton makeButton(String label, String tip, int command) {
        MWButton button = new MWButton(label);
        button.setFont(getFont());
        new MWToolTip(button, tip);

        // Ties the button to its command id, so a click calls doCommand with that id.
        fCmdCtr.addCommandSource(button, command);

        return button;
    }


    // option operations
    private void setMesh(boolean hidden) {
        // initialize must have run first, since the hidden branch reads fPreviousHandles.length.
        PropertyPair propPair = new PropertyPair(getHandle());

        if (hidden) {
            // An opaque face in the background color hides edges behind the surface. The third
            // argument is true only when more than one handle was recorded: two selected surfaces
            // give true, one gives false.
            propPair.put("FaceColor", fBackgroundColor, (fPreviousHandles.length > 1));
            propPair.put("FaceLighting", "none");
            propPair.put("FaceAlpha", new double [] {1});
        } else {
            // With no face fill, every edge draws, including those behind the surface.
            propPair.put("FaceColor", "none");
        }
        propPair.put("Marker", "none");
        propPair.put("LineStyle", "-");
        // Edges take their color from the color data ("flat"), not a fixed color, and markers are
        // off.
        propPair.put("EdgeColor", "flat");
        propPair.put("EdgeLighting", "flat");
        if(fHasMeshStyle) {
            propPair.put("MeshStyle", "both");
        }
        propPair.put("EdgeAlpha", new double [] {1});
        // One call carries all the settings, so the preset is applied as a single change.
        propertyChanged(propPair);
    }


    // option operations
    private void setGrid(boolean hidden) {

        PropertyPair propPair = new PropertyPair(getHandle());

        if (hidden) {
            // The hidden-face setup is the same as in setMesh; only the edge and marker settings
            // below differ.
            propPair.put("FaceColor", fBackgroundColor, (fPreviousHandles.length>1) );
            propPair.put("FaceLighting", "none");
            propPair.put("FaceAlpha", new double [] {1});
        } else {
            propPair.put("FaceColor", "none");
        }

        // Point cloud: black dots of size 5 with lines turned off, so only markers draw.
        propPair.put("Marker", ".");
        propPair.put("MarkerEdgeColor", new double [] {0,0,0});
        propPair.put("MarkerFaceColor", new double [] {0,0,0});
        propPair.put("MarkerSize", new double [] {5});
        propPair.put("LineStyle", "none");

        propertyChanged(propPair);
    }


    // option operations
    private void setSolid() {

        PropertyPair propPair = new PropertyPair(getHandle());

        // Interpolated face color with black edges. No marker colors are set, so those keep
        // whatever a grid preset last wrote.
        propPair.put("FaceColor", "interp");
        propPair.put("FaceLighting", "flat");
        propPair.put("FaceAlpha", new double [] {1});
        propPair.put("Marker", "none");
        propPair.put("LineStyle", "-");
        propPair.put("EdgeColor", "black");
        propPair.put("EdgeLighting", "none");
        if(fHasMeshStyle) {
            propPair.put("MeshStyle", "both");
        }
        propPair.put("EdgeAlpha", new double [] {1});

        propertyChanged(propPair);
    }

    public void doCommand(int command) {
        // Ids that match no case are ignored.
        switch(command) {
            case SET_MESH_HIDDEN:
                setMesh(true);
                break;
            case SET_MESH_ALL:
                setMesh(false);
                break;
            case SET_GRID_HIDDEN:
                setGrid(true);
                break;
            case SET_GRID_ALL:
                setGrid(false);
                break;
            case SET_SOLID:
                setSolid();
                break;
        }
    }
}
