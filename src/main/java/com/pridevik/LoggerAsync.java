/*
 * Runs asynchronous handlers on a background thread. offer enqueues a pocket and starts a new
 * worker when none is alive. The worker drains the shared queue, calls every handler of each
 * pocket, and exits once the queue is empty.
 */
package com.pridevik;

import com.pridevik.handlers.AHandler;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LoggerAsync extends Thread {

    /**
     * This initial instance is never started, so the first offer replaces it with a fresh thread
     * that is started.
     */
    private static volatile LoggerAsync async = new LoggerAsync();

    private static Object mutex = new Object();

    private static Queue<LoggerPocket> pockets = new ConcurrentLinkedQueue<>();

    public static void offer(LoggerPocket pocket) {
        pockets.offer(pocket);
        if (async == null || !async.isAlive()) {
            synchronized (mutex) {
                if (async == null || !async.isAlive()) {
                    async = new LoggerAsync();
                    async.start();
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            if (!this.isInterrupted()) {
                Thread.sleep(100);
                while (true) {
                    LoggerPocket pocket = pockets.poll();
                    if (pocket == null) {
                        synchronized (mutex) {
                            // async is cleared and the queue rechecked under the mutex; if a
                            // pocket arrived meanwhile, this thread reclaims async and keeps
                            // draining instead of exiting.
                            async = null;
                            if (pockets.isEmpty()) {
                                break;
                            }
                            async = this;
                        }
                        continue;
                    }
                    List<AHandler> handlers = pocket.getHandlers();
                    for (AHandler h : handlers) {
                        try {
                            h.doHandler(pocket.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
