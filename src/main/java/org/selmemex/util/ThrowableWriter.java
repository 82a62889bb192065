/*
 * Renders a throwable's full stack trace as text by printing it into a fresh StringWriter on each
 * toString call.
 */
package org.selmemex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Its text is the throwable's stack trace.
 */
public class ThrowableWriter {
	private final Throwable throwable;

	public ThrowableWriter(Throwable throwable) {
		this.throwable = throwable;
	}

	@Override
	public String toString() {
		StringWriter text = new StringWriter();
		throwable.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
