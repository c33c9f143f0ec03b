/*
 * Renders a button as an underlined HTML hyperlink. Its text, font face, size, italics and colours
 * are kept in fields and turned into markup by reformatLink, which rebuilds the whole label each
 * time. A mouse listener swaps in the hover colour on entry and restores the link colour on exit.
 * It also reports a press to the given ActionListener, with the link text as the command. main
 * shows one link in a frame.
 */
package com.mathworks.ide.help;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowActivater;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

public class HelpLinkButton extends JButton {
	
	/**
	 * Acts on press rather than click, so the listener runs as soon as the button goes down;
	 * release and click are ignored.
	 */
	private class LinkButtonMouseListener implements MouseListener {

		public void mouseEntered(MouseEvent e) {
			HelpLinkButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			HelpLinkButton.this.reformatLink(HelpLinkButton.this.getHoverLinkColor());
		}

		public void mouseExited(MouseEvent e) {
			HelpLinkButton.this.reformatLink(HelpLinkButton.this.getLinkColor());
		}

		public void mousePressed(MouseEvent e) {
			// The event source is this listener object, not the button.
			HelpLinkButton.this.fListener.actionPerformed(new ActionEvent(this,
					0, HelpLinkButton.this.fText));
		}

		public void mouseClicked(MouseEvent e) {
			return;
		}

		public void mouseReleased(MouseEvent e) {
			return;
		}
	}

	private String fRegularColor;
	private String fHoverColor;
	private String fText;
	private String fFontName;
	private String fFontSize;
	private ActionListener fListener;
	private boolean fItalicize;

	// Use this constructor for an unstyled link (regular colors, sansserif,
	// size 1, non-italic)
	// See other constuctor for other options
	public HelpLinkButton(String text, ActionListener listener) {
		// These defaults are the same values the validate methods substitute for nulls.
		this(text, listener, false, "1", "SansSerif");
	}

	// Use this constructor to specify the type of styling you want on the link;
	// you can specify
	// italicization, the size of the font, or the name of the font.
	// Nulls are acceptable in this constructor
	public HelpLinkButton(String text, ActionListener listener, boolean italicize,
			String size, String fontName) {
		// The superclass gets an initial label, but setLinkColor below calls reformatLink, which
		// replaces it with the blue-coloured markup before the constructor returns.
		super("<html>" + getItalicizedStringBeginning(italicize) + "<font face=\""
				+ validateFontName(fontName) + "\"><font size=\"" + validateFontSize(size)
				+ "\">color=\"blue\"><u>" + validateText(text) + "</u></font></font>"
				+ getItalicizedStringEnd(italicize) + "</html>");
		fItalicize = italicize;
		fFontSize = validateFontSize(size);
		fFontName = validateFontName(fontName);
		fText = validateText(text);
		fListener = listener;
		setLinkColor("blue");
		setHoverLinkColor("red");
		// Border, focus ring, margin and content fill are all turned off, so only the styled text
		// shows.
		setBorderPainted(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setContentAreaFilled(false);
		addMouseListener(new LinkButtonMouseListener());
	}

	/**
	 * A null becomes "1"; any other string is used unchecked, as are the other validated values.
	 */
	private static String validateFontSize(String text) {
		String s = text;
		if (text == null) {
			s = "1";
		}
		return s;
	}

	private static String validateFontName(String text) {
		String s = text;
		if (text == null) {
			s = "SansSerif";
		}
		return s;
	}

	private static String validateText(String text) {
		String s = text;
		if (text == null) {
			s = "";
		}
		return s;
	}

	private static String getItalicizedStringBeginning(boolean italicize) {
		if (italicize) {
			return "<i>";
		}
		return "";
	}

	private static String getItalicizedStringEnd(boolean italicize) {
		if (italicize) {
			return "</i>";
		}
		return "";
	}

	public void setLinkText(String text) {
		fText = text;
		reformatLink(getLinkColor());
	}

	public String getLinkText() {
		return fText;
	}

	public void setLinkColor(String color) {
		fRegularColor = color;
		reformatLink(fRegularColor);
	}

	public String getLinkColor() {
		return fRegularColor;
	}

	public void setHoverLinkColor(String color) {
		// Only stored; the new colour appears on the next mouseEntered.
		fHoverColor = color;
	}

	public String getHoverLinkColor() {
		return fHoverColor;
	}

	/**
	 * Every call regenerates the full label from the current fields. For example, face SansSerif,
	 * size 1, colour red and text Help give an underlined red "Help" inside nested font tags,
	 * wrapped in i tags when italic.
	 */
	private void reformatLink(String color) {
		if (fItalicize) {
			setText("<html><i><font face=\"" + fFontName + "\"><font size=\"" + fFontSize + "\" color=\""
					+ color + "\"><u>" + fText + "</u></font></font></i></html>");
		} else {
			setText("<html><font face=\"" + fFontName + "\"><font size=\"" + fFontSize + "\" color=\""
					+ color + "\"><u>" + fText + "</u></font></font></html>");
		}
	}

	public static void main(String[] args) {
		HelpLinkButton b = new HelpLinkButton("Link Button", new MyActionListener());
		MWFrame frame = new MWFrame();
		frame.add(b, "Center");
		frame.setLocation(20, 40);
		frame.setSize(100, 100);
		frame.setVisible(true);
		frame.addWindowListener(new MWWindowActivater(frame));
	}

	private static class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.println("Link pressed!");
		}
	}
}
