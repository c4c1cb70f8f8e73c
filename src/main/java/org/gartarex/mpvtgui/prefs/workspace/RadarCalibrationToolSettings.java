/*
 * Holds the options of a radar calibration tool (several panel names, output flags and a text file
 * name) and stores them in a "calibrationinfo" child of a given Preferences node. One constructor
 * reads the stored values at once. The other copies another instance's values onto a node under a
 * new parent and marks them unsaved. Setters raise _modified only on a real change, and
 * saveSettings writes every value while that flag is set, then clears it.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class RadarCalibrationToolSettings {

	/**
	 * CALIBRATIONINFONODE names the child node; the other constants are keys inside that child.
	 */
	private static final String CALIBRATIONINFONODE = "calibrationinfo";
	private static final String RAINPANELNAMENODE = "rainpanelname";
	private static final String ORIGINALRADARPANELNAMENODE = "originalradarpanelname";
	private static final String COPYORIGINALRADARIMAGENODE = "copyoriginalradarimage";
	private static final String COPIEDRADARPANELNAMENODE = "copiedradarpanelname";
	private static final String RAINRADDIFFPANELNAMENODE = "rainraddiffpanelname";
	private static final String OUTSIDEUMBRELLATOMISSINGNODE = "outsideumbrellatomissing";
	private static final String CREATEDIFFIMAGENODE = "creatediffimage";
	private static final String CREATESTATISTICALDATANODE = "createstatisticaldata";
	private static final String WRITETOTEXTFILENODE = "writetotextfile";
	private static final String TEXTFILENAMENODE = "textfilename";
	private static final String WRITETOTEXTPANENODE = "writetotextpane";
	private static final String TILEPANELSNODE = "tilepanels";

	/**
	 * The initial values double as load defaults, because loadSettings passes each current value
	 * as the fallback. An empty node therefore leaves the names null, the flags false and
	 * _tilePanels true.
	 */
	private String _rainPanelName = null;
	private String _originalRadarPanelName = null;
	private boolean _copyOriginalRadarImage = false;
	private String _copiedRadarPanelName = null;
	private String _rainRadDiffPanelName = null;
	private boolean _outsideUmbrellaToMissing = false;
	private boolean _createDiffImage = false;
	private boolean _createStatisticalData = false;
	private boolean _writeToTextfile = false;
	private String _textFilename = null;
	private boolean _writeToTextPane = false;
	private boolean _tilePanels = true;

	private Preferences _node;
	private boolean _modified = false;


	// construct a new radar calibration settings object from the preferences field
	// passed in
	public RadarCalibrationToolSettings(Preferences parentNode) {

		// the calibration settings live in their own child node of the
		// parent node passed in
		_node = parentNode.node(CALIBRATIONINFONODE);
		// Values are read during construction, so the object reflects the store from the start and
		// begins unmodified.
		loadSettings();

	}

	public RadarCalibrationToolSettings(Preferences newParentNode,
			RadarCalibrationToolSettings other) {
		// The target child is created under the new parent if it is missing, but nothing is read
		// from it; every value comes from other.
		_node = newParentNode.node(CALIBRATIONINFONODE);
		_rainPanelName = other._rainPanelName;
		_originalRadarPanelName = other._originalRadarPanelName;
		_copyOriginalRadarImage = other._copyOriginalRadarImage;
		_copiedRadarPanelName = other._copiedRadarPanelName;
		_rainRadDiffPanelName = other._rainRadDiffPanelName;
		_outsideUmbrellaToMissing = other._outsideUmbrellaToMissing;
		_createDiffImage = other._createDiffImage;
		_createStatisticalData = other._createStatisticalData;
		_writeToTextfile = other._writeToTextfile;
		_textFilename = other._textFilename;
		_writeToTextPane = other._writeToTextPane;
		_tilePanels = other._tilePanels;
		_modified = true; // so the copy is written on the next saveSettings()

	}

	private void loadSettings() {

		// Any exception while reading removes the whole calibration node. Fields read before the
		// failure keep their loaded values, the rest keep their defaults, and _modified stays
		// false.
		try {
			_rainPanelName = _node.get(RAINPANELNAMENODE, _rainPanelName);
			_originalRadarPanelName = _node.get(ORIGINALRADARPANELNAMENODE, _originalRadarPanelName);
			_copyOriginalRadarImage = _node.getBoolean(COPYORIGINALRADARIMAGENODE, _copyOriginalRadarImage);
			_copiedRadarPanelName = _node.get(COPIEDRADARPANELNAMENODE, _copiedRadarPanelName);
			_rainRadDiffPanelName = _node.get(RAINRADDIFFPANELNAMENODE, _rainRadDiffPanelName);
			_outsideUmbrellaToMissing = _node.getBoolean(OUTSIDEUMBRELLATOMISSINGNODE, _outsideUmbrellaToMissing);
			_createDiffImage = _node.getBoolean(CREATEDIFFIMAGENODE, _createDiffImage);
			_createStatisticalData = _node.getBoolean(CREATESTATISTICALDATANODE, _createStatisticalData);
			_writeToTextfile = _node.getBoolean(WRITETOTEXTFILENODE, _writeToTextfile);
			_textFilename = _node.get(TEXTFILENAMENODE, _textFilename);
			_writeToTextPane = _node.getBoolean(WRITETOTEXTPANENODE, _writeToTextPane);
			_tilePanels = _node.getBoolean(TILEPANELSNODE, _tilePanels);

			_modified = false;
		} catch (Exception e) {
			// we had an issue, but lets just remove the node and continue
			try {
				// A failure to remove the node is ignored, and construction carries on.
				_node.removeNode();
			} catch (BackingStoreException e1) {

			}
		}

	}

	/**
	 * Writes the settings to this object's node if they were modified.
	 */
	void saveSettings() {

		// An unchanged object writes nothing. A string that is null or empty is removed instead of
		// stored, because Preferences.put rejects a null value. On the next load a removed key
		// falls back to null, so an empty name saved here comes back as null.
		if (_modified) {
			//best practice here will be to only add the data if not empty or null, otherwise remove
			if (_rainPanelName != null && !_rainPanelName.isEmpty()) _node.put(RAINPANELNAMENODE, _rainPanelName);
			else _node.remove(RAINPANELNAMENODE);
			
			if (_originalRadarPanelName != null && !_originalRadarPanelName.isEmpty()) _node.put(ORIGINALRADARPANELNAMENODE, _originalRadarPanelName);
			else _node.remove(ORIGINALRADARPANELNAMENODE);
			
			if (_copiedRadarPanelName != null && !_copiedRadarPanelName.isEmpty()) _node.put(COPIEDRADARPANELNAMENODE, _copiedRadarPanelName);
			else _node.remove(COPIEDRADARPANELNAMENODE);
			
			if (_rainRadDiffPanelName != null && !_rainRadDiffPanelName.isEmpty()) _node.put(RAINRADDIFFPANELNAMENODE, _rainRadDiffPanelName);
			else _node.remove(RAINRADDIFFPANELNAMENODE);
			
			// Boolean options are always written when saving, so after a save the stored values
			// match memory.
			_node.putBoolean(COPYORIGINALRADARIMAGENODE, _copyOriginalRadarImage);
			_node.putBoolean(OUTSIDEUMBRELLATOMISSINGNODE, _outsideUmbrellaToMissing);
			_node.putBoolean(CREATEDIFFIMAGENODE, _createDiffImage);
			_node.putBoolean(CREATESTATISTICALDATANODE, _createStatisticalData);
			_node.putBoolean(WRITETOTEXTFILENODE, _writeToTextfile);
			if (_textFilename != null && !_textFilename.isEmpty()) _node.put(TEXTFILENAMENODE, _textFilename);
			else _node.remove(TEXTFILENAMENODE);
			
			_node.putBoolean(WRITETOTEXTPANENODE, _writeToTextPane);
			_node.putBoolean(TILEPANELSNODE, _tilePanels);

			// Clearing the flag makes a repeated save a no-op until a setter changes something
			// again.
			_modified = false;

		}
	}

	/**
	 * @return the _rainPanelName
	 */
	public String getRainPanelName() {
		return _rainPanelName;
	}

	/**
	 * @param rainPanelName
	 *            the _rainPanelName to set
	 */
	public void setRainPanelName(String rainPanelName) {
		// This is a null-safe change test. If the current value is null, any non-null argument
		// counts as a change; otherwise equals decides. So "A" to null or "A" to "B" marks the
		// object modified, while "A" to "A" does not.
		if (_rainPanelName == null ? rainPanelName != null : !_rainPanelName
				.equals(rainPanelName)) {
			_rainPanelName = rainPanelName;
			_modified = true;
		}
	}

	/**
	 * @return the _originalRadarPanelName
	 */
	public String getOriginalRadarPanelName() {
		return _originalRadarPanelName;
	}

	/**
	 * @param originalRadarPanelName
	 *            the _originalRadarPanelName to set
	 */
	public void setOriginalRadarPanelName(String originalRadarPanelName) {
		// Same null-safe change test as setRainPanelName.
		if (_originalRadarPanelName == null ? originalRadarPanelName != null
				: !_originalRadarPanelName.equals(originalRadarPanelName)) {
			_originalRadarPanelName = originalRadarPanelName;
			_modified = true;
		}
	}

	/**
	 * @return the _copyOriginalRadarImage
	 */
	public boolean isCopyOriginalRadarImage() {
		return _copyOriginalRadarImage;
	}

	/**
	 * @param copyOriginalRadarImage
	 *            the _copyOriginalRadarImage to set
	 */
	public void setCopyOriginalRadarImage(boolean copyOriginalRadarImage) {
		// Boolean setters mark the object modified only when the value actually flips.
		if (_copyOriginalRadarImage != copyOriginalRadarImage) {
			_copyOriginalRadarImage = copyOriginalRadarImage;
			_modified = true;
		}
	}

	/**
	 * @return the _copiedRadarPanelName
	 */
	public String getCopiedRadarPanelName() {
		return _copiedRadarPanelName;
	}

	/**
	 * @param copiedRadarPanelName
	 *            the _copiedRadarPanelName to set
	 */
	public void setCopiedRadarPanelName(String copiedRadarPanelName) {
		// Same null-safe change test as setRainPanelName.
		if (_copiedRadarPanelName == null ? copiedRadarPanelName != null
				: !_copiedRadarPanelName.equals(copiedRadarPanelName)) {
			_copiedRadarPanelName = copiedRadarPanelName;
			_modified = true;
		}
	}

	/**
	 * @return the _rainRadDiffPanelName
	 */
	public String getRainRadDiffPanelName() {
		return _rainRadDiffPanelName;
	}

	/**
	 * @param rainRadDiffPanelName
	 *            the _rainRadDiffPanelName to set
	 */
	public void setRainRadDiffPanelName(String rainRadDiffPanelName) {
		// Same null-safe change test as setRainPanelName.
		if (_rainRadDiffPanelName == null ? rainRadDiffPanelName != null
				: !_rainRadDiffPanelName.equals(rainRadDiffPanelName)) {
			_rainRadDiffPanelName = rainRadDiffPanelName;
			_modified = true;
		}
	}

	/**
	 * @return the _outsideUmbrellaToMissing
	 */
	public boolean isOutsideUmbrellaToMissing() {
		return _outsideUmbrellaToMissing;
	}

	/**
	 * @param outsideUmbrellaToMissing
	 *            the _outsideUmbrellaToMissing to set
	 */
	public void setOutsideUmbrellaToMissing(boolean outsideUmbrellaToMissing) {
		if (_outsideUmbrellaToMissing != outsideUmbrellaToMissing) {
			_outsideUmbrellaToMissing = outsideUmbrellaToMissing;
			_modified = true;
		}
	}

	/**
	 * @return the _createDiffImage
	 */
	public boolean isCreateDiffImage() {
		return _createDiffImage;
	}

	/**
	 * @param createDiffImage
	 *            the _createDiffImage to set
	 */
	public void setCreateDiffImage(boolean createDiffImage) {
		if (_createDiffImage != createDiffImage) {
			_createDiffImage = createDiffImage;
			_modified = true;
		}
	}

	/**
	 * @return the _createStatisticalData
	 */
	public boolean isCreateStatisticalData() {
		return _createStatisticalData;
	}

	/**
	 * @param createStatisticalData
	 *            the _createStatisticalData to set
	 */
	public void setCreateStatisticalData(boolean createStatisticalData) {
		if (_createStatisticalData != createStatisticalData) {
			_createStatisticalData = createStatisticalData;
			_modified = true;
		}
	}

	/**
	 * @return the _writeToTextfile
	 */
	public boolean isWriteToTextfile() {
		return _writeToTextfile;
	}

	/**
	 * @param writeToTextfile
	 *            the _writeToTextfile to set
	 */
	public void setWriteToTextfile(boolean writeToTextfile) {
		if (_writeToTextfile != writeToTextfile) {
			_writeToTextfile = writeToTextfile;
			_modified = true;
		}
	}

	/**
	 * @return the _textFilename
	 */
	public String getTextFilename() {
		return _textFilename;
	}

	/**
	 * @param textFilename
	 *            the _textFilename to set
	 */
	public void setTextFilename(String textFilename) {
		// An empty name counts as a change and is kept in memory, but saveSettings removes its
		// key, so it reloads as null.
		if (_textFilename == null ? textFilename != null : !_textFilename
				.equals(textFilename)) {
			_textFilename = textFilename;
			_modified = true;
		}
	}

	/**
	 * @return the _writeToTextPane
	 */
	public boolean isWriteToTextPane() {
		return _writeToTextPane;
	}

	/**
	 * @param writeToTextPane
	 *            the _writeToTextPane to set
	 */
	public void setWriteToTextPane(boolean writeToTextPane) {
		if (_writeToTextPane != writeToTextPane) {
			_writeToTextPane = writeToTextPane;
			_modified = true;
		}
	}

	/**
	 * @return the _tilePanels
	 */
	public boolean isTilePanels() {
		return _tilePanels;
	}

	/**
	 * @param tilePanels
	 *            the _tilePanels to set
	 */
	public void setTilePanels(boolean tilePanels) {
		// _tilePanels is the only flag that defaults to true, so setting it false is the one
		// choice that differs from an empty node.
		if (_tilePanels != tilePanels) {
			_tilePanels = tilePanels;
			_modified = true;
		}
	}
	
	
}
