/*
 * Keeps all of the inherited Windows drawing and changes only the colors it answers for a handful
 * of Decorations color ids.
 */
package com.mathworks.mwt.decorations;

import java.awt.Color;

/**
 * Decorations of the Macintosh appearance: the Windows drawing in the Macintosh grays and
 * selection colors (MacColors).
 */
class MacintoshDecorations extends WindowsDecorations {
    Color getColor(int id) {
        switch (id) {
            // Both backgrounds resolve to the same gray, so controls blend with the dialog behind
            // them.
            case Decorations.DIALOG_BG:
            case Decorations.CONTROL:
                return MacColors.SHADE_DD;
            case Decorations.SELECTION:
                return MacColors.SELECTION_HILITE;
            case Decorations.SELECTED_TEXT:
                return MacColors.SELECTION_TEXT;
            case Decorations.CONTROL_LT_HL:
                return MacColors.WHITE;
            case Decorations.CONTROL_HL:
                return MacColors.SHADE_EE;
            case Decorations.CONTROL_SH:
                return MacColors.SHADE_AA;
            case Decorations.CONTROL_DK_SH:
                return MacColors.SHADE_55;
            default:
                // Every other id keeps the Windows color.
                return super.getColor(id);
        }
    }
}
