/*
 * Starts a host once, then uses Matlab.mtFeval to build a figure with lines and opens the basic
 * fitting and data statistics windows on it. The windows fill in from engine answers that arrive
 * later, so each check polls with waitFor. Private fields reached by reflection give the test the
 * widgets, and listener calls, item events and dispatched mouse presses act in place of the user.
 * The last test reads the saved workspace variables back through eval.
 */
package com.mathworks.page.basicfit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Basic fitting (H2) and data statistics (H3) on a line of a stand-in engine figure: the windows
 * show what the engine's basicfitdatastat computes from the line's data.
 */
public class BasicFitTest {

    @BeforeClass
    public static void startHost() throws Exception {
        // Runs once before any test calls the engine, with the working directory as argument.
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    /**
     * Each call asks for one output. The figure's first element is its handle, and the line drawn
     * right after lands in that figure.
     */
    private static double figureWithLine(double[] x, double[] y) throws Exception {
        double fig = ((double[]) Matlab.mtFeval("figure", null, 1))[0];
        Matlab.mtFeval("line", new Object[] {x, y}, 1);
        return fig;
    }

    /**
     * getDeclaredField looks only in the object's own class, not its superclasses, and throws
     * NoSuchFieldException when the name is absent.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits for the engine thread to hand the window its answer. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 × 50 ms, about five seconds, and then asserts the condition once more.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Dispatches a button-1 press and release at (3, 3) straight to the button from the calling
     * thread.
     */
    private static void press(MWButton b) {
        long t = System.currentTimeMillis();
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_MASK, 3, 3, 1, false));
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, t, InputEvent.BUTTON1_MASK, 3, 3, 1, false));
    }

    /**
     * Reads rows 0 to rows-1 of one column as Strings; a non-String cell throws
     * ClassCastException.
     */
    private static String[] column(MWListbox t, int col, int rows) {
        String[] s = new String[rows];
        for (int i = 0; i < rows; i++)
            s[i] = (String) t.getCellData(i, col);
        return s;
    }

    @Test
    public void linearFitOfTheLineAndItsValues() throws Exception {
        // A least-squares line through these points has mean x 2.5, mean y 6.25, Sxx 5 and Sxy
        // 11.5. That gives slope 2.3 and intercept 0.5; the residuals 0.2, -0.1, -0.4 and 0.3 give
        // a norm of sqrt(0.3), about 0.5477.
        double fig = figureWithLine(new double[] {1, 2, 3, 4}, new double[] {3, 5, 7, 10});
        BasicFit fit = BasicFit.showBasicFit(fig);
        // A second call for the same figure returns the same window, and handle 0 gives null.
        assertSame(fit, BasicFit.showBasicFit(fig));
        assertNull(BasicFit.showBasicFit(0));
        MWChoice data = (MWChoice) field(fit, "fDataSelectorChoice");
        // The window shows once it has taken in the line's data (and its handle).
        java.awt.Window window = (java.awt.Window) field(fit, "fWindow");
        waitFor(() -> window.isShowing());
        assertTrue(data.getItemCount() == 1 && "data 1".equals(data.getItem(0)));

        // Checking "linear" shows its coefficients and residual norm, y = 2.3*x + 0.5.
        MWListbox fits = (MWListbox) field(fit, "fFitSelectionList");
        ((MWCheckbox) fits.getCellData(2, 0)).setState(true);
        // Row 2 of the fit list is the linear fit whose box was just checked.
        fits.fireValueChangedEvent(2, 0);
        MWTextComponent text = (MWTextComponent) field(fit, "fNumericFitTextArea");
        waitFor(() -> text.getText().indexOf("p1") >= 0);
        assertTrue(text.getText(), text.getText().indexOf("p1 = 2.3000\n  p2 = 0.5000") >= 0);
        assertTrue(text.getText(), text.getText().indexOf("0.5477") >= 0);
        // The numerical-fit choice follows the checked row, index 2.
        assertEquals(2, ((MWChoice) field(fit, "fNumericalFitChoice")).getSelectedIndex());

        // Evaluating the fit at [0 2] fills the table with x and f(x).
        ((MWTextField) field(fit, "fEvaluateTextField")).setText("[0 2]");
        ((ActionListener) field(fit, "fEvaluateListener")).actionPerformed(null);
        // f(0) = 0.5 and f(2) = 2 × 2.3 + 0.5 = 5.1; column 0 holds x and column 1 holds f(x).
        MWListbox results = (MWListbox) field(fit, "fEvaluateResultsTable");
        waitFor(() -> results.getItemCount() == 2 && results.getCellData(1, 1) != null);
        assertEquals("0.5000", results.getCellData(0, 1));
        assertEquals("2", results.getCellData(1, 0));
        assertEquals("5.1000", results.getCellData(1, 1));
    }

    @Test
    public void statisticsOfEachDataSet() throws Exception {
        double fig = figureWithLine(new double[] {1, 2, 3, 4}, new double[] {3, 5, 7, 10});
        // A second, flat line with y = 1 gives the data choice a second entry.
        Matlab.mtFeval("line", new Object[] {new double[] {0, 10}, new double[] {1, 1}}, 1);
        DataStatistics stats = DataStatistics.showDataStats(fig);
        assertSame(stats, DataStatistics.showDataStats(fig));
        MWListbox table = (MWListbox) field(stats, "fStatsTable");

        // Rows: min, max, mean, median, std, range; columns 0 and 2 hold x and y.
        waitFor(() -> "7".equals(table.getCellData(5, 2)) && !"".equals(table.getCellData(5, 0)));
        // Whole numbers show without decimals and the rest with four. For x: sample std sqrt(5/3)
        // = 1.2910. For y: median (5+7)/2 = 6 and std sqrt(26.75/3) = 2.9861.
        assertArrayEquals(new String[] {"1", "4", "2.5000", "2.5000", "1.2910", "3"}, column(table, 0, 6));
        assertArrayEquals(new String[] {"3", "10", "6.2500", "6", "2.9861", "7"}, column(table, 2, 6));

        // Choosing the second line asks the engine for its statistics.
        MWChoice data = (MWChoice) field(stats, "fDataChoice");
        data.select(1);
        // select changes the choice, and the private fireItemEvent is then called by reflection to
        // notify its listeners.
        Method fire = MWChoice.class.getDeclaredMethod("fireItemEvent");
        fire.setAccessible(true);
        fire.invoke(data);
        // A flat line has a y range of 0, which marks its statistics as in.
        waitFor(() -> "0".equals(table.getCellData(5, 2)));
        // For x = 0, 10: mean and median 5, std sqrt(50) = 7.0711, range 10.
        assertArrayEquals(new String[] {"0", "10", "5", "5", "7.0711", "10"}, column(table, 0, 6));
    }

    @Test
    public void savedFitGoesToTheWorkspaceUnderTheNamesShown() throws Exception {
        double fig = figureWithLine(new double[] {1, 2, 3, 4}, new double[] {3, 5, 7, 10});
        BasicFit fit = BasicFit.showBasicFit(fig);
        java.awt.Window window = (java.awt.Window) field(fit, "fWindow");
        waitFor(() -> window.isShowing());
        MWListbox fits = (MWListbox) field(fit, "fFitSelectionList");
        ((MWCheckbox) fits.getCellData(2, 0)).setState(true);
        fits.fireValueChangedEvent(2, 0);
        // The numerical results (with their Save to Workspace button) are the window's second panel.
        press((MWButton) field(fit, "fExpandBut"));
        MWButton save = (MWButton) field(fit, "fCoefficientsS2WButton");
        waitFor(() -> save.isShowing() && save.isEnabled());
        press(save);

        // The dialog shows the engine's default names; OK saves under the names it shows.
        waitFor(() -> {
            try {
                // The dialog field is null until the save press creates it, and a reflection
                // failure counts as not yet.
                return field(fit, "fSaveCurve") != null;
            } catch (Exception e) {
                return false;
            }
        });
        SaveCurve dialog = (SaveCurve) field(fit, "fSaveCurve");
        MWTextField structName = (MWTextField) field(dialog, "fCurveObjectTextField");
        // The dialog's first child is the panel holding the norm name field and the OK button.
        Object panel = dialog.getComponent(0);
        MWTextField normName = (MWTextField) field(panel, "fNormResidualsTextField");
        waitFor(() -> structName.getText().length() > 0 && normName.getText().length() > 0);
        String[] names = {structName.getText(), normName.getText()};
        press((MWButton) field(panel, "fOKButton"));
        waitFor(() -> dialog.notVisible());

        // Element 1 of the saved value holds the coefficients, 2.3 and 0.5.
        Object[] saved = (Object[]) Matlab.mtFeval("eval", new Object[] {names[0]}, 1);
        assertArrayEquals(new double[] {2.3, 0.5}, (double[]) saved[1], 1e-9);
        // sqrt(0.3) is 0.54772, within 1e-4 of 0.5477.
        assertEquals(0.5477, ((double[]) Matlab.mtFeval("eval", new Object[] {names[1]}, 1))[0], 1e-4);
    }
}
