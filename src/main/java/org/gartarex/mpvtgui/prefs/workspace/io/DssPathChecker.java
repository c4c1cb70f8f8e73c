/*
 * Finds the pathnames in one DSS file that match a six-part path mask and, optionally, a time
 * window and a record length. selectPaths first asks a CombinedDataManager to search the file's
 * catalog for the mask. It then filters the returned pathnames locally and wraps each survivor in
 * a DssDataObject tied to the file. cancelTask can make selectPaths return null, but the flag is
 * only checked once, after the catalog search has finished.
 */
package org.gartarex.mpvtgui.prefs.workspace.io;

import hec.dssgui.CombinedDataManager;
import hec.heclib.dss.HecDss;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtutil.gui.StartTimeEndTimePanel;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.PatternMatch;

public class DssPathChecker {

    /**
     * Split by DssDataObject.splitPath into path parts; with date filtering, parts 3 and 4 of each
     * found path are read as times rather than pattern-matched.
     */
    final String _pathmask;
    private String _dssFile;
    private Date _begDate;
    private Date _endDate;
    private TinFileSelectionSettingsCache.TINFILEDURATIONOPTION _durationOption;
    private IDateTimeHelper.DURATIONCHOICES _durationChoice;
    private int _durationAmount;
    private boolean _useDateFiltering;
    StartTimeEndTimePanel.TimeSpanFilteringType _timeSpanFilteringType;
    /**
     * Set through cancelTask and read by selectPaths only after the catalog search, so a search
     * already under way still runs to its end.
     */
    private boolean _cancel = false;
    /**
     * Cleared at the start of each selectPaths call and returned as the same list object by
     * getErrors.
     */
    private final List<ErrorMessage> _errors = new ArrayList<>();

    public DssPathChecker(String pathmask, String dssFile, Date begDate, Date endDate, TinFileSelectionSettingsCache.TINFILEDURATIONOPTION durationOption, IDateTimeHelper.DURATIONCHOICES durationChoice, int durationAmount, boolean useDateFiltering, StartTimeEndTimePanel.TimeSpanFilteringType timeSpanFilteringType) {
        _pathmask = pathmask;
        _dssFile = dssFile;
        _begDate = begDate;
        _endDate = endDate;
        _durationOption = durationOption;
        _durationChoice = durationChoice;
        _durationAmount = durationAmount;
        _useDateFiltering = useDateFiltering;
        _timeSpanFilteringType = timeSpanFilteringType;
    }

    /**
     * Returns null when cancelled, otherwise a list that is empty if the search failed before any
     * pathnames were collected; forceCatalogDSSFile makes the manager build a new catalog instead
     * of reusing an existing one.
     */
    public List<DssDataObject> selectPaths(boolean forceCatalogDSSFile) {
        Logger.getLogger(getClass().getName()).log(Level.FINEST, "In selectPaths() for " + _dssFile + " mask " + _pathmask);
        _errors.clear();

        List<DssDataObject> matchingPaths = new ArrayList<>();
        HecDss dss = null;
        Vector availablePathnames = null;
        CombinedDataManager dataManager = null;
        try {
            dataManager = new CombinedDataManager(false);
            // The file name must be set before searchDSSPaths, which fills the supplied vector
            // with pathnames matching the mask.
            dataManager.setDSSFileName(_dssFile, true);
            if (forceCatalogDSSFile) {
                dataManager.setForceNewCatalog(true);
            }
            availablePathnames = new Vector<>();
            dataManager.searchDSSPaths(_pathmask, availablePathnames);
        } catch (Exception exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Exception getting paths from DSS file", exception);
        } finally {
            if (dataManager != null) {
                dataManager.done();
            }
        }
        if (_cancel) {
            return null;
        }
        // Stays null only if an exception hit before the vector was created; a failure later
        // leaves whatever pathnames were collected so far.
        if (availablePathnames != null) {
            // Record length in seconds; it stays null for SHORTER and LONGER, which skip the
            // length test below.
            Long duration = null;
            if (_useDateFiltering) {
                switch (_durationOption) {
                    case ONEDAY:
                        duration = 86400l;
                        break;
                    case ONEHOUR:
                        duration = 3600l;
                        break;
                    case DEFINED:
                        duration = 1l;
                        // Cases fall through on purpose, so each unit multiplies down to seconds:
                        // Days with amount 2 gives 1*24*60*60*2 = 172800.
                        switch (_durationChoice) {

                            case Days:
                                duration = duration * 24l;
                            case Hours:
                                duration = duration * 60l;
                            case Minutes:
                                duration = duration * 60l;
                            case Seconds:
                                duration = duration * (long) _durationAmount;
                        }
                        break;
                }

                // Only parts 0, 1, 2 and 5 are pattern-matched here, because parts 3 and 4 hold
                // the time range that is tested against the dates instead.
                String patternParts[] = DssDataObject.splitPath(_pathmask);
                for (int i = 0; i < availablePathnames.size(); i++) {
                    try {
                        String dssPath = (String) availablePathnames.get(i);
                        String[] dssPathParts = DssDataObject.splitPath(dssPath);
                        // A date that parses to null passes every time test below, so such paths
                        // are kept.
                        Date begTime = DssDataObject.parseDssCatalogImageDate(dssPathParts[3]);
                        Date endTime = DssDataObject.parseDssCatalogImageDate(dssPathParts[4]);
                        if (PatternMatch.match(patternParts[0], dssPathParts[0]) && PatternMatch.match(patternParts[1], dssPathParts[1]) && PatternMatch.match(patternParts[2], dssPathParts[2])
                                && PatternMatch.match(patternParts[5], dssPathParts[5])) {
                            // StartTime keeps a path whose start lies within [_begDate, _endDate],
                            // ends inclusive.
                            if (_timeSpanFilteringType == StartTimeEndTimePanel.TimeSpanFilteringType.StartTime) {
                                if (!(begTime == null || begTime.getTime() >= _begDate.getTime())) {
                                    continue;
                                } else if (!(begTime == null || begTime.getTime() <= _endDate.getTime())) {
                                    continue;
                                }
                            } else if (_timeSpanFilteringType == StartTimeEndTimePanel.TimeSpanFilteringType.Union) {
                                if (!(begTime == null || begTime.getTime() <= _endDate.getTime())) {
                                    continue;
                                } else if (!(endTime == null || endTime.getTime() >= _begDate.getTime())) {
                                    continue;
                                }
                            } else if (_timeSpanFilteringType == StartTimeEndTimePanel.TimeSpanFilteringType.Intersection) {
                                if (!(begTime == null || begTime.getTime() >= _begDate.getTime())) {
                                    continue;
                                } else if (!(endTime == null || endTime.getTime() <= _endDate.getTime())) {
                                    continue;
                                }
                            } 
                            // Record length must equal duration exactly, unless the option is
                            // SHORTER or LONGER.
                            if(!(_durationOption == TinFileSelectionSettingsCache.TINFILEDURATIONOPTION.SHORTER || _durationOption == TinFileSelectionSettingsCache.TINFILEDURATIONOPTION.LONGER)){
                                // Milliseconds are turned into whole seconds, so with ONEHOUR a
                                // path from 01:00 to 02:00 gives 3600 and is kept, while 01:00 to
                                // 03:00 gives 7200 and is skipped.
                                if (!(begTime == null || endTime == null || (((endTime.getTime() - begTime.getTime()) / 1000) == duration))) {
                                    continue;
                                }
                            }
                            
                            matchingPaths.add(new DssDataObject(_dssFile, dssPath));
                        }
                    } catch (Exception e) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Exception processing paths from DSS file", e);
                    }
                }
            } else {
                // Without date filtering, every part, including the time parts, must match its
                // pattern part.
                String patternParts[] = DssDataObject.splitPath(_pathmask);
                for (int i = 0; i < availablePathnames.size(); i++) {
                    boolean match = true;
                    String dssPath = (String) availablePathnames.get(i);
                    String[] dssPathParts = DssDataObject.splitPath(dssPath);
                    // The bound is the found path's part count, so the mask is read at the same
                    // indexes.
                    for (int j = 0; j < dssPathParts.length; j++) {
                        if (!(PatternMatch.match(patternParts[j], dssPathParts[j]))) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        matchingPaths.add(new DssDataObject(_dssFile, dssPath));
                    }
                }
            }
        }
        Logger.getLogger(getClass().getName()).log(Level.FINEST, "Leaving with matching path count of " + matchingPaths.size());
        return matchingPaths;
    }

    /**
     * Only raises or lowers the flag; selectPaths reacts to it just after the catalog search.
     */
    public void cancelTask(boolean cancelTask) {
        _cancel = cancelTask;
    }

    public List<ErrorMessage> getErrors() {
        return _errors;
    }
}
