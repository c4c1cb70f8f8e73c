/*
 * Map panel contract exposing its TIN grid, a TinEditor, opaque settings and a grid-layer setter.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.List;

import org.gartarex.mpvtutil.edit.TinEditor;

public interface IMapPanel  {

    ITINGrid getTinGrid();
    void setTinGrid(List<Object> layersToAdd, boolean permanent);
    TinEditor getTinEditor();
    Object getMapPanelSettings();
}
