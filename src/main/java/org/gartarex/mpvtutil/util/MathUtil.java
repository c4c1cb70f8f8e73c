/*
 * Double helpers: variadic and pairwise min and max, an inclusive range test, and a single-pass
 * Pearson correlation.
 */
package org.gartarex.mpvtutil.util;

import java.util.List;

/**
 * Contains common math helper methods.
 *
 */
public class MathUtil {

    public static double min(double... d) {
        // Needs at least one argument; an empty call throws at d[0].
        double min = d[0];
        for (int i = 1; i < d.length; i++) {
            min = min(min, d[i]);
        }
        return min;
    }

    public static double max(double... d) {
        double max = d[0];
        for (int i = 1; i < d.length; i++) {
            max = max(max, d[i]);
        }
        return max;
    }

    public static double min(double d1, double d2) {
        return d1 <= d2 ? (d1) : (d2);
    }

    public static double max(double d1, double d2) {
        return d1 > d2 ? (d1) : (d2);
    }

    public static boolean between(double testVal, double x1, double x2) {
        // Bounds may come in either order, so between(5, 10, 0) is true.
        return (x1 <= testVal && testVal <= x2)
                || (x2 <= testVal && testVal <= x1);
    }
    
    public static double computeCorrelationCoeff(List<Double> x, List<Double> y){
        
        if(x.size() != y.size()){
            return Double.NaN;
        }
        double sumXX = 0.0d;
        double sumYY = 0.0d;
        double sumXY = 0.0d;
        // Running means start from the first element, so empty lists throw; i counts the elements
        // seen so far.
        double meanX = x.get(0);
        double meanY = y.get(0);
        // single pass with running means
        for(int i = 2;i<x.size()+1;i++){
            // The (n-1)/n weight on the deviation from the previous mean is the exact
            // sum-of-squares increment; for x = 1, 3 the delta is 2 and sumXX becomes 2.
            double sweep = (double)(i-1)/(double)i;
            double delta_x = x.get(i-1)-meanX;
            double delta_y = y.get(i-1)-meanY;
            sumXX += delta_x*delta_x*sweep;
            sumYY += delta_y*delta_y*sweep;
            sumXY += delta_x*delta_y*sweep;
            meanX += delta_x/i;
            meanY += delta_y/i;
        }
        
        // The 1/n factors cancel; a constant series gives 0/0, which is NaN.
        return sumXY/x.size()/(Math.sqrt(sumXX/x.size())*Math.sqrt(sumYY/x.size()));
        
    }
}
