/*
 * Groups two kinds of layer properties over the shared workspace settings.
 * LayerOrderingEditorWrapper is a read-only entry whose custom editor is an ordering dialog.
 * getCustomEditor loads copies of the current layers into the dialog and clears its exit option.
 * The next getValue on the helper, if the dialog ended with OK, writes the reordered layers to the
 * associated LayerControlSettings and clears the option again. LayerControlEditor is one boolean
 * property per layer, named from the layer's ordering name, that reads the active flag from its
 * LayerObject and writes it through LayerControlSettings.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Component;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.dialogs.helpers.ObjectOrderingDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerObject;
import org.gartarex.mpvtnb.nodes.NodeHelper;
import org.gartarex.mpvtutil.interfaces.IOrderingSupport;
import org.openide.nodes.PropertySupport;
import org.openide.windows.WindowManager;

/**
 * Holds a container class with all layer control editors available via a
 * seperate property editor.
 *
 */
public class LayerControlSettingsEditor {

    public static class LayerOrderingEditorWrapper extends PropertySupport.ReadOnly<String> {

        public final static String PROPERTYNAME = "LayerOrderingEditor";
        public final static String PROPERTYDISPLAY = "Layer Ordering...";
        public final static String PROPERTYDESCRIPTION = "Edit Layer Ordering";
        private final ICommonWorkspaceSettings _workspaceSettings;
        /**
         * Created in the constructor; getPropertyEditor's null check recreates it only if missing.
         */
        private LayerOrderingEditorWrapperHelper _myLayerOrderingEditorWrapperHelper = null;

        public LayerOrderingEditorWrapper(ICommonWorkspaceSettings workspaceSettings) {
            super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workspaceSettings = workspaceSettings;
            _myLayerOrderingEditorWrapperHelper = new LayerOrderingEditorWrapperHelper();
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Returns the workspace palette name, though the helper editor's own getValue ignores
            // it and reports an empty string.
            return _workspaceSettings.getPaletteName();
        }

        @Override
        public void setValue(String paletteName) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            _workspaceSettings.setPaletteName(paletteName);
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // Falls back to the default editor if constructing the helper throws.
            try {
                if (_myLayerOrderingEditorWrapperHelper == null) {
                    _myLayerOrderingEditorWrapperHelper = new LayerOrderingEditorWrapperHelper();
                }
                return _myLayerOrderingEditorWrapperHelper;
            } catch (Exception ioe) {
                return super.getPropertyEditor();
            }
        }

        private class LayerOrderingEditorWrapperHelper extends PropertyEditorSupport {

            /**
             * Created with no owner window and an empty list; the contents are replaced each time
             * getCustomEditor runs.
             */
            ObjectOrderingDialog _objectOrderingDialog = new org.gartarex.mpvtgui.dialogs.helpers.ObjectOrderingDialog(null, true, "Layer Ordering and Enabling", new ArrayList<IOrderingSupport>(), true);

            public LayerOrderingEditorWrapperHelper() {
                // Labels for the dialog's four move buttons, in the order the dialog takes them.
                _objectOrderingDialog.setButtonLabels(new String[]{
                    "Plot First", "Plot Earlier", "Plot Later", "Plot Last"
                });
            }

            @Override
            public String getAsText() {
                // The text is always empty, and reading it may apply a pending ordering as a side
                // effect of getValue.
                return (String) getValue();
            }

            @Override
            public void setAsText(String text) throws IllegalArgumentException {
                setValue(text);
            }

            @Override
            public Object getValue() {
                // Only an OK exit applies the dialog's list; any other exit writes nothing.
                if (_objectOrderingDialog.getExitOption() == JOptionPane.OK_OPTION) {
                    List<IOrderingSupport> orderedObjects = _objectOrderingDialog.getOrderedObjects();

                    List<LayerObject> layers = new ArrayList<LayerObject>();
                    for (IOrderingSupport layer : orderedObjects) {
                        // Items that are not LayerObject instances are dropped before the list is
                        // stored.
                        if (layer instanceof LayerObject) {
                            layers.add((LayerObject) layer);
                        }
                    }
                    
                    // update the layers with the LayerControlSettings object
                    LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
                    lc.setLayers(layers);
                }

                // Reset after every read so one OK is applied only once, even if the sheet calls
                // getValue repeatedly.
                _objectOrderingDialog.setExitOption(JOptionPane.CLOSED_OPTION);
                return "";
            }

            @Override
            public void setValue(Object value) {
                // do nothing -- layer enabling happens on a per-layer node basis and ordering happens in getValue
            }

            @Override
            public java.awt.Component getCustomEditor() {
                // Each layer is copied into a new LayerObject with the same layer and active flag,
                // so reordering in the dialog leaves the settings' list untouched until getValue
                // applies an OK.
                List<LayerObject> layers = _workspaceSettings.getLayerControl().getLayers();
                ArrayList<IOrderingSupport> layersTemp = new ArrayList<IOrderingSupport>();
                for (LayerObject layer : layers) {
                    layersTemp.add(new LayerObject(layer.getLayer(), layer.isActive()));
                }

                _objectOrderingDialog.setOrderedObjects(layersTemp);

                // clear the exit option so only a new OK applies the edited ordering
                _objectOrderingDialog.setExitOption(JOptionPane.CLOSED_OPTION);

                // Centres the dialog on the main application window each time it is requested.
                _objectOrderingDialog.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                return _objectOrderingDialog;
            }

            @Override
            public boolean supportsCustomEditor() {
                return true;
            }
        }
    }

    /**
     * A layer control property.
     */
    public static class LayerControlEditor extends PropertySupport.ReadWrite<Boolean> {

        public final static String PROPERTYNAME = "ShowLayers";
        public final static String PROPERTYDISPLAY = "Show ";
        private final ICommonWorkspaceSettings _workspaceSettings;
        private final LayerObject _layerObject;

        /**
         * Name is "ShowLayers:" plus the layer's ordering name, e.g. "Contours" gives
         * "ShowLayers:Contours", so layers with distinct ordering names get distinct properties.
         */
        public static String getPropertyName(LayerObject layerObject){
            return PROPERTYNAME + ":" + layerObject.getOrderingName();
        }
        
        public LayerControlEditor(ICommonWorkspaceSettings workspaceSettings, LayerObject layerObject) {
            // Display name is "Show " followed by the layer's short description; the long
            // description is the property's description text.
            super(getPropertyName(layerObject), Boolean.class, PROPERTYDISPLAY + layerObject.getLayer().getShortDescription(),
                        layerObject.getLayer().getLongDescription());
            _workspaceSettings = workspaceSettings;
            _layerObject = layerObject;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
            // Reads the flag from the LayerObject captured when the property was built, while
            // writes go through LayerControlSettings keyed by the layer.
            return _layerObject.isActive();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Looks up the LayerControlSettings tied to this workspace and sets the active flag of
            // the matching layer there.
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.setLayerActive(_layerObject.getLayer(), val);
        }
    }
}
