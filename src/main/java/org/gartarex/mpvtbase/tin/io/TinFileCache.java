package org.gartarex.mpvtbase.tin.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.util.TinFileInfo;

public class TinFileCache {
    /**
     * This is static, so the warning is logged at most once for all instances.
     */
    private static boolean WarningIssued = false;
    /**
     * The full pathname of where cache files are stored.
     */
    private String _cacheDirectoryName;

    /**
     * Constructor
     *
     * @param cacheDirectoryName The directory where cache files are stored; created if it does not exist
     */
    public TinFileCache(String cacheDirectoryName) {
        File f = new File(cacheDirectoryName);
        // A path that exists but is a plain file is not created and is rejected by the directory
        // check below.
        if (!f.exists()) {
            if (!f.mkdirs()) {
                throw new IllegalArgumentException("Directory name given to cache manager '" + cacheDirectoryName + "' cannot be created");
            }
        }
        if (!f.isDirectory()) {
            throw new IllegalArgumentException("Directory name given to cache manager '" + cacheDirectoryName + "' is not a valid directory");
        }
        _cacheDirectoryName = cacheDirectoryName;
    }

    /**
     * Get cached information for a specific directory in the file system.
     * The cache consists of information about the indexes and the start and end
     * times of the TIN files inside that directory.
     *
     * @param dirName                   The name of the directory being cached
     * @param reconcileWithCurrentDir   Whether or not the contents of the cached information should be reconciled with
     *                                  what currently exists in the directory before returning a map.
     * @param addNewEntries             If reconcile mode is on, then entries in the directory not in
     *                                  the cache won't be added to the cache map if this is false.
     * @return The Map<String (full filename), TinFileInfo> cache or an empty map if there is no cached data.
     */
    public Map<String, TinFileInfo> getTinInfoFromPersistentCache(String dirName, boolean reconcileWithCurrentDir, boolean addNewEntries) {

        Map<String, TinFileInfo> cacheMap = new HashMap<>();

        if (_cacheDirectoryName == null) {
            if (!WarningIssued) {
                Logger.getLogger(TinFileInfo.class.getName()).log(Level.INFO, "Cannot determine temporary file location. Caching of TIN file start and end times will not be done");
                WarningIssued = true;
            }
            return cacheMap;
        }

        String cacheFilename;
        try {
            cacheFilename = getCacheFileName(dirName);
        } catch (Exception ex) {
            // If no cache name can be derived, the caller gets an empty map and the directory is
            // not reconciled.
            return cacheMap;
        }

        File cacheDir = new File(_cacheDirectoryName);
        File cacheFile = new File(cacheDir, cacheFilename);
        // Retrieve cached map
        if (cacheFile.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(cacheFile);
                ois = new ObjectInputStream(fis);
                // The map is replaced only when reading succeeds; any failure leaves the empty map
                // created above.
                cacheMap = (HashMap<String, TinFileInfo>) ois.readObject();
                ois.close();
            } catch (Exception ex) {
                // Nothing to do. If anything happened just use empty cache map
            } finally {
                try {
                    // Closing the object stream also closes the file stream, so the file stream is
                    // closed directly only when the object stream was never created.
                    if (ois != null) {
                        ois.close();
                    } else if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ex) {
                    // Not much to do
                }
            }
        }

        if (reconcileWithCurrentDir) {
            // The reconciled map is returned but not written back to the cache file.
            reconcileDirectoryCache(cacheMap, new File(dirName), addNewEntries);
        }
        return cacheMap;
    }

    /**
     * Store cache information in a persistent cache.
     *
     * @param cacheMap               Map of TIN file names and their data
     * @param mapDirectoriesMayVary  Whether or not you think the directories in the map may differ.
     *                               If they do then this will slow the process somewhat. Passing true should always be safe.
     *
     * @return true if the data was successfully put into the cache, false otherwise
     */
    public boolean putTinInfoIntoPersistentCache(Map<String, TinFileInfo> cacheMap, boolean mapDirectoriesMayVary) {

        if (_cacheDirectoryName == null) {
            if (!WarningIssued) {
                Logger.getLogger(TinFileInfo.class.getName()).log(Level.INFO, "Cannot determine temporary file location. Caching of TIN file start and end times will not be done");
                WarningIssued = true;
            }
            return false;
        }
        Map<String, Map<String, TinFileInfo>> cacheMapByDirectory = new HashMap<>();
        try {
            if (mapDirectoriesMayVary) {
                for (Map.Entry<String, TinFileInfo> tfi : cacheMap.entrySet()) {
                    // Entries are grouped by canonical parent directory, so each group is written
                    // to the same file that getTinInfoFromPersistentCache looks up for that
                    // directory.
                    String parentDir = new File(tfi.getKey()).getParentFile().getCanonicalPath();
                    Map<String, TinFileInfo> tinCacheEntry = cacheMapByDirectory.get(parentDir);
                    if (tinCacheEntry == null) {
                        tinCacheEntry = new HashMap<>();
                        cacheMapByDirectory.put(parentDir, tinCacheEntry);
                    }
                    tinCacheEntry.put(tfi.getKey(), tfi.getValue());
                }
            } else {
                // Only the first key decides the target directory. An empty map throws here, and a
                // key with no parent gives a null parent file. Both are caught below and return
                // false.
                String filename = cacheMap.keySet().iterator().next();
                String parentDir = new File(filename).getParentFile().getCanonicalPath();
                cacheMapByDirectory.put(parentDir, cacheMap);
            }
        } catch (Exception exception) {
            return false;
        }

        for (Map.Entry<String, Map<String, TinFileInfo>> entry : cacheMapByDirectory.entrySet()) {
            String cacheFilename;
            try {
                cacheFilename = getCacheFileName(entry.getKey());
            } catch (Exception ex) {
                return false;
            }
            File cacheDir = new File(_cacheDirectoryName);
            File cacheFile = new File(cacheDir, cacheFilename);

            // Put cached map
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                // This overwrites any existing cache file for the directory with this group's
                // entries alone.
                fos = new FileOutputStream(cacheFile);
                oos = new ObjectOutputStream(fos);

                oos.writeObject(entry.getValue());
                oos.close();
            } catch (Exception ex) {
                // Returning here leaves files for directories already handled in the loop written.
                return false;
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                    } else if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    // Not much to do
                }
            }
        }
        return true;
    }

    /**
     * Return a reconciled directory cache based on the contents of the directory parameter
     * and the previous cache but this does NOT update (write) the cache file.
     * Entries in the cache map which are not in the directory are removed. Entries in the
     * directory which are not in the map are added if addNewEntries is true.
     *
     * @param dirCache      Directory map
     * @param directory     A reference to the directory object (may not exist)
     * @param addNewEntries true if new entries in the directory not present in the cache should be added
     * @return A reconciled version of dirCache
     */
    public Map<String, TinFileInfo> reconcileDirectoryCache(Map<String, TinFileInfo> dirCache, File directory, boolean addNewEntries) {
        // This is null when the directory does not exist or cannot be listed. The cache is then
        // emptied in place.
        File[] files = directory.listFiles();
        if (files == null) {
            dirCache.clear();
            return dirCache;
        }

        // The capacity is twice the file count so the key set fits without rehashing.
        HashMap<String, TinFileInfo> tempMap = new HashMap<>(files.length * 2);
        for (File f : files) {
            String filename = null;
            try {
                // Keys are compared as canonical paths, so cached keys that are not canonical are
                // removed below even when the file still exists.
                filename = f.getCanonicalPath();

                tempMap.put(filename, null); // Only the keys are needed

                // There are entries in the directory which are not in the cached map.
                // Determine whether or not files are to be added to the map. If they
                // are to be added they are put into the map with null start and end times.
                // These values will be determined as needed.

                if (!dirCache.containsKey(filename)) {
                    if (addNewEntries) {
                        // New entries get the current time, unknown validity and null start and
                        // end times, to be filled in later.
                        dirCache.put(filename, new TinFileInfo(new Date(), TinFileInfo.ItemValid.unknown, null, null));
                    }
                }
            } catch (IOException ex) {
                // do nothing
            }
        }

        // Delete items from the cache map that are not currently in the directory
        List<String> entriesToDelete = new ArrayList<>();
        // Keys are collected first because removing from the map while iterating its key set would
        // throw ConcurrentModificationException.
        for (String key : dirCache.keySet()) {
            if (!tempMap.containsKey(key)) {
                entriesToDelete.add(key);
            }
        }
        for (String key : entriesToDelete) {
            dirCache.remove(key);
        }
        return dirCache;
    }

    /**
     * Get the name of the cache file for a specific directory.
     *
     * @param directoryName The directory to get the cache file name for.
     * @return The cache file name, derived from the hash of the directory's canonical path
     */
    private String getCacheFileName(String directoryName) throws Exception {
        // The name comes from String.hashCode of the canonical path, printed as unsigned hex, so a
        // negative hash such as -1 gives "MPVTffffffff.TFC". Directories whose canonical paths
        // have equal hash codes map to the same file.
        int key = new File(directoryName).getCanonicalPath().hashCode();
        return "MPVT" + Integer.toHexString(key) + ".TFC";
    }

}
