/*
 * Provides a panel for editing a PropertyFilter. The left list holds the bean property names of
 * the filter's class, and the right list holds the filter's entries. Add and Remove change the
 * working filter, and the toolbar saves it to the FilterManager, creates, duplicates or deletes
 * filters. The popup switches between the filters stored for the class. A dirty flag drives
 * ensureSaved, which asks the user before switching, closing or creating. Manager events refresh
 * the popup or reload the editor.
 */
package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCenterLayout;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTwoColumnLayout;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public class FilterEditor
	extends MWPanel
    implements MWCommandTarget,
	java.awt.event.ItemListener,
	MWWindowOwner,		
	FilterManagerListener
{
    /**
     * Command ids dispatched by doCommand; the toolbar's new, save and close buttons use -101,
     * -104 and -103 instead.
     */
    private static final int ADD        =  0;
    private static final int REMOVE     =  1;
    private static final int DUPLICATE  =  3;
    private static final int DELETE     =  4;
    private static final int SET_NAME   =  5;
	private static final String MWT_RES = "/com/mathworks/mwt/resources/";
	private static final String FLT_RES = "/com/mathworks/ide/filtermgr/resources/";
	private static final String MY_NAME = "Filter Editor";

	private FilterTList        fSrcList;     // List of all properties
	private FilterTList        fDestList;    // List of properties in filter

	private MWButton           fAddButton;
	private MWButton           fRemoveButton;

	private MWChoice           fFilterPopup;
	private MWToolbar          fToolbar;
	private MWTextField        fNameField;
	/**
	 * Set by every edit and cleared by saving or by loading a stored filter; it enables Save and
	 * triggers the prompt in ensureSaved.
	 */
	private boolean            fDirty;
	private MWCommandCenter    fCommandCenter;

	private FilterManager      fFilterManager;
	private MWFrame            fFrame;
	private String             fClassName;
	/**
	 * Position of fFilter within fFilterManager.getFilters(fClassName), or -1 while the working
	 * filter has not been added to the manager.
	 */
	private int                fFilterIndex;
	/**
	 * The filter being edited; null means nothing is loaded, and then the lists stay empty and
	 * most commands are disabled.
	 */
	private PropertyFilter     fFilter;

	public FilterEditor() {
		this(null, null);
	}

    public FilterEditor(FilterManager filterManager, MWFrame frame)
    {
		super();

		fFilterIndex = -1;
		fFilterManager = filterManager;
		// The listener is registered only when a manager is given; main passes null and runs
		// without one.
		if (fFilterManager != null)
			fFilterManager.addFilterManagerListener(this);
		fFrame = frame;
		fCommandCenter = new MWCommandCenter(this);

		setOpaque(false);
		setFont(new Font("SansSerif", Font.PLAIN, 10));

		// Command ids: -101 new, -104 save, -103 close
		fToolbar = new MWToolbar();
		fToolbar.addImageButton(MWT_RES + "new.gif", -101, fCommandCenter);
		fToolbar.addImageButton(MWT_RES + "save.gif", -104, fCommandCenter);
		fToolbar.addSpacer();
		fToolbar.addImageButton(FLT_RES + "duplicatefilter.gif",
						DUPLICATE, fCommandCenter);
		fToolbar.addImageButton(FLT_RES + "deletefilter.gif",
						DELETE, fCommandCenter);
		fToolbar.addSpacer();

		MWContainer componentPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
		componentPanel.add(new MWLabel("Filter:"));
		componentPanel.add(new MWCanvas(3, 3));

		fFilterPopup = new MWChoice();
		fFilterPopup.addItemListener(this);
		componentPanel.add(fFilterPopup);
		fToolbar.addComponent(componentPanel);

		MWContainer addRemovePanel = new MWPanel(new MWCenterLayout(4));
		MWContainer tmp = new MWPanel(new GridLayout(0, 1, 0, 4));
		addRemovePanel.add(tmp);

		fAddButton = buildCommandButton("Add  >>", ADD);
		tmp.add(fAddButton);
		fRemoveButton = buildCommandButton("Remove", REMOVE);
		tmp.add(fRemoveButton);


		InsetPanel ctrlPanel = new InsetPanel(0, 8, 8, 8);
		ctrlPanel.setOpaque(false);
		ctrlPanel.setLayout(new MWTwoColumnLayout());

		MWPanel addRemoveHeaderPanel = new MWPanel(new MWTwoColumnLayout());
		addRemoveHeaderPanel.setOpaque(false);
		// Spacer as wide as the add/remove button column, placed between the two header labels.
		addRemoveHeaderPanel.add(
			new MWCanvas(addRemovePanel.getPreferredSize().width, 2), BorderLayout.CENTER);
 		addRemoveHeaderPanel.add(new MWLabel("Available properties:"), BorderLayout.WEST);
 		MWPanel extraLabelPanel = new MWPanel(new BorderLayout(3,0));
 		extraLabelPanel.setOpaque(false);
 		extraLabelPanel.add(new MWLabel("Filter Name:"), BorderLayout.WEST);
 		fNameField = new FilterNameTextField(fCommandCenter, SET_NAME);
 		fNameField.setFont(this.getFont());
		fNameField.setColumns(15);
 		extraLabelPanel.add(fNameField, BorderLayout.CENTER);
 		extraLabelPanel.add(new MWCanvas(3, 3), BorderLayout.NORTH);
 		extraLabelPanel.add(new MWCanvas(3, 3), BorderLayout.SOUTH);
 		addRemoveHeaderPanel.add(extraLabelPanel, BorderLayout.EAST);

		fSrcList = buildList();
		fDestList = buildList();

		ctrlPanel.add(addRemoveHeaderPanel, BorderLayout.NORTH);
		ctrlPanel.add(fSrcList, BorderLayout.WEST);
		ctrlPanel.add(addRemovePanel, BorderLayout.CENTER);
		ctrlPanel.add(fDestList, BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(fToolbar, BorderLayout.NORTH);
		add(ctrlPanel, BorderLayout.CENTER);
		// With no filter loaded yet, both lists come out empty and updateControls leaves only New
		// and Close enabled.
		initContents();
		updateControls();

		// Window registration depends on the frame; closeWindow unregisters under the same
		// condition.
		if (fFrame != null)
			WindowRegistry.getRegistry().register(this);
	}

    /**
     * Lists allow multiple selection, and the editor listens to their item events so that each
     * selection change re-runs updateControls and enables or disables Add and Remove.
     */
    private FilterTList buildList()
    {
		FilterTList list = new FilterTList();
        list.setFont(getFont());
        list.setMultiSelection(true);
        list.setHiliteItemHilite(true);
        list.setWholeItemSelect(true);
        list.setWholeItemHilite(true);
        list.setDrawRowLines(false);
        list.addItemListener(this);
        return list;
    }

    private MWButton buildCommandButton(String label, int command)
    {
        MWButton button = new MWButton(label);
        fCommandCenter.addCommandSource(button, command);
        return button;
    }

    /**
     * Copies every selected source name into the destination list and fFilter, skipping names
     * already present by a linear search. Example: with "Color" and "Name" selected and "Name"
     * already listed, only "Color" is appended. The source list has items only when a filter is
     * loaded, so a selection implies fFilter is set.
     */
    private void doAdd()
    {
        int index = fSrcList.getFirstSelectedItem();
        boolean visible = fDestList.isVisible();

        // Hides the list during the batch and shows it again only if it had been visible.
        if (visible)
            fDestList.setVisible(false);

        while (index != -1) {
            String str = fSrcList.getItemString(index);
            int i = fDestList.getFirstItem();

            while (i != -1 &&
                   !str.equals(fDestList.getItemString(i)))
                i = fDestList.getNextItem();

            if (i == -1)
	    {
                fDestList.add(str);
		fFilter.add(str);
	    }

            index = fSrcList.getNextSelectedItem(index);
        }

        if (visible)
            fDestList.setVisible(true);

		fDirty = true;
		updateControls();
    }

    private void doRemove()
    {
        int index = fDestList.getFirstSelectedItem();
        boolean visible = fDestList.isVisible();

        if (visible)
            fDestList.setVisible(false);

        while (index != -1)
        {
            if (fFilter != null)
                fFilter.remove(fDestList.getItemString(index));
            fDestList.remove(index);
            // Removing shifts the indices, so the loop restarts from the first remaining selection
            // instead of stepping forward.
            index = fDestList.getFirstSelectedItem();
        }

        if (visible)
            fDestList.setVisible(true);

		fDirty = true;
		updateControls();
    }

	private void doNew()
	{
		if (fFilterManager != null)
			fFilterManager.editFilter(fClassName, null);
	}

	/**
	 * An unsaved filter (index -1) is appended through addFilter, and its index is taken as the
	 * count before adding. Example: with 2 stored filters it becomes index 2, so addFilter must
	 * append at the end. A stored filter is overwritten at its index. The dirty flag is cleared in
	 * both cases.
	 */
	private void doSave()
	{
		if (fFilter != null)
		{
			if (fFilterIndex == -1)
			{
				int index = fFilterManager.getFilters(fClassName).length;
				fFilterManager.addFilter(fFilter);
				fFilterIndex = index;
			}
			else
				fFilterManager.writeFilter(fFilter, fFilterIndex);
		}

		fDirty = false;
		updateControls();
	}

	/**
	 * Saves the current filter first, then switches to an unsaved copy named with a " copy"
	 * suffix, e.g. "Basic" becomes "Basic copy". The copy has index -1 and is dirty, so it shows
	 * as the extra last popup item until saved.
	 */
	private void doDuplicate()
	{
		doSave();

		if (fFilter != null)
		{
			PropertyFilter newFilter = new PropertyFilter(fFilter);
			newFilter.setName(newFilter.getName() + " copy");
			fFilterIndex = -1;
			fFilter = newFilter;
			fNameField.setText(fFilter.getName());
			fNameField.getView().setHScrollAmount(0);
			fNameField.getView().bufferSelect();
			fNameField.requestFocus();
			fDirty = true;
			initContents();
			updateControls();
		}
	}

	/**
	 * Only stored filters can be deleted; nothing in the editor is reset here, because
	 * filterRemoved is where the selection and lists are reloaded.
	 */
	private void doDelete()
	{
        if (fFilterManager != null && fFilter != null && fFilterIndex != -1) {
            fFilterManager.removeFilter(fClassName, fFilterIndex);
         }
	}

	private void doSetName()
	{
		if (fFilter != null)
            fFilter.setName(fNameField.getText());
		fDirty = true;
		updateControls();
	}

    private void doClose() 
    {
		closeWindow();
    }

    /**
     * Ids with no matching case are ignored.
     */
    public void doCommand(int command)
    {
        switch (command)
        {
            case ADD:       doAdd();       break;
            case REMOVE:    doRemove();    break;
            case -101:
				doNew();
            	break;
            case -104:
				doSave();
            	break;
            case -103:
				doClose();
            	break;
			case DUPLICATE:
				doDuplicate();
				break;
			case DELETE:
				doDelete();
				break;
			case SET_NAME:
				doSetName();
				break;
		}
    }

    /**
     * Popup items change its preferred width, so the parent panel is resized to fit and the
     * toolbar is revalidated; the repaint is requested within 5 ms.
     */
    private void growPopup() 
    {
		Component parent = fFilterPopup.getParent();
        fFilterPopup.invalidate();
		parent.setSize(parent.getPreferredSize());
        fToolbar.validate();
        parent.repaint(5);
    }

    /**
     * Rebuilds the popup from the manager's filters for the class. An unsaved working filter is
     * appended as an extra item and selected at index filters.length. Example: 2 stored filters
     * plus a new one gives 3 items with index 2 selected. The method then sets each command's
     * enabled state.
     */
    private void updateControls()
    {
		boolean hasFilter = fFilter != null;
		// With no filter loaded the manager is not consulted, which lets the editor run with a
		// null manager.
		PropertyFilter[] filters = hasFilter ? fFilterManager.getFilters(fClassName)
												: new PropertyFilter[0];

		fFilterPopup.removeAll();
		for (int i = 0; i < filters.length; ++i)
			fFilterPopup.add(filters[i].getName());

		if (fFilterIndex == -1)
		{
			if (hasFilter)
			{
				fFilterPopup.add(fFilter.getName());
				fFilterPopup.select(filters.length);
			}
		}
		else
			fFilterPopup.select(fFilterIndex);

		fFilterPopup.setEnabled(hasFilter);
        fCommandCenter.setCommandEnabled(-101, true);
		fCommandCenter.setCommandEnabled(-104, fDirty && hasFilter);
		fCommandCenter.setCommandEnabled(-103, true);
		fCommandCenter.setCommandEnabled(ADD, fSrcList.getSelectedIds().length > 0);
		fCommandCenter.setCommandEnabled(REMOVE, fDestList.getSelectedIds().length > 0);
		fCommandCenter.setCommandEnabled(DUPLICATE, hasFilter);
		fCommandCenter.setCommandEnabled(DELETE, hasFilter);
		fCommandCenter.setCommandEnabled(SET_NAME, hasFilter);

		growPopup();
	}

	/**
	 * Source entries are sorted, while destination entries keep the order that the filter returns.
	 */
	private void initContents()
	{
		String[] props;
		String[] entries;

		if (fFilter != null)
		{
			props = getPropertyNames(fClassName);
			entries = fFilter.getEntries();
		}
		else
		{
			props = new String[0];                        // Empty arrays
			entries = new String[0];
		}

		fSrcList.removeAll();
		sortStringArray(props);
		for (int i = 0; i < props.length; ++i)
			fSrcList.add(props[i]);

		fDestList.removeAll();
		for (int i = 0; i < entries.length; ++i)
			fDestList.add(entries[i]);
	}

	/**
	 * Loads the class with SimpleClassLoader, introspects it and collects each property's display
	 * name. Any exception leaves the empty array, so an unknown class shows no available
	 * properties.
	 */
	private String[] getPropertyNames(String className)
	{
		BeanInfo beanInfo = null;
		PropertyDescriptor[] desc = null;
		String[] names = new String[0];

		try
		{
			Class beanClass = SimpleClassLoader.ourLoader.loadClass(className);

			if (beanClass != null)
				beanInfo = Introspector.getBeanInfo(beanClass);
			if (beanInfo != null)
				desc = beanInfo.getPropertyDescriptors();
			if (desc != null)
			{
				names = new String[desc.length];
				for (int i = 0; i < names.length; ++i)
					names[i] = desc[i].getDisplayName();
            }
		}
		catch (Exception e)
		{
			// Class could not be introspected; return what we have
		}

		return names;
	}

	/**
	 * Sorts in place by selection sort using String.compareTo, which is case-sensitive. Example:
	 * {"b","A","a"} becomes {"A","a","b"}. Null elements would throw.
	 */
	private void sortStringArray(String[] array)
	{
		for (int i = 0; i < array.length; ++i)
		{
			int min = i;
			for (int j = i + 1; j < array.length; ++j)
				if (array[j].compareTo(array[min]) < 0)
					min = j;

			String tmp = array[min];
			array[min] = array[i];
			array[i] = tmp;
		}
	}

	/**
	 * Does nothing if the user cancels the save prompt. Otherwise it loads a new PropertyFilter
	 * built from filter, takes the class name from it, and starts clean (not dirty).
	 */
	public void setEditFilter(PropertyFilter filter, int filterIndex)
	{
    	if (ensureSaved())
      	{
			fClassName = filter.getClassName();
        	fFilterIndex = filterIndex;
			fFilter = new PropertyFilter(filter);
			fNameField.setText(fFilter.getName());
			fNameField.getView().setHScrollAmount(0);
			fNameField.getView().bufferSelect();
			fNameField.requestFocus();
			fDirty = false;
			initContents();
			updateControls();
      	}
	}

	/**
	 * Starts a filter made from the class name and name and marks it dirty, so Save is enabled at
	 * once; the caller supplies the index, and -1 means unsaved.
	 */
	public void setEditFilter(String className, String name, int filterIndex)
	{
		if (ensureSaved())
		{
            fClassName = className;
            fFilterIndex = filterIndex;
            fFilter = new PropertyFilter(className, name);
            fNameField.setText(fFilter.getName());
			fNameField.getView().setHScrollAmount(0);
			fNameField.getView().bufferSelect();
			fNameField.requestFocus();
			fDirty = true;
			initContents();
			updateControls();
		}
	}
		
	/**
	 * Asks only when dirty. Yes saves and returns true; No returns true and keeps the edits
	 * unsaved; Cancel returns false so the caller aborts the switch or close.
	 */
	private boolean ensureSaved()
	{
		boolean result = true;	

		if (fDirty)
		{
			String filterLabel = (fFilter != null) ? fFilter.getName() : "";
			MWAlert alert = new MWAlert(fFrame, "MATLAB Filter Editor", 
										"Save changes to " + filterLabel + "?", 
										MWAlert.BUTTONS_YESNOCANCEL);

			int reply = alert.getReply();

			if (reply == MWAlert.YES)
				doSave();
			else if (reply == MWAlert.CANCEL)
				result = false;
		}

		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation of the FilterManagerListener interface

	public void filterAdded(FilterManagerEvent e)
	{
		updateControls();
	}

    /**
     * Reloads the first remaining filter for the class, or clears the editor when none remain. Any
     * unsaved edits are dropped without a prompt because fDirty is reset.
     */
    public void filterRemoved(FilterManagerEvent e)
	{
		PropertyFilter[] filters = fFilterManager.getFilters(fClassName);			

		if (filters.length > 0)
		{
			fFilterIndex = 0;
			fFilter = new PropertyFilter(filters[0]);
			fNameField.setText(fFilter.getName());
		}	
		else
		{
			fFilterIndex = -1;
			fFilter = null;
			fNameField.setText("");
		}
		fNameField.getView().setHScrollAmount(0);
		fNameField.getView().bufferSelect();
		fNameField.requestFocus();
		fDirty = false;
		initContents();
		updateControls();
	}

    public void filterSelected(FilterManagerEvent e)
	{

	}

	public void filterChanged(FilterManagerEvent e)
	{

	}

	/**
	 * Receives events from the popup and from both lists. A popup choice loads the stored filter
	 * at that index through setEditFilter, and every event then refreshes the controls.
	 */
	public void itemStateChanged(java.awt.event.ItemEvent e)
	{
		if (e.getSource() == fFilterPopup && fFilter != null)
		{
			PropertyFilter[] filters = fFilterManager.getFilters(fClassName);
			int index = fFilterPopup.getSelectedIndex();
			setEditFilter(filters[index], index);
		}
		updateControls();
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation of the MWWindowOwner

	void makeActive()
	{
		if (fFrame != null)
		{
			if (!fFrame.isVisible())
				fFrame.setVisible(true);

			fFrame.toFront();
		}
	}

	Rectangle getWindowPosition()
	{
		Rectangle r = null;

		if (fFrame != null)
			r = fFrame.getBounds();

		return r;
	}

	/**
	 * A cancelled save prompt refuses the close. Otherwise it detaches from the manager, reports
	 * editorClosed, unregisters the window and disposes the frame.
	 */
	public int closeWindow()
	{
		int reply;

		if (ensureSaved())
		{
			if (fFilterManager != null)
			{
				fFilterManager.removeFilterManagerListener(this);
				fFilterManager.editorClosed();
			}

			if (fFrame != null)
			{
				WindowRegistry.getRegistry().unregister(this);
				fFrame.dispose();
			}

			// 0 allows closing, 1 refuses
			reply = 0;
		}
		else
			reply = 1;

		return reply;
	}

	public void setActive(boolean active)
	{

	}
	
	public String getShortName()
	{
		return MY_NAME;
	}

	public String getLongName()
	{
		return MY_NAME;
	}
    
    /**
     * Runs the editor standalone in its own frame with no manager, so it starts with empty lists
     * and no filter.
     */
    static public void main(String[] args)
    {
        try
        {
            MWFrame f = new MWFrame(MY_NAME);
            FilterEditor editor = new FilterEditor(null, f);
            f.add(editor, BorderLayout.CENTER);
           	f.addWindowListener(new MWWindowActivater(editor));
            f.setContentSize(editor.getPreferredSize());
            f.setVisible(true);
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }

}
