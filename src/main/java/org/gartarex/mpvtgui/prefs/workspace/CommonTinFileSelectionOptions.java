/*
 * Stores a list of file names as numbered keys in a preferences node, each prefixed with the FILE
 * selection type, and reads them back in numeric key order. It supplies the storage hooks and the
 * element type for the inherited selection options.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.prefs.Preferences;

public class CommonTinFileSelectionOptions extends CommonTinSelectionOptions {

    public CommonTinFileSelectionOptions(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE repositorySelectionType) {
        super(repositorySelectionType);
    }

    @Override
    protected List<Object> getDataObjectsFromCache(Preferences rootNode) throws Exception {
        // The TreeMap on the parsed integer key gives back the saved order; non-numeric keys and
        // blank or whitespace-only values are skipped.
        TreeMap<Integer, String> orderedMap = new TreeMap<>();

        String[] children = rootNode.keys();
        for (String child : children) {
            try {
                String s = rootNode.get(child, null);
                if (s == null || s.trim().length() <= 0) {
                    continue;
                }
                orderedMap.put(Integer.parseInt(child), rootNode.get(child, null));
            } catch (Exception ex) {
                continue;
            }
        }
        List<Object> dataObjects = new ArrayList<>();
        for (String s : orderedMap.values()) {
            // The FILE prefix is stripped when present; values without it are kept whole.
            if (s.startsWith(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE.toString() + "::")) {
                dataObjects.add(s.substring(6));
            } else {
                dataObjects.add(s);
            }
        }
        return dataObjects;
    }

    @Override
    protected void saveDataObjectsToCache(Preferences rootNode, List<Object> dataObjects, boolean removeUnusedChildNodes) throws Exception {
        // Clearing all keys first keeps stale higher-numbered entries from a longer earlier list
        // from surviving the save.
        if (removeUnusedChildNodes) {
            String[] children = rootNode.keys();
            for (String child : children) {
                rootNode.remove(child);
            }
        }
        rootNode.flush();

        // Only non-blank String entries are written, at consecutive keys from 0; other objects and
        // blank names take no key.
        int cnt = 0;
        for (Object obj : dataObjects) {
            String s = null;

            if (obj instanceof String) {
                String file = (String) obj;
                if (file != null && file.trim().length() > 0) {
                    s = TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE.toString() + "::" + file;
                    rootNode.put(Integer.toString(cnt), s);
                    cnt++;
                }
            }
        }
        rootNode.flush();
    }

    @Override
    protected boolean setResultantDataObjects(Object[] dataObjects, boolean forceUpdate) {
        return this.setResultantDataObjects(dataObjects, forceUpdate, String.class);
    }
}
