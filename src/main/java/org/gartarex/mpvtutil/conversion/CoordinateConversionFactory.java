package org.gartarex.mpvtutil.conversion;

import java.lang.reflect.Constructor;

/**
 * A class that produces coordinate converter instances.
 */
public class CoordinateConversionFactory {

    /**
     * Instantiates  a coordinate converter instance for the supplied string.
     * Note that the string must contain an entry that is a 
     * representation of the coordinate conversion type, followed by the
     * translation type and any other parameters that may be required to
     * construct an instance using its string constructor.
     * @param text the string representation of a coordinate converter instance
     * @return a coordinate converter instance, or <code>null</code>
     * if one cannot be created
     */
    public static ICoordinateConversion getCoordinateConverter(String text) {

        // The whole text is passed on, so each constructor can find its own entry. The first part
        // matching any projection name decides the class.
        ICoordinateConversion.PROJECTION[] projectionTypes = ICoordinateConversion.PROJECTION.values();

        try {

            //Locate the projection type
            String sParts[] = text.split(",");
            for (int i = 0; i < sParts.length; i++) {
                for (int j = 0; j < projectionTypes.length; j++) {
                    if (sParts[i].trim().equalsIgnoreCase(projectionTypes[j].toString())) {

                        //Load the projection builder class and call its string constructor via reflection
                        Class converterClass = Class.forName(CoordinateConversionFactory.class.getPackage().getName()
                                + "." + projectionTypes[j].toString());
                        Constructor ctor = converterClass.getConstructor(String.class);

                        return (ICoordinateConversion) ctor.newInstance(text);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a constructor exception wrapped by reflection, yields null.
            // Nothing is thrown.
            return null;
        }

        return null;
    }
}
