package com.mathworks.mwswing.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * Draws a horizontal line within a view.
 */
public class HorizontalLinePainter extends LayeredHighlighter.LayerPainter {
    /**
     * When null, the color is chosen per paint from the text's foreground attribute or the
     * component.
     */
    private Color fColor;
    private float fPos;

    /**
     * Draws a horizontal line within the view at a specified position, with
     * the color set to the foreground or text color.
     * @param position float value between 0.0 and 1.0 indicating relative line
     *      position (0 = top, 1 = bottom).
     */
    public HorizontalLinePainter(float position) {
        this(position, null);
    }

    /**
     * Draws a horizontal line within the view at a specified position.
     * @param position float value between 0.0 and 1.0 indicating relative line
     *      position (0 = top, 1 = bottom).
     * @param color if not null, specifies the color of the line.
     *      Otherwise, the color will be set to the foreground color
     *      of the text, or if that is not set, the text color.
     */
    public HorizontalLinePainter(float position, Color color) {
        // Only the lower bound is clamped here. Values above 1 are held inside the bounds by the
        // min in paintLayer.
        if (position < 0.0f) {
            position = 0.0f;
        }
        fPos = position;
        fColor = color;
    }

    /**
     * Unsupported. Use paintLayer method instead.
     */
    public void paint(Graphics graphics, int p0, int p1,
                      Shape shape, JTextComponent comp) {

    }

    /**
     * Paints a line under (or above) the specified location in a view.
     * Overrides superclass method.
     * @param graphics graphics object for rendering the line.
     * @param p0 model starting offset for line.
     * @param p1 model ending offset for line.
     * @param shape bounds of a view within which this paint is performed.
     * @param c the editor.
     * @param view the view to render to.
     * @return a shape indicating painted bounds.
     *      May return null if a BadLocationException is thrown while
     *      checking the bounds.
     */
    public Shape paintLayer(Graphics graphics, int p0, int p1, Shape shape,
                            JTextComponent c, View view) {
        Rectangle bounds = null;
        // When the range covers the whole view, the given shape is already the right area.
        // Otherwise the sub-range is mapped to its own shape.
        if (p0 == view.getStartOffset() && p1 == view.getEndOffset()) {
            // Contained in view, can just use bounds.
            if (shape instanceof Rectangle) {
                bounds = (Rectangle) shape;
            } else {
                bounds = shape.getBounds();
            }
        } else {
            // Should only render part of View, need to modify Shape.
            try {
                shape = view.modelToView(p0, Position.Bias.Forward, p1,
                        Position.Bias.Backward, shape);
                if (shape instanceof Rectangle) {
                    bounds = (Rectangle) shape;
                } else {
                    bounds = shape.getBounds();
                }
            } catch (BadLocationException ble) {
                // Can't render
                bounds = null;
            }
        }

        if (bounds != null) {
            AttributeSet attr = view.getElement().getAttributes();
            Color c1 = null;

            // Color precedence: the explicit color, then the element's foreground attribute, then
            // the component's foreground.
            if (fColor != null) {
                c1 = fColor;
            } else {
                c1 = StyleConstants.getForeground(attr);
                if (c1 == null) {
                    c1 = c.getForeground();
                }
            }

            // The line is two pixels thick, so its top row is kept at least 2 above the bottom.
            // For example, with height 16, position 1.0 gives min(16, 14) = 14, and 0.5 gives 8.
            int lineY = bounds.y + Math.min((int)(fPos * bounds.height), bounds.height - 2);
            graphics.setColor(c1);
            graphics.drawLine(bounds.x, lineY, bounds.x + bounds.width - 1, lineY);
            graphics.drawLine(bounds.x, lineY + 1, bounds.x + bounds.width - 1, lineY + 1);
        }
        // This is null when the sub-range could not be mapped, and nothing is painted in that
        // case.
        return bounds;
    }
}
