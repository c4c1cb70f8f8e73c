/*
 * Groups three contour-display properties for a property sheet: smoothing on or off, fillet size
 * and fillet point count. Each one reads from the settings' own layer control. Each one writes to
 * the LayerControlSettings that NodeHelper.getAssociatedLayerControlObject returns, and drops the
 * write when that is null. Fillet size is clamped to 0–100, while the point count is only held at
 * 0 or above.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.lang.reflect.InvocationTargetException;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.gartarex.mpvtnb.nodes.NodeHelper;
import org.openide.nodes.PropertySupport;

/**
 * Holds no state; it only groups the nested property types.
 */
public class ContourSettingsEditor {

    /**
     * Turn contour smoothing on or off
     */
    public static class SmoothContoursEditor
        extends PropertySupport.ReadWrite<Boolean> {

        public static final String PROPERTYNAME = "ContourSmoothing";
        public static final String PROPERTYDISPLAY = "Smooth Contours";
        public static final String PROPERTYDESCRIPTION = "Smooth Contours";

        private final ICommonWorkspaceSettings _workspaceSettings;
        
        public SmoothContoursEditor(ICommonWorkspaceSettings workspaceSettings) {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workspaceSettings = workspaceSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
           // Reads through getLayerControl on the settings, whereas the setter writes through
           // NodeHelper.
           return _workspaceSettings.getLayerControl().getContourDisplaySettings().isSmoothContours();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Writes go to the layer control object found by NodeHelper; when it returns null, the
            // new value is discarded.
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            if (lc != null) {
                lc.getContourDisplaySettings().setSmoothContours(val);
            }
        }

    }

    /**
     * Set the filet size for a series of contours using a convenient editor
     */
    public static class FilletSizeEditor
            extends PropertySupport.ReadWrite<Integer> {

        public static final String PROPERTYNAME = "FilletSize";
        public static final String PROPERTYDISPLAY = "Fillet Size (0 - 100)";
        public static final String PROPERTYDESCRIPTION = "Size of the fillet used to smooth the contour. Typically 100 is used";

        private final ICommonWorkspaceSettings _workspaceSettings;

        public FilletSizeEditor(ICommonWorkspaceSettings workspaceSettings) {
            super(PROPERTYNAME, Integer.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workspaceSettings = workspaceSettings;
        }

        @Override
        public Integer getValue() throws IllegalAccessException, InvocationTargetException {
            // Reports the stored fillet factor, which this property labels as the fillet size.
            return _workspaceSettings.getLayerControl().getContourDisplaySettings().getFilletFactor();
        }

        @Override
        public void setValue(Integer val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            if (lc != null) {
                // The value is unboxed to an int before clamping.
                int value = val;
                // Clamped into 0–100: -5 becomes 0, 150 becomes 100 and 42 is kept.
                if (value < 0) {
                    value = 0;
                }
                if (value > 100) {
                    value = 100;
                }
                lc.getContourDisplaySettings().setFilletFactor(value);
            }
        }

    }

    /**
     * Set the number of points used to interpolate the contour fillet from a simple line.
     */
    public static class FilletPointCountEditor
        extends PropertySupport.ReadWrite<Integer> {

        public static final String PROPERTYNAME = "FilletPointCount";
        public static final String PROPERTYDISPLAY = "Fillet Smoothness";
        public static final String PROPERTYDESCRIPTION = "The number of points used to create a contour fillet. More points result in smoother contour lines but at the expense of longer drawing times. Typically a value in the rang of 5-10 gives acceptable results.";

        private final ICommonWorkspaceSettings _workspaceSettings;
       
        public FilletPointCountEditor(ICommonWorkspaceSettings workspaceSettings) {
            super(PROPERTYNAME, Integer.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workspaceSettings = workspaceSettings;
        }

        @Override
        public Integer getValue() throws IllegalAccessException, InvocationTargetException {
            // Reports the stored point count as it is.
            return _workspaceSettings.getLayerControl().getContourDisplaySettings().getContourFilletPointCount();
        }

        @Override
        public void setValue(Integer val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            if (lc != null) {
                int value = val;
                // Only the lower bound is enforced: -3 becomes 0, while 500 is stored unchanged.
                if (value < 0) {
                    value = 0;
                }
                lc.getContourDisplaySettings().setContourFilletPointCount(value);
            }
        }

    }


}
