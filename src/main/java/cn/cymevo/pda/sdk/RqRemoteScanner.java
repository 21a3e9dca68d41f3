/*
 * Implements the scanner interface as a thin client. Each setter packs its argument into a Bundle
 * under a fixed key, and each getter reads one key back from the reply. Both go through the
 * private call helpers to RemoteApiCaller. Scan results arrive separately, as broadcasts caught by
 * the inner receiver, which passes them to callScanResult and on to the registered Callback. The
 * receiver, the callback and the lock are the shared state. init must run before any result can be
 * delivered, and release unregisters the receiver, closes the caller and drops the callback.
 */
package cn.cymevo.pda.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 通过 {@link RemoteApiCaller} 调用服务端同名方法，实现具体逻辑
 * 扫描结果通过广播接收，通知到 Scanner 上的 Callback
 */
class RqRemoteScanner implements RqScanner {
    /**
     * Action of the broadcast that carries a decoded barcode; it is the only action
     * QScannerReceiver acts on.
     */
    private static final String ACTION_SCAN_BROADCAST = "cn.rq.pda.action.receivescan";
    /**
     * Image broadcast actions: both are added to the receiver's filter, but onReceive does nothing
     * for them.
     */
    private static final String ACTION_SCAN_IMG_BROADCAST_RQ = "com.rq.scan.image";
    private static final String ACTION_SCAN_IMG_BROADCAST = "com.qxj.scan.image";
    /**
     * Guards callback and scannerReceiver: setScanCallback and callScanResult both synchronize on
     * it, and register and unregister hold it while changing the receiver.
     */
    private final Object lock = new Object();
    private final Context context;
    private final RemoteApiCaller caller;
    /**
     * Set through setScanCallback and cleared by release; while it is null, incoming results are
     * logged and dropped.
     */
    private Callback callback;
    /**
     * Non-null only while registered with context; unregisterScannerReceiver relies on that so it
     * never unregisters the same receiver twice.
     */
    private QScannerReceiver scannerReceiver;

    RqRemoteScanner(Context context) {
        // Keeps the application context so the receiver registration is not bound to the lifetime
        // of the calling component; the RemoteApiCaller receives the context exactly as passed.
        this.context = context.getApplicationContext();
        this.caller = new RemoteApiCaller(context);
    }

    @Override
    public void init() {
        // Only registers the broadcast receiver and makes no remote call; scan results reach the
        // callback only after this has run.
        registerScannerReceiver();
        PDALog.i("Remote Scanner initialize!");
    }

    @Override
    public void release() {
        // The receiver is removed before the caller is closed, so result delivery stops first; a
        // second release skips the unregister because the field is already null.
        unregisterScannerReceiver();
        caller.close();
        this.callback = null;
        PDALog.i("RemoteScanner released!");
    }

    @Override
    public void enableSystemScan(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("system_scan", isOpen);
        call("enableSystemScan", bundle);
    }

    @Override
    public boolean getSystemScanState() {
        Bundle bundle = call("getSystemScanState");
        // A plain getBoolean returns false when the reply lacks the key.
        return bundle.getBoolean("system_scan_state");
    }

    @Override
    public void startScan() {
        call("startScan");
    }

    @Override
    public void stopScan() {
        call("stopScan");
    }

    @Override
    public int getScannerState() {
        Bundle bundle = call("getScannerState");
        // Returns 0, which is STATE_OFF, when the reply has no scanner_state key.
        return bundle.getInt("scanner_state");
    }

    @Override
    public void setScanCallback(Callback callback) {
        synchronized (lock) {
            // Writing under lock means a swap waits for any delivery already running in
            // callScanResult to finish.
            this.callback = callback;
        }
    }

    @Override
    public void setReceiveMode(ScanReceiveMode mode) {
        Bundle bundle = new Bundle();
        // Sends the mode's ordinal, so reordering the ScanReceiveMode constants changes the
        // integer that goes over the wire.
        bundle.putInt("receive_mode", mode.ordinal());
        call("setReceiveMode", bundle);
    }

    @Override
    public ScanReceiveMode getReceiveMode() {
        Bundle bundle = call("getReceiveMode");
        int type = bundle.getInt("receive_mode");
        // The integer is turned back into a mode through ScanReceiveMode.ofType.
        return ScanReceiveMode.ofType(type);
    }

    @Override
    public void enableScanKeyTrigger(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_trigger", isOpen);
        call("enableScanKeyTrigger", bundle);
    }

    @Override
    public boolean isScanKeyTriggerEnabled() {
        Bundle bundle = call("isScanKeyTriggerEnabled");
        // Unlike the plain getBoolean reads, this and the sound, vibrator and continue-scan
        // getters default to true when the reply omits the key.
        return bundle.getBoolean("key_trigger", true);
    }

    @Override
    public void enableContinueScan(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("continue_scan", isOpen);
        call("enableContinueScan", bundle);
    }

    @Override
    public boolean isContinueScanEnabled() {
        Bundle bundle = call("isContinueScanEnabled");
        return bundle.getBoolean("continue_scan", true);
    }

    @Override
    public void setContinueScanInterval(int milliSeconds) {
        // Intervals of 60000 ms or more are dropped with no call and no error. For example, 500 is
        // sent, while 60000 is ignored and the earlier setting stays.
        if (milliSeconds < 60000) {
            Bundle bundle = new Bundle();
            bundle.putInt("scan_interval", milliSeconds);
            call("setContinueScanInterval", bundle);
        }
    }

    @Override
    public int getContinueScanInterval() {
        Bundle bundle = call("getContinueScanInterval");
        // Falls back to 200 ms when the reply has no scan_interval.
        return bundle.getInt("scan_interval", 200);
    }

    @Override
    public void enableSound(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("scan_sound", isOpen);
        call("enableSound", bundle);
    }

    @Override
    public boolean isSoundEnabled() {
        Bundle bundle = call("isSoundEnabled");
        return bundle.getBoolean("scan_sound", true);
    }

    @Override
    public void enableVibrator(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("scan_vibrator", isOpen);
        call("enableVibrator", bundle);
    }

    @Override
    public boolean isVibratorEnabled() {
        Bundle bundle = call("isVibratorEnabled");
        return bundle.getBoolean("scan_vibrator", true);
    }

    @Override
    public void setScannerTimeout(int milliSeconds) {
        Bundle bundle = new Bundle();
        bundle.putInt("scan_timeout", milliSeconds);
        call("setScannerTimeout", bundle);
    }

    @Override
    public int getScannerTimeout() {
        Bundle bundle = call("getScannerTimeout");
        // Falls back to 10000 ms when the reply has no scan_timeout.
        return bundle.getInt("scan_timeout", 10000);
    }

    @Override
    public void enableContinueScanNoTimeout(boolean openNoTimeOut) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("open_continue_scan_notimeout", openNoTimeOut);
        // The remote method name differs from the Java name, and the getter below reads the
        // generic enable key from getContinueScanningNoTimeout.
        call("continueScanningNoTimeout", bundle);
    }

    @Override
    public boolean isContinueScanNoTimeoutEnabled() {
        Bundle bundle = call("getContinueScanningNoTimeout");
        return bundle.getBoolean("enable", false);
    }

    @Override
    public void enableOverWriteOutput(boolean open) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("open", open);
        // Sent as remote turnOnOffOverWriteOutPut; the state is read back from getOverWriteOutPut
        // under the generic enable key.
        call("turnOnOffOverWriteOutPut", bundle);
    }

    @Override
    public boolean isOverWriteOutputEnabled() {
        Bundle bundle = call("getOverWriteOutPut");
        return bundle.getBoolean("enable", false);
    }

    @Override
    public void setScanResultPrefix(String prefix) {
        Bundle bundle = new Bundle();
        bundle.putString("scan_prefix", prefix);
        call("setScanResultPrefix", bundle);
    }

    @Override
    public String getScanResultPrefix() {
        Bundle bundle = call("getScanResultPrefix");
        // Yields an empty string, not null, when the reply has no prefix; the suffix getter
        // behaves the same.
        return bundle.getString("scan_prefix", "");
    }

    @Override
    public void setScanResultSuffix(String suffix) {
        Bundle bundle = new Bundle();
        bundle.putString("scan_suffix", suffix);
        call("setScanResultSuffix", bundle);
    }

    @Override
    public String getScanResultSuffix() {
        Bundle bundle = call("getScanResultSuffix");
        return bundle.getString("scan_suffix", "");
    }

    @Override
    public void setAdditionalKeyCode(int keyCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("keycode", keyCode);
        call("setAdditionalKeyCode", bundle);
    }

    @Override
    public int getAdditionalKeyCode() {
        Bundle bundle = call("getAdditionalKeyCode");
        // Returns -1 when the reply carries no keycode.
        return bundle.getInt("keycode", -1);
    }

    @Override
    public void setOTGChr(boolean enable) {
        Bundle bundle = new Bundle();
        // The OTG setters all use the shared enable key, so only the remote method name tells them
        // apart.
        bundle.putBoolean("enable", enable);
        call("setOTGChr", bundle);
    }

    @Override
    public void setOTGMode(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enable);
        call("setOTGMode", bundle);
    }

    @Override
    public boolean getOTGChargerState() {
        Bundle bundle = call("getOTGChargerState");
        return bundle.getBoolean("otg_charger_state");
    }

    @Override
    public void enableOTG5V(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enable);
        call("enableOTG5V", bundle);
    }

    @Override
    public void enableDownScanUntilTimeout(boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", enable);
        call("enableDownScanUntilTimeout", bundle);
    }

    @Override
    public boolean isDownScanUntilTimeout() {
        Bundle result = call("isDownScanUntilTimeout");
        // Reads the generic enable key and returns false if it is absent.
        return result.getBoolean("enable");
    }

    /**
     * Runs the callback while holding lock, on the thread that runs the receiver's onReceive. A
     * slow Callback therefore also blocks setScanCallback until it returns.
     */
    private void callScanResult(String barcode, Symbology symbology) {
        synchronized (lock) {
            if (callback != null) {
                callback.onScanResult(barcode, symbology);
            } else {
                PDALog.i("RemoteScanner not set callback");
            }
        }
    }

    private void registerScannerReceiver() {
        synchronized (lock) {
            // Unregistering any earlier receiver first means a second init replaces the
            // registration instead of doubling it, so each broadcast reaches the callback once.
            // The nested synchronized call is allowed because Java monitors are reentrant.
            if (scannerReceiver != null) {
                unregisterScannerReceiver();
            }

            scannerReceiver = new QScannerReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_SCAN_BROADCAST);
            intentFilter.addAction(ACTION_SCAN_IMG_BROADCAST);
            intentFilter.addAction(ACTION_SCAN_IMG_BROADCAST_RQ);
            // One receiver is registered on the application context, with a single filter for all
            // three actions.
            context.registerReceiver(scannerReceiver, intentFilter);
        }
    }

    private void unregisterScannerReceiver() {
        synchronized (lock) {
            if (scannerReceiver != null) {
                context.unregisterReceiver(scannerReceiver);
                // Clearing the field after unregistering stops a later call from unregistering the
                // same receiver again.
                scannerReceiver = null;
            }
        }
    }

    @Override
    public void setParameter(String key, String value) {
        Bundle bundle = new Bundle();
        // The single-key form calls the remote setParameter method, while the map form below calls
        // setParameters.
        bundle.putString("scanner_parameter_key", key);
        bundle.putString("scanner_parameter_value", value);
        call("setParameter", bundle);
    }

    @Override
    public String getParameter(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("scanner_parameter_key", key);
        // Returns null when the reply lacks scanner_parameter_value.
        return call("getParameter", bundle).getString("scanner_parameter_value");
    }

    @Override
    public void setParameter(Map<String, String> values) {
        Bundle bundle = new Bundle();
        Bundle innerBundle = new Bundle();
        // Each map entry becomes a string in a nested Bundle; an empty map still makes the call,
        // with an empty nested Bundle.
        for (String key : values.keySet()) {
            innerBundle.putString(key, values.get(key));
        }
        bundle.putBundle("scanner_parameter", innerBundle);
        call("setParameters", bundle);
    }

    @Override
    public Map<String, String> getParameter(Set<String> keys) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scanner_parameter_keys",
                new ArrayList<>(keys));
        // The reply's nested bundle decides the result. Its keys are returned whether or not they
        // were requested, and if the nested bundle is missing the method returns null rather than
        // an empty map.
        Bundle result = call("getParameters", bundle).getBundle("scanner_parameter");
        if (result != null) {
            Map<String, String> results = new HashMap<>();
            for (String key : result.keySet()) {
                results.put(key, result.getString(key));
            }
            return results;
        }
        return null;
    }

    @Override
    public String getScannerModel() {
        Bundle result = call("getScannerModel");
        // Falls back to the literal "qxj" when no model is reported.
        return result.getString("scanner_model", "qxj");
    }

    private Bundle call(String method, Bundle inBundle) {
        // Both overloads send to the same "callApiServerScanner" target; only the method name and
        // the argument Bundle change.
        return caller.call(method, "callApiServerScanner", inBundle);
    }

    private Bundle call(String method) {
        // Calls without arguments send an empty Bundle rather than null.
        return caller.call(method, "callApiServerScanner", new Bundle());
    }

    @Override
    public boolean isScanImgSaveSupported() {
        Bundle result = call("isScanImgSaveSupported");
        // Reads the supported flag once for the log and once for the return value; it is false
        // when absent.
        Log.d("zzz", "SCANNER isScanImgSaveSupported :=" + result.getBoolean("supported"));
        return result.getBoolean("supported");
    }

    @Override
    public void enableScanImgSave(boolean enable) {
        Bundle inBundle = new Bundle();
        inBundle.putBoolean("save_enabled", enable);
        call("enableScanImgSave", inBundle);
    }

    @Override
    public boolean isScanImgSaveEnabled() {
        Bundle result = call("isScanImgSaveEnabled");
        return result.getBoolean("save_enabled", false);
    }

    @Override
    public void setScanImgMode(String mode) {
        Bundle inBundle = new Bundle();
        inBundle.putString("img_mode", mode);
        call("setScanImgMode", inBundle);
    }

    @Override
    public String getScanImgMode() {
        Bundle result = call("getScanImgMode");
        // Defaults to "saveImg" when the reply has no mode.
        return result.getString("img_mode", "saveImg");
    }

    @Override
    public void setScanImgBroadcastAction(String qxjIntentAction) {
        Bundle inBundle = new Bundle();
        inBundle.putString("action", qxjIntentAction);
        call("setScanImgBroadcastAction", inBundle);
    }

    @Override
    public void setScanImgPath(String path) {
        Bundle inBundle = new Bundle();
        inBundle.putString("img_path", path);
        call("setScanImgPath", inBundle);
    }

    @Override
    public String getScanImgPath() {
        Bundle result = call("getScanImgPath");
        return result.getString("img_path", "");
    }

    @Override
    public void setScanImgCompressLevel(int level) {
        Bundle inBundle = new Bundle();
        inBundle.putInt("img_level", level);
        call("setScanImgCompressLevel", inBundle);
    }

    @Override
    public int getScanImgCompressLevel() {
        Bundle result = call("getScanImgCompressLevel");
        // Defaults to compression level 2; the days getter below defaults to 10.
        return result.getInt("img_level", 2);
    }

    @Override
    public void setScanImgDays(int days) {
        Bundle inBundle = new Bundle();
        inBundle.putInt("img_days", days);
        call("setScanImgDays", inBundle);
    }

    @Override
    public int getScanImgDays() {
        Bundle result = call("getScanImgDays");
        return result.getInt("img_days", 10);
    }


    @Override
    public void setScanImgRemove(boolean enabled) {
        Bundle inBundle = new Bundle();
        inBundle.putBoolean("remove_enabled", enabled);
        call("setScanImgRemove", inBundle);
    }

    @Override
    public void setScanCenterEnable(boolean enabled) {
        Bundle extra = new Bundle();
        extra.putBoolean("center_enabled", enabled);
        call("setScanCenterEnable", extra);
    }

    /**
     * Turns scan broadcasts into callback calls by reaching callScanResult on the enclosing
     * instance.
     */
    private class QScannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("zzz", "SCANNER img Action:=" + action);
            // Only the barcode action is handled; both image actions fall through with no effect.
            if (ACTION_SCAN_BROADCAST.equals(action)) {
                String data = intent.getStringExtra("barcode");
                String typeName = intent.getStringExtra("symbology");
                // Symbology.obtain maps a missing or unknown name to UNKNOWN, so the callback
                // always gets a non-null symbology. The barcode string is null if the extra is
                // absent.
                RqRemoteScanner.this.callScanResult(data, Symbology.obtain(typeName));
            } else if (ACTION_SCAN_IMG_BROADCAST.equals(action)) {
                // 图片广播这里不处理
            }
        }
    }
}
