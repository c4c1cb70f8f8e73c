package org.gartarex.mpvtgui.gui.animate;

import java.awt.Rectangle;

/**
 * Calculate the intermediate results of a rectangle flying to
 * another rectangle in a given number of steps.
 */
public class AnimateRect {
	
	/**
	 * Calculate the intermediate results of a rectangle flying to
	 * another rectangle in a given number of steps.
	 * @param r1 the original rectangle
	 * @param r2 the destination rectangle
	 * @param totalSteps the total steps having
	 * @return the intermediate results of rectangle flying from <code>r1</code> to <code>r2</code>
	 */
	public static Rectangle[] flyToRect(Rectangle r1, Rectangle r2, int totalSteps) {
		// Each step gets a new Rectangle, so r1 and r2 are never changed. totalSteps of 0 returns
		// an empty array. A totalSteps of 1 makes totalSteps/2 zero, and the divisions below throw
		// ArithmeticException.
		Rectangle[] rectangles = new Rectangle[totalSteps];
		for (int i = 0; i < rectangles.length; i++) {
			rectangles[i] = new Rectangle();
		}
		// Moving right, x holds at r1.x for the first half, which is the left edge of both
		// rectangles together. Moving left, x holds at r2.x for the second half.
		if (r1.x <= r2.x) {
			for (int i = 0; i < totalSteps/2; i++) {
				rectangles[i].x = r1.x;
			}
			
			for (int i = totalSteps/2; i < totalSteps; i++) {
				rectangles[i].x = (r1.x*(totalSteps-i-1) + r2.x*(i+1-totalSteps/2))/(totalSteps/2);
			}
		} else {
			for (int i = 0; i < totalSteps/2; i++) {
				rectangles[i].x = (r1.x*(totalSteps/2-i-1) + r2.x*(i+1))/(totalSteps/2);
			}
			
			for (int i = totalSteps/2; i < totalSteps; i++) {
				rectangles[i].x = r2.x;
			}
		}
		
		
		if (r1.y <= r2.y) {
			for (int i = 0; i < totalSteps/2; i++) {
				rectangles[i].y = r1.y;
			}
			
			for (int i = totalSteps/2; i < totalSteps; i++) {
				rectangles[i].y = (r1.y*(totalSteps-i-1) + r2.y*(i+1-totalSteps/2))/(totalSteps/2);
			}
		} else {
			for (int i = 0; i < totalSteps/2; i++) {
				rectangles[i].y = (r1.y*(totalSteps/2-i-1) + r2.y*(i+1))/(totalSteps/2);
			}
			
			for (int i = totalSteps/2; i < totalSteps; i++) {
				rectangles[i].y = r2.y;
			}
		}
				
		// maxX and maxY span both rectangles: r1 at x 0 width 10 and r2 at x 50 width 20 give maxX
		// 70.
		int maxX = Math.max(r1.x+r1.width, r2.x+r2.width) - Math.min(r1.x, r2.x);
		int maxY = Math.max(r1.y+r1.height, r2.y+r2.height) - Math.min(r1.y, r2.y);
		
		// Size grows to the span over the first half and shrinks to r2 over the second: 4 steps
		// with widths 10, span 70 and r2 20 give 40, 70, 45, 20.
		for (int i = 0; i < totalSteps/2; i++) {
			rectangles[i].width = (r1.width*(totalSteps/2-i-1)+maxX*(i+1))/(totalSteps/2);
			rectangles[i].height = (r1.height*(totalSteps/2-i-1)+maxY*(i+1))/(totalSteps/2);
		}
		
		for (int i = totalSteps/2; i < totalSteps; i++) {
			rectangles[i].width = (maxX*(totalSteps-i-1)+r2.width*(i+1-totalSteps/2))/(totalSteps/2);
			rectangles[i].height = (maxY*(totalSteps-i-1)+r2.height*(i+1-totalSteps/2))/(totalSteps/2);
		}
		
		return rectangles;
	}
}
