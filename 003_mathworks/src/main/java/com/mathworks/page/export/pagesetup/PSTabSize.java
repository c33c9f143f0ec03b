/*
 * Implements a page-setup tab that lets the user place a figure on the paper, either at an
 * automatic size centered on the page (mode 0) or at a manually entered left, top, width and
 * height (mode 1), with a units choice and four helper buttons. The PosInfo object fPI is the
 * shared model: setPanelData copies its mode, units and position into the controls. Mode switches
 * and unit changes write back to fPI. The helper buttons only push new values into the four spin
 * controls. After each mode change the PSSizer is reset, and setPanelData also re-initializes it
 * from fPI.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.page.types.UnitPos;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class PSTabSize extends PSPanel implements ItemListener, ActionListener {
   
   /**
    * Shared position model; the four spin controls are built on it, and this panel also listens to
    * its action events.
    */
   private PosInfo fPI;
   private MWExclusiveGroup fModeExGp;
   private MWCheckbox fMode1Checkbox;
   private MWCheckbox fMode2Checkbox;
   private MWChoice fUnits = new MWChoice();
   private SizeSpinMetaControl fFigLeft;
   private SizeSpinMetaControl fFigTop;
   private SizeSpinMetaControl fFigWidth;
   private SizeSpinMetaControl fFigHeight;
   private MWButton fCenter = new MWButton(PageSetupDialog.fRsrc.getString("button.fCenter"));
   private MWButton fFillPage = new MWButton(PageSetupDialog.fRsrc.getString("button.fFillPage"));
   private MWButton fAspectRatio = new MWButton(PageSetupDialog.fRsrc.getString("button.fAspectRatio"));
   private MWButton fDefaultSize = new MWButton(PageSetupDialog.fRsrc.getString("button.fDefaultSize"));
   private MWLabel fPreviewLabel = new MWLabel();
   private PSSizer fSizer;
   /**
    * Fixed-size canvas (160 by 220) placed on the east side of the tab; it is exposed through
    * getGhost.
    */
   private MWCanvas fGhost;
   
   /**
    * Constructor.
    *
    * @param aSizer  sizer that shows the figure position
    * @param aPI  PS Info Object
    */
   public PSTabSize(PSSizer aSizer, PosInfo aPI) {
      fPI = aPI;
      fSizer = aSizer;
      setLayout(new BorderLayout());
      
      fGhost = new MWCanvas();
      fGhost.setPreferredSize(new Dimension(160,220));
      add(fGhost, BorderLayout.EAST);
      
      Container leftPanel = new MWPanel(new BorderLayout());
      add(leftPanel, BorderLayout.WEST);
      
      Container modePanel = new MWGroupbox(PageSetupDialog.fRsrc.getString("groupbox.mode"), 0);
      modePanel.setLayout(new VertFlowLayout(1,true));
      
      
      fModeExGp = new MWExclusiveGroup();
      fMode1Checkbox = new MWCheckbox(PageSetupDialog.fRsrc.getString("button.usescreensize"), false, fModeExGp);
      fMode2Checkbox = new MWCheckbox(PageSetupDialog.fRsrc.getString("button.usemanualsize"), false, fModeExGp);
      fMode1Checkbox.addItemListener(this);
      fMode2Checkbox.addItemListener(this);
      modePanel.add(fMode1Checkbox);
      modePanel.add(fMode2Checkbox);
      leftPanel.add(modePanel, BorderLayout.NORTH);
      
      Container manualPanel = new MWGroupbox(PageSetupDialog.fRsrc.getString("groupbox.manualsize"), 0);
      Container bottomPanel = new MWPanel();
      Container westPanel = new MWPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridx = 0;
      gbc.gridy = 0;
      
      // Left and top accept any integer range, so the figure may start off the paper, while width
      // and height have a minimum of 1.
      fFigLeft = new SizeSpinMetaControl(fPI, PageSetupDialog.fRsrc.getString("spin.FigLeft"), Integer.MIN_VALUE, Integer.MAX_VALUE,"left");
      fFigTop = new SizeSpinMetaControl(fPI, PageSetupDialog.fRsrc.getString("spin.FigTop"), Integer.MIN_VALUE, Integer.MAX_VALUE,"top");
      fFigWidth = new SizeSpinMetaControl(fPI, PageSetupDialog.fRsrc.getString("spin.FigWidth"), 1, Integer.MAX_VALUE, "figwidth");
      fFigHeight = new SizeSpinMetaControl(fPI, PageSetupDialog.fRsrc.getString("spin.FigHeight"), 1, Integer.MAX_VALUE, "figheight");
      // Top is added above left, so the grid rows run top, left, width, height, and then the units
      // row.
      westPanel.add(fFigTop, gbc);
      gbc.gridy++;
      westPanel.add(fFigLeft, gbc);
      gbc.gridy++;
      westPanel.add(fFigWidth, gbc);
      gbc.gridy++;
      westPanel.add(fFigHeight, gbc);
      gbc.gridy++;
       
      MWPanel unitPanel = new MWPanel(new BorderLayout());
      unitPanel.setInsets(new Insets(2, 0, 0, 0));
      westPanel.add(unitPanel, gbc);
      
      unitPanel.add(new MWLabel(PageSetupDialog.fRsrc.getString("label.units")), BorderLayout.WEST);
      unitPanel.add(fUnits, BorderLayout.EAST);
      
      bottomPanel.setLayout(new VertFlowLayout(1,true));
      bottomPanel.add(fDefaultSize);
      bottomPanel.add(fFillPage);
      bottomPanel.add(fAspectRatio);
      bottomPanel.add(fCenter);
      
      manualPanel.add(westPanel, BorderLayout.WEST);
      manualPanel.add(bottomPanel, BorderLayout.EAST);
      leftPanel.add(manualPanel, BorderLayout.CENTER);
      leftPanel.add(fPreviewLabel, BorderLayout.SOUTH);
     
      // The choice lists unit codes in the order 0, 1, 3, 2; setUnits later selects entries by
      // their string, so this order only affects what the user sees.
      fUnits.add(UnitPos.unitsToString(0));
      fUnits.add(UnitPos.unitsToString(1));
      fUnits.add(UnitPos.unitsToString(3));
      fUnits.add(UnitPos.unitsToString(2));
      fUnits.select(UnitPos.unitsToString(0));
      fUnits.addItemListener(this);

      fCenter.addActionListener(this);
      fFillPage.addActionListener(this);
      fAspectRatio.addActionListener(this);
      fDefaultSize.addActionListener(this);
      // Registering on fPI means this panel also receives fPI's own action events, including the
      // "FigPosChanged" command that actionPerformed returns on at once.
      fPI.addActionListener(this);
      
      // set the component names
      fMode1Checkbox.setName("ScreenSizeBox");
      fMode2Checkbox.setName("ManualSizeBox");
      fDefaultSize.setName("DefaultSizeButton");
      fFillPage.setName("FillPageButton");
      fAspectRatio.setName("AspectRatioButton");
      fCenter.setName("CenterButton");
      fUnits.setName("SizeUnitsButton");
      fFigLeft.setName("LeftSpin");
      fFigTop.setName("TopSpin");
      fFigWidth.setName("WidthSpin");
      fFigHeight.setName("HeightSpin");
      
   }
   
   public MWCanvas getGhost() {
      return fGhost;
   }
   
  /**
   * Updates the panels visible GUI components
   *
   * @param aDialog reference to the main dialog.
   */
   public void updateGUI( PageSetupDialog aDialog ) {
      // The dialog argument is not used; all values come from fPI.
      setPanelData();
   }

  /* And this is the one that will do nothing. */
   public void updateOptions( PageSetupDialog aDialog) {
   }
   
   /**
    * setPaperPositionMode runs first and already fills the spins and sets their enabled state; the
    * calls after it then reapply the spin values together with the current units.
    */
   void setPanelData() {
      this.setPaperPositionMode(fPI.getPaperPositionMode());
      this.setUnits( fPI.getUnits() );
      
      if (fPI.getPaperPositionMode()==1) {
         this.setSpinControls(fPI.getUnits(), fPI.getManualLeft(), fPI.getManualTop(),
                fPI.getManualWidth(),fPI.getManualHeight());
      } else {
         // In automatic mode the figure is centered. For example, paper width 8.5 and auto width 8
         // give left = (8.5 - 8) / 2 = 0.25.
         double left = (fPI.getPaperWidth() - fPI.getAutoSize().getX()) / 2;
         double top = (fPI.getPaperHeight() - fPI.getAutoSize().getY()) / 2;
         this.setSpinControls(fPI.getUnits(), left, top,
                fPI.getAutoSize().getX(), fPI.getAutoSize().getY());
      }
       
      this.setPreviewString(String.valueOf(fPI.getPaperWidth()), 
                String.valueOf(fPI.getPaperHeight()),
                UnitPos.unitsToString(fPI.getUnits()));

      // The sizer is initialized last, after fPI's mode and the spins have been set from it.
      fSizer.initialize(fPI);
   }
   
   /**
    * Each control gets its units before its value, so the value is interpreted in the new units.
    */
   private void setSpinControls(int aUnits, double aLeft, double aTop,
           double aWidth, double aHeight) {
      fFigLeft.setUnits(aUnits);
      fFigLeft.setSpinValue(aLeft);
      
      fFigTop.setUnits(aUnits);
      fFigTop.setSpinValue(aTop);
      
      fFigWidth.setUnits(aUnits);
      fFigWidth.setSpinValue(aWidth);
      
      fFigHeight.setUnits(aUnits);
      fFigHeight.setSpinValue(aHeight);
   }
   
   /**
    * Convert the displayed values to the new units.
    * 
    * @param aOldUnits  old units
    * @param aNewUnits  new units
    */
   private void setWithNewUnits(int aOldUnits, int aNewUnits) {
      
      // The screen pixel dimension is passed to the conversion, since some unit codes are
      // converted through screen size.
      Dimension screenPxDim = fPI.getDim();
      
      HGRectangle newPos = new HGRectangle(
              fFigLeft.getSpinValue(),
              fFigTop.getSpinValue(),
              fFigWidth.getSpinValue(),
              fFigHeight.getSpinValue());
      
      // get the converted position
      newPos = UnitPos.convertPosition(newPos, aOldUnits, aNewUnits, screenPxDim);
      
      // fPI's units are updated before the preview is rebuilt, because setPreviewString re-reads
      // the paper size from fPI.
      fPI.setUnits(aNewUnits);
       
      setSpinControls(aNewUnits, newPos.getX(), newPos.getY(), 
              newPos.getWidth(), newPos.getHeight() );
      
      setPreviewString( String.valueOf( fPI.getPaperWidth() ),
                        String.valueOf( fPI.getPaperHeight() ),
                        UnitPos.unitsToString( aNewUnits ) );

      setUnits( aNewUnits );
   }
   
   public void itemStateChanged(ItemEvent aEvent) {
   	// Any MWChoice source is treated as a units change; fUnits is the only choice registered with
   	// this listener.
   	Object o = aEvent.getSource();
   	if ( o instanceof MWChoice ) {
   		int newUnits = UnitPos.unitsToInt(fUnits.getSelectedItem());
   		// The old units come from fPI rather than from the choice, which already shows the new
   		// selection.
   		setWithNewUnits(fPI.getUnits(), newUnits);
   	} else if ( o == fMode1Checkbox || o == fMode2Checkbox) {
        // The two checkboxes are in one exclusive group, so the state of the first one alone
        // decides the mode.
        if (fMode1Checkbox.getState())
            setPaperPositionMode(0);
        else
            setPaperPositionMode(1);
      }
   }
   
   /**
    * Handles the four helper buttons, and each of them changes only the spin values.
    */
   public void actionPerformed(ActionEvent aEvent) {
      // ignore the figure position changed event
      if ( aEvent.getActionCommand().equals("FigPosChanged")) {
         return;
      }
      
      // Any event that reaches this cast must come from one of the buttons.
      MWButton mwb = (MWButton)aEvent.getSource();
      // The margin is computed before the branch, but only Fill Page uses it.
      double margin = getMargin();
      
      // The stored mode is switched to manual directly on fPI; the checkboxes and enabled states
      // are not touched here.
      if (fPI.getPaperPositionMode() == 0)
         fPI.setPaperPositionMode(1);
      
      if (mwb == fCenter) {
         // Centers the current size on the paper. For example, paper height 11 and figure height 6
         // give top = (11 - 6) / 2 = 2.5.
         double top = (fPI.getPaperHeight() - ((SpinMetaControl)fFigHeight).getSpinValue()) / 2;
         ((SpinMetaControl)fFigTop).setSpinValue(top);
         double left = (fPI.getPaperWidth() - ((SpinMetaControl)fFigWidth).getSpinValue()) / 2;
         ((SpinMetaControl)fFigLeft).setSpinValue(left);
      }
      else if (mwb == fFillPage) {
         ((SpinMetaControl)fFigTop).setSpinValue(margin);
         ((SpinMetaControl)fFigLeft).setSpinValue(margin);
         ((SpinMetaControl)fFigWidth).setSpinValue((fPI.getPaperWidth() - (2*margin)));
         ((SpinMetaControl)fFigHeight).setSpinValue((fPI.getPaperHeight() - (2*margin)));
      }
      else if (mwb == fAspectRatio) {
         // Keeps the larger side fixed relative to the auto-size ratio. With width 8, height 6
         // (ratio 1.33) and an auto ratio of 1.5, the ratio is lower, so the height shrinks to 8 /
         // 1.5 = 5.33; if the ratio were higher, the width would shrink instead.
         double width = ((SpinMetaControl)fFigWidth).getSpinValue();
         double height = ((SpinMetaControl)fFigHeight).getSpinValue();
         double inputratio = width / height;
         // Both parts of the auto ratio come from the inch-based auto size, so the ratio does not
         // depend on the current units.
         double autoratio = fPI.getAutoSizeInInches().getX() / fPI.getAutoSizeInInches().getY();
         
         if (inputratio < autoratio) {
            ((SpinMetaControl)fFigHeight).setSpinValue(width / autoratio);
         }
         else {
            ((SpinMetaControl)fFigWidth).setSpinValue(height * autoratio);
         }
      }
      else if (mwb == fDefaultSize) {
         // get an HGRect of the default position in inches
         HGRectangle defPos = new HGRectangle(
                .25,  // left
                2.500, // top
                8,     // inches
                6);   // inches
          
         // The default rectangle is given in unit code 0 and is converted to fPI's current units
         // using the screen dimension.
         defPos = UnitPos.convertPosition(defPos, 0,
                 fPI.getUnits(), fPI.getDim());
         
         ((SpinMetaControl)fFigHeight).setSpinValue(defPos.getHeight());
         ((SpinMetaControl)fFigWidth).setSpinValue(defPos.getWidth());
         ((SpinMetaControl)fFigLeft).setSpinValue(defPos.getX());
         ((SpinMetaControl)fFigTop).setSpinValue(defPos.getY());
      }
   }
   
   /**
    * Returns a quarter unit of code 0 expressed in the current units; only the width of the
    * rectangle carries the value, and the other fields stay zero. For example, with paper width
    * 8.5 and a margin of 0.25, Fill Page sets the width to 8.5 - 0.5 = 8.
    */
   private double getMargin() {
      Dimension screenPxDim = fPI.getDim();
      
      HGRectangle marginRect = new HGRectangle(
              0.0,
              0.0,
              .25, // 1/4 inches
              0.00);
      
      marginRect = UnitPos.convertPosition(marginRect, 0,
               fPI.getUnits(), screenPxDim);
      
      return marginRect.getWidth();
   }

   /**
    * Sets the spin values only; their units and enabled state are left unchanged.
    */
   private void setFigPos(HGRectangle aRect) {
      ((SpinMetaControl)fFigLeft).setSpinValue(aRect.getX());
      ((SpinMetaControl)fFigTop).setSpinValue(aRect.getY());
      ((SpinMetaControl)fFigWidth).setSpinValue(aRect.getWidth());
      ((SpinMetaControl)fFigHeight).setSpinValue(aRect.getHeight());
   }

   /**
    * Stores the mode in fPI and then brings the checkboxes, spin values, enabled states and sizer
    * graphic into line with it.
    */
   void setPaperPositionMode(int aMode) {
      fPI.setPaperPositionMode(aMode);
      if (aMode == 0) {
         fMode1Checkbox.setState(true);
         
         // Mode 0 always shows the auto size centered on the paper, and every editing control is
         // disabled.
         double left = (fPI.getPaperWidth() - fPI.getAutoSize().getX()) / 2;
         double top = (fPI.getPaperHeight() - fPI.getAutoSize ().getY()) / 2;
         
         this.setFigPos(new HGRectangle(left, top, fPI.getAutoSize().getX(),fPI.getAutoSize().getY()));
         
         ((SpinMetaControl)fFigTop).setEnabled(false);
         ((SpinMetaControl)fFigLeft).setEnabled(false);
         ((SpinMetaControl)fFigWidth).setEnabled(false);
         ((SpinMetaControl)fFigHeight).setEnabled(false);
         
         fCenter.setEnabled(false);
         fFillPage.setEnabled(false);
         fAspectRatio.setEnabled(false);
         fDefaultSize.setEnabled(false);
      
         fUnits.setEnabled(false);
         
         fSizer.resetGraphic();
      } else {
         fMode2Checkbox.setState(true);
         
         // Mode 1 restores the manual position held in fPI and enables every editing control.
         HGRectangle pos = new HGRectangle();
         pos.setX(fPI.getManualLeft());
         pos.setY(fPI.getManualTop());
         pos.setWidth(fPI.getManualWidth());
         pos.setHeight(fPI.getManualHeight());
         
         this.setFigPos(pos);
        
         ((SpinMetaControl)fFigTop).setEnabled(true);
         ((SpinMetaControl)fFigLeft).setEnabled(true);
         ((SpinMetaControl)fFigWidth).setEnabled(true);
         ((SpinMetaControl)fFigHeight).setEnabled(true);
         
         fCenter.setEnabled(true);
         fFillPage.setEnabled(true);
         fAspectRatio.setEnabled(true);
         fDefaultSize.setEnabled(true);
         fUnits.setEnabled(true);
         
         fSizer.resetGraphic();
      }
   }
   
   /**
    * Each number is cut to its first five characters. For example, "27.940000000000001" becomes
    * "27.94" and "8.5" stays as it is, which gives labels like "8.5 x 11.0 " followed by the unit
    * string.
    */
   void setPreviewString(String aWidth, String aHeight, String aUnit) {
      // truncate the strings if they're too long.
      int maxLength = 5;
      String width = aWidth.substring(0,Math.min(maxLength,aWidth.length()));
      String height = aHeight.substring(0,Math.min(maxLength,aHeight.length()));
      String out = new StringBuffer(width).append(" x ").append(height).append(" ").append(aUnit).toString();
      fPreviewLabel.setText(out);
      // The label is invalidated and the panel revalidated so the layout adapts to the new label
      // text.
      fPreviewLabel.invalidate();
      this.validate();
   }
   
   /**
    * Codes 0, 1, 3 and 4 select their own string; any other value falls through to the entry for
    * code 2.
    */
   void setUnits(int aUnits) {
      if (aUnits==0) {
         fUnits.select(UnitPos.unitsToString(0));
      } else if (aUnits==1) {
         fUnits.select(UnitPos.unitsToString(1));
      } else if (aUnits==3) {
         fUnits.select(UnitPos.unitsToString(3));
      } else if (aUnits==4) {
         fUnits.select(UnitPos.unitsToString(4));
      } else {
         fUnits.select(UnitPos.unitsToString(2));
      }
   }
   
}
