/*
 * Drives MailRuAPIInterior against two local servers: ApiServer, which checks signed API calls
 * with the shared key, and a plain HttpServer that answers fixed bodies by path. The tests cover
 * building the client from settings or arguments, the signed URL layout, and reading replies as
 * objects, counts, lists and string arrays. They also cover turning error replies into
 * APIErrorException and checking server signatures in map, query-string and JSON form.
 */
package org.selmemex.socialnet.mailru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeMap;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selmemex.socialnet.APIErrorException;
import org.selmemex.socialnet.AbstractAPIFacade;

import standin.ApiServer;

public class MailRuAPIInteriorTest {
	/**
	 * A 32-character key; the test at 1090 shows a key one character shorter is refused.
	 */
	static final String KEY = "0123456789abcdef0123456789abcdef";
	static ApiServer api;
	static HttpServer replies;
	static MailRuAPIInterior client;

	@BeforeClass
	public static void startServers() throws Exception {
		api = new ApiServer(KEY, 0);
		client = new MailRuAPIInterior("123", KEY, "http://127.0.0.1:" + api.getPort() + "/api");
		// reply shapes the stand-in does not make: a list, a string array, an HTML page
		replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		replies.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// /list returns a JSON array of objects, /strings a string array, and any other path
			// an HTML page.
			String body = path.equals("/list") ? "[{\"id\":1},{\"id\":2}]"
					: path.equals("/strings") ? "[\"a\", \"b\"]" : "<html>Service unavailable</html>";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		replies.start();
	}

	@AfterClass
	public static void stopServers() {
		api.stop();
		replies.stop(0);
	}

	/**
	 * Builds a sorted map from alternating key and value arguments.
	 */
	private static TreeMap<String, String> params(String... pairs) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Returns the error code the client raised, and fails the test if the call succeeded.
	 */
	private static String errorCode(String url) {
		try {
			client.getGETResult(url);
			fail("no APIErrorException");
			return null;
		} catch (APIErrorException e) {
			return e.getAPIError().getCode();
		}
	}

	@Test
	public void clientIsMadeFromSettingsFileOrArgumentsAndRefusesBadOnes() {
		// The no-argument constructor takes its defaults, including the platform URL and a
		// placeholder app id, from settings it loads itself.
		String url = new MailRuAPIInterior().getServerRequestUrl("users.getInfo", null);
		assertTrue(url, url.startsWith("http://www.appsmail.ru/platform/api?method=users.getInfo&app_id=YOUR_APPLICATION_ID&"));
		// A null or empty app id, a null key, or a 31-character key each make the constructor
		// throw.
		for (String[] bad : new String[][] { { null, KEY }, { "123", null }, { "", KEY }, { "123", KEY.substring(1) } }) {
			try {
				new MailRuAPIInterior(bad[0], bad[1], null);
				fail("accepted " + bad[0] + ", " + bad[1]);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void requestUrlsAreSignedAndAccepted() throws Exception {
		String url = client.getServerRequestUrl("friends.get", params("b", "2", "a", "x y"));
		// The signature input is every parameter, including method and secure=1, written as
		// name=value in key order with no separator, followed by the key. The URL puts method
		// first and then the sorted, encoded pairs and sig.
		String sig = AbstractAPIFacade.getHexDigest("a=x yapp_id=123b=2method=friends.getsecure=1" + KEY);
		assertEquals("http://127.0.0.1:" + api.getPort() + "/api?method=friends.get&a=x%20y&app_id=123&b=2&secure=1&sig=" + sig, url);
		assertEquals("x y", client.getGETResult(url).getString("a"));

		String session = "fedcba9876543210fedcba9876543210";
		// A 32-hex-character third argument is sent as session_key and 42 is sent as uid, as the
		// echoed replies show.
		JSONObject bySession = client.getGETResult(client.getServerRequestUrl("users.getInfo", null, session));
		assertEquals(session, bySession.getString("session_key"));
		JSONObject byUid = client.getPOSTResult(client.getServerRequestUrl("users.getInfo", params("ids", "1,2"), "42"));
		assertEquals("42", byUid.getString("uid"));
		assertEquals("1,2", byUid.getString("ids"));
	}

	@Test
	public void apiRepliesAreReadAndErrorsRaised() throws Exception {
		assertEquals(7, client.getCountResult(client.getServerRequestUrl("friends.count", params("count", "7"))));
		String replyUrl = "http://127.0.0.1:" + replies.getAddress().getPort();
		List<JSONObject> list = client.getGETListResult(replyUrl + "/list");
		assertEquals(2, list.size());
		assertEquals(2, list.get(1).getInt("id"));
		assertArrayEquals(new String[] { "a", "b" }, client.getStringArrayResult(replyUrl + "/strings"));
		// An HTML reply gives the empty error code, and changing uid after signing makes ApiServer
		// answer with code 104.
		assertEquals("", errorCode(replyUrl + "/html"));
		String url = client.getServerRequestUrl("friends.get", params("uid", "1"));
		assertEquals("104", errorCode(url.replace("uid=1", "uid=2")));
	}

	@Test
	public void serverSignatureIsCheckedInEveryForm() {
		// The signature is computed over uid and vid; changing vid or the first hex digit of sig
		// makes the check fail.
		String sig = client.getServerRequestSignature(params("uid", "1", "vid", "2"));
		assertTrue(client.checkServerSignature(params("uid", "1", "vid", "2", "sig", sig)));
		assertFalse(client.checkServerSignature(params("uid", "1", "vid", "3", "sig", sig)));
		assertTrue(client.checkServerSignature("uid=1&vid=2&sig=" + sig));
		assertFalse(client.checkServerSignature("uid=1&vid=2&sig=0" + sig.substring(1)));
		assertTrue(client.checkServerSignature(JSONObject.fromString("{uid:'1',vid:'2',sig:'" + sig + "'}")));
	}
}
