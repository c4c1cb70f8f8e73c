// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

import java.io.IOException;
import java.io.InputStream;

/** A file opened for reading by a FileOpener. */
public interface HecFile {
    boolean exists();

    InputStream getInputStream() throws IOException;
}
