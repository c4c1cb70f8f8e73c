/*
 * Docked window that shows the legend of whichever map last took focus. A workstation-settings
 * object is attached through setWorkstationManager, and one inner listener registered on it reacts
 * to focus events by switching the LegendPanel to the newly focused map's settings and also
 * registering itself on that map, so change events from both sources arrive at the same
 * propertyChange. Each handled event repaints the panel, and some also rebuild the tab title and
 * tooltip. One instance is kept as a singleton, found through the window system or created by
 * getDefault, and readResolve folds a restored copy into that singleton.
 */
package org.gartarex.mpvtnb.topcomponents;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.gui.LegendPanel;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays the legend of the active map.
 */
public final class LegendTopComponent extends TopComponent {

    /**
     * Singleton slot filled either by getDefault or, on restore, by readProperties; whichever sets
     * it first keeps it.
     */
    private static LegendTopComponent instance;
    public static final String PREFERRED_ID = "LegendTopComponent";
    /**
     * The settings source attached by setWorkstationManager; the listener is taken off the old one
     * before a new one is attached.
     */
    private ICommonWorkspaceSettings _workstationSettings = null;
    /**
     * Settings of the map that last gained focus, or null; the listener is also registered on this
     * object while it is set.
     */
    private ICommonWorkspaceSettings _lastActiveMapSettings = null;
    /**
     * The same listener object is used for every add and remove call, so removing it from a source
     * detaches exactly what was added.
     */
    private MyWorkstationPropertyChangeListener _myWorkstationPropertyChangeListener = new MyWorkstationPropertyChangeListener();
    private javax.swing.JScrollPane jScrollPane;
    private org.gartarex.mpvtgui.gui.LegendPanel legendPanel;

    public LegendTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(LegendTopComponent.class, "CTL_LegendTopComponent"));
        setToolTipText(NbBundle.getMessage(LegendTopComponent.class, "HINT_LegendTopComponent"));
        // Keeps this window at its preferred size when it is slid in from a minimized state.
        putClientProperty(TopComponent.PROP_KEEP_PREFERRED_SIZE_WHEN_SLIDED_IN, Boolean.TRUE);
        setOpaque(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jScrollPane = new javax.swing.JScrollPane();
        legendPanel = new org.gartarex.mpvtgui.gui.LegendPanel();

        setForeground(java.awt.Color.white);

        javax.swing.GroupLayout legendPanelLayout = new javax.swing.GroupLayout(legendPanel);
        legendPanel.setLayout(legendPanelLayout);
        // The legend panel has no children; the gaps give it a preferred size of 398 by 298 that
        // can stretch without limit, and the scroll pane shows scroll bars when its viewport is
        // smaller.
        legendPanelLayout.setHorizontalGroup(
            legendPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 398, Short.MAX_VALUE)
        );
        legendPanelLayout.setVerticalGroup(
            legendPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 298, Short.MAX_VALUE)
        );

        jScrollPane.setViewportView(legendPanel);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane fills the whole component, with a preferred size of 400 by 300.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only, i.e. deserialization routines;
     * otherwise you could get a non-deserialized instance. To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized LegendTopComponent getDefault() {
        // Created lazily on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new LegendTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the LegendTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized LegendTopComponent findInstance() {
        // Looks up by PREFERRED_ID, the same key preferredID() returns; falls back to getDefault
        // when nothing is registered or the registered object is another type.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(LegendTopComponent.class.getName()).warning(
                    "Cannot find LegendTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof LegendTopComponent) {
            return (LegendTopComponent) win;
        }
        Logger.getLogger(LegendTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Saved by the window system even while closed, which is what makes readResolve run at the
        // next start.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    void writeProperties(Properties p) {
        // Only a version marker is written; no legend state is persisted.
        p.setProperty("version", "1.0");
    }

    Object readProperties(Properties p) {
        // The first caller becomes the singleton; if getDefault already made one, that one is
        // updated and returned in place of this object.
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    /**
     * The window system restores the saved window at start with the constructor and
     * TopComponent's own serial form, not with readProperties; this hands the restored object to
     * readProperties so that it, not a second instance made later by getDefault, is the singleton.
     */
    Object readResolve() throws java.io.ObjectStreamException {
        return readProperties(new Properties());
    }

    private void readPropertiesImpl(Properties p) {
        // The version is read but no value is acted on, so a missing key, as with the empty
        // Properties from readResolve, is accepted.
        p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

	/**
	 * Passing null only detaches; passing the same object again removes and then re-adds the
	 * listener.
	 */
	public void setWorkstationManager(ICommonWorkspaceSettings workstationSettings) {
		if (_workstationSettings != null) {
			_workstationSettings.removeWeakPropertyChangeListener(_myWorkstationPropertyChangeListener);
		}
		_workstationSettings = workstationSettings;
		if (_workstationSettings != null) {
			_workstationSettings.addWeakPropertyChangeListener(_myWorkstationPropertyChangeListener);
		}
	}

	/**
	 * Builds the tab name and tooltip, then applies them through invokeLater so the Swing calls
	 * run on the event thread whichever thread delivered the property event.
	 */
	private void updateTitleBarAndtoolTip() {
		StringBuilder sb = new StringBuilder();
		sb.append("Legend - ");
		sb.append(LegendPanel.getTitleFragment(_lastActiveMapSettings));
		// The builder is reused for the tooltip, so each text is captured in a final local for the
		// Runnable first.
		final String myName = sb.toString();
		sb.setLength(0);
		// With no active map the tooltip is empty; for a map named Radar in session Day1 it reads
		// "Session: Day1   Map: Radar".
		if (_lastActiveMapSettings != null) {
			sb.append("Session: ")
				.append(_lastActiveMapSettings.getParent().getName())
				.append("   Map: ")
				.append(_lastActiveMapSettings.getName());
		}
		final String myToolTip = sb.toString();
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				LegendTopComponent.this.setName(myName);
				LegendTopComponent.this.setToolTipText(myToolTip);
			}
		});
	}

	private class MyWorkstationPropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {

			// A focus event compares references, so focusing the same map again skips
			// re-registration and only refreshes the title.
			if (evt.getPropertyName().equals("mappanelgainedfocus")) {
				// If here, a map panel got the focus.

                
                if (_lastActiveMapSettings != evt.getNewValue()) {
                    // If here, the user changed the active map.

                    if (_lastActiveMapSettings != null) {
                        // Detaching from the previous map stops its later change events from
                        // repainting this legend.
                        _lastActiveMapSettings.removeWeakPropertyChangeListener(this);
                    }

                    // The cast requires the event's new value to be an IMapPanelSettings or null.
                    _lastActiveMapSettings = (IMapPanelSettings) evt.getNewValue();

                    if (_lastActiveMapSettings != null) {
                        _lastActiveMapSettings.addWeakPropertyChangeListener(this);     // Register to be informed of changes in color scale mapping, etc.
                    }

                    // The panel draws from whatever settings it is given, so this switch plus the
                    // repaint shows the new map's legend.
                    legendPanel.setCommonSettings(_lastActiveMapSettings);

                    legendPanel.repaint();

                }

                // Run for every focus event, changed map or not, so the title follows the focused
                // map.
                updateTitleBarAndtoolTip();

			} else if (evt.getPropertyName().equals("mappaneltindatachanged")) {
				// These change events only need a redraw from the current settings; the panel's
				// settings reference is unchanged.
				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("scaledefinitionchanged")) {
				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("palettedefinitionchanged")) {
				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("scalenamechanged")) {
				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("palettenamechanged")) {
				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("mapwindowbackgroundcolorchanged")) {
				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("tinfileselectionsettingscachechanged")) {
				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("tingridchanged")) {
				// Grid and unit-system changes also rebuild the title and tooltip, not just the
				// drawing.
				legendPanel.repaint();
				updateTitleBarAndtoolTip();
			} else if (evt.getPropertyName().equals("unitsystemchanged")) {
				legendPanel.repaint();
				updateTitleBarAndtoolTip();
			} else if (evt.getPropertyName().equals("mappanelinactiveflagchanged")) {
				// The legend panel is cleared while the map is inactive and restored when it becomes
				// active again; _lastActiveMapSettings and its listener stay, so the title still names
				// that map.
				if (Boolean.FALSE.equals(evt.getNewValue())) {
					// Any new value other than Boolean.FALSE, including null, restores the last
					// map's settings in the else branch.
					legendPanel.setCommonSettings(null);
				} else {
					legendPanel.setCommonSettings(_lastActiveMapSettings);
				}

				updateTitleBarAndtoolTip();

				legendPanel.repaint();
			} else if (evt.getPropertyName().equals("mappanelvisibilityflagchanged")) {
				// Compared by identity, so only the shared Boolean.FALSE instance clears the
				// panel, and unlike the inactive branch a true value does not restore the settings
				// here.
				if (evt.getNewValue() == Boolean.FALSE) {
					legendPanel.setCommonSettings(null);
				}

				updateTitleBarAndtoolTip();

				legendPanel.repaint();
			}

		}

	}

	/**
	 * Returns the live panel held by this window, so callers act on the same object it draws with.
	 */
	public LegendPanel getLegendPanel() {
		return this.legendPanel;
	}

	public JScrollPane getLegendPanelScrollPane() {
		return jScrollPane;
	}

}
