/*
 * An unchecked exception the SDK throws when a remote scan call fails.
 */
package cn.cymevo.pda.sdk;

/**
 * 远程扫码接口调用失败
 */
public class PDAException extends RuntimeException {

    public PDAException(String message) {
        super(message);
    }

    public PDAException(Throwable cause) {
        super(cause);
    }

}
