/*
 * Builds hourly rainfall TINs on a known plane and checks the tabular hyetographs that
 * HyetographCreator and HyetographSaver produce for a shapefile basin. It also checks how a
 * cumulative gage series is turned into hourly increments. hourOfRain is package-private and
 * static because BasinCompsTest reuses it, and the shapefile comes from
 * BasinCompsTest.writePolygonShapefile.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import hec.io.TimeSeriesContainer;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtbase.tin.util.IncrementalHyetograph;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HyetographSaverTest {

    private static final long HOUR = 3600000L;
    private static final long BEG = 1262304000000L; // 01Jan2010 0000 GMT

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** Hour 'hour' of rain on the plane z = factor (10 (lon + 97) + 20 (lat - 35)), in mm. */
    static ITINGrid hourOfRain(int hour, double factor, ICoordinateConversion cc) throws Exception {
        List<ITINPoint> points = new ArrayList<>();
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                double lon = -97.0 + 0.125 * col, lat = 35.0 + 0.125 * row;
                points.add(new TINPoint(lon, lat, factor * (10 * (lon + 97) + 20 * (lat - 35))));
            }
        }
        TINGrid grid = new TINGrid(points);
        grid.triangulate(false, cc);
        TINDataFileHeaderV1V2 header = new TINDataFileHeaderV1V2();
        header.setMetaDataVersion(2);
        header.setZUnits("MM");
        grid.setTINMetaData(header);
        grid.computeHullExtent(true, false);
        header.updateMetaDataFromGrid(grid);
        header.setImageBegTime(new Date(BEG + hour * HOUR));
        header.setImageEndTime(new Date(BEG + (hour + 1) * HOUR));
        return grid;
    }

    @Test
    public void tabularHyetographsGiveEachHoursBasinAverage() throws Exception {
        // The same kilometer conversion triangulates each hour and is given to the creator.
        ICoordinateConversion cc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Kilometers);
        File shp = new File(_tmp.getRoot(), "basins");
        BasinCompsTest.writePolygonShapefile(shp, new String[]{"NORTH"}, new double[][][]{
            {{-96.9, 35.25}, {-96.9, 35.4}, {-96.6, 35.4}, {-96.6, 35.25}, {-96.9, 35.25}}});
        List<IGeoData> polygons = Collections.singletonList(GeoDataFactory.getGeoDataProcessor(shp.getPath() + ".shp"));

        // as SaveTinAction joins them: the creator is fed one image per hour, the containers are
        // brought to the requested duration, then the saver writes the text file
        HyetographCreator creator = new HyetographCreator(null, polygons, "MM", true, null, cc);
        // Feeding factors 1 and 2 makes the second hour's basin average exactly twice the first.
        creator.runWithTin(hourOfRain(0, 1, cc));
        creator.runWithTin(hourOfRain(1, 2, cc));
        creator.getHyetographContainer(0).convertTreeSetToSpecifiedDuration(HOUR);
        File out = new File(_tmp.getRoot(), "hyetographs.txt");
        new HyetographSaver(creator, null, out.getPath(), false, null, BasinComps.OUTPUTFORMAT.tabular,
                UnitConversion.UNITFAMILY.metric, HOUR, false).run();

        List<String> durations = new ArrayList<>();
        List<Double> depths = new ArrayList<>();
        for (String line : Files.readAllLines(out.toPath())) {
            // substring(11) drops the ten-character ";Duration:" tag and the space after it.
            if (line.startsWith(";Duration:")) {
                durations.add(line.substring(11));
            } else if (line.startsWith("NORTH")) {
                // The second whitespace-separated field of a NORTH row is that hour's depth.
                depths.add(Double.parseDouble(line.trim().split("\\s+")[1]));
            }
        }
        // the basin's average is the plane's value at its centre, 2.5 + 6.5 mm in the first hour
        assertEquals(2, depths.size());
        assertEquals(9.0, depths.get(0), 0.02);
        // The second hour doubles the plane, so 2 × 9 = 18 mm.
        assertEquals(18.0, depths.get(1), 0.02);
        // One Duration line is expected for each of the two hours.
        assertEquals(2, durations.size());
    }

    @Test
    public void massCurveGageGivesItsHourlyIncrements() {
        int t0 = (int) (BEG / 60000L) + 36817920; // 01Jan2010 0000 GMT in minutes since 31Dec1899
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.location = "G1";
        tsc.times = new int[]{t0, t0 + 60, t0 + 120, t0 + 180};
        tsc.values = new double[]{0, 1, 3, 6};
        // INST-CUM readings 0, 1, 3, 6 form a mass curve, so the increments are differences of
        // successive readings: 1, 2 and 3.
        tsc.type = "INST-CUM";
        DssDataObject gage = new DssDataObject("gages.dss", "/BASIN/G1/PRECIP-CUM//1HOUR/OBS/");
        Map<DssDataObject, TimeSeriesContainer> raw = new HashMap<>();
        raw.put(gage, tsc);
        Map<DssDataObject, IncrementalHyetograph> incr = new HashMap<>();
        HyetographAdjustmentHelper.convertToIncremental(null, 1.0, raw, Collections.singletonMap(gage, TimeZone.getTimeZone("GMT")),
                incr, Logger.getLogger(HyetographSaverTest.class.getName()), null);
        List<Double> values = new ArrayList<>(incr.get(gage)._values.values());
        // The first reading has no earlier one, so its increment is NaN. List equality uses
        // Double.equals, which treats NaN as equal to NaN, so the whole list can be compared.
        assertEquals(Arrays.asList(Double.NaN, 1.0, 2.0, 3.0), values);
    }
}
