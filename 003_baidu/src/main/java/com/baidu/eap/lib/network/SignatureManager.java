/*
 * Computes a request signature. Parameters are sorted by URL-encoded name, and each name's
 * non-blank values are sorted the same way. They are joined as name=value& pairs, the app secret
 * is appended as sign_key, and the whole string is hashed with MD5 to lowercase hex. sign reads
 * the secret from the AppConfig given at construction on every call. Both comparators share
 * compareEncoded, so names and values follow one ordering rule.
 */
package com.baidu.eap.lib.network;

import android.util.Log;

import com.baidu.eap.lib.AppConfig;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

public class SignatureManager {

    static Pattern SIG_PATTERN = Pattern.compile("(&?)sig=(\\w+)(&?)");

    final AppConfig session;

    public SignatureManager(AppConfig session) {
        super();
        this.session = session;
    }

    /**
     * Returns true when str has at least one non-whitespace character; null is handled as an empty
     * string.
     */
    private boolean isNotBlank(String str) {
        if (str == null)
            str = "";
        return !"".equals(str.trim());
    }

    /**
     * Null data is signed like an empty map, giving the MD5 of just sign_key plus the secret.
     * Example: {b:[2], a:[1, ""]} builds "a=1&b=2&sign_key=" followed by the secret. The blank
     * value is dropped, and the & after each kept pair keeps sign_key separated.
     */
    public String sign(Map<String, List<String>> data) {
        if (data == null)
            data = Collections.emptyMap();

        List<Entry<String, List<String>>> entries = new ArrayList<Entry<String, List<String>>>(data.entrySet());

        Collections.sort(entries, ENTRY_KEY_COMPARATOR);

        StringBuilder urlstr = new StringBuilder();
        for (int i = 0, size = entries.size(); i < size; i++) {
            Entry<String, List<String>> entry = entries.get(i);
            String name = entry.getKey();
            // Values are copied into a new list, so sorting never reorders the caller's list; a
            // null value list is handled as empty and the name is skipped.
            List<String> values = new LinkedList<String>();
            if (entry.getValue() != null)
                values.addAll(entry.getValue());
            if (values.isEmpty()) {
                continue;
            }

            // Sorting values makes the same set of values produce the same string whatever order
            // the caller supplied them in.
            Collections.sort(values, ENCODED_VALUE_COMPARATOR);
            for (String value : values) {
                if (!isNotBlank(value))
                    continue;
                urlstr.append(name).append('=').append(value).append('&');
            }
        }

        String appSecret = session.getAppSecret();

        // the secret itself is kept out of the log
        int signKeyStart = urlstr.length();
        urlstr.append("sign_key=").append(appSecret);

        Log.d("SignatureManager", "need encryption queryString [" + urlstr.substring(0, signKeyStart) + "sign_key=***]");

        return md5Hex(urlstr.toString());
    }

    String md5Hex(final String queryString) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(queryString.getBytes());
            byte[] result = md5.digest();
            StringBuffer buf = new StringBuffer("");
            // Each signed byte is lifted into 0..255 and padded to two hex digits: -1 becomes 255,
            // giving "ff", and 10 gives "0a". The 16-byte digest therefore always yields 32
            // characters.
            for (int offset = 0; offset < result.length; offset++) {
                int i = result[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            return buf.toString();
        } catch (Exception e) {
            // On failure an empty string is returned, and the logged copy masks everything from
            // sign_key= to the end.
            String masked = String.valueOf(queryString).replaceFirst("sign_key=.*$", "sign_key=***");
            Log.e("SignatureManager", "encryption queryString failed  [" + masked + "]", e);
            return "";
        }
    }

    private static final Comparator<String> ENCODED_VALUE_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return compareEncoded(o1, o2);
        }
    };

    private static final Comparator<Map.Entry<String, List<String>>> ENTRY_KEY_COMPARATOR = new Comparator<Map.Entry<String, List<String>>>() {

        @Override
        public int compare(Entry<String, List<String>> lhs, Entry<String, List<String>> rhs) {
            return compareEncoded(lhs.getKey(), rhs.getKey());
        }
    };

    /**
     * Nulls sort first. Other strings are compared after UTF-8 URL encoding, so the order follows
     * the encoded text. A space becomes + (0x2B) and "ä" becomes %C3%A4, so both sort before
     * digits and letters. If encoding throws, the raw string is compared instead.
     */
    static int compareEncoded(final String one, final String two) {
        if (one == null) {
            if (two == null) {
                return 0;
            } else {
                return -1;
            }
        } else if (two == null) {
            return 1;
        } else {
            String r_one = one;
            String r_two = two;

            try {
                r_one = URLEncoder.encode(r_one, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                r_two = URLEncoder.encode(r_two, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return r_one.compareTo(r_two);
        }
    }
}
