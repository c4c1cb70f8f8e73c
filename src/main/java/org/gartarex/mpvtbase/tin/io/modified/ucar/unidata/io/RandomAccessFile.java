/*
 * Wraps a ucar.unidata.io.RandomAccessFile and keeps a flag that mirrors its byte order. Reads,
 * seeks and byte arrays pass straight through. Every multi-byte write reverses the value's bytes
 * first when the order is little endian, so the wrapped big-endian writer puts them on disk low
 * byte first. order must be called before the reads and writes it should affect, and it changes
 * both together.
 */
package org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io;

import java.io.IOException;

/**
 * A buffered random access file whose byte order applies to writing as well as to reading.
 * <p>
 * The served ucar.unidata.io.RandomAccessFile honours {@link #order(int)} only when reading; its
 * (final) write methods always write big endian. This class reads and writes through it and swaps
 * the bytes of every written value when the order is LITTLE_ENDIAN, so a file is read back in the
 * order it was written.
 * <p>
 * The order starts as LITTLE_ENDIAN, the order of the TIN and ellipse files; readers of other
 * formats (shapefiles, XMRG) set it explicitly.
 */
public class RandomAccessFile {

	public static final int BIG_ENDIAN = ucar.unidata.io.RandomAccessFile.BIG_ENDIAN;
	public static final int LITTLE_ENDIAN = ucar.unidata.io.RandomAccessFile.LITTLE_ENDIAN;

	private final ucar.unidata.io.RandomAccessFile _file;
	/**
	 * False matches the LITTLE_ENDIAN set in the constructor. order keeps this flag and the
	 * wrapped file's order in step, so the two must only ever be changed together.
	 */
	private boolean _bigEndian = false;

	/**
	 * @param location the file name
	 * @param mode "r" or "rw", as for java.io.RandomAccessFile
	 */
	public RandomAccessFile(String location, String mode) throws IOException {
		_file = new ucar.unidata.io.RandomAccessFile(location, mode);
		_file.order(LITTLE_ENDIAN);
	}

	/**
	 * Sets the byte order used by all following reads and writes.
	 * 
	 * @param endian BIG_ENDIAN or LITTLE_ENDIAN
	 */
	public void order(int endian) {
		_bigEndian = (endian == BIG_ENDIAN);
		_file.order(endian);
	}

	public String getLocation() {
		return _file.getLocation();
	}

	public long length() throws IOException {
		return _file.length();
	}

	public long getFilePointer() throws IOException {
		return _file.getFilePointer();
	}

	public void seek(long pos) throws IOException {
		_file.seek(pos);
	}

	public void close() throws IOException {
		_file.close();
	}

	// ---------------------------------------------------------------- reading

	public byte readByte() throws IOException {
		return _file.readByte();
	}

	public byte[] readBytes(int count) throws IOException {
		return _file.readBytes(count);
	}

	public short readShort() throws IOException {
		return _file.readShort();
	}

	public void readShort(short[] pa, int start, int n) throws IOException {
		_file.readShort(pa, start, n);
	}

	public int readInt() throws IOException {
		return _file.readInt();
	}

	public void readInt(int[] pa, int start, int n) throws IOException {
		_file.readInt(pa, start, n);
	}

	public long readLong() throws IOException {
		return _file.readLong();
	}

	public void readLong(long[] pa, int start, int n) throws IOException {
		_file.readLong(pa, start, n);
	}

	public float readFloat() throws IOException {
		return _file.readFloat();
	}

	public double readDouble() throws IOException {
		return _file.readDouble();
	}

	public void readDouble(double[] pa, int start, int n) throws IOException {
		_file.readDouble(pa, start, n);
	}

	// ---------------------------------------------------------------- writing

	public void write(byte[] b) throws IOException {
		// Raw bytes are written as given; the byte order never touches them.
		_file.write(b);
	}

	public void writeBytes(byte[] b, int off, int len) throws IOException {
		_file.writeBytes(b, off, len);
	}

	public void writeShort(int v) throws IOException {
		// Example: 0x1234 in little-endian order is reversed to 0x3412, which the big-endian
		// writer emits as 34 12, the little-endian bytes of 0x1234. Only the low 16 bits are
		// written, so the sign of the reversed short does not matter.
		_file.writeShort(_bigEndian ? v : Short.reverseBytes((short) v));
	}

	public void writeInt(int v) throws IOException {
		_file.writeInt(_bigEndian ? v : Integer.reverseBytes(v));
	}

	public void writeInt(int[] pa, int start, int n) throws IOException {
		// Each element goes through writeInt, so each one is swapped on its own.
		for (int i = 0; i < n; i++)
			writeInt(pa[start + i]);
	}

	public void writeLong(long v) throws IOException {
		_file.writeLong(_bigEndian ? v : Long.reverseBytes(v));
	}

	public void writeLong(long[] pa, int start, int n) throws IOException {
		for (int i = 0; i < n; i++)
			writeLong(pa[start + i]);
	}

	public void writeFloat(float v) throws IOException {
		// The float's bit pattern is written as an int, so it is swapped like any other int;
		// writeDouble does the same through writeLong.
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeDouble(double[] pa, int start, int n) throws IOException {
		for (int i = 0; i < n; i++)
			writeDouble(pa[start + i]);
	}

	@Override
	public String toString() {
		return _file.toString();
	}
}
