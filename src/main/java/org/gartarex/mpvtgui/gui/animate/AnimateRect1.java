/*
 * Builds the frames of a rectangle animation, one new Rectangle per step. The rectangle first
 * widens toward the bounding box of both rectangles, then narrows toward the destination. Moves
 * left or up happen in the first half of the steps, and moves right or down in the second half.
 * totalSteps must be at least 2, since every interpolation divides by totalSteps/2.
 */
package org.gartarex.mpvtgui.gui.animate;

import java.awt.Rectangle;

public class AnimateRect1 {
	
	/**
	 * Calculate the intermediate rectangles of a rectangle flying to
	 * another rectangle.
	 * @param r1 the original rectangle
	 * @param r2 the destination rectangle
	 * @param timeMs the time period
	 * @param totalSteps the total steps having
	 * @return the intermediate rectangles, one per step
	 */
	public Rectangle[] flyToRect(Rectangle r1, Rectangle r2, long timeMs, int totalSteps) {
		Rectangle[] rectangles = new Rectangle[totalSteps];
		for (int i = 0; i < rectangles.length; i++) {
			rectangles[i] = new Rectangle();
		}
		if (r1.x <= r2.x) {
			for (int i = 0; i < totalSteps/2; i++) {
				rectangles[i].x = r1.x;
			}
			
			for (int i = totalSteps/2; i < totalSteps; i++) {
				// With totalSteps 4, r1.x 0 and r2.x 100, the frames get x values 0, 0, 0, 50. The
				// weights sum to totalSteps/2 only when totalSteps is even, and integer division
				// truncates.
				rectangles[i].x = (r1.x*(totalSteps-i) + r2.x*(i-totalSteps/2))/(totalSteps/2);
			}
		} else {
			for (int i = 0; i < totalSteps/2; i++) {
				rectangles[i].x = (r1.x*(totalSteps/2-i) + r2.x*i)/(totalSteps/2);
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
				rectangles[i].y = (r1.y*(totalSteps-i) + r2.y*(i-totalSteps/2))/(totalSteps/2);
			}
		} else {
			for (int i = 0; i < totalSteps/2; i++) {
				rectangles[i].y = (r1.y*(totalSteps/2-i) + r2.y*i)/(totalSteps/2);
			}
			
			for (int i = totalSteps/2; i < totalSteps; i++) {
				rectangles[i].y = r2.y;
			}
		}
				
		// These are the width and height of the bounding box that covers both rectangles.
		int maxX = Math.max(r1.x+r1.width, r2.x+r2.width) - Math.min(r1.x, r2.x);
		int maxY = Math.max(r1.y+r1.height, r2.y+r2.height) - Math.min(r1.y, r2.y);
		
		// The first half grows from the original size toward the bounding box. The second half
		// shrinks from the bounding box toward the destination size.
		for (int i = 0; i < totalSteps/2; i++) {
			rectangles[i].width = (r1.width*(totalSteps/2-i)+maxX*i)/(totalSteps/2);
			rectangles[i].height = (r1.height*(totalSteps/2-i)+maxY*i)/(totalSteps/2);
		}
		
		for (int i = totalSteps/2; i < totalSteps; i++) {
			rectangles[i].width = (maxX*(totalSteps-i)+r2.width*(i-totalSteps/2))/(totalSteps/2);
			rectangles[i].height = (maxY*(totalSteps-i)+r2.height*(i-totalSteps/2))/(totalSteps/2);
		}
		
		return rectangles;
	}
}
