/*
 * Writes SDK messages to Logcat at error level only when the loaded config's logEnable equals 1.
 */
package com.mellador.unionsdk.stats;

import android.util.Log;

import com.mellador.unionsdk.UnionSdkUtils;

/**
 * 日志
 */
public class Logger {
    private static String tag = "UnionSdk";

    public static void logMessage(String methodName, String msg) {
        try {
            // With no instance or config, nothing is logged, and exceptions from reading the
            // config are printed instead of propagating.
            if (UnionSdkUtils.getInstance() != null && UnionSdkUtils.getInstance().getConfig() != null &&
                    UnionSdkUtils.getInstance().getConfig().logEnable == 1) {
                Log.e(tag, "tag : " + methodName + ", msg : " + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
