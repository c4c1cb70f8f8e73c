/*
 * Exposes the map window background color as a read-write Color property that reads and writes the
 * shared workspace settings directly, with no local copy.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.PropertySupport;

/**
 * Property sheet wrapper to support managing the map window background color
 */
public class BackgroundColorEditor
        extends PropertySupport.ReadWrite<Color> {

    public static final String PROPERYTNAME = "MapWindowBackgroundColor";
    public static final String PROPERYDISPLAY = "Map Window Background";
    public static final String PROPERYDESCRIPTION = "Set the map window background color";

    /**
     * Every get and set goes straight to this object, so sheet edits take effect in the settings
     * at once.
     */
    private final ICommonWorkspaceSettings _workspaceSettings;
    
    public BackgroundColorEditor(ICommonWorkspaceSettings workspaceSettings) {
        super(PROPERYTNAME, Color.class, PROPERYDISPLAY, PROPERYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
    }

    @Override
    public Color getValue() throws IllegalAccessException, InvocationTargetException {
        return _workspaceSettings.getMapWindowBackgroundColor();
    }

    @Override
    public void setValue(Color val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {         
        // The value is passed through without any check.
        _workspaceSettings.setMapWindowBackgroundColor(val);          
    }


}
