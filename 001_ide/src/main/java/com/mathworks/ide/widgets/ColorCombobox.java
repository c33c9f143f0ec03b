package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Array;

/**
 * This class provides a combobox similar to AWT Choice. It allows the selection
 * of one item from a list contained in a dropdown window.
 *
 */
public class ColorCombobox extends MWPanel implements MouseListener, FloaterOwner {
    /**
     * Used both as the frame padding in getPreferredSize and as the inset in doLayout, so the two
     * stay consistent.
     */
    private static final int BEVEL_SIZE = 2;
    private static final int GAP = 2;

     // Color combo box item selection types
    public static final int RING_SELECTION = 2;
    public static final int STANDARD_SELECTION = 1;


    private MWLabel fLabelField;
    private ColorComboboxList fList;

    static class EscapeHandler extends KeyAdapter {
        private ColorCombobox owner;

        public void keyPressed(KeyEvent event) {
            // Escape is ignored unless the popup list is open; after collapsing, focus leaves the
            // combobox.
            if (!owner.fList.isVisible()) return;

            if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                owner.fList.collapse();
                owner.transferFocus();
            }
        }

        EscapeHandler(ColorCombobox owner) {
            this.owner = owner;
        }
    }

    static class DeactivateHandler extends WindowAdapter
    {
        private ColorCombobox owner;

        /**
         * Any loss of activation of the enclosing window closes the popup.
         */
        public void windowDeactivated(WindowEvent e) {
            owner.fList.collapse();
        }

        DeactivateHandler(ColorCombobox owner)
        {
            this.owner = owner;
        }
    }

    /**
     * A negative value means no minimum width is enforced.
     */
    private int fMinimumWidth = -1;
    private EscapeHandler fEscapeHandler;
    private DeactivateHandler fDeactivateHandler;
    private ActionListener  fActionListener;
    private String fActionCommand;
    private transient Rectangle fButtonRect;
    private Color fColorWhileDisabled;
    /**
     * Shared by all instances and read once when the class loads; used as the default item colour.
     */
    protected static Color fListBackgroundColor = Decorations.getColor(0);

  /**
   * This is the principal constructor.
   * Construct a combo box where the label field is initialized to the
   * string text, the label field is colored with the color c, and the
   * items in the dropdown window are initialized to the names in the
   * String array items and the colors in the Color array colors.
   * If text is null, the label is a blank string "".
   * The arrays items and colors must be of equal length or an 
   * IllegalArgumentException is thrown when Assert.isEnabled() is true.
   * If items is null, every item gets an empty label; if colors is null,
   * every item is colored with fListBackgroundColor. If c is null the
   * label background is left unchanged.
   */
  public ColorCombobox(String text, Color c, String[] items, Color[] colors){
    int i;

    if (items == null) {
      // When items is null each item gets an empty label, one per colour.
      if ((Assert.isEnabled()) && (colors == null || colors.length < 0)) {
        throw new IllegalArgumentException();
      }
      items = new String[colors.length];
      for (i=0; i<colors.length; i++) items[i] = "";
    }
    // When colors is null every item uses the shared fListBackgroundColor, one per label.
    if (colors == null) {
      if ((Assert.isEnabled()) && (items == null || items.length < 0)) {
        throw new IllegalArgumentException();
      }
      colors = new Color[items.length];
      for (i=0; i<items.length; i++) 
              colors[i] = fListBackgroundColor;
    }
    
    if ((Assert.isEnabled()) && (items.length != colors.length)) {
       throw new IllegalArgumentException();
    }
    
    if (text == null) {
        text = "";
    }

    setLayout(null);

    // Create a label field.
    setOpaque(false);
    fLabelField = new MWLabel(text);
    if (c != null) {
        fLabelField.setBackground(c);
    }
    fLabelField.addMouseListener(this);

    // Create the popup list.
    fList = new ColorComboboxList(this);
    // The list stays hidden until the first mouse press adds it to the enclosing window.
    fList.setVisible(false);

    fEscapeHandler  = new EscapeHandler(this);
    this.addMouseListener(this);
    this.addKeyListener(fEscapeHandler);
    fLabelField.addKeyListener(fEscapeHandler);
    fDeactivateHandler = null;
    
    // The combobox uses the label's font.
    this.setFont(fLabelField.getFont());

    // Add the label
    add(fLabelField);

    // Fill up the list to begin with.
    for (i = 0; i < items.length; i++) {
      fList.addItem(new ColorComboboxItem(items[i], colors[i]));
    }

    // Set the initial selection.
    selectItem(text, c);
  }

  /**
   * Construct a combo box with an initially empty list and text box.
   * 
   */
  public ColorCombobox() {
    this("", new String[0]);
  }

  /**
   * Construct a combo box where the label field is initialized to the
   * string text, and the items in the dropdown window are initialized to
   * the names in the String array items, each colored with
   * fListBackgroundColor.
   * If text is null, the label is a blank string "".
   */
  public ColorCombobox(String text, String[] items){
    this(text, null, items, null);
  }

  /**
   * Construct a combo box where the label field is initialized to
   * "" colored with the Color c, and the items in the dropdown window
   * have empty labels and the colors in the Color array colors.
   * If c is null the label background is left unchanged.
   */
  public ColorCombobox(Color c, Color[] colors) {
    this(null, c, null, colors);
  }

  /**
   * Return the popup list.
   * @return the popup list
   */
  public Object getPopupForQE() {
    return fList;
  }

  /**
   * Set the font for this ComboBox.
   *
   *  The method setFont() sets the font of fLabelField and fList
   *  to the same font and returns.
   *
   * @param font the font for fLabelField and fList
   */
  public void setFont(Font font) {

    super.setFont(font);
    fLabelField.setFont(font);
    fList.setFont(font);

  }

  /**
   * Set the selection type for this ComboBox.
   * @param selectionType one of the following:  ColorCombobox.STANDARD_SELECTION, or
   *        ColorCombobox.RING_SELECTION.
   */
  public void setSelectionType(int selectionType){
    fList.setSelectionType(selectionType);
  }


  /**
   * Set the minimum width at which to honor this ComboBox in lay-outs
   * @param minimumWidth the minimum width in pixels
   */
  public void setMinimumWidth(int minimumWidth) {
    fMinimumWidth = minimumWidth;
  }

  /**
   * Get the string contained in the ComboBox label field.
   * @return the ComboBox label field
   */
  public String getText() {
    return fLabelField.getText();
  }

  /**
   * Set the label to this text.
   * @param text the string to be set
   */
  public void setText(String text) {
    fLabelField.setText(text);
  }

  /**
   * Add a new item to the list.
   * @param item the item to be added
   */
  public void addItem(String item) {
    fList.addItem(new ColorComboboxItem(item, fListBackgroundColor));
  }

  /**
   * Remove an item from the list.
   * @param item the item to be removed
   */
  public void removeItem(String item) {
    fList.removeItem(new ColorComboboxItem(item, fListBackgroundColor));
  }

  /**
   * Remove an item from the list, ignoring case.
   * @param item the item to be removed
   */
  public void removeItemIgnoreCase(String item){
  fList.removeItemIgnoreCase(new ColorComboboxItem(item, fListBackgroundColor));
  }


  /**
   * Pass the width restriction flag on to the popup list.
   * @param restrictWidth a flag which indicates whether the width is restricted
   */
  public void setRestrictWidth(boolean restrictWidth){
    fList.setRestrictWidth(restrictWidth);
  }


  /**
   * For back-color appearance when disabled.
   * @param flag a flag which indicates enabling/disabling the text
   */
  public void setEnabled(boolean flag) {

    // change colors only if we need to
    if (flag != isEnabled()) {

      // Changing the label background shows that the
      // combobox has been disabled.
      if (!flag) {
          // The colour must be saved before super.setEnabled(false), while getColor() still
          // returns the label's real background; once disabled, getColor() would return the colour
          // saved by an earlier disable.
          fColorWhileDisabled = getColor();
          fLabelField.setBackground(Decorations.getColor(1));
          fLabelField.repaint();

          super.setEnabled(flag);
          // Removing the listeners means clicks and Escape do nothing while disabled.
          removeMouseListener(this);
          fLabelField.removeMouseListener(this);
          removeKeyListener(fEscapeHandler);
          fLabelField.removeKeyListener(fEscapeHandler);

      // reverse the steps above
      } else {
          // This restores the pre-disable colour, so a setColor call made while disabled is
          // overwritten here on re-enable.
          if (fColorWhileDisabled != null)
          		fLabelField.setBackground(fColorWhileDisabled);
          fLabelField.repaint();

          super.setEnabled(flag);
          addMouseListener(this);
          fLabelField.addMouseListener(this);
          addKeyListener(fEscapeHandler);
          fLabelField.addKeyListener(fEscapeHandler);
      }
    }
  }

  /**
   * Remove all items in the list.
   */
  public void removeAllItems() {
  	fList.removeAllItems();
  }

  /**
   * Set the background color of the fLabelField to c.
   * @param c the color for the fLabelField
   */
  public void setColor(Color c) {
      fLabelField.setBackground(c);
  }

  /**
   * Get the color of the fLabelField. While the ColorCombobox is disabled,
   * the color it had before being disabled is returned.
   * @return the color of the fLabelField
   */
  public Color getColor() {
      if ((!isEnabled()) && (fColorWhileDisabled != null)) {
          return fColorWhileDisabled;
      }
      return fLabelField.getBackground();
  }

  /**
   * Return the index of the selected text item.
   * @return the index of the selected text item
   */
  public int getSelectedIndex() {
    ColorComboboxItem[] items;
    int i;
    ColorComboboxItem item1;
    ColorComboboxItem item2;

    items = fList.getItems();
    // While disabled getColor() returns the saved colour, so the index still refers to the
    // pre-disable selection.
    item2 = new ColorComboboxItem(getText(), getColor());
    // Both text and colour must match; the first match wins and -1 means none.
    for (i = 0; i < items.length; i++) {
      item1 = items[i];
      if (item1.getText().equals(item2.getText())) {
        if (item1.getColor().equals(item2.getColor())) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Select the item based on the index passed to the method.
   * @param index the index associated with the item to be selected
   */
  public void selectItem(int index) {
    ColorComboboxItem []items = fList.getItems();
    // An index outside the list throws ArrayIndexOutOfBoundsException.
    this.selectItem(items[index].getText(), items[index].getColor());
  }

  /**
   * Set the label and the color of the label field. If color
   * is null only the label is set.
   * @param label the label to be set
   * @param c  the color to be set
   */
  public void selectItem(String label, Color c) {
        this.setText(label);
        if (c != null) {
            this.setColor(c);
        }
  }

  /**
   * Set the label to label.
   * @param label the string to be set
   */
    public void selectItem(String label){
    	this.setText(label);
   }

  /**
   *  Return the text items for this combobox 
   */
  public String[] getItems() {
    return getTextItems();
  }
  
  /**
   * Return the labels for items displayed in the dropdown window.
   * @return the text items for the choice button
   */
  public String[] getTextItems() {
    ColorComboboxItem[] items;
    String[] text;
    items = fList.getItems();
    text = new String[items.length];
    for (int i=0; i< items.length; i++) {
      text[i] = items[i].getText();
    }
    return text;
  }

  /**
   * Return the colors for items displayed in the dropdown window.
   * @return the colors of the text items associated with the ComboBox 
   * in an array of Color
   */
  public Color[] getColorItems() {
    ColorComboboxItem []items = fList.getItems();
    Color []colors = new Color[Array.getLength( items )];
    for( int i=0; i < Array.getLength( items ); i++ ) {
      colors[i] = items[i].getColor();
    }
    return colors;
  }

  /**
   * Initialize the colors of the items to fListBackgroundColor.
   */
  public void setItems(String[] s) {
      ColorComboboxItem[] item;

      item = new ColorComboboxItem[s.length];
      for (int i=0; i<s.length; i++){
        item[i] = new ColorComboboxItem(s[i], fListBackgroundColor);
      }
      fList.setItems(item);
  }

  /**
   * Set the items to the given colors, each with an empty label.
   */
  public void setItems(Color[] items) {
      ColorComboboxItem[] item;

      item = new ColorComboboxItem[items.length];
      for (int i=0; i<items.length; i++){
        item[i] = new ColorComboboxItem("", items[i]);
      }
      fList.setItems(item);
  }

  /**
   * Set one or more items in the list with given text and colors.
   * @param item array of ComboBoxItems (composed of text and color)
   */
  public void setItems(ColorComboboxItem[] item){
    fList.setItems(item);
  }

  public boolean contains(String item) {
      int i;
      String s[];

      s = getTextItems();
      for (i = 0; i < s.length; i++) {
          if (s[i].equals(item)) {
              return true;
          }
      }

      return false;
  }

  public boolean containsIgnoreCase(String item) {
      int i;
      String[] s;

      s = getTextItems();
      for (i = 0; i < s.length; i++) {
          if (s[i].equalsIgnoreCase(item)) {
              return true;
          }
      }

      return false;
  }

  //-------------------------------------------------------
  //-- Layout Functions
  //-------------------------------------------------------
  public Dimension getPreferredSize() {
      Dimension d = new Dimension();

      d.width = d.height = 0;

      String[] s = getTextItems();
      if (getFont() != null) {
          FontMetrics fm = getFontMetrics(getFont());
          d.height = fm.getHeight();
          for (int i = 0; i < s.length; i++) {
              d.width = Math.max(d.width, fm.stringWidth(s[i]));
          }
      }

      // Worked example: widest item 40 px and font height 12 give 45; appearance 1 adds 2*2+12 for
      // 61 x 16, the default adds 12+2 for 59 x 16. Only item labels are measured, not the current
      // label text.
      d.width += 5;   //LEFT_SPACE+RIGHT_SPACE

      // fMinimumWidth defaults to -1, so it only takes effect after setMinimumWidth; it applies
      // before the frame and button are added.
      if (d.width < fMinimumWidth) {
          d.width = fMinimumWidth;
      }

      // Add the window frame
      switch (PlatformInfo.getAppearance()) {
          case 1: {
              // The button is square, as wide as the text height.
              d.width += 2 * BEVEL_SIZE + d.height;
              d.height += 2 * BEVEL_SIZE;
              break;
          }
          default: {
              d.width += d.height + GAP;
              d.height += 2 * BEVEL_SIZE;
              break;
          }
      }
      return d;
  }

  public Dimension getMinimumSize() {
      return this.getPreferredSize();
  }

  public Dimension getMaximumSize() {
      Dimension d = getPreferredSize();
      // Only the width may stretch; height stays at its preferred value.
      d.width = Short.MAX_VALUE;
      return d;
  }

  public void print(Graphics g) {
    bufferedPaint(g);
  }

  public void bufferedPaint(Graphics g) {
      Rectangle r = new Rectangle(0, 0, getSize().width, getSize().height);

      g.setColor(getBackground());
      // The control is drawn pressed while the popup list is showing.
      Decorations.drawComboControl(g, r, fList.isVisible(), true);
      if (PlatformInfo.getAppearance() != 1) {
          Rectangle bounds = this.fLabelField.getBounds();
          // Growing by BEVEL_SIZE wraps the bevel around the inset that doLayout left around the
          // label.
          bounds.grow(BEVEL_SIZE, BEVEL_SIZE);
          Decorations.drawBevelFrame(g, bounds.x, bounds.y, bounds.width, bounds.height);
      }

      // Children paint after the frame, so the label sits over the drawn control.
      super.bufferedPaint(g);
  }

  public void doLayout() {
      Rectangle r = new Rectangle(0, 0, getSize().width, getSize().height);

      switch (PlatformInfo.getAppearance()) {

	      // entryThickess = height, buttonWidth = height
        case 1: {
            // Example: a 100 x 20 box shrinks to (2, 2, 96, 16) and the label gets width 96 - 16 =
            // 80; the default case below gives 96 - 18 = 78.
            r.grow(-BEVEL_SIZE, -BEVEL_SIZE);
            r.width -= r.height;
            break;
        }

	      // entryThickess = height, buttonWidth = height + BEVEL_SIZE
        default: {
            r.grow(-BEVEL_SIZE, -BEVEL_SIZE);
            r.width -= (r.height + BEVEL_SIZE);
            break;
        }
    }

    fLabelField.setBounds(r);
  }

  /**
   * Nothing to do when the floater collapses itself.
   */
  public void floaterAutoCollapsed(Floater floater) {
  }

  /**
   * Hide the popup if it is visible.
   */
  public void hidePopup() {
    Rectangle r;
    Graphics g;
    Window enclosingWindow;

    // Find the window that encloses this item.  It may not be the
    // immediate parent (e.g. an MWPanel).
    enclosingWindow = getEnclosingWindow();
    // Bounds are taken before hiding so the vacated area can be cleared and repainted with the
    // window background.
    r = fList.getBounds();
    fList.setVisible(false);

    if (enclosingWindow != null) {
      enclosingWindow.remove(fList);

      g = enclosingWindow.getGraphics();
      if (g!=null) {
        if (enclosingWindow.getBackground() != null) {
          g.setColor(enclosingWindow.getBackground());
          g.fillRect(r.x, r.y, r.width, r.height);
        }
      }

      if (g!=null) g.dispose();

      // The first argument is a delay of 5 ms before repainting the cleared region.
      enclosingWindow.repaint(5, r.x, r.y, r.width, r.height);
    }

    repaint(5);
  }


  public void mousePressed(MouseEvent event) {
      Container enclosingWindow;
      LayoutManager borderLayout;

      // Find the window that encloses this item.
      enclosingWindow = getEnclosingWindow();
      borderLayout = enclosingWindow.getLayout();
      if (fList.isVisible()) {
          fList.collapse();
          this.transferFocus();
      }
      else {
          // Make sure that the parent divides the screen up using the
          // border layout.  Otherwise, we might overlay a popup on another
          // component.
          if (borderLayout instanceof MWBorderLayout) {
              // Index 0 puts the list first in the window's component order, which AWT paints on
              // top, so it overlays sibling components.
              enclosingWindow.add(fList, "Floating", 0);

              // Select the list item matching the current label
              ColorComboboxItem item = new ColorComboboxItem(fLabelField.getText(), fLabelField.getBackground());
              fList.select(item);
              fList.fitOnScreen();
              fList.setVisible(true);
              // Focus moves to the combobox so its EscapeHandler receives the key that collapses
              // the list.
              this.requestFocus();
          } else {
              // Without MWBorderLayout the popup is never shown; the click only prints this
              // notice.
              System.out.println("The window containing this component must have");
              System.out.println("an MWBorderLayout for this component to function.");
              System.out.println("It is recommended that you use MWFrame or MWDialog.");
              return;
          }
          this.repaint(5);
      }
  }

  public void mouseReleased(MouseEvent event) {
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
  }

  public void addNotify() {
    // The window listener is attached before the peer is created and removed in removeNotify, so
    // each add/remove pair registers exactly one handler.
    fDeactivateHandler  = new DeactivateHandler(this);
    getEnclosingWindow().addWindowListener(fDeactivateHandler);
    super.addNotify();
  }

  public void removeNotify() { 
    getEnclosingWindow().removeWindowListener(fDeactivateHandler);
    fDeactivateHandler = null;
    super.removeNotify(); 
  }

  Window getEnclosingWindow(){
    // Walks up through intermediate panels; returns null when the combobox is not inside any
    // Window.
    Component c = getParent();
    while ((c!=null) && !(c instanceof Window)) {
      c = c.getParent();
    }
    return (Window)c;
  }

  public synchronized void addActionListener(ActionListener l) {
    // AWTEventMulticaster chains listeners, so several can be registered; removing one leaves the
    // rest.
    fActionListener = AWTEventMulticaster.add(fActionListener, l);
  }

  public synchronized void removeActionListener(ActionListener l) {
    fActionListener = AWTEventMulticaster.remove(fActionListener, l);
  }

  /**
  * Default event manager.
  */
  public void processActionEvent(ActionEvent e) {
    if (fActionListener != null)
      fActionListener.actionPerformed(e);
  }

  void fireAction() {
    // Listeners receive whatever command setActionCommand stored, which may be null.
    processActionEvent(new ActionEvent(this,
                                       0,
                                       this.getActionCommand()));
  }

  /**
  * Return the action command attached to the item, or null if none is set.
  * @return the action command attached to the item.
  */
  public String getActionCommand() {
    return fActionCommand;
  }

  /**
  * Attach an action command to the item.
  * @param actionCommand the action command to attach
  */
  public void setActionCommand(String actionCommand) {
    fActionCommand = actionCommand;
  }
  
  static class Test extends MWFrame {
    public Test() {
        super("Combobox Example");
        this.addWindowListener(new MWWindowActivater(this));

        MWPanel panel = new MWPanel();
        this.setLayout(new MWBorderLayout());
        this.add(panel, "North");

        panel.setLayout(new MWBorderLayout());
        String[] strings = {"One", "Two", "Three"};
        ColorCombobox c = new ColorCombobox("One", strings);
        panel.add(c, "North");

        ColorCombobox c2 = new ColorCombobox("Two", strings);
        panel.add(c2, "South");
        // Shown disabled to exercise the disabled colour.
        c2.setEnabled(false);
  
        this.setSize(300, 300);
        this.setVisible(true);
    }
  }

  public static void main(String[] args) {
      new ColorCombobox.Test();
  }
}
