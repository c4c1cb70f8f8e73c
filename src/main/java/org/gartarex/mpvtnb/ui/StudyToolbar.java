/*
 * Provides a single horizontal Swing toolbar for rotating, translating and scaling the TIN in the
 * focused map window, and it also holds the toolbar components of every registered storm analysis
 * provider. Property events from the workstation manager drive it. Focus events attach the toolbar
 * to one map frame's image editor, and mouse-mode, annotation and TIN-data events call
 * setValuesFromImageEditor and setButtonstate to refresh the spinners, visibility, enablement and
 * tooltips. Spinner edits go through MyRotateXlateScaleChangeListener, which draws a transformed
 * preview, and the Apply button then commits scale, rotation and translation to the TIN. Two
 * flags, _okToEdit and _okToUpdateControls, stop programmatic spinner updates and the live preview
 * from triggering each other.
 */
package org.gartarex.mpvtnb.ui;

import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.gartarex.mpvtgui.imageeditors.ImageTranslationRotationScalingEditor;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.actions.RotateTinAction;
import org.gartarex.mpvtnb.actions.ScaleTinAction;
import org.gartarex.mpvtnb.actions.TranslateTinAction;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.util.ServicesContainer;
import org.openide.windows.WindowManager;

/**
 *
 * A class to display a toolbar for editing tins interactively and creating hyetographs 
 */
public class StudyToolbar extends JPanel implements PropertyChangeListener{

    /**
     * Tooltip strings; setButtonstate gives DisabledWhileAnnotationLayerActive to the three TIN
     * mode buttons while _disableToolbar is set.
     */
    private static final String EnabledHyetographSurfaceToolTooltip = "Select this to use hyetographs and current TIN to create new TIN sufaces.";
    private static final String DisabledHyetographSurfaceToolTooltip = "Disabled. No TIN defined for current map window.";
    private static final String DisabledWhileAnnotationLayerActive = "Disabled. Annotation editing mode is selected.";

    /**
     * Created lazily and set only inside the synchronized getInstance.
     */
    private static StudyToolbar _StudyToolbar = null;
    /**
     * initComponents binds these same action instances to the three mode toggle buttons, so the
     * buttons take their properties from them.
     */
    private final RotateTinAction _rotateTinAction = RotateTinAction.getInstance(); //cache these for state changes
    private final ScaleTinAction _scaleTinAction = ScaleTinAction.getInstance();
    private final TranslateTinAction _translateTinAction = TranslateTinAction.getInstance();
    
    /**
     * Map frame that has focus now, or null. While it is null, setButtonstate disables every TIN
     * control and the preview listener does nothing.
     */
    private MapInternalFrame _mapFrame = null; //map frame for whom we are listening
    /**
     * While false, MyRotateXlateScaleChangeListener ignores spinner changes. It is cleared during
     * construction and while setValuesFromImageEditor writes into the spinners, so those writes do
     * not start a preview edit.
     */
    private boolean _okToEdit = true;
	/**
	 * Cleared while the preview listener is drawing, so image editor events raised during that
	 * work do not make setValuesFromImageEditor overwrite the spinners the user is changing.
	 */
	private boolean _okToUpdateControls = true;
    private final MyInternalFrameListener _myInternalFrameListener = new MyInternalFrameListener();

    /**
     * Starts true, so the TIN controls stay disabled until adjustForAnnotationState first runs
     * once the UI is ready.
     */
    private boolean _disableToolbar = true; //set while an annotation layer is active
    /**
     * Saved when an annotation layer becomes active and restored when it is cleared, so the
     * toolbar comes back with the same expand, aggregate and mouse-mode state.
     */
    private boolean _oldExpand = false; //state variables for saving and restoring when annotation state goes on and off
    private boolean _oldTotalEdit = false;
    /**
     * Stays Unknown until an annotation layer is first activated, so clearing the annotation state
     * before then changes no mouse mode.
     */
    private IWorkstationManager.MouseModeChoice _oldEditMode = IWorkstationManager.MouseModeChoice.Unknown;

    /**
     * Providers found through ServicesContainer; setButtonstate gives each one the current map
     * panel, or null.
     */
    private List<IStormAnalysisProvider> _stormAnalysisProviders = new ArrayList<>();

    /**
     * Creates new form StudyToolbar
     */
    private StudyToolbar() {
        // The finally block sets _okToEdit back to true even if building the components throws.
        try{
            _okToEdit = false; //so we dont hyper-generate
            initComponents();
            // Runs after initComponents, so the provider components are inserted in front of the
            // TIN controls that are already added.
            addStormAnalysisProviders();
            
            // The caption text fields take the system control colours, so their background matches
            // the surrounding controls.
            jTextFieldRotate.setBackground(SystemColor.control);
            jTextFieldRotate.setForeground(SystemColor.controlText);
            jTextFieldTranslateX.setBackground(SystemColor.control);
            jTextFieldTranslateX.setForeground(SystemColor.controlText);
            jTextFieldTranslateY.setBackground(SystemColor.control);
            jTextFieldTranslateY.setForeground(SystemColor.controlText);
            jTextFieldScale.setBackground(SystemColor.control);
            jTextFieldScale.setForeground(SystemColor.controlText);

            // These custom models replace the ones set in initComponents. They must be installed
            // before the change listener is added, because the listener is registered on the model
            // and not on the spinner.
            jSpinnerRotate.setModel(new RotationSpinnerModel());
            jSpinnerScale.setModel(new ScalingSpinnerModel());
            // Both start deselected, so the edit controls and the aggregate text stay hidden the
            // first time setButtonstate runs.
            jToggleButtonExpand.setSelected(false);
            jToggleButtonShowTotalEditAccum.setSelected(false);

            // One listener serves all four spinners, because any change rebuilds the preview from
            // all four current values.
            ChangeListener cl = new MyRotateXlateScaleChangeListener();
            jSpinnerRotate.getModel().addChangeListener(cl);
            jSpinnerTranslateX.getModel().addChangeListener(cl);
            jSpinnerTranslateY.getModel().addChangeListener(cl);
            jSpinnerScale.getModel().addChangeListener(cl);
            
            // Registration with the workstation manager and the first state refresh wait until the
            // window system reports the UI ready; until then the toolbar gets no workstation
            // manager events.
            WindowManager.getDefault().invokeWhenUIReady(new Runnable(){
                @Override
                public void run(){
                    WorkstationManager.getWorkstationManager().addWeakPropertyChangeListener(StudyToolbar.this);
                    adjustForAnnotationState();
					setButtonstate();
                }
            });
        }finally{
            _okToEdit = true;
        }
    }//StudyToolbar()

    /**
     * Each provider component is inserted at index 0, followed by a 3-pixel strut at index 1, so
     * providers sit left of the TIN controls. With providers A then B, the order becomes B, strut,
     * A, strut, then the TIN buttons.
     */
    private void addStormAnalysisProviders() {
        for(IStormAnalysisProvider provider : ServicesContainer.getServiceObjects(IStormAnalysisProvider.class)){
            add(provider.getComponentForToolbar(), 0);
            add(Box.createHorizontalStrut(3), 1);
            _stormAnalysisProviders.add(provider);
        }
    }

    /**
     *
     * @return the singleton instance of the study toolbar
     */
    public static synchronized StudyToolbar getInstance() {
        // Synchronized so that concurrent first calls create only one toolbar.
        if (_StudyToolbar == null) {
            _StudyToolbar = new StudyToolbar();
        }
        return _StudyToolbar;
    }//getInstance

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Property names are matched exactly, and any other name is ignored.
        switch(evt.getPropertyName()){
        case "mousemodechanged":
            setButtonstate();
            break;

        // The annotation state must be adjusted before setButtonstate, so that enablement and
        // visibility use the new _disableToolbar value.
        case "annotationlayerchanged":
            adjustForAnnotationState();
            setButtonstate();
            break;

        case "mappanelgainedfocus":
            // The previously focused frame is detached first, so the toolbar listens to only one
            // image editor and one frame at a time.
            if(_mapFrame != null){
                _mapFrame.getMapPanel().getImageEditor().removePropertyChangeListener(this);
                _mapFrame.removeInternalFrameListener(_myInternalFrameListener);
                _mapFrame = null;
            }
            // The event must carry the newly focused MapInternalFrame as its old value, since the
            // next line dereferences it at once.
            _mapFrame = (MapInternalFrame)evt.getOldValue();
            _mapFrame.getMapPanel().getImageEditor().addPropertyChangeListener(this);
            _mapFrame.addInternalFrameListener(_myInternalFrameListener);
            // The new frame's editor state is loaded into the spinners before the button state is
            // refreshed.
            setValuesFromImageEditor();
            setButtonstate();
            break;

        case "mappanellostfocus":
            // After detaching, _mapFrame is null, so setValuesFromImageEditor changes nothing and
            // setButtonstate disables every TIN control and passes null to the providers.
            if(_mapFrame != null){
                _mapFrame.getMapPanel().getImageEditor().removePropertyChangeListener(this);
                _mapFrame.removeInternalFrameListener(_myInternalFrameListener);
                _mapFrame = null;
            }
            setValuesFromImageEditor();
            setButtonstate();
            break;

        // A change to the image transform and new TIN data both refresh the spinners and the
        // enabled state.
        case "imagetransformmodified":
        case "mappaneltindatachanged":
            setValuesFromImageEditor();
            setButtonstate();
            break;
        }
    }//propertychange

    //Annotation layer turned on or off. Disable or restore the tin edit controls accordingly.
    private void adjustForAnnotationState(){
        // Any annotation layer choice other than None disables the toolbar.
        if( WorkstationManager.getWorkstationManager().getAnnotationLayerChoice() != IWorkstationManager.AnnotationLayerChoice.None ){
            _disableToolbar = true;
             //Save expand/accumulate toggle button states for when annotation state goes off
            _oldExpand = jToggleButtonExpand.isSelected();
            _oldTotalEdit = jToggleButtonShowTotalEditAccum.isSelected();
            // The mouse mode is saved before it may be switched to Pan below, so a TIN edit mode
            // can be restored later.
            _oldEditMode = WorkstationManager.getWorkstationManager().getMouseMode();
            // Only the three TIN modes are replaced by Pan; any other mouse mode is left as it is.
            if(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Rotate ||
                WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Scale ||
                WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Translate){
                WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.Pan);
            }
        }
        else{
             _disableToolbar = false;
             //Return expand/accumulate toggle button settings to pre annotation state.
             jToggleButtonExpand.setSelected(_oldExpand);
             jToggleButtonShowTotalEditAccum.setSelected(_oldTotalEdit);

			//if we were in Rotate/Translate/Scale edit mode, switch back to it
             if(_oldEditMode == IWorkstationManager.MouseModeChoice.Rotate || _oldEditMode == IWorkstationManager.MouseModeChoice.Scale || _oldEditMode == IWorkstationManager.MouseModeChoice.Translate){
                 WorkstationManager.getWorkstationManager().setMouseMode(_oldEditMode);
             }
        }
    }//adjustForAnnotationState()

   private void setAggregateEditConstants(){
      // Does nothing unless a focused frame with a TIN grid exists, and then the previous text
      // stays in place.
      if(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null){
         // As the format arguments below use it, index 0 holds rotation in radians, index 1 scale,
         // and indexes 2 and 3 the X and Y translation.
         double d[] = _mapFrame.getMapPanel().getTinEditor().getTotalRotationScalingTranslationConstantsForDisplayOnly();
         // dl is the straight-line length of the translation; for X 3 and Y 4 it is 5.
         double dl = Math.sqrt(d[2]*d[2] + d[3]*d[3]);
         //try to only display 4 meaningful digits
         int decimals = Math.min(6, dl==0? 3: Math.max(0, 4 - (int)Math.log10(dl)));
         // Each doubled percent sign comes out of this first format as a single one, so with 1
         // decimal the result is a second format string such as Translate X: %.1f.
         String format = String.format("Rotate: %%.2f   Translate X: %%.%df  Y: %%.%df   Total: %%.%df %%s   Scale: %%.2f ", decimals, decimals, decimals);
         String s = String.format(format,
            d[0]*180/Math.PI, //display rotation in degrees
            d[2], d[3], dl,
            _mapFrame.getMapPanel().getCoordinateConverter().getUnitTranslation().name(),
            d[1]
         );
         jTextFieldAccumulatedEditValues.setText(s);
         jTextFieldAccumulatedEditValues.setToolTipText("Rotation is in degrees. Translation is in " + _mapFrame.getMapPanel().getCoordinateConverter().getUnitTranslation().name());
      }
   }//setAggregateEditConstants

   private void setValuesFromImageEditor(){
      try{
         // The spinner writes below fire the shared change listener. Clearing _okToEdit makes that
         // listener return at once, so loading values does not start a preview edit.
         _okToEdit = false;
         // Skipped while the preview listener runs, so the user's values in progress are not
         // replaced.
         if(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && _okToUpdateControls){
            // Only the rotation, translation and scaling editor supplies the values read here; any
            // other editor type leaves the spinners unchanged.
            if(_mapFrame.getMapPanel().getImageEditor() instanceof ImageTranslationRotationScalingEditor){
               setAggregateEditConstants();

               ImageTranslationRotationScalingEditor imageEditor = (ImageTranslationRotationScalingEditor)(_mapFrame.getMapPanel().getImageEditor());
               // The spinner shows the editor's rotation negated, and the preview listener negates
               // it back. An editor rotation of 30 shows as -30 and wraps to 330, and -45 shows as
               // 45.
               double d = -1*imageEditor.getRotationInDegrees();
               while(d < 0) {d += 360;} //positive always
               while(d > 360) {d -= 360;} //  0 <= d <= 360
               jSpinnerRotate.setValue(d);
               // Translation is read in map units through the panel's map scale, so it matches the
               // units named in the tooltips set below.
               Point2D translation = imageEditor.getTranslationInMapUnits(_mapFrame.getMapPanel().getMapScale(), true);
               jSpinnerTranslateX.setValue(translation.getX());
               jSpinnerTranslateY.setValue(translation.getY());
               // Only the X scaling factor is shown, so one spinner stands for the whole scale.
               jSpinnerScale.setValue(imageEditor.getScalingFactorX());
               jButtonApplyTransform.setEnabled(false);
               jSpinnerTranslateX.setToolTipText("translate units are " + _mapFrame.getMapPanel().getCoordinateConverter().getUnitTranslation().name());
               jSpinnerTranslateY.setToolTipText("translate units are " + _mapFrame.getMapPanel().getCoordinateConverter().getUnitTranslation().name());
            }//if edtor is rotatescale translate
         }//if ok update controls
		}//try to set fields
		finally{
         // Reset in finally, so an exception while reading the editor does not leave spinner edits
         // ignored.
         _okToEdit = true;
      }
   }//setValuesFromImageEditor

    private void setButtonstate(){
        // Selection follows the workstation mouse mode, so at most one of the three buttons is
        // selected.
        jToggleButtonRotateTinMode.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Rotate);
        jToggleButtonScaleTinMode.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Scale);
        jToggleButtonTranslateTinMode.setSelected(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Translate);
        // A mode button is usable only when a focused frame has a TIN grid and no annotation layer
        // is active; the same test gates the spinners and the Apply button below.
        jToggleButtonRotateTinMode.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jToggleButtonScaleTinMode.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jToggleButtonTranslateTinMode.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        // Sets the lowered bevel on the button that matches the mouse mode.
        toggleButtons();

        // The arrow icon and tooltip tell whether the next click hides or shows the edit controls,
        // and while the toolbar is disabled the collapsed form is always shown.
        if(jToggleButtonExpand.isSelected() && !_disableToolbar){
            jToggleButtonExpand.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/leftArrow.png")));
            jToggleButtonExpand.setToolTipText("Hide Rotation/Translation/Scale controls");
        }
        else{
            jToggleButtonExpand.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/rightArrow.png")));
            jToggleButtonExpand.setToolTipText("Show Rotation/Translation/Scale controls");
        }
        // Captions, spinners and the Apply button are shown only when the toolbar is expanded and
        // not disabled.
        jToggleButtonShowTotalEditAccum.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jTextFieldRotate.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jSpinnerRotate.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jTextFieldTranslateX.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jSpinnerTranslateX.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jTextFieldTranslateY.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jSpinnerTranslateY.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jTextFieldScale.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jSpinnerScale.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        jButtonApplyTransform.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);

        // Visibility and enablement are set separately, so expanded controls still show, greyed
        // out, when the frame has no TIN grid.
        jTextFieldRotate.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jSpinnerRotate.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jTextFieldTranslateX.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jSpinnerTranslateX.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jTextFieldTranslateY.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jSpinnerTranslateY.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jTextFieldScale.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jSpinnerScale.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);
        jButtonApplyTransform.setEnabled(_mapFrame != null && _mapFrame.getMapPanel().getTinGrid() != null && !_disableToolbar);

        // Each refresh tells every provider the current map panel, or null when no frame has
        // focus.
        for(IStormAnalysisProvider sap : _stormAnalysisProviders){
            sap.setMapPanelReference(_mapFrame == null ? null : _mapFrame.getMapPanel());
        }

        // The aggregate toggle's icon follows its own selection, while its visibility follows the
        // expand toggle.
        if(jToggleButtonShowTotalEditAccum.isSelected() && !_disableToolbar){
            jToggleButtonShowTotalEditAccum.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/sumClose.png")));
            jToggleButtonShowTotalEditAccum.setToolTipText("Hide aggregate information");
        }
        else{
            jToggleButtonShowTotalEditAccum.setIcon(new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/sumOpen.png")));
            jToggleButtonShowTotalEditAccum.setToolTipText("Show aggregate information");
        }
        jToggleButtonShowTotalEditAccum.setVisible(jToggleButtonExpand.isSelected() && !_disableToolbar);
        // The aggregate text needs both the expand toggle and the aggregate toggle selected.
        jTextFieldAccumulatedEditValues.setVisible(jToggleButtonExpand.isSelected() && jToggleButtonShowTotalEditAccum.isSelected() && !_disableToolbar);

        // While disabled, the mode buttons show why; otherwise each shows its action's short
        // description.
        if(_disableToolbar){
            jToggleButtonRotateTinMode.setToolTipText(DisabledWhileAnnotationLayerActive);
            jToggleButtonScaleTinMode.setToolTipText(DisabledWhileAnnotationLayerActive);
            jToggleButtonTranslateTinMode.setToolTipText(DisabledWhileAnnotationLayerActive);
        }
        else{
            jToggleButtonRotateTinMode.setToolTipText((String)RotateTinAction.getInstance().getValue("ShortDescription"));
            jToggleButtonScaleTinMode.setToolTipText((String)ScaleTinAction.getInstance().getValue("ShortDescription"));
            jToggleButtonTranslateTinMode.setToolTipText((String)TranslateTinAction.getInstance().getValue("ShortDescription"));
        }
        // Revalidate so the BoxLayout works out the widths again after components were shown or
        // hidden.
        revalidate();
    }//setButtonState()

    @Override
    public void setVisible(boolean vis){
        // Hiding the toolbar switches any rotate, scale or translate mouse mode to Pan, while
        // showing it changes no mode.
        super.setVisible(vis);
        if(!vis && (WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Rotate ||
                 WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Scale ||
				 WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Translate)
        ){ //if we are in rotate/scale/translate mouse mode, take us out of it
            WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.Pan);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The three TIN mode toggles share this group, so selecting one deselects the others.
        buttonGroupForZoom = new javax.swing.ButtonGroup();
        jToggleButtonRotateTinMode = new javax.swing.JToggleButton();
        jToggleButtonTranslateTinMode = new javax.swing.JToggleButton();
        jToggleButtonScaleTinMode = new javax.swing.JToggleButton();
        jToggleButtonExpand = new javax.swing.JToggleButton();
        jTextFieldRotate = new javax.swing.JTextField();
        jSpinnerRotate = new javax.swing.JSpinner();
        jTextFieldTranslateX = new javax.swing.JTextField();
        jSpinnerTranslateX = new javax.swing.JSpinner();
        jTextFieldTranslateY = new javax.swing.JTextField();
        jSpinnerTranslateY = new javax.swing.JSpinner();
        jTextFieldScale = new javax.swing.JTextField();
        jSpinnerScale = new javax.swing.JSpinner();
        jButtonApplyTransform = new javax.swing.JButton();
        jToggleButtonShowTotalEditAccum = new javax.swing.JToggleButton();
        jTextFieldAccumulatedEditValues = new javax.swing.JTextField();

        // LINE_AXIS places components left to right in the order they are added below, and
        // provider components are inserted in front of them later.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));

        // Binding the action makes a click run the rotate action, and the button takes its
        // properties from that action.
        jToggleButtonRotateTinMode.setAction(_rotateTinAction);
        buttonGroupForZoom.add(jToggleButtonRotateTinMode);
        jToggleButtonRotateTinMode.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jToggleButtonRotateTinMode.setContentAreaFilled(false);
        jToggleButtonRotateTinMode.setFocusPainted(false);
        jToggleButtonRotateTinMode.setHideActionText(true);
        jToggleButtonRotateTinMode.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jToggleButtonRotateTinMode.setName(""); // NOI18N
        // Each state change refreshes the bevel borders of all three mode buttons.
        jToggleButtonRotateTinMode.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jToggleButtonRotateTinModeStateChanged(evt);
            }
        });
        jToggleButtonRotateTinMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonRotateTinModeActionPerformed(evt);
            }
        });
        add(jToggleButtonRotateTinMode);

        jToggleButtonTranslateTinMode.setAction(_translateTinAction);
        buttonGroupForZoom.add(jToggleButtonTranslateTinMode);
        jToggleButtonTranslateTinMode.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jToggleButtonTranslateTinMode.setContentAreaFilled(false);
        jToggleButtonTranslateTinMode.setFocusPainted(false);
        jToggleButtonTranslateTinMode.setHideActionText(true);
        jToggleButtonTranslateTinMode.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jToggleButtonTranslateTinMode.setName(""); // NOI18N
        jToggleButtonTranslateTinMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonTranslateTinModeActionPerformed(evt);
            }
        });
        // Only the translate button watches its ancestor property, and its handler turns TIN modes
        // off when the button leaves its component hierarchy.
        jToggleButtonTranslateTinMode.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jToggleButtonTranslateTinModePropertyChange(evt);
            }
        });
        add(jToggleButtonTranslateTinMode);

        jToggleButtonScaleTinMode.setAction(_scaleTinAction);
        buttonGroupForZoom.add(jToggleButtonScaleTinMode);
        jToggleButtonScaleTinMode.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jToggleButtonScaleTinMode.setContentAreaFilled(false);
        jToggleButtonScaleTinMode.setFocusPainted(false);
        jToggleButtonScaleTinMode.setHideActionText(true);
        jToggleButtonScaleTinMode.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jToggleButtonScaleTinMode.setName(""); // NOI18N
        jToggleButtonScaleTinMode.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jToggleButtonScaleTinModeStateChanged(evt);
            }
        });
        jToggleButtonScaleTinMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonScaleTinModeActionPerformed(evt);
            }
        });
        add(jToggleButtonScaleTinMode);

        // No action is bound here; the listener only calls setButtonstate to show or hide the edit
        // controls.
        jToggleButtonExpand.setContentAreaFilled(false);
        jToggleButtonExpand.setFocusPainted(false);
        jToggleButtonExpand.setHideActionText(true);
        jToggleButtonExpand.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jToggleButtonExpand.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonExpandActionPerformed(evt);
            }
        });
        add(jToggleButtonExpand);

        // Non-editable text fields serve as the spinner captions.
        jTextFieldRotate.setEditable(false);
        jTextFieldRotate.setText("Rotate:");
        jTextFieldRotate.setBorder(null);
        jTextFieldRotate.setMargin(new java.awt.Insets(2, 10, 2, 10));
        add(jTextFieldRotate);

        // These are unbounded models with a step of 1. The constructor replaces the rotate and
        // scale models, while both translate spinners keep theirs.
        jSpinnerRotate.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), null, null, Double.valueOf(1.0d)));
        jSpinnerRotate.setToolTipText("rotation in degrees");
        jSpinnerRotate.setMinimumSize(new java.awt.Dimension(60, 18));
        jSpinnerRotate.setPreferredSize(new java.awt.Dimension(60, 18));
        add(jSpinnerRotate);

        jTextFieldTranslateX.setEditable(false);
        jTextFieldTranslateX.setText("Translate X:");
        jTextFieldTranslateX.setToolTipText("");
        jTextFieldTranslateX.setBorder(null);
        jTextFieldTranslateX.setMargin(new java.awt.Insets(2, 10, 2, 10));
        add(jTextFieldTranslateX);

        jSpinnerTranslateX.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), null, null, Double.valueOf(1.0d)));
        jSpinnerTranslateX.setMinimumSize(new java.awt.Dimension(60, 18));
        jSpinnerTranslateX.setPreferredSize(new java.awt.Dimension(60, 18));
        add(jSpinnerTranslateX);

        jTextFieldTranslateY.setEditable(false);
        jTextFieldTranslateY.setText(" Y:");
        jTextFieldTranslateY.setBorder(null);
        jTextFieldTranslateY.setMargin(new java.awt.Insets(2, 10, 2, 10));
        add(jTextFieldTranslateY);

        jSpinnerTranslateY.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), null, null, Double.valueOf(1.0d)));
        jSpinnerTranslateY.setMinimumSize(new java.awt.Dimension(60, 18));
        jSpinnerTranslateY.setPreferredSize(new java.awt.Dimension(60, 18));
        add(jSpinnerTranslateY);

        jTextFieldScale.setEditable(false);
        jTextFieldScale.setText(" Scale:");
        jTextFieldScale.setBorder(null);
        jTextFieldScale.setMargin(new java.awt.Insets(2, 10, 2, 10));
        add(jTextFieldScale);

        jSpinnerScale.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), null, null, Double.valueOf(1.0d)));
        jSpinnerScale.setMinimumSize(new java.awt.Dimension(60, 18));
        jSpinnerScale.setPreferredSize(new java.awt.Dimension(60, 18));
        add(jSpinnerScale);

        jButtonApplyTransform.setText("Apply transform");
        jButtonApplyTransform.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApplyTransformActionPerformed(evt);
            }
        });
        add(jButtonApplyTransform);

        jToggleButtonShowTotalEditAccum.setBorder(null);
        jToggleButtonShowTotalEditAccum.setContentAreaFilled(false);
        jToggleButtonShowTotalEditAccum.setFocusPainted(false);
        jToggleButtonShowTotalEditAccum.setHideActionText(true);
        jToggleButtonShowTotalEditAccum.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jToggleButtonShowTotalEditAccum.setMaximumSize(new java.awt.Dimension(24, 24));
        jToggleButtonShowTotalEditAccum.setPreferredSize(new java.awt.Dimension(16, 16));
        jToggleButtonShowTotalEditAccum.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonShowTotalEditAccumActionPerformed(evt);
            }
        });
        add(jToggleButtonShowTotalEditAccum);

        jTextFieldAccumulatedEditValues.setEditable(false);
        // Placeholder text that setAggregateEditConstants replaces once a TIN is present.
        jTextFieldAccumulatedEditValues.setText("Rotate:");
        jTextFieldAccumulatedEditValues.setAutoscrolls(false);
        jTextFieldAccumulatedEditValues.setMargin(new java.awt.Insets(2, 10, 2, 10));
        add(jTextFieldAccumulatedEditValues);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Keeps the bevel borders in step with any change of selection.
     */
    private void jToggleButtonRotateTinModeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jToggleButtonRotateTinModeStateChanged
        toggleButtons();
    }//GEN-LAST:event_jToggleButtonRotateTinModeStateChanged

    private void jToggleButtonRotateTinModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonRotateTinModeActionPerformed
        // A click that would leave the button deselected selects it again, so clicking the active
        // mode keeps it active.
        if(!jToggleButtonRotateTinMode.isSelected()){
            jToggleButtonRotateTinMode.setSelected(true);
        }
    }//GEN-LAST:event_jToggleButtonRotateTinModeActionPerformed

    private void jToggleButtonScaleTinModeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jToggleButtonScaleTinModeStateChanged
        toggleButtons();
    }//GEN-LAST:event_jToggleButtonScaleTinModeStateChanged

    private void jToggleButtonScaleTinModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonScaleTinModeActionPerformed
        if(!jToggleButtonScaleTinMode.isSelected()){
            jToggleButtonScaleTinMode.setSelected(true);
        }
    }//GEN-LAST:event_jToggleButtonScaleTinModeActionPerformed

    private void jToggleButtonTranslateTinModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonTranslateTinModeActionPerformed
        if(!jToggleButtonTranslateTinMode.isSelected()){
            jToggleButtonTranslateTinMode.setSelected(true);
        }
    }//GEN-LAST:event_jToggleButtonTranslateTinModeActionPerformed

    private void jToggleButtonTranslateTinModePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jToggleButtonTranslateTinModePropertyChange
        // An ancestor change from a parent to null means the button was removed from its
        // hierarchy; if a TIN mode is active at that moment, the mouse mode is reset to Pan.
        if(evt.getPropertyName().equalsIgnoreCase("ancestor") && evt.getOldValue() != null && evt.getNewValue() == null && //disposing frame
			WorkstationManager.getWorkstationManager()!=null && 
			(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Rotate ||
            WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Scale ||
			WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Translate)
        ){ //if we are in rotate/scale/translate mouse mode, take us out of it
            WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.Pan);
        }
    }//GEN-LAST:event_jToggleButtonTranslateTinModePropertyChange

    private void jButtonApplyTransformActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonApplyTransformActionPerformed
        // With no focused frame nothing is applied, but the button is still disabled and the state
        // is refreshed.
        if(_mapFrame != null){
            try{
               TinEditor tinEditor = _mapFrame.getMapPanel().getTinEditor();
               ImageTranslationRotationScalingEditor imageEditor = (ImageTranslationRotationScalingEditor)(_mapFrame.getMapPanel().getImageEditor());
               // Scale, rotation and translation are committed to the TIN in this order, and if
               // one step throws, the later steps are skipped.
               imageEditor.scaleActualTin(tinEditor, _mapFrame.getMapPanel().getMapScale(), _mapFrame.getMapPanel().getCoordinateConverter());
               imageEditor.rotateActualTin(tinEditor, _mapFrame.getMapPanel().getMapScale(), _mapFrame.getMapPanel().getCoordinateConverter());
               imageEditor.translateActualTin(tinEditor, _mapFrame.getMapPanel().getMapScale(), _mapFrame.getMapPanel().getCoordinateConverter());
            }
            catch(Exception e){
            }
            finally{
               // endEdit runs whether the steps succeed or not, pairing with the beginEdit call
               // made by the preview listener.
               _mapFrame.getMapPanel().getImageEditor().endEdit();
            }
        }
        jButtonApplyTransform.setEnabled(false);
        setButtonstate();
    }//GEN-LAST:event_jButtonApplyTransformActionPerformed

   private void jToggleButtonExpandActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonExpandActionPerformed
      setButtonstate();
   }//GEN-LAST:event_jToggleButtonExpandActionPerformed

   private void jToggleButtonShowTotalEditAccumActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonShowTotalEditAccumActionPerformed
      setButtonstate();
   }//GEN-LAST:event_jToggleButtonShowTotalEditAccumActionPerformed

	private void toggleButtons(){
		// Each border is built fresh: lowered for the button that matches the mouse mode and
		// raised for the others.
		Border b = new BevelBorder(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Rotate ? BevelBorder.LOWERED : BevelBorder.RAISED);
        jToggleButtonRotateTinMode.setBorder(b);
		b = new BevelBorder(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Scale ? BevelBorder.LOWERED : BevelBorder.RAISED);
        jToggleButtonScaleTinMode.setBorder(b);
		b = new BevelBorder(WorkstationManager.getWorkstationManager().getMouseMode() == IWorkstationManager.MouseModeChoice.Translate ? BevelBorder.LOWERED : BevelBorder.RAISED);
        jToggleButtonTranslateTinMode.setBorder(b);
	}//toggle buttons

    /**
     * Scale spinner model with a floor of 0.001 and a step that grows with the decade of the
     * value.
     */
    public class ScalingSpinnerModel extends SpinnerNumberModel{
        public ScalingSpinnerModel(){
            // Starts at a scale of 1.
            setValue(new Double(1.0));
        }

        @Override
        public final void setValue(Object obj){
            try{
               Double d = (Double)obj;
               // Values below 0.001, including zero and negatives, are raised to 0.001. A
               // non-Double value throws inside the try and is ignored, so the old value stays.
               if(d < 0.001){
                  d = 0.001;
               }
               super.setValue(d);
            }
            catch(Exception e){
            }
        }

        @Override
        public Object getNextValue(){
           // The step is 10 to the power of one less than the truncated log10 of the value raised
           // by 1 percent. From 1.0, log10(1.01) truncates to 0, giving step 0.1 and 1.1. From 10,
           // log10(10.1) gives 1, step 1 and 11. From 0.05, it gives -1, step 0.01 and 0.06.
           int c = (int)Math.log10((Double)(getValue())*1.01);
           c--;
           double d = 1.0;
           // The two loops build 10^c by repeated multiplication or division; only one of them
           // runs, depending on the sign of c.
           for(int i=0; i<c; i++){
              d *= 10; //step is 10^c
           }
           for(int i=0; i>c; --i){
              d /= 10;
           }
           Double v = (Double)getValue();
           v += d;
           return(v);
        }

        @Override
        public Object getPreviousValue(){
           // Lowering by 1 percent makes a value on a decade boundary use the lower decade's step.
           // From 10, log10(9.9) truncates to 0, giving step 0.1 and 9.9; from 1.0, log10(0.99)
           // truncates toward zero to 0, giving step 0.1 and 0.9.
           int c = (int)Math.log10((Double)(getValue())*0.99);
           c--;
           double d = 1.0;
           for(int i=0; i<c; i++){
              d *= 10; //step is 10^c
           }
           for(int i=0; i>c; --i){
              d /= 10;
           }
           Double v = (Double)getValue();
           // The result is not bounded here; setValue raises anything below 0.001 to 0.001.
           v -= d;
           return(v);
        }
    }//scaling model

    /**
     * Rotation spinner model in degrees that wraps values into the range 0 to 360.
     */
    public class RotationSpinnerModel extends SpinnerNumberModel{
        public RotationSpinnerModel(){
            setValue(new Double(0.0));
        }

        @Override
        public final void setValue(Object obj){
            try{
                Double d = (Double)obj;
                // -1 becomes 359 and 361 becomes 1. Exactly 360 is kept, because only values above
                // 360 are reduced.
                while(d < 0) {d += 360;} //positive always
                while(d > 360) {d -= 360;} //  0 <= d <= 360
                super.setValue(d);
            }
            catch(Exception e){}
        }

        @Override
        public Object getNextValue(){
            // Steps by one degree and relies on setValue to wrap: next from 360 gives 361, stored
            // as 1, and previous from 0 gives -1, stored as 359.
            double val = (Double)getValue();
            val += 1.0d;
            return(val);
        }

        @Override
        public Object getPreviousValue(){
            double val = (Double)getValue();
            val -= 1.0d;
            return(val);
        }
    }

	/**
	 * Builds a live preview of the TIN image from the four spinner values whenever any of them
	 * changes.
	 */
	private class MyRotateXlateScaleChangeListener implements ChangeListener{
		@Override
		public void stateChanged(ChangeEvent e){
			if(!_okToEdit) return; //so we dont hyper-generate

			if(_mapFrame != null){
				// The panel's image editor must be the rotation, translation and scaling editor
				// for this cast.
				ImageTranslationRotationScalingEditor imageEditor = (ImageTranslationRotationScalingEditor)(_mapFrame.getMapPanel().getImageEditor());
				Graphics g = null;
				try{
					g = _mapFrame.getMapPanel().getGraphics();
               // Cleared so that property events the editor raises while drawing do not reload the
               // spinners through setValuesFromImageEditor.
               _okToUpdateControls=false;
					// The merge and quick repaint happen only when beginEdit returns true.
					if(imageEditor.beginEdit()){ //convert any pending t.r.s. to image
						_mapFrame.getMapPanel().getBackgroundPainter().forceImageMerge();
						_mapFrame.getMapPanel().getBackgroundPainter().quickPaint(g, _mapFrame.getMapPanel());
					 }
					double angle = (Double)(jSpinnerRotate.getValue());
					// The spinner's degrees are negated and converted to radians, undoing the
					// negation in setValuesFromImageEditor; 30 degrees becomes about -0.524
					// radians.
					angle = -angle * Math.PI / 180; //radians
               int dx1, dy1;
					// Screen position of map origin (0,0). Subtracting it from the converted
					// spinner values turns map-unit translations into pixel offsets: if e2x(0) is
					// 100 and e2x(50) is 150, a translate X of 50 gives a 50-pixel shift.
					dx1 = (int)_mapFrame.getMapPanel().getMapScale().e2x(0);
					dy1 = (int)_mapFrame.getMapPanel().getMapScale().n2y(0);
					double dx2 = (Double)(jSpinnerTranslateX.getValue());
					double dy2 = (Double)(jSpinnerTranslateY.getValue());
					dx2 = _mapFrame.getMapPanel().getMapScale().e2x(dx2);
					dy2 = _mapFrame.getMapPanel().getMapScale().n2y(dy2);
					double scale = (Double)(jSpinnerScale.getValue());
					BufferedImage image = imageEditor.getImage(angle, (int)dx2-dx1, (int)dy2-dy1, scale);
					// The preview is drawn straight onto the panel graphics at its origin, not
					// through a repaint, and Apply is enabled because the shown transform is not
					// yet committed.
					g.drawImage(image, 0, 0, null);
               jButtonApplyTransform.setEnabled(true);
				}
            catch(Exception ex){}
				finally{
					// The graphics obtained above is disposed, and _okToUpdateControls restored,
					// even if drawing fails.
					if(g != null) g.dispose();
               _okToUpdateControls = true;
				}
			}//if mapframe
		}//stateChanged
	}//mychangelistener class

    /**
     * InternalFrameAdpater for the JInternalFrame we are associated with.
     * 
     */
    private class MyInternalFrameListener extends InternalFrameAdapter{
        /**
         * If we are closing, remove the property change listener.
         *
         * @param e information about the event we are listening for
         */
        @Override
        public void internalFrameClosed(InternalFrameEvent e){
            // Stops listening to the closed frame's image editor and clears the frame, so
            // setButtonstate disables the TIN controls and passes null to the providers.
            if(_mapFrame != null){
                _mapFrame.getMapPanel().getImageEditor().removePropertyChangeListener(StudyToolbar.this);
            }
            _mapFrame = null;
            setButtonstate();
        }//internalframeclosed
    }//myListener class

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupForZoom;
    private javax.swing.JButton jButtonApplyTransform;
    private javax.swing.JSpinner jSpinnerRotate;
    private javax.swing.JSpinner jSpinnerScale;
    private javax.swing.JSpinner jSpinnerTranslateX;
    private javax.swing.JSpinner jSpinnerTranslateY;
    private javax.swing.JTextField jTextFieldAccumulatedEditValues;
    private javax.swing.JTextField jTextFieldRotate;
    private javax.swing.JTextField jTextFieldScale;
    private javax.swing.JTextField jTextFieldTranslateX;
    private javax.swing.JTextField jTextFieldTranslateY;
    private javax.swing.JToggleButton jToggleButtonExpand;
    /**
     * The three mode toggle buttons are public, so code outside this class can reach them
     * directly.
     */
    public javax.swing.JToggleButton jToggleButtonRotateTinMode;
    public javax.swing.JToggleButton jToggleButtonScaleTinMode;
    private javax.swing.JToggleButton jToggleButtonShowTotalEditAccum;
    public javax.swing.JToggleButton jToggleButtonTranslateTinMode;
    // End of variables declaration//GEN-END:variables
}
