package org.selmemex.socialnet.mailru;

import org.selmemex.socialnet.APIError;

/**
 * An error the API server answered with, by its error_code; an empty code stands for a reply that
 * was an HTML page instead of JSON.
 */
public class MailRuAPIError implements APIError {
	private final String code;
	private final String message;

	private MailRuAPIError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public static MailRuAPIError getErrorByCode(String code) {
		return new MailRuAPIError(code, code.equals("") ? "The API server answered with an HTML page."
				: "The API server answered with an error.");
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}
}
