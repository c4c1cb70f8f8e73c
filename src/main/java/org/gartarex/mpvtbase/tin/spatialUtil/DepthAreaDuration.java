/*
 * Computes depth-area-duration results from a time-ordered set of TIN images. For each requested
 * duration, longest first, it slides a window across the images, aggregates each window into one
 * grid, measures the area exceeding each depth, and keeps the window with the greatest total mass.
 * The constructor collects headers into a map keyed by image begin time and normalises the
 * duration list. compute sets up the private logger, validates, and then takes either the single
 * discrete-image path or the list-of-TINs path. When shorter durations are nested, each shorter
 * search is confined to the best window found for the previous, longer duration. Afterwards,
 * convertResultsToAreaMajor can invert the curves, and tabulateResults logs a table and can write
 * its rows to DSS as paired data.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import hec.heclib.dss.HecDss;
import hec.io.PairedDataContainer;

import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonUtil;
import org.gartarex.mpvtutil.interfaces.IDiscreteImageProvider;
import org.gartarex.mpvtutil.interfaces.IDiscreteMetaDataProvider;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.util.CancellableEvent;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.PrivateLogfileFormatter;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * A task that outside code can stop: cancelTask sets a flag that the window loops poll, and any
 * status listener can also stop the run by marking the event it receives as cancelled. run()
 * stores its errors and results in fields, which the getters then expose.
 */
public class DepthAreaDuration implements ITaskCancel {

    /**
     * What is being compared at each row in the table.
     */
    public enum DepthAreaDurationOrder {
        /**
         * requestedOrder in tabulateResults is read by position: entry 0 picks the row axis, entry
         * 1 the column axis and entry 2 the table contents, and the units array is read with the
         * same indexes.
         */
        Duration,
        Depth,
        Area
    };
    /**
     * The events to display for typical use during processing
     */
    public final static String VALIDATINGINPUTDATA = "ValidatingInputData";
    /**
     * Event name set at the start of each duration's search; the progress message then gains one
     * "." for every window examined.
     */
    public final static String PROCESINGTINSFORDURATION = "ProcesingtinsForDuration";

    /**
     * Stays null until configurePrivateLogger runs. deconfigurePrivateLogger sets it back to null,
     * so the next configure call attaches fresh handlers.
     */
    private Logger _privateLogger = null;

    /**
     * The list of depths to process
     */
    private final List<Double> _depths;
    /**
     * The list if durations to process. This is a shallow copy. Changing the
     * duration will change the values in the parent reference, which is
     * probably not desired.
     */
    private List<Long> _durationsInMs;
    /**
     * For any duration less than the total time comparison during processing,
     * skip computations for times not within the outer range of a longer
     * duration.
     */
    private final boolean _shorterDurationsInLongOnes;
    /**
     * The list of the TIN headers used for all durations. Depending on the
     * duration, only a subset may be used.
     */
    private final TreeMap<Date, AddTin.TinHeaderContainer> _tinHeaders = new TreeMap<>();
    /**
     * A flag signaling that the TINS were already validated. If true,
     * validation in 'compute' is not performed.
     */
    private boolean _dataValidated = false;
    /**
     * The coordinate converter to use with this process
     */
    private ICoordinateConversion _cc;
    /**
     * The program will treat warnings as errors and abort if this is true.
     */
    private final boolean _treatWarningsAsErrors;
    /**
     * List of listeners to receive messages on
     */
    private final List<IStatusChangeListener> _statusListeners = new ArrayList<>();
    /**
     * Error messages from running the internal process asynchronously.
     */
    private final List<ErrorMessage> _errorsFromAsyncRun = new ArrayList<>();
    /**
     * Depth-area-duration results from running the internal process
     * asynchronously.
     */
    private List<DepthAreaResults> _resultsFromAsyncRun = null;
    /**
     * Flag that will be checked to abort asynchronous processes.
     */
    private boolean _cancelAsyncRun = false;
    /**
     * Whether to print logging information to a file
     */
    private boolean _useLogFile;
    /**
     * Log file location if there is to be logging.
     */
    private String _logFile;
    /**
     * Whether to print logging information to terminal
     */
    private boolean _outputToScreen;
    /**
     * Used for common operations to ensure constant aggregation code
     */
    private AddTin _addTinUtility = null;
    /**
     * If we are processing a single TIN file, store it here instead of letting
     * add tin process it and throw a new instance away.
     */
    private IDiscreteImageProvider _singleImageToProcessAsDiscreteImage = null;

    /**
     * Builds the header map and derives the durations. With null or empty durations it uses every
     * multiple of the shortest image span up to the total span. For example, hourly images from
     * 00:00 to 06:00 give 1h through 6h. A given list is changed in place, so the caller's list
     * sees the rounding, removals, appended total and descending sort. The depths list is also
     * sorted in place.
     */
    public DepthAreaDuration(Object[] tinObjects, List<Double> depths, List<Long> durationsInMs, boolean adjustDurationsToValidIntervals, boolean shorterDurationsInLongOnes, ICoordinateConversion coordConverter, boolean treatErrorsAsWarnings, boolean useLogFile, String logFile, boolean outputToScreen) throws Exception {
        super();
        this._depths = depths;
        this._durationsInMs = durationsInMs;
        this._shorterDurationsInLongOnes = shorterDurationsInLongOnes;
        this._treatWarningsAsErrors = treatErrorsAsWarnings;
        this._useLogFile = useLogFile;
        this._logFile = logFile;
        this._outputToScreen = outputToScreen;

        // We must start by gathering info on the TINS. This could be links to HecDss
        // or could come from another in-memory source based on the type. We use a treemap
        // to ensure any overlap creates an error
        // This has the benefit of creating a sorted list of image references
        if ((tinObjects.length == 1) && (tinObjects[0] instanceof IDiscreteImageProvider)) {
            // A lone discrete-image provider keeps its own instance, so compute can later ask it
            // for aggregated sub-images. Its header is built from the provider's metadata rather
            // than through AddTin.gatherHeaders.
            this._singleImageToProcessAsDiscreteImage = (IDiscreteImageProvider) tinObjects[0];
            AddTin.TinHeaderContainer thc = new AddTin.TinHeaderContainer(_singleImageToProcessAsDiscreteImage.getTINMetaData().getStorageObject(), _singleImageToProcessAsDiscreteImage.getTINMetaData());
            this._tinHeaders.put(thc._header.getImageBegTime(), thc);
        } else {
            // Every header is keyed by its begin time. A second header with the same begin time
            // stops construction with an exception that names both storage objects.
            List<AddTin.TinHeaderContainer> tinHeaders = AddTin.gatherHeaders(tinObjects, false);
            for (AddTin.TinHeaderContainer thc : tinHeaders) {
                if (this._tinHeaders.containsKey(thc._header.getImageBegTime())) {
                    throw new Exception("Two TIN files cannot have the same start time '" + thc._header.getStorageObject().toString() + "' and '"
                            + this._tinHeaders.get(thc._header.getImageBegTime())._header.getStorageObject().toString() + "'");
                } else {
                    this._tinHeaders.put(thc._header.getImageBegTime(), thc);
                }
            }
        }

        // find the smallest duration
        long durationMin = Long.MAX_VALUE;
        // The total span runs from the begin of the earliest-starting header to the end of the
        // latest-starting one. For example, 00:00 to 06:00 gives 21,600,000 ms.
        long durationTotal = this._tinHeaders.lastEntry().getValue()._header.getImageEndTime().getTime()
                - this._tinHeaders.firstEntry().getValue()._header.getImageBegTime().getTime();
        // The smallest duration is the shortest single-image span. A header with several discrete
        // images contributes each image's span, and any other header contributes its whole span.
        for (Map.Entry<Date, AddTin.TinHeaderContainer> h : this._tinHeaders.entrySet()) {
            if ((h.getValue()._header instanceof IDiscreteMetaDataProvider)
                    && (((IDiscreteMetaDataProvider) h.getValue()._header).getDiscreteImageCount() > 1)) {
                IDiscreteMetaDataProvider thcDiscrete = (IDiscreteMetaDataProvider) h.getValue()._header;
                for (int i = 0; i < thcDiscrete.getDiscreteImageCount(); i++) {
                    long durationTest = thcDiscrete.getEndTimeOfImage(i).getTime() - thcDiscrete.getStartTimeOfImage(i).getTime();
                    if (durationTest < durationMin) {
                        durationMin = durationTest;
                    }
                }
            } else {
                long durationTest = h.getValue()._header.getImageEndTime().getTime()
                        - h.getValue()._header.getImageBegTime().getTime();
                if (durationTest < durationMin) {
                    durationMin = durationTest;
                }
            }
        }
        if ((this._durationsInMs == null) || (this._durationsInMs.isEmpty())) {
            this._durationsInMs = new ArrayList<>();
            // Each generated duration is a multiple of durationMin. For example, with durationMin
            // = 1h and a total of 6h, the list becomes 1h, 2h, … 6h.
            for (long duration = durationMin; duration <= durationTotal; duration += durationMin) {
                this._durationsInMs.add(duration);
            }
        } else {
            // remove errors and combine duplicates
            long totalImageDuration = this._tinHeaders.lastEntry().getValue()._header.getImageEndTime().getTime()
                    - this._tinHeaders.firstEntry().getValue()._header.getImageBegTime().getTime();
            for (int i = 0; i < this._durationsInMs.size(); i++) {
                long duration = this._durationsInMs.get(i);
                // Math.round rounds to the nearest multiple, so half-way values round up. For
                // example, 90 min with durationMin = 60 min gives 1.5, which rounds to 2.
                long durationRounded = Math.round(duration / (double) durationMin);
                if ((duration % durationMin) != 0) {
                    // Without adjustment, a duration that is not an exact multiple throws, and the
                    // message states it in its largest integral unit.
                    if (!adjustDurationsToValidIntervals) {
                        IDateTimeHelper.DURATIONCHOICES largestIntegralDuration = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(duration);
                        throw new Exception("The duration of " + (duration / largestIntegralDuration.getMilliseconds()) + " " + largestIntegralDuration.name() + " is not a multiple of the image intervals.");
                    } else {
                        this._durationsInMs.set(i, durationRounded * durationMin);
                    }
                }
                // if duration is repeat of previous, skip
                if (((i > 0) && ((durationRounded * durationMin) == this._durationsInMs.get(i - 1)))
                        || (durationRounded == 0)
                        || ((durationRounded * durationMin) > totalImageDuration)) {
                    this._durationsInMs.remove(i);
                    // The index steps back because remove shifts the next element into slot i.
                    i--;
                }
            }
            // The total span is always the longest duration, so the first search covers every
            // image and gives the nested searches an outer envelope. For example, [2h] with a 6h
            // total becomes [2h, 6h] before sorting.
            if (this._durationsInMs.isEmpty() || (this._durationsInMs.get(this._durationsInMs.size() - 1) < totalImageDuration)) {
                this._durationsInMs.add(totalImageDuration);
            }
        }

        // sort these in case they are out of order
        Collections.sort(this._depths);
        // Both lists are the caller's own objects, so these sorts reorder them for the caller too.
        Collections.sort(this._durationsInMs); // order them to the expected output; weakest precipitation shortest duration
        Collections.reverse(this._durationsInMs); // consider duration from longest (total duration found in TIN set) to shortest. This allows for short-duration results to be constrained within time envelopes of longer durations

        this._cc = coordConverter;
    }

    /**
     * Releases the log handlers when the instance is collected; closeLogFiles does the same on
     * demand.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        deconfigurePrivateLogger();
    }

    /**
     * Closes the log files. Not required until multiple runs are made on this
     * class. Will be reopened on another run if a logging level is specified
     * that writes to a file.
     */
    public void closeLogFiles() {
        // Because the logger field is reset to null, a later compute or tabulate call reopens the
        // log file, and FileHandler then starts writing that file again.
        deconfigurePrivateLogger();
    }

    /**
     * Calculates areas exceeding threshold and max duration of interest for
     * intervals within all input TIN images found.
     *
     * @param errors
     * @return
     * @throws Exception
     */
    public List<DepthAreaResults> compute(List<ErrorMessage> errors) throws Exception {
        // The logger is configured at level ALL on every run; if it was already configured, the
        // call leaves the existing handlers in place.
        try {
            this.configurePrivateLogger(_useLogFile, _logFile, Level.ALL, (_outputToScreen ? System.out : null));
        } catch (Exception e) {
            // A failure to open the log goes to the run's own error list, not the list passed in,
            // and compute returns null.
            getErrorsFromAsyncRun().add(new ErrorMessage(Level.SEVERE, "Cannot open file " + this._logFile));
            return null;
        }
        // Once cancelTask(true) has been called, every compute returns null at once until
        // cancelTask(false) clears the flag.
        if (this._cancelAsyncRun) {
            return null;
        }
        // be ready to send back events as computation progresses
        TinComputationEvent statusEvent = new TinComputationEvent(this);
        statusEvent.setEventName(VALIDATINGINPUTDATA);
        // The progress range allows one step per header for each duration. Each duration later
        // resets the index to the start of its own block: duration k starts at k × header count.
        statusEvent.setMaxIndex((this._durationsInMs.size() * this._tinHeaders.size()));
        statusEvent.setCurrentIndex(0);
        statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
        statusEvent.setProgressMessageToDisplay(VALIDATINGINPUTDATA);
        this._privateLogger.log(Level.INFO, VALIDATINGINPUTDATA);
        // A listener that marks the event cancelled aborts the run here, before validation.
        if (this.sendStatusEvent(statusEvent)) {
            this._privateLogger.log(Level.INFO, "Task Cancelled");
            return null;
        }
        // validate
        if (!this._dataValidated) {
            // validate is skipped if it was already called on this instance. Validation problems
            // are added to errors and make compute return null.
            boolean bRet = this.validate(errors, _treatWarningsAsErrors);
            if (!bRet) {
                return null;
            }
        }

        // a single TIN holding several discrete images is processed directly; otherwise process the list of TINs
        if ((this._singleImageToProcessAsDiscreteImage != null)
                && (this._singleImageToProcessAsDiscreteImage.getTINMetaData() instanceof IDiscreteMetaDataProvider)
                && (((IDiscreteMetaDataProvider) this._singleImageToProcessAsDiscreteImage.getTINMetaData()).getDiscreteImageCount() > 1)) {
            // This path is taken only when the single provider holds more than one discrete image;
            // a single-image provider goes through the list path with its one header.
            return computeForDiscreteImageProvider(errors, statusEvent);
        } else {
            return computeForImageList(errors, statusEvent);
        }
    }

    /**
     * Slides a window of each duration across the provider's images, one image interval per step.
     * For every window it asks the provider for an aggregated grid, measures the area at each
     * depth and keeps the window with the highest total mass. The bounds searched for the next
     * duration can shrink to the best window. Results come back ordered by ascending duration,
     * although durations are processed longest first.
     */
    private List<DepthAreaResults> computeForDiscreteImageProvider(List<ErrorMessage> errors, TinComputationEvent statusEvent) throws Exception {
        // A TreeMap keyed by duration, so values() yields results from shortest to longest
        // duration.
        TreeMap<Long, DepthAreaResults> resultsByDuration = new TreeMap<>(); // the duration will be key. All cells for best time for that duration
        ICoordinateConversion.UNITTRANSLATION unitTranslation = this._cc.getUnitTranslation();
        UnitConversion.UNITFAMILY unitFamily = null;
        if ((this._cc.getUnitTranslation() == ICoordinateConversion.UNITTRANSLATION.Feet)
                || (this._cc.getUnitTranslation() == ICoordinateConversion.UNITTRANSLATION.Inches)
                || (unitTranslation == ICoordinateConversion.UNITTRANSLATION.Miles)
                || (unitTranslation == ICoordinateConversion.UNITTRANSLATION.SurveyFeet)) {
            unitFamily = UnitConversion.UNITFAMILY.english;
            ICoordinateConversion.UNITTRANSLATION.Inches.toString();
        } else {
            unitFamily = UnitConversion.UNITFAMILY.metric;
            ICoordinateConversion.UNITTRANSLATION.Millimeters.toString();
        }
        if (!(this._singleImageToProcessAsDiscreteImage.getTINMetaData() instanceof IDiscreteMetaDataProvider)) {
            errors.add(new ErrorMessage(Level.SEVERE, "Error. TIN is not a proper IDiscreteMetaDataProvider"));
            return null;
        }
        IDiscreteMetaDataProvider metaData = (IDiscreteMetaDataProvider) this._singleImageToProcessAsDiscreteImage.getTINMetaData();
        // get image spacing
        long imageTimesInMs = metaData.getImageIntervalInMs();
        // The first search spans the whole provider; later durations may narrow it at the end of
        // each pass.
        Date totalIntervalSearchStart = metaData.getImageBegTime();
        Date totalIntervalSearchEnd = metaData.getImageEndTime();
        // The grid is handed back to getDiscreteImage on every call as its third argument, across
        // all windows and durations.
        ITINGrid workGrid = null;
        int durationCountForMessage = 0;
        for (long duration : this._durationsInMs) {
            IDateTimeHelper.DURATIONCHOICES durationForMessage = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(duration);
            statusEvent.setEventName(PROCESINGTINSFORDURATION);
            // The progress index is reset to this duration's block in the range set up by compute.
            statusEvent.setCurrentIndex(durationCountForMessage * this._tinHeaders.size());
            String msg = "Processing TINS for duration " + (duration / durationForMessage.getMilliseconds()) + " " + durationForMessage.toString();
            statusEvent.setProgressMessageToDisplay(msg);
            this._privateLogger.log(Level.INFO, msg);
            durationCountForMessage++;
            int[] imageIndexes;

            Date d1, d2;
            int[] bestImageIndexes = null;
            // Fresh Date copies are needed because the window is moved with setTime, which would
            // otherwise change the search bounds or the metadata's own dates.
            d1 = new Date(totalIntervalSearchStart.getTime());
            d2 = new Date(d1.getTime() + duration);
            // Windows continue while the window end is not after the search end. For example, with
            // a search from 00:00 to 06:00, hourly images and a 2h duration, the windows are
            // 00–02, 01–03, 02–04, 03–05 and 04–06; the next window would end at 07:00 and stops
            // the loop.
            while (!this._cancelAsyncRun && !d2.after(totalIntervalSearchEnd)) {
                // update status via event hooks
                statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
                statusEvent.setProgressMessageToDisplay(statusEvent.getProgressMessageToDisplay() + ".");
                if (this.sendStatusEvent(statusEvent)) {
                    this._privateLogger.log(Level.INFO, "Task Cancelled");
                    return null;
                }
                // any failure while processing this window ends the search for this duration
                try {
                    // imageIndexes[0] and imageIndexes[1] are the first and last image of the
                    // window; they are used as such when narrowing the search.
                    imageIndexes = metaData.getImageIndexes(d1, d2);
                    workGrid = this._singleImageToProcessAsDiscreteImage.getDiscreteImage(imageIndexes[0], imageIndexes[1], workGrid);
                    // The hull is computed before the Z range is read and before the area is
                    // measured.
                    workGrid.computeHullExtent(true, true);
                    // only use this if between upper and lower, inclusive
                    List<Double> depthWithBounds = new ArrayList<>();
                    // Requested depths outside the grid's Z range are skipped for this window,
                    // bounds included. For example, a range of 0.5..3.0 with depths [0, 1, 2, 4]
                    // keeps [1, 2].
                    for (int i = 0; i < this._depths.size(); i++) {
                        if ((workGrid.getZRange().getMin() <= this._depths.get(i)) && (this._depths.get(i) <= workGrid.getZRange().getMax())) {
                            depthWithBounds.add(this._depths.get(i));
                        }
                    }
                    // add any equalling the upper and lower that aren't already there. This ensures that, if a 0 was 
                    // entered as a user choice, these are sorted properly too.
                    double m = workGrid.getZRange().getMin();
                    // contains compares Double values exactly, so a bound already in the list is
                    // not added twice.
                    if (!depthWithBounds.contains(m)) {
                        depthWithBounds.add(m);
                    }
                    m -= 0.01d;
                    // The point just below the minimum is added only when it stays non-negative,
                    // so a minimum under 0.01 adds no point below it.
                    if ((m >= 0) && (!depthWithBounds.contains(m))) {
                        depthWithBounds.add(m);
                    }
                    m = workGrid.getZRange().getMax();
                    if (!depthWithBounds.contains(m)) {
                        depthWithBounds.add(m);
                    }
                    m += 0.01d;
                    if (!depthWithBounds.contains(m)) {
                        depthWithBounds.add(m);
                    }
                    // For example, a range of 0.5..3.0 with kept depths [1, 2] gives [0.49, 0.5,
                    // 1, 2, 3.0, 3.01].
                    Collections.sort(depthWithBounds);
                    this._privateLogger.log(Level.INFO, "Processing aggregated image from " + d1 + " to " + d2);
                    // Returns a map keyed by depth, which is stored as this window's depth-area
                    // curve.
                    TreeMap<Double, Double> measurements = PolygonUtil.getTinAreasExceedingMeasurements(workGrid, depthWithBounds, this._cc);
                    DepthAreaResults resultsNew = new DepthAreaResults(duration, d1, d2, measurements);
                    DepthAreaResults results = resultsByDuration.get(duration);
                    // The comparison is strict and windows advance in time order, so when masses
                    // tie the earliest window is kept.
                    if ((results == null) || (results.getTotalMass() < resultsNew.getTotalMass())) {
                        resultsByDuration.put(duration, resultsNew);
                        bestImageIndexes = imageIndexes;
                    }
                    // Both ends move by one image interval, so successive windows overlap and
                    // differ by one image.
                    d1.setTime(d1.getTime() + imageTimesInMs);
                    d2.setTime(d2.getTime() + imageTimesInMs);
                } catch (Exception exception) {
                    break;
                }
            }
            // A cancel noticed here breaks out with the results gathered so far, whereas a cancel
            // through a listener returns null.
            if (this._cancelAsyncRun) {
                this._privateLogger.log(Level.INFO, "Task Cancelled");
                break;
            }
            // When nesting is on, the next shorter duration searches only from the start of the
            // best window's first image to the end of its last image. For example, if the best 2h
            // window was 03:00–05:00, the 1h search covers only 03–04 and 04–05. If no window
            // succeeded, the bounds stay unchanged.
            if ((this._shorterDurationsInLongOnes) && (bestImageIndexes != null)) {
                totalIntervalSearchStart = metaData.getStartTimeOfImage(bestImageIndexes[0]);
                totalIntervalSearchEnd = metaData.getEndTimeOfImage(bestImageIndexes[1]);
            }
        }
        return new ArrayList<>(resultsByDuration.values());
    }

    /**
     * Process a set of TINs without using discrete image information. First
     * choice is the discrete image information. second choice is this. or it is
     * possible that this will be used if both TIN files (the full TIN and
     * discrete TIN) are supplied.
     *
     * @param errors
     * @param statusEvent
     * @return
     * @throws Exception
     */
    private List<DepthAreaResults> computeForImageList(List<ErrorMessage> errors, TinComputationEvent statusEvent) throws Exception {
        // set up a temp grid for use for all processing
        if (this._addTinUtility == null) {
            // Created once and reused on later runs; cancelTask forwards to it only after it
            // exists.
            this._addTinUtility = new AddTin();
        }
        // Keyed by duration, so the returned list is ordered from shortest to longest duration.
        TreeMap<Long, DepthAreaResults> resultsByDuration = new TreeMap<>(); // the duration will be key. All cells for best time for that duration
        // Copy the tree map so we can 'pull stuff out' as we consider longer and
        // longer intervals
        TreeMap<Date, AddTin.TinHeaderContainer> tinMap = new TreeMap<>(this._tinHeaders);
        // Holds the begin-time keys that bound the next duration's search. It starts as the full
        // set and, when nesting is on, is updated to the best window.
        DateRange bestDateRangeKeys = new DateRange(this._tinHeaders.firstKey(), this._tinHeaders.lastKey());
        // currentTins is the window under test. currentTinsAggregated and tinGrid are passed to
        // every aggregation call and are kept across windows and durations.
        List<Map.Entry<Date, AddTin.TinHeaderContainer>> currentTins = new ArrayList<>();
        TreeMap<Date, AddTin.TinHeaderContainer> currentTinsAggregated = new TreeMap<>();
        StringBuilder sb = new StringBuilder();
        ITINGrid tinGrid = null;
        int durationCountForMessage = 0;
        for (long duration : this._durationsInMs) {
            IDateTimeHelper.DURATIONCHOICES durationForMessage = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(duration);
            statusEvent.setEventName(PROCESINGTINSFORDURATION);
            statusEvent.setCurrentIndex(durationCountForMessage * this._tinHeaders.size());
            String msg = "Processing TINS for duration " + (duration / durationForMessage.getMilliseconds()) + " " + durationForMessage.toString();
            statusEvent.setProgressMessageToDisplay(msg);
            this._privateLogger.log(Level.INFO, msg);
            durationCountForMessage++;
            boolean foundValidDuration = false;
            // Each pass builds a window from the first remaining TIN, tests whether its span
            // equals the duration, and then drops the first TIN. It ends when no TINs remain, when
            // a window reaching the last TIN fails to match, or when the run is cancelled.
            while (!this._cancelAsyncRun) {
                // update status via event hooks
                statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
                statusEvent.setProgressMessageToDisplay(statusEvent.getProgressMessageToDisplay() + ".");
                if (this.sendStatusEvent(statusEvent)) {
                    this._privateLogger.log(Level.INFO, "Task Cancelled");
                    return null;
                }
                currentTins.clear();
                // find the first pair that is duration or greater than the span.
                Map.Entry<Date, AddTin.TinHeaderContainer> prevTin = null;
                // Consecutive TINs are taken while the span from the first begin to the current
                // end is at most the duration. For example, with hourly TINs from 00:00 and a 2h
                // duration, 00–01 and 01–02 are taken, and 02–03 would make 3h, so the loop stops.
                for (Map.Entry<Date, AddTin.TinHeaderContainer> curTin : tinMap.entrySet()) {
                    if (prevTin == null) {
                        prevTin = curTin;
                        currentTins.add(curTin);
                        continue;
                    }
                    if ((curTin.getValue()._header.getImageEndTime().getTime() - currentTins.get(0).getValue()._header.getImageBegTime().getTime()) > duration) {
                        break;
                    }
                    currentTins.add(curTin);
                }
                // The window matches only when its span equals the duration exactly, not when it
                // is merely shorter.
                long imageDuration
                        = currentTins.get(currentTins.size() - 1).getValue()._header.getImageEndTime().getTime()
                        - currentTins.get(0).getValue()._header.getImageBegTime().getTime();
                // A mismatch that already reaches the last remaining TIN means no later window can
                // match, so this duration ends. Otherwise the first TIN is dropped and the search
                // retries. For example, with 2h requested, a leading 3h TIN alone gives 3h and is
                // dropped.
                if (imageDuration != duration) {
                    if (currentTins.isEmpty() || currentTins.get(currentTins.size() - 1).getKey().equals(tinMap.lastKey())) {
                        // A message is reported only when no window matched this duration at all;
                        // a trailing mismatch after earlier matches is silent.
                        if (!foundValidDuration) {
                            // did not find any valid entry for this duration. add an error
                            IDateTimeHelper.DURATIONCHOICES durationChoiceImage = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(imageDuration);
                            // The unit of the difference is chosen from its absolute value, while
                            // dShowDiff keeps the sign of requested minus found.
                            IDateTimeHelper.DURATIONCHOICES durationChoiceDiff = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(Math.abs(duration - imageDuration));
                            long dShowImage = (imageDuration / durationChoiceImage.getMilliseconds());
                            long dShowDiff = ((duration - imageDuration) / durationChoiceDiff.getMilliseconds());
                            sb.setLength(0);
                            sb.append("The images from start time ").append(currentTins.get(0).getValue()._header.getImageBegTime())
                                    .append(" to ").append(currentTins.get(currentTins.size() - 1).getValue()._header.getImageEndTime())
                                    .append(" have a duration of ")
                                    .append(dShowImage).append(" ").append(durationChoiceImage.toString())
                                    .append(" that differs by ").append(dShowDiff).append(" ").append(durationChoiceDiff.toString())
                                    .append(" from what was requested (based on the duration scale selected.");
                            // When warnings are treated as errors, this returns null and discards
                            // every result gathered for other durations.
                            errors.add(new ErrorMessage(this._treatWarningsAsErrors ? Level.SEVERE : Level.WARNING, sb.toString()));
                            if (this._treatWarningsAsErrors) {
                                return null;
                            }
                        }
                        break;
                    } else {
                        // get rid of the first, and shift the baseline
                        tinMap.remove(tinMap.firstKey());
                    }
                } else {
                    foundValidDuration = true;
                    // aggregate
                    tinGrid = this._addTinUtility.adjustTinImageAggregation(tinGrid, currentTinsAggregated, currentTins, this._cc, null, null); // no TIN grid bounds provided - we are the top level process. We accept the current bounds of the current TIN grid
                    // cancelTask also reaches the AddTin utility, so a cancel during aggregation
                    // is caught right after it returns.
                    if (this._cancelAsyncRun) {
                        break;
                    }
                    this._privateLogger.log(Level.INFO, "Processing aggregated image from " + currentTins.get(0).getValue()._header.getImageBegTime()
                            + " to " + currentTins.get(currentTins.size() - 1).getValue()._header.getImageEndTime());
                    // only process depths that can be handled
                    List<Double> depthWithBounds = new ArrayList<>();
                    // Builds the depth list the same way as the discrete path: the requested
                    // depths inside the Z range, plus the minimum, the minimum less 0.01 if
                    // non-negative, the maximum, and the maximum plus 0.01.
                    for (int i = 0; i < this._depths.size(); i++) {
                        if ((tinGrid.getZRange().getMin() <= this._depths.get(i))
                                && (this._depths.get(i) <= tinGrid.getZRange().getMax())) {
                            depthWithBounds.add(this._depths.get(i));
                        }
                    }
                    // add any equalling the upper and lower that aren't already there. This ensures that, if a 0 was 
                    // entered as a user choice, these are sorted properly too.
                    double m = tinGrid.getZRange().getMin();
                    if (!depthWithBounds.contains(m)) {
                        depthWithBounds.add(m);
                    }
                    m -= 0.01d;
                    if ((m >= 0) && (!depthWithBounds.contains(m))) {
                        depthWithBounds.add(m);
                    }
                    // add any equalling the upper and lower that aren't already there. This ensures that, if a 0 was 
                    // entered as a user choice, these are sorted properly too.
                    m = tinGrid.getZRange().getMax();
                    if (!depthWithBounds.contains(m)) {
                        depthWithBounds.add(m);
                    }
                    m += 0.01d;
                    if (!depthWithBounds.contains(m)) {
                        depthWithBounds.add(m);
                    }
                    Collections.sort(depthWithBounds);
                    TreeMap<Double, Double> measurements = PolygonUtil.getTinAreasExceedingMeasurements(tinGrid, depthWithBounds, this._cc);
                    DepthAreaResults resultsNew = new DepthAreaResults(duration,
                            currentTins.get(0).getValue()._header.getImageBegTime(),
                            currentTins.get(currentTins.size() - 1).getValue()._header.getImageEndTime(),
                            measurements);
                    // The comparison is strict and windows are visited in time order, so on a tie
                    // the earliest window stays.
                    DepthAreaResults results = resultsByDuration.get(duration);
                    if ((results == null) || (results.getTotalMass() < resultsNew.getTotalMass())) {
                        resultsByDuration.put(duration, resultsNew);
                        // The end of the range is stored as the last TIN's begin time because the
                        // map is keyed by begin time; the inclusive subMap below then includes
                        // that TIN.
                        bestDateRangeKeys.setStartDate(currentTins.get(0).getValue()._header.getImageBegTime());
                        bestDateRangeKeys.setEndDate(currentTins.get(currentTins.size() - 1).getValue()._header.getImageBegTime());
                    }
                    // get rid of the first, and shift the baseline for the next interval at this duration
                    tinMap.remove(tinMap.firstKey());
                }
                // Once every TIN has been dropped as a window start, no further window can be
                // formed.
                if (tinMap.isEmpty()) {
                    break;
                }
            }
            // Breaking here returns the results gathered so far; a listener cancel returns null
            // instead.
            if (this._cancelAsyncRun) {
                this._privateLogger.log(Level.INFO, "Task Cancelled");
                break;
            }
            // Without nesting, every duration searches the full header set.
            if (!this._shorterDurationsInLongOnes) {
                // reset to use the entire original tree
                bestDateRangeKeys.setStartDate(this._tinHeaders.firstKey());
                bestDateRangeKeys.setEndDate(this._tinHeaders.lastKey());
            }
            tinMap.clear();
            // Rebuilds the working map for the next, shorter duration from the original headers,
            // inclusive of both keys. For example, a best window of TINs beginning 01:00 through
            // 04:00 limits the next search to those four TINs.
            tinMap.putAll(this._tinHeaders.subMap(bestDateRangeKeys.getStartDate(), true, bestDateRangeKeys.getEndDate(), true));
        }
        return new ArrayList<>(resultsByDuration.values());
    }

    /**
     * Checks the entered parameters and TIN files to ensure compatibility.
     * Tests probably performed by other programs can be omitted. 1) TIN files
     * are adjacent with no overlapping images. 2) Images are aligned for
     * possible common aggregation subset. 3) Durations entered are multiples of
     * the image intervals. The calculations would remain valid if interval is
     * two hours and duration is three hours--it would compare 2+1 interval with
     * adjacent 2 to result with 3, but the time span would be off, causing the
     * envelope test ("not longer than a longer duration) produce possible
     * unexpected results.
     *
     * @param errors
     * @param treatWarningsAsErrors
     * @return true if no errors were found
     * @throws Exception
     */
    public boolean validate(List<ErrorMessage> errors, boolean treatWarningsAsErrors) throws Exception {
        // The flag is set before any check, so after any validate call, even one returning false,
        // compute no longer validates.
        this._dataValidated = true;
        boolean errorsFound = false;
        this._tinHeaders.values();
        // this check will be performed only if there is more than one file
        for (AddTin.TinHeaderContainer thc : this._tinHeaders.values()) {
            // A header with several discrete images cannot be mixed with other headers, because
            // the discrete path handles only a single provider.
            if ((thc._header instanceof IDiscreteMetaDataProvider)
                    && (((IDiscreteMetaDataProvider) thc._header).getDiscreteImageCount() > 1)
                    && (this._tinHeaders.size() > 1)) {
                errors.add(new ErrorMessage(Level.SEVERE, "The depth-area-duration process cannot directly "
                        + "handle combining aggregate and non-aggregate images. "
                        + thc._tinDataObject.toString() + " must "
                        + "can be deaggregated into subimages, and then these used to generate depth-area-duration curves."));
                errorsFound = true;
            }
        }
        // Every duration must be a whole multiple of every header's interval. Discrete headers use
        // their image interval, and other headers use their whole span. For example, a 3h duration
        // against a 2h span leaves a remainder of 1h, which is reported.
        for (long dTest : this._durationsInMs) {
            for (AddTin.TinHeaderContainer thc : this._tinHeaders.values()) {
                if ((thc._header instanceof IDiscreteMetaDataProvider)
                        && (((IDiscreteMetaDataProvider) thc._header).getDiscreteImageCount() > 1)) {
                    IDiscreteMetaDataProvider thcDiscrete = (IDiscreteMetaDataProvider) thc._header;
                    long imageDuration = thcDiscrete.getImageIntervalInMs();
                    // A non-positive interval marks varying image lengths, which the stepping
                    // windows cannot use.
                    if (imageDuration <= 0) {
                        // variable intervals can't be used as duration is interpreted later
                        errors.add(new ErrorMessage(Level.SEVERE,
                                "The duration of the TIN " + thc._tinDataObject.toString() + " has varying interval lengths and cannot be used."));
                        errorsFound = true;
                        // The break leaves only the inner loop, so each duration reports at most
                        // one problem and the next duration is still checked.
                        break;
                    } else if ((dTest % imageDuration) != 0) {
                        IDateTimeHelper.DURATIONCHOICES dChoice = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(dTest);
                        errors.add(new ErrorMessage(Level.SEVERE,
                                "The duration of " + Long.toString(dTest / dChoice.getMilliseconds())
                                + " " + dChoice.toString() + " is not an integral value of the durations of the selected TIN files"));
                        errorsFound = true;
                        break;
                    }
                } else {
                    long imageDuration = thc._header.getImageEndTime().getTime() - thc._header.getImageBegTime().getTime();
                    if ((dTest % imageDuration) != 0) {
                        IDateTimeHelper.DURATIONCHOICES dChoice = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(dTest);
                        errors.add(new ErrorMessage(Level.SEVERE,
                                "The duration of " + Long.toString(dTest / dChoice.getMilliseconds())
                                + " " + dChoice.toString() + " is not an integral value of the durations of the selected TIN files"));
                        errorsFound = true;
                        break;
                    }
                }
            }
        }

        // search for overlapping images
        AddTin.TinHeaderContainer last = null;
        for (AddTin.TinHeaderContainer cur : this._tinHeaders.values()) {
            if (last == null) {
                last = cur;
            } else {
                // Headers are visited in begin-time order. The delta is the next begin minus the
                // previous end, in ms.
                long imageDelta = cur._header.getImageBegTime().getTime() - last._header.getImageEndTime().getTime();
                // A negative delta means the images overlap, and that is always severe.
                if (imageDelta < 0) {
                    errors.add(new ErrorMessage(Level.SEVERE, "The TIN files '" + last._header.getStorageObject().toString() + "' and '" + cur._header.getStorageObject().toString() + "' have overlapping times"));
                    errorsFound = true;
                } else if (imageDelta > 1) {
                    String s = "The TIN files '" + last._header.getStorageObject().toString() + "' and '" + cur._header.getStorageObject().toString() + "' have a gap in the end time of the first and the start time of the second.";
                    if (treatWarningsAsErrors) {
                        errors.add(new ErrorMessage(Level.SEVERE, s));
                        errorsFound = true;
                    } else {
                        errors.add(new ErrorMessage(Level.WARNING, s));
                    }
                }
                last = cur;
            }
        }
        // The area measurements depend on the converter's units, so a converter without units
        // fails validation.
        if (this._cc.getUnitTranslation() == ICoordinateConversion.UNITTRANSLATION.NotApplicable) {
            errors.add(new ErrorMessage(Level.SEVERE, "The coordinate converter has no units associated with it."));
            errorsFound = true;
        }
        if (!(this._cc instanceof AlbersEqualArea)) {
            String s = "The coordinate converter is not an Albers Equal Area coordinate converter. Areas will be inaccurate.";
            if (treatWarningsAsErrors) {
                errors.add(new ErrorMessage(Level.SEVERE, s));
                errorsFound = true;
            } else {
                errors.add(new ErrorMessage(Level.WARNING, s));
            }
        }
        // Warnings alone leave the result true unless they were promoted to severe.
        return !errorsFound;
    }

    /**
     * FOr external processes to cancel this task.
     *
     * @param cancelTask
     */
    @Override
    public void cancelTask(boolean cancelTask) {
        // Only this method changes the flag, so a cancelled instance stays cancelled until it is
        // called with false. Forwarding to AddTin lets an aggregation already in progress stop as
        // well.
        this._cancelAsyncRun = cancelTask;
        if (this._addTinUtility != null) {
            this._addTinUtility.cancelTask(cancelTask);
        }
    }

    /**
     * This is called from loops within this class to see if the cancelTask
     * method has been called on this class.
     *
     * @return
     */
    @Override
    public boolean isTaskCancelled() {
        return this._cancelAsyncRun;
    }

    /**
     * Listeners register with this process to receive status messages via the
     * 'sendStatusEvent' method at specific points in processing.
     *
     * @param newListener
     */
    public void addStatusEventListener(IStatusChangeListener newListener) {
        // Removing first keeps one registration per listener, so a listener never receives an
        // event twice; re-adding moves it to the end of the list.
        removeStatusEventListener(newListener);
        this._statusListeners.add(newListener);
    }

    /**
     * Listeners deregister when they no longer want to receive updates.
     *
     * @param newListener
     */
    public void removeStatusEventListener(IStatusChangeListener newListener) {
        this._statusListeners.remove(newListener);
    }

    /**
     * Called throughout the depth-area-duration process to send messages to
     * all listeners.
     *
     * @param event
     * @return A return of true means the process should be cancelled.
     */
    private boolean sendStatusEvent(CancellableEvent event) {
        // Listeners are called in registration order, and the first one that cancels stops
        // delivery to the rest.
        for (IStatusChangeListener listener : this._statusListeners) {
            listener.StatusChanged(event);
            if (event.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the internal routine to determine areas within TINs exceeding the
     * entered values.
     */
    public void run() {
        // Clears the previous errors and results so the getters reflect only this run.
        this.getErrorsFromAsyncRun().clear();
        this._resultsFromAsyncRun = null;
        try {
            // The result stays null when compute returns null after a cancel, a validation failure
            // or an aggregation error.
            this._resultsFromAsyncRun = this.compute(this.getErrorsFromAsyncRun());
        } catch (Exception exception) {
            try {
                this.getErrorsFromAsyncRun().add(new ErrorMessage(Level.SEVERE, exception.getMessage()));
                // The logger is set up again so the stack trace can be logged even if compute
                // failed before configuring it. Any failure during this reporting is ignored.
                this.configurePrivateLogger(_useLogFile, _logFile, Level.ALL, (_outputToScreen ? System.out : null));
                this._privateLogger.log(Level.SEVERE, "Exception durning run:", exception);
            } catch (Exception ex) {
            }
            this._resultsFromAsyncRun = null;
        }
    }

    /**
     * @return the _errorsFromAsyncRun
     */
    public List<ErrorMessage> getErrorsFromAsyncRun() {
        return _errorsFromAsyncRun;
    }

    /**
     * @return the _resultsFromAsyncRun
     */
    public List<DepthAreaResults> getResultsFromAsyncRun() {
        return _resultsFromAsyncRun;
    }

    /**
     * Turns each depth-to-area curve into an area-to-depth curve at the requested areas. Flat runs
     * at both ends of the curve are trimmed, the curve is inverted, and depth is interpolated
     * linearly. areaValues are read in order, and processing stops at the first area above the
     * curve's largest area.
     */
    public List<DepthAreaResults> convertResultsToAreaMajor(List<DepthAreaResults> depthMajorResults, List<Double> areaValues) {
        List<DepthAreaResults> areaMajorResults = new ArrayList<>();
        for (DepthAreaResults depthCurve : depthMajorResults) {
            // A copy, so trimming leaves the stored results unchanged.
            TreeMap<Double, Double> depthCurveTrimmed = new TreeMap<>(depthCurve.getDepthArea());

            // remove zeros after positive area
            List<Map.Entry<Double, Double>> entriesToRemove = new ArrayList<>();
            Map.Entry<Double, Double> lastEntry = null;
            // In a leading run of equal areas, every point except the last is removed. For
            // example, {0.49: 100, 0.5: 100, 1.0: 80} loses 0.49 and keeps 0.5.
            for (Map.Entry<Double, Double> entry : depthCurveTrimmed.entrySet()) {
                if (lastEntry != null) {
                    if (!lastEntry.getValue().equals(entry.getValue())) {
                        break;
                    }
                    entriesToRemove.add(lastEntry);
                }
                lastEntry = entry;
            }
            for (Map.Entry<Double, Double> entry : entriesToRemove) {
                depthCurveTrimmed.remove(entry.getKey());
            }
            entriesToRemove.clear();

            // remove zeros before negative area
            lastEntry = null;
            // The same trim from the high-depth end: {3.0: 0, 3.01: 0} loses 3.01, so each flat
            // end keeps only the point next to the changing part.
            for (Map.Entry<Double, Double> entry : depthCurveTrimmed.descendingMap().entrySet()) {
                if (lastEntry != null) {
                    if (!lastEntry.getValue().equals(entry.getValue())) {
                        break;
                    }
                    entriesToRemove.add(lastEntry);
                }
                lastEntry = entry;
            }
            for (Map.Entry<Double, Double> entry : entriesToRemove) {
                depthCurveTrimmed.remove(entry.getKey());
            }
            
            TreeMap<Double, Double> rawAreaDepth = new TreeMap<>();
            // Areas become keys. When two depths share an area, the first one, with the smaller
            // depth, is kept and the later one is logged. This needs the private logger to be
            // configured.
            for (Map.Entry<Double, Double> entry : depthCurveTrimmed.entrySet()) {
                // theoretically cannot have duplicates because any duplicates would 
                // result in the elimination of the edge point on either side of the 
                // equal areas. Duplicates would be in depth processing I think
                // also, this assumes depth is in elevation, and any positive numbers are increasing area and vice versa
                if (!rawAreaDepth.containsKey(entry.getValue())) {
                    rawAreaDepth.put(entry.getValue(), entry.getKey());
                } else {
                    this._privateLogger.log(Level.SEVERE, 
                            "Multiple depths with the same area. Second depth-area point "
                            + "ignored. p1: " 
                            + depthCurveTrimmed.ceilingEntry(rawAreaDepth.get(entry.getValue())).toString() + "   p2 (deleted): " + entry.toString());
                }
            }
            TreeMap<Double, Double> refinedAreaDepth = new TreeMap<>();
            for (double area : areaValues) {
                // floorEntry and ceilingEntry bracket the requested area; each key is an area and
                // each value a depth.
                Map.Entry<Double, Double> lo = rawAreaDepth.floorEntry(area);  // the value tested is the mass, which we are looking for in the curve, and the key is the bathy. 
                Map.Entry<Double, Double> hi = rawAreaDepth.ceilingEntry(area);
                // An area below the smallest area on the curve gets no entry.
                if (lo == null) {  // below minimum range
                    continue;
                }
                if (hi == null) {  // above maximum range
                    // An area above the largest takes the depth at the largest area, and the break
                    // skips every later requested area.
                    refinedAreaDepth.put(area, lo.getValue());
                    break;
                }
                // Linear interpolation, for example lo = (50 → 2.0), hi = (100 → 1.0) and area 75
                // give 2.0 + (1.0 − 2.0) × 25/50 = 1.5. An exact match has lo equal to hi and uses
                // its depth directly.
                double depth = hi.getKey().equals(lo.getKey()) ? lo.getValue()
                        : lo.getValue() + (hi.getValue() - lo.getValue()) * (area - lo.getKey()) / (hi.getKey() - lo.getKey());
                refinedAreaDepth.put(area, depth);
            }
            // Keeps the source curve's duration and window dates.
            areaMajorResults.add(new DepthAreaResults(depthCurve.getDurationMs(), depthCurve.getBegDate(), depthCurve.getEndDate(), refinedAreaDepth));
        }
        return areaMajorResults;
    }

    /**
     * Returns the errors to print from the last process, or a message saying
     * that no errors were found.
     *
     * @return
     * @throws Exception
     */
    public String tabulateErrors() throws Exception {
        // Reads the errors from the last run(), configures the logger only when there is something
        // to log, and returns the same text it logs.
        String s;
        if (!this._errorsFromAsyncRun.isEmpty()) {
            this.configurePrivateLogger(_useLogFile, _logFile, Level.ALL, (_outputToScreen ? System.out : null));
            s = "Errors occurred during compute:\r\n" + ErrorMessage.errorsToString(this._errorsFromAsyncRun);
            this._privateLogger.log(Level.SEVERE, s);
        } else {
            s = "No errors found";
        }
        return s;
    }

    /**
     * After the process is complete, this method will give a tabulated printout
     * of the results and, if a DSS object is given, save the table to DSS.
     *
     * @param results
     * @param requestedOrder
     * @param units
     * @param durationScaleUnits
     * @param outputTimespanInfo
     * @param logResults
     * @throws Exception
     */
    public void tabulateResults(List<DepthAreaResults> results, boolean resultsAreDepthFirst, DepthAreaDurationOrder[] requestedOrder, String[] units, IDateTimeHelper.DURATIONCHOICES durationScaleUnits, boolean outputTimespanInfo,
            boolean logResults, DssDataObject dssObj, List<Double> depthsAllowed) throws Exception {
        // Checked only when assertions are enabled; the later indexing of units[0..2] assumes at
        // least three entries.
        assert (requestedOrder.length == units.length) : "array must be same size";
        StringBuilder sb = new StringBuilder();
        if (logResults) {
            this.configurePrivateLogger(_useLogFile, _logFile, Level.ALL, (_outputToScreen ? System.out : null));

        }
        // Used only for the window dates in the time-span lines.
        final DateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
        String areaUnit = "unknown";
        String depthUnit = "unknown";
        // Unit labels for the summary lines are taken from whichever positions hold Area and
        // Depth; a label stays "unknown" if its kind is absent.
        for (int i = 0; i < requestedOrder.length; i++) {
            if (requestedOrder[i] == DepthAreaDurationOrder.Area) {
                areaUnit = units[i];
            }
            if (requestedOrder[i] == DepthAreaDurationOrder.Depth) {
                depthUnit = units[i];
            }
        }

        // One line per result in the given order. Each result is compared with the next one, so
        // the envelope note is meaningful when durations ascend, as compute returns them.
        if (logResults && outputTimespanInfo) {
            this._privateLogger.log(Level.ALL, "_____________________________________________________________");
            for (int i = 0; i < results.size(); i++) {
                String s = durationStringFromMs(results.get(i).getDurationMs(), false, true, durationScaleUnits, false, true);
                sb.append("Maximum volume for ").append(s).append(" duration occurred between ")
                        .append(sdf.format(results.get(i).getBegDate()))
                        .append(" and ").append(sdf.format(results.get(i).getEndDate()))
                        .append(" with a total volume of ").append(results.get(i).getTotalMass())
                        .append(" in area units of ").append(areaUnit)
                        .append(" * depth units of ").append(depthUnit).append(".");
                if (i < results.size() - 1) {
                    // A window is flagged when it starts earlier or ends later than the next,
                    // longer duration's window.
                    if (results.get(i).getBegDate().before(results.get(i + 1).getBegDate())
                            || results.get(i).getEndDate().after(results.get(i + 1).getEndDate())) {
                        sb.append(" *** outside time envelope of longer durations ***");
                    }
                }
                this._privateLogger.log(Level.ALL, sb.toString());
                sb.setLength(0);
            }
        }
        // data should get re-ordered here. all values must have a real number. use zero if depth is higher than the range.
        TreeMap<Double, TreeMap<Double, Double>> reOrderedData = new TreeMap<>();
        // With Duration rows, each row's map is the stored depth-area curve itself;
        // resultsAreDepthFirst is not consulted in this branch.
        if (requestedOrder[0] == DepthAreaDurationOrder.Duration) {
            for (DepthAreaResults dar : results) {
                reOrderedData.put((double) dar.getDurationMs(), dar.getDepthArea());
            }
        } else if (requestedOrder[0] == DepthAreaDurationOrder.Depth) {
            // tree map[x] is depth, [y] is area
            for (DepthAreaResults dar : results) {
                for (Map.Entry<Double, Double> d : dar.getDepthArea().entrySet()) {
                    // if the area is zero, then the depth was higher than the highest TIN
                    // if the depth was zero, then the depth would be the lowest TIN's elevation
                    // also note this is a tree, so only the last '0' would used, even if multiple TIN
                    // files have the same lowest TIN elevation
                    double key, value;
                    // The key and value are swapped when the curves are area-first, so the row key
                    // is always a depth here.
                    if (resultsAreDepthFirst) {
                        key = d.getKey();
                        value = d.getValue();
                    } else {
                        key = d.getValue();
                        value = d.getKey();
                    }
                    if (!reOrderedData.containsKey(key)) {
                        reOrderedData.put(key, new TreeMap<>());
                    }
                    TreeMap<Double, Double> secondSort = reOrderedData.get(key);
                    // With Duration columns the cell holds the area; otherwise the cell is keyed
                    // by area and holds the duration. A later duration with the same area
                    // overwrites the earlier one.
                    if (requestedOrder[1] == DepthAreaDurationOrder.Duration) {
                        secondSort.put((double) dar.getDurationMs(), value);
                    } else {
                        secondSort.put(value, (double) dar.getDurationMs());
                    }
                }
            }
        } else if (requestedOrder[0] == DepthAreaDurationOrder.Area) {
            // mass is key, value is depth
            for (DepthAreaResults dar : results) {
                for (Map.Entry<Double, Double> d : dar.getDepthArea().entrySet()) {
                    double key, value;
                    // Mirror of the depth branch: the row key is always an area, swapped from
                    // depth-first curves.
                    if (resultsAreDepthFirst) {
                        key = d.getValue();
                        value = d.getKey();
                    } else {
                        key = d.getKey();
                        value = d.getValue();
                    }
                    if (!reOrderedData.containsKey(key)) {
                        reOrderedData.put(key, new TreeMap<>());
                    }
                    TreeMap<Double, Double> secondSort = reOrderedData.get(key);
                    if (requestedOrder[1] == DepthAreaDurationOrder.Duration) {
                        secondSort.put((double) dar.getDurationMs(), value);
                    } else {
                        secondSort.put(value, (double) dar.getDurationMs());
                    }
                }
            }
        }
        // Counts how many rows contain each column key; the union of keys forms the table's
        // columns in ascending order.
        TreeMap<Double, Integer> columns = new TreeMap<Double, Integer>();
        for (Map.Entry<Double, TreeMap<Double, Double>> outer : reOrderedData.entrySet()) {
            for (Map.Entry<Double, Double> inner : outer.getValue().entrySet()) {
                // add column if exists, or add a new column
                if (!columns.containsKey(inner.getKey())) {
                    columns.put(inner.getKey(), 1);
                } else {
                    columns.put(inner.getKey(), columns.get(inner.getKey()) + 1);
                }
            }
        }
        // special handling to output tables for reports. Remove columns not in list of depths to spec, keeping the two first and two last columns.
        boolean columnPrintControl = false;
        // Only for Duration rows with Depth columns, columns are pruned and null cells print as
        // 0.0 instead of dropping the row.
        if ((requestedOrder[0] == DepthAreaDurationOrder.Duration) && (requestedOrder[1] == DepthAreaDurationOrder.Depth)) {
            columnPrintControl = true;
            // get only the columns wanted
            // find the largest column count
            int max = 0;
            for (Map.Entry<Double, Integer> column : columns.entrySet()) {
                if (max < column.getValue()) {
                    max = column.getValue();
                }
            }
            Set<Double> depthsAllowedSet = new HashSet<>(depthsAllowed);
            List<Double> colsToRemove = new ArrayList<>();
            int count = -1;
            for (Map.Entry<Double, Integer> column : columns.entrySet()) {
                count++;
                // A column is removed only if its key is below max, its key is not in
                // depthsAllowed, and its position is not one of the first two or last two.
                if ((column.getKey() < max) && (!depthsAllowedSet.contains(column.getKey())) && (count != 0) && (count != 1) && (count != columns.entrySet().size() - 1) && (count != columns.entrySet().size() - 2)) {
                    colsToRemove.add(column.getKey());
                }
            }
            for (Double d : colsToRemove) {
                columns.remove(d);
            }
        }
        // output the table
        if (logResults) {
            // Cells without a value stay null and are handled when each row is printed.
            String[][] table = new String[reOrderedData.size()][columns.size()];
            String[] rowHeader = new String[reOrderedData.size()];
            String[] colHeader = new String[columns.size()];
            int curRow = 0;
            String s;
            for (Map.Entry<Double, TreeMap<Double, Double>> outer : reOrderedData.entrySet()) {
                if (requestedOrder[0] == DepthAreaDurationOrder.Duration) {
                    // Duration keys are shown in the chosen scale unit without unit names, as a
                    // decimal only when they do not divide evenly.
                    s = durationStringFromMs(outer.getKey().longValue(), false, true, durationScaleUnits, false, false);
                } else {
                    s = Double.toString(outer.getKey());
                }
                rowHeader[curRow] = s;
                int curCol = 0;
                for (Map.Entry<Double, Integer> col : columns.entrySet()) {
                    // Column headers are filled only while the first row is built, because every
                    // row shares the same columns.
                    if (curRow == 0) {
                        // column header only needed on first row
                        if (requestedOrder[1] == DepthAreaDurationOrder.Duration) {
                            s = durationStringFromMs(col.getKey().longValue(), false, true, durationScaleUnits, false, false);
                        } else {
                            s = Double.toString(col.getKey());
                        }
                        colHeader[curCol] = s;
                    }
                    // the outer value here is a map, and needs to be queried for the header
                    if (outer.getValue() != null) {
                        Double aVal = outer.getValue().get(col.getKey());
                        if (aVal != null) {
                            if (requestedOrder[2] == DepthAreaDurationOrder.Duration) {
                                s = durationStringFromMs(aVal.longValue(), false, true, durationScaleUnits, false, false);
                            } else {
                                s = Double.toString(aVal);
                            }
                            table[curRow][curCol] = s;
                        }
                    }
                    curCol++;
                }
                curRow++;
            }
            this._privateLogger.log(Level.ALL, "_____________________________________________________________");
            // Labels come straight from units[0], units[1] and units[2], matching rows, columns
            // and contents.
            sb.append("Table rows are '").append(units[0]).append("'   Columns are '").append(units[1]).append("'.   Table contents are '").append(units[2]).append("'.");
            this._privateLogger.log(Level.ALL, sb.toString());
            sb.setLength(0);
            // print headers
            for (int i = 0; i < colHeader.length; i++) {
                sb.append(",").append(colHeader[i]);
            }
            this._privateLogger.log(Level.ALL, sb.toString());
            // print rows
            for (int i = 0; i < rowHeader.length; i++) {
                sb.setLength(0);
                sb.append(rowHeader[i]);
                boolean foundGoodValue = false;
                boolean printRecord = true;
                // A null cell before any value prints 0.0. Without column control, a null after a
                // value drops the whole row. For example, [null, "5.0", null] is not printed,
                // while with column control it prints 0.0,5.0,0.0.
                for (int j = 0; j < colHeader.length; j++) {
                    if (table[i][j] != null) {
                        foundGoodValue = true;
                    } else if (foundGoodValue && (!columnPrintControl)) {
                        // we use a zero for null columns. we could see bad data that should use a -9999 if the depth was above the top of the highest TIN
                        printRecord = false;
                        break;
                    }
                    sb.append(",").append((table[i][j] == null ? "0.0" : table[i][j]));
                }
                if (printRecord) {
                    this._privateLogger.log(Level.ALL, sb.toString());
                }
            }
        }
        // Builds the same table numerically for DSS; cells without a value keep the array default
        // of 0.0.
        if (dssObj != null) {
            double[][] table = new double[reOrderedData.size()][columns.size()];
            double[] rowHeader = new double[reOrderedData.size()];
            double[] colHeader = new double[columns.size()];
            int curRow = 0;
            for (Map.Entry<Double, TreeMap<Double, Double>> outer : reOrderedData.entrySet()) {
                if (requestedOrder[0] == DepthAreaDurationOrder.Duration) {
                    // Durations are scaled to the chosen unit. For example, 7,200,000 ms with a
                    // unit of 3,600,000 ms becomes 2.0.
                    rowHeader[curRow] = outer.getKey().longValue() / (double) durationScaleUnits.getMilliseconds();
                } else {
                    rowHeader[curRow] = outer.getKey();
                }
                int curCol = 0;
                for (Map.Entry<Double, Integer> col : columns.entrySet()) {
                    if (curRow == 0) {
                        // column header only needed on first row
                        if (requestedOrder[1] == DepthAreaDurationOrder.Duration) {
                            colHeader[curCol] = col.getKey().longValue() / (double) durationScaleUnits.getMilliseconds();
                        } else {
                            colHeader[curCol] = col.getKey();
                        }
                    }
                    // the outer value here is a map, and needs to be queried for the header
                    if (outer.getValue() != null) {
                        Double aVal = outer.getValue().get(col.getKey());
                        if (aVal != null) {
                            if (requestedOrder[2] == DepthAreaDurationOrder.Duration) {
                                table[curRow][curCol] = aVal.longValue() / (double) durationScaleUnits.getMilliseconds();
                            } else {
                                table[curRow][curCol] = aVal;
                            }
                        }
                    }
                    curCol++;
                }
                curRow++;
                if (curRow >= rowHeader.length) {
                    break;
                }
            }
            // Each row is written as a separate paired-data record.
            saveToDss(dssObj, requestedOrder, units, durationScaleUnits, rowHeader, colHeader, table);
        }
    }

    /**
     * Saves the tabulated data as paired data curves in the DSS file.
     *
     * @param dssObj
     * @param requestedOrder
     * @param units
     * @param durationScaleUnits
     * @param rowHeader
     * @param colHeader
     * @param table
     * @throws Exception
     */
    private void saveToDss(DssDataObject dssObj, DepthAreaDurationOrder[] requestedOrder, String[] units,
            IDateTimeHelper.DURATIONCHOICES durationScaleUnits, double[] rowHeader, double[] colHeader, double[][] table)
            throws Exception {
        // Each table row becomes one single-curve paired-data record. The column values are the x
        // ordinates, and the row value is encoded in the path's fourth part.
        HecDss dssFile = null;
        try {
            // create the directory
            try {
                // Creates the parent directories of the DSS file; a failure here is ignored and
                // surfaces only if the open fails.
                new File(dssObj.getDssFileName()).getCanonicalFile().getParentFile().mkdirs();
            } catch (Exception e) {
            }
            dssFile = HecDss.open(dssObj.getDssFileName(), false);
            PairedDataContainer pdc = new PairedDataContainer();
            String[] pathParts = DssDataObject.splitPath(dssObj.getDssPath());
            pdc.watershed = pathParts[0];
            pdc.location = pathParts[1];
            // crate a series of paired values; each table row is a separate paired value
            pdc.numberCurves = 1;
            pdc.numberOrdinates = colHeader.length;
            pdc.xOrdinates = colHeader;
            pdc.xparameter = requestedOrder[1].name(); // depth makes more sense as x axis for viewing a depth-area-duration curve
            pdc.xtype = "UNT";
            pdc.xunits = units[1];
            pdc.yparameter = requestedOrder[2].name();
            pdc.ytype = "UNT";
            pdc.yunits = units[2];
            pdc.labels = null;
            pdc.labelsUsed = false;
            // The third path part names the column and content kinds, for example "Depth-Area".
            pathParts[2] = requestedOrder[1].name() + "-" + requestedOrder[2].name();
            double[][] curve = new double[1][colHeader.length];
            for (int i = 0; i < rowHeader.length; i++) {
                int decimalCount = 2;
                double testval = rowHeader[i];
                // Uses 2 decimals, plus one for each factor of ten below 0.01, up to 5. For
                // example, 0.0005 → 0.005 (3) → 0.05 (4) gives "%.4f" and "0.0005", while 2.0
                // gives "2.00".
                while ((testval > 0) && (testval < 0.01) && (decimalCount < 5)) {
                    testval *= 10.0;
                    decimalCount++;
                }
                String formatString = "%." + decimalCount + "f";
                pathParts[3] = String.format(formatString, rowHeader[i]) + " " + units[0] + " " + requestedOrder[0].name();
                pdc.fullName = DssDataObject.makePath(pathParts);
                // One curve buffer is reused; each row is copied in just before its put, so every
                // record carries its own row's values.
                System.arraycopy(table[i], 0, curve[0], 0, colHeader.length);
                pdc.yOrdinates = curve;
                dssFile.put(pdc);
            }
        } finally {
            if (dssFile != null) {
                // The file is released even if a put throws.
                dssFile.done();
            }
        }
    }

    /**
     * Joins up to three renderings with spaces: raw milliseconds, the preferred unit and the
     * largest integral unit. A value that does not divide evenly is shown as a decimal. For
     * example, 5,400,000 ms with a preferred unit of 3,600,000 ms gives "1.5", and 7,200,000 ms
     * gives "2".
     */
    private String durationStringFromMs(long longValue, boolean showMs, boolean showPreferredUnits, IDateTimeHelper.DURATIONCHOICES preferredTimeUnits, boolean showOptimalUnits, boolean showUnitNames) {
        String retVal = "";
        if (showMs) {
            retVal = Long.toString(longValue);
            if (showUnitNames) {
                retVal = retVal + " " + IDateTimeHelper.DURATIONCHOICES.Milliseconds.name();
            }
        }
        if (showPreferredUnits && (preferredTimeUnits != null)) {
            if (!retVal.isEmpty()) {
                retVal += " ";
            }
            if ((longValue % preferredTimeUnits.getMilliseconds()) != 0) {
                retVal += Double.toString(longValue / ((double) preferredTimeUnits.getMilliseconds()));
            } else {
                retVal += Long.toString(longValue / preferredTimeUnits.getMilliseconds());
            }
            if (showUnitNames) {
                retVal = retVal + " " + preferredTimeUnits.name();
            }
        }
        if (showOptimalUnits) {
            if (!retVal.isEmpty()) {
                retVal += " ";
            }
            IDateTimeHelper.DURATIONCHOICES dur = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(longValue);
            if ((longValue % dur.getMilliseconds()) != 0) {
                retVal += Double.toString(longValue / ((double) dur.getMilliseconds()));
            } else {
                retVal += Long.toString(longValue / dur.getMilliseconds());
            }
            if (showUnitNames) {
                retVal = retVal + " " + dur.name();
            }
        }
        return retVal;
    }

    /**
     * Create a logger with various logging options.
     *
     * @param useLogFile
     * @param logFile
     * @param logLevel
     * @param consoleStream
     * @throws Exception
     */
    private void configurePrivateLogger(boolean useLogFile, String logFile, Level logLevel, OutputStream consoleStream) throws Exception {
        // Does anything only while the field is null, so later calls with other arguments keep the
        // first handlers. Logger.getLogger returns the same named logger to every instance, so
        // these handlers are attached to that shared logger.
        if (this._privateLogger == null) {
            this._privateLogger = Logger.getLogger("DepthAreaDurationTaskPrivateLogger");
            // Turning off parent handlers keeps messages off the root logger's console output, so
            // output goes only to the handlers added here.
            this._privateLogger.setUseParentHandlers(false);
            this._privateLogger.setLevel(logLevel);
            if (useLogFile) {
                // The log file is opened here, and a failure propagates to the caller; compute
                // turns it into an error and returns null.
                Handler fh = new FileHandler(logFile);
                fh.setLevel(logLevel);
                this._privateLogger.addHandler(fh);
                Formatter formatter = new PrivateLogfileFormatter(PrivateLogfileFormatter.FormatChoice.WithoutDate, true);
                fh.setFormatter(formatter);
            }
            if (consoleStream != null) {
                Formatter formatter = new PrivateLogfileFormatter(PrivateLogfileFormatter.FormatChoice.WithoutDate, true);
                // Console output uses the same formatter style, without dates, as the file output.
                Handler fh = new StreamHandler(consoleStream, formatter);
                fh.setLevel(logLevel);
                this._privateLogger.addHandler(fh);
            }
        }
    }

    private void deconfigurePrivateLogger() {
        if (this._privateLogger != null) {
            // Walks from the end because each removal shortens the handler array. FileHandlers are
            // closed to release the file, while other handlers are only flushed, since closing a
            // StreamHandler would close System.out.
            for (int i = this._privateLogger.getHandlers().length - 1; i >= 0; i--) {
                if (this._privateLogger.getHandlers()[i] instanceof FileHandler) {
                    this._privateLogger.getHandlers()[i].close();
                } else {
                    this._privateLogger.getHandlers()[i].flush();
                }
                this._privateLogger.removeHandler(this._privateLogger.getHandlers()[i]);
            }
            this._privateLogger = null;
        }
    }
}
