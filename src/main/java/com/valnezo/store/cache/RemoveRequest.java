/*
 * Engine task that POSTs the removal to /user/collect/del, with the user parameter in the query
 * and the JSON built by RemoveBatchListener as the body, and passes the reply to
 * RemoveResponseHandler. items and result are shared with that handler: items drives the local
 * removal, and result is the flag pair the listener waits on.
 */
package com.valnezo.store.cache;

import android.util.Pair;

import com.valnezo.sdk2.AppContext;
import com.valnezo.task.AsyncCallback;
import com.valnezo.util.JsonBuilder;
import com.valnezo.sdk.task.AppTask;

import java.util.ArrayList;
import java.util.HashMap;

class RemoveRequest implements AppTask {
    final RemoveBatchListener owner;
    final HashMap<String, String> params;
    final JsonBuilder builder;
    final ArrayList<Pair<CollectionManager.ContentType, String>> items;
    final boolean[] result;

    RemoveRequest(RemoveBatchListener owner, HashMap<String, String> params, JsonBuilder builder, ArrayList<Pair<CollectionManager.ContentType, String>> items, boolean[] result) {
        this.owner = owner;
        this.params = params;
        this.builder = builder;
        this.items = items;
        this.result = result;
    }

    @Override
    public void execute(AppContext context) {
        // getBytes() uses the platform default charset, which on Android is UTF-8.
        context.getHttpClient().post("/user/collect/del", params, builder.json.toString()
                .getBytes(), new RemoveResponseHandler(this, AsyncCallback.ExecType.Current));
    }
}
