package com.beltato.download.kernel;

import com.beltato.download.worker.DownloadWorker;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The workers started so far, by task id. A registered task is resumable: its temp file is kept.
 */
public class TaskRegistry {
    private static final ConcurrentHashMap<String, DownloadWorker<?>> tasks = new ConcurrentHashMap<>();

    /**
     * False when a worker is already registered under the id.
     */
    public static boolean addTask(String taskId, DownloadWorker<?> worker) {
        if (taskId == null) {
            return false;
        }
        DownloadWorker<?> old = tasks.putIfAbsent(taskId, worker);
        return old == null;
    }

    public static boolean isResumable(String taskId) {
        return taskId != null && tasks.containsKey(taskId);
    }
}
