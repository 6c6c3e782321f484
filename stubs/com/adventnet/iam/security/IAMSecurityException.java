/*
 * Stand-in for the security layer's rejection of a request: an error code, the parameter at fault
 * and the URI. SecurityFilter answers it through the project's ExceptionHandler.
 */
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {

	private final String errorCode;

	private final String parameterName;

	private final String uri;

	public IAMSecurityException(String errorCode, String parameterName, String uri) {
		super(errorCode + (parameterName == null ? "" : " (" + parameterName + ")") + " on " + uri);
		this.errorCode = errorCode;
		this.parameterName = parameterName;
		this.uri = uri;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getParameterName() {
		return parameterName;
	}

	/**
	 * The stand-in checks no parameter embedded in another one.
	 */
	public String getEmbedParameterName() {
		return null;
	}

	public String getUri() {
		return uri;
	}
}
