/*
 * A plain holder filled by APIRequest.execute, which sets responseExceptionType on every path that
 * returns. It sets data only for a 2xx with a body and the exception message only for a non-2xx
 * status. Everything here is null until set.
 */
package com.soldafen.library;

/**
 * The result of one request: the data (a String from APIRequest), how the request ended, and the
 * name of the callback that should receive it.
 */
public class ServiceResponse {

	public enum ResponseExceptionType {
		NONE, TOKEN_EXPIRED, COMPANION_AUTH_EXPIRED, NO_DATA, NO_CONNECTION, IO_EXCEPTION, CONNECTION_TIMEOUT,
		RESPONSE_TIMEOUT, CLIENT_PROTOCOL_EXCEPTION, UNKONWN_EXCEPTION
	}

	/**
	 * Typed Object, so readers cast what getData returns; APIRequest stores a String.
	 */
	private Object data = null;
	// Null until set: callers compare the type with ==.
	private ResponseExceptionType responseExceptionType = null;
	private String exceptionMessage = null;
	/**
	 * APIRequest.execute leaves this null.
	 */
	private String callbackMethod = null;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public ResponseExceptionType getResponseExceptionType() {
		return responseExceptionType;
	}

	public void setResponseExceptionType(ResponseExceptionType responseExceptionType) {
		this.responseExceptionType = responseExceptionType;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public String getCallbackMethod() {
		return callbackMethod;
	}

	public void setCallbackMethod(String callbackMethod) {
		this.callbackMethod = callbackMethod;
	}
}
