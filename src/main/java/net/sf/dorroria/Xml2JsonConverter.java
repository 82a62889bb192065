/*
 * Turns an XML string into a net.sf.json JSONObject by walking the tree that the XML class parses.
 * getJsonFromXml parses the text, and element2json fills the root's attribute object with the
 * root's children. getElementsMap groups each element's children by tag, so a tag seen once
 * becomes one JSON object and a repeated tag becomes a JSON array in document order. Attributes
 * become plain keys, and non-empty element text goes under the key "value".
 */
package net.sf.dorroria;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JsonUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.selmemex.util.xml.XML;

public class Xml2JsonConverter {
	
	static Log log = LogFactory.getLog(Xml2JsonConverter.class);
	
	public static void main(String[] args) {
		Xml2JsonConverter converter = new Xml2JsonConverter();
		// The two got elements share a tag, so they come out as an array under aga.da.got, which
		// the next lines read back by that path.
		JSONObject json = converter.getJsonFromXml("<aga pa=\"12\"><da ic=\"09\"><got dic=\"yes\">dot</got><got dic=\"yes2\">dot2</got></da></aga>");
		log.debug("json="+JsonUtil.formatJson(json));
		List<JSONObject> byPath = JsonUtil.jsonArray2List(json.getJSONObject("aga").getJSONObject("da").getJSONArray("got"));
		log.debug("byPath="+byPath);
	}

	public JSONObject getJsonFromXml(String xmlString) {
		return getJsonFromXml(xmlString, true);
	}

	/**
	 * withRoot wraps the result as {rootTag: {...}}; the one-argument form passes true, while
	 * element2json(XML) passes false.
	 */
	public JSONObject getJsonFromXml(String xmlString, boolean withRoot) {
		XML xml = new XML(new BufferedReader(new StringReader(xmlString)));
		JSONObject json = element2json(xml,withRoot);
		return json;
	}

	public JSONObject element2json(XML xmlRoot) { 
		return element2json(xmlRoot, false);
	}
	
	public JSONObject element2json(XML xmlRoot, boolean withRoot) {
		JSONObject attributes = xmlRoot.Attribute.getAttributesJson();
		JSONObject json = element2json(xmlRoot, attributes);
		if(withRoot) {
			JSONObject rootJson = new JSONObject();
			rootJson.put(xmlRoot.getTag(), json);
			json = rootJson;
		}
		return json;
	}
	
	/**
	 * Adds one key per child tag to json and returns that same object. A single child that has no
	 * children of its own gets its attributes plus "value", while list entries get "value" and are
	 * recursed into in every case.
	 */
	private JSONObject element2json(XML root, JSONObject json) { 
		Map<String,Object> name_value = getElementsMap(root);
		for(String name: name_value.keySet()) {
			Object value = name_value.get(name);
			if (value instanceof XML) {
				XML element = (XML)value;
				JSONObject elementJson = element.Attribute.getAttributesJson();
				XML[] children = element.getElements();
				if (children.length > 0) {
					elementJson = element2json(element, elementJson);
				} else {
					String primitiveValue = element.getValue();
					if (primitiveValue != null && !primitiveValue.isEmpty()) {
						elementJson.put("value", primitiveValue);
					}
				}
				json.put(name, elementJson);
			}
			
			if (value instanceof List) {
				List<JSONObject> jsonArray = new ArrayList<JSONObject>();
				@SuppressWarnings("unchecked")
				List<XML> elementsArray = (List<XML>)value;
				for(XML element: elementsArray) {
					JSONObject elementJson = element.Attribute.getAttributesJson();
					String primitiveValue = element.getValue();
					if (primitiveValue != null && !primitiveValue.isEmpty()) {
						elementJson.put("value", primitiveValue);
					}
					elementJson = element2json(element, elementJson);
					jsonArray.add(elementJson);
				}
				json.put(name, jsonArray);
			}
		}
		return json;
	}
	
	/**
	 * Because this is a HashMap, key order in the JSON does not follow the document. A tag's entry
	 * changes from one XML to a List<XML> on its second occurrence.
	 */
	private Map<String,Object> getElementsMap(XML root) {
		Map<String,Object> children_name_value = new HashMap<String,Object>();
		XML[] children = root.getElements();
		for(XML element: children) {
			String name = element.getTag();
			Object value = children_name_value.get(name);
			if (value == null) {
				children_name_value.put(name, element);
				continue;
			}
			if (value instanceof XML) {
				List<XML> array = new ArrayList<XML>();
				array.add((XML)value);
				array.add(element);
				children_name_value.put(name, array);
				continue;
			}
			if (value instanceof List)  {
				@SuppressWarnings("unchecked")
				List<XML> array = (List<XML>)value;
				array.add(element);
				continue;
			}
		}
		return children_name_value;
	}
}
