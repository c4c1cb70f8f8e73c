/*
 * A Swing component that draws a palette as a horizontal bar: a top strip with one
 * downward-pointing selector marker, a middle band with one equal-width column per palette level,
 * and a bottom strip with two upward-pointing markers that bound a range. A mouse press picks
 * which marker moves, from the pointer's vertical position and, in the bottom strip, from which
 * marker is nearer. Drags convert the pointer x into a level index and redraw only that strip, and
 * the release fires a property change carrying the old and new index. Property changes on the
 * parent re-clamp the three indices to the current level count through paletteChanged. Index-to-x
 * conversions depend on both the component's current size and the number of levels, so they read
 * both fresh on every call.
 */
package org.gartarex.mpvtgui.dialogs.palettes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtgui.prefs.palette.PaletteDefinition;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.FillPatternFactory;

public class PaletteBar extends JComponent {
	/**
	 * Property names passed to firePropertyChange; the double-click event uses Integer.MAX_VALUE
	 * as its old value so that it differs from the new index and the event is actually delivered.
	 */
	public static final String LEFTSLIDER = "LeftSelector";
	public static final String RIGHTSLIDER = "RightSelector";
	public static final String CENTERSLIDER = "PaletteSelector";
	public static final String CENTERSLIDERDOUBLECLICK = "DoubleClickPaletteSelector";
	/**
	 * none means no press-drag-release cycle is in progress, and the drag handler ignores events
	 * while in that mode.
	 */
	public static enum SLIDER { none, leftSlider, rightSlider, centerSlider };
	
	//-------------------------------------------------------------------------
	// Class-level variables
	//-------------------------------------------------------------------------
	private int _leftSliderIdx = 0;
	/**
	 * Level indices of the markers. They are -1 when there is no palette or no levels, and the
	 * draw methods skip any marker whose index is negative.
	 */
	private int _rightSliderIdx = 0;
	private int _centerSliderIdx = 0;
	/**
	 * Passed back into getSize(Dimension) so the same object is refilled on each call instead of a
	 * new one being allocated.
	 */
	private Dimension _controlSize = null;
	private SLIDER _currentMode = SLIDER.none;
	/**
	 * The index the moving marker had at press time; on release it is compared with the current
	 * index to decide whether to fire.
	 */
	private int _lastIdx = 0;
	/**
	 * Unlike _currentMode this is not cleared on release, so the click handler, which runs after
	 * the release, can still see which area was pressed.
	 */
	private SLIDER _lastMode = SLIDER.none;
	/**
	 * Scratch point arrays shared by every polygon and line draw. The fourth point repeats the
	 * first so that drawPolyline closes the triangle outline.
	 */
	private int[] _x = new int[4];
	private int[] _y = new int[4];
	private Color _backgroundColor;
	private Color _sliderOutlineColor;
	private Color _sliderFillColor;
	private Color _selectorOutlineColor;
	private Color _selectorFillColor;
	private Color _sliderAreaBackgroundColor;
	private Color _controlOutlineColor;
	private static String _underPaletteSampleText = "Text Under Semi-transparent Palette";
	private static String _underEmptyPaletteSampleText = "No Palette Levels Defined";
	private static String _underLoThreshText = "Under Low Threshold";
	private static String _overHiThreshText = "Over High Threshold";
		
	private IPaletteDefinition _paletteDef;
	
	//-------------------------------------------------------------------------
	// Constructor(s)
	//-------------------------------------------------------------------------
	public PaletteBar() {
		this(new PaletteDefinition());
	}
	
	public PaletteBar(IPaletteDefinition paletteDef) {
		this(paletteDef, Color.WHITE);
	}
	
	public PaletteBar(IPaletteDefinition paletteDef, Color backgroundColor) {
		setPaletteDef(paletteDef);
		addListeners();
		_backgroundColor = backgroundColor;
		setControlColors();
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	//-------------------------------------------------------------------------
	// Public method implementations
	//-------------------------------------------------------------------------
	public Color getBackgroundColor() {
		return _backgroundColor;
	}
	
	public void setBackgroundColor(Color backgroundColor) {
		_backgroundColor = backgroundColor;
		setControlColors();
	}
	
	/**
	 * Derives every control color from _backgroundColor, so it must run after that field is set.
	 * Example: white (255,255,255) gives a fill of (64,64,64), because (255+64)%255 is 64, and
	 * black also gives (64,64,64).
	 */
	protected final void setControlColors() {
		int r = _backgroundColor.getRed();
		int g = _backgroundColor.getGreen();
		int b = _backgroundColor.getBlue();
		_controlOutlineColor = PrefsHelper.invertColor(_backgroundColor, false);
		_sliderOutlineColor = _controlOutlineColor;
		_sliderFillColor = new Color((r + 64) % 255, (g + 64) % 255, (b + 64) % 255);
		_selectorOutlineColor = _controlOutlineColor;
		_selectorFillColor = _sliderFillColor;
		// new Color(r, g, b) is fully opaque, so this is the background with its alpha dropped.
		_sliderAreaBackgroundColor = new Color(r, g, b);
	}

	/**
	 * Starts at 80% of the control height and shrinks the font by 10% per pass until the centered
	 * text starts at least one column width from the left edge, or the size drops to 12 or below.
	 * For example, with width 400 and 8 levels, lowX is 50, so the text must be at most 300 pixels
	 * wide. Needs getGraphics to return a context, which depends on the component being
	 * displayable.
	 */
	protected Font getUnderPaletteFont(String textStringToUse) {
		// compute the basic font size needed for the font to fill the slider area at its widest
		_controlSize = this.getSize(_controlSize);
		Font f;
		Graphics g = getGraphics();
		try {
			int lowX = 0;
			// With two or fewer levels lowX stays 0, so only fitting inside the full width
			// matters.
			if ((_paletteDef != null) && (_paletteDef.getPaletteLevels().size() > 2)) {
				lowX = (int) Math.ceil((double) _controlSize.width / (double) _paletteDef.getPaletteLevels().size());
			}
			int fontsize = (_controlSize.height * 8) / 10;
			int x;
			do {
				f = new Font("Arial", Font.PLAIN, fontsize);
				g.setFont(f);
				int newfontsize = (int)(0.90 * fontsize);
				// Keeps the size strictly decreasing even in cases where truncating 0.9 times the
				// size would not lower it. The font measured below is the one built before this
				// step.
				fontsize = fontsize == newfontsize ? fontsize - 1 : newfontsize; 
				Rectangle2D stringRect = f.getStringBounds(textStringToUse, g.getFontMetrics().getFontRenderContext());
				x = (_controlSize.width - (int) stringRect.getWidth()) / 2;
			} while ((x < lowX) && (fontsize > 12));		
	        return f;
		} catch (Exception ex) {
			return g.getFont();
		} finally {
			g.dispose();
		}
	}
	
	/**
	 * Returns null when there are fewer than 3 levels. Otherwise it starts at one column width and
	 * shrinks until the text length fits within 80% of the height. The text is drawn rotated a
	 * quarter turn, so its width runs along the height. Example: width 400 with 8 levels starts at
	 * size 50.
	 */
	protected Font getUnderThresholdLevelFont(String textStringToUse) {
		// compute a font size that lets the rotated text fit within the height of a single level
		_controlSize = this.getSize(_controlSize);
		Font f;
		Graphics g = getGraphics();
		try {
			if ((_paletteDef == null) || (_paletteDef.getPaletteLevels().size() < 3)) {
				f = null;
			} else {
				int fontsize = (int) Math.ceil((double) _controlSize.width / (double) _paletteDef.getPaletteLevels().size());
				int y; 
				do {
					f = new Font("Arial", Font.PLAIN, fontsize);
					g.setFont(f);
					int newfontsize = (int)(0.90 * fontsize);
					fontsize = fontsize == newfontsize ? fontsize - 1 : newfontsize; 
					Rectangle2D stringRect = f.getStringBounds(textStringToUse, g.getFontMetrics().getFontRenderContext());
					y = ((_controlSize.height * 8 / 10) - (int) stringRect.getWidth()) / 2;
				} while ((y < 0) && (fontsize > 6));
			}
	        return f;
		} catch (Exception ex) {
			return g.getFont();
		} finally {
			g.dispose();
		}
	}
	
	/**
	 * With more than 3 levels the bottom markers start one level in from each end, leaving the
	 * outer threshold levels outside the range. Example: with 10 levels, left is 1, right is 8 and
	 * center is 4. With an empty list, right becomes -1, and center becomes (0 + -1) / 2, which
	 * truncates to 0.
	 */
	public final void setPaletteDef(IPaletteDefinition paletteDef) {
		_paletteDef = paletteDef;
		if (_paletteDef == null) {
			_leftSliderIdx = -1;
			_rightSliderIdx = -1;
			_centerSliderIdx = -1;
		} else {
			ArrayList<IPaletteLevel> levels = _paletteDef.getPaletteLevels();
			if (levels.size() > 3) {
				_leftSliderIdx = 1;
				_rightSliderIdx = levels.size() - 2;
			} else {
				_leftSliderIdx = 0;
				_rightSliderIdx = levels.size() - 1;
			}
			_centerSliderIdx = (_leftSliderIdx + _rightSliderIdx) / 2;
		}
		repaint();
	}

	public boolean setSliderLocation(SLIDER slider, int idx) {
		// Accepts 0 up to the level count inclusive and needs a non-null palette definition.
		// Unlike dragging, it does not enforce any ordering between the left and right markers.
		if ((idx < 0) || (idx > _paletteDef.getPaletteLevels().size())) {
			return false;
		} else {
			boolean retval = true;
			switch (slider) {
			case leftSlider:
				_leftSliderIdx = idx;
				break;
			case rightSlider:
				_rightSliderIdx = idx;
				break;
			case centerSlider:
				_centerSliderIdx = idx;
				break;
			// Passing none changes nothing and returns false.
			default:
				retval = false;
			}
			if (retval) {
				repaint();
			}
			return retval;
		}
	}
	
	public int getSliderLocation(SLIDER slider) {
		// Returns -1 for none.
		int idx = -1;
		switch (slider) {
		case leftSlider:
			idx = _leftSliderIdx;
			break;
		case rightSlider:
			idx = _rightSliderIdx;
			break;
		case centerSlider:
			idx = _centerSliderIdx;
			break;
		}
		return idx;
	}
	
	//-------------------------------------------------------------------------
	// Protected method implementations
	//-------------------------------------------------------------------------
	protected final void addListeners() {
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				processComponentResizedEvent(event);
			}
		});
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				processMousePressedEvent(event);
			}
			public void mouseReleased(MouseEvent event) {
				processMouseReleasedEvent(event);
			}
			public void mouseClicked(MouseEvent event) {
				processMouseClickedEvent(event);
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent event) {
				processMouseDraggedEvent(event);
			}
		});
		
		addHierarchyListener(new HierarchyListener() {

			@Override
			public void hierarchyChanged(HierarchyEvent evt) {
				processHierarchyChanged(evt);
			}
		});
	}
	
	private void processHierarchyChanged(HierarchyEvent evt) {
		// Runs on every parent change that leaves a non-null parent. It registers listeners on
		// that parent for the palette property names, and each of them leads to paletteChanged.
		if (((evt.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) &&  (this.getParent() != null)) {
			this.getParent().addPropertyChangeListener("selectedPaletteChanged", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
					processPaletteChangedEvent(evt);
				}
				
			});

			this.getParent().addPropertyChangeListener("selectedPaletteItemCountChanged", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					processPaletteItemCountChangedEvent(evt);
				}
				
			});

			this.getParent().addPropertyChangeListener("selectedPaletteItemValueChanged", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					processPaletteItemValueChangedEvent(evt);
				}
				
			});

			// Registered under the same name as the item-count listener above, so that one event
			// reaches both handlers.
			this.getParent().addPropertyChangeListener("selectedPaletteItemCountChanged", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					processPaletteValueChangedEvent(evt);
				}
				
			});
		}
	}
	
	/**
	 * All four palette events share one handling path: re-clamp the indices and repaint.
	 */
	protected void processPaletteChangedEvent(PropertyChangeEvent evt) {
		paletteChanged();
	}

	protected void processPaletteItemCountChangedEvent(PropertyChangeEvent evt) {
		paletteChanged();
	}

	protected void processPaletteValueChangedEvent(PropertyChangeEvent evt) {
		paletteChanged();
	}

	protected void processPaletteItemValueChangedEvent(PropertyChangeEvent evt) {
		paletteChanged();
	}

	/**
	 * Nothing needs recomputing on resize, because every drawing and hit-test method reads the
	 * size fresh.
	 */
	protected void processComponentResizedEvent(ComponentEvent event) {
	}
	
	protected void processMousePressedEvent(MouseEvent event) {
		if (_paletteDef == null) {
			return;
		}
		// Any button other than the first always moves the top selector, whatever area was
		// pressed.
		if (event.getButton() != MouseEvent.BUTTON1) {
			_currentMode = SLIDER.centerSlider;
		} else {
			_currentMode = getMouseMode(event);
		}
		_lastMode = _currentMode;
		switch (_currentMode) {
		case leftSlider:
			_lastIdx = _leftSliderIdx;
			break;
		case rightSlider:
			_lastIdx = _rightSliderIdx;
			break;
		case centerSlider:
			_lastIdx = _centerSliderIdx;
			break;
		}
		// Treats the press as a drag so the chosen marker jumps to the pointer straight away.
		processMouseDraggedEvent(event);
	}
	
	protected void processMouseReleasedEvent(MouseEvent event) {
		// Fires only if the index actually moved. The finally block returns the mode to none even
		// if a listener throws.
		try {
			switch (_currentMode) {
			case leftSlider:
				if (_lastIdx != _leftSliderIdx) {
					firePropertyChange(LEFTSLIDER, _lastIdx, _leftSliderIdx);
				}
				break;
			case rightSlider:
				if (_lastIdx != _rightSliderIdx) {
					firePropertyChange(RIGHTSLIDER, _lastIdx, _rightSliderIdx);
				}
				break;
			case centerSlider:
				if (_lastIdx != _centerSliderIdx) {
					firePropertyChange(CENTERSLIDER, _lastIdx, _centerSliderIdx);
				}
				break;
			}
		} finally {
			_currentMode = SLIDER.none;
		}
	}

	protected void processMouseClickedEvent(MouseEvent event) {
		// A double-click counts only if the press that started it was on the selector, which is
		// why _lastMode is used here rather than the cleared _currentMode.
		if ((event.getButton() == MouseEvent.BUTTON1) && (event.getClickCount() == 2) && (_lastMode == SLIDER.centerSlider)) {
			firePropertyChange(CENTERSLIDERDOUBLECLICK, Integer.MAX_VALUE, _centerSliderIdx);
		}
	}
	
	/**
	 * Draws straight onto a fresh Graphics, redrawing only the affected strip instead of
	 * requesting a full repaint.
	 */
	protected void processMouseDraggedEvent(MouseEvent event) {
		if (_currentMode == SLIDER.none) {
			return;
		}
		Graphics g = getGraphics();
		switch (_currentMode) {
		case leftSlider:
			// Clamping to [0, right-1], and for the right marker to [left+1, last], keeps left
			// strictly below right. Example: with 8 levels and right at 5, dragging left to the
			// far right stops it at 4.
			_leftSliderIdx = xToSliderIndex(event.getX(), 0, _rightSliderIdx - 1);
			drawSliders(g);
			break;
		case rightSlider:
			_rightSliderIdx = xToSliderIndex(event.getX(), _leftSliderIdx + 1, _paletteDef.getPaletteLevels().size() - 1);
			drawSliders(g);
			break;
		case centerSlider:
			// The top selector may sit on any level, including the two outer threshold levels.
			_centerSliderIdx = xToSliderIndex(event.getX(), 0, _paletteDef.getPaletteLevels().size() - 1);
			drawSelector(g);
			break;
		}
		g.dispose();
	}

	/**
	 * The strips are drawn before the color band. Any exception is caught and dropped, leaving the
	 * rest of that paint pass undrawn.
	 */
	protected void paintComponent(Graphics g) {
		_controlSize = this.getSize(_controlSize);
		try { 
			drawSliders(g);
			drawSelector(g);
			drawColorBar(g);			
		} catch (Exception ex) {
		}
	}
	
	//-------------------------------------------------------------------------
	// Drawing method implementations
	//-------------------------------------------------------------------------
	protected void drawSliders(final Graphics g) {
		_controlSize = this.getSize(_controlSize);
		// The bottom tenth of the height. Example: with height 100, wedge is 10 and the strip
		// covers y from 90 to 99.
		int wedge = _controlSize.height / 10;
		int top = _controlSize.height - wedge;
		g.setColor(_paletteDef == null ? this.getBackground() : _sliderAreaBackgroundColor);
		g.fillRect(0, top, _controlSize.width -1, wedge-1);
		// The markers are skipped when there is no palette or either index is -1, for example when
		// there are no levels.
		if ((_paletteDef != null) && (_leftSliderIdx >= 0) && (_rightSliderIdx >= 0)) {
			drawPaintSlider(g, _leftSliderIdx, top, wedge, _sliderOutlineColor, _sliderFillColor);
			drawPaintSlider(g, _rightSliderIdx, top, wedge, _sliderOutlineColor, _sliderFillColor);
		}
		// draw the outline of the slider area
		g.setColor(_controlOutlineColor);
		g.drawRect(0, top, _controlSize.width -1, wedge-1);

	}
	
	protected void drawSelector(final Graphics g) {
		_controlSize = this.getSize(_controlSize);
		// The same one-tenth strip, placed at the top of the control.
		int wedge = _controlSize.height / 10;
		int top = 0;
		g.setColor(_paletteDef == null ? this.getBackground() : _sliderAreaBackgroundColor);
		g.fillRect(0, 0, _controlSize.width -1, wedge);
		if ((_paletteDef != null) && (_centerSliderIdx >= 0)) {
			drawPaintSelector(g, _centerSliderIdx, top, wedge, _selectorOutlineColor, _selectorFillColor);
		}
		// draw the outline of the selector area
		g.setColor(_controlOutlineColor);
		g.drawRect(0, 0, _controlSize.width -1, wedge);

	}

	/**
	 * An upward-pointing triangle with its apex on the strip's top edge at the level's center x
	 * and its base, wedge pixels wide, along the strip's bottom. A null color skips that pass.
	 */
	protected void drawPaintSlider(Graphics g, int sliderIdx, int top, int wedge, Color outline, Color fill) {
		int x = sliderIndexToX(sliderIdx);
		_x[0] = x;
		_y[0] = top;
		_x[1] = x - (wedge / 2);
		_y[1] = top + wedge;
		_x[2] = x + (wedge / 2);
		_y[2] = top + wedge;
		_x[3] = _x[0];
		_y[3] = _y[0];
		if (fill != null) {
			g.setColor(fill);
			g.fillPolygon(_x, _y, 4);
		}
		if (outline != null) {
			g.setColor(outline);
			g.drawPolyline(_x, _y, 4);
		}
	}

	/**
	 * The mirror of drawPaintSlider, with the apex on the strip's bottom edge so the marker points
	 * down into the color band.
	 */
	protected void drawPaintSelector(Graphics g, int selectorIdx, int top, int wedge, Color outline, Color fill) {
		int x = sliderIndexToX(selectorIdx);
		_x[0] = x;
		_y[0] = top + wedge;
		_x[1] = x - (wedge / 2);
		_y[1] = top;
		_x[2] = x + (wedge / 2);
		_y[2] = top;
		_x[3] = _x[0];
		_y[3] = _y[0];
		if (fill != null) {
			g.setColor(fill);
			g.fillPolygon(_x, _y, 4);
		}
		if (outline != null) {
			g.setColor(outline);
			g.drawPolyline(_x, _y, 4);
		}
	}

	/**
	 * Paints the band between the two strips. Example: with height 100, top is 10 and h is 80. The
	 * order matters: the sample text and threshold labels go down first, the level columns are
	 * painted over them so the text shows only through translucent colors, and the labels are
	 * drawn again in XOR mode afterwards if an end column is dense.
	 */
	protected void drawColorBar(Graphics g) {
		boolean drawThresholdTextOnTop = false;
		_controlSize = this.getSize(_controlSize);
		int top = _controlSize.height / 10;
		int h = _controlSize.height - (2 * top);
		g.setColor(_paletteDef == null ? this.getBackground() : _backgroundColor);
		g.fillRect(0, top, _controlSize.width -1, h);
		String underPaletteText;
		if ((_paletteDef == null) ||  (_paletteDef.getPaletteLevels().size() <= 0)) {
			underPaletteText = _underEmptyPaletteSampleText;
		} else {
			underPaletteText = _underPaletteSampleText;
		}
		
		if (_paletteDef != null) {
			//draw indicator somewhere on the bar
			g.setColor(_controlOutlineColor);
			g.setFont(this.getUnderPaletteFont(underPaletteText));
			Rectangle2D stringRect = g.getFont().getStringBounds(underPaletteText, g.getFontMetrics().getFontRenderContext());
			int x = (_controlSize.width - (int) stringRect.getWidth()) / 2;
			int y = (_controlSize.height / 2) + (g.getFont().getSize()/2);
			g.drawString(underPaletteText, x, y);
			// The threshold labels are drawn only when there are at least three levels, so that
			// the first and last columns can serve as below-range and above-range columns.
			if (_paletteDef.getPaletteLevels().size() > 2) {
				//draw ends
				//low end flag at baseline...
				g.setFont(this.getUnderThresholdLevelFont(_underLoThreshText));
				stringRect = g.getFont().getStringBounds(_underLoThreshText, g.getFontMetrics().getFontRenderContext());
				// After rotating by -90 degrees, a user point (x, y) lands at device (y, -x). This
				// x therefore centers the text vertically, reading upward, and y puts the baseline
				// half a font size past the center of the first column. Example: with width 400
				// and 8 levels, the column center is 400/16 = 25.
				x = (-_controlSize.height / 2) - ((int) stringRect.getWidth() / 2);
				y = (_controlSize.width / (2 * _paletteDef.getPaletteLevels().size())) + (g.getFont().getSize()/2);
				((Graphics2D)g).rotate(-Math.PI / 2);
				g.translate(x, y);
				g.drawString(_underLoThreshText, 0, 0);
				g.translate(-x, -y);
				// high end flag at (width -  baseline)
				stringRect = g.getFont().getStringBounds(_overHiThreshText, g.getFontMetrics().getFontRenderContext());
				// The center of the last column. With the same example that is 400 - 25 = 375, so
				// the high label mirrors the low one.
				y = _controlSize.width -
						(_controlSize.width / (2 * _paletteDef.getPaletteLevels().size())) + 
						(g.getFont().getSize() / 2);
				g.translate(x, y);
				g.drawString(_overHiThreshText, 0, 0);
				g.translate(-x, -y);
				((Graphics2D)g).rotate(Math.PI / 2);
			}
		}

		if ((_paletteDef != null) && (_paletteDef.getPaletteLevels().size() > 0)) {
			// Both edges of each column are rounded from the same multiples, so neighboring
			// columns meet without gaps. Example: with width 400 and 3 levels, the columns are 0
			// to 133, 133 to 267 and 267 to 400.
			double widthPerColor = (double) _controlSize.width / (double) _paletteDef.getPaletteLevels().size();
			if (_paletteDef.areContoursShaded()) {
				for (int i = 0; i < _paletteDef.getPaletteLevels().size(); i++) {
					IPaletteLevel level = _paletteDef.getPaletteLevels().get(i);
					int left = (int) Math.round(i * widthPerColor);
					int w = ((int) Math.round((i + 1) * widthPerColor)) - left;
					// Only the first and last columns are checked, and only when shading is on. An
					// alpha above 168 marks a column dense enough to hide the labels under it,
					// which triggers the XOR redraw below.
					if ( ((i == 0) || (i == _paletteDef.getPaletteLevels().size() - 1)) && (level.getPrimaryColor().getAlpha() > 168)) {
						drawThresholdTextOnTop = true;
					}
					g.setColor(level.getPrimaryColor());
					g.fillRect(left, top, w, h);
					// A pattern value of 0 means a plain fill. Any other value overlays a pattern
					// in the secondary color on top of the primary fill.
					if (level.getFillPattern() != 0) {
						Paint fillPattern = FillPatternFactory.createFillPattern(level.getFillPattern(), level.getSecondaryColor());
						((Graphics2D) g).setPaint( fillPattern );
						g.fillRect( left, top, w, h );
						((Graphics2D) g).setPaint( null );
					}
				}
			}
			// Draws one vertical line per level. Without shading, each line is shifted half a
			// column left so it sits at the column's center; with shading, it is shifted half the
			// line width left so it sits inside the column's right edge. Example: with 8 levels
			// over 400 pixels, level 0's line is at 25 unshaded, or at 48 shaded with a line width
			// of 4.
			if (_paletteDef.areContoursOutlined()) {
				//draw lines here
				double adder = 0;
				if (!_paletteDef.areContoursShaded()) {
					adder = (-1 * widthPerColor) / 2.0;
				}
				// Only the first two entries of the shared arrays are used here, giving a single
				// vertical segment from the top to the bottom of the band.
				_y[0] = top;
				_y[1] =  top + h;
				for (int i = 0; i < _paletteDef.getPaletteLevels().size(); i++) {
					IPaletteLevel level = _paletteDef.getPaletteLevels().get(i);
					double adder2 = 0.0;
					if (_paletteDef.areContoursShaded()) {
						adder2 = (-1 * level.getLineWidth()) / 2;
					}
					_x[0] = (int) Math.round((i + 1) * widthPerColor + adder + adder2);
					_x[1] = _x[0];
					
					Graphics2D g2d = (Graphics2D) g;
					// The current stroke is saved and restored for each level, so the per-level
					// stroke does not leak into later drawing.
					Stroke strokeCache = g2d.getStroke();
					// For a non-solid line that uses the background, it first draws the line in
					// the secondary color with the first dash entry of
					// PrefsHelper.LineStyleValues, then draws the level's own dash pattern in the
					// primary color on top.
					if (level.isBackgroundUsedForLine() && !PrefsHelper.isLineSolid(level.getLineType())) {
						Stroke stroke = new BasicStroke(level.getLineWidth(), 
								BasicStroke.CAP_BUTT, 
								BasicStroke.JOIN_BEVEL, 
								10.0f, 
								PrefsHelper.LineStyleValues.get(0), 
								0.0f);
						g2d.setColor(level.getSecondaryColor(_paletteDef.isTransparencyForOutlineIgnored()));
						g2d.setStroke(stroke);
						g2d.drawPolyline(_x, _y, 2);
					}
					Stroke stroke = new BasicStroke(level.getLineWidth(), 
							BasicStroke.CAP_BUTT, 
							BasicStroke.JOIN_BEVEL, 
							10.0f, 
							level.getLineType(), 
							0.0f);
					g2d.setColor(level.getPrimaryColor(_paletteDef.isTransparencyForOutlineIgnored()));
					g2d.setStroke(stroke);

					g2d.drawPolyline(_x, _y, 2);
					g2d.setStroke(strokeCache);
				}
			}
		}
		// XOR against white keeps the labels visible over the opaque end columns. setPaintMode
		// afterwards returns later drawing, such as the outline, to normal painting.
		if (drawThresholdTextOnTop && (_paletteDef != null) && (_paletteDef.getPaletteLevels().size() > 2)) {
			g.setXORMode(Color.white);
			//draw ends
			//low end flag at baseline...
			g.setFont(this.getUnderThresholdLevelFont(_underLoThreshText));
			Rectangle2D stringRect = g.getFont().getStringBounds(_underLoThreshText, g.getFontMetrics().getFontRenderContext());
			int x = (-_controlSize.height / 2) - ((int) stringRect.getWidth() / 2);
			int y = (_controlSize.width / (2 * _paletteDef.getPaletteLevels().size())) + (g.getFont().getSize()/2);
			((Graphics2D)g).rotate(-Math.PI / 2);
			g.translate(x, y);
			g.drawString(_underLoThreshText, 0, 0);
			g.translate(-x, -y);
			// high end flag at (width -  baseline)
			stringRect = g.getFont().getStringBounds(_overHiThreshText, g.getFontMetrics().getFontRenderContext());
			y = _controlSize.width -
					(_controlSize.width / (2 * _paletteDef.getPaletteLevels().size())) + 
					(g.getFont().getSize() / 2);
			g.translate(x, y);
			g.drawString(_overHiThreshText, 0, 0);
			g.translate(-x, -y);
			((Graphics2D)g).rotate(Math.PI / 2);
			g.setPaintMode();
		}

		// draw the outline of the palette area
		g.setColor(_controlOutlineColor);
		g.drawRect(0, top, _controlSize.width -1, h);

	}

	/**
	 * Chooses the tip by area, testing the bottom strip first, then the top strip, then the level
	 * under the pointer. With more than two levels, the two end levels explain their threshold
	 * role and the others show the raw index. With two or fewer levels the number shown is index +
	 * 1.
	 */
	public String getToolTipText(MouseEvent event) {
		_controlSize = this.getSize(_controlSize);
		int wedge = _controlSize.height / 10;
		if ( ((_controlSize.height - wedge) <= event.getY()) && (event.getY() <= _controlSize.height)) {
			return "<html>Lower selectors are used to set the limits for applying gradients</html>";
		} else if (event.getY() <= wedge) {
			return "<html>Upper selector is used to set the current color band or linestype to operate on</html>";
		} else if (_paletteDef != null) {
			int idx = xToSliderIndex(event.getX(), 0, _paletteDef.getPaletteLevels().size() - 1);

			if (_paletteDef.getPaletteLevels().size() > 2) {
				if ((idx == 0) && (_paletteDef.getPaletteLevels().size() > 2)) {
					return "<html>This level is used to diplay information such as basin<br>averages which are less than the lower contour threshold.<br><b>It is not used for contouring the data</html>";
				} else if (idx == _paletteDef.getPaletteLevels().size() - 1) {
					return "<html>This level is used to diplay information such as basin<br>averages which are greater than the upper contour threshold.<br><b>It is not used for contouring the data</html>";
				} else {
					return "level " + idx;
				}
			} else {
				return "level " + (idx + 1);
			}
		}
		return super.getToolTipText(event);
	}
	
	/**
	 * In the bottom strip the nearer marker wins and a tie goes to the right one. Example: markers
	 * at x 75 and 325 with a press at 200 are both 125 away, so the result is rightSlider. A press
	 * anywhere else, including the color band, selects the top selector.
	 */
	protected SLIDER getMouseMode(MouseEvent event) {
		SLIDER mouseMode = SLIDER.none;
		_controlSize = this.getSize(_controlSize);
		int wedge = _controlSize.height / 10;
		if ( ((_controlSize.height - wedge) <= event.getY()) && (event.getY() <= _controlSize.height)) {
			// mouse was clicked in the slider area
			int leftSliderX = sliderIndexToX(_leftSliderIdx);
			int rightSliderX = sliderIndexToX(_rightSliderIdx);
			if (Math.abs(event.getX() - leftSliderX) < Math.abs(event.getX() - rightSliderX)) {
				mouseMode = SLIDER.leftSlider;
			} else {
				mouseMode = SLIDER.rightSlider;
			}
			
		} else {
			mouseMode = SLIDER.centerSlider;
		}
		return mouseMode;
	}
	
	// called when the palette may have been changed outside of this class
	private void paletteChanged() {
		if (_paletteDef == null) {
			return;
		}
		if (_paletteDef.getPaletteLevels().isEmpty()) {
			_rightSliderIdx = -1;
			_leftSliderIdx = -1;
			_centerSliderIdx = -1;
		} else {
			if (_rightSliderIdx < 0) {
				_rightSliderIdx = 0;
			}
			if (_leftSliderIdx < 0) {
				_leftSliderIdx = 0;
			}
			if (_centerSliderIdx < 0) {
				_centerSliderIdx = 0;
			}
			
			if (_rightSliderIdx > _paletteDef.getPaletteLevels().size() -1) {
				_rightSliderIdx = _paletteDef.getPaletteLevels().size() -1;
			}
			// Left is pulled below right unless it is already at 0, so a one-level palette can end
			// up with both markers sharing index 0.
			if ((_leftSliderIdx != 0) && (_leftSliderIdx >= _rightSliderIdx)) {
				_leftSliderIdx = _rightSliderIdx - 1;
			}
			// If the markers coincide and there is room below the last two levels, right is pushed
			// one level up. With 5 levels and both markers at 0, right becomes 1; with 2 levels
			// they stay together.
			if ((_rightSliderIdx == _leftSliderIdx) && 
					(_rightSliderIdx < _paletteDef.getPaletteLevels().size() - 2)) {
				_rightSliderIdx = _leftSliderIdx + 1;
			}
			if (_centerSliderIdx  > _paletteDef.getPaletteLevels().size() -1) {
				_centerSliderIdx = _paletteDef.getPaletteLevels().size() -1;
			}
		}		
		repaint();
	}
	
	/**
	 * Returns the center x of a level's column. Example: with width 400 and 8 levels, index 2 maps
	 * to 2.5 × 50 = 125. Needs a non-null palette.
	 */
	protected int sliderIndexToX(int sliderIdx) {
		_controlSize = this.getSize(_controlSize);
		double colorSliceWidth = _controlSize.getWidth() / (double) _paletteDef.getPaletteLevels().size();
		return (int) Math.round(((double) sliderIdx + 0.5) * colorSliceWidth);
	}
	
	//callers envision that index must be between minIndex and maxIndex inclusive
	//inclusive ensures overwriting of one slider by the other isn't possible
	protected int xToSliderIndex(int x, int minIndex, int maxIndex) {
		_controlSize = this.getSize(_controlSize);
		double colorSliceWidth = _controlSize.getWidth() / (double) _paletteDef.getPaletteLevels().size();
		int sliderIndex = (int) Math.round(((double) x / colorSliceWidth) - 0.5);
		if (sliderIndex < minIndex) {
			sliderIndex = minIndex;
		}
		if (sliderIndex > maxIndex) {
			sliderIndex = maxIndex;
		}
		if (sliderIndex < 0) {
			sliderIndex = 0;
		}
		if (sliderIndex > _paletteDef.getPaletteLevels().size() -1) {
			sliderIndex = _paletteDef.getPaletteLevels().size() -1;
		}
		return sliderIndex;
	}
	
}
