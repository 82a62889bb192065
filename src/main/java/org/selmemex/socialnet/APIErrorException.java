/*
 * Wraps an APIError in a checked exception whose message joins the error's message and code, e.g.
 * "Bad token Error code: 5".
 */
package org.selmemex.socialnet;

/**
 * APIError wrapper for Java Exception
 */
public class APIErrorException extends Exception {
	private static final long serialVersionUID = 1L;
	private APIError apiError;
	public APIErrorException(APIError apiError) {
		super();
		this.apiError = apiError;
	}
	public String getMessage() {
		return apiError.getMessage() + " Error code: " + apiError.getCode();
	}
	public APIError getAPIError() {
		return apiError;
	}	
}
