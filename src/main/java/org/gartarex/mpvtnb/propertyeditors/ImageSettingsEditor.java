/*
 * Groups the property sheet properties for saving images, each a thin adapter over a shared
 * IWorkstationManager: getValue reads a setting and setValue writes it back. ImageSizeEditor reads
 * the auto size flag written by OptimizeImageSizeEditor on every call. While that flag is on, it
 * makes the size read-only, suppresses its custom editor and greys its name. The image type is
 * picked from ImageIO's writer suffixes through an in-place dropdown whose change events write the
 * choice to the settings. The directory and filename properties use the sheet's standard file
 * editor, configured through attributes set in their constructors. The filename property joins
 * directory, base name and current image type into one path.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.openide.nodes.PropertySupport;

public class ImageSettingsEditor {

    /**
     * Provides a simple true/false property editor to turn on or off the auto
     * image size capability.
     */
    public static class OptimizeImageSizeEditor extends PropertySupport.ReadWrite<Boolean> {

        public final static String PROPERYTNAME = "OptimizeImageSizeEditor";
        public final static String PROPERYDISPLAY = "Auto-Compute Image Size";
        public final static String PROPERYDESCRIPTION = "Determines image size based on current screen objects.";
        private final IWorkstationManager _workstationSettings;

        public OptimizeImageSizeEditor(IWorkstationManager workstationSettings) {
            super(PROPERYTNAME, Boolean.class, PROPERYDISPLAY, PROPERYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.isImageSizeOptimized();
        }

        @Override
        public void setValue(Boolean value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            _workstationSettings.setImageSizeOptimized(value);
        }
    }

    /**
     * Provides the image size property, which is greyed out and uneditable
     * while the image size is auto-computed.
     */
    public static class ImageSizeEditor extends PropertySupport.ReadWrite<Dimension> {

        public final static String PROPERYTNAME = "ImageSizeEditor";
        public final static String PROPERYDISPLAY = "Image Size";
        public final static String PROPERYDESCRIPTION = "Set the default image size for saving images to disk.";
        private final IWorkstationManager _workstationSettings;

        public ImageSizeEditor(IWorkstationManager workstationSettings) {
            super(PROPERYTNAME, Dimension.class, PROPERYDISPLAY, PROPERYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Dimension getValue() throws IllegalAccessException, InvocationTargetException {
            // Width and height are stored as separate settings and combined into a new Dimension
            // on each read, so changes to the returned object do not reach the settings.
            return new Dimension(_workstationSettings.getImageSaveWidth(), _workstationSettings.getImageSaveHeight());
        }

        @Override
        public void setValue(Dimension dim) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Writes width and then height as two separate settings updates; dim must not be null.
            _workstationSettings.setImageSaveWidth(dim.width);
            _workstationSettings.setImageSaveHeight(dim.height);
        }

        @Override
        public boolean canWrite() {
            // Writable only while auto sizing is off, so toggling the auto size property changes
            // editability without rebuilding the sheet.
            return super.canWrite() && !_workstationSettings.isImageSizeOptimized();
        }

        @Override
        public Object getValue(String attributeName) {
            // The suppressCustomEditor attribute, read by the NetBeans property sheet, hides the
            // size's custom editor button while auto sizing is on; every other attribute, and this
            // one when auto sizing is off, falls through to the stored attribute values.
            if (attributeName.equals("suppressCustomEditor")) {
                if (_workstationSettings.isImageSizeOptimized()) {
                    return Boolean.TRUE;
                }
            }

            return super.getValue(attributeName);
        }

        @Override
        public String getHtmlDisplayName() {
            if (_workstationSettings.isImageSizeOptimized()) {
                // The system's inactive text colour makes the name look disabled; getRGB includes
                // the alpha byte, so toHexString yields eight hex digits, e.g. an opaque mid grey
                // 0xFF808080 becomes "ff808080".
                Color c = SystemColor.textInactiveText;
                String sc = Integer.toHexString(c.getRGB());
                return "<font color='" + sc + " '>" + this.getDisplayName() + "</font>";
            } else {
                return super.getHtmlDisplayName();
            }

        }

        @Override
        public String getName() {
            return super.getName();

        }
    }

    /**
     * Controls the saved image type.
     */
    public static class ImageTypeEditor extends PropertySupport.ReadWrite<String> implements PropertyChangeListener {

        public final static String PROPERTYNAME = "ImageType";
        public final static String PROPERTYDISPLAY = "Image Type";
        public final static String PROPERTYDESCRIPTION = "Sets the type of image to save.";
        private final IWorkstationManager _workstationSettings;
        /**
         * Dropdown editor seeded with the image type stored at construction; this property listens
         * to it for picks.
         */
        private InPlaceDropdownPropertyEditor _imageSavePropEditor;

        public ImageTypeEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
            // Choices are the file suffixes ImageIO has writers for; null as the external editor
            // means the dropdown offers no custom editor.
            _imageSavePropEditor = new InPlaceDropdownPropertyEditor(ImageIO.getWriterFileSuffixes(), _workstationSettings.getImageSaveType(), null);
            // Registering as listener is how a pick in the dropdown reaches the settings, through
            // propertyChange.
            _imageSavePropEditor.addPropertyChangeListener(ImageTypeEditor.this);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Reads come from the settings, not from the dropdown's text.
            return _workstationSettings.getImageSaveType();
        }

        /**
         * Stores nothing here; the chosen type reaches the settings through propertyChange when
         * the dropdown fires.
         */
        @Override
        public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            return _imageSavePropEditor;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Uses the dropdown's current text rather than the event, since the dropdown stores
            // the pick before firing.
            String s = _imageSavePropEditor.getAsText();

            // Null text and a type equal to the stored one are skipped, so repeated events for the
            // same pick write to the settings only once.
            if (s != null && !s.equals(_workstationSettings.getImageSaveType())) {
                _workstationSettings.setImageSaveType(s);
            }
        }
    }

    /**
     * Controls whether the filename for saving an image is auto-generated or
     * not.
     */
    public static class AutoGenerateFilenameEditor extends PropertySupport.ReadWrite<Boolean> {

        public final static String PROPERTYNAME = "AutoGenerateFilename";
        public final static String PROPERTYDISPLAY = "Auto Generate Filename";
        public final static String PROPERTYDESCRIPTION = "When selected, generates a filename based on the input TIN data being displayed";
        private final IWorkstationManager _workstationSettings;

        public AutoGenerateFilenameEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.isImageFilenameGeneratedFromTinName();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            _workstationSettings.setImageFilenameGeneratedFromTinName(val);
        }
    }

    /**
     * Controls whether the filename for saving images creates a unique filename
     * or not.
     */
    public static class UniqueImageFilenameGenerationEditor extends PropertySupport.ReadWrite<Boolean> {

        public final static String PROPERTYNAME = "UniqueImageFilenameGeneration";
        public final static String PROPERTYDISPLAY = "Generate Unique Filenames";
        public final static String PROPERTYDESCRIPTION = "When selected, increments a sequence number on the filename guaranteeing a previous image will not be overwritten.";
        private final IWorkstationManager _workstationSettings;

        public UniqueImageFilenameGenerationEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.isGenerateUniqueImageFilename();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            _workstationSettings.setGenerateUniqueImageFilename(val);
        }
    }

    /**
     * Saves the directory that images save to.
     */
    public static class ImageSaveDirectoryEditor extends PropertySupport.ReadWrite<File> {

        public final static String PROPERTYNAME = "ImageSaveDirectory";
        public final static String PROPERTYDISPLAY = "Directory to Save Images";
        public final static String PROPERTYDESCRIPTION = "Directory where all captured images will be saved.";
        private final IWorkstationManager _workstationSettings;

        public ImageSaveDirectoryEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, File.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;

            // "files" set to false makes the NetBeans file editor offer directories only;
            // currentDir opens the chooser in the directory stored when this property was built.
            super.setValue("files", Boolean.FALSE);
            super.setValue("currentDir", new File(workstationSettings.getImageSaveDirectory()));
        }

        @Override
        public File getValue() throws IllegalAccessException, InvocationTargetException {
            // Builds a new File from the stored path string on each read.
            return new File(_workstationSettings.getImageSaveDirectory());
        }

        @Override
        public void setValue(File val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Stores the absolute path, so a relative File from the sheet is resolved against the
            // process working directory.
            _workstationSettings.setImageSaveDirectory(val.getAbsolutePath());
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // The default editor for File properties, shaped by the attributes set in the
            // constructor.
            return super.getPropertyEditor(); //standard file chooser

        }
    }

    /**
     * Saves the filename that images save to.
     */
    public static class DefaultImageSaveFilenameEditor extends PropertySupport.ReadWrite<File> {

        public final static String PROPERTYNAME = "DefaultImageSaveFilename";
        public final static String PROPERTYDISPLAY = "Filename/Filename Template";
        public final static String PROPERTYDESCRIPTION = "The filename or filename template, depending on other options, that is used to save the image to.";
        private final IWorkstationManager _workstationSettings;

        public DefaultImageSaveFilenameEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, File.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;

            // "directories" set to false restricts the chooser to files; it starts in the save
            // directory as stored when the property was built.
            super.setValue("directories", Boolean.FALSE);
            super.setValue("currentDir", new File(workstationSettings.getImageSaveDirectory()));
        }

        @Override
        public File getValue() throws IllegalAccessException, InvocationTargetException {
            // The shown path is assembled from three settings: directory, base filename and image
            // type.
            File fDir = new File(_workstationSettings.getImageSaveDirectory());
            File fFileBase = new File(_workstationSettings.getDefaultImageFilename());

            // Only the name part of the stored filename is kept, so any directory in it gives way
            // to the save directory.
            String fileBase = fFileBase.getName();
            String fileBaseLower = fileBase.toLowerCase();
            // Strips at most one known image suffix, matched case-insensitively against ImageIO's
            // reader suffixes in the order returned, first match wins; e.g. "Scan.PNG" becomes
            // "Scan", while "a.png.jpg" loses only ".jpg".
            String[] suffixes = ImageIO.getReaderFileSuffixes();

            for (String suffix : suffixes) {
                String totSuffix = "." + suffix.toLowerCase();
                if (fileBaseLower.endsWith(totSuffix)) {
                    // Cuts by suffix length from the original string so the base keeps its own
                    // letter case.
                    fileBase = fileBase.substring(0, fileBaseLower.length() - totSuffix.length());
                    break;
                }
            }

            // The current image type is always appended, e.g. directory /out, base "Scan" and type
            // "jpg" give /out/Scan.jpg.
            return new File(fDir, fileBase + "." + _workstationSettings.getImageSaveType());
        }

        @Override
        public void setValue(File val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Only the chosen file's name is kept; its directory is not stored, so picking a file
            // elsewhere leaves the save directory unchanged.
            String fileBase = val.getName();
            String fileBaseLower = fileBase.toLowerCase();
            // Same suffix stripping as getValue, so the stored base has no known image extension
            // and the type is added back on read.
            String[] suffixes = ImageIO.getReaderFileSuffixes();
            for (String suffix : suffixes) {
                String totSuffix = "." + suffix.toLowerCase();
                if (fileBaseLower.endsWith(totSuffix)) {
                    fileBase = fileBase.substring(0, fileBaseLower.length() - totSuffix.length());
                    break;
                }
            }
            _workstationSettings.setDefaultImageFilename(fileBase);
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            return super.getPropertyEditor();//standard file chooser
        }
    }

}
