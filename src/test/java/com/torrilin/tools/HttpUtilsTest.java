/*
 * Tests HttpUtils against a local HttpServer that each test starts anew and tearDown stops at
 * once. /echo answers with a JSON of the request's method, body and Cookie header, and it sets two
 * cookies. /fail answers 500 and /text answers a non-JSON body. One test carries a POST login's
 * cookies into a following GET. The other checks that a failing status, an unparsable reply or a
 * refused connection give null, while requestHtml still returns raw text.
 */
package com.torrilin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// this server is local, not the stub the test JVM's proxy points at
		System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers with what it got: method, body and Cookie header; logs in by setting a cookie
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				while ((n = in.read(b)) > 0)
					body.write(b, 0, n);
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				String reply = new JSONObject(Map.of("method", ex.getRequestMethod(), "body", body.toString(),
						"cookie", cookie == null ? "" : cookie)).toString();
				// Two separate Set-Cookie headers, each with an attribute, check that HttpUtils
				// joins just the name=value pairs with "; ".
				ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
				ex.getResponseHeaders().add("Set-Cookie", "user=ann; HttpOnly");
				send(ex, 200, reply);
			}
		});
		server.createContext("/fail", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				send(ex, 500, "{}");
			}
		});
		server.createContext("/text", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				send(ex, 200, "not json");
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
		// The length is given in UTF-8 bytes, so the declared length matches the body that is
		// written.
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void postSendsFormAndCookiesComeBackForTheNextCall() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", "a b");
		JSONObject login = HttpUtils.post(base + "/echo", params);
		assertEquals("POST", login.getString("method"));
		// The space in "a b" arrives form-encoded as "+", so the body must be URL-encoded form
		// data.
		assertEquals("user=a+b", login.getString("body"));
		// the cookie string goes back as the name/value map the forum keeps
		Map<String, String> cookies = new HashMap<String, String>();
		for (String pair : login.getString("cookies").split("; "))
			cookies.put(pair.split("=")[0], pair.split("=")[1]);
		assertEquals(Map.of("sid", "abc", "user", "ann"), cookies);

		JSONObject next = HttpUtils.request(base + "/echo", cookies);
		assertEquals("GET", next.getString("method"));
		// The reply is compared as a set, since the order of the pairs follows the map's iteration
		// order and not the login's order.
		assertEquals(Set.of("sid=abc", "user=ann"), Set.of(next.getString("cookie").split("; ")));
	}

	@Test
	public void failuresGiveNull() {
		assertNull(HttpUtils.request(base + "/fail"));
		assertNull(HttpUtils.request(base + "/text"));
		// Nothing is expected to listen on port 1, so the connection fails before any reply is
		// read.
		assertNull(HttpUtils.post("http://127.0.0.1:1/none", new HashMap<String, String>()));
		assertEquals("not json", HttpUtils.requestHtml(base + "/text"));
	}
}
