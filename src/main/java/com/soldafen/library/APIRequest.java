/*
 * Builds and sends one HTTP request with Apache HttpClient and turns the reply into a
 * ServiceResponse. Callers set the headers, query params and body through the add and set methods,
 * then call execute. execute joins the url and params with getUrlWithParams, makes a request
 * object of the given method and attaches the body and headers. It then sends the request on a
 * fresh client with 30 second timeouts and maps the status code onto a ResponseExceptionType.
 * convertStreamToString reads the response body. execute only reads the stored headers, params and
 * body, never changes them, so repeated calls send the same request.
 */
package com.soldafen.library;

import com.soldafen.library.ServiceResponse.ResponseExceptionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * A REST request: url, headers, query params and an optional body. Each execute call builds a new
 * HTTP request from them, so the same object can be executed again, e.g. with a fresh token.
 */
public class APIRequest {

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}

	/**
	 * Base of every request URL; getUrlWithParams appends the params to it unchanged.
	 */
	private String url = null;
	/**
	 * A list, so a header added twice is sent twice, in the order added.
	 */
	private ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	// A list, not a map: a name may be added more than once.
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	// Only stored: execute uses the method it is given.
	private RequestMethod requestMethod = null;
	/**
	 * One body shared by setStringEntity and setRegisterEntity; only POST and PUT requests carry
	 * it.
	 */
	private String entity = null;
	/**
	 * Only stored and returned here; execute leaves the callback of the ServiceResponse it returns
	 * null.
	 */
	private String callbackMethod = null;

	public APIRequest(String url) {
		this.url = url;
	}

	/** A header with a null value is not sent. */
	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/** The value goes into the query string as given, without URL-encoding; null is sent empty. */
	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	/** The UTF-8 body of a POST or PUT; null sends none. */
	public void setStringEntity(String entity) {
		this.entity = entity;
	}

	/**
	 * Sets the same body as setStringEntity, so whichever of the two is called last wins.
	 */
	public void setRegisterEntity(String entity) {
		this.entity = entity;
	}

	public String getCallbackMethod() {
		return callbackMethod;
	}

	public void setCallbackMethod(String callbackMethod) {
		this.callbackMethod = callbackMethod;
	}

	/**
	 * Sends the request with the given method, plus the header headerName: headerValue when both
	 * are non-null. A 2xx with a body gives NONE with the body as a String, a 2xx without one
	 * NO_DATA, a 401 TOKEN_EXPIRED when headerName was given (a token request, even with no token
	 * to send) and COMPANION_AUTH_EXPIRED when not, any other status UNKONWN_EXCEPTION. Transport
	 * exceptions are passed on to the caller.
	 */
	public ServiceResponse execute(RequestMethod method, String headerName, String headerValue)
			throws ConnectTimeoutException, SocketTimeoutException, SocketException, ClientProtocolException,
			IOException, TokenExpiredException {

		HttpRequestBase httpRequest = null;
		// Built anew on each call, so params added after one execute are sent on the next one.
		String requestUrl = getUrlWithParams();
		switch (method) {
		case POST:
			httpRequest = new HttpPost(requestUrl);
			break;
		case PUT:
			httpRequest = new HttpPut(requestUrl);
			break;
		case DELETE:
			httpRequest = new HttpDelete(requestUrl);
			break;
		// Every method other than POST, PUT or DELETE, that is GET, lands here; a null method
		// throws NullPointerException at the switch.
		default:
			httpRequest = new HttpGet(requestUrl);
		}
		// HttpGet and HttpDelete are not entity-enclosing, so a body set for a GET or DELETE is
		// dropped without error.
		if (entity != null && httpRequest instanceof HttpEntityEnclosingRequestBase) {
			// A Content-Type header added by the caller takes the place of the entity's own.
			((HttpEntityEnclosingRequestBase) httpRequest).setEntity(new StringEntity(entity, HTTP.UTF_8));
		}
		for (NameValuePair header : headers) {
			if (header.getValue() != null) {
				httpRequest.addHeader(header.getName(), header.getValue());
			}
		}
		boolean tokenSent = headerName != null;
		if (tokenSent && headerValue != null) {
			httpRequest.addHeader(headerName, headerValue);
		}

		ServiceResponse serviceResponse = new ServiceResponse();

		BasicHttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts of 30000 ms each; a timeout leaves execute as
		// ConnectTimeoutException or SocketTimeoutException, not as a ServiceResponse.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Any 2xx counts as success: a 204 with no entity gives NO_DATA, a 200 with the body
			// "[]" gives NONE with data "[]".
			if (responseCode >= 200 && responseCode < 300) {
				HttpEntity responseEntity = httpResponse.getEntity();
				String body = null;
				if (responseEntity != null) {
					body = convertStreamToString(responseEntity.getContent());
				}
				// An empty body is treated like a missing one.
				if (body != null && body.length() > 0) {
					serviceResponse.setData(body);
					serviceResponse.setResponseExceptionType(ResponseExceptionType.NONE);
				} else {
					serviceResponse.setResponseExceptionType(ResponseExceptionType.NO_DATA);
				}
			} else {
				// The status line as text, e.g. "HTTP/1.1 404 Not Found", kept for every non-2xx
				// status.
				serviceResponse.setExceptionMessage(httpResponse.getStatusLine().toString());
				if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
					// Returned, not thrown: callers re-authenticate when they see TOKEN_EXPIRED. A
					// request sent without a token is a failed login instead.
					serviceResponse.setResponseExceptionType(tokenSent ? ResponseExceptionType.TOKEN_EXPIRED
							: ResponseExceptionType.COMPANION_AUTH_EXPIRED);
				} else {
					serviceResponse.setResponseExceptionType(ResponseExceptionType.UNKONWN_EXCEPTION);
				}
			}
		} finally {
			// Runs whether or not the call threw, freeing the connection; each call's client is
			// used for that call only.
			httpClient.getConnectionManager().shutdown();
		}
		return serviceResponse;
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it. Null gives null.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
			// character split across two 4096-byte reads still decodes whole.
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			// Closed even when a read fails; the IOException still reaches the caller.
			is.close();
		}
	}

	/**
	 * The first param gets '?', later ones '&': url "/x" with a=1 and b=null gives "/x?a=1&b=";
	 * with no params the url comes back unchanged.
	 */
	private String getUrlWithParams() {
		StringBuilder builder = new StringBuilder(url);
		char separator = '?';
		for (NameValuePair param : params) {
			builder.append(separator).append(param.getName()).append('=');
			if (param.getValue() != null) {
				builder.append(param.getValue());
			}
			separator = '&';
		}
		return builder.toString();
	}
}
