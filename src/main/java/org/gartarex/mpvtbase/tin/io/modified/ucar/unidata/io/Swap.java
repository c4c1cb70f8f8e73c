package org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io;

/**
 * Reads little endian values out of a byte array (the served ucar Swap), for the data blocks of
 * files written by {@link RandomAccessFile} in LITTLE_ENDIAN order.
 */
public class Swap extends ucar.unidata.io.Swap {
}
