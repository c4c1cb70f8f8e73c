/*
 * Copies the TIN files chosen by a source directory, mask and date range into a target directory,
 * and can then rewrite the begin and end times in each copied file's header from one time zone to
 * another. The short copyTinFiles overload picks a directory for the file-info cache and hands
 * everything to the full overload. The full overload loads the cached file info, lets TINFactory
 * filter the files with it, saves the cache back, copies the chosen files, and only then adjusts
 * the headers of the files copied in that same call.
 */
package org.gartarex.mpvtbase.tin.util;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.TinFileCache;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.TimeSpanSorter;

/** 	This class provides utility methods for maintaining Tin files, such as copying them into a separate 
	location, optionally adjusting their stored time span for a different time zone. 
	@endUserDoc */
public class TinFileMaintenance {
	public static List<String> copyTinFiles(
			String sourceDirectory,
			String sourceMask,
			String targetDirectory,
			Date startDateFilter,
			Date endDateFilter,
			boolean overwriteExisting,
			boolean modifyTimeSpan,
			TimeZone sourceTimeZone,
			TimeZone targetTimeZone
			) throws Exception {
		// figure out where the temp files are
		
		// Check user and system preferences for a location.
		String tempFilesLoc = Preferences.userRoot().node("hec/mpvt/workstationSettings_v1").get("tempfileslocation", null);
		// The lookup order is user preferences, then system preferences, then the JVM temp
		// directory, then ./ as the last fallback.
		if (tempFilesLoc == null) {
			tempFilesLoc = Preferences.systemRoot().node("hec/mpvt/workstationSettings_v1").get("tempfileslocation", null);
		}
		// no preference found, find system tmp
		if (tempFilesLoc == null)
			tempFilesLoc = System.getProperty("java.io.tmpdir");
		// no temp location, use the local directory for caching
		if (tempFilesLoc == null)
			tempFilesLoc = "./";
		
		return copyTinFiles(tempFilesLoc,
				sourceDirectory,
				sourceMask,
				targetDirectory,
				startDateFilter,
				endDateFilter,
				overwriteExisting,
				modifyTimeSpan,
				sourceTimeZone,
				targetTimeZone
				);
	}
	
	public static List<String> copyTinFiles(
			String cacheInfoDirectory,
			String sourceDirectory,
			String sourceMask,
			String targetDirectory,
			Date startDateFilter,
			Date endDateFilter,
			boolean overwriteExisting,
			boolean modifyTimeSpan,
			TimeZone sourceTimeZone,
			TimeZone targetTimeZone
			) throws Exception {
		List<String> filesCopied = new ArrayList<String>();
		
		TinFileCache tfc = new TinFileCache(cacheInfoDirectory);
		// The same map is handed to the filter below and written back afterwards, so entries the
		// filter adds or updates are kept for the next run.
		Map<String, TinFileInfo> tinInfoCache = tfc.getTinInfoFromPersistentCache(sourceDirectory, true, false);
		List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
		List<TimeSpanSorter.TimeSpanObject> timeSpanObjects = TINFactory.getTinFilesUsingSuppliedFilters(
				sourceDirectory,
				sourceMask,
				startDateFilter,
				endDateFilter,
				tinInfoCache,
				errors
				);
		tfc.putTinInfoIntoPersistentCache(tinInfoCache, false);
		
		final Path pTargetDir = FileSystems.getDefault().getPath(targetDirectory);
		File fDir = new File(pTargetDir.toString());
		// The target directory and any missing parents are created before copying, because
		// Files.copy needs the directory to exist.
		fDir.mkdirs();

		for (TimeSpanSorter.TimeSpanObject tso: timeSpanObjects) {
			Path pOld = FileSystems.getDefault().getPath(tso.getDataObjectIdentifier().toString());
			final Path pFile = pOld.getFileName();
			// Only the source file name is kept, so two sources with the same name in different
			// folders map to one target path.
			final Path pNew = FileSystems.getDefault().getPath(targetDirectory, pFile.toString());
			if (overwriteExisting) {
				Files.copy(pOld, pNew, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				filesCopied.add(pNew.toString());
			} else {
				File fNew = new File(pNew.toString());
				File fOld = new File(pOld.toString());
				// COPY_ATTRIBUTES carries the source's modification time over to the copy, so an
				// unchanged source is skipped on the next run.
				if (!fNew.exists() || fOld.lastModified() > fNew.lastModified()) {
					Files.copy(pOld, pNew, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
					filesCopied.add(pNew.toString());
				}
			}
		}
		
		// Now, if applicable, modify the time span so the stored time duration is correct for the target system's time zone
		if (modifyTimeSpan
				&& sourceTimeZone != null
				&& targetTimeZone != null
				&& !sourceTimeZone.hasSameRules(targetTimeZone)) {
			// Files that were skipped because the target was up to date are not adjusted again.
			for (String fileCopied: filesCopied) {
				boolean modified = false;
				ITINMetaData tinHeader = TINFactory.readTINHeader(null, fileCopied);
				Date dBeg = tinHeader.getImageBegTime();
				Date dEnd = tinHeader.getImageEndTime();
				// Offsets are taken at each instant, so a daylight-saving difference can apply to
				// one end and not the other. For example, with a source zone at -5 h and a target
				// at 0 h, a begin time of 12:00 becomes 12:00 + 5 h - 0 h = 17:00.
				int sourceOffsetBeg = sourceTimeZone.getOffset(dBeg.getTime());
				int sourceOffsetEnd = sourceTimeZone.getOffset(dEnd.getTime());
				int targetOffsetBeg = targetTimeZone.getOffset(dBeg.getTime());
				int targetOffsetEnd = targetTimeZone.getOffset(dEnd.getTime());
				if (sourceOffsetBeg != targetOffsetBeg) {
					dBeg.setTime(dBeg.getTime() - sourceOffsetBeg + targetOffsetBeg);
					modified = true;
				}
				if (sourceOffsetEnd != targetOffsetEnd) {
					dEnd.setTime(dEnd.getTime() - sourceOffsetEnd + targetOffsetEnd);
					modified = true;
				}
				if (modified) {
					Path pf = FileSystems.getDefault().getPath(fileCopied);
					// The modification time is restored after the header is rewritten, so the copy
					// keeps the source's time and the newer-than check above still works on later
					// runs.
					FileTime lastModifiedTime = Files.getLastModifiedTime(pf);
					TINFactory.writeTinHeader(tinHeader, fileCopied);
					Files.setLastModifiedTime(pf, lastModifiedTime);
				}
			}
		}
		return filesCopied;
	}
} // end class
