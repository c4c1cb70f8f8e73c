/*
 * Holds one HRAP radar grid in memory and turns it into a TIN grid. The grid has its origin and
 * size in HRAP cells, begin and end times, units and a row-by-column value array. readFile is left
 * to subclasses and the fields are filled through the setters; readAsGZip unpacks compressed
 * inputs and reset restores the defaults. convertToTINGrid picks a target by storage object: a
 * file name builds TINDataFileHeaderV3 metadata and a DssDataObject builds HRAP DSS metadata. Both
 * paths create the grid from that metadata and load the values with fillTinPoints, which converts
 * units, and the DSS path can also reproject the result to SHG.
 */
package org.gartarex.mpvtbase.tin.io.external.nws;

import hec.heclib.grid.HrapInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.zip.GZIPInputStream;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV3;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataBase;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataHRAP;
import org.gartarex.mpvtbase.tin.util.Tin2Trn;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;

public abstract class HRAPBase {

    public enum HRAPType {

        UNKNOWN, QPE, QPF
    }

    /**
     * Known grid origins, each with the location label getLocation reports when both the x and y
     * origin match exactly. Several entries share a label and differ only by origin. The
     * Integer.MIN_VALUE origins of UNKNOWN keep it from matching the -1 origins that reset sets.
     */
    public enum HRAPGrid {
        UNKNOWN(Integer.MIN_VALUE, Integer.MIN_VALUE, "UNKNOWN"),
        WGRFC_PreOct98(260, 1, "WGRFC"),
        WGRFC(290, 10, "WGRFC"),
        ABRFC(367, 263, "ABRFC"),
        LMRFC(561, 130, "LMRFC"),
        OHRFC(730, 382, "OHRFC"),
        SERFC_PreApr98(760, 125, "SERFC"),
        SERFC_PreDec98(760, 145, "SERFC"),
        SERFC(760, 115, "SERFC"),
        PEURTO_RICO(1431, 75, "Puerto Rico"),;

        private final int _xOrigin;
        private final int _yOrigin;
        private final String _location;

        private HRAPGrid(int xOrigin, int yOrigin, String location) {
            _xOrigin = xOrigin;
            _yOrigin = yOrigin;
            _location = location;
        }

        public int getXOrigin() {
            return _xOrigin;
        }

        public int getYOrigin() {
            return _yOrigin;
        }

        public String getLocation() {
            return _location;
        }
    }

    private int _xOrigin;
    private int _yOrigin;
    private int _xSize;
    private int _ySize;
    private Date _timeProcesedGmt;
    private Date _begDate;
    private Date _endDate;
    private HRAPType _hraptype;
    /**
     * Indexed [row][col], with at least _ySize rows of _xSize values, because fillTinPoints reads
     * it that way.
     */
    private double _data[][];
    private String _location;
    private String _dataType;
    private ITINMetaData.DATATYPECODE _dataTypeCode;
    private String _inputUnits;
    private String _outputUnits;
    private String _title;

    public abstract void readFile(String absoluteFileName) throws Exception;

    public abstract String getDataOrigin();

    /**
     * Unpacks a gzip file into the JVM temp directory under its own name minus the last three
     * characters, so xmrg0101.gz becomes xmrg0101 there, and returns that copy's canonical path.
     * On any IOException, including input that is not gzip, it returns the name it was given, so
     * callers can read that file unchanged. Each stream is closed in its own try, so a failing
     * close does not skip the others.
     */
    protected String readAsGZip(String zipFileName) {

        FileInputStream fin = null;
        GZIPInputStream gzis = null;
        FileOutputStream fout = null;
        try {
            File outFile = new File(System.getProperty("java.io.tmpdir"),
                    new File(zipFileName.substring(0, zipFileName.length() - 3)).getName());

            fin = new FileInputStream(zipFileName);
            gzis = new GZIPInputStream(fin);
            fout = new FileOutputStream(outFile);

            // Copy the uncompressed data out to the temp directory
            byte[] buffer = new byte[8192];
            int len = -1;
            // read returns -1 only at end of stream, so the loop stops there; a read of zero bytes
            // writes nothing and the loop continues.
            do {
                len = gzis.read(buffer);
                if (len > 0) {
                    fout.write(buffer, 0, len);
                }
            } while (len > -1);

            // Register the temp file for deletion when the JVM is shut-down
            outFile.deleteOnExit();
            return outFile.getCanonicalPath();
        } catch (IOException e) {
            // Could not read a gzipped file, return the original name
            return zipFileName;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
            }
            try {
                if (gzis != null) {
                    gzis.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sets the origins and sizes to -1, and the dates, data, location and title to null. The type
     * becomes UNKNOWN, and the data is described as precipitation in millimetres from uncalibrated
     * radar, so getLocation and getTitle can rebuild their cached strings.
     */
    protected void reset() {
        _xOrigin = -1;
        _yOrigin = -1;
        _xSize = -1;
        _ySize = -1;
        _timeProcesedGmt = null;
        _begDate = null;
        _endDate = null;
        _hraptype = HRAPType.UNKNOWN;
        _data = null;

        _location = null;
        _dataType = "Precip";
        _dataTypeCode = ITINMetaData.DATATYPECODE.UncalibratedRaderData;
        _inputUnits = "mm";
        _outputUnits = "mm";
        _title = null;
    }

    public double[][] getData() {
        return _data;
    }

    public void setData(double[][] data) {
        _data = data;
    }

    /**
     * Builds the location once and caches it. The first HRAPGrid whose origins equal _xOrigin and
     * _yOrigin supplies its label, so origin (367, 263) yields ABRFC, while an unmatched (100,
     * 200) yields UNKNOWN[100,200]. With createIfNull false, or once a location is set, the stored
     * value is returned as is, and it may be null.
     */
    public String getLocation(boolean createIfNull) {
        if ((_location == null) && createIfNull) {

            HRAPGrid foundGrid = null;
            for (HRAPGrid test : HRAPGrid.values()) {
                if ((test.getXOrigin() == _xOrigin) && (test.getYOrigin() == _yOrigin)) {
                    foundGrid = test;
                    break;
                }
            }

            if (foundGrid == null) {
                _location = HRAPGrid.UNKNOWN.getLocation() + "[" + _xOrigin + "," + _yOrigin + "]";
            } else {
                _location = foundGrid.getLocation();
            }

            return _location;
        } else {
            return _location;
        }
    }

    public void setLocation(String location) {
        _location = location;
    }

    public int getxOrigin() {
        return _xOrigin;
    }

    public void setxOrigin(int xOrigin) {
        _xOrigin = xOrigin;
    }

    public int getyOrigin() {
        return _yOrigin;
    }

    public void setyOrigin(int yOrigin) {
        _yOrigin = yOrigin;
    }

    public int getxSize() {
        return _xSize;
    }

    public void setxSize(int xSize) {
        _xSize = xSize;
    }

    public int getySize() {
        return _ySize;
    }

    public void setySize(int ySize) {
        _ySize = ySize;
    }

    public Date getTimeProcesedGmt() {
        return _timeProcesedGmt;
    }

    public void setTimeProcesedGmt(Date timeProcesedGmt) {
        _timeProcesedGmt = timeProcesedGmt;
    }

    public Date getBegDate() {
        return _begDate;
    }

    public void setBegDate(Date begDateGmt) {
        _begDate = begDateGmt;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date endDateGmt) {
        _endDate = endDateGmt;
    }

    public HRAPType getHraptype() {
        return _hraptype;
    }

    public void setHraptype(HRAPType hraptype) {
        _hraptype = hraptype;
    }

    public String getDataType() {
        return _dataType;
    }

    public void setDataType(String dataType) {
        _dataType = dataType;
    }

    public ITINMetaData.DATATYPECODE getDataTypeCode() {
        return _dataTypeCode;
    }

    public void setDataTypeCode(ITINMetaData.DATATYPECODE dataTypeCode) {
        _dataTypeCode = dataTypeCode;
    }

    public String getInputUnits() {
        return _inputUnits;
    }

    public void setInputUnits(String inputUnits) {
        _inputUnits = inputUnits;
    }

    public String getOutputUnits() {
        return _outputUnits;
    }

    public void setOutputUnits(String outputUnits) {
        _outputUnits = outputUnits;
    }

    /**
     * Builds the title once and caches it, so later changes to the dates or data type do not alter
     * it until setTitle or reset clears it. With concatTimes, the begin and end times are appended
     * straight after the data type with no separator, formatted as ddMMMyyyy HHmm in the default
     * time zone and joined by ' to '. This needs both dates to be set.
     */
    public String getTitle(boolean createIfNull, boolean concatTimes) {
        if ((_title == null) && createIfNull) {
            StringBuilder sb = new StringBuilder();
            sb.append(_dataType);
            if (concatTimes) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy HHmm");
                sb.append(dateFormat.format(_begDate)).append(" to ").append(dateFormat.format(_endDate));
            }
            _title = sb.toString();
            return _title;
        } else {
            return _title;
        }
    }

    public void setTitle(String title) {
        _title = title;
    }

    /**
     * A String is a file target and a DssDataObject is a DSS target; SHG output is refused for
     * files, and any other storage object returns null. The storage object is recorded on the
     * resulting grid's metadata.
     */
    public ITINGrid convertToTINGrid(Object storageObject, boolean createSHG) throws Exception {
        ITINGrid tinGrid = null;
        if (storageObject instanceof String) {
            if (createSHG) {
                throw new Exception("Cannot create SHG grid in a file. Only supported in DSS");
            }
            tinGrid = convertToTINGridFile((String) storageObject, createSHG);
        } else if (storageObject instanceof DssDataObject) {
            tinGrid = convertToTINGridDssHRAP((DssDataObject) storageObject, createSHG);
        }

        if (tinGrid != null) {
            tinGrid.getTINMetaData().setStorageObject(storageObject);
        }

        return tinGrid;
    }

    /**
     * Order matters: the values are loaded before the hull extent is computed, and the metadata is
     * updated from the grid last so it reflects that extent.
     */
    protected ITINGrid convertToTINGridFile(String filename, boolean createSHG) throws Exception {
        ITINMetaData metaData = getMetaData(filename);

        // Create the TinGrid from the metadata
        ITRNGrid tinGrid = ((TINDataFileHeaderV3) metaData).createTINGridFromMetaData(true, true);

        // Get the data into the TinGrid
        fillTinPoints(tinGrid, (ITRNMetaData) metaData);

        tinGrid.setTINMetaData(metaData);

        tinGrid.computeHullExtent(false, false);

        // Sync up the metadata with the computed extent and other grid props
        metaData.updateMetaDataFromGrid(tinGrid);

        return tinGrid;
    }

    /**
     * Both _begDate and _endDate must be set, since their times are read unguarded. The dates are
     * copied, so later changes here do not reach the metadata.
     */
    public ITINMetaData getMetaData(String filename) {
        // Initialize the metadata with XMRG header values
        TINDataFileHeaderV3 metaData = new TINDataFileHeaderV3();

        // Load all the metadata with supplied values
        metaData.setDataOrigin(this.getDataOrigin());
        metaData.setDataType(this.getDataType());
        metaData.setDataTypeCode(this.getDataTypeCode());
        metaData.setGridType(ITINGrid.GridType.RegularXYGrid);
        metaData.setImageBegTime(new Date(_begDate.getTime()));
        metaData.setImageEndTime(new Date(_endDate.getTime()));
        metaData.setStorageObject(filename);
        metaData.setTitle(this.getTitle(true, true));
        metaData.setZUnitsOriginal(_inputUnits);
        metaData.setZUnits(_outputUnits);

        // Set the min and max range
        ILatLonPoint llpnt = metaData.getStorageToLLConverter().XYToLL(_xOrigin, _yOrigin);
        metaData.getLatLonRange().min().setLon(llpnt.getLon());
        metaData.getLatLonRange().min().setLat(llpnt.getLat());

        llpnt = metaData.getStorageToLLConverter().XYToLL(_xOrigin + _xSize, _yOrigin + _ySize, llpnt);
        metaData.getLatLonRange().max().setLon(llpnt.getLon());
        metaData.getLatLonRange().max().setLat(llpnt.getLat());

        // The XY range is inclusive, so origin 367 with 335 columns gives a maximum x of 701.
        metaData.getXYRange().min().setX(_xOrigin);
        metaData.getXYRange().min().setY(_yOrigin);
        metaData.getXYRange().max().setX(_xOrigin + _xSize - 1);
        metaData.getXYRange().max().setY(_yOrigin + _ySize - 1);

        // Fix the column and row counts
        metaData.updateColumnAndRowCounts();

        // return the meta data object
        return metaData;
    }

    /**
     * The values are loaded after conversion from input units to output units, then the grid and
     * its metadata are both set to the output units. When createSHG is set, the HRAP grid is
     * replaced by its SHG conversion, and the hull extent is computed on whichever grid is
     * returned.
     */
    protected ITINGrid convertToTINGridDssHRAP(DssDataObject dssDataObject, boolean createSHG) throws Exception {
        ITINMetaData metaData = getMetaData(dssDataObject);

        // Create the TinGrid from the metadata
        ITRNGrid tinGrid = ((TINDssMetaDataBase) metaData).createTINGridFromMetaData(true, true);

        // Get the data into the TinGrid
        fillTinPoints(tinGrid, (ITRNMetaData) metaData);

        tinGrid.setTINMetaData(metaData);
        tinGrid.setGridZUnits(UnitConversion.UNITS.UnitsFromString(_outputUnits));

        // Resync the meta data with the new units
        TINFactory.modifyUnits(_outputUnits, tinGrid.getTINMetaData());

        if (createSHG) {
            // Convert created HRAP Tin to an SHG grid
            tinGrid = Tin2Trn.convertTINGridToSHG(tinGrid);
        }

        tinGrid.computeHullExtent(true, false);
        return tinGrid;
    }

    /**
     * Builds DSS metadata from an HrapInfo that carries the location label, the cell origin and
     * size, the input unit abbreviation and the times.
     */
    public ITINMetaData getMetaData(DssDataObject dssDataObject) throws Exception {
        // Prep a HrapInfo object based on this data
        HrapInfo hri = new HrapInfo();
        hri.setDataSource(getLocation(true));
        hri.setCellInfo(_xOrigin, _yOrigin, _xSize, _ySize, Float.NaN);
        UnitConversion.UNITS fromUnits = UnitConversion.UNITS.UnitsFromString(_inputUnits);
        hri.setDataUnits(fromUnits.getUnitsAbbrev());
        if (_begDate == null) {
            throw new Exception("Image begin and end dates must be set before converting image." + " XMRG header did not contain the info.");
        }
        // Each time is shifted by the default time zone's offset at that instant, so an offset of
        // -6 hours moves it 6 hours earlier.
        Date begDate = new Date(_begDate.getTime() + SimpleTimeZone.getDefault().getOffset(getBegDate().getTime()));
        Date endDate = new Date(_endDate.getTime() + SimpleTimeZone.getDefault().getOffset(getEndDate().getTime()));
        hri.setGridTimes(begDate, endDate);
        hri.setDataType(0);

        // Initialize the metadata with XMRG header values
        return new TINDssMetaDataHRAP(dssDataObject, hri);
    }

    /**
     * Puts _data into the grid's points, converted from input to output units. Exactly -1 marks a
     * missing cell; it takes the metadata's missing value and Missing status.
     */
    private void fillTinPoints(ITRNGrid tinGrid, ITRNMetaData metaData) {
        UnitConversion.UNITS fromUnits = UnitConversion.UNITS.UnitsFromString(_inputUnits);
        UnitConversion.UNITS toUnits = UnitConversion.UNITS.UnitsFromString(_outputUnits);
        // Ratio of the two units' factors to meters; with millimetres both in and out it is 1.
        double cFact = fromUnits.getConversionFactorToMeters() / toUnits.getConversionFactorToMeters();

        for (int row = 0; row < _ySize; row++) {
            for (int col = 0; col < _xSize; col++) {
                int idx = tinGrid.colRowToIdx(col, row);
                double val = _data[row][col];
                // Only an exact -1 is treated as missing; other negative values are converted like
                // any reading.
                if (val == -1) {
                    tinGrid.getTinPoints().get(idx).setZ(metaData.getMissingValue());
                    tinGrid.getTinPoints().get(idx).setPointStatus(ITINPoint.POINTSTATUS.Missing);
                } else {
                    // Scales the converted value by 10, rounds it to a whole number and divides by
                    // 1000. This leaves a hundredth of the converted value, rounded to two
                    // decimals: 254 with a factor of 1 becomes round(2540) / 1000 = 2.54.
                    val = Math.round(val * cFact * 10) / 1000.0;
                    tinGrid.getTinPoints().get(idx).setZ(val);
                    tinGrid.getTinPoints().get(idx).setPointStatus(ITINPoint.POINTSTATUS.Active);
                }
            }
        }
    }
}
