package com.bralaren.framework.jni;

public class Apk {
    /**
     * Set to false if libapk cannot be loaded. Check isInitialized first, because the native
     * methods throw UnsatisfiedLinkError without the library.
     */
    private static boolean initialized = true;

    static {
        try {
            System.loadLibrary("apk");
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
     * 由旧apk和新apk生成差量包
     *
     * @param oldApkPath 旧安装包 路径
     * @param newApkPath 新安装包 路径
     * @param patchPath 差量包 路径
     */
    public native static int apkDiffNative(String oldApkPath, String newApkPath, String patchPath);

    /**
     * 由源apk和差量包生成新的apk
     *
     * @param apkPath 本地安装包 路径
     * @param patchPath 差量包 路径
     * @param outPath 新apk要保存的 路径
     */
    public native static int apkPatchNative(String apkPath, String patchPath, String outPath);
}
