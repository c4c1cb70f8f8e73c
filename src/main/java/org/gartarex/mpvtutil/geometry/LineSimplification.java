package org.gartarex.mpvtutil.geometry;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This class delivers the computation functionality needed for line simplification.
 */
public class LineSimplification {
    
    /**
     * Implement the Ramer–Douglas–Peucker algorithm for line simplification.
     * 
     * @param maxDelta the {@link Double} parameter of the Ramer–Douglas–Peucker that defines the <i>closeness</i>.
     * @return the simplified path.
     */
    public List<Point2D> simplify(List<Point2D> source, double maxDelta) {
        // Needs at least one point, because get(0) runs before the size check. A closed path needs
        // one more point, since its last point repeats the first.
        boolean isPolygon = source.get(0).equals(source.get(source.size() - 1));  // A polygon is defined as the beginning having the same values as the end.
        // If the original has too few points, it is already as simple as it will get.
        if (source.size() < (isPolygon ? 4 : 3)){
            // Returns the caller's list itself, not a copy.
            return source;
        }
        // Deviations are compared as squares to avoid square roots. For example, maxDelta 0.5
        // gives a threshold of 0.25.
        double deltaSquared = maxDelta * maxDelta;
        // sigStart and sigEnd act as one stack of index ranges and are always pushed and popped
        // together.
        List<Integer> sigStart = new ArrayList<Integer>(); 
        List<Integer> sigEnd = new ArrayList<Integer>(); 
        List<Integer> index = new ArrayList<Integer>(); 
        sigStart.add(0); 
        sigEnd.add(source.size() - 1);
        // Loop until there are no more segments.
        while (sigStart.size() > 0) {
            // Pop most recently added start/end index of a segment.
            int start = sigStart.remove(sigStart.size() - 1); 
            int end = sigEnd.remove(sigEnd.size() - 1);
            if (end - start > 1) {  // If there are no points in between the segment is as simple as it will get.
                // With start and end of the segment compute the distance.
                double x12 = source.get(end).getX() - source.get(start).getX();
                double y12 = source.get(end).getY() - source.get(start).getY();
                double d12 = x12 * x12 + y12 * y12; // Distance squared.
                int sig = start;
                // Starting below zero makes the first interior point the candidate even when every
                // deviation is zero.
                double max_dev_sqr = -1.0;
                for (int i = start + 1; i < end; i++) {
                    // Compute distance squared.
                    double x13 = source.get(i).getX() - source.get(start).getX();
                    double y13 = source.get(i).getY() - source.get(start).getY();
                    double d13 = x13 * x13 + y13 * y13;
                    double x23 = source.get(i).getX() - source.get(end).getX();
                    double y23 = source.get(i).getY() - source.get(end).getY();
                    double d23 = x23 * x23 + y23 * y23;
                    double dev_sqr; 
                    // When start and end coincide, d12 is 0 and d13 equals d23, so this branch is
                    // taken and the division below never meets a zero d12.
                    if (d13 >= d12 + d23) {
                        dev_sqr = d23;
                    } else if (d23 >= d12 + d13) {
                        dev_sqr = d13;
                    } else {
                        // Squared perpendicular distance is the cross product squared over the
                        // segment length squared. For start (0,0), end (4,0) and point (2,3): (2*0
                        // - 3*4)^2 / 16 = 9, a distance of 3.
                        dev_sqr = (x13 * y12 - y13 * x12) * (x13 * y12 - y13 * x12) / d12;
                    }
                    if (dev_sqr  > max_dev_sqr) {
                        sig = i; 
                        max_dev_sqr = dev_sqr;
                    }
                }
                if (max_dev_sqr < deltaSquared) {
                    index.add(start); // Use the starting point of the segment.
                } else {
                    // Split the segment at the point of greatest deviation and process both halves.
                    sigStart.add(sig); 
                    sigEnd.add(end);
                    sigStart.add(start); 
                    sigEnd.add(sig);
                }
            } else { 
                // The segment was only one consecutive start/end indexes (no simplification possible).
                index.add(start); // use the starting point of the segment    
            }
        }
        // The last point is never a range start, so it is added once here.
        index.add(source.size() - 1); // add the last index
        List<Point2D> ret = new ArrayList<Point2D>(index.size());
        // Replicate index into a new array.
        for (int i = 0; i < index.size(); i++) {
            ret.add(source.get(index.get(i)));
        }
        return ret;
    }
}
