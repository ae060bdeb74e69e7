/*
 * Runs Runnables on two shared static executors. A cached pool starts or reuses threads so tasks
 * run in parallel. A single-thread executor runs its tasks one at a time in the order they were
 * submitted.
 */
package com.brarilin.glt.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName ThreadUtils
 * @Description 创建线程
 */

public class ThreadUtils  {

    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * The two pools are independent, so a task given to execute can run alongside the
     * single-thread queue.
     */
    private static final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * @param runnable 在缓存线程池中执行的任务
     */
    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
    /**
     * @param runnable 同时只能使用一个的线程池，即上一个任务完成后才能进行下一个
     */
    public static void executeSingleTask(Runnable runnable) {
        singleThreadPool.execute(runnable);
    }
}
