/*
 * Builds a modal dialog that puts a caller-supplied container above a row of OK and Cancel
 * buttons. activateDialog shows it and then returns whether OK was the way out. Each button
 * listener records the choice in fOkExit before disposing the dialog, and a window close is
 * recorded as a cancel. The PropEditWidget constructor takes the owner frame and title from the
 * widget and also posts an editing message to the widget's status text.
 */
package com.mathworks.page.propertyeditor.dialogs;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

public class OkCancelDialog extends MWDialog {

   private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.resources.RES_PropertyEditor");

   /**
    * A commonly used button
    */
   protected MWButton fOkButton;
   /**
    * A commonly used button
    */
   protected MWButton fCancelButton;
   /**
    * True if user selected the ok button
    *
    */
   protected boolean fOkExit = false;

   /**
    * Records OK before disposing, so activateDialog reads true.
    */
   private class okListener implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         fOkExit = true;
         OkCancelDialog.this.dispose();
      }
   }

   private class cancelListener implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         fOkExit = false;
         OkCancelDialog.this.dispose();
      }
   }

   /**
    * tb must also be an MWContainer whose frame is an MWFrame, otherwise the casts fail. The title
    * is the "message.edit" text followed by the property name.
    */
   public OkCancelDialog(PropEditWidget tb, Container c) {
      this((MWFrame)(((MWContainer)tb).getFrame()),
           getResString("message.edit") + tb.getProperty(),
           c);
           
      //create the status text 
      tb.setStatusText(getResString("message.editing") + tb.getProperty() + "...");    
   }

   public OkCancelDialog(MWFrame owner, String title, Container c) {

      super(owner, title, true);

      this.setLayout(new BorderLayout());
      this.setResizable(false);

      this.add(c, BorderLayout.CENTER);

      MWPanel p = new MWPanel(new FlowLayout(FlowLayout.CENTER));

      this.add(p, BorderLayout.SOUTH);

      MWButton okButton = new MWButton(getResString("button.ok"));
      okButton.addActionListener(new okListener());
      p.add(okButton);
      setDefaultButton(okButton);

      MWButton cancelButton = new MWButton(getResString("button.cancel"));
      cancelButton.addActionListener(new cancelListener());
      p.add(cancelButton);

      pack();

   }

   /**
    * A missing or failing resource lookup falls back to the key itself, so a label is never empty;
    * for example, an absent "button.ok" shows as "button.ok".
    */
   private static String getResString(String iKey) {
      try {
         return fRes.getString(iKey);
      }
      catch (Exception ex) {
         return iKey;
      }
   }

   /**
    * fOkExit is read after setVisible returns, and it is true only if the OK listener ran.
    */
   public boolean activateDialog() {
      setVisible(true);
      toFront();

      return fOkExit;
   }

   /* closing the window counts as cancel */
   public void windowClosing (WindowEvent we) {
      fOkExit = false;
      dispose();
   }
}
