/*
 * Checks that command-line options reach CommandLineProcessor through the default sendopts
 * CommandLine, the same way they arrive at start-up. Each test empties the static start-up state
 * of WorkstationManager, which it reaches by reflection, before running and puts it back
 * afterwards. Processing may then create the manager itself. One test checks the values that
 * well-formed options leave behind, and the other checks that a malformed port is refused.
 */
package org.gartarex.mpvtnb.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.gartarex.mpvtgui.prefs.workspace.CommonSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;

/**
 * The program's options reach CommandLineProcessor through the sendopts service registration, as at start.
 */
public class CommandLineProcessorTest {

    /**
     * These private static fields of WorkstationManager are saved before each test and restored
     * after it, so later tests find the static state as it was.
     */
    private static final String[] STARTSTATE = {"SingletonWorkstationManager", "PendingListeners", "RootPreferencesPath", "UseSystemHive"};
    private final Map<String, Object> _saved = new HashMap<>();
    private int _rmiPort;

    /**
     * Options are processed before the workstation manager exists; the manager other tests made is
     * put aside meanwhile.
     */
    @Before
    public void startFresh() throws Exception {
        for (String name : STARTSTATE) {
            _saved.put(name, field(name).get(null));
        }
        // With no singleton set, option processing has to build the manager itself, which is what
        // the first test checks through getWorkstationManager.
        field("SingletonWorkstationManager").set(null, null);
        // Gives each test an empty pending list, so listeners queued by earlier tests don't carry
        // over.
        field("PendingListeners").set(null, new ArrayList<>());
        // RmiPort is a plain static that --rmiPort overwrites, so its value is kept here and
        // written back in restore.
        _rmiPort = CommandLineProcessor.RmiPort;
    }

    @After
    public void restore() throws Exception {
        for (String name : STARTSTATE) {
            field(name).set(null, _saved.get(name));
        }
        // --nosave leaves this flag true, as the first test asserts, so it is reset for the tests
        // that follow.
        CommonSettings.UseReadOnlyPreferences = false;
        CommandLineProcessor.RmiPort = _rmiPort;
    }

    /**
     * Throws NoSuchFieldException if WorkstationManager has no field of that name, which fails
     * both setup and teardown.
     */
    private static Field field(String name) throws Exception {
        Field f = WorkstationManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void optionsReachTheProcessorThroughItsServiceRegistration() throws CommandException {
        // The processors are found through their service registration, so an unregistered
        // CommandLineProcessor would leave every assertion below unmet.
        CommandLine.getDefault().process("--rmiPort=9321", "--nosave", "--altRegKey=gartarex-test/cli");
        assertTrue(CommandLineProcessor.ParseSuccess);
        assertEquals(9321, CommandLineProcessor.RmiPort);
        assertTrue(CommonSettings.UseReadOnlyPreferences);
        assertEquals("gartarex-test/cli", WorkstationManager.getRegPath());
        assertNotNull(WorkstationManager.getWorkstationManager());
    }

    @Test(expected = CommandException.class)
    public void aNonNumericRmiPortIsRefused() throws CommandException {
        CommandLine.getDefault().process("--rmiPort=abc");
    }
}
