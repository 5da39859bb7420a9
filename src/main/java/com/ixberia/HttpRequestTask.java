/*
 * Runs one JSON HTTP request on a background thread and reports the outcome on the UI thread.
 * doInBackground calls performRequest, which merges the headers, gets the body and calls
 * HttpClient. It packs the result into a map with success, responseCode, responseBody and
 * errorCode entries. onPostExecute reads that map and calls the listener's onSuccess with the
 * body, or onFailure. Headers must be added before execute is called.
 */
package com.ixberia;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class HttpRequestTask extends AsyncTask<Void, Void, Map<String, Object>> {
	private String url;
	private String method;
	private String body;
	private HttpRequestTask.BodyProvider bodyProvider;
	private HttpRequestTask.ResponseListener responseListener;
	/**
	 * A set, so an identical key-value pair added twice is sent once. Pairs with the same key but
	 * different values overwrite each other in an undefined order.
	 */
	private HashSet<Pair<String,String>> headers = new HashSet<Pair<String,String>>();
	
	public HttpRequestTask(String url, String method, 
			HttpRequestTask.BodyProvider bodyProvider, 
			HttpRequestTask.ResponseListener responseListener) {
		this(url, method, null, bodyProvider, responseListener);
	}

	private HttpRequestTask(String url, String method, String body,
			HttpRequestTask.BodyProvider bodyProvider,
			HttpRequestTask.ResponseListener responseListener) {
		this.url = url;
		this.method = method;
		this.body = null;
		this.bodyProvider = bodyProvider;
		this.responseListener = responseListener;
	}

	public final void addHeader(String key, String value) {
		this.headers.add(new Pair<String, String>(key, value));
	}

	/**
	 * Kicks off the AsyncTask in concurrent mode
	 */
	public final void execute() {
		// The thread pool lets several tasks run at once instead of queuing on the default serial
		// executor.
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Map<String, Object> performRequest() {
		HashMap<String, Object> response = new HashMap<String, Object>();
		HttpClient httpClient = new HttpClient();
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Accept", "application/json");
		requestHeaders.put("Content-Type", "application/json");
		if (this.headers.size() > 0) {
			for (Pair<String, String> header : this.headers) {
				// Added after the defaults, so a caller's header can replace Accept or
				// Content-Type.
				requestHeaders.put(header.first, header.second);
			}
		}
		String postBody = null;
		if (this.body != null) {
			postBody = this.body;
		} else if (this.bodyProvider != null) {
			postBody = this.bodyProvider.getBody();
		}
		// A missing body becomes an empty string, so HttpClient always writes a request body.
		if (postBody == null) {
			postBody = "";
		}
		try {
			boolean success = httpClient.execute(this.url, this.method, postBody.getBytes("UTF-8"), requestHeaders);
			response.put("success", success);
			response.put("responseCode", httpClient.responseCode);
			if (success) {
				response.put("responseBody", httpClient.getResponseText());
			} else {
				// Only a 401 maps to error code 8; any other status maps to 9. An IOException also
				// gives 9, and in that case no responseCode entry is stored.
				if (httpClient.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					response.put("errorCode", 8);
				} else {
					response.put("errorCode", 9);
				}
			}
		} catch (IOException e) {
			response.put("success", false);
			response.put("errorCode", 9);
		}
		return response;
	}

	@Override
	protected final void onPostExecute(Map<String, Object> response) {
		if (this.responseListener != null) {
			// Every path of performRequest stores success, so this cast never sees null.
			boolean success = ((Boolean)response.get("success"));
			if (success) {
				String responseBody = (String)response.get("responseBody");
				this.responseListener.onSuccess(responseBody);
			} else {
				this.responseListener.onFailure();
			}
		}
	}

	/**
	 * Performs the http method call
	 */
	@Override
	protected final Map<String, Object> doInBackground(Void... params) {
		return this.performRequest();
	}
	
	public interface BodyProvider {
		String getBody();
	}

	
	public interface ResponseListener {
		void onSuccess(String responseBody);

		void onFailure();
	}

}
