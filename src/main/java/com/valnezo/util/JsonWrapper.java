/*
 * Wraps a JSONObject and reads typed values, nested strings and arrays from it, giving a fallback
 * or null instead of throwing. Most getters check has(key) first, so a missing key returns early.
 * Parsing of fields, arrays and objects is handed to FieldReader, StringArrayParser,
 * ArrayConverter, ObjectConstructor and ArrayElementReader instances that the caller supplies.
 */
package com.valnezo.util;

import android.text.TextUtils;

import com.valnezo.app.promotion.parser.ArrayConverter;
import com.valnezo.app.promotion.parser.ObjectConstructor;
import com.valnezo.app.json.parse.ArrayElementReader;
import com.valnezo.app.json.parse.Fallback;
import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.app.json.parse.StringArrayParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonWrapper {
	public final JSONObject json;

	public JsonWrapper(JSONObject json) {
		this.json = json;
	}
	
	public static JsonWrapper parse(String jsonText) {
	    // Null or empty text, and text that is not a JSON object, both return null, so callers
	    // must check the result.
	    if (TextUtils.isEmpty(jsonText))
	        return null;
	    
        try {
            return new JsonWrapper(new JSONObject(jsonText));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}

    public int getInt(String key, int fallback) {
        if (!json.has(key))
            return fallback;
        
        // optInt still returns the fallback when the value exists but cannot be read as a number.
        return json.optInt(key, fallback);
    }
    
    public long getLong(String key, long fallback) {
        if (!json.has(key))
            return fallback;
        
        return json.optLong(key, fallback);
    }
    
    public double getDouble(String key, double fallback) {
        if (!json.has(key))
            return fallback;
        
        return json.optDouble(key, fallback);
    }
    
    public String getString(String key) {
        return getString(key, null);
    }
    
    public String getString(String key, String fallback) {
        // Checking isNull first makes a JSON null return the fallback instead of optString's text
        // form of it.
        if (!json.has(key) || json.isNull(key))
            return fallback;
        
        return json.optString(key, fallback);
    }
    
    public String getNestedString(String... path) {
        if (path.length <= 0)
            return null;
        
        JSONObject parentJson = json;
        // Walks every path element except the last as a nested object; a missing or non-object
        // step sets parentJson to null and ends the loop. For ("a", "b", "c") it descends to
        // json.a.b and reads "c" there, and a one-element path reads straight from json.
        for (int i = 0; i < path.length - 1 && parentJson != null; i++) {
            try {
                parentJson = parentJson.optJSONObject(path[i]);
            } catch (Exception e) {
                e.printStackTrace();
                parentJson = null;
            }
        }
        
        if (parentJson == null)
            return null;
        
        return STRING_EXTRACTOR.read(parentJson, path[path.length - 1]);
    }
	
	public <T> T get(String key, FieldReader<T> reader) {
	    // No has check here; the reader decides what a missing key gives.
	    return reader.read(json, key);
	}
	
	private <T> T extract(String key, FieldReader<T> extractor, Fallback<T> fallback) {
	    T value = extractor.read(json, key);
        // fallback.get runs only when the reader gives null, so a costly fallback is not built for
        // a value that is present.
        if (value != null)
            return value;
        else
            return fallback.get();
	}
	
	private static final FieldReader<Long> LONG_EXTRACTOR = new FieldReader<Long>() {
        @Override
        public Long read(JSONObject json, String key) {
            return readLong(json, key);
        }
        
        public Long readLong(JSONObject json, String key) {
            // Returns null only when the key is absent; a present value that is not a number gives
            // optLong's default of 0, so the fallback is not used.
            if (!json.has(key))
                return null;
            try {
                return json.optLong(key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    };
    
    private static final FieldReader<String> STRING_EXTRACTOR = new FieldReader<String>() {
        @Override
        public String read(JSONObject json, String key) {
            return readString(json, key);
        }
        
        public String readString(JSONObject json, String key) {
            // Absent keys and JSON nulls both map to null, which getNestedString passes on
            // unchanged.
            if (!json.has(key) || json.isNull(key))
                return null;
            try {
                return json.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    };
    
	public long getLong(String key, Fallback<Long> fallback) {
        return extract(key, LONG_EXTRACTOR, fallback);
    }
	
	public <T> T getObject(String key, ObjectConstructor<T> constructor) {
	    return constructor.constructFromObject(json, key);
	}
	
	public <T> T[] getArray(String key, StringArrayParser<T> parser) {
		if (!json.has(key))
			return null;
		
		try {
			// A value that is not an array makes getJSONArray throw, and the catch turns that into
			// null.
			JSONArray array = json.getJSONArray(key);
			if (array == null)
				return null;
			
			return parser.parse(array);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public <T> T[] getTypedArray(String key, ArrayConverter<T> converter) {
        if (!json.has(key))
            return null;
        
        try {
            JSONArray array = json.getJSONArray(key);
            return converter.convert(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    	
	public void fillStrings(String key, String[] array2Fill) {
		if (!json.has(key))
			return;
		
		JSONArray array = json.optJSONArray(key);
		if (array == null)
			return;
		
		final int arrLen = array.length();
		// Fills only as many slots as both arrays have: a target of length 3 and JSON ["x", null]
		// give "x" and "", and the third slot keeps its value.
		for ( int i = 0; i < array2Fill.length && i < arrLen; i++ ) {
			if (!array.isNull(i))
			    array2Fill[i] = array.optString(i, "");
			else
				array2Fill[i] = "";
		}
	}
	
	public <T> void fillObjects(String key, T[] array2Fill, ArrayElementReader<T> elemReader) {
        if (!json.has(key))
            return;
        
        JSONArray array = json.optJSONArray(key);
        if (array == null)
            return;
        
        final int arrLen = array.length();
        for ( int i = 0; i < array2Fill.length && i < arrLen; i++ ) {
            // Null elements clear their slot and the others go through elemReader; slots past the
            // JSON array's length keep their old values.
            if (!array.isNull(i))
                array2Fill[i] = elemReader.read(array, i);
            else
                array2Fill[i] = null;
        }
    }
}
