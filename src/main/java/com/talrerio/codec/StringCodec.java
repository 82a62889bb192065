package com.talrerio.codec;

/**
 * The SDK hides its own strings as number codes. No decoder is written here: decode returns the
 * codes themselves joined by '.', e.g. "8163.8005.8007", so each name stays distinct and stable.
 */
public final class StringCodec {
	private StringCodec() {
	}

	public static String decode(int... codes) {
		StringBuilder name = new StringBuilder();
		for (int code : codes) {
			if (name.length() > 0) {
				name.append('.');
			}
			name.append(code);
		}
		return name.toString();
	}
}
