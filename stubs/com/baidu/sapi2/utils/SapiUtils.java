// Stand-in for the Baidu account (SAPI) sign-in SDK com.baidu.sapi2 (not served by any registry):
// helpers for sizes, the web logout and the QR codes of the PC client's QR login. The stand-in's
// own QR formats: a login code is a URL whose query carries a non-empty "sign" (and "lp", e.g.
// lp=pc); an appeal code is an http(s) URL containing "appeal", titled by its "title" parameter.
package com.baidu.sapi2.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class SapiUtils {

    private SapiUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The stand-in's login form keeps nothing on the web side (no cookies), so there is nothing
     * to sign out of there; the session itself ends with SapiAccountManager.logout.
     */
    public static void webLogout(Context context) {
    }

    public static boolean isQrLoginSchema(String text) {
        if (text == null) {
            return false;
        }
        String sign = parseQrLoginSchema(text).get("sign");
        return sign != null && sign.length() > 0;
    }

    /**
     * The query parameters of the scanned URL, decoded; empty when it has none.
     */
    public static Map<String, String> parseQrLoginSchema(String text) {
        Map<String, String> params = new HashMap<String, String>();
        if (text == null) {
            return params;
        }
        int start = text.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = text.indexOf('#', start);
        String query = end < 0 ? text.substring(start + 1) : text.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    /**
     * {title, url} for an appeal code, else null.
     */
    public static String[] isQrArtificialAppeal(String text) {
        if (text == null) {
            return null;
        }
        String lower = text.toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://")) || !lower.contains("appeal")) {
            return null;
        }
        String title = parseQrLoginSchema(text).get("title");
        return new String[]{title == null ? "" : title, text};
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
