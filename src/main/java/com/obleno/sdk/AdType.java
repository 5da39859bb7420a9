/*
 * Enumerates two ad kinds, client side and server side.
 */
package com.obleno.sdk;

public enum AdType {
	CLIENT_SIDE,
	SERVER_SIDE
}
