/*
 * Holds one set of file-selection settings for a repository selection type and persists it to and
 * from a java.util.prefs node. Each setter stores a value only when it differs from the current
 * one, raises a shared modified flag and returns true. saveSettings writes the scalar keys only
 * while that flag is set, then clears it. loadSettings reads every key using the current value as
 * its default, and on any exception it falls back to clearNodes. Subclasses decide how the
 * resultant data objects are read from and written to a child node, and they wrap the shared
 * list-comparison helper for their own element type.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.TINFILEDURATIONOPTION;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.TINFILESELECTIONTYPE;
import org.gartarex.mpvtutil.gui.StartTimeEndTimePanel;

public abstract class CommonTinSelectionOptions
{
   /**
    * Preference key names; RESULTANTDATAOBJECTSNODE names a child node rather than a key, so
    * clearNodes does not remove it.
    */
   private static final String RESULTANTDATAOBJECTSNODE = "resultantfiles";
   private static final String FILESELECTIONTYPE = "fileselectiontype";
   private static final String SEARCHLOCATION = "filesearchlocation";
   private static final String SEARCHMASK = "filemask";
   private static final String ENABLETIMEFILTERING = "enabletimefiltering";
   private static final String DURATIONINTERVAL = "durationinterval";
   private static final String FILEDURATIONOPTION = "filedurationoption";
   private static final String DURATIONAMOUNT = "durationamount";
   private static final String ISBEGDATERELATIVE = "isbegdaterelative";
   private static final String ISENDDATERELATIVE = "isenddaterelative";
   private static final String RELATIVEBEGDATEMS = "relativebegdate";
   private static final String RELATIVEENDDATEMS = "relativeenddate";
   private static final String ABSOLUTEBEGDATEMS = "absolutebegdate";
   private static final String ABSOLUTEENDDATEMS = "absoluteenddate";
   private static final String TIMESPANFILTERINGTYPE = "timespanfilteringtype";
   /**
    * Set once in the constructor and never copied by copy(); it supplies the default search path
    * and mask, and the fallback mask when a null mask is set.
    */
   private REPOSITORYSELECTIONTYPE _repositorySelectionType;
   /**
    * These initial values act as defaults for any key missing from the node when loadSettings
    * runs.
    */
   private TINFILESELECTIONTYPE _selectionType = TINFILESELECTIONTYPE.STATIC;
   private String _searchLocation;
   private String _searchMask;
   private boolean _enableTimeFiltering = false;
   private boolean _isBegDateRelative = false;
   private boolean _isEndDateRelative = false;
   private StartTimeEndTimePanel.TimeSpanFilteringType _timeSpanFilteringType = StartTimeEndTimePanel.TimeSpanFilteringType.StartTime;
   /**
    * Both dates start at construction time. loadSettings changes these Date objects in place with
    * setTime, while the setters replace the references.
    */
   private Date _absoluteBegDate = new Date();
   private Date _absoluteEndDate = new Date();
   private long _relativeBegDateMs = 0;
   private long _relativeEndDateMs = 0;
   private IDateTimeHelper.DURATIONCHOICES _durationInterval = IDateTimeHelper.DURATIONCHOICES.Days;
   private TINFILEDURATIONOPTION _durationOption = TINFILEDURATIONOPTION.ONEDAY;
   private int _durationAmount = 1;
   /**
    * loadSettings replaces this reference with the list returned by getDataObjectsFromCache; copy
    * and the list helper change the contents of the existing list instead.
    */
   protected List<Object> _resultantDataObjects = new ArrayList<>();
   /**
    * Raised by every effective setter and by copy; cleared by a successful loadSettings and by
    * saveSettings after all scalar keys are written.
    */
   private boolean _modified = false;


   /**
    * repositorySelectionType must not be null, because its defaults are read right away.
    */
   public CommonTinSelectionOptions(REPOSITORYSELECTIONTYPE repositorySelectionType)
   {
      _repositorySelectionType = repositorySelectionType;
      _searchLocation = repositorySelectionType.getDefaultSearchPath();
      _searchMask = repositorySelectionType.getDefaultSearchMask();
   }

   /**
    * An exception thrown here is handled by loadSettings in the same way as a bad key.
    */
   abstract List<Object> getDataObjectsFromCache(Preferences node) throws Exception;

   /**
    * saveSettings always passes forceUpdate as true and passes an empty list for non-STATIC
    * selection types.
    */
   abstract void saveDataObjectsToCache(Preferences node, List<Object> dataObjects, boolean forceUpdate) throws Exception;


   /**
    * Dates are copied by their millisecond value, so neither object's later setTime affects the
    * other. The list elements are shared, not cloned. Marking the object modified makes the next
    * saveSettings write every key.
    */
   public void copy(CommonTinSelectionOptions other)
   {
      _selectionType = other._selectionType;
      _searchLocation = other._searchLocation;
      _searchMask = other._searchMask;
      _enableTimeFiltering = other._enableTimeFiltering;
      _absoluteBegDate = (other._absoluteBegDate == null) ? null : new Date(other._absoluteBegDate.getTime());
      _absoluteEndDate = (other._absoluteEndDate == null) ? null : new Date(other._absoluteEndDate.getTime());
      _relativeBegDateMs = other._relativeBegDateMs;
      _relativeEndDateMs = other._relativeEndDateMs;
      _durationInterval = other._durationInterval;
      _durationOption = other._durationOption;
      _durationAmount = other._durationAmount;
      _isBegDateRelative = other._isBegDateRelative;
      _isEndDateRelative = other._isEndDateRelative;
      _timeSpanFilteringType = other._timeSpanFilteringType;
      // Clearing and refilling keeps the same list instance, so a list already obtained from
      // getResultantDataObjects reflects the copied contents.
      _resultantDataObjects.clear();
      _resultantDataObjects.addAll(other._resultantDataObjects);
      _modified = true;  // Yes, this is modified.
   }

   public void loadSettings(Preferences node)
   {
      try
      {
         // valueOf throws IllegalArgumentException for a stored name that is not a constant of the
         // enum. Fields assigned before the failing key keep their loaded values, later fields
         // keep their old ones, and _modified is left unchanged.
         _selectionType = TINFILESELECTIONTYPE.valueOf(node.get(FILESELECTIONTYPE, _selectionType.toString()));
         _searchLocation = node.get(SEARCHLOCATION, _searchLocation);
         _searchMask = node.get(SEARCHMASK, _searchMask);
         _enableTimeFiltering = node.getBoolean(ENABLETIMEFILTERING, _enableTimeFiltering);
         _isBegDateRelative = node.getBoolean(ISBEGDATERELATIVE, _isBegDateRelative);
         _isEndDateRelative = node.getBoolean(ISENDDATERELATIVE, _isEndDateRelative);
         // Reading with the current time as the default leaves the date unchanged when the key is
         // absent.
         _absoluteBegDate.setTime(node.getLong(ABSOLUTEBEGDATEMS, _absoluteBegDate.getTime()));
         _relativeBegDateMs = node.getLong(RELATIVEBEGDATEMS, _relativeBegDateMs);
         _absoluteEndDate.setTime(node.getLong(ABSOLUTEENDDATEMS, _absoluteEndDate.getTime()));
         _relativeEndDateMs = node.getLong(RELATIVEENDDATEMS, _relativeEndDateMs);
         _durationInterval = IDateTimeHelper.DURATIONCHOICES.valueOf(node.get(DURATIONINTERVAL, _durationInterval.toString()));
         _durationOption = TINFILEDURATIONOPTION.valueOf(node.get(FILEDURATIONOPTION, _durationOption.toString()));
         _durationAmount = node.getInt(DURATIONAMOUNT, _durationAmount);
         _timeSpanFilteringType = StartTimeEndTimePanel.TimeSpanFilteringType.valueOf(node.get(TIMESPANFILTERINGTYPE, _timeSpanFilteringType.toString()));
         // Read last, so a failure on any earlier key leaves the previous list in place.
         _resultantDataObjects = getDataObjectsFromCache(node.node(RESULTANTDATAOBJECTSNODE));
         _modified = false;   // This is just loaded, so it's not modified.
      }
      catch (Exception e)
      {
         // Only the scalar keys are erased, so the next load falls back to the in-memory defaults;
         // the child node with the resultant objects is left as it is.
         clearNodes(node);
      }
   }

   /**
    * Removes all fourteen scalar keys. Because FILESELECTIONTYPE is among them, nodeSettingsExist
    * returns false afterwards.
    */
   void clearNodes(Preferences node)
   {
      node.remove(SEARCHLOCATION);
      node.remove(SEARCHMASK);
      node.remove(FILESELECTIONTYPE);
      node.remove(ENABLETIMEFILTERING);
      node.remove(ABSOLUTEBEGDATEMS);
      node.remove(ABSOLUTEENDDATEMS);
      node.remove(RELATIVEBEGDATEMS);
      node.remove(RELATIVEENDDATEMS);
      node.remove(ISBEGDATERELATIVE);
      node.remove(ISENDDATERELATIVE);
      node.remove(DURATIONINTERVAL);
      node.remove(FILEDURATIONOPTION);
      node.remove(DURATIONAMOUNT);
      node.remove(TIMESPANFILTERINGTYPE);
   }


   /**
    * Scalar keys are written only when something changed, but the resultant list is written on
    * every call, because it is not tracked by _modified.
    */
   void saveSettings(Preferences node) throws Exception
   {
      if (_modified)
      {
         node.put(FILESELECTIONTYPE, _selectionType.toString());
         node.put(SEARCHLOCATION, _searchLocation);
         node.put(SEARCHMASK, _searchMask);
         node.putBoolean(ENABLETIMEFILTERING, _enableTimeFiltering);
         node.putLong(ABSOLUTEBEGDATEMS, _absoluteBegDate.getTime());
         node.putLong(ABSOLUTEENDDATEMS, _absoluteEndDate.getTime());
         node.putLong(RELATIVEBEGDATEMS, _relativeBegDateMs);
         node.putLong(RELATIVEENDDATEMS, _relativeEndDateMs);
         node.putBoolean(ISBEGDATERELATIVE, _isBegDateRelative);
         node.putBoolean(ISENDDATERELATIVE, _isEndDateRelative);
         node.put(DURATIONINTERVAL, _durationInterval.toString());
         node.put(FILEDURATIONOPTION, _durationOption.toString());
         node.putInt(DURATIONAMOUNT, _durationAmount);
         node.put(TIMESPANFILTERINGTYPE, _timeSpanFilteringType.toString());
         // Cleared only after every put succeeds; if a put throws first, the flag stays set and
         // the next call writes again.
         _modified = false;
      }

      // Only a STATIC selection keeps its resultant objects; any other type stores an empty list,
      // so previously cached objects are overwritten.
      if (_selectionType.equals(TINFILESELECTIONTYPE.STATIC))
         saveDataObjectsToCache(node.node(RESULTANTDATAOBJECTSNODE), _resultantDataObjects, true);
      else
         saveDataObjectsToCache(node.node(RESULTANTDATAOBJECTSNODE), new ArrayList<>(), true);
   }

   /**
    * The FILESELECTIONTYPE key serves as the marker: saveSettings always writes it together with
    * the other keys, and clearNodes removes it. A failure while listing keys, such as a backing
    * store error, is reported as false.
    */
   public boolean nodeSettingsExist(Preferences node)
   {
      try
      {
         String[] keys = node.keys();
         for (String key : keys)
         {
            if (key.equals(FILESELECTIONTYPE))
               return true;
         }
         return false;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public TINFILESELECTIONTYPE getFileSelectionType()
   {
      return _selectionType;
   }

   /**
    * The other setters follow the same pattern: true means the value changed and the settings now
    * need saving, false means the value was already equal.
    */
   public boolean setFileSelectionType(TINFILESELECTIONTYPE fileSelectionType)
   {
      if (_selectionType != fileSelectionType)
      {
         _selectionType = fileSelectionType;
         _modified = true;
         return true;
      }
      return false;
   }

   public String getSearchLocation()
   {
      return _searchLocation;
   }

   /**
    * Null is treated as an empty string, so setting null when the location is already empty
    * returns false. The current location must not be null, because equals is called on it.
    */
   public boolean setSearchLocation(String searchLocation)
   {
      if (searchLocation == null)
         searchLocation = "";
      if (!( _searchLocation.equals(searchLocation)))
      {
         _searchLocation = searchLocation;
         _modified = true;
         return true;
      }
      return false;
   }

   public String getDataObjectSelectionMask()
   {
      return _searchMask;
   }

   /**
    * A null mask falls back to the repository's default mask; for example, setting null while the
    * default is current returns false and leaves _modified as it is.
    */
   public boolean setDataObjectSelectionMask(String mask)
   {
      if (mask == null)
         mask = _repositorySelectionType.getDefaultSearchMask();
      if (!(_searchMask.equals(mask)))
      {
         _searchMask = mask;
         _modified = true;
         return true;
      }
      return false;
   }

   public boolean isEnableTimeFiltering()
   {
      return _enableTimeFiltering;
   }

   public boolean setEnableTimeFiltering(boolean enableTimeFiltering)
   {
      if (_enableTimeFiltering != enableTimeFiltering)
      {
         _enableTimeFiltering = enableTimeFiltering;
         _modified = true;
         return true;
      }
      return false;
   }

   public StartTimeEndTimePanel.TimeSpanFilteringType getTimeSpanFilteringType()
   {
      return _timeSpanFilteringType;
   }

   public boolean setTimeSpanFilteringType(StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType)
   {
      if (_timeSpanFilteringType != timeSpanFilteringType)
      {
         _timeSpanFilteringType = timeSpanFilteringType;
         _modified = true;
         return true;
      }
      return false;
   }

   /**
    * Returns the internal Date object itself, so a caller's setTime on it changes the setting
    * without raising _modified.
    */
   public Date getAbsoluteBegDate()
   {
      return _absoluteBegDate;
   }

   /**
    * Null is ignored and returns false. The given Date is stored by reference, so a later
    * loadSettings calls setTime on the caller's object.
    */
   public boolean setAbsoluteBegDate(Date begDate)
   {
      if (begDate == null)
         return false;
      if ((_absoluteBegDate != null) && (_absoluteBegDate.equals(begDate)))
         return false;
      _absoluteBegDate = begDate;
      _modified = true;
      return true;
   }

   public Date getAbsoluteEndDate()
   {
      return _absoluteEndDate;
   }

   /**
    * Same rules as setAbsoluteBegDate: null is ignored, and the Date is kept by reference.
    */
   public boolean setAbsoluteEndDate(Date endDate)
   {
      if (endDate == null)
         return false;
      if ((_absoluteEndDate != null) && (_absoluteEndDate.equals(endDate)))
         return false;
      _absoluteEndDate = endDate;
      _modified = true;
      return true;
   }

   public long getRelativeBegDateMs()
   {
      return _relativeBegDateMs;
   }

   /**
    * Compared exactly in milliseconds; the default of 0 is stored like any other value.
    */
   public boolean setRelativeBegDateMs(long begDateMs)
   {
      if (_relativeBegDateMs != begDateMs)
      {
         _relativeBegDateMs = begDateMs;
         _modified = true;
         return true;
      }
      return false;
   }

   public long getRelativeEndDateMs()
   {
      return _relativeEndDateMs;
   }

   public boolean setRelativeEndDateMs(long endDateMs)
   {
      if (_relativeEndDateMs != endDateMs)
      {
         _relativeEndDateMs = endDateMs;
         _modified = true;
         return true;
      }
      return false;
   }

   public IDateTimeHelper.DURATIONCHOICES getDurationInterval()
   {
      return _durationInterval;
   }

   public boolean setDurationInterval(IDateTimeHelper.DURATIONCHOICES durationInterval)
   {
      if (_durationInterval != durationInterval)
      {
         _durationInterval = durationInterval;
         _modified = true;
         return true;
      }
      return false;
   }

   public TINFILEDURATIONOPTION getFileDurationOption()
   {
      return _durationOption;
   }

   public boolean setFileDurationOption(TINFILEDURATIONOPTION fileDurationOption)
   {
      if (_durationOption != fileDurationOption)
      {
         _durationOption = fileDurationOption;
         _modified = true;
         return true;
      }
      return false;
   }

   public int getDurationAmount()
   {
      return _durationAmount;
   }

   /**
    * No range check is made, so zero and negative amounts are accepted and saved.
    */
   public boolean setDurationAmount(int durationAmount)
   {
      if (_durationAmount != durationAmount)
      {
         _durationAmount = durationAmount;
         _modified = true;
         return true;
      }
      return false;
   }

   public boolean isBegDateRelative()
   {
      return _isBegDateRelative;
   }

   public boolean setIsBegDateRelative(boolean isBegDateRelative)
   {
      if (_isBegDateRelative != isBegDateRelative)
      {
         _isBegDateRelative = isBegDateRelative;
         _modified = true;
         return true;
      }
      return false;
   }

   public boolean isEndDateRelative()
   {
      return _isEndDateRelative;
   }

   public boolean setIsEndDateRelative(boolean isEndDateRelative)
   {
      if (_isEndDateRelative != isEndDateRelative)
      {
         _isEndDateRelative = isEndDateRelative;
         _modified = true;
         return true;
      }
      return false;
   }

   /**
    * Returns the live list rather than a copy; loadSettings may later replace the instance this
    * object holds.
    */
   public List<Object> getResultantDataObjects()
   {
      return _resultantDataObjects;
   }

   /**
    * Set the list of resultant temp files to use as static input sources within temporary file repositories.
    * @param tinfiles - array of temporary file paths and name masks (paths or filenames may contain wild cards).
    * @param forceUpdate - force an update of the list.
    * @return - boolean (true) if the input list of temporary files is different from the original file list.
    */
   abstract boolean setResultantDataObjects(Object[] tinfiles, boolean forceUpdate);

   /**
    * Protected common method to update the list of resultant data objects.
    * @param dataObjects - array of data objects to potentially add to the resultant list.
    * @param forceUpdate - force an update of the list.
    * @param objType - object type - ie. String.class, File.class, etc.
    * @return - boolean (true) if the input list of data objects is different from the original data objects list.
    */
   protected boolean setResultantDataObjects(Object[] dataObjects, boolean forceUpdate, Class objType)
   {
      List<Object> newList = new ArrayList<>();      // The list of newly create list of objects ONLY
      List<Object> oldList = new ArrayList<>(_resultantDataObjects);  // List of old objects
      boolean isDifferent = false;

      // dataObjects must not be null and must not contain null elements, since getClass is called
      // on each one. Elements whose class is not exactly objType, including subclasses, are
      // skipped: they neither enter the new list nor count as a difference.
      for (int i = 0; i< dataObjects.length; i++)
      {
         String s = null;

         if (dataObjects[i].getClass().equals(objType))
         {
            Object oNew = dataObjects[i];
            newList.add(oNew);
            boolean found = false;

            // Each match removes the matched old element, so duplicates pair one to one. For
            // example, with old [a] and new [a, a], the second a finds no match and the lists
            // count as different.
            for (int j = 0; j < oldList.size(); j++)
            {
               Object oOld = oldList.get(j);

               if (oNew.equals(oOld))
               {
                  found = true;
                  oldList.remove(j);
                  break;
               }
            }
            if (!found)
               isDifferent = true;
         }
      }

      // Leftover old elements mean something was dropped. For example, with old [a, b] and new
      // [a], b remains and the result is true. Order is ignored: old [a, b] and new [b, a] count
      // as equal.
      if (!(oldList.isEmpty()))
         isDifferent = true;

      /**
       * Put the new list under two CIRCUMSTANCES!
       *   1.) There is a difference
       *   2.) Force the update of the list.
       */
      if (isDifferent || forceUpdate)
      {
         _resultantDataObjects.clear();     // Clear the old list and put in the new one.
         _resultantDataObjects.addAll(newList);
      }
      return isDifferent;
   }
}
