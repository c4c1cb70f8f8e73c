// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A HecFile on the local file system. */
public class HecFileImpl implements HecFile {
    private final FilePath _path;

    public HecFileImpl(FilePath path) {
        _path = path;
    }

    @Override
    public boolean exists() {
        return _path.toFile().isFile();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new BufferedInputStream(new FileInputStream(_path.toFile()));
    }
}
