// Replacement for the hec.heclib.dss library type of the same name, written from its callers in this project.
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import hec.io.DataContainer;
import hec.io.GridContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A DSS file: records (grids, time series, paired data) kept under their pathname /A/B/C/D/E/F/.
 * This replacement stores them in its own format, not the one of other DSS programs: after an
 * 8-byte signature, each put appends one record (pathname, catalog name, kind, and the container
 * in compressed Java serialization); a later record of a pathname replaces an earlier one. Pathnames
 * are compared without regard to case. Time series are kept under their pathname with the D part
 * blank, one record per series: a put merges the new values into the stored ones, the catalog shows
 * the D part as the date of the first value, and a get with a time window returns the values inside
 * it. Several HecDss objects (also of other programs) may use one file at a time.
 */
public class HecDss {
    private static final byte[] SIGNATURE = "JDSSREP1".getBytes(StandardCharsets.US_ASCII);
    private static final int RECORD_MARK = 0x52454344;
    static final char GRID = 'G', TIME_SERIES = 'T', PAIRED = 'P';
    private static final Map<String, Store> OPEN_STORES = new HashMap<>();

    private final Store _store;
    private boolean _opened = true;

    private HecDss(Store store) {
        _store = store;
    }

    /**
     * Opens a DSS file. With mustExist the file must already exist; otherwise a missing file is
     * created. A file that exists but is not a DSS file of this kind is refused.
     */
    public static HecDss open(String fileName, boolean mustExist) throws Exception {
        File f = new File(fileName).getCanonicalFile();
        if (mustExist && !f.isFile()) {
            throw new FileNotFoundException("DSS file does not exist: " + fileName);
        }
        synchronized (OPEN_STORES) {
            Store s = OPEN_STORES.get(f.getPath());
            if (s == null) {
                s = new Store(f);
                OPEN_STORES.put(f.getPath(), s);
            }
            s.users++;
            return new HecDss(s);
        }
    }

    public boolean isOpened() {
        return _opened;
    }

    public String getFilename() {
        return _store.file.getPath();
    }

    /** Closes this handle; the file is released when its last handle is closed. */
    public void done() {
        if (!_opened) {
            return;
        }
        _opened = false;
        synchronized (OPEN_STORES) {
            if (--_store.users == 0) {
                OPEN_STORES.remove(_store.file.getPath());
                _store.close();
            }
        }
    }

    /** The record stored under the pathname (a whole time series for its pathname), or null when there is none. */
    public DataContainer get(String pathname) throws Exception {
        return get(pathname, null, null);
    }

    /**
     * The record under the pathname; for a time series only the values from startTime to endTime
     * (texts such as "01JAN2000 1200"; null for no limit). Null when there is no such record.
     */
    public DataContainer get(String pathname, String startTime, String endTime) throws Exception {
        checkOpen();
        DataContainer dc = _store.read(pathname);
        if (dc != null) {
            dc.fileName = getFilename();
        }
        if (dc instanceof TimeSeriesContainer && (startTime != null || endTime != null)) {
            window((TimeSeriesContainer) dc, startTime, endTime);
        }
        return dc;
    }

    private static void window(TimeSeriesContainer tsc, String startTime, String endTime) {
        int from = Integer.MIN_VALUE, to = Integer.MAX_VALUE;
        if (startTime != null) {
            HecTime t = new HecTime(startTime);
            if (!t.isDefined()) {
                throw new IllegalArgumentException("Cannot read time window start: " + startTime);
            }
            from = t.value();
        }
        if (endTime != null) {
            HecTime t = new HecTime(endTime);
            if (!t.isDefined()) {
                throw new IllegalArgumentException("Cannot read time window end: " + endTime);
            }
            to = t.value();
        }
        int n = 0;
        for (int t : tsc.times) {
            if (t >= from && t <= to) {
                n++;
            }
        }
        int[] times = new int[n];
        double[] values = new double[n];
        n = 0;
        for (int i = 0; i < tsc.times.length; i++) {
            if (tsc.times[i] >= from && tsc.times[i] <= to) {
                times[n] = tsc.times[i];
                values[n++] = tsc.values[i];
            }
        }
        tsc.times = times;
        tsc.values = values;
        tsc.numberValues = n;
        tsc.quality = null;
    }

    public void put(GridContainer gc) throws Exception {
        checkOpen();
        if (gc.gridData == null) {
            throw new IllegalArgumentException("Grid container without grid data: " + gc.fullName);
        }
        gc.gridData.updateStatistics();
        _store.write(gc.fullName, GRID, gc);
    }

    public void put(PairedDataContainer pdc) throws Exception {
        checkOpen();
        _store.write(pdc.fullName, PAIRED, pdc);
    }

    /** Stores a time series, merged with the values already stored under its pathname (the new ones win). */
    public void put(TimeSeriesContainer tsc) throws Exception {
        checkOpen();
        _store.writeTimeSeries(tsc);
    }

    public boolean recordExists(String pathname) {
        checkOpen();
        return _store.find(pathname) != null;
    }

    /** Catalog names of the records whose parts match the mask (parts with * and ? wildcards; an empty part matches all). */
    public Vector<String> getCatalogedPathnames(String mask) throws IOException {
        checkOpen();
        return _store.catalog(mask);
    }

    public HecDataManager getDataManager() {
        return new HecDataManager(this);
    }

    private void checkOpen() {
        if (!_opened) {
            throw new IllegalStateException("DSS file has been closed: " + getFilename());
        }
    }

    /** Pathname in canonical form: upper case, parts trimmed; null when it is not a pathname. */
    static String normalize(String pathname) {
        if (pathname == null || pathname.trim().isEmpty() || !pathname.trim().startsWith("/")) {
            return null;
        }
        String[] p = new DSSPathname(pathname).getParts();
        StringBuilder sb = new StringBuilder("/");
        for (String s : p) {
            sb.append(s.trim().toUpperCase(Locale.ROOT)).append('/');
        }
        return sb.toString();
    }

    static String withPart(String normalized, int part, String value) {
        DSSPathname p = new DSSPathname(normalized);
        p.setPart(part, value);
        return p.getPathname();
    }

    /** Index entry of one record in the file. */
    private static final class Entry {
        final char kind;
        final String catalogName;
        final long offset;
        final int length;

        Entry(char kind, String catalogName, long offset, int length) {
            this.kind = kind;
            this.catalogName = catalogName;
            this.offset = offset;
            this.length = length;
        }
    }

    /** The file and its index, shared by all HecDss objects of this program open on it. */
    private static final class Store {
        final File file;
        int users;
        private RandomAccessFile raf;
        private final Map<String, Entry> index = new LinkedHashMap<>();
        private long scanned;

        Store(File f) throws IOException {
            file = f;
            File dir = f.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                throw new FileNotFoundException("Directory does not exist: " + dir);
            }
            boolean readOnly = f.isFile() && !f.canWrite();
            raf = new RandomAccessFile(f, readOnly ? "r" : "rw");
            try (FileLock lock = raf.getChannel().lock(0, Long.MAX_VALUE, readOnly)) {
                if (raf.length() == 0) {
                    raf.write(SIGNATURE);
                } else {
                    byte[] sig = new byte[SIGNATURE.length];
                    if (raf.length() < sig.length || raf.read(sig) != sig.length || !java.util.Arrays.equals(sig, SIGNATURE)) {
                        raf.close();
                        throw new IOException("Not a DSS file: " + f);
                    }
                }
            }
            scanned = SIGNATURE.length;
            refresh();
        }

        synchronized void close() {
            try {
                raf.close();
            } catch (IOException e) {
                // nothing to do: the records were written when they were put
            }
        }

        /** Reads the index entries of records appended since the last look (also by other programs). */
        private void refresh() throws IOException {
            long len = raf.length();
            while (scanned + 8 < len) {
                raf.seek(scanned);
                if (raf.readInt() != RECORD_MARK) {
                    throw new IOException("Damaged DSS file " + file + " at byte " + scanned);
                }
                try {
                    String key = raf.readUTF();
                    String catalogName = raf.readUTF();
                    char kind = raf.readChar();
                    int n = raf.readInt();
                    long data = raf.getFilePointer();
                    if (data + n > len) {
                        return; // still being written
                    }
                    index.remove(key);
                    index.put(key, new Entry(kind, catalogName, data, n));
                    scanned = data + n;
                } catch (java.io.EOFException e) {
                    return;
                }
            }
        }

        /** The normalized key and entry a pathname refers to, or null. */
        synchronized Map.Entry<String, Entry> find(String pathname) {
            String key = normalize(pathname);
            if (key == null) {
                return null;
            }
            try {
                refresh();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Entry e = index.get(key);
            if (e == null) {
                key = withPart(key, 3, "");
                e = index.get(key);
                if (e == null || e.kind != TIME_SERIES) {
                    return null;
                }
            }
            return Map.entry(key, e);
        }

        synchronized DataContainer read(String pathname) throws IOException {
            Map.Entry<String, Entry> me = find(pathname);
            return me == null ? null : load(me.getValue());
        }

        private DataContainer load(Entry e) throws IOException {
            byte[] b = new byte[e.length];
            raf.seek(e.offset);
            raf.readFully(b);
            try (ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(b)))) {
                return (DataContainer) in.readObject();
            } catch (ClassNotFoundException ex) {
                throw new IOException("Unknown record class in " + file, ex);
            }
        }

        synchronized void write(String pathname, char kind, DataContainer dc) throws IOException {
            String key = normalize(pathname);
            if (key == null) {
                throw new IllegalArgumentException("Not a DSS pathname: " + pathname);
            }
            dc.fullName = key;
            append(key, key, kind, dc);
        }

        synchronized void writeTimeSeries(TimeSeriesContainer tsc) throws IOException {
            String full = normalize(tsc.fullName);
            if (full == null) {
                throw new IllegalArgumentException("Not a DSS pathname: " + tsc.fullName);
            }
            String key = withPart(full, 3, "");
            refresh();
            Entry old = index.get(key);
            TreeMap<Integer, Double> merged = new TreeMap<>();
            if (old != null && old.kind == TIME_SERIES) {
                TimeSeriesContainer prev = (TimeSeriesContainer) load(old);
                if (prev.interval == tsc.interval) {
                    for (int i = 0; i < prev.times.length; i++) {
                        merged.put(prev.times[i], prev.values[i]);
                    }
                }
            }
            int n = Math.min(tsc.times.length, tsc.values.length);
            for (int i = 0; i < n; i++) {
                merged.put(tsc.times[i], tsc.values[i]);
            }
            // Only the fields copied below are stored, so a series' quality flags are dropped on
            // put in this stub, unlike the hec library, which keeps quality flags with the values
            // of a time series.
            TimeSeriesContainer s = new TimeSeriesContainer();
            s.watershed = tsc.watershed;
            s.location = tsc.location;
            s.parameter = tsc.parameter;
            s.version = tsc.version;
            s.interval = tsc.interval;
            s.type = tsc.type;
            s.units = tsc.units;
            s.coordinateSystem = tsc.coordinateSystem;
            s.xOrdinate = tsc.xOrdinate;
            s.yOrdinate = tsc.yOrdinate;
            s.times = new int[merged.size()];
            s.values = new double[merged.size()];
            int i = 0;
            for (Map.Entry<Integer, Double> me : merged.entrySet()) {
                s.times[i] = me.getKey();
                s.values[i++] = me.getValue();
            }
            s.numberValues = i;
            String catalogName = i == 0 ? key : withPart(key, 3, new HecTime(s.times[0], HecTime.MINUTE_GRANULARITY).date());
            s.fullName = catalogName;
            append(key, catalogName, TIME_SERIES, s);
        }

        private void append(String key, String catalogName, char kind, DataContainer dc) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(bos))) {
                out.writeObject(dc);
            }
            byte[] data = bos.toByteArray();
            ByteArrayOutputStream rec = new ByteArrayOutputStream(data.length + 200);
            DataOutputStream d = new DataOutputStream(rec);
            d.writeInt(RECORD_MARK);
            d.writeUTF(key);
            d.writeUTF(catalogName);
            d.writeChar(kind);
            d.writeInt(data.length);
            d.write(data);
            d.flush();
            try (FileLock lock = raf.getChannel().lock()) {
                refresh();
                long end = raf.length();
                raf.seek(end);
                raf.write(rec.toByteArray());
                refresh();
            }
        }

        synchronized Vector<String> catalog(String mask) throws IOException {
            refresh();
            Pattern[] parts = null;
            if (mask != null && mask.trim().startsWith("/")) {
                String[] mp = new DSSPathname(mask).getParts();
                parts = new Pattern[6];
                for (int i = 0; i < 6; i++) {
                    String m = mp[i].trim();
                    if (!m.isEmpty() && !m.equals("*")) {
                        parts[i] = Pattern.compile(m.replace(".", "\\.").replace("?", ".").replace("*", ".*"), Pattern.CASE_INSENSITIVE);
                    }
                }
            }
            Vector<String> v = new Vector<>();
            for (Entry e : index.values()) {
                String[] p = new DSSPathname(e.catalogName).getParts();
                boolean ok = true;
                for (int i = 0; parts != null && i < 6 && ok; i++) {
                    ok = parts[i] == null || parts[i].matcher(p[i]).matches();
                }
                if (ok) {
                    v.add(e.catalogName);
                }
            }
            return v;
        }
    }
}
