package com.mathworks.page.basicfit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mathworks.jmi.Matlab;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Basic fitting and data statistics opened for a figure of the stand-in engine: one window per
 * figure, none for handle 0. The fits and statistics are the engine's basicfitdatastat, which the
 * stand-in does not have, so the windows come up with no data.
 */
public class BasicFitTest {

    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    @Test
    public void oneWindowPerFigure() throws Exception {
        double fig = ((double[]) Matlab.mtFeval("figure", null, 1))[0];
        Matlab.mtFeval("line", new Object[] {new double[] {1, 2, 3}, new double[] {2, 4, 7}}, 1);

        BasicFit fit = BasicFit.showBasicFit(fig);
        assertNotNull(fit);
        assertSame(fit, BasicFit.showBasicFit(fig));
        assertNull(BasicFit.showBasicFit(0));

        DataStatistics stats = DataStatistics.showDataStats(fig);
        assertNotNull(stats);
        assertSame(stats, DataStatistics.showDataStats(fig));
    }
}
