/*
 * Declares reading and writing of one TIN/grid image format, plus enums that name each format by
 * its integer id, its storage kind and, for DSS grids, its grid family. readMesh and writeMesh
 * take their storage as varargs, so the interface itself names no file or DSS types.
 */
package org.gartarex.mpvtutil.interfaces;

/**
 * Reads and writes one kind of TIN/grid image. The arguments after the two flags depend on the
 * storage: a file name or an open RandomAccessFile for files, a DssDataObject or meta data and
 * grid container for DSS grids.
 */
public interface ITinIo {

    /**
     * The grid families a grid image can belong to.
     */
    enum ImageCategoryType {
        HRAP, SHG
    }

    /**
     * The image formats, each with the id that identifies it: for files the first int of the file,
     * for DSS grids the grid type of the grid info (410 HRAP and 420 Albers, as DSS numbers them;
     * SHG grids are stored as Albers grids).
     */
    enum ImageType {
        UNKNOWN(-1, null, null),
        RAIN_FILE_VERSION_1(1, "file", null),
        RAIN_FILE_VERSION_2(2, "file", null),
        RAIN_FILE_VERSION_3(3, "file", null),
        ELLIPSE_FILE_VERSION_1(100, "file", null),
        DSS_HRAP(410, "dss", ImageCategoryType.HRAP),
        DSS_SHG(420, "dss", ImageCategoryType.SHG),
        /**
         * Both Albers ids map to the SHG family, so a test on the category treats them alike.
         */
        DSS_ALBERS(421, "dss", ImageCategoryType.SHG);

        private final int _imageId;
        private final String _imageStorageType;
        private final ImageCategoryType _imageCategoryType;

        ImageType(int imageId, String imageStorageType, ImageCategoryType imageCategoryType) {
            _imageId = imageId;
            _imageStorageType = imageStorageType;
            _imageCategoryType = imageCategoryType;
        }

        public int getImageId() {
            return _imageId;
        }

        /**
         * @return "file", "dss", or null for UNKNOWN
         */
        public String getImageStorageType() {
            return _imageStorageType;
        }

        /**
         * @return the grid family of a DSS grid image; null for file images and UNKNOWN
         */
        public ImageCategoryType getImageCategoryType() {
            return _imageCategoryType;
        }

        /**
         * @return the image type with the given id, or UNKNOWN
         */
        public static ImageType getImageType(int imageId) {
            // A linear search of the constants in declaration order. The ids are unique, so at
            // most one matches, and any id not listed gives UNKNOWN rather than null.
            for (ImageType it : values()) {
                if (it._imageId == imageId) {
                    return it;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * @param makeContigs order the points' neighbours by adjacency
     * @param triangulate triangulate the points
     * @param args the storage to read, as described above
     * @return the image, or null if it cannot be read
     */
    ITINGrid readMesh(boolean makeContigs, boolean triangulate, Object... args) throws Exception;

    /**
     * @return true when the image was written
     */
    boolean writeMesh(ITINGrid tinGrid, Object... args) throws Exception;
}
