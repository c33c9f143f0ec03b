// Stand-in for the host engine's arrays; see the class comment below.
package standin;

/**
 * Stand-in for the host engine's arrays: a value of the stand-in engine's workspace. It is a real
 * double matrix (rows x cols, column-major), a char row, a cell row of values, a structure (its
 * field names and values), or a Java object handed in or out through a call. Values are not
 * changed once made.
 */
final class HostValue {

    static final int DOUBLE = 6;
    static final int CHAR = 4;
    static final int CELL = 1;
    static final int STRUCT = 2;
    static final int JAVA = 17;

    final int type;
    final int rows;
    final int cols;
    final double[] re;
    final String str;
    final HostValue[] cells;
    final Object object;

    private HostValue(int type, int rows, int cols, double[] re, String str, HostValue[] cells,
                      Object object) {
        this.type = type;
        this.rows = rows;
        this.cols = cols;
        this.re = re;
        this.str = str;
        this.cells = cells;
        this.object = object;
    }

    static HostValue matrix(int rows, int cols, double[] data) {
        return new HostValue(DOUBLE, rows, cols, data, null, null, null);
    }

    static HostValue scalar(double d) {
        return matrix(1, 1, new double[] {d});
    }

    static HostValue empty() {
        return matrix(0, 0, new double[0]);
    }

    static HostValue string(String s) {
        return new HostValue(CHAR, s.length() == 0 ? 0 : 1, s.length(), null, s, null, null);
    }

    static HostValue cell(HostValue[] elements) {
        return new HostValue(CELL, elements.length == 0 ? 0 : 1, elements.length, null, null,
                             elements, null);
    }

    /** A 1x1 structure: the field names are kept in object, the values in cells. */
    static HostValue struct(String[] names, HostValue[] values) {
        return new HostValue(STRUCT, 1, 1, null, null, values, names);
    }

    static HostValue java(Object o) {
        return new HostValue(JAVA, 1, 1, null, null, null, o);
    }

    boolean isChar() { return type == CHAR; }
    boolean isDouble() { return type == DOUBLE; }
    int numel() { return rows * cols; }

    double at(int r, int c) { return re[c * rows + r]; }

    /** The value as text, for arguments that name something. */
    String text() throws HostError {
        if (type == CHAR)
            return str;
        if (type == JAVA && object instanceof String)
            return (String) object;
        throw new HostError("Argument must contain a string.");
    }

    double scalarValue() throws HostError {
        if (type == DOUBLE && numel() >= 1)
            return re[0];
        if (type == JAVA && object instanceof Number)
            return ((Number) object).doubleValue();
        if (type == CHAR && str.length() > 0)
            return str.trim().length() > 0 ? Double.parseDouble(str.trim()) : 0;
        throw new HostError("Argument must be a number.");
    }

    /** A copy of this matrix resized to rows x cols, new elements zero. */
    HostValue resized(int newRows, int newCols) {
        double[] d = new double[newRows * newCols];
        for (int c = 0; c < Math.min(cols, newCols); c++)
            for (int r = 0; r < Math.min(rows, newRows); r++)
                d[c * newRows + r] = at(r, c);
        return matrix(newRows, newCols, d);
    }

    /** A copy with element (r,c) (zero-based) set, growing and zero-filling as needed. */
    HostValue with(int r, int c, double v) {
        HostValue grown = type == DOUBLE
            ? resized(Math.max(rows, r + 1), Math.max(cols, c + 1))
            : matrix(r + 1, c + 1, new double[(r + 1) * (c + 1)]);
        grown.re[c * grown.rows + r] = v;
        return grown;
    }

    String className() {
        switch (type) {
        case CHAR: return "char";
        case CELL: return "cell";
        case STRUCT: return "struct";
        case JAVA: return object == null ? "double" : object.getClass().getName();
        default: return "double";
        }
    }

    String sizeText() {
        return rows + "x" + cols;
    }

    int bytes() {
        switch (type) {
        case CHAR: return 2 * numel();
        case CELL:
        case STRUCT:
            int n = 0;
            for (int i = 0; i < cells.length; i++)
                n += cells[i].bytes() + 60;
            return n;
        case JAVA: return 0;
        default: return 8 * numel();
        }
    }

    /** Value to hand to Java: double[] (column-major), String, Object[] for a cell. */
    Object toJava() {
        switch (type) {
        case CHAR: return str;
        case JAVA: return object;
        case CELL:
        case STRUCT:
            Object[] o = new Object[cells.length];
            for (int i = 0; i < o.length; i++)
                o[i] = cells[i].toJava();
            return o;
        default: return re.clone();
        }
    }

    /** Value handed in from Java. */
    static HostValue fromJava(Object o) {
        if (o instanceof HostValue)
            return (HostValue) o;
        if (o instanceof String)
            return string((String) o);
        if (o instanceof Double || o instanceof Integer || o instanceof Float
            || o instanceof Long || o instanceof Short || o instanceof Byte)
            return scalar(((Number) o).doubleValue());
        if (o instanceof Boolean)
            return scalar(((Boolean) o).booleanValue() ? 1 : 0);
        if (o instanceof double[])
            return matrix(1, ((double[]) o).length, ((double[]) o).clone());
        if (o instanceof int[]) {
            int[] a = (int[]) o;
            double[] d = new double[a.length];
            for (int i = 0; i < a.length; i++)
                d[i] = a[i];
            return matrix(1, d.length, d);
        }
        if (o instanceof String[] || o instanceof Object[]) {
            Object[] a = (Object[]) o;
            HostValue[] c = new HostValue[a.length];
            for (int i = 0; i < a.length; i++)
                c[i] = fromJava(a[i]);
            return cell(c);
        }
        return java(o);
    }

    /** The text the engine prints for "name = value". */
    String display(String name) {
        StringBuffer sb = new StringBuffer();
        if (type == CHAR) {
            sb.append(name).append(" =\n\n").append(str).append("\n\n");
        } else if (type == JAVA) {
            sb.append(name).append(" =\n\n").append(String.valueOf(object)).append("\n\n");
        } else if (type == STRUCT) {
            sb.append(name).append(" = \n\n").append(dispText()).append('\n');
        } else if (type == CELL) {
            sb.append(name).append(" = \n\n");
            if (cells.length == 0)
                sb.append("     {}\n");
            for (int i = 0; i < cells.length; i++)
                sb.append("    ").append(cellText(cells[i])).append('\n');
            sb.append('\n');
        } else if (numel() == 0) {
            sb.append(name).append(" =\n\n     []\n\n");
        } else {
            sb.append(name).append(" =\n\n").append(body()).append('\n');
        }
        return sb.toString();
    }

    /** The text "disp" prints. */
    String dispText() {
        switch (type) {
        case CHAR: return str + "\n";
        case JAVA: return String.valueOf(object) + "\n";
        case STRUCT:
            StringBuffer fields = new StringBuffer();
            for (int i = 0; i < cells.length; i++) {
                HostValue v = cells[i];
                fields.append("    ").append(((String[]) object)[i]).append(": ");
                if (v.type == DOUBLE && v.rows == 1 && v.cols > 1 && v.cols <= 10) {
                    fields.append('[');
                    for (int k = 0; k < v.cols; k++)
                        fields.append(k > 0 ? " " : "").append(number(v.re[k]));
                    fields.append("]\n");
                } else {
                    fields.append(v.type == DOUBLE && v.numel() == 1 ? number(v.re[0]) : cellText(v))
                          .append('\n');
                }
            }
            return fields.toString();
        case CELL:
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cells.length; i++)
                sb.append("    ").append(cellText(cells[i])).append('\n');
            return sb.toString();
        default: return numel() == 0 ? "" : body();
        }
    }

    private static String cellText(HostValue v) {
        if (v.type == CHAR)
            return "'" + v.str + "'";
        if (v.type == DOUBLE && v.numel() == 1)
            return "[" + number(v.re[0]) + "]";
        return "[" + v.sizeText() + " " + v.className() + "]";
    }

    /** The matrix rows, right-aligned columns. */
    private String body() {
        boolean ints = true;
        double max = 0;
        for (int i = 0; i < re.length; i++) {
            if (!Double.isInfinite(re[i]) && !Double.isNaN(re[i])) {
                if (re[i] != Math.rint(re[i]) || Math.abs(re[i]) >= 1e9)
                    ints = false;
                max = Math.max(max, Math.abs(re[i]));
            }
        }
        boolean exp = !ints && (max >= 1e5 || (max < 1e-3 && max > 0));
        String[] text = new String[re.length];
        int width = 0;
        for (int i = 0; i < re.length; i++) {
            text[i] = ints ? number(re[i])
                : exp ? String.format("%.4e", re[i]) : String.format("%.4f", re[i]);
            width = Math.max(width, text[i].length());
        }
        width += ints ? 3 : 4;
        if (ints)
            width = Math.max(width, 6);
        StringBuffer sb = new StringBuffer();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                String t = text[c * rows + r];
                for (int k = t.length(); k < width; k++)
                    sb.append(' ');
                sb.append(t);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** One number as the engine writes it in short format. */
    static String number(double d) {
        if (Double.isNaN(d))
            return "NaN";
        if (Double.isInfinite(d))
            return d > 0 ? "Inf" : "-Inf";
        if (d == Math.rint(d) && Math.abs(d) < 1e9)
            return Long.toString((long) d);
        if (Math.abs(d) >= 1e5 || Math.abs(d) < 1e-3)
            return String.format("%.4e", d);
        return String.format("%.4f", d);
    }
}
