// Replacement for the hec.appInterface library type of the same name, written from its callers in this project.
package hec.appInterface;

import hec.io.FileLock;
import hec.io.Identifier;
import java.util.List;

/** Opens, creates, lists and locks files for a reader, so an application can supply its own file access. */
public interface FileOpener {
    Identifier createFile(Identifier fileToCreateId);

    List getDriveList();

    List getFileList(String path, String filter);

    boolean lockFile(Identifier id, FileLock flock);

    /** Attaches an open file to the identifier and returns it, or null when it cannot be opened. */
    Identifier openFile(Identifier fileToOpenId, boolean useCache);

    boolean unlockFile(Identifier id, FileLock flock);
}
