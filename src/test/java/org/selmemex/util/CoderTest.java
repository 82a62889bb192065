/*
 * Unit tests for the static string helpers in Coder. They cover URL encoding and decoding at
 * several depths, HTML and decimal forms of characters, and the helpers that detect and strip
 * "%0", "%00" and "%25" tails. Each test checks only fixed inputs against expected outputs.
 */
package org.selmemex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class CoderTest {
	@Test
	public void urlEncodeAndDecode() throws Exception {
		assertEquals("a+b%3D%C3%A9", Coder.encode("a b=é"));
		assertNull(Coder.encode(null));
		// Encoding three times turns "%" into "%25", then "%2525", then "%252525".
		assertEquals("%252525", Coder.encode3("%"));
		assertEquals("a b c", Coder.decode(" a+b%20c "));
		// A malformed escape such as "%zz" comes back unchanged rather than failing.
		assertEquals("%zz", Coder.decode("%zz"));
		assertEquals("A", Coder.decode2("%2541"));
		assertEquals("A", Coder.decode3("%252541"));
		// Here four decode passes are needed: "%25252541" becomes "%252541", then "%2541", then
		// "%41", then "A".
		assertEquals("A", Coder.decodeAll("%25252541"));
		assertTrue(Coder.isEncoded("a+b"));
		assertFalse(Coder.isEncoded("ab"));
		assertFalse(Coder.isEncoded(null));
		assertEquals("a%C3%A9 b%F0%9F%98%80", Coder.encodeOver127("aé b\uD83D\uDE00"));
		// ISO-8859-1 maps each char to one byte, so this checks that getDigest is the URL-encoded
		// raw SHA digest.
		assertArrayEquals(MessageDigest.getInstance("SHA").digest("abc".getBytes()),
				Coder.decode(Coder.getDigest("abc")).getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void htmlAndDecimalForms() {
		// The surrogate pair becomes the single entity for code point 128512.
		assertEquals("a&#233;&#128512;", Coder.convertToHtml("aé\uD83D\uDE00"));
		// With true, "<" and ">" are escaped. A CRLF outside a tag becomes "<br>", and one inside
		// a tag becomes two spaces.
		assertEquals("a<br>b&lt;p  &gt;", Coder.clearhtml("a\r\nb<p\r\n>", true));
		assertEquals("a<br><p  >", Coder.clearhtml("a\r\n<p\r\n>", false));
		assertEquals("", Coder.clearhtml(null, true));
		// Decimal codes joined with no separator: A is 65 and B is 66.
		assertEquals("6566", Coder.encode_s("AB"));
	}

	@Test
	public void percentZeroTrims() {
		assertEquals("a", Coder.encode("a\0"));
		assertEquals("ab", Coder.encode("a\0b\0"));
		assertTrue(Coder.is00("a%0") && Coder.is00("a%") && !Coder.is00("a%20"));
		assertEquals("x", Coder.fix00("x%0"));
		assertEquals("ab", Coder.trim00("a%00b%00"));
		assertTrue(Coder.is2500("x%25") && !Coder.is2500("x%20"));
		assertEquals("a", Coder.fix2500("a%25"));
		// Every "%2500" is removed, not only the last one.
		assertEquals("ab", Coder.fix2500("a%2500b%2500"));
	}
}
