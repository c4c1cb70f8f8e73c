package org.gartarex.mpvtnb.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.gartarex.mpvtgui.prefs.workspace.CommonSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;
import org.junit.Test;

/**
 * The program's options reach CommandLineProcessor through the sendopts service registration, as at start.
 */
public class CommandLineProcessorTest {

    @Test
    public void optionsReachTheProcessorThroughItsServiceRegistration() throws CommandException {
        CommandLine.getDefault().process("--rmiPort=9321", "--nosave", "--altRegKey=gartarex-test/cli");
        assertTrue(CommandLineProcessor.ParseSuccess);
        assertEquals(9321, CommandLineProcessor.RmiPort);
        assertTrue(CommonSettings.UseReadOnlyPreferences);
        assertEquals("gartarex-test/cli", WorkstationManager.getRegPath());
        assertNotNull(WorkstationManager.getWorkstationManager());
    }

    @Test(expected = CommandException.class)
    public void aNonNumericRmiPortIsRefused() throws CommandException {
        CommandLine.getDefault().process("--rmiPort", "abc");
    }
}
