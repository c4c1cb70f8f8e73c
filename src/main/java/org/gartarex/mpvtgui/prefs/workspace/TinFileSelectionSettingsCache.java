package org.gartarex.mpvtgui.prefs.workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.TinFileCache;
import org.gartarex.mpvtbase.tin.spatialUtil.AddTin;
import org.gartarex.mpvtbase.tin.util.TinFileInfo;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.prefs.workspace.io.DssPathChecker;
import org.gartarex.mpvtgui.prefs.workspace.io.TinFileChecker;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.gui.StartTimeEndTimePanel;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;
import org.gartarex.mpvtutil.util.WeakPropertyChangeSupport;

/**
 * Tin file settings managed here
 *
 *
 */
public class TinFileSelectionSettingsCache implements PropertyChangeListener {

    /**
     * The preferences layout under the parent node is a node holding three simple keys, plus one
     * child node for file options and one for DSS options.
     */
    private final static String TINFILESELECTIONSETTINGSCACHENODE = "tinFileSelectionSettingsCache";			//Node name
    private static final String AGGREGATESPATIALLY = "aggregatespatially";
    private static final String USEALLOBJECTS = "useallobjects";
    private static final String OBJECTTYPESTOUSE = "objecttypestouse";
    private static final String FILESETTINGSNODE = "fileselectionsettings";
    private static final String DSSSETTINGSNODE = "dssselectionsettings";
    /**
     * This set is static, so it is shared by every cache in the JVM. It records DSS search
     * locations that have already been cataloged, and entries are never removed.
     */
    private static HashSet<String> CatalogedDssFiles = new HashSet<>();

    /**
     * Repository for selected file objects (either files or dss paths)
     */
    public enum REPOSITORYSELECTIONTYPE {

        FILE("./", ""),
        DSS("", "/*/*/*/*/*/*/");

        private REPOSITORYSELECTIONTYPE(String defaultSearchPath, String defaultSearchMask) {
            this._defaultSearchPath = defaultSearchPath;
            this._defaultSearchMask = defaultSearchMask;
        }
        
        public String getDefaultSearchPath() {
            return _defaultSearchPath;
        }
        public String getDefaultSearchMask() {
            return _defaultSearchMask;
        }
        
        //Contents of enum
        private String _defaultSearchPath;
        private String _defaultSearchMask;
    }

    /**
     * Repository file selection options
     */
    public enum TINFILESELECTIONTYPE {

        /**
         * DYNAMIC makes the selector re-run the search. STATIC keeps the stored list.
         */
        STATIC,
        DYNAMIC
    }

    /** 
     * File durations options. */
    public enum TINFILEDURATIONOPTION {

        SHORTER,
        LONGER,
        ONEHOUR,
        ONEDAY,
        DEFINED
    }
    //-------------------------------------------------
    //Members
    //-------------------------------------------------
    //Info for this parent
    private ICommonWorkspaceSettings _parent = null;					//Parent for this node
    private Preferences _node = null;                                 //My node in the preferences tree
   
    //Repository settings, one container per REPOSITORYSELECTIONTYPE
    private CommonTinSelectionOptions _filesCommonOptions = new CommonTinFileSelectionOptions(REPOSITORYSELECTIONTYPE.FILE);
    private CommonTinSelectionOptions _dssCommonOptions = new CommonTinDssSelectionOptions(REPOSITORYSELECTIONTYPE.DSS);
    
    private boolean _aggregateSpatially = false; // True if tins should be added spatially into one tin, else added temporally
    private boolean _useAllObjects = false; // True if objects of all repository types are used, else only the selected type is used
    private REPOSITORYSELECTIONTYPE _objectTypeCurrentlyActive = REPOSITORYSELECTIONTYPE.FILE; //If _useAllObjects is fales this is the selected type to sue
    
    //Data. As long as the parent and the settings do not change, these can be maintained to speed up the processing.
    private ITINGrid _tinGrid = null;										//Tin grid
    private long _tinGridTime = 0;
    /**
     * When true, getTinGrid with runIfStale never starts a getter on its own.
     */
    private boolean _markGridNotStale = false;				//When true grid is never marked stale.
    private boolean _firstGridGet = true;
    /**
     * These fields are volatile because the getter and selector threads and their callers read
     * them from different threads.
     */
    private volatile Thread _tinGridFileSelectorThread = null;
    private volatile Thread _tinGridGetterThread = null;
    private volatile TinGridGetter _tinGridGetter = null;
    
    /**
     * A refresh runs only when this flag and the ok-to-refresh flag are both true, unless it is
     * forced.
     */
    private boolean _resultantDataObjectsStale = true;    //When true error in resultant data objects, process again
    private boolean _okToRefreshResultantDataObjects = true;
    
    //Property change handler
    private final WeakPropertyChangeSupport _propertyChangeHandler = new WeakPropertyChangeSupport(this);
    private final ArrayList<IStatusChangeListener> _statusListeners =new ArrayList<>();
    
    /**
     * Gates writing the three simple keys only; the option containers are saved regardless.
     */
    private boolean _modified = false;        //True if something affects save
 
    /**
     * When false, setting results neither fires the change event nor clears the grid.
     */
    private boolean _fireMessages = true;        // if true, the property change events, tinfileselectionsettingscachechanged and tingridchanged, will be fired
    
    /**
     * Constructor with required parent
     * @param parent
     */
    public TinFileSelectionSettingsCache(ICommonWorkspaceSettings parent) {
        
        // The assert is checked only when assertions are enabled. Otherwise a non-Preferences node
        // fails at the cast below.
        assert (parent.getNode() instanceof Preferences) : "big bust here...";
        
        //Save parent
        _parent = parent;
        
        //Node to use
        _node = ((Preferences)parent.getNode()).node(TINFILESELECTIONSETTINGSCACHENODE);	//Node from parent prefs node

        //Restore settings
        loadSettings();
        
        //Listen for parent property changes
        _parent.addWeakPropertyChangeListener(this);
    }
    
    /*Copy constructor */
    public TinFileSelectionSettingsCache(ICommonWorkspaceSettings newParent, TinFileSelectionSettingsCache other) {
        
        //Save parent
        _parent = newParent;
        
        //Node to use
        if (_parent != null) _node = ((Preferences)_parent.getNode()).node(TINFILESELECTIONSETTINGSCACHENODE);	//Node from parent prefs node

        // Only the options, the three simple settings and the status listeners are copied. The
        // grid, threads, stale flags and message flags start fresh.
        _filesCommonOptions.copy(other._filesCommonOptions);
        _dssCommonOptions.copy(other._dssCommonOptions);
 
        _aggregateSpatially = other._aggregateSpatially;
        _useAllObjects = other._useAllObjects;
        _objectTypeCurrentlyActive = other._objectTypeCurrentlyActive;
        
        //Listen for parent property changes
        if (_parent != null) _parent.addWeakPropertyChangeListener(this);
        
        for ( IStatusChangeListener iscl : other._statusListeners ) _statusListeners.add(iscl);
        
        // Marked modified so the first save writes the simple keys into the new node.
        _modified = true;
    }

    //------------------------------------------------------------------------------
    /**
    * Used to respond to changes in the preference for the coordinate converter. The assumption is this will only
    * be done when no thread is actively using the grid
    */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the converter-changed event is handled; all other events are ignored. The grid is
        // read into a local once, so a concurrent setTinGrid cannot swap it mid-conversion.
        // Failures are logged and not rethrown.
        if(evt.getPropertyName().equals("mapprojectioncoordinateconverterchanged"))
            {
            Logger logger =  Logger.getLogger(this.getClass().getName());
            try
                {
                ITINGrid myTinGrid = _tinGrid;
                if ( myTinGrid != null )
                    {
                    UnitConversion.UNITS defaultZUnits = UnitConversion.UNITS.UnitsFromString(myTinGrid.getTINMetaData().getZUnits());
                    
                    // A null unit family, or one that already matches the workstation unit system,
                    // leaves the grid unchanged.
                    if ( defaultZUnits.getUnitFamily() != null && defaultZUnits.getUnitFamily() != WorkstationManager.getWorkstationManager().getUnitSystem() )
                        {
                        //Get new units
                        UnitConversion.UNITS newUnits = UnitConversion.getPreferredTranslationUnitFor(WorkstationManager.getWorkstationManager()
                                .getUnitSystem(), defaultZUnits);
                        if ( newUnits != null )
                            {
                            TINFactory.modifyUnits(newUnits.toString(), myTinGrid);
                            }
                        else
                            {
                            logger.log(Level.INFO, "Cannot translate measurement units. Processing will continue with the default units.");
                            }
                        }
                    }
                }
            catch(Exception exception)
                {
                logger.log(Level.SEVERE,exception.getMessage(),exception);
                }
            }
        }

    //---------------------------------------------------------------------------
    /**
    * Check to see if this preference node has children settings to restore (or that this node is actually saved)
    * in this context, meaning, is there anything to restore the contents of the grid from
    * @param parent The parent to check
    * @return True if this parent has chil settings.
    */
    public static boolean hasSettings(ICommonWorkspaceSettings parent) {
        try
            {
            assert (parent.getNode() instanceof Preferences) : "big bust here...";
       
            // nodeExists is checked first so that calling node() cannot create the child. An
            // existing but empty node, with no children and no keys, counts as having no settings.
            // Any exception returns false.
            return ((Preferences)parent.getNode()).nodeExists(TINFILESELECTIONSETTINGSCACHENODE) && ( ((Preferences)parent.getNode()).node(TINFILESELECTIONSETTINGSCACHENODE).childrenNames().length > 0 || ((Preferences)parent.getNode()).node(TINFILESELECTIONSETTINGSCACHENODE).keys().length > 0 );
            }
        catch(Exception ex)
            {
                return false;
            }
        }

    /**
     * If there is a child node under the supplied parent, remove that node.
     *
     * @param parent Parent with child node
     */
    public static void removeChildNode(ICommonWorkspaceSettings parent) {
        try {
            assert (parent.getNode() instanceof Preferences) : "big bust here...";
            // nodeExists avoids creating the node just to remove it. Only BackingStoreException is
            // swallowed.
            if (((Preferences) parent.getNode()).nodeExists(TINFILESELECTIONSETTINGSCACHENODE)) {
                ((Preferences) parent.getNode()).node(TINFILESELECTIONSETTINGSCACHENODE).removeNode();
            }
        } catch (BackingStoreException backingStoreException) {
        }
    }

    private void loadSettings() {

        //Get any existing saved objects
        try {
            //Clean up settings to new version
            // scenario: if present, may be old version of saved settings. Convert to new and delete old
            if (_filesCommonOptions.nodeSettingsExist(_node)) {
                _filesCommonOptions.loadSettings(_node);
                _filesCommonOptions.saveSettings(_node.node(FILESETTINGSNODE));
                _filesCommonOptions.clearNodes(_node);
            }
        } catch (Exception exception) {
        }

        try {
            //Read nodes for settings
            _filesCommonOptions.loadSettings(_node.node(FILESETTINGSNODE));
            _dssCommonOptions.loadSettings(_node.node(DSSSETTINGSNODE));
            
            //Assume these exist
            _aggregateSpatially = _node.getBoolean(AGGREGATESPATIALLY, _aggregateSpatially);
            _useAllObjects = _node.getBoolean(USEALLOBJECTS, _useAllObjects);
            // valueOf throws for an unknown stored name. The catch then removes the three simple
            // keys, so the next load falls back to the field defaults. Fields read before the
            // failure keep their loaded values.
            _objectTypeCurrentlyActive = REPOSITORYSELECTIONTYPE.valueOf(_node.get(OBJECTTYPESTOUSE, _objectTypeCurrentlyActive.toString()));
            
            //Changes not made
            _modified = false;
            }
        catch(Exception e)
            {
            _node.remove(AGGREGATESPATIALLY);
            _node.remove(USEALLOBJECTS);
            _node.remove(OBJECTTYPESTOUSE);
            }
        }
	
    /**
     * Write the settings from this object to the preferences tree
     */
    void saveSettings() {
        // A copy built with a null parent has no node and never writes.
        if (_parent == null || _node == null) return;
        
        try {
            //save
            _filesCommonOptions.saveSettings(_node.node(FILESETTINGSNODE));
            _dssCommonOptions.saveSettings(_node.node(DSSSETTINGSNODE));
            
            //Save
            if (_modified) {
                _node.putBoolean(AGGREGATESPATIALLY, _aggregateSpatially);
                _node.putBoolean(USEALLOBJECTS, _useAllObjects);
                _node.put(OBJECTTYPESTOUSE, _objectTypeCurrentlyActive.toString());
                _modified = false;
            }
            
        } catch (Exception exception) {
            //Dont allow exceptions, treat as config file save problem
            _node.remove(AGGREGATESPATIALLY);
            _node.remove(USEALLOBJECTS);
            _node.remove(OBJECTTYPESTOUSE);
        }
    }

    //------------------------------------------------------------------------------
    // Parent access methods
    //------------------------------------------------------------------------------
    public ICommonWorkspaceSettings getParent() {
        return _parent;
    }

    /**
     * Only the reference and the modified flag change. _node and the parent listener registration
     * stay as they were set at construction.
     */
    public void setParent(ICommonWorkspaceSettings parent) {
        if (_parent != parent) {
            ICommonWorkspaceSettings old = _parent;
            _parent = parent;
            _modified = true;
        }
    }
    //Private helper
    private CommonTinSelectionOptions getRepositoryOptionsContainer(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        if (repositorySelectionType == REPOSITORYSELECTIONTYPE.FILE) {
            return _filesCommonOptions;
        } else if (repositorySelectionType == REPOSITORYSELECTIONTYPE.DSS) {
            return _dssCommonOptions;
        }
        return null;
    }

    /**
     * Set this cache to fire messages during updates
     *
     * @param fireMessages
     */
    public void setFirePropertyChanges(boolean fireMessages) {
        _fireMessages = fireMessages;
    }

    public TINFILESELECTIONTYPE getFileSelectionTypeForActiveType() {
        return getFileSelectionTypeForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public TINFILESELECTIONTYPE getFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getFileSelectionType();
    }

    public void setFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, TINFILESELECTIONTYPE fileSelectionType) {
        // The container setter returns true only when the value actually changed. Only then are
        // results marked stale, a refresh allowed, and the save flagged. The same pattern is used
        // by every setter below.
        if (getRepositoryOptionsContainer(repositorySelectionType).setFileSelectionType(fileSelectionType)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public String getSearchLocationForActiveType() {
        return getSearchLocationForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public String getSearchLocationForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getSearchLocation();
    }

    public void setSearchLocationForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, String searchLocation) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setSearchLocation(searchLocation)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public String getSelectionMaskForActiveType() {
        return getSelectionMaskForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public String getSelectionMaskForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getDataObjectSelectionMask();
    }

    public void setSelectionMaskForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, String mask) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setDataObjectSelectionMask(mask)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public boolean isEnableTimeFilteringForActivedType() {
        return isEnableTimeFilteringForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public boolean isEnableTimeFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).isEnableTimeFiltering();
    }

    public void setEnableTimeFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, boolean enableTimeFiltering) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setEnableTimeFiltering(enableTimeFiltering)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public StartTimeEndTimePanel.TimeSpanFilteringType getTimeSpanFilteringForActiveType() {
        return getTimeSpanFilteringForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public StartTimeEndTimePanel.TimeSpanFilteringType getTimeSpanFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getTimeSpanFilteringType();
    }

    public void setTimeSpanFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setTimeSpanFilteringType(timeSpanFilteringType)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public Date getAbsoluteBegDateForActiveType() {
        return getAbsoluteBegDateForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public Date getAbsoluteBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getAbsoluteBegDate();
    }

    public void setAbsoluteBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, Date begDate) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setAbsoluteBegDate(begDate)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public Date getAbsoluteEndDateForActiveType() {
        return getAbsoluteEndDateForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public Date getAbsoluteEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getAbsoluteEndDate();
    }

    public void setAbsoluteEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, Date endDate) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setAbsoluteEndDate(endDate)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    /**
     * Return a date representing the beg Date data span filter for the currently active filter
     *
     * @return Beg date
     */
    public Date getBegDateForActiveType() {
        return getBegDateForActiveType(new Date());
    }

    /**
     * Return a date representing the beg Date data span filter for the currently active filter
     *
     * @param sentinalDate Existing date to use as start for. If null, the current time is used
     * @return Beg date
     */
    public Date getBegDateForActiveType(Date sentinalDate) {
        return getBegDateForSpecifiedType(getObjectTypeCurrentlyActive(), sentinalDate);
    }

    /**
     * Return a date representing the beg Date data span filter for the specified type
     *
     * @param repositorySelectionType Type for remote data collector
     * @return Beg date
     */
    public Date getBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getBegDateForSpecifiedType(repositorySelectionType, new Date());
    }

    /**
     * Return a date representing the beg Date data span filter for the specified type
     *
     * @param repositorySelectionType Type for remote data collector
     * @param sentinalDate Existing date to use as start for. If null, the current time is used
     * @return Beg date
     */
    public Date getBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, Date sentinalDate) {
        // A relative beg date is the sentinel plus an offset in ms. For example, a sentinel of
        // 10:00 with an offset of -3,600,000 gives 09:00.
        if (isBegDateRelativeForSpecifiedType(repositorySelectionType)) {
            sentinalDate = sentinalDate == null ? new Date() : sentinalDate;
            return new Date(sentinalDate.getTime() + getRelativeBegDateForSpecifiedType(repositorySelectionType));
        } else {
            // An absolute date is returned as a new Date, so callers cannot alter the stored one.
            // A null stored date throws here.
            return new Date(getAbsoluteBegDateForSpecifiedType(repositorySelectionType).getTime());//Clone to prevent reference from being stored
        }
    }

    /**
     * Return a date representing the end Date data span filter for the currently active filter
     *
     * @return End date
     */
    public Date getEndDateForActiveType() {
        return getEndDateForActiveType(new Date());
    }

    /**
     * Return a date representing the end Date data span filter for the currently active filter
     *
     * @param sentinalDate Existing date to for relative times. If null, the current time is used
     * @return End date
     */
    public Date getEndDateForActiveType(Date sentinalDate) {
        return getEndDateForSpecifiedType(getObjectTypeCurrentlyActive(), sentinalDate);
    }

    /**
     * Return a date representing the end Date data span filter for the selected type
     *
     * @param repositorySelectionType Enum for type data updater to return
     * @return End date
     */
    public Date getEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getEndDateForSpecifiedType(repositorySelectionType, new Date());
    }

    /**
     * Return a date representing the end Date data span filter for the specified type
     *
     * @param repositorySelectionType Type for remote data collector
     * @param sentinalDate Existing date to use as start for. If null, the current time is used
     * @return End date
     */
    public Date getEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, Date sentinalDate) {
        if (isEndDateRelativeForSpecifiedType(repositorySelectionType)) {
            sentinalDate = sentinalDate == null ? new Date() : sentinalDate;
            // The end date follows the same rule as the beg date: sentinel plus offset when
            // relative, otherwise a copy of the absolute date.
            return new Date(sentinalDate.getTime() + getRelativeEndDateForSpecifiedType(repositorySelectionType));
        } else {
            return new Date(getAbsoluteEndDateForSpecifiedType(repositorySelectionType).getTime()); //Clone to prevent reference from being stored
        }
    }

    public long getRelativeBegDateForActiveType() {
        return getRelativeBegDateForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public long getRelativeBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getRelativeBegDateMs();
    }

    public void setRelativeBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, long begDateMs) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setRelativeBegDateMs(begDateMs)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public long getRelativeEndDateForActiveType() {
        return getRelativeEndDateForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public long getRelativeEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getRelativeEndDateMs();
    }

    public void setRelativeEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, long endDateMs) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setRelativeEndDateMs(endDateMs)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public IDateTimeHelper.DURATIONCHOICES getDurationIntervalForActiveType() {
        return getDurationIntervalForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public IDateTimeHelper.DURATIONCHOICES getDurationIntervalForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getDurationInterval();
    }

    public void setDurationIntervalForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, IDateTimeHelper.DURATIONCHOICES durationInterval) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setDurationInterval(durationInterval)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public TINFILEDURATIONOPTION getFileDurationOptionForActiveType() {
        return getFileDurationOptionForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public TINFILEDURATIONOPTION getFileDurationOptionForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getFileDurationOption();
    }

    public void setFileDurationOptionForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, TINFILEDURATIONOPTION fileDurationOption) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setFileDurationOption(fileDurationOption)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    public int getDurationAmountForActiveType() {
        return getDurationAmountForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    public int getDurationAmountForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).getDurationAmount();
    }

    public void setDurationAmountForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, int durationAmount) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setDurationAmount(durationAmount)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    /**
     * Return true if the beginning date is relative
     *
     * @return True if beg dat is relative to the current date/time
     */
    public boolean isBegDateRelativeForActiveType() {
        return isBegDateRelativeForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    /**
     * Return true if the beginning date is relative for the specified repositorySelectionType
     *
     * @param repositorySelectionType
     * @return True if beg dat is relative to the current date/time
     */
    public boolean isBegDateRelativeForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).isBegDateRelative();
    }

    /**
     * Set value for a repositorySelectionType for begining date relative to current date (true);
     *
     * @param repositorySelectionType
     * @param isBegDateRelative
     */
    public void setIsBegDateRelativeForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, boolean isBegDateRelative) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setIsBegDateRelative(isBegDateRelative)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    /**
     * Return true if the ending date is relative
     *
     * @return True if end dat is relative to the current date/time
     */
    public boolean isEndDateRelativeForActiveType() {
        return isEndDateRelativeForSpecifiedType(getObjectTypeCurrentlyActive());
    }

    /**
     * Return true if the ending date is relative for the specified repositorySelectionType
     *
     * @param repositorySelectionType
     * @return True if end date is relative to the current date/time
     */
    public boolean isEndDateRelativeForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType) {
        return getRepositoryOptionsContainer(repositorySelectionType).isEndDateRelative();
    }

    /**
     * Set value for a repositorySelectionType for ending date relative to current date (true);
     *
     * @param repositorySelectionType
     * @param isEndDateRelative
     */
    public void setIsEndDateRelativeForSpecifiedType(REPOSITORYSELECTIONTYPE repositorySelectionType, boolean isEndDateRelative) {
        if (getRepositoryOptionsContainer(repositorySelectionType).setIsEndDateRelative(isEndDateRelative)) {
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

    /**
     * Whether tins should be added temporally into a single TIN grid.
     * 
     * @return 
     */
    public boolean isAggregateTemporally() {
        // Temporal and spatial share one stored flag, so each is always the negation of the other.
        return !_aggregateSpatially;
    }

    /**
     * Set whether tins should be added temporally into a single TIN grid. If false, then all tins will be spatially combined.
     *
     * @param aggregateTemporally
     */
    public void setAggregateTemporally(boolean aggregateTemporally) {
        setAggregateSpatially(!aggregateTemporally);
    }

    public boolean isAggregateSpatially() {
        return _aggregateSpatially;
    }

    public void setAggregateSpatially(boolean aggregateSpatially) {
        if (_aggregateSpatially != aggregateSpatially) {
            _aggregateSpatially = aggregateSpatially;
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
    }

	public boolean isUseAllObjects() {
        return _useAllObjects;
	}

	public void setUseAllObjects(boolean useAllObjects) {
        if (_useAllObjects != useAllObjects) {
            _useAllObjects = useAllObjects;
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
	}

	public REPOSITORYSELECTIONTYPE getObjectTypeCurrentlyActive() {
        return _objectTypeCurrentlyActive;
	}

	public void setObjectTypeCurrentlyActive(REPOSITORYSELECTIONTYPE objectsTypeToUse) {
        if (_objectTypeCurrentlyActive != objectsTypeToUse) {
            _objectTypeCurrentlyActive = objectsTypeToUse;
            this.setResultantDataObjectsStale(true);
            this.setOkToRefreshResultantDataObjects(true);
            _modified = true;
        }
	}

    public void setResultantDataObjectsStale(boolean setToStale) {
        _resultantDataObjectsStale = setToStale;
    }
    
     public void setOkToRefreshResultantDataObjects(boolean okToRefreshResultantDataObjects) {
        _okToRefreshResultantDataObjects = okToRefreshResultantDataObjects;
    }
    
	/**
	 * Return resultant set of file info objects collection represents all
	 * objects to process
	 *
     * @return 
	 */
	public Object[] getResultantDataObjectsForActiveTypes() {
        List<Object> objects = new ArrayList<>();
        REPOSITORYSELECTIONTYPE typesToGetFilter[];
        // With use-all, every type is gathered in enum order, FILE then DSS, and the results are
        // concatenated.
        if ( isUseAllObjects() ) typesToGetFilter = REPOSITORYSELECTIONTYPE.values();
        else                     typesToGetFilter = new REPOSITORYSELECTIONTYPE[] {getObjectTypeCurrentlyActive()};
        
        //For selected types, accumulate the selected objects
        for ( int i = 0; i < typesToGetFilter.length ; i++ ) {
            Object resultantDataObjectsForSelectedType[] = getResultantDataObjectsForSpecifiedType(typesToGetFilter[i]);
            objects.addAll(Arrays.asList(resultantDataObjectsForSelectedType));
        }

		return objects.toArray(new Object[0]);
    }

	/**
	 * Return resultant set of file info objects for the collection will select
     * the selected set of objects for the specified type
	 *
	 * @param typeToGet Enum specifying typetarted for processing
     * @return 
	 */
	public Object[] getResultantDataObjectsForSpecifiedType(REPOSITORYSELECTIONTYPE typeToGet) {
        return getRepositoryOptionsContainer(typeToGet).getResultantDataObjects().toArray(new Object[0]);
    }
    
    /**
	 * Set resultant set of file objects for the collection that represents the selected set of objects
     * for the currently selected type
	 *
	 * @param resultantDataObjects Objects that are selected by this selector
     * @param forceUpdate Force update to filter
	 */
	public void setResultantDataObjectsForActiveTypes(Object resultantDataObjects[], boolean forceUpdate) {
        // A parent is required here because its name is logged. A copy built with a null parent
        // throws.
        Logger.getLogger(toString()).log(Level.FINEST,"In setResultantDataObjectsForActiveTypes() for "+getParent().getName()+". Count is "+resultantDataObjects.length);
        REPOSITORYSELECTIONTYPE typesToStoreFilter[];
        // With use-all, the same array is stored into every type's container.
        if ( isUseAllObjects() ) typesToStoreFilter = REPOSITORYSELECTIONTYPE.values();
        else                     typesToStoreFilter = new REPOSITORYSELECTIONTYPE[] {getObjectTypeCurrentlyActive()};
        
        //For selected types, store the selected objects
        for ( int i = 0; i < typesToStoreFilter.length ; i++ ) {
            setResultantDataObjectsForSpecifiedType(resultantDataObjects, forceUpdate, typesToStoreFilter[i]);
        }
    }
    
       /**
	 * Set resultant set of file objects for the collection that represents the selected set of objects
     * for the specified types
	 *
	 * @param resultantDataObjects Objects that represent the selectec set of objects represented by this selector
     * @param forceUpdate Force an update to filter
     * @param typeToStore Type this objects array applies to and should be stored to this selector
	 */
	public void setResultantDataObjectsForSpecifiedType(Object resultantDataObjects[], boolean forceUpdate, REPOSITORYSELECTIONTYPE typeToStore) {
        Logger logger = Logger.getLogger(toString());
        logger.log(Level.FINEST,"In setResultantDataObjectsForSpecifiedType for "+getParent().getName()+". Type "+typeToStore.name()+". Count is "+resultantDataObjects.length);
        //Save the results
        _resultantDataObjectsStale = false;
        if ( this.getRepositoryOptionsContainer(typeToStore).setResultantDataObjects(resultantDataObjects, forceUpdate) ) {
            if ( _fireMessages ) {
                // The change event fires before the grid is reset, so listeners still see the old
                // grid when they are notified.
                _propertyChangeHandler.firePropertyChange("tinfileselectionsettingscachechanged", null, this);
                setTinGrid(null);
                }
            _modified = true;
            }
        logger.log(Level.FINEST,"Exiting setResultantDataObjectsForSpecifiedType for "+getParent().getName()+". Type "+typeToStore.name()+". Count is "+resultantDataObjects.length);
		}
    
    public void updateResultantFilesUsingCurrentSettings(boolean forceRun, boolean waitForResults) {
        Logger logger = Logger.getLogger(toString());
        logger.log(Level.FINEST,"In updateResultantFilesUsingCurrentSettings() for "+getParent().getName());
        
        try {
            //If time to run, run it
            if ((_resultantDataObjectsStale && _okToRefreshResultantDataObjects) || forceRun) {
                if ( _tinGridFileSelectorThread == null || !_tinGridFileSelectorThread.isAlive() ) {
                    TinGridFileSelector tgfs = new TinGridFileSelector();
                    _tinGridFileSelectorThread = new Thread(tgfs, "Retrieve tin files that match filter criteria");
                    _tinGridFileSelectorThread.setPriority(4);
                    _tinGridFileSelectorThread.start();
                    }
                
                //If ask to wait, wait
                if ( waitForResults ) {
                    try {
                        // An interrupt ends the wait early without reporting an error.
                        _tinGridFileSelectorThread.join(); 
                        }
                    catch(InterruptedException ex) {
                    }
                    catch(Exception ex) {
                        logger.log(Level.SEVERE,"In updateResultantFilesUsingCurrentSettings(). Wait Failed"+new Date().toString(), ex);
                    }
                }
            }
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Error in updateResultantFilesUsingCurrentSettings()", ex);
            // On failure, the resultant objects for the active types are emptied.
            this.setResultantDataObjectsForActiveTypes(new Object[0], false);
        }
        logger.log(Level.FINEST,"Leaving updateResultantFilesUsingCurrentSettings() for "+getParent().getName());
    }
    
    public boolean isMarkGridNotStale() {
        return _markGridNotStale;
    }
    
    public void setMarkGridNotStale(boolean markGridNotStale) {
        _markGridNotStale = markGridNotStale;
    }
    
    public ITINGrid getTinGrid() {
        return getTinGrid(true, false, false, false);
    }
    
    //Will start grid retriever is forced to in any case
    public ITINGrid getTinGrid(boolean runIfStale, boolean forceRunIfNotRunning, boolean forceRestart, boolean waitForResult) {
        //If first grid get, update file selections right from the get-go
        if ( _firstGridGet ) {
            // On the first call, selection is forced with messages suppressed. This means the
            // initial fill fires no change event and does not clear the grid. The flag is restored
            // afterwards.
            boolean fireSave = _fireMessages;
            _fireMessages = false;
            updateResultantFilesUsingCurrentSettings(true, waitForResult);
            _fireMessages = fireSave;
            }
        
        // Cleared even if the forced selection threw, so the forced first selection happens at
        // most once.
        _firstGridGet = false;
        
        //If run if stale and no grid, set to start if nothing's running
        if ( runIfStale && _tinGrid == null  && (_tinGridGetterThread == null || !_tinGridGetterThread.isAlive()) ) {
            if ( !_markGridNotStale ) forceRestart = true;
            }
        //Else, if forcing run, set to start if not running
        else if ( forceRunIfNotRunning && (_tinGridGetterThread == null || !_tinGridGetterThread.isAlive()) ) {
            forceRestart = true;
            }
        
        //If forcing start, do it
        TinGridGetter tgg;
        // A restart cancels and waits for any running getter before starting a new one.
        if ( forceRestart ) startTinGridGetter();
        else tgg = _tinGridGetter;
            
        //If ask to wait, wait (cant wait on null)
        if ( waitForResult ) waitForTinGridGetter(0);
        
        return _tinGrid;
    }
    
    public void setTinGrid(ITINGrid tinGrid) {
        setTinGrid(tinGrid, false);
    }
    
    public void setTinGrid(ITINGrid tinGrid, boolean forceChange) {
        // A null grid is always accepted and always fires an event. A non-null grid that is
        // already set is ignored unless forceChange is true.
        if ( tinGrid == null || _tinGrid != tinGrid || forceChange ) {
            // With forceChange the old value is reported as null, so listeners see a change even
            // when the same grid object is set again.
            ITINGrid old = forceChange ? null : _tinGrid;
            _tinGrid = tinGrid;
            // nanoTime is only meaningful for comparing one change time with another, not as a
            // wall-clock date.
            _tinGridTime = System.nanoTime();
            if ( _fireMessages ) _propertyChangeHandler.firePropertyChange("tingridchanged", old, _tinGrid);
            }
    }
    
    public long getTinGridTime() {
        return _tinGridTime;
    }
    
    /**
     * Synchronized so that two concurrent starts cannot both create getters. The previous getter
     * is cancelled and joined before the new one starts.
     */
    protected synchronized void startTinGridGetter() {
    	stopTinGridGetter(true);
    	
    	_tinGridGetter = new TinGridGetter();
        // Listeners are attached before the thread starts so that no status event is missed.
        for ( IStatusChangeListener iscl : _statusListeners ) _tinGridGetter.addStatusEventListener(iscl);
    	_tinGridGetterThread = new Thread(_tinGridGetter, "Tin Grid Retriever/accumulator");
    	_tinGridGetterThread.setPriority(4);
    	_tinGridGetterThread.start();
    	}
    
    public void stopTinGridGetter(boolean waitForCompletion) {
        // Cancel flags the aggregator, and interrupt wakes a thread that is blocked in a wait.
        if ( _tinGridGetter != null ) _tinGridGetter.cancelTask(true);
        if ( _tinGridGetterThread != null && _tinGridGetterThread.isAlive() ) {
            _tinGridGetterThread.interrupt();
            if ( waitForCompletion )  waitForTinGridGetter(0);
        	}
    	}
    
    /**
     * Returns true when no getter is running. A negative value returns false at once if one is
     * running. Zero waits until the thread ends. A positive value waits up to that many ms and
     * returns true even if the thread is still running after the timeout.
     */
    public boolean waitForTinGridGetter(long maxTimeInMs) {
        if ( _tinGridGetterThread == null || !_tinGridGetterThread.isAlive() ) return true;
        else {
            try {
                //If waiting, wait and return result
                if ( maxTimeInMs >= 0 ) {
                    _tinGridGetterThread.join(maxTimeInMs); 
                    return true;
                    }
                //not waiting, return false to say it is still running
                else {
                    return false;
                    }
                }
            catch(Exception ex) {
                return false;
                }
            }
        }
   
    void addWeakPropertyChangeListener(PropertyChangeListener newListener) {
        // Removing before adding prevents a listener from being registered twice.
        _propertyChangeHandler.removePropertyChangeListener(newListener);
        _propertyChangeHandler.addPropertyChangeListener(newListener);
    }

    void removeWeakPropertyChangeListener(PropertyChangeListener newListener) {
        _propertyChangeHandler.removePropertyChangeListener(newListener);
    }
    
    public void addStatusEventListener(IStatusChangeListener newListener) {
        // Same duplicate guard as above. The listener is also forwarded to any current getter, so
        // an in-progress run reports to it.
        removeStatusEventListener(newListener);
        _statusListeners.add(newListener);
        TinGridGetter tgg = _tinGridGetter;
        if ( tgg != null ) tgg.addStatusEventListener(newListener);
    }
    
    public void removeStatusEventListener(IStatusChangeListener newListener) {
        _statusListeners.remove(newListener);
        TinGridGetter tgg = _tinGridGetter;
        if ( tgg != null ) tgg.removeStatusEventListener(newListener);
    }
    
    
    //====================================================================
    private class TinGridFileSelector implements Runnable {
        /**
         * Use-all and the active type are snapshotted when the selector is constructed. All other
         * options are read live while it runs.
         */
        boolean _useAllObjects;
        REPOSITORYSELECTIONTYPE _objectTypeCurrentlyActive;
        Date _sentinalDate;
        
        public TinGridFileSelector() {
            // A null sentinel makes the relative dates resolve against the current time when run()
            // evaluates them.
            this(null);
        }
        
        public TinGridFileSelector(Date sentinalDate) {
            _sentinalDate = sentinalDate;
            
            _useAllObjects = isUseAllObjects();
            _objectTypeCurrentlyActive = getObjectTypeCurrentlyActive();
        }

        @Override
        public void run() {
            
            try {
                
                // The FILE pass runs only when FILE is included in the snapshot and its selection
                // type is DYNAMIC. A STATIC selection is never re-selected here, so its stored
                // objects stay as they are.
                if ( (_useAllObjects || _objectTypeCurrentlyActive == REPOSITORYSELECTIONTYPE.FILE) && getFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE) == TINFILESELECTIONTYPE.DYNAMIC ) {
                    Map<String, TinFileInfo> cachedTinFileDateRangeInfo = new HashMap<>();
                    try {
                        // The search path is the location, then the platform separator, then the
                        // mask. For example, "data" and "a*.tin" give "data/a*.tin" on Unix.
                        TinFileChecker tfc = new TinFileChecker( getSearchLocationForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE)+File.separator+getSelectionMaskForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE),
                                    getBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE, _sentinalDate),
                                    getEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE, _sentinalDate),
                                    getFileDurationOptionForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE),
                                    getDurationIntervalForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE),
                                    getDurationAmountForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE),
                                    isEnableTimeFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE),
                                    isAggregateSpatially(),
                                    getTimeSpanFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE),
                                    cachedTinFileDateRangeInfo);
                        
                        List<String> selectedFiles = tfc.selectFiles();
                        
                        setResultantDataObjectsForSpecifiedType(selectedFiles.toArray(new Object[0]), false, REPOSITORYSELECTIONTYPE.FILE);
                        } 
                    catch(Exception e) {
                        }
                    finally {
                        if ( !cachedTinFileDateRangeInfo.isEmpty()) {
                            TinFileCache fileCache = new TinFileCache(WorkstationManager.getWorkstationManager().getTempfilesLocation());
                            fileCache.putTinInfoIntoPersistentCache(cachedTinFileDateRangeInfo, false);
                        }
                    }
                    }

                if ( (_useAllObjects || _objectTypeCurrentlyActive == REPOSITORYSELECTIONTYPE.DSS) && getFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS) == TINFILESELECTIONTYPE.DYNAMIC ) {
                    DssPathChecker pc = new DssPathChecker(getSelectionMaskForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS),
                                            getSearchLocationForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS),
                                            getBegDateForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS, _sentinalDate),
                                            getEndDateForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS, _sentinalDate),
                                            getFileDurationOptionForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS),
                                            getDurationIntervalForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS),
                                            getDurationAmountForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS),
                                            isEnableTimeFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS),
                                            getTimeSpanFilteringForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS));
                    //Catalog the dss file only the first time it is searched
                    List<DssDataObject> selectedPaths = pc.selectPaths(!CatalogedDssFiles.contains(getSearchLocationForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS)));
                    
                    setResultantDataObjectsForSpecifiedType(selectedPaths.toArray(new Object[0]), false, REPOSITORYSELECTIONTYPE.DSS);
                    
                    // Marks the location cataloged only after a successful search.
                    CatalogedDssFiles.add(getSearchLocationForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS));
                    }
                } 
            catch(Exception exception) {
                Logger.getLogger(toString()).log(Level.SEVERE,exception.getMessage(),exception);
                }
            
	    	}

        }
    
    //======================================================================= 
    private class TinGridGetter implements Runnable, ITaskCancel {
        boolean _aggregateSpatially;
        ITINGrid _currentTinGrid;
        ICoordinateConversion _mapProjectionCoordinateConverter;
        AddTin _tinAggregator = new AddTin();
        
        /**
         * Captures the converter, the current grid and the aggregation flag when the getter is
         * created. Later changes to these settings do not affect a getter that has already
         * started.
         */
        public TinGridGetter() {
            _mapProjectionCoordinateConverter = _parent.getMapProjectionCoordinateConverter();
            _currentTinGrid = _tinGrid;
            _aggregateSpatially = isAggregateSpatially();
        }
        
        @Override
        public void cancelTask(boolean cancelTask) {
            // The argument is ignored, and the aggregator is always cancelled.
            _tinAggregator.cancelTask(true);
        }
        
        public boolean isTaskCancelled() {
            return _tinAggregator.isTaskCancelled();
        }
        
        @Override
        public void addStatusEventListener(IStatusChangeListener newListener) {
            _tinAggregator.addStatusEventListener(newListener);
        }
    
        @Override
        public void removeStatusEventListener(IStatusChangeListener newListener) {
            _tinAggregator.removeStatusEventListener(newListener);
        }
    
        @Override
        public void run() {
            Logger logger = Logger.getLogger(this.toString());
            
            //ask fileSelectior to run. Run till completion if not already running
            updateResultantFilesUsingCurrentSettings(false, true);
            
            Object dataObjectsToProcess[] = getResultantDataObjectsForActiveTypes(); //** This must be done after th run, as it cuold churn files out otherwise
            ITINGrid myTinGrid = null;   
            
            //Assume auto copy if returned existing null
            boolean force = false;
            //else, use the existing grid. For this one, dont copy but force in case it is the same
            
            try {
                // An existing grid is reused rather than rebuilt. force=true makes setTinGrid
                // publish it even though it is the same object.
                if ( _currentTinGrid == null ) {
                    // No objects gives a null grid. A single object is read directly with no
                    // aggregation.
                    if ( dataObjectsToProcess == null || dataObjectsToProcess.length == 0 ) myTinGrid = null;
                    else if ( dataObjectsToProcess.length == 1 ) myTinGrid = TINFactory.readTINObject(null, true, true, dataObjectsToProcess[0]);
                    else if ( _aggregateSpatially ) myTinGrid = _tinAggregator.addTinFilesSpatially(dataObjectsToProcess, WorkstationManager.getWorkstationManager().getUnitSystem(), true, ITINGrid.COINCIDENTPOINTACTION.AverageButIgnoreZero, true, AddTin.TRNCombineOption.Union, _parent.getMapProjectionCoordinateConverter());
                    else myTinGrid = _tinAggregator.addTinFilesTemporally(dataObjectsToProcess, WorkstationManager.getWorkstationManager().getUnitSystem(), true, true, AddTin.TRNCombineOption.Union, _parent.getMapProjectionCoordinateConverter());
                    }
                else {
                    myTinGrid = _currentTinGrid;
                    force = true;
                    }
                    
                //Modify contents to match target unit system (if possible)
                if ( myTinGrid != null ) {   
                    UnitConversion.UNITS defaultZUnits = UnitConversion.UNITS.UnitsFromString(myTinGrid.getTINMetaData().getZUnits());
                    // Unit conversion is skipped when the family is null or already matches the
                    // workstation system, so a reused grid that was converted earlier is not
                    // converted again.
                    if ( defaultZUnits.getUnitFamily() != null && defaultZUnits.getUnitFamily() != WorkstationManager.getWorkstationManager().getUnitSystem() ) {
                            
                        //Get new units
                        UnitConversion.UNITS newUnits = UnitConversion.getPreferredTranslationUnitFor(WorkstationManager.getWorkstationManager()
                                .getUnitSystem(), defaultZUnits);
                        if ( newUnits != null ) {
                            TINFactory.modifyUnits(newUnits.toString(), myTinGrid);
                            }
                        else {
                            logger.log(Level.INFO, "Cannot translate measurement units. Processing will continue with the default units.");
                            }
                        }
                    }
                
                // Publishes even a null result, which clears the grid and fires an event.
                setTinGrid(myTinGrid, force);
                }
            catch(Exception exception) {
                logger.log(Level.SEVERE,exception.getMessage(),exception);
                }
            }
        }
    }
