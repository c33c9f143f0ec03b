// Stand-in for the host engine's graphics objects (a handle table, no drawing); see the class comment below.
package standin;

import com.mathworks.page.export.pagesetup.PageSetupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host engine's graphics objects: a plain table of handles and the properties
 * set on them, with no drawing. The root is handle 0; "figure" makes figures 1, 2, ...; "axes"
 * and "line" make children of the current figure and axes. "get"/"set" read and write the
 * properties, "findobj" searches the tree, "delete"/"close" remove objects. The property editor's
 * requests ("jpropeditutils" with jget, jgetenums, jsetproperties, jpath, jselect, jname, jnames,
 * jnavbarfind, jundo, jwhos, jeval, jmeshcolor, jinstrument, jwaitcursor) are answered from the
 * same table; the others (dialogs, previews, export styles) are unknown here. "pagesetupdlg"
 * opens the program's page-setup dialog on a figure's paper properties; "listfonts" answers the
 * font families that Java's graphics environment has.
 *
 * Runs on the engine thread only.
 */
final class HostGraphics {

    /** Several return values of one call, handed to Java as they are (HostInterpreter.feval). */
    static final class Outputs {
        final Object[] values;

        Outputs(Object[] values) {
            this.values = values;
        }
    }

    /** One graphics object. */
    private static final class GObject {
        final double handle;
        final String type;
        GObject parent;
        final List children = new ArrayList();
        final Map props = new LinkedHashMap();  // name -> HostValue

        GObject(double handle, String type) {
            this.handle = handle;
            this.type = type;
        }
    }

    private static final String PANELS = "com.mathworks.page.propertyeditor.panels.hg.";

    private final HostInterpreter fInterp;
    private final HostEngine fEngine;
    private final TreeMap fObjects = new TreeMap();  // Double -> GObject
    private final GObject fRoot;
    private double fNextHandle = 100;
    /** Undo records of jsetproperties: {GObject[], Map[] old values}, latest first. */
    private final LinkedList fUndo = new LinkedList();
    /** The print settings page setup keeps per figure: {DriverColor, PrintUI, AxesFreezeTicks}. */
    private final Map fPrintSettings = new HashMap();  // GObject -> Object[]

    private HostGraphics(HostInterpreter interp, HostEngine engine) {
        fInterp = interp;
        fEngine = engine;
        fRoot = make(0, "root", null);
        put(fRoot, "CurrentFigure", HostValue.empty());
        // The screen size is fixed at 1024 by 768 in this stub. The host engine's root reports the
        // size of the actual display.
        put(fRoot, "ScreenSize", row(new double[] {1, 1, 1024, 768}));
        put(fRoot, "Units", HostValue.string("pixels"));
        put(fRoot, "ShowHiddenHandles", HostValue.string("off"));
        put(fRoot, "Format", HostValue.string("short"));
        put(fRoot, "FormatSpacing", HostValue.string("loose"));
        put(fRoot, "Echo", HostValue.string("off"));
    }

    /** Adds the graphics commands to the interpreter's table. */
    static void install(HostInterpreter interp, HostEngine engine) {
        final HostGraphics g = new HostGraphics(interp, engine);
        interp.addCommand("figure", (a, n, out) -> g.figure(a));
        interp.addCommand("axes", (a, n, out) -> g.axes(a));
        interp.addCommand("line", (a, n, out) -> g.line(a));
        interp.addCommand("gcf", (a, n, out) -> HostValue.scalar(g.currentFigure().handle));
        interp.addCommand("gca", (a, n, out) -> HostValue.scalar(g.currentAxes().handle));
        interp.addCommand("get", (a, n, out) -> g.get(a, n, out));
        interp.addCommand("set", (a, n, out) -> g.set(a));
        interp.addCommand("findobj", (a, n, out) -> g.findobj(a));
        interp.addCommand("ishandle", (a, n, out) -> g.ishandle(a));
        interp.addCommand("delete", (a, n, out) -> g.delete(a));
        interp.addCommand("close", (a, n, out) -> g.close(a));
        // drawnow does nothing in this stub because nothing is drawn. In the host engine it
        // flushes pending graphics events and redraws the figures.
        interp.addCommand("drawnow", (a, n, out) -> null);
        interp.addCommand("jpropeditutils", (a, n, out) -> g.propeditutils(a, n));
        interp.addCommand("pagesetupdlg", (a, n, out) -> g.pagesetupdlg(a));
        // The font families of this machine's Java graphics environment, as a string array.
        interp.addCommand("listfonts", (a, n, out) -> HostValue.java(
            java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    }

    // ---------------------------------------------------------------------------------------
    // The table.

    private GObject make(double h, String type, GObject parent) {
        GObject o = new GObject(h, type);
        fObjects.put(new Double(h), o);
        o.parent = parent;
        if (parent != null)
            parent.children.add(0, o);
        put(o, "Type", HostValue.string(type));
        put(o, "Parent", parent == null ? HostValue.empty() : HostValue.scalar(parent.handle));
        put(o, "Children", HostValue.empty());
        String[][] common = {
            {"BusyAction", "queue"}, {"ButtonDownFcn", ""}, {"Clipping", "on"}, {"CreateFcn", ""},
            {"DeleteFcn", ""}, {"HandleVisibility", "on"}, {"HitTest", "on"},
            {"Interruptible", "on"}, {"Selected", "off"}, {"SelectionHighlight", "on"},
            {"Tag", ""}, {"Visible", "on"}};
        for (int i = 0; i < common.length; i++)
            put(o, common[i][0], HostValue.string(common[i][1]));
        put(o, "UIContextMenu", HostValue.empty());
        put(o, "UserData", HostValue.empty());
        // Only the CreateFcn value is stored in this stub, and it is never evaluated when an
        // object is made. The host engine evaluates an object's CreateFcn once the object has been
        // created.
        return o;
    }

    private static void put(GObject o, String name, HostValue v) {
        o.props.put(name, v);
    }

    private static HostValue row(double[] d) {
        return HostValue.matrix(1, d.length, d);
    }

    private static HostValue column(double[] d) {
        return HostValue.matrix(d.length, d.length == 0 ? 0 : 1, d);
    }

    /** The property's own name (names are not case sensitive), or null. */
    private static String name(GObject o, String name) {
        // Only full property names match in this stub, ignoring case. The host engine also accepts
        // any unambiguous abbreviation, such as "pos" for Position.
        for (Iterator it = o.props.keySet().iterator(); it.hasNext();) {
            String k = (String) it.next();
            if (k.equalsIgnoreCase(name))
                return k;
        }
        return null;
    }

    private static String propertyName(GObject o, String name) throws HostError {
        String k = name(o, name);
        if (k == null)
            throw new HostError("There is no '" + name + "' property in the '" + o.type + "' class.");
        return k;
    }

    private GObject object(double h) throws HostError {
        GObject o = (GObject) fObjects.get(new Double(h));
        if (o == null)
            throw new HostError("Invalid handle object.");
        return o;
    }

    private GObject[] objects(HostValue v) throws HostError {
        if (v.type == HostValue.JAVA && v.object instanceof double[])
            v = HostValue.fromJava(v.object);
        if (!v.isDouble())
            throw new HostError("Invalid handle object.");
        GObject[] o = new GObject[v.numel()];
        for (int i = 0; i < o.length; i++)
            o[i] = object(v.re[i]);
        return o;
    }

    private static double[] handles(List objects) {
        double[] d = new double[objects.size()];
        for (int i = 0; i < d.length; i++)
            d[i] = ((GObject) objects.get(i)).handle;
        return d;
    }

    private void updateChildren(GObject o) {
        if (o != null)
            put(o, "Children", column(handles(o.children)));
    }

    private GObject create(String type, GObject parent) {
        double h;
        if (type.equals("figure")) {
            h = 1;
            while (fObjects.containsKey(new Double(h)))
                h++;
        } else {
            h = ++fNextHandle;
        }
        GObject o = make(h, type, parent);
        updateChildren(parent);
        return o;
    }

    /** Sets name/value pairs from args[from...], as "set" and the creation commands read them. */
    private void setPairs(GObject[] targets, HostValue[] a, int from) throws HostError {
        if (a.length > from && a[from].type == HostValue.CELL) {
            // set(h, {names}, {values})
            if (a.length < from + 2 || a[from + 1].type != HostValue.CELL
                || a[from + 1].cells.length != a[from].cells.length)
                throw new HostError("Value cell array handle dimension must match handle vector length.");
            for (int i = 0; i < a[from].cells.length; i++)
                for (int k = 0; k < targets.length; k++)
                    setProperty(targets[k], a[from].cells[i].text(), a[from + 1].cells[i]);
            return;
        }
        if ((a.length - from) % 2 != 0)
            throw new HostError("Invalid parameter/value pair arguments.");
        for (int i = from; i < a.length; i += 2)
            for (int k = 0; k < targets.length; k++)
                setProperty(targets[k], a[i].text(), a[i + 1]);
    }

    private void setProperty(GObject o, String name, HostValue v) throws HostError {
        String k = propertyName(o, name);
        // Children cannot be set in this stub. The host engine lets Children be set to a
        // reordering of the same handles, which is how stacking order is changed there.
        if (k.equals("Type") || k.equals("Children") || k.equals("ScreenSize"))
            throw new HostError("Attempt to modify a read-only property: '" + k + "'.");
        if (v.type == HostValue.JAVA && v.object instanceof Object[])
            v = HostValue.fromJava(v.object);
        if (k.equals("Parent")) {
            // This stub only checks that the new parent's handle exists. The host engine also
            // refuses a parent whose type cannot hold the object, such as a line placed directly
            // under a figure.
            GObject p = object(v.scalarValue());
            if (o.parent != null) {
                o.parent.children.remove(o);
                updateChildren(o.parent);
            }
            o.parent = p;
            p.children.add(0, o);
            updateChildren(p);
        } else if (k.equals("CurrentFigure") || k.equals("CurrentAxes")) {
            // Any existing handle is accepted in this stub. The host engine requires a figure for
            // CurrentFigure and an axes for CurrentAxes.
            if (v.numel() > 0)
                object(v.scalarValue());
        } else if (k.equals("Format") && v.isChar()) {
            // kept in the engine's form, as "format short e" does: "short e" is "shortE"
            String[] w = v.str.trim().split("\\s+");
            if (w.length == 2)
                v = HostValue.string(w[0] + w[1].toUpperCase());
        }
        // This stub stores values without checking them, so an enumerated property such as
        // LineStyle takes any string. The host engine rejects a value outside a property's allowed
        // set or type.
        put(o, k, v);
    }

    // ---------------------------------------------------------------------------------------
    // Creation and the current objects.

    private GObject currentFigure() {
        HostValue cf = (HostValue) fRoot.props.get("CurrentFigure");
        if (cf.numel() > 0 && fObjects.containsKey(new Double(cf.re[0])))
            return (GObject) fObjects.get(new Double(cf.re[0]));
        return newFigure();
    }

    private GObject newFigure() {
        GObject f = create("figure", fRoot);
        put(f, "Color", row(new double[] {0.8, 0.8, 0.8}));
        put(f, "CurrentAxes", HostValue.empty());
        put(f, "DoubleBuffer", HostValue.string("off"));
        put(f, "InvertHardcopy", HostValue.string("on"));
        put(f, "BackingStore", HostValue.string("on"));
        put(f, "MenuBar", HostValue.string("figure"));
        put(f, "Name", HostValue.string(""));
        put(f, "NumberTitle", HostValue.string("on"));
        put(f, "PaperOrientation", HostValue.string("portrait"));
        put(f, "PaperPosition", row(new double[] {0.25, 2.5, 8, 6}));
        put(f, "PaperPositionMode", HostValue.string("manual"));
        put(f, "PaperSize", row(new double[] {8.5, 11}));
        put(f, "PaperType", HostValue.string("usletter"));
        put(f, "PaperUnits", HostValue.string("inches"));
        put(f, "Pointer", HostValue.string("arrow"));
        put(f, "Position", row(new double[] {232, 246, 560, 420}));
        put(f, "Renderer", HostValue.string("painters"));
        put(f, "RendererMode", HostValue.string("auto"));
        put(f, "Resize", HostValue.string("on"));
        put(f, "Units", HostValue.string("pixels"));
        // Figures in this stub have only the properties set here and in make. A name such as
        // CloseRequestFcn, which host-engine figures have, therefore gives the no-such-property
        // error.
        put(f, "WindowStyle", HostValue.string("normal"));
        put(fRoot, "CurrentFigure", HostValue.scalar(f.handle));
        return f;
    }

    private GObject currentAxes() {
        GObject f = currentFigure();
        HostValue ca = (HostValue) f.props.get("CurrentAxes");
        if (ca.numel() > 0 && fObjects.containsKey(new Double(ca.re[0])))
            return (GObject) fObjects.get(new Double(ca.re[0]));
        return newAxes(f);
    }

    private GObject newAxes(GObject f) {
        GObject ax = create("axes", f);
        put(ax, "Box", HostValue.string("off"));
        put(ax, "Color", row(new double[] {1, 1, 1}));
        put(ax, "FontName", HostValue.string("Helvetica"));
        put(ax, "FontSize", HostValue.scalar(10));
        put(ax, "Layer", HostValue.string("bottom"));
        put(ax, "LineWidth", HostValue.scalar(0.5));
        put(ax, "NextPlot", HostValue.string("replace"));
        put(ax, "Position", row(new double[] {0.13, 0.11, 0.775, 0.815}));
        put(ax, "Units", HostValue.string("normalized"));
        put(ax, "View", row(new double[] {0, 90}));
        String[] xyz = {"X", "Y", "Z"};
        for (int i = 0; i < xyz.length; i++) {
            put(ax, xyz[i] + "Color", row(new double[] {0, 0, 0}));
            put(ax, xyz[i] + "Grid", HostValue.string("off"));
            put(ax, xyz[i] + "Lim", row(new double[] {0, 1}));
            put(ax, xyz[i] + "LimMode", HostValue.string("auto"));
            put(ax, xyz[i] + "Scale", HostValue.string("linear"));
        }
        put(f, "CurrentAxes", HostValue.scalar(ax.handle));
        return ax;
    }

    /** The Parent given among the name/value pairs from index from, or null. */
    private GObject parentArgument(HostValue[] a, int from) throws HostError {
        for (int i = from; i + 1 < a.length; i += 2)
            if (a[i].isChar() && a[i].str.equalsIgnoreCase("Parent"))
                return object(a[i + 1].scalarValue());
        return null;
    }

    private HostValue figure(HostValue[] a) throws HostError {
        if (a.length == 1 && a[0].isDouble()) {
            double h = a[0].scalarValue();
            GObject f = (GObject) fObjects.get(new Double(h));
            if (f == null) {
                if (h != Math.rint(h) || h < 1)
                    throw new HostError("Invalid figure handle.");
                f = newFigureNumbered(h);
            } else if (!f.type.equals("figure")) {
                throw new HostError("Invalid figure handle.");
            }
            put(fRoot, "CurrentFigure", HostValue.scalar(f.handle));
            return HostValue.scalar(f.handle);
        }
        GObject f = newFigure();
        setPairs(new GObject[] {f}, a, 0);
        return HostValue.scalar(f.handle);
    }

    /** figure(n) for a number not yet used makes figure n. */
    private GObject newFigureNumbered(double h) {
        // newFigure takes the lowest free number: hold the free numbers below for the moment.
        List held = new ArrayList();
        for (double k = 1; k < h; k++)
            if (!fObjects.containsKey(new Double(k))) {
                fObjects.put(new Double(k), fRoot);
                held.add(new Double(k));
            }
        GObject f = newFigure();
        for (int i = 0; i < held.size(); i++)
            fObjects.remove(held.get(i));
        return f;
    }

    private HostValue axes(HostValue[] a) throws HostError {
        if (a.length == 1 && a[0].isDouble()) {
            GObject ax = object(a[0].scalarValue());
            if (!ax.type.equals("axes"))
                throw new HostError("Invalid axes handle.");
            put(ax.parent, "CurrentAxes", HostValue.scalar(ax.handle));
            put(fRoot, "CurrentFigure", HostValue.scalar(ax.parent.handle));
            return HostValue.scalar(ax.handle);
        }
        GObject f = parentArgument(a, 0);
        if (f == null)
            f = currentFigure();
        GObject ax = newAxes(f);
        setPairs(new GObject[] {ax}, a, 0);
        return HostValue.scalar(ax.handle);
    }

    /** line(x, y[, z][, name, value ...]) or line(name, value ...). */
    private HostValue line(HostValue[] a) throws HostError {
        int data = 0;
        while (data < a.length && a[data].isDouble())
            data++;
        if (data == 1 || data > 3)
            throw new HostError("Wrong number of data arguments.");
        if (data >= 2 && a[0].numel() != a[1].numel())
            throw new HostError("Vectors must be the same lengths.");
        GObject parent = parentArgument(a, data);
        if (parent == null)
            parent = currentAxes();
        GObject l = create("line", parent);
        put(l, "Color", row(new double[] {0, 0, 1}));
        put(l, "EraseMode", HostValue.string("normal"));
        put(l, "LineStyle", HostValue.string("-"));
        put(l, "LineWidth", HostValue.scalar(0.5));
        put(l, "Marker", HostValue.string("none"));
        put(l, "MarkerEdgeColor", HostValue.string("auto"));
        put(l, "MarkerFaceColor", HostValue.string("none"));
        put(l, "MarkerSize", HostValue.scalar(6));
        // In this stub, matrix data becomes a single line that holds all the elements. The host
        // engine makes one line per column when X and Y are matrices.
        put(l, "XData", data >= 2 ? row(a[0].re.clone()) : row(new double[] {0, 1}));
        put(l, "YData", data >= 2 ? row(a[1].re.clone()) : row(new double[] {0, 1}));
        put(l, "ZData", data == 3 ? row(a[2].re.clone()) : HostValue.empty());
        setPairs(new GObject[] {l}, a, data);
        return HostValue.scalar(l.handle);
    }

    // ---------------------------------------------------------------------------------------
    // get, set, findobj, delete.

    private HostValue get(HostValue[] a, int nargout, StringBuffer out) throws HostError {
        if (a.length == 0)
            throw HostError.in("get", "Not enough input arguments.");
        GObject[] o = objects(a[0]);
        if (a.length == 1) {
            // When an output is requested, the host engine returns a structure of all the
            // properties. This stub raises this error instead.
            if (nargout > 0 || o.length != 1)
                throw HostError.in("get", "Property listing is shown only for one object.");
            for (Iterator it = o[0].props.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                out.append("\t").append(e.getKey()).append(" = ")
                   .append(((HostValue) e.getValue()).dispText().trim()).append('\n');
            }
            return null;
        }
        if (a[1].type == HostValue.CELL) {
            // The host engine answers a cell of names for several objects with a cell array of
            // objects by names. This stub allows only one object here.
            if (o.length != 1)
                throw HostError.in("get", "A cell of names is read for one object only here.");
            HostValue[] v = new HostValue[a[1].cells.length];
            for (int i = 0; i < v.length; i++)
                v[i] = (HostValue) o[0].props.get(propertyName(o[0], a[1].cells[i].text()));
            return HostValue.cell(v);
        }
        String name = a[1].text();
        if (o.length == 1)
            return (HostValue) o[0].props.get(propertyName(o[0], name));
        HostValue[] v = new HostValue[o.length];
        for (int i = 0; i < v.length; i++)
            v[i] = (HostValue) o[i].props.get(propertyName(o[i], name));
        return HostValue.cell(v);
    }

    private HostValue set(HostValue[] a) throws HostError {
        if (a.length < 3)
            throw HostError.in("set", "Not enough input arguments.");
        setPairs(objects(a[0]), a, 1);
        return null;
    }

    /** findobj([handles,] name, value, ...): the objects below (and with) the handles that match. */
    private HostValue findobj(HostValue[] a) throws HostError {
        int from = 0;
        GObject[] start = {fRoot};
        if (a.length > 0 && !a[0].isChar()) {
            start = objects(a[0]);
            from = 1;
        }
        if ((a.length - from) % 2 != 0)
            throw HostError.in("findobj", "Invalid parameter/value pair arguments.");
        List found = new ArrayList();
        // collect walks every child regardless of HandleVisibility. The host engine's findobj
        // leaves out objects whose HandleVisibility is off unless the root's ShowHiddenHandles is
        // on. Options such as '-property' or '-depth' are read as property names in this stub, so
        // they match nothing.
        for (int i = 0; i < start.length; i++)
            collect(start[i], found);
        List matching = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
            GObject o = (GObject) found.get(i);
            boolean ok = true;
            for (int k = from; k < a.length && ok; k += 2) {
                String p = name(o, a[k].text());
                ok = p != null && same((HostValue) o.props.get(p), a[k + 1]);
            }
            if (ok)
                matching.add(o);
        }
        return column(handles(matching));
    }

    private static void collect(GObject o, List into) {
        into.add(o);
        for (int i = 0; i < o.children.size(); i++)
            collect((GObject) o.children.get(i), into);
    }

    private static boolean same(HostValue v, HostValue w) {
        if (v.isChar() || w.isChar())
            return v.isChar() && w.isChar() && v.str.equalsIgnoreCase(w.str);
        if (!v.isDouble() || !w.isDouble() || v.numel() != w.numel())
            return false;
        for (int i = 0; i < v.numel(); i++)
            if (v.re[i] != w.re[i])
                return false;
        return true;
    }

    private HostValue ishandle(HostValue[] a) throws HostError {
        if (a.length != 1 || !a[0].isDouble())
            throw HostError.in("ishandle", "One numeric argument is needed.");
        double[] d = new double[a[0].numel()];
        for (int i = 0; i < d.length; i++)
            d[i] = fObjects.containsKey(new Double(a[0].re[i])) ? 1 : 0;
        return HostValue.matrix(a[0].rows, a[0].cols, d);
    }

    private HostValue delete(HostValue[] a) throws HostError {
        if (a.length != 1)
            throw HostError.in("delete", "One argument is needed.");
        GObject[] o = objects(a[0]);
        for (int i = 0; i < o.length; i++)
            remove(o[i]);
        return null;
    }

    private HostValue close(HostValue[] a) throws HostError {
        if (a.length == 1 && a[0].isChar() && a[0].str.equals("all")) {
            // close all in this stub removes every figure, including those whose HandleVisibility
            // is off, and runs no CloseRequestFcn. The host engine's close all leaves
            // hidden-handle figures open and calls each figure's CloseRequestFcn.
            while (!fRoot.children.isEmpty())
                remove((GObject) fRoot.children.get(0));
        } else if (a.length == 1) {
            GObject[] o = objects(a[0]);
            for (int i = 0; i < o.length; i++)
                remove(o[i]);
        } else {
            HostValue cf = (HostValue) fRoot.props.get("CurrentFigure");
            if (cf.numel() > 0)
                remove(object(cf.re[0]));
        }
        return null;
    }

    /**
     * No DeleteFcn is evaluated when an object is removed in this stub. The host engine runs each
     * object's DeleteFcn before destroying it.
     */
    private void remove(GObject o) throws HostError {
        if (o == fRoot)
            throw new HostError("Root object may not be deleted.");
        while (!o.children.isEmpty())
            remove((GObject) o.children.get(0));
        fObjects.remove(new Double(o.handle));
        GObject p = o.parent;
        p.children.remove(o);
        updateChildren(p);
        String current = p == fRoot ? "CurrentFigure" : "CurrentAxes";
        HostValue c = (HostValue) p.props.get(current);
        if (c != null && c.numel() > 0 && c.re[0] == o.handle) {
            GObject next = null;
            for (int i = 0; i < p.children.size() && next == null; i++)
                if (((GObject) p.children.get(i)).type.equals(p == fRoot ? "figure" : "axes"))
                    next = (GObject) p.children.get(i);
            put(p, current, next == null ? HostValue.empty() : HostValue.scalar(next.handle));
        }
    }

    // ---------------------------------------------------------------------------------------
    // pagesetupdlg: the program's page-setup dialog on a figure.

    /**
     * pagesetupdlg([fig]): the dialog on the figure's paper properties and print settings, with
     * the figure's size in inches (the printed size in auto mode) and the figure's top-left corner
     * on the screen as the dialog's place. OK sets the values back on the figure; the engine does
     * not wait for the dialog.
     */
    private HostValue pagesetupdlg(HostValue[] a) throws HostError {
        final GObject f = a.length > 0 ? object(a[0].scalarValue()) : currentFigure();
        if (!f.type.equals("figure"))
            throw HostError.in("pagesetupdlg", "The argument must be a figure.");
        final String[] keys = {"PaperSize", "PaperPosition", "PaperUnits", "PaperOrientation",
                               "PaperPositionMode", "Renderer", "InvertHardCopy", "DriverColor",
                               "PrintUI", "AxesFreezeTicks", "FigSize", "DlgPos"};
        final Object[] vals = new Object[keys.length];
        for (int i = 0; i < 7; i++)
            vals[i] = ((HostValue) f.props.get(propertyName(f, keys[i]))).toJava();
        if (!fPrintSettings.containsKey(f))
            fPrintSettings.put(f, new Object[] {new Double(1), new Double(1), new Double(0)});
        System.arraycopy((Object[]) fPrintSettings.get(f), 0, vals, 7, 3);
        double[] pos = ((HostValue) f.props.get("Position")).re;
        double dpi = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
        vals[10] = new double[] {pos[2] / dpi, pos[3] / dpi};
        vals[11] = new double[] {pos[0], ((HostValue) fRoot.props.get("ScreenSize")).re[3] - pos[1] - pos[3]};
        java.awt.EventQueue.invokeLater(() -> {
            PageSetupDialog d = new PageSetupDialog("Page Setup", keys, vals);
            d.setVisible(true);  // modal: returns once the dialog is closed
            if (d.isCanceled())
                return;
            final Object[] r = d.getSetupData();
            fEngine.later(() -> {
                try {
                    for (int i = 0; i < 7; i++)
                        setProperty(f, keys[i], HostValue.fromJava(r[i]));
                } catch (HostError e) {
                    fEngine.commandWindowText(fInterp.errorText(e));
                }
                fPrintSettings.put(f, new Object[] {r[7], r[8], r[9]});
            });
        });
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // jpropeditutils: the property editor's requests.

    /** The values each property takes; the others take free values. */
    private static final String[][] ENUMS = {
        {"BusyAction", "queue", "cancel"},
        {"HandleVisibility", "on", "callback", "off"},
        {"EraseMode", "normal", "background", "xor", "none"},
        {"LineStyle", "-", "--", ":", "-.", "none"},
        {"Marker", "+", "o", "*", ".", "x", "square", "diamond", "v", "^", ">", "<",
         "pentagram", "hexagram", "none"},
        {"MarkerEdgeColor", "none", "auto"},
        {"MarkerFaceColor", "none", "auto"},
        {"MenuBar", "none", "figure"},
        {"Renderer", "painters", "zbuffer", "OpenGL"},
        {"Layer", "bottom", "top"},
        {"NextPlot", "add", "replace", "replacechildren"},
        {"PaperOrientation", "portrait", "landscape", "rotated"},
        {"WindowStyle", "normal", "modal"},
        {"Pointer", "arrow", "watch", "crosshair"},
        {"XScale", "linear", "log"}, {"YScale", "linear", "log"}, {"ZScale", "linear", "log"},
    };

    private static final String[] ON_OFF = {
        "Box", "BackingStore", "Clipping", "DoubleBuffer", "HitTest", "Interruptible",
        "NumberTitle", "Resize", "Selected", "SelectionHighlight", "Visible",
        "XGrid", "YGrid", "ZGrid"};

    private static final String[] AUTO_MANUAL = {
        "PaperPositionMode", "RendererMode", "XLimMode", "YLimMode", "ZLimMode"};

    private static String[] choices(GObject o, String name) {
        for (int i = 0; i < ENUMS.length; i++)
            if (ENUMS[i][0].equals(name)) {
                String[] c = new String[ENUMS[i].length - 1];
                System.arraycopy(ENUMS[i], 1, c, 0, c.length);
                return c;
            }
        for (int i = 0; i < ON_OFF.length; i++)
            if (ON_OFF[i].equals(name))
                return new String[] {"on", "off"};
        for (int i = 0; i < AUTO_MANUAL.length; i++)
            if (AUTO_MANUAL[i].equals(name))
                return new String[] {"auto", "manual"};
        if (name.equals("Units"))
            return new String[] {"inches", "centimeters", "normalized", "points", "pixels", "characters"};
        if (name.equals("Color") && o.type.equals("axes"))
            return new String[] {"none"};
        return new String[0];
    }

    private HostValue propeditutils(HostValue[] a, int nargout) throws HostError {
        if (a.length == 0)
            throw HostError.in("jpropeditutils", "Not enough input arguments.");
        String what = a[0].text();
        if (what.equals("jget") || what.equals("jgetenums"))
            return properties(objects(a[1]), what.equals("jgetenums"));
        if (what.equals("jsetproperties")) {
            jsetproperties(objects(a[1]), a);
            return null;
        }
        if (what.equals("jpath"))
            return HostValue.string(panel(objects(a[1])));
        if (what.equals("jselect"))
            return HostValue.string(select(a[1]) ? "Select succeeded" : "Select failed");
        if (what.equals("jinstrument") || what.equals("jwaitcursor"))
            return what.equals("jwaitcursor") ? HostValue.string(a.length > 1 ? a[1].text() : "off") : null;
        if (what.equals("jname")) {
            GObject[] o = objects(a[1]);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < o.length; i++)
                sb.append(i > 0 ? ", " : "").append(label(o[i]));
            return outputs(nargout, new Object[] {handles(java.util.Arrays.asList(o)), sb.toString()});
        }
        if (what.equals("jnames"))
            return names(objects(a[1]), nargout);
        if (what.equals("jnavbarfind"))
            return navbarfind(a[1].text(), nargout);
        if (what.equals("jundo"))
            return HostValue.java(new double[] {undo(a[1].text())});
        if (what.equals("jwhos")) {
            List l = new ArrayList(fInterp.variableNames());
            return HostValue.java((String[]) l.toArray(new String[l.size()]));
        }
        if (what.equals("jeval"))
            return HostValue.java(fEngine.newRef(fInterp.expression(a[1].text(), 1, new StringBuffer())));
        if (what.equals("jmeshcolor")) {
            // The colour a mesh is drawn against: the axes' colour.
            GObject[] o = objects(a[1]);
            GObject ax = o.length > 0 ? o[0] : null;
            while (ax != null && !ax.type.equals("axes"))
                ax = ax.parent;
            return ax == null ? row(new double[] {1, 1, 1}) : (HostValue) ax.props.get("Color");
        }
        throw HostError.in("jpropeditutils", "Unknown request " + what + ".");
    }

    private static HostValue outputs(int nargout, Object[] values) {
        return nargout > 1 ? HostValue.java(new Outputs(values)) : HostValue.fromJava(values[0]);
    }

    /**
     * jget / jgetenums: the properties the objects share, as names, values (jget) or the values
     * each may take (jgetenums), and per property 1 where the objects' values differ (the value
     * is then the list of each object's value).
     */
    private HostValue properties(GObject[] o, boolean enums) {
        List names = new ArrayList();
        if (o.length > 0)
            for (Iterator it = o[0].props.keySet().iterator(); it.hasNext();) {
                String k = (String) it.next();
                boolean shared = true;
                for (int i = 1; i < o.length && shared; i++)
                    shared = o[i].props.containsKey(k);
                if (shared && !(enums && k.equals("Type")))
                    names.add(k);
            }
        Object[] values = new Object[names.size()];
        double[] multiple = new double[names.size()];
        for (int i = 0; i < values.length; i++) {
            String k = (String) names.get(i);
            if (enums) {
                values[i] = choices(o[0], k);
                continue;
            }
            HostValue first = (HostValue) o[0].props.get(k);
            boolean differ = false;
            for (int j = 1; j < o.length && !differ; j++)
                differ = !same(first, (HostValue) o[j].props.get(k));
            if (differ) {
                Object[] each = new Object[o.length];
                for (int j = 0; j < o.length; j++)
                    each[j] = ((HostValue) o[j].props.get(k)).toJava();
                values[i] = each;
                multiple[i] = 1;
            } else {
                values[i] = first.toJava();
            }
        }
        return HostValue.java(new Outputs(new Object[] {
            names.toArray(new String[names.size()]), values, multiple}));
    }

    /**
     * jsetproperties(handles, name, value, ...): a name given as {name} carries one value per
     * object. The values replaced are kept for jundo.
     */
    private void jsetproperties(GObject[] o, HostValue[] a) throws HostError {
        Map[] old = new Map[o.length];
        for (int k = 0; k < o.length; k++)
            old[k] = new LinkedHashMap(o[k].props);
        try {
            for (int i = 2; i + 1 < a.length; i += 2) {
                boolean each = a[i].type == HostValue.CELL;
                String name = each ? a[i].cells[0].text() : a[i].text();
                HostValue v = a[i + 1];
                if (v.type == HostValue.JAVA && v.object instanceof Object[])
                    v = HostValue.fromJava(v.object);
                for (int k = 0; k < o.length; k++)
                    setProperty(o[k], name, each && v.type == HostValue.CELL ? v.cells[k] : v);
            }
        } finally {
            fUndo.addFirst(new Object[] {o, old});
        }
    }

    /** jundo('undo' | 'QueryStackSize', ...): the number of changes that can still be undone. */
    private int undo(String what) throws HostError {
        if (what.equals("undo")) {
            if (fUndo.isEmpty())
                throw HostError.in("jpropeditutils", "Nothing to undo.");
            Object[] r = (Object[]) fUndo.removeFirst();
            GObject[] o = (GObject[]) r[0];
            Map[] old = (Map[]) r[1];
            for (int k = 0; k < o.length; k++) {
                o[k].props.clear();
                o[k].props.putAll(old[k]);
            }
        }
        return fUndo.size();
    }

    /** The editor panel for the objects: one type has its own, several share the mixed one. */
    private static String panel(GObject[] o) {
        String type = null;
        for (int i = 0; i < o.length; i++) {
            if (type != null && !type.equals(o[i].type))
                return PANELS + "MixedPropEdit";
            type = o[i].type;
        }
        if (type == null)
            return PANELS + "MixedPropEdit";
        return PANELS + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "PropEdit";
    }

    /** Selected 'on' for the objects, 'off' for the others. */
    private boolean select(HostValue h) throws HostError {
        GObject[] o;
        try {
            o = objects(h);
        } catch (HostError e) {
            return false;
        }
        for (Iterator it = fObjects.values().iterator(); it.hasNext();) {
            GObject g = (GObject) it.next();
            if (g.props.containsKey("Selected"))
                put(g, "Selected", HostValue.string("off"));
        }
        for (int i = 0; i < o.length; i++)
            put(o[i], "Selected", HostValue.string("on"));
        return true;
    }

    private static String label(GObject o) {
        return o.type + ": " + HostValue.number(o.handle);
    }

    /** jnames: every object with its name, and the index of the first edited one. */
    private HostValue names(GObject[] edited, int nargout) {
        List all = new ArrayList();
        collect(fRoot, all);
        Object[] list = new Object[all.size()];
        String[] names = new String[all.size()];
        double current = 0;
        for (int i = 0; i < list.length; i++) {
            GObject o = (GObject) all.get(i);
            list[i] = new double[] {o.handle};
            names[i] = label(o);
            if (edited.length > 0 && edited[0] == o)
                current = i;
        }
        return outputs(nargout, new Object[] {list, names, new double[] {current}});
    }

    /** jnavbarfind(text): the objects named by the text (a handle, a name, or a Tag). */
    private HostValue navbarfind(String text, int nargout) {
        List all = new ArrayList();
        collect(fRoot, all);
        List found = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            GObject o = (GObject) all.get(i);
            HostValue tag = (HostValue) o.props.get("Tag");
            if (label(o).equals(text) || HostValue.number(o.handle).equals(text)
                || (tag.isChar() && tag.str.equals(text)))
                found.add(o);
        }
        return outputs(nargout, new Object[] {handles(found),
                                              found.isEmpty() ? "" : label((GObject) found.get(0))});
    }
}
