/*
 * Defines the scanner contract the SDK exposes. It covers the lifecycle (init before use, release
 * at the end), scan control and state, and many paired setters and getters. Those settings cover
 * key triggering, continuous scanning, sound and vibration, result prefix and suffix, OTG power,
 * free-form parameters and saving scan images. Scan results are never returned by a method: they
 * are pushed through the nested Callback. The int constants run from 0 to 3 and give the values
 * getScannerState reports.
 */
package cn.cymevo.pda.sdk;

import java.util.Map;
import java.util.Set;

/**
 * RqRemoteScanner implements this interface by forwarding each call as a remote method of the same
 * or a similar name, and by feeding Callback from broadcasts.
 */
public interface RqScanner {
    /**
     * Scanner power off.
     */
    int STATE_OFF = 0;
    /**
     * Scanner power on, so you can use it to scan.
     */
    int STATE_ON = 1;
    /**
     * Scanner is idle.
     */
    int STATE_IDLE = 2;
    /**
     * Scanner is scanning.
     */
    int STATE_BUSY = 3;

    /**
     * Init scanner
     */
    void init();

    /**
     * Release scanner
     */
    void release();

    /**
     * Enable or disable interception of the scanning key by the system
     *
     * @param enable true : Enable interception
     */
    void enableSystemScan(boolean enable);

    /**
     * 系统是否拦截 Scan Key 事件
     *
     * @return true : the system intercepts the scan key
     */
    boolean getSystemScanState();

    /**
     * Start scanning
     */
    void startScan();

    /**
     * Stop scanning
     */
    void stopScan();

    /**
     * Get scanner state
     *
     * @return one of {@link #STATE_OFF}, {@link #STATE_ON}, {@link #STATE_IDLE}, {@link #STATE_BUSY}
     */
    int getScannerState();

    /**
     * 设置扫描回调
     *
     * @param callback {@link Callback}
     */
    void setScanCallback(Callback callback);

    /**
     * 接收方式设置
     *
     * @param mode {@link ScanReceiveMode}
     */
    void setReceiveMode(ScanReceiveMode mode);

    /**
     * 接收方式获取
     *
     * @return one of {@link ScanReceiveMode}
     */
    ScanReceiveMode getReceiveMode();

    /**
     * 扫描键触发设置
     *
     * @param isOpen true : 启用
     */
    void enableScanKeyTrigger(boolean isOpen);

    /**
     * 扫描键触发是否启用
     *
     * @return true : 启用
     */
    boolean isScanKeyTriggerEnabled();

    /**
     * 连续扫描设置
     *
     * @param isOpen true ：启用
     */
    void enableContinueScan(boolean isOpen);

    /**
     * 连续扫描是否启用
     *
     * @return true ：启用
     */
    boolean isContinueScanEnabled();

    /**
     * 设置连续扫描间隔时间, 单位毫秒, 小于 60000 (1分钟)
     *
     * @param intervalTime 扫描间隔时间
     */
    void setContinueScanInterval(int intervalTime);

    /**
     * 获取连续扫描间隔时间,默认200毫秒(0.2秒)
     *
     * @return 连续扫描间隔时间
     */
    int getContinueScanInterval();

    /**
     * 扫码声音设置
     *
     * @param onOff true ：启用
     */
    void enableSound(boolean onOff);

    /**
     * 扫码声音是否启用
     *
     * @return true ：启用
     */
    boolean isSoundEnabled();

    /**
     * 振动设置
     *
     * @param onOff true ：启用
     */
    void enableVibrator(boolean onOff);

    /**
     * 扫码震动是否启用
     *
     * @return true ：启用
     */
    boolean isVibratorEnabled();

    /**
     * 设置扫描超时时间
     *
     * @param timeout 扫描超时时间, 单位毫秒
     */
    void setScannerTimeout(int timeout);

    /**
     * RqRemoteScanner sends this flag under the generic enable key to the remote
     * enableDownScanUntilTimeout method.
     */
    void enableDownScanUntilTimeout(boolean enable);

    /**
     * Reports the flag set above; the remote implementation returns false when the reply omits it.
     */
    boolean isDownScanUntilTimeout();

    /**
     * 获取扫描超时时间
     *
     * @return 扫描超时时间, 单位毫秒, 默认10000毫秒(10秒)
     */
    int getScannerTimeout();

    /**
     * 连续扫码不断
     *
     * @param isOpen true :开启
     */
    void enableContinueScanNoTimeout(boolean isOpen);

    /**
     * 连续扫码不断是否启用
     *
     * @return true : 启用
     */
    boolean isContinueScanNoTimeoutEnabled();

    /**
     * 覆写配置设置
     *
     * @param isOpen true : 开启
     */
    void enableOverWriteOutput(boolean isOpen);

    /**
     * 覆写配置是否启用
     *
     * @return true : 启用
     */
    boolean isOverWriteOutputEnabled();

    /**
     * 设置扫描结果前缀
     *
     * @param prefix 前缀内容
     */
    void setScanResultPrefix(String prefix);

    /**
     * 获取扫描结果前缀
     *
     * @return 前缀内容
     */
    String getScanResultPrefix();

    /**
     * 设置扫描结果后缀
     *
     * @param suffix 后缀内容
     */
    void setScanResultSuffix(String suffix);

    /**
     * 获取扫描结果后缀
     *
     * @return 后缀内容
     */
    String getScanResultSuffix();

    /**
     * 设置额外扫描keycode,用于第三方触发扫码键配置
     *
     * @param keyCode 额外扫描keycode
     */
    void setAdditionalKeyCode(int keyCode);

    /**
     * 获取额外扫描keycode
     *
     * @return 额外扫描keycode
     */
    int getAdditionalKeyCode();

    /**
     * 启用/关闭 OTG 充电（旧）
     *
     * @param enable 是否充电 true：充电
     */
    @Deprecated
    void setOTGChr(boolean enable);

    /**
     * 启用/关闭 OTG
     *
     * @param enable true : OTG
     */
    void setOTGMode(boolean enable);

    /**
     * 是否正在通过 OTG 充电
     *
     * @return true ：正在充电
     */
    boolean getOTGChargerState();

    /**
     * 启用/关闭 OTG 5V
     */
    void enableOTG5V(boolean enable);

    /**
     * 设置自定义配置
     *
     * @param key   配置的key
     * @param value 配置的值
     */
    void setParameter(String key, String value);

    /**
     * 获取自定义配置
     *
     * @param key 对应的key
     * @return 对应的值
     */
    String getParameter(String key);

    /**
     * 设置自定义配置值
     *
     * @param values 要设置的多个配置对
     */
    void setParameter(Map<String, String> values);

    /**
     * 获取自定义配置值
     *
     * @param keys 所需获取的key
     * @return 对应的key 的值
     */
    Map<String, String> getParameter(Set<String> keys);

    /**
     * 获取扫描设备型号
     * @return 扫描设备型号
     */
    String getScannerModel();

    /**
     * 扫码头是否支持保存扫码时使用时的图片
     *
     * @return 扫码头是否支持保存扫码时使用时的图片
     */
    boolean isScanImgSaveSupported();

    /**
     * 开启或关闭保存扫码时使用的图片
     *
     * @param enable true：开启保存图片功能
     */
    void enableScanImgSave(boolean enable);

    /**
     * 获取扫码时使用的图片保存设置
     *
     * @return true：开启保存图片功能
     */
    boolean isScanImgSaveEnabled();

    /**
     * 设置扫码图片获取方式
     *
     * @param mode 扫码图片获取方式
     */
    void setScanImgMode(String mode);

    /**
     * 获取扫码图片获取方式
     *
     * @return 扫码图片获取方式, 默认 "saveImg"
     */
    String getScanImgMode();

    /**
     * 设置扫码图片广播接收者Action
     * @param qxjIntentAction 接收图片的Action
     */
    void setScanImgBroadcastAction(String qxjIntentAction);

    /**
     * 设置扫码图片保存的父目录路径
     *
     * @param path 扫码图片保存的父目录路径
     */
    void setScanImgPath(String path);

    /**
     * 获取设置扫码图片保存的父目录路径
     *
     * @return 设置扫码图片保存的父目录路径
     */
    String getScanImgPath();

    /**
     * 设置扫码图片保存到SD卡的压缩比例
     *
     * @param level 压缩比例
     */
    void setScanImgCompressLevel(int level);

    /**
     * 获取扫码图片保存到SD卡的压缩比例
     *
     * @return 扫码图片保存到SD卡的压缩比例, 默认 2
     */
    int getScanImgCompressLevel();

    /**
     * 设置扫码图片保存到SD卡的天数，超过指定天数之前的图片 将被删除
     *
     * @param days 图片保存到SD卡的天数
     */
    void setScanImgDays(int days);

    /**
     * 获取扫码图片保存到SD卡的天数，超过指定天数之前的图片 将被删除
     *
     * @return 扫码图片保存到SD卡的天数
     */
    int getScanImgDays();

    /**
     * 设置扫码图片超过指定天数之前的图片 将被删除
     *
     * @param enabled true：开启后删除无效图片功能
     */
    void setScanImgRemove(boolean enabled);

    /**
     * The remote implementation sends the flag under center_enabled; this interface has no
     * matching getter.
     */
    void setScanCenterEnable(boolean enable);

    /**
     * The only route by which scan results reach the app; register it with setScanCallback.
     */
    interface Callback {

        /**
         * Receives the decoded text and its symbology. In RqRemoteScanner this runs while the
         * implementation's lock is held, so a slow handler holds up later results and callback
         * changes. The symbology is UNKNOWN rather than null when the type is not recognized.
         */
        void onScanResult(String barcode, Symbology symbology);
    }
}
