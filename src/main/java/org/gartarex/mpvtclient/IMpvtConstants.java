/*
 * Names the enumerated values of the remote command interface. For all but ErrorCodes, the
 * constant names are the strings that travel in requests, so renaming or re-casing one changes
 * which requests are accepted.
 */
package org.gartarex.mpvtclient;

/**
 * Constants of the remote command interface (see IMpvtServer). Except for ErrorCodes, each
 * enum's constant names are the attribute values the XML commands use, so requests are read with
 * valueOf and error messages list values().
 */
public interface IMpvtConstants {

    /**
     * The errorCode of a response is the ordinal: 0 is success.
     */
    enum ErrorCodes {
        /**
         * Responses carry the ordinal, so new codes go at the end; inserting one earlier renumbers
         * every code after it.
         */
        Success("Success."),
        Error("Error."),
        Error_UnableToParseDocument("Error. Unable to parse the request document."),
        Error_UnableToProcessDocument("Error. Unable to process the request document.");

        private final String _description;

        ErrorCodes(String description) {
            _description = description;
        }

        /**
         * toString returns the description, so printing or concatenating a code gives the message,
         * while name() still gives the identifier.
         */
        @Override
        public String toString() {
            return _description;
        }
    }

    /**
     * How the TINs of a list are combined: over time (accumulated) or over space (mosaicked).
     */
    enum AggregationType {
        temporal, spatial
    }

    /**
     * How image durations filter a dynamic TIN selection.
     */
    enum DurationType {
        explicit, longer, shorter
    }

    /**
     * What happens to a base image file's extension when it is saved again.
     */
    enum FileExtensionModificationType {
        replace, append
    }

    /**
     * Whether a hyetograph's duration is given or inferred.
     */
    enum HyetographDurationType {
        explicit, infer
    }

    enum HyetographOutputFormatType {
        /**
         * valueOf is case sensitive, so a request must spell these exactly, for example csv and
         * not CSV.
         */
        tabular, shef, legacy, csv
    }

    /**
     * Which time window hyetographs are written for.
     */
    enum HyetographOutputTimeWindowType {
        useAllImages, useDssPaths, useDssPathsForwardLookingOnly
    }

    enum InformationLevel {
        abbreviated, detailed
    }

    /**
     * How a list of map (or polygon or TIN) files changes the current list.
     */
    enum MapModifyType {
        add, remove, deactivate, replace
    }

    /**
     * A startTime/endTime is either an offset in milliseconds (relative) or an xs:dateTime
     * (absolute).
     */
    enum TimeSpecificationType {
        relative, absolute
    }

    /**
     * The coordinate system of the bounds of a saved grid.
     */
    enum TinImageExtentsCoordinateType {
        latlon, hrap, shg
    }

    /**
     * Where the extents of a saved grid come from.
     */
    enum TinImageExtentsType {
        customRect, mapPanel, sourceTin
    }

    /**
     * The grid a TIN is saved as.
     */
    enum TinImageType {
        hrap, shg
    }

    /**
     * Where an image is stored.
     */
    enum TinMediaType {
        /**
         * unknown is a value of its own, so code that switches on this type must handle it.
         */
        file, dss, unknown
    }
}
