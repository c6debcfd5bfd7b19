/*
 * Builds every request through open, which sets both timeouts and the optional Cookie header. send
 * adds an optional form body, reads the reply through readBody, parses it as a JSON object and
 * attaches the reply's cookies. requestHtml and uploadImage instead return the raw body text.
 * readBody disconnects in its finally block, so each connection serves a single request.
 */
package com.torrilin.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking HTTP calls for worker threads. The JSON calls answer null on any failure. Cookie maps
 * go out as one "Cookie: a=1; b=2" header; a reply's Set-Cookie values come back in the same
 * "a=1; b=2" form under the key "cookies" of the returned object.
 */
public class HttpUtils {
	/**
	 * Twenty seconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 20000;

	public static JSONObject request(String url) {
		return request(url, null);
	}

	public static JSONObject request(String url, Map<String, String> cookies) {
		// No form is given, so no output is enabled and HttpURLConnection sends its default GET.
		return send(url, null, cookies);
	}

	public static String requestHtml(String url) {
		try {
			// A non-2xx status gives null here, the same as an IOException.
			return readBody(open(url, null));
		} catch (IOException e) {
			AFLog.e(e.getMessage());
			return null;
		}
	}

	public static JSONObject post(String url, Map<String, String> params) {
		return post(url, params, null);
	}

	public static JSONObject post(String url, Map<String, String> params, Map<String, String> cookies) {
		StringBuilder form = new StringBuilder();
		try {
			// Keys and values are URL-encoded as UTF-8 and joined as a=1&b=2. A null params map
			// throws a NullPointerException, which is not caught here.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			return null;
		}
		return send(url, form.toString(), cookies);
	}

	public static String uploadImage(String filePath, String fileName, String url) throws IOException {
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = open(url, null);
		// Enabling output switches the request from GET to POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// The body is a single multipart part named file, typed image/jpeg and framed by the
		// boundary; the closing line below adds the trailing dashes that end the body.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(new File(filePath));
		copy(in, out);
		in.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Returns the reply text, or null for a non-2xx status. Unlike the JSON calls, I/O
		// failures here are thrown to the caller.
		return readBody(conn);
	}

	private static JSONObject send(String url, String form, Map<String, String> cookies) {
		try {
			HttpURLConnection conn = open(url, cookies);
			if (form != null) {
				// Output has to be enabled and written before readBody asks for the response code,
				// because asking for it sends the request.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			String body = readBody(conn);
			if (body == null)
				return null;
			// A body that is not a JSON object throws JSONException, which the catch below turns
			// into null.
			JSONObject obj = new JSONObject(body);
			StringBuilder buf = new StringBuilder();
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				// Names are compared without regard to case. getHeaderFields also holds the status
				// line under a null key, and equalsIgnoreCase rejects that key.
				if (!"Set-Cookie".equalsIgnoreCase(h.getKey()))
					continue;
				for (String c : h.getValue()) {
					if (buf.length() > 0)
						buf.append("; ");
					// Only name=value is kept from each Set-Cookie, so "sid=abc; Path=/" becomes
					// "sid=abc".
					buf.append(c.split(";", 2)[0].trim());
				}
			}
			// The key is added only when the reply set at least one cookie, and it replaces any
			// body field that is also named cookies.
			if (buf.length() > 0)
				obj.put("cookies", buf.toString());
			return obj;
		} catch (Exception e) {
			AFLog.e(e.getMessage());
			return null;
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> cookies) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder buf = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				if (buf.length() > 0)
					buf.append("; ");
				// Names and values go out exactly as given, with no encoding.
				buf.append(e.getKey()).append('=').append(e.getValue());
			}
			conn.setRequestProperty("Cookie", buf.toString());
		}
		return conn;
	}

	// the body of a 2xx reply, else null
	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// The status is checked before the input stream is touched, because
			// HttpURLConnection's getInputStream throws for error statuses.
			if (code < 200 || code >= 300)
				return null;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, buf);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs on every path, including the early null return and any exception.
			conn.disconnect();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		int n;
		// Copies 8 KB at a time until read signals end of stream; neither stream is closed here.
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
	}
}
