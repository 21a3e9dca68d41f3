/*
 * Public entry point of the scanning SDK. newClient wraps one scanner. create() must run first: it
 * initializes the scanner and installs the callback through which barcodes arrive. destroy
 * releases the scanner. Barcodes from that callback are moved onto the main thread and handed to
 * every registered ScanObserver. The setting methods forward to the scanner. The symbology methods
 * turn their arguments into string parameters ("1"/"0" or decimal numbers) keyed by the command
 * strings that Symbology supplies, and send them through setScannerParameter.
 */
package cn.cymevo.pda.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 扫码
 */
public final class RqPDAClient {

    /**
     * Every setting, query and scan command is forwarded to this object; it is created once in the
     * constructor and never replaced.
     */
    private final RqScanner scanner;
    /**
     * Shared between registering threads and the main thread, so every access synchronizes on the
     * list itself.
     */
    private final List<ScanObserver> observers = new LinkedList<>();

    /**
     * Returned by getSDKVersion and included in the create() log line.
     */
    public static final String ver_name = "1";
    /**
     * 主线程handler，接扫描回调
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-private, so outside code obtains instances through newClient.
     */
    RqPDAClient(Context context) {
        scanner = new RqRemoteScanner(context);
    }

    /**
     * Each call builds an independent client with its own scanner and its own observer list.
     */
    public static RqPDAClient newClient(Context context) {
        return new RqPDAClient(context);
    }

    public static String getSDKVersion() {
        return ver_name;
    }

    /**
     * 创建扫码实例，必须方法
     */
    public void create() {
        PDALog.i("RqPDAClient[" + ver_name + "] create!");
        // Initialization runs before the callback is installed; no result delivery exists until
        // this method has run.
        scanner.init();
        scanner.setScanCallback(new RqScanner.Callback() {
            @Override
            public void onScanResult(final String barcode, final Symbology symbology) {
                // 回调后判断线程
                if (isRunOnMainThread()) {
                    notifyScanResultChanged(barcode, symbology);
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyScanResultChanged(barcode, symbology);
                        }
                    });
                }
            }
        });
    }

    public void destroy() {
        // Only the scanner is released; registered observers stay in the list, and results already
        // posted to uiHandler are still delivered.
        scanner.release();
    }

    /**
     * 控制系统插件扫码
     */
    public void enableSystemScan(boolean enable) {
        scanner.enableSystemScan(enable);
    }

    /**
     * 获取系统插件扫码状态
     */
    public boolean getSystemScanState() {
        return scanner.getSystemScanState();
    }

    /**
     * 获取扫码器状态
     */
    public int getScannerState() {
        return scanner.getScannerState();
    }

    /**
     * 开始扫码
     */
    public void startScan() {
        scanner.startScan();
    }

    /**
     * 停止扫码
     */
    public void stopScan() {
        scanner.stopScan();
    }

    /**
     * OTG输出接口
     */
    @Deprecated
    public void setOTGChr(boolean enable) {
        scanner.setOTGChr(enable);
    }

    /**
     * 开启otg输出功能
     */
    @Deprecated
    public void enableOTGCharger(boolean enable) {
        // Forwards to the scanner's setOTGMode, not to a method of the same name.
        scanner.setOTGMode(enable);
    }

    /**
     * 获取OTG状态
     */
    @Deprecated
    public boolean getOTGChargerState() {
        return scanner.getOTGChargerState();
    }

    /**
     * 开启OTG5V
     */
    @Deprecated
    public void enableOTG5V(boolean enable) {
        scanner.enableOTG5V(enable);
    }

    /**
     * 通知所有观察者扫码结果
     */
    private void notifyScanResultChanged(String barcode, Symbology symbology) {
        // Observers run while the list lock is held, so register and unregister calls from other
        // threads wait until notification finishes. They run over a copy of the list, so an
        // observer may register or unregister from its own callback.
        synchronized (observers) {
            for (ScanObserver observer : observers.toArray(new ScanObserver[0])) {
                observer.onScanResult(barcode, symbology);
            }
        }
    }

    /**
     * 开启下扫一直扫描直到超时
     */
    public void enableDownScanUntilTimeout(boolean enable) {
        scanner.enableDownScanUntilTimeout(enable);
    }

    /**
     * 下扫一直扫描直到超时是否开启
     */
    public boolean isDownScanUntilTimeout() {
        return scanner.isDownScanUntilTimeout();
    }

    /**
     * 注册扫描监听
     */
    public void registerScanObserver(ScanObserver observer) {
        synchronized (observers) {
            // Duplicates are skipped by equals, so an observer registered twice is still notified
            // only once per result.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * 注销扫描监听
     */
    public void unregisterScanObserver(ScanObserver observer) {
        synchronized (observers) {
            // Removing an observer that was never registered leaves the list unchanged.
            observers.remove(observer);
        }
    }

    /**
     * 设置扫码结果接收模式
     *
     * @param mode 接收模式
     */
    public void setScanReceiveMode(ScanReceiveMode mode) {
        // Sets how scan results are delivered; getReceiveMode reads the same setting back from the
        // scanner.
        scanner.setReceiveMode(mode);
    }

    /**
     * 获取扫码结果接收模式
     */
    public ScanReceiveMode getReceiveMode() {
        return scanner.getReceiveMode();
    }

    /**
     * 开启按键触发扫码
     */
    public void enableScanKeyTrigger(boolean enable) {
        scanner.enableScanKeyTrigger(enable);
    }

    /**
     * 扫码按键是否开启
     */
    public boolean isScanKeyTriggerEnabled() {
        return scanner.isScanKeyTriggerEnabled();
    }

    /**
     * 开启连扫
     */
    public void enableContinueScan(boolean enable) {
        scanner.enableContinueScan(enable);
    }

    /**
     * 是否开启连扫
     */
    public boolean isContinueScanEnabled() {
        return scanner.isContinueScanEnabled();
    }

    /**
     * 设置连扫间隔
     *
     * @param millis 间隔时间：毫秒ms
     */
    public void setContinueScanInterval(int millis) {
        // The interval is passed on in milliseconds with no range check in this class.
        scanner.setContinueScanInterval(millis);
    }

    /**
     * 获取连扫间隔
     */
    public int getContinueScanInterval() {
        return scanner.getContinueScanInterval();
    }

    /**
     * 开启关闭扫码提示声
     */
    public void enableScanSound(boolean enable) {
        scanner.enableSound(enable);
    }

    /**
     * 扫码提示声是否开启
     */
    public boolean isScanSoundEnabled() {
        return scanner.isSoundEnabled();
    }

    /**
     * 开启关闭扫码震动
     */
    public void enableScanVibrator(boolean enable) {
        scanner.enableVibrator(enable);
    }

    /**
     * 震动是否开启
     */
    public boolean isVibratorEnabled() {
        return scanner.isVibratorEnabled();
    }

    /**
     * 设置扫码器超时时间
     *
     * @param mills 时间：毫秒ms
     */
    public void setScannerTimeout(int mills) {
        // Passed to the scanner unchanged; this class does not validate the value.
        scanner.setScannerTimeout(mills);
    }

    /**
     * 获取扫码器超时时间
     */
    public int getScannerTimeout() {
        return scanner.getScannerTimeout();
    }

    /**
     * 开启连扫忽略超时
     */
    public void enableContinueScanNoTimeout(boolean enable) {
        scanner.enableContinueScanNoTimeout(enable);
    }

    /**
     * 连扫忽略超时是否开启
     */
    public boolean isContinueScanNoTimeoutEnabled() {
        return scanner.isContinueScanNoTimeoutEnabled();
    }

    /**
     * 开启关闭广播覆盖扫码输出
     */
    public void enableOverWriteOutput(boolean enable) {
        scanner.enableOverWriteOutput(enable);
    }

    /**
     * 是否开启广播覆盖扫码输出
     */
    public boolean isOverWriteOutputEnabled() {
        return scanner.isOverWriteOutputEnabled();
    }

    /**
     * 设置扫码后结果前缀
     */
    public void setScanResultPrefix(String prefix) {
        // The prefix string, including null, is forwarded as given.
        scanner.setScanResultPrefix(prefix);
    }

    /**
     * 获取扫码结果前缀
     */
    public String getScanResultPrefix() {
        return scanner.getScanResultPrefix();
    }

    /**
     * 设置扫码后结果后缀
     */
    public void setScanResultSuffix(String suffix) {
        scanner.setScanResultSuffix(suffix);
    }

    /**
     * 获取扫码结果后缀
     */
    public String getScanResultSuffix() {
        return scanner.getScanResultSuffix();
    }

    /**
     * 设置指定按键为扫码键
     */
    public void setAdditionalKeyCode(int keyCode) {
        scanner.setAdditionalKeyCode(keyCode);
    }

    /**
     * 获取指定扫码键
     */
    public int getAdditionalKeyCode() {
        return scanner.getAdditionalKeyCode();
    }

    /**
     * 设置码制开启状态
     *
     * @param enable 是否开启
     */
    public void enableSymbology(Symbology symbology, boolean enable) {
        // true becomes "1" and false becomes "0", stored under the symbology's enable command.
        setScannerParameter(symbology.getEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取码制开启状态
     */
    public boolean isSymbologyEnabled(Symbology symbology) {
        // Only an exact "1" counts as enabled; null, "0" or any other text gives false.
        return "1".equals(getScannerParameter(symbology.getEnableCommand()));
    }

    /**
     * 设置码制校验开启状态
     *
     * @param enable 是否开启
     */
    public void enableSymbologyCheck(Symbology symbology, boolean enable) {
        // Same "1"/"0" encoding as enableSymbology, under the check command key.
        setScannerParameter(symbology.getCheckEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取码制校验状态
     */
    public boolean isSymbologyCheckEnabled(Symbology symbology) {
        return "1".equals(getScannerParameter(symbology.getCheckEnableCommand()));
    }

    /**
     * 设置码制传输校验开启状态
     *
     * @param enable 是否开启
     */
    public void enableSymbologyCheckTransmit(Symbology symbology, boolean enable) {
        // Uses the check-transmit command key with the "1"/"0" encoding.
        setScannerParameter(symbology.getCheckTransmitEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取码制传输校验状态
     */
    public boolean isSymbologyCheckTransmitEnabled(Symbology symbology) {
        return "1".equals(getScannerParameter(symbology.getCheckTransmitEnableCommand()));
    }

    /**
     * 设置码制最大有效长度
     *
     * @param maxLength 长度
     */
    public void setSymbologyMaxLength(Symbology symbology, int maxLength) {
        // The length is sent as decimal text, so 20 becomes "20" and a negative value such as -5
        // becomes "-5" unchecked.
        setScannerParameter(symbology.getMaxLengthCommand(), String.valueOf(maxLength));
    }

    /**
     * 获取支持的最大长度
     *
     * @return 最大长度，获取失败返回-1
     */
    public int getSymbologyMaxLength(Symbology symbology) {
        // A missing value or non-numeric text such as "abc" yields -1, and "12" yields 12. A
        // stored "-1" also yields -1, so the two cases look the same to the caller.
        String sLen = getScannerParameter(symbology.getMaxLengthCommand());
        try {
            if (sLen == null) return -1;
            return Integer.parseInt(sLen);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置码制最小有效长度
     *
     * @param minLength 长度
     */
    public void setSymbologyMinLength(Symbology symbology, int minLength) {
        setScannerParameter(symbology.getMinLengthCommand(), String.valueOf(minLength));
    }

    /**
     * 获取支持的最小长度
     *
     * @return 最小长度，获取失败返回-1
     */
    public int getSymbologyMinLength(Symbology symbology) {
        // Parsed the same way as the maximum length, with -1 for a missing or unparsable value.
        String sLen = getScannerParameter(symbology.getMinLengthCommand());
        try {
            if (sLen == null) return -1;
            return Integer.parseInt(sLen);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置码制开始/停止位传输开启状态
     *
     * @param enable 是否开启
     */
    public void enableSymbologyStartStopTransmit(Symbology symbology, boolean enable) {
        // Start/stop transmission uses the same "1"/"0" encoding as the other symbology switches.
        setScannerParameter(symbology.getStartStopTransmitEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取开始/停止位传输开启状态
     *
     * @return 是否开启
     */
    public boolean isSymbologyStartStopTransmitEnabled(Symbology symbology) {
        return "1".equals(getScannerParameter(symbology.getStartStopTransmitEnableCommand()));
    }

    /**
     * 设置扫描参数，以命令的形式设置
     *
     * @param key   设置的命令
     * @param value 设置的值
     */
    public void setScannerParameter(String key, String value) {
        // Every symbology setter in this class goes through this single key/value path.
        scanner.setParameter(key, value);
    }

    /**
     * 获取扫描参数，命令的形式获取
     *
     * @param key 获取参数命令
     * @return 获取设置值
     */
    public String getScannerParameter(String key) {
        return scanner.getParameter(key);
    }

    /**
     * 设置参数
     *
     * @param parameters 参数
     */
    public void setParameter(Map<String, String> parameters) {
        // Sends several key/value pairs in one request instead of one call per key.
        scanner.setParameter(parameters);
    }

    /**
     * 获取参数
     */
    public Map<String, String> getParameter(Set<String> keys) {
        // Reads the values for the given set of keys in one request.
        return scanner.getParameter(keys);
    }

    private static boolean isRunOnMainThread() {
        // A thread without a looper gets null from myLooper, so this returns false and results are
        // posted to the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 图片保存功能设备是否支持
     */
    public boolean isScanImgSaveSupported() {
        // Callers can check this before enabling image saving, since the device may not support
        // it.
        return scanner.isScanImgSaveSupported();
    }

    /**
     * 开启扫描结果到图片保存功能
     */
    public void enableScanImgSave(boolean enable) {
        scanner.enableScanImgSave(enable);
    }

    /**
     * 扫描结果图片保存功能是否开启
     */
    public boolean isScanImgSaveEnabled() {
        return scanner.isScanImgSaveEnabled();
    }

    /**
     * 设置扫描结果图片保存模式
     *
     * @param mode 保存模式
     */
    public void setScanImgMode(String mode) {
        // The mode is a free-form string passed straight through.
        scanner.setScanImgMode(mode);
    }

    /**
     * 获取扫描结果图片保存模式
     */
    public String getScanImgMode() {
        return scanner.getScanImgMode();
    }

    /**
     * 在保存的时候发送广播
     *
     * @param action 文件保存广播action
     */
    public void setScanImgBroadcastAction(String action) {
        // The action string is forwarded as given.
        scanner.setScanImgBroadcastAction(action);
    }

    /**
     * 设置保存图片路径
     *
     * @param path 保存路径
     */
    public void setScanImgPath(String path) {
        scanner.setScanImgPath(path);
    }

    /**
     * 获取保存图片路径
     *
     * @return 保存路径
     */
    public String getScanImgPath() {
        return scanner.getScanImgPath();
    }

    /**
     * 设置图片尺寸
     *
     * @param level 压缩级别
     */
    public void setScanImgCompressLevel(int level) {
        // The compression level is not range-checked here.
        scanner.setScanImgCompressLevel(level);
    }

    /**
     * 获取图片尺寸
     *
     * @return 压缩级别
     */
    public int getScanImgCompressLevel() {
        return scanner.getScanImgCompressLevel();
    }

    /**
     * 设置文件保留天数
     */
    public void setScanImgDays(int days) {
        // The day count is forwarded unchanged; this class does not validate it.
        scanner.setScanImgDays(days);
    }

    /**
     * 获取文件保留天数
     */
    public int getScanImgDays() {
        return scanner.getScanImgDays();
    }

    /**
     * 扫描结果图片删除标记
     *
     * @param enable 是否删除保存的图片
     */
    public void setScanImgRemove(boolean enable) {
        // Forwards the flag to the scanner; this class offers no getter for it.
        scanner.setScanImgRemove(enable);
    }

    /**
     * 扫码中心点读码
     * @param enable 是否开启中心点读码
     */
    public void setScanCenterEnable(boolean enable){
        // Forwards the flag; this class has no matching query method.
        scanner.setScanCenterEnable(enable);
    }

    /**
     * 扫码结果观察
     */
    public interface ScanObserver {

        /**
         * 扫码结果返回
         *
         * @param barcode   扫码结果
         * @param symbology 条码类型
         */
        void onScanResult(String barcode, Symbology symbology);
    }
}
