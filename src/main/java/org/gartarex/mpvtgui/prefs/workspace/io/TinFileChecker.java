/*
 * Selects TIN files in one directory whose names match a file mask, optionally filtered by time
 * span and duration. selectFiles resolves the mask's directory and keeps the caller-supplied
 * date-range cache in step with it. When the directory changes, it stores the cached entries in
 * the persistent temp-file cache and then reloads entries for the new directory. It then delegates
 * the filtering to TINFactory's spatial or temporal method and returns the identifiers that are
 * strings. The cancel flag is checked between these phases.
 */
package org.gartarex.mpvtgui.prefs.workspace.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.TinFileCache;
import org.gartarex.mpvtbase.tin.util.TinFileInfo;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.gui.StartTimeEndTimePanel;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.TimeSpanSorter;

public class TinFileChecker {

    private final String _filemask;
    private final Date _begDate;
    private final Date _endDate;
    private final TinFileSelectionSettingsCache.TINFILEDURATIONOPTION _durationOption;
    private final IDateTimeHelper.DURATIONCHOICES _durationChoice;
    private final int _durationAmount;
    private final boolean _useDateFiltering;
    private final boolean _aggregateSpatially;
    private final StartTimeEndTimePanel.TimeSpanFilteringType _timeSpanFilteringType;
    private boolean _cancel = false;
    /**
     * Shared with the caller and changed in place: cleared, refilled and passed to TINFactory, so
     * it can carry entries from one call to the next.
     */
    private final Map<String, TinFileInfo> _cachedTinFileDateRangeInfo;
    private final List<ErrorMessage> _errors = new ArrayList<>();

    public TinFileChecker(String filemask, Date begDate, Date endDate, TinFileSelectionSettingsCache.TINFILEDURATIONOPTION durationOption, IDateTimeHelper.DURATIONCHOICES durationChoice, int durationAmount, boolean useDateFiltering, boolean aggregateSpatially, StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType, Map<String, TinFileInfo> cachedTinFileDateRangeInfo) {
        _filemask = filemask;
        _begDate = begDate;
        _endDate = endDate;
        _durationOption = durationOption;
        _durationChoice = durationChoice;
        _durationAmount = durationAmount;
        _useDateFiltering = useDateFiltering;
        _aggregateSpatially = aggregateSpatially;
        _timeSpanFilteringType = timeSpanFilteringType;
        _cachedTinFileDateRangeInfo = cachedTinFileDateRangeInfo;
    }

    /**
     * Returns null if cancelled at any of three checkpoints, otherwise a list of file paths that
     * may be empty.
     */
    public List<String> selectFiles() {
        _errors.clear();
        String newDirectoryName;
        File f = new File(_filemask);
        try {
            // Falls back to "./" when the mask has no parent, because getParentFile returns null
            // and the call throws, or when canonical resolution fails.
            newDirectoryName = f.getParentFile().getCanonicalPath();
        } catch (Exception ex) {
            newDirectoryName = "./";
        }
        if (_cancel) {
            return null;
        }
        // The cache holds one directory at a time, and the parent of its first key stands for that
        // directory.
        if (!_cachedTinFileDateRangeInfo.isEmpty()) {
            File newDirectory = new File(newDirectoryName);
            String fileEntry = _cachedTinFileDateRangeInfo.keySet().iterator().next();
            File oldDirectory = new File(fileEntry).getParentFile();
            if (!oldDirectory.equals(newDirectory)) {
                TinFileCache tfc = new TinFileCache(WorkstationManager.getWorkstationManager().getTempfilesLocation());
                // Saves the old directory's entries before clearing, so switching directories does
                // not drop them.
                tfc.putTinInfoIntoPersistentCache(_cachedTinFileDateRangeInfo, false);
                _cachedTinFileDateRangeInfo.clear();
            }
        }
        // Runs after a directory change and on a first call, loading any stored entries for the
        // new directory.
        if (_cachedTinFileDateRangeInfo.isEmpty()) {
            TinFileCache tfc = new TinFileCache(WorkstationManager.getWorkstationManager().getTempfilesLocation());
            _cachedTinFileDateRangeInfo.putAll(tfc.getTinInfoFromPersistentCache(newDirectoryName, true, false));
        }
        if (_cancel) {
            return null;
        }

        // Only the file name part of the mask is passed on as the pattern; the directory is passed
        // separately.
        String mask = f.getName();
        Long duration = null;
        Date begDate = null;
        Date endDate = null;
        // Without filtering, the dates and duration stay null.
        if (_useDateFiltering) {
            begDate = _begDate;
            endDate = _endDate;
            switch (_durationOption) {
                case ONEDAY:
                    duration = 86400l;
                    break;
                case ONEHOUR:
                    duration = 3600l;
                    break;
                case DEFINED:
                    duration = 1l;
                    // Same fall-through chain as in DssPathChecker: Hours with amount 3 gives
                    // 1*60*60*3 = 10800 seconds.
                    switch (_durationChoice) {

                        case Days:
                            duration = duration * 24l;
                        case Hours:
                            duration = duration * 60l;
                        case Minutes:
                            duration = duration * 60l;
                        case Seconds:
                            duration = duration * (long)_durationAmount;
                    }
                    break;
            }
        }
        List<TimeSpanSorter.TimeSpanObject> fileObjects;
        // Chooses between the spatial-check and temporal-check selection methods; both receive the
        // same filters and the same error list.
        if (_aggregateSpatially) {
            fileObjects = TINFactory.getTinFilesUsingSuppliedFiltersSpatialChecks(newDirectoryName, mask, _timeSpanFilteringType, begDate, endDate, _cachedTinFileDateRangeInfo, duration,
                    _durationOption == TinFileSelectionSettingsCache.TINFILEDURATIONOPTION.SHORTER, false,  _errors);
        } else {
            fileObjects = TINFactory.getTinFilesUsingSuppliedFiltersTemporalChecks(newDirectoryName, mask, _timeSpanFilteringType, begDate, endDate, _cachedTinFileDateRangeInfo, duration,
                    _durationOption == TinFileSelectionSettingsCache.TINFILEDURATIONOPTION.SHORTER, false, _errors);
        }

        if (_cancel) {
            return null;
        }

        ArrayList<String> files = new ArrayList<>();
        if (fileObjects != null) {
            for (TimeSpanSorter.TimeSpanObject tso : fileObjects) {
                // Identifiers that are not strings are dropped from the result.
                if (tso.getDataObjectIdentifier() instanceof String) {
                    files.add((String) tso.getDataObjectIdentifier());
                }
            }
        }
        return files;
    }

    /**
     * Only sets the flag; selectFiles sees it at its next checkpoint, not in the middle of a
     * TINFactory call.
     */
    public void cancelTask(boolean cancelTask) {
        _cancel = cancelTask;
    }

    /**
     * Returns the same list that selectFiles clears and hands to TINFactory.
     */
    public List<ErrorMessage> getErrors() {
        return _errors;
    }

}
