package com.mathworks.ide.layout;

import com.mathworks.mwt.MWPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * RuntimeArea is a UI surface whose primary responsibility is to mimic the 
 * connectivity between various layouts that the LayoutEditor typically has
 * to deal with. However, unlike its LayoutArea instantiation, RuntimeArea is 
 * designed to be used during actual runtime GUI in which case the inner layers
 * that it gives birth to conform to standard event and paint mechanisms 
 * provided by the superclasses. RuntimeArea also allows the getLayoutArea() 
 * override to provide access to the layout area thereby making the reference
 * to the parent editor available.
 */
public class RuntimeArea extends MWPanel {

  /** An integer constant defining the front visual layer. */
  static final int FRONT_LAYER = 0;

  /** An integer constant defining the back visual layer. */
  static final int BACK_LAYER = 1;
  
  /** The parent LayoutEditor interface reference. */
  private LayoutEditor fOwner;

  /** The Title property for this RuntimeArea. */
  private String fTitle;

  /**
   * Creates a RuntimeArea instance.
   *
   * @param owner a reference to the parent LayoutEditor
   */
	RuntimeArea(LayoutEditor owner) {
    // The front layer is added first so it is component 0, matching FRONT_LAYER, and the back
    // layer is component 1. AWT paints index 0 topmost. addToLayer indexes components by layer
    // number, so this order must stay.
    fOwner = owner;
    setLayout(new CustomLayout());
    setFont(ControlFactory.getDefaultFont());

    add(new RuntimeLayer("front layer")); //$NON-NLS-1$
    add(new RuntimeLayer("back layer")); //$NON-NLS-1$
	} 

  /**
   * Gets the fOwner reference for interface to the LayoutEditor
   * @return the interface reference
   */
  public final LayoutEditor getLayoutEditor() {
    return fOwner;
  }

  /**
   * Gets a reference to the respective LayoutArea.
   * @return the referenced LayoutArea object
   */
  public LayoutArea getLayoutArea() {
    // Returns null when there is no owner editor.
    if( fOwner != null ) {
      return fOwner.getLayoutArea();
    }
    return null;
  }
  
  /**
   * Overridden repaint method that only passes redrawing calls through
   * while the area is visible.
   */
  public void repaint(long tm, int x, int y, int width, int height) {
    // Repaint requests are dropped while the area is hidden.
    if( isVisible() ) {
      super.repaint(tm, x, y, width, height);
    }
  }
  
  /**
   * Overridden to make the child layers believe they are always showing.
   * @return always true
   */
  public boolean isShowing() {
    // Layers inside see a showing parent even when the area has no visible window.
    return true;
  }
  
  /**
   * Overridden to ensure that the name and title keep consistent. 
   * @param name the new name for the RuntimeArea
   */
  public void setName(String name) {
    // The name is stored first so the owner sees the new value when notified.
    super.setName(name);
    if( fOwner != null ) {
      fOwner.nameChanged();
    }
  }

  /**
   * Gets a fTitle to be displayed by the top level view of this RuntimeArea.
   * @return the current fTitle
   */
  public String getTitle() {
    return fTitle;
  }

  /**
   * Sets a fTitle to be displayed by the top level frame in which this
   * RuntimeArea object appears.
   * @param newTitle the new fTitle for this RuntimeArea
   */
  public void setTitle(String newTitle) {
    // The title is stored before the owner is notified, for the same reason.
    fTitle = newTitle;
    if( fOwner != null ) {
      fOwner.titleChanged();
    }
  }

  /**
   * Gets the working document bounds. To be used by the editor for
   * maintaining the scrolling pane or any other location controls.
   * @return the actual rectangular area surrounded by the currently
   *         instantiated visual components
   */
  public Rectangle getDocumentBounds() {
    if( fOwner != null ) {
      return fOwner.getDocumentBounds();
    }
    return null;
  }

  /**
   * Sets the document bounds and adjusts the document size as deemed
   * necessary. The document bounds may be arguably thought of as
   * maximum values of the control's outmost points while this document
   * size will most likely represent the visible working area during 
   * runtime, thereby allowing for more or less space to be available as a 
   * grid for future component placement.
   *
   * @param newBounds the new desired document bounds
   */
  public void setDocumentBounds(Rectangle newBounds) {
    if( fOwner != null ) {
      fOwner.setDocumentBounds(newBounds);
    }
  }
  
  /**
   * Adds the new Component to a selected layer.
   */
  void addToLayer(Component newComp, int layer, int newLocation) {
    ((Container)getComponent(layer)).add(newComp, newLocation);
  }

  /**
   * Custom layout manager that sizes every layer to fill the RuntimeArea.
   */
  private static class CustomLayout implements LayoutManager {
    /**
     * No constraints are kept; every child is treated the same.
     */
    public void addLayoutComponent(String name, Component comp) {
    }
    public void removeLayoutComponent(Component comp) {
    }
    /**
     * The largest preferred width and height of any layer. With no layers the result is 0x0.
     */
    public Dimension preferredLayoutSize(Container parent) {
      int preferredWidth = 0;
      int preferredHeight = 0;
      int componentCount = parent.getComponentCount();

      for( int i=0; i<componentCount; i++ ) {
        Component neighbor = parent.getComponent(i);
        int comWidth = neighbor.getPreferredSize().width;
        int comHeight = neighbor.getPreferredSize().height;
        if( i==0 ) {
          preferredWidth = comWidth;
          preferredHeight = comHeight;
        } else {
          preferredWidth = (comWidth > preferredWidth? comWidth : preferredWidth);
          preferredHeight = (comHeight > preferredHeight? comHeight
                                                       : preferredHeight);
        }
      }
      return new Dimension(preferredWidth, preferredHeight);
    }
    /**
     * The smallest minimum width and height among the layers.
     */
    public Dimension minimumLayoutSize(Container parent) {
      int minimumWidth = 0;
      int minimumHeight = 0;
      int componentCount = parent.getComponentCount();

      for( int i=0; i<componentCount; i++ ) {
        Component neighbor = parent.getComponent(i);
        int comWidth = neighbor.getMinimumSize().width;
        int comHeight = neighbor.getMinimumSize().height;
        if( i==0 ) {
          minimumWidth = comWidth;
          minimumHeight = comHeight;
        } else {
          minimumWidth = (comWidth < minimumWidth? comWidth : minimumWidth);
          minimumHeight = (comHeight < minimumHeight? comHeight
                                                    : minimumHeight);
        }
      }
      return new Dimension(minimumWidth, minimumHeight);
    }
    public void layoutContainer(Container parent) {
      Dimension size = parent.getSize();
      int componentCount = parent.getComponentCount();

      for( int i=0; i<componentCount; i++ ) {
        Component neighbor = parent.getComponent(i);
        // Every layer fills the whole area at 0,0, so the layers overlap exactly.
        neighbor.setLocation(0,0);
        neighbor.setSize(size.width, size.height);
      }
    }
  }

  /**
   * The Container class that gives birth to layers.
   */
  protected static class RuntimeLayer extends Container {
    /**
     * With a null layout, children keep whatever bounds are set on them directly.
     */
    RuntimeLayer(String name) {
      setName(name);
      // Layout management is done at the RuntimeArea level
      setLayout(null);
    }
  }
}
