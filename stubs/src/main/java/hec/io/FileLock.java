// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

/** Describes a lock asked of a FileOpener: exclusive or shared. */
public class FileLock {
    public boolean exclusive;

    public FileLock() {
    }

    public FileLock(boolean exclusive) {
        this.exclusive = exclusive;
    }
}
