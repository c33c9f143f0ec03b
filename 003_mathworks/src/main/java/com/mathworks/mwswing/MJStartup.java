/*
 * Sets up process-wide Swing appearance once per run: the first MJStartup built records itself in
 * a static field, picks a look and feel, then puts fonts, borders and colours into UIManager,
 * installs an MJFocusManager and turns off lightweight popups. setLookAndFeel has three
 * independent platform checks: X Windows or other for the look and feel, Macintosh for the screen
 * menu bar, and Windows or non-Windows for fonts and colours. Swing components read UIManager
 * defaults when their UI is installed, so this constructor should run before the application
 * builds its windows.
 */
package com.mathworks.mwswing;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

public class MJStartup {
    /**
     * Holds the first instance ever built; nothing clears it, so it stays set for the life of the
     * class.
     */
    private static MJStartup sInstance;

    public MJStartup() {
        // Later constructions return here and re-apply nothing, even if the look and feel or
        // defaults have changed since.
        if (sInstance != null) {
            return;
        }
        // Assigned before any settings run, so a construction that throws partway still makes
        // later constructions return early.
        sInstance = this;

        // set Look and Feel
        setLookAndFeel();

        // Replaces the keyboard focus manager for the whole application context, not just for
        // components made here.
        FocusManager.setCurrentManager(new MJFocusManager());

        // Popups created after this use heavyweight windows, so they can draw above heavyweight
        // AWT components instead of being hidden behind them.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    }

    /**
     * Runs in a fixed order: choose the look and feel, then override its defaults with
     * UIManager.put. Values put into UIManager take priority over the look and feel's own
     * defaults.
     */
    private void setLookAndFeel() {
        try {
            if (PlatformInfo.isXWindows()) {
                // X Windows uses Motif by class name; any other platform uses whatever the JVM
                // reports as its system look and feel.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (UnsupportedLookAndFeelException e) {
            // Each of the four checked failures only prints a message and falls through; the
            // previous look and feel stays, and the font and colour overrides below still run.
            System.out.println("Platform specific Look & Feel not supported.");
        } catch (IllegalAccessException e) {
            System.out.println("Platform Specific Look & Feel could not be accessed.");
        } catch (ClassNotFoundException e) {
            System.out.println("Platform Specific Look & Feel could not be found.");
        } catch (InstantiationException e) {
            System.out.println("Platform Specific Look & Feel could not be instantiated.");
        }

        // Independent of the choice above, so a Macintosh also goes on to the non-Windows colour
        // block below.
        if (PlatformInfo.isMacintosh()) {
            // Set property "com.apple.macos.useScreenMenuBar" to "true" (via reflection) to put the menubar at the top.
            try {
                // Reflective form of System.setProperty(String, String); both parameter types are
                // String. Any failure, including a security refusal, is ignored and startup
                // continues.
                Class[] argTypes = new Class[] {String.class, String.class};
                Method mth = System.class.getMethod("setProperty", argTypes);
                if (mth != null) {
                    // Static method, so the receiver passed to invoke is null.
                    mth.invoke(null, "com.apple.macos.useScreenMenuBar", "true");
                }
            } catch (Exception e) {}
        }

        if (PlatformInfo.isWindows()) {
            // set menu fonts
            java.awt.Font uiFont = new javax.swing.plaf.FontUIResource("SansSerif", java.awt.Font.PLAIN, 11);
            // One FontUIResource object is shared by all four menu keys; as a UIResource it is
            // treated as a look-and-feel default, not a font set by the application.
            UIManager.put("Menu.font", uiFont);
            UIManager.put("MenuItem.font", uiFont);
            UIManager.put("CheckBoxMenuItem.font", uiFont);
            UIManager.put("RadioButtonMenuItem.font", uiFont);

            // The popup border is only replaced under the XP appearance; otherwise the look and
            // feel's own PopupMenu.border stays.
            if (PlatformInfo.useWindowsXPAppearance()) {
                // Set the PopupMenu border to match the current Windows XP color scheme
                Color popupBorderColour = Color.gray;
                // Maps scheme numbers 0, 1 and 2 to fixed RGB colours, for example 1 gives (175,
                // 183, 136); any other value keeps gray. The scheme is re-read for each test.
                if (PlatformInfo.getWindowsXPScheme() == 0) {
                    popupBorderColour = new Color(85, 161, 255);
                } else if (PlatformInfo.getWindowsXPScheme() == 1) {
                    popupBorderColour = new Color(175, 183, 136);
                } else if (PlatformInfo.getWindowsXPScheme() == 2) {
                    popupBorderColour = new Color(180, 189, 199);
                }
                // createLineBorder with no thickness argument gives a one-pixel line in the chosen
                // colour.
                UIManager.put("PopupMenu.border", BorderFactory.createLineBorder(popupBorderColour));
            }
        } else {
            // Every non-Windows platform, X Windows and Macintosh included, gets this full palette
            // from Decorations in place of the look and feel's colours.
            Color uiBackgroundColor = null;
            // Fixed mid gray (159, 159, 159) used for pressed and selected states and for scroll
            // and slider tracks.
            Color darkBackground = new Color(159,159,159);

            // set base background color
            uiBackgroundColor = Decorations.getColor(Decorations.CONTROL);
            // The pattern throughout: widget bodies use the CONTROL colour, pressed or selected
            // states use the dark gray, and bevels use the CONTROL_HL, CONTROL_LT_HL, CONTROL_SH
            // and CONTROL_DK_SH shades.
            UIManager.put("Button.background",                     uiBackgroundColor);
            UIManager.put("Button.select",                         darkBackground);
            UIManager.put("CheckBox.background",                   uiBackgroundColor);
            UIManager.put("CheckBoxMenuItem.background",           uiBackgroundColor);
            UIManager.put("CheckBoxMenuItem.selectionBackground",  darkBackground);
            UIManager.put("ColorChooser.background",               uiBackgroundColor);
            UIManager.put("ComboBox.background",                   uiBackgroundColor);
            UIManager.put("ComboBox.control",                      uiBackgroundColor);
            UIManager.put("ComboBox.disabledBackground",           uiBackgroundColor);
            UIManager.put("InternalFrame.inactiveTitleBackground", darkBackground);
            UIManager.put("Label.background",                      uiBackgroundColor);
            // Lists, tables and trees share LIST_BG for their background and SELECTION and
            // SELECTED_TEXT for selected rows, so all three match.
            UIManager.put("List.background",                       Decorations.getColor(Decorations.LIST_BG));
            UIManager.put("List.selectionBackground",              Decorations.getColor(Decorations.SELECTION));
            UIManager.put("List.selectionForeground",              Decorations.getColor(Decorations.SELECTED_TEXT));
            UIManager.put("Menu.background",                       uiBackgroundColor);
            UIManager.put("Menu.selectionBackground",              darkBackground);
            UIManager.put("MenuBar.background",                    uiBackgroundColor);
            UIManager.put("MenuItem.background",                   uiBackgroundColor);
            UIManager.put("MenuItem.selectionBackground",          darkBackground);
            UIManager.put("OptionPane.background",                 uiBackgroundColor);
            UIManager.put("Panel.background",                      uiBackgroundColor);
            // Editable text fields and areas use WINDOW_BG, not the control colour, so they stand
            // out from their panels.
            UIManager.put("PasswordField.background",              Decorations.getColor(Decorations.WINDOW_BG));
            UIManager.put("PopupMenu.background",                  uiBackgroundColor);
            UIManager.put("ProgressBar.background",                uiBackgroundColor);
            UIManager.put("RadioButton.background",                uiBackgroundColor);
            UIManager.put("RadioButtonMenuItem.background",        uiBackgroundColor);
            UIManager.put("RadioButtonMenuItem.selectionBackground",darkBackground);
            // Scroll bars invert the usual roles: the track is the dark gray and the thumb is the
            // control colour, which makes the thumb look raised.
            UIManager.put("ScrollBar.background",                  darkBackground);
            UIManager.put("ScrollBar.foreground",                  uiBackgroundColor);
            UIManager.put("ScrollBar.thumb",                       uiBackgroundColor);
            UIManager.put("ScrollBar.thumbHighlight",              Decorations.getColor(Decorations.CONTROL_LT_HL));
            UIManager.put("ScrollBar.thumbLightShadow",            Decorations.getColor(Decorations.CONTROL_DK_SH));
            UIManager.put("ScrollBar.track",                       darkBackground);
            UIManager.put("ScrollPane.background",                 uiBackgroundColor);
            // Sliders follow the same inversion: dark background and control-coloured foreground.
            UIManager.put("Slider.background",                     darkBackground);
            UIManager.put("Slider.foreground",                     uiBackgroundColor);
            UIManager.put("Slider.highlight",                      Decorations.getColor(Decorations.CONTROL_LT_HL));
            UIManager.put("Slider.shadow",                         Decorations.getColor(Decorations.CONTROL_DK_SH));
            UIManager.put("SplitPane.background",                  uiBackgroundColor);
            UIManager.put("SplitPane.highlight",                   Decorations.getColor(Decorations.CONTROL_LT_HL));
            UIManager.put("SplitPane.shadow",                      Decorations.getColor(Decorations.CONTROL_DK_SH));
            UIManager.put("TabbedPane.background",                 uiBackgroundColor);
            UIManager.put("TabbedPane.darkShadow",                 Decorations.getColor(Decorations.CONTROL_DK_SH));
            UIManager.put("TabbedPane.highlight",                  Decorations.getColor(Decorations.CONTROL_HL));
            UIManager.put("TabbedPane.lightHighlight",             Decorations.getColor(Decorations.CONTROL_LT_HL));
            UIManager.put("TabbedPane.shadow",                     Decorations.getColor(Decorations.CONTROL_SH));
            UIManager.put("TabbedPane.unselectedTabBackground",    uiBackgroundColor);
            UIManager.put("TabbedPane.unselectedTabHighlight",     Decorations.getColor(Decorations.CONTROL_HL));
            UIManager.put("TabbedPane.unselectedTabShadow",        Decorations.getColor(Decorations.CONTROL_SH));
            UIManager.put("Table.background",                      Decorations.getColor(Decorations.LIST_BG));
            // The focused table cell keeps the list background, so focus alone does not tint a
            // cell.
            UIManager.put("Table.focusCellBackground",             Decorations.getColor(Decorations.LIST_BG));
            UIManager.put("Table.gridColor",                       Decorations.getColor(Decorations.LIST_LINE));
            UIManager.put("Table.selectionBackground",             Decorations.getColor(Decorations.SELECTION));
            UIManager.put("Table.selectionForeground",             Decorations.getColor(Decorations.SELECTED_TEXT));
            UIManager.put("TableHeader.background",                uiBackgroundColor);
            UIManager.put("TextArea.background",                   Decorations.getColor(Decorations.WINDOW_BG));
            UIManager.put("TextField.background",                  Decorations.getColor(Decorations.WINDOW_BG));
            UIManager.put("ToggleButton.background",               uiBackgroundColor);
            UIManager.put("ToggleButton.select",                   darkBackground);
            UIManager.put("ToolBar.background",                    uiBackgroundColor);
            UIManager.put("ToolBar.dockingBackground",             uiBackgroundColor);
            UIManager.put("ToolBar.floatingBackground",            uiBackgroundColor);
            UIManager.put("Tree.background",                       Decorations.getColor(Decorations.LIST_BG));
            UIManager.put("Tree.iconBackground",                   uiBackgroundColor);
            UIManager.put("Tree.iconHighlight",                    Decorations.getColor(Decorations.CONTROL_HL));
            UIManager.put("Tree.iconShadow",                       Decorations.getColor(Decorations.CONTROL_SH));
            UIManager.put("Tree.selectionBackground",              Decorations.getColor(Decorations.SELECTION));
            UIManager.put("Tree.selectionForeground",              Decorations.getColor(Decorations.SELECTED_TEXT));
            UIManager.put("Tree.textBackground",                   uiBackgroundColor);
            UIManager.put("Viewport.background",                   uiBackgroundColor);
            // The lowercase keys are the system-colour names; each caption border reuses its
            // caption background colour.
            UIManager.put("activeCaption",                         Decorations.getColor(Decorations.ACTIVE_CAPTION_BG));
            UIManager.put("activeCaptionBorder",                   Decorations.getColor(Decorations.ACTIVE_CAPTION_BG));
            UIManager.put("activeCaptionText",                     Decorations.getColor(Decorations.ACTIVE_CAPTION_TEXT));
            UIManager.put("control",                               uiBackgroundColor);
            UIManager.put("controlHighlight",                      Decorations.getColor(Decorations.CONTROL_HL));
            UIManager.put("controlLightShadow",                    Decorations.getColor(Decorations.CONTROL_SH));
            UIManager.put("controlLtHighlight",                    Decorations.getColor(Decorations.CONTROL_LT_HL));
            UIManager.put("controlShadow",                         Decorations.getColor(Decorations.CONTROL_DK_SH));
            UIManager.put("inactiveCaption",                       Decorations.getColor(Decorations.INACTIVE_CAPTION_BG));
            UIManager.put("inactiveCaptionBorder",                 Decorations.getColor(Decorations.INACTIVE_CAPTION_BG));
            UIManager.put("menu",                                  uiBackgroundColor);
            UIManager.put("scrollbar",                             uiBackgroundColor);
            UIManager.put("text",                                  Decorations.getColor(Decorations.TEXT));
            UIManager.put("textInactiveText",                      Decorations.getColor(Decorations.INACTIVE_TEXT));
            // The window border uses the same WINDOW_BG colour as the window itself.
            UIManager.put("window",                                Decorations.getColor(Decorations.WINDOW_BG));
            UIManager.put("windowBorder",                          Decorations.getColor(Decorations.WINDOW_BG));
        }
    }
}
