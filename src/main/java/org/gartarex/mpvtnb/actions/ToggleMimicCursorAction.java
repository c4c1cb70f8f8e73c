/*
 * Provides one shared toolbar toggle that switches the workstation-wide mimic-mouse-cursor setting
 * on and off. getInstance creates the action and its button. initialize must then be called with
 * the workstation manager, which it stores statically and subscribes to; actionPerformed and
 * propertyChange do nothing while that manager is null. Clicks push the button's state into the
 * setting, and change events named "mimicmousecursorchanged" pull the setting back into the
 * button, so both paths keep the button in step. The bevel border is lowered when selected and
 * raised otherwise.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.openide.util.actions.Presenter;

public class ToggleMimicCursorAction extends AbstractAction implements Presenter.Toolbar, PropertyChangeListener {

    private static ToggleMimicCursorAction _toggleMimicCursorAction = null;
    private static IWorkstationManager _workstationManager = null;
    /**
     * The button is built around this action, so a click flips its selected state before
     * actionPerformed runs, and that state is what gets written.
     */
    JToggleButton _button;

    private ToggleMimicCursorAction() {
        super("Enable Cursor Mimic");
        _button = new JToggleButton((javax.swing.Action) this);
        

        this.putValue(Action.SHORT_DESCRIPTION, "Shows a small simulated mouse cursor in other session windows at the same geographic location as the acutal mouse..");
        Icon icon = new ImageIcon(this.getClass().getResource("/org/gartarex/mpvt/resources/icons/MimicMouseCursor.gif"));
        this.putValue(Action.SMALL_ICON, icon);
        this.putValue(Action.LARGE_ICON_KEY, icon);
    }   
    /*
     * Static method that allows the caller to get the instance
     * of this action.  This lets us prevent more than one being created.
     */

    public static synchronized ToggleMimicCursorAction getInstance() {
        if (null == _toggleMimicCursorAction) {
            _toggleMimicCursorAction = new ToggleMimicCursorAction();
        }
        return _toggleMimicCursorAction;
    }
    
    /**
     * Only the first manager passed in is stored and listened to; later calls keep it and just
     * resync the button and border from its current setting.
     */
    public void initialize(IWorkstationManager workstationManager) {
        ToggleMimicCursorAction.getInstance();
        if (_workstationManager == null) {
            _workstationManager = workstationManager;
            _workstationManager.addWeakPropertyChangeListener((PropertyChangeListener)this);
        }
        _button.setSelected(_workstationManager.isMimicMouseCursor());
        Border b = new BevelBorder(_button.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED);
        _button.setBorder(b);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (_workstationManager == null) {
            return;
        }
        if (e.getSource() instanceof JToggleButton) {
            // Writes only when the setting differs from the button, so a click whose state already
            // matches the setting changes nothing.
            if (WorkstationManager.getWorkstationManager().isMimicMouseCursor() != _button.isSelected()) {
                WorkstationManager.getWorkstationManager().setMimicMouseCursor(_button.isSelected());
                Border b = new BevelBorder(_button.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED);
                _button.setBorder(b);
            }
            // When the feature ends up off, each active map panel of each session has its frame
            // looked up under the "ViewRainSessionTopComponent" key and is handed null through
            // mimicMouseCursor. Entries that are absent or of another type are skipped.
            if (!WorkstationManager.getWorkstationManager().isMimicMouseCursor()) {
                for (IWorkSession workSession : WorkstationManager.getWorkstationManager().getWorkSessions()) {
                    for (IMapPanelSettings mapPanelSetting : workSession.getMapPanels()) {
                        if ( mapPanelSetting.isActive()) {
                            // Any exception from one panel is ignored so the loop still reaches
                            // the rest.
                            try {
                                Object o = mapPanelSetting.getWeakProperties().get("ViewRainSessionTopComponent");
                                if ( o != null && o instanceof MapInternalFrame) {
                                    MapInternalFrame mii = (MapInternalFrame)o;
                                    mii.getMapPanel().mimicMouseCursor(null);
                                }
                            } catch ( Exception ex) {
                                
                            }
                        }
                    }
                    
                }
            }
        }
    }

    @Override
    public Component getToolbarPresenter() {
        // Each call wraps the same shared button in a fresh panel. A Swing component has one
        // parent, so adding it here removes it from any panel returned earlier.
        JPanel panel = new JPanel();
 

        _button.setHideActionText(true);
        _button.setMargin(new Insets(0, 0, 0, 0));
        Border b = new BevelBorder(_button.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED);
        _button.setBorder(b);

        panel.add(_button);
        panel.revalidate();

        return panel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (_workstationManager == null) {
            return;
        }

        if (evt.getPropertyName().equals("mimicmousecursorchanged")) {
            _button.setSelected(WorkstationManager.getWorkstationManager().isMimicMouseCursor());
            Border b = new BevelBorder(_button.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED);
            _button.setBorder(b);
        }
    }
}
