package com.dalnedor.android.connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the XML of SOAP messages: typed getters over the child elements of a response
 * element, and element builders over the request document.
 */
public class WSHelper {

    /**
     * Attributes in this namespace mark a nil value: addChild writes xsi:nil here and isNull reads
     * it back.
     */
    public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    private final Document document;

    public WSHelper(Document document) {
        this.document = document;
    }

    public Element createElement(String name) {
        return document.createElement(name);
    }

    /**
     * Appends a child element holding value; a null value becomes an empty element marked
     * xsi:nil when nullable, and is left out otherwise.
     */
    public Element addChild(Element parent, String name, String value, boolean nullable) {
        // A required value that is null produces no element at all, so the service sees it as
        // absent; the caller gets null instead of a child.
        if (value == null && !nullable) {
            return null;
        }
        Element child = document.createElement(name);
        if (value == null) {
            // The qualified name carries the xsi prefix so the attribute is written as xsi:nil in
            // the XML Schema instance namespace.
            child.setAttributeNS(XSI_NS, "xsi:nil", "true");
        } else {
            child.setTextContent(value);
        }
        parent.appendChild(child);
        return child;
    }

    public String stringValueOf(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            // Dates go out in UTC with milliseconds, e.g. "2024-01-31T14:45:00.000Z".
            return formatDate((Date) value);
        }
        return String.valueOf(value);
    }

    // ------------------------------------------------------------------ reading

    /** True for a missing element or one marked xsi:nil="true". */
    public static boolean isNull(Element element) {
        if (element == null) {
            return true;
        }
        String nil = element.getAttributeNS(XSI_NS, "nil");
        // A parser that is not namespace aware leaves getAttributeNS empty, so the literal
        // prefixed name is tried as well.
        if (nil == null || nil.isEmpty()) {
            nil = element.getAttribute("xsi:nil");
        }
        // Both xsd:boolean spellings of true count: "true" in any case, and "1".
        return "true".equalsIgnoreCase(nil) || "1".equals(nil);
    }

    /** The first child element with that local name (namespace prefixes ignored), or null. */
    public static Element getChild(Element parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // getLocalName is null for nodes built without namespace support; the prefix is then
            // cut from the node name, so "ns2:code" matches "code".
            String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
            int colon = local.indexOf(':');
            if (colon >= 0) {
                local = local.substring(colon + 1);
            }
            if (local.equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * The text of the named child; null when it is missing or nil.
     *
     * @throws Exception when the child is missing and required (nullable false is not enforced
     *                   for a missing element: the service may leave optional values out)
     */
    public static String getString(Element parent, String name, boolean nullable) throws Exception {
        Element child = getChild(parent, name);
        if (isNull(child)) {
            return null;
        }
        return child.getTextContent();
    }

    public static Integer getInteger(Element parent, String name, boolean nullable) throws Exception {
        String s = getString(parent, name, nullable);
        // Blank text gives null rather than a NumberFormatException; non-numeric text still
        // throws.
        return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
    }

    public static Long getLong(Element parent, String name, boolean nullable) throws Exception {
        String s = getString(parent, name, nullable);
        return s == null || s.trim().isEmpty() ? null : Long.valueOf(s.trim());
    }

    public static Double getDouble(Element parent, String name, boolean nullable) throws Exception {
        String s = getString(parent, name, nullable);
        return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
    }

    public static Boolean getBoolean(Element parent, String name, boolean nullable) throws Exception {
        String s = getString(parent, name, nullable);
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        // Any other text, e.g. "yes", reads as false rather than null.
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** An xsd:dateTime (or xsd:date), with or without fraction and zone. */
    public static Date getDate(Element parent, String name, boolean nullable) throws Exception {
        String s = getString(parent, name, nullable);
        return s == null || s.trim().isEmpty() ? null : parseDate(s.trim());
    }

    static Date parseDate(String s) throws ParseException {
        String text = s;
        TimeZone zone = TimeZone.getTimeZone("UTC");
        boolean zoned = false;
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1);
            zoned = true;
        } else if (text.length() > 6 && (text.charAt(text.length() - 6) == '+' || text.charAt(text.length() - 6) == '-')
                && text.charAt(text.length() - 3) == ':') {
            // "GMT+01:00" is a custom zone ID that TimeZone accepts.
            zone = TimeZone.getTimeZone("GMT" + text.substring(text.length() - 6));
            text = text.substring(0, text.length() - 6);
            zoned = true;
        }
        int dot = text.indexOf('.');
        int millis = 0;
        if (dot > 0) {
            // The fraction is padded or cut to three digits: ".5" gives 500 ms, ".123456" gives
            // 123. Digits beyond milliseconds are dropped.
            String frac = (text.substring(dot + 1) + "000").substring(0, 3);
            millis = Integer.parseInt(frac);
            text = text.substring(0, dot);
        }
        // A 'T' after the first character means a dateTime; otherwise only the date part is
        // parsed.
        SimpleDateFormat format = new SimpleDateFormat(text.indexOf('T') > 0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd", Locale.US);
        // Without a zone, the text is read as the device's local time.
        format.setTimeZone(zoned ? zone : TimeZone.getDefault());
        // The milliseconds are added after parsing because neither pattern has a fraction field.
        return new Date(format.parse(text).getTime() + millis);
    }

    static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Fixed to UTC so the output does not depend on the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
