/*
 * Work item for one storm center: its point, angle sweep settings and a general return slot.
 */
package org.gartarex.mpvtstorms.hmr52;

import org.gartarex.mpvtutil.interfaces.IXYPoint;

public class StormAnalysisPatternTaskInfo{
    IXYPoint _pnt;
    int _angleCount;
    double _angleStartAzimuth;
    double _angleEndAzimuth;
    double _angleInc;
    Object oReturn;
}
