/*
 * Renders the session view of a ViewRainSessionTopComponent into an off-screen image and writes it
 * to disk, taking size, directory, file type and naming rules from the workstation preferences.
 * Each construction through the Lookup constructor stores itself as the shared instance, and
 * getInstance builds one on the global selection context when none exists. resultChanged enables
 * the action from the selected node, performAction hands that node's top component to createImage,
 * and createImage sizes and whitens the image, resolves a file name, has PrintHelper paint the
 * view into it and saves it with ImageIO.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.helpers.PrintHelper;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;

/**
 *
 * The action that will create a graphic file from the contents of the active
 * ViewRainSessionTopComponent contents
 */
public final class CreateImageAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> {

    /**
     * Holds the most recently constructed action, so a context-aware copy made by
     * createContextAwareInstance also replaces it.
     */
    private static CreateImageAction _instance;

    /**
     * Creates a new context sensitive CreateImageAction with a no-arg null
     * constructor
     */
    private CreateImageAction() {
        // Binds to the global selection context, so this instance follows whichever node is
        // currently selected.
        this(Utilities.actionsGlobalContext());
    }

    /**
     * Creates a new context sensitive CreateImageAction with a lookup
     * constructor call
     *
     * @param context lookup that contains this action
     */
    private CreateImageAction(Lookup context) {
        super(context);
        putValue(NAME, "Save image");
        putValue(SMALL_ICON, new javax.swing.ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/camera.png")));  //NOI18N
        putValue(SHORT_DESCRIPTION, "<html>Save session view as an image.<br>Use global settings to adjust image save options");
        _instance = this;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }
    /**
     * The registered action (the one getInstance gives), created on demand so that a remote
     * save_as_image works before any menu or toolbar has built the action.
     */
    public static ManualControlAction getAction()
    {
        return getInstance();
    }
    /**
     * The result of new is discarded because the constructor itself fills _instance.
     */
    public static ManualControlAction getInstance() {
        if (_instance == null) {
            new CreateImageAction();
        }
        return _instance;
    }

    @Override
    public Class<ViewRainSessionTopComponent.AssociatedAbstractNode> contextClass() {
        return ViewRainSessionTopComponent.AssociatedAbstractNode.class;
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        // With no items the action is disabled; otherwise only the first selected node is checked,
        // and its top component must hold at least one child component.
        if (_result.allItems().isEmpty()) {
            this.setEnabled(false);
        } else {
            this.setEnabled(
                    !_result.allInstances().isEmpty() &&
                            ((ViewRainSessionTopComponent.AssociatedAbstractNode) _result.allInstances().iterator().next()).getAssociatedTopComponent().getComponents().length > 0);
        }
    }

    @Override
    public void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context) {
        // The node only supplies its top component; all work happens in createImage.
        createImage(context.getAssociatedTopComponent());
    }

    public void createImage(ViewRainSessionTopComponent tc) {
        // The top component must be displayable here, since Component.getGraphics returns null
        // otherwise and this line runs outside the try block.
        final GraphicsConfiguration screenDevice = ((Graphics2D) tc.getGraphics()).getDeviceConfiguration();
        Point pt = new Point();
        if (WorkstationManager.getWorkstationManager().isImageSizeOptimized()) {
            // Size is the span between the two returned corner points, e.g. (10,20) and (810,620)
            // give an 800 by 600 image.
            final Point[] optimalPrintSize = PrintHelper.getOptimalPrintSize(tc, WorkstationManager.getWorkstationManager().isPrintingIncludeLegend());
            pt.x = optimalPrintSize[1].x - optimalPrintSize[0].x;
            pt.y = optimalPrintSize[1].y - optimalPrintSize[0].y;
        }
        else
        {
            pt.x = WorkstationManager.getWorkstationManager().getImageSaveWidth();
            pt.y = WorkstationManager.getWorkstationManager().getImageSaveHeight();
        }

        final BufferedImage imageToSave = screenDevice.createCompatibleImage(
                pt.x,
                pt.y);
        Graphics2D g2d = (Graphics2D) imageToSave.getGraphics();
        // Pre-fills white so any area the print pass leaves unpainted does not keep the image's
        // initial zeroed pixels.
        g2d.setPaint(Color.white);
        g2d.fillRect(0, 0, imageToSave.getWidth(), imageToSave.getHeight());

        StringBuilder sb = new StringBuilder();
        sb.append("Creating print image of session ").append(tc.getName()).append(" size [")
                .append(WorkstationManager.getWorkstationManager().getImageSaveWidth()).append(", ").append(WorkstationManager.getWorkstationManager().getImageSaveHeight());
        System.out.println(sb.toString());

        try
        {
            // Stays null until the first map frame's TIN metadata or the default image filename
            // supplies a base name.
            String filenameBase = null;
            if(WorkstationManager.getWorkstationManager().isImageFilenameGeneratedFromTinName())
            {
                try
                {
                    int mapFrameCount = 0;
                    Component[] components = tc.getDesktopPanel().getComponents();
                    // Only the first MapInternalFrame found names the file; later ones are just
                    // counted so a multi-panel session can be reported.
                    for (int i = 0; i < components.length; i++)
                    {
                        if(components[i] instanceof MapInternalFrame)
                        {
                            mapFrameCount ++;
                            if(filenameBase == null) {
                                filenameBase = TINFactory.generateFilenameBaseFromMetadata(((MapInternalFrame) components[i]).getMapPanel().getTinGrid().getTINMetaData());
                            }
                        }
                    }
                    if(filenameBase != null && mapFrameCount > 1) {
                        sb.setLength(0);
                        sb.append("Session has multiple map panels. Using topmost map panel for filename generation. Base name is ").append(filenameBase);
                        System.out.println(sb.toString());
                    }
                }
                catch (Exception e)
                {
                    // A failure here is logged at INFO and, when no base was found yet, naming
                    // falls back to the default image filename below.
                    sb.setLength(0);
                    sb.append("Attempt to generate filename from session map panels failed. Error is ").append(e.getMessage());
                    System.out.println(sb.toString());
                    Logger.getLogger(this.toString()).log(Level.INFO, sb.toString(), e);
                }
            }

            // If no filename base built from a map panel then build from ui selection
            if(filenameBase == null) {
                // Create a filtered image filename and generate a sequenced filename from that
                File fFileBase = new File(WorkstationManager.getWorkstationManager().getDefaultImageFilename());
                // Strips one known image suffix, compared case-insensitively, e.g. "storm.PNG"
                // becomes "storm"; only suffixes that ImageIO can read are recognised.
                String fileBase = fFileBase.getName();
                String fileBaseLower = fileBase.toLowerCase();
                final String[] suffixes = ImageIO.getReaderFileSuffixes();
                for (String suffix : suffixes) {
                    final String totSuffix = "." + suffix.toLowerCase();
                    if (fileBaseLower.endsWith(totSuffix)) {
                        fileBase = fileBase.substring(0, fileBaseLower.length() - totSuffix.length());
                        break;
                    }
                }
                filenameBase = fileBase;
            }

            File fDir = new File(WorkstationManager.getWorkstationManager().getImageSaveDirectory());
            File imageFile = null;

            // First candidate is the plain name, e.g. "storm.png" for save type png.
            File ftest = new File(fDir, filenameBase + "." + WorkstationManager.getWorkstationManager().getImageSaveType());
            String format = "%03d";

            // The plain name is used when unique naming is off, even if that file already exists
            // and gets overwritten.
            if (!WorkstationManager.getWorkstationManager().isGenerateUniqueImageFilename() || !ftest.exists()) {
                imageFile = ftest;
            } else {
                // Tries numbered names in order and takes the first that does not exist, e.g.
                // "storm.001.png", then "storm.002.png"; numbers are zero-padded to three digits
                // below 1000.
                for (int i = 1; imageFile == null && i < Integer.MAX_VALUE; i++) {
                    if(i == 1000)
                        format = "%d";
                    ftest = new File(fDir, filenameBase + "." + String.format(format, i) + "." +
                            WorkstationManager.getWorkstationManager().getImageSaveType());
                    if (!ftest.exists()) {
                        imageFile = ftest;
                    }
                }
            }

            final PageFormat pf = new PageFormat();
            final Paper p = new Paper();
            // Paper and imageable area match the image in pixels with origin at 0,0, so the print
            // layout fills the whole image with no margins.
            p.setImageableArea(0, 0, imageToSave.getWidth(), imageToSave.getHeight());
            p.setSize(imageToSave.getWidth(), imageToSave.getHeight());
            pf.setPaper(p);

            final PrintHelper printHelper = new PrintHelper(tc, true);
            // Printing page 0 into g2d paints the view directly onto imageToSave.
            printHelper.print(g2d, pf, 0);

            sb.setLength(0);
            sb.append("Image created. Writing to file ").append(imageFile.getAbsolutePath());
            System.out.println(sb.toString());

            // The configured save type serves both as the file extension and as the ImageIO format
            // name.
            ImageIO.write(imageToSave, WorkstationManager.getWorkstationManager().getImageSaveType(), imageFile);
        }
        catch (Exception ex)
        {
            // Any failure from naming through writing is only logged; nothing is rethrown to the
            // caller.
            Logger.getLogger(this.toString()).log(Level.SEVERE, "Image creation failed.", ex);
        }
    }

    /**
     * Each call makes a new action bound to the given lookup, which through the constructor
     * becomes the instance getInstance returns.
     */
    public Action createContextAwareInstance(Lookup context) {
        return new CreateImageAction(context);
    }
}
