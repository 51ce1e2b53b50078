/*
 * Holds an advert kept in a local cache, built from JSON fields or from a binary record, and
 * writable back as that record. The binary form is a 16-byte MD5 digest followed by the UTF-8 text
 * of toJson(), so BINARY_READER reads what write produces and rejects a record whose digest does
 * not match. locallyFetchedTime is stored in the record, so the fetch time survives a reload.
 */
package com.valnezo.app.json.model;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.cache.core.Md5Hasher;
import com.valnezo.app.cache.io.BinaryWritable;
import com.valnezo.app.json.parse.Fallback;
import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.app.json.parse.StreamParser;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CachedAdvert implements JsonConvertible, BinaryWritable {
    /**
     * Passed as the default for locally_fetched_time, so JSON without that key is stamped with the
     * current time.
     */
    private static final Fallback<Long> CLOCK = new Fallback<Long>() {
        @Override
        public Long get() {
            return System.currentTimeMillis();
        }
    };

    public static final FieldReader<CachedAdvert> PARSER = new FieldReader<CachedAdvert>() {
        @Override
        public CachedAdvert read(JSONObject o, String name) {
            if (o.has(name)) {
                try {
                    JSONArray adverts = o.getJSONArray(name);
                    // Only the first element of the named array is used; an empty array or a
                    // non-object element throws, is logged, and gives null.
                    return new CachedAdvert(adverts.getJSONObject(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
    public static final FieldReader<CachedAdvert[]> ARRAY_PARSER = new FieldReader<CachedAdvert[]>() {
        @Override
        public CachedAdvert[] read(JSONObject o, String name) {
            if (o.has(name)) {
                try {
                    JSONArray array = o.getJSONArray(name);
                    int n = array.length();
                    CachedAdvert[] result = new CachedAdvert[n];

                    for (int i = 0; i < n; ++i) {
                        try {
                            // A failing element leaves its slot null while the rest are still
                            // parsed; only a missing key or a non-array value yields null for the
                            // whole result.
                            result[i] = new CachedAdvert(array.getJSONObject(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return result;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
    public static final StreamParser<CachedAdvert> BINARY_READER = new StreamParser<CachedAdvert>() {
        @Override
        public CachedAdvert parse(InputStream stream, long length) {
            try {
                byte[] digestBuf = new byte[16];
                // The length covers digest and payload together; a length under 16 gives a
                // negative array size, which throws and is caught, returning null.
                byte[] buffer = new byte[(int) length - digestBuf.length];

                DataInputStream in = new DataInputStream(stream);
                in.readFully(digestBuf);
                in.readFully(buffer);

                Md5Hasher hasher = new Md5Hasher();
                hasher.update(buffer);

                // The JSON is parsed only when the digest matches the payload bytes, so a
                // truncated or altered record yields null instead of a half-read advert.
                if (hasher.verify(digestBuf)) {
                    JSONObject json = new JSONObject(new String(buffer, "UTF-8"));
                    return new CachedAdvert(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    public final String code;
    public final int imageType;
    public final PromotionInfo promotionInfo;
    public final long locallyFetchedTime;

    /**
     * Empty instance with no code or promotion, stamped with the construction time.
     */
    public CachedAdvert() {
        code = null;
        imageType = 0;
        promotionInfo = null;
        locallyFetchedTime = System.currentTimeMillis();
    }

    public CachedAdvert(JSONObject json) {
        JsonWrapper object = new JsonWrapper(json);
        code = object.getString("code", (String) null);
        imageType = object.getInt("image_type", 0);
        promotionInfo = object.get("promotion_info", PromotionInfo.PARSER);

        locallyFetchedTime = object.getLong("locally_fetched_time", CLOCK);
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder object = new JsonBuilder();
        object.put("image_type", imageType);
        object.put("promotion_info", promotionInfo);
        // Storing the fetch time lets the JSON constructor restore it instead of falling back to
        // CLOCK.
        object.put("locally_fetched_time", Long.valueOf(locallyFetchedTime));
        return object.json;
    }

    @Override
    public void write(OutputStream stream) {
        try {
            byte[] data = toJson().toString().getBytes("UTF-8");

            Md5Hasher hasher = new Md5Hasher();
            hasher.update(data);

            byte[] digest = hasher.finish();
            // Nothing is written when the hasher gives no digest, so the stream never holds a
            // payload without its 16-byte prefix.
            if (digest != null) {
                stream.write(digest);
                stream.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
