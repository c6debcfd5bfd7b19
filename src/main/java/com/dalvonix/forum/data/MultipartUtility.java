/*
 * Builds a multipart/form-data request body in a byte buffer and sends it in one go. A caller
 * creates the object, adds header fields and file parts, then calls finish once. finish appends
 * the closing boundary, opens the connection, copies the stored headers, writes the whole buffer
 * and reads the reply as text in the given charset.
 */
package com.dalvonix.forum.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torrilin.tools.HttpUtils;

/**
 * One multipart/form-data POST, put together in memory: request headers and file parts are kept,
 * and finish() sends them and returns the reply body, or null when the server does not answer 200.
 */
public class MultipartUtility {
    private final String url;
    private final String charset;
    /**
     * Millisecond time makes the boundary differ between instances; every part and the closing
     * line use this same value.
     */
    private final String boundary = "----forum" + System.currentTimeMillis();
    /**
     * Insertion order is kept, and adding a name twice keeps only the later value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * The whole body, file bytes included, stays in memory until finish writes it out.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUtility(String url, String charset) {
        this.url = url;
        this.charset = charset;
    }

    public void addHeaderField(String name, String value) {
        headers.put(name, value);
    }

    public void addFilePart(String fieldName, File file, String fileName) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"\r\nContent-Type: "
                + URLConnection.guessContentTypeFromName(fileName) + "\r\n\r\n").getBytes(charset));
        // Each part is its header lines, a blank line, the raw file bytes, then CRLF before the
        // next boundary.
        InputStream in = new FileInputStream(file);
        HttpUtils.copy(in, body);
        in.close();
        body.write("\r\n".getBytes(charset));
    }

    public String finish() throws IOException {
        // The closing delimiter is the boundary with two trailing dashes, so finish must come
        // after every addFilePart.
        body.write(("--" + boundary + "--\r\n").getBytes(charset));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Set after the caller's headers, so it replaces any Content-Type added through
        // addHeaderField.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        body.writeTo(out);
        out.close();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            HttpUtils.copy(in, reply);
            in.close();
            return reply.toString(charset);
        } finally {
            // Runs on the null return as well as after the body is read.
            conn.disconnect();
        }
    }
}
