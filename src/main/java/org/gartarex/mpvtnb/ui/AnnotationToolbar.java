/*
 * Keeps two toggle buttons in step with the workstation manager's annotation layer choice. A click
 * calls choose, which writes the new choice to the manager and then redraws both buttons from the
 * manager's value. A change made elsewhere arrives as a property change event and is redrawn on
 * the Swing event thread. setButtonstate is the only place that sets selection and borders, so at
 * most one of Absolute and Relative ever shows as pressed. A single shared instance is created on
 * first use.
 */
package org.gartarex.mpvtnb.ui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

/**
 * Singleton toolbar with the annotation layer option buttons. Selecting Absolute or Relative sets
 * the workstation manager's annotation layer choice, which decides how shapes dropped from the
 * palette onto a map are placed; deselecting the selected button sets the choice back to None.
 * The buttons follow the manager's choice, not the last click.
 */
public class AnnotationToolbar extends JPanel implements PropertyChangeListener {

    /**
     * Created by the first getInstance call and kept from then on.
     */
    private static AnnotationToolbar _annotationToolbar = null;
    private JToggleButton _absoluteButton;
    private JToggleButton _relativeButton;

    private AnnotationToolbar() {
        initComponents();
        // Registered through the static method so that it also works before the manager exists.
        WorkstationManager.AddWeakPropertyChangeListener(this);
        // Shows the current choice straight away instead of waiting for the first change event.
        setButtonstate();
    }

    /**
     * Synchronized so that two threads cannot each build a toolbar and register a second listener.
     */
    public static synchronized AnnotationToolbar getInstance() {
        if (_annotationToolbar == null) {
            _annotationToolbar = new AnnotationToolbar();
        }
        return _annotationToolbar;
    }

    private void initComponents() {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        _absoluteButton = new JToggleButton("Absolute");
        _absoluteButton.setToolTipText("<html>Annotations dropped on a map keep their place in the window<br>when the map is zoomed or panned");
        _absoluteButton.setMargin(new Insets(0, 2, 0, 2));
        _absoluteButton.setFocusPainted(false);
        _absoluteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // isSelected is read after the toggle has flipped, so true means the button has
                // just been pressed.
                choose(IWorkstationManager.AnnotationLayerChoice.Absolute, _absoluteButton.isSelected());
            }
        });

        _relativeButton = new JToggleButton("Relative");
        _relativeButton.setToolTipText("<html>Annotations dropped on a map are tied to map coordinates<br>and follow the map when it is zoomed or panned");
        _relativeButton.setMargin(new Insets(0, 2, 0, 2));
        _relativeButton.setFocusPainted(false);
        _relativeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                choose(IWorkstationManager.AnnotationLayerChoice.Relative, _relativeButton.isSelected());
            }
        });

        add(new JLabel("Annotations: "));
        add(_absoluteButton);
        add(_relativeButton);
    }

    /**
     * A selected button makes its choice current; deselecting it turns annotating off.
     */
    private void choose(IWorkstationManager.AnnotationLayerChoice choice, boolean selected) {
        IWorkstationManager workstationManager = WorkstationManager.getWorkstationManager();
        if (workstationManager != null) {
            // Example: with Absolute pressed, clicking Relative stores Relative; clicking Relative
            // again deselects it and stores None.
            workstationManager.setAnnotationLayerChoice(selected ? choice : IWorkstationManager.AnnotationLayerChoice.None);
        }
        // Redraws from the manager instead of trusting the toggle. With no manager, nothing is
        // stored and both buttons go back up, which undoes the click.
        setButtonstate();
    }

    private void setButtonstate() {
        IWorkstationManager workstationManager = WorkstationManager.getWorkstationManager();
        // When there is no manager the choice reads as None, so both buttons are shown up.
        IWorkstationManager.AnnotationLayerChoice choice = workstationManager == null
                ? IWorkstationManager.AnnotationLayerChoice.None : workstationManager.getAnnotationLayerChoice();
        _absoluteButton.setSelected(choice == IWorkstationManager.AnnotationLayerChoice.Absolute);
        _relativeButton.setSelected(choice == IWorkstationManager.AnnotationLayerChoice.Relative);
        // The bevel follows selection: lowered for the pressed button, raised otherwise. It is set
        // after setSelected, so isSelected already returns the new value.
        _absoluteButton.setBorder(new BevelBorder(_absoluteButton.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED));
        _relativeButton.setBorder(new BevelBorder(_relativeButton.isSelected() ? BevelBorder.LOWERED : BevelBorder.RAISED));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(ICommonWorkspaceSettings.ANNOTATIONLAYERCHANGED)) {
            // Swing components are updated only on the event thread; events arriving from other
            // threads are queued to run there.
            if (SwingUtilities.isEventDispatchThread()) {
                setButtonstate();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setButtonstate();
                    }
                });
            }
        }
    }
}
