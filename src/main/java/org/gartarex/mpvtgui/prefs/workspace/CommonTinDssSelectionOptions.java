/*
 * Stores a list of DSS selections, each a file name and a path, as numbered keys in a preferences
 * node, and reads them back in numeric key order. It supplies the storage hooks and the element
 * type for the inherited selection options.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.util.DssDataObject;

public class CommonTinDssSelectionOptions extends CommonTinSelectionOptions {

    public CommonTinDssSelectionOptions(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE repositorySelectionType) {
        super(repositorySelectionType);
    }

    @Override
    protected List<Object> getDataObjectsFromCache(Preferences rootNode) throws Exception {
        // A TreeMap on the parsed integer key restores the saved order, since keys() promises no
        // order and 10 would sort before 2 as text; non-numeric keys and empty values are skipped.
        TreeMap<Integer, String> orderedMap = new TreeMap<>();

        String[] children = rootNode.keys();
        for (String child : children) {
            try {
                String s = rootNode.get(child, null);
                if (s == null || s.length() <= 0) {
                    continue;
                }
                orderedMap.put(Integer.parseInt(child), rootNode.get(child, null));
            } catch (Exception ex) {
                continue;
            }
        }
        List<Object> dataObjects = new ArrayList<>();
        for (String s : orderedMap.values()) {
            if (s.startsWith(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.DSS.toString() + "::")) {
                // After the prefix the text is split on '|'; a value with any other number of
                // parts, such as a path that itself contains '|', is dropped.
                String[] sParts = s.substring(5).split("\\|");
                if (sParts.length == 2) {
                    dataObjects.add(new DssDataObject(sParts[0], sParts[1]));
                }
            }
        }
        return dataObjects;
    }

    @Override
    protected void saveDataObjectsToCache(Preferences rootNode, List<Object> dataObjects, boolean removeUnusedChildNodes) throws Exception {
        // Clearing every key first keeps leftover higher-numbered entries from an earlier, longer
        // list from being read back after a shorter one is saved.
        if (removeUnusedChildNodes) {
            String[] children = rootNode.keys();
            for (String child : children) {
                rootNode.remove(child);
            }
        }
        rootNode.flush();

        // Keys run 0,1,2 without gaps over the DssDataObject entries only; other objects are
        // skipped and use no key.
        int cnt = 0;
        for (Object obj : dataObjects) {
            String s = null;

            if (obj instanceof DssDataObject) {
                DssDataObject o = (DssDataObject) obj;
                s = TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.DSS.toString() + "::" + o.getDssFileName() + "|" + o.getDssPath();
                rootNode.put(Integer.toString(cnt), s);
                cnt++;
            }
        }
        rootNode.flush();
    }

    @Override
    protected boolean setResultantDataObjects(Object[] dataObjects, boolean forceUpdate) {
        return this.setResultantDataObjects(dataObjects, forceUpdate, DssDataObject.class);
    }
}
