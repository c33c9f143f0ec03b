/*
 * Draws an optional icon image inside a component, with left and top margins that depend on the
 * platform code. The preferred size is the image plus those margins. Platform 0 draws the icon at
 * the top margin, and other platforms centre it below that margin.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class IconPanel extends Component {
  private Image fImage;
  private int LEFT_MARGIN;
  private int TOP_MARGIN;

  IconPanel(String aIconFile) {
    if (PlatformInfo.getPlatform() == 0) {
      LEFT_MARGIN = 23;
      TOP_MARGIN = 13;
    } else {
      LEFT_MARGIN = 15;
      TOP_MARGIN = 15;
    }
    
    if (aIconFile != null) {
      // Load the icon image.
      fImage = (new MWImageResource(aIconFile)).getImage(this);
    }
  }

  public Dimension getPreferredSize() {
    Dimension d;

    if (fImage != null) {
      // Margins are added only on the left and top, so a 32×32 image with 15/15 margins asks for
      // 47×47.
      d = new Dimension(fImage.getWidth(null) + LEFT_MARGIN, fImage.getHeight(null) + TOP_MARGIN);
    } else {
      // With no icon the component asks for zero size.
      d = new Dimension();
    }

    return d;
  }

  public void paint(Graphics g) {
    if (fImage != null) {
      int top;

      if (PlatformInfo.getPlatform() == 0) {
        top = TOP_MARGIN;
      } else {
        // Center the icon vertically in the space below the top margin.
        int height = getSize().height - TOP_MARGIN - fImage.getHeight(null);
        // For a height of 60, a margin of 15 and a 32-pixel image, the slack is 13, which halves
        // to 6, so the icon is drawn at 21.
        top = (height / 2) + TOP_MARGIN;
      }
      
      g.drawImage(fImage, LEFT_MARGIN, top, this);
    }
  }
}
