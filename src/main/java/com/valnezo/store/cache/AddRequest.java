/*
 * Engine task that sends the add request as an HTTP GET to /user/collect/add, using the parameters
 * AddListener built, and hands the reply to AddResponseHandler. The result array is shared with
 * the waiting AddListener and is written by that handler.
 */
package com.valnezo.store.cache;

import com.valnezo.sdk2.AppContext;
import com.valnezo.task.AsyncCallback;
import com.valnezo.sdk.task.AppTask;

import java.util.HashMap;

class AddRequest implements AppTask {
    final AddListener owner;
    final HashMap<String, String> params;
    final boolean[] result;

    AddRequest(AddListener owner, HashMap<String, String> params, boolean[] result) {
        this.owner = owner;
        this.params = params;
        this.result = result;
    }

    @Override
    public void execute(AppContext context) {
        context.getHttpClient().get("/user/collect/add", params, new AddResponseHandler(this, AsyncCallback
                .ExecType.Current));
    }
}
