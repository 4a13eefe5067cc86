/*
 * Abstract base for a service that, on each start, schedules a delayed monitoring step on its own
 * background handler thread instead of the main thread. The monitoring step enables the subclass's
 * receiver component and, when the subclass asks for daemon or uninstall monitoring, passes the
 * current process name and the subclass settings to ProcessUtils.monitorProcess. onCreate must run
 * before any start, because it builds the handler that startMonitorApk posts to. onDestroy tears
 * down the process monitoring and quits the looper.
 */
package com.bralaren.framework.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bralaren.framework.broadcast.ApkMonitorReceiver;
import com.bralaren.framework.utils.PackageUtils;
import com.bralaren.framework.utils.ProcessUtils;

/**
 * Service基类，负责监控进程
 * 
 */
public abstract class ApkMonitorService extends BaseService {
    /**
     * 延迟1s执行监控消息
     */
    protected final static int MSGWHAT_MONITOR = 1;
    /**
     * Used twice: as the minimum gap between accepted starts and as the delay before the monitor
     * message is handled.
     */
    protected final static int MSGDELAY_MONITOR = 1 * 1000;

    /**
     * record the last time onStart runs
     */
    protected long mPrevOnstartTime = 0;

    /**
     * handler instance of service thread
     */
    protected volatile ServiceHandler mServiceHandler;

    /**
     * looper instance of service thread
     */
    protected volatile Looper mServiceLooper;

    protected abstract boolean isDeamonService();

    protected abstract boolean isMonitorUninstall();

    protected abstract String[] getUninstallParamInExecvp();

    protected abstract String getServiceAction();

    protected abstract Class<? extends ApkMonitorReceiver> getReceiverClass();

    /**
     * Throttles repeated starts: a start less than 1000 ms after the last accepted one is ignored.
     * For example, with a start accepted at t=0, a start at t=600 does nothing (600 < 1000), and
     * one at t=1200 is accepted, so monitoring runs at about t=2200.
     */
    protected void startMonitorApk() {
        long curTime = System.currentTimeMillis();
        if ((curTime - mPrevOnstartTime) >= MSGDELAY_MONITOR) {
            mPrevOnstartTime = curTime;
            // Dropping any pending monitor message first keeps at most one queued, so bursts of
            // starts trigger one monitoring pass.
            mServiceHandler.removeMessages(MSGWHAT_MONITOR);
            mServiceHandler.sendEmptyMessageDelayed(MSGWHAT_MONITOR,
                    MSGDELAY_MONITOR);
        }
    }

    /**
     * Runs on the handler thread, not the main thread.
     */
    protected void monitorProcess() {
        try {
            PackageUtils.setComponentEnabled(getApplicationContext(),
                    getReceiverClass());
            if (isDeamonService() || isMonitorUninstall()) {
                String procname = ProcessUtils
                        .getCurrentProcessName(getApplicationContext());
                ProcessUtils.monitorProcess(getApplicationContext(), procname,
                        getReceiverClass(), isDeamonService(),
                        getServiceAction(), isMonitorUninstall(),
                        getUninstallParamInExecvp());
            }
        } catch (Exception e) {
            Log.e("Proc",
                    "ApkMonitorService monitorProcess error:"
                            + e.getStackTrace());
        }
        Log.i("Proc", "ApkMonitorService monitorProcess");
    }

    protected void destroyProcess() {
        ProcessUtils.destroyProcess();
        Log.i("Proc", "ApkMonitorService destroyProcess");
    }

    /**
     * service message loop
     */
    protected final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
            case MSGWHAT_MONITOR:
                monitorProcess();
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread looperThread = new HandlerThread(
                "ApkMonitorService[HandlerThread]");
        // getLooper blocks until the started thread has prepared its looper, so the handler below
        // is never built on a null looper.
        looperThread.start();

        mServiceLooper = looperThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        Log.i("Proc", "ApkMonitorService onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        startMonitorApk();
        Log.i("Proc", "ApkMonitorService onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Routes both start paths through onStart, so every start goes through the throttle in
        // startMonitorApk.
        onStart(intent, startId);

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which schedules monitoring again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyProcess();

        // Quitting drops any monitor message still pending and ends the handler thread.
        mServiceLooper.quit();
        Log.i("Proc", "ApkMonitorService onDestroy");
    }
}
