/*
 * Converts a response stream into a typed value; HttpRequest calls parse once per 200 response and
 * closes the stream itself. The nested JsonParser reads the whole body as text and wraps JSON
 * syntax errors in IOException, so HttpRequest reports them as failures.
 */
package com.valnezo.a.net;

import com.valnezo.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseParser<C> {
  public static class JsonParser implements ResponseParser<JSONObject> {
    public JSONObject parseJson(InputStream inputStream) throws IOException {
      String content = IoUtils.readAll(inputStream);
      try {
        return new JSONObject(content);
      } catch (JSONException e) {
        throw new IOException(e);
      }
    }

    @Override
    public JSONObject parse(InputStream inputStream) throws IOException {
      return parseJson(inputStream);
    }
  }

  C parse(InputStream inputStream) throws IOException;
}
