package com.bralaren.framework.jni;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.utils.LogUtils;

public class Process {
    private static final String TAG = "Proc";
    /**
     * Remembered from the last monitorProcess call. setComponentEnabled does nothing until then.
     */
    private static Class<?> RECEIVER_CLASS = null;
    private static boolean initialized = true;
    static {
        try {
            System.loadLibrary("proc");
        } catch (Exception e) {
            initialized = false;
        } catch (UnsatisfiedLinkError e) {
            initialized = false;
        }
    }
    
    public static boolean isInitialized(){
        return initialized;
    }
    
    /**
     * 将monitorProcess中传入的Receiver组件的状态设为默认状态，不杀死APP。
     */
    public static void setComponentEnabled() {
        try {
            Context context = BaseApplication.get();
            if(context == null || RECEIVER_CLASS == null) {
                LogUtils.info(TAG, "Process setComponentEnabled param is null");
                return;
            }
            ComponentName component = new ComponentName(context, RECEIVER_CLASS);
            context.getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }

    }
    
    /**
     * 启动进程监控的公开接口。<br>
     * 
     * @param processName  进程名
     * @param apkInstallPath 安装路径
     * @param receiverClass 接收Receiver
     * @param isDeamon      是否启动守护
     * @param deamonReceiverAction 守护Receiver的Action
     * @param monitorUninstall     是否启动Uninstall监控
     * @param execvpParams         execvp 参数
     * @return int   native层返回值
     */
    public static int monitorProcess(String processName, String apkInstallPath, Class<?> receiverClass,
            boolean isDeamon, String deamonReceiverAction, boolean monitorUninstall, String[] execvpParams) {
        // Stored even if the native call fails. The class is not passed to native code; only
        // setComponentEnabled uses it.
        RECEIVER_CLASS = receiverClass;
        return monitorProcessNative( processName,  apkInstallPath,
                 isDeamon,  deamonReceiverAction,
                 monitorUninstall,  execvpParams);
    }
    
    public native static int monitorProcessNative(String processName, String apkInstallPath,
            boolean isDeamon, String deamonReceiverAction, boolean uninstall, String[] cmds);
    
    public native static void destroyProcessNative();
}
