// Stand-in for the payment SDK's SignUtils, which no registry serves: builds the
// string a request's sign is computed over ("k1=v1&k2=v2...", keys sorted, "sign" and empty values
// left out). The callers append "&key=KEY" and take the upper-case MD5 of the whole.
package com.switfpass.pay.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public final class SignUtils {

    private SignUtils() {
    }

    /**
     * Appends the parameters to sb as "k=v" pairs joined by "&", keys in sorted order, leaving out
     * "sign" and null or empty values; values are URL-encoded (UTF-8) when encoding is true.
     */
    public static void buildPayParams(StringBuilder sb, Map<String, String> params, boolean encoding) {
        boolean first = true;
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if ("sign".equals(key) || value == null || value.length() == 0) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(key).append('=').append(encoding ? urlEncode(value) : value);
        }
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
