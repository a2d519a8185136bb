/*
 * Part of the replacement for the merchant back end (pay_user/*, pay_app/*) and the payment gateway
 * (pay/gateway), which can't be had here: a stand-in with its state in memory, nothing canned.
 * This file: the wire formats (query strings, hand-written JSON, the gateway's flat XML, MD5 signs,
 * amounts). JSON is written by hand because org.json exists only inside Robolectric's android-all;
 * XML is parsed by hand so no XML parser service lookup can pick up android-all's classes.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Codec {
    private Codec() {}

    /** Query string parameters, URL-decoded as UTF-8; empty segments ("?&a=1") skipped; first value wins. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rawQuery == null) return out;
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!k.isEmpty()) out.putIfAbsent(k, v);
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---- JSON (non-ASCII written as \\uXXXX, so the answer survives any client charset) ----

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            writeString(sb, o.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    // ---- the gateway's XML: <xml><k>v</k>...</xml> ----

    static String xml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append('<').append(e.getKey()).append('>')
              .append(escapeXml(e.getValue() == null ? "" : e.getValue()))
              .append("</").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The root's child elements (text or CDATA) as a map; throws IllegalArgumentException on anything else. */
    static Map<String, String> parseXml(String s) {
        try {
            return parseXml0(s);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("malformed XML", e);
        }
    }

    private static Map<String, String> parseXml0(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        String t = s.startsWith("\uFEFF") ? s.substring(1) : s;
        int p = skipMisc(t, 0);
        if (!t.startsWith("<", p)) throw new IllegalArgumentException("no root element");
        int gt = t.indexOf('>', p);
        String rootTag = t.substring(p + 1, gt).trim();
        if (rootTag.endsWith("/")) return out;
        String root = rootTag.split("\\s+")[0];
        p = gt + 1;
        while (true) {
            p = skipMisc(t, p);
            if (t.startsWith("</", p)) {
                int e = t.indexOf('>', p);
                if (!t.substring(p + 2, e).trim().equals(root)) throw new IllegalArgumentException("bad end tag");
                if (skipMisc(t, e + 1) != t.length()) throw new IllegalArgumentException("text after the root");
                return out;
            }
            // Unlike a general XML parser, which builds a tree, a child that holds another element
            // is refused here; the gateway's flat XML never nests, so only one level of children
            // is read.
            if (!t.startsWith("<", p)) throw new IllegalArgumentException("text between elements");
            gt = t.indexOf('>', p);
            String tag = t.substring(p + 1, gt).trim();
            p = gt + 1;
            if (tag.endsWith("/")) {
                out.put(tag.substring(0, tag.length() - 1).trim().split("\\s+")[0], "");
                continue;
            }
            // Attributes are dropped, and only the tag name is kept; a general XML parser would
            // keep the attributes on the element.
            String name = tag.split("\\s+")[0];
            if (name.isEmpty()) throw new IllegalArgumentException("empty tag");
            StringBuilder v = new StringBuilder();
            while (true) {
                if (t.startsWith("<![CDATA[", p)) {
                    int e = t.indexOf("]]>", p);
                    if (e < 0) throw new IllegalArgumentException("open CDATA");
                    v.append(t, p + 9, e);
                    p = e + 3;
                } else if (t.startsWith("</", p)) {
                    int e = t.indexOf('>', p);
                    if (!t.substring(p + 2, e).trim().equals(name)) throw new IllegalArgumentException("bad end tag of " + name);
                    p = e + 1;
                    break;
                } else if (t.charAt(p) == '<') {
                    throw new IllegalArgumentException("nested element in " + name);
                } else {
                    int e = t.indexOf('<', p);
                    if (e < 0) throw new IllegalArgumentException("unclosed " + name);
                    v.append(unescapeXml(t.substring(p, e)));
                    p = e;
                }
            }
            out.put(name, v.toString());
        }
    }

    /** skips white space, the XML declaration and comments */
    private static int skipMisc(String t, int p) {
        while (true) {
            while (p < t.length() && Character.isWhitespace(t.charAt(p))) p++;
            // Only "<?" and "<!--" are skipped, not "<!DOCTYPE"; a document with a DOCTYPE is read
            // as a root named "!DOCTYPE" and then fails, whereas a general XML parser accepts it.
            if (t.startsWith("<?", p)) p = t.indexOf("?>", p) + 2;
            else if (t.startsWith("<!--", p)) p = t.indexOf("-->", p) + 3;
            else return p;
            if (p < 2) throw new IllegalArgumentException("unclosed declaration or comment");
        }
    }

    private static String unescapeXml(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0) { sb.append(c); i++; continue; }
            String ent = s.substring(i + 1, semi);
            switch (ent) {
                case "lt": sb.append('<'); break;
                case "gt": sb.append('>'); break;
                case "amp": sb.append('&'); break;
                case "quot": sb.append('"'); break;
                case "apos": sb.append('\''); break;
                default:
                    if (ent.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
                    else if (ent.startsWith("#")) sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
                    else throw new IllegalArgumentException("unknown entity &" + ent + ";");
            }
            i = semi + 1;
        }
        return sb.toString();
    }

    // ---- signs ----

    static String md5Upper(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** upper-case MD5 of "k1=v1&k2=v2...&key=KEY" over the non-empty parameters but sign, keys sorted */
    static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append("&key=").append(key);
        return md5Upper(sb.toString());
    }

    // ---- amounts ----

    /** fen -> "12.34" */
    static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** "12.3" -> 1230; throws NumberFormatException unless a positive amount with at most two decimals */
    static long fenOfYuan(String yuan) {
        BigDecimal d = new BigDecimal(yuan.trim());
        if (d.signum() <= 0) throw new NumberFormatException("not positive: " + yuan);
        try {
            return d.movePointRight(2).longValueExact();
        } catch (ArithmeticException e) {
            throw new NumberFormatException("more than two decimals: " + yuan);
        }
    }

    /** "1230" -> 1230; throws NumberFormatException unless a positive whole number of fen */
    static long fen(String fen) {
        long v = Long.parseLong(fen.trim());
        if (v <= 0) throw new NumberFormatException("not positive: " + fen);
        return v;
    }
}
