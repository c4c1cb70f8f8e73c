/*
 * A work session sits between the workstation manager and its map panels: it extends the common
 * settings, keeps a list of map panel settings that can be added and removed, can be cloned under
 * a new name, and carries radar calibration tool settings. Its constants name the inactive,
 * visibility, panel-added and panel-removed events.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.List;

import org.gartarex.mpvtutil.util.ErrorMessage;

public interface IWorkSession extends ICommonWorkspaceSettings {

    final public static String WORKSESSIONINACTIVEFLAGCHANGED =
            "worksessioninactiveflagchanged";
    final public static String WORKSESSIONVISIBILITYFLAGCHANGED =
            "worksessionvisibilityflagchanged";
    public final static String MAPPANELADDED = "mappaneladded";
    public final static String MAPPANELREMOVED = "mappanelremoved";

    public List<IMapPanelSettings> getMapPanels();

    public boolean addMapPanel(IMapPanelSettings mapPanel);

    public boolean removeMapPanel(IMapPanelSettings mapPanel);

    /**
     * Like cloneMapPanel, it both throws Exception and fills a caller-supplied parseErrors list,
     * so a caller may need to check both.
     */
    public IWorkSession cloneWorkSession(String name,
            List<ErrorMessage> parseErrors) throws Exception;

    public RadarCalibrationToolSettings getRadarCalibrationToolSettings();
    public void setRadarCalibrationToolSettings(RadarCalibrationToolSettings radarCalibrationToolSettings);
}
