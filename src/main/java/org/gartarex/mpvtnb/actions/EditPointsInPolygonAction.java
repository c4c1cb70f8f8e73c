/*
 * Handles menu choices on a user-drawn lat/lon polygon over a map panel's TIN, dispatching on the
 * JMenuItem name. COMPUTEAVERAGE reports the average depth and area inside the polygon.
 * DELETEPOINTS and ADJUSTZ collect the non-deleted TIN points inside it and pass them to
 * DeletePointsAction or AdjustPointZValuesAction. Each branch projects the polygon with an Albers
 * equal-area converter fitted to its lat/lon bounding box, in miles for the english unit system
 * and kilometers otherwise.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonGeometry;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.UnitConversion;

public class EditPointsInPolygonAction implements ActionListener {
    /**
     * Map panel whose TIN grid is read, and which is handed to the point actions.
     */
    MapPanel _mapPanel;
    /**
     * Polygon vertices in lat/lon, used for both the bounding box and the point-in-polygon test.
     */
    List<ILatLonPoint> _userPolygonInLatLon;

    public EditPointsInPolygonAction(MapPanel mapPanel,List<ILatLonPoint> userPolygonInLatLon){
        _mapPanel=mapPanel;
        _userPolygonInLatLon=userPolygonInLatLon;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            // Events from anything other than a menu item are ignored. A menu item with a null
            // name makes equals throw, and the outer catch takes that exception.
            if(e.getSource() instanceof JMenuItem){
                JMenuItem item=(JMenuItem)e.getSource();
                if(item.getName().equals("COMPUTEAVERAGE")){
                    BasinComps bc=new BasinComps();
                    try{
                        MinMaxBoxLL mmbll=MinMaxBoxLL.getMinMaxBox(_userPolygonInLatLon);
                        ICoordinateConversion cc=AlbersEqualArea.getProjectionForArea( mmbll,WorkstationManager.getWorkstationManager().getUnitSystem()  == UnitConversion.UNITFAMILY.english?ICoordinateConversion. UNITTRANSLATION.Miles:ICoordinateConversion.UNITTRANSLATION.Kilometers );
                        PolygonTinOverlapContainer polygonData=bc.getPolygonGeometry(_userPolygonInLatLon,_mapPanel.getTinGrid(),null,null,cc );
                        // Units stay unknown unless the unit system is metric or english, and they
                        // are then used for both the conversion and the labels.
                        UnitConversion.UNITS outputZUnits= UnitConversion.UNITS.unknown;
                        UnitConversion.UNITS outputXYUnits= UnitConversion.UNITS.unknown;
                        if(WorkstationManager.getWorkstationManager().getUnitSystem()== UnitConversion.UNITFAMILY.metric){
                            outputZUnits=UnitConversion.UNITS.millimeters;
                            outputXYUnits=UnitConversion.UNITS.kilometers;
                        }
                        else if(WorkstationManager.getWorkstationManager().getUnitSystem()== UnitConversion.UNITFAMILY.english){
                            outputZUnits=UnitConversion.UNITS.inches;
                            outputXYUnits=UnitConversion.UNITS.miles;
                        }
                        double avgZ= UnitConversion.unitConvert(polygonData.getTinPolyUnionGeometryData().getAvgZ(),polygonData.getZUnits(),outputZUnits);
                        // Factor for one projection length unit in output length units; areas
                        // scale by its square, so a factor of 2 turns 10 square units into 40.
                        double areaConv=UnitConversion.unitConvert(1,polygonData.getCoordinateSystemUsed().getUnitTranslation(),outputXYUnits);
                        double unionedArea=polygonData.getTinPolyUnionGeometryData().getArea()*areaConv*areaConv;
                        double polygonArea=polygonData.getRawPolygonGeometryData().getArea()*areaConv*areaConv;
                        StringBuilder sb =new StringBuilder();
                        sb.append("Average Depth: ").append(String.format("%.2f",avgZ)).append(" ").append(outputZUnits).append("\r\n");
                        sb.append("Area: ").append(String.format("%.0f",unionedArea)).append(" sq. ").append(outputXYUnits).append("\r\n");
                        // Warns when the overlapped area differs from the raw polygon area by more
                        // than 1e-7 of the polygon area. For example, 999 against 1000 gives
                        // 0.001, which triggers it. A detected complex polygon takes the first
                        // message, and any other result takes the area message.
                        if(Math.abs(unionedArea-polygonArea)/polygonArea>1e-7){
                            if(polygonData.getTinPolyUnionGeometryData().getComplexPolygonDetected()==Boolean.TRUE){
                                sb.append("\r\nWarning: polygon is a complex/winding/overlapping polygon");
                            }
                            else
                                sb.append("\r\nWarning: Total polygon area ").append(String.format("%.0f",Math.abs(polygonArea))).append(" differs from the overlapped area.");
                        }
                        JOptionPane.showMessageDialog(_mapPanel,sb.toString(),"Ad-Hoc polygon information", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception exception) {
                        // Failures in the average computation are logged at SEVERE and no dialog
                        // is shown.
                        Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE,"Error computing basin average rainfall for ad-hoc polygon.",exception);
                    }


                }
                else if(item.getName().equals("DELETEPOINTS")||item.getName().equals("ADJUSTZ")){
                    MinMaxBoxLL mmbll=MinMaxBoxLL.getMinMaxBox(_userPolygonInLatLon);
                    ICoordinateConversion cc=AlbersEqualArea.getProjectionForArea( mmbll,WorkstationManager.getWorkstationManager().getUnitSystem()  == UnitConversion.UNITFAMILY.english?ICoordinateConversion. UNITTRANSLATION.Miles:ICoordinateConversion.UNITTRANSLATION.Kilometers );
                    PolygonGeometry geom=new PolygonGeometry(_userPolygonInLatLon,cc );
                    List<ITINPoint> tinPoints=_mapPanel.getTinGrid().getTinPoints();
                    List<ITINPoint> tinPointsInPolygon=new ArrayList<ITINPoint>();
                    for(ITINPoint p:tinPoints){
                        // Points already marked deleted are skipped, so the sub-actions receive
                        // only live points inside the polygon.
                        if(!p.isDeleted() && geom.isPointInPolygon(p))
                            tinPointsInPolygon.add(p);
                    }

                    if(item.getName().equals("DELETEPOINTS")){
                        DeletePointsAction dpa=new DeletePointsAction(_mapPanel,tinPointsInPolygon);
                        // The sub-action is run directly with a null event.
                        dpa.actionPerformed(null);
                    }else if(item.getName().equals("ADJUSTZ")){
                        AdjustPointZValuesAction apa=new AdjustPointZValuesAction(_mapPanel,tinPointsInPolygon);
                        apa.actionPerformed(null);
                    }

                }
            }
        }
        catch(Exception ex){
             // Exceptions reaching this outer handler end the action without a log entry or a
             // message.
             int i=10;
        }



    }
}
