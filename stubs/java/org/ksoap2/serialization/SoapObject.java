// Stand-in for kSOAP2: a request element, the method in its namespace with one child per property.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A repeated name replaces the earlier value here, unlike kSOAP2, whose SoapObject keeps
        // every added property in order.
        properties.put(name, value);
        return this;
    }

    /** The element as XML text. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
        for (Map.Entry<String, Object> p : properties.entrySet()) {
            xml.append('<').append(p.getKey()).append('>');
            xml.append(escape(p.getValue() == null ? "" : p.getValue().toString()));
            xml.append("</").append(p.getKey()).append('>');
        }
        return xml.append("</").append(name).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
