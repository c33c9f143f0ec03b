// Stand-in for the host engine's basic-fitting and data-statistics code; see the class comment below.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host engine's basicfitdatastat: the engine side of the basic fitting and data
 * statistics windows. The data sets of a figure are its lines ("data 1" is the first drawn), read
 * from the graphics table with findobj and get. The statistics (min, max, mean, median, std,
 * range of x and of y) and the polynomial fits (least squares, degree 1 to 10, optionally on
 * centred and scaled x) are computed from the line's XData and YData. What the windows switch on
 * (fits shown, equations, residuals, plotted statistics, number of panels) is kept per data set
 * and handed back; nothing is drawn, the stand-in has no renderer. The spline and
 * shape-preserving interpolants are listed but not evaluated; bfithelp is unknown here. Save to
 * Workspace assigns a fit (a structure of its coefficients) and its norm of residuals, the
 * evaluated x and f(x), or the x and y statistics (structures) under the names the windows send.
 *
 * Runs on the engine thread only.
 */
final class HostBasicFit {

    /** The fits in the windows' order: spline, shape-preserving, then degree 1 to 10. */
    private static final int FITS = 12;
    private static final String[] STATS = {"min", "max", "mean", "median", "std"};

    /** What the windows have switched on for one data set. */
    private static final class DataSet {
        final boolean[] fits = new boolean[FITS];
        /** normalize, equations, digits, residuals, residual type, residual location index,
         *  norm of residuals, plot results (the order bfitopen hands them back in). */
        final double[] options = {0, 0, 2, 0, 0, 0, 0, 0};
        int numerical = -1;
        String evalAt = "";
        String[] evalX;
        String[] evalY;
        /** The last evaluated x and f(x) as numbers, for Save to Workspace. */
        double[][] evaluated;
        final boolean[] xStats = new boolean[STATS.length];
        final boolean[] yStats = new boolean[STATS.length];
    }

    private final HostInterpreter fInterp;
    private final Map fData = new HashMap();    // Double line handle -> DataSet
    private final Map fPanels = new HashMap();  // Double figure -> Double panels shown

    private HostBasicFit(HostInterpreter interp) {
        fInterp = interp;
    }

    static void install(HostInterpreter interp) {
        final HostBasicFit b = new HostBasicFit(interp);
        interp.addCommand("basicfitdatastat", (a, n, out) -> b.call(a, n));
    }

    private HostValue call(HostValue[] a, int nargout) throws HostError {
        if (a.length == 0)
            throw HostError.in("basicfitdatastat", "Not enough input arguments.");
        String what = a[0].text();
        if (what.equals("bfitopen")) {
            double fig = a[1].scalarValue();
            boolean ds = a[2].text().equals("ds");
            double[] h = dataSets(fig);
            Object[] handles = new Object[h.length];
            String[] names = new String[h.length];
            for (int i = 0; i < h.length; i++) {
                handles[i] = new double[] {h[i]};
                names[i] = "data " + (i + 1);
            }
            Object[] rest = h.length == 0 ? new Object[ds ? 4 : 8]
                                          : ds ? statistics(h[0]) : fitState(fig, h[0]);
            Object[] values = new Object[rest.length + 2];
            values[0] = handles;
            values[1] = names;
            System.arraycopy(rest, 0, values, 2, rest.length);
            return outputs(nargout, values);
        }
        if (what.equals("bfitdatastatupdate"))
            return outputs(nargout, statistics(a[2].scalarValue()));
        if (what.equals("bfitupdate")) {
            fPanels.put(new Double(a[1].scalarValue()), new Double(a[3].scalarValue()));
            return outputs(nargout, fitState(a[1].scalarValue(), a[2].scalarValue()));
        }
        if (what.equals("bfitplotdatastats")) {
            DataSet d = data(a[1].scalarValue());
            int k = Arrays.asList(STATS).indexOf(a[2].text());
            (a[3].text().equals("x") ? d.xStats : d.yStats)[k] = a[4].scalarValue() == 1;
            return null;
        }
        if (what.equals("bfitdatastatcleanup"))
            return null;
        if (what.equals("bfitcleanup")) {
            fPanels.put(new Double(a[1].scalarValue()), new Double(a[2].scalarValue()));
            return null;
        }
        if (what.equals("bfitcheckfitbox")) {
            // show, data, fit, equations, digits, residuals, type, subplot (1) or figure (0), norm
            double h = a[2].scalarValue();
            int row = (int) a[3].scalarValue();
            DataSet d = data(h);
            d.options[1] = a[4].scalarValue();
            d.options[2] = a[5].scalarValue();
            d.options[3] = a[6].scalarValue();
            d.options[4] = a[7].scalarValue();
            d.options[5] = 1 - a[8].scalarValue();
            d.options[6] = a[9].scalarValue();
            String info = fitText(h, row, d);
            boolean show = a[1].scalarValue() == 1 && info != null;
            d.fits[row] = show;
            if (info == null)
                d.numerical = -1;
            else if (show)
                d.numerical = row;
            return outputs(nargout, new Object[] {info == null ? "" : info,
                                                  new double[] {info == null ? 1 : 0}});
        }
        if (what.equals("bfitcalcfit")) {
            double h = a[1].scalarValue();
            DataSet d = data(h);
            d.numerical = (int) a[2].scalarValue();
            String info = d.numerical < 0 ? "" : fitText(h, d.numerical, d);
            if (info == null)
                d.numerical = -1;
            return outputs(nargout, new Object[] {info == null ? "" : info,
                                                  new double[] {info == null ? 1 : 0}});
        }
        if (what.equals("bfitevalfitbutton"))
            return evaluate(a, nargout);
        if (what.equals("bfitnormalizedata")) {
            double h = a[2].scalarValue();
            DataSet d = data(h);
            d.options[0] = a[1].scalarValue();
            // The fitted function is the same on centred and scaled x, so the values stay.
            String info = d.numerical < 0 ? "" : fitText(h, d.numerical, d);
            return outputs(nargout, new Object[] {d.evalX == null ? (Object) "" : d.evalX,
                                                  d.evalY == null ? (Object) "" : d.evalY,
                                                  info == null ? "" : info});
        }
        if (what.equals("bfitcheckshowequations")) {
            DataSet d = data(a[2].scalarValue());
            d.options[1] = a[1].scalarValue();
            d.options[2] = a[3].scalarValue();
            return null;
        }
        if (what.equals("bfitcheckplotresiduals")) {
            DataSet d = data(a[2].scalarValue());
            d.options[3] = a[1].scalarValue();
            d.options[4] = a[3].scalarValue();
            d.options[5] = 1 - a[4].scalarValue();
            d.options[6] = a[5].scalarValue();
            return null;
        }
        if (what.equals("bfitcheckshownormresiduals")) {
            data(a[2].scalarValue()).options[6] = a[1].scalarValue();
            return null;
        }
        if (what.equals("bfitcheckplotresults")) {
            data(a[2].scalarValue()).options[7] = a[1].scalarValue();
            return null;
        }
        if (what.equals("bfitdefaultnames")) {
            String kind = a[1].text();
            String[] names = kind.equals("fit") ? new String[] {"fit", "normresid"}
                : kind.equals("results") ? new String[] {"x", "fx"} : new String[] {"xstats", "ystats"};
            return outputs(nargout, new Object[] {unused(names[0]), unused(names[1])});
        }
        if (what.equals("bfitsavefit") || what.equals("bfitsaveresults") || what.equals("bfitsavedatastats"))
            return save(what, a, nargout);
        throw HostError.in("basicfitdatastat", "Unknown request " + what + ".");
    }

    /** The name, or the name with the first number after it that no variable has. */
    private String unused(String name) {
        String n = name;
        for (int i = 1; fInterp.variable(n) != null; i++)
            n = name + i;
        return n;
    }

    /**
     * bfitsavefit(data, fit, save, name, save, name, replace), bfitsaveresults(data, save, name,
     * save, name, replace), bfitsavedatastats(data, save, name, save, name, replace): assigns the
     * chosen values. Answers, for each name, 1 when it is taken and replace is 0 (then nothing is
     * saved), and an error text ("" when saved).
     */
    private HostValue save(String what, HostValue[] a, int nargout) throws HostError {
        double h = a[1].scalarValue();
        int k = what.equals("bfitsavefit") ? 3 : 2;
        boolean[] chosen = {a[k].scalarValue() == 1, a[k + 2].scalarValue() == 1};
        String[] names = {a[k + 1].text().trim(), a[k + 3].text().trim()};
        boolean replace = a[k + 4].scalarValue() == 1;
        double[] taken = new double[2];
        String error = "";
        for (int i = 0; i < 2; i++) {
            if (chosen[i] && !names[i].matches("[A-Za-z]\\w*"))
                error = "'" + names[i] + "' is not a valid variable name.";
            else if (chosen[i] && !replace && fInterp.variable(names[i]) != null)
                taken[i] = 1;
        }
        HostValue[] values = new HostValue[2];
        DataSet d = data(h);
        if (error.length() == 0 && what.equals("bfitsavefit")) {
            int row = (int) a[2].scalarValue();
            double[][] fit = row < 2 || row >= FITS ? null : fit(h, row - 1, d.options[0] == 1);
            if (row < 2)
                error = "The stand-in engine saves polynomial fits only.";
            else if (fit == null)
                error = "The data do not determine this fit.";
            else {
                HostValue coeff = HostValue.matrix(1, fit[0].length, fit[0]);
                values[0] = d.options[0] == 1
                    ? HostValue.struct(new String[] {"type", "coeff", "mu", "sigma"},
                                       new HostValue[] {HostValue.string("polynomial"), coeff,
                                                        HostValue.scalar(fit[1][0]), HostValue.scalar(fit[1][1])})
                    : HostValue.struct(new String[] {"type", "coeff"},
                                       new HostValue[] {HostValue.string("polynomial"), coeff});
                values[1] = HostValue.scalar(fit[2][0]);
            }
        } else if (error.length() == 0 && what.equals("bfitsaveresults")) {
            if (d.evaluated == null)
                error = "There are no evaluated results to save.";
            else
                for (int i = 0; i < 2; i++)
                    values[i] = HostValue.matrix(d.evaluated[i].length, 1, d.evaluated[i].clone());
        } else if (error.length() == 0) {
            String[] xy = {"XData", "YData"};
            for (int i = 0; i < 2; i++) {
                double[] r = statisticValues(property(h, xy[i]));
                HostValue[] v = new HostValue[r.length];
                for (int j = 0; j < r.length; j++)
                    v[j] = HostValue.scalar(r[j]);
                values[i] = HostValue.struct(new String[] {"min", "max", "mean", "median", "std", "range"}, v);
            }
        }
        if (error.length() == 0 && taken[0] == 0 && taken[1] == 0)
            for (int i = 0; i < 2; i++)
                if (chosen[i])
                    fInterp.assign(names[i], values[i]);
        return outputs(nargout, new Object[] {new double[] {taken[0]}, new double[] {taken[1]}, error});
    }

    private static HostValue outputs(int nargout, Object[] values) {
        return nargout > 1 ? HostValue.java(new HostGraphics.Outputs(values)) : HostValue.fromJava(values[0]);
    }

    private DataSet data(double h) {
        DataSet d = (DataSet) fData.get(new Double(h));
        if (d == null)
            fData.put(new Double(h), d = new DataSet());
        return d;
    }

    /** The lines of the figure, first drawn first (the table lists the newest first). */
    private double[] dataSets(double fig) throws HostError {
        double[] found = (double[]) fInterp.feval("findobj",
                                                  new Object[] {new Double(fig), "Type", "line"}, 1, new StringBuffer());
        double[] h = new double[found.length];
        for (int i = 0; i < h.length; i++)
            h[i] = found[found.length - 1 - i];
        return h;
    }

    private double[] property(double h, String name) throws HostError {
        return (double[]) fInterp.feval("get", new Object[] {new Double(h), name}, 1, new StringBuffer());
    }

    // ---------------------------------------------------------------------------------------
    // Data statistics.

    /** xStats, yStats (min, max, mean, median, std, range as text), xChecks, yChecks. */
    private Object[] statistics(double h) throws HostError {
        DataSet d = data(h);
        return new Object[] {statistics(property(h, "XData")), statistics(property(h, "YData")),
                             d.xStats.clone(), d.yStats.clone()};
    }

    private static String[] statistics(double[] v) {
        double[] r = statisticValues(v);
        String[] t = new String[r.length];
        for (int i = 0; i < r.length; i++)
            t[i] = HostValue.number(r[i]);
        return t;
    }

    /** min, max, mean, median, std and range of v. */
    private static double[] statisticValues(double[] v) {
        double[] s = v.clone();
        Arrays.sort(s);
        int n = s.length;
        double mean = 0;
        for (int i = 0; i < n; i++)
            mean += s[i] / n;
        double ss = 0;
        for (int i = 0; i < n; i++)
            ss += (s[i] - mean) * (s[i] - mean);
        double median = n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2;
        return new double[] {s[0], s[n - 1], mean, median, n > 1 ? Math.sqrt(ss / (n - 1)) : 0, s[n - 1] - s[0]};
    }

    // ---------------------------------------------------------------------------------------
    // Basic fitting.

    /** axes count, fits shown, the nine options, evaluate-at text, results, fit, its text. */
    private Object[] fitState(double fig, double h) throws HostError {
        DataSet d = data(h);
        double[] nine = new double[9];
        System.arraycopy(d.options, 0, nine, 0, 8);
        Double panels = (Double) fPanels.get(new Double(fig));
        nine[8] = panels == null ? 1 : panels.doubleValue();
        double axes = ((double[]) fInterp.feval("findobj", new Object[] {new Double(fig), "Type", "axes"},
                                                1, new StringBuffer())).length;
        String info = d.numerical < 0 ? "" : fitText(h, d.numerical, d);
        return new Object[] {new double[] {axes}, d.fits.clone(), nine, d.evalAt,
                             d.evalX == null ? (Object) "" : d.evalX,
                             d.evalY == null ? (Object) "" : d.evalY,
                             new double[] {d.numerical}, info == null ? "" : info};
    }

    /**
     * bfitevalfitbutton(data, fit, text, plot[, 1]): with the last argument the fit has just
     * changed and only the text is kept; otherwise the fit is evaluated at the values of the text.
     */
    private HostValue evaluate(HostValue[] a, int nargout) throws HostError {
        double h = a[1].scalarValue();
        int row = (int) a[2].scalarValue();
        DataSet d = data(h);
        d.evalAt = a[3].text();
        d.options[7] = a[4].scalarValue();
        d.evalX = null;
        d.evalY = null;
        d.evaluated = null;
        if (a.length > 5)
            return null;
        if (d.evalAt.trim().length() == 0)
            return outputs(nargout, new Object[] {new String[] {""}, new String[] {""}});
        if (row < 2)
            throw HostError.in("basicfitdatastat", "The stand-in engine evaluates polynomial fits only.");
        double[][] fit = fit(h, row - 1, d.options[0] == 1);
        if (fit == null)
            throw HostError.in("basicfitdatastat", "The data do not determine this fit.");
        double[] x = fInterp.expression(d.evalAt, 1, new StringBuffer()).re;
        d.evalX = new String[x.length];
        d.evalY = new String[x.length];
        d.evaluated = new double[][] {x, new double[x.length]};
        for (int i = 0; i < x.length; i++) {
            d.evaluated[1][i] = polyval(fit[0], (x[i] - fit[1][0]) / fit[1][1]);
            d.evalX[i] = HostValue.number(x[i]);
            d.evalY[i] = HostValue.number(d.evaluated[1][i]);
        }
        return outputs(nargout, new Object[] {d.evalX, d.evalY});
    }

    /** The text of a fit for the numerical results, or null when the data cannot give it. */
    private String fitText(double h, int row, DataSet d) throws HostError {
        if (row < 2) {
            int n = property(h, "XData").length;
            return n < 2 ? null : "Interpolant through the " + n + " data points.\n\n"
                                  + "Norm of residuals = \n     0\n";
        }
        int degree = row - 1;
        boolean normalize = d.options[0] == 1;
        double[][] fit = fit(h, degree, normalize);
        if (fit == null)
            return null;
        String v = normalize ? "z" : "x";
        StringBuffer sb = new StringBuffer("y = ");
        for (int j = 0; j <= degree; j++) {
            int power = degree - j;
            sb.append(j > 0 ? " + " : "").append("p").append(j + 1)
              .append(power > 0 ? "*" + v : "").append(power > 1 ? "^" + power : "");
        }
        sb.append("\n");
        if (normalize)
            sb.append("where z = (x - mu)/sigma\n  mu = ").append(HostValue.number(fit[1][0]))
              .append(", sigma = ").append(HostValue.number(fit[1][1])).append("\n");
        sb.append("\nCoefficients:\n");
        for (int j = 0; j <= degree; j++)
            sb.append("  p").append(j + 1).append(" = ").append(HostValue.number(fit[0][j])).append("\n");
        sb.append("\nNorm of residuals = \n     ").append(HostValue.number(fit[2][0])).append("\n");
        return sb.toString();
    }

    /**
     * Least-squares polynomial of the degree through the line's data: {coefficients (highest
     * power first), {mu, sigma} of the x used (0 and 1 unless normalized), {norm of residuals}},
     * or null when x has fewer distinct values than coefficients.
     */
    private double[][] fit(double h, int degree, boolean normalize) throws HostError {
        double[] x = property(h, "XData");
        double[] y = property(h, "YData");
        double[] s = x.clone();
        Arrays.sort(s);
        int distinct = s.length == 0 ? 0 : 1;
        for (int i = 1; i < s.length; i++)
            if (s[i] != s[i - 1])
                distinct++;
        if (distinct <= degree)
            return null;
        double mu = 0, sigma = 1;
        if (normalize) {
            double ss = 0;
            for (int i = 0; i < x.length; i++)
                mu += x[i] / x.length;
            for (int i = 0; i < x.length; i++)
                ss += (x[i] - mu) * (x[i] - mu);
            sigma = Math.sqrt(ss / (x.length - 1));
        }
        int m = x.length, k = degree + 1;
        double[][] a = new double[m][k];
        double[] b = y.clone();
        for (int i = 0; i < m; i++)
            for (int j = 0; j < k; j++)
                a[i][j] = Math.pow((x[i] - mu) / sigma, degree - j);
        // Householder QR of the Vandermonde matrix, applied to y as it goes.
        for (int j = 0; j < k; j++) {
            double norm = 0;
            for (int i = j; i < m; i++)
                norm += a[i][j] * a[i][j];
            norm = Math.sqrt(norm);
            double[] v = new double[m];
            for (int i = j; i < m; i++)
                v[i] = a[i][j];
            v[j] += a[j][j] > 0 ? norm : -norm;
            double vv = 0;
            for (int i = j; i < m; i++)
                vv += v[i] * v[i];
            if (vv == 0)
                continue;
            for (int c = j; c < k; c++) {
                double t = 0;
                for (int i = j; i < m; i++)
                    t += v[i] * a[i][c];
                for (int i = j; i < m; i++)
                    a[i][c] -= 2 * t / vv * v[i];
            }
            double t = 0;
            for (int i = j; i < m; i++)
                t += v[i] * b[i];
            for (int i = j; i < m; i++)
                b[i] -= 2 * t / vv * v[i];
        }
        double[] p = new double[k];
        for (int j = k - 1; j >= 0; j--) {
            double t = b[j];
            for (int c = j + 1; c < k; c++)
                t -= a[j][c] * p[c];
            p[j] = t / a[j][j];
        }
        double r = 0;
        for (int i = 0; i < m; i++) {
            double e = y[i] - polyval(p, (x[i] - mu) / sigma);
            r += e * e;
        }
        return new double[][] {p, {mu, sigma}, {Math.sqrt(r)}};
    }

    private static double polyval(double[] p, double x) {
        double y = 0;
        for (int j = 0; j < p.length; j++)
            y = y * x + p[j];
        return y;
    }
}
