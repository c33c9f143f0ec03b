/*
 * Tests drive the page-setup dialog without a user. letterDialog builds it from parallel
 * option-name and value arrays, and find and showsText walk the component tree depth first to
 * reach tabs, check boxes and labels. Each dialog test issues doCommand(1) before reading
 * getSetupData, whose first five slots are checked as size, position, units, orientation and
 * position mode. The last test starts a host, has the engine open the dialog on a new figure,
 * polls the open windows for it, and then polls the figure's PaperOrientation until the OK has
 * reached it.
 */
package com.mathworks.page.export.pagesetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * The page-setup dialog as the engine uses it: built from the figure's option names and values,
 * a choice made on the paper tab, OK, and the values read back; and opened by the engine's
 * pagesetupdlg on a figure, whose paper OK changes.
 */
public class PageSetupDialogTest {

    /**
     * Matches by component name when name is non-null, otherwise by an MWCheckbox whose label
     * equals label. The component is tested before its children, so the first match in depth-first
     * order wins, and null comes back when nothing in the subtree matches.
     */
    private static Component find(Component c, String name, String label) {
        if (name != null ? name.equals(c.getName())
            : c instanceof MWCheckbox && label.equals(((MWCheckbox) c).getLabel()))
            return c;
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++) {
                Component f = find(cs[i], name, label);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    /** Chooses landscape on the dialog's paper tab, as a click on the box does. */
    private static void chooseLandscape(PageSetupDialog d) {
        // The paper tab is found by name, then the landscape box inside it by the label text from
        // the dialog's own resource bundle, so the lookup follows the bundle rather than a fixed
        // string.
        Component paper = find(d, "PaperTab", null);
        MWCheckbox landscape = (MWCheckbox) find(paper, null,
                                                 PageSetupDialog.fRsrc.getString("checkbox.landscape"));
        // The item event is sent straight to the paper tab, cast to ItemListener, so the tab
        // reacts as it would to a click; the cast throws if the tab is not an ItemListener.
        landscape.setState(true);
        ((ItemListener) paper).itemStateChanged(
            new ItemEvent(landscape, ItemEvent.ITEM_STATE_CHANGED, landscape, ItemEvent.SELECTED));
    }

    /** The dialog for letter paper with the figure at [0.25 2.5 8 6] inches. */
    private static PageSetupDialog letterDialog(String positionMode) {
        // Index k of vals is the value for opts[k]: PaperSize is 8.5 by 11 and PaperPosition is
        // [left bottom width height] = [0.25 2.5 8 6] in inches.
        String[] opts = {"PaperSize", "PaperPosition", "PaperUnits", "PaperOrientation",
                         "PaperPositionMode", "FigSize", "DlgPos", "DriverColor", "Renderer",
                         "PrintUI", "AxesFreezeTicks", "InvertHardCopy"};
        Object[] vals = {new double[] {8.5, 11}, new double[] {0.25, 2.5, 8, 6}, "inches",
                         "portrait", positionMode, new double[] {5.6, 4.2}, new double[] {10, 10},
                         new Double(1), "painters", new Double(1), new Double(0), "on"};
        return new PageSetupDialog("Page Setup", opts, vals);
    }

    @Test
    public void landscapeChosenOnPaperTabIsReturned() {
        PageSetupDialog d = letterDialog("manual");

        chooseLandscape(d);
        d.doCommand(1);

        Object[] out = d.getSetupData();
        assertFalse(d.isCanceled());
        // Landscape swaps the paper to 11 by 8.5. The top gap on portrait is 11 - (2.5 + 6) = 2.5,
        // and keeping it on paper 8.5 high puts the bottom at 8.5 - 2.5 - 6 = 0.
        assertArrayEquals(new double[] {11, 8.5}, (double[]) out[0], 1e-9);
        // The rectangle keeps its distance from the top edge of the now lower paper.
        assertArrayEquals(new double[] {0.25, 0, 8, 6}, (double[]) out[1], 1e-9);
        assertEquals("inches", out[2]);
        assertEquals("landscape", out[3]);
        assertEquals("manual", out[4]);
    }

    @Test
    public void clickOnPictureInAutomaticModeKeepsThePaperPosition() throws Exception {
        // A press and release at the picture's centre are dispatched synchronously on the event
        // thread, so both are handled before doCommand(1) runs.
        PageSetupDialog d = letterDialog("auto");

        Component picture = find(d, "PageSetupPicture", null);
        EventQueue.invokeAndWait(() -> {
            int x = picture.getWidth() / 2, y = picture.getHeight() / 2;
            long t = System.currentTimeMillis();
            picture.dispatchEvent(new MouseEvent(picture, MouseEvent.MOUSE_PRESSED, t,
                                                 InputEvent.BUTTON1_MASK, x, y, 1, false));
            picture.dispatchEvent(new MouseEvent(picture, MouseEvent.MOUSE_RELEASED, t,
                                                 InputEvent.BUTTON1_MASK, x, y, 1, false));
        });
        d.doCommand(1);

        Object[] out = d.getSetupData();
        // In auto mode the position must come back as the input [0.25 2.5 8 6], within 1e-9.
        assertArrayEquals(new double[] {0.25, 2.5, 8, 6}, (double[]) out[1], 1e-9);
        assertEquals("auto", out[4]);
    }

    private static boolean showsText(Component c, String text) {
        if (c instanceof MWLabel && text.equals(((MWLabel) c).getText()))
            return true;
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++)
                if (showsText(cs[i], text))
                    return true;
        }
        return false;
    }

    @Test
    public void sizeTabShowsThePaperSize() {
        PageSetupDialog d = letterDialog("manual");
        // The label must equal the whole text, so 11 must be shown with one decimal place, as
        // 11.0.
        assertTrue(showsText(find(d, "SizeTab", null), "8.5 x 11.0 inches"));
    }

    @Test
    public void pagesetupdlgOpensDialogOnFigureAndOkSetsItsPaper() throws Exception {
        // The host is started from the working directory before any engine call; the dialog then
        // appears asynchronously after evalConsoleOutput returns.
        standin.HostLauncher.start(System.getProperty("user.dir"));
        new Matlab().evalConsoleOutput("f = figure; pagesetupdlg(f)");
        PageSetupDialog shown = null;
        // Polls every 100 ms, up to 100 times (about ten seconds), for a showing PageSetupDialog;
        // if several show, the last one in Window.getWindows order is kept.
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            Window[] w = Window.getWindows();
            for (int k = 0; k < w.length; k++)
                if (w[k] instanceof PageSetupDialog && w[k].isShowing())
                    shown = (PageSetupDialog) w[k];
        }
        assertNotNull("no page-setup dialog shown", shown);
        final PageSetupDialog d = shown;
        EventQueue.invokeAndWait(() -> {
            chooseLandscape(d);
            d.doCommand(1);
        });
        Object orientation = null;
        // The figure is updated through the engine after OK, so PaperOrientation is polled up to
        // 100 times at 100 ms; once it reads landscape, PaperSize must read as the swapped 11 by
        // 8.5.
        for (int i = 0; i < 100 && !"landscape".equals(orientation); i++) {
            Thread.sleep(100);
            orientation = Matlab.mtFeval("eval", new Object[] {"get(f, 'PaperOrientation')"}, 1);
        }
        assertEquals("landscape", orientation);
        assertArrayEquals(new double[] {11, 8.5},
                          (double[]) Matlab.mtFeval("eval", new Object[] {"get(f, 'PaperSize')"}, 1), 1e-9);
    }
}
