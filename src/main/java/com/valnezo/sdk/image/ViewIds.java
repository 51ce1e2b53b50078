/*
 * Hands out unique view ids, using View.generateViewId from API 17 on.
 */
package com.valnezo.sdk.image;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewIds {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateId() {
        if (Build.VERSION.SDK_INT < 17) {
            // The compare-and-set loop retries when another thread moved the counter. Ids run from
            // 1 to 16777215, and 16777215 is followed by 1, never 0.
            for (; ; ) {
                int result = nextId.get();
                int newValue = result + 1;
                if (newValue > 16777215) {
                    newValue = 1;
                }
                if (nextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
