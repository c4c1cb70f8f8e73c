// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

/** Names a file to a FileOpener and, once opened, carries the open file. */
public class Identifier {
    private final String _path;
    private HecFile _file;

    public Identifier(String path) {
        _path = path;
    }

    public String getPath() {
        return _path;
    }

    public HecFile getFile() {
        return _file;
    }

    public void setFile(HecFile file) {
        _file = file;
    }
}
