// Replacement (plain stand-in) for the hec.dataTable library type of the same name, written from its callers in this project.
package hec.dataTable;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.script.TableExportOptions;
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the DSS data table window: it holds time series as a table (one row per time, one
 * column per series, headed by the pathname parts, units and type) and exports that table as text.
 * It opens no window, so it also works without a display.
 */
public class HecDataTableFrame {
    private final List<TimeSeriesContainer> _data = new ArrayList<>();

    /** @param owner the window the table would belong to (no window is opened) */
    public HecDataTableFrame(Frame owner) {
    }

    public void setData(TimeSeriesContainer tsc) {
        _data.clear();
        _data.add(tsc);
    }

    public void addData(TimeSeriesContainer tsc) {
        _data.add(tsc);
    }

    public void dispose() {
        _data.clear();
    }

    /** Writes the table: header rows, then one row per time with an ordinal, the date and time, and the values (missing ones blank). */
    public void export(BufferedWriter out, TableExportOptions opt) throws IOException {
        List<String[]> rows = new ArrayList<>();
        String[] label = {"Part A", "Part B", "Part C", "Part E", "Part F", "Units", "Type"};
        for (int h = 0; h < label.length; h++) {
            String[] r = new String[_data.size() + 2];
            r[0] = "";
            r[1] = label[h];
            for (int c = 0; c < _data.size(); c++) {
                TimeSeriesContainer t = _data.get(c);
                String[] parts = new hec.heclib.dss.DSSPathname(t.fullName).getParts();
                r[c + 2] = h < 5 ? parts[new int[]{0, 1, 2, 4, 5}[h]] : (h == 5 ? t.units : t.type);
            }
            rows.add(r);
        }
        TreeSet<Integer> times = new TreeSet<>();
        for (TimeSeriesContainer t : _data) {
            for (int i = 0; i < t.times.length; i++) {
                times.add(t.times[i]);
            }
        }
        int ordinal = 1;
        for (int time : times) {
            String[] r = new String[_data.size() + 2];
            r[0] = Integer.toString(ordinal++);
            r[1] = new HecTime(time, HecTime.MINUTE_GRANULARITY).toString();
            for (int c = 0; c < _data.size(); c++) {
                TimeSeriesContainer t = _data.get(c);
                r[c + 2] = "";
                for (int i = 0; i < t.times.length; i++) {
                    if (t.times[i] == time && rma.util.RMAConst.isValidValue(t.values[i])) {
                        r[c + 2] = String.format("%.3f", t.values[i]);
                    }
                }
            }
            rows.add(r);
        }
        int width = 0;
        for (String[] r : rows) {
            for (String s : r) {
                width = Math.max(width, s.length() + (opt.quotedStrings ? 2 : 0));
            }
        }
        String sep = opt.gridLines ? " " + opt.delimiter + " " : String.valueOf(opt.delimiter);
        for (int k = 0; k < rows.size(); k++) {
            String[] r = rows.get(k);
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < r.length; c++) {
                boolean text = k < label.length || c == 1;
                String s = opt.quotedStrings && text ? "\"" + r[c] + "\"" : r[c];
                if (opt.fixedWidthCols) {
                    s = String.format("%" + width + "s", s);
                }
                sb.append(c > 0 ? sep : "").append(s);
            }
            out.write(sb.toString());
            out.newLine();
            if (opt.gridLines) {
                out.write("-".repeat(sb.length()));
                out.newLine();
            }
        }
        out.flush();
    }
}
