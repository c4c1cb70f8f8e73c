package org.gartarex.mpvtutil.edit;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.WeakPropertyChangeSupport;

/**
 * A class for modifying an {@link ITINGrid}. TinEditor allows the points of the tin and their
 * positions and z values to be manipulated in an undoable/redoable way.
 */
public class TinEditor {
  
  /**
   * getEditTxns, rollback and rollforward treat TranslateTinOnXYPlane, RotateTinOnXYPlane and
   * ScaleTinOnXYPlane as xy plane actions and all others as z plane actions.
   */
  public enum EditAction { AddPoints, DeletePoints, SetPointsZValues, ScaleTinZValues, ScalePointsZValues, 
                           ScalePointsZValuesWithZero, AddConstantZValueToTin, AddConstantZValueToPoints, 
                           TranslateTinOnXYPlane, RotateTinOnXYPlane, ScaleTinOnXYPlane, CalibrateImage };
  
  /** units for rotating a tin on the xy plane */
  public enum RotationUnits { degrees, radians };
  
  /** types of transaction execution */
  public enum TransactionExecutionType { normal, rollback, rollforward };
      
  public static final String EDITSTACKCHANGED="EditStackChanged";
  protected final WeakPropertyChangeSupport _propertyChangeHandler;

  private final List<TinTxn> _editorTransactions = new ArrayList<>();        // editor transactions
  private int _txnLimit = Integer.MAX_VALUE;                                // defines the maximum number of transactions on the stack
  /**
   * Rule: 0 <= _currentInsertPoint <= _editorTransactions.size(). Entries below it are applied to
   * the grid; entries from it on are undone and wait for rollforward.
   */
  private int _currentInsertPoint = 0;                                      // defines the insert point - set to size of _editorTransactions when 
                                                                            // when new transactions are being added or to a value less than size in
                                                                            // order to rollback the operation.
  
  private ITINGrid _tinGrid;
  
  public TinEditor() {
    this(null);
  }
  
  public TinEditor(ITINGrid tinGrid) {
    _tinGrid = tinGrid;
    _propertyChangeHandler=new WeakPropertyChangeSupport(this);
  }
  
  /**
   * Reset the editor to work on a different tin and clear the editor transactions.
   * @param tinGrid  the new tin for the editor to work on
   */
  public void resetTxn(ITINGrid tinGrid) {
    // Does nothing, and fires no event, when the grid is the same and the stack already empty.
    // Edits already made to the grid are not undone by clearing.
    if (_tinGrid!=tinGrid || !_editorTransactions.isEmpty()) {
      _tinGrid = tinGrid;
      _editorTransactions.clear();
      _currentInsertPoint=0;
      _propertyChangeHandler.firePropertyChange(EDITSTACKCHANGED, null, null);
    }
  }
  
  /**
   * Records the grid type from before the merge and, as the payload, the points the grid gained
   * rather than the points passed in.
   */
  public void addPoints(ArrayList<ITINPoint> pointsIn, ICoordinateConversion cc) {
    if (_tinGrid==null) return;
    List<ITINPoint> points = new ArrayList<>(pointsIn);
    ITINGrid.GridType origGridType=_tinGrid.getTINMetaData().getGridType();
    int origGridCount=_tinGrid.getTinPoints().size();
    addPoints_common(pointsIn, true, cc);
    int modGridCount=_tinGrid.getTinPoints().size();
    points.clear();
    // Relies on the merge appending new points after the existing ones; the entries from the old
    // count to the new count are what a rollback must remove.
    for (int i=origGridCount; i<modGridCount;i++) {                   // iterate through the new points
      points.add(_tinGrid.getTinPoints().get(i));
    }
    addTxn(new TinTxn(EditAction.AddPoints, origGridType, points, cc));
  }
  
  private void addPoints_common(List<ITINPoint> pointsIn, boolean computeHullExtent, ICoordinateConversion cc) {
    if (_tinGrid==null) return;
    try {
      // The caller's point objects are changed to Active before the merge.
      for (int i=0; i<pointsIn.size();i++) pointsIn.get(i).setPointStatus(ITINPoint.POINTSTATUS.Active); // ensure that the points set for addition are active
      int cnt = _tinGrid.mergeGrid(pointsIn, cc);
      if (cnt>0) _tinGrid.triangulate(false, cc);                     // only retriangulate when the merge changed something
    }
    catch (Exception exception) {
      // A failed merge or triangulation is only logged; the hull extent is still refreshed and
      // addPoints still records a transaction.
      Logger.getLogger(TinEditor.class.getName()).log(Level.SEVERE, "Error:"+exception.getMessage(),exception);
    }

    if (computeHullExtent) _tinGrid.computeHullExtent(true,false);                // refresh the hull extent
  }

  @SuppressWarnings("unchecked")
  private void addPoints_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.AddPoints : "action mismatch";
    List<ITINPoint> points = (List<ITINPoint>) txn.getActionObject();
    boolean pointRemoved=false;
    // Each recorded point is matched with equals, searching from the end of the tin list. Only the
    // first match is removed, so one recorded point removes one grid point.
    for (int i=points.size()-1; i>=0; i--) {
      for (int j=_tinGrid.getTinPoints().size()-1; j>=0; j--) {
        if (_tinGrid.getTinPoints().get(j).equals(points.get(i))) {
          try {
            // An ITRNGrid is also told to delete the point before it leaves the list; other grids
            // get makeContigs before retriangulating.
            if (_tinGrid instanceof ITRNGrid) _tinGrid.deletePoint(_tinGrid.getTinPoints().get(j), ITINPoint.POINTSTATUS.DeletedByUser, false, txn.getCoordinateConverter());
            _tinGrid.getTinPoints().remove(j);
            pointRemoved=true;
          }
          catch (Exception exception) {
            Logger.getLogger(TinEditor.class.getName()).log(Level.SEVERE, "Unexpected error in TINEditor::addPoints_rollback"
                                                            ,exception);
          }
          break;
        }
      }
    }
    try {
      // Retriangulation runs only when at least one point was removed.
      if (pointRemoved) {
        if (!(_tinGrid instanceof ITRNGrid)) _tinGrid.makeContigs(txn.getCoordinateConverter());
        _tinGrid.triangulate(false, txn.getCoordinateConverter());
      }
    }
    catch (Exception ex) {
      Logger.getLogger(TinEditor.class.getName()).log(Level.SEVERE, "Unexpected error in TINEditor::addPoints_rollback"
                                                        ,ex);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,false);                // refresh the hull extent
  }

  @SuppressWarnings("unchecked")
  private void addPoints_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.AddPoints : "action mismatch";
    ArrayList<ITINPoint> points = (ArrayList<ITINPoint>) txn.getActionObject();
    int origGridCount=_tinGrid.getTinPoints().size();
    addPoints_common(points, computeHullExtent, txn.getCoordinateConverter());
    int modGridCount=_tinGrid.getTinPoints().size();
    // This list is the transaction's own payload, refilled in place with the points this redo
    // added, so the next rollback removes the current objects.
    points.clear();
    for (int i=origGridCount; i<modGridCount;i++) {                   // iterate through the new points
      points.add(_tinGrid.getTinPoints().get(i));
    }
  }
   
  public void deletePoints(List<ITINPoint> pointsIn, ICoordinateConversion cc) {
    if (_tinGrid==null) return;
    List<ITINPoint> points = new ArrayList<>();                     // copy the points to be deleted to keep them in the txn
    for (ITINPoint p : pointsIn) if (p.getPointStatus() == ITINPoint.POINTSTATUS.Active) points.add(p);
    deletePoints_common(pointsIn, true, cc);
    addTxn(new TinTxn(EditAction.DeletePoints, _tinGrid.getTINMetaData().getGridType(), points, cc));
  }
  
  public void deletePoints_common(List<ITINPoint> pointsIn, boolean computeHullExtent, ICoordinateConversion cc) {
    if (_tinGrid==null) return;
    List<ITINPoint> points = new ArrayList<>(); 
    
    // Stays 0 when no point is Active; the loop below then deletes nothing.
    int lastActivePoint=0;
    // find the last active point; its deletion is flagged to the grid as the final one
    for (int i=pointsIn.size()-1;i>=0;i--) {
      if (pointsIn.get(i).getPointStatus() == ITINPoint.POINTSTATUS.Active) {
        lastActivePoint=i;
        break;
      }
    }
    
    for (int i=0; i<pointsIn.size();i++) {      
      if (pointsIn.get(i).getPointStatus() == ITINPoint.POINTSTATUS.Active) {
        try {
          _tinGrid.deletePoint(pointsIn.get(i), ITINPoint.POINTSTATUS.DeletedByUser, i==lastActivePoint, cc);
          points.add(pointsIn.get(i));
        }
        catch (Exception exception) {
        } 
      }      
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,false);                // refresh the hull extent
  }
 
  @SuppressWarnings("unchecked")
  private void deletePoints_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.DeletePoints : "action mismatch";
    
    List<ITINPoint> points = (List<ITINPoint>) txn.getActionObject();
    int lastInactivePoint=0;
    for (int i=points.size()-1;i>=0;i--) {
      // Only points still marked DeletedByUser are undeleted, the last of them flagged as final,
      // mirroring deletePoints_common.
      if (points.get(i).getPointStatus()==ITINPoint.POINTSTATUS.DeletedByUser) {
        lastInactivePoint=i;
        break;
      }
    }    

    for (int i=0; i<points.size();i++) {      
      if (points.get(i).getPointStatus() == ITINPoint.POINTSTATUS.DeletedByUser) {
        try {
          _tinGrid.undeletePoint(points.get(i), i==lastInactivePoint, txn.getCoordinateConverter());
        }
        catch (Exception exception) {
        }
      }      
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,false);                // refresh the hull extent
  }

  @SuppressWarnings("unchecked")
  private void deletePoints_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.DeletePoints : "action mismatch";
    List<ITINPoint> points = (List<ITINPoint>) txn.getActionObject();
    // Redo reruns the deletion on the recorded list; its status check skips any point that is not
    // Active.
    deletePoints_common(points, computeHullExtent, txn.getCoordinateConverter());
  }
  
  public void setPointsZValues(double value, List<ITINPoint> pointsIn, ICoordinateConversion cc) {
    if (_tinGrid==null) return;
    setPointsZValues_common(false, value, pointsIn, true, cc);
  }
  
  private void setPointsZValues_common(boolean isRollforward, double value, List<ITINPoint> pointsIn, boolean computeHullExtent, ICoordinateConversion cc) {
    // Only points with a finite z are recorded, so undo restores exactly the points that changed.
    // Redo rebuilds its list from the key set and changes only those.
    Map<ITINPoint,Double> originalPointValues = new HashMap<>(pointsIn.size());
    for (ITINPoint p : pointsIn) {
      if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;    // do not modify porposeless points
      originalPointValues.put(p, p.getZ());
      p.setZ(value);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent
    // On redo no transaction is pushed; the transaction keeps the map from the first run.
    if (!isRollforward) addTxn(new TinTxn(EditAction.SetPointsZValues, _tinGrid.getTINMetaData().getGridType(), 
                                          new Object[]{originalPointValues, value}, cc));
  }
  
  @SuppressWarnings("unchecked")
  private void setPointsZValues_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.SetPointsZValues : "action mismatch";
    Object[] o = (Object[]) txn.getActionObject();
    HashMap<ITINPoint,Double> originalPointValues = (HashMap<ITINPoint,Double>)o[0];
    Double value = (Double) o[1];
    for (Map.Entry<ITINPoint,Double> entry : originalPointValues.entrySet()) {
      entry.getKey().setZ(entry.getValue());
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent    
  }

  @SuppressWarnings("unchecked")
  private void setPointsZValues_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.SetPointsZValues : "action mismatch";
    Object[] o = (Object[]) txn.getActionObject();
    HashMap<ITINPoint,Double> originalPointValues = (HashMap<ITINPoint,Double>)o[0];
    Double value = (Double)o[1];
    List<ITINPoint> points = new ArrayList<>(originalPointValues.keySet());
    setPointsZValues_common(true, value, points, computeHullExtent, txn.getCoordinateConverter());
  }
  
  public void scaleTinZValues(double multiplier) {
    if (_tinGrid==null) return;
    // A zero multiplier cannot be undone by division. It is therefore recorded through
    // scalePointsZValues as ScalePointsZValuesWithZero, with each point's original z.
    if (multiplier==0.0) {  // set them all to zero - hence just execute the scale points with a zero multiplier
      scalePointsZValues(multiplier, _tinGrid.getTinPoints());
      return;               // the action handles adding the txn to the stack
    }

    scaleTinZValues_common(multiplier, true);
    addTxn(new TinTxn(EditAction.ScaleTinZValues, _tinGrid.getTINMetaData().getGridType(), new Double(multiplier), null));
  }

  private void scaleTinZValues_common(double multiplier, boolean computeHullExtent) {
    for (ITINPoint p : _tinGrid.getTinPoints()) {
      if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;    // do not modify proposeless points
      p.setZ(p.getZ()*multiplier);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent    
  }

  private void scaleTinZValues_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.ScaleTinZValues : "action mismatch";
    double multiplier = (Double) txn.getActionObject();
    for (ITINPoint p : _tinGrid.getTinPoints()) {
      if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;    // do not modify proposeless points
      // Undo divides by the stored multiplier; scaleTinZValues only stores a nonzero one.
      p.setZ(p.getZ()/multiplier);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent    
  }

  private void scaleTinZValues_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.ScaleTinZValues : "action mismatch";
    double multiplier = (Double) txn.getActionObject();
    scaleTinZValues_common(multiplier, computeHullExtent);
  }

  public void scalePointsZValues(double multiplier, List<ITINPoint> pointsIn) {
    if (_tinGrid==null) return;
    scalePointsZValues_common(false, multiplier, pointsIn, true);
  }

  /**
   * Common action function for scaling points.
   * @param isRollforward  is the action under a roll forward operation
   * @param multiplier  the multiplier to apply to the Z values
   * @param pointsIn the points to apply it to
   * @param computeHullExtent  if the hull extent should be refreshed
   */
  private void scalePointsZValues_common(boolean isRollforward, double multiplier, List<ITINPoint> pointsIn, boolean computeHullExtent) {
    if (multiplier==0) {  // a special case because the roll back operation cannot take place by dividing by the multiplier... set the value manuallu.
      Map<ITINPoint,Double> originalPointValues = new HashMap<>(pointsIn.size());
      for (ITINPoint p : pointsIn) {
        if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;    // do not modify porposeless points
        originalPointValues.put(p, p.getZ());
        p.setZ(0);
      }
      if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent        
      if (!isRollforward) addTxn(new TinTxn(EditAction.ScalePointsZValuesWithZero, _tinGrid.getTINMetaData().getGridType(), originalPointValues, null));
    }
    else {
      // The copy is stored in the transaction, so later changes to the caller's list do not alter
      // what undo and redo touch.
      List<ITINPoint> points = new ArrayList<>(pointsIn);
      for (ITINPoint p : points) {
        if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;     // do not modify porposeless points
        p.setZ(p.getZ()*multiplier);
      }
      if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent        
      if (!isRollforward) addTxn(new TinTxn(EditAction.ScalePointsZValues, _tinGrid.getTINMetaData().getGridType(), new Object [] {new Double(multiplier),points}, null));
    }
  }

  @SuppressWarnings("unchecked")
  private void scalePointsZValues_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.ScalePointsZValues : "action mismatch";
    Object[]o = (Object[]) txn.getActionObject();
    double multiplier = (Double) o[0];
    List<ITINPoint> points = (List<ITINPoint>) o[1];
    for (ITINPoint p : points) {
      if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;    // do not modify proposeless points
      p.setZ(p.getZ()/multiplier);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent    
  }

  @SuppressWarnings("unchecked")
  private void scalePointsZValues_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.ScalePointsZValues : "action mismatch";
    Object[]o = (Object[]) txn.getActionObject();
    double multiplier = (Double) o[0];
    List<ITINPoint> points = (List<ITINPoint>) o[1];
    scalePointsZValues_common(true, multiplier, points, computeHullExtent);
  }

  @SuppressWarnings("unchecked")
  private void scalePointsZValuesWithZero_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.ScalePointsZValuesWithZero : "action mismatch";
    Map<ITINPoint,Double> originalPointValues = (HashMap<ITINPoint,Double>)txn.getActionObject();
    for (Map.Entry<ITINPoint,Double> entry : originalPointValues.entrySet()) {
      entry.getKey().setZ(entry.getValue());
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent    
  }
  
  @SuppressWarnings("unchecked")
  private void scalePointsZValuesWithZero_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.ScalePointsZValuesWithZero : "action mismatch";
    Map<ITINPoint,Double> originalPointValues = (HashMap<ITINPoint,Double>)txn.getActionObject();
    List<ITINPoint> points = new ArrayList<>(originalPointValues.keySet());
    // Redo sets only the recorded points to 0; multiplier 0 selects the zero branch, and
    // isRollforward keeps it from pushing a transaction.
    scalePointsZValues_common(true, 0, points, computeHullExtent);
  }

  public void addConstantZValueToTin(double adder) {
    if (_tinGrid==null) return;
    addConstantZValueToTin_common(adder, true);
    addTxn(new TinTxn(EditAction.AddConstantZValueToTin, _tinGrid.getTINMetaData().getGridType(), new Double(adder), null));
  }

  private void addConstantZValueToTin_common(double adder, boolean computeHullExtent) {
    for (ITINPoint p : _tinGrid.getTinPoints()) {
      if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;    // do not modify porposeless points
      p.setZ(p.getZ()+adder);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent    
  }

  private void addConstantZValueToTin_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.AddConstantZValueToTin : "action mismatch";
    double adder = (Double) txn.getActionObject();
    // Undo is the same addition with the negated constant.
    addConstantZValueToTin_common(-adder, computeHullExtent);    
  }

  private void addConstantZValueToTin_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.AddConstantZValueToTin : "action mismatch";
    double adder = (Double) txn.getActionObject();
    addConstantZValueToTin_common(adder, computeHullExtent);    
  }

  public void addConstantZValueToPoints(double adder, List<ITINPoint> pointsIn) {
    if (_tinGrid==null) return;
    addConstantZValueToPoints_common(adder, pointsIn, true);
    // Copied so the transaction keeps its own list of points.
    List<ITINPoint> points = new ArrayList<>(pointsIn);
    addTxn(new TinTxn(EditAction.AddConstantZValueToPoints, _tinGrid.getTINMetaData().getGridType(), 
                      new Object [] {new Double(adder), points}, null));
  }

  private void addConstantZValueToPoints_common(double adder, List<ITINPoint> pointsIn, boolean computeHullExtent) {
    for (ITINPoint p : pointsIn) {
      if (Double.isNaN(p.getZ()) || Double.isInfinite(p.getZ())) continue;    // do not modify porposeless points
      p.setZ(p.getZ()+adder);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,true);                // refresh the hull extent    
  }

  @SuppressWarnings("unchecked")
  private void addConstantZValueToPoints_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.AddConstantZValueToPoints : "action mismatch";
    Object[]o = (Object[]) txn.getActionObject();
    double adder = (Double)o[0];
    List<ITINPoint> points = (List<ITINPoint>) o[1];
    addConstantZValueToPoints_common(-adder, points, computeHullExtent);
  }

  @SuppressWarnings("unchecked")
  private void addConstantZValueToPoints_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.AddConstantZValueToPoints : "action mismatch";
    Object[]o = (Object[]) txn.getActionObject();
    double adder = (Double)o[0];
    List<ITINPoint> points = (List<ITINPoint>) o[1];
    addConstantZValueToPoints_common(adder, points, computeHullExtent);
  }
  
  public void calibrateTin(ITINGrid calibratedTinGrid) {
    if (_tinGrid==null) return;
    // Points are paired by list index, so both grids must list the same points in the same order.
    // With differing counts nothing changes and no transaction is recorded.
    if (_tinGrid.getTinPoints().size()!=calibratedTinGrid.getTinPoints().size()) return;
    Map<ITINPoint,CalibrateTinCacheObject> originalPointValues = new HashMap<>();
    for (int i=0;i<_tinGrid.getTinPoints().size();i++) {
      ITINPoint pOrig = _tinGrid.getTinPoints().get(i), pNew = calibratedTinGrid.getTinPoints().get(i);
      // a status change is always taken over; a z change only for undeleted points with a finite z
      if (!pOrig.getPointStatus().equals(pNew.getPointStatus()) || pOrig.getZ()!=pNew.getZ()
          && !pOrig.isDeleted() && !Double.isNaN(pOrig.getZ()) && !Double.isInfinite(pOrig.getZ())) {
        originalPointValues.put(pOrig, new CalibrateTinCacheObject(pOrig.getZ(), pOrig.getPointStatus()));
        pOrig.setZ(pNew.getZ());
        pOrig.setPointStatus(pNew.getPointStatus());
      }
    }
    // A transaction is pushed even when no point differed; its map is then empty.
    addTxn(new TinTxn(EditAction.CalibrateImage, _tinGrid.getTINMetaData().getGridType(), new Object [] {originalPointValues}, null));
  }
  
  @SuppressWarnings("unchecked")
  private void calibrateTin_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.CalibrateImage : "action mismatch";
    Object[] o = (Object[]) txn.getActionObject();
    Map<ITINPoint,CalibrateTinCacheObject> originalPointValues = (Map<ITINPoint,CalibrateTinCacheObject>)o[0];
    for (Map.Entry<ITINPoint,CalibrateTinCacheObject> e : originalPointValues.entrySet()) {
      // The cached state and the point's current state are swapped. After an undo the map
      // therefore holds the calibrated values for a redo, and after a redo it holds the originals
      // again, so undo and redo must keep alternating on this map.
      CalibrateTinCacheObject newerVal = new CalibrateTinCacheObject(e.getKey().getZ(), e.getKey().getPointStatus());
      e.getKey().setZ(e.getValue()._z);
      e.getKey().setPointStatus(e.getValue()._ps);
      e.setValue(newerVal);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,false);                // refresh the hull extent    
  }

  @SuppressWarnings("unchecked")
  private void calibrateTin_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.CalibrateImage : "action mismatch";
    Object[] o = (Object[]) txn.getActionObject();
    Map<ITINPoint,CalibrateTinCacheObject> originalPointValues = (Map<ITINPoint,CalibrateTinCacheObject>)o[0];
    for (Map.Entry<ITINPoint,CalibrateTinCacheObject> e : originalPointValues.entrySet()) {
      // The same swap as in calibrateTin_rollback; each map entry is replaced by the state the
      // point is leaving.
      CalibrateTinCacheObject olderVal = new CalibrateTinCacheObject(e.getKey().getZ(), e.getKey().getPointStatus());
      e.getKey().setZ(e.getValue()._z);
      e.getKey().setPointStatus(e.getValue()._ps);
      e.setValue(olderVal);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,false);                // refresh the hull extent    
  }
  
  /**
   * Translates the tin on the xy plane by the given offsets.
   */
  public void translateTinOnXYPlane(double x, double y, ICoordinateConversion cc) {
    if (_tinGrid == null) return;
    AffineTransform t = new AffineTransform(); t.translate(x, y);
    applyTransform(t, true, cc);
    addTxn(new TinTxn(EditAction.TranslateTinOnXYPlane, _tinGrid.getTINMetaData().getGridType(), new double[] {x,y}, cc));
  }
  
  private void translateTinOnXYPlane_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.TranslateTinOnXYPlane : "action mismatch";
    double[]d = (double[]) txn.getActionObject();
    double x=d[0], y=d[1];
    // Undo translates by the negated offsets.
    AffineTransform t = new AffineTransform(); t.translate(-x, -y);
    applyTransform(t, computeHullExtent, txn.getCoordinateConverter());
  }
  
  private void translateTinOnXYPlane_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.TranslateTinOnXYPlane : "action mismatch";
    double[]d = (double[]) txn.getActionObject();
    double x=d[0], y=d[1];
    AffineTransform t = new AffineTransform(); t.translate(x, y);
    applyTransform(t, computeHullExtent, txn.getCoordinateConverter());
  }
  
  /**
   * Applies an xy plane rotation to the tin around the center provided. The angle is
   * given in the supplied rotation units.
   */
  public void rotateTinOnXYPlane(double xCenter, double yCenter, double angle, RotationUnits rotationUnits, ICoordinateConversion cc) {
    if (_tinGrid == null) return;
    // Java's % keeps the sign of the dividend, so the stored angle lies in (-2*pi, 2*pi). Example:
    // 450 degrees is 7.854 rad and is stored as pi/2, while -450 degrees is stored as -pi/2.
    double angleInRad = rotationUnits==RotationUnits.degrees ? (angle*Math.PI)/180 : angle;
    angleInRad = angleInRad %(2*Math.PI);
    AffineTransform t = new AffineTransform(); 
    t.rotate(angleInRad,xCenter, yCenter);
    applyTransform(t, true, cc);
    // The normalized radian angle is stored, so undo, redo and the transform chain never see
    // degrees.
    addTxn(new TinTxn(EditAction.RotateTinOnXYPlane, _tinGrid.getTINMetaData().getGridType(), new double[] {xCenter,yCenter,angleInRad}, cc));
  }

  private void rotateTinOnXYPlane_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.RotateTinOnXYPlane : "action mismatch";
    double[]d = (double[]) txn.getActionObject();
    double xCenter=d[0], yCenter=d[1],angleInRad=d[2];
    AffineTransform t = new AffineTransform(); 
    t.rotate(angleInRad,xCenter, yCenter);
    try {
      // Undo applies the inverse of the same rotation about the same center.
      t.invert();
      applyTransform(t, computeHullExtent, txn.getCoordinateConverter());
    }
    catch (NoninvertibleTransformException noninvertibleTransformException) {

    }
  }
  
  private void rotateTinOnXYPlane_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.RotateTinOnXYPlane : "action mismatch";
    double[]d = (double[]) txn.getActionObject();
    double xCenter=d[0], yCenter=d[1],angleInRad=d[2];
    AffineTransform t = new AffineTransform(); 
    t.rotate(angleInRad,xCenter, yCenter);
    applyTransform(t, computeHullExtent, txn.getCoordinateConverter());
  }
  
  /**
   * Apply a scale to the tin being edited, with (x0, y0) as the fixed point.
   */
  public void scaleTinOnXYPlane(double x0, double y0, double xMultiplier, double yMultiplier, ICoordinateConversion cc) {
    if (_tinGrid == null) return;
    // Translating by (1-m)*x0 before scaling makes (x0,y0) the fixed point: x' = m*x + (1-m)*x0.
    // Example: x0=10 and m=3 map 10 to 10 and 11 to 13.
    AffineTransform t = new AffineTransform(); t.translate((1.0-xMultiplier)*x0, (1.0-yMultiplier)*y0);
    t.scale(xMultiplier,yMultiplier);
    applyTransform(t, true, cc);
    addTxn(new TinTxn(EditAction.ScaleTinOnXYPlane, _tinGrid.getTINMetaData().getGridType(), new double[] {x0,y0,xMultiplier,yMultiplier}, cc));
  }

  private void scaleTinOnXYPlane_rollback(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction() == EditAction.ScaleTinOnXYPlane : "action mismatch";
    double[]d = (double[]) txn.getActionObject();
    double x0=d[0], y0=d[1],xMultiplier=d[2],yMultiplier=d[3];
    AffineTransform t = new AffineTransform(); t.translate((1.0-xMultiplier)*x0, (1.0-yMultiplier)*y0);
    t.scale(xMultiplier,yMultiplier);
    try {
      // With a zero x or y multiplier the transform cannot be inverted; the exception is caught
      // and the points stay where they are.
      t.invert();
      applyTransform(t, computeHullExtent, txn.getCoordinateConverter());
    }
    catch (NoninvertibleTransformException noninvertibleTransformException) {

    }
  }
  
  private void scaleTinOnXYPlane_rollforward(TinTxn txn, boolean computeHullExtent) {
    assert txn.getAction()== EditAction.ScaleTinOnXYPlane : "action mismatch";
    double[]d= (double[]) txn.getActionObject();
    double x0=d[0], y0=d[1],xMultiplier=d[2],yMultiplier=d[3];
    AffineTransform t = new AffineTransform(); t.translate((1.0-xMultiplier)*x0, (1.0-yMultiplier)*y0);
    t.scale(xMultiplier,yMultiplier);
    applyTransform(t, computeHullExtent, txn.getCoordinateConverter());
  }

  /**
   * Apply an xy plane tranform on the tin
   */
  private void applyTransform(AffineTransform t, boolean computeHullExtent, ICoordinateConversion cc) {
    // Each point is converted to XY with cc, transformed there and written back into the same
    // point with cc.XYToLL. That is why the transaction keeps cc for undo and redo.
    // AffineTransform allows the source and destination point to be the same object.
    Point2D p2d = new Point2D.Double();
    IXYPoint xy = null;
    for (ITINPoint p : _tinGrid.getTinPoints()) {
      xy = p.getXY(cc, xy); 
      p2d.setLocation(xy.getX(),xy.getY());      
      t.transform(p2d, p2d);
      cc.XYToLL(p2d.getX(), p2d.getY(), p);
    }
    if (computeHullExtent) _tinGrid.computeHullExtent(true,false);
  }
    
  public ITINGrid getTinGrid() {
    return _tinGrid;
  }
 
  /**
   * An edit transaction kept on the editor's undo/redo stack.
   */
  public class TinTxn {
    
    private final EditAction _action;
    private final Object _actionObject;
    /**
     * Rollback restores this onto the grid before the undo runs; rollforward leaves the grid type
     * alone.
     */
    private final ITINGrid.GridType _gridTypeBeforeEditOperation;
    private final ICoordinateConversion _cc;
    
    /**
     * The action object depends on the action, and the rollback and rollforward methods cast it to
     * match. AddPoints holds a list of the points the grid gained, and DeletePoints holds the passed
     * points that were active. SetPointsZValues holds {map of original z by point, value}. ScaleTinZValues and
     * AddConstantZValueToTin hold a Double. ScalePointsZValues and AddConstantZValueToPoints hold
     * {Double, list of points}. ScalePointsZValuesWithZero holds a map of original z by point, and
     * CalibrateImage holds {map of cached z and status by point}. TranslateTinOnXYPlane holds {x,
     * y}, RotateTinOnXYPlane holds {xCenter, yCenter, radians} and ScaleTinOnXYPlane holds {x0,
     * y0, xMultiplier, yMultiplier}.
     */
    public TinTxn(EditAction action, ITINGrid.GridType gridTypeBeforeEditOperation, Object actionObject, ICoordinateConversion cc) {
      _action = action;
      _gridTypeBeforeEditOperation=gridTypeBeforeEditOperation;
      _actionObject = actionObject;
      _cc=cc;
    }
    
    public EditAction getAction() {
      return _action;
    }
    
    public ITINGrid.GridType getGridTypeBeforeEditOperation() {
      return _gridTypeBeforeEditOperation;
    }
    
    public Object getActionObject() {
      return _actionObject;
    }
    
    public ICoordinateConversion getCoordinateConverter() {
      return _cc;
    }
      
  }
  
  /** objects for use in the calibrateTin operation */
  private class CalibrateTinCacheObject {
    /**
     * Z value and status of one point, swapped in and out of the CalibrateImage map on undo and
     * redo.
     */
    double _z; 
    ITINPoint.POINTSTATUS _ps;
    private CalibrateTinCacheObject(double z,ITINPoint.POINTSTATUS ps) { 
      _z=z;
      _ps=ps;
    }
  }
  
  /**  
   * Get a list of edit transactions that have occurred in the Editor.
   * @param getXYPlaneTxns if xy transactions need to be included in the return list or not.
   * @param getZPlaneTxns if xz plane (more commonly z plane) transactions need to be included in the return list or not
   */
  public List<TinTxn> getEditTxns(boolean getXYPlaneTxns, boolean getZPlaneTxns) {
    List<TinTxn> editorTxns= new ArrayList<>();
    // Only applied transactions are returned, in stack order; entries from the insert point on are
    // left out.
    for (int i=0;i<_currentInsertPoint;i++) {
      switch (_editorTransactions.get(i).getAction()) {
        case AddPoints:
        case DeletePoints:
        case SetPointsZValues:
        case ScaleTinZValues:
        case ScalePointsZValues:
        case ScalePointsZValuesWithZero:
        case AddConstantZValueToTin:
        case AddConstantZValueToPoints:
        case CalibrateImage:
          if (getZPlaneTxns) editorTxns.add(_editorTransactions.get(i));
          break;
        case TranslateTinOnXYPlane:
        case RotateTinOnXYPlane:
        case ScaleTinOnXYPlane:
          if (getXYPlaneTxns) editorTxns.add(_editorTransactions.get(i));
          break;
      }
    }
    return editorTxns;
  }

  public void setEditTxns(List<TinTxn> editTxns) {
    resetTxn(_tinGrid);
    for (TinTxn t : editTxns) {
      // TinTxn is an inner class, so each copy is rebuilt to belong to this editor. Action objects
      // are shared with the given transactions, not copied. The insert point is 0 afterwards, so
      // the loaded transactions are redo entries until rollforward replays them. No event is fired
      // here apart from any fired by resetTxn.
      TinTxn txn = new TinTxn(t.getAction(),t.getGridTypeBeforeEditOperation(),t.getActionObject(),t.getCoordinateConverter());
      _editorTransactions.add(txn);
    }
  }
  
  /**
   * Records an edit that has already been applied to the grid. Every caller has already returned
   * when _tinGrid is null. Returns the new insert position, which equals the stack size.
   */
  private int addTxn(TinTxn txn) {
    if (_tinGrid!=null) _tinGrid.setModified(true);
    // Trimming must come before the add, and the insert point moves to the new end afterwards, so
    // a fresh edit leaves nothing to roll forward.
    adjustTxnArray();
    _editorTransactions.add(txn);
    _currentInsertPoint=_editorTransactions.size();
    try {
      _tinGrid.postTransactionExecute(this,txn, TransactionExecutionType.normal);
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Exception during postTransactionExecute()",e);
    }
    try {
      _propertyChangeHandler.firePropertyChange(EDITSTACKCHANGED, null, null);
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Exception during proprty change in TinEditor",e);
    }
    return _currentInsertPoint;
  }
  
  /*
   * Adjust the transaction array if new transactions are being appended to a dated stack.
   * In other words trim the stack if a new transaction is being added at a position whose previous position
   * isn't the last transaction inserted
   */
  private void adjustTxnArray() {
    // Entries at or above the insert point are undone ones. A new edit discards them, so they can
    // no longer be redone.
    while (_currentInsertPoint<_editorTransactions.size()) {
      _editorTransactions.remove(_editorTransactions.size()-1);
    }
    // The oldest entries are dropped next to stay within _txnLimit; with the default
    // Integer.MAX_VALUE nothing is dropped.
    while (_txnLimit<_editorTransactions.size()) {
      _editorTransactions.remove(0);
    }
  }
  
  /**
   * Get the txn number where the next transaction is to be added
   * @return an int denoting the insertion point.
   */
  public int getTxnInsertPosition() { return _currentInsertPoint; }
  
  /**
   * Get the number of transactions in the editor
   * @return the number of transactions on the stack
   */
  public int getTxnCount() { return _editorTransactions.size(); }

  /**
   * Set the insert point to some element on the transaction stack.
   * @param currentInsertPoint  the new insert point
   * @return true if the insert point was within the stack and has been set
   */
  public boolean setTxnInsertPosition(int currentInsertPoint) {
    // Only the pointer moves; no transaction is undone or redone, so the grid is untouched. The
    // value size() is accepted and means everything is applied.
    if (currentInsertPoint>=0 && currentInsertPoint<=_editorTransactions.size()) {
      _currentInsertPoint = currentInsertPoint;
      return true;
    }
    else return false;
  }

  
  public boolean canRollback() {
    return _currentInsertPoint>0;
  }
  
  public int rollback(boolean computeHullExtent) {  
    return rollback(computeHullExtent, true, true);
  }

  /** 
   * Undoes the last transaction executed.
   * @param computeHullExtent  if the HullExtent should be computed or not
   * @param executeXYPlaneTxns  if xy plane transactions should be executed or not
   * @param executeZPlaneTxns  if z plate transactions should be executed or not.
   * @return the new position of the insert point in the undo stack
   */
  public int rollback(boolean computeHullExtent, boolean executeXYPlaneTxns, boolean executeZPlaneTxns) {
    // With nothing to undo the insert point is already 0, so 0 is also its position.
    if (!canRollback()) return 0; // return no txn inserted/removed in the backing stack 
    // The insert point names the next free slot, so the last applied transaction sits one below
    // it; decrement before reading.
    _currentInsertPoint--;
    TinTxn txn= _editorTransactions.get(_currentInsertPoint);
    boolean txnExecuted=false;    
    // The grid type is restored even when the plane flags skip the undo below.
    _tinGrid.getTINMetaData().setGridType(txn.getGridTypeBeforeEditOperation());
    // A transaction filtered out by the plane flags still moves the insert point; only
    // postTransactionExecute is skipped for it.
    switch(txn.getAction()) {
      case AddPoints :
        if (executeZPlaneTxns) { txnExecuted=true;  addPoints_rollback(txn, computeHullExtent);}
        break;
      case DeletePoints :
        if (executeZPlaneTxns) {txnExecuted=true; deletePoints_rollback(txn, computeHullExtent);} 
        break;
      case SetPointsZValues :
        if (executeZPlaneTxns) {txnExecuted=true; setPointsZValues_rollback(txn, computeHullExtent);} 
        break;
      case ScaleTinZValues :
        if (executeZPlaneTxns) {txnExecuted=true; scaleTinZValues_rollback(txn, computeHullExtent);} 
        break;
      case ScalePointsZValues :
        if (executeZPlaneTxns) {txnExecuted=true; scalePointsZValues_rollback(txn, computeHullExtent);} 
        break;
      case ScalePointsZValuesWithZero :
        if (executeZPlaneTxns) {txnExecuted=true; scalePointsZValuesWithZero_rollback(txn, computeHullExtent);}
        break;
      case AddConstantZValueToTin :
        if (executeZPlaneTxns) {txnExecuted=true; addConstantZValueToTin_rollback(txn, computeHullExtent);} 
        break;
      case AddConstantZValueToPoints :
        if (executeZPlaneTxns) {txnExecuted=true; addConstantZValueToPoints_rollback(txn, computeHullExtent);} 
        break;
      case CalibrateImage :
        if (executeZPlaneTxns) {txnExecuted=true; calibrateTin_rollback(txn, computeHullExtent);} 
        break;
      case TranslateTinOnXYPlane :
        if (executeXYPlaneTxns) {txnExecuted=true; translateTinOnXYPlane_rollback(txn, computeHullExtent);} 
        break;
      case RotateTinOnXYPlane :
        if (executeXYPlaneTxns) {txnExecuted=true; rotateTinOnXYPlane_rollback(txn, computeHullExtent);} 
        break;
      case ScaleTinOnXYPlane :
        if (executeXYPlaneTxns) {txnExecuted=true; scaleTinOnXYPlane_rollback(txn, computeHullExtent);} 
        break;
    }
    try {
      if (txnExecuted) _tinGrid.postTransactionExecute(this,txn, TransactionExecutionType.rollback);
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Exception during postTransactionExecute()",e);
    }
    try {
      _propertyChangeHandler.firePropertyChange(EDITSTACKCHANGED, null, null);
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Exception during proprty change in TinEditor",e);
    }
    return _currentInsertPoint;
  }
  
  public boolean canRollforward() {
    // With an empty stack size()-1 is -1, so this is false at insert point 0.
    return (_currentInsertPoint<=_editorTransactions.size()-1);
  }

  public int rollforward(boolean computeHullExtent) {
    return rollforward(computeHullExtent, true, true);
  }
  
  /** 
   * Redoes a transaction executed in the undo stack
   * @return the index of the new insert point in the transaction stack
   */
  public int rollforward(boolean computeHullExtent, boolean executeXYPlaneTxns, boolean executeZPlaneTxns) {
    // Returns 0 here rather than the insert position when every transaction is already applied.
    if (!canRollforward()) return 0;
    TinTxn txn= _editorTransactions.get(_currentInsertPoint);
    boolean txnExecuted=false;
    switch(txn.getAction()) {
      case AddPoints :
        if (executeZPlaneTxns) { txnExecuted=true; addPoints_rollforward(txn,computeHullExtent);}
        break;
      case DeletePoints :
        if (executeZPlaneTxns) {txnExecuted=true; deletePoints_rollforward(txn, computeHullExtent);} 
        break;
      case SetPointsZValues :
        if (executeZPlaneTxns) {txnExecuted=true; setPointsZValues_rollforward(txn, computeHullExtent);} 
        break;
      case ScaleTinZValues :
        if (executeZPlaneTxns) {txnExecuted=true; scaleTinZValues_rollforward(txn, computeHullExtent);} 
        break;
      case ScalePointsZValues :
        if (executeZPlaneTxns) {txnExecuted=true; scalePointsZValues_rollforward(txn, computeHullExtent);} 
        break;
      case ScalePointsZValuesWithZero :
        if (executeZPlaneTxns) {txnExecuted=true; scalePointsZValuesWithZero_rollforward(txn, computeHullExtent);}
        break;
      case AddConstantZValueToTin :
        if (executeZPlaneTxns) {txnExecuted=true; addConstantZValueToTin_rollforward(txn, computeHullExtent);} 
        break;
      case AddConstantZValueToPoints :
        if (executeZPlaneTxns) {txnExecuted=true; addConstantZValueToPoints_rollforward(txn, computeHullExtent);} 
        break;
      case CalibrateImage :
        if (executeZPlaneTxns) {txnExecuted=true; calibrateTin_rollforward(txn, computeHullExtent);} 
        break;
      case TranslateTinOnXYPlane :
        if (executeXYPlaneTxns) {txnExecuted=true; translateTinOnXYPlane_rollforward(txn, computeHullExtent);} 
        break;
      case RotateTinOnXYPlane :
        if (executeXYPlaneTxns) {txnExecuted=true; rotateTinOnXYPlane_rollforward(txn, computeHullExtent);} 
        break;
      case ScaleTinOnXYPlane :
        if (executeXYPlaneTxns) {txnExecuted=true; scaleTinOnXYPlane_rollforward(txn, computeHullExtent);} 
        break;
    }
    // The insert point advances after the transaction runs, and also when the plane flags skipped
    // it.
    _currentInsertPoint++;
    try {
      if (txnExecuted) _tinGrid.postTransactionExecute(this, txn, TransactionExecutionType.rollforward);
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Exception during postTransactionExecute()",e);
    }
    try {
      _propertyChangeHandler.firePropertyChange(EDITSTACKCHANGED, null, null);
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Exception during proprty change in TinEditor",e);
    }
    return _currentInsertPoint;
  }
  
  /**
   * Get the final resultant transform chain for all the transforms applied to
   * the tin. These are returned an array in the following order
   * [0] - rotation transform
   * [1] - scaling transform
   * [2] - translate transform
   * Rotate and scaling transforms are with respect to the origin and translate
   * transform is as returned by setToTranslationXXX done on AffineTransform
   * objects
   */
  public AffineTransform[] getResultantTransformChain() {
    return getResultantTransformChain(0);
  }
  
  /**
   * Get the final resultant transform chain for all the transforms applied to
   * the tin. These are returned an array in the following order
   * [0] - rotation transform
   * [1] - scaling transform
   * [2] - translate transform
   * Rotate and scaling transforms are with respect to the origin and translate
   * transform is as returned by setToTranslationXXX done on AffineTransform
   * objects
   * @param startIdx  the array index in the txn stack that the transformation
   * is to be computed
   */
  public AffineTransform[] getResultantTransformChain(int startIdx) {
    // Rotation and scaling are gathered about the origin only, while the reference point (100,100)
    // is pushed through every transform with its real center. The translation then takes up the
    // difference between the two paths. Example: a scale by 2 about (10,10) maps the reference
    // point to (190,190), the origin-based scale gives (200,200), so the translation part is
    // (-10,-10).
    AffineTransform work = new AffineTransform();
    AffineTransform accumRotate = new AffineTransform();
    AffineTransform accumScale = new AffineTransform();
    
    Point2D pAccum = new Point2D.Double(100,100), p2=new Point2D.Double(100,100);
    
    for (int i=startIdx;i<_currentInsertPoint;i++) {
      TinTxn txn= _editorTransactions.get(i);
      if (txn.getAction()==EditAction.RotateTinOnXYPlane) { 
        double[] dv = (double[])txn.getActionObject();
        // setToRotation with the stored center repeats the rotation the grid received, while
        // accumRotate turns about the origin only.
        work.setToRotation(dv[2], dv[0],dv[1]); work.transform(pAccum, pAccum);
        accumRotate.rotate(dv[2]);
      }
      else if (txn.getAction()==EditAction.ScaleTinOnXYPlane) {
        double[] dv = (double[])txn.getActionObject();
        work.setToIdentity();
        // Builds the same transform as scaleTinOnXYPlane, so the reference point moves exactly as
        // the grid points did.
        work.translate((1.0-dv[2])*dv[0], (1.0-dv[3])*dv[1]);
        work.scale(dv[2], dv[3]); work.transform(pAccum, pAccum);
        accumScale.scale(dv[2], dv[3]);
      }
      else if (txn.getAction()==EditAction.TranslateTinOnXYPlane) {
        double[] dv = (double[])txn.getActionObject();
        work.setToTranslation(dv[0], dv[1]); work.transform(pAccum, pAccum);
      }
    }
    
    accumRotate.transform(p2,p2);
    accumScale.transform(p2,p2);
    AffineTransform accumTranslate = new AffineTransform();
    // Applying [0], then [1], then [2] to (100,100) lands where the recorded chain put it.
    // Example: rotating by pi/2 about the origin and then translating by (5,-3) gives pAccum
    // (-95,97) and p2 (-100,100), hence a translation of (5,-3).
    accumTranslate.setToTranslation(pAccum.getX()-p2.getX(), pAccum.getY()-p2.getY());
    accumTranslate.transform(p2,p2);
    
    return new AffineTransform [] {accumRotate,accumScale,accumTranslate};
  }
 
  /**
   * Get the final resultant transform chain
   * The scaling/rotation/translation constants are defined in the comments of 
   * {@link #getResultantTransformChain} but are returned in the following order only
   * d[0] - rotation constant in radians
   * d[1] - scaling constant
   * d[2] - translate transform x component
   * d[3] - translate transform y component
   * 
   * NOTE: These only make sense when transactions are serialized in the same order
   * always - rotate then scale then translate - ie these do not correctly visualize
   * the transform when the operation sequence contains something like rotate/translate/rotate...
   * 
   * NOTE: This method should be used for display only, not for any transformations 
   * on the data being edited.
   */
  public double[] getTotalRotationScalingTranslationConstantsForDisplayOnly() {
    return getTotalRotationScalingTranslationConstantsForDisplayOnly(0);
  }
  
  /**
   * Get the final resultant transform chain
   * The scaling/rotation/translation constants are defined in the comments of 
   * {@link #getResultantTransformChain} but are returned in the following order only
   * d[0] - rotation constant in radians
   * d[1] - scaling constant
   * d[2] - translate transform x component
   * d[3] - translate transform y component
   * 
   * NOTE: These only make sense when transactions are serialized in the same order
   * always - rotate then scale then translate - ie these do not correctly visualize
   * the transform when the operation sequence contains something like rotate/translate/rotate...
   * 
   * NOTE: This method should be used for display only, not for any transformations 
   * on the data being edited.
   */
  public double[] getTotalRotationScalingTranslationConstantsForDisplayOnly(int startIdx) {
    // Each kind is accumulated on its own and about the origin. Rotation centers and scale fixed
    // points are ignored and translations are simply summed.
    AffineTransform accumRotate = new AffineTransform();
    AffineTransform accumScale = new AffineTransform();
    AffineTransform accumTranslate = new AffineTransform();
  
    for (int i=startIdx;i<_currentInsertPoint;i++) {
      TinTxn txn= _editorTransactions.get(i);
      if (txn.getAction()==TinEditor.EditAction.RotateTinOnXYPlane) { 
        double[] dv = (double[])txn.getActionObject();
        accumRotate.rotate(dv[2]);
      }
      else if (txn.getAction()==TinEditor.EditAction.ScaleTinOnXYPlane) {
        double[] dv = (double[])txn.getActionObject();
        accumScale.scale(dv[2], dv[3]);
      }
      else if (txn.getAction()==TinEditor.EditAction.TranslateTinOnXYPlane) {
        double[] dv = (double[])txn.getActionObject();
        accumTranslate.translate(dv[0], dv[1]);
      }
    }
    
    double[] d = new double[4];
    double angle = Math.acos(accumRotate.getScaleX());  // acos only covers [0, pi]; the sign of the shear selects the lower half of the circle
    // Example: a net rotation of -pi/2 has scaleX 0 and shearY -1, so acos gives pi/2 and the
    // result is 3*pi/2. Results fall in [0, 2*pi).
    if (accumRotate.getShearY()<0 && angle<Math.PI) angle = Math.PI+(Math.PI-angle);
    d[0]=angle;
    // Only the x scale is reported, so a non-uniform scale shows its x multiplier alone.
    d[1]=accumScale.getScaleX();
    d[2]=accumTranslate.getTranslateX();
    d[3]=accumTranslate.getTranslateY();
    return d;
  }

  /**
   * Get rotation/scaling/translation constants - see getXXXTransformChain()
   * for description of constants.
   */
  public double[] getRotationScalingTranslationConstants() {
    return getRotationScalingTranslationConstants(0);
  }
  
  /**
   * Get rotation/scaling/translation constants - see getXXXTransformChain()
   * for description of constants.
   */
  public double[] getRotationScalingTranslationConstants(int startIdx) {
    AffineTransform [] t = getResultantTransformChain(startIdx);
    double[] d = new double[4];
    double angle = Math.acos(t[0].getScaleX());  // acos only covers [0, pi]; the sign of the shear selects the lower half of the circle
    if (t[0].getShearY()<0 && angle<Math.PI) angle = Math.PI+(Math.PI-angle);
    d[0]=angle;
    d[1]=t[1].getScaleX();
    d[2]=t[2].getTranslateX();
    d[3]=t[2].getTranslateY();
    return d;
  }
 
  /**
   * Single-transaction form of getRotationScalingTranslationConstants. A z plane transaction
   * yields angle 0, scale 1 and no translation.
   */
  public static double[] getRotationScalingTranslationConstantsForTxn(TinTxn txn) {
    AffineTransform [] t = getRotationScalingTranslationTransformForTxn(txn);
    double[] d = new double[4];
    double angle = Math.acos(t[0].getScaleX());  // acos only covers [0, pi]; the sign of the shear selects the lower half of the circle
    if (t[0].getShearY()<0 && angle<Math.PI) angle = Math.PI+(Math.PI-angle);
    d[0]=angle;
    d[1]=t[1].getScaleX();
    d[2]=t[2].getTranslateX();
    d[3]=t[2].getTranslateY();
    return d;
  }
  
  public static AffineTransform[] getRotationScalingTranslationTransformForTxn(TinTxn txn) {
    AffineTransform work = new AffineTransform();
    AffineTransform accumRotate = new AffineTransform();
    AffineTransform accumScale = new AffineTransform();
    
    Point2D pAccum = new Point2D.Double(100,100), p2=new Point2D.Double(100,100);
    
    if (txn.getAction()==EditAction.RotateTinOnXYPlane) { 
      double[] dv = (double[])txn.getActionObject();
      work.setToRotation(dv[2], dv[0],dv[1]); work.transform(pAccum, pAccum); 
      accumRotate.rotate(dv[2]);
    }
    else if (txn.getAction()==EditAction.ScaleTinOnXYPlane) {
      double[] dv = (double[])txn.getActionObject();
      work.setToIdentity();
      work.translate((1.0-dv[2])*dv[0], (1.0-dv[3])*dv[1]);
      work.scale(dv[2], dv[3]); work.transform(pAccum, pAccum);
      accumScale.scale(dv[2], dv[3]);
    }
    else if (txn.getAction()==EditAction.TranslateTinOnXYPlane) {
      double[] dv = (double[])txn.getActionObject();
      work.setToTranslation(dv[0], dv[1]); work.transform(pAccum, pAccum);
    }
    
    accumRotate.transform(p2,p2);
    accumScale.transform(p2,p2);
    AffineTransform accumTranslate = new AffineTransform();
    accumTranslate.setToTranslation(pAccum.getX()-p2.getX(), pAccum.getY()-p2.getY());
    accumTranslate.transform(p2,p2);
    
    return new AffineTransform [] {accumRotate,accumScale,accumTranslate};
  }
  
  /**
   * Replaces the transaction stack with a rotation around the origin, a uniform scaling
   * about the origin and a translation built from the given constants.
   * @param d  rotation in radians, scaling constant, x translation, y translation
   * @param cc  the coordinate conversion to use
   */
  public void setTransactionsForRotationScalingTranslationConstants(double[] d, ICoordinateConversion cc) {
    // The grid itself is edited. The stack is cleared without undoing earlier edits, and then the
    // three operations are applied in rotate, scale, translate order, the order
    // getRotationScalingTranslationConstants decomposes into. d[1] is used for both multipliers.
    if (d.length<4) throw new IllegalArgumentException("Rotation/Scaling/Translation array must be at least 4 elements long");
    resetTxn(getTinGrid());
    rotateTinOnXYPlane(0,0,d[0],RotationUnits.radians, cc);
    scaleTinOnXYPlane(0,0,d[1],d[1],cc);
    translateTinOnXYPlane(d[2], d[3], cc);
  }
  
  public void addWeakPropertyChangeListener(PropertyChangeListener newListener) {
    // Removing first keeps the same listener from being added twice.
    _propertyChangeHandler.removePropertyChangeListener(newListener);
    _propertyChangeHandler.addPropertyChangeListener(newListener);
  }

  public void removeWeakPropertyChangeListener(PropertyChangeListener newListener) {
    _propertyChangeHandler.removePropertyChangeListener(newListener);
  }
  
}
