package com.ixberia;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 
 * @brief General utility class for issuing java.net.HttpURLConnection
 *        requests with a request body and any set of http headers.
 * 
 */
public final class HttpClient {
	/**
	 * Status of the last request. It keeps its old value when connecting fails before a status is
	 * read.
	 */
	public int responseCode;

	/**
	 * 
	 * @param urlString
	 * @param method
	 * @param postBody
	 * @param requestHeaders
	 * @return true if the HTTP Response code is 200 and the body was read
	 * @throws IOException
	 */
	public final boolean execute(String urlString, String method, byte[] postBody,
			Map<String, String> requestHeaders) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Stays true unless the status is exactly 200. Any other status, including other 2xx
		// codes, returns false without reading a body.
		boolean failed = true;
		try {
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Cache-Control", "no-cache");
			if (requestHeaders != null) {
				for (String key : requestHeaders.keySet()) {
					connection.setRequestProperty(key,
							requestHeaders.get(key));
				}
			}

			// Obtaining the output stream opens the connection and sends the request, so the
			// connect() call below does nothing further.
			DataOutputStream dos = new DataOutputStream(
					connection.getOutputStream());
			dos.write(postBody);
			dos.flush();
			dos.close();

			InputStream is = null;
			try {
				connection.connect();
				this.responseCode = connection.getResponseCode();

				if (this.responseCode == HttpURLConnection.HTTP_OK) {
					is = connection.getInputStream();
					failed = false;
				}
			} catch (IOException e) {
				failed = true;
			}

			if (failed) {
				return false;
			}

			BufferedInputStream bis = new BufferedInputStream(is);
			// The body is read whole first because the gunzip and inflate helpers take complete
			// byte arrays.
			this.responseBytes = HttpClient.readFully(bis);

			// handle gzip/deflate content encoding
			if (requestHeaders != null
					&& requestHeaders.containsKey("Accept-Encoding")) {
				String encoding = connection.getContentEncoding();
				if ("gzip".equals(encoding)) {
					this.responseBytes = AppCredentials
							.gunzipBytes(this.responseBytes);
				} else if ("deflate".equals(encoding)) {
					this.responseBytes = AppCredentials
							.inflate(this.responseBytes);
				}
			}

			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, including the early false return.
			connection.disconnect();
		}

		return true;
	}

	/**
	 * Reads the entire data from the InputStream and returns byte array
	 * 
	 * @param in
	 *            InputStream
	 * @return byte array
	 * @throws IOException
	 */
	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 0x4000 is 16 KB per read.
		byte[] buffer = new byte[0x4000];
		int read = 0;
		while ((read = in.read(buffer, 0, buffer.length)) != -1) {
			baos.write(buffer, 0, read);
		}
		baos.flush();

		return baos.toByteArray();
	}

	private byte[] responseBytes;

	/**
	 * returns the response as a String object
	 * 
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	public final String getResponseText() throws UnsupportedEncodingException {
		// Only meaningful after execute returned true. Before any success responseBytes is null.
		return new String(this.responseBytes, "UTF-8");
	}


}
