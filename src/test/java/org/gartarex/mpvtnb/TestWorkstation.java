/*
 * Lazily builds the one WorkstationManager that the tests share. On the first call it clears any
 * leftover test tree under the user preferences root, points the manager at a fresh path for this
 * run, creates it, and registers a shutdown hook that removes the whole test tree again. Later
 * calls just return the existing manager.
 */
package org.gartarex.mpvtnb;

import java.util.prefs.Preferences;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

/**
 * The workstation manager of the tests. It is a singleton of the JVM, so all test classes share
 * it; it is created as the command line's --altRegKey option creates it, under a preferences path
 * of its own that is removed again when the JVM ends.
 */
public final class TestWorkstation {

    private static final String TESTROOT = "gartarex-mpvtnb-tests";

    private TestWorkstation() {
    }

    /**
     * The method is synchronized so that two threads cannot both see null and create the manager
     * twice.
     */
    public static synchronized IWorkstationManager get() throws Exception {
        if (WorkstationManager.getWorkstationManager() == null) {
            // settings left behind by an earlier run
            if (Preferences.userRoot().nodeExists(TESTROOT)) {
                Preferences.userRoot().node(TESTROOT).removeNode();
            }
            // System.nanoTime makes the path differ on each run, for example
            // gartarex-mpvtnb-tests/run123456789.
            final String regPath = TESTROOT + "/run" + System.nanoTime();
            // setRegPath is called before createWorkstationManager, so the new manager is created
            // under this path.
            WorkstationManager.setRegPath(regPath);
            WorkstationManager.createWorkstationManager();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    Preferences.userRoot().node(TESTROOT).removeNode();
                    // Flushing inside the hook makes the removal reach the backing store before
                    // the JVM exits.
                    Preferences.userRoot().flush();
                } catch (Exception ex) {
                    // nothing more to do at exit
                }
            }));
        }
        return WorkstationManager.getWorkstationManager();
    }
}
