// Stand-in for the payment SDK's XmlUtils, which no registry serves: the gateway's
// message format, <xml><key>value</key>...</xml>, written from a Map and read back into one.
package com.switfpass.pay.utils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class XmlUtils {

    private XmlUtils() {
    }

    /** "<xml><k>v</k>...</xml>" with &, < and > escaped in the values (a null value gives an empty element). */
    public static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            sb.append('<').append(key).append('>');
            String value = entry.getValue();
            if (value != null) {
                sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
            sb.append("</").append(key).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /** The root element's child elements, name to text; throws when the text is not well-formed XML. */
    public static Map<String, String> parse(String xml) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Map<String, String> map = new HashMap<String, String>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                map.put(child.getNodeName(), child.getTextContent());
            }
        }
        return map;
    }
}
