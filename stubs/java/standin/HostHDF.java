// Stand-in for the host engine's HDF import tool code; see the class comment below.
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ucar.ma2.Array;
import ucar.ma2.ArrayStructure;
import ucar.ma2.InvalidRangeException;
import ucar.ma2.Range;
import ucar.ma2.StructureMembers;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Structure;
import ucar.nc2.Variable;

/**
 * Stand-in for the host engine's HDF import tool code: hdftool(file) reads an HDF4 file's
 * scientific data sets (their dimensions and attributes) and its Vdata (their fields and
 * records) and opens the Java tool (com.mathworks.toolbox.matlab.iofun.HDFImporter.invoke) on
 * them, as the engine does; hdftoolswitchyard('hdfguiread', ...), which the tool's Import buttons
 * call, reads the chosen subset and assigns it to the named workspace variable. The file is read
 * through the netCDF-Java library, which reads HDF4 in Java. A data set becomes a double matrix
 * with its first dimension down the rows (the others along the columns); a Vdata import becomes a
 * cell with one value per field, records down the rows. The metadata flag is not followed: the
 * stand-in has no structures to import it into.
 *
 * Runs on the engine thread only.
 */
final class HostHDF {

    private static final String TOOL = "com.mathworks.toolbox.matlab.iofun.HDFImporter.invoke";
    private static final int SDS = 1;
    private static final int VDATA = 2;

    private final HostInterpreter fInterp;

    private HostHDF(HostInterpreter interp) {
        fInterp = interp;
    }

    static void install(HostInterpreter interp) {
        final HostHDF h = new HostHDF(interp);
        interp.addCommand("hdftool", (a, n, out) -> h.hdftool(a));
        interp.addCommand("hdftoolswitchyard", (a, n, out) -> h.switchyard(a));
    }

    /** The file named, from the current directory when the name is relative. */
    private File file(String name) {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(fInterp.cwd(), name);
    }

    /** Opens an HDF4 file; any other file is the engine's error in fn. */
    private static NetcdfFile open(String fn, File f) throws HostError {
        if (!f.isFile())
            throw HostError.in(fn, "File " + f.getPath() + " does not exist.");
        NetcdfFile nc;
        try {
            nc = NetcdfFile.open(f.getPath());
        } catch (IOException e) {
            throw HostError.in(fn, f.getPath() + " is not an HDF file.");
        }
        if (!"HDF4".equals(nc.getFileTypeId())) {
            close(nc);
            throw HostError.in(fn, f.getPath() + " is not an HDF file.");
        }
        return nc;
    }

    private static void close(NetcdfFile nc) {
        try {
            nc.close();
        } catch (IOException e) {
            // nothing was written
        }
    }

    private HostValue hdftool(HostValue[] a) throws HostError {
        if (a.length < 1)
            throw HostError.in("hdftool", "Not enough input arguments.");
        File f = file(a[0].text());
        NetcdfFile nc = open("hdftool", f);
        List sds = new ArrayList();
        List vdata = new ArrayList();
        try {
            List vars = nc.getVariables();
            for (int i = 0; i < vars.size(); i++) {
                Variable v = (Variable) vars.get(i);
                if (v instanceof Structure) {
                    List members = ((Structure) v).getVariables();
                    HostValue[] fields = new HostValue[members.size()];
                    StringBuffer info = new StringBuffer("Vdata: " + v.getShortName()
                        + "\nNumber of records: " + v.getSize() + "\nFields:\n");
                    for (int k = 0; k < fields.length; k++) {
                        Variable m = (Variable) members.get(k);
                        fields[k] = HostValue.string(m.getShortName());
                        info.append("  " + m.getShortName() + " (" + m.getDataType() + ", order "
                                    + m.getSize() + ")\n");
                    }
                    attributes(v, info);
                    vdata.add(HostValue.cell(new HostValue[] {
                        HostValue.string(v.getShortName()), HostValue.scalar(v.getSize()),
                        HostValue.cell(fields), HostValue.string(info.toString())}));
                } else {
                    List dims = v.getDimensions();
                    double[] sizes = new double[dims.size()];
                    HostValue[] names = new HostValue[dims.size()];
                    StringBuffer info = new StringBuffer("Scientific data set: " + v.getShortName()
                        + "\nData type: " + v.getDataType() + "\nDimensions:\n");
                    for (int k = 0; k < sizes.length; k++) {
                        Dimension d = (Dimension) dims.get(k);
                        String name = d.getName() == null ? "dim" + k : d.getName();
                        sizes[k] = d.getLength();
                        names[k] = HostValue.string(name);
                        info.append("  " + name + ": " + d.getLength() + "\n");
                    }
                    attributes(v, info);
                    sds.add(HostValue.cell(new HostValue[] {
                        HostValue.string(v.getShortName()), HostValue.matrix(1, sizes.length, sizes),
                        HostValue.cell(names), HostValue.string(info.toString())}));
                }
            }
        } finally {
            close(nc);
        }
        final HostValue[] args = {HostValue.string(f.getAbsolutePath()),
            HostValue.cell((HostValue[]) sds.toArray(new HostValue[sds.size()])),
            HostValue.cell((HostValue[]) vdata.toArray(new HostValue[vdata.size()]))};
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    fInterp.javaCall(TOOL, args);
                } catch (HostError e) {
                    e.printStackTrace();
                }
            }
        });
        return null;
    }

    private static void attributes(Variable v, StringBuffer info) {
        List atts = v.getAttributes();
        if (atts.isEmpty())
            return;
        info.append("Attributes:\n");
        for (int i = 0; i < atts.size(); i++) {
            Attribute at = (Attribute) atts.get(i);
            info.append("  " + at.getName() + ": "
                        + (at.isString() ? at.getStringValue() : String.valueOf(at.getValues()).trim())
                        + "\n");
        }
    }

    /**
     * hdftoolswitchyard('hdfguiread', metadata, type, file, name, variable, ...): for a data set
     * the start, increment and length of each dimension (counted from 1); for a Vdata the field
     * names (joined by commas), the first record (from 1) and the number of records.
     */
    private HostValue switchyard(HostValue[] a) throws HostError {
        if (a.length < 9 || !a[0].text().equals("hdfguiread"))
            throw HostError.in("hdftoolswitchyard", "Not enough input arguments.");
        int type = (int) a[2].scalarValue();
        String name = a[4].text();
        String var = a[5].text();
        if (!var.matches("[A-Za-z]\\w*"))
            throw HostError.in("hdftoolswitchyard", "Invalid variable name '" + var + "'.");
        NetcdfFile nc = open("hdfread", file(a[3].text()));
        try {
            Variable v = nc.findVariable(name);
            if (v == null || (type == VDATA) != (v instanceof Structure) || (type != SDS && type != VDATA))
                throw HostError.in("hdfread", "No data object " + name + " of that kind in the file.");
            fInterp.assign(var, type == SDS ? readSDS(v, a[6], a[7], a[8])
                           : readVdata((Structure) v, a[6].text(), (int) a[7].scalarValue(),
                                       (int) a[8].scalarValue()));
        } catch (IOException e) {
            throw HostError.in("hdfread", e.getMessage());
        } catch (InvalidRangeException e) {
            throw HostError.in("hdfread", "The subset lies outside the data: " + e.getMessage());
        } finally {
            close(nc);
        }
        return null;
    }

    private static HostValue readSDS(Variable v, HostValue start, HostValue incr, HostValue length)
        throws HostError, IOException, InvalidRangeException {
        int rank = v.getRank();
        if (start.numel() != rank || incr.numel() != rank || length.numel() != rank)
            throw HostError.in("hdfread", "Start, increment and length need one value for each of the "
                               + rank + " dimensions.");
        List ranges = new ArrayList();
        for (int k = 0; k < rank; k++) {
            int first = (int) start.re[k] - 1;
            int step = (int) incr.re[k];
            ranges.add(new Range(first, first + ((int) length.re[k] - 1) * step, step));
        }
        Array data = v.read(ranges);
        int[] shape = data.getShape();
        int rows = shape.length == 0 ? 1 : shape[0];
        return matrix(data, rows, (int) data.getSize() / Math.max(rows, 1));
    }

    private static HostValue readVdata(Structure v, String fieldList, int first, int count)
        throws HostError, IOException, InvalidRangeException {
        String[] names = fieldList.split(",");
        ArrayStructure records = (ArrayStructure) v.read(
            Arrays.asList(new Range[] {new Range(first - 1, first + count - 2)}));
        HostValue[] fields = new HostValue[names.length];
        for (int i = 0; i < names.length; i++) {
            StructureMembers.Member m = records.findMember(names[i].trim());
            if (m == null)
                throw HostError.in("hdfread", "No field " + names[i].trim() + " in " + v.getShortName() + ".");
            Array data = records.extractMemberArray(m);
            fields[i] = matrix(data, count, (int) data.getSize() / Math.max(count, 1));
        }
        return HostValue.cell(fields);
    }

    /** Row-major data of a rows x cols array as the engine's column-major matrix. */
    private static HostValue matrix(Array data, int rows, int cols) throws HostError {
        double[] d = new double[rows * cols];
        try {
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++)
                    d[c * rows + r] = data.getDouble(r * cols + c);
        } catch (RuntimeException e) {
            throw HostError.in("hdfread", "Only numeric data can be read here.");
        }
        return HostValue.matrix(rows, cols, d);
    }
}
