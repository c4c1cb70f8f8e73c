/*
 * Shows the current mouse mode as a horizontal row of four icon-only toggle buttons in one
 * ButtonGroup, so that at most one is selected. Each button is bound to a shared action instance
 * for zoom in, zoom out, pan or define polygon. The bar is a lazily created singleton. After
 * initialize registers it as a weak property change listener on the workstation manager, each
 * "mousemodechanged" event re-reads the manager's mouse mode. It then sets each button's selection
 * and bevel border from that mode. toggleButtons reads _workstationManager with no null check, so
 * initialize must run before any button changes state.
 */
package org.gartarex.mpvtnb.ui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtnb.actions.DefinePolygonAction;
import org.gartarex.mpvtnb.actions.PanAction;
import org.gartarex.mpvtnb.actions.ZoomInAction;
import org.gartarex.mpvtnb.actions.ZoomOutAction;

public class MouseModeButtonBar extends JPanel implements PropertyChangeListener
{
    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static MouseModeButtonBar _mouseModeButtonBar = null;
    /**
     * Static and set only by the first initialize call that finds it null; later calls keep the
     * first manager and ignore their argument.
     */
    private static IWorkstationManager _workstationManager = null;
    /**
     * These field initializers run before the constructor body, so the actions already exist when
     * initComponents binds them to the buttons.
     */
    ZoomInAction _zoomInAction = ZoomInAction.getInstance();
    ZoomOutAction _zoomOutAction = ZoomOutAction.getInstance();
    PanAction _panAction = PanAction.getInstance();
    DefinePolygonAction _definePolygonAction = DefinePolygonAction.getInstance();

    private MouseModeButtonBar()
    {
        initComponents();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two bars.
     */
    public static synchronized MouseModeButtonBar getInstance()
    {
        if (_mouseModeButtonBar == null)
        {
            _mouseModeButtonBar = new MouseModeButtonBar();
        }
        return _mouseModeButtonBar;
    }

    public void initialize(IWorkstationManager workstationManager)
    {
        getInstance();
        // The listener is registered once; a repeat call only refreshes the buttons below.
        if (_workstationManager == null)
        {
            _workstationManager = workstationManager;
            _workstationManager.addWeakPropertyChangeListener(this);
        }
        // Brings selection and borders in line with the manager's current mode right away, without
        // waiting for the first change event.
        setButtonstate();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Events that arrive before a manager is set are ignored, because setButtonstate reads the
        // manager.
        if (_workstationManager != null)
        {
            if (evt.getPropertyName().equals("mousemodechanged"))
            {
                setButtonstate();
            }
        }
    }

    /**
     * Compares the manager's mode against each button's mode, sets each selection from that, then
     * recomputes the borders.
     */
    private void setButtonstate()
    {
        jToggleButtonZoomInMode.setSelected(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.ZoomIn);
        jToggleButtonZoomOutMode.setSelected(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.ZoomOut);
        jToggleButtonPanMode.setSelected(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.Pan);
        jToggleButtonDefinePolygonPanMode.setSelected(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.DefinePolygon);
        toggleButtons();
    }

    private ButtonGroup buttonGroupForZoom;
    public JToggleButton jToggleButtonDefinePolygonPanMode;
    public JToggleButton jToggleButtonPanMode;
    public JToggleButton jToggleButtonZoomInMode;
    public JToggleButton jToggleButtonZoomOutMode;

    /**
     * Gives every button the same setup: bound action, shared group, raised bevel, no content fill
     * or focus paint, hidden action text, zero margin, and a change and an action listener.
     */
    private void initComponents()
    {

        buttonGroupForZoom = new ButtonGroup();
        jToggleButtonZoomInMode = new JToggleButton();
        jToggleButtonZoomOutMode = new JToggleButton();
        jToggleButtonPanMode = new JToggleButton();
        jToggleButtonDefinePolygonPanMode = new JToggleButton();

        // LINE_AXIS lays the buttons out in the order they are added: zoom in, zoom out, pan,
        // define polygon.
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        // setAction takes the button's icon and behaviour from the shared action;
        // setHideActionText then keeps the action's text off the button.
        jToggleButtonZoomInMode.setAction(_zoomInAction);
        buttonGroupForZoom.add(jToggleButtonZoomInMode);
        // This raised bevel only lasts until the first toggleButtons call replaces it with one
        // derived from the mouse mode.
        jToggleButtonZoomInMode.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        jToggleButtonZoomInMode.setContentAreaFilled(false);
        jToggleButtonZoomInMode.setFocusPainted(false);
        jToggleButtonZoomInMode.setHideActionText(true);
        jToggleButtonZoomInMode.setMargin(new Insets(0, 0, 0, 0));
        jToggleButtonZoomInMode.setName("");
        // A ChangeListener fires on every model change, including armed, pressed and rollover, so
        // borders are recomputed often; the action listener re-selects the button after a click.
        jToggleButtonZoomInMode.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent evt) { jToggleButtonZoomInModeStateChanged(evt); } });
        jToggleButtonZoomInMode.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { jToggleButtonZoomInModeActionPerformed(evt); } });
        add(jToggleButtonZoomInMode);

        jToggleButtonZoomOutMode.setAction(_zoomOutAction);
        buttonGroupForZoom.add(jToggleButtonZoomOutMode);
        jToggleButtonZoomOutMode.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        jToggleButtonZoomOutMode.setContentAreaFilled(false);
        jToggleButtonZoomOutMode.setFocusPainted(false);
        jToggleButtonZoomOutMode.setHideActionText(true);
        jToggleButtonZoomOutMode.setMargin(new Insets(0, 0, 0, 0));
        jToggleButtonZoomOutMode.setName("");
        jToggleButtonZoomOutMode.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                jToggleButtonZoomOutModeStateChanged(evt);
            }
        });
        jToggleButtonZoomOutMode.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jToggleButtonZoomOutModeActionPerformed(evt);
            }
        });
        add(jToggleButtonZoomOutMode);

        jToggleButtonPanMode.setAction(_panAction);
        buttonGroupForZoom.add(jToggleButtonPanMode);
        jToggleButtonPanMode.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        jToggleButtonPanMode.setContentAreaFilled(false);
        jToggleButtonPanMode.setFocusPainted(false);
        jToggleButtonPanMode.setHideActionText(true);
        jToggleButtonPanMode.setMargin(new Insets(0, 0, 0, 0));
        jToggleButtonPanMode.setName("");
        jToggleButtonPanMode.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                jToggleButtonPanModeStateChanged(evt);
            }
        });
        jToggleButtonPanMode.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jToggleButtonPanModeActionPerformed(evt);
            }
        });
        add(jToggleButtonPanMode);

        jToggleButtonDefinePolygonPanMode.setAction(_definePolygonAction);
        buttonGroupForZoom.add(jToggleButtonDefinePolygonPanMode);
        jToggleButtonDefinePolygonPanMode.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        jToggleButtonDefinePolygonPanMode.setContentAreaFilled(false);
        jToggleButtonDefinePolygonPanMode.setFocusPainted(false);
        jToggleButtonDefinePolygonPanMode.setHideActionText(true);
        jToggleButtonDefinePolygonPanMode.setMargin(new Insets(0, 0, 0, 0));
        jToggleButtonDefinePolygonPanMode.setName("");
        jToggleButtonDefinePolygonPanMode.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                jToggleButtonDefinePolygonPanModeStateChanged(evt);
            }
        });
        jToggleButtonDefinePolygonPanMode.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jToggleButtonDefinePolygonPanModeActionPerformed(evt);
            }
        });
        add(jToggleButtonDefinePolygonPanMode);

    }

    /**
     * Each state-change handler just re-derives all four borders from the manager's mode.
     */
    private void jToggleButtonZoomInModeStateChanged(ChangeEvent evt)
    {
        toggleButtons();
    }

    private void jToggleButtonZoomOutModeStateChanged(ChangeEvent evt)
    {
        toggleButtons();
    }

    private void jToggleButtonPanModeStateChanged(ChangeEvent evt)
    {
        toggleButtons();
    }

    /**
     * Each action handler makes sure the clicked button ends up selected, so a click never leaves
     * it unselected.
     */
    private void jToggleButtonPanModeActionPerformed(ActionEvent evt)
    {
        if (!jToggleButtonPanMode.isSelected())
        {
            jToggleButtonPanMode.setSelected(true);
        }
    }

    private void jToggleButtonZoomOutModeActionPerformed(ActionEvent evt)
    {
        if (!jToggleButtonZoomOutMode.isSelected())
        {
            jToggleButtonZoomOutMode.setSelected(true);
        }
    }

    private void jToggleButtonZoomInModeActionPerformed(ActionEvent evt)
    {
        if (!jToggleButtonZoomInMode.isSelected())
        {
            jToggleButtonZoomInMode.setSelected(true);
        }
    }

    private void jToggleButtonDefinePolygonPanModeStateChanged(ChangeEvent evt)
    {
        toggleButtons();
    }

    private void jToggleButtonDefinePolygonPanModeActionPerformed(ActionEvent evt)
    {
        if (!jToggleButtonDefinePolygonPanMode.isSelected())
        {
            jToggleButtonDefinePolygonPanMode.setSelected(true);
        }
    }

    /**
     * Borders follow the manager's mouse mode, not the buttons' own selection: the button for the
     * current mode gets a lowered bevel and the other three get raised ones, e.g. mode Pan lowers
     * only the pan button.
     */
    private void toggleButtons()
    {
        Border b = new BevelBorder(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.ZoomIn ? BevelBorder.LOWERED : BevelBorder.RAISED);
        jToggleButtonZoomInMode.setBorder(b);
        b = new BevelBorder(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.ZoomOut ? BevelBorder.LOWERED : BevelBorder.RAISED);
        jToggleButtonZoomOutMode.setBorder(b);
        b = new BevelBorder(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.Pan ? BevelBorder.LOWERED : BevelBorder.RAISED);
        jToggleButtonPanMode.setBorder(b);
        b = new BevelBorder(_workstationManager.getMouseMode() == IWorkstationManager.MouseModeChoice.DefinePolygon ? BevelBorder.LOWERED : BevelBorder.RAISED);
        jToggleButtonDefinePolygonPanMode.setBorder(b);
    }
}
