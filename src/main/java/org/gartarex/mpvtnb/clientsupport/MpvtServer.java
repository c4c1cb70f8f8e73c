/*
 * Accepts remote control requests, either as XML text or as JDOM documents, reads the root
 * element's command and id attributes, and hands the request to one process method per command
 * name. Each process method reads its own child elements and drives sessions, map panels,
 * printing, image export, TIN editing or TIN saving in the running application. Each method
 * returns a response whose root echoes the command and id and holds an errorCode element.
 * Exceptions raised while a command is processed are caught and reported inside an error document
 * built on the same skeleton, rather than being thrown to the caller. Requests are serialized on
 * the instance and wait until setAppReadyForCommands has been called once. Work that touches Swing
 * state is run on the event thread, and shared fields carry results and exceptions back to the
 * request thread. Many options are written into workstation, session or map panel settings, so
 * they remain in effect after the call.
 */
package org.gartarex.mpvtnb.clientsupport;

import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.map.aishape.AiShapeObject;

import java.awt.Font;
import java.awt.Frame;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.bind.DatatypeConverter;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.geo.io.GeoDataFactory.FILEOVERWRITEOPTION;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtbase.tin.spatialUtil.Gage2Tin;
import org.gartarex.mpvtclient.IMpvtConstants;
import org.gartarex.mpvtclient.IMpvtConstants.AggregationType;
import org.gartarex.mpvtclient.IMpvtConstants.DurationType;
import org.gartarex.mpvtclient.IMpvtConstants.FileExtensionModificationType;
import org.gartarex.mpvtclient.IMpvtConstants.HyetographDurationType;
import org.gartarex.mpvtclient.IMpvtConstants.HyetographOutputFormatType;
import org.gartarex.mpvtclient.IMpvtConstants.HyetographOutputTimeWindowType;
import org.gartarex.mpvtclient.IMpvtConstants.InformationLevel;
import org.gartarex.mpvtclient.IMpvtConstants.MapModifyType;
import org.gartarex.mpvtclient.IMpvtConstants.TimeSpecificationType;
import org.gartarex.mpvtclient.IMpvtConstants.TinImageExtentsCoordinateType;
import org.gartarex.mpvtclient.IMpvtConstants.TinImageExtentsType;
import org.gartarex.mpvtclient.IMpvtConstants.TinImageType;
import org.gartarex.mpvtclient.IMpvtConstants.TinMediaType;
import org.gartarex.mpvtclient.IMpvtServer;
import org.gartarex.mpvtclient.util.IDateTimeHelper.DURATIONCHOICES;
import org.gartarex.mpvtgui.prefs.workspace.CommonTinSaveOptions;
import org.gartarex.mpvtgui.prefs.workspace.GeoDataPersister;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.actions.CreateImageAction;
import org.gartarex.mpvtnb.actions.SaveTinAction;
import org.gartarex.mpvtnb.actions.SaveTinProjectionAction;
import org.gartarex.mpvtnb.helpers.PrintHelper;
import org.gartarex.mpvtnb.helpers.SessionAndMapPanelHelpers;
import org.gartarex.mpvtnb.helpers.TinGridSettingsAdjustmentHelper;
import org.gartarex.mpvtnb.helpers.TinGridSettingsAdjustmentHelper.ActionType;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.conversion.StandardHydrologicGrid;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IGeoData.DSSPATHPART;
import org.gartarex.mpvtutil.interfaces.IGeoData.SHAPETYPE;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.InvokeHelper;
import org.gartarex.mpvtutil.util.PrefsHelper;
import org.gartarex.mpvtutil.util.PrivateLogfileFormatter;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.LifecycleManager;
import org.openide.util.Lookup;
import org.openide.windows.IOProvider;
import org.openide.windows.WindowManager;

/**
 * imlementation of the IMpvtServer Interface
 * 
 * Provides a set of functions that allow a client to control the application.
 * usage: instantiate this class then call executeCommand() passing in a
 * document request object containing a fully valid request.
 * 
 * This function will parse the document then execute it. Execution results will
 * be placed in a response document and returned.
 * 
 * Basic error processing is performed which will return an errorString
 * containing description details.
 * 
 * Logging and prefs are utilized where it makes sense.
 * 
 * Deep in the function calls this class makes will be code marked with
 * ##VALIDATE## - this should be used to cross check the function with the
 * implementation.
 * 
 * 
 */
public class MpvtServer implements IMpvtServer{
	/**
	 * The result if we are unable to parse a document string into an XML
	 * document
	 */
	private final static String UNPARSEABLEDOCUMENT = "unParseabledDocument";
	/**
	 * The result if an error occurs but we haven't been able to determine the
	 * request's command
	 */
	private final static String UNRECOGNIZEDDOCUMENT = "unRecognizedDocument";

	/**
	 * Separator written ahead of the request block and the response block in the per-request log
	 * file, so that consecutive commands stay visually apart when the same file is appended to.
	 */
	private final static String DIVIDER = "--------------------------------------------------------------------------------";
	/**
	 * Version text shared by all instances and filled by the first version command. It becomes an
	 * empty string when the properties resource cannot be read, so a failed lookup is not retried
	 * later in the same process.
	 */
	private static String ProductVersion = null;

	/**
	 * used to allow the main thread to wait until this instance is properly
	 * set-up
	 */
	private CountDownLatch _appReadyForCommands = new CountDownLatch(1);
	/** usd within an anon function to signal to the surrounding function */
	private boolean _bRet;

	/**
	 * the "application is ready for commands" event
	 */
	public void setAppReadyForCommands() {
		// Counting the latch down from one to zero releases every request blocked in
		// executeCommand(Document); later calls to this method change nothing, and later requests
		// no longer wait at all.
		_appReadyForCommands.countDown();
		Logger.getLogger(this.getClass().getName()).log(Level.INFO, "App is ready to process renote commands.");
	}

	/**
	 * the main function which should be called to initiate a command
	 * 
	 * @param request
	 *            The xml document as a string object containing the command and
	 *            appropriate assoicated options.
	 * @return the response document as a string object
	 * 
	 *         The wrapper parses the incoming document, calls executeCommand(),
	 *         then outputs the response document which is returned.
	 * 
	 * 
	 */
	@Override
	public String executeCommand(String request) {
		// Parsing happens here, before the synchronized overload is called, because a request that
		// cannot be parsed has no command or id to read.
		SAXBuilder sax = new SAXBuilder();
		// remotely supplied requests must not load external entities or DTDs
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document docReq = null;
		Document docResp = null;

		try {
			docReq = sax.build(new StringReader(request));
		} catch (Exception exception) {
			// With no parsed document there is no command or id to echo, so the response uses
			// UNPARSEABLEDOCUMENT and the id -1, and the raw request text is copied into the error
			// description for the client to inspect.
			docResp = getErrorDocument(UNPARSEABLEDOCUMENT, "-1", IMpvtConstants.ErrorCodes.Error_UnableToParseDocument.ordinal(),
					IMpvtConstants.ErrorCodes.Error_UnableToParseDocument.toString() + " Command was: " + request, exception);
			return new XMLOutputter().outputString(docResp);
		}

		// Both successful and error responses from the Document overload are written back with
		// XMLOutputter's default compact format, not the pretty format used for logging.
		docResp = executeCommand(docReq);
		return new XMLOutputter().outputString(docResp);
	}

	/**
	 * This function will parse the document then execute its commands. Execution
	 * results will be placed in a response document and returned.
	 * 
	 * Calls are serialized by synchronizing on this instance.
	 * 
	 * @param docRequest
	 * @return
	 */
	@Override
	synchronized public Document executeCommand(Document docRequest) {
		// The instance lock serializes all requests, so the shared fields _bRet and
		// _threadException are only touched by one request at a time.
		Document docResponse = null;
		String command = null;
		String txnId = null;
		Logger logger = Logger.getLogger(this.getClass().getName());
		FileHandler logFileHandler = null;
		Logger parentLogger = null;

		try {
			// A missing command or id attribute makes getAttribute return null, so getValue throws
			// here. The catch block below then answers with UNRECOGNIZEDDOCUMENT and the id -1 in
			// place of whichever value is still null.
			command = docRequest.getRootElement().getAttribute("command").getValue();
			txnId = docRequest.getRootElement().getAttribute("id").getValue();

			// An optional logFile child can route everything logged during this one request,
			// together with the request and response text, into a separate file; null means no
			// such file is used.
			logFileHandler = getLogFileHandler(docRequest);
			if (logFileHandler != null) {
				try {
					parentLogger = logger;
					// The handler is attached to the root of the logger tree, found by following
					// getParent until it returns null, so records from every logger in the
					// application reach the file while this request runs.
					while (parentLogger.getParent() != null) {
						parentLogger = parentLogger.getParent();
					}
					parentLogger.addHandler(logFileHandler);
				} catch (Exception exception) {
					Logger.getLogger(this.getClass().getSimpleName()).log(Level.SEVERE, "Error. log file handler cannot be created", exception);
				}
				/*
				 * it's dumb it takes so many lines of code to do this but it
				 * implements the idea that, no matter how obscure the step
				 * being performed, Logging should be being done.
				 */
				LogRecord lr = new LogRecord(Level.SEVERE, DIVIDER + "\r\nRemote Command Request:\r\n" + getPrettyFormat(docRequest));
				// Publishing straight to the handler at SEVERE bypasses the logger levels and
				// passes any handler level except OFF, so the request text is written whatever
				// level the logFile element asked for.
				logFileHandler.publish(lr);
			}

			/*
			 * At this point make sure we are up and running
			 */
			this._appReadyForCommands.await();

			// Successful commands start from this skeleton with errorCode 0 and add their result
			// elements to it. Failures build and return a separate error document instead of
			// changing this one.
			docResponse = getResponseSkeleton(command, txnId, 0);

			// The readiness latch has already been passed at this point, so the command is logged
			// only once the application can act on it.
			logger.log(Level.INFO, "Executing command " + command);
			// Command names are matched exactly and case-sensitively. Each branch returns whatever
			// its process method returns, either the filled skeleton or an error document.
			if (command.equals("version")) {
				return processVersionCommand(docRequest, docResponse);
			} else if (command.equals("get_application_info")) {
				return processGetApplicationInfoCommand(docRequest, docResponse);
			} else if (command.equals("application_control")) {
				return processApplicationControlCommand(docRequest, docResponse);
			} else if (command.equals("print_image")) {
				return processPrintImageCommand(docRequest, docResponse);
			} else if (command.equals("save_as_image")) {
				return processSaveImageCommand(docRequest, docResponse);
			} else if (command.equals("shutdown")) {
				return processShutdownCommand(docRequest, docResponse);
			} else if (command.equals("open_session")) {
				return processOpenSessionCommand(docRequest, docResponse);
			} else if (command.equals("activate_session")) {
				return processActivateSessionCommand(docRequest, docResponse);
			} else if (command.equals("close_session")) {
				return processCloseSessionCommand(docRequest, docResponse);
			} else if (command.equals("session_control")) {
				return processSessionControlCommand(docRequest, docResponse);
			} else if (command.equals("open_map_panel")) {
				return processOpenMapPanelCommand(docRequest, docResponse);
			} else if (command.equals("activate_map_panel")) {
				return processActivateMapPanelCommand(docRequest, docResponse);
			} else if (command.equals("close_map_panel")) {
				return processCloseMapPanelCommand(docRequest, docResponse);
			} else if (command.equals("add_constant_to_tin")) {
				return processAddConstantToTinCommand(docRequest, docResponse);
			} else if (command.equals("multiply_tin_by_constant")) {
				return processMultiplyTinByConstantCommand(docRequest, docResponse);
			} else if (command.equals("set_map_files")) {
				return processSetMapFilesCommand(docRequest, docResponse);
			} else if (command.equals("set_polygon_files")) {
				return processSetPolygonFilesCommand(docRequest, docResponse);
			} else if (command.equals("get_polygon_file_pathnames")) {
				return processGetPolygonFilePathnames(docRequest, docResponse);
			} else if (command.equals("set_tin_files")) {
				return processSetTinFilesCommand(docRequest, docResponse);
			} else if (command.equals("zoom")) {
				return processZoomCommand(docRequest, docResponse);
			} else if (command.equals("get_composite_image_info")) {
				return processGetCompositeTinInfoCommand(docRequest, docResponse);
			} else if (command.equals("get_base_image_info")) {
				return processGetBaseTinInfoCommand(docRequest, docResponse);
			} else if (command.equals("save_tin_data")) {
				return processSaveTinDataCommand(docRequest, docResponse);
			} else if (command.equals("save_tin__as_grid")) {
				return processSaveTinAsGridCommand(docRequest, docResponse);
			} else if (command.equals("convert_gages_to_tin_command")) {
				return processConvertGagesToTinCommand(docRequest, docResponse);
			}

			/*
			 * The command did not match any of our supported actions so
			 * return an appropriate error response.
			 */
			docResponse = null;
			// The fallbacks keep the error response well formed when either identifier is absent.
			if (command == null) {
				command = UNRECOGNIZEDDOCUMENT;
			}
			if (txnId == null) {
				txnId = "-1";
			}
			// An unknown command name is reported with Error_UnableToProcessDocument.
			// docRequest.toString() gives JDOM's short description of the document, not its XML
			// text.
			docResponse = getErrorDocument(command, txnId, IMpvtConstants.ErrorCodes.Error_UnableToProcessDocument.ordinal(), IMpvtConstants.ErrorCodes.Error_UnableToProcessDocument.toString()
					+ " Command was: " + docRequest.toString(), null);
			return docResponse;
		} catch (Exception ex) {
			// Exceptions thrown by any process method end up here, as does an interrupt while
			// waiting on the readiness latch. Each is logged and then turned into an error
			// document with whatever command and id were read.
			logger.log(Level.SEVERE, "Error processing remote command", ex);
			return getErrorDocument((command == null) ? UNRECOGNIZEDDOCUMENT : command, (txnId == null) ? "-1" : txnId, IMpvtConstants.ErrorCodes.Error_UnableToProcessDocument.ordinal(), IMpvtConstants.ErrorCodes.Error_UnableToProcessDocument.toString()
					+ " Command was: " + docRequest.toString(), ex);
		} finally {
			logger.log(Level.FINER, "Exiting MpvtServer::executeCommand()");

			// parentLogger is only set once a file handler exists, so this cleanup runs only for
			// requests that asked for their own log file.
			if (logFileHandler != null && parentLogger != null) {

				// The response record is published the same way as the request record, at SEVERE
				// and directly on the handler, before the handler is detached.
				LogRecord lr = new LogRecord(Level.SEVERE, DIVIDER + "\r\nRemote Command Response:\r\n" + getPrettyFormat(docResponse));
				logFileHandler.publish(lr);

				/*
				 * in essence allow someone else to inherit signals from the
				 * root logger and deconfigure our little 'special file logger'
				 */
				try {
					// Detaching first stops records from other threads from reaching a closed
					// handler; closing then flushes the records and releases the file.
					parentLogger.removeHandler(logFileHandler);
					logFileHandler.close();
				} catch (Exception exception) {
					Logger.getGlobal().log(Level.SEVERE, "Error. log file handler could not be deconfigured.", exception);
				}
			}

			// Finds the effective level by climbing to the first logger that has a level set
			// explicitly, because getLevel returns null on loggers that inherit their level.
			Logger l2 = logger;
			while (l2 != null && l2.getLevel() == null) {
				l2 = l2.getParent();
			}
			if (l2 != null) {
				if (l2.getLevel() != null) {

					// Full request and response dumps are built only when the effective level is
					// FINER or finer. For example, a level of FINE has the value 500, which is
					// above FINER's 400, so the dumps and their pretty-printing cost are skipped.
					if (l2.getLevel().intValue() <= Level.FINER.intValue()) {
						logger.log(Level.FINER, "Request:\r\n" + getPrettyFormat(docRequest));
						logger.log(Level.FINER, "Response:\r\n" + getPrettyFormat(docResponse));
					}
				}
			}
		}
	}

	/**
	 * Constructs a FileHandler as appropriate
	 * 
	 * @param docRequest
	 * @return
	 */
	private FileHandler getLogFileHandler(Document docRequest) {
		// Without a logFile child under the root, the request gets no log file of its own.
		Element logElement = docRequest.getRootElement().getChild("logFile");
		if (logElement == null) {
			return null;
		}

		try {
			// Each attribute is read in its own try block, so one bad value keeps its own default
			// instead of discarding the other settings.
			boolean useLogfile = true;
			boolean append = false;
			Level logLevel = Level.INFO;
			String logFile = null;

			try {
				// Boolean.parseBoolean returns false for a missing attribute, so the log attribute
				// must be present and equal to true, ignoring case, for a file to be created at
				// all.
				useLogfile = Boolean.parseBoolean(docRequest.getRootElement().getChild("logFile").getAttributeValue("log"));
			} catch (Exception exception) {
			}

			try {
				// append defaults to false, so each request overwrites the file unless append is
				// true.
				append = Boolean.parseBoolean(docRequest.getRootElement().getChild("logFile").getAttributeValue("append"));
			} catch (Exception exception) {
			}

			try {
				// The level name is upper-cased before Level.parse, so values such as fine or Info
				// are accepted. A missing or unknown level leaves INFO.
				logLevel = Level.parse(docRequest.getRootElement().getChild("logFile").getAttributeValue("level").toUpperCase());
			} catch (Exception exception) {
			}

			try {
				// The trimmed element text is the file path handed to FileHandler; a missing
				// element or text leaves it null and no file is used.
				logFile = docRequest.getRootElement().getChildText("logFile").trim();
			} catch (Exception exception) {
			}

			// Both conditions must hold: logging switched on and a path given.
			if (!useLogfile || logFile == null) {
				return null;
			}

			// The file is opened here. A failure to open is caught below and logged as a warning,
			// and the request then runs without a private log file.
			FileHandler fh = new FileHandler(logFile, append);
			fh.setLevel(logLevel);
			// Records written to the file include a date, using the application's own formatter
			// rather than the default one of the logging package.
			Formatter formatter = new PrivateLogfileFormatter(PrivateLogfileFormatter.FormatChoice.WithDate, true);
			fh.setFormatter(formatter);

			return fh;
		} catch (Exception exception) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error processing logfile element of remote command.", exception);
		}

		return null;
	}

	/**
	 * formats the passed document as a pretty shring
	 * 
	 * @param doc
	 *            The document to format
	 * @return returns a string representation OF THE SAME document
	 */
	private static String getPrettyFormat(Document doc) {
		// Formats the document for log output with two-space indentation. Any failure, including a
		// null document, returns a fixed message instead of throwing, so building log text cannot
		// abort a request.
		try {
			XMLOutputter outp = new XMLOutputter();
			Format prettyFormat = Format.getPrettyFormat();
			prettyFormat.setIndent("  ");
			outp.setFormat(prettyFormat);
			StringWriter sw = new StringWriter();
			// The document's content list is written, not the document itself, so no XML
			// declaration appears at the top of the logged text.
			outp.output(doc.getContent(), sw);
			StringBuffer sb = sw.getBuffer();
			return sb.toString();
		} catch (Exception e) {
			return "Invalid document. Cannot parse.";
		}
	}

	/**
	 * constructs an error document
	 * 
	 * @param command
	 *            The command being processed.
	 * @param txnId
	 *            The id - a "transaction" identifier.
	 * @param errorCode
	 *            0 is successs, anything else is an error as defined in
	 *            IMpvtConstants.ErrorCodes
	 * @param errorDescription
	 *            A multiline string may be supplied here if appropriate. In
	 *            interactive sessions, this could be displayed in a multiline
	 *            text box or written to a log file.
	 * @param exception
	 *            A pointer to an exception, which may be null, which would
	 *            indicate no exception to process.
	 * @return An appropriate and valid response document.
	 */
	private Document getErrorDocument(String command, String txnId, int errorCode, String errorDescription, Exception exception) {
		// The error code is always the first child. Description, exception message and stack trace
		// are appended after it in that order.
		Document doc = getResponseSkeleton(command, txnId, errorCode);

		// A null or empty description adds no errorDescription element; callers that pass null
		// rely on the exception details alone.
		if (errorDescription != null && errorDescription.length() > 0) {
			Element e = new Element("errorDescription");
			e.addContent(errorDescription);
			doc.getRootElement().addContent(e);
		}

		// Exception details are added only when the exception has a non-empty message. An
		// exception whose message is null contributes neither its message nor its stack trace.
		if (exception != null && exception.getMessage() != null && exception.getMessage().length() > 0) {
			Element e = new Element("errorExceptionDescription");
			e.addContent(exception.getMessage());
			doc.getRootElement().addContent(e);

			StringWriter sw = new StringWriter();
			// The complete stack trace text is captured so a remote client can see where
			// processing failed.
			exception.printStackTrace(new PrintWriter(sw));
			e = new Element("errorExceptionStackTrace");
			e.addContent(sw.toString());
			doc.getRootElement().addContent(e);
		}
		return doc;
	}

	/**
	 * constructs a response document
	 * 
	 * @param command
	 *            The command being processed.
	 * @param txnId
	 *            The id - a "transaction" identifier.
	 * @param defaultErrorCode
	 *            0 is successs, anything else is an error as defined in
	 *            IMpvtConstants.ErrorCodes
	 * @return An appropriate and valid response document - a "skeleton" that
	 *         needs to be further populated depending on the requirements of
	 *         the supported command.
	 */
	private Document getResponseSkeleton(String command, String txnId, int defaultErrorCode) {
		// Builds the root element that every response shares: command and id echo the request, and
		// errorCode holds the supplied value. Callers later insert their result elements before or
		// after it by index.
		Element root = new Element("response");
		root.setAttribute("command", command);
		root.setAttribute("id", txnId);

		Element e = new Element("errorCode");
		e.addContent(Integer.toString(defaultErrorCode));
		root.addContent(e);

		return new Document(root);
	}

	/**
	 * Executes the version command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processVersionCommand(Document docRequest, Document docResponse) {
		// The version is read once per process from a properties resource and cached in the static
		// field for later requests.
		if (ProductVersion == null) {
			try {
				// The class loader registered in the default Lookup is used, which in the NetBeans
				// platform can see resources from all modules rather than only this module's.
				ClassLoader syscl = Lookup.getDefault().lookup(ClassLoader.class);
				Properties props = new Properties();
				URL resource = syscl.getResource("org/netbeans/core/startup/Bundle_metvue.properties");
				props.load(resource.openStream());
				
				// currentVersion is the only key read; when it is absent the version becomes an
				// empty string.
				ProductVersion = props.getProperty("currentVersion", "");
			} catch (IOException ex) {
				ProductVersion = "";
			}
		}

		/*
		 * ##VALIDATE##
		 */
		String[] s = ProductVersion.split("\\.");
		if (s.length > 0) {
			Element e = new Element("major");
			e.addContent(s[0]);
			// Inserting at indexes 0 to 3 places the version parts ahead of the errorCode element
			// in the response.
			docResponse.getRootElement().addContent(0, e);

			if (s.length > 1) {
				e = new Element("minor");
				e.addContent(s[1]);
				docResponse.getRootElement().addContent(1, e);

				if (s.length > 2) {
					e = new Element("build");
					e.addContent(s[2]);
					docResponse.getRootElement().addContent(2, e);

					if (s.length > 3) {
						e = new Element("revision");
						e.addContent(s[3]);
						docResponse.getRootElement().addContent(3, e);
					}
				}
			}
		} else {
			/*
			 * Some sort of error
			 */
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot ascertain product version", null);
		}

		return docResponse;
	}

	/**
	 * Retrieves XML for the user's, whole set of, application preferences file
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processGetApplicationInfoCommand(Document docRequest, Document docResponse) {
		/*
		 * Make sure we have the latest user settings.
		 */
		try {
			// Saving settings first makes the exported preferences reflect changes made by this
			// request or earlier ones that were not yet flushed.
			WorkstationManager.getWorkstationManager().saveSettings();
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Sync of app settings failed", exception);
		}

		// Only a java.util.prefs Preferences node can be exported; anything else is reported as
		// settings that cannot be determined.
		Object node = WorkstationManager.getWorkstationManager().getNode();
		if (!(node instanceof Preferences)) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot determine settings", null);
		}
		try {
			Preferences prefs = (Preferences) node;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// exportSubtree writes this node and all of its descendants as a preferences XML
			// document.
			prefs.exportSubtree(os);

			Element ePrefs = new Element("preferences");
			// The exported XML is placed as text, so it arrives escaped inside the preferences
			// element rather than as child elements.
			ePrefs.setText(os.toString());
			docResponse.getRootElement().addContent(ePrefs);

		} catch (Exception ex) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot determine settings", ex);
		}

		return docResponse;
	}

	/**
	 * Executes the application control command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processApplicationControlCommand(Document docRequest, Document docResponse) {

		// The appControl element is required even though its show attribute is optional; an
		// element without show succeeds and changes nothing.
		Element appControlElement = docRequest.getRootElement().getChild("appControl");
		if (appControlElement == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "appControl is required", null);
		}

		try {

			String show = appControlElement.getAttributeValue("show");
			if (show != null) {
				// parseBoolean never throws, so any value other than true, ignoring case, hides
				// and iconifies the main window.
				final boolean showApp = Boolean.parseBoolean(show);
				// The change is queued on the event thread and the response is returned before it
				// runs, so the window state is not guaranteed to have changed when the client
				// receives the response.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						WindowManager.getDefault().getMainWindow().setVisible(showApp);
						// Setting the frame state together with visibility brings a shown window
						// back un-iconified, and iconifies it when it is hidden.
						WindowManager.getDefault().getMainWindow().setState(showApp ? Frame.NORMAL : Frame.ICONIFIED);
						if (showApp) {
							WindowManager.getDefault().getMainWindow().toFront();
							WindowManager.getDefault().getMainWindow().repaint();
						}
					}
				});
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "appControl 'show' element must be either true or false if present", exception);
		}

		return docResponse;
	}

	/**
	 * Executes the session control command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processSessionControlCommand(Document docRequest, Document docResponse) {

		// The session element must exist; its text is the session name. The action is read from a
		// separate child of the root, not from the session element.
		Element sessionControlElement = docRequest.getRootElement().getChild("session");
		if (sessionControlElement == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "sessionControl is required", null);
		}

		try {

			// Reads the same session element's text that was checked for presence above.
			String sessionName = docRequest.getRootElement().getChildText("session");

			// The top component found for the session is the window whose tile and cascade layout
			// methods are called; null means none was found, which is reported together with a
			// missing action.
			final ViewRainSessionTopComponent tc = SessionAndMapPanelHelpers.findAssociatedTopComponent(sessionName);
			String action = docRequest.getRootElement().getChildText("action");
			if (tc != null && action != null) {
				// Only tile and cascade are accepted, ignoring case. The layout call is handed to
				// InvokeHelper.InvokeLaterButBlock for the event thread, and the success skeleton
				// is returned right after.
				if (action.equalsIgnoreCase("tile")) {
					InvokeHelper.InvokeLaterButBlock(new Runnable() {
						@Override
						public void run() {
							tc.tileWindows();
						}
					}, "tilingWindows");
					return docResponse;
				} else if (action.equalsIgnoreCase("cascade")) {
					InvokeHelper.InvokeLaterButBlock(new Runnable() {
						@Override
						public void run() {
							tc.cascadeWindows();
						}
					}, "cascadingWindows");
					return docResponse;
				} else {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "session control action is invalid", null);
				}
			} else {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "session control must have both a session name and an action", null);
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "appControl 'show' element must be either true or false if present", exception);
		}
	}

	/**
	 * Carries an exception from a Runnable run on the event thread back to the request thread. It
	 * is cleared before each use and read after invokeAndWait returns, while the instance lock is
	 * held.
	 */
	private Exception _threadException;

	/**
	 * Executes the print image command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processPrintImageCommand(Document docRequest, Document docResponse) {
		// The named session must exist and be active before any rendering or printing option is
		// touched.
		String sessionName = docRequest.getRootElement().getChildText("session");
		IWorkSession ws = null;
		try {
			ws = SessionAndMapPanelHelpers.findWorkSession(sessionName);
			if (ws == null) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error session could not be found", null);
			}
			if (!ws.isActive()) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error session was found but is currently not opened/active", null);
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error session could not be found", exception);
		}

		/* Process any rendering options defined */
		List<Element> elist = docRequest.getRootElement().getChildren("renderingOptions");
		// Rendering options are written to the workstation's print preferences before the printing
		// options are checked, so they stay changed even if a later printing option is rejected.
		Document errorDoc = processImageRenderingElements(docRequest, elist);
		if (errorDoc != null) {
			return errorDoc;
		}

		/* Process any print options defined */
		PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
		/* The default print service is also queried on the swing thread; when
		 * assertions are enabled a null result there trips an AssertionError,
		 * which is ignored here.
		 */
		try
		{
			// Queries the default printer once on the event thread before the real lookup below.
			// An AssertionError raised inside reaches this thread wrapped in an
			// InvocationTargetException and is caught like any other exception.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				// Evaluated when the Runnable is created; true when assertions are disabled for
				// this class, in which case a missing default printer is simply tolerated.
				private final boolean assertionsOff = !MpvtServer.class.desiredAssertionStatus();
				@Override
				public void run()
				{
					PrintService printService  = PrintServiceLookup.lookupDefaultPrintService();  // save the default printer we started with
					if(printService == null && !assertionsOff)
					{
						// when indicate assertions are on and printService is null we are here
						throw(new AssertionError("my assumption about printer query on the event thread broke"));
					}
				}
			});
		}
		catch(Exception ex)
		{
			// do nothing
		}

		// The default printer is the starting choice. A printerName attribute replaces it, and
		// null here means no default printer is configured.
		PrintService printService  = PrintServiceLookup.lookupDefaultPrintService();  // save the default printer we started with
		String mediaName = null;
		elist = docRequest.getRootElement().getChildren("printingOptions");
		// All printingOptions elements are read in document order, so a later attribute of the
		// same name overrides an earlier one. Any attribute name not listed below rejects the
		// whole request.
		for (Element e : elist) {
			List<Attribute> attribs = e.getAttributes();
			for (Attribute attrib : attribs) {
				switch (attrib.getName()) {
				case "printerName":
					StringBuilder sb = new StringBuilder();
					printService = null;
					// Every installed print service is compared with the requested name, ignoring
					// case. The names seen before a match are collected only for the error
					// message, which is used just when nothing matched and the list is therefore
					// complete.
					PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
					for (PrintService ps : printServices) {
						if (sb.length() > 0)
							sb.append(", ");
						sb.append("'").append(ps.getName()).append("'");
						if (ps.getName().equalsIgnoreCase(attrib.getValue())) {
							printService = ps;
							break;
						}
					}
					if (printService == null) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. The printerName could not be found. Valid values are currently " + sb.toString(), null);
					}
					break;
				case "chromaticity":
					if (attrib.getValue().equalsIgnoreCase("COLOR")) {
						printRequestAttributeSet.add(Chromaticity.COLOR);
					} else if (attrib.getValue().equalsIgnoreCase("MONOCHROME")) {
						printRequestAttributeSet.add(Chromaticity.MONOCHROME);
					} else {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the printing attribute '" + attrib.getName() + "' must be either COLOR or MONOCHROME", null);
					}
					break;
				case "destination":
					try {
						// The value is a file path converted to a file URI, which asks for the
						// print output to be written to that file instead of a printer.
						printRequestAttributeSet.add(new Destination(new File(attrib.getValue()).toURI()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the printing attribute '" + attrib.getName() + "' must supply a valid filename if specified", ex);
					}
					break;
				case "jobName":
					try {
						// The job name is used with the default locale, which the null second
						// argument selects.
						printRequestAttributeSet.add(new JobName(attrib.getValue(), null));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the printing attribute '" + attrib.getName() + "' caused an error", ex);
					}

					break;
				case "media":
					// applied after the printer is known
					mediaName = attrib.getValue();
					break;
				case "orientationRequested":
					if (attrib.getValue().equalsIgnoreCase("PORTRAIT")) {
						printRequestAttributeSet.add(OrientationRequested.PORTRAIT);
					} else if (attrib.getValue().equalsIgnoreCase("LANDSCAPE")) {
						printRequestAttributeSet.add(OrientationRequested.LANDSCAPE);
					} else if (attrib.getValue().equalsIgnoreCase("REVERSE_PORTRAIT")) {
						printRequestAttributeSet.add(OrientationRequested.REVERSE_PORTRAIT);
					} else if (attrib.getValue().equalsIgnoreCase("REVERSE_LANDSCAPE")) {
						printRequestAttributeSet.add(OrientationRequested.REVERSE_LANDSCAPE);
					} else {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the printing attribute '" + attrib.getName() + "' must be either PORTRAIT, LANDSCAPE, REVERSE_PORTRATE, REVERSE_LANDSCAPE", null);
					}
					break;
				default:
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. The printing attribute '" + attrib.getName() + "' is not recognized", null);
				}
			}
		}
		// Reached when there is no default printer and no printerName was supplied.
		if (printService == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. No printer is available", null);
		}
		if (mediaName != null) {
			boolean found = false;
			// Supported media depend on the chosen print service, which is why the media name is
			// resolved only after the printer is known.
			Media[] supportedMedia = (Media[]) printService.getSupportedAttributeValues(Media.class, null, null);
			for (Media m : supportedMedia) {
				// First pass: an exact match on the media name, ignoring case, such as na-letter.
				if (m.toString().equalsIgnoreCase(mediaName)) {
					printRequestAttributeSet.add(m);
					found = true;
					break;
				}
			}
			if (!found) {
				// Second pass: a match on the text after the first dash, so a request for letter
				// matches a media named na-letter. The first media that matches wins; with no
				// match the request fails and names the printer.
				for (Media m : supportedMedia) {
					int idxDash = m.toString().indexOf('-');
					if (idxDash >= 0) {
						if (m.toString().substring(idxDash + 1).equalsIgnoreCase(mediaName)) {
							printRequestAttributeSet.add(m);
							found = true;
							break;
						}
					}
				}
				if (!found) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. The media specified '" + mediaName + "' is not supported for the printer '" + printService.getName() + "'", null);
				}
			}
		}

		// ##VALIDATE##
		final ViewRainSessionTopComponent tc = (ViewRainSessionTopComponent) ws.getWeakProperties().get("ViewRainSessionTopComponent");
		// Copied into a final local so the anonymous Runnable can capture it, because printService
		// is reassigned above.
		final PrintService printServiceInvocable = printService;  // needed later
		// When the session has no top component nothing is printed, and the success skeleton is
		// still returned.
		if (tc != null) {
			// The lock is already held through the synchronized executeCommand; Java monitors are
			// reentrant, so entering it again does not block.
			synchronized (MpvtServer.this) {
				try {
					_threadException = null;
					// Printing runs on the event thread while this thread waits. A PrintHelper
					// built from the session's top component is the Printable given to the job,
					// together with the collected request attributes.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							try {
								PrinterJob printerJob = PrinterJob.getPrinterJob();
								printerJob.setPrintService(printServiceInvocable );
								printerJob.setPrintable(new PrintHelper(tc, false));
								printerJob.print(printRequestAttributeSet);
							} catch (Exception exception) {
								_threadException = exception;
							}
						}
					});
					/* the runnable records its exception instead of throwing it */
					if (_threadException != null) {
						// Rethrowing the recorded exception sends a printing failure to the same
						// error response as a failure of invokeAndWait itself.
						throw (Exception) _threadException;
					}
				} catch (Exception exception) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. Printing failed", exception);
				}
			}
		}
		// ##VALIDATE##
		return docResponse;
	}

	/**
	 * Reads the <renderingOptions> element of the supplied xml document and
	 * processes the attributes. Numerous preference settings are affected by this.
	 * @param docRequest The document to process
	 * @param elist The associated element list.
	 * @return null if OK, otherwise an appropriate error document.
	 */
	private Document processImageRenderingElements(Document docRequest, List<Element> elist) {
		// Font name, size and style are collected separately, with Integer.MIN_VALUE meaning not
		// given, and are combined into one title font only after all attributes are read.
		String fontName = null;
		int fontSize = Integer.MIN_VALUE;
		int fontStyle = Integer.MIN_VALUE;
		// Each attribute is applied to the workstation preferences as soon as it is read, so a
		// rejected attribute later in the list leaves the earlier ones already applied.
		for (Element e : elist) {
			List<Attribute> attribs = e.getAttributes();
			for (Attribute attrib : attribs) {
				switch (attrib.getName()) {
				case "switchBlackAndWhite":
					try {
						// ifBackgroundIsBlack selects the conditional mode. Any other value goes
						// through parseBoolean, which maps anything except true to no.
						if (attrib.getValue().equalsIgnoreCase("ifBackgroundIsBlack")) {
							WorkstationManager.getWorkstationManager().setPrintingSwitchBlackAndWhite(IWorkstationManager.SwitchBlackAndWhite.whenBackgroundIsBlack);
						} else {
							boolean b = Boolean.parseBoolean(attrib.getValue());
							WorkstationManager.getWorkstationManager().setPrintingSwitchBlackAndWhite(b ? IWorkstationManager.SwitchBlackAndWhite.yes : IWorkstationManager.SwitchBlackAndWhite.no);
						}
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' must be 'true', 'false' or 'ifBackgroundIsBlack'", ex);
					}
					break;
				case "fontName":
					// the font attributes are combined after all attributes are processed.
					fontName = attrib.getValue();
					break;
				// Style names match ignoring case. BOLDITALIC combines both flags, Font.BOLD |
				// Font.ITALIC, which is 1 | 2 = 3.
				case "fontStyle":
					// the font attributes are combined after all attributes are processed.
					if (attrib.getValue().toLowerCase().equalsIgnoreCase("PLAIN")) {
						fontStyle = Font.PLAIN;
					} else if (attrib.getValue().toLowerCase().equalsIgnoreCase("BOLD")) {
						fontStyle = Font.BOLD;
					} else if (attrib.getValue().toLowerCase().equalsIgnoreCase("ITALIC")) {
						fontStyle = Font.ITALIC;
					} else if (attrib.getValue().toLowerCase().equalsIgnoreCase("BOLDITALIC")) {
						fontStyle = Font.ITALIC | Font.BOLD;
					} else {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' must be PLAIN, BOLD, ITALIC, or BOLDITALIC", null);
					}
					break;
				case "fontSize":
					// the font attributes are combined after all attributes are processed.
					try {
						fontSize = Integer.parseInt(attrib.getValue());
						// A size that parses but is zero or negative is thrown into the catch
						// below, so both kinds of failure give the same message.
						if (fontSize <= 0) {
							throw (new Exception("fontSize must be a positive integer"));
						}
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' could not be parsed as a positive integer", ex);
					}
					break;
				case "fontColor":
					try {
						// ParseColor decides which color syntax is accepted; any exception it
						// throws becomes the error below.
						WorkstationManager.getWorkstationManager().setPrintingFontColor(PrefsHelper.ParseColor(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' could not be parsed as a valid color component", ex);
					}
					break;
				case "includeLegend":
					try {
						WorkstationManager.getWorkstationManager().setPrintingIncludeLegend(Boolean.parseBoolean(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' must be 'true' or 'false'", ex);
					}
					break;
				case "borderWidth":
					try {
						// The width is any integer that parses; no range is checked here.
						WorkstationManager.getWorkstationManager().setPrintingBorderWidth(Integer.parseInt(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' could not be parsed as an integer", ex);
					}
					break;
				case "borderColor":
					try {
						WorkstationManager.getWorkstationManager().setPrintingBorderColor(PrefsHelper.ParseColor(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' could not be parsed as a valid color component", ex);
					}
					break;
				case "addTitle":
					try {
						WorkstationManager.getWorkstationManager().setPrintingAddTitle(Boolean.parseBoolean(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute '" + attrib.getName() + "' must be 'true' or 'false'", ex);
					}
					break;
				default:
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. The renderingOption attribute '" + attrib.getName() + "' is not recognized", null);
				}
			}
		}
		// The title font is rebuilt only when at least one font attribute was given. Missing parts
		// come from the current title font, or from the look-and-feel TabbedPane font when none is
		// set. For example, fontSize 14 alone over a current Dialog bold 12 font yields Dialog
		// bold 14.
		if (fontName != null || fontSize != Integer.MIN_VALUE || fontStyle != Integer.MIN_VALUE) {
			Font font = WorkstationManager.getWorkstationManager().getPrintingTitleFont();
			if (font == null)
				font = UIManager.getDefaults().getFont("TabbedPane.font");
			fontName = (fontName == null) ? font.getName() : fontName;
			fontSize = (fontSize == Integer.MIN_VALUE) ? font.getSize() : fontSize;
			fontStyle = (fontStyle == Integer.MIN_VALUE) ? font.getStyle() : fontStyle;
			try {
				WorkstationManager.getWorkstationManager().setPrintingTitleFont(new Font(fontName, fontStyle, fontSize));
			} catch (Exception ex) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the rendering attribute(s) that define the font to use are invalid '", ex);
			}

		}
		// null signals success to both the print and the save-image callers.
		return null;
	}

	/**
	 * Executes the save as image command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processSaveImageCommand(Document docRequest, Document docResponse) {
		// Same session lookup and active check as printing; an unknown or inactive session stops
		// the request before any option is applied.
		String sessionName = docRequest.getRootElement().getChildText("session");
		IWorkSession ws = null;
		try {
			ws = SessionAndMapPanelHelpers.findWorkSession(sessionName);
			if (ws == null) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error session could not be found", null);
			}
			if (!ws.isActive()) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error session was found but is currently not opened/active", null);
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error session could not be found", exception);
		}

		/* Process any rendering options defined */
		List<Element> elist = docRequest.getRootElement().getChildren("renderingOptions");
		// Rendering options are shared with printing and change the same workstation preferences.
		Document errorDoc = processImageRenderingElements(docRequest, elist);
		if (errorDoc != null) {
			return errorDoc;
		}

		// imagingOptions attributes are read in document order. Each one is written to the
		// workstation preferences immediately, and an unknown name rejects the request.
		elist = docRequest.getRootElement().getChildren("imagingOptions");
		for (Element e : elist) {
			List<Attribute> attribs = e.getAttributes();
			for (Attribute attrib : attribs) {
				switch (attrib.getName()) {
				case "optimizeImageSize":
					try {
						WorkstationManager.getWorkstationManager().setImageSizeOptimized(Boolean.parseBoolean(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the imageOption attribute '" + attrib.getName() + "' must be 'true' or 'false'", ex);
					}
					break;
				case "imageSize":
					try {
						// imageSize has the form width,height. Each part is parsed as a double and
						// truncated, so 640.9,480 becomes 640 by 480. A missing second part throws
						// and is reported with the expected format.
						String[] vals = attrib.getValue().split("\\,");
						WorkstationManager.getWorkstationManager().setImageSaveWidth((int) Double.parseDouble(vals[0].trim()));
						WorkstationManager.getWorkstationManager().setImageSaveHeight((int) Double.parseDouble(vals[1].trim()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the imageOption attribute '" + attrib.getName() + "' must be in the form 'x,y'. e.g. '640,480'", ex);
					}
					break;
				case "imageSaveDirectory":
					try {
						String imageDir = attrib.getValue();
						// mkdirs creates any missing parent directories. The path is accepted only
						// when it is a directory afterwards, whether it was created now or already
						// existed.
						File fDir = new File(imageDir);
						fDir.mkdirs();
						if (fDir.isDirectory()) {
							WorkstationManager.getWorkstationManager().setImageSaveDirectory(imageDir);
						} else {
							throw new Exception("Direcotory " + imageDir + " cannot be created and does not exist.");
						}
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the imageOption attribute '" + attrib.getName() + "' is invalid", ex);
					}
					break;
				case "autoGenerateFilename":
					try {
						WorkstationManager.getWorkstationManager().setImageFilenameGeneratedFromTinName(Boolean.parseBoolean(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the imageOption attribute '" + attrib.getName() + "' must be 'true' or 'false'", ex);
					}
					break;
				case "generateUniqueFilename":
					try {
						WorkstationManager.getWorkstationManager().setGenerateUniqueImageFilename(Boolean.parseBoolean(attrib.getValue()));
					} catch (Exception ex) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the imageOption attribute '" + attrib.getName() + "' must be 'true' or 'false'", ex);
					}
					break;
				case "defaultImageSaveFilename":
					// The default filename is stored as given, without any check.
					WorkstationManager.getWorkstationManager().setDefaultImageFilename(attrib.getValue());
					break;
				case "imageSaveType":
					String imgTypeUser = attrib.getValue();
					// The accepted types are the file suffixes ImageIO can currently write. The
					// stored value is the first suffix from ImageIO's list that matches, ignoring
					// case, in ImageIO's own spelling.
					String[] imgTypes = ImageIO.getWriterFileSuffixes();
					boolean found = false;
					for (String imgType : imgTypes) {
						if (imgType.equalsIgnoreCase(imgTypeUser)) {
							WorkstationManager.getWorkstationManager().setImageSaveType(imgType);
							found = true;
							break;
						}
					}
					if (!found) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error the imageOption attribute '" + attrib.getName() + "' must be one of " + Arrays.toString(imgTypes), null);
					}
					break;
				default:
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. The imageOption attribute '" + attrib.getName() + "' is not recognized", null);
				}
			}
		}

		// ##VALIDATE##
		final ViewRainSessionTopComponent tc = (ViewRainSessionTopComponent) ws.getWeakProperties().get("ViewRainSessionTopComponent");
		// When the session has no top component no image is written, and the request still
		// succeeds.
		if (tc != null) {
			synchronized (MpvtServer.this) {
				try {
					_threadException = null;
					// Image creation runs on the event thread while this thread waits; an
					// exception comes back through _threadException and is reported as a failed
					// image creation.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							try {
								((CreateImageAction) CreateImageAction.getAction()).createImage(tc);
							} catch (Exception exception) {
								_threadException = exception;
							}
						}
					});
					/* the runnable records its exception instead of throwing it */
					if (_threadException != null) {
						throw (Exception) _threadException;
					}
				} catch (Exception exception) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. Image creation failed", exception);
				}
			}
		}
		// ##VALIDATE##
		return docResponse;
	}

	/**
	 * Shuts down the application. Note, unlike most calls, this is asynchronous
	 * because the instant and entire shutdown cannot be waited for.
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (same) response document that includes the results of this
	 *         function.
	 */
	private Document processShutdownCommand(Document docRequest, Document docResponse) {
		/*
		 * Need to return asynchronously so create a thread to do the real
		 * shutdown
		 */
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The one-second pause gives the response time to reach the client before the
					// application starts exiting; an interrupt only shortens the wait.
					Thread.sleep(1000);
				} catch (InterruptedException interruptedException) {
				}
				// Asks the NetBeans lifecycle manager to exit the whole application.
				LifecycleManager.getDefault().exit();
			}
		});
		// The thread is named so it can be recognized in thread dumps; the response is returned
		// without waiting for it.
		t.setName("Asynch shutdown thread started from MpvtServer responding to external command");
		t.start();

		// ##VALIDATE##
		return docResponse;
	}

	/**
	 * Starts (or optionally creates and starts) an application session
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processOpenSessionCommand(Document docRequest, Document docResponse) {
		boolean foundSession = false;

		// The session element's text names the session; its createIfNecessary attribute is
		// optional.
		String sessionName = (String) docRequest.getRootElement().getChildText("session");

		boolean createIfNecessary = false;
		try {
			// A missing session element or attribute throws NullPointerException and an
			// unparseable value throws DataConversionException; both leave createIfNecessary
			// false.
			createIfNecessary = docRequest.getRootElement().getChild("session").getAttribute("createIfNecessary").getBooleanValue();
		} catch (DataConversionException | NullPointerException dataConversionException) {
		}

		/*
		 * First, see if the session exists
		 */
		try {
			/*
			 * Returns true if the session was initialized (turned on) or was on
			 * in the first place.
			 */
			foundSession = SessionAndMapPanelHelpers.activateSession(sessionName);
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error occurred trying to find session", exception);
		}

		// Creation is attempted only when activation found no session and the client asked for one
		// to be created.
		if (!foundSession) {
			if (!createIfNecessary) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Session does not exist and 'createIfNecessary' attribute is 'false'", null);
			}

			/*
			 * Create a new session
			 */
			try {
				final List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
				// The top component is created through InvokeHelper.InvokeLaterButBlock. _bRet
				// carries the outcome back and is read right after the call returns, while errors
				// collects the reasons for a failure, which become the error description.
				InvokeHelper.InvokeLaterButBlock(new Runnable() {
					@Override
					public void run() {
						try {
							_bRet = SessionAndMapPanelHelpers.createViewRainSessionTopComponent(sessionName, errors);
						} catch (Exception exception) {
							_bRet = false;
						}
					}
				}, "MpvtServer::processOpenSessionCommand for " + sessionName);
				// A false outcome, including one caused by an exception inside the Runnable, is
				// reported with the collected error text.
				if (!_bRet) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), ErrorMessage.errorsToString(errors), null);
				}
			} catch (Exception exception) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), null, exception);
			}
		}

		// createdNew is true only when the session had to be created. The session element is
		// inserted first, ahead of errorCode.
		Element eSession = new Element("session");
		eSession.addContent(sessionName);
		eSession.setAttribute("createdNew", Boolean.toString(!foundSession));
		docResponse.getRootElement().addContent(0, eSession);
		return docResponse;
	}

	/**
	 * Turns on the session - basically making the session the active session
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processActivateSessionCommand(Document docRequest, Document docResponse) {
		String sessionName = docRequest.getRootElement().getChildText("session");

		try {
			// Activation both finds the session and turns it on, so a false result means no
			// session of that name exists.
			if (!SessionAndMapPanelHelpers.activateSession(sessionName)) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Session does not exist", null);
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Could not activate session", exception);
		}

		Element eSession = new Element("session");
		eSession.addContent(sessionName);
		docResponse.getRootElement().addContent(0, eSession);
		return docResponse;
	}

	/**
	 * Closes (and optionally hides) the named application session
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processCloseSessionCommand(Document docRequest, Document docResponse) {
		String sessionName = (String) docRequest.getRootElement().getChildText("session");

		boolean hideSession = false;
		try {
			// hide is optional, and is false when the session element, the attribute or a valid
			// boolean value is missing.
			hideSession = docRequest.getRootElement().getChild("session").getAttribute("hide").getBooleanValue();
		} catch (DataConversionException | NullPointerException dataConversionException) {
			hideSession = false;
		}

		boolean foundSession = false;

		List<IWorkSession> workSessions = WorkstationManager.getWorkstationManager().getWorkSessions();
		// Names are compared exactly, and only the first session with the name is closed because
		// the loop breaks after it.
		for (final IWorkSession ws : workSessions) {
			if (ws.getName().equals(sessionName)) {
				foundSession = true;
				final boolean hideSessionFinal = hideSession;
				try {
					// ##VALIDATE##
					InvokeHelper.InvokeLaterButBlock(new Runnable() {
						@Override
						public void run() {
							// Runs in the order deactivate, optionally hide, save, then close the
							// window, so the saved settings already record the inactive and hidden
							// state. Exceptions inside are discarded.
							try {
								ws.setActive(false);
								if ((!ws.isHidden()) && hideSessionFinal) {
									ws.setHidden(true);
								}
								ws.saveSettings();

								ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) ws.getWeakProperties().get("ViewRainSessionTopComponent");
								if (tcMapWindow != null) {
									tcMapWindow.close();
								}
							} catch (Exception exception) {
							}
						}
					}, "MpvtServer::processCloseSessionCommand for " + sessionName);
				} catch (Exception exception) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), null, exception);
				}
				break;
			}
		}
		if (!foundSession) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Session does not exist", null);
		}

		Element eSession = new Element("session");
		eSession.addContent(sessionName);
		docResponse.getRootElement().addContent(0, eSession);
		return docResponse;
	}

	/**
	 * Opens the mapPanel within the named application session
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processOpenMapPanelCommand(Document docRequest, Document docResponse) {
		// mapPanel is read both as text, giving the panel name, and as an element, for its
		// attributes.
		String sessionName = (String) docRequest.getRootElement().getChildText("session");
		String mapPanelName = (String) docRequest.getRootElement().getChildText("mapPanel");
		Element mapPanelElement = docRequest.getRootElement().getChild("mapPanel");

		boolean createIfNecessary = false;
		try {
			// createIfNecessary is false when the mapPanel element, the attribute or a valid
			// boolean value is missing.
			createIfNecessary = mapPanelElement.getAttribute("createIfNecessary").getBooleanValue();
		} catch (DataConversionException | NullPointerException dataConversionException) {
		}

		boolean foundSession = false;

		boolean foundMapPanel = false;
		/*
		 * First, see if the session exists
		 */
		try {
			// top and maximize default to false. A missing mapPanel element makes this line throw,
			// and the request is reported as an error finding the map panel.
			boolean moveToFront = Boolean.valueOf(mapPanelElement.getAttributeValue("top", Boolean.FALSE.toString()));
			boolean maximize = Boolean.valueOf(mapPanelElement.getAttributeValue("maximize", Boolean.FALSE.toString()));
			/*
			 * Returns true if the session was initialized (turned on) or was on
			 * in the first place.
			 */
			foundSession = SessionAndMapPanelHelpers.activateSession(sessionName);

			/*
			 * Now, see if the mapPanel exists
			 */

			foundMapPanel = SessionAndMapPanelHelpers.activateMapPanel(sessionName, mapPanelName, moveToFront, maximize);
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error occurred trying to find map panel", exception);
		}

		// When the panel was not found it is created only if createIfNecessary is true, and a
		// session that was not found is created first.
		if (!foundMapPanel) {
			if (!createIfNecessary) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Map Panel does not exist and 'createIfNecessary' attribute is 'false'", null);
			}

			if (!foundSession) {
				/*
				 * Must create a session first.
				 */
				try {
					List<ErrorMessage> errors = new ArrayList<>();
					// The session is created directly on the request thread; the reasons collected
					// in errors become the error description when creation fails.
					if (!SessionAndMapPanelHelpers.createViewRainSessionTopComponent(sessionName, errors)) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), ErrorMessage.errorsToString(errors), null);
					}
				} catch (Exception exception) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), null, exception);
				}
			}

			/*
			 * Create a graphic mapPanel (via its underlying work session) and
			 * if that's successful, then set foundMapPanel
			 */
			List<IWorkSession> workSessions = WorkstationManager.getWorkstationManager().getWorkSessions();
			// The panel is created in the first work session whose name matches, through
			// InvokeHelper.InvokeLaterButBlock; _bRet is read right after the call returns.
			for (final IWorkSession ws : workSessions) {
				if (sessionName.equals(ws.getName())) {
					try {
						List<ErrorMessage> errors = new ArrayList<>();
						final IWorkSession workSession = ws;
						InvokeHelper.InvokeLaterButBlock(new Runnable() {
							@Override
							public void run() {
								try {
									_bRet = SessionAndMapPanelHelpers.createMapPanel(workSession, mapPanelName, errors);
								} catch (Exception exception) {
									_bRet = false;
								}
							}
						}, "MpvtServer::processOpenMapPanelCommand for " + mapPanelName);
						// A false outcome, including one caused by an exception inside the
						// Runnable, is reported with the collected error text.
						if (!_bRet) {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), ErrorMessage.errorsToString(errors), null);
						}
					} catch (Exception exception) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), null, exception);
					}
					break;
				}
			}
		}

		// Both createdNew flags reflect what was found before any creation; a session that already
		// existed reports false even when a new panel was made in it.
		Element eSession = new Element("session");
		eSession.addContent(sessionName);
		eSession.setAttribute("createdNew", Boolean.toString(!foundSession));
		docResponse.getRootElement().addContent(0, eSession);

		Element eMapPanel = new Element("mapPanel");
		eMapPanel.addContent(mapPanelName);
		eMapPanel.setAttribute("createdNew", Boolean.toString(!foundMapPanel));
		docResponse.getRootElement().addContent(1, eMapPanel);

		return docResponse;
	}

	/**
	 * Turns on the mapPanel - basically making the mapPanel the active mapPanel
	 * within the slected application session
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processActivateMapPanelCommand(Document docRequest, Document docResponse) {
		String sessionName = (String) docRequest.getRootElement().getChildText("session");
		String mapPanelName = (String) docRequest.getRootElement().getChildText("mapPanel");
		Element mapPanelElement = docRequest.getRootElement().getChild("mapPanel");

		try {
			// top and maximize only affect how the existing panel is shown, and both default to
			// false.
			boolean moveToFront = Boolean.valueOf(mapPanelElement.getAttributeValue("top", Boolean.FALSE.toString()));
			boolean maximize = Boolean.valueOf(mapPanelElement.getAttributeValue("maximize", Boolean.FALSE.toString()));

			// The session is activated first, and the panel is then looked up only inside that
			// session.
			if (!SessionAndMapPanelHelpers.activateSession(sessionName)) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Session does not exist", null);
			}
			/*
			 * Activate the map panel
			 */
			if (!SessionAndMapPanelHelpers.activateMapPanel(sessionName, mapPanelName, moveToFront, maximize)) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Map panel does not exist", null);
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Could not activate map panel", exception);
		}

		Element eSession = new Element("session");
		eSession.addContent(sessionName);
		docResponse.getRootElement().addContent(0, eSession);

		Element eMapPanel = new Element("mapPanel");
		eMapPanel.addContent(mapPanelName);
		docResponse.getRootElement().addContent(1, eMapPanel);
		return docResponse;
	}

	/**
	 * Closes (and optionally hides) the named mapPanel within the name
	 * application session
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processCloseMapPanelCommand(Document docRequest, Document docResponse) {
		String sessionName = (String) docRequest.getRootElement().getChildText("session");
		String mapPanelName = (String) docRequest.getRootElement().getChildText("mapPanel");
		boolean hideMapPanel = false;
		try {
			// hide is false when the mapPanel element, the attribute or a valid boolean value is
			// missing.
			hideMapPanel = docRequest.getRootElement().getChild("mapPanel").getAttribute("hide").getBooleanValue();
		} catch (DataConversionException | NullPointerException dataConversionException) {
			hideMapPanel = false;
		}

		boolean foundMapPanel = false;

		List<IWorkSession> workSessions = WorkstationManager.getWorkstationManager().getWorkSessions();
		// The labeled break ends both loops after the first matching panel in the first session
		// whose name matches.
		outerloop: for (final IWorkSession ws : workSessions) {
			if (ws.getName().equals(sessionName)) {
				List<IMapPanelSettings> mapPanels = ws.getMapPanels();
				for (final IMapPanelSettings mp : mapPanels) {
					if (mp.getName().equals(mapPanelName)) {
						foundMapPanel = true;

						final boolean hideMapPanelFinal = hideMapPanel;

						try {
							// ##VALIDATE##
							InvokeHelper.InvokeLaterButBlock(new Runnable() {
								@Override
								public void run() {
									// Follows the same order as closing a session: deactivate,
									// optionally hide, save, then close the panel's window through
									// the session's top component. Exceptions inside are
									// discarded.
									try {
										mp.setActive(false);
										if ((!mp.isHidden()) && hideMapPanelFinal) {
											mp.setHidden(true);
										}
										mp.saveSettings();
										ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) ws.getWeakProperties().get("ViewRainSessionTopComponent");
										if (tcMapWindow != null) {
											tcMapWindow.closeMapWindow(mp);
										}
									}

									catch (Exception exception) {
									}
								}
							}, "MpvtServer::processCloseMapPanelCommand for " + mapPanelName);
						} catch (Exception exception) {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), null, exception);
						}
						break outerloop;
					}
				}
			}
		}

		if (!foundMapPanel) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Map panel does not exist", null);
		}

		Element eSession = new Element("session");
		eSession.addContent(sessionName);
		docResponse.getRootElement().addContent(0, eSession);

		Element eMapPanel = new Element("mapPanel");
		eMapPanel.addContent(mapPanelName);
		docResponse.getRootElement().addContent(1, eMapPanel);
		return docResponse;
	}

	/**
	 * Adds a constant to all member TINs in the TIN currently defined on the
	 * specified map panel.
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processAddConstantToTinCommand(Document docRequest, Document docResponse) {
		String sessionName = (String) docRequest.getRootElement().getChildText("session");
		String mapPanelName = (String) docRequest.getRootElement().getChildText("mapPanel");

		// A null result means no panel was found for this session and panel name, and it is
		// reported as the panel not being active.
		MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(sessionName, mapPanelName);
		if (mapPanel == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel is not active.", null);
		}

		// The value element must carry a units attribute. Without the element or the attribute
		// this line throws, and executeCommand reports the request as unprocessable.
		String units = (String) docRequest.getRootElement().getChild("value").getAttribute("units").getValue();

		double val = 0.0;
		try {
			// The value text is trimmed before it is parsed as a double.
			val = Double.valueOf(docRequest.getRootElement().getChildText("value").trim());
		} catch (NumberFormatException numberFormatException) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot parse value.", null);
		}

		if (mapPanel.getTinEditor().getTinGrid() == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel has no grid defined yet.", null);
		}

		double convVal = 0.0;
		try {
			// The constant is converted from the request's units into the grid's Z units before it
			// is added, so a value given in other units than the grid's is applied in grid units.
			convVal = Units.convertUnits(val, units, mapPanel.getTinEditor().getTinGrid().getTINMetaData().getZUnits());
		} catch (UnitsConversionException unitsConversionException) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error converting units.", null);
		}

		// A NaN result is treated like a failed conversion.
		if (Double.isNaN(convVal)) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error converting units.", null);
		}

		// The converted constant is applied through the panel's TIN editor to the grid it
		// currently holds.
		mapPanel.getTinEditor().addConstantZValueToTin(convVal);

		// ##VALIDATE##
		return docResponse;
	}

	/**
	 * multiplies all member TINs in the TIN currently defined on the specified
	 * map panel by a constant.
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processMultiplyTinByConstantCommand(Document docRequest, Document docResponse) {
		String sessionName = (String) docRequest.getRootElement().getChildText("session");
		String mapPanelName = (String) docRequest.getRootElement().getChildText("mapPanel");

		MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(sessionName, mapPanelName);
		if (mapPanel == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel is not active.", null);
		}

		double val = 0.0;
		try {
			// The multiplier is used exactly as parsed; no units are read and none are converted.
			val = Double.valueOf(docRequest.getRootElement().getChildText("value").trim());
		} catch (NumberFormatException numberFormatException) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot parse multiplier value.", null);
		}

		if (mapPanel.getTinEditor().getTinGrid() == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel has no grid defined yet.", null);
		}

		// The panel's TIN editor scales the grid's Z values by the parsed multiplier.
		mapPanel.getTinEditor().scaleTinZValues(val);

		// ##VALIDATE##
		return docResponse;
	}

	/**
	 * Executes the shape file add or replace command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processSetMapFilesCommand(Document docRequest, Document docResponse) {
		// ##VALIDATE##
		StringBuilder sb = new StringBuilder();
		// App, session and map panel settings are all accepted, so the settings that change depend
		// on which of session and mapPanel the request names.
		ICommonWorkspaceSettings settings = getSettingsPrefs(docRequest, true, true, true, sb);
		if (settings == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), sb.toString(), null);
		}

		/*
		 * Now process the request
		 */
		List<IGeoData> cloneList = GeoDataPersister.clone(settings.getBordersAndLayers());
		// The edits go to a clone of the current list, so a rejected mapList leaves the settings
		// untouched; the clone is stored only after every mapList succeeds.
		Document errorResponse = modifyMapList(docRequest, cloneList, settings, null);
		if (errorResponse != null) {
			return errorResponse;
		}

		// ##VALIDATE##
		settings.setBordersAndLayers(cloneList);

		return docResponse;
	}

	/**
	 * Executes the polygon file add or replace command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processSetPolygonFilesCommand(Document docRequest, Document docResponse) {
		// ##VALIDATE##
		StringBuilder sb = new StringBuilder();
		// The settings level is chosen exactly as for map files, from the session and mapPanel
		// names.
		ICommonWorkspaceSettings settings = getSettingsPrefs(docRequest, true, true, true, sb);
		if (settings == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), sb.toString(), null);
		}

		/*
		 * Now process the request
		 */
		List<IGeoData> cloneList = GeoDataPersister.clone(settings.getBasinAverageBordersAndLayers());
		// Uses the same clone-then-commit pattern as map files, applied to the basin average list.
		Document errorResponse = modifyMapList(docRequest, cloneList, settings, null);
		if (errorResponse != null) {
			return errorResponse;
		}

		// ##VALIDATE##
		settings.setBasinAverageBordersAndLayers(cloneList);

		return docResponse;
	}

	/**
	 * Gets a listing of the polygon file dss partial path names.
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 */
	private Document processGetPolygonFilePathnames(Document docRequest, Document docResponse) {
		StringBuilder sb = new StringBuilder();
		// The settings are looked up here but checked for null only after the optional parameters
		// are read.
		ICommonWorkspaceSettings settings = getSettingsPrefs(docRequest, true, true, true, sb);
		
		// When given, dss_a and dss_f override the A and F parts of every path built below.
		String dssA = docRequest.getRootElement().getChildText("dss_a");
		String dssF = docRequest.getRootElement().getChildText("dss_f");
		
		long durationMs = 0;
		HyetographDurationType hyetographDurationType = HyetographDurationType.infer;
		try {
			// A missing duration element leaves 0 ms and infer. A valid number with an invalid
			// action keeps the number but stays infer, because the action is parsed second.
			Element durationElement = docRequest.getRootElement().getChild("duration");
			durationMs = Long.parseLong(durationElement.getText());
			hyetographDurationType = HyetographDurationType.valueOf(durationElement.getAttributeValue("action"));
		}
		catch(Exception ex)
		{
			//ignore;
		}
		boolean showInactive = false;
		try
		{
			// parseBoolean of a missing element gives false, so only active polygon files are
			// listed by default.
			showInactive = Boolean.parseBoolean(docRequest.getRootElement().getChildText("showInactive"));
		}
		catch(Exception ex)
		{
			//ignore;
		}

		
		if (settings == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), sb.toString(), null);
		}

		// The polygonFiles element is added before the listing, so it is present even when no file
		// qualifies.
		Element files = new Element("polygonFiles");
		docResponse.getRootElement().addContent(files);
		
		try {
			List<IGeoData> polygonFiles = settings.getBasinAverageBordersAndLayers();
			for (IGeoData polygonFile : polygonFiles)
			{
				// Inactive files are included only when showInactive is true.
				if (polygonFile.isActive() || showInactive)
				{
					Element file = new Element("polygonFile");
					file.setAttribute("name", polygonFile.getMapName());
					files.addContent(file);
					// Shapes are listed in stored order together with their index; the first shape
					// that is not a polygon ends the listing for that file.
					for (int i = 0; i < polygonFile.getShapesRaw().size(); i++) {
						AiShapeObject shape = (AiShapeObject) polygonFile.getShapesRaw().get(i);
						if (polygonFile.getShapeType(shape) != SHAPETYPE.polygon) {
							break;
						}
				
						Map<String, Object> segmentMetaData = polygonFile.getSegmentMetaData(shape);
						// Each polygon's metadata feeds a fresh container, which builds the DSS
						// path parts for that polygon.
						PolygonTinOverlapContainer ptoc = new PolygonTinOverlapContainer();
						ptoc.setPolygonMetaData(segmentMetaData);
						
						if (dssA != null)
						{
							ptoc.setDssPathPart(DSSPATHPART.DSSA, dssA);
						}
						if (dssF != null)
						{
							ptoc.setDssPathPart(DSSPATHPART.DSSF, dssF);
						}

						// true requests that the explicit durationMs be used when the path is
						// built; it is passed only when the duration action was explicit.
						String[] dssPath = ptoc.getDssPath(hyetographDurationType == HyetographDurationType.explicit, durationMs);
						String path = DssDataObject.makePath(dssPath);

						Element polygon = new Element("polygon");
						// The polygon's name is the second path part, index 1 of the parts array.
						polygon.setAttribute("name", dssPath[1] );
						polygon.setAttribute("index", Integer.toString(i));
						polygon.setAttribute("path", path);
						file.addContent(polygon);
					}
				}
			}
		}
		catch (Exception exception) {
			// Any failure while walking the files discards the partial listing and returns an
			// error document.
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), sb.toString(), exception);
		}
		
		return docResponse;
	}

	/**
	 * Perform zoom command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processZoomCommand(Document docRequest, Document docResponse) {
		String sessionName = (String) docRequest.getRootElement().getChildText("session");
		String mapPanelName = (String) docRequest.getRootElement().getChildText("mapPanel");

		// Zooming requires a map panel found for the named session and panel.
		MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(sessionName, mapPanelName);
		if (mapPanel == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel is not active.", null);
		}

		MinMaxBoxLL mmbAggregate = null;

		/* Process any map lists defined */
		if (docRequest.getRootElement().getChild("mapList") != null) {
			// When a mapList is present it takes precedence over explicit lon and lat bounds. Its
			// maps are resolved only to measure extents, into an empty list, with every action
			// forced to add.
			List<IGeoData> mapList = new ArrayList<IGeoData>();
			// The panel's settings supply the temporary files location used when the maps are
			// resolved.
			Document errorResponse = modifyMapList(docRequest, mapList, mapPanel.getMapPanelSettings(), MapModifyType.add);
			if (errorResponse != null) {
				return errorResponse;
			}

			/*
			 * Now process all the maps to obtain the maximum extents
			 */
			MinMaxBoxLL mmb = null;
			for (IGeoData g : mapList) {
				try {
					// A map whose extents cannot be computed is skipped rather than failing the
					// zoom.
					mmb = ((IGeoData) g).getMapExtentsLL(mmb);
				} catch (Exception exception) {
					continue;
				}
				// The first box becomes the aggregate, and mmb is reset so the next call starts a
				// new box instead of reusing it. Later boxes only widen it: for example lon
				// -100..-90 merged with -95..-85 gives -100..-85.
				if (mmbAggregate == null) {
					mmbAggregate = mmb;
					mmb = null;
				} else {
					if (mmbAggregate.min().getLon() > mmb.min().getLon()) {
						mmbAggregate.min().setLon(mmb.min().getLon());
					}
					if (mmbAggregate.min().getLat() > mmb.min().getLat()) {
						mmbAggregate.min().setLat(mmb.min().getLat());
					}
					if (mmbAggregate.max().getLon() < mmb.max().getLon()) {
						mmbAggregate.max().setLon(mmb.max().getLon());
					}
					if (mmbAggregate.max().getLat() < mmb.max().getLat()) {
						mmbAggregate.max().setLat(mmb.max().getLat());
					}
				}
			}
		} else {
			/* Process any bounding box defined */
			try {
				// The corners may come in either order: lon1 -90 with lon2 -100 gives min -100 and
				// max -90. A missing or unparseable value leaves no box, and the zoom is then
				// reported as failed.
				String s = docRequest.getRootElement().getChildText("lon1");
				double lon1 = Double.parseDouble(s);
				s = docRequest.getRootElement().getChildText("lat1");
				double lat1 = Double.parseDouble(s);
				s = docRequest.getRootElement().getChildText("lon2");
				double lon2 = Double.parseDouble(s);
				s = docRequest.getRootElement().getChildText("lat2");
				double lat2 = Double.parseDouble(s);
				mmbAggregate = new MinMaxBoxLL();
				mmbAggregate.min().setLon((lon1 < lon2) ? lon1 : lon2);
				mmbAggregate.min().setLat((lat1 < lat2) ? lat1 : lat2);
				mmbAggregate.max().setLon((lon1 > lon2) ? lon1 : lon2);
				mmbAggregate.max().setLat((lat1 > lat2) ? lat1 : lat2);
			} catch (Exception exception) {
			}
		}
		// No box at all, from maps or coordinates, rejects the zoom.
		if (mmbAggregate == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Could not determine map coordiantes to zoom to.", null);
		}

		// The event receives its own copy of the aggregate box.
		final MinMaxBoxLL mmb2 = new MinMaxBoxLL(mmbAggregate);
		InvokeHelper.InvokeLaterButBlock(new Runnable() {
			@Override
			public void run() {
				// the zoom event is deliberately fired twice
				mapPanel.getMapPanelSettings().fireZoomToMapEvent(mmb2);
				mapPanel.getMapPanelSettings().fireZoomToMapEvent(mmb2);
			}
		}, "zoomToMaps");
		return docResponse;
	}

	/**
	 * process commands related to convert gages to TINs
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processConvertGagesToTinCommand(Document docRequest, Document docResponse) {
		// The file names and F part come directly from child texts; missing ones stay null and are
		// passed on to Gage2Tin as null.
		String controlFileName = docRequest.getRootElement().getChildText("controlFile");
		String dssInputFileName = docRequest.getRootElement().getChildText("dssInputFile");
		String dssOutputFileName = docRequest.getRootElement().getChildText("dssOutputFile");
		String dssF = docRequest.getRootElement().getChildText("dss_f");
		Date startTime = null;
		Date endTime = null;
		boolean extrapolate = true;
		InformationLevel infoLevel = InformationLevel.abbreviated;
		Gage2Tin.GridType gridType = null;

		try {
			// Each time is tried as an XSD dateTime and then as an XSD date; if both fail it stays
			// null.
			Calendar cs = DatatypeConverter.parseDateTime(docRequest.getRootElement().getChildText("startTime"));
			startTime = new Date(cs.getTimeInMillis());
		} catch (Exception exception) {
			try {
				Calendar cs = DatatypeConverter.parseDate(docRequest.getRootElement().getChildText("startTime"));
				startTime = new Date(cs.getTimeInMillis());
			} catch (Exception exception2) {
			}

		}

		try {
			Calendar cs = DatatypeConverter.parseDateTime(docRequest.getRootElement().getChildText("endTime"));
			endTime = new Date(cs.getTimeInMillis());
		} catch (Exception exception) {
			try {
				Calendar cs = DatatypeConverter.parseDate(docRequest.getRootElement().getChildText("endTime"));
				endTime = new Date(cs.getTimeInMillis());
			} catch (Exception exception2) {
			}
		}

		try {
			// extrapolate defaults to true and changes only when the element is present.
			String extrapolateText = docRequest.getRootElement().getChildText("extrapolate");
			if (extrapolateText != null) {
				extrapolate = Boolean.parseBoolean(extrapolateText);
			}
		} catch (Exception exception) {
		}

		try {
			// detailLevel is lower-cased before lookup, so Detailed also selects detailed output;
			// a missing or unknown value keeps abbreviated.
			infoLevel = InformationLevel.valueOf(docRequest.getRootElement().getChildText("detailLevel").toLowerCase());
		} catch (Exception exception) {
		}

		try {
			String gridTypeOverride = docRequest.getRootElement().getChildText("gridType");
			if (gridTypeOverride != null) {
				// An invalid gridType rejects the request, unlike the other optional settings
				// here, which fall back to defaults. The value is trimmed and lower-cased before
				// lookup.
				gridType = Gage2Tin.GridType.valueOf(gridTypeOverride.trim().toLowerCase());
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. gridType is invalid", exception);
		}

		boolean optimizeTimeWindow = false;
		try {
			// Any valid window type other than useAllImages turns time-window optimisation on; a
			// missing or unknown value leaves it off.
			HyetographOutputTimeWindowType twt = HyetographOutputTimeWindowType.valueOf(docRequest.getRootElement().getChildText("timeWindowType"));
			optimizeTimeWindow = (twt == HyetographOutputTimeWindowType.useAllImages) ? false : true;
		} catch (Exception exception) {
		}

		Logger logger = Logger.getLogger(this.getClass().getName());
		ProgressHandle progressHandle = null;
		try {
			// An indeterminate progress indicator is shown during the computation and finished in
			// the finally block, even when the computation fails.
			progressHandle = ProgressHandleFactory.createHandle("Gage->TIN/Grid computation");
			progressHandle.switchToIndeterminate();
			progressHandle.start();

			Gage2Tin g2t = new Gage2Tin();
			// prep configures the whole run and run performs it on this request thread, so the
			// response waits for the computation to finish.
			g2t.prep(controlFileName, new DateRange(startTime, endTime), optimizeTimeWindow, dssInputFileName, dssOutputFileName, dssF, extrapolate, gridType, false, logger);
			g2t.run();
			// Errors recorded by the computation become the description of the error response.
			if (g2t.isErrorsEncountered()) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), ErrorMessage.errorsToString(g2t.getErrors()), null);
			}

			// return a list of what happened
			if (infoLevel == IMpvtConstants.InformationLevel.detailed) {
				// Detailed output lists TINs that already existed with created false, then newly
				// created ones with created true. Each is typed dss when it is a DssDataObject and
				// file otherwise.
				Element tins = new Element("tins");
				docResponse.getRootElement().addContent(tins);

				List<? extends Object> outputTinObjects = g2t.getExistingTinObjects();
				for (Object tin : outputTinObjects) {
					Element etin = new Element("tin");
					etin.setAttribute("type", (tin instanceof DssDataObject) ? "dss" : "file");
					etin.setAttribute("created", Boolean.FALSE.toString());
					etin.setText(tin.toString());
					tins.addContent(etin);
				}

				outputTinObjects = g2t.getCreatedTinObjects();
				for (Object tin : outputTinObjects) {
					Element etin = new Element("tin");
					etin.setAttribute("type", (tin instanceof DssDataObject) ? "dss" : "file");
					etin.setAttribute("created", Boolean.TRUE.toString());
					etin.setText(tin.toString());
					tins.addContent(etin);
				}
			}

		} finally {
			if (progressHandle != null) {
				progressHandle.finish();
			}
		}
		return docResponse;
	}

	/**
	 * Executes the tin file add or replace command
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processSetTinFilesCommand(Document docRequest, Document docResponse) {
		// ##VALIDATE##
		StringBuilder sb = new StringBuilder();
		// The settings level is chosen from the session and mapPanel names, as for map files.
		ICommonWorkspaceSettings settings = getSettingsPrefs(docRequest, true, true, true, sb);
		if (settings == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), sb.toString(), null);
		}

		/*
		 * Now process the request
		 */
		final TinFileSelectionSettingsCache tfsc;
		// In both branches the edits go to a copy, tfsc, and the cache in use is left unchanged
		// while the request is validated.
		if (settings.isTinFileSelectionSettingsCacheInherited()) {
			/*
			 * The inherited settings object is copied and the copy is attached
			 * to the local settings object.
			 */
			TinFileSelectionSettingsCache tfscOrig = new TinFileSelectionSettingsCache(settings.getTinFileSelectionSettingsCache().getParent(), settings.getTinFileSelectionSettingsCache());
			tfsc = new TinFileSelectionSettingsCache(settings, tfscOrig);
		} else {
			TinFileSelectionSettingsCache tfscOrig;
			tfscOrig = settings.getTinFileSelectionSettingsCache();
			// For local settings the copy keeps the original's parent.
			tfsc = new TinFileSelectionSettingsCache(tfscOrig.getParent(), tfscOrig);
		}

		MapModifyType tinAction;
		AggregationType aggregationType;
		Element tinList = docRequest.getRootElement().getChild("tinList");
		try {
			// action defaults to replace and aggregateType to temporal when the attributes are
			// absent. A missing tinList element makes this line throw, and the request is reported
			// as having a bad action.
			tinAction = MapModifyType.valueOf(tinList.getAttributeValue("action", MapModifyType.replace.toString()));
		} catch (Exception e) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'action' attribute associated with a tinList element must be either " + Arrays.toString(MapModifyType.values()), null);
		}
		try {
			aggregationType = AggregationType.valueOf(tinList.getAttributeValue("aggregateType", AggregationType.temporal.toString()));
		} catch (Exception e) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'aggregateType' attribute associated with a tinList element must be either " + Arrays.toString(AggregationType.values()), null);
		}

		// The presence of a filter child decides between an explicit list of tins and a dynamic
		// selection.
		Element filter = tinList.getChild("filter");
		if (filter == null) {
			// Without a filter the tins are listed explicitly, and only replace and add are
			// supported for that form.
			List<Object> tinObjectList = new ArrayList<Object>();
			if (tinAction == MapModifyType.replace || tinAction == MapModifyType.add) {
				// Each tin is either a file, given by its text, or a DSS record, given by file and
				// path children. A file must exist, and a DSS path must pass isValidImagePath.
				List tinObjects = tinList.getChildren("tin");
				for (int i = 0; i < tinObjects.size(); i++) {
					if (tinObjects.get(i) instanceof Element) {
						Element tin = (Element) tinObjects.get(i);
						TinMediaType tinMediaType;
						try {
							tinMediaType = TinMediaType.valueOf(tin.getAttributeValue("type"));
						} catch (Exception e) {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a tin element must be either " + Arrays.toString(TinMediaType.values()), null);
						}
						if (tinMediaType == IMpvtConstants.TinMediaType.file) {
							File f = new File(tin.getText());
							if (!f.exists()) {
								return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "File does not exist " + f.getName(), null);
							}
							tinObjectList.add(f);
						} else if (tinMediaType == IMpvtConstants.TinMediaType.dss) {
							File f = new File(tin.getChildText("file"));
							if (!f.exists()) {
								return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Dss file does not exist " + f.getName(), null);
							}
							String path = tin.getChildText("path");
							if (!DssDataObject.isValidImagePath(path)) {
								return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Dss path is invalid " + path, null);
							}
							try {
								// The DSS file is recorded under its canonical path.
								tinObjectList.add(new DssDataObject(f.getCanonicalPath(), path));
							} catch (IOException iOException) {
								return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "File is not valid " + f.getName(), null);
							}
						} else {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a tin element is valid but not accounted for by this application " + tinMediaType.toString(), null);
						}
					}
				}
				// An empty list is rejected, even for add.
				if (tinObjectList.isEmpty()) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "No valid tins defined.", null);
				}
				try {
					// The helper applies the list to the copied cache as a replacement or an
					// addition; a false result or an exception rejects the request.
					if (!TinGridSettingsAdjustmentHelper.modifySettingsForTinList(tinObjectList, (tinAction == MapModifyType.replace) ? ActionType.replace : ActionType.add, tfsc)) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Could not modfy TinGridSettings.", null);
					}
				} catch (Exception exception) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Could not modify TinGridSettings.", exception);
				}
			}

			else {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'action' attribute associated with a tinList element only supports " + MapModifyType.replace.toString() + " or " + MapModifyType.add.toString(), null);
			}
		} else {
			/*
			 * A filter selects either file or DSS images.
			 */
			if (tinAction != MapModifyType.replace) {
				// A filter always defines the whole selection, so only replace is accepted with
				// one.
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'action' attribute associated with a tinList element must be " + MapModifyType.replace.toString() + " when a filter is specified.", null);
			}
			TinMediaType filterType;
			try {
				filterType = TinMediaType.valueOf(filter.getAttributeValue("type"));
			} catch (Exception e) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a filter element must be either " + Arrays.toString(TinMediaType.values()), null);
			}

			// Filter mode stops using all objects and sets the aggregation from aggregateType; at
			// most one of the two aggregation flags is true.
			tfsc.setUseAllObjects(false);
			tfsc.setAggregateTemporally(aggregationType == AggregationType.temporal);
			tfsc.setAggregateSpatially(aggregationType == AggregationType.spatial);
			TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE repositorySelectionType;
			if (filterType == TinMediaType.file) {
				repositorySelectionType = TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE;
				String filemask = filter.getChildText("filemask");
				if (filemask == null) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "A filter must have a filemask element defined.", null);
				}
				File f = new File(filemask);
				if (f.isDirectory()) {
					try {
						tfsc.setSearchLocationForSpecifiedType(repositorySelectionType, f.getCanonicalPath());
					} catch (IOException iOException) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot convert filemask element to a valid directory &/or filename.", null);
					}
					tfsc.setSelectionMaskForSpecifiedType(repositorySelectionType, "*");
				} else {
					tfsc.setSearchLocationForSpecifiedType(repositorySelectionType, f.getParent());
					tfsc.setSelectionMaskForSpecifiedType(repositorySelectionType, f.getName());
				}

			} else if (filterType == TinMediaType.dss) {
				repositorySelectionType = TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.DSS;
				String filename = filter.getChildText("filename");
				if (filename == null) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "A DSS filter must have a filename element defined.", null);
				}
				// The DSS file must already exist as a regular file; its canonical path becomes
				// the search location.
				File f = new File(filename);
				if (f.isFile() && f.exists()) {
					try {
						tfsc.setSearchLocationForSpecifiedType(repositorySelectionType, f.getCanonicalPath());
					} catch (IOException iOException) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot convert filename element to a valid dss file (file must exist).", null);
					}
				} else {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot convert filename element to a valid dss file (file must exist).", null);
				}
				// The * mask set first is replaced below by the required pathmask.
				tfsc.setSelectionMaskForSpecifiedType(repositorySelectionType, "*");
				String pathmask = filter.getChildText("pathmask");
				if (pathmask == null) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "A DSS filter must have a pathmask element defined.", null);
				}
				tfsc.setSelectionMaskForSpecifiedType(repositorySelectionType, pathmask);
			} else {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a filter '" + filterType.toString() + "' is not handled.", null);
			}

			// The chosen repository becomes the active one and its file selection type is set to
			// DYNAMIC.
			tfsc.setObjectTypeCurrentlyActive(repositorySelectionType);
			tfsc.setFileSelectionTypeForSpecifiedType(repositorySelectionType, TinFileSelectionSettingsCache.TINFILESELECTIONTYPE.DYNAMIC);

			Element t1e = filter.getChild("startTime");
			Element t2e = filter.getChild("endTime");
			Element de = filter.getChild("imageDuration");
			// Time filtering is enabled when either bound is given; a bound that is absent is left
			// as it was in the copied cache.
			tfsc.setEnableTimeFilteringForSpecifiedType(repositorySelectionType, t1e != null || t2e != null);

			if (t1e != null) {
				TimeSpecificationType tst;
				try {
					tst = TimeSpecificationType.valueOf(t1e.getAttributeValue("type"));
				} catch (Exception e) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a startTime or endTime element must be either " + Arrays.toString(TimeSpecificationType.values()), null);
				}
				// relative bounds are millisecond offsets parsed as long; absolute bounds are XSD
				// dateTime or date text.
				if (tst == TimeSpecificationType.relative) {
					long timeOffsetMs = 0;
					try {
						// The offset is stored as parsed, with no sign or range check.
						timeOffsetMs = Long.parseLong(t1e.getText());
					} catch (NumberFormatException numberFormatException) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot parse the relative startTime or endTime element as a long int.", null);

					}

					tfsc.setIsBegDateRelativeForSpecifiedType(repositorySelectionType, true);
					tfsc.setRelativeBegDateForSpecifiedType(repositorySelectionType, timeOffsetMs);
				} else {
					Date date = null;
					Calendar cs = null;
					try {
						cs = DatatypeConverter.parseDateTime(t1e.getText());
						date = new Date(cs.getTimeInMillis());
					} catch (Exception exception) {
						try {
							cs = DatatypeConverter.parseDate(t1e.getText());
							date = new Date(cs.getTimeInMillis());
						} catch (Exception exception2) {
						}
					}
					if (date == null) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot parse the startTime or endTime. use standard XSD type date or datetime format", null);
					}

					tfsc.setIsBegDateRelativeForSpecifiedType(repositorySelectionType, false);
					tfsc.setAbsoluteBegDateForSpecifiedType(repositorySelectionType, date);
				}
			}
			if (t2e != null) {
				TimeSpecificationType tst;
				try {
					tst = TimeSpecificationType.valueOf(t2e.getAttributeValue("type"));
				} catch (Exception e) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a startTime or endTime element must be either " + Arrays.toString(TimeSpecificationType.values()), null);
				}
				// The end bound follows the same rules as the start bound, stored through the
				// end-date setters.
				if (tst == TimeSpecificationType.relative) {
					long timeOffsetMs = 0;
					try {
						timeOffsetMs = Long.parseLong(t2e.getText());
					} catch (NumberFormatException numberFormatException) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot parse the relative startTime or endTime element as a long int.", null);
					}
					tfsc.setIsEndDateRelativeForSpecifiedType(repositorySelectionType, true);
					tfsc.setRelativeEndDateForSpecifiedType(repositorySelectionType, timeOffsetMs);
				} else {
					Date date = null;
					Calendar cs = null;
					try {
						cs = DatatypeConverter.parseDateTime(t2e.getText());
						date = new Date(cs.getTimeInMillis());
					} catch (Exception exception) {
						try {
							cs = DatatypeConverter.parseDate(t2e.getText());
							date = new Date(cs.getTimeInMillis());
						} catch (Exception exception2) {
						}
					}
					if (date == null) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot parse the startTime or endTime. use standard XSD type date or datetime format", null);
					}
					tfsc.setIsEndDateRelativeForSpecifiedType(repositorySelectionType, false);
					tfsc.setAbsoluteEndDateForSpecifiedType(repositorySelectionType, date);
				}
			}
			// imageDuration's option attribute selects explicit, longer or shorter.
			if (de != null) {
				DurationType dt;
				try {
					dt = DurationType.valueOf(de.getAttributeValue("option"));
				} catch (Exception e) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a startTime or endTime element must be either " + Arrays.toString(TimeSpecificationType.values()), null);
				}
				if (dt == DurationType.explicit) {
					DURATIONCHOICES dc = DURATIONCHOICES.Seconds;
					int durationAmount = 0;
					try {
						durationAmount = Integer.parseInt(de.getText());
					} catch (NumberFormatException numberFormatException) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot parse the duration amount in the imageDuration element as an integer.", null);
					}

					// The amount is in milliseconds. Minutes, Hours and Days are checked in that
					// order, and each one that divides the amount evenly replaces the current
					// choice, which starts as Seconds. An amount that is three times Hours'
					// milliseconds but not a whole number of Days ends as Hours.
					if (durationAmount % DURATIONCHOICES.Minutes.getMilliseconds() == 0) {
						dc = DURATIONCHOICES.Minutes;
					}
					if (durationAmount % DURATIONCHOICES.Hours.getMilliseconds() == 0) {
						dc = DURATIONCHOICES.Hours;
					}
					if (durationAmount % DURATIONCHOICES.Days.getMilliseconds() == 0) {
						dc = DURATIONCHOICES.Days;
					}
					// The amount is then expressed in the chosen unit; in the example above it
					// becomes 3.
					durationAmount = (int) (durationAmount / dc.getMilliseconds());
					tfsc.setDurationIntervalForSpecifiedType(repositorySelectionType, dc);
					tfsc.setDurationAmountForSpecifiedType(repositorySelectionType, durationAmount);
					tfsc.setFileDurationOptionForSpecifiedType(repositorySelectionType, TinFileSelectionSettingsCache.TINFILEDURATIONOPTION.DEFINED);
				} else if (dt == DurationType.longer) {
					tfsc.setFileDurationOptionForSpecifiedType(repositorySelectionType, TinFileSelectionSettingsCache.TINFILEDURATIONOPTION.LONGER);
				} else if (dt == DurationType.shorter) {
					tfsc.setFileDurationOptionForSpecifiedType(repositorySelectionType, TinFileSelectionSettingsCache.TINFILEDURATIONOPTION.SHORTER);
				} else {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Cannot process the type attribute on the imageDuration element.", null);
				}
			}
		}

		/*
		 * Stop the tin grid getter and clear the old tin grid before the
		 * settings are replaced, once the request has passed validation.
		 */
		settings.getTinFileSelectionSettingsCache().stopTinGridGetter(false);
		// Clears the current cache's grid so no old grid stays attached while the new settings
		// load.
		settings.getTinFileSelectionSettingsCache().setTinGrid(null);

		// ##VALIDATE##
		try {
			// The new cache is installed on the event thread with property changes switched off,
			// and the grid is then read on this thread.
			InvokeHelper.InvokeLaterButBlock(new Runnable() {
				@Override
				public void run() {
					tfsc.setFirePropertyChanges(false);
					settings.setTinFileSelectionSettingsCache(tfsc);
				}
			}, "MpvtServer::processSetTinFilesCommand");
			/*
			 * Read the tin grid synchronously; the returned value is not
			 * checked.
			 */
			tfsc.getTinGrid(true, false, false, true);
		} finally {
			// Property changes are switched back on even if installing or reading failed.
			tfsc.setFirePropertyChanges(true);
			/*
			 * Re-set the tin grid now that property changes are fired again.
			 */
			tfsc.setTinGrid(tfsc.getTinGrid(), true);
		}
		return docResponse;
	}

	/**
	 * Gets info about the composite image
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processGetCompositeTinInfoCommand(Document docRequest, Document docResponse) {
		String sessionName = docRequest.getRootElement().getChildText("session");
		String mapPanelName = docRequest.getRootElement().getChildText("mapPanel");
		// Information is read from the grid currently held by the panel's TIN editor.
		MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(sessionName, mapPanelName);
		if (mapPanel == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel is not active.", null);
		}

		InformationLevel infoLevel;
		try {
			// detailLevel is matched exactly here, without lower-casing; a missing or unknown
			// value gives abbreviated output.
			infoLevel = InformationLevel.valueOf(docRequest.getRootElement().getChildText("detailLevel"));
		} catch (Exception e) {
			infoLevel = InformationLevel.abbreviated;
		}

		Element imageElement = new Element("image");
		ITINGrid tinGrid = mapPanel.getTinEditor().getTinGrid();
		// With no grid loaded the response still carries an image element, typed unknown and
		// marked not edited.
		if (tinGrid == null) {
			imageElement.setAttribute("type", TinMediaType.unknown.toString());
			imageElement.setAttribute("edited", Boolean.FALSE.toString());
			docResponse.getRootElement().addContent(0, imageElement);
		} else {

			ITINMetaData tinMetaData = tinGrid.getTINMetaData();
			// Refreshing the metadata from the grid makes the reported ranges and counts reflect
			// edits made in the panel.
			tinMetaData.updateMetaDataFromGrid(tinGrid);

			// true marks this as the composite image, which selects the composite save location in
			// the output.
			populateInfoElement(imageElement, tinMetaData, infoLevel, mapPanel.getMapPanelSettings(), true);

			// ##VALIDATE##
			imageElement.setAttribute("edited", Boolean.toString(mapPanel.getTinEditor().canRollback()));
			docResponse.getRootElement().addContent(0, imageElement);
		}

		return docResponse;

	}

	/**
	 * Get info on "base" images
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processGetBaseTinInfoCommand(Document docRequest, Document docResponse) {
		String sessionName = docRequest.getRootElement().getChildText("session");
		String mapPanelName = docRequest.getRootElement().getChildText("mapPanel");
		MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(sessionName, mapPanelName);
		if (mapPanel == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel is not active.", null);
		}

		InformationLevel infoLevel;
		try {
			infoLevel = InformationLevel.valueOf(docRequest.getRootElement().getChildText("detailLevel"));
		} catch (Exception e) {
			infoLevel = InformationLevel.abbreviated;
		}

		// When no grid is loaded the response is an empty success.
		ITINGrid tinGrid = mapPanel.getTinEditor().getTinGrid();
		if (tinGrid == null) {
			return docResponse;
		}

		// ##VALIDATE##
		Object[] dataObjects = mapPanel.getMapPanelSettings().getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes();
		// Each data object's header alone is read, using the Z units of the panel's grid; one
		// unreadable header fails the whole request.
		for (int i = 0; i < dataObjects.length; i++) {

			ITINMetaData tinMetaData;
			try {
				// Only the header is read, not the full TIN.
				tinMetaData = TINFactory.readTINHeader(mapPanel.getTinGrid().getTINMetaData().getZUnits(), dataObjects[i]);
			} catch (Exception exception) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error retrieving TIN data.", exception);
			}

			Element imageElement = new Element("image");
			populateInfoElement(imageElement, tinMetaData, infoLevel, mapPanel.getMapPanelSettings(), false);
			// edited comes from the panel's editor, so every base image reports the same value.
			imageElement.setAttribute("edited", Boolean.toString(mapPanel.getTinEditor().canRollback()));
			// Inserting at index i keeps the images in order and ahead of the errorCode element.
			docResponse.getRootElement().addContent(i, imageElement);
		}
		return docResponse;
	}

	/**
	 * Command the output of the current, perhaps edited, TIN
	 * 
	 * @param docRequest
	 *            The document request that has been parsed to obtain context
	 * @param docResponse
	 *            The document response that we will append this command's
	 *            details to.
	 * @return The (updated) response document that includes the results of this
	 *         function.
	 */
	private Document processSaveTinDataCommand(Document docRequest, Document docResponse) {
		// Element names for the six DSS path parts; indexes 3 and 4, dss_d and dss_e, are skipped
		// wherever a path is built from them.
		final String[] dssParts = { "dss_a", "dss_b", "dss_c", "dss_d", "dss_e", "dss_f" };

		String sessionName = docRequest.getRootElement().getChildText("session");
		String mapPanelName = docRequest.getRootElement().getChildText("mapPanel");
		MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(sessionName, mapPanelName);
		if (mapPanel == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel is not active.", null);
		}

		// The options are written into the panel's save options object, which the save action
		// reads afterwards.
		CommonTinSaveOptions tinSaveOptions = mapPanel.getMapPanelSettings().getCommonTinSaveOptions();
		ITinIo.ImageType compositeImageType = null;
		try {
			// The composite's storage type is derived from its metadata version; if that fails the
			// variable stays null.
			compositeImageType = ITinIo.ImageType.getImageType(mapPanel.getTinGrid().getTINMetaData().getMetaDataVersion());
		} catch (Exception exception) {
		}

		Object compositeStorageObject = null;
		try {
			Element compositeImageElement = docRequest.getRootElement().getChild("compositeImage");
			boolean saveComposite = false;
			if (compositeImageElement != null) {
				// A compositeImage element saves by default unless save is false. With no element
				// nothing is saved, and the storage object becomes an empty string.
				saveComposite = Boolean.parseBoolean(compositeImageElement.getAttributeValue("save", Boolean.TRUE.toString()));
			}
			tinSaveOptions.setSaveCompositeImage_volatile(saveComposite);
			if (saveComposite) {
				TinMediaType tinMediaTypeRequested;

				try {
					tinMediaTypeRequested = TinMediaType.valueOf(compositeImageElement.getAttributeValue("type"));
				} catch (Exception e) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'type' attribute associated with a composite element must be either " + Arrays.toString(TinMediaType.values()), null);
				}

				Element cf = compositeImageElement.getChild("file");
				// The requested type must equal the composite's actual storage type, file or dss.
				if (!tinMediaTypeRequested.toString().equals(compositeImageType.getImageStorageType())) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The actual composite image type and the requested composite image type do not match.", null);
				} else if (tinMediaTypeRequested == IMpvtConstants.TinMediaType.file) {
					// now get file name
					if (cf == null) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Composite image saving requested but no filename defined.", null);
					}
					// For a file target the storage object is the given filename, and the DSS
					// filename is cleared.
					tinSaveOptions.setFileCompositeImageFilename_volatile(cf.getText());
					compositeStorageObject = tinSaveOptions.getFileCompositeImageFilename_volatile();

					tinSaveOptions.setDssCompositeImageFilename_volatile(null);
					// DSS path parts are rejected when the target is a file.
					for (int i = 0; i < dssParts.length; i++) {
						Element dssElement = compositeImageElement.getChild(dssParts[i]);
						if (dssElement != null) {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "DSS paths defined but image if a file type. DSS path parts not allowed.", null);
						}
					}
				} else if (tinMediaTypeRequested == IMpvtConstants.TinMediaType.dss) {
					// now get DSS filename
					if (cf == null) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Composite image saving requested but no DSS filename defined.", null);
					}

					tinSaveOptions.setFileCompositeImageFilename_volatile(null);
					tinSaveOptions.setDssCompositeImageFilename_volatile(cf.getText());

					// now get path components
					boolean pathDefined = false;
					String[] dssPartsDefined = new String[6];
					// A six-part path is built from dss_a, dss_b, dss_c and dss_f, with d and e
					// left empty; at least one part must be present.
					for (int i = 0; i < dssParts.length; i++) {
						/* don't process parts d or e */
						dssPartsDefined[i] = "";
						if ((i == 3) || (i == 4)) {
							continue;
						}

						Element dssElement = compositeImageElement.getChild(dssParts[i]);
						if (dssElement != null) {
							pathDefined = true;
							dssPartsDefined[i] = dssElement.getText();
						}
					}
					tinSaveOptions.setDssCompositeImagePathname_volatile(DssDataObject.makePath(dssPartsDefined));
					if (!pathDefined) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Composite image saving requested but no DSS pathname defined.", null);
					}

					// The storage object pairs the DSS filename with the built path.
					compositeStorageObject = new DssDataObject(tinSaveOptions.getDssCompositeImageFilename_volatile(), tinSaveOptions.getDssCompositeImagePathname_volatile());
				} else {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Composite image saving requested image type and actual image type do not agree.", null);
				}
			} else {
				// An empty string tells the save action that no composite target was given.
				compositeStorageObject = "";
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error parsing/processing compositeImage element or one of its children.", exception);
		}

		try {
			boolean saveBaseImages = false;
			boolean modifyOriginalImages = false;
			Element baseImageElement = docRequest.getRootElement().getChild("baseImages");
			if (baseImageElement != null) {
				// When baseImages is present, save defaults to true and modifyOriginalImages to
				// false; without the element base images are not saved.
				saveBaseImages = Boolean.parseBoolean(baseImageElement.getAttributeValue("save", Boolean.TRUE.toString()));
				modifyOriginalImages = Boolean.parseBoolean(baseImageElement.getAttributeValue("modifyOriginalImages", Boolean.FALSE.toString()));
			}
			tinSaveOptions.setSaveBaseImages_volatile(saveBaseImages);
			// Creating new base images is the opposite of modifying the originals.
			tinSaveOptions.setCreateNewBaseImages(!modifyOriginalImages);
			tinSaveOptions.setCreateNewBaseImages(!modifyOriginalImages);

			if (saveBaseImages) {
				// New file base images need a filePattern and a fileExtension element whose action
				// is replace or append; modifying the originals needs neither.
				if (compositeImageType.getImageStorageType().equals("file")) {
					if (!modifyOriginalImages) {
						String filePattern = baseImageElement.getChildText("filePattern");
						if (filePattern == null) {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Base image saving requires a 'filePattern' element when not modifying original images.", null);
						}
						tinSaveOptions.setFileBaseImageFilePattern_volatile(filePattern);

						Element fe = baseImageElement.getChild("fileExtension");
						if (fe == null) {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Base image saving requires a 'fileExtension' element with an action of either 'replace' or 'append'.", null);
						}
						try {
							FileExtensionModificationType femt = FileExtensionModificationType.valueOf(fe.getAttributeValue("action"));
							if (femt == FileExtensionModificationType.replace) {
								tinSaveOptions.setFilePathExtensionAppend(false);
							} else if (femt == FileExtensionModificationType.append) {
								tinSaveOptions.setFilePathExtensionAppend(true);
							} else {
								throw (new Exception());
							}
							tinSaveOptions.setFilePathExtension(fe.getText());
						} catch (Exception e) {
							return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Base image saving requires a 'fileExtension' element with an action of " + Arrays.toString(FileExtensionModificationType.values()), null);
						}
					}
				} else if (compositeImageType.getImageStorageType().equals("dss") && !modifyOriginalImages) {
					// New DSS base images need a dssFile element plus path part overrides.
					String file = baseImageElement.getChildText("dssFile");
					if (file == null) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Base image saving requires a 'file' element when not modifying original images.", null);
					}
					tinSaveOptions.setDssBaseImageSaveLocation(file);

					// now get path components
					String[] dssPartsDefined = new String[6];
					boolean[] dssPartsFlags = new boolean[6];
					for (int i = 0; i < dssParts.length; i++) {
						/* don't process parts d or e */
						dssPartsDefined[i] = "";
						dssPartsFlags[i] = false;
						if ((i == 3) || (i == 4)) {
							continue;
						}

						Element dssElement = baseImageElement.getChild(dssParts[i]);
						if (dssElement != null) {
							// Rule for each part: without a modify attribute, empty text keeps the
							// original part and any text replaces it; an explicit modify decides
							// on its own. So <dss_b>NEW</dss_b> flags the part and sets it to NEW,
							// while modify false leaves it empty and unflagged.
							String v = dssElement.getAttributeValue("modify");
							if ((v == null) && (dssElement.getText().length() == 0))
								v = Boolean.FALSE.toString();
							if ((v == null) && (dssElement.getText().length() > 0))
								v = Boolean.TRUE.toString();
							dssPartsFlags[i] = Boolean.parseBoolean(v);
							if (dssPartsFlags[i]) {
								dssPartsDefined[i] = dssElement.getText();
							}
						}
					}
					// The built path holds only the flagged parts, and the flags array records
					// which parts are to be changed.
					tinSaveOptions.setDssBasePathMutation(DssDataObject.makePath(dssPartsDefined));
					tinSaveOptions.setDssBasePathMutationFlags(dssPartsFlags);
				}
			}
		} catch (Exception exception) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error parsing/processing baseImages element or one of its children.", exception);
		}

		try {
			Element hyetographElement = docRequest.getRootElement().getChild("hyetographs");
			if (hyetographElement != null) {
				String hyetographUnits = hyetographElement.getAttributeValue("units");
				if (hyetographUnits != null) {

					try {
						// A trial conversion of 1.0 from the grid's Z units to the requested units
						// checks that they are compatible before they are stored; absent units
						// store null.
						Units.convertUnits(1.0, mapPanel.getTinGrid().getGridZUnits().getUnitsAbbrev(), hyetographUnits);
						tinSaveOptions.setHyetographUnits_volatile(hyetographUnits);
					} catch (Exception exception) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Units specified in hyetograph element cannot be converted.", exception);
					}
 
				} else {
					tinSaveOptions.setHyetographUnits_volatile(null);
				}

				boolean createDssFileHyetographs = false;
				boolean createTextFileHyetographs = false;
				boolean createAppPanelHyetographs = false;
				if (hyetographElement != null) {

					Element dssFileElement = hyetographElement.getChild("dssFile");
					Element textFileElement = hyetographElement.getChild("textFile");
					Element appPanelElement = hyetographElement.getChild("appPanel");

					if (dssFileElement != null) {
						// Each output target saves by default when its element is present; the
						// element's text is the target file.
						createDssFileHyetographs = Boolean.parseBoolean(dssFileElement.getAttributeValue("save", Boolean.TRUE.toString()));
						tinSaveOptions.setHyetographDssFile(dssFileElement.getText());

						if (createDssFileHyetographs) {
							// timeWindowType is read only when DSS hyetographs will be written.
							String timeWindowType = hyetographElement.getAttributeValue("timeWindowType");
							if (timeWindowType != null) {
								try {
									HyetographOutputTimeWindowType htwt = HyetographOutputTimeWindowType.valueOf(timeWindowType);
									tinSaveOptions.setHyetographOutputTimeWindowType(htwt);
								} catch (Exception e) {
									return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "timeWindowType is invalid.", e);
								}
							}
						}
						Element dssElement = hyetographElement.getChild("dss_a");
						if (dssElement != null) {
							// Same rule as for base image parts: without a modify attribute the A
							// part is overridden only when text is present; the C and F parts
							// below follow the same rule.
							String v = dssElement.getAttributeValue("modify");
							if ((v == null) && (dssElement.getText().length() == 0))
								tinSaveOptions.setOverrideAPartHyetograph(false);
							else if (v == null)
								tinSaveOptions.setOverrideAPartHyetograph(true);
							else
								tinSaveOptions.setOverrideAPartHyetograph(Boolean.parseBoolean(v));
							tinSaveOptions.setAPartHyetographOverride(dssElement.getText());
						} else {
							tinSaveOptions.setOverrideAPartHyetograph(false);
						}

						dssElement = hyetographElement.getChild("dss_c");
						if (dssElement != null) {
							String v = dssElement.getAttributeValue("modify");
							if ((v == null) && (dssElement.getText().length() == 0))
								tinSaveOptions.setOverrideCPartHyetograph(false);
							else if (v == null)
								tinSaveOptions.setOverrideCPartHyetograph(true);
							else
								tinSaveOptions.setOverrideCPartHyetograph(Boolean.parseBoolean(v));
							tinSaveOptions.setCPartHyetographOverride(dssElement.getText());
						} else {
							tinSaveOptions.setOverrideCPartHyetograph(false);
						}

						dssElement = hyetographElement.getChild("dss_f");
						if (dssElement != null) {
							String v = dssElement.getAttributeValue("modify");
							if ((v == null) && (dssElement.getText().length() == 0))
								tinSaveOptions.setOverrideFPartHyetograph(false);
							else if (v == null)
								tinSaveOptions.setOverrideFPartHyetograph(true);
							else
								tinSaveOptions.setOverrideFPartHyetograph(Boolean.parseBoolean(v));
							tinSaveOptions.setFPartHyetographOverride(dssElement.getText());
						} else {
							tinSaveOptions.setOverrideFPartHyetograph(false);
						}
					}
					if (textFileElement != null) {
						createTextFileHyetographs = Boolean.parseBoolean(textFileElement.getAttributeValue("save", Boolean.TRUE.toString()));
						tinSaveOptions.setHyetographTextFile(textFileElement.getText());
					}
					if (appPanelElement != null) {
						createAppPanelHyetographs = Boolean.parseBoolean(appPanelElement.getAttributeValue("save", Boolean.TRUE.toString()));
					}
				}
				// Hyetographs are computed when any of the three outputs is requested.
				tinSaveOptions.setComputeHyet(createDssFileHyetographs || createTextFileHyetographs || createAppPanelHyetographs);
				tinSaveOptions.setWriteHyetDss(createDssFileHyetographs);
				tinSaveOptions.setWriteHyetFile(createTextFileHyetographs);
				tinSaveOptions.setWriteHyetToScreen(createAppPanelHyetographs);
				if (tinSaveOptions.isComputeHyet()) {
					Element formatElement = hyetographElement.getChild("format");
					HyetographOutputFormatType hft = HyetographOutputFormatType.tabular;
					if (formatElement != null) {
						// The format option defaults to tabular and legacy maps to
						// legacy_forecast; an unknown option throws and is reported by the outer
						// handler.
						String option = formatElement.getAttributeValue("option", hft.toString());
						hft = HyetographOutputFormatType.valueOf(option);
					}
					switch (hft) {
					case shef:
						tinSaveOptions.setHyetOutputFormat(BasinComps.OUTPUTFORMAT.shef);
						break;
					case legacy:
						tinSaveOptions.setHyetOutputFormat(BasinComps.OUTPUTFORMAT.legacy_forecast);
						break;
					case csv:
						tinSaveOptions.setHyetOutputFormat(BasinComps.OUTPUTFORMAT.csv);
						break;
					default:
						tinSaveOptions.setHyetOutputFormat(BasinComps.OUTPUTFORMAT.tabular);
					}

					// A duration element is required whenever hyetographs are computed; its action
					// must be a valid duration type and its text a millisecond count, and both
					// must parse.
					Element durationElement = hyetographElement.getChild("duration");
					if (durationElement == null) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Hyetograph definition must have a duration element.", null);
					}

					try {
						HyetographDurationType hdt = HyetographDurationType.valueOf(durationElement.getAttributeValue("action"));
						long durationMs = Long.parseLong(durationElement.getText());
						// infer selects a duration taken from the shapefile; the millisecond value
						// is stored in either case.
						tinSaveOptions.setHyetographDurationInferredFromShapefile(hdt == HyetographDurationType.infer);
						tinSaveOptions.setHyetographDurationInMs(durationMs);
					} catch (Exception e) {
						return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Hyetograph duration element is in error.", e);
					}
				}
			}
		} catch (Exception e) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error parsing/processing hyetograph element or one of its children.", e);
		}

		// The event carries the panel, the composite storage object, this server as source and a
		// writer for the Basin Averages output tab.
		final SaveTinAction.SaveTinActionEvent stae = new SaveTinAction.SaveTinActionEvent(mapPanel, compositeStorageObject, this, SaveTinAction.ActionType.SAVEACTION.ordinal(), null, IOProvider.getDefault().getIO("Basin Averages", false).getOut(), false);
		try {
			// The save action runs through InvokeHelper.InvokeLaterButBlock; its result and
			// message are read from the event object afterwards.
			InvokeHelper.InvokeLaterButBlock(new Runnable() {
				@Override
				public void run() {
					SaveTinAction.getInstance().actionPerformed(stae);
				}
			}, "MpvtServer::processSaveTinDataCommand for " + mapPanelName);
		} catch (Exception ex) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error saving TIN/hyetograph information.", ex);
		} finally {
			// The file pattern is cleared after every attempt, so a later save that supplies none
			// does not reuse it.
			tinSaveOptions.setFileBaseImageFilePattern_volatile(null);
		}

		// A false return value recorded on the event means the save failed, and its error message
		// becomes the description.
		if (!stae.isRetval()) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), stae.getErrorMsg(), null);
		}

		return docResponse;
	}

	/**
	 * Saves the panel's TIN projected onto a new hrap or shg grid, written to a file template or
	 * to a DSS file with a path template. The extents come from custom bounds, the panel's current
	 * view or the source TIN's hull, and are converted into target grid coordinates when given in
	 * lat/lon. The choices are stored in the panel's save options and SaveTinProjectionAction
	 * performs the save, with its result read back from the event.
	 */
	private Document processSaveTinAsGridCommand(Document docRequest, Document docResponse) {
		String sessionName = docRequest.getRootElement().getChildText("session");
		String mapPanelName = docRequest.getRootElement().getChildText("mapPanel");
		MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(sessionName, mapPanelName);
		if (mapPanel == null) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "MapPanel is not active.", null);
		}

		CommonTinSaveOptions tinSaveOptions = mapPanel.getMapPanelSettings().getCommonTinSaveOptions();

		TinMediaType mediaType = null;
		Object compositeStorageObject = null;
		TinImageType tinImageTypeToSave = null;
		MinMaxBoxLL mmbLL = null;
		MinMaxBox mmb = null;
		// Process the command
		try {
			Element optionsElement = docRequest.getRootElement().getChild("saveOptions");
			// saveOptions with targetMedia and targetType is required; a missing element or an
			// invalid enum value throws and is reported as a parse error.
			mediaType = TinMediaType.valueOf(optionsElement.getAttributeValue("targetMedia"));
			tinImageTypeToSave = TinImageType.valueOf(optionsElement.getAttributeValue("targetType"));
			if (mediaType == IMpvtConstants.TinMediaType.file) {
				Element fileElement = optionsElement.getChild("fileOptions");
				compositeStorageObject = fileElement.getAttributeValue("fileTemplate");
			} else if (mediaType == IMpvtConstants.TinMediaType.dss) {
				Element dssElement = optionsElement.getChild("dssOptions");
				String dssFile = dssElement.getAttributeValue("file");
				String pathTemplate = dssElement.getAttributeValue("pathTemplate");
				compositeStorageObject = new DssDataObject(dssFile, pathTemplate);
			} else {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The media type " + mediaType.name() + " is not recognized.", null);
			}

			Element extentsElement = optionsElement.getChild("imageExtents");
			TinImageExtentsType tinImageExtentsType = TinImageExtentsType.valueOf(extentsElement.getAttributeValue("type"));
			if (tinImageExtentsType == TinImageExtentsType.customRect) {
				Element boundsElement = extentsElement.getChild("bounds");
				// Custom bounds are lower-left and upper-right corners, either in lat/lon for any
				// target or in native hrap or shg coordinates only when they match the target
				// type.
				TinImageExtentsCoordinateType tinImageExtentsCoordinateType = TinImageExtentsCoordinateType.valueOf(boundsElement.getAttributeValue("coordinateReferenceSystem"));
				double llx = Double.parseDouble(boundsElement.getAttributeValue("llx"));
				double lly = Double.parseDouble(boundsElement.getAttributeValue("lly"));
				double urx = Double.parseDouble(boundsElement.getAttributeValue("urx"));
				double ury = Double.parseDouble(boundsElement.getAttributeValue("ury"));
				if (tinImageExtentsCoordinateType == TinImageExtentsCoordinateType.latlon) {
					mmbLL = new MinMaxBoxLL();
					// Lat/lon corners are set as lon then lat, that is x then y.
					mmbLL.min().setLonLat(llx, lly);
					mmbLL.max().setLonLat(urx, ury);
				} else if (((tinImageExtentsCoordinateType == TinImageExtentsCoordinateType.hrap) && (tinImageTypeToSave == TinImageType.hrap)) || ((tinImageExtentsCoordinateType == TinImageExtentsCoordinateType.shg) && (tinImageTypeToSave == TinImageType.shg))) {
					mmb = new MinMaxBox();
					mmb.min().setXY(llx, lly);
					mmb.max().setXY(urx, ury);
				} else {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "This target image type and the coordinate bounds do not match.", null);
				}

			} else if (tinImageExtentsType == TinImageExtentsType.mapPanel) {
				// mapPanel uses the panel's current view bounds and sourceTin the hull of the
				// loaded TIN, both in lat/lon.
				mmbLL = mapPanel.getCurrentLLBounds();
			} else if (tinImageExtentsType == TinImageExtentsType.sourceTin) {
				mmbLL = mapPanel.getTinGrid().getHullExtentLL();
			} else {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "This target image extents type'" + tinImageExtentsType.name() + "' is not recognized.", null);
			}
			// Lat/lon bounds are converted into the target grid's coordinate system; native bounds
			// are used as given.
			if (mmbLL != null && mmb == null) {
				ICoordinateConversion coordConv;
				if (tinImageTypeToSave == TinImageType.hrap) {
					// Only hrap and shg targets get a converter here; other target types are
					// rejected.
					coordConv = new Lfm(40.0);
				} else if (tinImageTypeToSave == TinImageType.shg) {
					coordConv = new StandardHydrologicGrid();
				} else {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "This routine does not support saving an image type of '" + tinImageTypeToSave.name() + "'.", null);
				}
				mmb = mmbLL.getMinMaxBoxInGivenCoordSystem(false, coordConv, new XYPoint(1.0, 1.0));
			} else if (mmb == null) {
				return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error. Could not determine bounds for new grid.", null);
			}
			// The box in target grid coordinates is stored as the projection's custom extents.
			tinSaveOptions.setProjectionCustomCoord(mmb);

		} catch (Exception e) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error parsing/processing document.", e);
		}

		// The output location and output type are stored as upper-cased enum names, such as FILE
		// or DSS.
		tinSaveOptions.setProjectionOutputLocation(mediaType.name().toUpperCase());
		if (mediaType == IMpvtConstants.TinMediaType.file) {
			tinSaveOptions.setProjectionOutputFilePattern(compositeStorageObject.toString());
		} else if (mediaType == IMpvtConstants.TinMediaType.dss) {
			tinSaveOptions.setProjectionOutputDssObject((DssDataObject) compositeStorageObject);
		}
		tinSaveOptions.setProjectionOutputType(tinImageTypeToSave.name().toUpperCase());

		// The SAVEACTION ordinal from SaveTinAction is reused as the event's action code.
		final SaveTinProjectionAction.SaveTinProjectionActionEvent stpae = new SaveTinProjectionAction.SaveTinProjectionActionEvent(mapPanel, this, SaveTinAction.ActionType.SAVEACTION.ordinal(), false);

		try {
			InvokeHelper.InvokeLaterButBlock(new Runnable() {
				@Override
				public void run() {
					SaveTinProjectionAction.getInstance().actionPerformed(stpae);
				}
			}, "MpvtServer::processSaveTinAsGridCommand for " + mapPanelName);
		} catch (Exception ex) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "Error saving TIN/hyetograph information.", ex);
		}

		// A false return value recorded on the event means the save failed, and its message
		// becomes the description.
		if (!stpae.isRetval()) {
			return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), stpae.getErrorMsg(), null);
		}
		return docResponse;
	}

	/**
	 * returns the common workspace settings object associated with the
	 * docRequest. If not object is associated with all that is specified then
	 * null is returned and the parameter "error" is updated with a generic
	 * error description.
	 * 
	 * @param docRequest
	 *            The source document to be searched
	 * @param willAcceptAppSettings
	 *            the search can return the global application settings
	 * @param willAcceptSessionSettings
	 *            The search can return session settings
	 * @param willAcceptMapPanelSettings
	 *            The search can find map panel settings
	 * @param error
	 *            the string that will contain the error
	 * @return The requested settings data.
	 */
	private ICommonWorkspaceSettings getSettingsPrefs(Document docRequest, boolean willAcceptAppSettings, boolean willAcceptSessionSettings, boolean willAcceptMapPanelSettings, StringBuilder error) {
		// Picks the settings level from the names present in the request: no mapPanel and no
		// session gives the app settings, a session alone gives that session, and a mapPanel gives
		// the panel within the session.
		ICommonWorkspaceSettings settings = null;
		String sessionName = (String) docRequest.getRootElement().getChildText("session");
		String mapPanelName = (String) docRequest.getRootElement().getChildText("mapPanel");
		// The flags let callers exclude levels; when mapPanel is named, or only map panel settings
		// are accepted, the panel lookup is used.
		if ((mapPanelName == null) && (willAcceptAppSettings || willAcceptSessionSettings)) {
			if ((sessionName == null) && willAcceptAppSettings) {
				settings = WorkstationManager.getWorkstationManager();
				// The error text is appended before the result is known; callers read it only when
				// the returned settings are null.
				error.append("Cannot obtain app settings.");
			} else {
				settings = SessionAndMapPanelHelpers.findWorkSession(sessionName);
				error.append("Session specified does not exist.");
			}
		} else if (willAcceptMapPanelSettings) {
			settings = SessionAndMapPanelHelpers.findMapPanel(sessionName, mapPanelName);
			error.append("Session/MapPanel combination does not exist.");
		}
		return settings;
	}

	/**
	 * Modifies the common worksapce's map list
	 * 
	 * @param docRequest
	 *            The incoming command document which may have a "map list' to
	 *            process for this function
	 * @param cloneList
	 *            The list of maps to add or replace to/in
	 * @param settings
	 *            The settings class that supplies the temp files location
	 * 
	 * @param overrideDocAction
	 *            if not null, used as the action of every map list instead of
	 *            the action specified in the passed in document.
	 * @return error if the mapList cannot be processed.
	 */
	private Document modifyMapList(Document docRequest, List<IGeoData> cloneList, ICommonWorkspaceSettings settings, MapModifyType overrideDocAction) {
		/* Process any map lists defined */
		List mapLists = docRequest.getRootElement().getChildren("mapList");
		// Each mapList is applied in document order to the same list, so a replace followed by an
		// add leaves the replaced set plus the added maps.
		for (Object oMapList : mapLists) {
			if (!(oMapList instanceof Element)) {
				continue;
			}
			Element mapList = (Element) oMapList;

			String action = mapList.getAttributeValue("action");
			MapModifyType mapAction;
			// An override replaces the action of every mapList and skips parsing the action
			// attribute.
			if (overrideDocAction != null) {
				mapAction = overrideDocAction;
			} else {
				try {
					mapAction = MapModifyType.valueOf(action);
				} catch (Exception e) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'action' attribute associated with a mapList element must be either " + Arrays.toString(MapModifyType.values()), null);
				}
			}

			/*
			 * Remove all then add the specified maps
			 */
			if (mapAction == IMpvtConstants.MapModifyType.replace) {
				// replace clears the list once per mapList and then behaves as add for that
				// mapList's maps.
				cloneList.clear();
				mapAction = IMpvtConstants.MapModifyType.add;
			}

			// parseBoolean does not throw, so any value other than true makes missing maps fail
			// the request.
			String s = mapList.getAttributeValue("ignoreMissingMaps");
			boolean ignoreMissingMaps = false;
			if (s != null) {
				try {
					ignoreMissingMaps = Boolean.parseBoolean(s);
				} catch (Exception e) {
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), "The 'ignoreMissingMaps' attribute, when defined, must be either 'true' or 'false'.", null);
				}
			}
			for (Object oMap : mapList.getChildren("map")) {
				if (!(oMap instanceof Element)) {
					continue;
				}
				Element map = (Element) oMap;
				String mapName = map.getText();

				/*
				 * allows us to reference either partial (common app settings)
				 * or absolute (a session-map) map names.
				 */
				List<IGeoData> geoDataProcessors = null;
				try {
					// The name is first tried as an absolute map name; an exception or an empty
					// result leads to a second try as a name relative to the common settings.
					geoDataProcessors = GeoDataFactory.getGeoDataProcessors(null, // samename
							mapName, // absolute
							settings.getTempfilesLocation(), FILEOVERWRITEOPTION.never, true);
				} catch (Exception exception) {
				}
				try {
					if ((geoDataProcessors == null) || geoDataProcessors.isEmpty()) {
						geoDataProcessors = GeoDataFactory.getGeoDataProcessors(mapName, // samename
								null, // absolute
								settings.getTempfilesLocation(), FILEOVERWRITEOPTION.never, true);

						// An empty result from the second try counts as a missing map.
						if ((geoDataProcessors == null) || geoDataProcessors.isEmpty()) {
							throw (new Exception("Map not found or invalid."));
						}
					}
				} catch (Exception exception) {
					if (ignoreMissingMaps) {
						continue;
					}
					// The description is just the map name; the exception carries the reason.
					return getErrorDocument(docRequest.getRootElement().getAttribute("command").getValue(), docRequest.getRootElement().getAttribute("id").getValue(), IMpvtConstants.ErrorCodes.Error.ordinal(), mapName, exception);

				}

				// add reactivates every entry already in the list that matches by equalsLaxCheck,
				// and appends the map only when nothing matched, so duplicates are not added.
				if (mapAction == IMpvtConstants.MapModifyType.add) {
					for (IGeoData g : geoDataProcessors) {
						boolean found = false;
						for (int i = 0; i < cloneList.size(); i++) {
							if (cloneList.get(i).equalsLaxCheck(g)) {
								cloneList.get(i).setActive(true);
								found = true;
							}

						}
						if (!found) {
							cloneList.add(g);
						}
					}
				} else if (mapAction == IMpvtConstants.MapModifyType.remove) {
					for (IGeoData g : geoDataProcessors) {
						// Removal runs from the end of the list so removing an entry does not
						// shift the entries still to be checked.
						for (int i = cloneList.size() - 1; i >= 0; i--) {
							if (cloneList.get(i).equalsLaxCheck(g)) {
								cloneList.remove(i);
							}
						}
					}
				} else if (mapAction == IMpvtConstants.MapModifyType.deactivate) {
					// deactivate keeps the matching entries but marks them inactive.
					for (IGeoData g : geoDataProcessors) {
						for (int i = 0; i < cloneList.size(); i++) {
							if (cloneList.get(i).equalsLaxCheck(g)) {
								cloneList.get(i).setActive(false);
							}
						}
					}
				}
			}
		}
		return null;
	}

	/*
	 * The base and composite TIN yield exactly the same data when when queried
	 * so this handles both. Note that there is an implied manipulation of the
	 * resultant structure by this function!!!!
	 * 
	 * @param imageElement An Element that is to be further populated
	 * 
	 * @param tinMetaData This the metada that we will extract information out
	 * of
	 * 
	 * @param infoLevel The verbosity desired in the output
	 * 
	 * @param settings The settings object associated with the TIN
	 * 
	 * @param imageIsComposite True if this represents the composite image,
	 * false if it is a base image.
	 */
	private void populateInfoElement(Element imageElement, ITINMetaData tinMetaData, InformationLevel infoLevel, ICommonWorkspaceSettings settings, boolean imageIsComposite) {
		tinMetaData.getStorageObject();
		// The metadata version decides whether the image is reported as stored in a file or in
		// DSS.
		ITinIo.ImageType imageType = ITinIo.ImageType.getImageType(tinMetaData.getMetaDataVersion());
		// File images report the stored path, when known, and the directory a default save would
		// write to.
		if ("file".equals(imageType.getImageStorageType())) {
			imageElement.setAttribute("type", IMpvtConstants.TinMediaType.file.toString());
			if (tinMetaData.getStorageObject() != null) {
				Element e = new Element("file");
				e.setText(tinMetaData.getStorageObject().toString());
				imageElement.addContent(e);
			}
			/*
			 * Return the directory where if we used the default save algorithm
			 * that this would be where the file would be saved
			 */
			String fileImageSaveLocation;
			if (imageIsComposite) {
				fileImageSaveLocation = settings.getCommonTinSaveOptions().getFileCompositeImageSaveLocation();
			} else {
				fileImageSaveLocation = settings.getCommonTinSaveOptions().getFileBaseImageSaveLocation();
			}
			if (fileImageSaveLocation == null) {
				// Falls back to the process working directory when no save location is configured.
				fileImageSaveLocation = System.getProperty("user.dir");
			}
			Element e = new Element("defaultSaveLocation");
			e.setText(fileImageSaveLocation);
			imageElement.addContent(e);
		} else if ("dss".equals(imageType.getImageStorageType())) {
			imageElement.setAttribute("type", IMpvtConstants.TinMediaType.dss.toString());
			if (tinMetaData.getStorageObject() != null) {
				// DSS images report the DSS file and the record path as separate elements.
				DssDataObject o2 = (DssDataObject) tinMetaData.getStorageObject();
				Element e = new Element("file");
				e.setText(o2.getDssFileName());
				imageElement.addContent(e);
				e = new Element("path");
				e.setText(o2.getDssPath());
				imageElement.addContent(e);
			}
		}

		// Times are printed as XSD dateTime text in the default time zone that the
		// GregorianCalendar uses.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(tinMetaData.getImageBegTime());
		Element e = new Element("imageBeginTime");
		e.setText(DatatypeConverter.printDateTime(gc));
		imageElement.addContent(e);
		gc.setTime(tinMetaData.getImageEndTime());
		e = new Element("imageEndTime");
		e.setText(DatatypeConverter.printDateTime(gc));
		imageElement.addContent(e);

		// Detailed output adds descriptive fields, the lon/lat and Z ranges, the point and
		// triangle counts, the converter and the effective gage distance.
		if (infoLevel == IMpvtConstants.InformationLevel.detailed) {

			e = new Element("title");
			e.setText(tinMetaData.getTitle());
			imageElement.addContent(e);
			e = new Element("origin");
			e.setText(tinMetaData.getDataOrigin());
			imageElement.addContent(e);
			e = new Element("version");
			// The version is written in hexadecimal with a 0x prefix, so 258 appears as 0x102.
			e.setText("0x" + Integer.toHexString(tinMetaData.getMetaDataVersion()));
			imageElement.addContent(e);
			e = new Element("type");
			e.setText(tinMetaData.getDataType());
			imageElement.addContent(e);
			e = new Element("typeCode");
			e.setText(tinMetaData.getDataTypeCode().toString());
			imageElement.addContent(e);
			e = new Element("xyUnits");
			e.setText(tinMetaData.getXUnits());
			imageElement.addContent(e);
			e = new Element("gridType");
			e.setText(tinMetaData.getGridType().toString());
			imageElement.addContent(e);
			e = new Element("lon1");
			// lon1 and lat1 are the minimum corner and lon2 and lat2 the maximum, the same element
			// names the zoom command accepts.
			e.setText(DatatypeConverter.printDouble(tinMetaData.getLatLonRange().min().getLon()));
			imageElement.addContent(e);
			e = new Element("lon2");
			e.setText(DatatypeConverter.printDouble(tinMetaData.getLatLonRange().max().getLon()));
			imageElement.addContent(e);
			e = new Element("lat1");
			e.setText(DatatypeConverter.printDouble(tinMetaData.getLatLonRange().min().getLat()));
			imageElement.addContent(e);
			e = new Element("lat2");
			e.setText(DatatypeConverter.printDouble(tinMetaData.getLatLonRange().max().getLat()));
			imageElement.addContent(e);
			// zLo and zHi are the minimum and maximum of the metadata's Z range.
			e = new Element("zLo");
			e.setText(DatatypeConverter.printDouble(tinMetaData.getZRange().getMin()));
			imageElement.addContent(e);
			e = new Element("zHi");
			e.setText(DatatypeConverter.printDouble(tinMetaData.getZRange().getMax()));
			imageElement.addContent(e);
			e = new Element("storageConverter");
			e.setText(tinMetaData.getStorageToLLConverter().toString());
			imageElement.addContent(e);
			e = new Element("numPoints");
			e.setText(DatatypeConverter.printLong(tinMetaData.getNumpnt()));
			imageElement.addContent(e);
			e = new Element("numTri");
			e.setText(DatatypeConverter.printLong(tinMetaData.getNumtri()));
			imageElement.addContent(e);
			e = new Element("effectivegageDistance");
			e.setText(DatatypeConverter.printDouble(tinMetaData.getEffectiveGageDistance()));
			imageElement.addContent(e);
		}
	}
}
