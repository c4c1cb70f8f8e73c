// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

/** A lock asked of a FileOpener (the workstation's opener refuses all locking, so it carries nothing). */
public class FileLock {
}
