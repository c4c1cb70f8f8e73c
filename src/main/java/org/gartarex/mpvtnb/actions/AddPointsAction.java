/*
 * Adds one or more TIN points to the map panel's TIN editor when fired. For a single point with
 * the dialog option, it first estimates the point's Z from the triangle that holds it. It then
 * shows AddTinPointDialog prefilled with XY and Z, and copies the edited tag, coordinates and
 * measurement back into the point before adding it. Afterwards basin polygons are invalidated and
 * the map is invalidated and repainted.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import org.gartarex.mpvtgui.dialogs.helpers.AddTinPointDialog;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.openide.windows.TopComponent;

public class AddPointsAction implements ActionListener
{

    MapPanel _mapPanel;
    ArrayList<ITINPoint> _pnts;
    /**
     * Only the single-point constructor can set this; the list constructor leaves it false, so a
     * list is added without a dialog.
     */
    boolean _displayDialogToModifyPointData = false;

    public AddPointsAction(MapPanel mapPanel, ITINPoint pnt, boolean displayDialogToModifyPointData)
    {
        _mapPanel = mapPanel;
        _pnts = new ArrayList<ITINPoint>();
        _pnts.add(pnt);
        _displayDialogToModifyPointData = displayDialogToModifyPointData;
    }

    /**
     * The caller's list is stored as it is, so the points added are the ones in that list when the
     * action fires.
     */
    public AddPointsAction(MapPanel mapPanel, ArrayList<ITINPoint> pnts)
    {
        _mapPanel = mapPanel;
        _pnts = pnts;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            TinEditor tinEditor = _mapPanel.getTinEditor();
            if (tinEditor != null)
            {
                ICoordinateConversion cc = _mapPanel.getCoordinateConverter();
                // The dialog runs only for exactly one point with the flag set; otherwise the
                // points go straight to the editor.
                if (_pnts.size() == 1 && _displayDialogToModifyPointData)
                {
                    Triangle[] triangleForPoints = tinEditor.getTinGrid().getTriangleForPoints(_pnts, cc);
                    // Z defaults to 0.0 when no triangle is found for the point (null entry), so
                    // the dialog always gets a number to show.
                    _pnts.get(0).setZ(0.0);
                    if(triangleForPoints[0] != null)
                    {
                        _pnts.get(0).setZ(triangleForPoints[0].calculateZValue(_pnts.get(0), cc));
                    }
                    IXYPoint pntXy = _pnts.get(0).getXY(cc);
                    TopComponent tc = org.openide.windows.TopComponent.getRegistry().getActivated();
                    AddTinPointDialog dlg = new AddTinPointDialog(javax.swing.SwingUtilities.windowForComponent(tc), true, null, pntXy.getX(), pntXy.getY(), _pnts.get(0).getZ());
                    dlg.setLocationRelativeTo(javax.swing.SwingUtilities.windowForComponent(tc));
                    dlg.setVisible(true);
                    if(dlg.getExitOption() != javax.swing.JOptionPane.OK_OPTION)
                    {
                        return;
                    }

                    _pnts.get(0).setTag(dlg.getTinPointPanel().getGageName());
                    // The entered XY goes back through the coordinate converter, with the point
                    // itself as the last argument, before the measurement replaces Z.
                    cc.XYToLL(dlg.getTinPointPanel().getXCoord(), dlg.getTinPointPanel().getYCoord() , _pnts.get(0));
                    _pnts.get(0).setZ(dlg.getTinPointPanel().getMeasurement());
                }
                tinEditor.addPoints(_pnts, cc);
                // Basin polygons are invalidated only when a TIN editor exists, but the map is
                // invalidated and repainted in both cases.
                _mapPanel.invalidateBasinPolygons();
            }
            _mapPanel.invalidateMap();
            _mapPanel.repaint();
        }
        catch (Exception ex)
        {

        }
    }
}
