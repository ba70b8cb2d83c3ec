/*
 * Fills {name} placeholders in a URL template from a map of values. Each value is URL-encoded
 * before it goes in, and a name with no value becomes empty.
 */
package com.quadarix.mapssdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A URL template with {name} placeholders; values are URL-encoded, unknown names are left empty. */
public class URITemplate {
    /**
     * At least one character is required between the braces, so "{}" is left as it is.
     */
    private static final Pattern VAR = Pattern.compile("\\{([^}]+)\\}");
    private String template;

    public URITemplate() {
    }

    public URITemplate(String template) {
        this.template = template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String generate(Map<String, String> values) {
        // With no template there is nothing to fill, so the result is null; a null map empties
        // every placeholder.
        if (template == null) return null;
        Matcher m = VAR.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = values != null ? values.get(m.group(1)) : null;
            // quoteReplacement makes any '$' or '\' in the text literal, which appendReplacement
            // would otherwise treat as group syntax.
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : encode(v)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String encode(String v) {
        try {
            // URLEncoder form-encodes spaces as '+' and a literal '+' as %2B, so only spaces
            // become %20, and commas are restored: "a b,c" gives "a%20b,c".
            return URLEncoder.encode(v, "UTF-8").replace("+", "%20").replace("%2C", ",");
        } catch (UnsupportedEncodingException e) {
            return v;
        }
    }
}
