/*
 * Turns a list of TIN grids into one running series per polygon by clipping each grid against the
 * polygon files and adding one time-ranged, area-weighted value per polygon and time span. Inputs
 * that are not already grids are read through TINFactory, and the optional date windows decide
 * which grids and sub-images are processed. Results are merged into containers keyed by map
 * identifier and object id, kept in first-seen order. Progress is reported through a single reused
 * event, and events from BasinComps are relayed outward. A listener cancelling an event, or a call
 * to cancelTask, stops the loop.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonTinHyetographContainer;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.ICancellableEvent;
import org.gartarex.mpvtutil.interfaces.IDiscreteImageProvider;
import org.gartarex.mpvtutil.interfaces.IDiscreteMetaDataProvider;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IHyetographContainer;
import org.gartarex.mpvtutil.interfaces.IProgressEvent;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.primitives.RangeValue;
import org.gartarex.mpvtutil.util.CancellableEvent;

public class HyetographCreator implements ITaskCancel, Runnable, IStatusChangeListener
{
   /**
    * Used as the event name for every progress report this class sends for whole TINs and for
    * sub-images.
    */
   private static String   PROCESSINGTIN               = "Processing TIN";

   /**
    * Notified in insertion order by sendStatusEvent, which stops at the first listener that
    * cancels the event.
    */
   private final ArrayList<IStatusChangeListener> _statusListeners = new ArrayList<IStatusChangeListener>();

   /**
    * Set by cancelTask or by any cancelled progress event; runWithTinList reads it after each TIN
    * and the multi-image branch reads it before each sub-image.
    */
   private boolean _cancelTask = false;

   /**
    * Cleared at the start of each runWithTinList call; getErrors hands out this same list rather
    * than a snapshot.
    */
   private final List<String>                       _errors                                  = new ArrayList<String>();
   /**
    * Records keys in the order containers are first created, because the HashMap keeps no order
    * and getHyetographContainer indexes by position.
    */
   private final List<String>                       _userOrderedKeys = new ArrayList<String>();
   /**
    * Never cleared, so a second run adds its values onto the containers and sums left by the
    * first.
    */
   private final Map<String, IHyetographContainer>   _hyetographs                            = new HashMap<String, IHyetographContainer>();
   /**
    * Replaced wholesale by each runWithTinList call.
    */
   private final List<Object>                       _tinObjects                              = new ArrayList<Object>();
   private final List<IGeoData>                     _polygonFiles;

   private final String                             _unitsRequested;
   private final boolean                            _excludeNonPolygonData;
   /**
    * One event object is reused for all reports; StatusChanged changes its name and message only
    * for the length of a relayed send.
    */
   private TinComputationEvent                      _statusEvent                             = new TinComputationEvent(this);

   /** Contains dates, 2 per pair, to describe the time windows to process */
   private final List<Date>                         _polygonComputationInclusionDatePairs;
   /**
    * Does all polygon clipping; the constructor registers this object as its listener so its
    * progress reaches this object's listeners.
    */
   private final BasinComps _basinComps = new BasinComps();

   /**
    * Passed to every getPolygonGeometry call and kept across TINs and runs; its contents are
    * managed by BasinComps.
    */
   private Map<Integer, Integer> _polygonTrianglePntIdxXrefCache = new HashMap<Integer, Integer>();

   /**
    * Handed unchanged to each getPolygonGeometry call.
    */
   private final ICoordinateConversion _cc;

   /**
    * 
    * @param polygonComputationInclusionDatePairs
    *           Contains dates, 2 per pair, to describe the time window
    *           overlaps. Only TINs that overlap with these periods of time will
    *           be processed. The logic goes like this: if(
    *           ((TinStartDate.before(PolyBasinAggInclDates[i+1])) &&
    *           (TinEndDate.after(PolyBasinAggInclDates[i]))))
    */
   public HyetographCreator(List<Object> tinObjects, List<IGeoData> polygonFiles,
      String unitsRequested, boolean excludeNonPolygonData, List<Date> polygonComputationInclusionDatePairs, final ICoordinateConversion cc)
   {

      if (tinObjects != null)
      {
         // Copies the entries, so later changes to the caller's list do not change which TINs
         // run() processes.
         _tinObjects.addAll(tinObjects);
      }
      _polygonFiles = polygonFiles;
      _unitsRequested = unitsRequested;
      _excludeNonPolygonData = excludeNonPolygonData;
      // Dates are read as [start, end] pairs at even indexes; with an odd count the last date is
      // ignored, e.g. three dates give only the pair at 0 and 1. A null list becomes empty, which
      // disables the time filter.
      _polygonComputationInclusionDatePairs = polygonComputationInclusionDatePairs == null
         ? new ArrayList<Date>()
         : polygonComputationInclusionDatePairs;
      _basinComps.addStatusEventListener(this);
     _cc = cc;
   }
   
   @Override
   public void cancelTask(boolean cancelTask)
   {
      _cancelTask = cancelTask;
   }

   @Override
   public boolean isTaskCancelled()
   {
      return _cancelTask;
   }

   public List<String> getErrors()
   {
      return _errors;
   }

   @Override
   public void StatusChanged(ICancellableEvent cancellableEvent)
   {
      if(_cancelTask)
      {
         // Passes a pending cancellation down to the inner operation that raised the event.
         cancellableEvent.requestCancel(true);
      }
      
      if(cancellableEvent instanceof IProgressEvent)
      {
         IProgressEvent ipe = (IProgressEvent)cancellableEvent;
         String origEventName = _statusEvent.getEventName();
         String origProgressMessage = _statusEvent.getProgressMessageToDisplay();
         
         _statusEvent.setEventName(ipe.getEventName());
         // Appends the inner message under the outer one, e.g. "Processing TIN 2 of 5" then CRLF
         // then the inner text.
         _statusEvent.setProgressMessageToDisplay(origProgressMessage + "\r\n" + ipe.getProgressMessageToDisplay());
         
         // A cancel by any outer listener is passed back to the inner operation.
         if(this.sendStatusEvent(_statusEvent))
         {
            cancellableEvent.requestCancel(true);
         }

         // Restores the outer name and message so the next outer report does not carry the inner
         // text.
         _statusEvent.setEventName(origEventName);
         _statusEvent.setProgressMessageToDisplay(origProgressMessage);
      }
   }

   @Override
   public void run()
   {
      // A copy is needed because runWithTinList clears _tinObjects before adding its argument;
      // passing _tinObjects itself would leave it empty.
      ArrayList<Object> tinObjectsCopy = new ArrayList<Object>(_tinObjects);
      this.runWithTinList(tinObjectsCopy);
   }
   
   public List<String> runWithTinList(List<Object> tinObjects)
   {
      _errors.clear();
      _tinObjects.clear();
      _tinObjects.addAll(tinObjects);
      
      BasinComps basinComps = new BasinComps();
      basinComps.addStatusEventListener(this);
      
      _statusEvent.setEventName(HyetographCreator.PROCESSINGTIN);
      _statusEvent.setMaxIndex(_tinObjects.size());
      _statusEvent.setCurrentIndex(0);
      if (this.sendStatusEvent(_statusEvent))
      {
         _cancelTask = true;
      }
      
      for (int i = 0; i < _tinObjects.size(); i++)
      {
         // The message is 1-based while the index is 0-based, so the first TIN reads "1 of N" at
         // index 0.
         _statusEvent.setProgressMessageToDisplay("Processing TIN " + (i + 1) + " of " + _tinObjects.size());
         _statusEvent.setCurrentIndex(i);
         if (this.sendStatusEvent(_statusEvent))
         {
            _cancelTask = true;
         }
         
         // runWithTin catches its own exceptions and returns their messages, so one bad TIN does
         // not stop the loop.
         _errors.addAll(runWithTin(_tinObjects.get(i)));
         
         // Resets the maximum because the multi-image branch overwrites it with that TIN's image
         // count.
         _statusEvent.setMaxIndex(_tinObjects.size());
         
         // Cancellation is checked after each TIN; multi-image TINs also stop between sub-images.
         if(_cancelTask)
         {
            break;
         }
      }

      return _errors;
   }

   public List<String> runWithTin(Object tinObject)
   {
      List<String> errors = new ArrayList<String>();
      try
      {
         ITINGrid tinGrid = null ;
         if (tinObject instanceof ITINGrid)
         {
            tinGrid = (ITINGrid)tinObject;
         }
         else
         {
            // With no date windows the full TIN is read at once; otherwise only the header is read
            // first, so full data is loaded only when the header's time span overlaps a window.
            if (_polygonComputationInclusionDatePairs.isEmpty())
            {
               tinGrid = TINFactory.readTINObject(_unitsRequested, true, true, tinObject);
            }
            else
            {
               ITINMetaData tinHeader = TINFactory.readTINHeader(null, tinObject);
               if (tinHeader == null)
               {
                  // Cannot continue
                  errors.add(tinObject.toString() + " is not a valid TIN.");
                  return errors;
               }

               for (int i = 0; i < _polygonComputationInclusionDatePairs.size() - 1; i += 2)
               {
                  // Overlap uses strict before/after, so touching spans do not count: a TIN from
                  // 01:00 to 02:00 against a window from 02:00 to 03:00 passes the first test but
                  // fails the second, because 02:00 is not after 02:00.
                  if ((tinHeader.getImageBegTime().before(_polygonComputationInclusionDatePairs.get(i + 1)))
                     && (tinHeader.getImageEndTime().after(_polygonComputationInclusionDatePairs.get(i))))
                  {
                     tinGrid = TINFactory.readTINObject(_unitsRequested, true, true, tinObject);
                     if (tinGrid == null)
                     {
                        // Cannot continue
                        errors.add(tinObject.toString() + " is not a valid TIN.");
                        return errors;
                     }

                     // The first matching window is enough, so the TIN is read at most once.
                     break;
                  }
               }

               // Still null here only when no window overlapped the header's span.
               if (tinGrid == null)
               {
                  // Don't process TIN. The ordinates all exist.
                  Logger.getLogger(getClass().getName()).log(Level.INFO, "Skipping hyetograph processing for time period " + tinHeader.getImageBegTime() + " through " + tinHeader.getImageEndTime() + ". All hyetograph ordinates already exist.");
                  return errors;
               }
            }
         }
         // The grid overload applies the window test again, which also covers inputs that arrived
         // as ITINGrid.
         errors.addAll(runWithTin(tinGrid));
      }
      catch (Exception exception)
      {
         errors.add(exception.getMessage());
      }
      return errors;
   }

   public List<String> runWithTin(ITINGrid tinGrid)
   {
      List<String> errors = new ArrayList<String>();
      try
      {
         boolean compute = false;

         Date imageBeg = tinGrid.getTINMetaData().getImageBegTime();
         Date imageEnd = tinGrid.getTINMetaData().getImageEndTime();
         
         // Fewer than two dates means no complete pair, so the grid is processed without a time
         // test.
         compute = _polygonComputationInclusionDatePairs.size() <= 1 ? true : false;
         for (int i = 0; i < _polygonComputationInclusionDatePairs.size() - 1; i += 2)
         {
            if ((imageBeg.before(_polygonComputationInclusionDatePairs.get(i + 1)))
               && (imageEnd.after(_polygonComputationInclusionDatePairs.get(i))))
            {
               compute = true;
               break;
            }
         }

         if (compute)
         {
            // Only grids that provide discrete images and report more than one take the per-image
            // path; a single image goes through the whole-grid branch below.
            if (tinGrid instanceof IDiscreteImageProvider
               && tinGrid.getTINMetaData() instanceof IDiscreteMetaDataProvider
               && ((IDiscreteMetaDataProvider)tinGrid.getTINMetaData()).getDiscreteImageCount()>1)
            {
               IDiscreteImageProvider tinGridImageProvider = (IDiscreteImageProvider)tinGrid;
               IDiscreteMetaDataProvider tinMetaData = (IDiscreteMetaDataProvider)tinGrid.getTINMetaData();
               int imageCount = tinMetaData.getDiscreteImageCount();
               // The previous sub-image grid is passed back into each getDiscreteImage call.
               ITINGrid newTinGrid = null;

               /* Conduct polygon clipping and computation on the average of the overlapping regions */
               _statusEvent.setEventName(HyetographCreator.PROCESSINGTIN);
               _statusEvent.setMaxIndex(imageCount);
               _statusEvent.setCurrentIndex(0);
               if (this.sendStatusEvent(_statusEvent))
               {
                  _cancelTask = true;
               }

               // Hold the last computed overlaps and value array so identical consecutive images
               // can skip clipping.
               List<PolygonTinOverlapContainer> polygonOverlapContainersLast = null;
               List<PolygonTinOverlapContainer> polygonOverlapContainers;
               double[] thisValueSet, lastValueSet = null;

               for (int i = 0; i < imageCount; i++)
               {
                  _statusEvent.setProgressMessageToDisplay("Processing sub-interval TIN " + (i + 1) + " of " + imageCount);
                  _statusEvent.setCurrentIndex(i);
                  if (this.sendStatusEvent(_statusEvent))
                  {
                     _cancelTask = true;
                  }
                  // Checked before each sub-image, so a cancellation takes effect within a
                  // multi-image TIN.
                  if (_cancelTask)
                  {
                     break;
                  }
                  
                  // Each sub-image's own times replace the whole-grid times, and the window test
                  // is repeated for them.
                  imageBeg = tinMetaData.getStartTimeOfImage(i);
                  imageEnd = tinMetaData.getEndTimeOfImage(i);

                  compute = _polygonComputationInclusionDatePairs.size() <= 1;

                  for (int j = 0; j < _polygonComputationInclusionDatePairs.size() - 1; j += 2)
                  {
                     if ((imageBeg.before(_polygonComputationInclusionDatePairs.get(j + 1)))
                        && (imageEnd.after(_polygonComputationInclusionDatePairs.get(j))))
                     {
                        compute = true;
                        break;
                     }
                  }
                  if (compute)
                  {
                     thisValueSet = tinGridImageProvider.getImageValueArray(i);
                     
                     /** If the values are the same then there is no need to duplicate effort */
                     if(lastValueSet==null || polygonOverlapContainersLast==null || !Arrays.equals(thisValueSet, lastValueSet))
                     {
                        lastValueSet = thisValueSet;
                        
                        newTinGrid = tinGridImageProvider.getDiscreteImage(i, newTinGrid);
                        polygonOverlapContainers = _basinComps.getPolygonGeometry(_polygonFiles, newTinGrid,
                           _polygonTrianglePntIdxXrefCache,
                            _cc,
                           _excludeNonPolygonData);
                        for (PolygonTinOverlapContainer ptoc : polygonOverlapContainers)
                        {
                           // Values from this sub-image are filed under its own start and end
                           // times.
                           addRangeValue(ptoc, imageBeg, imageEnd);
                        }
                        polygonOverlapContainersLast = polygonOverlapContainers;
                     }
                     else
                     {
                        List<PolygonTinOverlapContainer> polygonOverlapContainersNew = new ArrayList<PolygonTinOverlapContainer>();
                        for(PolygonTinOverlapContainer ptoc : polygonOverlapContainersLast)
                        {
                           // A new container is built from each earlier overlap and given this
                           // sub-image's dates, so the earlier overlap's own dates stay as they
                           // were while the merge in addRangeValue widens the stored range.
                           PolygonTinOverlapContainer ptocNew = new PolygonTinOverlapContainer(ptoc);
                           
                           ptocNew.setStartDate(imageBeg);
                           ptocNew.setEndDate(imageEnd);
                           
                           addRangeValue(ptocNew, imageBeg, imageEnd);
                        }
                     }
                  }
               }
            }
            else
            {
               /* Conduct polygon clipping and computation */
               List<PolygonTinOverlapContainer> polygonOverlapContainers = _basinComps.getPolygonGeometry(_polygonFiles,
                  tinGrid, _polygonTrianglePntIdxXrefCache, _cc, _excludeNonPolygonData);
               // Single-image grids add one value per polygon spanning the grid's full begin and
               // end times.
               for (PolygonTinOverlapContainer ptoc : polygonOverlapContainers)
               {
                  addRangeValue(ptoc, tinGrid.getTINMetaData().getImageBegTime(), tinGrid.getTINMetaData().getImageEndTime());
               }
            }
         }
         else
         {
            // Don't process TIN. The ordinates all exist.
            Logger.getLogger(getClass().getName()).log(Level.INFO, "Skipping hyetograph processing for time period " + imageBeg + " through " + imageEnd + ". All hyetograph ordinates already exist.");
         }
      }
      catch (Exception exception)
      {
         errors.add(exception.getMessage());
      }
      return errors;
   }

   private void addRangeValue(final PolygonTinOverlapContainer ptoc, final Date startDate, final Date endDate)
   {
      // Overlaps missing polygon metadata, union geometry or raw polygon geometry add nothing.
      if ((ptoc.getPolygonMetaData() != null)
         && (ptoc.getTinPolyUnionGeometryData() != null)
         && (ptoc.getRawPolygonGeometryData() != null))
      {
         String key = getKey(ptoc);
            // Scales the overlap average by the share of the polygon it covers: avgZ 10 over an
            // overlap of area 30 in a polygon of area 60 gives 5. A zero polygon area yields an
            // infinite or NaN value.
            final double avgz = ptoc.getTinPolyUnionGeometryData().getAvgZ()
               * ptoc.getTinPolyUnionGeometryData().getArea()
               / ptoc.getRawPolygonGeometryData().getArea();

         IHyetographContainer hyetographContainer = null;
         // The first overlap seen for a key creates the container and fixes its position in
         // _userOrderedKeys.
         if (!_hyetographs.containsKey(key))
         {
            hyetographContainer = new PolygonTinHyetographContainer(ptoc);
            _userOrderedKeys.add(key);
            _hyetographs.put(key, hyetographContainer);

            // Area needs to be reset to NaN
            hyetographContainer.getTinPolyUnionGeometryData().setArea(Double.NaN);
            
            // Set the value to be the averaged value we are adding
            hyetographContainer.getRawPolygonGeometryData().setAvgZ(avgz);
         }
         else
         {
            hyetographContainer = _hyetographs.get(key);
            // On later overlaps both avgZ fields hold running totals: the union field adds raw
            // overlap averages and the raw field adds scaled values.
            hyetographContainer.getTinPolyUnionGeometryData().setAvgZ(hyetographContainer.getTinPolyUnionGeometryData().getAvgZ()
               + ptoc.getTinPolyUnionGeometryData().getAvgZ());
            hyetographContainer.getRawPolygonGeometryData().setAvgZ(hyetographContainer.getRawPolygonGeometryData().getAvgZ() + avgz);
            
            // Resize start and end dates since we are merging overlaps
            if ((hyetographContainer.getStartDate() == null) || (ptoc.getStartDate() == null) || (hyetographContainer.getStartDate().getTime() > ptoc.getStartDate().getTime()))
            {
               hyetographContainer.setStartDate(ptoc.getStartDate());
            }
            if ((hyetographContainer.getEndDate() == null) || (ptoc.getEndDate() == null) || (hyetographContainer.getEndDate().getTime() < ptoc.getEndDate().getTime()))
            {
               hyetographContainer.setEndDate(ptoc.getEndDate());
            }
         }
         // Every accepted overlap adds exactly one value, whether its container is new or
         // existing.
         hyetographContainer.addValue(new RangeValue(avgz, startDate, endDate));
      }
   }

   private String getKey(final PolygonTinOverlapContainer ptoc)
   {
      // The same map identifier and object id from different TINs produce the same key, which is
      // how a polygon's values are merged across TINs.
      return ptoc.getMapIdentifier().toString() + "|" + Integer.toString(ptoc.getMapObjectId());
   }

   public int getHyetographCount()
   {
      return _hyetographs.size();
   }

   public IHyetographContainer getHyetographContainer(int value)
   {
      IHyetographContainer retVal = null;

      // Positions follow first-seen order; an out-of-range index returns null rather than
      // throwing.
      if (value >= 0 && value < _userOrderedKeys.size())
      {
         retVal = _hyetographs.get(_userOrderedKeys.get(value));
      }
      return retVal;
   }
   
   public void addStatusEventListener(IStatusChangeListener newListener)
   {
      // Removing first keeps a listener from being registered twice and moves an existing one to
      // the end of the order.
      removeStatusEventListener(newListener);
      _statusListeners.add(newListener);
   }
   
   public void removeStatusEventListener(IStatusChangeListener newListener)
   {
      _statusListeners.remove(newListener);
   }

   /**
    * Returns true as soon as one listener cancels, and later listeners are not notified of that
    * event.
    */
   private boolean sendStatusEvent(final CancellableEvent event)
   {
      for(IStatusChangeListener listener : _statusListeners)
      {
         listener.StatusChanged(event);
         if(event.isCancelled())
         {
            return true;
         }
      }
      return false;
   }
}
