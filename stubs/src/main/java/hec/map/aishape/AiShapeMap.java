// Replacement for the hec.map.aishape library type of the same name, written from its callers in this project.
package hec.map.aishape;

import hec.appInterface.FileOpener;
import hec.io.FilePath;
import hec.io.HecFile;
import hec.io.HecFileImpl;
import hec.io.Identifier;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.WorldRegion;
import hec.map.transform.CoordinateInfo;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An ESRI shapefile: the geometry of the .shp file (points, polylines and polygons, including their
 * Z and M variants, read as x/y; multipoints by their bounding box), the attribute table of the .dbf file and the
 * coordinate system of the .prj file. Files are read through the FileOpener when one is set.
 */
public class AiShapeMap {
    private final String _basePath;
    private FileOpener _fileOpener;
    private final List<AiShapeObject> _shapes = new ArrayList<>();
    private final List<AiShapeFieldDescriptor> _fields = new ArrayList<>();
    private final WorldRect _extent = new WorldRect();
    private CoordinateInfo _coordinateInfo;

    /** @param fileName the .shp file, or its path without extension */
    public AiShapeMap(String fileName) {
        String lower = fileName.toLowerCase();
        _basePath = (lower.endsWith(".shp") || lower.endsWith(".dbf") || lower.endsWith(".shx") || lower.endsWith(".prj"))
                ? fileName.substring(0, fileName.length() - 4) : fileName;
    }

    public void setFileOpener(FileOpener fileOpener) {
        _fileOpener = fileOpener;
    }

    public List<AiShapeObject> getShapes() {
        return _shapes;
    }

    public List<AiShapeFieldDescriptor> getFieldDescriptors() {
        return _fields;
    }

    /** Bounding box of the whole map, from the .shp header. */
    public WorldRect getExtent() {
        return _extent;
    }

    /** Coordinate system from the .prj file; null when there is none or it cannot be read. */
    public CoordinateInfo getCoordinateInfo() {
        return _coordinateInfo;
    }

    /** Reads the .shp, .dbf and .prj files; the .shp file must exist, the other two are optional. */
    public void load() throws IOException {
        _shapes.clear();
        _fields.clear();
        byte[] shp = read(".shp", true);
        List<AiShapeObject> byRecord = readShp(shp);
        byte[] dbf = read(".dbf", false);
        if (dbf != null) {
            byte[] cpg = read(".cpg", false);
            Charset cs = StandardCharsets.ISO_8859_1;
            if (cpg != null && new String(cpg, StandardCharsets.US_ASCII).trim().toUpperCase().replace("-", "").startsWith("UTF8")) {
                cs = StandardCharsets.UTF_8;
            }
            readDbf(dbf, byRecord, cs);
        }
        for (AiShapeObject o : byRecord) {
            if (o != null) {
                if (o.getAttribute() == null) {
                    o.setAttribute(new Attribute(new AttributeField[0]));
                }
                _shapes.add(o);
            }
        }
        byte[] prj = read(".prj", false);
        _coordinateInfo = prj == null ? null : CoordinateInfo.parse(new String(prj, StandardCharsets.ISO_8859_1));
    }

    private byte[] read(String ext, boolean required) throws IOException {
        String path = _basePath + ext;
        HecFile f = null;
        if (_fileOpener != null) {
            Identifier id = _fileOpener.openFile(new Identifier(path), false);
            f = id == null ? null : id.getFile();
        } else {
            f = new HecFileImpl(new FilePath(path));
        }
        if (f == null || !f.exists()) {
            if (required) {
                throw new FileNotFoundException(path);
            }
            return null;
        }
        try (InputStream in = f.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Returns the shapes indexed by record order; null entries are null shapes. */
    private List<AiShapeObject> readShp(byte[] data) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(data);
        if (data.length < 100 || bb.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException("Not a shapefile: " + _basePath + ".shp");
        }
        bb.order(ByteOrder.LITTLE_ENDIAN);
        _extent.init(bb.getDouble(36), bb.getDouble(60), bb.getDouble(52), bb.getDouble(44));
        List<AiShapeObject> list = new ArrayList<>();
        int pos = 100;
        while (pos + 8 <= data.length) {
            bb.order(ByteOrder.BIG_ENDIAN);
            int len = bb.getInt(pos + 4) * 2;
            int c = pos + 8;
            pos = c + len;
            if (len < 4 || pos > data.length) {
                break;
            }
            bb.order(ByteOrder.LITTLE_ENDIAN);
            AiShapeObject shape = readShape(bb, c);
            list.add(shape);
        }
        return list;
    }

    private static AiShapeObject readShape(ByteBuffer bb, int c) {
        int type = bb.getInt(c);
        switch (type % 10) {
            case 1: { // point
                if (type == 31) {
                    return null; // multipatch is not supported
                }
                return new AiShapePoint(new WorldPt(bb.getDouble(c + 4), bb.getDouble(c + 12)));
            }
            case 8: { // multipoint
                AiShapeMultiPoint mp = new AiShapeMultiPoint();
                box(bb, c, mp);
                return mp;
            }
            case 3:
            case 5: { // polyline, polygon
                int nParts = bb.getInt(c + 36);
                int nPts = bb.getInt(c + 40);
                int ptBase = c + 44 + 4 * nParts;
                List<Vector<WorldPt>> parts = new ArrayList<>();
                for (int p = 0; p < nParts; p++) {
                    int from = bb.getInt(c + 44 + 4 * p);
                    int to = p + 1 < nParts ? bb.getInt(c + 48 + 4 * p) : nPts;
                    Vector<WorldPt> v = new Vector<>(Math.max(0, to - from));
                    for (int i = from; i < to; i++) {
                        v.add(new WorldPt(bb.getDouble(ptBase + 16 * i), bb.getDouble(ptBase + 16 * i + 8)));
                    }
                    parts.add(v);
                }
                AiShapeObject o;
                if (type % 10 == 3) {
                    Vector<WorldLine> lines = new Vector<>();
                    for (Vector<WorldPt> v : parts) {
                        WorldLine l = new WorldLine();
                        l.pts = v;
                        lines.add(l);
                    }
                    o = new AiShapeArc(lines);
                } else {
                    Vector<WorldRegion> regions = new Vector<>();
                    for (Vector<WorldPt> v : parts) {
                        WorldRegion r = new WorldRegion();
                        r.pts = v;
                        regions.add(r);
                    }
                    o = new AiShapePolygon(regions);
                }
                box(bb, c, o);
                return o;
            }
            default:
                return null; // null shape or unsupported type
        }
    }

    private static void box(ByteBuffer bb, int c, AiShapeObject o) {
        o._extent.init(bb.getDouble(c + 4), bb.getDouble(c + 28), bb.getDouble(c + 20), bb.getDouble(c + 12));
    }

    private void readDbf(byte[] data, List<AiShapeObject> byRecord, Charset cs) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int nRec = bb.getInt(4);
        int headerLen = bb.getShort(8) & 0xffff;
        int recLen = bb.getShort(10) & 0xffff;
        for (int p = 32; p + 32 <= headerLen && data[p] != 0x0d; p += 32) {
            int e = 0;
            while (e < 11 && data[p + e] != 0) {
                e++;
            }
            _fields.add(new AiShapeFieldDescriptor(new String(data, p, e, cs).trim(), (char) data[p + 11],
                    data[p + 16] & 0xff, data[p + 17] & 0xff));
        }
        for (int r = 0; r < nRec && r < byRecord.size(); r++) {
            int pos = headerLen + r * recLen;
            if (pos + recLen > data.length) {
                break;
            }
            AiShapeObject shape = byRecord.get(r);
            if (shape == null) {
                continue;
            }
            AttributeField[] values = new AttributeField[_fields.size()];
            int off = pos + 1; // deletion flag
            for (int f = 0; f < _fields.size(); f++) {
                AiShapeFieldDescriptor fd = _fields.get(f);
                String text = new String(data, off, fd.getLength(), cs).trim();
                values[f] = new AttributeField(value(fd, text));
                off += fd.getLength();
            }
            shape.setAttribute(new Attribute(values));
        }
    }

    private static Object value(AiShapeFieldDescriptor fd, String text) {
        switch (Character.toUpperCase(fd.getType())) {
            case 'N':
            case 'F':
                if (text.isEmpty() || text.startsWith("*")) {
                    return null;
                }
                try {
                    if (fd.getDecimalCount() == 0 && text.indexOf('.') < 0) {
                        return Long.valueOf(text);
                    }
                    return Double.valueOf(text);
                } catch (NumberFormatException e) {
                    return text;
                }
            case 'L':
                return text.isEmpty() || text.equals("?") ? null : "YyTt".indexOf(text.charAt(0)) >= 0;
            default:
                return text;
        }
    }
}
