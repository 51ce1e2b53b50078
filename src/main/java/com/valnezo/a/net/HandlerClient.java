/*
 * Owns a background HandlerThread and its Handler, so subclasses process their messages one at a
 * time, in order, on a single thread. For every message except MSG_DIE, the handler asks currentId
 * for a status and passes both to handleResult. Exceptions thrown there are printed and swallowed,
 * so the loop keeps running.
 */
package com.valnezo.a.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

public abstract class HandlerClient {
  private final HandlerThread handlerThread;
  protected Handler handler;
  /**
   * Static, so each client instance gets a distinct number in its thread name.
   */
  private static AtomicLong threadCounter = new AtomicLong(0L);

  protected static final int STATUS_OK = 0;
  protected static final int MSG_DIE = 100;

  protected HandlerClient() {
    handlerThread =
        new HandlerThread("examplesoft-stateful-api-client-" + threadCounter.incrementAndGet(),
            Process.THREAD_PRIORITY_BACKGROUND);
    // Must run before getLooper below, which returns null for a thread that is not alive.
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        try {
          // The status is queried for every message; MSG_DIE carries no request
          int status = currentId();
          switch (msg.what) {
            case MSG_DIE:
              return;
            default:
              handleResult(status, msg);
              break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  protected abstract String errorMessage(int status);

  public void shutdown() {
    // Clears pending messages as well, so requests still queued never reach their callbacks.
    handlerThread.quit();
    handler.removeCallbacksAndMessages(null);
  }

  public boolean isRunning() {
    return handlerThread.isAlive();
  }

  protected abstract int currentId();

  public void sendKeepAlive() {
    // MSG_DIE only makes the handler evaluate currentId and return, without calling handleResult.
    handler.sendEmptyMessage(MSG_DIE);
  }

  protected abstract void handleResult(int status, Message msg);
}
