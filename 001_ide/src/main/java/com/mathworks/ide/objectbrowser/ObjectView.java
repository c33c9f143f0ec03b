package com.mathworks.ide.objectbrowser;

import com.mathworks.ide.inspector.Inspector;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;
import com.mathworks.widgets.BrowserInfo;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides a tree-ish view of the contents of an ObjectRegistry.
 *
 * @see ObjectRegistry
 */
public class ObjectView extends MWPanel implements ItemSelectable {
		
	// Constants that define the icons used by the uicontrol objects
    private static final int	UIC_PUSHB = 	0; 
    private static final int	UIC_SLIDER = 	1;
    private static final int	UIC_RADIOB = 	2;
    private static final int	UIC_CHECKB = 	3;
    private static final int	UIC_EDIT = 		4;
    private static final int	UIC_STATIC = 	5;
    private static final int	UIC_FRAME = 	6;
    private static final int	UIC_POPUP = 	7;
    private static final int	UIC_LISTB = 	8;
    private static final int	UIC_TOGGLEB = 	9; 
    private static final int    NUM_ICONS = 	10;
    
    private static final String LAYOUT_RES = "/com/mathworks/ide/layout/lowidgets/resources/";
    private static Image[] sUIControlIcons;
    private static Image   sUnknownIcon;
    
	private class ListHandler implements MWTListListener, ItemListener {
		public void itemStateChanged(ItemEvent ev) {
			ev.getItemSelectable();
			// Pushes the list's current selection to the registry; ids with no mapped object give
			// null entries.
			int[] ids = fList.getSelectedIds();
			Object[] list = new Object[ids.length];
			for (int i = 0; i < list.length; i++) {
				list[i] = fObjects.get(new Integer(ids[i]));
			}
			if (fRegistry != null) {
				fRegistry.setSelected(list, true, true);
			}
		}
		public void scrollList(MWTListEvent ev) {}
		public void expandItem(MWTListEvent ev) {
			int ID = ev.getItemId();
			Object obj = fObjects.get(new Integer(ID));
			boolean visible = isVisible();
			if (visible) setVisible(false);
			// remember the node as expanded
			if (obj != null && !fExpandedNodes.contains(obj))
				fExpandedNodes.addElement(obj);
			expand(ID);
			if (visible) setVisible(true);
		}
		public void collapseItem(MWTListEvent ev) {
			int ID = ev.getItemId();
			Object obj = fObjects.get(new Integer(ID));
			boolean visible = isVisible();
			if (visible) setVisible(false);
			// forget the node as expanded
			if (obj != null && fExpandedNodes.contains(obj))
				fExpandedNodes.removeElement(obj);
			collapse(ID);
			if (visible) setVisible(true);
		}
	}

	private class RegistryHandler implements ItemListener, ObjectRegistryListener {
		public void itemStateChanged(ItemEvent ev) {
			Object[] list = (Object[])ev.getItem();
			boolean select = ev.getStateChange() == ItemEvent.SELECTED;

			// disable redraw while we step through each select element individually
			boolean visible = isVisible();
			if (visible) setVisible(false);
			
			for (int i = 0; i < list.length; i++) {
				int idx = findCell(list[i]);                                                                                                        
				if (idx != -1) {
					// Only items whose state differs are touched, so a registry echo of a
					// selection made in this list changes nothing.
					if (fList.isSelected(idx) != select) {
						if (select) 
							fList.selectItem(idx);
						else 
	                        fList.unselectItem(idx);
					}
				}
			}
			
			// re-enable redraw
			if (visible) setVisible(true);
		}
		public void objectRegistered(ObjectRegistryEvent ev) {
			//This event occurs when a new object is registered with the Object registry
			
			Object[] list = ev.getObjects();
			Object parent = ev.getParent();
			int cell = findCell(parent);
			int posi = ev.getPosition();
            boolean visible = isVisible();
            if (visible) setVisible(false);
           
            //if the parent itemhas an entry in the object view then cell will not be -1 
			if (cell != -1) {
				// make sure the parent shows an expand handle
				if (!fList.isItemKiddable(cell)){
					fList.setItemKiddable(cell, true);
				}
				
				// with auto expansion the parent is expanded to show the new children
				if (fAutoExpand && !fList.isItemTwisted(cell)) {
					// remember the parent as expanded
					if (!fExpandedNodes.contains(parent)) fExpandedNodes.addElement(parent);
					fList.setItemTwisted(cell, true);
					expand(cell);
				}
				// we're not using autoexpand but the item has already been expanded
				// so add the changes
				else if (!fAutoExpand && fExpandedNodes.contains(parent) && !fList.isItemTwisted(cell)){
					fList.setItemTwisted(cell, true);
					expand(cell);
				} else if (fList.isItemTwisted(cell)) {
					if (posi != -1) {
						for (int i = 0; i < list.length; i++) {
							// Consecutive positions keep the objects in event order: posi 2 with
							// three objects gives positions 2, 3 and 4.
							insertCell(list[i], cell, posi + i);
						}
					} else {
						for (int i = 0; i < list.length; i++) {
							addCell(list[i], cell);
						}
					}
				}
			} else {
				// A null parent means top-level objects. A parent with no cell is ignored unless
				// auto expansion reveals it.
				if (parent == null) {
					for (int i = 0; i < list.length; i++) {
						addCell(list[i], -1);
					}
				} else {
					//if the parent item does not have an entry in the object view
					//and we have autoexpansion enabled then expand the tree down to it
					    if (fAutoExpand)  					
                        expandToHere(parent);
				}
			}
            if (visible) setVisible(true);
		}
		public void objectUnregistered(ObjectRegistryEvent ev) {
			Object[] list = ev.getObjects();
			Object[] parents = ev.getOldParents();
		boolean visible = isVisible();
		int appearance = PlatformInfo.getAppearance();
		// With appearance 0, parental objects keep their expand handle even with no children;
		// otherwise the handle follows whether children exist. The same rule is repeated in
		// objectMoved, removeCell, insertCell and addCell.
		boolean kiddable = appearance == 0;										
		if (visible) setVisible(false);
			for (int i = 0; i < list.length; i++) {
				removeCell(list[i]);
			}
			//remove the kiddable toggle from parents without children,
			//unless parental objects always keep their toggle
			if (!kiddable){
				for (int i = 0; i < parents.length; i++){
					//get the source of this event and ask if the parent still has children 
					if (ev.getObjectRegistry().getChildren(parents[i]).size() == 0){
						int parentIndex = findCell(parents[i]);
					
						if (parentIndex != -1 && fList.isItemKiddable(parentIndex)){
							//turn off the kiddable option if there are no more children
							fList.setItemKiddable(parentIndex, false);
					}
				}
			}
		}
            if (visible) setVisible(true);
		}
		public void objectChanged(ObjectRegistryEvent ev) {
			Object[] list = ev.getObjects();
			boolean repaint = false;
			for (int i = 0; i < list.length; i++) {
				int cell = findCell(list[i]);
				if (cell != -1) {
					fList.setItemString(cell, getLabel(list[i]));
					fList.setItemIcon(cell, getIcon(list[i]));
					repaint = true;
				}
			}
			if (repaint) {
				// Repaints only if at least one shown cell changed, with a 5 ms delay.
				fList.repaint(5l);
			}
		}
		public void objectMoved(ObjectRegistryEvent ev) {
			Object[] list = ev.getObjects();
			Object[] parents = ev.getOldParents();
			int cell = findCell(ev.getParent());
			fList.getChildren(cell);
			int posi = ev.getPosition();
			boolean[] selected = new boolean[list.length];
			boolean visible = isVisible();
			boolean kiddable = (PlatformInfo.getAppearance() == 0);
			boolean displayObj = true;
			if (visible) setVisible(false);
			// Selection is read from the registry before the cells are removed and written back
			// after re-adding, so a move keeps each object's selected state.
			for (int i = 0; i < list.length; i++) {
				selected[i] = ev.getObjectRegistry().isSelected(list[i]);
				removeCell(list[i]);
			}
            // with auto expansion the tree is expanded down to the new parent;
            // the objects are only added here if that did not already show them
			if (fAutoExpand) displayObj = !(expandToHere(ev.getParent()));
			if (displayObj && (cell == -1 ? ev.getParent() == null : fList.isItemTwisted(cell))) {
				for (int i = 0; i < list.length; i++) {
					if (posi != -1) {
						insertCell(list[i], cell, posi + i);
					} else {
						addCell(list[i], cell);
					}
				}
			}
			// Restored one object at a time with the false third argument, unlike the list
			// handler, which passes true.
			for (int i = 0; i < list.length; i++) {
				Object[] changeList = new Object[1];
				changeList[0] = list[i];
			 	ev.getObjectRegistry().setSelected(changeList, selected[i], false);
			}
			//remove the kiddable toggle from parents without children,
			//unless parental objects always keep their toggle
			if (!kiddable){
				for (int i = 0; i < parents.length; i++){
					//get the source of this event and ask if the parent still has children 
					if (ev.getObjectRegistry().getChildren(parents[i]).size() == 0){
						int parentIndex = findCell(parents[i]);
						if (parentIndex != -1 && fList.isItemKiddable(parentIndex)){
							//turn off the kiddable option if there are no more children
							fList.setItemKiddable(parentIndex, false);
						}
					}
				}
			}
            if (visible) setVisible(true);
		}
		/**
		 * Transactions nest. The view stays hidden until the outermost one ends; an unmatched end
		 * is clamped at 0 so later begin/end pairs still balance. The end always shows the view,
		 * whatever its visibility before the first start.
		 */
		public void transactionStarted(ObjectRegistryEvent ev) {
			fTransactionCount++;
			if (isVisible()) setVisible(false);
		}
		public void transactionEnded(ObjectRegistryEvent ev) {
			fTransactionCount--;
			if (fTransactionCount < 0) fTransactionCount = 0;
			if (fTransactionCount == 0) {
				setVisible(true);
			}
		}
	}
	
	/**
	 * Creates a new object view with the default object registry.
	 */
	public ObjectView() {
		this(ObjectRegistry.getRegistry());
	}

	/**
	 * Creates a new object view with the specified registry.
	 * 
	 * @param r the object registry to view.
	 */
	public ObjectView(ObjectRegistry r) {
		fList.setFont(new Font("SansSerif", Font.PLAIN, 10));
		fList.setMultiSelection(true);
		ListHandler handler = new ListHandler();
		fList.addMWTListListener(handler);
		fList.addItemListener(handler);
		setOpaque(false);
		setLayout(new BorderLayout());
		add(fList, BorderLayout.CENTER);
		fTransactionCount = 0;
		fUniqueID = 0;
		fObjects = new Hashtable();
		fExpandedNodes = new Vector();
		fAutoExpand = false;
		setRegistry(r);
	}
	

	private RegistryHandler fRegistryHandler = new RegistryHandler();
	private MWTList fList = new MWTList(true, true);
	private ObjectRegistry fRegistry;
	private int fUniqueID;
	private Hashtable fObjects;
	private Vector fExpandedNodes;
    private boolean fAutoExpand;
	private transient ItemListener fItemListener;
	private transient int fTransactionCount;
	
	public void setFont(Font f) {
		super.setFont(f);
		fList.setFont(f);
		this.repaint();
	}
	
	/**
	 * Changes the object registry that is viewed.
	 * 
	 * @param r the object registry to view.
	 */
	public void setRegistry(ObjectRegistry r) {
		// Detaches from the old registry before attaching to the new one, so events from the old
		// one stop reaching this view.
		if (fRegistry != null) {
			fRegistry.removeItemListener(fRegistryHandler);
			fRegistry.removeObjectRegistryListener(fRegistryHandler);
		}
		if (r != null) {
			r.addItemListener(fRegistryHandler);
			r.addObjectRegistryListener(fRegistryHandler);
		}
		fRegistry = r;
		// Rebuilds all cells and forgets expanded nodes for the new registry.
		populate();
	}
	
    /**
     * @return     true if the ObjectView is automatically expanding as objects
     *             are added
     */
    public boolean getAutoExpand() {
        return this.fAutoExpand;
    }
    /**
     * @param	fAutoExpand tells ObjectView to automatically expand the hierarchy over
     *              a node when revealing a newly added object
     */
    public void setAutoExpand(boolean fAutoExpand) {
        this.fAutoExpand = fAutoExpand;
    }
     /**
     * Returns the preferred size of this view.
     */
	public Dimension getPreferredSize() {
		// About twelve rows high, as wide as the inspector.
		return new Dimension(Inspector.getInspector().getPreferredSize().width, fList.getCellHeight() * 12);
	}
	
	/**
	 * Selects and shows the specified object.
	 * 
	 * @param obj the object to show.
	 */
	public void select(Object obj) {
		fList.unselectAll();
		fList.selectItem(findCell(obj));
		if (fItemListener != null) {
			// The event carries a null item and the ITEM_FIRST id, so listeners must not rely on
			// getItem().
			ItemEvent ev = new ItemEvent(this, ItemEvent.ITEM_FIRST, null, ItemEvent.SELECTED);
			fItemListener.itemStateChanged(ev);
		}
	}
	
	/**
	 * @see java.awt.ItemSelectable#getSelectedObjects()
	 */
	public Object[] getSelectedObjects() {
		// The array is sized by the list's own count of selected items; the loop below fills one
		// slot per selected id, so both counts must agree.
		int len = fList.getSelectedObjects().length;
		Object[] objs = new Object[len];
		int posi = 0;
		for (int idx = fList.getFirstSelectedItem(); idx != -1; 
								idx = fList.getNextSelectedItem(idx)) {
			objs[posi++] = fObjects.get(new Integer(idx));
		}
		return objs;
	}
	
	/**
	 * Adds a listener for objects selection/deselection.
	 * 
	 * @param l the listener to add.
	 */
	public synchronized void addItemListener(ItemListener l) {
		fItemListener = AWTEventMulticaster.add(fItemListener, l);
	}
	
	/**
	 * Removes a listener for objects selection/deselection.
	 * 
	 * @param l The listener to remove.
	 */
	public synchronized void removeItemListener(ItemListener l) {
		fItemListener = AWTEventMulticaster.remove(fItemListener, l);
	}

	/**
	 * Adds a listener to get action events on objects.
	 * 
	 * @param l the listener to add.
	 */
    public void addActionListener(ActionListener l) {
    	fList.addActionListener(l);
    }
    
    /**
     * Removes a listener to get action events on objects.
     * 
     * @param l the listener to remove.
     */
    public void removeActionListener(ActionListener l) {
    	fList.removeActionListener(l);
    }
	
	
	/**
	 * @see java.awt.Component#requestFocus()
	 */
	public void requestFocus(){
		fList.requestFocus();
	}
	
    
	
    // expands the object view tree to reveal the child
    private boolean expandToHere(Object child) {           
    	
        boolean childAdded = false;
    	if (child == null || fRegistry == null){
    	    return false;
        }
       
        //Get the objects parent and see if that has been expanded yet
        childAdded = expandToHere(fRegistry.getParent(child));
        
        //Get the child if there is one
        int childIndex = findCell(child);
        
        //If the node is shown but not yet expanded, expand it
        if (childIndex != -1 && !fList.isItemTwisted(childIndex)){
        	//remember the node as expanded
        	if (!fExpandedNodes.contains(child))
        		fExpandedNodes.addElement(child);
            fList.setItemTwisted(childIndex, true);
        	expand(childIndex);
        	childAdded = true;
        }                      
        return childAdded;
    }

	private void expand(int idx) {
		if (fRegistry != null) {
			Object obj = fObjects.get(new Integer(idx));
			Vector children = fRegistry.getChildren(obj);
			for (int i = 0; i < children.size(); i++) {
				addCell(children.elementAt(i), idx);
			}
		}
	}
	
	private void collapse(int idx) {
		// Descendant ids are dropped from fObjects before their cells go, so findCell stops
		// finding them; the collapsed node itself stays.
		int[] ids = fList.getDescendants(idx);
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				fObjects.remove(new Integer(ids[i]));
			}
		}
		fList.removeDescendants(idx);
	}
	
	/**
	 * Linear scan of every shown cell, comparing by identity (==) rather than equals, so O(n) per
	 * lookup; returns -1 when the object has no cell, including for null unless a null was stored.
	 */
	private int findCell(Object obj) {
		Enumeration e = fObjects.keys();
		int found = -1;
		while (e.hasMoreElements() && found == -1) {
			Integer idx = (Integer) e.nextElement();
			if (fObjects.get(idx) == obj) {
				found = idx.intValue();
			}
		}
		return found;
	}
	
	private void removeCell(Object obj) {
		int cell = findCell(obj);
		if (cell != -1) removeCell(cell);
	}
	private void removeCell(int cellIndex) {
		if (fRegistry != null) {
			Object obj = fObjects.get(new Integer(cellIndex));
			Object objectParent = fRegistry.getParent(obj);
			// The parent's cell is looked up before removal, while its mapping is certain to
			// exist.
			int parentIndex = (objectParent != null ? findCell(objectParent) : -1);
			
			int ids[] = fList.getDescendants(cellIndex);
			int appearance = PlatformInfo.getAppearance();
			boolean kiddable = appearance == 0;
			// Descendants go before the cell itself, so no child cell is left without a parent.
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					fObjects.remove(new Integer(ids[i]));
				}
				fList.removeDescendants(cellIndex);
			}
			fObjects.remove(new Integer(cellIndex));
			fList.remove(cellIndex);
			
			//remove the kiddable toggle from the parent if it has no more children,
			//unless parental objects always keep their toggle
			if (objectParent != null && parentIndex != -1 && !kiddable){
				//ask if the parent still has children 
				Vector children = fRegistry.getChildren(objectParent);
				// Children are counted in the registry, not in the list.
				if (children.size() == 0){
					if(fList.isItemKiddable(parentIndex)){
						fList.setItemKiddable(parentIndex, false);
					}
				}
			}
		}
	}
	
	private void insertCell (Object obj, int parentIdx, int posi) {
		if (fRegistry != null) {
			boolean canhavechildren = fRegistry.isParental(obj);
			boolean selected = fRegistry.isSelected(obj);
			boolean haschildren = fRegistry.getChildren(obj).size() > 0;
			// if the node has been expanded previously then we should display it expanded
			boolean twisted = (obj != null && fExpandedNodes.contains(obj));
			Object objectParent = fRegistry.getParent(obj);
			int parentIndex = (objectParent != null ? findCell(objectParent) : -1);     
			
			int appearance = PlatformInfo.getAppearance();
			boolean kiddable = appearance == 0;
			
			//unless parental objects always get an expand handle,
			//only show it when the object actually has children
			if (!kiddable){
				canhavechildren &= haschildren;
            }
            fList.insert(parentIdx, posi, fUniqueID, getLabel(obj), getIcon(obj), canhavechildren);
			
			fObjects.put(new Integer(fUniqueID++), obj);
			// The cell mirrors the registry's selection state, also clearing any selection left by
			// the list.
			if (selected) {
				fList.selectItem(fUniqueID - 1);
			} else {
				fList.unselectItem(fUniqueID - 1);
			}
			//if the object has already been expanded the make it display its expansion.
			if (twisted) {
				fList.setItemTwisted(fUniqueID-1,true);
				expand(fUniqueID-1);
			}
			//the parent now has a child, so give it the kiddable toggle
			if (!kiddable){
				if (parentIndex != -1 && !fList.isItemKiddable(parentIndex)){
					fList.setItemKiddable(parentIndex, true);
				}
			}          
		}
	}
	
	private void addCell(Object obj, int parentIdx) {
		if (fRegistry != null) {
			boolean canhavechildren = fRegistry.isParental(obj);
			boolean selected = fRegistry.isSelected(obj);
			boolean haschildren = fRegistry.getChildren(obj).size() > 0;
			// if the node has been expanded previously then we should display it expanded
			boolean twisted = obj != null && fExpandedNodes.contains(obj);
			Object objectParent = fRegistry.getParent(obj);
			int parentIndex = (objectParent != null) ? findCell(objectParent) : -1;
			
			int appearance = PlatformInfo.getAppearance();
			boolean kiddable = (appearance == 0);
			
			//unless parental objects always get an expand handle,
			//only show it when the object actually has children
			if (!kiddable){
				canhavechildren &= haschildren;
            }
			fList.add(parentIdx, fUniqueID, getLabel(obj), getIcon(obj), canhavechildren);
			
			// Cell ids come from fUniqueID and are not reused until populate() resets it, so the
			// new cell's id is fUniqueID - 1 after the increment.
			fObjects.put(new Integer(fUniqueID++), obj);
			if (selected) {
				fList.selectItem(fUniqueID - 1);
			} else {
				fList.unselectItem(fUniqueID - 1);
			}
			//if the object has already been expanded the make it display its expansion.
			if (twisted) {
				fList.setItemTwisted(fUniqueID-1,true);
				expand(fUniqueID-1);
			}
			//the parent now has a child, so give it the kiddable toggle
			if (!kiddable){
				if (parentIndex != -1 && !fList.isItemKiddable(parentIndex))
				  fList.setItemKiddable(parentIndex, true);
			}
		}
	}
	
	private void populate() {
		// hide while repopulating to avoid redraws
		boolean visible = isVisible();
		if (visible) setVisible(false);
		
		fList.removeAll();
		fObjects.clear();
		// forget previously expanded nodes
		fExpandedNodes.removeAllElements();
		// Resetting ids is only valid because every cell and mapping was cleared above.
		fUniqueID = 0;
		
		if (fRegistry != null) {
			Vector children = fRegistry.getTopLevelObjects();
			for (int i = 0; i < children.size(); i++) {
				addCell(children.elementAt(i), -1);
			}
		}
		if (visible) setVisible(true);
	}
	
	private String getLabel(Object obj) {
		String text = "";
		
		if (obj instanceof BrowserInfo) {
			text = ((BrowserInfo)obj).getBrowserLabel();
		} else if (obj instanceof java.awt.Component) {
			text = ((java.awt.Component)obj).getName();
		}
		
		// An empty or null label falls back to the bean name.
		if (text == null || text.equals("")) {
			text = getBeanName(obj);
		}
		
		return text;
	}

	private String getBeanName(Object obj) {
		BeanInfo beanInfo = null;
		String name = "";
		try {
			beanInfo = Introspector.getBeanInfo(obj.getClass());
		} catch (Exception e) {}
		if (beanInfo != null) {
			BeanDescriptor bd = beanInfo.getBeanDescriptor();
			name = bd.getDisplayName();
		} else {
			// Without bean info the simple class name is used: "java.awt.Button" becomes "Button".
			String fullName = obj.getClass().getName();
			name = fullName.substring(fullName.lastIndexOf('.') + 1);
		}
		
		String sub = null;
		if (obj instanceof java.awt.Component) {
			sub = ((java.awt.Component)obj).getName();
		} else if (obj instanceof UDDObject) {
			UDDObject uddObj = (UDDObject) obj;
			String displayName = name;
			
			// For a uicontrol the first String entry is used, else its Tag; the result reads like
			// "uicontrol (OK)".
			if (displayName.equals("uicontrol")) {
				String[] strs = (String[]) uddObj.getPropertyValue("String");
				if (strs != null && strs.length > 0) sub = strs[0];
				if (sub == null || sub.length() == 0) sub = (String)uddObj.getPropertyValue("Tag");
			} else if (displayName.equals("uimenu")) {
				sub = (String)uddObj.getPropertyValue("Label");
			} else if (displayName.equals("uicontextmenu")) {
				sub = (String)uddObj.getPropertyValue("Tag");
			} else if (displayName.equals("axes")) {
				sub = (String)uddObj.getPropertyValue("Tag");
			} else if (displayName.equals("figure")) {
				sub = (String)uddObj.getPropertyValue("Name");
			}
		}
		if (sub != null && sub.length() > 0) {
			name += " (" + sub + ")";
		}
		return name;
	}

	private Image getIcon(Object obj) {
		// Icons are static and loaded once, on the first lookup by any view.
		if(sUnknownIcon == null) 
			initIcons();
		
        Image mwImage = null;
		BeanInfo beanInfo = null;
		try {
			beanInfo = Introspector.getBeanInfo(obj.getClass());
		} catch (Exception e) {}
		if (beanInfo != null) {
            if (obj instanceof UDDObject) {
			    UDDObject uddObj = (UDDObject) obj;
			    String displayName = beanInfo.getBeanDescriptor().getDisplayName();
			    if (displayName.equals("uicontrol")) {
				    // Style is used directly as an index into sUIControlIcons, so it must lie
				    // between 0 and NUM_ICONS - 1.
				    int style = ((Integer)uddObj.getPropertyValue("Style")).intValue();
                    mwImage = sUIControlIcons[style];
			    }
		    }

            if (mwImage == null)
			    mwImage = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
		}
		if(mwImage == null)
             mwImage = sUnknownIcon;

        // wait until the image is fully loaded
        ResLoader imgLoader = new ResLoader(this);
        imgLoader.addImage(mwImage);
        imgLoader.waitForPendingImages();     
        
		return mwImage;
	}

    private void initIcons() {
        ResLoader loader = new ResLoader(this); 

		sUnknownIcon = loader.loadImage("/com/mathworks/ide/resources/unknownicon.gif");
        
        // Slots follow the UIC_ constants, so the order of these constants matters to getIcon.
        sUIControlIcons = new Image[NUM_ICONS];
		sUIControlIcons[UIC_PUSHB]	=	loader.loadImage(LAYOUT_RES + "buttonicon.gif");
        sUIControlIcons[UIC_SLIDER]	=	loader.loadImage(LAYOUT_RES + "scrollbaricon.gif");
        sUIControlIcons[UIC_RADIOB]	=	loader.loadImage(LAYOUT_RES + "radiobuttonicon.gif");
        sUIControlIcons[UIC_CHECKB]	=	loader.loadImage(LAYOUT_RES + "checkboxicon.gif");
        sUIControlIcons[UIC_EDIT]	=	loader.loadImage(LAYOUT_RES + "edittexticon.gif");
        sUIControlIcons[UIC_STATIC]	=	loader.loadImage(LAYOUT_RES + "texticon.gif");
        sUIControlIcons[UIC_FRAME]	=	loader.loadImage(LAYOUT_RES + "panelicon.gif");
        sUIControlIcons[UIC_POPUP]	=	loader.loadImage(LAYOUT_RES + "popupmenuicon.gif");
        sUIControlIcons[UIC_LISTB]	=	loader.loadImage(LAYOUT_RES + "listboxicon.gif");
        sUIControlIcons[UIC_TOGGLEB] =	loader.loadImage(LAYOUT_RES + "togglebuttonicon.gif");
        loader.waitForPendingImages();
	}
}
