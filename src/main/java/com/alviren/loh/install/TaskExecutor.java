/*
 * Runs submitted Runnables one at a time, in submission order, on the single worker thread of a
 * lazily created ThreadPoolExecutor with an unbounded queue. execute builds a new pool whenever
 * none exists or the previous one was shut down, so submitting still works after a shutdown.
 * remove and contains look only at tasks still waiting in the queue, not at the one running. Both
 * shutdown methods call shutdownNow, which drops queued tasks and interrupts the running one.
 */
package com.alviren.loh.install;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 单线程的线程池执行器
 */

public class TaskExecutor {
    private static ThreadPoolExecutor executor;
    private static final int corePoolSize = 1;  // 核心线程数
    private static final int maxPoolSize = 1;  // 最大线程数
    private static final long keepAliveTime = 5;  // 存活时间

    public synchronized static boolean remove(Runnable runnable) {
        // isShutdown together with not isTerminating means the pool has fully terminated; while it
        // is still terminating, its queue is still inspected.
        if (executor == null || (executor.isShutdown() && !executor.isTerminating())) {
            return false;
        }
        return executor.getQueue().remove(runnable);
    }

    public synchronized static boolean contains(Runnable runnable) {
        if (executor == null || (executor.isShutdown() && !executor.isTerminating())) {
            return false;
        }
        return executor.getQueue().contains(runnable);
    }

    public synchronized static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // A pool that is shutting down counts as gone, so a fresh pool replaces it and the task
        // runs there.
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(corePoolSize,  // 核心线程数
                    maxPoolSize,  // 最大线程数
                    keepAliveTime,  // 存活时间，如果线程池中线程数>核心线程数，
                    // 空闲的非核心线程超过该存活时间后，任务队列为空时将会被销毁
                    TimeUnit.MILLISECONDS,  // 存活时间的时间单位
                    new LinkedBlockingQueue<>(),  // 任务队列，无界队列
                    Executors.defaultThreadFactory(),  // 线程工厂
                    // 拒绝策略
                    new ThreadPoolExecutor.AbortPolicy());
        }
        executor.execute(runnable);
    }

    public synchronized static void shutdown() {
        if (executor == null || (executor.isShutdown() && !executor.isTerminating())) {
            return;
        }
        executor.shutdownNow();
    }

    public static void shutdownNow() {
        if (executor == null || (executor.isShutdown() && !executor.isTerminating())) {
            return;
        }
        executor.shutdownNow();
    }
}
