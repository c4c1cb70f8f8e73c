/*
 * Holds the workstation-wide settings in a single instance stored in java.util.prefs and acts as
 * the parent of the open work sessions. Callers may choose the root path, the system or user hive,
 * and queue listeners before the instance exists; creation then builds the scale, palette,
 * attribute and pattern managers on child nodes and loads every stored value. Setters for
 * inheritable settings update this level and then pass the change down to each session that
 * inherits it, or to every session when the cascade flag is set. Saving writes this level's keys,
 * the four managers, the depth-area-duration options and then each session in turn.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.gartarex.mpvtgui.prefs.ReadOnlyPrefs;
import org.gartarex.mpvtgui.prefs.attribute.AttributeManager;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeManager;
import org.gartarex.mpvtgui.prefs.palette.IPaletteManager;
import org.gartarex.mpvtgui.prefs.palette.IScaleManager;
import org.gartarex.mpvtgui.prefs.palette.PaletteManager;
import org.gartarex.mpvtgui.prefs.palette.ScaleManager;
import org.gartarex.mpvtgui.prefs.pattern.IPatternManager;
import org.gartarex.mpvtgui.prefs.pattern.PatternManager;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Trivial;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * The superclass provides the preferences node (_node), the event handler (_propertyChangeHandler)
 * and the inheritable fields; this class adds the workstation-only settings, owns the list of work
 * sessions and listens to the settings objects it creates itself.
 */
public class WorkstationManager extends CommonSettings implements IWorkstationManager, PropertyChangeListener
{

    /**
     * The one instance, set once by createWorkstationManager and read without locking by
     * getWorkstationManager.
     */
    private static WorkstationManager SingletonWorkstationManager = null;
    /**
     * Listeners registered before the instance exists; creation drains them and sets this to null,
     * which is only reachable while the instance is still null.
     */
    private static List<PropertyChangeListener> PendingListeners = new ArrayList<PropertyChangeListener>();
    /**
     * Path under the chosen preferences root, used only when the no-argument factory builds the
     * instance.
     */
    private static String RootPreferencesPath = "hec/mpvt";
    private static boolean UseSystemHive = false;
    /**
     * Child node name under the parent node that holds all of this manager's keys and child nodes.
     */
    public static final String BASENODE = "workstationSettings_v1";
    public static final String SCALEMANAGERNODE = "scales";
    public static final String PALETTEMANAGERNODE = "palettes";
    public static final String PATTERNMANAGERNODE = "patterns";
    public static final String ATTRIBUTESCHEMAMANAGERNODE = "attributeSchemas";
    private static final String SESSIONINSTANCESNODE = "sessions";
    private static final String MOUSEMODENODE = "mousemodenode";
    private static final String ANNOTATIONLAYERNODE = "annotationlayer";
    private static final String ENABLEMOUSETRACKINGNODE = "enablemousetrackingnode";
    private static final String MOUSETRACKINGCHOICENODE = "mousetrackingchoicenode";
    private static final String ENABLEMIMICMOUSECURSORNODE = "enablemimicmousecursornode";
    private static final String UNITSYSTEMNODE = "unitsystemnode";
    private static final String PRINTINGNODE = "printingnode";
    private static final String PRINTINGSWITCHBWNODE = "switchbw";
    private static final String PRINTINGADDTITLENODE = "addtitle";
    private static final String PRINTINGFONTNAMENODE = "fontname";
    private static final String PRINTINGFONTSTYLENODE = "fontstyle";
    private static final String PRINTINGFONTSIZENODE = "fontsize";
    private static final String PRINTINGFONTCOLORNODE = "fontcolor";
    private static final String PRINTINGINCLUDELEGENDNODE = "includelegend";
    private static final String PRINTINGBORDERWIDTHNODE = "borderwidth";
    private static final String PRINTINGBORDERCOLORNODE = "bordercolor";
    private static final String OPTIMIZEIMAGESIZENODE = "optimizeimagesize";
    private static final String IMAGESAVEWIDTHNODE = "imagesavewidth";
    private static final String IMAGESAVEHEIGHTNODE = "imagesaveheight";
    private static final String IMAGESAVETYPENODE = "imagesavetype";
    private static final String IMAGESAVEDIRECTORYNODE = "imagesavedirectory";
    private static final String IMAGEFILENAMEGENERATEDFROMTINNAMENODE = "autogenerateimagename";
    private static final String DEFAULTIMAGEFILENAMENODE = "defaultimagefilename";
    private static final String GENERATEUNIQUEIMAGEFILENAMENODE = "generateuniqueimagefilename";
    private final IScaleManager _scaleManager;
    private final IPaletteManager _paletteManager;
    private final IAttributeManager _attributeManager;
    private final IPatternManager _patternManager;
    private final DepthAreaDurationOptions _depthAreaDurationOptions;
    private final Gage2TinOptions _gage2TinOptions;
    private final List<IWorkSession> _workSessions = new ArrayList<IWorkSession>();
    private UnitConversion.UNITFAMILY _unitFamily = UnitConversion.UNITFAMILY.english;
    private boolean _askTinFilesInheritanceQuestion;
    private boolean _askMapFilesInheritanceQuestion;
    private boolean _askBasinMapFilesInheritanceQuestion;
    private boolean _askGeneralSettingsInheritanceQuestion;
    private ZoomOverviewChoice _zoomOverview = IWorkstationManager.ZoomOverviewChoice.EncompassBoth;
    private MouseModeChoice _mouseMode = IWorkstationManager.MouseModeChoice.ZoomIn;
    private AnnotationLayerChoice _annotationLayerChoice = IWorkstationManager.AnnotationLayerChoice.None;
    private boolean _enableMouseTracking = false;
    private boolean _mimicMouseCursor = false;
    /**
     * Static and shared, so it can be set before the instance exists; it starts with every choice,
     * and a load replaces it only when a stored list parses completely.
     */
    private static Set<MouseTrackingChoice> MouseTrackingChoices = EnumSet.allOf(IWorkstationManager.MouseTrackingChoice.class);
    /**
     * Dirty flag for the temp-files location, unit system and warning-question keys; saveSettings
     * writes those keys only while it is true, while the other keys are written on every save.
     */
    private boolean _modified = false;
    private IWorkstationManager.SwitchBlackAndWhite _printingSwitchBlackAndWhite;
    private boolean _printingAddTitle;
    private Font _printingTitleFont;
    private Color _printingFontColor;
    private boolean _printingIncludeLegend;
    private int _printingBorderWidth;
    private Color _printingBorderColor;
    private boolean _optimizeImageSize;
    private int _imageSaveWidth;
    private int _imageSaveHeight;
    private String _imageSaveType;
    private String _imageSaveDirectory;
    private boolean _imageFilenameGeneratedFromTinName;
    private String _defaultImageFilename;
    private boolean _generateUniqueImageFilename;

    /**
     * The superclass is given the BASENODE child of the parent node, so _node is usable here; each
     * manager gets its own child of _node, and loadSettings runs last so the managers and the
     * session list exist before stored values are read.
     */
    private WorkstationManager(Preferences parentNode, List<ErrorMessage> errors)
    {
	super(null, parentNode.node(BASENODE), parentNode.absolutePath());
	_scaleManager = new ScaleManager(_node.node(SCALEMANAGERNODE), false, true);
	_paletteManager = new PaletteManager(_node.node(PALETTEMANAGERNODE), false);
	_attributeManager = new AttributeManager(_node.node(ATTRIBUTESCHEMAMANAGERNODE), false);
	_patternManager = new PatternManager(_node.node(PATTERNMANAGERNODE), false);
	_depthAreaDurationOptions = new DepthAreaDurationOptions(this);
	_gage2TinOptions = new Gage2TinOptions(this);
	loadSettings(errors);
    }

    /**
     * Synchronized on the class, like the static listener methods, so queued listeners cannot be
     * added or removed while they are being drained. With assertions off, a second call returns
     * the existing instance and ignores parentNode and errors. Errors found while loading are
     * appended to the caller's list rather than thrown.
     */
    public static synchronized IWorkstationManager createWorkstationManager(Preferences parentNode, List<ErrorMessage> errors)
    {
	assert SingletonWorkstationManager == null : "Singleton workstaion manager attempt to call create more than once...";
	if (SingletonWorkstationManager == null)
	{
	    SingletonWorkstationManager = new WorkstationManager(parentNode, errors);
	    for (PropertyChangeListener l : PendingListeners)
	    {
		SingletonWorkstationManager.addWeakListener(l);
	    }
	    PendingListeners = null;
	}
	return SingletonWorkstationManager;
    }

    /**
     * Same as the two-argument form, but load errors go to a throwaway list that the caller never
     * sees.
     */
    public static IWorkstationManager createWorkstationManager(Preferences parentNode)
    {
	return createWorkstationManager(parentNode, new ArrayList<ErrorMessage>());
    }

    /**
     * Picks the read-only or normal preferences root, then system or user hive, then the node at
     * RootPreferencesPath. With defaults (user hive, "hec/mpvt") the keys end up under the user
     * node "/hec/mpvt/workstationSettings_v1".
     */
    public static IWorkstationManager createWorkstationManager()
    {
	if (UseReadOnlyPreferences)
	{
	    return createWorkstationManager(UseSystemHive ? ReadOnlyPrefs.systemRoot().node(RootPreferencesPath) : ReadOnlyPrefs.userRoot().node(RootPreferencesPath));
	}
	return createWorkstationManager(UseSystemHive ? Preferences.systemRoot().node(RootPreferencesPath) : Preferences.userRoot().node(RootPreferencesPath));
    }

    /**
     * Returns null until one of the create methods has run; it does not create the instance.
     */
    public static IWorkstationManager getWorkstationManager()
    {
	return SingletonWorkstationManager;
    }

    public static String getRegPath()
    {
	return RootPreferencesPath;
    }

    /**
     * Only affects the no-argument factory and only before the instance is built; the assertion
     * flags a late call when assertions are on.
     */
    public static void setRegPath(String regPath)
    {
	assert SingletonWorkstationManager == null : "calling setRegPath() after creating the singleton workstation manager...won't be used...";
	RootPreferencesPath = regPath;
    }

    public static boolean isUseSystemHive()
    {
	return UseSystemHive;
    }

    /**
     * Like setRegPath, this only matters for a later call to the no-argument factory.
     */
    public static void setUseSystemHive(boolean useSystemHive)
    {
	assert SingletonWorkstationManager == null : "calling setUseSystemHive after creating the singleton workstation manager...won't be used...";
	UseSystemHive = useSystemHive;
    }

    @Override
    protected List<ErrorMessage> loadSettings(List<ErrorMessage> errors)
    {
	errors.addAll(super.loadSettings(errors));
	// These three reads have no try around them, so a stored name must match an enum constant
	// exactly or valueOf throws out of the load; the current field value serves as the default
	// when the key is absent.
	_zoomOverview = IWorkstationManager.ZoomOverviewChoice.valueOf(_node.get(ZOOMOVERVIEWNODE, _zoomOverview.toString()));
	_mouseMode = IWorkstationManager.MouseModeChoice.valueOf(_node.get(MOUSEMODENODE, _mouseMode.toString()));
	_annotationLayerChoice = IWorkstationManager.AnnotationLayerChoice.valueOf(_node.get(ANNOTATIONLAYERNODE, _annotationLayerChoice.toString()));
	_enableMouseTracking = _node.getBoolean(ENABLEMOUSETRACKINGNODE, _enableMouseTracking);
	_mimicMouseCursor = _node.getBoolean(ENABLEMIMICMOUSECURSORNODE, _mimicMouseCursor);
	// An unknown unit name is ignored and the field keeps its current value, english for a first
	// load.
	try
	{
	    _unitFamily = UnitConversion.UNITFAMILY.valueOf(_node.get(UNITSYSTEMNODE, _unitFamily.toString()));
	}
	catch (Exception e)
	{
	}
	// The list is stored as names joined by commas with a trailing comma. For "A,B," split drops
	// the trailing empty entry and yields A and B; an empty stored string yields one empty part,
	// valueOf fails and the catch keeps the current set.
	try
	{
	    String s = _node.get(MOUSETRACKINGCHOICENODE, null);
	    if (s != null)
	    {
		String[] sParts = s.split(",");
		List<MouseTrackingChoice> choices = new ArrayList<MouseTrackingChoice>();
		for (String sPart : sParts)
		{
		    choices.add(IWorkstationManager.MouseTrackingChoice.valueOf(sPart));
		}
		MouseTrackingChoices = EnumSet.copyOf(choices);
	    }
	}
	catch (Exception ex)
	{
	}
	// Each question defaults to true, meaning ask, when its key is missing; on a read failure all
	// four keys are removed so the next load falls back to true.
	try
	{
	    _askMapFilesInheritanceQuestion = _node.getBoolean("warnings/askmapfilesinheritancequestion", true);
	    _askTinFilesInheritanceQuestion = _node.getBoolean("warnings/asktimfilesinheritancequestion", true);
	    _askBasinMapFilesInheritanceQuestion = _node.getBoolean("warnings/askbasinmapfilesinheritancequestion", true);
	    _askGeneralSettingsInheritanceQuestion = _node.getBoolean("warnings/askgeneralsettingsinheritancequestion", true);
	}
	catch (Exception e)
	{
	    _node.remove("warnings/askmapfilesinheritancequestion");
	    _node.remove("warnings/asktimfilesinheritancequestion");
	    _node.remove("warnings/askbasinmapfilesinheritancequestion");
	    _node.remove("warnings/askgeneralsettingsinheritancequestion");
	    errors.add(new ErrorMessage(Level.SEVERE, "One time question load error.. Error was " + e.getMessage()));
	}
	// The printing and image-save values live in their own child node; any exception while reading
	// them removes every key in that group so the next load starts from the defaults below.
	Preferences printingNode = _node.node(PRINTINGNODE);
	try
	{
	    _printingSwitchBlackAndWhite = IWorkstationManager.SwitchBlackAndWhite.valueOf(printingNode.get(PRINTINGSWITCHBWNODE, IWorkstationManager.SwitchBlackAndWhite.whenBackgroundIsBlack.toString()));
	    _printingAddTitle = printingNode.getBoolean(PRINTINGADDTITLENODE, true);
	    String fontname = printingNode.get(PRINTINGFONTNAMENODE, null);
	    int fontstyle = printingNode.getInt(PRINTINGFONTSTYLENODE, 0);
	    int fontsize = printingNode.getInt(PRINTINGFONTSIZENODE, 10);
	    // A font is built only when a name was stored; otherwise _printingTitleFont keeps its
	    // current value, which is null on a first load, and saveSettings then skips the three font
	    // keys.
	    if (fontname != null)
	    {
		_printingTitleFont = new Font(fontname, fontstyle, fontsize);
	    }
	    // Color(int) takes the low 24 bits as RGB and makes the colour opaque, so the alpha in a
	    // stored getRGB value is dropped; black gives getRGB -16777216 and reads back as opaque
	    // black.
	    _printingFontColor = new Color(printingNode.getInt(PRINTINGFONTCOLORNODE, Color.black.getRGB()));
	    _printingIncludeLegend = printingNode.getBoolean(PRINTINGINCLUDELEGENDNODE, true);
	    _printingBorderColor = new Color(printingNode.getInt(PRINTINGBORDERCOLORNODE, Color.black.getRGB()));
	    _printingBorderWidth = printingNode.getInt(PRINTINGBORDERWIDTHNODE, 1);
	    _optimizeImageSize = printingNode.getBoolean(OPTIMIZEIMAGESIZENODE, true);
	    _imageSaveWidth = printingNode.getInt(IMAGESAVEWIDTHNODE, 100);
	    _imageSaveHeight = printingNode.getInt(IMAGESAVEHEIGHTNODE, 100);
	    // Defaults to the first suffix reported by the registered ImageIO writers, so the default
	    // depends on which writers the runtime offers.
	    _imageSaveType = printingNode.get(IMAGESAVETYPENODE, ImageIO.getWriterFileSuffixes()[0]);
	    // Defaults to whatever _zipFileUnzipLocation holds after the superclass load at the top of
	    // this method, which is why this read must come after it.
	    _imageSaveDirectory = printingNode.get(IMAGESAVEDIRECTORYNODE, _zipFileUnzipLocation);
	    _imageFilenameGeneratedFromTinName = printingNode.getBoolean(IMAGEFILENAMEGENERATEDFROMTINNAMENODE, true);
	    _defaultImageFilename = printingNode.get(DEFAULTIMAGEFILENAMENODE, "tinImage");
	    _generateUniqueImageFilename = printingNode.getBoolean(GENERATEUNIQUEIMAGEFILENAMENODE, false);
	}
	catch (Exception e)
	{
	    printingNode.remove(PRINTINGSWITCHBWNODE);
	    printingNode.remove(PRINTINGADDTITLENODE);
	    printingNode.remove(PRINTINGFONTNAMENODE);
	    printingNode.remove(PRINTINGFONTSTYLENODE);
	    printingNode.remove(PRINTINGFONTSIZENODE);
	    printingNode.remove(PRINTINGFONTCOLORNODE);
	    printingNode.remove(PRINTINGINCLUDELEGENDNODE);
	    printingNode.remove(PRINTINGBORDERCOLORNODE);
	    printingNode.remove(PRINTINGBORDERWIDTHNODE);
	    printingNode.remove(OPTIMIZEIMAGESIZENODE);
	    printingNode.remove(IMAGESAVEWIDTHNODE);
	    printingNode.remove(IMAGESAVEHEIGHTNODE);
	    printingNode.remove(IMAGESAVETYPENODE);
	    printingNode.remove(IMAGESAVEDIRECTORYNODE);
	    printingNode.remove(IMAGEFILENAMEGENERATEDFROMTINNAMENODE);
	    printingNode.remove(DEFAULTIMAGEFILENAMENODE);
	    printingNode.remove(GENERATEUNIQUEIMAGEFILENAMENODE);
	    errors.add(new ErrorMessage(Level.SEVERE, "Printing preferences load error.. Error was " + e.getMessage()));
	}
	// Inheritable values that the superclass load left null get a concrete default here, so
	// getters at this level have a value without a parent to ask.
	if (_bordersAndLayers == null)
	{
	    _bordersAndLayers = new ArrayList<IGeoData>();
	}
	if (_basinAverageBordersAndLayers == null)
	{
	    _basinAverageBordersAndLayers = new ArrayList<IGeoData>();
	}
	if (_mapWindowBackgroundColor == null)
	{
	    _mapWindowBackgroundColor = Color.WHITE;
	}
	if (_tinFileSelectionSettingsCache == null)
	{
	    // The cache and layer control are created with this manager as owner and also report their
	    // changes back to it through propertyChange.
	    _tinFileSelectionSettingsCache = new TinFileSelectionSettingsCache(this);
	    _tinFileSelectionSettingsCache.addWeakPropertyChangeListener(this);
	}
	if (_layerControl == null)
	{
	    _layerControl = new LayerControlSettings(this);
	    _layerControl.addWeakPropertyChangeListener(this);
	}
	if (_mapProjectionCoordinateConverter == null)
	{
	    _mapProjectionCoordinateConverter = new Trivial();
	}
	//always false for workstation session
	_projectionCoordinatesAdjustedForData = new Boolean(false);
	if (_commonTinSaveOptions == null)
	{
	    _commonTinSaveOptions = new CommonTinSaveOptions(_node);
	}
	// Each child node name under "sessions" is handed to the factory to rebuild one session; a
	// failing session is left out of the list and reported, and the loop goes on with the others.
	try
	{
	    String[] sessionInstances = _node.node(SESSIONINSTANCESNODE).childrenNames();
	    for (int i = 0; i < sessionInstances.length; i++)
	    {
		try
		{
		    IWorkSession ws = WorkspaceObjectsFactory.getWorkSession(this, sessionInstances[i], errors, false);
		    _workSessions.add(ws);
		}
		catch (Exception e)
		{
		    _node.node(SESSIONINSTANCESNODE).remove(sessionInstances[i]);
		    errors.add(new ErrorMessage(Level.SEVERE, "Session settings load error for session [" + sessionInstances[i] + "]. Settings deleted. Error was " + e.getMessage()));
		}
	    }
	}
	catch (Exception ex)
	{
	    _node.remove(SESSIONINSTANCESNODE);
	    errors.add(new ErrorMessage(Level.SEVERE, "Session settings load error for session. All Session settings deleted. Error was " + ex.getMessage()));
	}
	// Assigning fields while loading is not a user change, so the flag is cleared before
	// returning.
	_modified = false;
	return errors;
    }

    @Override
    public void saveSettings() throws Exception
    {
	super.saveSettings();
	if (_modified)
	{
	    // The temp-files location is stored only when it differs from java.io.tmpdir (case
	    // ignored); when it equals it or is null the key is removed, so a later load takes the
	    // default again.
	    if (_zipFileUnzipLocation != null && 
		    !(System.getProperty("java.io.tmpdir").equalsIgnoreCase(_zipFileUnzipLocation)))
	    {
		_node.put(TEMPFILESLOCATIONNODE, _zipFileUnzipLocation);
	    }
	    else
	    {
		_node.remove(TEMPFILESLOCATIONNODE);
	    }
	    _node.put(UNITSYSTEMNODE, _unitFamily.toString());

	    try
	    {
		_node.putBoolean("warnings/askmapfilesinheritancequestion", _askMapFilesInheritanceQuestion);
		_node.putBoolean("warnings/asktimfilesinheritancequestion", _askTinFilesInheritanceQuestion);
		_node.putBoolean("warnings/askbasinmapfilesinheritancequestion", _askBasinMapFilesInheritanceQuestion);
		_node.putBoolean("warnings/askgeneralsettingsinheritancequestion", _askGeneralSettingsInheritanceQuestion);
	    }
	    catch (Exception e)
	    {
	    }
	    _modified = false;
	}
	// This group is written on every save even when _modified is false. If any value in it is
	// null, toString, getRGB or Preferences.put throws and the catch removes every printing key,
	// so the next load falls back to the defaults.
	Preferences printingNode = _node.node(PRINTINGNODE);
	try
	{
	    printingNode.put(PRINTINGSWITCHBWNODE, _printingSwitchBlackAndWhite.toString());
	    printingNode.putBoolean(PRINTINGADDTITLENODE, _printingAddTitle);
	    if (_printingTitleFont != null)
	    {
		printingNode.put(PRINTINGFONTNAMENODE, _printingTitleFont.getFontName());
		printingNode.putInt(PRINTINGFONTSTYLENODE, _printingTitleFont.getStyle());
		printingNode.putInt(PRINTINGFONTSIZENODE, _printingTitleFont.getSize());
	    }
	    printingNode.putInt(PRINTINGFONTCOLORNODE, _printingFontColor.getRGB());
	    printingNode.putBoolean(PRINTINGINCLUDELEGENDNODE, _printingIncludeLegend);
	    printingNode.putInt(PRINTINGBORDERCOLORNODE, _printingBorderColor.getRGB());
	    printingNode.putInt(PRINTINGBORDERWIDTHNODE, _printingBorderWidth);
	    printingNode.putBoolean(OPTIMIZEIMAGESIZENODE, _optimizeImageSize);
	    printingNode.putInt(IMAGESAVEWIDTHNODE, _imageSaveWidth);
	    printingNode.putInt(IMAGESAVEHEIGHTNODE, _imageSaveHeight);
	    printingNode.put(IMAGESAVETYPENODE, _imageSaveType);
	    printingNode.put(IMAGESAVEDIRECTORYNODE, _imageSaveDirectory);
	    printingNode.putBoolean(IMAGEFILENAMEGENERATEDFROMTINNAMENODE, _imageFilenameGeneratedFromTinName);
	    printingNode.put(DEFAULTIMAGEFILENAMENODE, _defaultImageFilename);
	    printingNode.putBoolean(GENERATEUNIQUEIMAGEFILENAMENODE, _generateUniqueImageFilename);
	}
	catch (Exception e)
	{
	    printingNode.remove(PRINTINGSWITCHBWNODE);
	    printingNode.remove(PRINTINGADDTITLENODE);
	    printingNode.remove(PRINTINGFONTNAMENODE);
	    printingNode.remove(PRINTINGFONTSTYLENODE);
	    printingNode.remove(PRINTINGFONTSIZENODE);
	    printingNode.remove(PRINTINGFONTCOLORNODE);
	    printingNode.remove(PRINTINGINCLUDELEGENDNODE);
	    printingNode.remove(PRINTINGBORDERCOLORNODE);
	    printingNode.remove(PRINTINGBORDERWIDTHNODE);
	    printingNode.remove(OPTIMIZEIMAGESIZENODE);
	    printingNode.remove(IMAGESAVEWIDTHNODE);
	    printingNode.remove(IMAGESAVEHEIGHTNODE);
	    printingNode.remove(IMAGESAVETYPENODE);
	    printingNode.remove(IMAGESAVEDIRECTORYNODE);
	    printingNode.remove(IMAGEFILENAMEGENERATEDFROMTINNAMENODE);
	    printingNode.remove(DEFAULTIMAGEFILENAMENODE);
	    printingNode.remove(GENERATEUNIQUEIMAGEFILENAMENODE);
	}
	// Writes each choice followed by a comma, e.g. "A,B,", which loadSettings splits back into A
	// and B.
	StringBuilder sb = new StringBuilder();
	for (IWorkstationManager.MouseTrackingChoice m : MouseTrackingChoices)
	{
	    sb.append(m.toString()).append(",");
	}
	_node.put(MOUSETRACKINGCHOICENODE, sb.toString());
	_node.put(ZOOMOVERVIEWNODE, _zoomOverview.toString());
	_node.put(MOUSEMODENODE, _mouseMode.toString());
	_node.put(ANNOTATIONLAYERNODE, _annotationLayerChoice.toString());
	_node.putBoolean(ENABLEMOUSETRACKINGNODE, _enableMouseTracking);
	_node.putBoolean(ENABLEMIMICMOUSECURSORNODE, _mimicMouseCursor);
	// The managers are saved with false passed to updatePrefs, the same flag they were built with.
	_scaleManager.updatePrefs(false);
	_paletteManager.updatePrefs(false);
	_attributeManager.updatePrefs(false);
	_patternManager.updatePrefs(false);
	_depthAreaDurationOptions.saveSettings();
	// A session whose save throws is logged and its stored settings are deleted; the loop still
	// saves the remaining sessions.
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    try
	    {
		_workSessions.get(i).saveSettings();
	    }
	    catch (Exception e)
	    {
		Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, "Error saving settings for " + _workSessions.get(i).getName(), e);
		_workSessions.get(i).deleteSettings();
	    }
	}
    }

    @Override
    public List<IWorkSession> getWorkSessions()
    {
	return Collections.unmodifiableList(_workSessions);
    }

    @Override
    public boolean addWorkSession(IWorkSession workSession)
    {
	if (workSession == null)
	{
	    return false;
	}
	if (_workSessions.contains(workSession))
	{
	    return false;
	}
	_workSessions.add(workSession);
	_propertyChangeHandler.firePropertyChange("worksessionsadded", null, workSession);
	return true;
    }

    @Override
    public boolean removeWorkSession(IWorkSession workSession)
    {
	if (workSession == null)
	{
	    return false;
	}
	if (!_workSessions.contains(workSession))
	{
	    return false;
	}
	_workSessions.remove(workSession);
	workSession.deleteSettings();
	_propertyChangeHandler.firePropertyChange("worksessionremoved", workSession, null);
	return true;
    }

    @Override
    public void deleteSettings()
    {
	super.deleteSettings();
	try
	{
	    _node.removeNode();
	    _node.flush();
	}
	catch (BackingStoreException backingStoreException)
	{
	}
    }

    @Override
    public IScaleManager getScaleManager()
    {
	return _scaleManager;
    }

    @Override
    public IPaletteManager getPaletteManager()
    {
	return _paletteManager;
    }

    @Override
    public IPatternManager getPatternManager()
    {
	return _patternManager;
    }

    @Override
    public IAttributeManager getAttributeManager()
    {
	return _attributeManager;
    }

    @Override
    public DepthAreaDurationOptions getDepthAreaDurationOptions()
    {
	return _depthAreaDurationOptions;
    }

    @Override
    public Gage2TinOptions getGage2TinOptions()
    {
	return _gage2TinOptions;
    }

    @Override
    public void setMapProjectionCoordinateConverter(ICoordinateConversion mapProjectionCoordinateConverter, boolean cascadeChangeSettings)
    {
	if (mapProjectionCoordinateConverter == null)
	{
	    return;
	}
	super.setMapProjectionCoordinateConverter(mapProjectionCoordinateConverter, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isMapProjectionCoordinateConverterInherited())
	    {
		_workSessions.get(i).setMapProjectionCoordinateConverter(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setProjectionCoordinatesAdjustedForData(Boolean projectionCoordinatesAdjustedForData, boolean cascadeChangeSettings)
    {
	if (projectionCoordinatesAdjustedForData == null)
	{
	    return;
	}
	super.setProjectionCoordinatesAdjustedForData(projectionCoordinatesAdjustedForData, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isProjectionCoordinatesAdjustedForDataInherited())
	    {
		_workSessions.get(i).setProjectionCoordinatesAdjustedForData(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setMapWindowBackgroundColor(Color mapWindowBackgroundColor, boolean cascadeChangeSettings)
    {
	if (mapWindowBackgroundColor == null)
	{
	    return;
	}
	super.setMapWindowBackgroundColor(mapWindowBackgroundColor, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isMapWindowBackgroundColorInherited())
	    {
		_workSessions.get(i).setMapWindowBackgroundColor(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setZipFileUnzipLocation(String zipFileUnzipLocation, boolean cascadeChangeSettings)
    {
	if (zipFileUnzipLocation == null)
	{
	    return;
	}
	super.setZipFileUnzipLocation(zipFileUnzipLocation, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isZipFileUnzipLocationInherited())
	    {
		_workSessions.get(i).setZipFileUnzipLocation(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setMapFilesLocation(String mapFilesLocation, boolean cascadeChangeSettings)
    {
	if (mapFilesLocation == null)
	{
	    return;
	}
	super.setMapFilesLocation(mapFilesLocation, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isMapFilesLocationInherited())
	    {
		_workSessions.get(i).setMapFilesLocation(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setBasinAverageMapFilesLocation(String basinAverageMapFilesLocation, boolean cascadeChangeSettings)
    {
	if (basinAverageMapFilesLocation == null)
	{
	    return;
	}
	super.setBasinAverageMapFilesLocation(basinAverageMapFilesLocation, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isBasinAverageMapFilesLocationInherited())
	    {
		_workSessions.get(i).setBasinAverageMapFilesLocation(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setTinFileSelectionSettingsCache(TinFileSelectionSettingsCache tinFileSelectionSettingsCache, boolean cascadeChangeSettings)
    {
	if (tinFileSelectionSettingsCache == null)
	{
	    return;
	}
	super.setTinFileSelectionSettingsCache(tinFileSelectionSettingsCache, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isTinFileSelectionSettingsCacheInherited())
	    {
		_workSessions.get(i).setTinFileSelectionSettingsCache(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setLayerControl(LayerControlSettings layerControl, boolean cascadeChangeSettings)
    {
	if (layerControl == null)
	{
	    return;
	}
	super.setLayerControl(layerControl, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isLayerControlInherited())
	    {
		_workSessions.get(i).setLayerControl(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setCommonTinSaveOptions(CommonTinSaveOptions commonTinSaveOptions, boolean cascadeChangeSettings)
    {
	if (commonTinSaveOptions == null)
	{
	    return;
	}
	super.setCommonTinSaveOptions(commonTinSaveOptions, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isCommonTinSaveOptionsInherited())
	    {
		_workSessions.get(i).setCommonTinSaveOptions(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void setBordersAndLayers(List<IGeoData> bordersAndLayers, boolean cascadeChangeSettings)
    {
	if (bordersAndLayers == null)
	{
	    return;
	}
	super.setBordersAndLayers(bordersAndLayers, cascadeChangeSettings);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    if (cascadeChangeSettings || _workSessions.get(i).isBordersAndLayersInherited())
	    {
		_workSessions.get(i).setBordersAndLayers(null, cascadeChangeSettings);
	    }
	}
    }

    @Override
    public void fireZoomToMapEvent(IGeoData referenceFile)
    {
	if (referenceFile == null)
	{
	    return;
	}
	super.fireZoomToMapEvent(referenceFile);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    _workSessions.get(i).fireZoomToMapEvent(referenceFile);
	}
    }

    @Override
    public void fireZoomToMapEvent(MinMaxBoxLL minMaxBoxLL)
    {
	if (minMaxBoxLL == null)
	{
	    return;
	}
	super.fireZoomToMapEvent(minMaxBoxLL);
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    _workSessions.get(i).fireZoomToMapEvent(minMaxBoxLL);
	}
    }

    @Override
    public String getScaleName()
    {
	try
	{
	    return _scaleManager.getPreferredScale().getScaleName();
	}
	catch (Exception exception)
	{
	    return null;
	}
    }

    @Override
    public void setScaleName(String scaleName, boolean cascadeChangeSettings)
    {
	if (scaleName == null)
	{
	    return;
	}
	try
	{
	    if (!_scaleManager.getPreferredScale().getScaleName().equals(scaleName))
	    {
		String old = _scaleManager.getPreferredScale().getScaleName();
		_scaleManager.setPreferredScale(scaleName);
		_propertyChangeHandler.firePropertyChange("scalenamechanged", old, scaleName);
		_modified = true;
	    }
	    for (int i = 0; i < _workSessions.size(); i++)
	    {
		if (cascadeChangeSettings || _workSessions.get(i).isScaleNameInherited())
		{
		    _workSessions.get(i).setScaleName(null, cascadeChangeSettings);
		}
	    }
	}
	catch (Exception exception)
	{
	}
    }

    @Override
    public void fireScaleDefinitionChangedEvent()
    {
	super.fireScaleDefinitionChangedEvent();
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    _workSessions.get(i).fireScaleDefinitionChangedEvent();
	}
    }

    @Override
    public String getPaletteName()
    {
	try
	{
	    return _paletteManager.getPreferredPalette().getPaletteName();
	}
	catch (Exception exception)
	{
	    return null;
	}
    }

    @Override
    public void setPaletteName(String paletteName, boolean cascadeChangeSettings)
    {
	if (paletteName == null)
	{
	    return;
	}
	try
	{
	    if (!_paletteManager.getPreferredPalette().getPaletteName().equals(paletteName))
	    {
		String old = _paletteManager.getPreferredPalette().getPaletteName();
		_paletteManager.setPreferredPalette(paletteName);
		_propertyChangeHandler.firePropertyChange("palettenamechanged", old, paletteName);
		_modified = true;
	    }
	    for (int i = 0; i < _workSessions.size(); i++)
	    {
		if (cascadeChangeSettings || _workSessions.get(i).isPaletteNameInherited())
		{
		    _workSessions.get(i).setPaletteName(null, cascadeChangeSettings);
		}
	    }
	}
	catch (Exception exception)
	{
	}
    }

    @Override
    public void firePaletteDefinitionChangedEvent()
    {
	super.firePaletteDefinitionChangedEvent();
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    _workSessions.get(i).firePaletteDefinitionChangedEvent();
	}
    }

    @Override
    public String getAttributeSchemaName()
    {
	return _attributeManager.getPreferredSchemaName();
    }

    @Override
    public void setAttributeSchemaName(String attributeSchemaName, boolean cascadeChangeSettings)
    {
	if (attributeSchemaName == null)
	{
	    return;
	}
	try
	{
	    if (!_attributeManager.getPreferredSchemaName().equals(attributeSchemaName))
	    {
		String old = _attributeManager.getPreferredSchemaName();
		_attributeManager.setPreferredSchema(attributeSchemaName);
		_propertyChangeHandler.firePropertyChange("attributenamechanged", old, _attributeManager.getPreferredSchemaName());
		_modified = true;
	    }
	    for (int i = 0; i < _workSessions.size(); i++)
	    {
		if (cascadeChangeSettings || _workSessions.get(i).isAttributeSchemaNameInherited())
		{
		    _workSessions.get(i).setAttributeSchemaName(null, cascadeChangeSettings);
		}
	    }
	}
	catch (Exception exception)
	{
	}
    }

    @Override
    public void fireAttributeSchemaDefinitionChangedEvent()
    {
	super.fireAttributeSchemaDefinitionChangedEvent();
	for (int i = 0; i < _workSessions.size(); i++)
	{
	    _workSessions.get(i).fireAttributeSchemaDefinitionChangedEvent();
	}
    }

    @Override
    public boolean isScaleNameInherited()
    {
	return false;
    }

    @Override
    public boolean isPaletteNameInherited()
    {
	return false;
    }

    @Override
    public boolean isAttributeSchemaNameInherited()
    {
	return false;
    }

    @Override
    public boolean isOkToAskTinFilesInheritanceQuestion()
    {
	return _askTinFilesInheritanceQuestion;
    }

    @Override
    public void setOkToAskTinFilesInheritanceQuestion(boolean value)
    {
	_askTinFilesInheritanceQuestion = value;
	_modified = true;
    }

    @Override
    public boolean isOkToAskMapFilesInheritanceQuestion()
    {
	return _askMapFilesInheritanceQuestion;
    }

    @Override
    public void setOkToAskMapFilesInheritanceQuestion(boolean value)
    {
	_askMapFilesInheritanceQuestion = value;
	_modified = true;
    }

    @Override
    public boolean isOkToAskBasinMapFilesInheritanceQuestion()
    {
	return _askBasinMapFilesInheritanceQuestion;
    }

    @Override
    public void setOkToAskBasinMapFilesInheritanceQuestion(boolean value)
    {
	_askBasinMapFilesInheritanceQuestion = value;
	_modified = true;
    }

    @Override
    public boolean isOkToAskGeneralSettingsInheritanceQuestion()
    {
	return _askGeneralSettingsInheritanceQuestion;
    }

    @Override
    public void setOkToAskGeneralSettingsInheritanceQuestion(boolean value)
    {
	_askGeneralSettingsInheritanceQuestion = value;
	_modified = true;
    }

    @Override
    public void setActive(boolean active)
    {
    }

    @Override
    public void setHidden(boolean hidden)
    {
    }

    @Override
    public ZoomOverviewChoice getZoomOverviewChoice()
    {
	return _zoomOverview;
    }

    @Override
    public void setZoomOverviewChoice(ZoomOverviewChoice zoomOverview)
    {
	_zoomOverview = zoomOverview;
    }

    @Override
    public MouseModeChoice getMouseMode()
    {
	return _mouseMode;
    }

    @Override
    public void setMouseMode(MouseModeChoice mouseMode)
    {
	if (_mouseMode != mouseMode)
	{
	    MouseModeChoice old = _mouseMode;
	    _mouseMode = mouseMode;
	    _propertyChangeHandler.firePropertyChange("mousemodechanged", old, _mouseMode);
	}
    }

    @Override
    public AnnotationLayerChoice getAnnotationLayerChoice()
    {
	return _annotationLayerChoice;
    }

    @Override
    public void setAnnotationLayerChoice(AnnotationLayerChoice annotationLayerChoice)
    {
	if (_annotationLayerChoice != annotationLayerChoice)
	{
	    AnnotationLayerChoice old = _annotationLayerChoice;
	    _annotationLayerChoice = annotationLayerChoice;
	    _propertyChangeHandler.firePropertyChange("annotationlayerchanged", old, _annotationLayerChoice);
	}
    }

    @Override
    public void setEnableMouseTracking(boolean enableMousetracking)
    {
	if (_enableMouseTracking != enableMousetracking)
	{
	    _enableMouseTracking = enableMousetracking;
	    _propertyChangeHandler.firePropertyChange("mousetrackingchanged", !_enableMouseTracking, _enableMouseTracking);
	}
    }

    @Override
    public boolean isEnableMouseTracking()
    {
	return _enableMouseTracking;
    }

    @Override
    public void setMimicMouseCursor(boolean mimicMouseCursor)
    {
	if (_mimicMouseCursor != mimicMouseCursor)
	{
	    _mimicMouseCursor = mimicMouseCursor;
	    _propertyChangeHandler.firePropertyChange("mimicmousecursorchanged", !_mimicMouseCursor, _mimicMouseCursor);
	}
    }

    @Override
    public boolean isMimicMouseCursor()
    {
	return _mimicMouseCursor;
    }

    /**
     * Static so it works before the instance exists; the argument is copied into a new EnumSet,
     * and the event is fired only once the instance exists, with null as the old value and the
     * shared set as the new one.
     */
    public static void setMouseTrackingChoices(Set<MouseTrackingChoice> mouseTrackingChoices)
    {
	MouseTrackingChoices = EnumSet.copyOf(mouseTrackingChoices);
	if (SingletonWorkstationManager != null)
	{
	    SingletonWorkstationManager._propertyChangeHandler.firePropertyChange("mousetrackingchoiceschanged", null, MouseTrackingChoices);
	}
    }

    /**
     * Returns the shared set itself, so a caller that changes it also changes what the next save
     * writes.
     */
    public static Set<MouseTrackingChoice> getMouseTrackingChoices()
    {
	return MouseTrackingChoices;
    }

    @Override
    public UnitConversion.UNITFAMILY getUnitSystem()
    {
	return _unitFamily;
    }

    @Override
    public void setUnitSystem(UnitConversion.UNITFAMILY unitFamily)
    {
	if (!_unitFamily.equals(unitFamily))
	{
	    _unitFamily = unitFamily;
	    _modified = true;
	    super.fireUnitSystemChangedEvent();
	    for (int i = 0; i < _workSessions.size(); i++)
	    {
		_workSessions.get(i).fireUnitSystemChangedEvent();
	    }
	}
    }

    @Override
    public IWorkstationManager.SwitchBlackAndWhite getPrintingSwitchBlackAndWhite()
    {
	return _printingSwitchBlackAndWhite;
    }

    @Override
    public void setPrintingSwitchBlackAndWhite(IWorkstationManager.SwitchBlackAndWhite printingSwitchBlackAndWhite)
    {
	_printingSwitchBlackAndWhite = printingSwitchBlackAndWhite;
    }

    @Override
    public boolean isPrintingAddTitle()
    {
	return _printingAddTitle;
    }

    @Override
    public void setPrintingAddTitle(boolean printingAddtitle)
    {
	_printingAddTitle = printingAddtitle;
    }

    @Override
    public Font getPrintingTitleFont()
    {
	return _printingTitleFont;
    }

    @Override
    public void setPrintingTitleFont(Font printingTitleFont)
    {
	_printingTitleFont = printingTitleFont;
    }

    @Override
    public Color getPrintingFontColor()
    {
	return _printingFontColor;
    }

    @Override
    public void setPrintingFontColor(Color printingFontColor)
    {
	_printingFontColor = printingFontColor;
    }

    @Override
    public boolean isPrintingIncludeLegend()
    {
	return _printingIncludeLegend;
    }

    @Override
    public void setPrintingIncludeLegend(boolean printingIncludeLegend)
    {
	_printingIncludeLegend = printingIncludeLegend;
    }

    @Override
    public int getPrintingBorderWidth()
    {
	return _printingBorderWidth;
    }

    @Override
    public void setPrintingBorderWidth(int printingBorderWidth)
    {
	_printingBorderWidth = printingBorderWidth;
    }

    @Override
    public Color getPrintingBorderColor()
    {
	return _printingBorderColor;
    }

    @Override
    public void setPrintingBorderColor(Color printingBorderColor)
    {
	_printingBorderColor = printingBorderColor;
    }

    @Override
    public boolean isImageSizeOptimized()
    {
	return _optimizeImageSize;
    }

    @Override
    public void setImageSizeOptimized(boolean optimizeImageSize)
    {
	_optimizeImageSize = optimizeImageSize;
    }

    @Override
    public int getImageSaveWidth()
    {
	return _imageSaveWidth;
    }

    @Override
    public void setImageSaveWidth(int imageSaveWidth)
    {
	_imageSaveWidth = imageSaveWidth;
    }

    @Override
    public int getImageSaveHeight()
    {
	return _imageSaveHeight;
    }

    @Override
    public void setImageSaveHeight(int imageSaveHeight)
    {
	_imageSaveHeight = imageSaveHeight;
    }

    @Override
    public String getImageSaveType()
    {
	return _imageSaveType;
    }

    @Override
    public void setImageSaveType(String imageSaveType)
    {
	_imageSaveType = imageSaveType;
    }

    @Override
    public String getImageSaveDirectory()
    {
	return _imageSaveDirectory;
    }

    @Override
    public void setImageSaveDirectory(String imageSaveDirectory)
    {
	_imageSaveDirectory = imageSaveDirectory;
    }

    @Override
    public boolean isImageFilenameGeneratedFromTinName()
    {
	return _imageFilenameGeneratedFromTinName;
    }

    @Override
    public void setImageFilenameGeneratedFromTinName(boolean imageFilenameGeneratedFromTinName)
    {
	_imageFilenameGeneratedFromTinName = imageFilenameGeneratedFromTinName;
    }

    @Override
    public String getDefaultImageFilename()
    {
	return _defaultImageFilename;
    }

    @Override
    public void setDefaultImageFilename(String defaultImageFilename)
    {
	_defaultImageFilename = defaultImageFilename;
    }

    @Override
    public boolean isGenerateUniqueImageFilename()
    {
	return _generateUniqueImageFilename;
    }

    @Override
    public void setGenerateUniqueImageFilename(boolean generateUniqueImageFileName)
    {
	_generateUniqueImageFilename = generateUniqueImageFileName;
    }

    @Override
    public void fireWorkSessionGainedFocus(IWorkSession workSession, JComponent topComponent)
    {
	_propertyChangeHandler.firePropertyChange("worksessiongainedfocus", topComponent, workSession);
    }

    @Override
    public void fireWorkSessionLostFocus(IWorkSession workSession, JComponent topComponent)
    {
	_propertyChangeHandler.firePropertyChange("worksessionlostfocus", topComponent, workSession);
    }

    @Override
    public void fireMapPanelGainedFocus(IMapPanelSettings mapPanel, JComponent mapInternalFrame)
    {
	_propertyChangeHandler.firePropertyChange("mappanelgainedfocus", mapInternalFrame, mapPanel);
    }

    @Override
    public void fireMapPanelLostFocus(IMapPanelSettings mapPanel, JComponent mapInternalFrame)
    {
	_propertyChangeHandler.firePropertyChange("mappanellostfocus", mapInternalFrame, mapPanel);
    }

    @Override
    public void fireMapPanelTinDataChanged(Object mapPanel)
    {
	_propertyChangeHandler.firePropertyChange("mappaneltindatachanged", null, mapPanel);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
	super.propertyChange(evt);
    }

    @Override
    protected void finalize() throws Throwable
    {
	super.finalize();
    }

    /**
     * Before the instance exists the listener is queued in PendingListeners; creation later
     * registers it. Synchronized on the class, like createWorkstationManager, so a listener cannot
     * be queued after the queue is drained.
     */
    public static synchronized void AddWeakPropertyChangeListener(PropertyChangeListener newListener)
    {
	if (SingletonWorkstationManager != null)
	{
	    SingletonWorkstationManager.addWeakListener(newListener);
	}
	else
	{
	    PendingListeners.add(newListener);
	}
    }

    /**
     * Before creation the listener is taken out of the queue; afterwards it is removed from the
     * instance. PendingListeners is null only after creation, when this branch is not taken.
     */
    public static synchronized void RemoveWeakPropertyChangeListener(PropertyChangeListener newListener)
    {
	if (SingletonWorkstationManager != null)
	{
	    SingletonWorkstationManager.removeWeakListener(newListener);
	}
	else
	{
	    PendingListeners.remove(newListener);
	}
    }

    /**
     * Gives the static methods access to the superclass registration on the instance.
     */
    private void addWeakListener(PropertyChangeListener newListener)
    {
	super.addWeakPropertyChangeListener(newListener);
    }

    private void removeWeakListener(PropertyChangeListener newListener)
    {
	super.removeWeakPropertyChangeListener(newListener);
    }
}
