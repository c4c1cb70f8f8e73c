/*
 * Adds to the common workspace settings what a single map panel needs: window position, size,
 * z-order and iconified state, a lat/lon extent, hyetograph surface tool settings, a
 * quick-navigation time step and a toolbar lock. cloneMapPanel copies the panel under a new name
 * for a given work session and takes a list for parse errors.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.List;

import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.ErrorMessage;

public interface IMapPanelSettings extends ICommonWorkspaceSettings {

    public final static String MAPPANELINACTIVEFLAGCHANGED =
            "mappanelinactiveflagchanged";
    public final static String MAPPANELVISIBILITYFLAGCHANGED =
            "mappanelvisibilityflagchanged";
    public final static String MAPPANELLOCATIONCHANGED =
            "mappanellocationchanged";

    /**
     * Both throws Exception and takes a parseErrors list, so a caller may need to handle a thrown
     * failure and also check the list afterwards.
     */
    public IMapPanelSettings cloneMapPanel(IWorkSession worksession,
            String name,
            List<ErrorMessage> parseErrors) throws Exception;

    public int getX();

    public void setX(int x);

    public int getY();

    public void setY(int y);

    public int getWidth();

    public void setWidth(int width);

    public int getHeight();

    public void setHeight(int height);

    public boolean isIconified();

    public void setIconified(boolean iconified);

    public int getZOrder();

    /**
     * Spelled setZorder while the getter is getZOrder, so JavaBean introspection, which matches
     * names case-sensitively, does not treat them as one property.
     */
    public void setZorder(int zorder);

    // Coordinates in their latlon form
    public void setLLCoordinates(MinMaxBoxLL minMaxBoxLL);

    public MinMaxBoxLL getLLCoordinates();

    HyetographSurfaceToolSettings getHyetographSurfaceToolSettings();

    void setHyetographSurfaceToolSettings(HyetographSurfaceToolSettings hyetographSurfaceToolSettings);

    /**
     * The step is a long count of milliseconds.
     */
    long getQuickNaveToolbarIncrementInMs();

    void setQuickNaveToolbarIncrementInMs(long quickNaveToolbarIncrementInMs);

    boolean isToolbarLocked();

    public void setToolbarLocked(boolean toolbarLocked);
}
