package org.selmemex.socialnet;

/**
 * Error reported by a social network API.
 */
public interface APIError {
	public String getMessage();
	/**
	 * The code is text, and APIErrorException appends it to the message.
	 */
	public String getCode();
}
