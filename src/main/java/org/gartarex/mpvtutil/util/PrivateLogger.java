package org.gartarex.mpvtutil.util;

import java.io.File;
import java.io.OutputStream;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * This is for configuring a private logger and log file handlers.
 */
public class PrivateLogger {
	
	/**
	 * Configure the private logger.
	 * @param useLogFile Used to indicate that one is specifying a log file.
	 * @param logFile The log file to use.
	 * @param logLevel The log level to use.
	 * @param wantDate If a date is desired as part of the logging.
	 * @param consoleStream The optional console output stream.
	 * @param appendToFile Append to any existing log file.
	 * @return Logger
	 * @throws Exception if the log file is specified and there are problems setting it up.
	 */
	public static Logger configurePrivateLogger( boolean useLogFile, String logFile, Level logLevel, boolean wantDate, OutputStream consoleStream, boolean appendToFile ) throws Exception {
		// Create a logger
		Logger logger = Logger.getLogger( Long.toHexString( System.nanoTime() ) );

		// Prevent logger from logging to parent
		logger.setUseParentHandlers( false );

		// Set the logger's logging level.
		logger.setLevel( logLevel );

		// Formatter shared by the file and console handlers
		Formatter formatter = new PrivateLogfileFormatter( wantDate ? PrivateLogfileFormatter.FormatChoice.WithDate : PrivateLogfileFormatter.FormatChoice.WithoutDate, true );

		if ( useLogFile ) {
			// If the logfile pattern has no %, disallow trying to append to an existing file.
			// In other words, avoid trying to append to a log file that is already open (a.lck)
			if ( logFile != null && logFile.indexOf( '%' ) < 0 ) {
				// Only a pattern without '%' names the real file, so only then can the old file
				// and its lock be removed by name.
				File f = new File( logFile );
				try {
					// File.delete reports failure by returning false rather than throwing, so this
					// catch mainly sees a SecurityException.
					if ( f.exists() && !appendToFile ) {
						f.delete();
						// delete the lock file as well
						f = new File( logFile + ".lck" );
						f.delete();
					}
				} catch ( Exception e ) {
					throw new Exception( "Logfile " + logFile + " cannot be deleted.", e );
				}
			}

			// Add file handler.
			Handler fh = new FileHandler( logFile, appendToFile );

			// Add file handler to logger.
			fh.setLevel( logLevel );
			logger.addHandler( fh );

			fh.setFormatter( formatter );

		}

		// Add the console output stream that is used for the console.
		if ( consoleStream != null ) {
			// This handler shares the formatter with the file handler.
			Handler fh = new StreamHandler( consoleStream, formatter );

			// Add stream handler to logger.
			fh.setLevel( logLevel );
			logger.addHandler( fh );
		}

		// The caller owns the handlers and must pass this logger to deconfigurePrivateLogger to
		// close the log file.
		return logger;
	}
	
	/**
	 * Walks backwards and re-reads getHandlers on each pass because removeHandler shrinks the
	 * array. Any exception ends the walk and leaves the remaining handlers attached; a null logger
	 * does nothing.
	 */
	public static void deconfigurePrivateLogger( Logger logger ) {
		try {
			// Close file handlers, flush all others, then remove them.
			for ( int i = logger.getHandlers().length - 1; i >= 0; i-- ) {
				if ( logger.getHandlers()[i] instanceof FileHandler ) {
					logger.getHandlers()[i].close();
				} else {
					// Stream handlers are only flushed, so the caller's console stream stays open.
					logger.getHandlers()[i].flush();
				}
				logger.removeHandler( logger.getHandlers()[i] );
			}
		} catch ( Exception ignore ) {
			// ignore
		}
	}

	/**
	 * Create a log file handler.
	 * @param logFilePattern - pattern for the log file name.
	 * @param level - level at which the log file is created.
	 * @param append - whether to append to a current log file or not.
	 * @return FileHandler - the one that was just configured, or null on failure.
	 */
	public static FileHandler getLogFileHandler( String logFilePattern, Level level, boolean append ) {
		// Unlike configurePrivateLogger, this deletes an existing file whatever append says, so
		// append only matters for '%' patterns. Any failure is logged and null is returned.
		FileHandler fh = null;
		try {
			if ( logFilePattern == null || logFilePattern.isEmpty() ) {
				return null;
			}
			// If the logfile pattern has no %, disallow trying to append to an existing file.
			// In other words, avoid trying to append to a log file that is already open (a.lck)
			if ( logFilePattern.indexOf( '%' ) < 0 ) {
				File f = new File( logFilePattern );
				try {
					if ( f.exists() ) {
						f.delete();
						// delete the lock file as well
						f = new File( logFilePattern + ".lck" );
						f.delete();
					}
				} catch ( Exception e ) {
					throw new Exception( "Logfile " + logFilePattern + " cannot be deleted.", e );
				}
			}

			fh = new FileHandler( logFilePattern, append );
			fh.setLevel( level );

			// Output here is always dated.
			Formatter formatter = new PrivateLogfileFormatter( PrivateLogfileFormatter.FormatChoice.WithDate, true );
			fh.setFormatter( formatter );
			return fh;
		}
		catch ( Exception e ) {
			Logger.getLogger( PrivateLogger.class.getName() ).log( Level.WARNING, "Error creating logfile handler.", e );
			return null;
		}
	}
}
