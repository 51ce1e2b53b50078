/*
 * A Runnable that performs one HTTP exchange. It builds the URL with query parameters, opens the
 * connection and lets the subclass set the method, headers and body. A 200 response is parsed by
 * the parser and sent to the callback. Any other status, or any exception, reports failure code
 * 20001, and the connection is disconnected in every case.
 */
package com.valnezo.a.net;

import com.valnezo.task.AsyncCallback;
import com.valnezo.util.UrlParamBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class HttpRequest<C> implements Runnable {

  /**
   * Holds the parsed value so that AsyncCallback's argument-less callSuccess can be routed to the
   * typed onSuccess.
   */
  public static abstract class ResponseCallback<C> extends AsyncCallback {
    private C mResponse;

    protected ResponseCallback(final ExecType execType) {
      super(execType);
    }

    public void callSuccess(C response) {
      // Stored before callSuccess so that onSuccess reads this value; a later call overwrites it.
      mResponse = response;
      callSuccess();
    }

    @Override
    protected void onSuccess() {
      onSuccess(mResponse);
    }

    protected abstract void onSuccess(C response);
  }

  private final ResponseCallback<C> callback;
  private final String url;
  private final Map<String, String> params;
  private final ResponseParser<C> parser;

  HttpRequest(String url, Map<String, String> params, ResponseCallback<C> callback,
      ResponseParser<C> parser) {
    this.url = url;
    this.params = params;
    this.callback = callback;
    this.parser = parser;
  }

  /**
   * Called after openConnection and before getResponseCode, so the method, headers and body must
   * all be written here.
   */
  abstract void configureConnection(HttpURLConnection connection) throws IOException;

  @Override
  public void run() {
    HttpURLConnection connection = null;
    try {
      String fullUrl = url;
      // Null parameters leave the URL untouched, while an empty map still appends "?" followed by
      // the builder's output.
      if (params != null) {
        UrlParamBuilder builder = new UrlParamBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
          builder.add(entry.getKey(), entry.getValue());
        }
        fullUrl = url + "?" + builder.toString();
      }
      URL endpoint = new URL(fullUrl);
      connection = (HttpURLConnection) endpoint.openConnection();
      configureConnection(connection);
      int responseCode = connection.getResponseCode();
      // Only 200 counts as success; a 201 or 204, for example, is reported as failure 20001
      // carrying that status code.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        C response;
        InputStream in = connection.getInputStream();
        try {
          response = parser.parse(in);
        } finally {
          // Closed even when parse throws; that exception then reaches the catch below and reports
          // a failure.
          in.close();
        }
        if (callback != null) {
          callback.callSuccess(response);
        }
      } else {
        if (callback != null) {
          callback.callFailure(20001, "Request failed with error code " + responseCode);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (callback != null) {
        callback.callFailure(20001, e.getLocalizedMessage());
      }
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
