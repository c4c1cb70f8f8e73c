/*
 * Reads an XMRG grid file, which may be gzip-compressed, into the inherited HRAP origin, size,
 * dates and data grid, and into this class's user, type, maximum value and build fields. readFile
 * resets state, opens the file and calls readXMRGInternal. That method parses length-framed
 * records: a fixed grid header, an optional text header that may set dates and the QPE/QPF kind,
 * and one record of 16-bit values per row. When the header gives no end date, readFile takes one
 * from digits in the file name, and for QPF data a name prefix can widen the begin date.
 */
package org.gartarex.mpvtbase.tin.io.external.nws;

import java.nio.file.FileSystems;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtutil.util.ConversionHelper;

public class Xmrg extends HRAPBase {

	private String _user;

	private String _type;

	private int _maxValue;

	private float _awipsBuild;

	@Override
	public void readFile(String fileName) throws Exception {
		// Clears values from any earlier read, so fields from an optional header that is absent
		// stay unset.
		reset();
		if (fileName.toLowerCase().endsWith(".gz")) {
			// From here on the name returned by readAsGZip is the one opened and used for the
			// name-based date checks below.
			fileName = readAsGZip(fileName);
		}
		RandomAccessFile fileStream = null;
		try {
			fileStream = new RandomAccessFile(fileName, "r");
			// Try little endian first
			fileStream.order(1);
			readXMRGInternal(fileStream);
		} catch (Exception ex1) {
			// If the stream could not be opened, the seek below fails and the first exception is
			// rethrown; the same happens when big-endian parsing also fails.
			try {
				// Retry as big endian
				fileStream.seek(0);
				fileStream.order(0);
				readXMRGInternal(fileStream);
			} catch (Exception ex2) {
				throw ex1;
			}
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}

		if (getEndDate() == null) {
			try {
				String baseName = Paths.get(fileName).getFileName().toString().toLowerCase();
				// Uses the first run of digits in the lower-cased base name. A 10-digit run is
				// read as MMddyyyyHH in GMT and any other length as MMddyyHH, and the begin date
				// is set one hour earlier. Any parse failure leaves the end date null.
				for (int i = 0; getEndDate() == null && i < baseName.length(); i++) {
					if (Character.isDigit(baseName.charAt(i))) {
						int ix2 = -1;
						for (int j = i + 1; j < baseName.length(); j++) {
							if (!Character.isDigit(baseName.charAt(j))) {
								ix2 = j - 1;
							} else if (j == baseName.length() - 1) {
								ix2 = j;
							}
							if (ix2 > i) {
								break;
							}
						}
						if (ix2 > i) {
							String s = baseName.substring(i, ix2 + 1);
							SimpleDateFormat sdf;
							if (s.length() == 10) {
								sdf = new SimpleDateFormat("MMddyyyyHH");
							} else {
								sdf = new SimpleDateFormat("MMddyyHH");
							}
							TimeZone tzGMT = TimeZone.getTimeZone("GMT");
							sdf.setTimeZone(tzGMT);
							setEndDate(sdf.parse(s));
							setBegDate(new Date(getEndDate().getTime() - (60L * 60L * 1000L)));
							break;
						}
					}
				}
			} catch (Exception ex) {
			}

		}

		// See if we can determine if this is a XMRG with 24 hour or 6 hour QPF
		if (getHraptype() == HRAPType.QPF) {
			// A xmrg24_ prefix sets a 24-hour span ending at the end date, and xmrg06_ or xmrg6_
			// sets a 6-hour span, replacing any begin date taken from the header type.
			String baseName = FileSystems.getDefault().getPath(fileName).getFileName().toString();
			if (baseName.toLowerCase().startsWith("xmrg24_")) {
				setBegDate(new Date(getEndDate().getTime() - (24L * 60L * 60L * 1000L)));
			} else if (baseName.toLowerCase().startsWith("xmrg06_")
					|| baseName.toLowerCase().startsWith("xmrg6_")) {
				setBegDate(new Date(getEndDate().getTime() - (6L * 60L * 60L * 1000L)));
			}
		}
	}

	@Override
	protected void reset() {
		super.reset();

		_user = null;
		_type = null;
		// NaN and -1 mark the build and maximum value as unknown, since only a 66-byte header
		// supplies them.
		_awipsBuild = Float.NaN;
		_maxValue = -1;
	}

	/**
	 * Each record is framed by a leading and a trailing int holding its byte length. A mismatch
	 * throws, so readFile can retry with the other byte order.
	 */
	private void readXMRGInternal(RandomAccessFile fileStream) throws Exception {

		// Read header
		int recLength = fileStream.readInt();
		// The 16 bytes hold four ints: x origin, y origin, x size and y size.
		if (recLength != 16) {
			throw new Exception("Invalid XMRG format");
		}
		setxOrigin(fileStream.readInt());
		setyOrigin(fileStream.readInt());
		setxSize(fileStream.readInt());
		setySize(fileStream.readInt());
		int recLength2 = fileStream.readInt();
		if (recLength2 != recLength) {
			throw new Exception("Invalid XMRG format");
		}

		// Read optional header
		recLength = fileStream.readInt();
		// A 38-byte header holds user (10), processed time (20) and type (8); a 66-byte header
		// adds a 20-byte valid time, the max value int and the build float.
		if ((recLength == 38) || (recLength == 66)) {
			TimeZone tzGMT = TimeZone.getTimeZone("GMT");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfQPF = new SimpleDateFormat("yyyy-MM-dd HH");
			sdf1.setTimeZone(tzGMT);
			sdfQPF.setTimeZone(tzGMT);

			byte[] b = fileStream.readBytes(10);
			_user = ConversionHelper.stringFromCString(b);
			b = fileStream.readBytes(20);
			String s = null;
			try {
				s = ConversionHelper.stringFromCString(b);
				setTimeProcesedGmt(sdf1.parse(s));
			} catch (ParseException e) {
				// Do nothing
			}
			b = fileStream.readBytes(8);
			_type = ConversionHelper.stringFromCString(b);

			if (recLength == 66) {
				b = fileStream.readBytes(20);
				s = ConversionHelper.stringFromCString(b);
				if ((s.charAt(13) == 'f') || (s.charAt(13) == 'F')) {
					// Forecast format: time is the beginning hour plus an
					// offset in hours
					// 2019-10-02 01f130
					Date d = sdfQPF.parse(s.substring(0, 13));
					// The text after the f is an hour offset, so a suffix of 130 puts the end date
					// 130 hours after the parsed hour. The begin date stays null for the
					// accumulation check below.
					long toff = Long.parseLong(s.substring(14));
					d = new Date(d.getTime() + (toff * 60L) * 60L * 1000L);
					setEndDate(d);
					setBegDate(null);
					setHraptype(HRAPType.QPF);
				} else {
					// Original time format is valid and time is at the end of
					// the hour
					// 2019-10-02 01:00:00
					Date d = sdf1.parse(s);
					setEndDate(d);
					setBegDate(new Date(getEndDate().getTime() - (60L * 60L * 1000L)));
					setHraptype(HRAPType.QPE);
				}
				setMaxValue(fileStream.readInt());
				_awipsBuild = fileStream.readFloat();
			}

			recLength2 = fileStream.readInt();
			if (recLength2 != recLength) {
				throw new Exception("Invalid XMRG format.");
			}
		} else {
			// Back up stream
			fileStream.seek(fileStream.getFilePointer() - 4);
		}

		// Check for QPF accum hours
		if ((getHraptype() == HRAPType.QPF) && (getBegDate() == null) && (_type != null)) {
			try {
				// Takes the last run of digits in the type: QPF24 gives 24 hours, so the begin
				// date falls 24 hours before the end. Fewer than 6 hours, or a type made only of
				// digits, leaves the begin date null.
				String s = _type.trim();
				int ix2 = s.length() - 1;
				for (; ix2 >= 0 && !Character.isDigit(s.charAt(ix2)); ix2--) {
				}
				int ix1 = ix2;
				for (; ix1 >= 0 && Character.isDigit(s.charAt(ix1)); ix1--) {
				}
				if ((ix1 >= 0) && (ix2 >= ix1)) {
					long hours = Long.parseLong(s.substring(ix1 + 1, ix2 + 1));
					if (hours >= 6) {
						setBegDate(new Date(getEndDate().getTime() - (hours * 60L * 60L * 1000L)));
					}
				}
			} catch (Exception ex) {
			}
		}

		// Read data
		setData(new double[getySize()][getxSize()]);

		// One buffer of xSize shorts is reused for every row, and each value is widened to double
		// when stored.
		short[] s = new short[getxSize()];
		for (int row = 0; row < getySize(); row++) {
			recLength = fileStream.readInt();
			// A row record must hold exactly two bytes per column.
			if (recLength != (getxSize() * 2)) {
				throw new Exception("Invalid XMRG format. Row size incorrect.");
			}
			fileStream.readShort(s, 0, recLength / 2);
			double[] drow = getData()[row];
			for (int col = 0; col < s.length; col++) {
				drow[col] = s[col];
			}
			recLength2 = fileStream.readInt();
			if (recLength != recLength2) {
				throw new Exception("Invalid XMRG format.");
			}
		}
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		_user = user;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public int getMaxValue() {
		return _maxValue;
	}

	public void setMaxValue(int maxValue) {
		_maxValue = maxValue;
	}

	public float getAwipsBuild() {
		return _awipsBuild;
	}

	public void setAwipsBuild(float awipsBuild) {
		_awipsBuild = awipsBuild;
	}

	@Override
	public String getDataOrigin() {
		// A fixed tag naming this reader as the data source.
		return "XMRGREAD";
	}

}
