/*
 * Plays a sequence of map images, one per TIN data object, as an animation inside a Swing panel. A
 * background ImageCreationTask builds the image list once from the TIN headers, in begin-time
 * order. It then reads each TIN, optionally merges it into a running grid, and hands each image to
 * a short-lived draw thread that fills the entry's _image. On the event thread, a repeating timer
 * moves _currentImageShowing in loop or rock order and sets the image slider, whose change handler
 * draws the chosen image. A one-shot timer holds playback for the cycle delay at the end of each
 * pass. Static fields carry speed, delay and mode settings across panel instances.
 */
package org.gartarex.mpvtnb.animate;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.AddTin;
import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerObject;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.util.UnitConversion;

public class AnimateImagesPanel extends javax.swing.JPanel implements ActionListener {
    /**
     * Slider value saved across instances; Integer.MIN_VALUE means no value has been saved yet,
     * and the constructor then uses min + max, which is -50 + 300 = 250.
     */
    private static int DefaultAnimationSpeedSetting = Integer.MIN_VALUE;
    /**
     * Cycle delay in seconds, copied from the spinner so the next panel starts with the same
     * value; the delay timer itself reads the spinner directly.
     */
    private static double CycleDelay = 1.0;
    private static boolean AutoRedrawOnResize = true;
    /**
     * True while playback runs; being static, a panel created while it is true starts its timer in
     * the constructor.
     */
    private static boolean StartButtonMode = false;
    /**
     * True for loop order, false for rock order; the toggle button shows the name of the other
     * mode.
     */
    private static boolean LoopButtonMode = true;
    /**
     * Null only with the no-argument constructor; the timer, navigation and creation code all
     * dereference it.
     */
    private final ImageInfoContainer _imageInfoContainer;
    /**
     * Written by the creation thread and read when the progress bar is updated on the event
     * thread.
     */
    private int _processingImageNumber = 0;
    /**
     * Created with the largest delay and this panel as listener; startInterImageTimer sets the
     * real delay, and actionPerformed tells the two timers apart by event source.
     */
    private Timer _interImageTimer = new Timer(Integer.MAX_VALUE, this);
    private Timer _cycleStartImageTimer = new Timer(Integer.MAX_VALUE, this);
    /**
     * -1 means nothing shown yet, so the first loop tick moves to index 0.
     */
    private int _currentImageShowing = -1;
    /**
     * Cleared while the cycle delay runs so timer ticks do nothing; set again when the delay timer
     * fires.
     */
    private boolean _okToIncrementImage = true;
    private ImageCreationTask _imageCreationTask = null;
    /**
     * Panel-level flag, so only the first task builds the image list and later redraws reuse it.
     */
    private boolean _firstImageCreationRun = true;
    /**
     * Size that images are rendered at; an entry whose image matches it is treated as already
     * rendered.
     */
    private Dimension _imageSize;
    /**
     * Rock direction; true moves toward the last index.
     */
    private boolean _rockDirectionUp = true;

    
    /**
     * Leaves the container null and sets up no timers, resize listener or slider range.
     */
    public AnimateImagesPanel() {
        _imageInfoContainer = null;
        initComponents();
    }

    
    public AnimateImagesPanel(ImageInfoContainer imageInfoContainer) {
        _imageInfoContainer = imageInfoContainer;
        initComponents();
        // Taken from the image panel as it is now; resize events and the Redraw button replace it
        // later.
        _imageSize = jPanelImage.getSize();
        addComponentListener(new MyComponentAdapter());
        jSliderAnimationSpeed.setMinimum(-50);
        jSliderAnimationSpeed.setMaximum(300);
        // Setting the value fires the speed slider's listener, which saves it back to the static
        // field and, if playback is on, restarts the timer with the matching delay.
        jSliderAnimationSpeed.setValue(DefaultAnimationSpeedSetting < jSliderAnimationSpeed.getMinimum() ? jSliderAnimationSpeed.getMinimum() + jSliderAnimationSpeed.getMaximum() : DefaultAnimationSpeedSetting);
        // Setting the spinner fires its listener, which writes the value back to CycleDelay.
        jSpinnerDelayTime.setValue(CycleDelay);
        jCheckBoxRedraw.setSelected(AutoRedrawOnResize);
        // Coalescing merges queued ticks, so a slow event thread sees one tick instead of a burst.
        _interImageTimer.setRepeats(true);
        _interImageTimer.setCoalesce(true);
        // Resumes playback when another panel left the static start mode on.
        if (StartButtonMode)
            startInterImageTimer();
        // One-shot, so each cycle pause fires once and then playback resumes.
        _cycleStartImageTimer.setRepeats(false);
        _cycleStartImageTimer.setCoalesce(true);
        setVisualCues();
    }
    
    
    /**
     * Start or restart the background thread that creates the images.
     */
    public void startImageCreateThread() {
        // die(true) blocks the caller until the old task's run has finished, including its last
        // draw thread, so two tasks never fill the same list at once.
        if (_imageCreationTask != null)
            _imageCreationTask.die(true);  // kill previous thread if still going
        _imageCreationTask = new ImageCreationTask();
        // The thread name carries its start time, which tells restarted tasks apart in a thread
        // dump.
        Thread t = new Thread(_imageCreationTask, "Image creation animation thread started " + new Date());
        t.start();
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only flags the task to stop; it does not wait for it.
        if (_imageCreationTask != null)
            _imageCreationTask.die(false);
        dispose();
    }

    /**
     * Stops both timers and drops them; the start methods check for null, so later calls become
     * no-ops. The creation task is told to stop without waiting.
     */
    public void dispose() {
        if (_interImageTimer != null)
            _interImageTimer.stop();
        if (_cycleStartImageTimer != null)
            _cycleStartImageTimer.stop();
        _interImageTimer = null;
        _cycleStartImageTimer = null;
        if (_imageCreationTask != null)
            _imageCreationTask.die(false);
    }
    
    
    /**
     * Manual navigation is disabled while playback runs, and the Redraw button is enabled only
     * when automatic redraw on resize is off.
     */
    private void setVisualCues() {
        jButtonStartStop.setText(StartButtonMode ? "Stop" : "Start");
        jButtonRockLoop.setText(LoopButtonMode ? "Rock" : "Loop");
        jButtonFirstImage.setEnabled(!StartButtonMode);
        jButtonLastImage.setEnabled(!StartButtonMode);
        jButtonNextImage.setEnabled(!StartButtonMode);
        jButtonPreviousImage.setEnabled(!StartButtonMode);
        jSliderSelectImage.setEnabled(!StartButtonMode);
        jButtonRedraw.setEnabled(!jCheckBoxRedraw.isSelected());
    }
    

    @Override
    public void actionPerformed(ActionEvent e) {
        // A playback tick does not draw directly; it sets the image slider, and the slider's
        // change handler draws the image.
        boolean blitImage = false;
        if (e.getSource() == _interImageTimer) {
            if (!_okToIncrementImage)
                return;
            // An empty list, for example before the creation task has read any headers, makes each
            // tick a no-op.
            if (_imageInfoContainer.getImages().isEmpty())
                return;
            // Index of the first entry found that cannot be shown; reaching it again means a full
            // pass found nothing, which ends the loop instead of spinning.
            int firstImageTested = -1;
            do {
                if (LoopButtonMode) {
                    _currentImageShowing++;
                    // Loop example with 4 images: from -1 the ticks give 0, 1, 2, 3, then the
                    // cycle delay, then the reset to -1 makes the next tick 0 again.
                    _currentImageShowing %= _imageInfoContainer.getImages().size();
                    // On reaching the last index the cycle delay starts and this tick ends, after
                    // selecting that image if it can be shown. The cycle timer then resets the
                    // index to -1.
                    if (_currentImageShowing == _imageInfoContainer.getImages().size() - 1) {
                        // Clears _okToIncrementImage, so the do-while exits after this pass even
                        // if this last image cannot be shown.
                        startCycleDelayTimer();
                    }
                } else {
                    // Rock example with 3 images, starting at -1: ticks give 0 (delay), 1, 2
                    // (direction turns down), 1, 0 (delay, direction up), 1, and so on.
                    if (_rockDirectionUp)
                        _currentImageShowing++;
                    else
                        _currentImageShowing--;
                    // In rock mode, returning to index 0 turns the direction up and pauses for the
                    // cycle delay after that image.
                    if (_currentImageShowing == 0) {
                        _rockDirectionUp = true;
                        startCycleDelayTimer();
                    }
                    if (_currentImageShowing >= _imageInfoContainer.getImages().size() - 1)
                        _rockDirectionUp = false;
                }
                // An index outside the list ends the tick without drawing anything.
                if ((_currentImageShowing < 0) || (_currentImageShowing >= _imageInfoContainer.getImages().size()))
                    break;
                // An entry can be shown only if it has been rendered, and it must also be enabled
                // unless hidden images are included.
                if ((_imageInfoContainer.getImages().get(_currentImageShowing)._image != null)
                        && (_imageInfoContainer.getImages().get(_currentImageShowing)._enabled || jCheckBoxIncludeHiddenImages.isSelected()))
                    blitImage = true;
                else {
                    if (firstImageTested < 0)
                        firstImageTested = _currentImageShowing;
                    else if (firstImageTested == _currentImageShowing)
                        break;
                }
            } while (!blitImage && _okToIncrementImage);
            if (blitImage) {
                BufferedImage bi = _imageInfoContainer.getImages().get(_currentImageShowing)._image;
                // The slider's change event draws the image and records the index as current.
                if (bi != null)
                    jSliderSelectImage.setValue(_currentImageShowing);
            }
        } else if (e.getSource() == _cycleStartImageTimer) {
            // Only loop mode resets the index; rock mode keeps it, so the next tick continues from
            // 0 upward.
            if (LoopButtonMode)
                _currentImageShowing = -1;
            _okToIncrementImage = true;
        }        
    }
    
    
    /**
     * Draws straight onto the image panel's graphics, not through paintComponent. Each axis is
     * scaled on its own, so the aspect ratio is not kept: a 200x100 image on a 400x300 panel gets
     * scales 2.0 and 3.0.
     */
    private void blitImage(BufferedImage bi) {
        if (bi != null) {
            Graphics2D graphics = null;
            try {
                double scalex = (double) jPanelImage.getWidth() / (double) bi.getWidth();
                double scaley = (double) jPanelImage.getHeight() / (double) bi.getHeight();
                AffineTransform at = AffineTransform.getScaleInstance(scalex, scaley);
                graphics = (Graphics2D) jPanelImage.getGraphics();
                graphics.drawImage(bi, at, null);
            } catch (Exception ex) {
            } finally {
                graphics.dispose();
            }
        }
    }
    
    
    /**
     * Runs once per start. It first fills the image list if needed, then renders each enabled
     * entry that lacks an image at the current size. The _die flag is checked between steps so a
     * restart or dispose can end it early.
     */
    private class ImageCreationTask implements Runnable {
        /**
         * Counted down once, at the very end of run, after the last draw thread has finished;
         * die(true) waits on it.
         */
        private CountDownLatch _mainThreadFinishedLatch = new CountDownLatch(1);
        /**
         * Replaced for each image, so at most one draw thread runs at a time alongside the reading
         * loop.
         */
        private CountDownLatch _drawThreadFinishedLatch = null;
        private boolean _die = false;
        
        public ImageCreationTask() {
        }
        
        
        @Override
        public void run() {
            try {
                // The progress indicator spans the entire data set, so the image count starts at zero
                _processingImageNumber = 0;
                // Returns at once after the first run; the result is not checked, and an empty
                // list simply means the loop below does nothing.
                processTinHeadersToImageInfo();
                // Palette and attribute schema are looked up once per run and shared by every
                // image drawn in it.
                IPaletteDefinition paletteDefinition = _imageInfoContainer.getMapPanelSettings().getPaletteManager().getPalette(_imageInfoContainer.getMapPanelSettings().getPaletteName());
                HashMap<String, IAttributeDefinition> attributeSchema = _imageInfoContainer.getMapPanelSettings().getAttributeManager().getSchema(_imageInfoContainer.getMapPanelSettings().getAttributeSchemaName());
                Rectangle rect = new Rectangle(0, 0, _imageSize.width, _imageSize.height);
                // The map scale takes the image size as its view, so layers are laid out for the
                // off-screen image rather than for the panel.
                _imageInfoContainer.getMapScale().setViewRect(_imageSize);
                // Holds the grid for the current image; when accumulating, it is the merge of
                // every enabled grid read so far.
                ITINGrid lastTinGrid = null;
                AddTin addTin = new AddTin();
                for (ImageInfo ii : _imageInfoContainer.getImages()) {
                    // Counted before any skip, so the progress value also advances over disabled
                    // and cached entries.
                    _processingImageNumber++;  // track image number for progress meter
                    if (_die)
                        break;
                    // Entries already rendered at the current size are kept. Resizing or clearing
                    // an image is what makes it render again. When accumulating, kept entries are
                    // still read and merged so later images include their data.
                    boolean cached = ii._image != null && ii._image.getWidth() == _imageSize.getWidth() && ii._image.getHeight() == _imageSize.getHeight();
                    // Disabled entries are neither read nor merged. Cached entries are skipped
                    // without reading unless accumulating, because the merged grid still needs
                    // their data.
                    if (!ii._enabled || (cached && !_imageInfoContainer.isAccumulateImages()))
                        continue;
                    ITINGrid tinGrid = TINFactory.readTINObject(_imageInfoContainer.getZUnits(), true, true, ii._dataObject);
                    if (_die)
                        break;
                    // The first non-null grid seeds the accumulation. Each later grid is merged
                    // in, aggregating coincident points and combining with the Intersection option
                    // in the map projection. A null read leaves the accumulation unchanged.
                    if (_imageInfoContainer.isAccumulateImages()) {
                        if (tinGrid != null) {
                            if (lastTinGrid == null)
                                lastTinGrid = tinGrid;
                            else {
                                lastTinGrid = addTin.mergeTinGrids(lastTinGrid, tinGrid, true, ITINGrid.COINCIDENTPOINTACTION.Aggregate,
                                        AddTin.TRNCombineOption.Intersection, _imageInfoContainer.getMapPanelSettings().getMapProjectionCoordinateConverter());
                            }
                        }
                    } else
                        lastTinGrid = tinGrid;
                    // When accumulating, a cached entry has now been merged, so only its redraw is
                    // skipped.
                    if (cached)
                        continue;
                    // fill the polygon container for polygon average layers
                    List<PolygonTinOverlapContainer> ptoc = null;
                    // Each active polygon-average layer recomputes the polygon overlap from the
                    // current grid. When there are several, the last one with active border files
                    // sets ptoc.
                    for (LayerObject layerObject : _imageInfoContainer.getLayerObjects()) {
                        if ((layerObject.getLayer() == LayerControlSettings.Layer.polygonavg) && layerObject.getLayer().isDefaultActiveState() && lastTinGrid != null) {
                            List<IGeoData> files = new ArrayList<IGeoData>();
                            // English unit system gives miles; every other value gives kilometers.
                            ICoordinateConversion.UNITTRANSLATION ut = WorkstationManager.getWorkstationManager().getUnitSystem() == UnitConversion.UNITFAMILY.english
                                    ? ICoordinateConversion.UNITTRANSLATION.Miles
                                    : ICoordinateConversion.UNITTRANSLATION.Kilometers;
                            // Equal-area projection fitted to the grid's hull extent in latitude
                            // and longitude, so polygon areas are measured without distortion.
                            ICoordinateConversion cc = AlbersEqualArea.getProjectionForArea(lastTinGrid.getHullExtentLL(), ut);
                            for (IGeoData basinAvgFile : _imageInfoContainer.getMapPanelSettings().getBasinAverageBordersAndLayers())
                                if (basinAvgFile.isActive())
                                    files.add(basinAvgFile);
                            if (!files.isEmpty()) {
                                BasinComps bc = new BasinComps();
                                ptoc = bc.getPolygonGeometry(files, lastTinGrid, null, cc, true);
                            }
                        }
                    }
                    // Paintable layers are built here on the reading thread; the draw thread only
                    // calls paint on them.
                    List<IBackgroundPaintable> layersToPaint = MapPanel.getLayersToPaint(rect, _imageInfoContainer.getLayerObjects(), _imageInfoContainer.getMapPanelSettings(),
                            lastTinGrid, ptoc, _imageInfoContainer.getMapPanelSettings().getMapProjectionCoordinateConverter(),
                            _imageInfoContainer.getMapScale(), _imageInfoContainer.getZScale(), paletteDefinition,
                            attributeSchema, false);
                    // Marshalled to the event thread when called from here.
                    updateProgressIndicator();
                    // Blocks until the previous image's draw thread finishes, so reading and layer
                    // building overlap with one draw and no more.
                    if (_drawThreadFinishedLatch != null)
                        _drawThreadFinishedLatch.await();  // wait for previous image draw to complete before starting a new thread
                    // A fresh latch for this image; the previous one has already reached zero.
                    _drawThreadFinishedLatch = new CountDownLatch(1);
                    // The draw thread writes its finished image into this entry.
                    ImageInfo iiForThread = ii; // image entry the draw thread fills in
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Graphics2D g = null;
                            try {
                                // The image is made compatible with the panel's graphics
                                // configuration at the current render size.
                                BufferedImage newImage = jPanelImage.getGraphicsConfiguration().createCompatibleImage(_imageSize.width, _imageSize.height);
                                g = (Graphics2D) newImage.getGraphics();
                                g.setClip(rect);
                                g.setColor(_imageInfoContainer.getMapPanelSettings().getMapWindowBackgroundColor());
                                g.fillRect(rect.x, rect.y, rect.width, rect.height);
                                for (IBackgroundPaintable p : layersToPaint) {
                                    // Stopping mid-draw skips the remaining layers, but the partly
                                    // painted image is still stored below.
                                    if (_die)
                                        break;
                                    p.paint(g);
                                }
                                // Assigned only after painting, so an exception keeps the entry's
                                // previous image.
                                iiForThread._image = newImage;
                            } catch (Exception ex) {
                            } finally {
                                if (g != null)
                                    g.dispose();
                                // In finally so the reading loop and the final wait are released
                                // even when drawing fails.
                                _drawThreadFinishedLatch.countDown();
                            }
                        }
                    }, "Incremental Image Draw Thread");
                    t.start();
                    /*
                     * NB: after the 'for' loop reads a tin file, a thread is started that draws that file while the loop
                     * goes on to read the next tin file.  Thus, the time to read the next tin file is overlapped with the
                     * time it takes to paint the last one.
                     */
                }
            } catch (Exception ex) {
            } finally {
                // Runs on failure or stop as well. The last draw thread is waited for before
                // the latch below is released.
                try {
                    if (_drawThreadFinishedLatch != null)
                        _drawThreadFinishedLatch.await();
                } catch (InterruptedException ie) {
                }
                // Greys out the progress bar once the run has ended.
                disableProgressIndicator();
                // Released last, so anyone waiting in die(true) sees the list in its final state
                // for this run.
                _mainThreadFinishedLatch.countDown();
            }
        }
        
        
        /**
         * Sets the stop flag that the reading loop and draw thread check. With wait true it blocks
         * until run has finished.
         */
        public void die(boolean wait) {
            _die = true;
            if (wait)
                waitForTaskCompletion();
        }
        
        
        /**
         * An interrupt ends the wait early without restoring the interrupt flag.
         */
        public void waitForTaskCompletion() {
            try {
                _mainThreadFinishedLatch.await();
            } catch (InterruptedException ex) {
            }
        }
        

        /**
         * Collects information from the TIN object headers; does its work on the first image creation run only.
         * @return false if an exception occurred, true otherwise.
         */
        private synchronized boolean processTinHeadersToImageInfo() {
            // Later runs, after a redraw or resize, reuse the list built by the first run.
            if (!_firstImageCreationRun)
                return true;
            try {
                List<AddTin.TinHeaderContainer> tinHeaders = AddTin.gatherHeaders(_imageInfoContainer.getMapPanelSettings().getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes(), true);
                // List indices, and so the slider positions, follow image begin time.
                Collections.sort(tinHeaders, AddTin.TinHeaderContainer.BY_IMAGE_BEGIN_TIME); // order images in chronological order
                boolean firstHeader = true;
                for (AddTin.TinHeaderContainer thc : tinHeaders) {
                    ImageInfo ii = new ImageInfo();
                    ii._dataObject = thc._tinDataObject;
                    ii._enabled = true;
                    ii._startTime = thc._header.getImageBegTime();
                    ii._endTime = thc._header.getImageEndTime();
                    _imageInfoContainer.getImages().add(ii);
                    // Only the earliest header sets the Z units. If its unit family differs from
                    // the workstation's unit system, the preferred unit in that system is used.
                    // Any failure keeps the current Z units.
                    if (firstHeader) {
                        try {
                            UnitConversion.UNITS defaultZUnits = UnitConversion.UNITS.UnitsFromString(thc._header.getZUnits());
                            if ((defaultZUnits.getUnitFamily() != null) && (defaultZUnits.getUnitFamily() != WorkstationManager.getWorkstationManager().getUnitSystem())) {
                                UnitConversion.UNITS newUnits = UnitConversion.getPreferredTranslationUnitFor(WorkstationManager.getWorkstationManager().getUnitSystem(), defaultZUnits);
                                if (newUnits != null)
                                    _imageInfoContainer.setZUnits(newUnits.toString());
                            }
                        } catch (Exception e) {
                        } finally {
                            // Cleared in finally, so a bad first header does not make the next
                            // header decide the units.
                            firstHeader = false;
                        }
                    }
                }
                return true;
            } catch (Exception ex) {
                return false;
            } finally {
                // Cleared even after an exception, so a failed or partial header pass is not
                // retried and whatever entries were added remain.
                _firstImageCreationRun = false;
            }
        }
    }
    
    
    /**
     * Listens on this panel but compares the inner image panel's size, so a resize that leaves the
     * image area unchanged triggers nothing.
     */
    private class MyComponentAdapter extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent event) {
            if (jCheckBoxRedraw.isSelected() && !jPanelImage.getSize().equals(_imageSize)) {
                _imageSize = jPanelImage.getSize();
                // Runs on the event thread and blocks it while any earlier creation task finishes.
                startImageCreateThread();
            }
        }
    }
    
    
    /**
     * Builds the controls and lays them out. The speed slider minimum set here is replaced by the
     * constructor's -50 to 300 range.
     */
    private void initComponents() {
        jPanelImage = new javax.swing.JPanel();
        jButtonStartStop = new javax.swing.JButton();
        jButtonRockLoop = new javax.swing.JButton();
        jButtonPreviousImage = new javax.swing.JButton();
        jButtonNextImage = new javax.swing.JButton();
        jButtonFirstImage = new javax.swing.JButton();
        jButtonLastImage = new javax.swing.JButton();
        jSliderAnimationSpeed = new javax.swing.JSlider();
        jSliderSelectImage = new javax.swing.JSlider();
        jCheckBoxDrawSelectedImage = new javax.swing.JCheckBox();
        jTextFieldInfo = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jProgressBarImageProcessing = new javax.swing.JProgressBar();
        jCheckBoxRedraw = new javax.swing.JCheckBox();
        jSpinnerDelayTime = new javax.swing.JSpinner();
        jLabelDelayTime = new javax.swing.JLabel();
        jButtonRedraw = new javax.swing.JButton();
        jCheckBoxIncludeHiddenImages = new javax.swing.JCheckBox();

        // Keeps the image panel at least 10x10 when the layout shrinks.
        jPanelImage.setMinimumSize(new java.awt.Dimension(10, 10));

        javax.swing.GroupLayout jPanelImageLayout = new javax.swing.GroupLayout(jPanelImage);
        jPanelImage.setLayout(jPanelImageLayout);
        jPanelImageLayout.setHorizontalGroup(
            jPanelImageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelImageLayout.setVerticalGroup(
            jPanelImageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 258, Short.MAX_VALUE)
        );

        jButtonStartStop.setText("Start");
        jButtonStartStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartStopActionPerformed(evt);
            }
        });

        jButtonRockLoop.setText("Rock");
        jButtonRockLoop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRockLoopActionPerformed(evt);
            }
        });

        jButtonPreviousImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/leftArrow.png"))); // NOI18N
        jButtonPreviousImage.setToolTipText("<html>Shift timespan one increment earlier</html>");
        jButtonPreviousImage.setBorder(null);
        jButtonPreviousImage.setContentAreaFilled(false);
        jButtonPreviousImage.setFocusPainted(false);
        jButtonPreviousImage.setFocusable(false);
        jButtonPreviousImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPreviousImageActionPerformed(evt);
            }
        });

        jButtonNextImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/rightArrow.png"))); // NOI18N
        jButtonNextImage.setToolTipText("<html>Shift timespan one increment earlier</html>");
        jButtonNextImage.setBorder(null);
        jButtonNextImage.setContentAreaFilled(false);
        jButtonNextImage.setFocusPainted(false);
        jButtonNextImage.setFocusable(false);
        jButtonNextImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNextImageActionPerformed(evt);
            }
        });

        jButtonFirstImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/leftArrowRewind.png"))); // NOI18N
        jButtonFirstImage.setToolTipText("<html>Shift timespan one increment earlier</html>");
        jButtonFirstImage.setBorder(null);
        jButtonFirstImage.setContentAreaFilled(false);
        jButtonFirstImage.setFocusPainted(false);
        jButtonFirstImage.setFocusable(false);
        jButtonFirstImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFirstImageActionPerformed(evt);
            }
        });

        jButtonLastImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/rightArrowFastForward.png"))); // NOI18N
        jButtonLastImage.setToolTipText("<html>Shift timespan one increment earlier</html>");
        jButtonLastImage.setBorder(null);
        jButtonLastImage.setContentAreaFilled(false);
        jButtonLastImage.setFocusPainted(false);
        jButtonLastImage.setFocusable(false);
        jButtonLastImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLastImageActionPerformed(evt);
            }
        });

        jSliderAnimationSpeed.setMinimum(1);
        jSliderAnimationSpeed.setToolTipText("");
        jSliderAnimationSpeed.setPreferredSize(new java.awt.Dimension(100, 23));
        jSliderAnimationSpeed.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSliderAnimationSpeedStateChanged(evt);
            }
        });

        jSliderSelectImage.setToolTipText("Slide to image");
        jSliderSelectImage.setPreferredSize(new java.awt.Dimension(100, 23));
        jSliderSelectImage.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSliderSelectImageStateChanged(evt);
            }
        });

        jCheckBoxDrawSelectedImage.setText("Draw Selected Image");
        jCheckBoxDrawSelectedImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxDrawSelectedImageActionPerformed(evt);
            }
        });

        jTextFieldInfo.setEditable(false);

        jLabel1.setText("Speed:");

        jCheckBoxRedraw.setText("Redraw on Resize");
        jCheckBoxRedraw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxRedrawActionPerformed(evt);
            }
        });

        // The spinner model starts at 1.0 second, has no upper bound and steps by 0.1. It holds
        // Double values, which the delay code casts to.
        jSpinnerDelayTime.setModel(new javax.swing.SpinnerNumberModel(1.0d, 0.0d, null, 0.1d));
        jSpinnerDelayTime.setToolTipText("Delay time in seconds");
        jSpinnerDelayTime.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerDelayTimeStateChanged(evt);
            }
        });

        jLabelDelayTime.setText("Cycle Delay:");

        jButtonRedraw.setText("Redraw");
        jButtonRedraw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRedrawActionPerformed(evt);
            }
        });

        // Has no listener; its state is read at each playback tick and each navigation step.
        jCheckBoxIncludeHiddenImages.setText("Include Hidden Images");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTextFieldInfo)
            .addComponent(jProgressBarImageProcessing, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelImage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonStartStop)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonRockLoop)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonFirstImage)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonPreviousImage))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelDelayTime)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jSpinnerDelayTime, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel1)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jSliderSelectImage, javax.swing.GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                            .addComponent(jSliderAnimationSpeed, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonNextImage)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonLastImage))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jCheckBoxIncludeHiddenImages)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jCheckBoxDrawSelectedImage))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jCheckBoxRedraw)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonRedraw)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanelImage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jButtonStartStop)
                    .addComponent(jButtonLastImage)
                    .addComponent(jSliderSelectImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonFirstImage)
                    .addComponent(jButtonPreviousImage)
                    .addComponent(jButtonRockLoop)
                    .addComponent(jButtonNextImage))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSliderAnimationSpeed, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(jLabelDelayTime)
                        .addComponent(jSpinnerDelayTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxIncludeHiddenImages)
                    .addComponent(jCheckBoxDrawSelectedImage))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxRedraw)
                    .addComponent(jButtonRedraw))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldInfo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBarImageProcessing, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }//GEN-END:initComponents

    /**
     * The mode is static, so other open panels read the new value on their next tick or
     * navigation, though only this panel's timer is started or stopped.
     */
    private void jButtonStartStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonStartStopActionPerformed
        StartButtonMode = !StartButtonMode;
        setVisualCues();
        if (StartButtonMode)
            startInterImageTimer();
        else
            stopInterImageTimer();
}//GEN-LAST:event_jButtonStartStopActionPerformed

    /**
     * The index is kept, so changing mode continues from the image now shown.
     */
    private void jButtonRockLoopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRockLoopActionPerformed
        LoopButtonMode = !LoopButtonMode;
        setVisualCues();
}//GEN-LAST:event_jButtonRockLoopActionPerformed

    /**
     * Scans up from the first index for an enabled entry, or stops at once when hidden images are
     * included. Example with enabled flags false, false, true: indices 0 and 1 are passed and 2 is
     * selected. If none is enabled, idx ends past the maximum and nothing changes.
     */
    private void jButtonFirstImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFirstImageActionPerformed
        int idx;
        for (idx = jSliderSelectImage.getMinimum();
                idx >= 0 && idx <= jSliderSelectImage.getMaximum() && !jCheckBoxIncludeHiddenImages.isSelected() && !_imageInfoContainer.getImages().get(idx)._enabled;
                idx++)
            ;
        if (idx >= 0 && idx <= jSliderSelectImage.getMaximum())
            jSliderSelectImage.setValue(idx);
    }//GEN-LAST:event_jButtonFirstImageActionPerformed

    /**
     * Scans down from one before the current index; when nothing earlier qualifies, idx ends at -1
     * and the selection stays.
     */
    private void jButtonPreviousImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPreviousImageActionPerformed
        int idx;
        for (idx = jSliderSelectImage.getValue() - 1;
                idx >= 0 && idx <= jSliderSelectImage.getMaximum() && !jCheckBoxIncludeHiddenImages.isSelected() && !_imageInfoContainer.getImages().get(idx)._enabled;
                idx--)
            ;
        if (idx >= 0 && idx <= jSliderSelectImage.getMaximum())
            jSliderSelectImage.setValue(idx);
    }//GEN-LAST:event_jButtonPreviousImageActionPerformed

    /**
     * Scans up from one after the current index; when nothing later qualifies, idx ends past the
     * maximum and the selection stays.
     */
    private void jButtonNextImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNextImageActionPerformed
        int idx;
        for (idx = jSliderSelectImage.getValue() + 1;
                idx >= 0 && idx <= jSliderSelectImage.getMaximum() && !jCheckBoxIncludeHiddenImages.isSelected() && !_imageInfoContainer.getImages().get(idx)._enabled;
                idx++)
            ;
        if (idx >= 0 && idx <= jSliderSelectImage.getMaximum())
            jSliderSelectImage.setValue(idx);
    }//GEN-LAST:event_jButtonNextImageActionPerformed

    /**
     * Scans down from the last index for the last entry that can be shown.
     */
    private void jButtonLastImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLastImageActionPerformed
        int idx;
        for (idx = jSliderSelectImage.getMaximum();
                idx >= 0 && idx <= jSliderSelectImage.getMaximum() && !jCheckBoxIncludeHiddenImages.isSelected() && !_imageInfoContainer.getImages().get(idx)._enabled;
                idx--)
            ;
        if (idx >= 0 && idx <= jSliderSelectImage.getMaximum())
            jSliderSelectImage.setValue(idx);
    }//GEN-LAST:event_jButtonLastImageActionPerformed

    /**
     * Sets the shown entry's enabled flag from the check box and moves to the next image. The
     * slider change updates the check box with setSelected, which fires no action event, so this
     * handler does not run again.
     */
    private void jCheckBoxDrawSelectedImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDrawSelectedImageActionPerformed
        int idx = jSliderSelectImage.getValue();
        _imageInfoContainer.getImages().get(idx)._enabled = jCheckBoxDrawSelectedImage.isSelected();
        if (++idx >= 0 && idx <= jSliderSelectImage.getMaximum())
            jSliderSelectImage.setValue(idx);  // go to next image
        // Accumulated images after this entry contain its data, so they are cleared and rebuilt.
        // Example with 5 images and entry 2 toggled: idx becomes 3, and entries 2 through 4 lose
        // their images. Without accumulation nothing is rebuilt, so an entry enabled now keeps no
        // image until its next creation run.
        if (_imageInfoContainer.isAccumulateImages()) {
            for (int x = idx - 1; x < _imageInfoContainer.getImages().size(); x++)
                _imageInfoContainer.getImages().get(x)._image = null;  // force rebuild of images from here onward
            startImageCreateThread();
        }
    }//GEN-LAST:event_jCheckBoxDrawSelectedImageActionPerformed


    private void jCheckBoxRedrawActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxRedrawActionPerformed
        AutoRedrawOnResize = jCheckBoxRedraw.isSelected();
        setVisualCues();
}//GEN-LAST:event_jCheckBoxRedrawActionPerformed

    /**
     * Entries already rendered at this size count as cached, so only images that were cleared or
     * have another size are rendered again.
     */
    private void jButtonRedrawActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRedrawActionPerformed
        _imageSize = jPanelImage.getSize();
        startImageCreateThread();
    }//GEN-LAST:event_jButtonRedrawActionPerformed

    private void jSliderAnimationSpeedStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSliderAnimationSpeedStateChanged
        DefaultAnimationSpeedSetting = jSliderAnimationSpeed.getValue();
        // While playing, only the delay changes; a running timer is not restarted.
        if (StartButtonMode)
            startInterImageTimer();
}//GEN-LAST:event_jSliderAnimationSpeedStateChanged

    private void jSpinnerDelayTimeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerDelayTimeStateChanged
        CycleDelay = ((Double) jSpinnerDelayTime.getValue());
    }//GEN-LAST:event_jSpinnerDelayTimeStateChanged

    /**
     * Draws the selected image and records it as current, so playback resumes from a manually
     * chosen image. When the entry has no image yet, the panel is cleared instead. The info text
     * and check box then follow the entry; any exception, such as an index outside the list, is
     * ignored.
     */
    private void jSliderSelectImageStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSliderSelectImageStateChanged
        int idx = jSliderSelectImage.getValue();
        try {
            BufferedImage bi = _imageInfoContainer.getImages().get(idx)._image;
            if (bi != null) {
                blitImage(bi);
                _currentImageShowing = idx;
            } else {
                Graphics g = jPanelImage.getGraphics();
                try {
                    g.clearRect(0, 0, jPanelImage.getSize().width, jPanelImage.getSize().height);
                } finally {
                    g.dispose();
                }
            }
            jTextFieldInfo.setText(_imageInfoContainer.getImages().get(idx)._dataObject.toString());
            jCheckBoxDrawSelectedImage.setSelected(_imageInfoContainer.getImages().get(idx)._enabled);
        } catch (Exception ex) {
        }
}//GEN-LAST:event_jSliderSelectImageStateChanged

    private void startInterImageTimer() {
        if (_interImageTimer == null)
            return;
        double value = jSliderAnimationSpeed.getValue();
        // The delay in milliseconds falls tenfold per 100 slider steps: 1000 / 10^(value/100) - 1.
        // Value 0 gives 999, 100 gives 99, 250 gives 2, and -50 gives 3161.
        int ms = (int) (1.0 / Math.pow(10.0, (value / 100.0)) * 1000.0) - 1;
        // With no initial delay, the first tick follows a start at once.
        _interImageTimer.setInitialDelay(0);
        _interImageTimer.setDelay(ms);
        // A running timer keeps running; a changed delay applies from the following ticks.
        if (!_interImageTimer.isRunning())
            _interImageTimer.restart();
    }
    
    
    private void stopInterImageTimer() {
        if (_interImageTimer != null)
            _interImageTimer.stop();
    }
    
    
    /**
     * Pauses playback, then fires once after the spinner's seconds, so 1.5 gives 1500 ms. Stopping
     * first makes a pending countdown start over rather than fire early.
     */
    private void startCycleDelayTimer() {
        if (_cycleStartImageTimer == null)
            return;
        _okToIncrementImage = false;
        _cycleStartImageTimer.stop();
        _cycleStartImageTimer.setInitialDelay((int) ((Double) jSpinnerDelayTime.getValue() * 1000.0));
        _cycleStartImageTimer.restart();
    }
    
    
    private void stopCycleDelayTimer() {
        if (_cycleStartImageTimer != null)
            _cycleStartImageTimer.stop();
    }
    
    
    /**
     * Off the event thread it reposts itself, and the value shown is what the counter holds when
     * the event thread runs it. Example with 12 images: the slider range becomes 0 to 11 and the
     * progress maximum 12.
     */
    private void updateProgressIndicator() {
        final int imageNumber = _processingImageNumber;
        if (SwingUtilities.isEventDispatchThread()) {
            if (_imageInfoContainer.getImages().size() - 1 != jSliderSelectImage.getMaximum()) {
                jSliderSelectImage.setMinimum(0);
                jSliderSelectImage.setMaximum(_imageInfoContainer.getImages().size() - 1);  // tell user the number of images
            }
            if (_imageInfoContainer.getImages().size() != jProgressBarImageProcessing.getMaximum()) {
                jProgressBarImageProcessing.setMinimum(0);
                jProgressBarImageProcessing.setMaximum(_imageInfoContainer.getImages().size());
            }
            if (!jProgressBarImageProcessing.isEnabled())
                jProgressBarImageProcessing.setEnabled(true);
            jProgressBarImageProcessing.setValue(imageNumber);
        } else
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateProgressIndicator();
                }
            });
    }
    
    
    /**
     * Like the progress update, it reposts itself onto the event thread when called from another
     * thread.
     */
    private void disableProgressIndicator() {
        if (SwingUtilities.isEventDispatchThread())
            jProgressBarImageProcessing.setEnabled(false);
        else
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    disableProgressIndicator();
                }
            });
    }
    
    
    /**
     * Controls created and laid out by initComponents; the constructor then sets their ranges and
     * starting values.
     */
    private javax.swing.JButton jButtonFirstImage;
    private javax.swing.JButton jButtonLastImage;
    private javax.swing.JButton jButtonNextImage;
    private javax.swing.JButton jButtonPreviousImage;
    private javax.swing.JButton jButtonRedraw;
    private javax.swing.JButton jButtonRockLoop;
    private javax.swing.JButton jButtonStartStop;
    private javax.swing.JCheckBox jCheckBoxDrawSelectedImage;
    private javax.swing.JCheckBox jCheckBoxIncludeHiddenImages;
    private javax.swing.JCheckBox jCheckBoxRedraw;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelDelayTime;
    private javax.swing.JPanel jPanelImage;
    private javax.swing.JProgressBar jProgressBarImageProcessing;
    private javax.swing.JSlider jSliderAnimationSpeed;
    private javax.swing.JSlider jSliderSelectImage;
    private javax.swing.JSpinner jSpinnerDelayTime;
    private javax.swing.JTextField jTextFieldInfo;
    // End of variables declaration//GEN-END:variables
}
