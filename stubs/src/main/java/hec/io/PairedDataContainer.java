// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

/** Paired data: one set of x ordinates and one or more curves of y ordinates (yOrdinates[curve][ordinate]). */
public class PairedDataContainer extends DataContainer {
    private static final long serialVersionUID = 1L;

    public int numberCurves;
    public int numberOrdinates;
    public double[] xOrdinates = new double[0];
    public double[][] yOrdinates = new double[0][];
    public String xparameter = "", xtype = "", xunits = "";
    public String yparameter = "", ytype = "", yunits = "";
    public String[] labels;
    public boolean labelsUsed;
}
