package org.gartarex.mpvtutil.util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Contains common methods used when working with IO objects. These utility
 * methods return null if the input cannot be converted.
 *
 * @see java.io.File
 * @see java.io.FileOutputStream
 * @see java.io.BufferedOutputStream
 * @see java.io.PrintStream
 * @see java.io.PrintWriter
 * @see java.io.BufferedWriter
 */
public class IOHelper {

    /**
     * Converts the input into a file output stream. All parameters are ignored
     * except the first. If the first parameter is a {@link java.lang.String
     * String} the first parameter is used to construct an {@link
     * java.io.FileOutputStream FileOutputStream}. If the first parameter is a
     * {@link java.io.File File} object then the first parameter is just passed
     * to the FileOutputStream constructor. Finally if the first parameter is
     * already a {@link java.io.FileOutputStream FileOutputStream} then it is
     * just returned and no other parameters are considered..
     *
     * @param obj The action taken on the generated FileOutputStream depends on
     * the type of this object. It must be a {@link java.io.File File}, {@link
     * java.lang.String String}, or {@link java.io.FileOutputStream
     * FileOutputStream} (or a class that is compatible with these classes.)
     * Other values will return a null pointer.
     * @param bAppend If obj is a java.lang.String or java.io.File then the
     * constructor of java.io.FileOutputStream is called with the append
     * parameter set to bAppend.
     * @return the file output stream unless an error occurred and then the
     * function returns null.
     */
    public static FileOutputStream getFileOutputStream(Object obj, boolean bAppend) {
        // Every failure, including a file that cannot be opened or created, becomes a null return
        // rather than an exception.
        try {
            // Only String and File inputs open a file; with bAppend false an existing file is
            // truncated when it is opened.
            if (obj instanceof String) {
                return new FileOutputStream((String) obj, bAppend);
            } else if (obj instanceof File) {
                return new FileOutputStream((File) obj, bAppend);
            } else if (obj instanceof FileOutputStream) {
                // An existing stream is returned unchanged, so bAppend has no effect on it.
                return (FileOutputStream) obj;
            } else {
                // A null obj also ends here, since instanceof is false for null.
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts the input into a buffered output stream. All parameters are
     * ignored except the first. If the first parameter is the {@link
     * java.io.FileOutputStream FileOutputStream} constructor then passes the
     * parameters onto it. If the first parameter is already a {@link
     * java.io.BufferedOutputStream BufferedOutputStream} then it is just
     * returned, ignoring all other parameters. (This code uses {@link
     * #getFileOutputStream(java.lang.Object, boolean) getFileOutputStream}
     * internally to provide the necessary type of argument required by the
     * BufferedOutputStream constructor.)
     *
     * @param obj The action taken on the generated BufferedOutputStream depends
     * on the type of this object. It must either be a {@link java.io.File File}
     * , {@link java.lang.String String}, {@link java.io.FileOutputStream
     * FileOutputStream}, or {@link java.io.BufferedOutputStream
     * BufferedOutputStream} (or a class that is compatible with these classes.)
     * Other values will return a null pointer.
     * @param bAppend If obj is not a java.io.BufferedOutputStream then the
     * constructor of java.io.BufferedOutputStream is indirectly called and the
     * append parameter is passed to that constructor.
     * @return the BufferedOutputStream unless an error occurred and then
     * returns null.
     */
    public static BufferedOutputStream getBufferedOutputStream(Object obj, boolean bAppend) {
        try {
            // Each getter first tries the next lower conversion and, when that yields null, tests
            // obj itself, so an object that is already the target type passes through unchanged.
            Object objFOS = getFileOutputStream(obj, bAppend);
            if (objFOS == null) {
                // A String or File whose file could not be opened also falls back to obj here and
                // then yields null below.
                objFOS = obj;
            }

            if (objFOS instanceof FileOutputStream) {
                // The new buffer wraps the file stream, so closing the returned stream closes the
                // file as well.
                return new BufferedOutputStream((FileOutputStream) objFOS);
            } else if (objFOS instanceof BufferedOutputStream) {
                return (BufferedOutputStream) objFOS;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts the input into a PrintStream output stream. All parameters are
     * ignored except the first. If the first parameter is the {@link
     * java.io.FileOutputStream FileOutputStream} constructor then passes the
     * parameters onto it. If the first parameter is already a {@link
     * java.io.PrintStream PrintStream} then it is just
     * returned, ignoring all other parameters. (This code uses {@link
     * #getBufferedOutputStream(java.lang.Object, boolean)} internally to
     * provide the necessary type of argument required by the PrintStream
     * constructor.)
     *
     * @param obj The action taken on the generated PrintStream depends on the
     * type of this object. It must either be a {@link java.io.File File} , {@link
     * java.lang.String String}, {@link java.io.FileOutputStream
     * FileOutputStream}, {@link java.io.BufferedOutputStream
     * BufferedOutputStream}, or {@link java.io.PrintStream PrintStream} (or a
     * class that is compatible with these classes.)
     * Other values will return a null pointer.
     * @param bAppend If obj is not a java.io.BufferedOutputStream then the
     * constructor of java.io.BufferedOutputStream is indirectly called and the
     * append parameter is passed to that constructor.
     * @return the PrintStream unless an error occurred and then returns
     * null.
     */
    public static PrintStream getPrintStream(Object obj, boolean bAppend) {
        try {
            // A String, File or FileOutputStream is wrapped twice on the way here: first in a
            // BufferedOutputStream, then in a PrintStream.
            Object bos = getBufferedOutputStream(obj, bAppend);
            if (bos == null) {
                bos = obj;
            }

            if (bos instanceof BufferedOutputStream) {
                // Built without autoflush, so bytes stay in the BufferedOutputStream until flush
                // or close.
                return new PrintStream((BufferedOutputStream) bos);
            } else if (bos instanceof PrintStream) {
                return (PrintStream) bos;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts the input into a PrintWriter. All parameters are ignored except
     * the first. If the first parameter is the {@link java.io.FileOutputStream
     * FileOutputStream} constructor then passes the parameters onto it. If the
     * first parameter is already a {@link java.io.PrintWriter
     * PrintWriter} then it is just returned, ignoring all other
     * parameters. (This code uses {@link #getPrintStream(java.lang.Object,
     * boolean) } internally to provide the necessary type of argument required
     * by the PrintWriter constructor.) NOTE the autoflush option is set.
     *
     * @param obj The action taken on the generated PrintWriter depends on the
     * type of this object. It must either be a {@link java.io.File
     * File} , {@link java.lang.String String}, {@link java.io.FileOutputStream
     * FileOutputStream}, {@link java.io.BufferedOutputStream
     * BufferedOutputStream}, {@link java.io.PrintStream PrintStream}, or
     * {@link java.io.PrintWriter PrintWriter} (or a class that is compatible
     * with these classes.) Other values will return a null pointer.
     * @param bAppend If obj is not a java.io.PrintStream then the constructor
     * of java.io.PrintStream is indirectly called and the append parameter is
     * passed to that constructor.
     * @return the PrintWriter unless an error occurred and then returns
     * null.
     */
    public static PrintWriter getPrintWriter(Object obj, boolean bAppend) {
        try {
            // A PrintWriter input makes getPrintStream return null, so it reaches the pass-through
            // branch below.
            Object printStream = getPrintStream(obj, bAppend);
            if (printStream == null) {
                printStream = obj;
            }

            if (printStream instanceof PrintStream) {
                // With autoflush true, println, printf and format flush through the PrintStream
                // down to the file; plain write calls do not.
                return new PrintWriter((PrintStream) printStream, true);
            } else if (printStream instanceof PrintWriter) {
                return (PrintWriter) printStream;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Converts the input into a BufferedWriter.
     * If the first parameter is the {@link java.io.FileOutputStream
     * FileOutputStream} constructor then passes the parameters onto it. If the
     * first parameter is already a {@link java.io.BufferedWriter
     * BufferedWriter} then it is just returned, ignoring all other
     * parameters. (This code uses {@link #getPrintWriter(java.lang.Object,
     * boolean) } internally to provide the necessary type of argument required
     * by the BufferedWriter constructor.)
     *
     * @param obj The action taken on the generated BufferedWriter depends on the
     * type of this object. It must either be a {@link java.io.File } , {@link
     * java.lang.String String}, {@link java.io.FileOutputStream }, {@link
     * java.io.BufferedOutputStream }, {@link java.io.PrintStream }, {@link
     * java.io.PrintWriter }, or {@link java.io.BufferedWriter
     * } (or a class that is compatible with these classes.) Other
     * values will return a null pointer.
     * @param bAppend If obj is not a java.io.PrintStream then the constructor
     * of java.io.PrintStream is indirectly called and the append parameter is
     * passed to that constructor.
     * @return the BufferedWriter unless an error occurred and then returns
     * null.
     */
    public static BufferedWriter getBufferedWriter(Object obj, boolean bAppend) {
        try {
            // For a String path the full chain built is FileOutputStream, BufferedOutputStream,
            // PrintStream, PrintWriter, BufferedWriter, and closing the outermost closes them all.
            Object printWriterObj = getPrintWriter(obj, bAppend);
            if (printWriterObj == null) {
                printWriterObj = obj;
            }

            if (printWriterObj instanceof PrintWriter) {
                // Text written to this BufferedWriter is held in its own buffer and reaches the
                // PrintWriter only on flush, close or a full buffer, so the PrintWriter autoflush
                // does not apply to it.
                return new BufferedWriter((PrintWriter) printWriterObj);
            } else if (printWriterObj instanceof BufferedWriter) {
                return (BufferedWriter) printWriterObj;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }
}
