package org.gartarex.mpvtstorms.hmr52;

import org.gartarex.mpvtutil.interfaces.IXYPoint;

/**
 * One round of a search over azimuth: the angles one delta below and above the center are
 * computed, and the largest volume becomes the center of a round with half the delta. Example: 90
 * with delta 20 tries 70 and 110, then delta 10.
 */
public class BinaryRotationSearchPatternInfo implements IBinarySearchPattern
{
    private final IXYPoint _centerPoint;
    private final double _angleDelta;
    
    //Info to be filled in by the caller
    private double _angleAzimuth = Double.NaN;
    private double _volume = Double.NaN;
    private double _stormSize = Double.NaN;
    
    private boolean _done = false;
    
    //Points one angle delta below and above the center angle
    private BinaryRotationSearchPatternInfo _lowerAngleAzimuth = null;
    private BinaryRotationSearchPatternInfo _upperAngleAzimuth = null;

    /**
     * Marked done because it already carries results.
     */
    public BinaryRotationSearchPatternInfo(IXYPoint centerPoint, double angleDelta, double angleAzimuth, double volume, double stormSize)
    {
        this._centerPoint = centerPoint;
        this._angleDelta = angleDelta;
        this._angleAzimuth = angleAzimuth;
        this._volume = volume;
        this._stormSize = stormSize;
        this._done = true;
    }
    
    public BinaryRotationSearchPatternInfo(IXYPoint pCenter, double angleDelta, double angleAzimuth)
    {
        this._centerPoint = pCenter;
        this._angleDelta = angleDelta;
        this._angleAzimuth = angleAzimuth;
    }
    
    /**
     * getNextComputationPoint must have run first, or both bounding points are null. Only a
     * strictly larger volume wins, so ties keep this angle, then the lower one.
     */
    @Override
    public BinaryRotationSearchPatternInfo getDerivedCenterpoint()
    {
        BinaryRotationSearchPatternInfo cur = this;
        if (_lowerAngleAzimuth._volume > cur._volume)
            cur = _lowerAngleAzimuth;
        if (_upperAngleAzimuth._volume > cur._volume)
            cur = _upperAngleAzimuth;
                
        //New search pattern centered on the best angle, with half the angle delta
        return new BinaryRotationSearchPatternInfo(cur._centerPoint,cur._angleDelta/2.0,cur._angleAzimuth,cur._volume,cur._stormSize);
    }

    /**
     * Lower first, then upper, each once; null afterwards. A point counts as done when handed out,
     * not when its results arrive.
     */
    @Override
    public synchronized BinaryRotationSearchPatternInfo getNextComputationPoint()
    {
        if (_lowerAngleAzimuth == null)
        {
            // Angles are not wrapped, so 10 minus a delta of 20 gives -10.
            _lowerAngleAzimuth = new BinaryRotationSearchPatternInfo(_centerPoint,_angleDelta,_angleAzimuth - _angleDelta);
            _upperAngleAzimuth = new BinaryRotationSearchPatternInfo(_centerPoint,_angleDelta,_angleAzimuth + _angleDelta);
        }
        
        //Return the first not-done point.
        if (!_lowerAngleAzimuth._done)
        {
            _lowerAngleAzimuth._done = true;
            return _lowerAngleAzimuth;
        }
        if (!_upperAngleAzimuth._done)
        {
            _upperAngleAzimuth._done = true;
            return _upperAngleAzimuth;
        }

        return null;
    }
    
    /**
     * Transfers (presumably computed) data about this point to the search pattern info object.
     * @param angleAzimuth angle used at computation point
     * @param volume results at computation point
     * @param stormSize results at computation point
     */
    @Override
    public void setAngleAzimuthVolumeStormSize(double angleAzimuth, double volume, double stormSize)
    {
        this._angleAzimuth = angleAzimuth;
        this._volume = volume;
        this._stormSize = stormSize;
    }
    
    public double getAngleDelta()
    {
        return _angleDelta;
    }
    
    @Override
    public double getAngleAzimuth() 
    {
        return _angleAzimuth;
    }

    @Override
    public double getVolume() 
    {
        return _volume;
    }

    @Override
    public double getStormSize() 
    {
        return _stormSize;
    }
    
    @Override
    public IXYPoint getCenterPoint() 
    {
        return _centerPoint;
    }
    
}
