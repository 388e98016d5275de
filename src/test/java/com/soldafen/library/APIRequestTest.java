/*
 * Each test sets the status and body the local server will answer with, calls APIRequest.execute,
 * and then checks both the ServiceResponse and what the server recorded of the request. The server
 * handles exchanges on its own threads, which is why the recorded fields are volatile. They are
 * written in handle before the response goes out and read on the test thread after execute
 * returns. A fresh server is started and stopped around every test.
 */
package com.soldafen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.ServiceResponse.ResponseExceptionType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * APIRequest against a local HTTP server, under Robolectric as in the app, where HttpClient runs
 * beside android-all's own org.apache.http classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APIRequestTest {

	private HttpServer server;
	private String url;
	// The answer the server gives, and what it saw of the last request.
	private volatile int status;
	private volatile String answer;
	private volatile String method, query, token, devId, body;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into url. A backlog of 0
		// takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/test";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		query = exchange.getRequestURI().getRawQuery();
		token = exchange.getRequestHeaders().getFirst("Token");
		devId = exchange.getRequestHeaders().getFirst("dev_id");
		body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		byte[] bytes = answer.getBytes("UTF-8");
		// For the JDK server, a length of -1 sends no body while 0 would mean chunked, so an empty
		// answer goes out with no body at all.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private ServiceResponse call(int status, String answer, RequestMethod method, String tokenValue)
			throws Exception {
		this.status = status;
		this.answer = answer;
		// The header name is passed only together with a value, so the no-token case sends no
		// Token header, as the null check on token confirms.
		return new APIRequest(url).execute(method, tokenValue == null ? null : "Token", tokenValue);
	}

	@Test
	public void unauthorizedWithTokenIsTokenExpired() throws Exception {
		ServiceResponse response = call(401, "", RequestMethod.GET, "old-token");
		assertEquals(ResponseExceptionType.TOKEN_EXPIRED, response.getResponseExceptionType());
		assertNull(response.getData());
		assertEquals("old-token", token);
	}

	@Test
	public void unauthorizedWithoutTokenIsCompanionAuthExpired() throws Exception {
		ServiceResponse response = call(401, "", RequestMethod.GET, null);
		assertEquals(ResponseExceptionType.COMPANION_AUTH_EXPIRED, response.getResponseExceptionType());
		assertNull(response.getData());
		assertNull(token);
	}

	@Test
	public void emptyBodyIsNoData() throws Exception {
		ServiceResponse response = call(200, "", RequestMethod.GET, "t");
		assertEquals(ResponseExceptionType.NO_DATA, response.getResponseExceptionType());
		assertNull(response.getData());
	}

	@Test
	public void bodyIsNoneWithTheExactText() throws Exception {
		// A non-ASCII character and a trailing newline must come back unchanged, which checks that
		// the body is read as UTF-8 and is not trimmed.
		ServiceResponse response = call(200, "[{\"name\":\"Zürich\"}]\n", RequestMethod.GET, "t");
		assertEquals(ResponseExceptionType.NONE, response.getResponseExceptionType());
		assertEquals("[{\"name\":\"Zürich\"}]\n", response.getData());
	}

	@Test
	public void methodHeadersParamsAndBodyReachTheServer() throws Exception {
		status = 200;
		answer = "null";
		APIRequest request = new APIRequest(url);
		request.addHeader("dev_id", "device-1");
		// A header with a null value must not stop the request; the server is not asked about it.
		request.addHeader("uid", null);
		request.addParam("layerName", "RADAR");
		request.addParam("layerName", "SATELLITE");
		request.addParam("layerParms", "dataSetName%3DNA_RADAR");
		request.setStringEntity("{\"id\":1}");
		request.execute(RequestMethod.PUT, "Token", "t");
		assertEquals("PUT", method);
		assertEquals("device-1", devId);
		// Repeated names are sent in the order added, and an already encoded value passes through
		// as it is: %3D stays %3D instead of becoming %253D.
		assertEquals("layerName=RADAR&layerName=SATELLITE&layerParms=dataSetName%3DNA_RADAR", query);
		assertEquals("{\"id\":1}", body);
	}
}
