/*
 * Hooks the module into application start and exit. At start, once the window system is ready, it
 * optionally launches an RMI listener on a background thread using the port from the command-line
 * processor. It then retitles the main window, may hide it, and lengthens how long tooltips stay
 * up. At exit it saves the workstation tree's state and stops the listener. The listener is kept
 * in a static field that the start thread sets and close() reads, so after a failed start close()
 * finds null and has nothing to stop.
 */
package org.gartarex.mpvtnb.startup;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.ToolTipManager;

import org.gartarex.mpvtclient.IMpvtServer;
import org.gartarex.mpvtcomm.rmi.MpvtServerRmi;
import org.gartarex.mpvtnb.helpers.CommandLineProcessor;
import org.gartarex.mpvtnb.topcomponents.WorkstationTreeViewTopComponent;
import org.openide.modules.ModuleInstall;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall {

    /**
     * Assigned as soon as the wrapper is constructed; the start thread resets it to null if
     * construction, start or the ready call throws.
     */
    private static MpvtServerRmi StaticMpvtServerRmi = null;
    private static IMpvtServer StaticMpvtServer = null;

    @Override
    public void restored() {
        super.restored();
        // Much of the workstation will have finished initializing before the code below runs.

        WindowManager.getDefault().invokeWhenUIReady(new java.lang.Runnable() {

            @Override
            public void run() {
                // Start the RMI server on its own thread so the UI is not held up.

                if (CommandLineProcessor.RmiPort >= 0) {
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Logger.getLogger(Installer.this.toString()).log(Level.INFO, "Starting RMI Listener...");
                                StaticMpvtServer = new org.gartarex.mpvtnb.clientsupport.MpvtServer();
                                StaticMpvtServerRmi = new MpvtServerRmi(null, CommandLineProcessor.RmiPort, StaticMpvtServer, false);
                                StaticMpvtServerRmi.startServer();
                                ((org.gartarex.mpvtnb.clientsupport.MpvtServer) StaticMpvtServer).setAppReadyForCommands();
                                Logger.getLogger(Installer.this.toString()).log(Level.INFO, "RMI Listener started.");
                            } catch (Exception exception) {
                                StaticMpvtServerRmi = null;
                                Logger.getLogger(Installer.this.toString()).log(Level.SEVERE, "Cannot instantiate RMI remoting server object", exception);
                            }

                        }
                    });
                    // Naming the thread makes it identifiable in thread dumps and logs.
                    t.setName("RMI server start");
                    t.start();
                } else {
                    Logger.getLogger(this.toString()).log(Level.INFO, "RMI server disabled via command line option");
                }

                // Relies on the main window being a JFrame; the title is set even when the window
                // is hidden next.
                JFrame frame = (JFrame) WindowManager.getDefault().getMainWindow();
                frame.setTitle("Meteorological Visualization Utility Engine (MetVue)");
                // Hide main Netbeans window if that was requested on the command line.
                if (CommandLineProcessor.StartInvisible) {
                    WindowManager.getDefault().getMainWindow().setVisible(false);
                }

                // The delay is in milliseconds, so 100000000 keeps a tooltip up for about 28 hours
                // instead of Swing's default of a few seconds.
                ToolTipManager.sharedInstance().setDismissDelay(100000000);                
            }
        });
    }

    @Override
    public boolean closing() {
        return super.closing();
    }

    @Override
    public void close() {
        // The window system never calls the workstation tree's writeProperties, so its settings
        // and the session map layouts are saved here, at exit.
        WorkstationTreeViewTopComponent.getDefault().writeProperties(new Properties());
        // Any failure while stopping is ignored so exit still reaches super.close(), and the field
        // is cleared either way.
        try {
            if (StaticMpvtServerRmi != null) {
                StaticMpvtServerRmi.stopServer();
            }
        } catch (Exception exception) {
        }
        StaticMpvtServerRmi = null;
        super.close();
    }
}
