/*
 * Counts whole seconds on a background scheduler and calls BannerManager.OnRefreshTimer once a
 * requested number of seconds has elapsed. startTimer arms a target tick, and tick fires the
 * callback after that target has been reached.
 */
package com.quatador.helper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerTimer {
    private BannerManager bannerManager;
    private volatile int endCount;
    /**
     * Ticks since construction; the first runs immediately at delay 0.
     */
    private volatile int totalCount = 0;

    /**
     * 构造方法
     *
     * @param manager 广告管理类
     */
    public BannerTimer(BannerManager manager) {
        bannerManager = manager;
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    tick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }


    private ScheduledExecutorService scheduleTaskExecutor;

    /**
     * 停止计时器
     */
    public void dispose() {
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor = null;
    }

    /**
     * 开始计时器
     *
     * @param count 多少秒后通知
     */
    public void startTimer(int count) {
        // Relative to the current tick: at totalCount 10, count 30 sets endCount 40, which fires
        // on the fortieth tick.
        endCount = totalCount + count;
    }

    public void stopTimer() {
        endCount = -1;
    }

    public void tick() {
        totalCount++;
        // Values of zero or less mean disarmed, which covers the initial 0 and stopTimer's -1;
        // OnRefreshTimer stops the timer, so each arm fires once.
        if (endCount > 0) {
            if (endCount <= totalCount) {
                bannerManager.OnRefreshTimer();
            }
        }
    }
}
