/*
 * Stores values in named private SharedPreferences files and turns an ad session into an encrypted
 * string and back. The static helpers open the named file on every call and write with commit, so
 * each write is finished before they return. saveObject and loadObject keep Java-serialized
 * objects as uppercase hex text through toHex and fromHex. encode packs the prefix length as three
 * hex digits, the prefix and a JSON body, then encrypts the result with TripleDesUtil, and parse
 * reverses those steps.
 */
package com.ixdetec.baseframe.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.sdk.codec.tripledes.TripleDesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * for user info save use
 * 
 */
public class AdSession {

    public static void setPrefString(Context ctx, String name, String key, String value) {
        SharedPreferences preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setPrefLong(Context ctx, String name, String key, long value) {
        SharedPreferences preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getPrefString(Context ctx, String name, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static String getPrefStringOrDefault(Context ctx, String name, String key,
            String defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * All removals share one editor and are written by a single commit; an empty list still
     * commits, with no changes.
     */
    public static void removePrefs(Context ctx, String name, List<String> removeKey) {
        SharedPreferences preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < removeKey.size(); i++) {
            editor.remove(removeKey.get(i));
        }
        editor.commit();
    }

    public static void clearPrefs(Context ctx, String name) {
        SharedPreferences preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The object must be serializable, otherwise writeObject throws an IOException, which is
     * logged here and nothing is stored under the key.
     */
    public static void saveObject(Context ctx, String name, String key, Object object) {
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .edit();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(byteStream);
            os.writeObject(object);
            String string64 = toHex(byteStream.toByteArray());
            editor.putString(key, string64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, so bytes {10, -1} give "0AFF", since -1 & 0xFF
     * is 255. Null input gives null and an empty array gives an empty string.
     */
    private static String toHex(byte[] buf) {
        if (buf == null) {
            return null;
        }

        if (buf.length == 0) {
            return "";
        }

        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            // toHexString drops the leading zero for values below 16, so it is added back to keep
            // every byte at two characters.
            if (hex.length() < 2) {
                result.append(0);
            }
            result.append(hex.toUpperCase());
        }
        return result.toString();
    }

    /**
     * Returns null when the key is absent or empty, or when the stored bytes cannot be read back,
     * including when the object's class cannot be found.
     */
    public static Object loadObject(Context ctx, String name, String key) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
            if (!sp.contains(key))
                return null;
            String string64 = sp.getString(key, "");
            if (TextUtils.isEmpty(string64))
                return null;
            byte[] base64 = fromHex(string64);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis = new ObjectInputStream(bais);
            return bis.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lower case and surrounding whitespace are accepted, so "3f" becomes 3 << 4 plus 15, which is
     * 63. Odd length or any character outside 0-9 and A-F gives null, because output is only set
     * once the loop reaches the end.
     */
    private static byte[] fromHex(String hex) {
        byte[] output;
        String data = hex.toUpperCase().trim();
        output = null;
        if (data.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[data.length() / 2];
        int i = 0;
        do {
            if (i >= data.length()) {
                output = result;
                break;
            }
            char c = data.charAt(i);
            int val = 0;
            if (c >= '0' && c <= '9') {
                val = (c - '0') << 4;
            } else if (c >= 'A' && c <= 'F') {
                // Adding '\n', whose value is 10, maps A through F to 10 through 15.
                val = (c - 'A' + '\n') << 4;
            } else {
                break;
            }
            c = data.charAt(++i);
            if (c >= '0' && c <= '9') {
                val += c - '0';
            } else if (c >= 'A' && c <= 'F') {
                val += c - 'A' + '\n';
            } else {
                break;
            }
            // i now points at the second digit of the pair, so i / 2 is the index of the byte the
            // pair forms.
            result[i / 2] = (byte) val;
            i++;
        } while (true);
        return output;
    }

    private final String prefix;

    private final String sessionId;

    private final boolean tmp;

    public AdSession(String prefix, String sessionId, boolean tmp) {
        super();
        this.prefix = prefix;
        this.sessionId = sessionId;
        this.tmp = tmp;
    }

    /**
     * The first three characters give the prefix length in hex, so "002ab{...}" yields the prefix
     * "ab" followed by the JSON. Any failure, such as a bad decode, bad length or a missing
     * session_id or is_tmp_adgif key, is logged and returns null.
     */
    public static AdSession parse(String encoded) {
        try {
            String rawSession = TripleDesUtil.decode(encoded);
            int prefixLength = Integer.parseInt(rawSession.substring(0, 3), 16);
            String prefix = rawSession.substring(0 + 3, 3 + prefixLength);
            String result = rawSession.substring(3 + prefixLength);
            JSONObject json = new JSONObject(result);
            return new AdSession(prefix, json.getString("session_id"),
                    json.getInt("is_tmp_adgif") != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isTmp() {
        return tmp;
    }

    /**
     * A JSONException is logged, and the object is returned with the fields put so far.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);

            int is_tmp = tmp ? 1 : 0;
            json.put("is_tmp_adgif", is_tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * parse reads back exactly three digits, so the round trip holds only for prefixes of up to
     * 4095 (FFF) characters. Returns null if formatting or encryption throws, as with a null
     * prefix.
     */
    public String encode() {
        String encoded = null;
        try {
            encoded = TripleDesUtil.encode(String.format(Locale.ENGLISH, "%03X%s%s", prefix.length(),
                    prefix, toJson()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }
}
