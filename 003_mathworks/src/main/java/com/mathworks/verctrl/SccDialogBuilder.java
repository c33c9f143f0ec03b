/*
 * Builds and shows a modal source-control confirmation dialog that lists files for one operation
 * (get, checkout, checkin, uncheckout, add, remove or showDiff) and returns OK or CANCEL.
 * showDialog rebuilds the dialog on every call but reuses the instance's file list, comment text
 * area and keep-checked-out checkbox. For checkout, checkin, add and remove it adds the comment
 * area only when the matching capability bit is set in the caller's flags. The call blocks until
 * the dialog is hidden; callers then read getCommentText and getKeepCheckoutOption, so those
 * getters reflect the last completed showDialog call on the same instance.
 */
package com.mathworks.verctrl;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwt.dialog.DummyFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class SccDialogBuilder {
    /**
     * Single-bit masks over a long; a flag is present when (caps & FLAG) == FLAG. For example,
     * caps 0x1800 contains COMMENTCHECKOUT (0x800) and COMMENTCHECKIN (0x1000) but not COMMENTADD
     * (0x2000). Only the four comment flags are tested in this class.
     */
    public static final long SCC_CAP_REMOVE = 0x1;
    public static final long SCC_CAP_RENAME = 0x2;
    public static final long SCC_CAP_DIFF = 0x4;
    public static final long SCC_CAP_HISTORY = 0x8;
    public static final long SCC_CAP_PROPERTIES = 0x10;
    public static final long SCC_CAP_RUNSCC = 0x20;
    public static final long SCC_CAP_GETCOMMANDOPTIONS = 0x40;
    public static final long SCC_CAP_QUERYINFO = 0x80;
    public static final long SCC_CAP_GETEVENTS = 0x100;
    public static final long SCC_CAP_GETPROJPATH = 0x200;
    public static final long SCC_CAP_ADDFROMSCC = 0x400;
    public static final long SCC_CAP_COMMENTCHECKOUT = 0x800;
    public static final long SCC_CAP_COMMENTCHECKIN = 0x1000;
    public static final long SCC_CAP_COMMENTADD = 0x2000;
    public static final long SCC_CAP_COMMENTREMOVE = 0x4000;
    public static final long SCC_CAP_TEXTOUT = 0x8000;
    public static final long SCC_CAP_ADD_STORELATEST = 0x200000;
    public static final long SCC_CAP_HISTORY_MULTFILE = 0x400000;
    public static final long SCC_CAP_IGNORECASE = 0x800000;
    public static final long SCC_CAP_IGNORESPACE = 0x1000000;
    public static final long SCC_CAP_POPULATELIST = 0x2000000;
    public static final long SCC_CAP_COMMENTPROJECT = 0x4000000;
    public static final long SCC_CAP_DIFFALWAYS = 0x10000000;
    public static final long SCC_CAP_GET_NOUI = 0x20000000;
    public static final long SCC_CAP_REENTRANT = 0x40000000;
    public static final int OK = 1;
    public static final int CANCEL = 0;
    /**
     * One renderer is shared by every instance's list and is created once in the static
     * initializer.
     */
    private static ListCellRenderer renderer;
    private MJList list;
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.verctrl.resources.RES_MWSCC");
    /**
     * Set by the OK and Cancel buttons and reset to CANCEL at each showDialog call, so closing a
     * dialog with the window's close control returns CANCEL.
     */
    private int selection = CANCEL;
    /**
     * The 2x2 size is only a preferred size; the layout's weights decide the real one. Its text is
     * not cleared by showDialog, so a comment typed in one call is still there in the next call on
     * the same instance.
     */
    private JTextArea commentTextArea = new JTextArea(2,2);
    private JCheckBox keepCheckedOut = new JCheckBox(resources.getString("KEEPCHECKOUT_ACTION_LABEL"));
    /**
     * Changed only by item listeners added in the CHECKIN and ADD branches; each such call adds
     * another listener to the same checkbox, and all of them write the same value.
     */
    private boolean keepCheckOutOption = false;
public SccDialogBuilder() {
}
  static {
    // Uses the list's own colours whatever isSelected is, so selected rows draw like unselected
    // ones.
    renderer = new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            // noFocusBorder is a static field, so this assignment affects every
            // DefaultListCellRenderer in the JVM, not just this list.
            DefaultListCellRenderer.noFocusBorder = new EmptyBorder(0,0,0,0);
            this.setForeground(list.getForeground());
            this.setBackground(list.getBackground());

            if(value instanceof String)
                this.setText((String) value);
            else
                this.setText(value.toString());
            return this;
    }};
}
 { //init block {
	list = new MJList() {
	    // Overriding the getter means the static renderer is always used, even if setCellRenderer
	    // is called on this list.
	    public ListCellRenderer getCellRenderer() {
		return renderer;
	    }
	};
 } // } init block

public boolean getKeepCheckoutOption() {
  return keepCheckOutOption;
}

public String getCommentText() {
  return commentTextArea.getText();
}
public int showDialog(String operation, String[] fileArray,
    long fileCapabilities) {
  // A null owner makes the dialog use a DummyFrame and centre itself on the screen.
  return showDialog(operation, fileArray, fileCapabilities, null);
}
/* @param operation - dialog is invoked on specific operation using string
 * @param fileArray - files list
 * @param fileCapabilities - specifies options for this dialog, one of the OR'ed flags
 * OK - user pressed OK
 * CANCEL - user pressed CANCEL
 */
public int showDialog(String operation, String[] fileArray,
    long fileCapabilities, Frame owner) {
  // set title on dialog and the files label
  Component parentComponent = owner;
  if (parentComponent == null) {
    // no parent component given, create a frame for this context
    parentComponent = new DummyFrame("");
  }

  // set file list
  DefaultListModel listModel = new DefaultListModel();
  // fileArray must be non-null; an empty array yields an empty list. The model is replaced on each
  // call, so earlier files don't carry over.
  for (int i = 0; i < fileArray.length; i++) {
    listModel.add(i, fileArray[i]);
  }
  list.setModel(listModel);

  // If the box was left ticked, unticking it here notifies listeners left from earlier CHECKIN or
  // ADD calls, which resets keepCheckOutOption to false; on an instance's first call no listener
  // exists yet.
  keepCheckedOut.setSelected(false); // always init to false
  selection = CANCEL;

  // create a dialog with given title and modal
  final MJDialog dialog = new MJDialog((Frame) parentComponent);
  // Modal, so setVisible(true) at the end blocks until a button or the window's close control
  // hides the dialog.
  dialog.setModal(true);
  Container content = dialog.getContentPane();
  content.setLayout(new GridBagLayout());

  // add "Files" label
  JLabel filelabel = new JLabel();
  addComponent(content, filelabel, 0, 0, 0.0, 0.0, 2,
      1, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5));
  // add list to scroller
  JScrollPane scroller = new JScrollPane(list);
  // The list takes column 0, rows 1 to 3, with both weights 1.0; OK and Cancel sit in column 1 at
  // rows 1 and 2.
  addComponent(content, scroller, 0, 1, 1.0, 1.0, 1, 3,
      GridBagConstraints.BOTH, new Insets(0, 5, 5, 3));

  // add ok
  final JButton okButton = new JButton(resources.getString("OK_ACTION_LABEL"));
  addComponent(content, okButton, 1, 1, 0.0, 0.0, 1, 1,
      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 5));
  // Hiding the dialog ends the modal wait in showDialog, which then returns the value stored here.
  okButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      selection = SccDialogBuilder.OK;
      dialog.setVisible(false);
      dialog.dispose();
    }
  });
  // add cancel
  JButton cancelButton = new JButton(resources
      .getString("CANCEL_ACTION_LABEL"));
  addComponent(content, cancelButton, 1, 2, 0.0, 0.0, 1, 1,
      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 5));
  cancelButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      selection = SccDialogBuilder.CANCEL;
      dialog.setVisible(false);
      dialog.dispose();
    }
  });

  // get operation name &
  // set appropriate dialog title and files label
  if (operation.equalsIgnoreCase("GET")) {
    filelabel.setText(resources.getString("GET_FILES_LABEL"));
    dialog.setTitle(resources.getString("GET_DIALOG_TITLE"));

  } else if (operation.equalsIgnoreCase("CHECKOUT")) {

    // check if this captability available
    if (((fileCapabilities & SCC_CAP_COMMENTCHECKOUT) == SCC_CAP_COMMENTCHECKOUT)) {
      // gridy -1 is GridBagConstraints.RELATIVE, which places the component below whatever already
      // occupies its columns, so these rows stack under the list in the order they are added.
      addComponent(content, new JLabel(resources.getString("COMMENT_LABEL")),
          0, -1, 1.0, 0.0, 1, 1,
          GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5));
      addComponent(content, new JScrollPane(commentTextArea), 0, -1, 1.0,
          0.3, 2, 1, GridBagConstraints.BOTH,
          new Insets(0, 5, 5, 5));
    }
    dialog.setTitle(resources.getString("CHECKOUT_DIALOG_TITLE"));
    filelabel.setText(resources.getString("CHECKOUT_FILES_LABEL"));

  } else if (operation.equalsIgnoreCase("CHECKIN")) {
    keepCheckedOut.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        // SELECTED means ticked; any other change stores false.
        keepCheckOutOption = (ie.getStateChange() == ItemEvent.SELECTED);
      }
    });

    // The checkbox is added whatever the capability flags say; only the comment area depends on
    // SCC_CAP_COMMENTCHECKIN.
    addComponent(content, keepCheckedOut, 0, -1, 0.0, 0.0, 1, 1,
        GridBagConstraints.NONE, new Insets(0, 5, 3, 5));

    // check if this captability available
    if (((fileCapabilities & SCC_CAP_COMMENTCHECKIN) == SCC_CAP_COMMENTCHECKIN)) {
      addComponent(content, new JLabel(resources.getString("COMMENT_LABEL")),
          0, -1, 1.0, 0.0, 2, 1,
          GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5));
      addComponent(content, new JScrollPane(commentTextArea), 0, -1, 1.0,
          0.3, 2, 1, GridBagConstraints.BOTH,
          new Insets(0, 5, 5, 5));
    }
    dialog.setTitle(resources.getString("CHECKIN_DIALOG_TITLE"));
    filelabel.setText(resources.getString("CHECKIN_FILES_LABEL"));

  } else if (operation.equalsIgnoreCase("UNCHECKOUT")) {
    filelabel.setText(resources.getString("UNCHECKOUT_FILES_LABEL"));
    dialog.setTitle(resources.getString("UNCHECKOUT_DIALOG_TITLE"));

  } else if (operation.equalsIgnoreCase("ADD")) {
    keepCheckedOut.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        keepCheckOutOption = (ie.getStateChange() == ItemEvent.SELECTED);
      }
    });
    // Ticked after the listener is attached, so the event sets keepCheckOutOption to true unless
    // the user then unticks it.
    keepCheckedOut.setSelected(true); // always select this
    addComponent(content, keepCheckedOut, 0, -1, 1.0, 0.0, 1, 1,
        GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 0));

    if (((fileCapabilities & SCC_CAP_COMMENTADD) == SCC_CAP_COMMENTADD)) {
      addComponent(content, new JLabel(resources.getString("COMMENT_LABEL")),
          0, -1, 0.0, 0.0, 1, 1, GridBagConstraints.NONE, new Insets(0, 5,
              0, 0));
      addComponent(content, new JScrollPane(commentTextArea), 0, -1, 1.0,
          0.3, 2, 1, GridBagConstraints.BOTH,
          new Insets(0, 5, 5, 5));
    }
    dialog.setTitle(resources.getString("ADD_DIALOG_TITLE"));
    filelabel.setText(resources.getString("ADD_FILES_LABEL"));

  } else if (operation.equalsIgnoreCase("REMOVE")) {
    // check if this captability available
    if (((fileCapabilities & SCC_CAP_COMMENTREMOVE) == SCC_CAP_COMMENTREMOVE)) {
      addComponent(content, new JLabel(resources.getString("COMMENT_LABEL")),
          0, -1, 0.0, 0.0, 1, 1, GridBagConstraints.NONE, new Insets(0, 5,
              0, 0));
      addComponent(content, new JScrollPane(commentTextArea), 0, -1, 1.0,
          0.3, 2, 1, GridBagConstraints.BOTH,
          new Insets(0, 5, 5, 5));
    }
    dialog.setTitle(resources.getString("REMOVE_DIALOG_TITLE"));
    filelabel.setText(resources.getString("REMOVE_FILES_LABEL"));
  } else if (operation.equalsIgnoreCase("showDiff")) {
    filelabel.setText(resources.getString("DIFF_FILES_LABEL"));
    // showDiff reuses the GET title key and, instead of a comment area, adds a read-only help text
    // coloured with the label's background.
    dialog.setTitle(resources.getString("GET_DIALOG_TITLE"));
    
    // Add a showDiffs label here
    JLabel showDiffLabel = new JLabel(resources.getString("DIFF_HELP_LABEL"));
    addComponent(content, showDiffLabel,0,-1,1.0,0.0, 2,1,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,5));

    // read-only help text below the label
    JTextArea textarea = new JTextArea(resources.getString("DIFF_HELP_TEXT"));
    textarea.setEditable(false);
    textarea.setBackground(showDiffLabel.getBackground());
    JComponent ta = new JScrollPane(textarea);
    ta.setBorder(new EmptyBorder(0,0,0,0));
    addComponent(content, ta, 0, -1, 1.0, 0.4, 2, 1, GridBagConstraints.BOTH,new Insets(0,5,5,5));
  }
  // initialize
  list.getSelectionModel().clearSelection();

  //size dialog and make it visible
  dialog.setSize(425, 325);
  Dimension dialogSize = dialog.getSize();
  if (parentComponent instanceof DummyFrame) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centred on the screen in the DummyFrame case: on a 1920x1080 screen the 425x325 dialog goes
    // to (747, 377), since integer division drops the half pixels.
    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
        (screenSize.height - dialogSize.height) / 2);
  } else {
    // getLocationOnScreen needs the owner to be showing, otherwise AWT throws
    // IllegalComponentStateException; the dialog is centred over the owner's bounds.
    Point point = parentComponent.getLocationOnScreen();
    Dimension frameSize = parentComponent.getSize();
    dialog.setLocation(point.x + frameSize.width / 2 - dialogSize.width
        / 2, point.y + frameSize.height / 2 - dialogSize.height / 2);
  }
  dialog.setVisible(true);
  // Read after the modal wait ends: OK only if the OK button was pressed, otherwise the CANCEL set
  // earlier in this call.
  return selection;
}
private static void addComponent(Container container, Component component,
    int gridx, int gridy, double weightx, double weighty, int gridwidth,
    int gridheight, int fill, Insets insets) {
  // Function to add a Component to a Container, using GridBagConstraints with the specified values.
  GridBagLayout layout = (GridBagLayout) container.getLayout();
  // A new constraints object per call keeps one component's settings out of the next.
  GridBagConstraints constraints = new GridBagConstraints();
  constraints.gridx = gridx;
  constraints.gridy = gridy;
  constraints.gridwidth = gridwidth;
  constraints.gridheight = gridheight;
  constraints.weightx = weightx;
  constraints.weighty = weighty;
  constraints.fill = fill;
  constraints.insets = insets;
  // The anchor is fixed at NORTHWEST, so components that don't fill their cell sit in its top-left
  // corner.
  constraints.anchor = GridBagConstraints.NORTHWEST;
  container.add(component, constraints);
}
}
