/*
 * A checked exception that carries only a message; APIRequest.execute declares it, yet reports a
 * 401 through TOKEN_EXPIRED in its ServiceResponse.
 */
package com.soldafen.library;

/**
 * Thrown when the server rejects a request's token. Not an IOException, so callers can catch it
 * after their IOException catch.
 */
public class TokenExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public TokenExpiredException(String message) {
		super(message);
	}
}
