/*
 * Turns mouse input on a map panel into map and editing operations: a zoom box, panning, wheel
 * zoom, interactive rotate, translate and scale of the TIN image, freehand or click-by-click
 * polygon definition, and moving or resizing a selected annotation. A press reads the mouse mode
 * from the workstation manager and sets one of several in-progress flags, drags update the
 * matching preview, and the release commits the result and clears the flag. The handlers share the
 * anchor points, the polygon point list and the selected annotation, so a release only means
 * something after its press. Rubber-band previews are drawn once to show them and drawn again with
 * the same arguments to take them off, so draws must stay paired.
 */
package org.gartarex.mpvtnb.ui;

import hec.map.LocalRect;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.imageeditors.IImageEditor;
import org.gartarex.mpvtgui.imageeditors.ImageTranslationRotationScalingEditor;
import org.gartarex.mpvtgui.maplayer.AnnotationDraw;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.actions.ICursorAction;
import org.gartarex.mpvtnb.actions.PanAction;
import org.gartarex.mpvtnb.actions.RotateTinAction;
import org.gartarex.mpvtnb.actions.ScaleTinAction;
import org.gartarex.mpvtnb.actions.TranslateTinAction;
import org.gartarex.mpvtnb.actions.ZoomInAction;
import org.gartarex.mpvtnb.actions.ZoomOutAction;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.geometry.PolygonUtil;

/**
 * Handle any and all Mouse events in MapPanel.
 */
public class MapPanelMouseAdapter extends MouseAdapter implements PropertyChangeListener, PopupMenuListener {
    /**
     * Anchor and moving corner of the zoom box; for panning and annotation dragging the first
     * point is reset to the previous drag position after every step.
     */
    private Point _xorPoint1;
	private Point _xorPoint2;
    private boolean _inZoom = false;
	private boolean _inDrag = false;
	private boolean _inAnnotationEdit = false;
    /**
     * True until a pan drag first moves at least 5 pixels on either axis, so small jitters after
     * the press do not pan.
     */
    private boolean _firstDragRepaint;
    /**
     * Polygon being defined: the first clicked point twice (a fixed anchor, then the first
     * vertex), then each later vertex, then one trailing rubber-band end that follows the cursor.
     */
    private final ArrayList<Point> _polygonPoints = new ArrayList<>();

    /**
     * Only read from the workstation manager on a press; reset to Unknown on enter, on wheel and
     * on most releases, so the cursor and drag logic follow the tool only during a gesture or a
     * polygon definition.
     */
    private IWorkstationManager.MouseModeChoice _mouseMode = IWorkstationManager.MouseModeChoice.Unknown;
    
    /**
     * The first flag covers a whole TIN edit from press to final release; the second marks a
     * temporary mode toggle while another button is held during that edit.
     */
    private boolean _inTinEdit1 = false;
    private boolean _inTinEdit2 = false;
    /**
     * Font for the drag labels, recreated on each left press and cleared when a TIN edit is
     * committed.
     */
    Font _editFont = null;
    private boolean _inPolygonDef = false;
    private final MapPanel _mapPanel;
	
	/**
	 * Snapshot of panel bounds, scales and projection converter, built on the first annotation
	 * press and kept until clearAnnotationMode clears it.
	 */
	private AnnotationCoordinateInfo _annotationCoordinateInfo = null;
	private IAnnotationCustomizer _annotation = null;
	/**
	 * The modify action last found under the cursor by getAnnotationCursor; setPointLoc uses it to
	 * decide which edges a drag moves.
	 */
	private IAnnotationCustomizer.ModifyActionType _annotationModifyAction = null;
	/**
	 * Set when a context menu opens and cleared if it is canceled; decides whether hiding the menu
	 * clears the annotation selection.
	 */
	private boolean _clearAnnotation = false;
	
	/**
	 * Registers as property change listener of the given map panel.
	 */
	MapPanelMouseAdapter(MapPanel mapPanel)
	{
		_mapPanel = mapPanel;
		// Registered so that propertyChange can redraw the annotation sizing border after each
		// panel paint.
		_mapPanel.addPropertyChangeListener(this);
	}
	
	/**
	 * Finalize the object.
	 */
	@Override public void finalize() throws Throwable
	{
		super.finalize();
		_mapPanel.removePropertyChangeListener(MapPanelMouseAdapter.this);
	}
	
    /**
     * Event handlers.
     */
    @Override public void mouseEntered(MouseEvent e)
    {
        super.mouseEntered(e);
        // Entering the panel forgets any mode from an earlier gesture, so the cursor falls back to
        // default until the next press.
        _mouseMode = IWorkstationManager.MouseModeChoice.Unknown;
        checkCursor(e.getPoint());
        checkMapWindowToolbar(e.getPoint());
    }

    @Override public void mouseExited(MouseEvent e)
    {
        super.mouseExited(e);

        double height = _mapPanel.getSize().getHeight();
        double width = _mapPanel.getBounds().getWidth();
        // Clears the toolbar flag only when the exit point lies outside the area from 0 to the
        // panel's width and height.
        if(e.getY()<0||e.getY()>=_mapPanel.getHeight()||e.getX()<0||e.getX()>= _mapPanel.getSize().getWidth())
        {
            _mapPanel.setWindowToolInRange(false);
        }
    }

    @Override public void mousePressed(MouseEvent event)
    {
        // Any background painting in progress is stopped before the press changes the view or
        // starts an edit.
        _mapPanel.stopBackgroundPaint();
        
        //End any current actions.
        if( _inZoom )
        {
            // A zoom box still showing from an unfinished gesture is erased by drawing it again
            // before a new gesture starts.
            _mapPanel.drawBox(null, _xorPoint1, _xorPoint2, Color.white, 1, true);
            _inZoom = false;
        }
        _inDrag = false;

        _mouseMode = WorkstationManager.getWorkstationManager().getMouseMode();

		if(event.getButton() == 1)
		{
			//Handle mouse movement and actions.
        	_xorPoint1 = event.getPoint();
        	_xorPoint2 = event.getPoint();					
			// Both anchor points start at the press position, so an immediate release gives an
			// empty box.
			_editFont = new Font("SansSerif", Font.BOLD, 16);
			
			//Handle annotation editing.
			if(IImageEditor.ImageEditMode.getEditMode() == IImageEditor.ImageEditMode.absoluteAnnotation ||
			   IImageEditor.ImageEditMode.getEditMode() == IImageEditor.ImageEditMode.relativeAnnotation)
			{
				// Built once and reused on later presses; it is only rebuilt after
				// clearAnnotationMode has set it to null.
				if(_annotationCoordinateInfo == null)
					_annotationCoordinateInfo = new AnnotationCoordinateInfo(_mapPanel.getBounds(), 
							_mapPanel.getMapScale(), _mapPanel.getUnitlessMapScale(), 
							_mapPanel.getMapPanelSettings().getMapProjectionCoordinateConverter());

				// The hit test uses the press point against every active annotation file, so the
				// topmost hit wins; a miss below clears any current selection.
				IAnnotationCustomizer annotation = getSelectedAnnotation(_xorPoint1, _mapPanel.getMapPanelSettings().getAnnotationFiles(false), _annotationCoordinateInfo);
				if(annotation != null)
				{
					if( _annotation != annotation)
					{
						// Switching selection erases the old annotation's sizing border before the
						// new one is drawn, so only one border stays on screen.
						Graphics g = _mapPanel.getGraphics();
						try 
						{
							if(_annotation != null)
								_annotation.drawSizingBorder((Graphics2D)g, _annotation, _annotationCoordinateInfo);
							_annotation = annotation;
							// The new selection's magnification is converted to a size before its
							// border is drawn and before any drag resizes it.
							_annotation.convertMagnificationToSize(_annotationCoordinateInfo);
							_annotation.drawSizingBorder((Graphics2D)g, _annotation, _annotationCoordinateInfo);
						}
						finally
						{
							g.dispose();
						}
					}
					_inAnnotationEdit = true;
					// Setting Unknown keeps a press on an annotation from also starting a zoom,
					// pan, TIN edit or polygon below.
					_mouseMode = IWorkstationManager.MouseModeChoice.Unknown;
				}
				else
				{
					clearAnnotationMode();
				}
			}
			else
			{
				clearAnnotationMode();
			}
				
            // Exactly one gesture starts from the mode read above; a press on a selected
            // annotation matches none of these branches.
            if(_mouseMode == IWorkstationManager.MouseModeChoice.ZoomIn || _mouseMode == IWorkstationManager.MouseModeChoice.ZoomOut) 
			{
                _inZoom = true;
                _mapPanel.drawBox(null, _xorPoint1, _xorPoint2, Color.white, 1, true);
                _mapPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
			else if(_mouseMode == IWorkstationManager.MouseModeChoice.Pan) 
			{
				_inDrag = true;
                // The pan only begins once the drag passes the 5-pixel threshold in mouseDragged.
                _firstDragRepaint = true;
				_mapPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
			else if(_mouseMode == IWorkstationManager.MouseModeChoice.Rotate|| 
                    _mouseMode == IWorkstationManager.MouseModeChoice.Translate|| _mouseMode == IWorkstationManager.MouseModeChoice.Scale)
			{
				if(_mapPanel.getTinGrid() != null) 
				{
					// A first press opens the TIN edit; a press while one is already open (another
					// button held) only toggles the editor mode until that button is released.
					if( !_inTinEdit1 )
					{
						_inTinEdit1 = true;
						_inTinEdit2 = false;
						// Redraws are disabled for the whole edit and turned back on in the
						// finally block of mouseReleased.
						_mapPanel.allowRedraw(false);
						((ImageTranslationRotationScalingEditor)_mapPanel.getImageEditor()).
								setCurrentMode(IImageEditor.ImageEditMode.getEditMode());
						// Only when the editor starts an edit is the merged background painted and
						// the editor's image for the press point drawn on top.
						if(_mapPanel.getImageEditor().beginEdit())
						{
							_mapPanel.getBackgroundPainter().forceImageMerge();
							Graphics g = _mapPanel.getGraphics();
							_mapPanel.getBackgroundPainter().quickPaint(g, _mapPanel);
							g.drawImage(_mapPanel.getImageEditor().getImage(event.getPoint()), 0, 0, null);
							g.dispose();
						}
					}
					else
					{
						// Marks the toggle so that the next release switches the mode back instead
						// of committing the edit.
						_inTinEdit2 = true;
						((ImageTranslationRotationScalingEditor)_mapPanel.getImageEditor()).toggleMode();
					}
				}
			}
            else if(_mouseMode == IWorkstationManager.MouseModeChoice.DefinePolygon && _mapPanel.getTinGrid() != null) 
			{
                // While a polygon is open, the closing line (present only once there are at least
                // three vertices) and the rubber-band segment are erased and the rubber-band end
                // is dropped.
                if( _inPolygonDef )
				{
					if( _polygonPoints.size() > 4 )
						_mapPanel.drawLine(null, _polygonPoints.get(_polygonPoints.size()-1), 
								   _polygonPoints.get(0), Color.white, 1, true);
					_mapPanel.drawLine(null, _polygonPoints.get(_polygonPoints.size()-2), 
									   _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);
					_polygonPoints.remove(_polygonPoints.size()-1);
				}
				
				// The first click adds the anchor, so the list ends up as [p, p, p]: anchor, first
				// vertex and rubber-band end.
				if( !_inPolygonDef )
				{
					_mapPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
					_inPolygonDef = true;
					_polygonPoints.add(event.getPoint());
				}
				
				// Each click appends its point twice: once as a committed vertex joined to the
				// previous one, once as the new rubber-band end.
				_polygonPoints.add(event.getPoint());
				_mapPanel.drawLine(null, _polygonPoints.get(_polygonPoints.size()-2), 
								   _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);
				
				_polygonPoints.add(event.getPoint());
				_mapPanel.drawLine(null, _polygonPoints.get(_polygonPoints.size()-2), 
								   _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);
				// More than four entries means at least three vertices, so the closing line back
				// to the anchor is drawn from here on.
				if( _polygonPoints.size() > 4 )
					_mapPanel.drawLine(null, _polygonPoints.get(_polygonPoints.size()-1), 
									   _polygonPoints.get(0), Color.white, 1, true);
				
            }
			// Also updates the cached annotation modify action for the press point, which the
			// following drags rely on.
			checkCursor(event.getPoint());
        }
		else if(event.getButton() == 3)
		{
			// Right press during a TIN edit gives the same temporary mode toggle as a second left
			// press.
			if(_inTinEdit1)
			{
				_inTinEdit2 = true;
				((ImageTranslationRotationScalingEditor)_mapPanel.getImageEditor()).toggleMode();
			}
		}
    }
	
	@Override public void mouseClicked(MouseEvent e) 
	{
		// A double click finishes a polygon, but only while the mode is DefinePolygon.
		if(e.getClickCount() > 1)
			processPolygon(false);
	}
	
	
    @Override public void mouseReleased(MouseEvent event)
    {
		// The release branches are tried in priority order, so only the first active gesture is
		// finished.
		if(_annotation != null && _inAnnotationEdit)
		{
			_inAnnotationEdit = false;
			
			// The annotation layer is invalidated and merged so the moved or resized annotation is
			// painted from its new rectangle.
			_mapPanel.getBackgroundPainter().setLayerInvalid(AnnotationDraw.class);
			_mapPanel.getBackgroundPainter().forceImageMerge();
			_mapPanel.repaint();
		}
        else if(_inZoom)
		{
            
            _inZoom = false;
            
            _mapPanel.drawBox(null, _xorPoint1, _xorPoint2, Color.white, 1, true);

            // Both sides must exceed 10 pixels; a click or a thin box does nothing, which also
            // keeps the zoom-out division below from reaching zero.
            if (Math.abs(_xorPoint1.x - _xorPoint2.x) > 10 && Math.abs(_xorPoint1.y - _xorPoint2.y) > 10)
			{
               
                if (_mouseMode == IWorkstationManager.MouseModeChoice.ZoomIn)
				{
                    _mapPanel.getMapScale().zoomIn(new LocalRect(_xorPoint1.x, _xorPoint1.y, _xorPoint2.x, _xorPoint2.y));
                }
				else 
				{
                    // The view grows by the ratio of panel size to box size, with the box anchor
                    // mapped to the origin: for a 800x600 panel and a box from (200,150) to
                    // (600,450), the size becomes 1600x1200 and the rectangle is (-400,-300) to
                    // (1200,900), so the current view shrinks into the box.
                    int newwidth = (int)(((double)_mapPanel.getWidth() / Math.abs(_xorPoint2.x - _xorPoint1.x)) * _mapPanel.getWidth());
                    int newheight = (int)(((double)_mapPanel.getHeight() / Math.abs(_xorPoint2.y - _xorPoint1.y)) * _mapPanel.getHeight());

                    int x1 = 0 - (newwidth * _xorPoint1.x / _mapPanel.getWidth());
                    int y1 = 0 - (newheight * _xorPoint1.y  / _mapPanel.getHeight());
                    int x2 = x1 + newwidth;
                    int y2 = y1 + newheight;
                    
                    _mapPanel.getMapScale().zoomIn(new LocalRect(x1, y1, x2, y2));
                }

                _mapPanel.invalidateMap();
                _mapPanel.repaint();
            }
        }
		else if(_inDrag)
		{
			// The map has already been moved step by step in mouseDragged, so the release only
			// ends the drag.
			_inDrag = false;
			_mouseMode = IWorkstationManager.MouseModeChoice.Unknown;
        }
        else if( _inTinEdit2 )
        {
            // Releasing the extra button undoes the temporary mode toggle; the edit stays open
            // until the remaining button is released.
            _inTinEdit2 = false;
            ((ImageTranslationRotationScalingEditor)_mapPanel.getImageEditor()).toggleMode();
        }
        else if( _inTinEdit1 )
        {
            // Final release of a TIN edit: the flags and font are reset before the changes are
            // applied to the TIN.
            _inTinEdit1 = false;
            _inTinEdit2 = false;
            _editFont = null;
            boolean imageMoved = false;
            try
			{
                // Whatever happens while applying the edit, the finally block ends the editor
                // session and turns redraws back on.
                imageMoved = processImageEdit((ImageTranslationRotationScalingEditor)_mapPanel.getImageEditor());
            }
			catch(Exception e)
			{
                
			}
			finally
			{
                _mapPanel.getImageEditor().endEdit();
                _mapPanel.allowRedraw(true);
            }

            // Only when no rotation, scale or translation was reported does this branch invalidate
            // and repaint the map itself.
            if(!imageMoved)
			{
                _mapPanel.invalidateMap();
                _mapPanel.repaint();
            }
        }
		else if(event.isPopupTrigger() || event.getButton() == 3)
		{ 
			// The last entry is the rubber-band end, so it is dropped before the polygon is
			// finished.
			if( _polygonPoints.size() > 0 )
				_polygonPoints.remove(_polygonPoints.size()-1);
			processPolygon(false);
			
			// The menu shows annotation entries only when an annotation is selected, and this
			// adapter listens to it so hiding the menu can clear that selection.
			JPopupMenu menu = _mapPanel.buildPopupMenu(event.getPoint(), 
					_annotation == null ? MapPanel.ContextMenuMode.normal : MapPanel.ContextMenuMode.annotation, _annotation, _annotationCoordinateInfo);
			menu.addPopupMenuListener(this);
			// Set before showing; popupMenuCanceled clears it again, which only takes effect if
			// Swing reports the cancel before the menu hides.
			_clearAnnotation = true;
			menu.show(_mapPanel, event.getX(), event.getY()); 
		}

		checkCursor(event.getPoint());
        // Keeping the mode during a polygon definition lets mouseMoved and mouseDragged keep
        // updating the rubber band between clicks.
        if( !_inPolygonDef )
            _mouseMode = IWorkstationManager.MouseModeChoice.Unknown;
    }


    @Override public void mouseWheelMoved(MouseWheelEvent e)
    {
        // Wheel zoom cancels an open polygon and drops its points.
        if ( _inPolygonDef ) 
		{
            _inPolygonDef = false;
            checkCursor(null);
            _polygonPoints.clear();
        }
		
		clearAnnotationMode();

        int count = e.getWheelRotation();
        // Each wheel step is worth 10 percent, capped at 50 percent either way.
        count *= 10;
        if (count < -50)
		{
           count = -50;
        } 
		else if (count > 50) 
		{
            count = 50;
        }

        // For a 800x600 panel, one step toward the user (count 10) and the cursor at (400,300):
        // the size becomes 720x540, dx=80, dy=60, and the rectangle is (40,30) to (760,570), a
        // zoom in centred on the cursor; count -10 gives (-40,-30) to (840,630), a zoom out.
        int newwidth  = (_mapPanel.getWidth()  * (100 - count)) / 100;
        int newheight = (_mapPanel.getHeight() * (100 - count)) / 100;
        int dx = _mapPanel.getWidth() - newwidth;
        int dy = _mapPanel.getHeight() - newheight;
        Point point = e.getPoint();
        int x1 = (dx * point.x) / _mapPanel.getWidth();
        int y1= (dy * point.y) / _mapPanel.getHeight();
        int x2 = _mapPanel.getWidth()  - (dx * (_mapPanel.getWidth() - point.x))  / _mapPanel.getWidth();
        int y2 = _mapPanel.getHeight() - (dy * (_mapPanel.getHeight()- point.y)) / _mapPanel.getHeight();

        // The rectangle splits the size change in proportion to the cursor position, so the map
        // point under the cursor stays in place.
        _mapPanel.getMapScale().zoomIn(new LocalRect(x1, y1, x2, y2));
       
        _mapPanel.stopBackgroundPaint();
        _mapPanel.invalidateMap();
        _mapPanel.repaint();
		_mouseMode = IWorkstationManager.MouseModeChoice.Unknown;
    }
	
	@Override public void mouseMoved(MouseEvent e)
	{
		checkCursor(e.getPoint());
		
		// The rubber band is redrawn to the cursor: the closing line and last segment are erased,
		// the end entry is replaced by the cursor, and both lines are drawn again.
		if( _mouseMode == IWorkstationManager.MouseModeChoice.DefinePolygon && _inPolygonDef  ) 
		{
			_mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-1), 
			                   _polygonPoints.get(0), Color.white, 1, true);
			_mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-2), _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);
			
			_polygonPoints.remove(_polygonPoints.size()-1);
			_polygonPoints.add(e.getPoint());
			
			_mapPanel.drawLine(null, _polygonPoints.get(_polygonPoints.size()-2) , _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);
			_mapPanel.drawLine(null, _polygonPoints.get(_polygonPoints.size()-1), _polygonPoints.get(0), Color.white, 1, true);
			
		}
		else if( !_inZoom && !_inDrag && !_inTinEdit1 && !_inPolygonDef)
		{
			// Toolbar range is only checked when no gesture or polygon is in progress.
			checkMapWindowToolbar(e.getPoint());
		}

		if (WorkstationManager.getWorkstationManager().isEnableMouseTracking()) 
			_mapPanel.updateStatusBar(e.getPoint());

		if (WorkstationManager.getWorkstationManager().isMimicMouseCursor()) 
			_mapPanel.fireMimicMouseCursor(e.getPoint());

	}
	
	
    @Override public void mouseDragged(MouseEvent e)
    {
		// Annotation drags take priority over all other gestures: the border is erased, the
		// rectangle changed, then the border drawn at its new place.
		if(_annotation != null)
		{
			Graphics g = _mapPanel.getGraphics();
			try 
			{
				_annotation.drawSizingBorder((Graphics2D)g, _annotation, _annotationCoordinateInfo);
				// The change is the step since the previous drag event, not since the press,
				// because the anchor is replaced after each step.
				setPointLoc(_xorPoint1, e.getPoint());
				_xorPoint1 = e.getPoint();
				_annotation.drawSizingBorder((Graphics2D)g, _annotation, _annotationCoordinateInfo);
			}
			finally
			{
				g.dispose();
			}
		}
        else if (_inZoom) 
		{
            // The old box is erased before the corner moves and the new box is drawn.
            _mapPanel.drawBox(null, _xorPoint1, _xorPoint2, Color.white, 1, true);
            _xorPoint2 = e.getPoint();
            _mapPanel.drawBox(null, _xorPoint1, _xorPoint2, Color.white, 1, true);
        }
		else if(_inDrag)
		{
            _xorPoint2 = e.getPoint(); 
            int dx = _xorPoint2.x - _xorPoint1.x;
            int dy = _xorPoint2.y - _xorPoint1.y;
             
            // Until the first move of at least 5 pixels, small moves are ignored; once passed,
            // every move pans.
            if ((Math.abs(dx) < 5 && Math.abs(dy) < 5) && _firstDragRepaint)
		    {
                return;
            }
			else
			{
                _firstDragRepaint = false;
            }
             
            // The anchor moves to the current point so that each event pans only by the step since
            // the last one.
            _xorPoint1.x = _xorPoint2.x;
            _xorPoint1.y = _xorPoint2.y;

            // A panel-sized rectangle shifted against the drag: dragging 30 pixels right gives x
            // from -30 to width-30, so the map follows the cursor.
            int x1 = -dx;
            int y1 = -dy;
            int x2 = _mapPanel.getWidth()  - dx;
            int y2 = _mapPanel.getHeight() - dy;

            _mapPanel.getMapScale().zoomIn(new LocalRect(x1, y1, x2, y2));
             
            _mapPanel.invalidateMap();
            _mapPanel.repaint();
        }
		else if( _inTinEdit1)
		{
            ImageTranslationRotationScalingEditor imageEditor = (ImageTranslationRotationScalingEditor)_mapPanel.getImageEditor();
			BufferedImage image = imageEditor.getImage(e.getPoint());
			Graphics g = _mapPanel.getGraphics();
			g.drawImage(image, 0, 0, null);
            // The label is drawn 20 pixels right of and 8 pixels below the cursor, over the editor
            // image for the current point.
            if( imageEditor.getCurrentMode() == IImageEditor.ImageEditMode.rotate ) 
			{
                double d = imageEditor.getRotationInDegrees();
                // The rotation is negated, rounded and wrapped into 0..359: 30.4 degrees gives
                // -30, which becomes 330.
                long deg = (-1 * Math.round(d)) % 360;
                while(deg < 0)
                    deg += 360;
                while(deg > 360)
                    deg -= 360;

				g.setFont(_editFont);
				g.drawString("Rotating " + deg + " degrees", e.getX()+20, e.getY()+8);
			}
            else if( imageEditor.getCurrentMode() == IImageEditor.ImageEditMode.translate)
			{
                
                Point2D translation = imageEditor.getTranslationInMapUnits(_mapPanel.getMapScale(), true);
                double dl = Math.sqrt(translation.getX()*translation.getX() + translation.getY()*translation.getY());
                // Decimal places shrink as the distance grows: 250 gives log10 about 2.4, cut to
                // 2, so 2 places; 0.05 gives -1, so 5 places; zero gives 3; from 10000 upward
                // none.
                int decimals = dl == 0 ? 3 : Math.max(0, 4-(int)Math.log10(dl));
                String format = String.format("dX: %%.%df  dY: %%.%df   delta: %%.%df %%s", decimals, decimals, decimals);
                String s = String.format(format, translation.getX(), translation.getY(), dl, _mapPanel.getCoordinateConverter().getUnitTranslation().toString());
                g.setFont(_editFont);
				g.drawString(s, e.getX()+20, e.getY()+8);
			}
            else if( imageEditor.getCurrentMode() == IImageEditor.ImageEditMode.scale )
			{
				double sx = imageEditor.getScalingFactorX();
                // Same rule for the scale factor: 1.25 has log10 below 1, cut to 0, so 4 places,
                // shown as 1.2500.
                int decimals = sx == 0 ? 3 : Math.max(0, 4-(int)Math.log10(sx));
				String format = String.format("scale: %%.%df", decimals);
				String s = String.format(format, sx);
                g.setFont(_editFont);
				g.drawString(s, e.getX()+20, e.getY()+8);
			}
			g.dispose();
        }
        else if( _mouseMode == IWorkstationManager.MouseModeChoice.DefinePolygon && _inPolygonDef  )
		{
            // Unlike a click, each drag event commits a vertex at the cursor: the end entry is
            // replaced by the cursor, a copy is appended as the new rubber-band end, and the
            // closing line is redrawn.
            _mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-1), _polygonPoints.get(0), Color.white, 1, true);
			_mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-2), _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);

			_polygonPoints.remove(_polygonPoints.size()-1);
			_polygonPoints.add(e.getPoint());

			_mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-2) , _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);
            
			_polygonPoints.add(e.getPoint());
			_mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-2) , _polygonPoints.get(_polygonPoints.size()-1), Color.white, 1, true);
			_mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-1) , _polygonPoints.get(0), Color.white, 1, true);
         
        }
       
        if (WorkstationManager.getWorkstationManager().isMimicMouseCursor()) 
        	_mapPanel.fireMimicMouseCursor(e.getPoint());

		if (WorkstationManager.getWorkstationManager().isEnableMouseTracking()) 
			_mapPanel.updateStatusBar(e.getPoint());
    }

	
	private void checkMapWindowToolbar(Point point)
	{
		// The toolbar is in range when the point is within the toolbar's height of the panel's
		// bottom edge: with a 600-pixel panel and a 40-pixel toolbar, any y above 560.
		_mapPanel.setWindowToolInRange(point.getY() > _mapPanel.getHeight()-_mapPanel.getMapPanelToolbar().getHeight());
	}
	
	
	/**
     * Set the cursor image based on the tool and position.
     */
    private void checkCursor(Point point)
    {
		AbstractAction action = null;
		Cursor cursor = null;

		// With an annotation selected its sizing cursors win; otherwise the cursor comes from the
		// mode's action.
		if(_annotation != null && point != null)
		{
			cursor = getAnnotationCursor(_mapPanel.getCursor(), point);
		}
        else if( _inTinEdit2 && _mouseMode == IWorkstationManager.MouseModeChoice.Translate)
		{
            // While the TIN edit mode is toggled, translate and rotate swap cursors to match the
            // toggled mode.
            action = RotateTinAction.getInstance();
        }
        else if( _inTinEdit2 && _mouseMode == IWorkstationManager.MouseModeChoice.Rotate )
		{
            action = TranslateTinAction.getInstance();
        }
		else if(_mouseMode == IWorkstationManager.MouseModeChoice.Pan)
		{
            action = PanAction.getInstance();
        }
        else if(_mouseMode == IWorkstationManager.MouseModeChoice.ZoomIn)
		{
            action = ZoomInAction.getInstance();
        }
        else if(_mouseMode == IWorkstationManager.MouseModeChoice.ZoomOut)
		{
            action = ZoomOutAction.getInstance();
        }
        else if(_mouseMode == IWorkstationManager.MouseModeChoice.Rotate)
		{
            action = RotateTinAction.getInstance();
        }
        else if(_mouseMode == IWorkstationManager.MouseModeChoice.Scale)
		{
            action = ScaleTinAction.getInstance();
        }
        else if(_mouseMode == IWorkstationManager.MouseModeChoice.Translate)
		{
            action = TranslateTinAction.getInstance();
        }

		// A null annotation cursor (modify action none) or a mode with no matching action falls
		// back to the default cursor.
		if(cursor == null)
		{
			if(action instanceof ICursorAction)
				cursor = ((ICursorAction)action).getIconCursor();
			else
				cursor = Cursor.getDefaultCursor();
		}

        // Compared by reference, so the cursor is only set when a different object is returned.
        if(cursor != _mapPanel.getCursor())
            _mapPanel.setCursor(cursor);
    }

    /**
     * Finishes an open polygon; with force false it only acts while the mode is DefinePolygon.
     */
    public void processPolygon(boolean force)
    {
        // The flag is cleared first, so a second call does nothing until a new polygon is started.
        if( (force || _mouseMode == IWorkstationManager.MouseModeChoice.DefinePolygon) && _inPolygonDef )
		{
            _inPolygonDef = false;
            try
			{
                _mouseMode = IWorkstationManager.MouseModeChoice.Unknown;
                checkCursor(null);

                // The white preview polyline and closing line are erased before the final polygon
                // is drawn.
                _mapPanel.drawLine(null,_polygonPoints, Color.white, 1, true);
			    _mapPanel.drawLine(null,_polygonPoints.get(_polygonPoints.size()-1), _polygonPoints.get(0), Color.white, 1, true);
                
                //remove excess points
                PolygonUtil.removeExcessPoints(_polygonPoints, true);

                // The reduced point list is handed to the panel, then drawn 4 pixels wide in black
                // into the master paint buffer and copied to the screen.
                _mapPanel.setUserDefinedPolygon(_polygonPoints);
                Graphics2D g2d = _mapPanel.getBackgroundPainter().getMasterPaintBufferGraphicsDevice();
                _mapPanel.drawLine(g2d, _polygonPoints, Color.black, 4, true);
                g2d.dispose();
                _mapPanel.getBackgroundPainter().quickPaint(_mapPanel.getGraphics(), _mapPanel); 
            }
			catch(Exception e)
			{
            }
			
            // The list is cleared after every finish, even when a step above threw and the rest
            // was skipped.
            _polygonPoints.clear();
        }
    }
    
    /**
     * Returns true if any of the three transforms reported a change to the TIN.
     */
    private boolean processImageEdit(ImageTranslationRotationScalingEditor tinImageEditor)
    {
        boolean retval = false;
        if(tinImageEditor != null)
		{
            _mapPanel.stopWorkerThreads();

            TinEditor tinEditor = _mapPanel.getTinEditor();
            // Each call stays on the left of ||, so all three transforms always run; swapping the
            // operands would skip the later ones once one had reported a change.
            retval = tinImageEditor.rotateActualTin(tinEditor, _mapPanel.getMapScale(), _mapPanel.getCoordinateConverter());
            retval = tinImageEditor.scaleActualTin(tinEditor, _mapPanel.getMapScale(), _mapPanel.getCoordinateConverter()) || retval;
            retval = tinImageEditor.translateActualTin(tinEditor, _mapPanel.getMapScale(), _mapPanel.getCoordinateConverter()) || retval;
        }
        
        return retval;
    }
	
	/**
	 * Clear the annotation mode.
	 */
	public void clearAnnotationMode()
	{
		// The border is drawn once more to erase it before the selection, the coordinate snapshot
		// and the cached modify action are dropped.
		if(_annotation != null)
		{
			Graphics g = _mapPanel.getGraphics();
			try
			{
				_annotation.drawSizingBorder((Graphics2D)g, _annotation, _annotationCoordinateInfo);
			}
			finally
			{
				g.dispose();
			}
		}
		_annotation = null;
		_annotationCoordinateInfo = null;
		_annotationModifyAction = null;
	}
	
	/**
	 * Determine if any annotations are selected. Will return the last active annotation of the active annotation
	 * files that is in range and contains the current point expressed relative to the screen or map panel window.
	 */
	private IAnnotationCustomizer getSelectedAnnotation(Point pnt, List<AnnotationFile> annotationFiles, AnnotationCoordinateInfo annotationCoordinateInfo)
	{
		// A null file list or any exception during the search counts as no hit.
		if(annotationFiles == null)
			return null;
        try
		{
            // The rectangle is passed back into each getEnclosingScreenRectangle call as its reuse
            // argument.
            Rectangle2D annotationRect = null;
			//Search the files and annotations in reverse order.
            for(int i = annotationFiles.size()-1; i >= 0; i--)
			{
            	if(annotationFiles.get(i).isActive())
            	{
					List<IAnnotationCustomizer> annotations = annotationFiles.get(i).getAnnotations();
					for(int j = annotations.size()-1; j >=0; j--)
					{
						// Only active annotations whose threshold is in range for the current
						// coordinate snapshot can be selected.
						if(annotations.get(j).isActive() && annotations.get(j).isThresholdInRange(annotationCoordinateInfo))
						{
							annotationRect = annotations.get(j).getEnclosingScreenRectangle(annotationCoordinateInfo, annotationRect, true);
							
							// The bounds test is inclusive on all four edges.
							if(annotationRect.getX() <= pnt.x && pnt.x <= annotationRect.getX()+annotationRect.getWidth() &&
							   annotationRect.getY() <= pnt.y && pnt.y <= annotationRect.getY()+annotationRect.getHeight())
								return annotations.get(j);
						}
					}
            	}
			}
            return null;
        }
		catch (Exception e)
		{
        	return null;
        }
    }
	
	/**
	 * Move/resize the selected annotation based on current point and action.
	 */
	public void setPointLoc(Point oldPoint, Point curPoint)
	{
		// The current screen rectangle is the starting point; each case moves only the edges tied
		// to the cached modify action.
		Rectangle2D oldSizingBorder = _annotation.getEnclosingScreenRectangle(_annotationCoordinateInfo, null, false);
		Rectangle2D newSizingBorder = new Rectangle2D.Double();
		
		double x = oldSizingBorder.getX();
		double y = oldSizingBorder.getY();
		double  w = oldSizingBorder.getWidth();
		double h = oldSizingBorder.getHeight();
		
		// Edges kept fixed: sizell keeps right and bottom, sizelm bottom, sizelr left and bottom,
		// sizemr left, sizeur left and top, sizeum top, sizeul right and top, sizeml right; none
		// and unlisted actions change nothing.
		switch(_annotationModifyAction)
		{
			case sizell:
				x = curPoint.getX();
				w = (oldSizingBorder.getX()+oldSizingBorder.getWidth()) - x;
				y = curPoint.getY();
				h = (oldSizingBorder.getY()+oldSizingBorder.getHeight()) - y;
				break;
			case sizelm:
				y = curPoint.getY();
				h = (oldSizingBorder.getY()+oldSizingBorder.getHeight()) - y;
				break;
			// The width is taken from the left edge and x is derived back from it, so x stays at
			// the old left edge.
			case sizelr:
				w = curPoint.getX() - oldSizingBorder.getX();
				x = curPoint.getX() - w;
				y = curPoint.getY();
				h = (oldSizingBorder.getY()+oldSizingBorder.getHeight()) - y;
				break;
			case sizemr:
				w = curPoint.getX() - x;
				break;
			case sizeur:
				w = curPoint.getX() - x;
				h = curPoint.getY() - y;				
				break;
			case sizeum:
				h = curPoint.getY() - y;				
				break;
			case sizeul:
				x = curPoint.getX();
				w = (oldSizingBorder.getX()+oldSizingBorder.getWidth()) - x;
				h = curPoint.getY() - y;
				break;
			case sizeml:
				x = curPoint.getX();
				w = (oldSizingBorder.getX()+oldSizingBorder.getWidth()) - x;
				break;
			// Moves by the step between the two points: border (100,50,200,80) with a step from
			// (150,60) to (160,70) becomes (110,60,200,80).
			case move:
				x += (curPoint.getX() - oldPoint.getX());
				y += (curPoint.getY() - oldPoint.getY());
				break;
		}
		// Dragging past a fixed edge gives a negative width or height, which is passed on as it
		// is.
		newSizingBorder.setRect(x, y, w, h);
		_annotation.setEnclosingScreenRectangle(_annotationCoordinateInfo, newSizingBorder);
	}
	
	/**
	 * Get the annotation cursor to use based on the current cursor and location.
	 */
	private Cursor getAnnotationCursor(Cursor oldCursor, Point point)
	{
		Cursor cursor = null;
		String cursorName = null;
		
		// A new cursor is only built when the action under the point differs from the cached one;
		// otherwise the current cursor is returned.
		IAnnotationCustomizer.ModifyActionType modifyAction = _annotation.getModifyAction(point, _annotationCoordinateInfo);
		// A null action leaves both the cache and the cursor unchanged.
		if(modifyAction != null && modifyAction != _annotationModifyAction)
			switch(modifyAction)
			{
				case sizell:
				case sizeur:
					cursorName = "/org/gartarex/mpvt/resources/icons/sizenwse.png";
					break;
				case sizelm:
				case sizeum:
					cursorName = "/org/gartarex/mpvt/resources/icons/sizev.png";
					break;
				case sizelr:
				case sizeul:
					cursorName = "/org/gartarex/mpvt/resources/icons/sizeswne.png";
					break;
				case sizemr:
				case sizeml:
					cursorName = "/org/gartarex/mpvt/resources/icons/sizeh.png";
					break;
				case move:
					cursorName = "/org/gartarex/mpvt/resources/icons/move.png";
					break;
				case none:
					_annotationModifyAction = modifyAction;
					return null;
			}
		// Opposite corners and opposite edges share one image, and the hot spot is put in the
		// centre of the best cursor size.
		if(cursorName != null)
		{
			_annotationModifyAction = modifyAction;
			ImageIcon icon = new ImageIcon(getClass().getResource(cursorName));
			Dimension bestCursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());
			cursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(),
																	new Point(bestCursorSize.width/2, bestCursorSize.height/2),
																	null);
		}
		else
			cursor = oldCursor;
		return cursor;
	}
	
	/**
	 * Redraws the sizing border of the selected annotation once the map panel has finished painting.
	 */
	@Override public void propertyChange(PropertyChangeEvent evt)
	{
		// The redraw is queued to run after the current paint, and the selection is checked again
		// there because it may have been cleared in the meantime.
		if(evt.getPropertyName().equals("PaintComponentFinished")  && _annotation != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override public void run()
				{
					Graphics g = _mapPanel.getGraphics();
					try
					{
						if(_annotation != null)
							_annotation.drawSizingBorder((Graphics2D)g, _annotation, _annotationCoordinateInfo);
					}
					finally
					{
						g.dispose();
					}
				}
			});
		}
	}

	@Override public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	/**
	 * Clears the annotation mode unless the menu was canceled.
	 */
	@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		// Runs whenever the menu hides, including after a menu item was chosen.
		if(_clearAnnotation)
			clearAnnotationMode();
	}

	/**
	 * Keeps the annotation mode when the menu is canceled.
	 */
	@Override public void popupMenuCanceled(PopupMenuEvent e)
	{
		// Keeps the selection only if this cancel arrives before popupMenuWillBecomeInvisible.
		_clearAnnotation = false;
	}
}
