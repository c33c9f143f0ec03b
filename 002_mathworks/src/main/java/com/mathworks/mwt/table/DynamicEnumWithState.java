package com.mathworks.mwt.table;

import java.util.Vector;

//  ========================================================================  //
/**
 *  An EnumWithState that allows one to add and remove values to the Enum
 *  dynamically.
 */
public class DynamicEnumWithState implements Cloneable, EnumWithState {
//  ========================================================================  //

    /*----------------------------------------------------------------------*/
    /*----------------------------------------------- Beans Infrustructure -*/
    /*----------------------------------------------------------------------*/

    private Vector   fItems;
    private boolean  fCanEdit;
    private int      fCurrentIndex;


    /*
    **---------------------------------------------------- Instantiation -----
    */

    /**
     * public constructor: Creates an empty DynamicEnumWithState
     */
    public DynamicEnumWithState() {
        super();
        fCanEdit        = false;
        // NO_VALUE means no current item. It stays so until a string is added.
        fCurrentIndex   = NO_VALUE;
        // fItems is initialised in getStorageVector():
    }

    /**
    * The String array <CODE>items</CODE> is invalid if it contains identical
    * entries. For identical entries only <CODE>items[i]</CODE> is used where
    * <CODE>i</CODE> is the highest array index of a certain kind.
    * @param items An array of initial entries. 
    */
    public DynamicEnumWithState(String[] items) {
        this();
        // A repeated string is moved to the end, so {"a", "b", "a"} yields ("b", "a"). Null
        // entries are skipped. The current index starts on the first string added and follows that
        // string when it moves.
        for (int i = 0; i < items.length; i++)
            addString(items[i]);
    }

    /**
     * Returns a clone of this object.
     * @return The copied item
     */
    public Object clone() {
        Object copyItem = null;
        try {
            // This class implements Cloneable, so Object.clone is expected to succeed. The catch
            // block rebuilds an equivalent object only as a fallback.
            copyItem = super.clone();
            if (fItems != null)
                ((DynamicEnumWithState) copyItem).fItems = (Vector) fItems.clone();
        } catch (CloneNotSupportedException e) {
            // Do something more clever here...
            Vector sv = getStorageVector();
            int length = sv.size();
            if (length > 0) {
                String[] itemsArron = new String[length];
                sv.copyInto(itemsArron);
                copyItem = new DynamicEnumWithState(itemsArron);
            } else {
                copyItem = new DynamicEnumWithState();
            }
            ((DynamicEnumWithState) copyItem).setCurrentValue(getCurrentValue());
            ((DynamicEnumWithState) copyItem).setEditable(isEditable());
        }
        return copyItem;
    }

    protected Vector getStorageVector() {
        if (fItems == null) {
            // Created lazily. Every access goes through this method, so fItems is never read as
            // null. Initial capacity is 5, growing by 7.
            fItems = new Vector(5, 7);
        }
        return fItems;
    }


    /*
    **----------------------------------- Synchronize Database an GUI --------
    */

    /**
    * Sets the current index if it lies within the list of strings;
    * otherwise the call is ignored.
    * @param value The integer position of the item.
    */
    public void setCurrentValue(int value) {
        // Out-of-range values, including NO_VALUE, are ignored, so this cannot clear the current
        // item.
        if (value >= 0 && value < getStorageVector().size())
            fCurrentIndex = value;
    }

    /**
     * Determines the current index of this enumeration.
     * @return The current index.
     */
    public int getCurrentValue() {
        // This getter can change state: it selects entry 0 when nothing is current. It returns
        // NO_VALUE only for an empty list.
        if (fCurrentIndex == NO_VALUE && !getStorageVector().isEmpty())
            fCurrentIndex = 0;
        return fCurrentIndex;
    }

    public int getValue(final String item) {
        if (item == null)
            return NO_VALUE;
        // Matching uses equals. A miss maps to NO_VALUE.
        int indexOf = getStorageVector().indexOf(item);
        return indexOf < 0 ? NO_VALUE : indexOf;
    }

    public int [] getAllValues() {
        // Values are just positions, e.g. three entries give {0, 1, 2}. An empty list gives a
        // zero-length array.
        int [] enums = new int[getStorageVector().size()];
        for (int i = 0; i < enums.length; i++)
            enums[i] = i;
        return enums;
    }

    /**
     * Sets whether or not this enumeration is editable by the user.
     * @param isEditable A boolean flag.
     */
    public void setEditable(boolean isEditable) {
        fCanEdit = isEditable;
    }

    /**
     * Returns whether or not this enumeration is editable by the user.
     * @return <CODE>true</CODE> if this enum is editable; otherwise, <CODE>
     * false</CODE>.
     */
    public boolean isEditable() {
        return fCanEdit;
    } 


    /*
    **----------------------------------- Synchronize Database an GUI --------
    */

    /**
     * Makes the given string the current one. If the string is not yet in
     * the list, it is added first.
     * @param item The new string.
     * @see #getCurrentValue()
     */
    public void setCurrentString(String item) {
        if (item != null) {
            // An existing string keeps its position. Only a new string is appended at the end.
            int indexOf = getStorageVector().indexOf(item);
            if (indexOf >= 0)
                fCurrentIndex = indexOf;        // Select Existing item.
            else {
                addString(item);                // Add item.
                // addString already made the item current if nothing was. This line also moves the
                // current index away from any other entry.
                setCurrentValue(getValue(item));
            }
        }
    }

    public String getCurrentString() {
        // null when the list is empty.
        return getString(getCurrentValue());
    }   

    /**
     * Returns the string at the specified index or <CODE>null</CODE>.
     * @param index The index.
     * @return The string.
     */
    public String getString(int index) {
        String item = null;
        Vector items = getStorageVector();
        if (index >= 0 && index < items.size())
            item = (String) items.elementAt(index);
        return item;
    }

    /**
     * The complete String array representing the enumeration, or
     * <CODE>null</CODE> if it is empty.
     * @return The complete String array.
     */
    public String[] getAllStrings() {
        String[] enums = null;
        Vector items = getStorageVector();

        // Returns null rather than an empty array when there are no entries.
        if (!items.isEmpty()) {
            enums = new String[items.size()];
            for (int i = 0; i < items.size() && i < enums.length; i++) {
                enums[i] = (String) items.elementAt(i);
            }
        }
        return enums;
    }


    /*
    **--------------------------------------- Dynamic Insert and Removal -----
    */

    /**
    * If the list of strings contains <I>item</I>, we first <I>remove</I>
    * the old occurence of <I>item</I> from that list and then add the
    * new entry <I>item</I> at the <I>end</I> of the list of strings.
    * @param item The string to add
    * @return The index position of the added string or -1 if the string
    *         could not be added.
    * @see #getCurrentValue()
    */
    public int addString(String item) {
        int insertIndex = -1;
        if (item != null) {
            // Removing first keeps entries distinct and adjusts fCurrentIndex. E.g. (a, b, c) plus
            // "a" gives (b, c, a) and returns 2.
            removeString(item);
            getStorageVector().addElement(item);
            insertIndex = getStorageVector().size() - 1;
            // If the moved string was current, the removal cleared the index, and this restores it
            // at the string's new position.
            if (fCurrentIndex == NO_VALUE) fCurrentIndex = insertIndex;
        }
        return insertIndex;
    }

    /**
    * If the list of strings contains <I>item</I>, its old occurence
    * of <I>item</I> is <I>removed</I> from that list and then the new entry
    * <I>item</I> will be <I>inserted</I> at the specified list position.
    * @param item The string to insert.
    * @param position The index position where the item is inserted.
    * @return The index position of the added string or -1 if the string
    *         could not be inserted.
    * @see #getCurrentValue()
    * @see #addString(String)
    */
    public int insertString(String item, int position) {
        int result = -1;
        Vector items = getStorageVector();
        // position must name an existing entry, so this cannot append at the end. A null item
        // returns -1.
        if (item != null && position >= 0 && position < items.size()) {
            // Inserting a string already at that position changes nothing but still returns
            // position.
            if (!items.elementAt(position).equals(item)) {
                int indexOf = items.indexOf(item);
                // indexOf gives -1 for an absent item, which removeString rejects. Removing an
                // earlier copy shifts the target down: (a, b, c, d) with "a" at 3 gives (b, c, a,
                // d) and returns 2.
                if (removeString(indexOf) && indexOf < position) {
                    --position;
                }
                items.insertElementAt(item, position);
                // NO_VALUE is -1 and position is never negative, so the first branch only shifts a
                // real index at or after the insertion point.
                if (fCurrentIndex >= position) {
                    ++fCurrentIndex;
                } else if (fCurrentIndex == NO_VALUE) {
                    fCurrentIndex = position;
                }
            }
            result = position;
        }
        return result;
    }

    /**
    * Removes the single entry <I>position</I> from the list of strings.
    * If the current list of strings would be <I>( s1, s2, s3 )</I> then 
    * <I>removeString( 1 )</I> would result in <I>( s1, s3 )</I> and return
    * <CODE>true</CODE>.
    * @param position The index position
    * @return <CODE>true</CODE> if an item is actually removed, otherwise
    *         <CODE>false</CODE>.
    */
    public boolean removeString(int position) {
        boolean result = false;
        Vector items = getStorageVector();
        // The assignment inside the condition makes result record whether position was in range.
        if (result = (position >= 0 && position < items.size() )) {
            items.removeElementAt(position);
            // Removing the current entry leaves no current item. A later getCurrentValue picks
            // entry 0 again.
            if (items.size() == 0 || fCurrentIndex == position) {
                fCurrentIndex = NO_VALUE;
            } else if (fCurrentIndex > position) {
                // Keeps the current index on the same string after the gap closes.
                --fCurrentIndex;
            }
        }
        return result;
    }

    /**
    * If the the list of strings contains <I>item</I>, we remove the first
    * such entry, e.g. if the current list of strings would be
    * <I>( s1, s2, s3 )</I> then <I>removeString( "s3" )</I> would result in
    * <I>( s1, s2)</I> and return <CODE>true</CODE>.
    * @param item The string to remove.
    * @return <CODE>true</CODE> if a string is actually removed, otherwise
    *         <CODE>false</CODE>.
    */
    public boolean removeString(String item) {
        boolean removed = false;
        if (item != null) {
            // A missing string gives index -1, which removeString(int) rejects and reports as
            // false.
            removed = removeString(getStorageVector().indexOf(item));
        }
        return removed;
    }

    /**
    * Removes all entries from the list of strings.
    */
    public void removeAllStrings() {
        getStorageVector().removeAllElements();
        fCurrentIndex = NO_VALUE;
    }


    /*
    **---------------------------------------------- Internationalization ----
    */

    /**
    * Replaces the string at the given position. This allows for an
    * initialization during startup and a translation during operation. 
    */
    public void setString(String item, int position) {
        Vector items = getStorageVector();
        if (item != null && position >= 0 && position < items.size()) {
            // Replaces the entry in place without moving the current index. Unlike addString, it
            // does not remove other equal entries.
            items.setElementAt(item, position);
        }
    }

    /**
     * Returns the number of entries.
     * @return The count of elements.
     */
    public int size() {
        return getStorageVector().size();
    }

    public String toString() {
        // The current string, or null if the list is empty.
        return getCurrentString();
    }
}
