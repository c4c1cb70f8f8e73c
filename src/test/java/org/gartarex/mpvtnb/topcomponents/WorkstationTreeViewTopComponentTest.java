/*
 * Builds a work session with one map panel, registers it with the test workstation, and opens the
 * workstation tree window headless. It then checks the node hierarchy the window builds. The top
 * level holds the application defaults followed by the sessions. A session holds its defaults and
 * then its map panels. Each of those levels has the same four group nodes, and the number of
 * entries in each group is checked against the settings object at that level.
 */
package org.gartarex.mpvtnb.topcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkspaceObjectsFactory;
import org.gartarex.mpvtnb.TestWorkstation;
import org.gartarex.mpvtnb.helpers.CommandLineProcessor;
import org.gartarex.mpvtnb.nodes.AnnotationFileGroupNode;
import org.gartarex.mpvtnb.nodes.BaseMapsAggregateNode;
import org.gartarex.mpvtnb.nodes.BasinAverageMapsAggregateNode;
import org.gartarex.mpvtnb.nodes.TinFilesAggregateNode;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.junit.Test;
import org.openide.nodes.Node;

/**
 * The workstation tree as the tree window builds it when it opens.
 */
public class WorkstationTreeViewTopComponentTest {

    @Test
    public void treeHoldsDefaultsSessionAndMapPanelEachWithTheCommonNodes() throws Exception {
        IWorkstationManager wm = TestWorkstation.get();
        List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
        // Creation problems are collected in errors rather than thrown, so the list is checked
        // before the objects are used.
        IWorkSession ws = WorkspaceObjectsFactory.createWorkSession(wm, "Tree Session", errors);
        IMapPanelSettings mp = WorkspaceObjectsFactory.createMapPanel(ws, "Tree Map", errors);
        assertTrue(ErrorMessage.errorsToString(errors), errors.isEmpty());
        ws.addMapPanel(mp);
        wm.addWorkSession(ws);
        // A session window holds MapPanels, which cannot be built headless (drag and drop), so the
        // active sessions (those of other tests too) are marked as already having their window.
        for (IWorkSession s : wm.getWorkSessions()) {
            // Only the key is needed, so the value is null.
            s.getWeakProperties().put(ViewRainSessionTopComponent.PREFERRED_ID, null);
        }

        // The tree window sends System.out/err to output windows; keep them for JUnit.
        PrintStream out = System.out;
        PrintStream err = System.err;
        WorkstationTreeViewTopComponent tc;
        try {
            // The finally block restores the streams even when getDefault throws.
            tc = WorkstationTreeViewTopComponent.getDefault();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // No options are processed in this test, so the flag a successful parse would leave is set
        // by hand before the window opens.
        CommandLineProcessor.ParseSuccess = true;
        tc.componentOpened();

        // Passing true to getNodes asks for the full child list rather than a partial one that may
        // still be filling in.
        Node[] top = tc.getExplorerManager().getRootContext().getChildren().getNodes(true);
        // The defaults node must come first, and its groups are counted against the workstation
        // manager's own settings.
        assertEquals("Application Defaults", top[0].getDisplayName());
        assertCommonNodes(wm, top[0]);

        Node sessionNode = null;
        // Sessions made by other tests also sit at this level in an unknown order, so the node is
        // found by name. If two nodes had this name, the last one would be kept.
        for (Node n : top) {
            if ("Tree Session".equals(n.getName())) {
                sessionNode = n;
            }
        }
        assertNotNull(sessionNode);
        Node[] sessionChildren = sessionNode.getChildren().getNodes(true);
        // Exactly two children: the session defaults first, then the single map panel added above.
        assertEquals(2, sessionChildren.length);
        assertEquals("Session Defaults", sessionChildren[0].getDisplayName());
        assertCommonNodes(ws, sessionChildren[0]);
        assertEquals("Tree Map", sessionChildren[1].getDisplayName());
        assertCommonNodes(mp, sessionChildren[1]);
    }

    /**
     * Base maps, basin-average maps, annotation files and TIN data, each listing the entries of the level.
     */
    private static void assertCommonNodes(ICommonWorkspaceSettings settings, Node node) {
        // The order of the four groups is fixed, and any extra or missing group fails the count.
        Node[] children = node.getChildren().getNodes(true);
        assertEquals(4, children.length);
        assertTrue(children[0] instanceof BaseMapsAggregateNode);
        assertEquals(settings.getBordersAndLayers().size(), children[0].getChildren().getNodes(true).length);
        assertTrue(children[1] instanceof BasinAverageMapsAggregateNode);
        assertEquals(settings.getBasinAverageBordersAndLayers().size(), children[1].getChildren().getNodes(true).length);
        assertTrue(children[2] instanceof AnnotationFileGroupNode);
        // A null annotation list counts as zero entries, so a level with no annotation files
        // expects an empty group.
        int annotationFiles = settings.getAnnotationFiles(false) == null ? 0 : settings.getAnnotationFiles(false).size();
        assertEquals(annotationFiles, children[2].getChildren().getNodes(true).length);
        // Only the type of the TIN group is checked, not its entry count.
        assertTrue(children[3] instanceof TinFilesAggregateNode);
    }
}
