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

/**
 * A multipart/form-data POST: headers and file parts are added, finish() sends it and returns the
 * reply body, or null when the server does not answer 200.
 */
public class MultipartUtility {
	private static final String LINE_FEED = "\r\n";
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private HttpURLConnection httpConn;
	private String charset;
	private OutputStream outputStream;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	public void addHeaderField(String name, String value) {
		httpConn.setRequestProperty(name, value);
	}

	public void addFilePart(String fieldName, File uploadFile, String fileName) throws IOException {
		if (outputStream == null) {
			outputStream = httpConn.getOutputStream();
		}
		write("--" + boundary + LINE_FEED);
		write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
		write("Content-Type: " + URLConnection.guessContentTypeFromName(fileName) + LINE_FEED);
		write("Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED);
		FileInputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		inputStream.close();
		write(LINE_FEED);
	}

	public String finish() throws IOException {
		if (outputStream == null) {
			outputStream = httpConn.getOutputStream();
		}
		write("--" + boundary + "--" + LINE_FEED);
		outputStream.close();
		String response = null;
		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream in = httpConn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			in.close();
			response = out.toString(charset);
		}
		httpConn.disconnect();
		return response;
	}

	private void write(String s) throws IOException {
		outputStream.write(s.getBytes(charset));
	}
}
