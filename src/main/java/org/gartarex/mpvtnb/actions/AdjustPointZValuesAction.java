/*
 * Applies an add, multiply or set operation with a user-entered constant to Z values. It works on
 * a given point list or, when none was supplied, on the whole TIN. The dialog opens at the mouse
 * pointer and is prefilled with the current Z when exactly one point is targeted. After the TIN
 * editor changes, basin polygons are invalidated and the map is invalidated and repainted. Any
 * exception is reported in a message dialog parented to the activated top component's window.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.dialogs.tineditors.ModifyZValuesDialog;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.openide.windows.TopComponent;

public class AdjustPointZValuesAction implements java.awt.event.ActionListener
{
    MapPanel _mapPanel;

    /**
     * Null means the edit targets the entire TIN rather than selected points; only the
     * map-panel-only constructor leaves it null.
     */
    List<ITINPoint> _pnts = null;

    public AdjustPointZValuesAction(MapPanel mapPanel)
    {
        _mapPanel = mapPanel;
    }

    public AdjustPointZValuesAction(MapPanel mapPanel, ITINPoint pnt)
    {
        _mapPanel = mapPanel;
        _pnts = new ArrayList<ITINPoint>();
        _pnts.add(pnt);
    }

    public AdjustPointZValuesAction(MapPanel mapPanel, List<ITINPoint> pnts)
    {
        _mapPanel = mapPanel;
        _pnts = pnts;
    }

    public void actionPerformed(ActionEvent e)
    {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        try
        {
            ModifyZValuesDialog dlg;
            // The prefill happens only for a single point; null or any other list size opens the
            // dialog without an initial value.
            if (_pnts != null && _pnts.size() == 1)
            {
                dlg = new ModifyZValuesDialog(javax.swing.SwingUtilities.windowForComponent(_mapPanel), true, _pnts.get(0).getZ());
            }
            else
            {
                dlg = new ModifyZValuesDialog(javax.swing.SwingUtilities.windowForComponent(_mapPanel), true);
            }
            dlg.setLocation(java.awt.MouseInfo.getPointerInfo().getLocation());
            dlg.setVisible(true);
            if (dlg.getExitOption() != JOptionPane.OK_OPTION)
            {
                return;
            }
            double constant = dlg.getConstant();
            // A NaN constant ends the action without changes, the same as a non-OK exit.
            if (Double.isNaN(constant))
            {
                return;
            }

            TinEditor tinEditor = _mapPanel.getTinEditor();
            if (tinEditor != null)
            {
                if (dlg.getEditAction() == ModifyZValuesDialog.EditAction.Add)
                {
                    if (_pnts != null)
                    {
                        tinEditor.addConstantZValueToPoints(constant, _pnts);
                    }
                    else
                    {
                        tinEditor.addConstantZValueToTin(constant);
                    }
                    _mapPanel.invalidateBasinPolygons();
                }
                else if (dlg.getEditAction() == ModifyZValuesDialog.EditAction.Multiply)
                {
                    if (_pnts != null)
                    {
                        tinEditor.scalePointsZValues(constant, _pnts);
                    }
                    else
                    {
                        tinEditor.scaleTinZValues(constant);
                    }
                    _mapPanel.invalidateBasinPolygons();
                }
                else if (dlg.getEditAction() == ModifyZValuesDialog.EditAction.Set)
                {
                    if (_pnts != null)
                    {
                        // Only the per-point Set path passes the coordinate converter to the
                        // editor.
                        tinEditor.setPointsZValues(constant, _pnts, _mapPanel.getCoordinateConverter());
                    }
                    else
                    {
                        // Set on the whole TIN is done in two steps: scale every Z by 0, then add
                        // the constant. For example, a Z of 12.5 with constant 3 becomes 0, then
                        // 3.
                        tinEditor.scaleTinZValues(0);
                        tinEditor.addConstantZValueToTin(constant);
                    }
                    _mapPanel.invalidateBasinPolygons();
                }
            }
            // These run even when there is no TIN editor, so the map is redrawn regardless.
            _mapPanel.invalidateMap();
            _mapPanel.repaint();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(javax.swing.SwingUtilities.windowForComponent(tc), "Error while applying changes to Z values. Error is: " + ex.getMessage());
        }
    }
}
