/*
 * Static helpers shared by the nodes of every settings level. getCommonNodes builds the four
 * standard child nodes for one ICommonWorkspaceSettings. checkInheritance runs before an edit and
 * decides whether the user must confirm ending inheritance; it finds the IWorkstationManager at
 * the top of the parent chain with getWorkstationManager, then reads or clears that manager's
 * per-question ask flags through isOkToAsk and setOkToAsk. getAssociatedLayerControlObject uses
 * checkInheritance to return a layer control that the level owns. The only state shared across
 * calls is the manager's ask flags, which stay cleared once the user ticks the checkbox.
 */
package org.gartarex.mpvtnb.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.openide.nodes.Node;
import org.openide.windows.WindowManager;

/**
 * Node helpers shared by the settings levels of the tree (application defaults, session defaults
 * and map panels): the common child nodes and the question asked before a level stops inheriting
 * a setting from its parent.
 */
public class NodeHelper {

    /**
     * Private, so the class is only used through its static methods.
     */
    private NodeHelper() {
    }

    /**
     * The child nodes common to every settings level (application defaults, session defaults and
     * map panels): base maps, basin-average maps, annotation files and TIN data, each listing the
     * entries of this level.
     */
    public static List<Node> getCommonNodes(ICommonWorkspaceSettings workspaceSettings) {
        // A new list on every call, always in this order: base maps, basin-average maps,
        // annotations, then TIN data; the caller may change it freely.
        List<Node> nodes = new ArrayList<Node>();
        nodes.add(new BaseMapsAggregateNode(workspaceSettings));
        nodes.add(new BasinAverageMapsAggregateNode(workspaceSettings));
        nodes.add(new AnnotationFileGroupNode(workspaceSettings));
        nodes.add(new TinFilesAggregateNode(workspaceSettings));
        return nodes;
    }

    /**
     * Called before settings of this level are edited. When the edited setting is inherited from
     * the parent, the edit gives this level its own copy, so the user is asked first. The question
     * named by questionKey (one of the IWorkstationManager.ASK...INHERITANCEQUESTION keys) is
     * skipped once the user has asked not to see it again.
     *
     * @return true to go on with the edit, false when the user declined
     */
    public static boolean checkInheritance(ICommonWorkspaceSettings workspaceSettings, String questionKey) {
        ICommonWorkspaceSettings parent = workspaceSettings.getParent();
        // The application defaults inherit nothing.
        if (parent == null) {
            return true;
        }

        // The key chooses both the wording of the question and the inheritance flag to test. Any
        // key not matched below, including the general-settings key or null, falls to the general
        // branch.
        String what;
        boolean inherited;
        if (IWorkstationManager.ASKMAPFILESINHERITANCEQUESTION.equals(questionKey)) {
            what = "map files";
            inherited = workspaceSettings.isBordersAndLayersInherited();
        } else if (IWorkstationManager.ASKBASINMAPFILESINHERITANCEQUESTION.equals(questionKey)) {
            what = "basin average map files";
            inherited = workspaceSettings.isBasinAverageBordersAndLayersInherited();
        } else if (IWorkstationManager.ASKTINFILESINHERITANCEQUESTION.equals(questionKey)) {
            what = "TIN files";
            inherited = workspaceSettings.isTinFileSelectionSettingsCacheInherited();
        } else {
            // General settings cover several values, any of which may come from the parent.
            what = "settings";
            inherited = true;
        }
        // A level that already owns this setting loses nothing by editing it, so no question is
        // needed.
        if (!inherited) {
            return true;
        }

        IWorkstationManager workstationManager = getWorkstationManager(workspaceSettings);
        // With no manager there is nowhere to read or store the ask flag, so the edit goes ahead
        // without a question; the same holds once the user has turned the question off.
        if (workstationManager == null || !isOkToAsk(workstationManager, questionKey)) {
            return true;
        }

        // Example: a map panel under session 'Storm' gives "session 'Storm'", a level directly
        // under the manager gives "the Application Defaults", and any other parent is only quoted
        // by name.
        String parentName = (parent instanceof IWorkstationManager) ? "the Application Defaults"
                : (parent instanceof IWorkSession) ? "session '" + parent.getName() + "'" : "'" + parent.getName() + "'";
        String message = "The " + what + " of '" + workspaceSettings.getName() + "' are inherited from " + parentName + ".\r\n"
                + "Changing them here gives '" + workspaceSettings.getName() + "' its own " + what + ",\r\n"
                + "and later changes made to " + parentName + " no longer apply to it.\r\n\r\n"
                + "Do you wish to continue?";
        JCheckBox dontAskAgain = new JCheckBox("Do not ask this question again");
        // The checkbox is passed in the message array so that it shows under the text; its state
        // is read once the modal dialog returns.
        int answer = JOptionPane.showConfirmDialog(WindowManager.getDefault().getMainWindow(),
                new Object[]{message, dontAskAgain}, "Inherited Settings", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Both NO and closing the dialog count as declining, and the checkbox is then ignored, so
        // the question will be asked again next time.
        if (answer != JOptionPane.YES_OPTION) {
            return false;
        }
        // Not asking again means going on with the edit from now on.
        if (dontAskAgain.isSelected()) {
            setOkToAsk(workstationManager, questionKey, false);
        }
        return true;
    }

    /**
     * The layer control object that edits of this level write to. A level that inherits its layer
     * control gets its own copy of the inherited one first (after checkInheritance).
     *
     * @return null when the user declined to stop inheriting
     */
    public static LayerControlSettings getAssociatedLayerControlObject(ICommonWorkspaceSettings workspaceSettings) {
        // A level with its own layer control is edited in place without a question.
        if (!workspaceSettings.isLayerControlInherited()) {
            return workspaceSettings.getLayerControl();
        }
        // The layer control has no key of its own, so it always uses the general-settings question
        // and flag.
        if (!checkInheritance(workspaceSettings, IWorkstationManager.ASKGENERALSETTINGSINHERITANCEQUESTION)) {
            return null;
        }
        // The copy is built from the object this level currently inherits, with the level as its
        // owner. It is then stored on the level and returned for the caller to edit.
        LayerControlSettings layerControl = new LayerControlSettings(workspaceSettings, workspaceSettings.getLayerControl());
        workspaceSettings.setLayerControl(layerControl);
        return layerControl;
    }

    /**
     * The workstation manager at the top of the settings tree of this level, or null when the
     * level is not attached to one.
     */
    public static IWorkstationManager getWorkstationManager(ICommonWorkspaceSettings workspaceSettings) {
        // Walks up getParent until it reaches an IWorkstationManager. If the chain ends first, s
        // is null and the cast returns null. Example: map panel, then session, then manager, which
        // stops after two steps.
        ICommonWorkspaceSettings s = workspaceSettings;
        while (s != null && !(s instanceof IWorkstationManager)) {
            s = s.getParent();
        }
        return (IWorkstationManager) s;
    }

    /**
     * Uses the same key mapping as checkInheritance; any unknown key reads the general-settings
     * flag.
     */
    private static boolean isOkToAsk(IWorkstationManager workstationManager, String questionKey) {
        if (IWorkstationManager.ASKMAPFILESINHERITANCEQUESTION.equals(questionKey)) {
            return workstationManager.isOkToAskMapFilesInheritanceQuestion();
        } else if (IWorkstationManager.ASKBASINMAPFILESINHERITANCEQUESTION.equals(questionKey)) {
            return workstationManager.isOkToAskBasinMapFilesInheritanceQuestion();
        } else if (IWorkstationManager.ASKTINFILESINHERITANCEQUESTION.equals(questionKey)) {
            return workstationManager.isOkToAskTinFilesInheritanceQuestion();
        }
        return workstationManager.isOkToAskGeneralSettingsInheritanceQuestion();
    }

    /**
     * These branches must match isOkToAsk, or ticking the checkbox would turn off a different
     * question from the one that was read.
     */
    private static void setOkToAsk(IWorkstationManager workstationManager, String questionKey, boolean askQuestion) {
        if (IWorkstationManager.ASKMAPFILESINHERITANCEQUESTION.equals(questionKey)) {
            workstationManager.setOkToAskMapFilesInheritanceQuestion(askQuestion);
        } else if (IWorkstationManager.ASKBASINMAPFILESINHERITANCEQUESTION.equals(questionKey)) {
            workstationManager.setOkToAskBasinMapFilesInheritanceQuestion(askQuestion);
        } else if (IWorkstationManager.ASKTINFILESINHERITANCEQUESTION.equals(questionKey)) {
            workstationManager.setOkToAskTinFilesInheritanceQuestion(askQuestion);
        } else {
            workstationManager.setOkToAskGeneralSettingsInheritanceQuestion(askQuestion);
        }
    }
}
