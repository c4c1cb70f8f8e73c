package org.gartarex.mpvtstorms.hmr52;

import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * One round of a grid search. Up to eight neighbors at plus or minus xDist and yDist around the
 * center, kept inside _mmbLimit, are handed out for computation. The one with the largest volume
 * becomes the center of a new round with half the spacing.
 */
public class BinaryDistanceSearchPatternInfo implements IBinarySearchPattern
{
    private final MinMaxBox _mmbLimit;
    private final IXYPoint _centerPoint;
    private final double _xDist;
    private final double _yDist;
    
    //Info to be filled in by the caller
    private double _angleAzimuth = Double.NaN;
    private double _volume = Double.NaN;
    private double _stormSize = Double.NaN;
    
    //All points adjacent to this object. Starts out as null; this is populated
    //when the first neighbor is retrieved.
    private List<BinaryDistanceSearchPatternInfo> _neighbors = null;
    private List<BinaryDistanceSearchPatternInfo> _neighborsUnfinished = null;

    private final StormAnalysisController outer;

    /**
     * For a center whose results are already known, so they carry into the next round without
     * recomputation.
     */
    public BinaryDistanceSearchPatternInfo(MinMaxBox mmbLimit, IXYPoint centerPoint, double xDist, double yDist, 
                     double angleAzimuth, double volume, double stormSize, StormAnalysisController outer)
    {
        this.outer = outer;
        this._centerPoint = centerPoint;
        this._xDist = xDist;
        this._yDist = yDist;
        this._angleAzimuth = angleAzimuth;
        this._volume = volume;
        this._stormSize = stormSize;
        this._mmbLimit = mmbLimit;
    }    
    
    /**
     * For a neighbor; angle, volume and storm size stay NaN until setAngleAzimuthVolumeStormSize
     * is called.
     */
    public BinaryDistanceSearchPatternInfo(MinMaxBox mmbLimit, IXYPoint pCenter, double xDist, double yDist, StormAnalysisController outer)
    {
        this.outer = outer;
        this._centerPoint = pCenter;
        this._xDist = xDist;
        this._yDist = yDist;
        this._mmbLimit = mmbLimit;
    }
    
    /**
     * Bounds are inclusive, and the center itself is never a neighbor. Example: center (1,1),
     * distances 1, box (-1,-1) to (1,1) gives only west, west-south and south.
     */
    private synchronized void populateNeighbors()
    {
        _neighbors = new ArrayList<BinaryDistanceSearchPatternInfo>();
        
        BinaryDistanceSearchPatternInfo nItem = null;
        IXYPoint newCp = null;

        //West (the diagonal west neighbors are only checked if west is in-bounds).
        if (_centerPoint.getX() - _xDist >= _mmbLimit.min().getX())
        {
            //West 
            newCp = new XYPoint(_centerPoint.getX() - _xDist,_centerPoint.getY());
            nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
            _neighbors.add(nItem);

            //West to South
            if (_centerPoint.getY() - _yDist >= _mmbLimit.min().getY())
            {
                newCp = new XYPoint(_centerPoint.getX() - _xDist,_centerPoint.getY()-_yDist);
                nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
                _neighbors.add(nItem);
            }

            //West to North
            if (_centerPoint.getY() + _yDist <= _mmbLimit.max().getY())
            {
                newCp = new XYPoint(_centerPoint.getX() - _xDist,_centerPoint.getY()+_yDist);
                nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
                _neighbors.add(nItem);
            }
        }
        
        //East (the diagonal east neighbors are only checked if east is in-bounds).
        if (_centerPoint.getX() + _xDist <= _mmbLimit.max().getX())
        {
            //East 
            newCp = new XYPoint(_centerPoint.getX() + _xDist,_centerPoint.getY());
            nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
            _neighbors.add(nItem);

            //East to South
            if (_centerPoint.getY() - _yDist >= _mmbLimit.min().getY())
            {
                newCp = new XYPoint(_centerPoint.getX() + _xDist,_centerPoint.getY()-_yDist);
                nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
                _neighbors.add(nItem);
            }

            //East to North
            if (_centerPoint.getY() + _yDist <= _mmbLimit.max().getY())
            {
                newCp = new XYPoint(_centerPoint.getX() + _xDist,_centerPoint.getY()+_yDist);
                nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
                _neighbors.add(nItem);
            }
        }
        
        //Center X, lower Y - only added if in-bounds.
        if (_centerPoint.getY() - _yDist >= _mmbLimit.min().getY())
        {
            newCp = new XYPoint(_centerPoint.getX(),_centerPoint.getY()-_yDist);
            nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
            _neighbors.add(nItem);                    
        }
        
        //Center X, upper Y - only added if in-bounds.
        if (_centerPoint.getY() + _yDist <= _mmbLimit.max().getY())
        {
            newCp = new XYPoint(_centerPoint.getX(),_centerPoint.getY()+_yDist);
            nItem = new BinaryDistanceSearchPatternInfo(_mmbLimit,newCp,_xDist,_yDist,outer);
            _neighbors.add(nItem);                    
        }            
    }
    
    /**
     * getNextComputationPoint must have run first, since _neighbors is null until then. Only a
     * strictly larger volume wins, so ties keep this point, then the earliest neighbor. NaN
     * compares false, so a neighbor without results is never picked.
     */
    @Override
    public BinaryDistanceSearchPatternInfo getDerivedCenterpoint()
    {
        BinaryDistanceSearchPatternInfo cur = this;
        for (BinaryDistanceSearchPatternInfo bspi : _neighbors)
        {
            //Keep the point with the largest volume
            if (bspi._volume > cur._volume)
                cur = bspi;
        }
        
        //New search pattern centered on the best point, with half the step distances
        return new BinaryDistanceSearchPatternInfo(cur._mmbLimit,cur._centerPoint,cur._xDist/2.0,cur._yDist/2.0,
                                                   cur._angleAzimuth,cur._volume,cur._stormSize,outer);
    }

    /**
     * Each neighbor is handed out once, taken from the end of the list, so in reverse of the order
     * built. Null means all have been handed out. The returned objects are the ones held in
     * _neighbors, so results set on them are seen by getDerivedCenterpoint.
     */
    @Override
    public synchronized BinaryDistanceSearchPatternInfo getNextComputationPoint()
    {
        if (_neighbors == null)
        {
            populateNeighbors();
            // A separate copy is drained so that _neighbors stays complete for
            // getDerivedCenterpoint.
            _neighborsUnfinished = new ArrayList<BinaryDistanceSearchPatternInfo>(_neighbors);
        }
        
        if (!_neighborsUnfinished.isEmpty())
            return _neighborsUnfinished.remove(_neighborsUnfinished.size() - 1);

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
    
    public double getXDist()
    {
        return _xDist;
    }
    
    public double getYDist()
    {
        return _yDist;
    }
    
}
