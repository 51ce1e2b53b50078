/*
 * Keeps the package-change observers and hands each download or delete task to each of them in the
 * order they were added. The first getInstance builds the singleton, which registers a local
 * broadcast receiver for "notification_package" intents. That receiver turns matching broadcasts
 * into a successful DeleteTask for every observer.
 */
package com.ixdetec.bqmmsdk.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.utils.DeleteState;
import com.ixdetec.bqmmsdk.utils.DeleteTask;
import com.ixdetec.bqmmsdk.utils.DownloadTask;
import com.ixdetec.bqmmsdk.utils.PackageChangeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands package downloads and removals to the registered observers. Removals are the package
 * change broadcasts with action packagechange_action_remove.
 */
public class PackageObservable {

    private static PackageObservable instance;
    /**
     * A copy-on-write list lets observers add or remove themselves during a publish loop; each
     * loop walks the list as it stood when the loop began.
     */
    private final List<PackageChangeObserver> observers = new CopyOnWriteArrayList<PackageChangeObserver>();

    public static synchronized PackageObservable getInstance() {
        if (instance == null) {
            instance = new PackageObservable();
        }
        return instance;
    }

    private PackageObservable() {
        // The receiver stays registered for the singleton's lifetime, so BQMM's application
        // context must be available at the first getInstance.
        LocalBroadcastManager.getInstance(BQMM.getInstance().getApplicationContext()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Other actions on the same intent, such as
                        // packagechange_action_queryrecommendandpreload, are ignored here.
                        if ("packagechange_action_remove".equals(intent.getStringExtra("packagechange_action"))) {
                            publishDeleteTask(new DeleteTask(DeleteState.SUCCESS));
                        }
                    }
                }, new IntentFilter("notification_package"));
    }

    public void addObserver(PackageChangeObserver observer) {
        // Observers already present by equals are skipped, so each one is called once per task.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(PackageChangeObserver observer) {
        observers.remove(observer);
    }

    public void publishDownloadTask(DownloadTask task) {
        for (PackageChangeObserver observer : observers) {
            observer.onDownloadPackageProgress(task);
        }
    }

    public void publishDeleteTask(DeleteTask task) {
        for (PackageChangeObserver observer : observers) {
            observer.onDeletePackageProgress(task);
        }
    }
}
