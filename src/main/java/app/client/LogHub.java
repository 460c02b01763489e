/*
 * Fans log output out to registered LogListener objects and, when a debug condition holds, to a
 * java.util.logging logger. Plain text enters through log or logInfo, and XML through logXml,
 * which pretty-prints it and then hands it to logInfo. Structured output enters through
 * sendMessage and sendDeviceMessage, each of which calls the matching LogListener method on every
 * listener. getInstance creates the shared instance on its first call. The constructor also
 * reassigns the static logger.
 */
package app.client;

import app.util.DebugLog;
import de.torratix.rcp.core.remote.devices.StringConverter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class LogHub {

	/**
	 * CopyOnWriteArrayList lets the dispatch loops iterate a snapshot, so a listener added during
	 * a dispatch doesn't disturb it.
	 */
	private List listeners;

	private static LogHub instance;

	/**
	 * Guards only addListener; dispatching takes no lock.
	 */
	private Object lock = new Object();
	private static Logger logger;

	public LogHub() {
		listeners = new CopyOnWriteArrayList();
		logger = Logger.getLogger(LogHub.class.getName());
	}

	public static LogHub getInstance() {
		if (instance == null)
			instance = new LogHub();
		return instance;
	}

	private void dispatchMessage(Message m) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			LogListener listener = (LogListener) iterator.next();
			listener.onMessage(m);
		}
	}

	private void dispatchText(String s) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			LogListener listener = (LogListener) iterator.next();
			listener.onText(s);
		}
	}

	public void log(String s) {
		// The logger is written only when DebugLog.MODE_NONE equals MODE_ALL or forceEnabled is
		// set, while listeners receive the text in every case.
		if ((DebugLog.MODE_NONE == DebugLog.MODE_ALL) || DebugLog.forceEnabled) {
			logger.log(Level.INFO, s);
		}

		// Listeners get the text with a trailing newline.
		dispatchText(s + "\n");
	}

	private void dispatchDeviceMessage(Message message, StringConverter converter) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			LogListener listener = (LogListener) iterator.next();
			listener.onDeviceMessage(message, converter);
		}
	}

	public void addListener(LogListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	public void logXml(String s) {
		// Returns without any output while DebugLog.MODE_NONE is below 1, before any parsing cost
		// is paid.
		if (DebugLog.MODE_NONE < 1)
			return;

		StreamSource streamsource1 = new StreamSource(new StringReader(s));
		StringWriter stringwriter = new StringWriter();
		StreamResult streamresult = new StreamResult(stringwriter);

		try {
			TransformerFactory transformerfactory = TransformerFactory.newInstance();
			try {
				// External DTD and stylesheet access are turned off where the factory supports
				// these attributes. A factory that rejects them throws IllegalArgumentException,
				// which is ignored so that formatting still happens.
				transformerfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				transformerfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			} catch (IllegalArgumentException e) {
				// this implementation does not support restricting external access
			}
			// With no stylesheet argument this is an identity transform, so the XML content passes
			// through unchanged apart from indentation.
			Transformer transformer = transformerfactory.newTransformer();

			transformer.setOutputProperty("indent", "yes");
			// This key is the Apache XSLT indent-amount property, giving four spaces per nesting
			// level.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.transform(streamsource1, streamresult);

			// The output goes through logInfo, which appends nothing, so the two newlines here
			// separate documents. On any transform error a stack trace is printed and nothing
			// reaches the listeners.
			logInfo(streamresult.getWriter().toString() + "\n\n");
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	public void sendMessage(Message m) {
		dispatchMessage(m);
	}

	public void sendDeviceMessage(Message m, StringConverter converter) {
		dispatchDeviceMessage(m, converter);
	}

	/**
	 * Works like log but passes the text on unchanged, with no newline appended.
	 */
	public void logInfo(String s) {
		if ((DebugLog.MODE_NONE == DebugLog.MODE_ALL) || DebugLog.forceEnabled) {
			logger.log(Level.INFO, s);
		}
		dispatchText(s);
	}
}
