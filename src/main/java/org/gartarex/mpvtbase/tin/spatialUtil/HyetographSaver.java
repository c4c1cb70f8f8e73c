/*
 * Reads hyetograph containers from a HyetographCreator by index, starting at 0 and stopping at the
 * first null, and writes them to a DSS file, a text file, a screen writer, or several of these.
 * run() writes DSS output first when a DSS path is set. It then writes text output when a text
 * file or screen writer is set, and the configured output format picks the routine. The DSS and
 * csv routines build one time series per container and send a status event to the listeners for
 * each one; a listener that cancels sets the shared cancel flag, and the routine stops. Every
 * routine takes each container's step length from getDuration.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import hec.data.Units;
import hec.dataTable.HecDataTableFrame;
import hec.heclib.dss.HecDss;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.script.TableExportOptions;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IHyetographContainer;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.util.CancellableEvent;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.IOHelper;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 *
 * @description This class serves as the consumer in a producer-consumer pair.
 * The producer is the HyetographCreator object and the consumer is this class,
 * which saves the hyetograph data to DSS and/or text output.
 */
public class HyetographSaver implements ITaskCancel, Runnable {

	/**
	 * Used as the event name and as the first line of the progress message that the status events
	 * carry.
	 */
	private final static String PROCESSINGCURVE = "Processing curve";

	/**
	 * Listeners are notified in the order they were added.
	 */
	private final ArrayList<IStatusChangeListener> _statusListeners = new ArrayList<>();
	/**
	 * Set through cancelTask, and also by getTimeSeriesContainer when a listener cancels a status
	 * event.
	 */
	private boolean _cancelTask = false;
	private final List<String> _errors = new ArrayList<>();
	private final HyetographCreator _hyetographCreator;

	/**
	 * A null DSS path skips DSS output; a null text path together with a null screen writer skips
	 * all text output.
	 */
	String _dssFile, _textFile;
	boolean _appendTextFile;
	PrintWriter _screenWriter;
	BasinComps.OUTPUTFORMAT _textOutputFormat;
	UnitConversion.UNITFAMILY _unitFamily;
	/**
	 * Step length in milliseconds, used when metadata is turned off or gives no positive duration.
	 */
	long _defaultDurationMs;
	boolean _useShapefileMetadataForDuration;

	public HyetographSaver(HyetographCreator hyetographCreator, String dssFile, String textFile, boolean appendTextFile, PrintWriter screenWriter, BasinComps.OUTPUTFORMAT textOutputFormat, UnitConversion.UNITFAMILY unitFamily, long defaultDurationMs, boolean useShapefileMetadataForDuration){
		_hyetographCreator = hyetographCreator;
		_dssFile = dssFile;
		_textFile = textFile;
		_appendTextFile = appendTextFile;
		_textOutputFormat = textOutputFormat;
		_unitFamily = unitFamily;
		_screenWriter = screenWriter;
		_defaultDurationMs = defaultDurationMs;
		_useShapefileMetadataForDuration = useShapefileMetadataForDuration;
	}

	@Override
	public void cancelTask(boolean cancelTask) {
		_cancelTask = cancelTask;
	}

	@Override
	public boolean isTaskCancelled() {
		return _cancelTask;
	}

	public List<String> getErrors(){
		return _errors;
	}

	@Override
	public void run(){

		if(_dssFile != null){
			processHyetographsToDssFile();
	}

	if(_textFile != null || _screenWriter != null){
		PrintWriter localWriter = null;
		try {
			if(_textFile != null){
				// Only this file writer is closed in the finally block; the screen writer passed
				// in is left open.
				localWriter = IOHelper.getPrintWriter(_textFile, _appendTextFile);
			}

			// A null format makes this switch throw a NullPointerException, which the catch below
			// logs.
			switch(_textOutputFormat){
				case tabular:
					processHyetographsToTextFile_tabular(localWriter, _screenWriter);
					break;
				case shef:
					processHyetographsToTextFile_shef(localWriter, _screenWriter);
					break;
				case legacy_forecast:
					processHyetographsToTextFile_legacy_forecast(localWriter, _screenWriter);
					break;
				case csv:
					processHyetographsToTextFile_csv(localWriter, _screenWriter);
					break;
			}
		} catch (Exception ex) {
			Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Could not write hyetograph data.", ex);
		} finally {
			if(localWriter != null){ localWriter.close(); }
		}
	}
}

	public void addStatusEventListener(IStatusChangeListener newListener){
		// Removing the listener first means a second registration of the same listener does not
		// make it get each event twice.
		removeStatusEventListener(newListener);
		_statusListeners.add(newListener);

	}

	public void removeStatusEventListener(IStatusChangeListener newListener){
		_statusListeners.remove(newListener);
	}

	/**
	 * Returns true as soon as one listener cancels the event, and the listeners after it are not
	 * called.
	 */
	private boolean sendStatusEvent(CancellableEvent event){
		for(IStatusChangeListener listener : _statusListeners){
			listener.StatusChanged(event);
			if(event.isCancelled()){ return true;}
		}
		return false;
	}

	private void processHyetographsToDssFile(){
		Logger logger = Logger.getLogger(getClass().getName());
		logger.log(Level.FINEST, "Start of processHyetographsToDssFile()");

		int hyetIdx = 0;
		// Post-increment fetches container 0 and leaves hyetIdx at 1, so setCurrentIndex reports a
		// 1-based position: the first curve reports 1 of getHyetographCount().
		IHyetographContainer hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);
		TinComputationEvent statusEvent = new TinComputationEvent (this);
		statusEvent.setEventName(PROCESSINGCURVE);
		statusEvent.setMaxIndex(_hyetographCreator.getHyetographCount());
		statusEvent.setProgressMessageToDisplay(PROCESSINGCURVE + "\r\n");

		
HecDss dssFile = null;
try{
	logger.log(Level.FINE, "Opening DSS file to wrtie hyetographs: " + _dssFile);
	
	// A failure to create the parent folders is ignored here, and open() then meets the missing
	// folder itself.
	try {
		(new File(_dssFile)).getCanonicalFile().getParentFile().mkdirs();
	} catch (Exception ee){}

	dssFile = HecDss.open(_dssFile, false);

	while(hyetographContainer != null){
		statusEvent.setCurrentIndex(hyetIdx);

		logger.log(Level.FINEST, "Calling getTimeSeriesContainer");
		TimeSeriesContainer tsc = getTimeSeriesContainer(hyetographContainer, statusEvent);
		logger.log(Level.FINEST, "Return from calling getTimeSeriesContainer");
		// A null result means a listener cancelled. The return still runs the finally block, which
		// closes the DSS file.
		if(tsc == null){
			return;
		}

		if(_cancelTask){ return; }

			logger.log(Level.FINEST, "Saving DSS record for " + tsc.fullName);
		dssFile.getDataManager().writeData(tsc, 4, 0);
			logger.log(Level.FINE, ("DSS record saved for " + tsc.fullName));

	hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);
	}
} catch ( Exception exception ) {
	logger.log(Level.SEVERE, "Could not write hyetograph data to dss.", exception);
} finally {
    if (dssFile != null){ 
		logger.log(Level.FINE, "Closing DSS file " + _dssFile);
		dssFile.done(); }
	logger.log(Level.FINE, ("Return from processHyetographsToDssFile()"));
}
}

private TimeSeriesContainer getTimeSeriesContainer(IHyetographContainer hyetographContainer, TinComputationEvent statusEvent) throws Exception {
	// All time values below (start date, end date, curve sampling and record interval) share this
	// one step length.
	long durationMs = getDuration(hyetographContainer);

	String[] pathParts = hyetographContainer.getDssPath(false, durationMs);

	Date dbeg = hyetographContainer.getCurveStartDate(durationMs, 0, true);
	Date dend = hyetographContainer.getCurveEndDate(dbeg, durationMs);

	double[] curve = hyetographContainer.getCurve(dbeg, dend, durationMs, true, -Float.MAX_VALUE);

	TimeSeriesContainer tsc = new TimeSeriesContainer();

	// builds a general DSS pathname from the path parts
	tsc.fullName = DssDataObject.makePath(pathParts);

	// Each pathname is appended to the earlier text, so the message grows into a list of every
	// path handled so far.
	String progressLine = tsc.fullName + "\r\n";
	
	statusEvent.setProgressMessageToDisplay(statusEvent.getProgressMessageToDisplay() +  progressLine);
	// The flag is set before returning null so that both the DSS and csv loops stop at their null
	// check.
	if(sendStatusEvent(statusEvent)){ _cancelTask = true; 
		return null;}


	
	tsc.watershed = pathParts[0];
	tsc.location = pathParts[1];
	tsc.parameter = pathParts[2];
	// Integer division truncates: an hour, 3,600,000 ms, gives 60, and a step under one minute
	// gives 0.
	tsc.interval = (int) (durationMs / 60000); //minutes
	tsc.version = pathParts[5];
	tsc.units = Units.getBestMatch(hyetographContainer.getZUnits().name().toUpperCase());
	tsc.type = "PER-CUM";
	tsc.values = curve;
	// One time slot is made for each curve value; the loop below fills them in.
	tsc.times = new int[curve.length];
	tsc.quality = null;
	tsc.numberValues = curve.length;

	Calendar gc = new GregorianCalendar();

	Date d1 = new Date();

	// This date is January 4 of year 100, and any start date earlier than it is rejected before
	// times are built.
	Calendar testCalendar = new GregorianCalendar(100, 0, 4);
	if(dbeg.before(testCalendar.getTime())){
		throw new IllegalArgumentException("Error. The timespan of data stored in DSS cannot start before approx "
				+ testCalendar.getTime().toString() + ". The data given starts at " + dbeg.toString());
	}
	
	for(int i = 0 ; i < tsc.times.length; i++){
		// Step i begins at dbeg + i * durationMs; the product is long because durationMs is long.
		// For hourly steps, i = 2 gives dbeg + 7,200,000 ms.
		d1.setTime(dbeg.getTime() + (i * durationMs));
		gc.setTime(d1);
		// HecTime turns each calendar time into the integer that is stored in the times array.
		tsc.times[i] = new HecTime(gc).value();
	}

	return tsc;
}

private long getDuration(IHyetographContainer hyetographContainer) throws Exception{
	// The geo processor is looked up even when metadata is turned off, so a failure here still
	// throws to the caller.
	IGeoData geoDataProcessor = GeoDataFactory.getGeoDataProcessor(hyetographContainer.getMapIdentifier().toString());
	long durationMs = -1;
	if(_useShapefileMetadataForDuration){
		durationMs = geoDataProcessor.getDurationFromMetaData(hyetographContainer.getPolygonMetaData());
	}
	// Zero or a negative value from metadata falls back to the default: metadata giving 0 with a
	// default of 3,600,000 returns 3,600,000.
	if(durationMs <= 0){
		durationMs = _defaultDurationMs;
	}
	return durationMs;
}

private void processHyetographsToTextFile_tabular(PrintWriter diskwriter, PrintWriter screenwriter){
	TinComputationEvent statusEvent = new TinComputationEvent (this);
	statusEvent.setEventName(PROCESSINGCURVE);
	statusEvent.setMaxIndex(_hyetographCreator.getHyetographCount());
	statusEvent.setProgressMessageToDisplay(PROCESSINGCURVE + "\r\n");

	// Container 0 alone sets the step length and date range. If it is null, the calls below throw,
	// and the catch logs the error.
	IHyetographContainer hyetographContainer = _hyetographCreator.getHyetographContainer(0);
	try{

		//assume all hyetographContainers have the same start & end date.
		long durationMs = getDuration(hyetographContainer);

		Date dbeg = hyetographContainer.getCurveStartDate(durationMs, 0, false);
		Date dend = hyetographContainer.getCurveEndDate(dbeg, durationMs);
		Date d1 = new Date();
		Date d2 = new Date();
		List<PolygonTinOverlapContainer> ptocList = new ArrayList<>();
		BasinComps basinComps = new BasinComps();

		// One pass runs for each step from dbeg up to but not including dend. A 6-hour span in
		// 1-hour steps gives 6 passes, and each pass writes one summary covering every polygon.
		for(long currentDur = dbeg.getTime(); currentDur < dend.getTime(); currentDur += durationMs){
			int hyetIdx = 0;
			// The index is reset on each pass so that the scan over all containers starts again at
			// container 0.
			hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);
			d1.setTime(currentDur);
			d2.setTime(currentDur + durationMs);
			// The list is reused across passes, so it is cleared before each step's containers are
			// added.
			ptocList.clear();

			while(hyetographContainer != null){
				// The curve holds both ends of the step, so curve[1] is the amount that fell
				// during it. That amount is already spread over the whole polygon, so the
				// polygon's area stands as the intersected area.
				double[] curve = hyetographContainer.getCurve(d1, d2, durationMs, true, Double.NaN);
				PolygonTinOverlapContainer ptoc = new PolygonTinOverlapContainer(hyetographContainer);
				ptoc.getTinPolyUnionGeometryData().setAvgZ(curve[1]);
				ptoc.getTinPolyUnionGeometryData().setArea(ptoc.getRawPolygonGeometryData().getArea());
				ptoc.setStartDate(d1);
				ptoc.setEndDate(d2);
				ptocList.add(ptoc);
				hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);
			}

			// The same list goes to both writers, so file and screen get identical tables.
			if(diskwriter != null){ basinComps.summarizeData(diskwriter, _unitFamily, BasinComps.OUTPUTFORMAT.tabular, ptocList); } // write to file
			if(screenwriter != null){ basinComps.summarizeData(screenwriter, _unitFamily, BasinComps.OUTPUTFORMAT.tabular, ptocList);	} //write to screen

		}//end curve processing
	} catch ( Exception exception ) {
		Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Could not write hyetograph data.", exception);
	}
}

private void processHyetographsToTextFile_shef(PrintWriter diskwriter, PrintWriter screenwriter){
	throw new UnsupportedOperationException("Not yet implemented");
}

private void processHyetographsToTextFile_legacy_forecast(PrintWriter diskwriter, PrintWriter screenwriter){
	TinComputationEvent statusEvent = new TinComputationEvent (this);
	statusEvent.setEventName(PROCESSINGCURVE);
	statusEvent.setMaxIndex(_hyetographCreator.getHyetographCount());
	statusEvent.setProgressMessageToDisplay(PROCESSINGCURVE + "\r\n");

	int hyetIdx = 0;
	IHyetographContainer hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);

	try{
		List<PolygonTinOverlapContainer> ptocList = new ArrayList<>();
		BasinComps basinComps = new BasinComps();

		// Unlike the tabular routine, this one writes one summary per container, with one row per
		// curve value.
		while(hyetographContainer != null){
			ptocList.clear();
			// Each container gets its own step length, so containers may differ in both step and
			// span.
			long durationMs = getDuration(hyetographContainer);

			Date dbeg = hyetographContainer.getCurveStartDate(durationMs, 0, true);
			Date dend = hyetographContainer.getCurveEndDate(dbeg, durationMs);
			double[] curve = hyetographContainer.getCurve(dbeg, dend, durationMs, true, Double.NaN);

			for(int i = 0; i < curve.length; i++){
				PolygonTinOverlapContainer ptoc = new PolygonTinOverlapContainer(hyetographContainer);
				ptoc.getTinPolyUnionGeometryData().setAvgZ(curve[i]);
				// Row i covers dbeg + i * durationMs up to the next step; row 0 runs from dbeg to
				// dbeg + durationMs.
				ptoc.setStartDate(new Date(dbeg.getTime() + (i * durationMs)));
				ptoc.setEndDate(new Date(dbeg.getTime() + ((i + 1 ) * durationMs)));
				ptocList.add(ptoc);
			}

			if(diskwriter != null){ basinComps.summarizeData(diskwriter, _unitFamily, BasinComps.OUTPUTFORMAT.legacy_forecast, ptocList); } // write to file
			if(screenwriter != null){ basinComps.summarizeData(screenwriter, _unitFamily, BasinComps.OUTPUTFORMAT.legacy_forecast, ptocList); } //write to screen

			hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);
		}//end curve processing
	} catch ( Exception exception ) {
		Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Could not write hyetograph data.", exception);
	}
}

private void processHyetographsToTextFile_csv(PrintWriter diskwriter, PrintWriter screenwriter){
	TinComputationEvent statusEvent = new TinComputationEvent (this);
	statusEvent.setEventName(PROCESSINGCURVE);
	statusEvent.setMaxIndex(_hyetographCreator.getHyetographCount());
	statusEvent.setProgressMessageToDisplay(PROCESSINGCURVE + "\r\n");

	int hyetIdx = 0;
	IHyetographContainer hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);
	// The table frame gathers every series as columns; the finally block disposes of it even after
	// a cancel return.
	HecDataTableFrame hdtf = new HecDataTableFrame(null);
	try {
		while(hyetographContainer != null){
			statusEvent.setCurrentIndex(hyetIdx);

			TimeSeriesContainer tsc = getTimeSeriesContainer(hyetographContainer, statusEvent);
			if(tsc == null) {
				return; }

				// hyetIdx is already 1 for the first container, so setData starts the table and
				// later containers are added with addData.
				if(hyetIdx == 1) {
					hdtf.setData(tsc); 
				} else { 
					hdtf.addData(tsc); 
				}

				hyetographContainer = _hyetographCreator.getHyetographContainer(hyetIdx++);
			}

			// With no containers, hyetIdx stays at 1 and nothing is written; one processed
			// container leaves it at 2.
			if(hyetIdx > 1){ //if hyetIdx is greater than 1, then we processed some curves

				TableExportOptions teo = new TableExportOptions();
				teo.delimiter = ',';
				teo.quotedStrings = true;
				teo.gridLines = false;
				// The file export runs first with the comma, quoted settings; the options are then
				// changed in place for the screen.
				if(diskwriter != null){ hdtf.export(IOHelper.getBufferedWriter(diskwriter, _appendTextFile), teo); }

				if(_screenWriter != null){
					// Screen output uses space-separated, unquoted, fixed-width columns to make
					// the table easier to read.
					teo.delimiter = ' ';
					teo.quotedStrings = false;
					teo.fixedWidthCols = true;
					hdtf.export(IOHelper.getBufferedWriter(screenwriter, _appendTextFile), teo);
				}


			}
		} catch ( Exception exception ) {
			Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Could not write hyetograph data to csv file.", exception);
		} finally {
			// Runs whether the loop completes, returns early on cancel, or fails.
			hdtf.dispose();
		}
	}
}
