/*
 * Maps a scan-result delivery mode to and from the device's integer code, and falls back to
 * broadcast for codes it does not know.
 */
package cn.cymevo.pda.sdk;

/**
 * 扫码结果接收方式
 * <p>
 * The device sends a mode as its ordinal; {@link #ofType(int)} reads it back.
 */
public enum ScanReceiveMode {

    /**
     * 广播：the result comes as the scan broadcast
     */
    BROADCAST,
    /**
     * 键盘：the result is typed into the focused field
     */
    KEYBOARD;

    /**
     * @return the mode with that ordinal, {@link #BROADCAST} for a type that none has
     */
    public static ScanReceiveMode ofType(int type) {
        for (ScanReceiveMode mode : values()) {
            // Matching is by ordinal, so reordering the constants changes which number stands for
            // which mode.
            if (mode.ordinal() == type) {
                return mode;
            }
        }
        return BROADCAST;
    }
}
