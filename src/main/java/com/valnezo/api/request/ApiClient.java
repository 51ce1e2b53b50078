/*
 * Queues GET and POST calls as messages on the handler inherited from StatefulClient, then checks
 * the client state on the handler thread before dispatching them. When the state is 0, the
 * subclass's getBaseUrl is prefixed to the path, signParams supplies the query parameters, and
 * RequestExecutor runs the call on its pool with STRING_PARSER reading the body as text. Any other
 * state, or a NoSuchAlgorithmException from signing, is reported straight to the callback as a
 * failure.
 */
package com.valnezo.api.request;

import android.os.Message;

import com.valnezo.sdk.DensityUtils;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public abstract class ApiClient extends StatefulClient {

    private static final int MSG_GET = 101, MSG_POST = 102;

    /**
     * Shared by every request this class sends; it reads the whole response body into a String.
     */
    private static ResponseParser<String> STRING_PARSER = new ResponseParser<String>() {
        @Override
        public final String parse(InputStream inputStream) {
            return DensityUtils.readAll(inputStream);
        }
    };

    public final void get(String path, RequestTask.Callback<String> callback) {
        getWithParams(path, null, callback);
    }

    public final void getWithParams(String path, Map<String, String> params,
                                    RequestTask.Callback<String> callback) {
        // Only enqueues the request; URL building and signing happen later in handleResult on the
        // handler thread.
        handler.obtainMessage(MSG_GET, new GetRequest<String>(path, params, callback)).sendToTarget();
    }

    public final void postWithBody(String path, Map<String, String> params, byte[] body,
                                   RequestTask.Callback<String> callback) {
        handler.obtainMessage(MSG_POST, new PostRequest<String>(path, params, body, callback)).sendToTarget();
    }

    protected abstract Map<String, String> signParams(String path, Map<String, String> params)
            throws NoSuchAlgorithmException;

    protected abstract String getBaseUrl();

    @Override
    protected void handleResult(int state, Message message) {

        final Request request = (Request) message.obj;

        RequestTask.Callback callback = (RequestTask.Callback) request.callback;

        // The state is read when the message is handled, so a request queued before a state change
        // is judged by the new state.
        if (state == 0) {
            try {
                switch (message.what) {
                    case MSG_GET: {
                        GetRequest req = (GetRequest) request;
                        // signParams receives the bare path, while the request itself goes to the
                        // base URL plus that path.
                        RequestExecutor.get(getBaseUrl() + req.url,
                                signParams(req.url, req.params), callback, STRING_PARSER);
                    }
                    break;
                    case MSG_POST: {
                        PostRequest req = (PostRequest) request;
                        RequestExecutor.post(getBaseUrl() + req.url,
                                signParams(req.url, req.params), req.body, callback, STRING_PARSER);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.callFailure(10002, "Wow...");
                }
            }
        } else if (callback != null) {
            // The state value itself becomes the failure code, with its text from getErrorMessage.
            callback.callFailure(state, getErrorMessage(state));
        }
    }

    /**
     * Immutable holder carried as Message.obj from the enqueuing call to handleResult; the cast
     * there relies on every MSG_GET or MSG_POST message carrying one.
     */
    static class Request<C> {
        final String url;
        final Map<String, String> params;
        final RequestTask.Callback<C> callback;

        private Request(String url, Map<String, String> params, RequestTask.Callback<C> callback) {
            this.url = url;
            this.params = params;
            this.callback = callback;
        }

    }

    static final class GetRequest<C> extends Request<C> {
        private GetRequest(String url, Map<String, String> params, RequestTask.Callback<C> callback) {
            super(url, params, callback);
        }
    }

    static final class PostRequest<C> extends Request<C> {

        private final byte[] body;

        private PostRequest(String url, Map<String, String> params, byte[] body, RequestTask.Callback<C> callback) {
            super(url, params, callback);
            this.body = body;
        }

    }
}
