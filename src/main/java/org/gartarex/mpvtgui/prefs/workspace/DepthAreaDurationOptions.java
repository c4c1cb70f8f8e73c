/*
 * Holds the depth-area-duration settings in memory and stores them under a child preferences node
 * named depthareaduration beneath the parent workspace node. The first constructor reads that node
 * at once through loadSettings. The copying constructor takes every value from another instance
 * and marks itself modified, so the next saveSettings writes the full set into the new parent's
 * node. Each setter changes one field and raises _modified; nothing reaches the node until
 * saveSettings runs, and it writes only while that flag is set. Both output orders are
 * three-element enum arrays, stored as comma-joined names.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.Arrays;
import java.util.prefs.Preferences;

import org.gartarex.mpvtbase.tin.spatialUtil.DepthAreaDuration;
import org.gartarex.mpvtclient.util.IDateTimeHelper;

public class DepthAreaDurationOptions {
    private static final String DEPTHAREADURATIONNODE = "depthareaduration";
    private static final String DEPTHSCALENODE = "depthscale";
    private static final String AREASCALENODE = "areascale";
    private static final String DURATIONSCALENODE = "durationscale";
    private static final String DURATIONSCALEUNITSNODE = "durationscaleunits";
    private static final String ADJUSTDURATIONSCALEUNITSNODE = "adjustdurationscaleunits";
    private static final String CONSTRAINDURATIONSNODE = "constraindurations";
    private static final String OUTPUTDEPTHSNODE = "outputdepths";
    private static final String OUTPUTAREASNODE = "outputareas";
    private static final String DEPTHOUTPUTORDERNODE = "depthoutputorder";
    private static final String AREAOUTPUTORDERNODE = "areaoutputorder";
    private static final String LOGTOFILENODE = "logtofile";
    private static final String OUTPUTFILENODE = "outputfile";
    private static final String LOGTOSCREENNODE = "logtoscreen";
    /**
     * Fields start at the values used when a key is absent, because loadSettings passes each
     * current value as the fallback for its key.
     */
    private String _depthScaleName = null;
    private String _areaScaleName = null;
    private String _durationScaleName = null;
    private IDateTimeHelper.DURATIONCHOICES _durationScaleUnits = IDateTimeHelper.DURATIONCHOICES.Hours;
    private boolean _adjustDurationsToInterval = true;
    private boolean _constrainDurations = true;
    private boolean _outputDepths = true;
    private boolean _outputAreas = true;
    private DepthAreaDuration.DepthAreaDurationOrder[] _depthOutputOrder = null;
    private DepthAreaDuration.DepthAreaDurationOrder[] _areaOutputOrder = null;
    private boolean _logTofile = true;
    private String _outputfile = null;
    private boolean _logtoscreen = true;
    private Preferences _node;
    /**
     * Raised by every setter and by the copying constructor, cleared by loadSettings and at the
     * end of saveSettings; saveSettings writes nothing while it is false.
     */
    private boolean _modified = false;

    public DepthAreaDurationOptions(ICommonWorkspaceSettings parent) {
        assert parent.getNode() instanceof Preferences : "big bust here...";
        // node() creates the child if it does not exist yet, so a fresh workspace loads the field
        // defaults.
        _node = ((Preferences) parent.getNode()).node(DEPTHAREADURATIONNODE);
        loadSettings();
    }

    /**
     * The new node is not read here. The order arrays are copied with Arrays.copyOf, so the two
     * instances do not share them. _modified is set so the copied values replace whatever the node
     * already holds on the next save.
     */
    public DepthAreaDurationOptions(ICommonWorkspaceSettings newParent, DepthAreaDurationOptions other) {
        _node = ((Preferences) newParent.getNode()).node(DEPTHAREADURATIONNODE);
        _depthScaleName = other._depthScaleName;
        _areaScaleName = other._areaScaleName;
        _durationScaleName = other._durationScaleName;
        _durationScaleUnits = other._durationScaleUnits;
        _adjustDurationsToInterval = other._adjustDurationsToInterval;
        _constrainDurations = other._constrainDurations;
        _outputDepths = other._outputDepths;
        _outputAreas = other._outputAreas;
        if (other._depthOutputOrder != null)
            _depthOutputOrder = Arrays.copyOf(other._depthOutputOrder, other._depthOutputOrder.length);
        if (other._areaOutputOrder != null)
            _areaOutputOrder = Arrays.copyOf(other._areaOutputOrder, other._areaOutputOrder.length);
        _logTofile = other._logTofile;
        _outputfile = other._outputfile;
        _logtoscreen = other._logtoscreen;
        _modified = true;
    }

    private void loadSettings() {
        _modified = false;
        _depthScaleName = _node.get(DEPTHSCALENODE, _depthScaleName);
        _areaScaleName = _node.get(AREASCALENODE, _areaScaleName);
        _durationScaleName = _node.get(DURATIONSCALENODE, _durationScaleName);
        // The stored text is the enum constant name written by saveSettings; when the key is
        // absent, the name of the current Hours default is used.
        _durationScaleUnits = IDateTimeHelper.DURATIONCHOICES.valueOf(
                _node.get(DURATIONSCALEUNITSNODE, _durationScaleUnits.name()));
        _adjustDurationsToInterval = _node.getBoolean(ADJUSTDURATIONSCALEUNITSNODE, _adjustDurationsToInterval);
        _constrainDurations = _node.getBoolean(CONSTRAINDURATIONSNODE, _constrainDurations);
        _outputDepths = _node.getBoolean(OUTPUTDEPTHSNODE, _outputDepths);
        _outputAreas = _node.getBoolean(OUTPUTAREASNODE, _outputAreas);
        // A fresh array is filled from the stored text. A missing key gives null and split throws,
        // fewer than three parts throws on the index, and an unknown name throws in valueOf. Each
        // of these cases resets all three slots in the catch, so a half-filled array never
        // survives. For example, Duration,Depth,Area loads as written, Depth,Area falls back to
        // Duration, Depth, Area, and parts past the third are ignored.
        _depthOutputOrder = new DepthAreaDuration.DepthAreaDurationOrder[3];
        try {
            String s = _node.get(DEPTHOUTPUTORDERNODE, null);
            String[] sParts = s.split(",");
            for (int i = 0; i < 3; i++) {
                _depthOutputOrder[i] = DepthAreaDuration.DepthAreaDurationOrder.valueOf(sParts[i]);
            }
        } catch (Exception e) {
            _depthOutputOrder[0] = DepthAreaDuration.DepthAreaDurationOrder.Duration;
            _depthOutputOrder[1] = DepthAreaDuration.DepthAreaDurationOrder.Depth;
            _depthOutputOrder[2] = DepthAreaDuration.DepthAreaDurationOrder.Area;
        }

        // Same parsing as the depth order, but the fallback puts Area before Depth.
        _areaOutputOrder = new DepthAreaDuration.DepthAreaDurationOrder[3];
        try {
            String s = _node.get(AREAOUTPUTORDERNODE, null);
            String[] sParts = s.split(",");
            for (int i = 0; i < 3; i++) {
                _areaOutputOrder[i] = DepthAreaDuration.DepthAreaDurationOrder.valueOf(sParts[i]);
            }
        } catch (Exception e) {
            _areaOutputOrder[0] = DepthAreaDuration.DepthAreaDurationOrder.Duration;
            _areaOutputOrder[1] = DepthAreaDuration.DepthAreaDurationOrder.Area;
            _areaOutputOrder[2] = DepthAreaDuration.DepthAreaDurationOrder.Depth;
        }

        _logTofile = _node.getBoolean(LOGTOFILENODE, _logTofile);
        _outputfile = _node.get(OUTPUTFILENODE, _outputfile);
        _logtoscreen = _node.getBoolean(LOGTOSCREENNODE, _logtoscreen);
    }

    public void saveSettings() {
        if (_modified) {
            // Preferences.put rejects null values, so a null scale name or output file removes
            // its key instead.
            putString(DEPTHSCALENODE, _depthScaleName);
            putString(AREASCALENODE, _areaScaleName);
            putString(DURATIONSCALENODE, _durationScaleName);
            _node.put(DURATIONSCALEUNITSNODE, _durationScaleUnits.name());
            _node.putBoolean(ADJUSTDURATIONSCALEUNITSNODE, _adjustDurationsToInterval);
            _node.putBoolean(CONSTRAINDURATIONSNODE, _constrainDurations);
            _node.putBoolean(OUTPUTDEPTHSNODE, _outputDepths);
            _node.putBoolean(OUTPUTAREASNODE, _outputAreas);

            // Each name is followed by a comma and the last comma is cut off, so [Duration, Depth,
            // Area] is stored as Duration,Depth,Area, the form loadSettings splits back apart. A
            // null array leaves its stored key as it was.
            StringBuilder sb = new StringBuilder();
            if (_depthOutputOrder != null) {
                for (DepthAreaDuration.DepthAreaDurationOrder d : _depthOutputOrder) {
                    sb.append(d.toString()).append(',');
                }
                sb.setLength(sb.length() - 1);
                _node.put(DEPTHOUTPUTORDERNODE, sb.toString());
            }

            // The builder is emptied and reused for the area order.
            sb.setLength(0);
            if (_areaOutputOrder != null) {
                for (DepthAreaDuration.DepthAreaDurationOrder d : _areaOutputOrder) {
                    sb.append(d.toString()).append(',');
                }
                sb.setLength(sb.length() - 1);
                _node.put(AREAOUTPUTORDERNODE, sb.toString());
            }

            _node.putBoolean(LOGTOFILENODE, _logTofile);
            putString(OUTPUTFILENODE, _outputfile);
            _node.putBoolean(LOGTOSCREENNODE, _logtoscreen);
            // The flag is cleared only after every key has been put. This method does not call
            // flush; the values go to the node, and the Preferences implementation persists them.
            _modified = false;
        }
    }

    /**
     * Removing the key means a later load falls back to the field default, which is null for the
     * scale names and the output file.
     */
    private void putString(String key, String value) {
        if (value == null)
            _node.remove(key);
        else
            _node.put(key, value);
    }

    public String getDepthScaleName() {
        return _depthScaleName;
    }

    public void setDepthScaleName(String depthScaleName) {
        _depthScaleName = depthScaleName;
        _modified = true;
    }

    public String getAreaScaleName() {
        return _areaScaleName;
    }

    public void setAreaScaleName(String areaScaleName) {
        _areaScaleName = areaScaleName;
        _modified = true;
    }

    public String getDurationScaleName() {
        return _durationScaleName;
    }

    public void setDurationScaleName(String durationScaleName) {
        _durationScaleName = durationScaleName;
        _modified = true;
    }

    public IDateTimeHelper.DURATIONCHOICES getDurationScaleUnits() {
        return _durationScaleUnits;
    }

    public void setDurationScaleUnits(IDateTimeHelper.DURATIONCHOICES durationScaleUnits) {
        _durationScaleUnits = durationScaleUnits;
        _modified = true;
    }

    public boolean isAdjustDurationsToInterval() {
        return _adjustDurationsToInterval;
    }

    public void setAdjustDurationsToInterval(boolean adjustDurationsToInterval) {
        _adjustDurationsToInterval = adjustDurationsToInterval;
        _modified = true;
    }

    public boolean isConstrainDurations() {
        return _constrainDurations;
    }

    public void setConstrainDurations(boolean constrainDurations) {
        _constrainDurations = constrainDurations;
        _modified = true;
    }

    public boolean isOutputDepths() {
        return _outputDepths;
    }

    public void setOutputDepths(boolean outputDepths) {
        _outputDepths = outputDepths;
        _modified = true;
    }

    public boolean isOutputAreas() {
        return _outputAreas;
    }

    public void setOutputAreas(boolean outputAreas) {
        _outputAreas = outputAreas;
        _modified = true;
    }

    /**
     * Returns the held array itself, so a caller that edits its elements changes these settings
     * without raising _modified.
     */
    public DepthAreaDuration.DepthAreaDurationOrder[] getDepthOutputOrder() {
        return _depthOutputOrder;
    }

    /**
     * The array is kept as passed, not copied. saveSettings writes all its elements, while
     * loadSettings reads back only the first three.
     */
    public void setDepthOutputOrder(DepthAreaDuration.DepthAreaDurationOrder[] depthOutputOrder) {
        _depthOutputOrder = depthOutputOrder;
        _modified = true;
    }

    public DepthAreaDuration.DepthAreaDurationOrder[] getAreaOutputOrder() {
        return _areaOutputOrder;
    }

    public void setAreaOutputOrder(DepthAreaDuration.DepthAreaDurationOrder[] areaOutputOrder) {
        _areaOutputOrder = areaOutputOrder;
        _modified = true;
    }

    public boolean isLogTofile() {
        return _logTofile;
    }

    public void setLogTofile(boolean logTofile) {
        _logTofile = logTofile;
        _modified = true;
    }

    public String getOutputfile() {
        return _outputfile;
    }

    public void setOutputfile(String outputfile) {
        _outputfile = outputfile;
        _modified = true;
    }

    public boolean isLogtoscreen() {
        return _logtoscreen;
    }

    public void setLogtoscreen(boolean logtoscreen) {
        _logtoscreen = logtoscreen;
        _modified = true;
    }
}
