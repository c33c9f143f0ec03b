package com.mathworks.mwt;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * MWCardPanel - a panel component with card layout
 * 
 * 
 */

public class MWCardPanel extends MWPanel implements ItemSelectable
{

    // Styles of the MWGroupbox
    public static final int ETCHED     = 0;
    public static final int EMBOSSED   = 1;
    public static final int RAISED     = 2;
    public static final int RECESSED   = 3;
    public static final int SIMPLE     = 4;
    public static final int NONE       = 5;
    /**
     * Returned by lookups that find nothing, and held in fSelectedIndex while no panel is
     * selected.
     */
    public static final int NO_PANEL   = -1;

    // MWCardPanel constants
    private static final String PANEL_TAG = "Panel";

    
    /**
     * Create a panel with a specified label and style
     *
     * @param label     The label to display
     * @param style     Style of the MWGroupbox
     */
    public MWCardPanel(String label, int style)
    {
	super();
	setLayout(new BorderLayout());
	fGroupbox = new MWGroupbox(label, style);
	fCardLayout = new CardLayout();
	fGroupbox.setLayout(fCardLayout);
	add(fGroupbox, BorderLayout.CENTER);
	// Initialize member variables
	fUniqueId = 0;
	fSelectedIndex = NO_PANEL;
	fTaggedPanels = new Vector();
	fItemListener = null;
    }

    
    /**
     * Create a panel with a specified label and default style
     *
     * @param label     The label to display
     */
    public MWCardPanel(final String label)
    {
	this(label, ETCHED);
    }


    /**
     * Create a panel with a default label and default style
     */
    public MWCardPanel()
    {
	this("", ETCHED);
    }

    
    public String getLabel()
    {
        return fGroupbox.getLabel();
    }

    public void setLabel(final String label)
    {
        fGroupbox.setLabel(label);
    }

    public int getStyle()
    {
        return fGroupbox.getStyle();
    }

    public void setStyle(final int style)
    {
        fGroupbox.setStyle(style);
    }

    public Insets getMargins()
    {
        return fGroupbox.getMargins();
    }

    public void setMargins(final Insets margins)
    {
        fGroupbox.setMargins(margins);
    }

    /**
     * Sets the font of this panel and its groupbox
     *
     * @param f  New font
     */
    public void setFont(Font f)
    {
        super.setFont(f);
        fGroupbox.setFont(f);
    }

    /**
     * Adds a panel to the end of this CardPanel and selects it
     *
     * @param name      Panel name identifier
     * @param panel     Panel to add
     * @return          Unique panel integer identifier
     */
    public int addPanel(final String name, final Component panel)
    {
	return addPanel(name, panel, true);
    }

    
    /**
     * Adds a panel to the end of this CardPanel but does not select it
     *
     * @param name      Panel name identifier
     * @param panel     Panel to add
     * @return          Unique panel integer identifier
     */
    public int addPanelNoSelect(final String name, final Component panel)
    {
	return addPanel(name, panel, false);
    }

    
    /**
     * Adds a panel to the end of this CardPanel with focus selection option
     *
     * @param name      Panel name identifier
     * @param panel     Panel to add
     * @param focus     Whether to select the added panel
     * @return          Unique panel integer identifier
     */
    private int addPanel(final String name, final Component panel, final boolean focus)
    {
        int tag = NO_PANEL;

        // A null name or panel adds nothing and returns NO_PANEL without using up an ID.
        if(name != null && panel != null)
            {
                // IDs come from a counter starting at 0 and are never reused: adding three panels
                // gives IDs 0, 1 and 2, and the next add after any removal gives 3.
                TaggedPanel tp = new TaggedPanel(name, uniqueID(), panel);
                fTaggedPanels.addElement(tp);
                // The card is keyed by ID rather than by name, so duplicate names are allowed and
                // renaming does not affect the layout.
                fGroupbox.add(PANEL_TAG + tp.getID(), tp.getComponent());
                if(focus)
                    selectPanel(fTaggedPanels.size() - 1);
                tag = tp.getID();
            }
        return tag;
    }


    /**
     * Removes a panel from this CardPanel
     *
     * @param index     Panel index identifier
     */
    public void removePanel(final int index)
    {
	if(index >= 0 && index < fTaggedPanels.size())
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    fGroupbox.remove(tp.getComponent());
	    fTaggedPanels.removeElementAt(index);
	    // Cleared first so selectPanel does not store focus into whatever panel now sits at the
	    // removed index.
	    fSelectedIndex = -1;
	    // The panel that moved into the removed slot is selected, else the one before it; removing
	    // index 2 of three selects index 1. Removing the only panel leaves none selected. This
	    // happens even when another panel was selected.
	    if(index < fTaggedPanels.size())
		selectPanel(index);
	    else if(index > 0)
		selectPanel(index - 1);
	}
    }


    /**
     * Removes a panel from this CardPanel
     *
     * @param name      Panel name identifier
     */
    public void removePanel(final String name)
    {
	int index = findIndex(name);
	if(index != NO_PANEL)
	    removePanel(index);
    }


    /**
     * Removes a panel from this CardPanel
     *
     * @param id        Panel unique ID number
     */
    public void removePanelID(final int id)
    {
	int index = findIndex(id);
	if(index != NO_PANEL)
	    removePanel(index);
    }


    /**
     * Selects a panel in the cardpanel
     *
     * @param index     Panel index identifier
     */
    public void selectPanel(final int index)
    {
	if(index >= 0 && index < fTaggedPanels.size())
        {
            // record focus owner
            if(fSelectedIndex != NO_PANEL)
            {
                TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(fSelectedIndex);
                Window w = MWUtils.getTopLevelWindow(this);
                if(w != null)
                {
                    Component focus = w.getFocusOwner();
                    if (focus == null)
                        focus = tp.getComponent();
                    tp.setFocus(focus);
                }
            }

	    // show panel
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    fSelectedIndex = index;
	    fCardLayout.show(fGroupbox, PANEL_TAG + tp.getID());
	    // A panel never deselected has no saved focus and takes focus itself.
	    Component focus = tp.getFocus();
	    if (focus == null)
		focus = tp.getComponent();
	    focus.requestFocus();
	    repaint();

	    // The event fires on every valid call, including reselecting the current panel, and
	    // carries the panel component as its item.
	    if(fItemListener != null)
	    {
		ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
					     getSelectedPanel(),
					     ItemEvent.SELECTED);
		fItemListener.itemStateChanged(ie);
	    }
	}
    }
    
    
    /**
     * Shows a panel in the cardpanel
     *
     * @param index     Panel index identifier
     */
    public void showPanel(final int index)
    {
	// Like selectPanel, but focus is neither saved nor restored.
	if(index >= 0 && index < fTaggedPanels.size())
	{
	    // show panel
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    fSelectedIndex = index;
	    fCardLayout.show(fGroupbox, PANEL_TAG + tp.getID());
	    repaint();

	    if(fItemListener != null)
	    {
		ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
					     getSelectedPanel(),
					     ItemEvent.SELECTED);
		fItemListener.itemStateChanged(ie);
	    }
	}
    }
    
    
    /**
     * Selects a panel in the cardpanel
     *
     * @param name      Panel name identifier
     */
    public void selectPanel(final String name)
    {
	int index = findIndex(name);
	if(index != NO_PANEL)
	    selectPanel(index);
    }


    /**
     * Selects a panel in the cardpanel
     *
     * @param id        Panel unique ID identifier
     */
    public void selectPanelID(int id)
    {
	int index = findIndex(id);
	if(index != NO_PANEL)
	    selectPanel(index);
    }


    /**
     * Returns the number of panels currently in this CardPanel
     *
     * @return		number of panels currently in this CardPanel
     */
    public int getPanelCount()
    {
	return fTaggedPanels.size();
    }


    /**
     * Replaces the name of a panel in this CardPanel
     *
     * @param name	New name
     * @param index     Panel index identifier
     */
    public void setPanelName(final String name, final int index)
    {
	if (index >= 0 && index < fTaggedPanels.size())
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    // Only the stored name changes; the card key stays PANEL_TAG plus the ID.
	    tp.setName(name);
	}
    }


    /**
     * Replaces the name of a panel in this CardPanel
     *
     * @param name	New name
     * @param id	Panel unique ID identifier
     */
    public void setPanelNameID(final String name, final int id)
    {
	for (int index = 0; index < fTaggedPanels.size(); index++)
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    if (id == tp.getID())
	    {
		setPanelName(name, index);
		break;
	    }
	}
    }



    /**
     * Gets a panel from this CardPanel
     *
     * @param index     Panel index identifier
     * @return          Panel found or NULL
     */
    public Component getPanel(final int index)
    {
	Component c = null;
	if(index >= 0 && index < fTaggedPanels.size())
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    c = tp.getComponent();
	}
	return c;
    }
    
    
    /**
     * Gets a panel from this CardPanel
     *
     * @param name      Panel name identifier
     * @return          Panel found or NULL
     */
    public Component getPanel(final String name)
    {
	Component c = null;
	int index = findIndex(name);
	if(index != NO_PANEL)
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    c = tp.getComponent();
	}
	return c;
    }


    /**
     * Gets the name of a panel in this CardPanel
     *
     * @param index     Panel index identifier
     * @return          Panel name or NULL
     */
    public String getPanelName(final int index)
    {
	String name = null;
	if(index >= 0 && index < fTaggedPanels.size())
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    name = tp.getName();
	}
	return name;
    }
    
    
    /**
     * Gets the name of a panel in this CardPanel
     *
     * @param id        Panel unique ID identifier
     * @return          Panel name or NULL
     */
    public String getPanelNameID(final int id)
    {
	String tag = null;
	for (int index = 0; index < fTaggedPanels.size(); index++)
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(index);
	    if (tp.getID() == id)
	    {
		tag = tp.getName();
		break;
	    }
	}
	return tag;
    }


    /**
     * Returns the currently selected panel index
     *
     * @return		The currently selected panel index
     * @see             #selectPanel
     */
    public int getSelectedIndex()
    {
	return fSelectedIndex;
    }


    /**
     * Returns the currently selected panel as a Component
     *
     * @return		The currently selected panel as a Component
     */
    public Component getSelectedPanel()
    {
	return getPanel(getSelectedIndex());
    }


    /**
     * Returns the currently selected panel in an array
     *
     * @return		An array holding the selected panel, or an empty array
     */
    public Object[] getSelectedObjects()
    {
	Object[] objects = null;
	int index = getSelectedIndex();
	// ItemSelectable expects an empty array, not null, when nothing is selected.
	if(index == NO_PANEL)
	    objects = new Object[0];
	else
	{
	    objects = new Object[1];
	    objects[0] = getSelectedPanel();
	}
	return objects;
    }


    public void addItemListener(ItemListener listener)
    {
	// AWTEventMulticaster chains listeners, so several may be registered; adding or removing null
	// leaves the chain unchanged.
	fItemListener =
	    AWTEventMulticaster.add(fItemListener, listener);
    }


    public void removeItemListener(ItemListener listener)
    {
	fItemListener =
	    AWTEventMulticaster.remove(fItemListener, listener);
    }


    protected MWGroupbox getGroupbox()
    {
	return fGroupbox;
    }

    //========================================================
    // Internal use only
    //========================================================

    private int uniqueID()
    {
	int id = fUniqueId;
	fUniqueId++;
	return id;
    }


    private int findIndex(String name)
    {
	int index = NO_PANEL;
	for(int i = 0; i < fTaggedPanels.size(); i++)
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(i);
	    // name must not be null once any panel exists. With duplicate names the first match wins.
	    if(name.equals(tp.getName()))
	    {
		index = i;
		break;
	    }
	}
	return index;
    }


    private int findIndex(int id)
    {
	int index = NO_PANEL;
	for(int i = 0; i < fTaggedPanels.size(); i++)
	{
	    TaggedPanel tp = (TaggedPanel)fTaggedPanels.elementAt(i);
	    if(id == tp.getID())
	    {
		index = i;
		break;
	    }
	}
	return index;
    }


    //========================================================
    // CLASS TaggedPanel
    //========================================================

    private class TaggedPanel
    {
	TaggedPanel(String name, int id, Component c)
	{
	    fName = name;
	    fID = id;
	    fComponent = c;
	}

 	void setName(String name)
 	{
 	    fName = name;
 	}

	String getName()
	{
	    return fName;
	}

	int getID()
	{
	    return fID;
	}

	Component getComponent()
	{
	    return fComponent;
	}

        Component getFocus()
        {
            return fFocus;
        }

        void setFocus(Component focus)
        {
            fFocus = focus;
        }

	private String		fName;
	private int		fID;
	private Component	fComponent;
        /**
         * Null until the panel has been deselected while inside a window.
         */
        private Component	fFocus;
    }


    //========================================================
    // CLASS PanelHandler
    //========================================================

    private static class PanelHandler implements ItemListener
    {
	public void itemStateChanged(ItemEvent ie)
	{
	    ItemSelectable is = ie.getItemSelectable();
	    if(is instanceof MWCardPanel)
	    {
		MWCardPanel cp = (MWCardPanel)is;
		// Demo listener that relabels the groupbox with the selected index.
		cp.setLabel("Panel #" + cp.getSelectedIndex());
		cp.repaint();
	    }
	}
    }


    //========================================================
    // CLASS ButtonHandler
    //========================================================

    private static class ButtonHandler implements ActionListener
    {
	ButtonHandler(MWCardPanel cardPanel)
	{
	    fCardPanel = cardPanel;
	}

	public void actionPerformed(ActionEvent ae)
	{
	    String cmd = ae.getActionCommand();
	    if(cmd.equals("Next"))
	    {
		// From NO_PANEL, Next selects index 0; at the last panel nothing happens.
		int index = fCardPanel.getSelectedIndex() + 1;
		if(index < fCardPanel.getPanelCount())
		    fCardPanel.selectPanel(index);
	    }
	    else if(cmd.equals("Previous"))
	    {
		int index = fCardPanel.getSelectedIndex() - 1;
		// At the first panel nothing happens; from NO_PANEL the index is -2 and is skipped.
		if(index >= 0)
		    fCardPanel.selectPanel(index);
	    }
	    return;
	}

	private MWCardPanel fCardPanel;
    }


    //========================================================
    // MAIN
    //========================================================

    public static void main(String args[])
    {
	try
	{
	    MWFrame f = new MWFrame("Test");
	    MWCardPanel xp = new MWCardPanel("CardPanel");
	    xp.addPanel("one", new MWLabel("One"));
	    xp.addPanel("two", new MWTable());
	    xp.addPanel("three", new MWLabel("Three"));
	    xp.addPanel("four", new MWButton("Four"));
	    // Each addPanel above selected its panel, so "four" is shown first; the listener, added
	    // afterwards, saw none of those selections.
	    xp.addItemListener(new PanelHandler());
	    ButtonHandler bh = new ButtonHandler(xp);
	    MWButton n = new MWButton("Next");
	    n.addActionListener(bh);
	    MWButton pr = new MWButton("Previous");
	    pr.addActionListener(bh);
	    Container p = new MWPanel(new FlowLayout());
	    p.add(pr);
	    p.add(n);
	    f.add(new MWCanvas(5, 5), BorderLayout.NORTH);
	    f.add(new MWCanvas(5, 5), BorderLayout.WEST);
	    f.add(new MWCanvas(5, 5), BorderLayout.EAST);
	    f.add(xp, BorderLayout.CENTER);
	    f.add(p, BorderLayout.SOUTH);
	    f.pack();
	    f.setResizable(false);
	    f.setVisible(true);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }

    // Instance variables

    private MWGroupbox			fGroupbox;
    private CardLayout			fCardLayout;
    private int				fUniqueId;
    private int				fSelectedIndex;
    /**
     * Panels in add order. A panel's index is its position here and shifts on removal, while its
     * ID never changes. Each panel is a card named PANEL_TAG plus its ID in fCardLayout.
     */
    private Vector			fTaggedPanels;
    private ItemListener		fItemListener;
}
