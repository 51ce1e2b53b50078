/*
 * Wraps a JSON-convertible value with the time it was fetched and stores it as a 16-byte MD5 of
 * the UTF-8 JSON text followed by that text. write builds JSON with the fields
 * locally_fetched_time and data, hashes it, and emits the hash and then the bytes. The nested
 * Deserializer reads the same layout back, returns null if the hash differs, and hands the parsed
 * JSON to a factory supplied by the subclass.
 */
package com.valnezo.cache.entry;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.app.cache.io.BinaryWritable;
import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.app.json.parse.ModelFactory;
import com.valnezo.app.json.parse.StreamParser;
import com.valnezo.cache.core.Md5Hasher;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class CachedEntry<T extends JsonConvertible> implements BinaryWritable {

    public final long fetchedTime;
    public final T data;

    public static class Deserializer<T extends CachedEntry> implements StreamParser {

        private ModelFactory<T> factory;

        public Deserializer(ModelFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * size is the whole stored length, so it must be at least 16: a 116-byte file yields a
         * 16-byte hash and 100 JSON bytes. A hash mismatch, a short stream or bad JSON all return
         * null.
         */
        public T read(InputStream in, long size) {
            try {
                byte[] hash = new byte[16];
                byte[] data = new byte[(int) size - 16];
                DataInputStream din = new DataInputStream(in);
                din.readFully(hash);
                din.readFully(data);

                Md5Hasher hasher = new Md5Hasher();

                hasher.update(data);
                if (!hasher.verify(hash)) {
                    return null;
                }

                JSONObject json = new JSONObject(new String(data, "UTF-8"));
                return factory.create(json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public Object parse(InputStream inputStream, long size) {
            return read(inputStream, size);
        }
    }

    CachedEntry(JSONObject json, FieldReader<T> reader) {
        JsonWrapper jsonWrapper = new JsonWrapper(json);

        // Entries lacking this field get -1 as their fetch time.
        fetchedTime = jsonWrapper.getLong("locally_fetched_time", -1L);
        data = jsonWrapper.get("data", reader);
    }

    CachedEntry(T data) {
        // New entries are stamped with the current wall-clock time in milliseconds.
        fetchedTime = System.currentTimeMillis();
        this.data = data;
    }

    public JSONObject toJson() {
        JsonBuilder json = new JsonBuilder();

        json.put("locally_fetched_time", Long.valueOf(fetchedTime));
        json.put("data", data);

        return json.json;
    }

    @Override
    public void write(OutputStream out) {
        try {
            byte[] data = toJson().toString().getBytes("UTF-8");
            Md5Hasher hasher = new Md5Hasher();
            hasher.update(data);
            byte[] hash = hasher.finish();
            // Nothing is written without a hash, so the stream never holds JSON without its
            // leading hash.
            if (hash != null) {
                out.write(hash);
                out.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
