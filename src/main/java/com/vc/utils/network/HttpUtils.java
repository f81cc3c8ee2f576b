/*
 * Performs blocking HTTP GET and POST requests over HttpURLConnection and returns the results as a
 * string, a dated byte array, or a status, message and body triple. Errors are logged and reported
 * as null instead of being thrown. The one exception is an SSL failure during POST, which also
 * shows a toast. Public entry points parse the URL and hand it to private helpers. The helpers
 * open the connection, apply headers from parallel name and value arrays, read the response, and
 * release streams and connections in finally blocks.
 */
package com.vc.utils.network;

import android.util.Pair;

import com.vc.data.struct.DatedData;
import com.vc.gui.dialogs.AlertGenerator;

import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.stream.StreamReader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();
	/**
	 * Used only as a connect timeout, and only on the plain HTTP and POST connections; read
	 * timeouts keep the connection default.
	 */
	private static final int THIRTY_SECONDS_MS = 30 * 1000;
	
	/**
	 * A malformed URL is logged and gives null; otherwise the GET helper produces the result.
	 */
	private static String executeStringHttpRequest(String url,
			String[] headerName, String[] headerValue) {
		URL reqUri = null;
		try {
			reqUri = new URL(url);
		} catch (MalformedURLException e) {
			AppLogger.printStackTraceI(e);
		}
		if (reqUri == null)
			return null;
		return getStringFromHttpGetRequest(reqUri, headerName, headerValue);
	}

	/**
	 * A null url returns null without logging, and no custom headers are sent.
	 */
	public static String executeStringHttpRequest(String url) {
		if (url == null)
			return null;
		return executeStringHttpRequest(url, null, null);
	}

	/**
	 * For https, no size or date check is made and the result is dated 0. For http, the result is
	 * null when the advertised length exceeds maxSize or when Last-Modified is not newer than
	 * curFileDate. For example, curFileDate 1000 with Last-Modified 1000 gives null, and 1001
	 * downloads.
	 */
	public static DatedData executeDatedDataHttpRequest(String url,
			long curFileDate, long maxSize) {
		if (url != null) {
			HttpURLConnection httpCon = null;
			HttpsURLConnection httpsCon = null;
			InputStream inputStream = null;
			try {

				if ("https".equals(new URL(url).getProtocol())) {
					httpsCon = (HttpsURLConnection) new URL(url).openConnection();
					httpsCon.setDoInput(true);
					httpsCon.connect();
					inputStream = httpsCon.getInputStream();
					byte[] bytes = StreamReader.streamToBytes(inputStream);
					return new DatedData(0, bytes);
				} else {
					httpCon = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength returns -1 when the server sends no length, so an unknown
					// size always passes this check.
					long size = (long) httpCon.getContentLength();
					if (size > maxSize)
						return null;

					// getLastModified returns 0 when the header is absent, so with curFileDate 0
					// or more such a resource is never downloaded.
					long date = httpCon.getLastModified();
					if (date <= curFileDate)
						return null;

					inputStream = httpCon.getInputStream();
					byte[] bytes = StreamReader.streamToBytes(inputStream);
					return new DatedData(date, bytes);
				}
			} catch (IOException e) {
				AppLogger.printStackTraceI(e);
			} finally {
				// Whichever connection was opened is released here, on both the return paths and
				// the IOException path.
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
						AppLogger.printStackTraceI(e);
					}
				}
				if (null != httpCon) {
					httpCon.disconnect();
				}
				if (null != httpsCon) {
					httpsCon.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * The HTTPS branch connects explicitly and has no timeout. The HTTP branch lets getInputStream
	 * connect implicitly. On HttpURLConnection an error status makes getInputStream throw, so 4xx
	 * and 5xx responses end up as null.
	 */
	private static String getStringFromHttpGetRequest(URL reqUri,
			String[] headerName, String[] headerValue) {
		TraceHelper.print("uri = " + reqUri);
		InputStream stream = null;
		HttpURLConnection connectionHTTP = null;
		try {
			if ("https".equals(reqUri.getProtocol())) {
				HttpsURLConnection connectionHTTPS = (HttpsURLConnection) reqUri
						.openConnection();
				setHeaders(headerName, headerValue, connectionHTTPS);
				connectionHTTPS.connect();
				stream = connectionHTTPS.getInputStream();

			} else {
				connectionHTTP = (HttpURLConnection) reqUri.openConnection();
				connectionHTTP.setConnectTimeout(THIRTY_SECONDS_MS);
				setHeaders(headerName, headerValue, connectionHTTP);
				stream = connectionHTTP.getInputStream();

			}
			// Any exception, including a header array mismatch, is logged and turns into null.
			return StreamReader.stringFromStream(stream);
		} catch (Exception e) {
			AppLogger.e(TAG, "getStringFromHttpGetRequest: ", e);
			return null;
		} finally {
			StreamReader.closeStream(stream);
			if (null != connectionHTTP) {
				connectionHTTP.disconnect();
			}
		}
	}

	/**
	 * Headers are paired by index and the loop runs over headerName.length. For example, names
	 * {"A","B"} with values {"1"} throws ArrayIndexOutOfBoundsException, while extra values are
	 * ignored. If either array is null, no headers are set.
	 */
	private static void setHeaders(String[] headerName, String[] headerValue, HttpURLConnection httpConnection) {
		if (headerName == null || headerValue == null)
			return;

		for (int i = 0; i < headerName.length; ++i) {
			httpConnection.setRequestProperty(headerName[i], headerValue[i]);
		}
	}
	
	/**
	 * Same pairing rule as the HTTP overload; the more specific parameter type makes this overload
	 * win for HTTPS connections.
	 */
	private static void setHeaders(String[] headerName, String[] headerValue,
			HttpsURLConnection httpConnection) {
		if (headerName == null || headerValue == null)
			return;

		for (int i = 0; i < headerName.length; ++i) {
			httpConnection.setRequestProperty(headerName[i], headerValue[i]);
		}
	}
	
	/**
	 * Fire-and-forget GET: the body is never read and the status is discarded, so the caller
	 * learns nothing about success.
	 */
	private static void httpGetRequest(URL reqUri, String[] headerName,
			String[] headerValue) {
		TraceHelper.print("uri = " + reqUri);
		HttpURLConnection httpConnection = null;
		try {
			httpConnection = (HttpURLConnection) reqUri.openConnection();
			httpConnection.setConnectTimeout(THIRTY_SECONDS_MS);
			setHeaders(headerName, headerValue, httpConnection);
			// Asking for the response code is what actually sends the request; without it,
			// disconnect would just drop an unused connection.
			httpConnection.getResponseCode();
		} catch (IOException e) {
			AppLogger.e(TAG, "httpGetRequest: ", e);
		} finally {
			if (null != httpConnection) {
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * Returns ((code, message), body). The body is read only for codes 1 to 299; any other code
	 * gives an empty body, so 404 gives ((404, "Not Found"), ""). A malformed url throws
	 * MalformedURLException, an IOException, and so returns null like any I/O failure.
	 */
	public static Pair<Pair<Integer, String>, String> executeHttpPostRequest(
			String url, String[] headersName, String[] headersValue,
			InputStream inputDataStream) {
		HttpURLConnection httpConnection = null;
		DataOutputStream dataOutputStream = null;
		InputStream responseStream = null;

		try {
			java.net.URL reqUrl = new java.net.URL(url);
			httpConnection = (HttpURLConnection) reqUrl.openConnection();
			httpConnection.setConnectTimeout(THIRTY_SECONDS_MS);
			// Headers and the method must be set before getOutputStream, which opens the
			// connection and fixes the request line.
			setHeaders(headersName, headersValue, httpConnection);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");

			// Open output stream to write data
			dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
			StreamReader.copyStream(inputDataStream, dataOutputStream);
			dataOutputStream.flush();
			// Closing the output stream finishes the request body before the response code is
			// requested.
			dataOutputStream.close();

			// Check return value
			int responseCode = httpConnection.getResponseCode();
			String responseMessage = httpConnection.getResponseMessage();
			// getResponseCode returns -1 for a reply that is not valid HTTP, so the lower bound
			// sends that case to the empty-body branch.
			if ((responseCode > 0) && (responseCode < 300)) {
				responseStream = httpConnection.getInputStream();
				String responseBody = StreamReader.stringFromStream(responseStream);
				return new Pair<Pair<Integer, String>, String>(
						new Pair<Integer, String>(responseCode, responseMessage),
						responseBody);
			} else {
				return new Pair<Pair<Integer, String>, String>(
						new Pair<Integer, String>(responseCode, responseMessage),
						"");
			}
		}catch (SSLException E) {
			// Shows the SSL error text to the user, then falls through to the null return.
			AlertGenerator.showToast(E.getMessage());
		} catch (IOException e) {
			AppLogger.e(TAG, "executeHttpPostRequest: ", e);
		} finally {
			if (null != httpConnection) {
				httpConnection.disconnect();
			}
			// Also covers the case where copying failed before the explicit close above.
			StreamReader.closeStream(dataOutputStream);
			StreamReader.closeStream(responseStream);

		}
		return null;
	}

	/**
	 * Sends a GET with no headers and ignores the outcome; a malformed url is logged and nothing
	 * is sent.
	 */
	public static void executeHttpRequest(String url) {
		URL reqUrl = null;
		try {
			reqUrl = new URL(url);
		} catch (MalformedURLException e) {
			AppLogger.printStackTraceI(e);
		}
		if (reqUrl != null)
			httpGetRequest(reqUrl, null, null);
	}
}
