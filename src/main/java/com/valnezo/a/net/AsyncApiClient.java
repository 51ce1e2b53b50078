/*
 * Queues GET and POST calls onto the handler thread inherited from HandlerClient, then, on that
 * thread, turns each one into a pooled HTTP request. get and post wrap the relative URL, the
 * parameters, an optional body and the callback in a request object and send it as a message.
 * handleResult receives that message with the status HandlerClient obtained from currentId. It
 * prefixes baseUrl, lets the subclass rewrite the parameters through buildParams, and hands the
 * call to RequestExecutor with the string parser. A non-OK status skips the network and fails the
 * callback with the text from errorMessage.
 */
package com.valnezo.a.net;

import android.os.Message;

import com.valnezo.util.IoUtils;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public abstract class AsyncApiClient extends HandlerClient {
  /**
   * Message payload carrying what handleResult needs; url stays relative until baseUrl is prefixed
   * on the handler thread.
   */
  private static class ApiRequest<C> {
    final String url;
    final Map<String, String> params;
    final HttpRequest.ResponseCallback<C> callback;

    private ApiRequest(String url, Map<String, String> params,
        HttpRequest.ResponseCallback<C> callback) {
      this.url = url;
      this.params = params;
      this.callback = callback;
    }
  }

  /**
   * Carries no extra data; handleResult casts to it when msg.what is MSG_ID_GET.
   */
  private static class GetRequest<C> extends ApiRequest<C> {
    private GetRequest(String url, Map<String, String> params,
        HttpRequest.ResponseCallback<C> callback) {
      super(url, params, callback);
    }
  }

  private static class PostRequest<C> extends ApiRequest<C> {
    /**
     * May be null, in which case RequestExecutor writes no body and sets no Content-Length.
     */
    private final byte[] body;

    private PostRequest(String url, Map<String, String> params, byte[] body,
        HttpRequest.ResponseCallback<C> callback) {
      super(url, params, callback);
      this.body = body;
    }
  }

  /**
   * These ids differ from HandlerClient's MSG_DIE (100), which the base handler returns on before
   * handleResult is reached.
   */
  private static final int MSG_ID_GET = 101;
  private static final int MSG_ID_POST = 102;

  protected abstract String baseUrl();

  /**
   * Runs on the handler thread once per request, with the relative URL and the caller's
   * parameters; a NoSuchAlgorithmException becomes failure code 10002.
   */
  protected abstract Map<String, String> buildParams(String originUrl, Map<String, String> params)
      throws NoSuchAlgorithmException;

  /**
   * Reads the whole response body into one string; the same instance serves every request sent
   * through this class.
   */
  public static ResponseParser<String> stringParser = new ResponseParser<String>() {
    public String parseString(InputStream inputStream) {
      return IoUtils.readAll(inputStream);
    }

    @Override
    public String parse(InputStream inputStream) {
      return parseString(inputStream);
    }
  };

  /**
   * Passes null parameters, so HttpRequest appends no query string to the URL.
   */
  public void get(String relativeUrl, HttpRequest.ResponseCallback<String> callback) {
    get(relativeUrl, null, callback);
  }

  public void get(String relativeUrl, Map<String, String> params,
      HttpRequest.ResponseCallback<String> callback) {
    // Only enqueues the request; the callback fires later, from the handler thread on a bad status
    // or from a pool thread after the HTTP call.
    handler.obtainMessage(MSG_ID_GET, new GetRequest<String>(relativeUrl, params, callback))
        .sendToTarget();
  }

  public void post(String relativeUrl, Map<String, String> params, byte[] body,
      HttpRequest.ResponseCallback<String> callback) {
    handler.obtainMessage(MSG_ID_POST, new PostRequest<String>(relativeUrl, params, body, callback))
        .sendToTarget();
  }

  @Override
  protected void handleResult(int status, Message msg) {
    //noinspection unchecked
    ApiRequest<String> apiRequest = (ApiRequest<String>) msg.obj;
    // The cast above holds because get and post are the only senders of messages other than
    // MSG_DIE, which never reaches this method.
    HttpRequest.ResponseCallback<String> callback = apiRequest.callback;
    // Here the status comes from currentId().
    if (status == STATUS_OK) {
      try {
        switch (msg.what) {
          case MSG_ID_GET: {
            GetRequest<String> request = (GetRequest<String>) apiRequest;
            RequestExecutor.enqueueGet(baseUrl() + request.url,
                buildParams(request.url, request.params), callback, stringParser);
            break;
          }
          case MSG_ID_POST: {
            PostRequest<String> request = (PostRequest<String>) apiRequest;
            RequestExecutor.enqueuePost(baseUrl() + request.url,
                buildParams(request.url, request.params), request.body, callback, stringParser);
            break;
          }
          // Unknown message ids are dropped without calling the callback.
          default:
            break;
        }
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        if (callback != null) {
          callback.callFailure(10002, "Wow...");
        }
      }
    } else if (callback != null) {
      // A non-OK status from currentId fails the request before any network call, using the
      // subclass's text for that status.
      callback.callFailure(status, errorMessage(status));
    }
  }
}
