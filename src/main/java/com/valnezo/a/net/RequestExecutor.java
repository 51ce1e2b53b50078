/*
 * A shared thread pool that runs HttpRequest objects, plus factory methods that configure them.
 * GET requests only set a JSON content type, while POST requests set the method, turn off caching
 * and stream the body. The enqueue methods run on the pool. The sync methods run on the caller's
 * thread with no callback, so the parsed value is not delivered anywhere.
 */
package com.valnezo.a.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor extends ThreadPoolExecutor {

  private static final RequestExecutor INSTANCE = new RequestExecutor();

  private RequestExecutor() {
    // With an unbounded queue, ThreadPoolExecutor adds threads beyond the two core threads only
    // when the queue refuses a task, which never happens here. So at most two requests run at
    // once, and the rest wait in order.
    super(2, 6, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  }

  public static <C> HttpRequest<C> createRequest(String url, Map<String, String> params,
      HttpRequest.ResponseCallback<C> callback, ResponseParser<C> parser) {
    // The method is not set, so HttpURLConnection's default GET is used.
    return new HttpRequest<C>(url, params, callback, parser) {
      @Override
      protected void configureConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
      }
    };
  }

  private static <C> HttpRequest<C> createPostRequest(String url, Map<String, String> params,
      final byte[] body, HttpRequest.ResponseCallback<C> callback, ResponseParser<C> parser) {
    // Asynchronous posts use a JSON content type, whereas postSync sends a form-encoded one.
    return buildPostRequest(url, params, body, "application/json;charset=UTF-8", callback, parser);
  }

  private static <C> HttpRequest<C> buildPostRequest(String url, Map<String, String> params,
      final byte[] body, final String contentType, HttpRequest.ResponseCallback<C> callback,
      ResponseParser<C> parser) {
    return new HttpRequest<C>(url, params, callback, parser) {
      @Override
      protected void configureConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", contentType);
        // With a null body, the POST goes out with neither a body nor a Content-Length header.
        if (body != null) {
          // The header is the byte count; for example, a 12-byte JSON body gives "12".
          connection.setRequestProperty("Content-Length", String.valueOf(body.length));
          OutputStream outputStream = connection.getOutputStream();
          try {
            outputStream.write(body);
          } finally {
            outputStream.close();
          }
        }
      }
    };
  }

  public static <C> void enqueuePost(String url, Map<String, String> params, byte[] body,
      HttpRequest.ResponseCallback<C> callback, ResponseParser<C> parser) {
    // Returns at once; the callback is invoked later, from a pool thread.
    INSTANCE.execute(createPostRequest(url, params, body, callback, parser));
  }

  public static <C> void postSync(String url, Map<String, String> params, byte[] body,
      ResponseParser<C> parser) {
    // With a null callback, neither success nor failure is reported; errors are only printed
    // inside run.
    buildPostRequest(url, params, body, "application/x-www-form-urlencoded;charset=UTF-8", null,
        parser).run();
  }

  public static <C> void enqueueGet(String url, Map<String, String> params,
      HttpRequest.ResponseCallback<C> callback, ResponseParser<C> parser) {
    INSTANCE.execute(createRequest(url, params, callback, parser));
  }

  public static <C> void getSync(String url, Map<String, String> params, ResponseParser<C> parer) {
    createRequest(url, params, null, parer).run();
  }
}
