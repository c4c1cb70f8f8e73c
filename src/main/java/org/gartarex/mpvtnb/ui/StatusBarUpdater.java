/*
 * Computes status-line text for the mouse position on a low-priority background thread, with at
 * most one worker alive at a time. Non-forced requests that arrive while a worker runs are dropped
 * and counted, while a forced request waits for it to finish. The worker converts the cursor's map
 * XY to latitude and longitude. It searches the TIN for the enclosing triangle and closest point
 * only when a selected tracking choice needs them. It then formats one string per selected choice
 * into a map kept across runs, and hands a copy to StatusLineMouseTracker on the Swing event
 * thread. The caller writes _mapPanel and _xyPnt and the worker reads them.
 */
package org.gartarex.mpvtnb.ui;

import java.util.HashMap;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.TriangulateException;
import org.openide.util.Lookup;

public class StatusBarUpdater implements Runnable
{
    /**
     * Kept between runs; run only puts or removes keys for the choices selected at that moment.
     */
    private HashMap<IWorkstationManager.MouseTrackingChoice, String> _mouseTrackingChoices = new HashMap<IWorkstationManager.MouseTrackingChoice, String>();
    private MapPanel _mapPanel;
    /**
     * The caller's coordinates are copied into this reused point, so the caller may change its own
     * point after the call.
     */
    IXYPoint _xyPnt = new XYPoint();
    /**
     * The most recently started worker, checked by the next updateStatusBar call.
     */
    Thread _thread;
    /**
     * Requests dropped, whether for a busy worker or an interrupted wait.
     */
    int _countSkip = 0;
    /**
     * Workers started.
     */
    int _countExec = 0;

    public void updateStatusBar(MapPanel mapPanel, IXYPoint xyPnt, boolean forceUpdate)
    {
        if (_thread != null)     //a previous update thread exists
        {
            if (forceUpdate)
            {
                try
                {
                    // A forced update waits for the running worker, so the final position is not
                    // lost to the skip rule below.
                    _thread.join();     //wait for thread to die
                }
                catch (InterruptedException ex)
                {
                    // If the wait is interrupted, this request is dropped like a busy one.
                    _countSkip++;
                    return;
                }
            }
            else if (_thread.isAlive())     // if can't be updated now just wait for the next mouse move event
            {
                _countSkip++;
                return;
            }
        }

        _countExec++;

        // These fields are written before start(), and Thread.start makes them visible to the new
        // thread; the checks above keep a live worker from reading them mid-write, except after an
        // interrupted join.
        _mapPanel = mapPanel;
        _xyPnt.setX(xyPnt.getX());
        _xyPnt.setY(xyPnt.getY());

        _thread = new Thread(this);
        _thread.setName("Status Line Updater Thread");
        // Minimum priority keeps status updates from competing with painting and input handling.
        _thread.setPriority(Thread.MIN_PRIORITY);
        _thread.start();   //will run this thread in another thread.
    }

    @Override
    public void run()
    {
        // The set of currently selected tracking choices; only these are updated below.
        Set<IWorkstationManager.MouseTrackingChoice> mouseTrackingChoices = WorkstationManager.getMouseTrackingChoices();
        ILatLonPoint llPnt = null;
        ITINPoint closestPoint = null;
        Triangle enclosingTri = null;

        //get coordinate converter only once
        ICoordinateConversion cc = _mapPanel.getCoordinateConverter();

        // With no TIN grid or no TIN points, llPnt, enclosingTri and closestPoint all stay null,
        // so the switch removes those entries and only ProjectionCoords gets a value.
        if ((_mapPanel.getTinGrid() != null) && (!_mapPanel.getTinGrid().getTinPoints().isEmpty())) //skip this if no tinlayer present
        {
            llPnt = cc.XYToLL(_xyPnt.getX(), _xyPnt.getY());


            // only get more info if needed
            if ((mouseTrackingChoices.contains(IWorkstationManager.MouseTrackingChoice.InterpolatedZ))
                    || (mouseTrackingChoices.contains(IWorkstationManager.MouseTrackingChoice.ClosestPointLatLon))
                    || (mouseTrackingChoices.contains(IWorkstationManager.MouseTrackingChoice.ClosestPointLabel))
                    || (mouseTrackingChoices.contains(IWorkstationManager.MouseTrackingChoice.ClosestPointType))
                    || (mouseTrackingChoices.contains(IWorkstationManager.MouseTrackingChoice.ClosestPointZ)))
            {
                //Update enclosingTri, interpolatedZ and closestPoint
                enclosingTri = _mapPanel.getTinGrid().getEnclosingTriangle(llPnt, Double.NaN, cc);
                // The closest point is taken from the enclosing triangle's points; when no
                // triangle is returned, every closest-point entry is removed below.
                if (enclosingTri != null)
                {
                    closestPoint = (ITINPoint) enclosingTri.getClosestTrianglePoint(llPnt, cc);
                }
            }
        }

        for (IWorkstationManager.MouseTrackingChoice choice : mouseTrackingChoices)
        {
            switch (choice)
            {
                case ClosestPointLabel:
                    // The label also needs a tag, so a closest point without a tag clears this
                    // entry as well.
                    if ((closestPoint != null) && (closestPoint.getTag() != null))
                    {
                        _mouseTrackingChoices.put(IWorkstationManager.MouseTrackingChoice.ClosestPointLabel,
                                                  String.format(" Pnt: %-6s ", closestPoint.getTag().toString()));
                    }
                    else
                    {
                        _mouseTrackingChoices.remove(IWorkstationManager.MouseTrackingChoice.ClosestPointLabel);
                    }
                    break;
                case ClosestPointLatLon:
                    if (closestPoint != null)
                    {
                        // Each degree value is converted to degrees, minutes and seconds before it
                        // is formatted as text.
                        _mouseTrackingChoices.put(IWorkstationManager.MouseTrackingChoice.ClosestPointLatLon,
                                                  String.format("Pnt Lon:%s   Lat:%s",
                                                                Degrees.DmsToString(Degrees.DegreesToDms(closestPoint.getLon())),
                                                                Degrees.DmsToString(Degrees.DegreesToDms(closestPoint.getLat()))));
                    }
                    else
                    {
                        _mouseTrackingChoices.remove(IWorkstationManager.MouseTrackingChoice.ClosestPointLatLon);
                    }
                    break;
                case ClosestPointType:
                    if (closestPoint != null)
                    {
                        _mouseTrackingChoices.put(IWorkstationManager.MouseTrackingChoice.ClosestPointType,
                                                  String.format(" PntType: %d ", closestPoint.getPointType()));
                    }
                    else
                    {
                        _mouseTrackingChoices.remove(IWorkstationManager.MouseTrackingChoice.ClosestPointType);
                    }
                    break;
                case ClosestPointZ:
                    if (closestPoint != null)
                    {
                        // Two decimals, e.g. a Z of 12.3 shows as " Pnt M: 12.30 ".
                        _mouseTrackingChoices.put(IWorkstationManager.MouseTrackingChoice.ClosestPointZ,
                                                  String.format(" Pnt M: %.2f ", closestPoint.getZ()));
                    }
                    else
                    {
                        _mouseTrackingChoices.remove(IWorkstationManager.MouseTrackingChoice.ClosestPointZ);
                    }
                    break;
                case InterpolatedZ:
                    if (enclosingTri != null)
                    {
                        // If the triangle cannot interpolate a value, the entry is removed rather
                        // than keeping a stale value.
                        try
                        {
                            _mouseTrackingChoices.put(IWorkstationManager.MouseTrackingChoice.InterpolatedZ,
                                                      String.format(" M: %.2f ", enclosingTri.calculateZValue(llPnt, cc)));
                        }
                        catch (TriangulateException ex)
                        {
                            _mouseTrackingChoices.remove(IWorkstationManager.MouseTrackingChoice.InterpolatedZ);
                        }
                    }
                    else
                    {
                        _mouseTrackingChoices.remove(IWorkstationManager.MouseTrackingChoice.InterpolatedZ);
                    }
                    break;
                case LatLonCoords:
                    if (llPnt != null)
                    {
                        _mouseTrackingChoices.put(IWorkstationManager.MouseTrackingChoice.LatLonCoords,
                                                  String.format("Cursor Lon:%s   Lat:%s",
                                                                Degrees.DmsToString(Degrees.DegreesToDms(llPnt.getLon())),
                                                                Degrees.DmsToString(Degrees.DegreesToDms(llPnt.getLat()))));
                    }
                    else
                    {
                        _mouseTrackingChoices.remove(IWorkstationManager.MouseTrackingChoice.LatLonCoords);
                    }
                    break;
                // Needs no TIN data, so this entry is always refreshed from the copied cursor
                // point.
                case ProjectionCoords:
                    {
                        String.format(" X: %.2f   Y: %.2f ", _xyPnt.getX(), _xyPnt.getY());
                        _mouseTrackingChoices.put(IWorkstationManager.MouseTrackingChoice.ProjectionCoords,
                                                  String.format(" X: %.2f   Y: %.2f ", _xyPnt.getX(), _xyPnt.getY()));
                    }
                    break;
            }//end switch
        }//end for

        //print status elements in slmt (status line mouse tracker)
        StatusLineMouseTracker slmt = Lookup.getDefault().lookup(StatusLineMouseTracker.class);
        final StatusLineMouseTracker fslmt = slmt;
        // The Swing event thread gets a snapshot, because a later worker may change
        // _mouseTrackingChoices while the queued task is still waiting.
        final HashMap<IWorkstationManager.MouseTrackingChoice, String> fchoices = new HashMap<IWorkstationManager.MouseTrackingChoice, String>(_mouseTrackingChoices);

        // A worker started by updateStatusBar is never the Swing event thread, so the else branch
        // runs only when run() is called directly on that thread.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    fslmt.printElements(fchoices);
                }
            });
        }
        else
        {
            slmt.printElements(_mouseTrackingChoices);
        }
    }
}
