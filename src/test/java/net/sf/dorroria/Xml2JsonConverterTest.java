/*
 * Checks how Xml2JsonConverter maps XML to net.sf.json objects, and that its main logs two results
 * through java.util.logging.
 */
package net.sf.dorroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class Xml2JsonConverterTest {
	/**
	 * The sample covers each mapping: an attribute on the root, a repeated tag got under da, and a
	 * leaf solo holding only text.
	 */
	private static final String XML = "<aga pa=\"12\"><da ic=\"09\"><got dic=\"yes\">dot</got><got dic=\"yes2\">dot2</got></da>"
			+ "<solo>text</solo></aga>";

	@Test
	public void attributesRepeatedTagsAndLeafTextBecomeJson() {
		// By default the root tag becomes the single top-level key. Attributes become string
		// fields, a leaf's text lands under value, and two same-named siblings become a JSONArray
		// in document order.
		JSONObject json = new Xml2JsonConverter().getJsonFromXml(XML).getJSONObject("aga");
		assertEquals("12", json.getString("pa"));
		assertEquals("text", json.getJSONObject("solo").getString("value"));
		JSONObject da = json.getJSONObject("da");
		assertEquals("09", da.getString("ic"));
		JSONArray got = da.getJSONArray("got");
		assertEquals(2, got.length());
		assertEquals("yes2", got.getJSONObject(1).getString("dic"));
		assertEquals("dot2", got.getJSONObject(1).getString("value"));

		// Passing false drops the root wrapper, so the root's attributes sit at the top level.
		JSONObject withoutRoot = new Xml2JsonConverter().getJsonFromXml(XML, false);
		assertFalse(withoutRoot.has("aga"));
		assertEquals("12", withoutRoot.getString("pa"));
	}

	@Test
	public void mainLogsTheJsonAndTheListAtThePath() {
		List<String> logged = new ArrayList<String>();
		Logger logger = Logger.getLogger(Xml2JsonConverter.class.getName());
		logger.setLevel(Level.FINE);
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// The handler is removed in finally so it does not stay on the shared static logger after
		// this test.
		logger.addHandler(handler);
		try {
			Xml2JsonConverter.main(new String[0]);
		} finally {
			logger.removeHandler(handler);
		}
		assertEquals(2, logged.size());
		assertTrue(logged.get(0), logged.get(0).startsWith("json=") && logged.get(0).contains("got: ["));
		assertTrue(logged.get(1), logged.get(1).startsWith("byPath=[{") && logged.get(1).contains("\"dic\":\"yes2\""));
	}
}
