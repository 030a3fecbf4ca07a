// Stand-in for the SwiftPass payment SDK's XmlUtils: flat <xml><key>value</key>...</xml> messages,
// read with javax.xml and written with entity escaping.
package com.switfpass.pay.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlUtils {

    /** Returns the text of each child element of the root, by element name, in document order. */
    public static Map<String, String> parse(String xml) throws Exception {
        NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                values.put(child.getNodeName(), child.getTextContent());
            }
        }
        return values;
    }

    /** Writes the entries as <xml><key>value</key>...</xml>; a null value gives an empty element. */
    public static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append('<').append(entry.getKey()).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
