package org.gartarex.mpvtbase.tin.primitives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.io.ellipse.ITinEllipseMetaData;
import org.gartarex.mpvtbase.tin.util.Ellipse;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.IDiscreteImageProvider;
import org.gartarex.mpvtutil.interfaces.IDiscreteMetaDataProvider;
import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.EllipsePoint;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.util.ServicesContainer;
import org.gartarex.mpvtutil.util.UnitConversion;


/**
 * TIN grid built from a center point and concentric elliptical bands.
 */
public class EllipticalGrid extends TINGrid implements IDiscreteImageProvider
{
    /// List to track which tin points start each new concentric elliptical band
    private final List<Integer> _idxBandStart = new ArrayList();
    /// Map of tin points to their associated tangent angle
    private final Map<ITINPoint, Double> _tinPointAngles = new HashMap();
    
    /// Flag to track whether or not this grid is getting initialized
    private boolean _initializing = false;

    /**
     * Create an elliptical TIN 
     * @param metaData ellipse meta data the grid is built from
     */
    public EllipticalGrid(ITinEllipseMetaData metaData) throws Exception
    {
        // _initializing is raised before any edit and is reset in finally even if building fails.
        // super.setTINMetaData is used because this class's override checks against current
        // metadata and existing points, and neither is set yet. Metadata comes first because the
        // point build reads it.
        try 
        {
            // disable transaction feedback
            _initializing = true;
            
            // set the tin meta data for the ellipse
            super.setTINMetaData(metaData);

            // inform grid of units
            this.setGridZUnits(UnitConversion.UNITS.UnitsFromString(metaData.getZUnits()));

            // create the grid from the meta data
            createGridFromMetaData();

            // triangulate the grid
            triangulate(false,_tinMetaData.getStorageToLLConverter());
        }
        finally
        {
            // re-enable transaction feedback
            _initializing = false;
        }
    }
    
    @Override
    public ITinEllipseMetaData getTINMetaData()
    {
        // Only ellipse metadata is stored through this class's constructor and setTINMetaData
        // override.
        return (ITinEllipseMetaData)super.getTINMetaData();
    }
    
    /**
     * Point 0 is the center; the rings follow in tag order. _idxBandStart gets 0, then the start
     * of each ring, and every point gets an angle for computeMesh. Example: PointsPerEllipse
     * {8,16} gives 25 points and band starts [0,1,9]. Points go in through super.setTinPoints,
     * because this class's override throws.
     */
    private void createGridFromMetaData() throws Exception
    {
        // temporary point list-builder
        List<ITINPoint> tinPoints = new ArrayList();
        
        // walk the ellipse values structure and total all bands
        double[] isohyetTotals = new double[getTINMetaData().getEllipseValues().length];
        // Each band's Z is the sum of its values across all images. Example: {2.0, 3.0} gives 5.0.
        for (int i = 0; i < getTINMetaData().getEllipseValues().length; ++i)
        {
            isohyetTotals[i] = 0;
            for (int j = 0; j < getTINMetaData().getEllipseValues()[i].length; ++j)
            {
                isohyetTotals[i] += getTINMetaData().getEllipseValues()[i][j];
            }
        }

        // create centerpoint.
        // NOTE - we build the center point in XY and then convert to latlon.
        //        This is in order to help with the possible rotation and translation
        //        around the center point.
        ITINPoint p = new TINPoint();
        // The center is built at XY (0,0) so rotation and scaling below pivot on point 0.
        getTINMetaData().getStorageToLLConverter().XYToLL(0.0, 0.0, p);

        // The center takes band 0's total and tag, the same as the first ring.
        p.setZ(isohyetTotals[0]);
        p.setTag(getTINMetaData().getEllipseTags()[0]);
        tinPoints.add(p);
        // The center's angle of 0.0 only keeps the angle map complete for every point.
        _tinPointAngles.put(p, 0.0);
        _idxBandStart.add(0);

        // create actual ellipses
        // NOTE - we build the ellipse in XY and then convert to latlon for the same reasons
        //        discussed above for the center point
        for (int i = 0; i < getTINMetaData().getEllipseTags().length; ++i)
        {
            // A ring's start index is recorded before its points are added.
            _idxBandStart.add(tinPoints.size());
            // The loop bound is the tag count. Area, points-per-ellipse and the values rows are
            // indexed by the same i, so each must be at least as long as the tags.
            List<EllipsePoint> ellipse = Ellipse.ellipseFromArea(
                getTINMetaData().getEllipseArea()[i], 
                getTINMetaData().getAxisRatio(), 
                getTINMetaData().getPointsPerEllipse()[i]);
            
            for (int j = 0; j < ellipse.size(); ++j)
            {
                p = new TINPoint();
                ellipse.get(j).getLatLon(getTINMetaData().getStorageToLLConverter(), p);
                p.setZ(isohyetTotals[i]);
                p.setTag(getTINMetaData().getEllipseTags()[i]);
                tinPoints.add(p);
                _tinPointAngles.put(p, ellipse.get(j).getAngle());
            }
        }

        // Assign built point list. Don't compute contigs for ellipse, they will come from the triangulation
        super.setTinPoints(tinPoints, false, false);

        // and make appropriate geometric adjustments to the grid.
        TinEditor tinEditor = new TinEditor(this);   

        // rotate only if user has requested rotation for the major axis
        if (getTINMetaData().getMajorAxisRotationCC() != 0.0) {
            // Rotating about point 0 leaves point 0 fixed, so the scaling step that follows pivots
            // on the same spot.
            IXYPoint xy = tinPoints.get(0).getXY(getTINMetaData().getStorageToLLConverter());
            tinEditor.rotateTinOnXYPlane(xy.getX(), xy.getY(), getTINMetaData().getMajorAxisRotationCC(), TinEditor.RotationUnits.degrees, getTINMetaData().getStorageToLLConverter());
        }

        // scale only if requested by user
        if (getTINMetaData().getXScale() != 1.0 || getTINMetaData().getYScale() != 1.0)
        {
            // Point 0's XY is read again after any rotation.
            IXYPoint xy = tinPoints.get(0).getXY(getTINMetaData().getStorageToLLConverter());
            tinEditor.scaleTinOnXYPlane(xy.getX(), xy.getY(), getTINMetaData().getXScale(), getTINMetaData().getYScale(), getTINMetaData().getStorageToLLConverter());
        }

        // translate only if the translated center point was defined by the user
        if (getTINMetaData().getCenterpointInStorageUnits().getX() != 0.0 || getTINMetaData().getCenterpointInStorageUnits().getY() != 0.0)
        {
            // Translation runs last, so rotation and scaling pivot on the untranslated center. A
            // centerpoint of exactly (0,0) means no translation.
            tinEditor.translateTinOnXYPlane(getTINMetaData().getCenterpointInStorageUnits().getX(), getTINMetaData().getCenterpointInStorageUnits().getY(), getTINMetaData().getStorageToLLConverter());
        }
    } 
    
    /**
     * Elliptical copies are rebuilt from refreshed metadata, and that path ignores makeContigs,
     * triangulate and cc. Any other request becomes a plain TINGrid with the points duplicated and
     * the metadata copied.
     */
    @Override
    public ITINGrid clone(ITINGrid newGrid, boolean makeContigs, boolean triangulate, boolean convertToIrregularIfRequired, ICoordinateConversion cc) throws Exception
    {
        // are we cloning this grid as another elliptical grid?
        if (newGrid == null && 
            getTINMetaData() != null && 
            getTINMetaData() instanceof ITinEllipseMetaData && 
            getTINMetaData().getGridType() == ITINGrid.GridType.EllipticalGrid)
        {
            // yes, so just recreate the grid from its metadata
            getTINMetaData().updateMetaDataFromGrid(this);
            // The metadata is refreshed from this grid first, so the rebuilt grid picks up the
            // current rotation, scale and center.
            ITinEllipseMetaData metaData = (ITinEllipseMetaData)((IDiscreteMetaDataProvider)getTINMetaData()).clone();
            ITINGrid ellipticalGrid = new EllipticalGrid(metaData);

            // validate the grid points
            if (ellipticalGrid.getTinPoints().size() != this.getTinPoints().size())
            {
                throw new Exception("Error creating new elliptical grid copy. Point count does not match.");
            }
            for (int i = 0; i < this.getTinPoints().size(); ++i)
            {
                if (ellipticalGrid.getTinPoints().get(i).getTag() != this.getTinPoints().get(i).getTag())
                {
                    throw new Exception("Error creating new elliptical grid copy. Point tags do not match.");
                }
                // Z is copied by index because a rebuilt grid holds band totals, and per-point Z
                // edits would otherwise be lost. Both grids come from the same layout, so the
                // indexes line up.
                ellipticalGrid.getTinPoints().get(i).setZ(this.getTinPoints().get(i).getZ());
            }
            return ellipticalGrid;
        }

        // creating a new grid?
        if (newGrid == null) 
        {
            // yes - create a generic tin grid
            newGrid = new TINGrid();
        }
        
        // duplicate points from the passed tin grid. 
        List<ITINPoint> newPoints = super.duplicatePointsForNewGrid(makeContigs, cc);

        // add the points
        newGrid.setTinPoints(newPoints, false, false);

        // triangulate the tin ?
        if (triangulate) 
            newGrid.triangulate(false, cc);

        // dup meta data
        ITINMetaData newMetaData = new TINDataFileHeaderV1V2();
        // The copy goes into a TINDataFileHeaderV1V2, so the new grid does not carry ellipse
        // metadata.
        newMetaData.copyMetaData(this.getTINMetaData());
        newGrid.setTINMetaData(newMetaData);
        
        // set grid z unit type
        newGrid.setGridZUnits(this.getGridZUnits());
        // The unit name is written after setGridZUnits, so the metadata matches the grid.
        newGrid.getTINMetaData().setZUnits(newGrid.getGridZUnits().name());
        
        // update the meta data from the re-built grid
        newGrid.getTINMetaData().updateMetaDataFromGrid(newGrid);

        return newGrid;
    }
    
    @Override
    public int mergeGrid(List<ITINPoint> newPoints, ICoordinateConversion cc) throws Exception
    {
        // Any added point makes the ellipse layout stale; a result of 0 keeps the grid type.
        int pointsAdded = super.mergeGrid(newPoints, cc);
        
        // if successful?
        if (pointsAdded != 0)
        {
            // the elliptical grid becomes a tin and the elliptical metdata is no longer valid
            this.getTINMetaData().setGridType(ITINGrid.GridType.UnGridded);
        }
        
        return pointsAdded;
    }
     
    /**
     * Folds TinEditor edits, and their rollbacks, back into the ellipse metadata. Edits made while
     * the constructor runs are skipped, because they are built from the metadata itself and
     * folding them back would count them twice.
     */
    @Override
    public void postTransactionExecute(TinEditor tinEditor, TinEditor.TinTxn txn, TinEditor.TransactionExecutionType transactionExecutionType)
    {
        // bail if we are initializing
        if (_initializing) return;
        
        // check for special handling actions to apply to the grid meta data
        switch (txn.getAction())
        {
            case ScaleTinZValues:
                // extract scale value
                double scaleVal = (double)txn.getActionObject();
                // A zero factor is left out of the metadata; its rollback inverse 1/0 would be
                // infinite.
                if (scaleVal == 0.0) {break;}
                
                // do rollback?
                if (transactionExecutionType == TinEditor.TransactionExecutionType.rollback)
                {
                    // Rollback applies the reciprocal, so a factor of 2 is undone by 0.5.
                    scaleVal = 1.0 / scaleVal;
                }

                // bin edit operations are symmetrical
                double[][] ellipseValues = getTINMetaData().getEllipseValues();
                for (int i = 0; i < ellipseValues.length; ++i)
                {
                    for (int j = 0; j < ellipseValues[i].length; ++j)
                    {
                        ellipseValues[i][j] *= scaleVal;
                    }
                }
                break;
            case AddConstantZValueToTin:
                // extract scale value
                scaleVal = (double)txn.getActionObject();
                if (transactionExecutionType == TinEditor.TransactionExecutionType.rollback)
                {
                    // Rollback subtracts the same constant it added.
                    scaleVal *= -1.0;
                }
                ellipseValues = getTINMetaData().getEllipseValues();
                for (int i = 0; i < ellipseValues.length; ++i)
                {
                    for (int j = 0; j < ellipseValues[i].length; ++j)
                    {
                        // the constant is spread over the images so the band total grows by it once
                        ellipseValues[i][j] += scaleVal / ellipseValues[i].length;
                    }
                }
                break;
            case AddPoints:
            case DeletePoints:
            case ScalePointsZValues:
            case ScalePointsZValuesWithZero:
            case AddConstantZValueToPoints:
            case SetPointsZValues:
            case CalibrateImage:
                // any of these manual actions renders the metadata invalid
                if (transactionExecutionType != TinEditor.TransactionExecutionType.rollback)
                {
                    // Only forward execution changes the grid type. Rolling back leaves
                    // IrregularGrid in place.
                    getTINMetaData().setGridType(ITINGrid.GridType.IrregularGrid);
                }
                break;
            case RotateTinOnXYPlane:
            case TranslateTinOnXYPlane:
            case ScaleTinOnXYPlane:
                // get rotation, scaling, translation
                double[] rst = TinEditor.getRotationScalingTranslationConstantsForTxn(txn);
                
                // apply rotation if specified
                if (rst[0] != 0.0) {
                    // note - ellipse is stored CC; rollback turns it back by the same angle
                    double newAngleCC = (transactionExecutionType == TinEditor.TransactionExecutionType.rollback ? -rst[0] : rst[0]) * 180.0 / Math.PI + getTINMetaData().getMajorAxisRotationCC();
                    
                    // coerce angle to 0..359.99999
                    while (newAngleCC < 0.0) newAngleCC += 360.0;
                    // rst[0] is in radians and the stored angle is in degrees. Java's % keeps the
                    // sign of the dividend, so negatives are raised first. Example: -π/2 with a
                    // stored 30 gives -60, then 300.
                    newAngleCC %= 360.0;

                    // set new major-axis rotation CC
                    getTINMetaData().setMajorAxisRotationCC(newAngleCC);
                }

                // apply scaling to the metadata
                if (rst[1] != 1.0)
                {
                    // A single factor rst[1] scales both the X and Y metadata scales; rollback
                    // applies its reciprocal.
                    double factor = transactionExecutionType == TinEditor.TransactionExecutionType.rollback ? 1.0 / rst[1] : rst[1];
                    double newScale = factor * getTINMetaData().getXScale();
                    getTINMetaData().setXScale(newScale);
                    
                    newScale = factor * getTINMetaData().getYScale();
                    getTINMetaData().setYScale(newScale);
                }
                
                // apply translation
                if (rst[2] != 0.0 || rst[3] != 0.0)
                {
                    // get the current location of the first point in storage units
                    // NOTE - in this ellipse, the translated origin is point 0
                    ITINPoint p2 = tinEditor.getTinGrid().getTinPoints().get(0);
                    // Point 0 is the ellipse center, so its position after the edit becomes the
                    // new centerpoint in storage units.
                    IXYPoint p2xy = p2.getXY(getTINMetaData().getStorageToLLConverter());
    
                    // set the translated origin
                    getTINMetaData().setCenterpointInStorageUnits(p2xy);
                }
                
                // check to see if grid should be recomputed
                checkGridRecompute(tinEditor, txn, transactionExecutionType);
                // Only geometric edits reach the storm analysis provider.
                break;
            default:
                break;
        }        
    }
    
    /// Check to see if grid should be recomputed after adjustment of the grid
    private void checkGridRecompute(TinEditor tinEditor, TinEditor.TinTxn txn, TinEditor.TransactionExecutionType transactionExecutionType)
    {
        // first find at most one relevant storm analysis provider
        IStormAnalysisProvider stormAnalysisProvider = null;
        // At most one selected provider that can support this grid is used. Any others found are
        // deselected.
        List<IStormAnalysisProvider> providersToDeselect = new ArrayList();
        List<IStormAnalysisProvider> stormAnalysisObjects = ServicesContainer.getServiceObjects(IStormAnalysisProvider.class);
        for (IStormAnalysisProvider isap : stormAnalysisObjects)
        {
            // A provider that throws here is neither used nor deselected.
            try 
            {
                // is the provider selected for use?
                if ((isap.isSelected()) && isap.canSupport(this)) 
                {
                    // multiple providers selected?
                    if (stormAnalysisProvider != null)
                    {
                        // yes, close down the duplicate
                        providersToDeselect.add(isap);
                    } else {
                        // first one, so save as our provider
                        stormAnalysisProvider = isap;
                    }
                }                    
            }
            catch (Exception ex) { }
        }
        // deselect all but the first provider found
        if (!providersToDeselect.isEmpty())
        {
            // This dialog is modal and blocks until it is dismissed.
            JOptionPane.showMessageDialog(null, "Error. Cannot have multiple storm analysis providers active simultaneously. De-selecting all but the first one found.");
            for (IStormAnalysisProvider p : providersToDeselect)
            {
                p.setSelected(false);
            }
        }

        // was a provider found?
        if (stormAnalysisProvider != null)
        {
            // yes, tell the provider that the rotation/scale/translation has been triggered.
            stormAnalysisProvider.stormAdjustedByTinEditor(this, tinEditor, txn, transactionExecutionType, null);
        }
    }
    
    @Override
    public void setTinPoints(List<ITINPoint> gridPoints, boolean computeMesh, boolean triangulate) throws Exception
    {     
        // The point list must match _idxBandStart and the angle map, so replacing it from outside
        // is refused.
        throw new UnsupportedOperationException();
    }
    
    /**
     * This accepts only ellipse metadata that isReusable against the current metadata. It then
     * resets every point's Z to its band total, looked up by tag.
     */
    @Override
    public void setTINMetaData(ITINMetaData n) throws Exception
    {
        // is this a tin ellipse metadata object
        if (!(n instanceof ITinEllipseMetaData)) throw new Exception("metadata type mismatch.");
        
        // cast to ellipse meta data
        ITinEllipseMetaData nCast = (ITinEllipseMetaData)n;

        // ensure metadata is valid to supply grid re-use
        if (!getTINMetaData().isReusable(nCast))
        {
            throw new Exception("Metadata content mismatch for elliptical grid.");
        }

        // set the base meta data for the grid
        super.setTINMetaData(nCast);

        // create a map of the tags associated with 1-tot value
        double[] isohyetTotals = new double[getTINMetaData().getEllipseValues().length];
        for (int i = 0; i < getTINMetaData().getEllipseValues().length; ++i)
        {
            isohyetTotals[i] = 0;
            for (int j = 0; j < getTINMetaData().getEllipseValues()[i].length; ++j)
            {
                isohyetTotals[i] += getTINMetaData().getEllipseValues()[i][j];
            }
        }

        // we should have the same number of tags in our grid as meta data
        Map<Object, Double> ellipseTag2Total = new HashMap();
        for (int i = 0; i < getTINMetaData().getEllipseValues().length; ++i)
        {
            // When tags repeat, the later band's total wins. The center shares band 0's tag and so
            // gets band 0's total.
            ellipseTag2Total.put(getTINMetaData().getEllipseTags()[i], isohyetTotals[i]);
        }
        
        // just make sure our points have isohyet totals
        for (ITINPoint p : getTinPoints())
        {
            // A point whose tag matches no band makes the call throw.
            Double tot = ellipseTag2Total.get(p.getTag());
            if (tot == null) throw new Exception("Metadata type mismatch with grid 'tag' objects'.");
            p.setZ(tot);
        }
    }
    
    /**
     * Builds contiguity ring by ring from _idxBandStart and the per-point angles recorded when the
     * grid was created. It falls back to the base mesh when point 0 is deleted, when a ring (other
     * than a sole ring) has no live points, or when the result has crossings. It throws when either
     * structure is empty or when band 0 is not a single center
     * point.
     */
    @Override
    public void computeMesh(Map<ITINPoint, Integer> pointMap, ICoordinateConversion cc) throws Exception
    {
        // bail if we have cleared our anchor data structures
        if (_idxBandStart.isEmpty() || _tinPointAngles.isEmpty()) {throw new Exception("The band indexes and/or the point angles have been cleared!");}
        
        // make sure the point2index map is up to date
        createPointMap();
                
        // local vars
        Map<ITINPoint, ITINPoint> loAnglePointOuterRing = new HashMap();
        Map<ITINPoint, ITINPoint> hiAnglePointOuterRing = new HashMap();
        // These are the midpoint anchors of the inner ring, each keyed by angle to the point a
        // floor lookup should pick.
        TreeMap<Double, ITINPoint> loThresholdPointInnerRing = new TreeMap();
        // These are the inner ring's live points keyed by angle, each also stored under its ±360
        // copies.
        TreeMap<Double, ITINPoint> orderedPointInnerRing = new TreeMap();
        
        // the tinPoints array "should" be a list of the major ellipse axis points for
        // successive ellipses from the origin to outermost ellipse. 
        // so, we should have at least 2 elipses. The inner ellipse should be degenerate
        // to the origin point only. 
        if (_idxBandStart.size() < 2) throw new Exception("Invalid elliptical definition");
        // Band 0 must be exactly one point, index 0, because every spoke starts at
        // _tinPoints.get(0). Band starts [0,1,...] pass, and [0,2,...] throw.
        if (_idxBandStart.get(1) - _idxBandStart.get(0) != 1) throw new Exception("Invalid elliptical definition. No centerpoint defined");          

        // quick out on no points at origin?
        if (_tinPoints.get(0).isDeleted()) {super.computeMesh(pointMap,cc); return;}

        // first spoke out from center to first ellipse (the first ellipse may also be the last one)
        int firstRingEnd = (_idxBandStart.size() == 2) ? _tinPoints.size() : _idxBandStart.get(2);
        // With only one ring there is no third band start, so the first ring runs to the end of
        // the point list.
        for (int i = _idxBandStart.get(1); i < firstRingEnd; ++i)
        {
            // ignore deleted points
            if (_tinPoints.get(i).isDeleted()) continue;
            
            TINPoint.contigAdd(_tinPoints.get(0), _tinPoints.get(i));
        }
        
        // run through each ring
        for (int i = 1; i < _idxBandStart.size(); ++i)
        {
            // this inner ring is the set of points between innerRingStart <= innerRing <= innerRingEnd
            int innerRingStart = _idxBandStart.get(i);
            // Ring i ends one before the next band start, or at the last point for the outermost
            // ring. Example: band starts [0,1,9,25] with 41 points give ring 1 = 1..8 and ring 3 =
            // 25..40.
            int innerRingEnd = (i+1 == _idxBandStart.size()) ? (_tinPoints.size() - 1) : (_idxBandStart.get(i+1) - 1);

            // clear 'threshold crossing' point assistance structure
            loThresholdPointInnerRing.clear();
            // All four maps are keyed by points of the current inner ring, so they start empty for
            // each ring.
            orderedPointInnerRing.clear();
            
            // clear tangent threshold crossing assist map
            loAnglePointOuterRing.clear();
            hiAnglePointOuterRing.clear();
            
            // walk the points in the inner ring generating contiguity on the ring and 
            // also building a map of the lo/hi angle thresholds in the point2point contiguity map         
            ITINPoint firstPoint = null, lastPoint = null;
            // Ring edges chain live points in stored index order, so the chain traces the ellipse
            // only when each ring is stored in angle order. A deleted point leaves no gap, because
            // lastPoint carries over it.
            for (int j = innerRingStart; j <= innerRingEnd; ++j)
            {
                // we ignore deleted points
                if (_tinPoints.get(j).isDeleted()) continue;
                
                // get angle for this point
                double angle = _tinPointAngles.get(_tinPoints.get(j));
                
                // put point in map
                orderedPointInnerRing.put(angle, _tinPoints.get(j));
                
                // for threshold crossing support we 'extend' the map points so that the angle is represented
                // in the lo anchor and the angle+360 degrees is represented in the high anchor
                orderedPointInnerRing.put(angle - 360.0, _tinPoints.get(j));
                // Each live point is also stored under angle-360 and angle+360, so lookups near 0
                // or 360 step across to the neighbour on the other side instead of running off the
                // end of the map. Example: with points at 10 and 350, ceilingEntry(355) hits the
                // 370 copy and returns the point at 10.
                orderedPointInnerRing.put(angle + 360.0, _tinPoints.get(j));

                // first point on the ring?
                if (firstPoint == null)
                {
                    // yes, save first point and use as the initial 'lastpoint'
                    firstPoint = _tinPoints.get(j);
                    lastPoint = _tinPoints.get(j);
                } 
                else
                {

                    // get backward angle for last point
                    double angle1 = _tinPointAngles.get(lastPoint);

                    // get forward angle for next point
                    double angle2 = _tinPointAngles.get(_tinPoints.get(j));

                    // coerce to > lastpoint angle
                    while (angle2 < angle1) angle2 += 360.0;

                    // add low side 'anchor'
                    loThresholdPointInnerRing.put((angle1+angle2)/2.0, _tinPoints.get(j));
                    
                    // coerce to forward angle in normal real space
                    while (angle2 >= 360.0)
                    {
                        // Each anchor sits at the midpoint between two consecutive ring angles and
                        // maps to the later point, so floorEntry on an outer angle returns the
                        // inner point nearest in angle. When a pair wraps past 360, both angles
                        // are shifted down by 360 and a second anchor is stored below zero.
                        // Example: inner points at 0, 90, 180 and 270 give anchors -45, 45, 135,
                        // 225 and 315. An outer point at 30 lands on -45 and joins the point at 0,
                        // and one at 100 joins the point at 90.
                        angle2 -= 360.0;
                        angle1 -= 360.0;
                    }

                    // add high side 'anchor'
                    loThresholdPointInnerRing.put((angle1+angle2)/2.0, _tinPoints.get(j));
                    
                    // add contiguity between the points
                    TINPoint.contigAdd(lastPoint, _tinPoints.get(j));
                    
                    // save point for next window
                    lastPoint = _tinPoints.get(j);
                }
            }

            // contiguity the 360s
            if (firstPoint != lastPoint)
            {
                // get backward angle for last point
                double angle1 = _tinPointAngles.get(lastPoint);

                // get forward angle for next point
                double angle2 = _tinPointAngles.get(firstPoint);

                // coerce to > lastpoint angle
                while (angle2 < angle1) angle2 += 360.0;

                // add low side 'anchor'
                loThresholdPointInnerRing.put((angle1+angle2)/2.0, firstPoint);

                // coerce to forward angle in normal real space
                while (angle2 >= 360.0)
                {
                    // The closing pair, from the last point back to the first, is the one that
                    // normally wraps. In the example above it gives the anchors 315 and -45, both
                    // mapped to the point at 0.
                    angle2 -= 360.0;
                    angle1 -= 360.0;
                }

                // add high side 'anchor'
                loThresholdPointInnerRing.put((angle1+angle2)/2.0, firstPoint);

                // add contiguity between the points
                TINPoint.contigAdd(firstPoint, lastPoint);
            }
            else if (firstPoint != null)
            {
                // a lone live point on the ring takes every outer angle
                loThresholdPointInnerRing.put(Double.NEGATIVE_INFINITY, firstPoint);
            }

            // done with inner ring?
            if (i == _idxBandStart.size()-1) break;
            
            // get outer ring extents
            int outerRingStart = _idxBandStart.get(i+1);
            int outerRingEnd = (i+2 == _idxBandStart.size()) ? (_tinPoints.size() - 1) : (_idxBandStart.get(i+2) - 1);

            // walk the outer ring of points making contiguity and building the tangent map            
            for (int j = outerRingStart; j <= outerRingEnd; ++j)
            {
                // skip deleted points, and all points when the inner ring has none to join
                if (_tinPoints.get(j).isDeleted() || firstPoint == null) continue;
                
                // get angle
                double angle = _tinPointAngles.get(_tinPoints.get(j));
                
                // get inner ring 'ccw neighbor' via angle threshold test
                ITINPoint innerRingPoint = loThresholdPointInnerRing.floorEntry(angle).getValue();
                
                // make contiguity between inner ring point and current outer ring point
                TINPoint.contigAdd(innerRingPoint, _tinPoints.get(j));                
                
                // track points 'tangent' to mid-point of inner ring, noting that we are moving around
                // the ring in a 'CCW' manner. This map then permits a threshold test for 
                // any point on the inner ring to determine which outer ring point should include it in
                // contiguity
                ITINPoint pLo = loAnglePointOuterRing.get(innerRingPoint);
                // For each inner point, keep the lowest-angle and highest-angle outer points
                // joined to it. These are the two edges of its fan, and the gap-filling pass below
                // connects to them.
                if (pLo == null || _tinPointAngles.get(pLo) > _tinPointAngles.get(_tinPoints.get(j)))
                {
                    loAnglePointOuterRing.put(innerRingPoint, _tinPoints.get(j));
                }
                ITINPoint pHi = hiAnglePointOuterRing.get(innerRingPoint);
                if (pHi == null || _tinPointAngles.get(pHi) < _tinPointAngles.get(_tinPoints.get(j)))
                {
                    hiAnglePointOuterRing.put(innerRingPoint, _tinPoints.get(j));
                }                
            }
            
            // no live outer (or inner) ring points to join? use the standard mesh instead
            if (hiAnglePointOuterRing.isEmpty())
            {
                computeStandardMesh(pointMap, cc);
                return;
            }

            // walk inner ring and fill in missing ring to outer ring contiguity
            for (int j = innerRingStart; j <= innerRingEnd; ++j)
            {
                // skip deleted points
                if (_tinPoints.get(j).isDeleted()) continue;
                
                // reference to current inner ring point
                ITINPoint innerRingPoint = _tinPoints.get(j);
                
                // get xy for inner ring point
                IXYPoint innerRingPointXy = innerRingPoint.getXY(cc);

                //***** 
                //***** CCW CONTIGUITY SIDE
                //***** 
                
                // do we have already have a CCW outer-ring neighbor for this inner ring point?
                ITINPoint pLoOuter = loAnglePointOuterRing.get(innerRingPoint);
                // No outer point chose this inner point. It borrows the highest-angle outer point
                // of the nearest lower-angle inner point that has one, which closes the triangle
                // between the two fans.
                if (pLoOuter == null)
                {
                    // get the CCW neighbor on the inner ring and use it's CCW neighbor on the outer ring
                    // to set the CCW outer ring neighbor for the current inner ring point

                    // get inner ring 'ccw neighbor' using angle traversal
                    double angle = _tinPointAngles.get(innerRingPoint);
                    ITINPoint pLoInner;
                    do
                    {
                        // Stepping 1e-6 below the current angle makes floorEntry move to the
                        // previous point rather than return the current one. The loop keeps going
                        // round the ring past inner points that have no outer fan edge. A
                        // neighbour less than 1e-6 below is stepped over.
                        angle -= 1.0E-6;
                        pLoInner = orderedPointInnerRing.floorEntry(angle).getValue();
                        pLoOuter = hiAnglePointOuterRing.get(pLoInner);
                        // The walk restarts from the found point's stored angle, not the key that
                        // matched, which keeps it in the base range after it wraps through a -360
                        // copy. Example: starting at 10 with other points at 100, 200 and 300, the
                        // first step finds the -60 copy of 300, and the walk then goes on from 300
                        // down to 200.
                        angle = _tinPointAngles.get(pLoInner);
                    }
                    while (pLoOuter == null);

                    // join the current inner ring point to this outer ring neighbor
                    TINPoint.contigAdd(innerRingPoint, pLoOuter);
                } 
                else
                {
                    //**
                    //** Validate the existing neighbor contiguity
                    //**
                    
                    // get inner ring 'ccw neighbor' using angle traversal
                    double angle = _tinPointAngles.get(innerRingPoint);
                    // This point, its lower-angle inner neighbour, that neighbour's highest outer
                    // point and this point's lowest outer point form a quad that needs one
                    // diagonal. If neither diagonal exists yet, the shorter one is added.
                    ITINPoint pInnerCcwNeighbor, pOuterCcwNeighbor;
                    do
                    {
                        angle -= 1.0E-6;
                        pInnerCcwNeighbor = orderedPointInnerRing.floorEntry(angle).getValue();
                        pOuterCcwNeighbor = hiAnglePointOuterRing.get(pInnerCcwNeighbor);
                        angle = _tinPointAngles.get(pInnerCcwNeighbor);
                    }
                    while (pOuterCcwNeighbor == null);
                    
                    // are these two points contiguous?
                    if (!(TINPoint.isContiguous(innerRingPoint, pOuterCcwNeighbor) || 
                        TINPoint.isContiguous(pInnerCcwNeighbor, pLoOuter)))
                    {
                        
                        // no ! we need to decide which couple of neighbors to connect
                        // get the xy points so distance calcs can be performed
                        IXYPoint pLoOuterXy = pLoOuter.getXY(cc);
                        // Squared distances are enough to pick the shorter diagonal, and a tie
                        // joins the inner neighbour to pLoOuter. The chosen join is written back
                        // to the lo/hi map so later points see the new fan edge.
                        IXYPoint pInnerCcwNeighborXy = pInnerCcwNeighbor.getXY(cc);
                        IXYPoint pOuterCcwNeighborXy = pOuterCcwNeighbor.getXY(cc);

                        // get square of distance from innerRingPoint to pOuterCcwNeighbor
                        double d1 = (innerRingPointXy.getX() - pOuterCcwNeighborXy.getX()) *
                                       (innerRingPointXy.getX() - pOuterCcwNeighborXy.getX()) +
                                       (innerRingPointXy.getY() - pOuterCcwNeighborXy.getY()) *
                                       (innerRingPointXy.getY() - pOuterCcwNeighborXy.getY());

                        // get square of distance from pInnerCcwNeighbor to pLoOuter
                        double d2 = (pInnerCcwNeighborXy.getX() - pLoOuterXy.getX()) *
                                       (pInnerCcwNeighborXy.getX() - pLoOuterXy.getX()) +
                                       (pInnerCcwNeighborXy.getY() - pLoOuterXy.getY()) *
                                       (pInnerCcwNeighborXy.getY() - pLoOuterXy.getY());

                        // which combination to do
                        if (d1 < d2)
                        {
                            // join innerRingPoint with pOuterCcwNeighbor
                            TINPoint.contigAdd(innerRingPoint, pOuterCcwNeighbor);

                            // the 'low' angle outer neighbor is now the 'ccw' outer neighbor
                            loAnglePointOuterRing.put(innerRingPoint, pOuterCcwNeighbor);
                        } else
                        {
                            // join pInnerCcwNeighbor with pLoOuter
                            TINPoint.contigAdd(pInnerCcwNeighbor, pLoOuter);

                            // join the points
                            hiAnglePointOuterRing.put(pInnerCcwNeighbor, pLoOuter);
                        }
                    }
                }

                //***** 
                //***** CW CONTIGUITY SIDE
                //***** 

                // do we have a CW outer-ring neighbor?
                ITINPoint pHiOuter = hiAnglePointOuterRing.get(innerRingPoint);
                // This mirrors the CCW side: borrow the lowest-angle outer point of the nearest
                // higher-angle inner point that has one.
                if (pHiOuter == null)
                {
                    // get the CW neighbor on the inner ring and use it's CW neighbor on the outer ring
                    // to set the CW outer ring neighbor for the current inner ring point

                    // get inner ring 'cw neighbor' using angle traversal to deal with the discontinuity
                    double angle = _tinPointAngles.get(innerRingPoint);
                    ITINPoint pHiInner;
                    do
                    {
                        // Step 1e-6 upward with ceilingEntry. The +360 copies carry the walk past
                        // 360 back to the start of the ring.
                        angle += 1.0E-6;
                        pHiInner = orderedPointInnerRing.ceilingEntry(angle).getValue();
                        pHiOuter = loAnglePointOuterRing.get(pHiInner);
                        angle = _tinPointAngles.get(pHiInner);
                    }
                    while (pHiOuter == null);

                    // join the current inner ring point to this outer ring neighbor
                    TINPoint.contigAdd(innerRingPoint, pHiOuter);

                } 
                else
                {
                    //**
                    //** Validate the existing neighbor contiguity
                    //**
                    
                    // get inner ring 'cw neighbor' using angle traversal to deal with the discontinuity
                    double angle = _tinPointAngles.get(innerRingPoint);
                    // This is the same quad diagonal check, made toward the higher-angle inner
                    // neighbour.
                    ITINPoint pInnerCwNeighbor, pOuterCwNeighbor;
                    do
                    {
                        angle += 1.0E-6;
                        pInnerCwNeighbor = orderedPointInnerRing.ceilingEntry(angle).getValue();
                        pOuterCwNeighbor = loAnglePointOuterRing.get(pInnerCwNeighbor);
                        angle = _tinPointAngles.get(pInnerCwNeighbor);
                    }
                    while (pOuterCwNeighbor == null);

                    // are these two points contiguous?
                    if (!(TINPoint.isContiguous(innerRingPoint, pOuterCwNeighbor) || 
                        TINPoint.isContiguous(pInnerCwNeighbor, pHiOuter)))
                    {

                        // no ! we need to decide which couple of neighbors to connect
                        // get the xy points so distance calcs can be performed
                        IXYPoint pHiOuterXy = pHiOuter.getXY(cc);
                        // As on the CCW side, the shorter diagonal by squared distance wins, and a
                        // tie joins the inner neighbour to pHiOuter.
                        IXYPoint pInnerCwNeighborXy = pInnerCwNeighbor.getXY(cc);
                        IXYPoint pOuterCwNeighborXy = pOuterCwNeighbor.getXY(cc);

                        // get square of distance from innerRingPoint to pOuterCwNeighbor
                        double d1 = (innerRingPointXy.getX() - pOuterCwNeighborXy.getX()) *
                                       (innerRingPointXy.getX() - pOuterCwNeighborXy.getX()) +
                                       (innerRingPointXy.getY() - pOuterCwNeighborXy.getY()) *
                                       (innerRingPointXy.getY() - pOuterCwNeighborXy.getY());

                        // get square of distance from pInnerCwNeighbor to pHiOuter
                        double d2 = (pInnerCwNeighborXy.getX() - pHiOuterXy.getX()) *
                                       (pInnerCwNeighborXy.getX() - pHiOuterXy.getX()) +
                                       (pInnerCwNeighborXy.getY() - pHiOuterXy.getY()) *
                                       (pInnerCwNeighborXy.getY() - pHiOuterXy.getY());

                        // which combination to do ?
                        if (d1 < d2)
                        {
                            // join innerRingPoint with pOuterCwNeighbor
                            TINPoint.contigAdd(innerRingPoint, pOuterCwNeighbor);

                            // the 'hi' angle outer neighbor is now the 'cw' outer neighbor
                            hiAnglePointOuterRing.put(innerRingPoint, pOuterCwNeighbor);
                        } else
                        {
                            // join pInnerCwNeighbor with pHiOuter
                            TINPoint.contigAdd(pInnerCwNeighbor, pHiOuter);

                            // join the points
                            loAnglePointOuterRing.put(pInnerCwNeighbor, pHiOuter);
                        }
                    }
                } 
                
            }
        }
        
        // check for a bad mesh with contig crossings
        if (!validateGridQuickCheck(cc)) 
        {
            // Crossings were found. Every contiguity from the ring pass is cleared before the base
            // mesh build, so none of it carries over.
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, "Dataset has contiguity crossings. Triangulating as an irregular TIN...");
            
            computeStandardMesh(pointMap, cc);
        }
        
        // mesh now built
        _areContigsMade = true;
    }

    /**
     * Clears every contiguity made so far and builds the mesh with the standard grid Delaunay
     * algorithm instead.
     */
    private void computeStandardMesh(Map<ITINPoint, Integer> pointMap, ICoordinateConversion cc) throws Exception
    {
        // clear existing contiguities in the points
        for (ITINPoint p : _tinPoints)
        {
            p.contigClear();
        }
        
        // compute the mesh using standard grid delaunay algorithm
        super.computeMesh(pointMap,cc);
    }
    
    
    //***** IDISCRETEIMAGEPROVIDER INTERFACE OVERRIDES
    
    @Override
    public double[] getImageValueArray(int imageIdx)
    {
        // Returns column imageIdx across all bands, so values {{1,2},{3,4}} with imageIdx 1 give
        // {2,4}. An out-of-range index or missing metadata yields null.
        try 
        {
            // extract the ellipse values
            double[][] ellipseValues = getTINMetaData().getEllipseValues();
            
            // build a return array
            double[] retArray = new double[ellipseValues.length];
            for (int i = 0; i < ellipseValues.length; ++i)
            {
                retArray[i] = ellipseValues[i][imageIdx];
            }
            
            return retArray;
        }
        catch (Exception ex) { return null; }
    }

    /**
     * Get a specific discrete image corresponding to supplied image band
     * @param imageIdx
     * @return the new grid, or null on failure
     */
    public ITINGrid getDiscreteImage(int imageIdx) throws Exception
    {
        // Any failure returns null rather than throwing.
        try
        {
            // create discrete metadata for a single image
            ITinEllipseMetaData metaData = (ITinEllipseMetaData)getTINMetaData().createDiscreteMetaData(imageIdx);
            
            // create and return a new grid
            return new EllipticalGrid(metaData);
        }
        catch (Exception exception)
        {
            return null;
        }
    }
    
    @Override
    public ITINGrid getDiscreteImage(int imageIdx, ITINGrid tinGridToReUse) throws Exception
    {
        // are we creating a new grid?
        if (tinGridToReUse == null) {return getDiscreteImage(imageIdx);}
        // A reused grid goes through setTINMetaData, so the isReusable check applies to it.
        if (!(tinGridToReUse instanceof EllipticalGrid)) {throw new Exception("Elliptical grid must be supplied to create a new discrete image");}
        
        // create update the metadata for the re-used grid
        ITinEllipseMetaData metaData = (ITinEllipseMetaData)getTINMetaData().createDiscreteMetaData(imageIdx);
        
        // reset the meta data for the caller supplied grid 
        tinGridToReUse.setTINMetaData(metaData);

        return tinGridToReUse;
    }
    
    
    /**
     * Same as the single-image version, for a range of images; failures return null.
     */
    public ITINGrid getDiscreteImage(int imageIdxBeg, int imageIdxEnd) throws Exception
    {
        try
        {
            // create discrete metadata for a range of images
            ITinEllipseMetaData metaData = (ITinEllipseMetaData)getTINMetaData().createDiscreteMetaData(imageIdxBeg, imageIdxEnd);
            
            // create and return a new grid
            return new EllipticalGrid(metaData);
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    @Override
    public ITINGrid getDiscreteImage(int imageIdxBeg, int imageIdxEnd, ITINGrid tinGridToReUse) throws Exception
    {
        // are we creating a new grid?
        if (tinGridToReUse == null) {return getDiscreteImage(imageIdxBeg, imageIdxEnd);}
        if (!(tinGridToReUse instanceof EllipticalGrid)) {throw new Exception("Elliptical grid must be supplied to create a new discrete image");}
        
        // create update the metadata for the re-used grid
        ITinEllipseMetaData metaData = (ITinEllipseMetaData)getTINMetaData().createDiscreteMetaData(imageIdxBeg, imageIdxEnd);
        
        // reset the meta data for the caller supplied grid 
        tinGridToReUse.setTINMetaData(metaData);

        return tinGridToReUse;
    }
}
