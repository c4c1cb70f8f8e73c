/*
 * Builds WorkstationManager objects over FilePreferences trees, each kept in a file of a temporary
 * folder. Persistence tests change sessions, map panels, scales or palettes, call saveSettings,
 * flush the tree, and then build a second manager over a fresh FilePreferences read from the same
 * file. The manager and its pending listeners live in static fields, which resetSingleton clears
 * by reflection before each manager is created and after each test. Other tests cover cloned
 * sessions, property editors that must leave inherited values inherited, CommonTinSaveOptions, and
 * FilePreferences itself.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.gartarex.mpvtgui.prefs.FilePreferences;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.LinearScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.PaletteDefinition;
import org.gartarex.mpvtnb.propertyeditors.AttributeSchemaNameEditor;
import org.gartarex.mpvtnb.propertyeditors.PaletteNameEditor;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Workstation settings, a session with a map panel, and the scales and palettes they name, are
 * written to Preferences and read back by a new WorkstationManager. The Preferences tree is kept
 * in a file of a temporary folder, so the user's own settings are never touched.
 */
public class WorkstationManagerPersistenceTest {

    /**
     * Each test gets its own directory for its properties file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetWorkstationManager() throws Exception {
        // Clearing after every test keeps a later test from finding this test's manager in the
        // static field.
        resetSingleton();
    }

    /**
     * The manager is a singleton; a test that reloads it starts from a clean slot.
     */
    private static void resetSingleton() throws Exception {
        // The reflected names must match the private static fields; renaming a field makes
        // getDeclaredField throw NoSuchFieldException.
        Field singleton = WorkstationManager.class.getDeclaredField("SingletonWorkstationManager");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Field pending = WorkstationManager.class.getDeclaredField("PendingListeners");
        pending.setAccessible(true);
        // The pending listener list is replaced with a fresh empty one, not set to null.
        pending.set(null, new ArrayList<PropertyChangeListener>());
    }

    @Test
    public void sessionMapPanelScaleAndPaletteSurviveReload() throws Exception {
        File prefsFile = new File(tmp.getRoot(), "prefs.properties");
        List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
        resetSingleton();

        // With a null parent and an empty name this is the root of a tree kept in prefsFile; the
        // file is written on flush.
        Preferences root = new FilePreferences(null, "", prefsFile);
        IWorkstationManager wm = WorkstationManager.createWorkstationManager(root.node("test/mpvt"), errors);

        LinearScaleDefinition scale = new LinearScaleDefinition("rain");
        // The scale runs from 0 to 5 in steps of 0.5; the reload checks the max and the interval.
        scale.setDefinedMin(0);
        scale.setDefinedMax(5);
        scale.setDefinedInterval(0.5);
        wm.getScaleManager().addScale(scale);
        // As the palette editor's New button adds one: the default levels, marked changed, since a
        // definition decoded from a string counts as saved and updatePrefs writes changed ones only.
        PaletteDefinition palette = new PaletteDefinition("blues", PaletteDefinition.DEFAULTPALETTEDEFINITION);
        palette.setChanged(true);
        wm.getPaletteManager().addPalette(palette);

        IWorkSession session = WorkspaceObjectsFactory.createWorkSession(wm, "storm", errors);
        wm.addWorkSession(session);
        IMapPanelSettings mapPanel = WorkspaceObjectsFactory.createMapPanel(session, "north", errors);
        session.addMapPanel(mapPanel);
        // The panel names the scale and the palette added above, so after reload both names
        // resolve through the managers.
        mapPanel.setScaleName("rain");
        mapPanel.setPaletteName("blues");
        ((MapPanelSettings) mapPanel).setWidth(640);

        // saveSettings writes into the Preferences nodes, and flush then writes the file that the
        // next line checks.
        wm.saveSettings();
        root.flush();
        assertTrue(prefsFile.isFile());

        // A second manager over a tree read fresh from the file.
        resetSingleton();
        // A new FilePreferences reads the file, so nothing is carried over from the first tree in
        // memory.
        IWorkstationManager reloaded = WorkstationManager.createWorkstationManager(
                new FilePreferences(null, "", prefsFile).node("test/mpvt"), errors);

        assertEquals(1, reloaded.getWorkSessions().size());
        IWorkSession session2 = reloaded.getWorkSessions().get(0);
        assertEquals("storm", session2.getName());
        assertEquals(1, session2.getMapPanels().size());
        IMapPanelSettings mapPanel2 = session2.getMapPanels().get(0);
        assertEquals("north", mapPanel2.getName());
        assertEquals(640, ((MapPanelSettings) mapPanel2).getWidth());
        assertEquals("rain", mapPanel2.getScaleName());
        assertEquals("blues", mapPanel2.getPaletteName());
        // The session names no scale of its own and inherits the workstation's.
        assertTrue(session2.isScaleNameInherited());

        LinearScaleDefinition scale2 = (LinearScaleDefinition) reloaded.getScaleManager().getScale(mapPanel2.getScaleName());
        // A defined max was set, so automatic computation of the max must stay off after reload.
        assertFalse(scale2.isAutoComputeMax());
        assertEquals(5.0, scale2.getDefinedMax(), 0.0);
        assertEquals(0.5, scale2.getDefinedInterval(), 0.0);
        IPaletteDefinition palette2 = reloaded.getPaletteManager().getPalette(mapPanel2.getPaletteName());
        // The level count of the default definition must come back from the file unchanged.
        assertEquals(14, palette2.getPaletteLevels().size());
    }

    @Test
    public void revertedPaletteIsStillInheritedAfterReload() throws Exception {
        File prefsFile = new File(tmp.getRoot(), "revert.properties");
        List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
        resetSingleton();
        Preferences root = new FilePreferences(null, "", prefsFile);
        IWorkstationManager wm = WorkstationManager.createWorkstationManager(root.node("test/mpvt"), errors);
        IWorkSession session = WorkspaceObjectsFactory.createWorkSession(wm, "storm", errors);
        wm.addWorkSession(session);
        session.setPaletteName("mypal");
        // The first save stores "mypal" as the session's own palette.
        wm.saveSettings();
        // "Revert to using Application Defaults Palette", then File > Exit.
        session.setPaletteName(null);
        // The second save must remove the stored name; otherwise the reload would find "mypal" and
        // the palette would no longer be inherited.
        wm.saveSettings();
        root.flush();

        resetSingleton();
        IWorkstationManager reloaded = WorkstationManager.createWorkstationManager(
                new FilePreferences(null, "", prefsFile).node("test/mpvt"), errors);
        assertTrue(reloaded.getWorkSessions().get(0).isPaletteNameInherited());
    }

    @Test
    public void copiedSessionIsTheParentOfItsMapPanels() throws Exception {
        List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
        resetSingleton();
        IWorkstationManager wm = WorkstationManager.createWorkstationManager(
                new FilePreferences(null, "", new File(tmp.getRoot(), "copy.properties")).node("test/mpvt"), errors);
        IWorkSession session = WorkspaceObjectsFactory.createWorkSession(wm, "S1", errors);
        wm.addWorkSession(session);
        // The session gets one map panel, so the clone has a panel to check.
        session.addMapPanel(WorkspaceObjectsFactory.createMapPanel(session, "M1", errors));

        IWorkSession copy = session.cloneWorkSession("S2", errors);
        copy.setPaletteName("reds");
        IMapPanelSettings copiedPanel = copy.getMapPanels().get(0);
        // The copied panel's parent must be the copy, not the original, which is why the palette
        // set on the copy reaches it.
        assertSame(copy, copiedPanel.getParent());
        assertEquals("reds", copiedPanel.getPaletteName());
    }

    @Test
    public void copiedSessionKeepsItsProjectionAdjustment() throws Exception {
        List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
        resetSingleton();
        IWorkstationManager wm = WorkstationManager.createWorkstationManager(
                new FilePreferences(null, "", new File(tmp.getRoot(), "projcopy.properties")).node("test/mpvt"), errors);
        IWorkSession session = WorkspaceObjectsFactory.createWorkSession(wm, "S1", errors);
        wm.addWorkSession(session);
        // The setting is set explicitly here, so it is no longer inherited.
        session.setProjectionCoordinatesAdjustedForData(true);

        IWorkSession copy = session.cloneWorkSession("S2", errors);
        // The clone keeps the explicit setting instead of falling back to inheritance.
        assertFalse(copy.isProjectionCoordinatesAdjustedForDataInherited());
        assertTrue(copy.isProjectionCoordinatesAdjustedForData());
    }

    @Test
    public void showingPaletteAndSchemaEditorsChangesNoSetting() throws Exception {
        List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
        resetSingleton();
        IWorkstationManager wm = WorkstationManager.createWorkstationManager(
                new FilePreferences(null, "", new File(tmp.getRoot(), "sheet.properties")).node("test/mpvt"), errors);
        IWorkSession session = WorkspaceObjectsFactory.createWorkSession(wm, "storm", errors);
        wm.addWorkSession(session);
        PaletteNameEditor palette = new PaletteNameEditor(session);
        AttributeSchemaNameEditor schema = new AttributeSchemaNameEditor(session);

        // The property sheet hands each editor the property's value when it shows the session, and
        // commits the unchanged text when the in-place dropdown loses the focus.
        palette.getPropertyEditor().setValue(palette.getValue());
        schema.getPropertyEditor().setValue(schema.getValue());
        palette.getPropertyEditor().setAsText(palette.getValue());
        schema.getPropertyEditor().setAsText(schema.getValue());
        assertTrue(session.isPaletteNameInherited());
        assertTrue(session.isAttributeSchemaNameInherited());

        // A palette chosen at the root reaches the session, also after the sheet shows it again.
        wm.getPaletteManager().addPalette(new PaletteDefinition("blues", PaletteDefinition.DEFAULTPALETTEDEFINITION));
        wm.setPaletteName("blues");
        palette.getPropertyEditor().setValue(palette.getValue());
        // The session picks up the root's palette and still counts it as inherited.
        assertEquals("blues", session.getPaletteName());
        assertTrue(session.isPaletteNameInherited());
    }

    @Test
    public void tinSaveOptionsKeepTheValidationFlagAndSaveAfterABadStoredValue() throws Exception {
        Preferences root = new FilePreferences(null, "", new File(tmp.getRoot(), "save.properties"));
        // No workstation manager is involved; the options read and write the "app" node directly.
        CommonTinSaveOptions options = new CommonTinSaveOptions(root.node("app"));
        options.setDisplayValidationEditor(true);
        // Options built from the app options and saved under "session" must carry the validation
        // flag to a plain read of that node.
        new CommonTinSaveOptions(root.node("session"), options).saveSettings();
        assertTrue(new CommonTinSaveOptions(root.node("session")).isDisplayValidationEditor());

        // an output format name no longer known drops the stored options; a later change is saved
        root.node("old/imagesaveoptions").put("hyetograph_textfileformattype", "gone");
        CommonTinSaveOptions old = new CommonTinSaveOptions(root.node("old"));
        old.setDisplayValidationEditor(true);
        old.saveSettings();
        // The flag set after loading the bad value must still be saved and read back.
        assertTrue(new CommonTinSaveOptions(root.node("old")).isDisplayValidationEditor());
    }

    @Test
    public void filePreferencesKeepEmptyNodesAndRemovals() throws Exception {
        File prefsFile = new File(tmp.getRoot(), "nodes.properties");
        Preferences root = new FilePreferences(null, "", prefsFile);
        // A node with no keys must still exist after the file is read back.
        root.node("a/empty");
        // The key holds '|', '/' and '=' characters, which must survive the round trip through the
        // file.
        root.node("a/b").put("key|with/odd=chars", "v1");
        root.node("a/gone").put("k", "v");
        // A removed node must not reappear after the reload.
        root.node("a/gone").removeNode();
        root.flush();

        Preferences back = new FilePreferences(null, "", prefsFile);
        assertTrue(back.nodeExists("a/empty"));
        assertFalse(back.nodeExists("a/gone"));
        assertEquals("v1", back.node("a/b").get("key|with/odd=chars", null));
    }
}
