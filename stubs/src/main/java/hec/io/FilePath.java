// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

import java.io.File;

/** A file's path on the local file system. */
public class FilePath {
    private final String _path;

    public FilePath(String path) {
        _path = path;
    }

    public File toFile() {
        return new File(_path);
    }
}
