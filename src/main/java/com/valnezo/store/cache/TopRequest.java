/*
 * Engine task that POSTs the reorder request to /user/collect/top, with the query parameters from
 * params and the codes JSON as the body, and passes the reply to TopResponseHandler. items keeps
 * the requested order along with each type, which the handler needs to rebuild the front of the
 * list. result is the flag pair the TopBatchListener waits on.
 */
package com.valnezo.store.cache;

import android.util.Pair;

import com.valnezo.sdk2.AppContext;
import com.valnezo.task.AsyncCallback;
import com.valnezo.util.JsonBuilder;
import com.valnezo.sdk.task.AppTask;

import java.util.ArrayList;
import java.util.HashMap;

class TopRequest implements AppTask {
    final TopBatchListener owner;
    final HashMap<String, String> params;
    final JsonBuilder builder;
    final ArrayList<Pair<CollectionManager.ContentType, String>> items;
    final boolean[] result;

    TopRequest(TopBatchListener owner, HashMap<String, String> params, JsonBuilder builder, ArrayList<Pair<CollectionManager.ContentType, String>> items, boolean[] result) {
        this.owner = owner;
        this.params = params;
        this.builder = builder;
        this.items = items;
        this.result = result;
    }

    @Override
    public void execute(AppContext context) {
        context.getHttpClient().post("/user/collect/top", params, builder.json.toString()
                .getBytes(), new TopResponseHandler(this, AsyncCallback.ExecType.Current));
    }
}
