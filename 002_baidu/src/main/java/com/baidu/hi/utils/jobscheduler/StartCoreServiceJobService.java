/*
 * Job service that the scheduled job runs. Each run logs the job id and whichever contexts are
 * available, then asks NetManager to start the core service.
 */
package com.baidu.hi.utils.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.baidu.hi.HiApplication;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;

//Scheduler Job
@TargetApi(21)
public class StartCoreServiceJobService extends JobService
{
    /**
     * Returning false tells the platform the work finished within this call, so jobFinished is
     * never needed and the job is not held open.
     */
    @Override
    public boolean onStartJob(JobParameters params)
    {
        LogUtil.d("StartCoreServiceJobService", "StartCoreServiceJobService onStartJob :: Id = " + params.getJobId());

        if (null != HiApplication.context)
        {
            LogUtil.d("StartCoreServiceJobService", "StartCoreServiceJobService HiApplication.context :: " + HiApplication.context);
        }

        if (null != getApplicationContext())
        {
            LogUtil.d("StartCoreServiceJobService", "StartCoreServiceJobService getApplicationContext() :: " + getApplicationContext());
        }

        NetManager.getInstance().startCoreService();

        return false;
    }

    /**
     * Returning false declines a retry of the interrupted run; being periodic, the job still comes
     * back at its next interval.
     */
    @Override
    public boolean onStopJob(JobParameters params)
    {
        LogUtil.d("StartCoreServiceJobService", "StartCoreServiceJobService onStopJob :: Id = " + params.getJobId());
        return false;
    }
}
