/*
 * Fills a JSONObject, exposed as the json field, through put overloads that skip null keys or
 * values. Each overload prints and swallows any exception, so a failed put leaves that key as it
 * was and the caller never sees the error.
 */
package com.valnezo.util;

import com.valnezo.app.base.JsonConvertible;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBuilder {
    public final JSONObject json;

    public JsonBuilder() {
        json = new JSONObject();
    }

    /**
     * Primitive ints bind to this overload; a null key is the only input it ignores.
     */
    public void put(String key, int value) {
        if (key == null)
            return;
        
        try {
            json.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void put(String key, JsonConvertible object) {
        if (key == null || object == null)
            return;
        
        try {
            // Stores the result of the object's toJson, not the object itself.
            json.put(key, object.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void putArray(String key, JsonConvertible[] objects) {
        if (key == null || objects == null)
            return;
        
        try {
            JSONArray array = new JSONArray();
            for (JsonConvertible object : objects) {
                // Null elements are dropped, so three entries with one null give a two-element
                // array.
                if (object == null)
                    continue;
                
                array.put(object.toJson());
            }
            
            json.put(key, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public <T> void putArray(String key, T[] fields) {
        if (key == null || fields == null)
            return;
        
        try {
            JSONArray array = new JSONArray();
            for (Object field : fields) {
                // Elements are appended as given, with no toJson conversion and no null filtering.
                array.put(field);
            }
            
            json.put(key, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public <T> void put(String key, T value) {
        if (key == null || value == null)
            return;
        
        try {
            json.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void put(String key, StringList value) {
        if (key == null || value == null)
            return;
        
        try {
            // Stores the StringList's items field rather than the wrapper.
            json.put(key, value.items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
