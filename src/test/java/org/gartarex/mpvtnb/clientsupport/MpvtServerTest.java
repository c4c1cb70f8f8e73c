/*
 * Drives MpvtServer.executeCommand with XML request strings built by execute, parses each XML
 * response with JDOM, and checks the error codes, the answer elements and the session and map
 * panel state found through SessionAndMapPanelHelpers. startServer builds one server and one
 * workstation for all tests. Sessions made in one test therefore remain for later ones, so each
 * test uses its own session names. One test reaches the same server through an RMI registry on a
 * free port. The display test opens the workstation tree window before it sends image commands.
 */
package org.gartarex.mpvtnb.clientsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.TriangulateTin;
import org.gartarex.mpvtclient.IMpvtConstants;
import org.gartarex.mpvtcomm.rmi.IMpvtServerRemote;
import org.gartarex.mpvtcomm.rmi.MpvtServerRmi;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtnb.TestWorkstation;
import org.gartarex.mpvtnb.helpers.CommandLineProcessor;
import org.gartarex.mpvtnb.helpers.SessionAndMapPanelHelpers;
import org.gartarex.mpvtnb.topcomponents.WorkstationTreeViewTopComponent;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remote commands as they arrive over RMI: an XML request string in, an XML response string
 * out. The commands working on a map panel's image (add_constant_to_tin, get_composite_image_info,
 * save_tin_data...) need the panel's window, which cannot be built headless: their test runs only
 * with a display (e.g. under xvfb-run) and is skipped headless.
 */
public class MpvtServerTest {

    /**
     * A new folder for each test, holding the generated TIN and shapefile inputs and the saved
     * output; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Every test shares this server, and the sessions and map panels it creates stay for the rest
     * of the run.
     */
    private static MpvtServer _server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The order matters: the test workstation is obtained first, then the server is built and
        // marked ready so that executeCommand accepts requests.
        TestWorkstation.get();
        _server = new MpvtServer();
        _server.setAppReadyForCommands();
    }

    /**
     * Wraps the body in a request element with the fixed id 42; every call then checks that the
     * response echoes both the command name and that id.
     */
    private static Element execute(String command, String body) throws Exception {
        String response = _server.executeCommand("<request command=\"" + command + "\" id=\"42\">" + body + "</request>");
        Element root = new SAXBuilder().build(new StringReader(response)).getRootElement();
        assertEquals(command, root.getAttributeValue("command"));
        assertEquals("42", root.getAttributeValue("id"));
        return root;
    }

    private static void assertSucceeded(Element response) {
        // An errorCode of 0 means success; the errorDescription is the failure message, so a
        // failed command shows the server's reason.
        assertEquals(response.getChildText("errorDescription"), "0", response.getChildText("errorCode"));
    }

    private static String ordinal(IMpvtConstants.ErrorCodes code) {
        // Error codes travel as the decimal ordinal of the enum constant, so the expected string
        // depends on the declaration order of IMpvtConstants.ErrorCodes.
        return Integer.toString(code.ordinal());
    }

    @Test
    public void versionAnswersTheBrandedProductVersion() throws Exception {
        Element response = execute("version", "");
        assertSucceeded(response);
        assertEquals("1", response.getChildText("major"));
        assertEquals("2", response.getChildText("minor"));
        assertEquals("3", response.getChildText("build"));
        assertEquals("4", response.getChildText("revision"));
    }

    @Test
    public void remoteClientGetsTheResponseOverRmi() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the RMI server
        // can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // as the module installer joins them
        MpvtServerRmi rmi = new MpvtServerRmi(null, port, _server, false);
        // The lookup below fetches the remote object from the registry on this port under
        // MpvtServerRmi.BOUND_NAME, so startServer must have bound it there.
        rmi.startServer();
        try {
            Registry registry = LocateRegistry.getRegistry("localhost", port);
            IMpvtServerRemote remote = (IMpvtServerRemote) registry.lookup(MpvtServerRmi.BOUND_NAME);
            // Sent raw with id 5, not through execute, so only the element name and the payload
            // are asserted.
            String response = remote.executeCommand("<request command=\"version\" id=\"5\"/>");
            Element root = new SAXBuilder().build(new StringReader(response)).getRootElement();
            assertEquals("response", root.getName());
            assertEquals("0", root.getChildText("errorCode"));
            assertEquals("1", root.getChildText("major"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the registry running for
            // later tests.
            rmi.stopServer();
        }
    }

    @Test
    public void openSessionCreatesAMissingSessionOnlyWhenAllowed() throws Exception {
        // With createIfNecessary false, an unknown name gives the generic Error code and must not
        // create the session as a side effect.
        Element refused = execute("open_session", "<session createIfNecessary=\"false\">Open Refused</session>");
        assertEquals(ordinal(IMpvtConstants.ErrorCodes.Error), refused.getChildText("errorCode"));
        assertNull(SessionAndMapPanelHelpers.findWorkSession("Open Refused"));

        Element created = execute("open_session", "<session createIfNecessary=\"true\">Open Created</session>");
        assertSucceeded(created);
        // createdNew tells the caller that this call made the session; the new session is also
        // left active.
        assertEquals("true", created.getChild("session").getAttributeValue("createdNew"));
        IWorkSession ws = SessionAndMapPanelHelpers.findWorkSession("Open Created");
        assertNotNull(ws);
        assertTrue(ws.isActive());
    }

    @Test
    public void openMapPanelAddsTheMapPanelToTheSession() throws Exception {
        // The session is made first, so open_map_panel below finds it and reports createdNew false
        // for the session.
        assertSucceeded(execute("open_session", "<session createIfNecessary=\"true\">Map Session</session>"));

        Element response = execute("open_map_panel", "<session>Map Session</session><mapPanel createIfNecessary=\"true\">Map A</mapPanel>");
        assertSucceeded(response);
        assertEquals("true", response.getChild("mapPanel").getAttributeValue("createdNew"));
        assertEquals("false", response.getChild("session").getAttributeValue("createdNew"));
        assertNotNull(SessionAndMapPanelHelpers.findMapPanel("Map Session", "Map A"));
    }

    @Test
    public void setMapFilesGivesTheSessionItsOwnMapList() throws Exception {
        assertSucceeded(execute("open_session", "<session createIfNecessary=\"true\">Maps Session</session>"));
        // Writes one point at the given lon/lat, building the bytes by hand instead of calling a
        // shapefile library.
        File shp = writePointShapefile(new File(_tmp.getRoot(), "gages.shp"), -97.5, 35.3);

        // The replace action puts in this one map, which gives the session its own list instead of
        // the inherited borders and layers.
        Element response = execute("set_map_files", "<session>Maps Session</session><mapList action=\"replace\"><map>" + shp.getPath() + "</map></mapList>");
        assertSucceeded(response);
        IWorkSession ws = SessionAndMapPanelHelpers.findWorkSession("Maps Session");
        assertFalse(ws.isBordersAndLayersInherited());
        assertEquals(1, ws.getBordersAndLayers().size());

        // Adding a shapefile that does not exist answers Error and leaves the list at its one
        // entry, so a failed add changes nothing.
        Element missing = execute("set_map_files", "<session>Maps Session</session><mapList action=\"add\"><map>" + new File(_tmp.getRoot(), "none.shp").getPath() + "</map></mapList>");
        assertEquals(ordinal(IMpvtConstants.ErrorCodes.Error), missing.getChildText("errorCode"));
        assertEquals(1, ws.getBordersAndLayers().size());
    }

    @Test
    public void setTinFilesLoadsTheTinIntoTheMapPanel() throws Exception {
        // No open_session comes first: open_map_panel with createIfNecessary also makes the
        // session, and the findMapPanel lookup below relies on that.
        assertSucceeded(execute("open_map_panel", "<session>Tin Session</session><mapPanel createIfNecessary=\"true\">Tin Map</mapPanel>"));
        File tin = writeTinFile();

        Element response = execute("set_tin_files", "<session>Tin Session</session><mapPanel>Tin Map</mapPanel><tinList action=\"replace\"><tin type=\"file\">" + tin.getPath() + "</tin></tinList>");
        assertSucceeded(response);
        IMapPanelSettings mp = SessionAndMapPanelHelpers.findMapPanel("Tin Session", "Tin Map");
        assertFalse(mp.isTinFileSelectionSettingsCacheInherited());
        ITINGrid grid = mp.getTinFileSelectionSettingsCache().getTinGrid();
        assertNotNull(grid);
        // The four gages written by writeTinFile give four TIN points.
        assertEquals(4, grid.getTinPoints().size());
    }

    @Test
    public void setTinFilesThatFailsValidationKeepsTheLoadedTin() throws Exception {
        assertSucceeded(execute("open_map_panel", "<session>Kept Session</session><mapPanel createIfNecessary=\"true\">Kept Map</mapPanel>"));
        assertSucceeded(execute("set_tin_files", "<session>Kept Session</session><mapPanel>Kept Map</mapPanel><tinList action=\"replace\"><tin type=\"file\">" + writeTinFile().getPath() + "</tin></tinList>"));

        // The second replace names a missing file; it answers Error while the first grid stays
        // loaded.
        Element response = execute("set_tin_files", "<session>Kept Session</session><mapPanel>Kept Map</mapPanel><tinList action=\"replace\"><tin type=\"file\">" + new File(_tmp.getRoot(), "none.tin").getPath() + "</tin></tinList>");
        assertEquals(ordinal(IMpvtConstants.ErrorCodes.Error), response.getChildText("errorCode"));
        assertNotNull(SessionAndMapPanelHelpers.findMapPanel("Kept Session", "Kept Map").getTinFileSelectionSettingsCache().getTinGrid());
    }

    @Test
    public void imageCommandsAnswerAnErrorForAMapPanelThatIsNotOpen() throws Exception {
        assertSucceeded(execute("open_map_panel", "<session>Image Session</session><mapPanel createIfNecessary=\"true\">Image Map</mapPanel>"));
        // With hide false the panel is closed but not hidden; get_composite_image_info then finds
        // the panel but not open.
        assertSucceeded(execute("close_map_panel", "<session>Image Session</session><mapPanel hide=\"false\">Image Map</mapPanel>"));

        Element response = execute("get_composite_image_info", "<session>Image Session</session><mapPanel>Image Map</mapPanel>");
        assertEquals(ordinal(IMpvtConstants.ErrorCodes.Error), response.getChildText("errorCode"));
        // The exact error text is matched, not only the code.
        assertEquals("MapPanel is not active.", response.getChildText("errorDescription"));
    }

    /**
     * The commands working on the TIN of a map panel's window; they need a display (the map panel
     * is a drop target).
     */
    @Test
    public void imageCommandsReportEditAndSaveTheTinOfTheOpenMapPanel() throws Exception {
        // Skipped, not failed, when no display is present, because the map panel window cannot be
        // built headless.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Opens the tree window before the commands, so the session window and its map panel
        // component exist when they run.
        showWorkstationTree();
        String panel = "<session>Display Session</session><mapPanel>Display Map</mapPanel>";
        assertSucceeded(execute("open_session", "<session createIfNecessary=\"true\">Display Session</session>"));
        assertSucceeded(execute("open_map_panel", "<session>Display Session</session><mapPanel createIfNecessary=\"true\">Display Map</mapPanel>"));
        File tin = writeTinFile();
        // As when the program runs remote-controlled (--invisible), the session window is not
        // shown: its map panel then takes up a new grid at once, not at a later repaint (which
        // would also clear the edits made meanwhile from its undo stack).
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(
                SessionAndMapPanelHelpers.findAssociatedTopComponent("Display Session")).setVisible(false));
        assertSucceeded(execute("set_tin_files", panel + "<tinList action=\"replace\"><tin type=\"file\">" + tin.getPath() + "</tin></tinList>"));

        Element image = getCompositeImageInfo(panel);
        assertEquals("file", image.getAttributeValue("type"));
        assertEquals(tin.getPath(), image.getChildText("file"));
        // This matches the end time passed to triangulateTinFromFile in writeTinFile, written in
        // UTC.
        assertEquals("2010-01-01T00:00:00Z", image.getChildText("imageEndTime"));
        assertEquals("Test storm", image.getChildText("title"));
        assertEquals("4", image.getChildText("numPoints"));
        // zLo and zHi are the smallest and largest gage values, 1.0 and 4.0; edited stays false
        // until a command changes the grid.
        assertEquals(1.0, Double.parseDouble(image.getChildText("zLo")), 1e-9);
        assertEquals(4.0, Double.parseDouble(image.getChildText("zHi")), 1e-9);
        assertEquals("false", image.getAttributeValue("edited"));

        // Adding 0.5 in to every z turns the range 1.0..4.0 into 1.5..4.5 and marks the image
        // edited.
        assertSucceeded(execute("add_constant_to_tin", panel + "<value units=\"in\">0.5</value>"));
        image = getCompositeImageInfo(panel);
        assertEquals(1.5, Double.parseDouble(image.getChildText("zLo")), 1e-9);
        assertEquals(4.5, Double.parseDouble(image.getChildText("zHi")), 1e-9);
        assertEquals("true", image.getAttributeValue("edited"));

        File saved = new File(_tmp.getRoot(), "edited.rf");
        assertSucceeded(execute("save_tin_data", panel + "<compositeImage type=\"file\"><file>" + saved.getPath() + "</file></compositeImage>"));
        // Reads the saved file with TINFactory, apart from the server, to prove that the edited
        // values and the title were written to disk.
        ITINGrid grid = TINFactory.readTINObject(null, false, false, saved.getPath());
        assertEquals("Test storm", grid.getTINMetaData().getTitle());
        List<Double> z = new ArrayList<Double>();
        for (ITINPoint p : grid.getTinPoints()) {
            z.add(p.getZ());
        }
        // Sorted because the order of the saved points is not under test; the gage values 1, 2, 3,
        // 4 plus 0.5 each give the list below.
        Collections.sort(z);
        assertEquals(Arrays.asList(1.5, 2.5, 3.5, 4.5), z);
    }

    private static Element getCompositeImageInfo(String panel) throws Exception {
        // The detailed level is asked for because the image element checked above carries the
        // file, title, point count and z range.
        Element response = execute("get_composite_image_info", panel + "<detailLevel>detailed</detailLevel>");
        assertSucceeded(response);
        return response.getChild("image");
    }

    /**
     * Opens the workstation tree window as the program does; its session and map panel nodes
     * open the session windows and their map panels.
     */
    private static void showWorkstationTree() throws Exception {
        // The tree window sends System.out/err to output windows; keep them for JUnit.
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            CommandLineProcessor.ParseSuccess = true;
            // Runs on the event thread and waits for it, so the window exists before the next
            // command.
            SwingUtilities.invokeAndWait(() -> WorkstationTreeViewTopComponent.getDefault().open());
        } finally {
            // Restored even if opening throws, so later test output still reaches JUnit.
            System.setOut(out);
            System.setErr(err);
        }
    }

    @Test
    public void closeSessionHidesAndDeactivatesTheSession() throws Exception {
        assertSucceeded(execute("open_session", "<session createIfNecessary=\"true\">Close Session</session>"));

        // With hide true the session is both deactivated and hidden.
        assertSucceeded(execute("close_session", "<session hide=\"true\">Close Session</session>"));
        IWorkSession ws = SessionAndMapPanelHelpers.findWorkSession("Close Session");
        assertFalse(ws.isActive());
        assertTrue(ws.isHidden());
    }

    @Test
    public void closeSessionWithoutHideLeavesTheSessionShown() throws Exception {
        assertSucceeded(execute("open_session", "<session createIfNecessary=\"true\">Plain Close</session>"));

        // Without a hide attribute the session is only deactivated.
        assertSucceeded(execute("close_session", "<session>Plain Close</session>"));
        IWorkSession ws = SessionAndMapPanelHelpers.findWorkSession("Plain Close");
        assertFalse(ws.isActive());
        assertFalse(ws.isHidden());
    }

    @Test
    public void unknownCommandAnswersUnableToProcess() throws Exception {
        // A well-formed request with an unknown command gets Error_UnableToProcessDocument, which
        // differs from the parse error below; the id still echoes, as execute checks.
        Element response = execute("no_such_command", "");
        assertEquals(ordinal(IMpvtConstants.ErrorCodes.Error_UnableToProcessDocument), response.getChildText("errorCode"));
    }

    @Test
    public void unparseableDocumentAnswersUnableToParse() throws Exception {
        // The request element is never closed, so XML parsing fails before the command and id can
        // be read.
        String response = _server.executeCommand("<request command=\"version\" id=\"1\">");
        Element root = new SAXBuilder().build(new StringReader(response)).getRootElement();
        // The server answers with this command name and id -1 instead of the request's, so this
        // test calls the server directly; execute's echo checks would fail.
        assertEquals("unParseabledDocument", root.getAttributeValue("command"));
        assertEquals("-1", root.getAttributeValue("id"));
        assertEquals(ordinal(IMpvtConstants.ErrorCodes.Error_UnableToParseDocument), root.getChildText("errorCode"));
    }

    /**
     * A TIN file of four gages, made by the project's own text-to-TIN triangulation.
     */
    private File writeTinFile() throws IOException {
        // The first line is the title; each further line is a gage name, two coordinates and a
        // value, and the values 1.0 to 4.0 are what the display test checks.
        File points = _tmp.newFile("gages.txt");
        try (FileWriter w = new FileWriter(points)) {
            w.write("Test storm\n");
            w.write("G1 35.0 97.0 1.0\n");
            w.write("G2 35.0 98.0 2.0\n");
            w.write("G3 36.0 98.0 3.0\n");
            w.write("G4 36.0 97.0 4.0\n");
        }
        File tin = new File(_tmp.getRoot(), "storm.rf");
        // The end time matches the imageEndTime asserted in the display test; the start is one
        // hour (3600000 ms) earlier.
        Date end = new Date(1262304000000L);
        Date beg = new Date(end.getTime() - 3600000L);
        // The field separator regex splits each line on any run of whitespace; a null result means
        // the triangulation failed.
        assertNotNull(new TriangulateTin().triangulateTinFromFile(points.getPath(), tin.getPath(), beg, end,
                false, false, "precip", "in", 2.0, "\\s+", false));
        assertTrue(tin.isFile());
        return tin;
    }

    /**
     * A shapefile (.shp and .shx) holding one point.
     */
    private static File writePointShapefile(File shp, double x, double y) throws IOException {
        // Both files get the same 100-byte header; the .shp holds the point record and the .shx an
        // index entry that points at it.
        for (String ext : new String[]{".shp", ".shx"}) {
            boolean isShp = ext.equals(".shp");
            // The .shp is a 100-byte header, an 8-byte record header and a 20-byte point (4-byte
            // type plus two doubles), 128 bytes in all; the .shx is the header plus one 8-byte
            // entry, 108 bytes.
            int lengthInBytes = isShp ? 100 + 8 + 20 : 100 + 8;
            ByteBuffer b = ByteBuffer.allocate(lengthInBytes);
            // The shapefile format puts the file code and file length in big-endian, with the
            // length in 16-bit words: 128 bytes gives 64.
            b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, lengthInBytes / 2);
            // The version, shape type 1 (point) and bounding box are little-endian; with a single
            // point the box has min equal to max.
            b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 1)
                    .putDouble(36, x).putDouble(44, y).putDouble(52, x).putDouble(60, y);
            if (isShp) {
                // Record number 1 with a content length of 10 words, the 20 bytes of the point.
                b.order(ByteOrder.BIG_ENDIAN).putInt(100, 1).putInt(104, 10);
                b.order(ByteOrder.LITTLE_ENDIAN).putInt(108, 1).putDouble(112, x).putDouble(120, y);
            } else {
                // The index entry gives an offset of 50 words, byte 100, where the first record
                // starts, and the same length of 10 words.
                b.order(ByteOrder.BIG_ENDIAN).putInt(100, 50).putInt(104, 10);
            }
            // The two files differ only in their extension.
            File f = new File(shp.getParentFile(), shp.getName().replace(".shp", ext));
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(b.array());
            }
        }
        return shp;
    }
}
