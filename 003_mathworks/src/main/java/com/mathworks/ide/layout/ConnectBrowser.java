/*
 * Builds the panel of a dialog that connects events of a source bean to handlers of a target bean,
 * driven by a ConnectLooper. The top strip shows each bean's 16x16 icon and display name. Beneath
 * them sit an events label on the source side and a handlers label with a handler-type choice on
 * the target side. The centre holds the source and target lists, and the bottom holds the Cancel
 * and Connect buttons. Every interactive control reaches the looper as a numbered message (1
 * connect, 2 cancel, 3 handler type, 4 source selection, 5 target selection), so the looper, not
 * this panel, reacts to input. CustomLayout splits the header columns and the two lists into equal
 * halves around a fixed gap.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.message.MWMessageAction;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.BeanInfo;
import java.io.Serializable;

class ConnectBrowser extends MWPanel {

    /**
     * Left and right inset, read by getInsets.
     */
    private static final int H_MARGIN = 23;

    /**
     * Top and bottom inset, and also the gap between the columns, between the lists and between
     * the buttons.
     */
    private static final int V_MARGIN = 13;

    /**
     * Base size of the small spacers: 3 px square under the header, and twice that between an icon
     * and its label.
     */
    private static final int X_MARGIN = 3;

    private static final String kUnknownIconPath = "/com/mathworks/ide/resources/unknownicon.gif";

    /**
     * The looper must already return BeanInfo for both beans, because their descriptors and icons
     * are read straight away.
     */
    ConnectBrowser(ConnectLooper looper) {
        super(new BorderLayout());
        setOpaque(false);

        MWPanel top = new MWPanel(new BorderLayout());
    
        add(top, BorderLayout.NORTH);
    
        // CustomLayout expects exactly three children in the order source column, gap, target
        // column, as added below.
        MWPanel descrips = new MWPanel(new CustomLayout());
        descrips.setOpaque(false);
    
        top.add(descrips, BorderLayout.CENTER);

        MWCanvas topFiller = new MWCanvas();

        topFiller.setOpaque(false);
    
        topFiller.setPreferredSize(new Dimension(X_MARGIN, X_MARGIN));
    
        top.add(topFiller, BorderLayout.SOUTH);

        // A one-column GridLayout gives every row the same height, so the source rows line up with
        // the target rows.
        MWPanel sourceColumn = new MWPanel(new GridLayout(0,1));

        sourceColumn.setOpaque(false);

        descrips.add(sourceColumn);
    
        MWPanel gap = new MWPanel();

        gap.setOpaque(false);
    
        descrips.add(gap);

        MWPanel targetColumn = new MWPanel(new GridLayout(0,1));

        targetColumn.setOpaque(false);
    
        descrips.add(targetColumn);

        MWPanel sourcePanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        sourcePanel.setOpaque(false);

        sourceColumn.add(sourcePanel);

        // Loaded once and used as the fallback for both beans when their BeanInfo has no 16x16
        // colour icon.
        Image unknownIcon = new MWImageResource(kUnknownIconPath).getImage();
    
        BeanInfo sourceInfo = looper.getSourceBeanInfo();
    
        String sourceName = sourceInfo.getBeanDescriptor().getDisplayName();
    
        Image sourceImage = sourceInfo.getIcon(BeanInfo.ICON_COLOR_16x16);

        if(sourceImage == null) {
            sourceImage = unknownIcon;
        }

        // FlowLayout ignores the BorderLayout constraint, so children appear in the order added:
        // icon, spacer, label.
        sourcePanel.add(new MWImageCanvas(sourceImage), BorderLayout.WEST);

        MWCanvas canvas = new MWCanvas();

        canvas.setOpaque(false);

        canvas.setPreferredSize(new Dimension(2 * X_MARGIN, 2 * X_MARGIN));

        sourcePanel.add(canvas);

        MWLabel sourceLabel = new MWLabel(sourceName);

        sourceLabel.setOpaque(false);

        sourcePanel.add(sourceLabel, BorderLayout.CENTER);
    
        MWLabel sourceTitleLabel = new MWLabel(LayoutEditor.sLayoutBundle.getString("label.events"));

        sourceTitleLabel.setOpaque(false);

        sourceColumn.add(sourceTitleLabel);

        MWPanel targetPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        targetPanel.setOpaque(false);

        targetColumn.add(targetPanel);

        BeanInfo targetInfo = looper.getTargetBeanInfo();
    
        String targetName = targetInfo.getBeanDescriptor().getDisplayName();
    
        Image targetImage = targetInfo.getIcon(BeanInfo.ICON_COLOR_16x16);

        if(targetImage == null) {
            targetImage = unknownIcon;
        }

        targetPanel.add(new MWImageCanvas(targetImage), BorderLayout.WEST);
    
        canvas = new MWCanvas();

        canvas.setOpaque(false);

        canvas.setPreferredSize(new Dimension(2 * X_MARGIN, 2 * X_MARGIN));

        targetPanel.add(canvas);
    
        MWLabel targetLabel = new MWLabel(targetName);

        targetLabel.setOpaque(false);

        targetPanel.add(targetLabel, BorderLayout.CENTER);

        MWPanel uncolumn = new MWPanel(new BorderLayout());

        uncolumn.setOpaque(false);

        targetColumn.add(uncolumn);

        MWLabel handlerLabel = new MWLabel(LayoutEditor.sLayoutBundle.getString("label.handlers"));

        handlerLabel.setOpaque(false);

        uncolumn.add(handlerLabel, BorderLayout.CENTER);
    
        // The five handler types are added in this order; changes are reported to the looper as
        // message 3.
        MWChoice choice = new MWChoice();

        choice.setName("Choice");

        choice.addItem(LayoutEditor.sLayoutBundle.getString("choice.direct"));
        choice.addItem(LayoutEditor.sLayoutBundle.getString("choice.double"));
        choice.addItem(LayoutEditor.sLayoutBundle.getString("choice.integer"));
        choice.addItem(LayoutEditor.sLayoutBundle.getString("choice.boolean"));
        choice.addItem(LayoutEditor.sLayoutBundle.getString("choice.all"));

        // Message 3: handler type changed
        choice.addItemListener(new MWMessageItem(looper, 3));

        uncolumn.add(choice, BorderLayout.EAST);

        MWPanel bottom = new MWPanel(new BorderLayout(V_MARGIN, 0));

        add(bottom, BorderLayout.SOUTH);

        MWCanvas filler = new MWCanvas();

        filler.setOpaque(false);

        filler.setPreferredSize(new Dimension(V_MARGIN, V_MARGIN));

        bottom.add(filler, BorderLayout.NORTH);
    
        MWPanel buttons = new MWPanel(new GridLayout(1, 0, V_MARGIN, 0));

        buttons.setOpaque(false);

        bottom.add(buttons, BorderLayout.EAST);

        MWButton cancelButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.cancel"));

        cancelButton.setName("Cancel");

        // Message 2: cancel
        cancelButton.addActionListener(new MWMessageAction(looper, 2));

        MWButton connectButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.connect"));

        connectButton.setName("Connect");

        // Starts disabled, so no connect message can be sent until something enables the button.
        connectButton.setEnabled(false);

        // Message 1: connect
        connectButton.addActionListener(new MWMessageAction(looper, 1));

        // Appearance 0 puts Cancel before Connect; any other value reverses the order.
        if(PlatformInfo.getAppearance() == 0) {
            buttons.add(cancelButton);
            buttons.add(connectButton);
        } else {
            buttons.add(connectButton);
            buttons.add(cancelButton);
        }

        // Second CustomLayout: the left list panel, the gap canvas and the right list panel must
        // be added in exactly this order.
        MWPanel panel = new MWPanel(new CustomLayout());
        
        panel.setOpaque(false);

        add(panel, BorderLayout.CENTER);

        Font font = Decorations.getFont(0);
  
        MWPanel leftPanel = new MWPanel(new BorderLayout());

        leftPanel.setOpaque(false);

        panel.add(leftPanel);

        MWCanvas listGap = new MWCanvas();

        // CustomLayout never reads this preferred size; it always reserves V_MARGIN for the middle
        // child.
        listGap.setPreferredSize(new Dimension(V_MARGIN, V_MARGIN));

        panel.add(listGap);

        MWPanel rightPanel = new MWPanel(new BorderLayout());

        rightPanel.setOpaque(false);

        panel.add(rightPanel);

        MWTList sourceList = new MWTList(false, false);

        sourceList.setName("SourceList");

        sourceList.setFont(font);

        // Message 4: source selection changed
        sourceList.addItemListener(new MWMessageItem(looper, 4));

        leftPanel.add(sourceList, BorderLayout.CENTER);

        MWTList targetList = new MWTList(false, false);

        targetList.setName("TargetList");

        targetList.setFont(font);

        // Message 5: target selection changed
        targetList.addItemListener(new MWMessageItem(looper, 5));

        rightPanel.add(targetList, BorderLayout.CENTER);
    }

    public Insets getInsets() {
        // 13 px above and below, 23 px left and right.
        return new Insets(V_MARGIN, H_MARGIN, V_MARGIN, H_MARGIN);
    }

    // Lays out three components side by side: the outer two share the width equally,
    // the middle one gets the rest.
    class CustomLayout implements LayoutManager, Serializable {
        public void addLayoutComponent(String name, Component comp) {}
        public void removeLayoutComponent(Component comp) {}

        /**
         * Adds the outer two preferred widths plus V_MARGIN and takes the taller outer height,
         * ignoring the middle child; for example, widths 100 and 120 give 233. Any child count
         * other than three yields 0 by 0.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension result = new Dimension(0, 0);

            if(parent.getComponentCount() == 3) {
                Dimension size = parent.getComponent(0).getPreferredSize();

                result.width += size.width;
                result.height = Math.max(result.height, size.height);
                
                result.width += V_MARGIN;

                size = parent.getComponent(2).getPreferredSize();

                result.width += size.width;
                result.height = Math.max(result.height, size.height);
            }

            return result;
        }

        public Dimension minimumLayoutSize(Container parent) {
            Dimension result = new Dimension(0, 0);

            if(parent.getComponentCount() == 3) {
                Dimension size = parent.getComponent(0).getMinimumSize();

                result.width += size.width;
                result.height = Math.max(result.height, size.height);
                
                result.width += V_MARGIN;

                size = parent.getComponent(2).getMinimumSize();

                result.width += size.width;
                result.height = Math.max(result.height, size.height);
            }

            return result;
        }

        /**
         * width1 = (W - 13) / 2 and the middle takes the remainder, so the right side, also
         * width1, ends exactly at W. For example, W = 200 gives 93, 14, 93 and W = 201 gives 94,
         * 13, 94. Children are left untouched unless there are exactly three.
         */
        public void layoutContainer(Container parent) {
            Dimension size = parent.getSize();

            if(parent.getComponentCount() == 3) {
                Component divider = parent.getComponent(1);

                int dividerWidth = V_MARGIN;
        
                int width1 = (size.width - dividerWidth) / 2;
                int width2 = size.width - 2 * width1;

                Component left = parent.getComponent(0);

                left.setLocation(0, 0);

                left.setSize(width1, size.height);

                Component middle = parent.getComponent(1);

                middle.setLocation(width1, 0);

                middle.setSize(width2, size.height);

                Component right = parent.getComponent(2);

                right.setLocation(width1 + width2, 0);

                right.setSize(width1, size.height);
            }
        }
    }
}
