/*
 * Schedules a periodic background job that starts the core service through
 * StartCoreServiceJobService. A lazily created singleton fetches the platform JobScheduler in its
 * constructor on API 24 and above. scheduleStartCoreServiceTask then builds and submits the job.
 * On older systems both steps do nothing.
 */
package com.baidu.hi.utils.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.LogUtil;

/**
 * 利用JobScheduler， 在android 7.0+上定时触发 NetBridge 启动核心服务
 */
public class JobSchedulerUtil
{
    /**
     * Stays null below API 24, so the null check before scheduling also covers older systems.
     */
    private JobScheduler jobScheduler = null;

    private JobSchedulerUtil()
    {
        if (24 <= Build.VERSION.SDK_INT)
        {
            jobScheduler = (JobScheduler)HiApplication.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
    }

    private static volatile JobSchedulerUtil sInstance;
    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock keeps two threads from each creating one.
     */
    public static JobSchedulerUtil getInstance()
    {
        if (sInstance == null)
        {
            synchronized (JobSchedulerUtil.class)
            {
                if (sInstance == null)
                {
                    sInstance = new JobSchedulerUtil();
                }
            }
        }

        return sInstance;
    }

    public void scheduleStartCoreServiceTask()
    {
        if (24 <= Build.VERSION.SDK_INT)
        {
            ComponentName componentName = new ComponentName(HiApplication.context, StartCoreServiceJobService.class);
            // Fifteen minutes in milliseconds (1000 × 60 × 15 = 900000), used as the repeat
            // interval.
            final int minimumLatency = 1000 * 60 * 15;
            // Scheduling again with the same job id replaces the earlier job instead of adding a
            // second one. setPersisted(true) keeps the job across reboots, which the platform
            // allows only when the app holds RECEIVE_BOOT_COMPLETED.
            JobInfo jobInfo = new JobInfo.Builder(283, componentName).setPersisted(true).setPeriodic(minimumLatency).
                    setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
            if (null != jobScheduler)
            {
                LogUtil.d("JobSchedulerUtil", "scheduleStartCoreServiceTask");
                jobScheduler.schedule(jobInfo);
            }
        }
    }
}
