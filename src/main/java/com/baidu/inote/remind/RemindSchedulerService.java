/*
 * A JobService for API 21 and above. Each time its job runs, it checks whether RemindDaemonService
 * is running and starts it if not. onStartJob returns false on both paths, so the job is treated
 * as finished at once. onStopJob also returns false, so a stopped job is not asked to reschedule.
 */
package com.baidu.inote.remind;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.baidu.inote.mob.util.ApkInstaller;
import com.pridevik.Logger;

/**
 * 检测daemon服务
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RemindSchedulerService extends JobService {

    private static final String TAG = RemindSchedulerService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.get(TAG).debug("5.0以上守护服务正在运行");
        // 检查守护服务是否在运行
        boolean isServiceRunning = ApkInstaller.isServiceRunning(getApplicationContext(),
                RemindDaemonService.class);
        if (!isServiceRunning) {
            startService(new Intent(this, RemindDaemonService.class));
            return false;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
