package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtstorms.hmr52.CachedShapefileGeometry;
import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;

public class StormAnalysisPanel extends JPanel {
	private StormAnalysisOptions _stormOptions;
	private final ICoordinateConversion _cc;

	public static enum AllowableSub6Intervals {
		minute5(5,"5 Minutes"),
		minute10(10,"10 Minutes"),
		minute15(15,"15 Minutes"),
		minute20(20,"20 Minutes"),
		minute30(30,"30 Minutes"),
		hour1(60,"1 Hour"),
		hour2(120,"2 Hours"),
		hour3(180,"3 Hours");		
		
		private final int _minutes;
		private final String _label;
		AllowableSub6Intervals(int minutes,String label) {
			_minutes=minutes;
			_label=label;
		}
		/**
		 * Whole minutes, truncated: 330000 ms (5.5 min) gives minute5, but 90000 ms (1.5 min)
		 * matches nothing and returns null, as does any length not in the list.
		 */
		public static AllowableSub6Intervals getMsValue(long ms) {
			int minutes=(int)(ms/60000);
			for (AllowableSub6Intervals ai : AllowableSub6Intervals.values()) {
				if (ai._minutes==minutes) {
					return ai;
				}
			}
			return null;
		}
		public long getMs() {
			// Multiplied as int before widening to long. Safe here because the largest entry, 180
			// min, gives 10,800,000.
			return _minutes*60000;
		}
		@Override
		public String toString() {
			return _label;
		}
	}

	CachedShapefileGeometry _shapefileGeometry=null;
	private JCheckBox jCheckBoxRunOnceIgnoreStormOrientation;
	private JCheckBox jCheckBoxRunPatternRectConstraint;
	private JCheckBox jCheckBoxRunPattRotationContraint;
	private JCheckBox jCheckBoxStormSizeForceEntireCurve;
	private JComboBox<TinEllipseMetaDataV1.Isohyet> jComboBoxSearchLimitIsohyet;
	private JComboBox<Double> jComboBoxStormSizeArea;
	private JComboBox<PatternDef> jComboBoxTemporalDistribution6Hr;
	private JComboBox<AllowableSub6Intervals> jComboBoxTemporalDistributionSubInterval;
	private JRadioButton jRadioButton1To6HrRatioUseDADCurveLoc;
	private JRadioButton jRadioButton1To6HrRatioUseSpecificValue;
	private JRadioButton jRadioButtonDADCurveCentroid;
	private JRadioButton jRadioButtonDADCurveSpecificLocation;
	private JRadioButton jRadioButtonDADCurveUnique;
	private JRadioButton jRadioButtonDefineMultipleMaximums;
	private JRadioButton jRadioButtonRunOnce;
	private JRadioButton jRadioButtonRunOnceAutoRotate;
	private JRadioButton jRadioButtonRunOnceUseDADCurveLocation;
	private JRadioButton jRadioButtonRunOnceUseSpecifiedPosition;
	private JRadioButton jRadioButtonRunPattern;
	private JRadioButton jRadioButtonSearchLimitIsohyet;
	private JRadioButton jRadioButtonSearchLimitStormCenter;
	private JRadioButton jRadioButtonStormSizeSpecificSize;
	private JRadioButton jRadioButtonStormSizeUnique;
	private JSpinner jSpinner1To6HrRatioUseSpecificValue;
	private JSpinner jSpinnerConstrainRotation1;
	private JSpinner jSpinnerConstrainRotation2;
	private JSpinner jSpinnerCpuCores;
	private JSpinner jSpinnerRotationIncrement;
	private JSpinner jSpinnerRotationTolerance;
	private JSpinner jSpinnerRunOnceAngle;
	private JSpinner jSpinnerSaveMultipleMaximums;
	private JSpinner jSpinnerStormSizeTimeIntervals;
	private JSpinner jSpinnerTemporalDistributionPeriodCount;
	private JTextField jTextFieldBasinFile;
	private JTextField jTextFieldDADCurveLatitude;
	private JTextField jTextFieldDADCurveLongitude;
	private JTextField jTextFieldDistIncrement;
	private JTextField jTextFieldDistTolerance;
	private JTextField jTextFieldRunOnceLatitude;
	private JTextField jTextFieldRunOnceLongitude;
	private JTextField jTextFieldRunPatternLat1;
	private JTextField jTextFieldRunPatternLat2;
	private JTextField jTextFieldRunPatternLon1;
	private JTextField jTextFieldRunPatternLon2;
	
	/**
	 * Called when the basin file field changes. It reloads the geometry and then refreshes the
	 * visual cues. When loading fails, it returns early and keeps the previous geometry.
	 */
	public void shapefileChanged() {
		String newShapefileName=jTextFieldBasinFile.getText().trim();
		IGeoData newShapefile=null;
		// A blank field clears the basin, so later runs are forced to "once".
		if (newShapefileName.length()==0) {
			_shapefileGeometry=null;
			setVisualCues();
			return;
		}
		// Skips reloading when the name matches the loaded file's identifier or its container,
		// ignoring case.
		if (null!=_shapefileGeometry) {
			if (newShapefileName.equalsIgnoreCase((String)_shapefileGeometry.getShapefile().getMapIdentifier())||newShapefileName.equalsIgnoreCase((String)_shapefileGeometry.getShapefile().getMapContainer())) {
				return;  // this shapefile is already loaded
			}
		}
		try {			
			if(newShapefileName.toLowerCase().endsWith(".zip")){
				// Zip archives are unpacked into the system temp directory without overwriting
				// existing files. The archive must hold exactly one shapefile.
				List<IGeoData> geoDataFiles=GeoDataFactory.getGeoDataProcessors(newShapefileName, null, System.getProperty("java.io.tmpdir"), GeoDataFactory.FILEOVERWRITEOPTION.never, true);
				if(geoDataFiles.isEmpty()){
					JOptionPane.showMessageDialog(this, "Error. File is not a shape file", "Error", JOptionPane.ERROR_MESSAGE);
					} else if(geoDataFiles.size() > 1){
						JOptionPane.showMessageDialog(this, "Error. Zip file contains multiple shapefiles. Storm Analysis requires single shapefile", "Error", JOptionPane.ERROR_MESSAGE);
					}else {
						newShapefile = geoDataFiles.get(0);
					}
			} else {
				newShapefile = GeoDataFactory.getGeoDataProcessor(newShapefileName);
				if (null==newShapefile) {
					JOptionPane.showMessageDialog(this, newShapefileName+" is not a valid shape file.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, newShapefileName+" could not be processed. Error is: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Each failure path above has already shown its own dialog. Only a successful load gets
		// past this point.
		if (null==newShapefile) {
			return; // error occurred, already wrote error message
		}
		_shapefileGeometry = new CachedShapefileGeometry(newShapefile,_cc,null);
		

		// 0 is YES_OPTION. Answering No keeps all position, angle and extent fields as the user
		// left them.
		if (0==JOptionPane.showConfirmDialog(this, "Do you want to set lat/lon fields and optimal angles within the form to their defaults for the new shapefile?", "Lat/Lon reset", 
				JOptionPane.YES_NO_OPTION)) {
			// Five decimals, so -97.123456 is shown as -97.12346.
			DecimalFormat latlonFmt=new DecimalFormat("##0.00000");
			ILatLonPoint llPnt=_shapefileGeometry.getCentroid().getLatLon(_cc);
			jTextFieldDADCurveLongitude.setText(latlonFmt.format(llPnt.getLon()));
			jTextFieldDADCurveLatitude.setText(latlonFmt.format(llPnt.getLat()));
			jTextFieldRunOnceLongitude.setText(latlonFmt.format(llPnt.getLon()));
			jTextFieldRunOnceLatitude.setText(latlonFmt.format(llPnt.getLat()));
			// The geometry gives a counter-clockwise angle. The spinner holds an azimuth, so the
			// angle is converted first.
			jSpinnerRunOnceAngle.setValue(Degrees.CCToAzimuth(_shapefileGeometry.getMinInertiaAxisAngleDegreesCC()));
			// If the extents cannot be read, the pattern box fields stay as they were. The
			// centroid and angle fields above have already been reset.
			try {
				MinMaxBoxLL mapExtentsLL=_shapefileGeometry.getShapefile().getMapExtentsLL();
				jTextFieldRunPatternLon1.setText(latlonFmt.format(mapExtentsLL.min().getLon()));
				jTextFieldRunPatternLat1.setText(latlonFmt.format(mapExtentsLL.min().getLat()));
				jTextFieldRunPatternLon2.setText(latlonFmt.format(mapExtentsLL.max().getLon()));
				jTextFieldRunPatternLat2.setText(latlonFmt.format(mapExtentsLL.max().getLat()));				
			} catch(Exception ignore) {
				// ignore
			}
		}
		setVisualCues();	
	}
	

	
	/** Returns null when the form values do not validate. */ 
	public StormAnalysisOptions updateStormOptions() {
		// Validation messages are collected into a throwaway list. Here only the pass/fail result
		// is used.
		if (!validateOptions(new ArrayList<>())) {
			return null;
		}
		updateComputationPanelOptions();
		updateRunPanelOptions();
		updateOutputOptions();
		// Returns the same options instance each time, updated in place.
		return _stormOptions;
	}
	private void updateComputationPanelOptions() {
		_stormOptions.setShapefile((null==_shapefileGeometry)?null:_shapefileGeometry.getShapefile());
		// When no radio button in a group is selected, the option already held in the options
		// object stays unchanged.
		if (jRadioButtonDADCurveCentroid.isSelected()) {
			_stormOptions.setDadCurveOption(StormAnalysisOptions.PositionOption.basinCentroid);
		} else if (jRadioButtonDADCurveSpecificLocation.isSelected()) {
			_stormOptions.setDadCurveOption(StormAnalysisOptions.PositionOption.explicit);
		} else if (jRadioButtonDADCurveUnique.isSelected()) {
			_stormOptions.setDadCurveOption(StormAnalysisOptions.PositionOption.stormCenterPosition);
		}
		// Longitude is stored before latitude is parsed. A bad latitude therefore leaves only
		// latitude at its old value, and a bad longitude leaves both unchanged.
		try {
			_stormOptions.setDadCurveOptionLongitude(Double.parseDouble(jTextFieldDADCurveLongitude.getText().trim()));
			_stormOptions.setDadCurveOptionLatitude(Double.parseDouble(jTextFieldDADCurveLatitude.getText().trim()));
		} catch(Exception ex) {
			// ignore
		}
		
		// Temporal Distribution 		
		PatternDef patternDef=(PatternDef)jComboBoxTemporalDistribution6Hr.getSelectedItem();
		_stormOptions.setHyet6Distribution(patternDef.getName());
		_stormOptions.setHyet6OrdinalOrder(patternDef.getOrdinalOrdering());
		_stormOptions.setHyetSub6PeriodsToSubdivide((Integer)jSpinnerTemporalDistributionPeriodCount.getValue());
		AllowableSub6Intervals interval=(AllowableSub6Intervals)jComboBoxTemporalDistributionSubInterval.getSelectedItem();
		// With no interval selected, the previous sub-interval length is kept.
		if (null!=interval) {
			_stormOptions.setHyetSub6IntervalMs(interval.getMs());
		}
		if (jRadioButton1To6HrRatioUseDADCurveLoc.isSelected()) {
			_stormOptions.setHyetRatio1To6Option(StormAnalysisOptions.PositionOption.followsDADCurve);
		} else if (jRadioButton1To6HrRatioUseSpecificValue.isSelected()) {
			_stormOptions.setHyetRatio1To6Option(StormAnalysisOptions.PositionOption.explicit);
		}
		_stormOptions.setHyetRatio1To6Value((Double)jSpinner1To6HrRatioUseSpecificValue.getValue());

		// Storm Size
		if (jRadioButtonStormSizeSpecificSize.isSelected()) {
			_stormOptions.setStormSizeOption(StormAnalysisOptions.PositionOption.explicit);
		} else if (jRadioButtonStormSizeUnique.isSelected()) {
			_stormOptions.setStormSizeOption(StormAnalysisOptions.PositionOption.stormCenterPosition);
		}
		_stormOptions.setStormSizeArea((Double)jComboBoxStormSizeArea.getSelectedItem());
		_stormOptions.setStormSizeForceEntireCurve(jCheckBoxStormSizeForceEntireCurve.isSelected());
		_stormOptions.setStormSizeTimeIntervalsToUse((Integer)jSpinnerStormSizeTimeIntervals.getValue());
	}

	private void updateRunPanelOptions() {
		// With no basin loaded, the run mode is always "once", whatever radio button is chosen.
		if (jRadioButtonRunOnce.isSelected() || (null==_shapefileGeometry)) {
			_stormOptions.setRunOption(StormAnalysisOptions.RunOption.once);
		} else if (jRadioButtonRunPattern.isSelected()) {
			_stormOptions.setRunOption(StormAnalysisOptions.RunOption.pattern);
		}
		if (jRadioButtonRunOnceUseDADCurveLocation.isSelected()) {
			_stormOptions.setRunOnceOption(StormAnalysisOptions.PositionOption.followsDADCurve);
		} else if (jRadioButtonRunOnceUseSpecifiedPosition.isSelected()) {
			_stormOptions.setRunOnceOption(StormAnalysisOptions.PositionOption.explicit);
		}
		try {
			_stormOptions.setRunOnceLongitude(Double.parseDouble(jTextFieldRunOnceLongitude.getText().trim()));
			_stormOptions.setRunOnceLatitude(Double.parseDouble(jTextFieldRunOnceLatitude.getText().trim()));
		} catch(Exception ignore) {
			// ignore
		}
		_stormOptions.setRunOnceAutoRotate(jRadioButtonRunOnceAutoRotate.isSelected());
		_stormOptions.setRunOnceRotationAzimuth((Double)jSpinnerRunOnceAngle.getValue());
		// The stored flag is the opposite of the "ignore orientation" checkbox.
		_stormOptions.setRunOnceAdjDepthForRotation(!jCheckBoxRunOnceIgnoreStormOrientation.isSelected());

		_stormOptions.setRunPattCpuCoresToUtilize((Integer)jSpinnerCpuCores.getValue());
		_stormOptions.setRunPattConstrainLatLon(jCheckBoxRunPatternRectConstraint.isSelected());
		// Each pair is ordered so limit 1 is never greater than limit 2. For example, -95 and -100
		// store -100 then -95. The longitude pair is saved before the latitudes are parsed, so bad
		// latitude text leaves only the latitudes unchanged.
		try {
			double d1=Double.parseDouble(jTextFieldRunPatternLon1.getText().trim());
			double d2=Double.parseDouble(jTextFieldRunPatternLon2.getText().trim());
			_stormOptions.setRunPattLimitLon1((d1<d2)?d1:d2);
			_stormOptions.setRunPattLimitLon2((d1<d2)?d2:d1);
			d1=Double.parseDouble(jTextFieldRunPatternLat1.getText().trim());
			d2=Double.parseDouble(jTextFieldRunPatternLat2.getText().trim());
			_stormOptions.setRunPattLimitLat1((d1<d2)?d1:d2);
			_stormOptions.setRunPattLimitLat2((d1<d2)?d2:d1);
		} catch (Exception ignore) {
			// ignore
		}
		_stormOptions.setRunPattConstrainRotation(jCheckBoxRunPattRotationContraint.isSelected());
		try {
			_stormOptions.setRunPattRotationConstraint1((Double)jSpinnerConstrainRotation1.getValue());
			_stormOptions.setRunPattRotationConstraint2((Double)jSpinnerConstrainRotation2.getValue());
		} catch (Exception ignore) {
			// ignore
		}
		if (jRadioButtonSearchLimitStormCenter.isSelected()) {
			_stormOptions.setRunPattLimitStormOption(StormAnalysisOptions.RunPatternLimitStorm.stormCenter);
		} else if (jRadioButtonSearchLimitIsohyet.isSelected()) {
			_stormOptions.setRunPattLimitStormOption(StormAnalysisOptions.RunPatternLimitStorm.isohyet);
		}	
		_stormOptions.setRunPattLimitStormIsohyet((TinEllipseMetaDataV1.Isohyet) jComboBoxSearchLimitIsohyet.getSelectedItem());
		// If the increment parses but the tolerance does not, only the increment is updated.
		try {
			_stormOptions.setRunPattDistBetweenTrials(Double.parseDouble(jTextFieldDistIncrement.getText().trim()));
			_stormOptions.setRunPattDistReqPrecision(Double.parseDouble(jTextFieldDistTolerance.getText().trim()));
		} catch (Exception ignore) {
			// ignore
		}
		_stormOptions.setRunPattRotationBetweenTrials((Double)jSpinnerRotationIncrement.getValue());
		_stormOptions.setRunPattRotationReqPrecision((Double)jSpinnerRotationTolerance.getValue());
		_stormOptions.setRunPattMutlipleMaxima(jRadioButtonDefineMultipleMaximums.isSelected());
		_stormOptions.setRunPattSaveLocalMaximaCount((Integer)jSpinnerSaveMultipleMaximums.getValue());	
	}
	
}
