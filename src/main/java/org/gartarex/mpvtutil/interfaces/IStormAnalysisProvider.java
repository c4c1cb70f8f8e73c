/*
 * Plug-in contract for storm analysis. It says whether it can handle given data and supplies a
 * toolbar component. It takes a map panel reference and reacts to TinEditor transactions on a
 * grid. It also loads a TIN header or grid from a file and receives hyetographs before they are
 * saved.
 */
package org.gartarex.mpvtutil.interfaces;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.gartarex.mpvtutil.edit.TinEditor;

public interface IStormAnalysisProvider {

    boolean canSupport(Object dataIndicator);

    Component getComponentForToolbar();

    void setMapPanelReference(IMapPanel mapPanel);

    boolean stormAdjustedByTinEditor(ITINGrid xmrgGrid, TinEditor tinEditor, TinEditor.TinTxn txn, TinEditor.TransactionExecutionType executionType, Logger logger);

    boolean isRejectAllRequests();
    void setRejectAllRequests(boolean rejectAllRequests);

    boolean setSelected(boolean selected);
    boolean isSelected();

    ITINMetaData getTinHeader(File saveLoc);

    ITINGrid getTinGrid(File saveLoc, boolean allowConversion, boolean allowValidation);

    void preSaveHyetographs(List<IHyetographContainer> hyetographData);

}
