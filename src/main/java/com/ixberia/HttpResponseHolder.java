package com.ixberia;

import org.apache.http.HttpResponse;

/**
 * 
 * @brief Wrapper class for holding the response from an HTTP
 *        request
 * 
 */
public final class HttpResponseHolder {
	/**
	 * A mutable slot for one Apache HttpResponse, null until assigned.
	 */
	public HttpResponse response;
}
