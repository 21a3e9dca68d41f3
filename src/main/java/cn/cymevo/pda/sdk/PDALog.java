/*
 * Wraps android.util.Log under one fixed tag. Info and error messages are always written. Debug
 * messages are written only after enableDebug(true), and each one is followed by a second entry
 * listing up to five caller frames. The debug switch is one static flag shared by every caller in
 * the process.
 */
package cn.cymevo.pda.sdk;

import android.util.Log;

/**
 * 日志
 */
public final class PDALog {

    private static final String TAG = "--QXJSDKLog";
    /**
     * Read on every d() call and changed only through enableDebug, so a change affects all later
     * debug logging at once.
     */
    private static boolean SHOW_DEBUG = false;
    /**
     * Caps the caller trace at five frames, however deep the real stack is.
     */
    private static final int TRACE_COUNT = 5;

    public static void enableDebug(boolean enable) {
        SHOW_DEBUG = enable;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        if (SHOW_DEBUG) {
            Log.d(TAG, msg);
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Frames 0 to 2 are the stack-capture calls and d() itself, so stackTrace[3] is the
            // direct caller of d().
            int count = stackTrace.length - 3;// 去掉代码初始方法和日志记录方法
            StringBuilder stringBuilder = new StringBuilder();
            // Stops at whichever limit comes first. With a stack of 6 elements, count is 3, so
            // only frames 3 to 5 are appended.
            for (int i = 0; i < TRACE_COUNT && i < count; i++) {
                StackTraceElement traceElement = stackTrace[3 + i];
                stringBuilder.append("\r\n").append("at Class: ").append(traceElement.getClassName()).append("#")
                        .append(traceElement.getMethodName()).append(" line: ").append(traceElement.getLineNumber());
            }
            Log.d(TAG, stringBuilder.toString());
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }

}
