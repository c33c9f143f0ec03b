package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWGroupbox;

import java.awt.CardLayout;
import java.awt.Dimension;

/**
 * A groupbox whose children are LOTabLayer cards in a CardLayout, with one card visible at a time.
 * There is always at least one card: the constructor adds one, and removePanel never removes the
 * last.
 */
public class LOCardPanel extends MWGroupbox implements com.mathworks.ide.layout.lowidgets.SubpanelOwner {
    private static final String kPanelString = "subpanel";
    private static final int kIncrement = 5;
    private static final int kMinWidth = 40;
    private static final int kMinHeight = 40;

    private CardLayout fLayout;
    /**
     * fTable[i] is the number n in the CardLayout key "subpanel"+n for the card at index i.
     * Entries stay in ascending order. Removing an index shifts the later entries down, so each
     * card keeps its key.
     */
    private int[] fTable; // use table for recycling of panel names

    // default value is a card panel with one panel
    private int fLastID;
    private int fPanelCount;
    private int fValue;
    private com.mathworks.ide.layout.lowidgets.SubpanelListener fSubpanelListener;

    public LOCardPanel() {
	super();
	// Style 4 is the "Simple" tag listed in LOCardPanelBeanInfo.
	setStyle(4);
	fLayout = new CardLayout();
	setLayout(fLayout);
	// Capacity starts at kIncrement and grows in steps of it.
	fTable = new int[kIncrement];
        addPanel();
    }

    // Groupbox overrides to determine preferred size
    // we have a minimum size but no way to get size
    // until we look at the groupbox.  Return the
    // maximum of minsize and groupboxsize (n,m)
    public Dimension getPreferredSize() {
        // This is the current size, floored at 40 by 40, so a zero size before layout gives 40 x
        // 40.
        Dimension size = getSize();
	return new Dimension(Math.max(size.width, kMinWidth),
				       Math.max(size.height, kMinHeight));
    }
    public Dimension getMinimumSize() {
	return new Dimension(kMinWidth, kMinHeight);
    }

    /**
     * Returns the number of subpanels contained by this SubpanelOwner.
     */
    public int getSubpanelCount() {
        return fPanelCount;
    }
    /**
     * Sets the number of subpanels contained by this SubpanelOwner.
     * Subpanels get removed & added to the right side of sequence of
     * subpanels inside this SubpanelOwner.
     */
    public void setSubpanelCount(int panelCount) {
        // A count of zero or less is ignored, so at least one card remains. Removal runs from the
        // highest index down so that lower indexes stay valid.
        if (panelCount > fPanelCount) {
            // increase # of panels
            for (int i=fPanelCount; i<panelCount; i++) {
              addPanel();
            }
        }
	else if (panelCount < fPanelCount && panelCount > 0) {
            for (int i = fPanelCount - 1; i >= panelCount; i--) {
                removePanel(i);
            }
        }
    }
    /**
     * Returns the index of the visible subpanel inside
     * this SubpanelOwner.
     */
    public int getSubpanelIndex() {
       return fValue;
    }
    /**
     * Sets the index of the visible subpanel inside this SubpanelOwner.
     */
    public void setSubpanelIndex(int i) {
        // Out-of-range or unchanged indexes are ignored, so listeners hear only of real changes.
        if (i != fValue && i >= 0 && i < fPanelCount) {
            fLayout.show(this, kPanelString + fTable[i]);
            fValue = i;
            fireSubpanelIndexChangedEvent();
	}
    }
    /**
     * Returns an array of String objects containing
     * the labels for the subpanels in this SubpanelOwner,
     * or null if no labels exist.
     */
    public synchronized String[] getLabels() {
	boolean found = false;
	int count = getSubpanelCount();
        String[] array = new String[count];
        for (int i = 0; i < count; i++) {
	    array[i] = getSubpanel(i).getName();
	    // A card whose name still equals its layout key has no label. The method returns null only
	    // when no card has one.
	    if (!array[i].equals(kPanelString + fTable[i])) {
		found = true;
	    }
        }
	return found? array : null;
    }
    /**
     * Provides an array of String objects containing labels
     * for the subpanels.  The number of subpanels is set to
     * the length of the array.
     * Labels get applied in ascending order, starting with
     * this SubpanelOwner's leftmost contained subpanel.
     */
    public synchronized void setLabels(String[] array)
    {
        // An empty array leaves the cards as they are. Names change but layout keys do not, so
        // show() still uses the "subpanel"+n keys.
        int length = array.length;
        setSubpanelCount(length);

        for (int i = 0; i < length; i++) {
	    getSubpanel(i).setName(array[i]);
        }
    }
    /**
     * Displays the next subpanel in this SubpanelOwner
     * if the currently displayed subpanel is not the last one.
     */
    public void nextPanel() {
	if (fValue < fPanelCount - 1) {
	    fValue++;
            fLayout.show(this, kPanelString + fTable[fValue]);
            fireSubpanelIndexChangedEvent(); 
	}
    }
    /**
     * Displays the previous subpanel in this SubpanelOwner
     * if the currently displayed subpanel is not the first one.
     */
    public void previousPanel() {
	if (fValue > 0) {
	    fValue--;
            fLayout.show(this, kPanelString + fTable[fValue]);
            fireSubpanelIndexChangedEvent();
	}
    }
    /**
     * Returns a reference to the subpanel at the specified index
     * or null if the specified index is out of range.
     *
     * @param index the ordinal index position
     *              of the desired subpanel
     */
    public LOTabLayer getSubpanel(int index) {
	// Component order matches index order, because cards are only appended by addPanel and removed
	// by index.
	if (index >= 0 && index < fPanelCount)
	    return (LOTabLayer)getComponent(index);
	else
	    return null;
    }
    /**
     * Does nothing.
     */
    public void changePanelName(int index, String name) {
    }
    /**
     * Adds a specified listener for SubpanelEvents fired in response to a
     * SubpanelOwner object's visible subpanel changes.
     *
     * @param listener an object conforming to the SubpanelListener interface
     */
    public synchronized void addSubpanelListener(com.mathworks.ide.layout.lowidgets.SubpanelListener listener) {
        // Only one listener is kept, and adding one replaces any earlier one.
        fSubpanelListener = listener;
    }
    /**
     * Removes a specified SubpanelEvent listener.
     *
     * @param listener an object conforming to the SubpanelListener interface
     */
    public synchronized void removeSubpanelListener(com.mathworks.ide.layout.lowidgets.SubpanelListener listener) {
	// Passing a different listener leaves the current one in place.
	if (fSubpanelListener == listener)
	    fSubpanelListener = null;
    }

    private void fireSubpanelIndexChangedEvent() {
	// The field is read once, so a concurrent removeSubpanelListener cannot null it between the
	// check and the call.
	com.mathworks.ide.layout.lowidgets.SubpanelListener listener = fSubpanelListener;
        if (listener != null)
            listener.subpanelIndexChanged(new SubpanelEvent(this, fValue));
    }

    private void addPanel() {
	ensureCapacity(fPanelCount + 1);

	if (fPanelCount == 0) {
	    fTable[0] = 0;
	} else {
	    // A new card gets one more than the last key number, so a key freed by removing the last
	    // card is reused. Example: table {0,1,2}, removing index 1 gives {0,2}, and the next add
	    // gets 3.
	    fTable[fPanelCount] = fTable[fPanelCount - 1] + 1;
	}
	String key = kPanelString + fTable[fPanelCount];

	LOTabLayer subpanel = new LOTabLayer(this, key);
	add(subpanel, key);
	fPanelCount++;
    }

    private void removePanel(int i) {
	// The last remaining card is never removed.
	if (i >= 0 && i < fPanelCount && fPanelCount > 1) {
	    remove(getComponent(i));
	    if (i < fPanelCount - 1) System.arraycopy(fTable, i + 1, fTable, i,
						      fPanelCount - i - 1);
	    fPanelCount--;
	    // When the shown card is removed, the card that slid into its index is shown instead, or
	    // the new last card if the removed one was last. fValue follows the shown card.
	    if (i == fValue) {
		// show the N-1 panel if this one got removed.  (N-1 will be the new N)
		if (i == fPanelCount)
		    i--;
		fLayout.show(this, kPanelString + fTable[i]);
		fValue = i;
	    } else if (i < fValue) {
		fValue--;
	    }
	}
    }

    private void ensureCapacity(int newCount) {
	int[] oldTable = fTable;

        if (newCount > fTable.length) {
	    // Rounds up to a multiple of kIncrement: a request for 6 allocates 10, while a request for
	    // 10 stays 10.
	    newCount = newCount % kIncrement != 0 ?
		newCount + (kIncrement - (newCount % kIncrement)) : newCount;
	    fTable = new int[newCount];
	    System.arraycopy(oldTable, 0, fTable, 0, oldTable.length);
        }
    }

}
