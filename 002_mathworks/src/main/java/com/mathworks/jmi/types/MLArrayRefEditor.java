/*
 * Property editor for MLArrayRef values whose custom editor is a single MLArrayRefEditorPanel,
 * built on first request and then refreshed with the current value. apply stores the panel's ref
 * back as the value, or null if the panel was never built.
 */
package com.mathworks.jmi.types;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

public class MLArrayRefEditor extends MWPropertyEditorSupport {
	/**
	 * Loaded once and shared by all editor instances.
	 */
	private static Image sIcon = null;

	private MLArrayRefEditorPanel fPanel;

	public MLArrayRefEditor() {
		super();
	}

	public Image getIcon() {
		if (sIcon == null) {
			ResLoader loader = new ResLoader(getClass());
			sIcon = loader.loadImage("resources/mlarrayref.gif");
		}
		return sIcon;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		MLArrayRef value = (MLArrayRef)((PropertyEditorSupport) this).getValue();
		if (fPanel == null) {
			fPanel = new MLArrayRefEditorPanel(value);
		} else {
			fPanel.setRef(value);
		}

		return fPanel;
	}

	public boolean canApply() {
		return true;
	}

	public void apply() {
		((PropertyEditorSupport) this).setValue(fPanel != null ? fPanel.getRef() : null);
	}
}
