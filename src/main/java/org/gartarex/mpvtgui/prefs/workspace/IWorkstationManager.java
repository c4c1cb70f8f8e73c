/*
 * The top level of the workspace tree: it extends the common settings with the list of work
 * sessions and application-wide choices. These cover the inheritance-question prompts, focus and
 * TIN-data events, zoom overview, mouse mode and tracking, annotation layer, unit system,
 * printing, image saving and Gage2Tin options. Nested enums fix the allowed values for several of
 * these choices.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;

import org.gartarex.mpvtutil.util.UnitConversion;

public interface IWorkstationManager extends ICommonWorkspaceSettings {

    /**
     * The four ASK constants are path-style strings under a warnings prefix, unlike the flat event
     * names that follow; each pairs by name with one isOkToAsk/setOkToAsk method pair below.
     */
    public final static String ASKMAPFILESINHERITANCEQUESTION =
            "warnings/askmapfilesinheritancequestion";
    public final static String ASKTINFILESINHERITANCEQUESTION =
            "warnings/asktimfilesinheritancequestion";
    public final static String ASKBASINMAPFILESINHERITANCEQUESTION =
            "warnings/askbasinmapfilesinheritancequestion";
    public final static String ASKGENERALSETTINGSINHERITANCEQUESTION =
            "warnings/askgeneralsettingsinheritancequestion";
    public final static String WORKSESSIONADDED = "worksessionsadded";
    public final static String WORKSESSIONREMOVED = "worksessionremoved";
    public final static String WORKSESSIONGAINEDFOCUS =
            "worksessiongainedfocus";
    public final static String WORKSESSIONLOSTFOCUS = "worksessionlostfocus";
    public final static String MAPPANELGAINEDFOCUS = "mappanelgainedfocus";
    public final static String MAPPANELLOSTFOCUS = "mappanellostfocus";
    public final static String MAPPANELTINDATACHANGED =
            "mappaneltindatachanged";
    public final static String ZOOMOVERVIEWCHANGED = "zoomoverviewchanged";
    public final static String MOUSEMODECHANGED = "mousemodechanged";
    public final static String MOUSETRACKINGCHOICESCHANGED = "mousetrackingchoiceschanged";
    public final static String MOUSETRACKINGCHANGED = "mousetrackingchanged";
    public final static String MIMICMOUSECURSORCHANGED = "mimicmousecursorchanged";

    public List<IWorkSession> getWorkSessions();

    public boolean addWorkSession(IWorkSession workSession);

    public boolean removeWorkSession(IWorkSession workSession);

    public boolean isOkToAskTinFilesInheritanceQuestion();

    public void setOkToAskTinFilesInheritanceQuestion(boolean askQuestion);

    public boolean isOkToAskMapFilesInheritanceQuestion();

    public void setOkToAskMapFilesInheritanceQuestion(boolean askQuestion);

    public boolean isOkToAskBasinMapFilesInheritanceQuestion();

    public void setOkToAskBasinMapFilesInheritanceQuestion(boolean askQuestion);

    public boolean isOkToAskGeneralSettingsInheritanceQuestion();

    public void setOkToAskGeneralSettingsInheritanceQuestion(boolean askQuestion);

    /**
     * Each focus method takes the affected session or panel together with a JComponent tree, and
     * the four methods correspond to the four focus-event constants above.
     */
    public void fireWorkSessionGainedFocus(IWorkSession workSession,
            JComponent tree);

    public void fireWorkSessionLostFocus(IWorkSession workSession,
            JComponent tree);

    public void fireMapPanelGainedFocus(IMapPanelSettings mapPanel,
            JComponent tree);

    public void fireMapPanelLostFocus(IMapPanelSettings mapPanel,
            JComponent tree);

    /**
     * The source is a plain Object, so any kind of object can be reported as the origin of the
     * change.
     */
    public void fireMapPanelTinDataChanged(Object sourceObject);

    enum ZoomOverviewChoice {

        EncompassMaps,
        EncompassTin,
        EncompassBoth
    }

    public ZoomOverviewChoice getZoomOverviewChoice();

    public void setZoomOverviewChoice(ZoomOverviewChoice zoomOverviewChoice);

    /**
     * Unknown is declared first, so its ordinal is 0 and it comes first in values(), EnumSet
     * iteration and any ordinal-based comparison.
     */
    enum MouseModeChoice {
        /* The mouse mode to use is not known at this time */
        Unknown,
        ZoomIn,
        ZoomOut,
        Pan,
        DefinePolygon,
        Rotate,
        Translate,
        Scale
    }

    public MouseModeChoice getMouseMode();

    public void setMouseMode(MouseModeChoice mouseMode);

    enum AnnotationLayerChoice {
        None,
        Absolute,
        Relative
    }

    public AnnotationLayerChoice getAnnotationLayerChoice();

    public void setAnnotationLayerChoice(AnnotationLayerChoice annotationLayerChoice);

    /**
     * The value type is the UNITFAMILY enum nested in UnitConversion; the UNITSYSTEMCHANGED name
     * and fireUnitSystemChangedEvent are declared in the common interface.
     */
    public UnitConversion.UNITFAMILY getUnitSystem();

    public void setUnitSystem(UnitConversion.UNITFAMILY unitSystem);

    /**
     * The interface declares no getter or setter that takes this enum, only the on/off tracking
     * flag below, although MOUSETRACKINGCHOICESCHANGED names an event for the choices.
     */
    enum MouseTrackingChoice {
        LatLonCoords,
        ProjectionCoords,
        InterpolatedZ,
        ClosestPointLatLon,
        ClosestPointLabel,
        ClosestPointType,
        ClosestPointZ
    }

    public void setEnableMouseTracking(boolean enableMouseTracking);

    public boolean isEnableMouseTracking();

    public void setMimicMouseCursor(boolean mimicMouseCursor);

    public boolean isMimicMouseCursor();

    enum SwitchBlackAndWhite {

        yes, no, whenBackgroundIsBlack;

        /**
         * Builds the names in declaration order, giving {"yes", "no", "whenBackgroundIsBlack"},
         * and returns a new array on each call. Because the strings come from name(), passing any
         * of them to valueOf returns the matching constant.
         */
        public static String[] getNames() {
            SwitchBlackAndWhite[] values = values();
            String names[] = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                names[i] = values[i].name();
            }
            return names;
        }
    }

    SwitchBlackAndWhite getPrintingSwitchBlackAndWhite();

    void setPrintingSwitchBlackAndWhite(SwitchBlackAndWhite printingSwitchBlackAndWhite);

    boolean isPrintingAddTitle();

    void setPrintingAddTitle(boolean printingAddTitle);

    Font getPrintingTitleFont();

    void setPrintingTitleFont(Font printingTitleFont);

    Color getPrintingFontColor();

    void setPrintingFontColor(Color printingFontColor);

    boolean isPrintingIncludeLegend();

    void setPrintingIncludeLegend(boolean printingIncludeLegend);

    int getPrintingBorderWidth();

    void setPrintingBorderWidth(int printingBorderWidth);

    Color getPrintingBorderColor();

    void setPrintingBorderColor(Color printingBorderColor);

    boolean isImageSizeOptimized();

    void setImageSizeOptimized(boolean imageSizeOptimized);

    int getImageSaveWidth();

    void setImageSaveWidth(int imageSaveWidth);

    int getImageSaveHeight();

    void setImageSaveHeight(int imageSaveHeight);

    /**
     * A free String rather than an enum, so the type system does not limit which format names can
     * be stored.
     */
    String getImageSaveType();

    void setImageSaveType(String imageSaveType);

    String getImageSaveDirectory();

    void setImageSaveDirectory(String imageSaveDirectory);

    boolean isImageFilenameGeneratedFromTinName();

    void setImageFilenameGeneratedFromTinName(boolean imageFilenameGeneratedFromTinName);

    String getDefaultImageFilename();

    void setDefaultImageFilename(String defaultImageFilename);

    boolean isGenerateUniqueImageFilename();

    void setGenerateUniqueImageFilename(boolean generateUniqueImageFilename);

    /**
     * Has no setter here, unlike most options in this interface.
     */
    public Gage2TinOptions getGage2TinOptions();
}
