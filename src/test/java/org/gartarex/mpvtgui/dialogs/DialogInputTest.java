/*
 * Exercises three dialog parts as their dialogs use them. An LFMPanel built on a custom Lfm
 * returns a converter with the same fraction. A VisibilityThresholdEditor given a minimum above
 * its maximum sets a tooltip on its low spinner's text field. A ProgressDialog whose task is set
 * before it is shown must close once that task returns; only this test needs a display.
 */
package org.gartarex.mpvtgui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JSpinner;

import org.gartarex.mpvtgui.dialogs.coordsystems.LFMPanel;
import org.gartarex.mpvtgui.dialogs.global.ProgressDialog;
import org.gartarex.mpvtgui.dialogs.helpers.VisibilityThresholdEditor;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.junit.Assume;
import org.junit.Test;

/**
 * Dialog panels as the projection, threshold and progress dialogs use them.
 */
public class DialogInputTest {

    @Test
    public void lfmPanelOfACustomGridKeepsItsSize() {
        // Lfm(10) holds a fraction of 10, which the returned converter must keep.
        LFMPanel panel = new LFMPanel(new Lfm(10));
        Lfm converter = (Lfm) panel.getConverter(ICoordinateConversion.UNITTRANSLATION.NotApplicable);
        assertNotNull(converter);
        assertEquals(10.0, converter.getFraction(), 1e-9);
    }

    @Test
    public void thresholdIsVerifiedAtItsNewValue() {
        VisibilityThresholdEditor editor = new VisibilityThresholdEditor();
        // The maximum is set first, so the minimum of 6 is checked against a maximum of 5 and is
        // out of range.
        editor.setMaxValue(5);
        editor.setMinValue(6);
        // the low field is the first spinner's
        JSpinner low = null;
        // The first JSpinner in component order is taken as the low field.
        for (Component c : editor.getComponents()) {
            if (c instanceof JSpinner) {
                low = (JSpinner) c;
                break;
            }
        }
        assertNotNull(((JSpinner.DefaultEditor) low.getEditor()).getTextField().getToolTipText());
    }

    @Test
    public void progressDialogOfAQuickTaskCloses() throws Exception {
        // Showing a dialog needs a display, so this test is skipped on a headless machine.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ProgressDialog dialog = new ProgressDialog(null, true);
        // as the depth-area-duration action joins it: the task is set before the dialog is shown
        dialog.setNewTask(new ITaskCancel() {
            // run returns at once, so the task is finished almost as soon as it starts.
            public void run() {
            }

            public void cancelTask(boolean cancel) {
            }

            public boolean isTaskCancelled() {
                return false;
            }

            public void addStatusEventListener(IStatusChangeListener listener) {
            }

            public void removeStatusEventListener(IStatusChangeListener listener) {
            }
        });
        // The pause gives the task time to finish before the dialog is shown.
        Thread.sleep(200);
        // If setVisible blocks until the dialog closes, it must run off the test thread; the join
        // waits at most 10 seconds.
        Thread shower = new Thread(() -> dialog.setVisible(true));
        shower.start();
        shower.join(10000);
        // The thread ends only once setVisible has returned.
        assertFalse(shower.isAlive());
    }
}
