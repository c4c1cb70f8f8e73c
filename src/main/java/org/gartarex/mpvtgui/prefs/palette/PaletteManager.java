/*
 * Keeps the named colour palettes stored under the "palette" child of a Preferences node, along
 * with the name of the preferred one. Palettes are decoded into an in-memory map when first asked
 * for, or all at once on refresh. Adds, clones, deletions and the preferred choice change only
 * memory until updatePrefs writes them. Deleted names wait in a pending list, so a refresh done
 * before updatePrefs still hides them. The name array, the map and the pending list must stay
 * consistent, and each mutator updates all three.
 */
package org.gartarex.mpvtgui.prefs.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.util.PrefsHelper;

public class PaletteManager implements IPaletteManager {

    protected Preferences _prefs;
    /**
     * The keys read at the last refresh, minus pending deletions, plus names added or cloned since
     * then; each mutator replaces the array rather than editing it.
     */
    protected String[] _paletteNames;
    //Deletions are tracked here and only applied to the preferences during updatePrefs
    protected List<String> _deletedPaletteNames = new ArrayList<>();

    private static String DEFAULTPALETTENAME = "default";
    private static String COLORPALETTEROOTNODE = "palette";
    private static String PREFERREDPALETTEKEY = "preferredpalette";
    private String _currentPreferredPalette;

    /**
     * Holds only palettes that were decoded, added or cloned, so updatePrefs can never write a
     * listed palette that was not loaded.
     */
    HashMap<String, IPaletteDefinition> _colorPalettes = new HashMap<>();

    public PaletteManager(Preferences prefs, boolean loadAllPalettes) {
        _prefs = prefs;
        refreshPalettesFromCache(loadAllPalettes);
    }

    @Override
    public IPaletteManager clone(boolean loadAllPalettes) {
        try {
            // Saves changed palettes first so the new manager, reading the same Preferences, sees
            // them; if saving or construction throws, null is returned.
            updatePrefs(false);
            return new PaletteManager(_prefs, loadAllPalettes);

        } catch (Exception exception) {

        }
        return null;
    }

    @Override
    public final void refreshPalettesFromCache(boolean loadAllPalettes) {
        try {
            // The map is cleared, but _deletedPaletteNames is kept, so deletions still pending
            // survive a refresh and stay hidden.
            _colorPalettes.clear();
            _currentPreferredPalette = _prefs.get(PREFERREDPALETTEKEY, DEFAULTPALETTENAME);

            //By default, at least create the preferred palette
            createDefaultPrefs(_prefs.node(COLORPALETTEROOTNODE), _currentPreferredPalette, "true, false, true, false,x,x,x,x,x,x,(0x00408000, 0x00ffffff, Solid, 1, solid, false),(0x00666700, 0x00ffffff, Solid, 1, solid, false),(0x008c4d00, 0x00ffffff, Solid, 1, solid, false),(0x00b23400, 0x00ffffff, Solid, 1, solid, false),(0x00db2424, 0x00ffffff, Solid, 1, solid, false),(0x00b74848, 0x00ffffff, Solid, 1, solid, false),(0x00926d6d, 0x00ffffff, Solid, 1, solid, false),(0x006e9191, 0x00ffffff, Solid, 1, solid, false),(0x0049b6b6, 0x00ffffff, Solid, 1, solid, false),(0x0025dada, 0x00ffffff, Solid, 1, solid, false),(0x0000ffff, 0x00ffffff, Solid, 1, solid, false),(0x0000aaff, 0x00ffffff, Solid, 1, solid, false),(0x000055ff, 0x00ffffff, Solid, 1, solid, false),(0x000000ff, 0x00ffffff, Solid, 1, solid, false)");

            // The keys are read after the preferred palette has been written if it was absent, so
            // a preferred name not pending deletion is always listed.
            Preferences paletteRootNode = _prefs.node(COLORPALETTEROOTNODE);
            _paletteNames = paletteRootNode.keys();
            
                int deletedEntryFoundCount = 0;
                // With loadAllPalettes false the loop body never runs and the deleted count stays
                // zero, so pending deletions are filtered out of the names only on a full load.
                for (int i = 0; loadAllPalettes && i < _paletteNames.length; i++) {
                    if (_deletedPaletteNames.contains(_paletteNames[i])) {
                        //Skip entries pending deletion
                        deletedEntryFoundCount++;
                        continue;
                    }
                    decodePalette(_paletteNames[i]);
                }

                // For example, keys {a, b, c} with b pending give a count of 1, so a two-slot
                // array ends up holding {a, c}.
                if (deletedEntryFoundCount > 0) {
                    String[] t = new String[_paletteNames.length - deletedEntryFoundCount];
                    int cur = 0;
                    for (int i = 0; i < _paletteNames.length; i++) {
                        if (!_deletedPaletteNames.contains(_paletteNames[i])) {
                            t[cur] = _paletteNames[i];
                            cur++;
                        }
                    }
                    _paletteNames = t;
                }
            

        } catch (Exception exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    @Override
    public String[] getPaletteNames() {
        return _paletteNames;
    }

    @Override
    public IPaletteDefinition getPreferredPalette() throws Exception {
        return getPalette(_currentPreferredPalette);
    }

    @Override
    public String setPreferredPalette(String paletteName) throws Exception {
        String oldPreferredPalette = null;
        // Only a listed name is accepted; a palette that exists in the preferences but is pending
        // deletion is rejected.
        for (int i = 0; i < _paletteNames.length; i++) {
            if (_paletteNames[i].equals(paletteName)) {
                oldPreferredPalette = _currentPreferredPalette;
                _currentPreferredPalette = paletteName;
                break;
            }
        }
        // The change is held in memory until updatePrefs stores it under the preferred-palette
        // key.
        if (oldPreferredPalette == null) {
            throw new Exception("Specified palette does not exist");
        }

        return oldPreferredPalette;
    }

    @Override
    public IPaletteDefinition getPalette(String paletteName) throws Exception {
        if (paletteName == null) {
            return null;
        }

        // On a cache miss the palette is decoded from the preferences, which also caches it; a
        // name stored nowhere yields null.
        if (!_colorPalettes.containsKey(paletteName) && decodePalette(paletteName) == null) {
            return null;
        }

        return _colorPalettes.get(paletteName);
    }

    
    @Override
    public void addPalette(IPaletteDefinition palette) throws Exception {
        // A name is rejected when a definition with it is already held in memory or listed; the new
        // palette is saved only by updatePrefs.
        if (isPaletteKnown(palette.getPaletteName())) {
            throw new Exception("Cannot create " + palette.getPaletteName() + ". The palette already exists.");
        }
        _colorPalettes.put(palette.getPaletteName(), palette);
        String[] t = new String[_paletteNames.length + 1];
        for (int i = 0; i < _paletteNames.length; i++) {
            t[i] = _paletteNames[i];
        }
        t[t.length - 1] = palette.getPaletteName();
        _paletteNames = t;
        // Dropping the name from the pending list lets a delete followed by a re-add be written
        // instead of removed.
        _deletedPaletteNames.remove(palette.getPaletteName());
    }

    
    @Override
    public void deletePalette(String paletteName) throws Exception {
        // Only palettes held in memory or listed are queued for removal from the preferences. The
        // name leaves the list either way, and an unknown name changes nothing.
        if (isPaletteKnown(paletteName)) {
            _colorPalettes.remove(paletteName);
            _deletedPaletteNames.add(paletteName);
        }
        ArrayList<String> temp = new ArrayList<>();
        for (String s : _paletteNames) {
            if (!s.equals(paletteName)) {
                temp.add(s);
            }
        }
        _paletteNames = temp.toArray(new String[]{});
        
        // The fallback name is set without checking that such a palette is listed.
        if (_currentPreferredPalette.equals(paletteName)) {
            _currentPreferredPalette = DEFAULTPALETTENAME;
        }
    }

    protected final IPaletteDefinition decodePalette(String paletteName) throws Exception {
        try {
            String s = _prefs.node(COLORPALETTEROOTNODE).get(paletteName, null);
            if (s == null) {
                return null;
            }

            // Every parenthesis is removed, so the grouped entries flatten into one
            // comma-separated field list for the definition.
            s = s.replaceAll("\\(|\\)", "");
            String[] sParts = PrefsHelper.PropertySplit(s, ",");
            IPaletteDefinition paletteDefinition = new PaletteDefinition(paletteName, sParts);
            _colorPalettes.put(paletteDefinition.getPaletteName(), paletteDefinition);
            return paletteDefinition;

        } catch (Exception ex) {
            // Any parse failure is rethrown with the palette name, keeping the cause.
            throw new Exception("Cannot parse " + paletteName + " palette from the preferences.", ex);
        }
    }

    @Override
    public IPaletteDefinition clonePalette(String cloneSourceName, String cloneTargetName) throws Exception {
        // Syncing first makes the preferences reflect the backing store before the clone is made.
        _prefs.sync();

        if (isPaletteKnown(cloneTargetName)) {
            throw new Exception("Cannot clone/copy " + cloneSourceName + " into " + cloneTargetName + ". The Target palette already exists.");
        }

        IPaletteDefinition cloneSource = getPalette(cloneSourceName);
        if (cloneSource == null) {
            throw new Exception("Cannot find source palette to clone.");
        }

        // The copy is made under the target name and is held only in memory until updatePrefs.
        IPaletteDefinition cloneTarget = cloneSource.clone(cloneTargetName);
        _colorPalettes.put(cloneTargetName, cloneTarget);

        String[] t = new String[_paletteNames.length + 1];
        for (int i = 0; i < _paletteNames.length; i++) {
            t[i] = _paletteNames[i];
        }
        t[t.length - 1] = cloneTargetName;
        _paletteNames = t;
        _deletedPaletteNames.remove(cloneTargetName);
        return cloneTarget;

    }

    @Override
    public void updatePrefs(boolean forceSave) throws Exception {
        // Removals run before writes, and a name re-added since its deletion has already left the
        // pending list, so a delete is never undone by the write order.
        _prefs.put(PREFERREDPALETTEKEY, _currentPreferredPalette);
        
        for (String paletteName : _deletedPaletteNames) {
            //failures while removing an entry are ignored
            try { _prefs.node(COLORPALETTEROOTNODE).remove(paletteName); } catch (Exception exception) { }
        }
        _deletedPaletteNames.clear();
        
        for (String paletteKey : _colorPalettes.keySet()) {
            IPaletteDefinition palette = _colorPalettes.get(paletteKey);

            // Without forceSave, only palettes flagged as changed are written; setChanged(false)
            // afterwards keeps the next call from writing them again.
            if (!palette.isChanged() && !forceSave) {
                continue;
            }
            
            _prefs.node(COLORPALETTEROOTNODE).put(palette.getPaletteName(), palette.toString());
            palette.setChanged(false);
        }
        // A single sync pushes the preferred key, the removals and the writes to the backing store
        // together.
        _prefs.sync();
    }
    private void createDefaultPrefs(Preferences root, String paletteName, String paletteDefinition) throws BackingStoreException {      
        // A value already stored is never overwritten, so user edits to a palette with this name
        // survive.
        if (root.get(paletteName, null) != null) {
            return;
        }
        root.put(paletteName, paletteDefinition);
        root.sync();
    }
    

    /**
     * True when the palette is held in memory or listed, so its name is taken.
     */
    private boolean isPaletteKnown(String name) {
        return _colorPalettes.containsKey(name) || Arrays.asList(_paletteNames).contains(name);
    }
}
