package stubs.webkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in (part of {@link ShadowRhinoWebView}): finds the {@code <script>} elements of an HTML page in document
 * order, as a browser's parser would hand them to its script engine. HTML comments are skipped; scripts whose type is
 * not JavaScript (templates, modules, JSON) are left out. Also finds an element by id in the markup a page's scripts
 * rendered, with the elements it is nested in, for a finger on the page.
 */
final class HtmlScripts {

    /** One script element: inline code or a src reference (raw attribute value). */
    static final class Item {
        final String src;
        final String code;
        final int line;

        Item(String src, String code, int line) {
            this.src = src;
            this.code = code;
            this.line = line;
        }
    }

    private static final Pattern ATTR = Pattern.compile(
            "([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*(?:=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+)))?");
    private static final Pattern BODY_ONLOAD = Pattern.compile(
            "<body\\b[^>]*?\\sonload\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

    private HtmlScripts() {
    }

    static List<Item> parse(String html) {
        List<Item> items = new ArrayList<>();
        if (html == null) {
            return items;
        }
        String lower = html.toLowerCase(Locale.ROOT);
        int pos = 0;
        while (pos < html.length()) {
            int comment = lower.indexOf("<!--", pos);
            int script = indexOfTag(lower, "<script", pos);
            if (script < 0) {
                break;
            }
            if (comment >= 0 && comment < script) {
                int end = lower.indexOf("-->", comment + 4);
                if (end < 0) {
                    break;
                }
                pos = end + 3;
                continue;
            }
            int tagEnd = lower.indexOf('>', script);
            if (tagEnd < 0) {
                break;
            }
            String attrs = html.substring(script + "<script".length(), tagEnd);
            // A trailing slash ends the script with no code here; a browser's HTML parser ignores
            // that slash and reads on to </script>.
            boolean selfClosed = attrs.trim().endsWith("/");
            int close = selfClosed ? tagEnd + 1 : indexOfTag(lower, "</script", tagEnd + 1);
            if (close < 0) {
                close = html.length();
            }
            String code = selfClosed ? "" : html.substring(tagEnd + 1, close);
            String src = attr(attrs, "src");
            String type = attr(attrs, "type");
            if (isJavaScript(type)) {
                int line = lineOf(html, tagEnd + 1);
                items.add(src != null ? new Item(src.trim(), null, 1) : new Item(null, code, line));
            }
            int closeEnd = lower.indexOf('>', close);
            pos = closeEnd < 0 ? html.length() : closeEnd + 1;
        }
        return items;
    }

    private static final Pattern NOSCRIPT = Pattern.compile("<noscript\\b([^>]*)>(.*?)</noscript\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BODY = Pattern.compile("<body\\b([^>]*)>", Pattern.CASE_INSENSITIVE);

    /**
     * The elements with an id that the page's scripts look up: {@code <noscript>} blocks (with scripting on, their
     * content is raw text) and the body, each as {tag, id, text}.
     */
    static List<String[]> elementsWithId(String html) {
        List<String[]> found = new ArrayList<>();
        if (html == null) {
            return found;
        }
        Matcher m = NOSCRIPT.matcher(html);
        while (m.find()) {
            String id = attr(m.group(1), "id");
            if (id != null) found.add(new String[]{"noscript", id, m.group(2)});
        }
        m = BODY.matcher(html);
        if (m.find()) {
            String id = attr(m.group(1), "id");
            if (id != null) found.add(new String[]{"body", id, ""});
        }
        return found;
    }

    /** An element of a page's markup: its tag and attributes (values unescaped). */
    static final class Element {
        final String tag;
        final Map<String, String> attrs;

        Element(String tag, Map<String, String> attrs) {
            this.tag = tag;
            this.attrs = attrs;
        }
    }

    private static final Pattern TAG = Pattern.compile("<!--.*?-->|<(/?)([a-zA-Z][-a-zA-Z0-9]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>",
            Pattern.DOTALL);
    private static final Set<String> VOID = new HashSet<>(Arrays.asList("area", "base", "br", "col", "embed", "hr", "img",
            "input", "link", "meta", "source", "track", "wbr"));

    /**
     * The elements from the outermost to the one with that id in the markup (as a browser's parser nests them), then,
     * with innermost, on down its first element children to the innermost one (where a finger tapping it lands).
     *
     * @return null if no element has that id
     */
    static List<Element> path(String html, String id, boolean innermost) {
        List<Element> open = new ArrayList<>();
        boolean found = false;
        Matcher m = TAG.matcher(html);
        while (m.find()) {
            if (m.group(2) == null) continue; // a comment
            String tag = m.group(2).toLowerCase(Locale.ROOT);
            if (m.group(1).isEmpty()) {
                Map<String, String> attrs = new LinkedHashMap<>();
                Matcher a = ATTR.matcher(m.group(3));
                while (a.find()) {
                    String v = a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5) != null ? a.group(5) : "";
                    attrs.put(a.group(1).toLowerCase(Locale.ROOT), unescape(v));
                }
                open.add(new Element(tag, attrs));
                found |= id.equals(attrs.get("id"));
                boolean empty = VOID.contains(tag) || m.group(3).trim().endsWith("/");
                if (found && (!innermost || empty)) return open;
                if (empty) open.remove(open.size() - 1);
            } else if (found) {
                return open; // the element reached has no element child
            } else {
                for (int i = open.size() - 1; i >= 0; i--) { // closes the nearest open element of that tag
                    if (open.get(i).tag.equals(tag)) {
                        open.subList(i, open.size()).clear();
                        break;
                    }
                }
            }
        }
        return found ? open : null;
    }

    private static String unescape(String v) {
        // Only five named references are decoded here; others such as &nbsp; stay as written. A
        // numeric one above U+FFFF is cut to one char. A browser decodes all of them.
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(v);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String c = e.startsWith("#x") ? String.valueOf((char) Integer.parseInt(e.substring(2), 16))
                    : e.startsWith("#") ? String.valueOf((char) Integer.parseInt(e.substring(1)))
                    : e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : "'";
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The code of {@code <body onload="...">}, or null. */
    static String bodyOnload(String html) {
        if (html == null) {
            return null;
        }
        Matcher m = BODY_ONLOAD.matcher(html);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static int indexOfTag(String lower, String tag, int from) {
        int i = lower.indexOf(tag, from);
        while (i >= 0) {
            int after = i + tag.length();
            if (after >= lower.length()) {
                return -1;
            }
            char c = lower.charAt(after);
            if (Character.isWhitespace(c) || c == '>' || c == '/') {
                return i;
            }
            i = lower.indexOf(tag, after);
        }
        return -1;
    }

    private static String attr(String attrs, String name) {
        Matcher m = ATTR.matcher(attrs);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) {
                if (m.group(3) != null) return m.group(3);
                if (m.group(4) != null) return m.group(4);
                if (m.group(5) != null) return m.group(5);
                return "";
            }
        }
        return null;
    }

    private static boolean isJavaScript(String type) {
        if (type == null) {
            return true;
        }
        String t = type.trim().toLowerCase(Locale.ROOT);
        // Fewer types count here than in a browser, which also runs text/jscript,
        // application/x-ecmascript, text/javascript1.x and others; such scripts are skipped here.
        return t.isEmpty() || t.equals("text/javascript") || t.equals("application/javascript")
                || t.equals("text/ecmascript") || t.equals("application/ecmascript")
                || t.equals("application/x-javascript") || t.startsWith("text/javascript;");
    }

    private static int lineOf(String s, int offset) {
        int line = 1;
        for (int i = 0; i < offset && i < s.length(); i++) {
            if (s.charAt(i) == '\n') line++;
        }
        return line;
    }
}
