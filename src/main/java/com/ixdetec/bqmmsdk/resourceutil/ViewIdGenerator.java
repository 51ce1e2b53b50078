/*
 * Returns a new view id, from View.generateViewId on API 17 and later, else from an atomic counter
 * that starts at 1.
 */
package com.ixdetec.bqmmsdk.resourceutil;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewIdGenerator {
  private static final AtomicInteger nextId = new AtomicInteger(1);

  public static int generateId() {
    if (Build.VERSION.SDK_INT < 17) {
      int id;
      int newValue;
      do {
        id = nextId.get();
        newValue = id + 1;
        if (newValue > 0x00FFFFFF) {
          newValue = 1; // Roll over to 1, not 0.
        }
      } while (!nextId.compareAndSet(id, newValue));
      return id;
    } else {
      return View.generateViewId();
    }
  }
}
