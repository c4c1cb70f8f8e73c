/*
 * Provides one shared toolbar toggle for the workstation's mouse-tracking setting, which drives
 * status-bar output. getInstance builds the action and button, and initialize must supply the
 * workstation manager before clicks or change events have any effect. A click writes the button's
 * state to the manager, and a "mousetrackingchanged" event copies the manager's state back to the
 * button. Turning tracking off also blanks the status-line tracker.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtnb.ui.StatusLineMouseTracker;
import org.openide.util.Lookup;
import org.openide.util.actions.Presenter;

public class ToggleMouseTrackingAction extends AbstractAction implements Presenter.Toolbar, PropertyChangeListener {

    private static ToggleMouseTrackingAction _toggleMouseTrackingAction = null;
    private static IWorkstationManager _workstationManager = null;
    /**
     * Toggle button driven by this action; its selected state is the value that clicks write to
     * the manager.
     */
    JToggleButton _button;

    private ToggleMouseTrackingAction() {
        super("Enable MouseTracking");
        _button = new JToggleButton((javax.swing.Action) this);

        this.putValue(Action.SHORT_DESCRIPTION, "Enables Mouse tracking info such as Lat/Lon etc. to be output to the status bar.");
        Icon icon = new ImageIcon(this.getClass().getResource("/org/gartarex/mpvt/resources/icons/TrackMouse.gif"));
        this.putValue(Action.SMALL_ICON, icon);
        this.putValue(Action.LARGE_ICON_KEY, icon);
    }
    /*
     * Static method that allows the caller to get the instance
     * of this action.  This lets us prevent more than one being created.
     */

    public static synchronized ToggleMouseTrackingAction getInstance() {
        if (null == _toggleMouseTrackingAction) {
            _toggleMouseTrackingAction = new ToggleMouseTrackingAction();
        }
        return _toggleMouseTrackingAction;
    }

    /**
     * Stores and subscribes to the first manager only; repeated calls just reload the button's
     * selection and bevel from it.
     */
    public void initialize(IWorkstationManager workstationManager) {
        ToggleMouseTrackingAction.getInstance();
        if (_workstationManager == null) {
            _workstationManager = workstationManager;
            _workstationManager.addWeakPropertyChangeListener((PropertyChangeListener) this);
        }
        _button.setSelected(_workstationManager.isEnableMouseTracking());
        Border b = new BevelBorder(_button.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED);
        _button.setBorder(b);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (_workstationManager == null) {
            return;
        }
        if (e.getSource() instanceof JToggleButton) {
            // Only writes when the manager and button disagree. The bevel is lowered when selected
            // and raised otherwise, so it mirrors the new state.
            if (_workstationManager.isEnableMouseTracking() != _button.isSelected()) {
                _workstationManager.setEnableMouseTracking(_button.isSelected());
                Border b = new BevelBorder(_button.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED);
                _button.setBorder(b);
            }
            // a way to tell the mouse tracking to stop displaying elements
            if ( !_workstationManager.isEnableMouseTracking()){
                // The tracker is found through the global Lookup, and printing an empty map of
                // choices leaves it with no elements to show.
                StatusLineMouseTracker mouseTracker = Lookup.getDefault().lookup(StatusLineMouseTracker.class);
                mouseTracker.printElements(new HashMap<IWorkstationManager.MouseTrackingChoice,String>());
            }
        }
    }

    @Override
    public Component getToolbarPresenter() {
        // Returns a new panel around the one shared button each time, so the button lives only in
        // the panel handed out last.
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

        // Events with any other property name are ignored.
        if (evt.getPropertyName().equals("mousetrackingchanged")) {
            _button.setSelected( _workstationManager.isEnableMouseTracking());
            Border b = new BevelBorder(_button.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED);
            _button.setBorder(b);
        }
    }
}
