/*
 * Pins down by example how JsonUtil's static helpers behave: query-string parsing, required-field
 * getters that throw, merging and renaming fields, text renderings, array-to-list conversion,
 * lenient number parsing, string splitting and joining, and the text main prints to System.out.
 */
package net.sf.json.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class JsonUtilTest {
	/**
	 * A plain target type for jsonArray2TypedList, whose fields id and name are filled from the
	 * matching JSON keys.
	 */
	static class Item {
		long id;
		String name;
	}

	@Test
	public void queryStringBecomesJson() {
		// Pieces are split on &, and each value is everything after the first =, so fgh keeps
		// 56=89+yu=45 whole. qwe, which has no =, maps to the empty string, while b is absent.
		JSONObject json = JsonUtil.fromQueryString("qwe&aga=77&fgh=56=89+yu=45&b&sdas=");
		assertEquals("", json.getString("qwe"));
		assertEquals("77", json.getString("aga"));
		assertEquals("56=89+yu=45", json.getString("fgh"));
		assertEquals("", json.getString("sdas"));
		assertFalse(json.has("b"));
	}

	private static void assertRefused(Runnable check) {
		try {
			check.run();
			fail("a missing parameter was accepted");
		} catch (RuntimeException expected) {
			// Each getter refuses with a RuntimeException whose message ends with "not defined !".
			assertTrue(expected.getMessage(), expected.getMessage().endsWith("not defined !"));
		}
	}

	@Test
	public void requiredParametersAreReadOrRefused() {
		JSONObject request = JSONObject.fromString("{s:'v',l:5,d:1.5,b:true}");
		assertEquals("v", JsonUtil.checkString(request, "s"));
		assertEquals(Long.valueOf(5), JsonUtil.checkLong(request, "l"));
		assertEquals(1.5, JsonUtil.checkDouble(request, "d"), 0);
		assertTrue(JsonUtil.checkBoolean(request, "b"));
		assertRefused(() -> JsonUtil.checkString(request, "x"));
		assertRefused(() -> JsonUtil.checkLong(request, "x"));
		assertRefused(() -> JsonUtil.checkDouble(request, "x"));
		assertRefused(() -> JsonUtil.checkBoolean(request, "x"));
	}

	@Test
	public void mergeAndRename() {
		JSONObject json = JSONObject.fromString("{a:1,b:2}");
		// mergeNew adds only keys the target lacks, so b stays 2 and c is added; mergeOver
		// replaces existing keys, so b becomes 3.
		JsonUtil.mergeNew(json, JSONObject.fromString("{b:3,c:4}"));
		assertEquals(2, json.getInt("b"));
		assertEquals(4, json.getInt("c"));
		JsonUtil.mergeOver(json, JSONObject.fromString("{b:3}"));
		assertEquals(3, json.getInt("b"));
		JsonUtil.renameField(json, "a", "z");
		assertFalse(json.has("a"));
		assertEquals(1, json.getInt("z"));
	}

	@Test
	public void textForms() {
		// formatJson indents nested objects and leaves values unquoted. json2html nests the fields
		// as list items under the caption, and deQuoteString strips the outer quotes and unescapes
		// the inner one.
		assertEquals("{\n  a: 1,\n  b: \n  {\n   c: x\n  }\n }\n", JsonUtil.formatJson(JSONObject.fromString("{a:1,b:{c:'x'}}")));
		assertEquals("<html><li>cap<ul><li>a: 1<li>b: 2</ul></html>", JsonUtil.json2html("cap", "{\"a\":1,\"b\":2}"));
		assertEquals("a\"b", JsonUtil.deQuoteString("\"a\\\"b\""));
	}

	@Test
	public void arraysBecomeLists() {
		JSONArray array = JSONArray.fromString("[{id:1,name:'one'},{id:2,name:'two'}]");
		assertEquals("two", JsonUtil.jsonArray2List(array).get(1).getString("name"));
		// A null array gives an empty list, not null.
		assertTrue(JsonUtil.jsonArray2List(null).isEmpty());
		assertEquals(List.of(1L, 2L), JsonUtil.jsonArray2IdsList(array));
		List<Item> items = JsonUtil.jsonArray2TypedList(array, Item.class);
		assertEquals(2, items.get(1).id);
		assertEquals("one", items.get(0).name);
		assertEquals(List.of("a", "b"), JsonUtil.jsonArray2StringList(JSONArray.fromString("['a','b']")));
	}

	@Test
	public void lenientNumbers() {
		assertEquals(12, JsonUtil.pi("12"));
		// Unparsable text gives 0, and so does null for pi; pl trims spaces first.
		assertEquals(0, JsonUtil.pi("x"));
		assertEquals(0, JsonUtil.pi(null));
		assertEquals(5, JsonUtil.pl(" 5 "));
		assertEquals(1.5, JsonUtil.pd("1.5"), 0);
		assertEquals(0, JsonUtil.pd("x"), 0);
	}

	@Test
	public void partsAndLists() {
		// Empty pieces are dropped, but a lone separator yields one empty string. An empty
		// separator splits the text into single characters, empty input gives no pieces, and null
		// gives null.
		assertArrayEquals(new String[] { "a", "b" }, JsonUtil.getParts("&a&&b&", "&"));
		assertArrayEquals(new String[] { "" }, JsonUtil.getParts("&", "&"));
		assertArrayEquals(new String[] { "a", "b" }, JsonUtil.getParts("ab", ""));
		assertArrayEquals(new String[0], JsonUtil.getParts("", "&"));
		assertNull(JsonUtil.getParts(null, "&"));
		// Items at indexes 1 and 2 are joined with =, after trimming, with the text null turned
		// into an empty string, which gives "b=".
		assertEquals("b=", JsonUtil.getList(new String[] { "a", " b ", "null" }, "=", 1, 3));
		assertEquals("", JsonUtil.getList(null, "=", 0, 1));
	}

	@Test
	public void mainPrintsFormattedObject() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			JsonUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("{\n  key: aga\n }\n\n", printed.toString());
	}
}
