/*
 * Tests AbstractAPIFacade's static string helpers and its instance parsers through a
 * MailRuAPIInterior built with app id 1, a 32-character key and no URL.
 */
package org.selmemex.socialnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.selmemex.socialnet.mailru.MailRuAPIInterior;

public class AbstractAPIFacadeTest {
	private final AbstractAPIFacade api = new MailRuAPIInterior("1", "0123456789abcdef0123456789abcdef", null);

	@Test
	public void getPartsDropsEdgeAndEmptyPieces() {
		assertArrayEquals(new String[] { "a", "b" }, AbstractAPIFacade.getParts("&a&&b&", "&"));
		assertArrayEquals(new String[] { "a" }, AbstractAPIFacade.getParts("a", "&"));
		assertArrayEquals(new String[] { "" }, AbstractAPIFacade.getParts("&", "&"));
		assertArrayEquals(new String[] { "a", "b" }, AbstractAPIFacade.getParts("ab", ""));
		assertArrayEquals(new String[0], AbstractAPIFacade.getParts("", "&"));
		assertNull(AbstractAPIFacade.getParts(null, "&"));
	}

	@Test
	public void encodeAndDecode() {
		// Spaces become %20 rather than +, the unreserved characters -_.* stay as they are, and é
		// is percent-encoded from its UTF-8 bytes.
		assertEquals("a%20b%3D%C3%A9-_.*", AbstractAPIFacade.encode("a b=é-_.*"));
		assertNull(AbstractAPIFacade.encode(null));
		// Decoding trims the input and reads + as a space, and malformed input such as %zz comes
		// back unchanged instead of throwing.
		assertEquals("a b c", AbstractAPIFacade.decode(" a+b%20c "));
		assertEquals("%zz", AbstractAPIFacade.decode("%zz"));
		assertTrue(AbstractAPIFacade.isEncoded("a%20b"));
		assertFalse(AbstractAPIFacade.isEncoded("ab"));
	}

	@Test
	public void hexDigestIsMd5WithLeadingZeros() {
		// The result is lowercase MD5 hex with two digits per byte, so the 00 byte inside the
		// empty-string digest is kept.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", AbstractAPIFacade.getHexDigest(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AbstractAPIFacade.getHexDigest("abc"));
	}

	@Test
	public void postWithNoReplyGivesErrorText() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// The server accepts each connection, reads the request and closes without replying,
			// until closing the socket ends the loop with an exception.
			Thread dropper = new Thread(() -> {
				try {
					while (true) {
						Socket call = server.accept();
						call.getInputStream().read(new byte[4096]);
						call.close();
					}
				} catch (Exception closed) {
				}
			});
			dropper.start();
			// A connection closed before any reply makes getPostResponse return the text "error"
			// instead of throwing.
			assertEquals("error", api.getPostResponse("http://127.0.0.1:" + server.getLocalPort() + "/api?a=1", "UTF-8"));
		}
	}

	@Test
	public void queryStringBecomesSortedMap() {
		// Pairs are trimmed and split at the first =, a missing value becomes empty, and keys are
		// sorted; a%3D1 shows that the input is URL-decoded first.
		assertEquals("{a=x=y, b=2, c=}", api.queryString2map("b=2& a =x=y&c").toString());
		assertEquals("{a=1}", api.queryString2map("a%3D1").toString());
	}

	@Test
	public void jsonBecomesMapOfStringsMapsAndArrays() {
		// Nested objects become maps, string arrays become String[], and object arrays become
		// Map[].
		Map map = api.json2map(JSONObject.fromString("{s:'v',o:{k:'w'},arr:['x','y'],objs:[{k:'z'}]}"));
		assertEquals("v", map.get("s"));
		assertEquals("{k=w}", map.get("o").toString());
		assertArrayEquals(new String[] { "x", "y" }, (String[]) map.get("arr"));
		assertEquals("{k=z}", ((Map[]) map.get("objs"))[0].toString());
	}
}
