/*
 * Wraps a W3C DOM element. The public constructor parses a whole document from a reader with the
 * JDK's default DocumentBuilder and keeps its root element, while child wrappers are built
 * privately from element nodes. Reading only goes downward: the tag name, element children in
 * document order, the element's direct text, and its attributes through the inner Attributes
 * object, which reads the outer element.
 */
package org.selmemex.util.xml;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An XML element; built from a reader, it stands for the document's root element.
 */
public class XML {
	private final Element element;
	public final Attributes Attribute;

	public XML(BufferedReader reader) {
		this(parse(reader));
	}

	private XML(Element element) {
		this.element = element;
		this.Attribute = new Attributes();
	}

	private static Element parse(BufferedReader reader) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader))
					.getDocumentElement();
		} catch (Exception e) {
			// Any parse or configuration failure becomes an unchecked RuntimeException whose
			// message starts with "XML: " and which keeps the cause.
			throw new RuntimeException("XML: " + e.getMessage(), e);
		}
	}

	public String getTag() {
		return element.getTagName();
	}

	public XML[] getElements() {
		List<XML> children = new ArrayList<XML>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Text, comment and other non-element nodes are skipped, so for <a>x<b/>y<c/></a> the
			// result holds only b and c.
			if (nodes.item(i) instanceof Element) {
				children.add(new XML((Element) nodes.item(i)));
			}
		}
		return children.toArray(new XML[0]);
	}

	/**
	 * The element's own text, trimmed, without its children's.
	 */
	public String getValue() {
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	public class Attributes {
		/**
		 * A new JSONObject of the element's attributes.
		 */
		public JSONObject getAttributesJson() {
			JSONObject json = new JSONObject();
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				json.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
			return json;
		}
	}
}
