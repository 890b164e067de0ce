package com.beltato.download.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the download workers, a few at a time; a worker still waiting can be taken out.
 */
public class DownloadExecutor {
    private static final int POOL_SIZE = 3;
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE,
            30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static boolean remove(Runnable runnable) {
        return executor.remove(runnable);
    }
}
