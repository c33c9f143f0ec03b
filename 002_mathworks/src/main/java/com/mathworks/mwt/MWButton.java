package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.TooManyListenersException;

/**
* <code>
* MWButton
* </code>
* is the interface for a button that gives the user that ability to trigger an action.
* <p>A button that is not part of a group, or the only button in its group, can toggle
* its state when
* <code>
* setState()
* </code>
* is called or when the user clicks on the button. An
* <code>
* ItemEvent
* </code>
* is generated
* by a state change.
* <p>Buttons can optionally be added to one of the predefined styles: toggle (on or off)
* or sticky-toggle (on only). Buttons can have either text or images; images are aligned
* according to the image-alignment property while text is aligned according to the text-alignment
* property. Text placement can be adjusted with the text-placement property.
* <p>Buttons can also set the action command that is fired in an
* <code>
* ActionEvent
* </code>
* .
*/
public class MWButton
	extends MWCanvas
	implements MouseListener, MouseMotionListener, ItemSelectable, MWExclusiveGroupItem, MWCommandSource, ActionListener
{
	/**
	* Button behaviors
	* bhv-Normal: button will operate as a simple pushbutton
	* bhv-Toggle: button will act as an in/out button (toggle)
	* bhv-Sticky: button will act as a sticky button (toggle on but never off) for use in exclusive groups.
	* A button always behaves exclusively if placed in a group, in which case the behavior is forced to Sticky.
	*/
	public static final int BEHAVIOR_NORMAL = 0;

	public static final int BEHAVIOR_TOGGLE = 1;

	public static final int BEHAVIOR_STICKY = 2;

	/**
	* Text & graphic alignment constants
	* align-V-Center: Center graphic or text vertically
	* align-V-Top: Place the graphic at the top of the button
	* align-V-Bottom: Place the graphic at the bottom of the button
	* align-H-Center: Center horizontally (graphic only)
	* align-H-Left: Pin the graphic to the left of the button (graphic only)
	* align-H-Right: Pin the graphic to the right of the button (graphic only)
	* align-Top-Left: Pin the graphic to the top left corner of the button
	* align-Bottom-Left: Pin the graphic to the bottom left corner of the button
	* align-Top-Right: Pin the graphic to the top right corner of the button
	* align-Bottom-Right: Pin the graphic to the bottom right corner of the button
	*/
	public static final int V_ALIGN_MASK = 0xF0;

	public static final int H_ALIGN_MASK = 0x0F;

	public static final int V_ALIGN_CENTER = 0x00;

	public static final int V_ALIGN_TOP = 0x10;

	public static final int V_ALIGN_BOTTOM = 0x20;

	public static final int H_ALIGN_CENTER = 0x00;

	public static final int H_ALIGN_LEFT = 0x01;

	public static final int H_ALIGN_RIGHT = 0x02;

	public static final int GRAPHIC_ALIGN_CENTER = (V_ALIGN_CENTER | H_ALIGN_CENTER);

	public static final int GRAPHIC_ALIGN_LEFT = (V_ALIGN_CENTER | H_ALIGN_LEFT);

	public static final int GRAPHIC_ALIGN_RIGHT = (V_ALIGN_CENTER | H_ALIGN_RIGHT);

	public static final int GRAPHIC_ALIGN_TOP = (V_ALIGN_TOP | H_ALIGN_CENTER);

	public static final int GRAPHIC_ALIGN_BOTTOM = (V_ALIGN_BOTTOM | H_ALIGN_CENTER);

	public static final int GRAPHIC_ALIGN_TOP_LEFT = (V_ALIGN_TOP | H_ALIGN_LEFT);

	public static final int GRAPHIC_ALIGN_BOTTOM_LEFT = (V_ALIGN_BOTTOM | H_ALIGN_LEFT);

	public static final int GRAPHIC_ALIGN_TOP_RIGHT = (V_ALIGN_TOP | H_ALIGN_RIGHT);

	public static final int GRAPHIC_ALIGN_BOTTOM_RIGHT = (V_ALIGN_BOTTOM | H_ALIGN_RIGHT);

	/**
	* Text placement
	* normal: label placed in the center or left of the button
	* below: label placed below the button
	* above: label placed above the button
	* left: label placed to the left of the button
	* right: label placed to the right of the button
	*/
	public static final int TEXT_PLACE_NORMAL = 0;

	public static final int TEXT_PLACE_BELOW = 1;

	public static final int TEXT_PLACE_ABOVE = 2;

	public static final int TEXT_PLACE_LEFT = 3;

	public static final int TEXT_PLACE_RIGHT = 4;

	/**
	* Constants
	* bevel size: should be the depth of SysColor.controlDarkShadow bevel
	* border margin: distance between the edge of the button and the bevel
	* minimum text width: minimum width of text labeled buttons
	* minimum width: minimum width of a button with both text and image
	* minimum height: minimum height of a button with both text and image
	*/
	private static final int BEVEL_SIZE = 2;

	private static final int BORDER_MARGIN = 2;

	private static final int MIN_TEXT_WIDTH = 80;

	private static final int MIN_WIDTH = 16;

	private static final int MIN_HEIGHT = 16;

	/**
	* Appearance members
	*/
	private String fLabel;

	private MWImageResource fImageResource;

	private boolean fState;

	private boolean fHideBevel;

	private boolean fToolbarBevel;

	private int fBehavior;

	private int fGraphicAlignment;

	private int fTextPlacement;

	private int fTextAlignment;

	private String fActionCommand;

	private MWDragListener fDragListener;

	protected MWExclusiveGroup fGroup;

	/**
	* Tracking state members
	*/
	private boolean fMouseIn;

	private boolean fTracking;

	private boolean fWantsToShow;

	private boolean fSupportsFocus;

	private boolean fHasFocus;

	/**
	* Cached decoration images
	*/
	private Image[] fDecorationCache;

	private int fCachedAppearance;

	/**
	* Geometry members
	*/
	private int fImageX;

	private int fImageY;

	private int fImageW;

	private int fImageH;

	private int fTextX;

	private int fTextY;

	private int fTextW;

	private int fTextH;

	private int fTextBase;

	private int fTextMargin;

	/**
	* Mnemonic info
	*/
	private char fMnemonic;

	private char[] fAltLead;

	private int fAltWidth;

	private int fAltX;

	private int fAltY;

	/**
	* Command target
	*/
	private MWCommandTarget fTarget;

	private int fCommand;

	/**
	* Default button flag
	*/
	private transient boolean fDefault;

	transient ItemListener fItemListener;

	transient ActionListener fActionListener;

	/**
	* Button constructors.
	*/
	private MWButton(
		MWImageResource imageResource,
		String label,
		int behavior,
		int graphicAlignment,
		int textPlacement,
		int textAlignment,
		String actionCommand)
	{
		fImageResource = imageResource;
		fBehavior = behavior;
		fGraphicAlignment = graphicAlignment;
		fTextPlacement = textPlacement;
		fTextAlignment = textAlignment;
		fActionCommand = actionCommand;

		fHideBevel = false;
		fDefault = false;
		fDecorationCache = null;
		// -1 matches no appearance, so the first paint rebuilds the decoration cache.
		fCachedAppearance = -1;
		fSupportsFocus = true;

		addMouseListener(this);
		addMouseMotionListener(this);

		// The font is set before the label so that the label's later measurements use this font.
		setFont(Decorations.getFont(Decorations.FONT_CONTROL));
		setLabel(label);
	}

	public MWButton(
		Image image,
		String label,
		int behavior,
		int graphicAlignment,
		int textPlacement,
		int textAlignment,
		String actionCommand)
	{
		this(new MWImageResource(image), label, behavior, graphicAlignment, textPlacement, textAlignment, actionCommand);
	}

	public MWButton(Image image)
	{
		this(new MWImageResource(image));
	}

	public MWButton(MWImageResource imageResource)
	{
		this(imageResource, "", BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER, TEXT_PLACE_NORMAL, H_ALIGN_CENTER, null);
	}

	public MWButton(String label)
	{
		this((MWImageResource)null, label, BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER, TEXT_PLACE_NORMAL, H_ALIGN_CENTER, null);
	}

	public MWButton(Image image, String label)
	{
		// Unlike the other convenience constructors, this one puts the text to the right of the
		// image.
		this(new MWImageResource(image), label, BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER, TEXT_PLACE_RIGHT, H_ALIGN_CENTER, null);
	}

	public MWButton(Image image, MWExclusiveGroup group)
	{
		this(image);
		fGroup = group;

		// fGroup is assigned directly rather than through setGroup, so the group's existing
		// selection is not cleared.
		if (fGroup != null)
			fBehavior = BEHAVIOR_STICKY;
	}

	public MWButton(String label, MWExclusiveGroup group)
	{
		this(label);
		fGroup = group;

		if (fGroup != null)
			fBehavior = BEHAVIOR_STICKY;
	}

	public MWButton(Image image, String label, MWExclusiveGroup group)
	{
		this(image, label);
		fGroup = group;

		if (fGroup != null)
			fBehavior = BEHAVIOR_STICKY;
	}

	public MWButton()
	{
		this((MWImageResource)null, "", BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER, TEXT_PLACE_RIGHT, H_ALIGN_CENTER, null);
	}

	/**
	* set as default button, affects border ring
	*/
	public void setDefault(boolean isDefault)
	{
		fDefault = isDefault;
	}

	/**
	* is this the default button?
	*/
	public boolean isDefault()
	{
		return fDefault;
	}

	/**
	* set the button's font
	* @param font font to use for button
	*/
	public void setFont(Font font)
	{
		super.setFont(font);

		invalidate();
		repaint();
	}

	/**
	* override setEnabled() to repaint when the enabled state changes
	*/
	public void setEnabled(boolean enab)
	{
		// Repaints only when the enabled state actually changes.
		if (enab != isEnabled())
		{
			super.setEnabled(enab);
			repaint();
		}
	}

	/**
	* turn support for keyboard focus on/off
	*/
	public void setFocusBehavior(boolean support)
	{
		fSupportsFocus = support;
	}

	/**
	* calc the preferred size of the button (text or image sizes + border margins)
	*/
	public Dimension getPreferredSize()
	{
		Dimension size = getMinimumSize();

		if (fImageResource == null)
		{
			// text button, set to min size
			if (fLabel != null && fLabel.length() > 0)
			{
				if (size.width < MIN_TEXT_WIDTH)
					size.width = MIN_TEXT_WIDTH;
			}
		}

		return (size);
	}

	/**
	* calc the minimum size of the button (text or image sizes + border margins)
	*/
	public Dimension getMinimumSize()
	{
		Dimension minSize = new Dimension();

		// geom needed to recalc text margin
		calcLocations();
		calcTextMargin();

		switch (fTextPlacement)
		{
			case TEXT_PLACE_NORMAL :
				{
					// fTextH depends on its sharing the vertical region w/ image
					// fTextW depends on its sharing horiz region only with image
					minSize.width = (fTextW > fImageW) ? fTextW : fImageW;

					if (fTextH > fImageH)
					{
						minSize.height = fTextH + 1; // include leading
					}
					else
					{
						minSize.height = fImageH;
					}
				}

				break;

			case TEXT_PLACE_BELOW :

			case TEXT_PLACE_ABOVE :
				{
					// fTextH and fTextW depend on their sharing the horizontal
					// region only w/ the image
					minSize.width = (fTextW > fImageW) ? fTextW : fImageW;
					minSize.height = fImageH + fTextH;
				}

				break;

			case TEXT_PLACE_LEFT :

			case TEXT_PLACE_RIGHT :
				{
					// fTextH depending on its sharing the vertical region w/ image
					// fTextW has its own horiz space
					minSize.width = fTextW + fImageW + fTextMargin;

					if (fTextH > fImageH)
					{
						minSize.height = fTextH + 1; // include leading
					}
					else
					{
						minSize.height = fImageH;
					}
				}

				break;
		}

		// Two margins per side: content is inset BORDER_MARGIN * 2 from each edge. Example: a
		// text-only label 40 wide and 15 high gives 48 x 24, and getPreferredSize widens that to
		// 80 x 24.
		minSize.width += BORDER_MARGIN * 4;
		minSize.height += BORDER_MARGIN * 4;

		return (minSize);
	}

	/**
	* get the label (used when not Normal)
	*/
	public String getLabel()
	{
		return (fLabel);
	}

	/**
	* set the label (used when not Normal)
	*/
	public void setLabel(String label)
	{
		int beforeMnemonic;

		// reset mnemonic info
		fMnemonic = 0;
		fAltLead = null;

		// Search for & and parse out
		// fAltLead and fMnemonic
		if (label != null)
		{
			// Parses one '&' marker. Example: "Op&en" gives label "Open", mnemonic 'e' and lead
			// "Op"; the lead's width later places the underline. A '&' at index 0 leaves the lead
			// null, so the underline starts at x offset 0. A trailing '&' sets no mnemonic and
			// stays in the label.
			if ((beforeMnemonic = label.indexOf('&', 0)) != -1)
			{
				// treat mnemonic char:
				// - skip escaped &
				beforeMnemonic++;

				while ((beforeMnemonic < label.length()) && (label.charAt(beforeMnemonic) == '&'))
					beforeMnemonic++;

				if ((beforeMnemonic < label.length()))
				{
					// Stored lower-cased so that processKeyEvent can match either case of the
					// typed key.
					fMnemonic = Character.toLowerCase(label.charAt(beforeMnemonic));

					// - stash lead
					String beforeMnemonicLead = null;
					if (beforeMnemonic > 1)
						beforeMnemonicLead = label.substring(0, beforeMnemonic - 1);

					if (beforeMnemonicLead != null)
						fAltLead = beforeMnemonicLead.toCharArray();

					// - stash trail
					String afterMnemonicTrail = label.substring(beforeMnemonic, label.length());

					// then put back together with the & filtered out
					if (beforeMnemonicLead != null)
						label = beforeMnemonicLead + afterMnemonicTrail;
					else
						label = afterMnemonicTrail;
				}
				else
				{
					// end of string, skip
				}
			}

			// else: no ampersand, no mnemonic
		}

		fLabel = label;

		invalidate();
	}

	/**
	* get the associated imageResource
	*/
	public MWImageResource getImageResource()
	{
		return (fImageResource);
	}

	/**
	* set the image associated w/ the button
	*/
	public void setImageResource(MWImageResource imageResource)
	{
		// The old resource is disposed before it is replaced. Nulling the cache makes the
		// decorations regenerate from the new image.
		flushImages();
		fImageResource = imageResource;
		fDecorationCache = null;
		invalidate();
	}

	/**
	* get the image associated w/ the button
	*/
	public Image getImage()
	{
		if (fImageResource != null)
			return fImageResource.getImage(this);
		else
			return null;
	}

	/**
	* set the image associated w/ the button
	*/
	public void setImage(Image image)
	{
		setImageResource(new MWImageResource(image));
	}

	public boolean getState()
	{
		return (fState);
	}

	/**
	* set the state of the button, used in push & exclusive buttons
	*/
	public void setState(boolean state)
	{
		// Inside a group, selecting goes through the group, and the group's current selection
		// cannot be cleared by this button alone; it stays true until another item is selected.
		if (fGroup != null)
		{
			if (state)
				fGroup.setSelectedItem(this);
			else
			{
				if (fGroup.getSelectedItem() == this)
				{
					// disallow unselect from group w/o changing group
					state = true;
				}
			}
		}

		setStateInternal(state);
	}

	/**
	* helper, since we don't want to count on the shortcut of checking fGroup from getState
	*/
	synchronized void setStateInternal(boolean state)
	{
		if (fState != state)
		{
			// A normal button never holds a selected state; only toggle and sticky buttons keep
			// what was requested.
			if (fBehavior == BEHAVIOR_NORMAL)
				fState = false;
			else
				fState = state;

			// create item state change event
			ItemEvent ie;

			if (fState == true)
				ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED);
			else
				ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.DESELECTED);

			// process the event
			processItemEvent(ie);

			repaint();
		}
	}

	/**
	* get the associated exclusive group
	*/
	public MWExclusiveGroup getGroup()
	{
		return (fGroup);
	}

	/**
	* set the associated exclusive group
	*/
	public void setGroup(MWExclusiveGroup group)
	{
		// Clears the old group's selection before switching groups. Joining a group forces sticky
		// behavior; leaving one (null) keeps the current behavior.
		if (fGroup != null)
			fGroup.setSelectedItem(null);

		if (group != null)
			fBehavior = BEHAVIOR_STICKY;

		fGroup = group;
	}

	/**
	* get the current behavior (normal, toggle, or sticky)
	*/
	public int getBehavior()
	{
		return (fBehavior);
	}

	/**
	* set the behavior of the button (has no effect if in a group)
	* @param behavior (normal, toggle, or sticky)
	*/
	public void setBehavior(int behavior)
	{
		if (fGroup == null)
		{
			// Out-of-range values fall back to normal. While the button is in a group the call is
			// ignored, and the button stays sticky.
			if (behavior < BEHAVIOR_NORMAL || behavior > BEHAVIOR_STICKY)
			{
				fBehavior = BEHAVIOR_NORMAL;
			}
			else
			{
				fBehavior = behavior;
			}
		}
	}

	/**
	* get the hideBevel property
	*/
	public boolean getHideBevel()
	{
		return (fHideBevel);
	}

	/**
	* set the hideBevel property (button won't draw anything until mouse enters)
	*/
	public void setHideBevel(boolean hideBevel)
	{
		fHideBevel = hideBevel;
	}

	/**
	* get the toolbarBevel property
	*/
	public boolean getToolbarBevel()
	{
		return (fToolbarBevel);
	}

	/**
	* set the toolbarBevel property
	*/
	public void setToolbarBevel(boolean toolbarBevel)
	{
		fToolbarBevel = toolbarBevel;
	}

	/**
	* get the graphic alignment in the button when there is both image and text.
	*/
	public int getGraphicAlignment()
	{
		return (fGraphicAlignment);
	}

	/**
	* set the graphic alignment in the button (has no effect if no graphic present).
	* @param alignment can be any combo of GRAPHIC_ALIGN_LEFT, GRAPHIC_ALIGN_TOP,
	* GRAPHIC_ALIGN_CENTER, GRAPHIC_ALIGN_BOTTOM, GRAPHIC_ALIGN_RIGHT
	*/
	public void setGraphicAlignment(int alignment)
	{
		// Splits the value into its vertical and horizontal nibbles, and resets each one that is
		// out of range to center. Example: 0x21 gives bottom-left, and 0x33 gives 0x00, centered.
		int vAlign = (alignment & V_ALIGN_MASK);
		int hAlign = (alignment & H_ALIGN_MASK);

		if (vAlign < V_ALIGN_CENTER || vAlign > V_ALIGN_BOTTOM)
			vAlign = V_ALIGN_CENTER;

		if (hAlign < H_ALIGN_CENTER || hAlign > H_ALIGN_RIGHT)
			hAlign = H_ALIGN_CENTER;

		fGraphicAlignment = (hAlign + vAlign);

		invalidate();
	}

	/**
	* get the text placement of the button in relation to the graphic
	*/
	public int getTextPlacement()
	{
		return (fTextPlacement);
	}

	/**
	* set the text placement of the button in relation to the graphic.
	* @param textPlacement can be any of TEXT_PLACE_BELOW, TEXT_PLACE_ABOVE,
	* TEXT_PLACE_RIGHT, TEXT_PLACE_LEFT or TEXT_PLACE_NORMAL
	*/
	public void setTextPlacement(int textPlacement)
	{
		// Without an image resource at call time, any placement collapses to normal, so the image
		// must be set before the placement.
		if (textPlacement < TEXT_PLACE_NORMAL || textPlacement > TEXT_PLACE_RIGHT || fImageResource == null)
			fTextPlacement = TEXT_PLACE_NORMAL;
		else
			fTextPlacement = textPlacement;

		invalidate();
	}

	/**
	* get the text align position when Text Placement = TEXT_PLACE_NORMAL
	*/
	public int getTextAlignment()
	{
		return (fTextAlignment);
	}

	/**
	* set the text align position when Text Placement = TEXT_PLACE_NORMAL
	* @param textAlignment: H_ALIGN_LEFT, H_ALIGN_RIGHT or H_ALIGN_CENTER
	*/
	public void setTextAlignment(int textAlignment)
	{
		if (textAlignment < H_ALIGN_CENTER || textAlignment > H_ALIGN_RIGHT)
			fTextAlignment = H_ALIGN_CENTER;
		else
			fTextAlignment = textAlignment;

		invalidate();
	}

	/**
	* get the action command associated w/ the button
	*/
	public String getActionCommand()
	{
		// Without an explicit command, the label with its '&' marker removed is used.
		if (fActionCommand != null)
			return (fActionCommand);
		else
			return (fLabel);
	}

	/**
	* set the action command associated w/ the button
	*/
	public void setActionCommand(String command)
	{
		fActionCommand = command;
	}

	/**
	* Add an action listener that's notified each time an Action is performed..
	*/
	public synchronized void addActionListener(ActionListener l)
	{
		fActionListener = AWTEventMulticaster.add(fActionListener, l);
	}

	/**
	* Remove an action listener.
	*/
	public synchronized void removeActionListener(ActionListener l)
	{
		fActionListener = AWTEventMulticaster.remove(fActionListener, l);
	}

	/**
	* dispatch item event
	*/
	private void processItemEvent(ItemEvent e)
	{
		if (fItemListener != null)
			fItemListener.itemStateChanged(e);
	}

	/**
	* buttons can accept kbd focus to use kbd to push
	*/
	public boolean isFocusTraversable()
	{
		// Disabled buttons never take keyboard focus.
		if (fSupportsFocus)
			return (isEnabled());
		else
			return (false);
	}

	/**
	* process enter key for push button, update focus
	*/
	public void processKeyEvent(KeyEvent e)
	{
		boolean eventHandled = false;

		// grab the enter key & ALT+mnemonic
		if (e.getID() == KeyEvent.KEY_PRESSED && isEnabled())
		{
			// modAlt is true when Alt is held, with or without Shift;
			// modBareKey is true when no modifier but possibly Shift is held. Shift is masked out
			// of both tests so that an upper-case key still reaches the lower-cased mnemonic.
			boolean modAlt = (((e.getModifiers() & (~InputEvent.SHIFT_MASK))) == InputEvent.ALT_MASK);
			boolean modBareKey = (((e.getModifiers() & (~InputEvent.SHIFT_MASK))) == 0);

			if (fMnemonic != 0 && (modAlt || modBareKey) && Character.toLowerCase(e.getKeyChar()) == fMnemonic)
			{
				// fall below to set and dispatch event
				eventHandled = true;
			}
			else if (modBareKey && (e.getKeyCode() == KeyEvent.VK_ENTER))
			{
				// fall below to set and dispatch event
				eventHandled = true;
			}
			else if (modAlt && !fHasFocus)
			{
				// kinda like dialog
				// ignore the event, definitely don't want the host to see it
				return;
			}
		}

		if (eventHandled)
		{
			e.consume();
			toggleState();
		}
		else
			super.processKeyEvent(e);
	}

	/**
	* support kbd focus
	*/
	public void processFocusEvent(FocusEvent e)
	{
		boolean hasFocus = (e.getID() == FocusEvent.FOCUS_LOST) ? false : true;

		if (hasFocus != fHasFocus)
		{
			fHasFocus = hasFocus;

			// A focused button becomes the default button and loses that role with focus, which
			// changes the drawn ring.
			setDefault(hasFocus);

			repaint();
		}

		super.processFocusEvent(e);
	}

	/**
	* perform a button state toggle
	*/
	private void toggleState()
	{
		// Keyboard activation repeats the mouse release handling: normal buttons fire the action
		// and command, toggle flips, and sticky only turns on.
		switch (fBehavior)
		{
			case BEHAVIOR_NORMAL :
				repaint();

				if (fActionListener != null)
					fActionListener.actionPerformed(new ActionEvent(this, 0, getActionCommand()));

				// and handle command apis...
				if (fTarget != null)
					fTarget.doCommand(fCommand);

				break;

			case BEHAVIOR_TOGGLE :
				// there will be an event called to change fState
				// toggle to whatever it isn't
				setState(!fState);
				repaint();
				break;

			case BEHAVIOR_STICKY :
				if (fState == false)
					setState(true);
				// else nothing happens

				repaint();
				break;
		}
	}

	/**
	* get the selected items of the button (label if the button is selected, null if not).
	*/
	public Object[] getSelectedObjects()
	{
		// Returns the label while selected, null otherwise.
		if (fState == true)
		{
			Object[] item = new Object[1];
			item[0] = fLabel;
			return (item);
		}

		return (null);
	}

	/**
	* add an ItemListener
	*/
	public synchronized void addItemListener(ItemListener l)
	{
		fItemListener = AWTEventMulticaster.add(fItemListener, l);
	}

	/**
	* remove an ItemListener
	*/
	public synchronized void removeItemListener(ItemListener l)
	{
		fItemListener = AWTEventMulticaster.remove(fItemListener, l);
	}

	/**
	* Multiple listeners not allowed
	*/
	public synchronized void addDragListener(MWDragListener listener) throws TooManyListenersException
	{
		// Only one drag listener at a time, and removal takes effect only for that same instance.
		if (fDragListener == null)
			fDragListener = listener;
		else
			throw new TooManyListenersException();
	}

	/**
	* remove a drag listener
	*/
	public synchronized void removeDragListener(MWDragListener listener)
	{
		if (fDragListener == listener)
			fDragListener = null;
	}

	// ==========
	// BEGIN
	// Implementation of java.awt.event.MouseListener.
	// ==========
	/**
	* process mouse clicks
	*/
	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	* process mouse enters, turns on button when in mwt1 mode
	*/
	public void mouseEntered(MouseEvent e)
	{
		if (fHideBevel && isShowing() && PlatformInfo.getAppearance() == 1)
		{
			// The hover bevel is not shown while any mouse button is held.
			if ((e.getModifiers() & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) == 0
				&& fWantsToShow)
			{
				fMouseIn = true;

				repaint();
			}
		}
	}

	/**
	* process mouse exits, turns off button when in mwt1 mode
	*/
	public void mouseExited(MouseEvent e)
	{
		fWantsToShow = false;

		if (fHideBevel && isShowing() && PlatformInfo.getAppearance() == 1 && fMouseIn)
		{
			fMouseIn = false;

			repaint();
		}
	}

	/**
	* process mouse press events
	*/
	public void mousePressed(MouseEvent e)
	{
		Rectangle clientRect = new Rectangle(0, 0, getSize().width, getSize().height);

		// Tracking starts only on an enabled button and only for presses inside its bounds; the
		// drag listener is offered the press as well.
		if (isEnabled() && clientRect.contains(e.getPoint()))
		{
			fTracking = true;
			fMouseIn = true;
			if (fSupportsFocus)
				requestFocus();
			repaint();

			// give drag listener a shot if available
			if (fDragListener != null)
				fDragListener.startDrag(e);
		}
	}

	/**
	* process mouse release events
	*/
	public void mouseReleased(MouseEvent e)
	{
		Rectangle clientRect = new Rectangle(0, 0, getSize().width, getSize().height);

		if (fTracking)
		{
			fTracking = false;

			// The action fires only if the release lands inside the button. The drag listener is
			// still told that the drag finished when the release lands outside.
			if (fMouseIn != clientRect.contains(e.getPoint()))
			{
				fMouseIn = clientRect.contains(e.getPoint());
				repaint();
			}

			// restrict event from handled when mouse is not in
			if (fMouseIn)
			{
				switch (fBehavior)
				{
					case BEHAVIOR_NORMAL :
						fMouseIn = clientRect.contains(e.getPoint());
						repaint();

						if (fActionListener != null)
							fActionListener.actionPerformed(new ActionEvent(this, 0, getActionCommand()));

						// and handle command apis...
						if (fTarget != null)
							fTarget.doCommand(fCommand);

						break;

					case BEHAVIOR_TOGGLE :
						// there will be an event called to change fState
						// toggle to whatever it isn't
						setState(!fState);
						fMouseIn = clientRect.contains(e.getPoint());
						repaint();
						break;

					case BEHAVIOR_STICKY :
						if (fState == false)
							setState(true);

						// else nothing happens
						fMouseIn = clientRect.contains(e.getPoint());
						repaint();
						break;
				}
			}

			// give drag listener a shot if available
			if (fDragListener != null)
				fDragListener.finishDrag(e);
		}
	}

	// ==========
	// END:
	// Implementation of java.awt.event.MouseListener.
	// ==========
	// ==========
	// BEGIN
	// Implementation of java.awt.event.MouseMotionListener.
	// ==========
	/**
	* process mouse move events
	*/
	public void mouseMoved(MouseEvent e)
	{
		// fWantsToShow is cleared on exit and set again by the first move, so in hide-bevel mode
		// the hover bevel shows only once the pointer has actually moved over the button.
		if (!fWantsToShow && !fMouseIn)
		{
			fWantsToShow = true;
			mouseEntered(e);
		}
	}

	/**
	* Handle the dragging state while tracking the button.
	*/
	public void mouseDragged(MouseEvent e)
	{
		if (fTracking)
		{
			// give drag listener a shot if available
			if (fDragListener != null)
			{
				fDragListener.continueDrag(e);
			}
			else
			{
				Point point = e.getPoint();
				Dimension size = getSize();

				// Unlike Rectangle.contains in mousePressed and mouseReleased, this test also
				// counts the right and bottom edge pixels as inside. While a drag listener is
				// attached, fMouseIn is not updated during the drag.
				boolean mouseIn = (point.x >= 0 && point.x <= size.width && point.y >= 0 && point.y <= size.height);

				// adjust the drawn button state
				if (fMouseIn != mouseIn)
				{
					fMouseIn = mouseIn;
					repaint();
				}
			}
		}
	}

	// ==========
	// END
	// Implementation of java.awt.event.MouseMotionListener.
	// ==========
	/**
	* Command event support
	*/
	public void setTarget(MWCommandTarget target)
	{
		fTarget = target;
	}

	public final MWCommandTarget getTarget()
	{
		return fTarget;
	}

	public void setCommand(int command)
	{
		fCommand = command;
	}

	public final int getCommand()
	{
		return fCommand;
	}

	public void enableCommand(boolean enabled)
	{
		if (enabled != isEnabled())
			setEnabled(enabled);
	}

	// ==========
	// BEGIN
	// Implementation of java.awt.Component.
	// ==========
	/**
	* handle new paints for decorator
	*/
	public void paint(Graphics g)
	{
		drawButton(g);
	}

	/**
	* handle updates for flicker control w/ decorator
	*/
	public void update(Graphics g)
	{
		// Calls drawButton directly instead of super.update, so the background is not cleared
		// before each repaint.
		drawButton(g);
	}

	/**
	* notify controller about the addition
	*/
	public void addNotify()
	{
		super.addNotify();

		// wait for the cached decoration images to load
		if (fDecorationCache != null)
		{
			// Blocks until every cached decoration image has loaded, each under its own tracker
			// id. Any exception from the wait is ignored.
			MediaTracker mt = new MediaTracker(this);
			int mediaId = 0;

			for (int i = 0; i < fDecorationCache.length; i++)
			{
				if (fDecorationCache[i] != null)
				{
					mt.addImage(fDecorationCache[i], mediaId++);
				}
			}

			try
			{
				mt.waitForAll();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	* handle removal from parent
	*/
	public void removeNotify()
	{
		super.removeNotify();

		// dispose & flush the images
		flushImages();
	}

	// ==========
	// END
	// Implementation of java.awt.Component.
	// ==========
	/**
	* dispose the image resource and flush the cached decoration images
	*/
	private void flushImages()
	{
		// Disposes the resource and flushes the cached images, but leaves fDecorationCache set;
		// callers that need a fresh cache null it themselves.
		if (fImageResource != null)
			fImageResource.dispose();

		if (fDecorationCache != null)
		{
			for (int i = 0; i < fDecorationCache.length; i++)
				if (fDecorationCache[i] != null)
					fDecorationCache[i].flush();
		}
	}

	/**
	* helper method.  subclass hook.  should return current tracking state
	*/
	protected boolean isTracking()
	{
		// True only while a press is being tracked and the pointer is inside.
		if (fTracking && fMouseIn)
			return (true);
		else
			return (false);
	}

	/**
	* common code for paint and update
	*/
	private void drawButton(Graphics g)
	{
		// geometry dependencies for rendering
		calcLocations();
		calcTextMargin();

		// update tracking state
		boolean tracking = (fTracking && fMouseIn);

		// update pressed state of the bevel
		boolean pressed;

		switch (fBehavior)
		{
			case BEHAVIOR_NORMAL :
			default :
				pressed = (fTracking && fMouseIn);
				break;
			case BEHAVIOR_TOGGLE :
				if (fTracking && fMouseIn)
					pressed = true;
				else
					pressed = fState;
				break;
			case BEHAVIOR_STICKY :
				if (fTracking && fMouseIn)
					pressed = true;
				else
					pressed = fState;
				break;
		}

		// erase the background
		Rectangle rect = getBounds();
		rect.translate(-rect.x, -rect.y);

		if (fHideBevel && PlatformInfo.getAppearance() == 1)
		{
			Frame componentFrame = MWComponent.getComponentFrame(this);

			// In hide-bevel mode under appearance 1, a bevel is drawn only while hovering over an
			// enabled button in an active MWFrame, or while the state is on; otherwise only the
			// background is filled.
			if ((fMouseIn && isEnabled() && componentFrame instanceof MWFrame && ((MWFrame)componentFrame).isFrameActive())
				|| getState())
			{
				if (fToolbarBevel)
				{
					Decorations.drawTBButtonBevel(g, rect, pressed, fState, isEnabled());
				}
				else if (fImageResource == null)
				{
					Decorations.drawTextButtonBevel(g, rect, pressed, fState, isEnabled());
				}
				else
				{
					Decorations.drawButtonBevel(g, rect, pressed, fState, isEnabled());
				}
			}
			else
			{
				// draw empty background
				g.setColor(getBackground());
				g.fillRect(rect.x, rect.y, rect.width, rect.height);
			}
		}
		else
		{
			if (fDefault && PlatformInfo.getAppearance() != 0)
			{
				// Under appearance 2 a focused default button gets no ring. Otherwise the ring
				// takes the outer pixel, and rect shrinks by 1 so the bevel is drawn inside it.
				if (!fHasFocus || PlatformInfo.getAppearance() != 2)
				{
					// draw the default button ring
					g.setColor(Decorations.getColor(Decorations.CONTROL_DK_SH));
					g.drawRect(0, 0, rect.width - 1, rect.height - 1);
					// shrink
					rect.grow(-1, -1);
				}

				// otherwise draw the bevel
				if (fImageResource == null)
				{
					Decorations.drawTextButtonBevel(g, rect, pressed, fState, isEnabled());
				}
				else
				{
					Decorations.drawButtonBevel(g, rect, pressed, fState, isEnabled());
				}
			}
			else if (fImageResource == null)
			{
				Decorations.drawTextButtonBevel(g, rect, pressed, fState, isEnabled());
			}
			else
			{
				Decorations.drawButtonBevel(g, rect, pressed, fState, isEnabled());
			}
		}

		// draw the contents: ...

		// draw clipped to the inside of the border
		Shape lastClip = g.getClip();
		// Text and image are clipped to the area inside the border margin; the previous clip is
		// restored at the end.
		g.clipRect(BORDER_MARGIN, BORDER_MARGIN, getSize().width - (BORDER_MARGIN * 2), getSize().height - (BORDER_MARGIN * 2));

		if (fHasFocus && PlatformInfo.getAppearance() == 1)
		{
			// These offsets apply to rect as left by the bevel step. Example: 80x24 gives
			// (3,3,73,17), or (4,4,71,15) after the default ring's 1-pixel shrink.
			rect.x += 3;
			rect.y += 3;
			rect.width -= 7;
			rect.height -= 7;
			Decorations.drawFocusRect(g, rect);
		}

		// - draw the text
		g.setFont(getFont());

		Decorations.drawLabel(g, fLabel, fTextX, fTextY, tracking, isEnabled());

		// - draw ALT+text mnemonic
		drawMnemonic(g, fTextX, fTextY, tracking, isEnabled());

		// - draw the image if any
		if (PlatformInfo.getAppearance() != fCachedAppearance)
		{
			fCachedAppearance = PlatformInfo.getAppearance();
			fDecorationCache = null;
		}

		if (fImageResource != null)
		{
			fDecorationCache =
				Decorations.drawButtonImage(fDecorationCache, g, fImageResource.getImage(this), fImageX, fImageY, tracking, isEnabled());
		}

		// restore the clip
		g.setClip(lastClip);
	}

	/**
	* draw the underline under the mnemonic character
	*/
	private void drawMnemonic(Graphics g, int baseX, int baseY, boolean isPressed, boolean isActive)
	{
		if (fMnemonic != 0)
		{
			// position of the underline below the mnemonic char
			int x = baseX + fAltX;
			int y = baseY + fAltY;

			// draw underline under ALT char
			if (isActive == false || (isPressed && PlatformInfo.getAppearance() == 1))
			{
				Color main, shadow;

				// set the color to be disabled
				if (PlatformInfo.getAppearance() == 1)
				{
					main = Decorations.getColor(Decorations.CONTROL_SH);
				}
				else
					main = Color.gray;

				g.setColor(main);
				g.drawLine(x, y, x + fAltWidth, y);

				// draw a shadow underneath unless in appearance 0
				if (PlatformInfo.getAppearance() != 0)
				{
					shadow = Decorations.getColor(Decorations.CONTROL_LT_HL);
					g.setColor(shadow);

					x++;
					y++;

					g.drawLine(x, y, x + fAltWidth, y);
				}
			}
			else // draw the underline
			{
				Color main;
				if (PlatformInfo.getAppearance() == 1)
				{
					main = SystemColor.controlText;
				}
				else if (isPressed && PlatformInfo.getAppearance() == 0)
				{
					main = Color.white;
				}
				else
					main = Color.black;

				g.setColor(main);
				g.drawLine(x, y, x + fAltWidth, y);
			}
		}
	}

	/**
	* helper, calcs & stuffs components' coords to be used for painting
	*/
	private void calcLocations()
	{
		// sizes
		calcSizes();

		// image pos
		alignImage();

		// text pos
		alignText();
	}

	/**
	* helper, calc image's location
	*/
	private void alignImage()
	{
		// adjust H location of the image
		switch (fGraphicAlignment & H_ALIGN_MASK)
		{
			case H_ALIGN_CENTER :
				// When the text sits beside the image, the image shifts by half of text width plus
				// margin so that the pair stays centered. Example: width 67, image 16, text 40,
				// margin 3 gives (67 - 16) / 2 - 43 / 2 = 4, and the text then starts at 23.
				fImageX = (getSize().width - fImageW) / 2;

				// inline w/ text, may need to offset
				if (fTextPlacement == TEXT_PLACE_LEFT)
					fImageX += (fTextW + fTextMargin) / 2;
				else if (fTextPlacement == TEXT_PLACE_RIGHT)
					fImageX -= (fTextW + fTextMargin) / 2;

				break;
			case H_ALIGN_LEFT :
				fImageX = BORDER_MARGIN * 2;
				break;
			case H_ALIGN_RIGHT :
				fImageX = getSize().width - fImageW - (BORDER_MARGIN * 2);
				break;
		}

		// adjust V location of the image
		switch (fGraphicAlignment & V_ALIGN_MASK)
		{
			case V_ALIGN_CENTER :
				fImageY = (getSize().height - fImageH) / 2;

				// inline w/ text, may need to offset
				if (fTextPlacement == TEXT_PLACE_ABOVE)
					fImageY += fTextH / 2;
				else if (fTextPlacement == TEXT_PLACE_BELOW)
					fImageY -= fTextH / 2;

				break;
			case V_ALIGN_TOP :
				fImageY = BORDER_MARGIN * 2;
				break;
			case V_ALIGN_BOTTOM :
				fImageY = getSize().height - fImageH - (BORDER_MARGIN * 2);
				break;
		}
	}

	/**
	* helper, calc text's location
	*/
	private void alignText()
	{
		// H location for text with TextPlacement.
		switch (fTextPlacement)
		{
			case TEXT_PLACE_NORMAL :

				// vertical
				fTextY = (getSize().height - fTextH) / 2 + fTextBase;

				// horizontal
				switch (fTextAlignment)
				{
					case H_ALIGN_CENTER :
						fTextX = (getSize().width - fTextW) / 2;
						break;
					case H_ALIGN_LEFT :
						fTextX = BORDER_MARGIN * 2;
						break;
					case H_ALIGN_RIGHT :
						fTextX = getSize().width - fTextW - (BORDER_MARGIN * 2);
						break;
				}

				break;

			case TEXT_PLACE_BELOW :
				// horizontal
				fTextX = (getSize().width - fTextW) / 2;

				// vertical
				fTextY = fImageY + fImageH + fTextBase;

				break;

			case TEXT_PLACE_ABOVE :
				// horizontal
				fTextX = (getSize().width - fTextW) / 2;

				// vertical
				fTextY = fImageY - fTextH + fTextBase;

				break;

			case TEXT_PLACE_LEFT :
				// horizontal
				fTextX = fImageX - fTextW - fTextMargin;

				// vertical
				fTextY = (getSize().height - fTextH) / 2 + fTextBase;

				break;

			case TEXT_PLACE_RIGHT :
				// horizontal
				fTextX = fImageX + fImageW + fTextMargin;

				// vertical
				fTextY = (getSize().height - fTextH) / 2 + fTextBase;

				break;
		}
	}

	/**
	* helper, calc text & image font & size only
	*/
	private void calcSizes()
	{
		if (fImageResource != null && fImageResource.getImage(this) != null)
		{
			Image image = fImageResource.getImage(this);

			fImageW = image.getWidth(this);
			fImageH = image.getHeight(this);
		}
		else
		{
			fImageW = 0;
			fImageH = 0;
		}

		Font font = getFont();

		// With no font or an empty label, the text sizes are zero and the mnemonic metrics keep
		// their previous values.
		if (font != null && fLabel != null && fLabel.length() > 0)
		{
			FontMetrics metrics = getFontMetrics(font);

			fTextW = metrics.stringWidth(fLabel);
			fTextH = metrics.getHeight();
			fTextBase = metrics.getAscent() + metrics.getLeading();

			// mnemonic metrics
			if (fMnemonic != 0)
			{
				fAltWidth = metrics.charWidth(fMnemonic);

				// The underline is drawn 1 pixel below the text baseline, starting after the
				// lead's width.
				fAltY = 1;

				fAltX = (fAltLead != null) ? metrics.charsWidth(fAltLead, 0, fAltLead.length) : 0;
			}
		}
		else
		{
			fTextW = 0;
			fTextH = 0;
			fTextBase = 0;
		}
	}

	/**
	* helper, calc space: image to text
	*/
	private void calcTextMargin()
	{
		Font font = getFont();

		if (font != null)
		{
			FontMetrics metrics = getFontMetrics(font);

			// half the width of a digit
			fTextMargin = metrics.stringWidth("3") / 2;
		}
		else
		{
			fTextMargin = BORDER_MARGIN;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
	}

} // end MWButton
