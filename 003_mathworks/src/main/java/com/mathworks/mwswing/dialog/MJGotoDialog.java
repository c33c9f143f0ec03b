/*
 * A modal-flagged dialog that asks for a line number: the constructor builds a one-row grid of
 * label, text field and OK button, with Cancel below OK, then places itself over the frame and
 * shows itself. Pressing Enter in the field or clicking OK parses the text into fLineNumber and
 * hides the dialog. Cancel or closing the window sets NO_LINE instead. Callers read the result
 * through getLineNumber once the dialog is hidden.
 */
package com.mathworks.mwswing.dialog;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MJGotoDialog extends MJDialog implements ActionListener {

    /** Constant value to indicate that no line was chosen (the dialog was cancelled).*/
    public static final int NO_LINE = -1;

    /**
     * Holds the initial value until a parse succeeds, so if the text is invalid the previous
     * number is kept.
     */
    private int fLineNumber = 1;
    private JTextField fText;
    private Frame fFrame;
    private int fWidth;

    /** Constructs the line number goto dialog with default 1 line number.
    * @param frame associated frame.
    */
    public MJGotoDialog(Frame frame) {
        this(frame, 1);
    }

    /** Constructs the line number goto dialog with desired line number.
    * @param frame associated frame.
    * @param lineNumber desired default line number.
    */
    public MJGotoDialog(Frame frame, int lineNumber) {
        this(frame, lineNumber, null);
    }

    public MJGotoDialog(Frame frame, int lineNumber, Component tracker) {
        super(frame, MJUtilities.intlString("labelGoto"), true);
        fFrame = frame;
        fLineNumber = lineNumber;

        JPanel jp = new JPanel();
        jp.setOpaque(false);
        jp.setBorder(BorderFactory.createEmptyBorder(7, 3, 3, 3));

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        jp.setLayout(gridbag);

        gbc.gridwidth = 1;
        // One constraints object is reused for every component; GridBagLayout.setConstraints
        // stores a copy, and any field set for one component (such as anchor WEST) carries over to
        // the later ones.
        gbc.fill = gbc.HORIZONTAL;
        gbc.insets = new java.awt.Insets(2, 5, 3, 5);

        //Label
        JLabel label = new JLabel(MJUtilities.intlString("labelLineNumber"));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gridbag.setConstraints(label, gbc);
        jp.add(label);

        //Text

        fText = new JTextField(String.valueOf(fLineNumber), 10);
        // Selecting the default number lets the first keystroke replace it.
        fText.selectAll();
        // Enter in the field arrives here with the field as source and takes the first branch of
        // actionPerformed.
        fText.addActionListener(this);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = gbc.WEST;
        gridbag.setConstraints(fText, gbc);
        jp.add(fText);

        //OK Button
        JButton buttonok = new JButton(MJUtilities.intlString("labelOK"));
        buttonok.addActionListener(this);

        gbc.gridx = 2;
        gbc.gridy = 0;
        gridbag.setConstraints(buttonok, gbc);
        jp.add(buttonok);

        //Cancel Button
        JButton buttoncancel = new JButton(MJUtilities.intlString("labelCancel"));
        buttoncancel.addActionListener(this);

        // Cancel sits under OK in column 2, row 1, leaving columns 0 and 1 of that row empty.
        gbc.gridx = 2;
        gbc.gridy = 1;
        gridbag.setConstraints(buttoncancel, gbc);
        jp.add(buttoncancel);

        //Dialog Properties
        setFocusTarget(fText);
        catchPrematureKeyEvents(tracker);
        getRootPane().setDefaultButton(buttonok);
        // Closing the window counts as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // This makes closing the window report the same result as Cancel.
                fLineNumber = NO_LINE;
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jp, BorderLayout.CENTER);
        pack();
        Rectangle r = fFrame.getBounds();
        // The dialog is centred horizontally and its centre is placed a third of the way down the
        // frame; for frame bounds (500,500,500,500) and a 200x60 dialog, x = 500+250-100 = 650 and
        // y = 500+166-30 = 636.
        r.x += (r.width / 2) - (super.getSize().width / 2);
        r.y += (r.height / 3) - (super.getSize().height / 2);
        setLocation(r.x, r.y);
        setResizable(false);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // On invalid text, an error message is shown and the dialog stays open with the old value.
        if (e.getSource() instanceof JTextField) {
            String inText = fText.getText();
            try {
                fLineNumber = Integer.parseInt(inText);
            } catch (NumberFormatException ex) {
                MJOptionPane.showMessageDialog(fFrame,
                        MJUtilities.intlString("labelError1"),
                        MJUtilities.intlString("labelEditor"),
                        MJOptionPane.ERROR_MESSAGE);
                return;
            }
            setVisible(false);
            return;
        }

        String action = e.getActionCommand();
        // The button's action command defaults to its label text, so it is matched against the
        // same localized strings used to build the buttons.
        if (action.equals(MJUtilities.intlString("labelOK"))) {
            String inText = fText.getText();
            try {
                fLineNumber = Integer.parseInt(inText);
            } catch (NumberFormatException ex) {
                MJOptionPane.showMessageDialog(fFrame,
                        MJUtilities.intlString("labelError1"),
                        MJUtilities.intlString("labelEditor"),
                        MJOptionPane.ERROR_MESSAGE);
                return;
            }
            setVisible(false);
        } else if (action.equals(MJUtilities.intlString("labelCancel"))) {
            // Same value as NO_LINE.
            fLineNumber = -1;
            setVisible(false);
        }
    }

    /** Returns the line number to goto or MJGotoDialog.NO_LINE constant.
    * @return returns the valid line number or MJGotoDialog.NO_LINE
    */
    public int getLineNumber() {
        return fLineNumber;
    }

    public static void main(String[] args) {
        Frame f = new Frame("MATLAB Editor");
        f.setVisible(true);
        f.setBounds(500, 500, 500, 500);
        new MJGotoDialog(f);
    }
}
