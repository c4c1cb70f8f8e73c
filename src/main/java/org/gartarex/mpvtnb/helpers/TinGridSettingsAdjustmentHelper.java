package org.gartarex.mpvtnb.helpers;

import java.io.File;
import java.util.List;

import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.TINFILESELECTIONTYPE;
import org.gartarex.mpvtutil.util.DssDataObject;

public class TinGridSettingsAdjustmentHelper {

	public enum ActionType {add, replace}

	/**
	 * Adds and/or replaces the list of provided tin objects to the
	 * tin active settings cache.
	 *
	 * @param tinList List of tin objects - can be File, String, or DssDataObjects
	 * @param actionType Either replace the current active tins, or leave them as is while adding these.
	 * @param tinSettings TinFileSelectionSettingsCache object
	 *
	 * @return false if the tin list is empty, true otherwise
	 */
	public static boolean modifySettingsForTinList(List<? extends Object> tinList, ActionType actionType, TinFileSelectionSettingsCache tinSettings) throws Exception
	{
		// An empty list returns false before the cache is read or changed.
		if ( tinList.isEmpty() ) return false;

		boolean tinFilesPresent=false, dssTinsPresent=false;

		// Every element is checked before anything is written, so one unsupported object throws
		// and leaves the cache untouched.
		for ( Object o : tinList ) {
			if ( o instanceof DssDataObject ) dssTinsPresent=true;
			else if ( o instanceof File || o instanceof String ) tinFilesPresent = true;
			else throw new Exception("Tin object not recognized. Object must be either a String, File, or DssDataObject.");
		}

		if ( actionType == ActionType.add ) {

			// we need to make sure that if current vector type is set to use dss or file (instead of all)
			// we need to reset that setting so that we can add all objects of the opposite type.
			if ( tinFilesPresent ) {
				if ( tinSettings.getObjectTypeCurrentlyActive() != REPOSITORYSELECTIONTYPE.FILE && !tinSettings.isUseAllObjects())
					tinSettings.setResultantDataObjectsForSpecifiedType(new Object[0], true, REPOSITORYSELECTIONTYPE.FILE);
			}

			if ( dssTinsPresent ) {
				if (tinSettings.getObjectTypeCurrentlyActive() != REPOSITORYSELECTIONTYPE.DSS && !tinSettings.isUseAllObjects() )
					tinSettings.setResultantDataObjectsForSpecifiedType(new Object[0], true, REPOSITORYSELECTIONTYPE.DSS);
			}

			// Read after the resets above, so a type that was just reset contributes an empty
			// array here.
			Object[] resultantFileObjects = tinSettings.getResultantDataObjectsForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE);
			Object[] resultantDssObjects = tinSettings.getResultantDataObjectsForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS);

			int i=0, j=0;

			// Go through the new file list, removing items that already exist.
			// Since there are ways of specifying locations for tins (other than just filenames),
			// we need to convert the file objects to strings so that we are comparing the same thing.
			//
			// This will leave a resulting tin list, to which we will add items to the file or dss lists.
			//
			for ( i=tinList.size()-1; i >= 0; i-- ) {
				Object o = tinList.get(i);
				String fname;
				if ( o instanceof String || o instanceof File ) {
					File f;
					if ( o instanceof String ) f = new File((String)o);
					else f = (File)o;
					// Canonical form makes different spellings of one path match, e.g.
					// "a/../t.tin" and "t.tin". An IOException from this call propagates to the
					// caller.
					fname = f.getCanonicalPath();
					for ( j=0; j < resultantFileObjects.length; j++ ) {
						// Stored FILE entries are cast to String, so the FILE array must hold only
						// strings. The loop below that appends new entries stores canonical paths, keeping that true.
						if ( ((String)resultantFileObjects[j]).equals(fname) ) {
							tinList.remove(i);
							break;
						}
					}
				} else if ( o instanceof DssDataObject ) {
					DssDataObject dss = (DssDataObject)o;
					for ( j=0; j < resultantDssObjects.length; j++) {
						if ( ((DssDataObject)resultantDssObjects[j]).equals(dss) ) {
							tinList.remove(i);
							break;
						}
					}
				}
			}

			// Now, we'll need to determine how many objects are left
			// and what type they are so that we can add it to the new
			// object list, eg. adding files to files, and dss tins to dss tins.

			int fileCnt=0,dssCnt=0;

			for ( Object o : tinList ) {
				if ( o instanceof DssDataObject ) dssCnt++;
				else if ( o instanceof File || o instanceof String ) fileCnt++;
			}

			// Sized as existing entries plus the new ones left after de-duplication. For example,
			// 3 stored files and 2 new files of which 1 is already stored give 3 + 1 = 4.
			Object[] files = new Object[fileCnt+resultantFileObjects.length];
			Object[] dss = new Object[dssCnt+resultantDssObjects.length];

			int curIdxFile=0, curIdxDss=0;


			// Existing entries are copied first, so new ones are appended after them in list
			// order.
			for ( i=0; i < resultantFileObjects.length; i++ ) {
				files[curIdxFile++] = resultantFileObjects[i];
			}
			for ( i=0; i < resultantDssObjects.length; i++ ) {
				dss[curIdxDss++] = resultantDssObjects[i];
			}


			for ( Object o : tinList ) {
				if ( o instanceof DssDataObject ) {
					dss[curIdxDss++] = o;
				} else if ( o instanceof File ) {
					files[curIdxFile++] = ((File)o).getCanonicalPath();
				} else if ( o instanceof String ) {
					files[curIdxFile++] = new File((String)o).getCanonicalPath();
				}
			}

			// Now we update the tin cache settings object...

			if ( files.length > 0 ) {
				tinSettings.setResultantDataObjectsForSpecifiedType(files, true, REPOSITORYSELECTIONTYPE.FILE);
				// If DSS is the active type, use-all is turned on so the added files are shown
				// alongside the DSS tins.
				if ( tinSettings.getObjectTypeCurrentlyActive() != REPOSITORYSELECTIONTYPE.FILE) tinSettings.setUseAllObjects(true);
				tinSettings.setFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE, TINFILESELECTIONTYPE.STATIC);
			}

			if ( dss.length > 0 ) {
				tinSettings.setResultantDataObjectsForSpecifiedType(dss, true, REPOSITORYSELECTIONTYPE.DSS);
				if ( tinSettings.getObjectTypeCurrentlyActive() != REPOSITORYSELECTIONTYPE.DSS ) tinSettings.setUseAllObjects(true);
				tinSettings.setFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS, TINFILESELECTIONTYPE.STATIC);
			}

		} else if ( actionType == ActionType.replace ) {

			// Replace builds both arrays from the given list only. Previously stored entries are
			// dropped.
			int fileCnt=0,dssCnt=0;

			for ( Object o : tinList ) {
				if ( o instanceof DssDataObject ) dssCnt++;
				else if ( o instanceof File || o instanceof String ) fileCnt++;
			}

			Object[] files = new Object[fileCnt];
			Object[] dss = new Object[dssCnt];

			int curIdxFile=0, curIdxDss=0;


			for ( Object o : tinList ) {
				if ( o instanceof DssDataObject ) {
					dss[curIdxDss++] = o;
				} else if ( o instanceof File ) {
					files[curIdxFile++] = ((File)o).getCanonicalPath();
				} else if ( o instanceof String ) {
					files[curIdxFile++] = new File((String)o).getCanonicalPath();
				}
			}

			if ( files.length > 0 ) {
				// A type with no entries in the list is left as it was in the cache.
				tinSettings.setFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE.FILE, TINFILESELECTIONTYPE.STATIC);
				tinSettings.setResultantDataObjectsForSpecifiedType(files, true, REPOSITORYSELECTIONTYPE.FILE);
				if ( tinSettings.getObjectTypeCurrentlyActive() != REPOSITORYSELECTIONTYPE.FILE) {
					tinSettings.setObjectTypeCurrentlyActive(REPOSITORYSELECTIONTYPE.FILE);
				}
			}

			// When both types are present this makes DSS active, and the check below then sets FILE back.
			if ( dss.length > 0 ) {
				tinSettings.setFileSelectionTypeForSpecifiedType(REPOSITORYSELECTIONTYPE.DSS, TINFILESELECTIONTYPE.STATIC);
				tinSettings.setResultantDataObjectsForSpecifiedType(dss, true, REPOSITORYSELECTIONTYPE.DSS);
				if ( tinSettings.getObjectTypeCurrentlyActive() != REPOSITORYSELECTIONTYPE.DSS) {
					tinSettings.setObjectTypeCurrentlyActive(REPOSITORYSELECTIONTYPE.DSS);
				}
			}

			if ( files.length > 0 && dss.length > 0 ) {
				// if files and dss are present, we'd better be displaying all tins.
				tinSettings.setObjectTypeCurrentlyActive(REPOSITORYSELECTIONTYPE.FILE);
				tinSettings.setUseAllObjects(true);
			} else {
				// A single type in the list means only the active type, set above, is shown.
				tinSettings.setUseAllObjects(false);
			}
		}

		return true;
	}
}
