/*
 * Plugs HMR52 elliptical storm analysis into a map panel: it recognizes ellipse grid files by
 * their header, reads their metadata or mesh, and supplies a toolbar with a configuration button
 * and an auto-recompute checkbox. The configuration action builds or re-runs a storm analysis,
 * writes the resulting grid to a storage file and loads it into the panel. While the checkbox is
 * checked and enabled, each TIN editor transaction on an ellipse grid re-runs the analysis and
 * rewrites point elevations. Before hyetographs are saved, they can be padded with pre-storm,
 * ratioed and post-storm ordinals around a 72-hour PMP window, and the table can be logged. The
 * single instance keeps the controller, the options, the options' config hash and an _inTxn flag,
 * which the editor callback and the configuration action share so that neither runs inside the
 * other.
 */
package org.gartarex.mpvtstorms.hmr52;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.primitives.EllipticalGrid;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtstorms.hmr52.dialogs.StormAnalysisDialog;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseDataFileV1;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IHyetographContainer;
import org.gartarex.mpvtutil.interfaces.IMapPanel;
import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.primitives.RangeValue;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.PatternMatch;
import org.gartarex.mpvtutil.util.PrivateLogger;

/**
 * Provides HMR52 storm analysis for elliptical grids.
 */
public class StormAnalysisProvider implements IStormAnalysisProvider {

    /**
     * The one instance, set by the first constructor call; any later construction throws, so after
     * the service loader has created it, getInstance is the way to reach it.
     */
    private static IStormAnalysisProvider instance = null;
    /**
     * Static switch read by canSupport; while it is true, canSupport answers false for every
     * object.
     */
    private static boolean RejectAllRequests = false;

    private IMapPanel _mapPanelTarget;
    private JComponent _toolbarComponent = null;
    private JToggleButton _hmr52AutoRunButton = null;
    private JButton _hmr52AutorunConfigButton = null;

    /**
     * Created on first need by either the editor callback or the configuration action, and kept
     * afterwards.
     */
    private StormAnalysisController _stormAnalysisController = null;
    private StormAnalysisOptions _stormAnalysisOptions = null;
    /**
     * Hash of the ellipse metadata's config info, stored after the last analysis run; a different
     * hash in stormAdjustedByTinEditor forces the controller and options to be rebuilt.
     */
    private int _stormAnalysisOptionsHashcode = 0;
    /**
     * Re-entrancy guard, true while an editor callback or the configuration action is running;
     * each returns at once when it finds the flag set, and each clears it in a finally block.
     */
    private boolean _inTxn = false;


    /**
     * Public constructor required by the ServiceLoader -- singleton life-cycle in place.
     */
    public StormAnalysisProvider() {
        // A second construction throws, which keeps the static instance unique.
        if (null != instance) {
            throw new IllegalArgumentException("Serviceloader requires public ctor but class is singleton. Use getInstance()");
        }
        if (null == instance) {
            instance = this;
        }
    }

    /**
     * Returns the singleton instance of the current implementation
     *
     * @return the singleton instance of the current implementation
     */
    public static IStormAnalysisProvider getInstance() {
        // Lazy creation: the constructor stores itself into instance, so the new object need not
        // be kept here.
        if (null == instance) {
            new StormAnalysisProvider();
        }
        return instance;
    }

    /**
     * Return the status of the enabled/disabled operation of this provider.
     *
     * @return if provider is disabled for operation
     */
    public boolean isRejectAllRequests() {
        return RejectAllRequests;
    }

    /**
     * Disables operation of this provider.
     *
     * @param rejectAllRequests if all operations are disabled
     */
    public void setRejectAllRequests(boolean rejectAllRequests) {
    	RejectAllRequests = rejectAllRequests;
    }

    @Override
	public boolean setSelected(boolean active) {
    	// Returns the checkbox state after the change; before getComponentForToolbar has built the
    	// checkbox there is nothing to select, so the answer is false.
    	if (null != _hmr52AutoRunButton) {
    		_hmr52AutoRunButton.setSelected(active);
    		return _hmr52AutoRunButton.isSelected();
    	}
    	// else, not initialized yet
    	return false;
    }
    /**
     * Counts as selected only when the checkbox is both checked and enabled, so
     * setMapPanelReference turns auto-recompute off by disabling the checkbox without clearing its
     * check.
     */
    public boolean isSelected() {
    	return (null != _hmr52AutoRunButton)
    		&& (_hmr52AutoRunButton.isSelected())
    		&& (_hmr52AutoRunButton.isEnabled());
    }

    /**
     * Accepts elliptical grids, the strings HMR52 or ALL in any letter case, and the version-1
     * ellipse image type; anything else gets false, and so does everything while requests are
     * rejected.
     */
    public boolean canSupport(Object obj) {
    	if (isRejectAllRequests()) {
    		return false;
    	}
        if (obj instanceof EllipticalGrid){
            return true;
        }
        if (obj instanceof String) {
        	if (obj.toString().equalsIgnoreCase("HMR52")) {
        		return true;
        	} else if (obj.toString().equalsIgnoreCase("ALL")) {
        		return true;
        	} // else, continue checking for supported objects
        }
        if (obj instanceof ITinIo.ImageType) {
        	if ((ITinIo.ImageType) obj == ITinIo.ImageType.ELLIPSE_FILE_VERSION_1) {
        		return true;
        	}
        }
        return false;
    }

	/**
	 * Returns metadata only for a file that passes the header check, with the file's canonical
	 * path recorded as its storage object; an unrecognized header or any exception gives null, and
	 * the file is closed in every case.
	 */
	public ITINMetaData getTinHeader(File file) {

		// Cheap check:  filename must be valid
		RandomAccessFile raFile = null;
		try {
			raFile = new RandomAccessFile(file.getCanonicalPath(), "r");

			// Check to see if this file is the correct type
			if (canProcessFile(raFile)) {
				TinEllipseMetaDataV1 tinMetaData = new TinEllipseMetaDataV1();
				tinMetaData.readMetaData(raFile);
				tinMetaData.setStorageObject(file.getCanonicalPath());
				return tinMetaData;
			}

		} catch (Exception ex) {

		} finally {
			try {
				if (null != raFile) {
					raFile.close();
					raFile = null;
				}
			} catch (Exception ex) {
			}
		}

		return null;
	}

	/**
	 * Reads the whole mesh the same way getTinHeader reads the metadata, passing makeContigs and
	 * triangulate straight to the reader; a null mesh, a failed header check or any exception
	 * yields null.
	 */
	public ITINGrid getTinGrid(File file, boolean makeContigs, boolean triangulate) {

		// Cheap check:  filename must be valid
		RandomAccessFile raFile = null;
		try {
			raFile = new RandomAccessFile(file.getCanonicalPath(), "r");

			// Check to see if this file is the correct type
			if (canProcessFile(raFile)) {
				ITinIo tinFile = new TinEllipseDataFileV1();
				ITINGrid tinGrid = tinFile.readMesh(makeContigs, triangulate, raFile);
				if (null != tinGrid) {
					tinGrid.getTINMetaData().setStorageObject(file.getCanonicalPath());
					return tinGrid;
				} else {
					return null;
				}
			}

		} catch (Exception ex) {

		} finally {
			try {
				if (null != raFile) {
					raFile.close();
					raFile = null;
				}
			} catch (Exception ex) {
			}
		}

		return null;
	}

	//---------------------------------------------------------------
	// PRIVATE METHODS
	//---------------------------------------------------------------
	private boolean canProcessFile(RandomAccessFile raFile) {

		// A file qualifies only when its first int equals the version-1 ellipse image id and its
		// second int equals 101; a file too short for both reads throws and counts as a mismatch.
		try {

			// Check the object header info first
			if (raFile.readInt() != ITinIo.ImageType.ELLIPSE_FILE_VERSION_1.getImageId()) {
				return false;
			}

			// Check the file type ID here
			if (raFile.readInt() != 101) {
				return false;
			}

			return true;

		} catch (Exception ex) {
			// Ignore
		} finally {
			try {
				// Rewinds to offset 0 whatever the outcome, so callers read the metadata or mesh
				// from the start of the file, header included.
				raFile.seek(0);
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
     * Updates this object's reference to the current <code>IMapPanel</code>.
     *
     * @param mapPanel the current active map panel
     */
    public void setMapPanelReference(IMapPanel mapPanel) {
    	_mapPanelTarget = mapPanel;

    	// update UI components as they are dependent upon this reference
    	if (null != _toolbarComponent){
    		// Before the toolbar exists only the reference is stored. Otherwise, with no panel or
    		// no grid, both buttons are disabled; a grid that is not a version-1 ellipse disables
    		// only autorun; an ellipse grid enables both.
    		if (_mapPanelTarget == null){
    			this._hmr52AutoRunButton.setEnabled(false);
    			this._hmr52AutorunConfigButton.setEnabled(false);
    		} else if (null == _mapPanelTarget.getTinGrid()) {
    			this._hmr52AutoRunButton.setEnabled(false);
    			this._hmr52AutorunConfigButton.setEnabled(false);
    		} else if (_mapPanelTarget.getTinGrid().getTINMetaData().getMetaDataVersion() != ITinIo.ImageType.ELLIPSE_FILE_VERSION_1.getImageId()) {
    			this._hmr52AutoRunButton.setEnabled(false);
    			this._hmr52AutorunConfigButton.setEnabled(true);
    		} else {
    			this._hmr52AutoRunButton.setEnabled(true);
    			this._hmr52AutorunConfigButton.setEnabled(true);
    		}

    		// This line decides the config button's final state: it is enabled whenever a panel is
    		// set, so it stays clickable for a panel without a grid, where the action offers to
    		// create one.
    		_hmr52AutorunConfigButton.setEnabled(_mapPanelTarget != null);
    	}
    }

    public Component getComponentForToolbar() {
    	// Built once, on the first call; both buttons stay null until then, which is why other
    	// methods check for them before use.
    	if (null == _toolbarComponent) {
    		_toolbarComponent = new JPanel();
    		_toolbarComponent.setLayout(new BoxLayout(_toolbarComponent, BoxLayout.LINE_AXIS));

    		_hmr52AutorunConfigButton = new JButton();
    		_hmr52AutorunConfigButton.setContentAreaFilled(false);
    		_hmr52AutorunConfigButton.setFocusPainted(false);
    		_hmr52AutorunConfigButton.setHideActionText(true);
    		_hmr52AutorunConfigButton.setMargin(new Insets(0,0,0,0));
    		_hmr52AutorunConfigButton.setAction(new HMR52AutorunConfigAction());
    		_toolbarComponent.add(_hmr52AutorunConfigButton);

    		// A JCheckBox is a JToggleButton, so it fits the toggle field; its action starts in
    		// the unchecked state, which matches the new checkbox.
    		_hmr52AutoRunButton = new JCheckBox();
    		_hmr52AutoRunButton.setFocusPainted(false);
    		_hmr52AutoRunButton.setMargin(new Insets(0,0,0,0));
    		_hmr52AutoRunButton.setAction(new HMR52AutoRunAction(/*buttonStateChecked*/false));
    		_toolbarComponent.add(_hmr52AutoRunButton);
    	}
    	return _toolbarComponent;
    }

    //---------------------------------------------------------------
    // INTERFACE METHOD IMPLEMENTATIONS
    //---------------------------------------------------------------

	public boolean stormAdjustedByTinEditor(ITINGrid tinGrid, TinEditor tinEditor, TinEditor.TinTxn txn, TinEditor.TransactionExecutionType transactionExecutionType, Logger logger) {
		// A callback that arrives while another callback or the configuration action is running
		// does no work and reports success.
		if (_inTxn) {
			return true;
		}
		boolean privateLogger = false;
		try {
		_inTxn = true;

		// This object's list of messages on exit of this method.
		List<ErrorMessage> errorMessages = new ArrayList<ErrorMessage>();

		try {
			// Proceed only if we are selected and we are an Ellipse TinGrid
			if (!isSelected()
				|| (tinGrid.getTINMetaData().getMetaDataVersion() != ITinIo.ImageType.ELLIPSE_FILE_VERSION_1.getImageId())
				|| !(tinGrid.getTINMetaData() instanceof TinEllipseMetaDataV1)) {
				// Calls while auto-recompute is off, and grids that are not version-1 ellipses or
				// whose metadata is not the ellipse metadata class, pass through untouched with
				// true.
				return true;
			}
			TinEllipseMetaDataV1 metaData = (TinEllipseMetaDataV1) tinGrid.getTINMetaData();

			// need to update the stormAnalysisOptions if TinGrid has changed
			if ((null == _stormAnalysisController)
					|| (_stormAnalysisOptionsHashcode != metaData.getConfigInfo().hashCode())) {
				// Options are rebuilt when no controller exists yet or when the grid's config info
				// hashes differently from the value stored after the last run.
				_stormAnalysisController = new StormAnalysisController();
				_stormAnalysisOptions = _stormAnalysisController.createStormAnalysisOptions(getAlignmentComponent(), (EllipticalGrid) tinGrid, false, false, false, errorMessages, null);
				if (ErrorMessage.getErrorCount(errorMessages) > 0) {
					// Option errors are shown and the checkbox is clicked to uncheck it, so later
					// edits skip the analysis until the user checks it again; the finally block
					// still clears _inTxn.
					JOptionPane.showMessageDialog(getAlignmentComponent(), ErrorMessage.errorsToString(errorMessages) + "\n\nThis study tool will be deselected until these issues are corrected.");
					// Turn this provider off since the user "deselected" it.
					_hmr52AutoRunButton.doClick();
					return false;
				}
			}

			// if we have an option for logging
			if (_stormAnalysisOptions.isLogToFile()) {
				// A private logger replaces the caller's logger only when a log file is
				// configured; the finally block deconfigures it again.
				if (null != _stormAnalysisOptions.getLogFile()) {
					logger = PrivateLogger.configurePrivateLogger(_stormAnalysisOptions.isLogToFile(), _stormAnalysisOptions.getLogFile(), _stormAnalysisOptions.getLogLevel(), false, _stormAnalysisOptions.isLogtoscreen() ? System.out : null, _stormAnalysisOptions.isLogFileAppend());
					privateLogger = true;
				}
			}

			// let the storm analysis provider recompute everything and update the tinGrid
			_stormAnalysisController.runAnalysisAndUpdateGrid((EllipticalGrid) tinGrid, _stormAnalysisOptions, errorMessages, logger);

			// store off the hashcode of the metadata
			_stormAnalysisOptionsHashcode = metaData.getConfigInfo().hashCode();

			// update the elevation on each point based on the ellipse values
			double[] isohyetTotals = new double[metaData.getEllipseValues().length];
			// Each point's new Z is the total of its isohyet, the sum of that ellipse's row of
			// values: a row of 1.0, 2.0 and 0.5 gives 3.5 for every point tagged with that
			// isohyet.
			for (int i=0; i<metaData.getEllipseValues().length; i++) {
				isohyetTotals[i] = 0;
				for (int j=0; j<metaData.getEllipseValues()[i].length; j++) {
					isohyetTotals[i] += metaData.getEllipseValues()[i][j];
				}
			}
			TinEllipseMetaDataV1.Isohyet[] isohyets = (TinEllipseMetaDataV1.Isohyet[]) metaData.getEllipseTags();
			// Maps each isohyet tag to its position in the tag array; that index is used directly
			// on isohyetTotals, so tags and value rows must share the same order.
			java.util.Map<TinEllipseMetaDataV1.Isohyet, Integer> isoMap = new java.util.HashMap<TinEllipseMetaDataV1.Isohyet, Integer>();
			for (int i=0; i<isohyets.length; i++) {
				isoMap.put(isohyets[i], i);
			}
			// Every point's tag must be one of the isohyets in the map, because the looked-up
			// index is unboxed straight into the array access.
			for (ITINPoint p : tinGrid.getTinPoints()) {
				Integer idx = isoMap.get((TinEllipseMetaDataV1.Isohyet) p.getTag());
				p.setZ(isohyetTotals[idx]);
			}
			// recompute the sort-order and hull for this TIN grid
			tinGrid.computeHullExtent(true,true);

		} catch (Exception ex) {
			// Any exception becomes a severe error message, so it follows the same reporting path
			// as the analysis errors below.
			String s = "Error in StormAnalysisProvider::stormAdjustedByTinEditor(): " + ex.getMessage();
			errorMessages.add(new ErrorMessage(Level.SEVERE, s));
		}

		// if there are any errors, stop the computing analysis
		if (ErrorMessage.getErrorCount(errorMessages) != 0) {
			// With a toolbar, errors are shown and the checkbox is unchecked; with none there is
			// nothing to show them in, so they are logged at severe level, through the class
			// logger when no logger was supplied.
			if (null != this._hmr52AutoRunButton) {
				JOptionPane.showMessageDialog(getAlignmentComponent(), ErrorMessage.errorsToString(errorMessages) + "\n\nThis study tool will be deselected until these issues are corrected.");
				// Turn this provider off since the user "deselected" it.
				_hmr52AutoRunButton.doClick();
			} else {
				if (null == logger) {
					logger = Logger.getLogger(this.getClass().getName());
				}
				logger.log(Level.SEVERE, ErrorMessage.errorsToString(errorMessages) + "\n\nThis study tool cannot accomodate the given dataset.");
			}
		}

		// True only when the option build, the analysis and the elevation update collected no
		// errors.
		return (ErrorMessage.getErrorCount(errorMessages) == 0);

		} finally {
			if (privateLogger) {
				if (null != logger) {
					PrivateLogger.deconfigurePrivateLogger(logger);
				}
			}
			// Cleared on every exit, the early returns included, so later callbacks are not
			// blocked.
			_inTxn = false;
		}
	}

	private Component getAlignmentComponent() {

		// Finds a parent for dialogs: the map panel when it is itself a Component, otherwise the
		// component that owns keyboard focus, then climbs to the topmost ancestor of whichever was
		// found.
		Component alignmentComponent = null;
		if (null != _mapPanelTarget) {
			if (_mapPanelTarget instanceof Component) {
				alignmentComponent = (Component) _mapPanelTarget;
			} // else, give up
		}
		if (null == alignmentComponent) {
			alignmentComponent = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		}
		while (alignmentComponent.getParent() != null) {
			alignmentComponent = alignmentComponent.getParent();
		}
		return alignmentComponent;
	}


	public void preSaveHyetographs(List<IHyetographContainer> hyetContainer) {

		// If this provider is deselected, then we're carrying on with business as usual
		if (!isSelected()) {
			// With auto-recompute off, empty input or no options built yet, the hyetographs are
			// saved unchanged.
			return;
		}

		if (hyetContainer.isEmpty()) {
			return;
		}
		if (null == _stormAnalysisOptions) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot modify hyetograph ordinals until options are available.");
			return;
		}

		// Padding applies only when at least one of pre-storm ordinals, PMP ratio or post-storm
		// ordinals is requested.
		if (_stormAnalysisOptions.isOutputHyetPreStormOrdinals() || _stormAnalysisOptions.isOutputPmpRatio() || _stormAnalysisOptions.isOutputHyetPostStormOrdinals()) {

			// Determine the PMP begin and end time through the StormAnalysisOptions
			Date dPmpBeg = _stormAnalysisOptions.getOutputPmpStartDate();

			// Go 72-hours beyond the begin date and set it as the end date.
			Date dPmpEnd = new Date(dPmpBeg.getTime() + (72L * IDateTimeHelper.DURATIONCHOICES.Hours.getMilliseconds()));

			// Example with PMP start T: the end is T+72h; a 24-hour ratio offset and a 48-hour
			// pre-storm duration give a ratio start of T-24h and a pre-ordinal start of T-72h, and
			// a 24-hour post duration gives a post end of T+96h. Without the matching flags these
			// bounds stay at T and T+72h.
			Date dPreOrdinalsBeg = new java.util.Date(dPmpBeg.getTime());
			Date dPmpRatioBeg = new java.util.Date(dPmpBeg.getTime());
			Date dPostOrdinalsEnd = new java.util.Date(dPmpEnd.getTime());

			// Compute the start of the pre-storm ratio date/time.
			if (_stormAnalysisOptions.isOutputHyetPreStormOrdinals()) {
				// The ratio window is moved back only when pre-storm ordinals are requested; with
				// only the ratio requested it starts at T, and each ratioed value is summed with
				// the PMP ordinal at the same time.
				dPmpRatioBeg = new java.util.Date(dPmpBeg.getTime() - _stormAnalysisOptions.getOutputPmpRatioTimespanOffsetMs());
			}

			if (_stormAnalysisOptions.isOutputHyetPreStormOrdinals()) {
				dPreOrdinalsBeg = new java.util.Date(dPmpRatioBeg.getTime() - _stormAnalysisOptions.getOutputHyetPreStormDurationMs());
			}
			if (_stormAnalysisOptions.isOutputHyetPostStormOrdinals()) {
				dPostOrdinalsEnd = new java.util.Date(dPmpEnd.getTime() + _stormAnalysisOptions.getOutputHyetPostStormDurationMs());
			}

			Map<Date, Double> pmp = new HashMap<Date, Double>();

			for (IHyetographContainer hc : hyetContainer) {

				// Check and make sure this hyetograph matches the date range of the
				// PMP period before doing anything to it
				Date d1 = hc.getStartDate();
				Date d2 = hc.getEndDate();
				// Only containers spanning exactly the PMP window, with equal start and end, are
				// padded; the others are saved as they are.
				if (d1.equals(dPmpBeg)) {
					if (d2.equals(dPmpEnd)) {

						// store this dataset values in a map, in case we need to sum it with the
						// pre-storm ordinals
						pmp.clear();

						// Keys the PMP values by start date, so each ratioed value can look up
						// both its source ordinal and any ordinal already at its own time.
						for (RangeValue rv : hc.getValues()) {
							pmp.put(rv.getStartDate(), rv.getValue());
						}

						// Figure out the interval for the PMP set of data
						long intervalMs = (d2.getTime() - d1.getTime()) / hc.getValues().size();

						// generate all values between dPreOrdinalsBeg and dPmpRatioBeg
						Date curDate = new java.util.Date(dPreOrdinalsBeg.getTime());
						// Continuing the example with 12 values over 72 hours, intervalMs is 6
						// hours, and this loop adds zeros at T-72h through T-30h, eight intervals
						// in all.
						while (curDate.getTime() < dPmpRatioBeg.getTime()) {

							// Add a zero value for each pre-storm interval
							double v = 0.0;
							hc.addValue(new RangeValue(v, new java.util.Date(curDate.getTime()), new Date(curDate.getTime() + intervalMs)));
							curDate.setTime(curDate.getTime() + intervalMs);
						}

						// Overlay the ratioed PMP values, summing with the PMP values where
						// the pre-storm ratio period overlaps the PMP period
						Date curDatePmp = new java.util.Date();
						// Adds one ratioed value per PMP ordinal, shifted back by the ratio
						// offset: step i takes the ordinal at T+6i hours times the ratio and
						// places it at T-24h+6i hours. From i=4 on, that time falls inside the PMP
						// window, so the PMP ordinal there is added in.
						for (int i=0; i<pmp.size(); i++) {
							curDate.setTime(dPmpRatioBeg.getTime() + (i*intervalMs));
							curDatePmp.setTime(dPmpBeg.getTime() + (i*intervalMs));

							// The PMP pre-storm ratio is the ratio of the the precipitation at the
							// beginning of the PMP period.
							// TODO:  Should the time period be enforced as well?
							double v = pmp.get(curDatePmp) * _stormAnalysisOptions.getOutputPmpRatioRatio();
							if (pmp.containsKey(curDate)) {
								v += (pmp.get(curDate));
							}
							hc.addValue(new RangeValue(v,
									new java.util.Date(curDate.getTime()),
									new Date(curDate.getTime() + intervalMs)));
						}
						// Steps past the last ratioed value and fills any remaining gap before T
						// with zeros; in the example the ratioed run already ends at T+42h, so
						// nothing is added.
						curDate.setTime(curDate.getTime() + intervalMs);
						while (curDate.getTime() < dPmpBeg.getTime()) {
							double v = 0.0;

							hc.addValue(new RangeValue(v, new java.util.Date(curDate.getTime()), new Date(curDate.getTime() + intervalMs)));
							curDate.setTime(curDate.getTime() + intervalMs);
						}

						// Post-storm zeros start at the PMP end; a 24-hour post duration with a
						// 6-hour interval adds four values, T+72h through T+90h.
						curDate.setTime(dPmpEnd.getTime());
						while (curDate.getTime() < dPostOrdinalsEnd.getTime()) {
							double v = 0.0;
							hc.addValue(new RangeValue(v, new java.util.Date(curDate.getTime()), new Date(curDate.getTime() + intervalMs)));
							curDate.setTime(curDate.getTime() + intervalMs);
						}
					}
				}
			}
		}

		Logger logger = null;
		boolean privateLogger = false;
		try {

		// The table goes only to a private log file, which here records every level and appends;
		// with no file configured the method returns after the padding.
		if (_stormAnalysisOptions.isLogToFile()) {
			if (null != _stormAnalysisOptions.getLogFile()) {
				logger = PrivateLogger.configurePrivateLogger(_stormAnalysisOptions.isLogToFile(), _stormAnalysisOptions.getLogFile(), java.util.logging.Level.ALL, false, _stormAnalysisOptions.isLogtoscreen() ? System.out : null, true);
				privateLogger = true;
			}
		}

		// nothing to log to unless a private logger was configured
		if (null == logger) {
			return;
		}

		// Rows are keyed by start date in time order; each row has one slot per container in list
		// order, left null where a container has no value at that time.
		TreeMap<Date, RangeValue[]> hyetographGrid = new TreeMap<java.util.Date, RangeValue[]>();
		// Populate the hyetographs into the grid
		for (int i=0; i<hyetContainer.size(); i++) {
			IHyetographContainer hc = hyetContainer.get(i);
			for (RangeValue rv : hc.getValues()) {
				if (!hyetographGrid.containsKey(rv.getStartDate())) {
					hyetographGrid.put(rv.getStartDate(), new RangeValue[hyetContainer.size()]);
				}
				hyetographGrid.get(rv.getStartDate())[i] = rv;
			}
		}

		// Output the headers to the log
		logger.log(Level.INFO, "\r\nHYETOGRAPHS\r\n");
		// Three header rows let long names wrap: the second DSS path part is split by
		// PatternMatch.splitOnWordBoundary with 9, and each piece is printed right-aligned in a
		// 10-wide column. Rows two and three are printed only if some name needed them.
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		StringBuilder sb3 = new StringBuilder();
		// pad past the date range column
		sb.append("                     ");
		sb2.append("                     ");
		sb3.append("                     ");
		boolean sb2Used = false;
		boolean sb3Used = false;
		for (int i=0; i<hyetContainer.size(); i++) {
			IHyetographContainer hc = hyetContainer.get(i);
			String[] pathParts = hc.getDssPath(false, 3600000L);
			String[] bParts = PatternMatch.splitOnWordBoundary(pathParts[1], 9);
			sb.append(String.format("%10s", bParts[0]));
			if (bParts.length > 1) {
				sb2.append(String.format("%10s", bParts[1]));
				sb2Used = true;
			} else {
				sb2.append(String.format("%10s", ""));
			}
			if (bParts.length > 2) {
				sb3.append(String.format("%10s", bParts[2]));
				sb3Used = true;
			} else {
				sb3.append(String.format("%10s", ""));
			}
		}
		logger.log(Level.INFO, sb.toString());
		if (sb2Used) {
			logger.log(Level.INFO, sb2.toString());
		}
		if (sb3Used) {
			logger.log(Level.INFO, sb3.toString());
		}

		// Output one row of hyetograph values from each container
		DateFormat dateFormatterBeg = new SimpleDateFormat("ddMMMyyyy HHmm");
		// kk counts hours from 1 to 24, so an interval ending at midnight prints its end as 2400
		// rather than 0000.
		DateFormat dateFormatterEnd = new SimpleDateFormat("kkmm");
		for (Map.Entry<Date, RangeValue[]> dateLine : hyetographGrid.entrySet()) {
			sb.setLength(0);
			// The row's date range is taken from the first container's value in that row.
			sb.append(dateFormatterBeg.format(dateLine.getValue()[0].getStartDate()))
				.append(" - ").append(dateFormatterEnd.format(dateLine.getValue()[0].getEndDate()));
			for (int i=0; i<dateLine.getValue().length; i++) {
				sb.append(String.format("%10.2f", dateLine.getValue()[i].getValue()));
			}
			logger.log(Level.INFO, sb.toString());
		}

		} catch (Exception ex) {
			// Any failure while building the table goes to the class logger and does not stop the
			// save.
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Error while attempting to log hyetographs to file", ex);
		} finally {
			if (privateLogger) {
				if (null != logger) {
					PrivateLogger.deconfigurePrivateLogger(logger);
				}
			}
		}
	}

    //---------------------------------------------------------------
    // UI EVENT LISTENERS and PRIVATE METHODS
    //---------------------------------------------------------------

    /*
     * Toggles automatic recomputation of the HMR52 storm when it is edited.
     */
    private class HMR52AutoRunAction extends AbstractAction {

        private String _pressedTooltip = "<html>Storm autorecompute enabled.<br>Moving storm will cause computations of storm size " +
                "and intensity to occur.</html>";
        private String _unpressedTooltip = "<html>Storm autorecompute disabled.<br>Moving storm will not affect size or " +
                "intensity of elliptical storm</html>";
        private String _disabledTooltip = "<html>This option requires a valid elliptical grid in " +
                "the active map panel.<br>This grid must specifically be designed for HMR52</html>";

        private String _pressedIconName = "/org/gartarex/mpvtstorms/hmr52/resources/icons/HMR52Autorun.png";
        private String _unpressedIconName = "/org/gartarex/mpvtstorms/hmr52/resources/icons/HMR52NoAutorun.png";

        /**
         * Mirrors the checkbox's checked state, so the tooltip can be chosen without the button at
         * hand.
         */
        private boolean _buttonStateChecked = false;

        public HMR52AutoRunAction(boolean buttonChecked) {
            super("HMR52");
            this._buttonStateChecked = buttonChecked;
            this.putValue(Action.SHORT_DESCRIPTION, this._buttonStateChecked ? _pressedTooltip : _unpressedTooltip);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (null != e) {
	            if (e.getSource() instanceof JToggleButton) {
	                // Read from the event source, since the checkbox has already toggled by the
	                // time its action fires.
	                _buttonStateChecked = ((JCheckBox) e.getSource()).isSelected();
	            }
            }
            this.putValue(Action.SHORT_DESCRIPTION, this._buttonStateChecked ? _pressedTooltip : _unpressedTooltip);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // While disabled, the tooltip explains the requirement; when enabled again it goes
            // back to the tooltip for the remembered checked state.
            this.putValue(Action.SHORT_DESCRIPTION, enabled ? (this._buttonStateChecked ? _pressedTooltip : _unpressedTooltip) : _disabledTooltip);
        }
    }

    /*
     * Shows the HMR52 analysis configuration and builds the elliptical grid
     * for the active map panel.
     */
    private class HMR52AutorunConfigAction extends AbstractAction {

    	private final String _enabledTooltip = "Show HMR52 analysis configuration settings.";
    	private final String _disabledTooltip = "<html>This option requires a valid elliptical grid in "
                + "the active map panel.<br>This grid must specifically be designed for HMR52</html>";


        public HMR52AutorunConfigAction() {
            super("HMR52 analysis");
            this.putValue(Action.SHORT_DESCRIPTION, _enabledTooltip);

            // Loaded from the classpath; the same image serves both the small and the large icon
            // keys.
            Icon icon = new ImageIcon(this.getClass().getResource(
        		"/org/gartarex/mpvtstorms/hmr52/resources/icons/HMR52AutorunConfig.png"));
            this.putValue(Action.SMALL_ICON, icon);
            this.putValue(Action.LARGE_ICON_KEY, icon);

        }

        @Override
        public void actionPerformed(ActionEvent e) {

    		// Shares the _inTxn guard with the editor callback: while it is set, editor callbacks
    		// return early and a second click is ignored.
    		if (_inTxn) {
    			return;
    		}
    		Logger logger = null;
    		boolean privateLogger = false;
    		try {

    			_inTxn = true;

    			boolean proceed = true;
    			boolean replaceGrid = false;

    			if (null == _mapPanelTarget){
    	            JOptionPane.showMessageDialog(StormAnalysisProvider.this.getAlignmentComponent(),
    	            	"No map valid map panel accessible");
    	            proceed = false;
    			} else if (null == _mapPanelTarget.getTinGrid()
    					|| _mapPanelTarget.getTinGrid().getTINMetaData().getMetaDataVersion() != ITinIo.ImageType.ELLIPSE_FILE_VERSION_1.getImageId()) {
    				// showConfirmDialog returns 0 for Yes; Yes means the panel's grid will be
    				// replaced by a newly built one, and No aborts.
    				if (0 == JOptionPane.showConfirmDialog(StormAnalysisProvider.this.getAlignmentComponent(),
    		        	"Map Panel has no valid elliptical grid. Would you like to configure this map panel with a valid HMR52 instance?",
    		                "Modify map panel",	JOptionPane.YES_NO_OPTION)) {

    					replaceGrid = true;
    	            } else {
    	            	proceed = false;
    	            }
    			}

    			List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
    			Object tinStorageObject = null;
    			if (proceed) {

    				// Create the controller first
    				if (null == _stormAnalysisController) {
    					_stormAnalysisController = new StormAnalysisController();
    				}

    				// IF original grid gets replaced, we should assume that the previous configuration is no longer applicable
    				if (replaceGrid) {
    					// A replacement grid starts from fresh options built without a grid, and
    					// cancelling leaves nothing to run; its storage is a new temp file with
    					// the .rf suffix.
    					_stormAnalysisOptions = _stormAnalysisController.createStormAnalysisOptions(StormAnalysisProvider.this.getAlignmentComponent(), null, false);
    					if (null == _stormAnalysisOptions) {
    						return;
    					}
    					try {
    						tinStorageObject = java.io.File.createTempFile("HMR52Grid", ".rf").getCanonicalPath();
    					} catch (Exception ex) {
    			            JOptionPane.showMessageDialog(StormAnalysisProvider.this.getAlignmentComponent(),
    		                	ErrorMessage.errorsToString(errors), "Error attempting to create ellipse file:" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
    			            return;
    					}

    				} else {
    					// An existing grid is rebuilt into its own storage object. Options are
    					// created from that grid the first time, and later clicks show the options
    					// dialog instead.
    					tinStorageObject = _mapPanelTarget.getTinGrid().getTINMetaData().getStorageObject();
    					if (null == _stormAnalysisOptions) {
    						_stormAnalysisOptions = _stormAnalysisController.createStormAnalysisOptions(StormAnalysisProvider.this.getAlignmentComponent(), (EllipticalGrid) _mapPanelTarget.getTinGrid(), true, false, true, errors, null);
    			            if (null == _stormAnalysisOptions) {
    	    	            	return;
    			            }
    			            if (ErrorMessage.getErrorCount(errors) > 0) {
    				            JOptionPane.showMessageDialog(StormAnalysisProvider.this.getAlignmentComponent(),
    		    		                	ErrorMessage.errorsToString(errors), "Error attempting to create configuration", JOptionPane.ERROR_MESSAGE);
    				            return;
    			            }
    					} else {
    						// Bring up the storm analysis dialog first
    						ICoordinateConversion cc = TinEllipseMetaDataV1.CoordConv;
    				        // Modal, so setVisible blocks until the user closes it; anything but
    				        // OK abandons the run without saving settings.
    				        StormAnalysisDialog dialog = new StormAnalysisDialog(new javax.swing.JFrame(),
    				        		/*modal*/true,
    				                _stormAnalysisOptions, cc, false);
    				        dialog.setLocationRelativeTo(StormAnalysisProvider.this.getAlignmentComponent());
    				        dialog.setVisible(true);

    				        // look at output status
    				        if (dialog.getExitOption() != JOptionPane.OK_OPTION) {
    				        	// user didn't save settings -- leave
    				        	return;
    				        }
    				        // else, dialog said "OK".  Save the settings from this dialog
    				        _stormAnalysisOptions.saveSettings();
    					}
    				}

    				// includes creating a private logger if needed
    				try {
		    			if (_stormAnalysisOptions.isLogToFile()) {
		    				if (null != _stormAnalysisOptions.getLogFile()) {
		    	        		logger = PrivateLogger.configurePrivateLogger(_stormAnalysisOptions.isLogToFile(), _stormAnalysisOptions.getLogFile(), _stormAnalysisOptions.getLogLevel(), false, _stormAnalysisOptions.isLogtoscreen() ? System.out : null, false);
		    	        		privateLogger = true;
		    	        	}
		    			}
		    			// Runs the whole analysis from the options alone; on success the provider
		    			// is finally set selected, and a null grid is reported as an error.
		    			EllipticalGrid tinGrid = _stormAnalysisController.runAnalysis(_stormAnalysisOptions, logger);

						if (null != tinGrid) {
							tinGrid.getTINMetaData().setStorageObject(tinStorageObject);
							// The grid is written to its storage object before the panel is
							// pointed at it, because the panel receives only the storage path,
							// inside a list.
							TINFactory.writeTINObject(tinGrid, tinStorageObject);

							List<Object> objList = new ArrayList<Object>();
							objList.add(tinStorageObject);

							_mapPanelTarget.setTinGrid(objList, !replaceGrid);

							// Also offer to add or activate the configured shapefile in the map panel
			            	if (_mapPanelTarget.getMapPanelSettings() instanceof IMapPanelSettings) {
			    				if (null != _stormAnalysisOptions.getShapefile()) {
				    				IGeoData mapFound = null;
				    				boolean mapIsActive = false;
					    			IMapPanelSettings mps = (IMapPanelSettings) _mapPanelTarget.getMapPanelSettings();
					    			List<IGeoData> basinAverageBordersAndLayers = mps.getBasinAverageBordersAndLayers();
					    			for (IGeoData map : basinAverageBordersAndLayers) {
					    				// A layer matches the configured shapefile when the string
					    				// forms of their identifiers are equal, ignoring case.
					    				if (map.getMapIdentifier().toString().equalsIgnoreCase(_stormAnalysisOptions.getShapefile().getMapIdentifier().toString())) {
					    					mapFound = map;
					    					mapIsActive = map.isActive();
					    					break;
					    				}
					    			}
					    			if (null != mapFound) {
					    				// An inactive matching layer may be activated on request;
					    				// an already active one needs nothing, so no question is
					    				// asked.
					    				if ((!mapIsActive) && (0 == JOptionPane.showConfirmDialog(StormAnalysisProvider.this.getAlignmentComponent(),
					    				        	"Would you like to activate the shapefile '" + _stormAnalysisOptions.getShapefile().getMapIdentifier() + "' in the map panel?",
					    				                "Activate shapefile", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))) {
					    					// the shapefile is already in the map panel -- just toggle the active indicator
					    					mapFound.setActive(true);
					    					mps.fireBasinAverageBordersAndLayersPropertyChangedEvent();
					    				}
					    			} else {
					    				if (0 == JOptionPane.showConfirmDialog(StormAnalysisProvider.this.getAlignmentComponent(),
							    				        	"Would you like to add the shapefile '" + _stormAnalysisOptions.getShapefile().getMapIdentifier() + "' to the list of shape files in the map panel?",
							    				                "Add shapefile to map panel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
					    					// The extended list is written back through the
					    					// settings setter.
					    					basinAverageBordersAndLayers.add(_stormAnalysisOptions.getShapefile());
					    					mps.setBasinAverageBordersAndLayers(basinAverageBordersAndLayers);
					    				} // else, do nothing
					    			}
			    				}
			            	}


							// just for good measure
			            	StormAnalysisProvider.getInstance().setSelected(true);
			            	
						} else {
				            JOptionPane.showMessageDialog(StormAnalysisProvider.this.getAlignmentComponent(),
				            	"Error attempting to create elliptical grid", "Error", JOptionPane.ERROR_MESSAGE);
						}

    				} catch (Exception ex){
    		            JOptionPane.showMessageDialog(StormAnalysisProvider.this.getAlignmentComponent(),
    		            	"Error attempting to create elliptical grid:" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    				}
    			}
    		} finally {
    			if (privateLogger) {
    				if (null != logger) {
    					PrivateLogger.deconfigurePrivateLogger(logger);
    				}
    			}
    			// Cleared on every exit, including the early returns on cancel or error.
    			_inTxn = false;
    		}
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            this.putValue(Action.SHORT_DESCRIPTION, enabled ?  _enabledTooltip : _disabledTooltip);
        }
    }

}
