/*
 * Sends JSON requests through Apache HttpClient to one base URL and returns each reply as a
 * RestResponse holding the status line and body text. Each constructor fixes serverUrl and builds
 * a client through getDefaultHttpClient, which also replaces the static HTTPPARAMETERS shared by
 * every instance. Every verb method appends the resource path to serverUrl, sets a JSON content
 * type, adds the headers from setRequestHeaders, executes the request and hands the reply to
 * processResponse. Failures, checked or not, leave through rethrow unchanged and undeclared.
 */
package com.pelvatix.common.json;

import app.platform.common.util.logging.Log2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Wraps HttpClient operations
 */
public class JSONRestClient {

	private static final String APPLICATION_JSON = "application/json";
	private static final String CONTENT_TYPE = "content-type";
	/**
	 * The value is in milliseconds, so 600000 is ten minutes; it is used for both the connect
	 * timeout and the socket read timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 600000;

	/**
	 * This field is static and reassigned by every getDefaultHttpClient call, so all instances
	 * send the parameters of the most recently built client.
	 */
	private static HttpParams HTTPPARAMETERS;
	private DefaultHttpClient httpclient;
	private String serverUrl;
	/**
	 * Replaced wholesale by setRequestHeaders; it starts empty, so until then requests carry only
	 * the content type.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	/**
	 * Constructs RestClient
	 */
	public JSONRestClient(String serverUrl) {
		this.serverUrl = serverUrl;
		httpclient = getDefaultHttpClient();

		String scheme = "https";

		// Relies on getDefaultHttpClient having registered an SSLSocketFactory under "https"; the
		// cast fails if a different factory is registered there.
		SSLSocketFactory sslSocketFactory = (SSLSocketFactory) httpclient
				.getConnectionManager().getSchemeRegistry()
				.getScheme(scheme).getSocketFactory();

		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	}

	/**
	 * Constructs RestClient
	 */
	public JSONRestClient(boolean secureConnection, String serverHost,
			int serverPort) {
		String scheme = (secureConnection) ? "https://" : "http://";
		String port = (serverPort > 0 && serverPort != 80) ? ":" + serverPort
				: "";
		this.serverUrl = scheme + serverHost + port;
		httpclient = getDefaultHttpClient();

	}

	/**
	 * Adds request headers
	 * 
	 * @param abstractHttpMessage
	 */
	private void addHeaders(AbstractHttpMessage abstractHttpMessage) {

		// addHeader appends rather than replaces, so a custom content-type entry produces a second
		// header next to the JSON one. A null map set through setRequestHeaders makes this loop
		// throw.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			System.out.println(entry.getKey() + "/" + entry.getValue());
			abstractHttpMessage.addHeader(entry.getKey(), entry.getValue());

		}

	}

	// Dumps only the request headers.

	private void dumpHeaders(HttpRequest httpRequest) {
		Header[] requestHeaders = httpRequest.getAllHeaders();

		for (Header header : requestHeaders) {
			Log2.d(JSONRestClient.class, "Request Header -"
					+ header.getName() + "=" + header.getValue());

		}

	}

	// Dumps only the response headers.
	private void dumpHeadersResponse(HttpResponse httpResponse) {
		Header[] requestHeaders = httpResponse.getAllHeaders();

		for (Header header : requestHeaders) {
			Log2.d(JSONRestClient.class, "Response Header -"
					+ header.getName() + "=" + header.getValue());

		}

	}

	/**
	 * Logs the response headers and status, then reads the whole entity into memory. A reply
	 * without an entity yields a body of null.
	 */
	private RestResponse processResponse(HttpResponse httpResponse) {

		try {

			dumpHeadersResponse(httpResponse);

			HttpEntity httpEntity = httpResponse.getEntity();
			Log2.d(JSONRestClient.class, "RESPONSE: code="
					+ httpResponse.getStatusLine().getStatusCode());

			if (httpEntity != null) {

				InputStream in = httpEntity.getContent();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				boolean EOS = false;

				// Reads one byte per call until read returns -1, so the whole body is buffered
				// before anything is returned.
				while (!EOS) {

					int b = in.read();

					if (b == -1) {

						EOS = true;

					} else {

						baos.write(b);

					}

				}
				baos.flush();
				baos.close();
				in.close();
				// Releases the entity so the thread-safe connection manager can reuse the pooled
				// connection.
				httpEntity.consumeContent();

				// The bytes are decoded with the platform default charset.
				return new RestResponse(httpResponse.getStatusLine(),
						new String(baos.toByteArray()));

			}
			return new RestResponse(httpResponse.getStatusLine(), null);

		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Deletes REST data
	 * 
	 * @param resource
	 *            Resource URL
	 * @param requestBody
	 *            Request body
	 * @return RestResponse containing HttpClient response
	 */
	public RestResponse delete(String resource, String requestBody) {

		try {

			// The resource is concatenated as is, so it must begin with "/" unless serverUrl
			// already ends with one.
			HttpDelete deleteRequest = new HttpDelete(serverUrl + resource);

			Log2.d(JSONRestClient.class, "URL " + deleteRequest.getURI());

			deleteRequest.addHeader(CONTENT_TYPE, APPLICATION_JSON);
			this.addHeaders(deleteRequest);

			deleteRequest.setParams(HTTPPARAMETERS);

			dumpHeaders(deleteRequest);

			HttpResponse httpResponse = httpclient.execute(deleteRequest);

			return processResponse(httpResponse);

		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Gets REST data
	 * 
	 * @param resource
	 *            Resource URL
	 * @return RestResponse containing Response
	 */
	public RestResponse get(String resource) throws ClientProtocolException, IOException {

		try {

			HttpGet getRequest = new HttpGet(serverUrl + resource);
			Log2.d(JSONRestClient.class, "URL " + getRequest.getURI());
			getRequest.addHeader(CONTENT_TYPE, APPLICATION_JSON);
			this.addHeaders(getRequest);

			// Attaches the shared static timeout parameters to this request.
			getRequest.setParams(HTTPPARAMETERS);

			dumpHeaders(getRequest);

			HttpResponse httpResponse = httpclient.execute(getRequest);

			return processResponse(httpResponse);

		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Builds a client whose thread-safe connection manager knows http on port 80 and https on port
	 * 443, both with the ten-minute timeouts. As a side effect it resets the static HTTPPARAMETERS
	 * for all instances.
	 */
	public DefaultHttpClient getDefaultHttpClient() {

		HTTPPARAMETERS = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(HTTPPARAMETERS,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(HTTPPARAMETERS, CONNECTION_TIMEOUT);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		socketFactory
				.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", socketFactory, 443));

		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
				HTTPPARAMETERS, registry);

		return new DefaultHttpClient(connectionManager, HTTPPARAMETERS);

	}

	public RestResponse post(String resource, File fileRequestBody) {

		try {

			HttpPost postRequest = new HttpPost(serverUrl + resource);
			Log2.d(JSONRestClient.class, "URL " + serverUrl + resource);
			Log2.d(JSONRestClient.class, "Request Body "
					+ fileRequestBody);
			// length() is read from disk here, so a missing file logs 0 and fails only later, when
			// the entity is sent.
			Log2.d(JSONRestClient.class, "post() file size = " + fileRequestBody.length());

			postRequest.addHeader(CONTENT_TYPE, APPLICATION_JSON);
			this.addHeaders(postRequest);

			postRequest.setParams(HTTPPARAMETERS);

			postRequest.setEntity(new FileEntity(fileRequestBody, "UTF-8"));

			dumpHeaders(postRequest);

			HttpResponse httpResponse = httpclient.execute(postRequest);

			return processResponse(httpResponse);

		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Posts REST data
	 * 
	 * @param resource
	 *            Resource URL
	 * @param requestBody
	 *            Request body
	 * @return RestResponse containing HttpClient response
	 */
	public RestResponse post(String resource, String requestBody) {

		try {

			HttpPost postRequest = new HttpPost(serverUrl + resource);

			postRequest.addHeader(CONTENT_TYPE, APPLICATION_JSON);
			this.addHeaders(postRequest);

			postRequest.setParams(HTTPPARAMETERS);

			// The body string is encoded as UTF-8 bytes.
			postRequest.setEntity(new StringEntity(requestBody, "UTF-8"));

			dumpHeaders(postRequest);

			HttpResponse httpResponse = httpclient.execute(postRequest);

			return processResponse(httpResponse);

		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Puts REST data
	 * 
	 * @param resource
	 *            Resource URL
	 * @param requestBody
	 *            Request body
	 * @return RestResponse containing HttpClient response
	 */
	public RestResponse put(String resource, String requestBody) {

		try {

			HttpPut putRequest = new HttpPut(serverUrl + resource);
			Log2.d(JSONRestClient.class, "URL " + serverUrl + resource);
			Log2.d(JSONRestClient.class, "Request Body " + requestBody);
			putRequest.addHeader(CONTENT_TYPE, APPLICATION_JSON);
			this.addHeaders(putRequest);

			putRequest.setParams(HTTPPARAMETERS);

			putRequest.setEntity(new StringEntity(requestBody, "UTF-8"));

			// Unlike get, post and delete, put skips dumpHeaders, so its request headers are not
			// logged.
			HttpResponse httpResponse = httpclient.execute(putRequest);

			return processResponse(httpResponse);

		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * Set headers
	 * 
	 * @param headers
	 */
	public void setRequestHeaders(HashMap<String, String> headers) {

		// Stores the caller's map by reference, so later changes to that map apply to every
		// subsequent request.
		this.headers = headers;
	}

	// Rethrows any throwable, including checked ones, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown as is and the
		// compiler demands no throws clause. The RuntimeException return type exists only so
		// callers can write throw rethrow(e); nothing is ever returned.
		throw (T) thrown;
	}

}
