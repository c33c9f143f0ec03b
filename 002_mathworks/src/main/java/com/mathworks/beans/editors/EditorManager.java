package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditorManager;

/**
 * Registers the property editors of this package with java.beans.PropertyEditorManager for the
 * types they edit, so that an inspector finds them for properties that name no editor.
 */
public class EditorManager
{
	private static boolean sInitialized = false;

	public static synchronized void init()
	{
		if (sInitialized)
			return;
		sInitialized = true;
		PropertyEditorManager.registerEditor(Boolean.TYPE, BooleanEditor.class);
		PropertyEditorManager.registerEditor(Boolean.class, BooleanEditor.class);
		PropertyEditorManager.registerEditor(Color.class, ColorEditor.class);
		PropertyEditorManager.registerEditor(Dimension.class, DimensionEditor.class);
		PropertyEditorManager.registerEditor(Point.class, PointEditor.class);
		PropertyEditorManager.registerEditor(Rectangle.class, RectangleEditor.class);
		PropertyEditorManager.registerEditor(String[].class, StringArrayEditor.class);
		PropertyEditorManager.registerEditor(double[].class, DoubleArrayEditor.class);
		PropertyEditorManager.registerEditor(MWImageResource.class, MWImageResourceEditor.class);
	}
}
