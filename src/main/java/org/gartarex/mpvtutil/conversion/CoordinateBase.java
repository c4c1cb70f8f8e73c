/*
 * Holds the unit setting that converters share and routes the two-argument conversion calls to the
 * three-argument forms with a newly allocated output point, so a subclass need only supply those
 * forms and clone.
 */
package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Basic abstract implementation for use with derived conversion algorithms.
 */
public abstract class CoordinateBase implements ICoordinateConversion {
    
    /**
     * Stays NotApplicable until a subclass constructor assigns a unit.
     */
    protected UNITTRANSLATION _unitTranslation = UNITTRANSLATION.NotApplicable;
    
    @Override
    public abstract ICoordinateConversion clone();
    
    @Override
    public IXYPoint LLToXY(double lon, double lat) {
        // A fresh point per call means returned results are never shared between calls.
        return LLToXY(lon, lat, new XYPoint());
    }
    
    @Override
    public ILatLonPoint XYToLL(double x, double y) {
        return XYToLL(x, y, new LatLonPoint());
    }

    @Override
    public UNITTRANSLATION getUnitTranslation() {
        return _unitTranslation;
    }

}
