package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWTabPanel;

import java.awt.Dimension;

/**
 * Every page is an LOTabLayer created by addNewPanel, and the constructor guarantees at least one
 * page exists.
 */
public class LOTabPanel extends MWTabPanel implements SubpanelOwner {

	/**
	 * Padding added to both the preferred and minimum size. For example, a 100x50 size from super
	 * becomes 120x70.
	 */
	private static final int kExtraWidth = 20;
	private static final int kExtraHeight = 20;

	public LOTabPanel(final String label) {
		super();
		addNewPanel(label);
	}

	public Dimension getPreferredSize() {
		Dimension prefSize = super.getPreferredSize();
		prefSize = new Dimension(prefSize.width + kExtraWidth, prefSize.height + kExtraHeight);
		return prefSize;
	}

	public Dimension getMinimumSize() {
		Dimension minSize = super.getMinimumSize();
		minSize = new Dimension(minSize.width + kExtraWidth, minSize.height + kExtraHeight);
		return minSize;
	}

	/**
	 * <p>
	 * Overridden to notify SubpanelListeners when selection changes.
	 * </p>
	 */
	public void selectPanel(final int id) {
		// Fires only when a selection existed before and actually changed. Going from -1 to the
		// first selection, or reselecting the same page, stays silent.
		int oldID;
		int newID;

		oldID = getSelectedIndex();
		super.selectPanel(id);
		newID = getSelectedIndex();

		if (oldID != -1 && newID != oldID) {
			fireSubpanelIndexChangedEvent();
		}
	}

	public synchronized String[] getLabels() {
		int count = getPanelCount();
		String[] ret = new String[count];
		for (int i = 0; i < count; i++) {
			ret[i] = getPanelName(i);
		}
		return ret;
	}

	/**
	 * Reconciles the page count with lab.length. A null array throws. A page that is not an
	 * LOTabLayer fails the casts.
	 */
	public synchronized void setLabels(final String[] lab) {
		LOTabLayer sub;

		int length = lab.length;
		int count = getPanelCount();

		// An empty array keeps one page with an empty label, so the panel never drops to zero
		// pages.
		if (length == 0) {
			while (getPanelCount() > 1) {
				removePanel(0);
			}
			sub = (LOTabLayer) getPanel(0);
			sub.setLabel("");
		} else if (length == count) {
			for (int i = 0; i < length; i++) {
				sub = (LOTabLayer) getPanel(i);
				sub.setLabel(lab[i]);
			}
		} else if (length > count) {
			for (int i = 0; i < count; i++) {
				sub = (LOTabLayer) getPanel(i);
				sub.setLabel(lab[i]);
			}
			for (int i = count; i < length; i++) {
				addNewPanel(lab[i]);
			}
		} else if (length < count) {
			for (int i = 0; i < length; i++) {
				sub = (LOTabLayer) getPanel(i);
				sub.setLabel(lab[i]);
			}
			// Removing from the end keeps the indices of the remaining pages stable. For example,
			// with 5 pages and 2 labels, this removes pages 4, 3 and 2.
			for (int i = count - 1; i >= length; i--) {
				removePanel(i);
			}
		}
	}

	/**
	 * Method to get number of subpanels.
	 */
	public int getSubpanelCount() {
		return super.getPanelCount();
	}

	/**
	 * Method to get the index of the current subpanel.
	 */
	public int getSubpanelIndex() {
		return super.getSelectedIndex();
	}

	/**
	 * Method to get subpanel at a given index
	 */
	public LOTabLayer getSubpanel(final int i) {
		return (LOTabLayer) super.getPanel(i);
	}

	/**
	 * Method to change the name of an existing panel
	 */
	public void changePanelName(final int pid, final String name) {
		// Note that the argument order is swapped for setPanelNameID.
		super.setPanelNameID(name, pid);
	}

	/**
	 * Allows listeners to register themselves with this panel.
	 */
	public synchronized void addSubpanelListener(final SubpanelListener l) {
		// Only one listener is held, so adding a listener replaces any previous one.
		fSubpanelListener = l;
	}

	/**
	 * Allows listeners to unregister themselves with this panel.
	 */
	public synchronized void removeSubpanelListener(final SubpanelListener l) {
		// Clears the listener only when the same instance is passed; other instances are ignored.
		if (fSubpanelListener == l) {
			fSubpanelListener = null;
		}
	}

	/**
	 * Synchronously notifies listeners of subpanel index changed events.
	 */
	private void fireSubpanelIndexChangedEvent() {
		/*
		 * An event object is only created if there are a non-zero number of listeners
		 */
		SubpanelListener l = fSubpanelListener;
		// The field is read once into l, so a concurrent remove cannot null it between the check
		// and the call.
		if (l != null) {
			SubpanelEvent evt = new SubpanelEvent(this, getSelectedIndex());
			l.subpanelIndexChanged(evt);
		}
	}

	private void addNewPanel(final String name) {

		LOTabLayer pan;
		int id;

		pan = new LOTabLayer(this, name);
		// The ID returned by addPanel is handed to the layer so that later relabels go through
		// changePanelName by ID.
		id = super.addPanel(name, pan);
		pan.setPanelID(id);
	}

	private SubpanelListener fSubpanelListener;
}
