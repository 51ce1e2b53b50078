/*
 * Callbacks for detail-page package events: per-task download and delete progress, and results of
 * normal and forced update checks, the forced one adding removals and tips.
 */
package com.ixdetec.bqmmsdk.utils;

import java.util.List;

/**
 * Told of package downloads, removals and update checks.
 */
public interface PackageChangeObserver {

    void onDownloadPackageProgress(DownloadTask task);

    void onDeletePackageProgress(DeleteTask task);

    void onCheckForUpdateFinished(List<DownloadTask> tasks, List<String> packageIds);

    void onForceCheckForUpdateFinished(List<DownloadTask> tasks, List<String> currentPackageIds,
            List<DeleteTask> deleteTasks, List<String> deletePackageIds, List<TipsTask> tipsTasks);
}
