/*
 * Shows one property panel in a modal dialog with OK and Cancel buttons and acts as that panel's
 * broker. Edits the panel reports are queued in a PropertyActionQueue instead of being applied at
 * once. Apply and OK either apply the queue here, when there is no outer broker, or hand it to the
 * outer broker. Panel initialization is deferred through MLEval.whenMatlabReady to
 * InitializeRunnable, which calls mtInitialize. The constructor must set the broker before
 * embedDialog, because embedDialog uses it to choose the dialog's owner frame.
 */
package com.mathworks.page.propertyeditor.dialogs;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.page.propertyeditor.PropertyChanger;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;
import com.mathworks.page.propertyeditor.PropertyEditor;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyActionQueue;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

public class ModalPropertyEditor extends MWPanel
      implements  PropertyChangerBroker, MWCommandTarget{

   /**
    * Carries the property pair into the deferred initialization; any failure is reported in the
    * status bar instead of being thrown.
    */
   private class InitializeRunnable implements Runnable {
      private PropertyPair fPropPair;
      
      public InitializeRunnable() {
      }
      
      public void setPropertyPair(PropertyPair iPropPair) {
         fPropPair = iPropPair;
      }
      
      public void run() {
         try {
            mtInitialize(fPropPair);
         }
         catch (Exception ex) {
            setStatusText(fRes.getString("message.could_not_initialize_panel"));
         }
      }
   }

   private static ResourceBundle   fRes          = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.resources.RES_PropertyEditor");
   private PropertyChanger         fEditedPanel;
   /**
    * Collects pending edits; doClose sets it to null, and activateDialog hands it to the caller.
    */
   private PropertyActionQueue     fActionQueue  = new PropertyActionQueue();
   private static int              LAYOUT_PAD    = 10;
   public static final int         CANCEL        = 2;
   public static final int         OK            = 3;
   public static final int         APPLY         = 4;
   public static final int         REVERT        = 5;
   private MWCommandCenter         fCommandCenter;
   private MWDialog                fDialog;
   private MWLabel                 fStatusBar;
   private PropertyChangerBroker   fBroker;
   private HGHandle[]              fHandle;
   /**
    * Set only when embedDialog created its own frame, so that frame can be disposed along with the
    * dialog.
    */
   private Frame                   fOwnerFrame;

   public ModalPropertyEditor(PropertyChanger iPropertyPanel, PropertyChangerBroker iBroker) {
      super(new BorderLayout(LAYOUT_PAD, LAYOUT_PAD));
      // Create bottom panel
      MWPanel mainPanel = new MWPanel(new GridLayout(2, 1, 0, LAYOUT_PAD));
      this.add(mainPanel, BorderLayout.SOUTH);
      MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, LAYOUT_PAD, 0));
      // FlowLayout also places its horizontal gap at the row's edges, and this negative right
      // inset offsets that trailing gap so the right-most button sits at the panel edge.
      buttonPanel.setInsets(new Insets(0, 0, 0, -LAYOUT_PAD));
      mainPanel.add(buttonPanel);
      fCommandCenter = new MWCommandCenter(this, 5);
      buttonPanel.add(buildButton(fRes.getString("button.ok"), ModalPropertyEditor.OK));
      buttonPanel.add(buildButton(fRes.getString("button.cancel"), ModalPropertyEditor.CANCEL));
      fStatusBar = new MWLabel("", 0);
      mainPanel.add(fStatusBar);
      //  Create center panel if needed
      setCommandEnabled(APPLY, false);
      // Only OK and Cancel buttons are built here, so Apply and Revert start disabled and are
      // enabled by the propertyActionPerformed methods once edits exist.
      setCommandEnabled(REVERT, false);
      setPropertyPanel(iPropertyPanel);
      setBroker(iBroker);
      embedDialog();
   }
   /**
    * Registers the button with the command center, so a press reaches doCommand with iCommandKey,
    * and enables that command.
    */
   protected MWButton buildButton(String iLabel, int iCommandKey) {
      MWButton button = new MWButton(iLabel);
      fCommandCenter.addCommandSource(button, iCommandKey);
      setCommandEnabled(iCommandKey, true);
      return button;
   }
   public void embedDialog() {
      Frame dialogFrame = null;
      // A broker that is an MWComponent supplies its own frame as the dialog's owner; otherwise a
      // fresh MWFrame is made and remembered for disposal.
      if (fBroker != null && fBroker instanceof MWComponent) {
         dialogFrame = ((MWComponent)fBroker).getFrame();
      }
      else {
         dialogFrame = new MWFrame();
         fOwnerFrame = dialogFrame;
      }
      fDialog = new MWDialog(dialogFrame, fRes.getString("frame.title"), true);
      fDialog.addWindowListener(new MWWindowActivater(this));
      fDialog.add(this, BorderLayout.CENTER);
      fDialog.pack();
   }
   /**
    * Returns the queue field as it stands when show() returns. After Cancel or a window close,
    * doClose has set it to null, while OK leaves it in place.
    */
   public PropertyActionQueue activateDialog() {
      fDialog.show();
      return fActionQueue;
   }
   public void setPropertyPanel(PropertyChanger iPropertyPanel) {
      // Only MWPanel instances are added to the layout; any other changer is still made the edited
      // panel and gets this editor as its broker.
      if (iPropertyPanel instanceof MWPanel) {
         this.add((MWPanel)iPropertyPanel, BorderLayout.CENTER);
      }
      insert(iPropertyPanel);
   }
   public void insert(PropertyChanger iPropertyPanel) {
      fEditedPanel = iPropertyPanel;
      iPropertyPanel.setBroker(this);
   }
   public void initialize() {
      initialize(null);
   }
   /**
    * Defers work through MLEval.whenMatlabReady rather than initializing inline. A null pair makes
    * mtInitialize build a fresh one from the current handles.
    */
   public void initialize(PropertyPair iPropertyPair) {
      InitializeRunnable doInitialize = new InitializeRunnable();
      doInitialize.setPropertyPair(iPropertyPair);
      
      MLEval.whenMatlabReady(doInitialize);
   }
   public void setBroker(PropertyChangerBroker iBroker) {
      fBroker = iBroker;
   }
   public PropertyChangerBroker getBroker() {
      return fBroker;
   }
   public void setHandle(HGHandle iHandle) {
      setHandle(new HGHandle[] { iHandle });
   }
   public void setHandle(HGHandle[] iHandle) {
      fHandle = iHandle;
   }
   /**
    * Handles set here take priority; the broker is asked only when none were set. With neither
    * set, the result is null.
    */
   public HGHandle[] getHandle() {
      if (fHandle == null && fBroker != null) {
         return fBroker.getHandle();
      }
      else {
         return fHandle;
      }
   }
   public void setStatusText(String iText) {
      String displayedText = "";

      // An empty text shows PropertyEditor.READY_STRING. Otherwise line breaks become spaces, so
      // "a\nb" is shown as "a b" on the single-line label.
      if (iText.equals("")) {
         displayedText = PropertyEditor.READY_STRING;
      }
      else {
         displayedText = iText.replace('\n',' ').replace('\r',' ');
      }

      fStatusBar.setText(displayedText);
   }
   public void setStatusText() {
      setStatusText("");
   }
   /**
    * Queues the change and re-initializes the panel with the changed pair, so it shows the new
    * value before anything is applied.
    */
   public void propertyChanged(PropertyPair iPropertyPair) {
      fActionQueue.propertyChanged(iPropertyPair);
      initialize(iPropertyPair);
   }
   /**
    * A queued action means there is something to apply or revert, hence both commands are enabled.
    */
   public void propertyActionPerformed(MLEval iAction) {
      fActionQueue.propertyActionPerformed(iAction);
      setCommandEnabled(APPLY, true);
      setCommandEnabled(REVERT, true);
   }
   public void propertyActionPerformed(MLEval iAction, PropertyPair iPropertyPair) {
      fActionQueue.propertyActionPerformed(iAction);
      initialize(iPropertyPair);
      setCommandEnabled(APPLY, true);
      setCommandEnabled(REVERT, true);
   }
   public void setCommandEnabled(int iCommand, boolean iEnable) {
      fCommandCenter.setCommandEnabled(iCommand, iEnable);
   }
   public String getPropertyChangerListKey() {
      return "Modal property editor";
   }
   public void doCommand(int iCommandKey) {
      switch (iCommandKey) {
         case OK:
            doOkay();
            return;
         case CANCEL:
            doClose();
            return;
         case APPLY:
            doApply();
            return;
         case REVERT:
            doRevert();
            return;
         // window closing
         case -103:
            doClose();
      }
   }
   /**
    * Closing discards pending edits by setting the queue to null, then disposes the dialog and any
    * frame created for it.
    */
   private void doClose() {
      fActionQueue = null;
      fDialog.dispose();
      if (fOwnerFrame != null) {
         fOwnerFrame.dispose();
      }
   }
   /**
    * Without a broker the pending changes are applied here first. With a broker the queue is left
    * intact, so the caller of activateDialog can dispatch it.
    */
   private void doOkay() {
      if (fBroker == null) {
         doApply();
      }
      fDialog.dispose();
      if (fOwnerFrame != null) {
         fOwnerFrame.dispose();
      }
   }
   /**
    * Dropping the pending changes and then calling initialize() repopulates the panel from the
    * current handles, since a null pair forces a fresh read.
    */
   private void doRevert() {
      fActionQueue.clearPendingChanges();
      //  Inform all the panels to refresh
      initialize();
      //  Enable(disable) buttons
      setCommandEnabled(APPLY, false);
      setCommandEnabled(REVERT, false);
   }
   private void doApply()  {
      // Without a broker this editor applies the queue itself and posts the resource message.
      // Otherwise the queued actions are dispatched to the broker.
      if (fBroker == null) {
         fActionQueue.applyPendingChanges(this, fRes.getString("message.changes_applied"));
      }
      else {
         fActionQueue.dispatchActions(fBroker);
      }
      //  Enable(disable) buttons
      setCommandEnabled(APPLY, false);
      setCommandEnabled(REVERT, false);
   }
   /**
    * Called only from InitializeRunnable. A null pair is replaced by one built from getHandle()
    * and filled by mtPopulate before the panel is initialized.
    */
   private void mtInitialize(PropertyPair iPropertyPair) throws Exception {
      if (iPropertyPair == null) {
         iPropertyPair = new PropertyPair(getHandle());
         iPropertyPair.mtPopulate();
      }
      fEditedPanel.initialize(iPropertyPair);
   }
}
