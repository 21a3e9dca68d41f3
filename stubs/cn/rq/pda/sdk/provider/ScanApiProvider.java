package cn.rq.pda.sdk.provider;

/*
 * Stand-in for the PDA's scan service, for the tests and the example only (no part of the
 * library's jar). On a PDA this provider is a system app; here it keeps in memory what each
 * setter of RqRemoteScanner sends, answers the getters from it, keeps scanner parameters by key,
 * and plays the scan engine: a label presented with present() is read by startScan and sent as
 * the scan broadcast.
 */

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import cn.cymevo.pda.sdk.RqScanner;

public class ScanApiProvider extends ContentProvider {

    /**
     * Each setter and the getter that reads its setting back (a setter with none keeps it under its
     * own name), then, where the two differ, the key the setter sends and the one the getter answers.
     */
    private static final String[][] SETTINGS = {
            {"enableSystemScan", "getSystemScanState", "system_scan", "system_scan_state"},
            {"setReceiveMode", "getReceiveMode"},
            {"enableScanKeyTrigger", "isScanKeyTriggerEnabled"},
            {"enableContinueScan", "isContinueScanEnabled"},
            {"setContinueScanInterval", "getContinueScanInterval"},
            {"enableSound", "isSoundEnabled"},
            {"enableVibrator", "isVibratorEnabled"},
            {"setScannerTimeout", "getScannerTimeout"},
            {"continueScanningNoTimeout", "getContinueScanningNoTimeout", "open_continue_scan_notimeout", "enable"},
            {"turnOnOffOverWriteOutPut", "getOverWriteOutPut", "open", "enable"},
            {"setScanResultPrefix", "getScanResultPrefix"},
            {"setScanResultSuffix", "getScanResultSuffix"},
            {"setAdditionalKeyCode", "getAdditionalKeyCode"},
            {"setOTGChr", "getOTGChargerState", "enable", "otg_charger_state"},
            {"setOTGMode", "getOTGChargerState", "enable", "otg_charger_state"},
            {"enableOTG5V", "enableOTG5V"},
            {"enableDownScanUntilTimeout", "isDownScanUntilTimeout"},
            {"enableScanImgSave", "isScanImgSaveEnabled"},
            {"setScanImgMode", "getScanImgMode"},
            {"setScanImgBroadcastAction", "setScanImgBroadcastAction"},
            {"setScanImgPath", "getScanImgPath"},
            {"setScanImgCompressLevel", "getScanImgCompressLevel"},
            {"setScanImgDays", "getScanImgDays"},
            {"setScanImgRemove", "setScanImgRemove"},
            {"setScanCenterEnable", "setScanCenterEnable"},
    };

    /**
     * Labels in front of the scanner, oldest first.
     */
    private static final Queue<String[]> LABELS = new ConcurrentLinkedQueue<>();

    private final Map<String, Bundle> settings = new HashMap<>();
    private final Bundle parameters = new Bundle();
    private boolean scanning;

    /**
     * Puts a label in front of the scanner, in place of a printed one.
     */
    public static void present(String barcode, String symbology) {
        LABELS.add(new String[]{barcode, symbology});
    }

    /**
     * What was last sent for a setting, under the name of its getter, or of its setter where it
     * has none; null when never set.
     */
    public synchronized Bundle setting(String name) {
        return settings.get(name);
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        for (String[] setting : SETTINGS) {
            if (setting[0].equals(method)) {
                Bundle kept = new Bundle(extras);
                if (setting.length > 2) {
                    kept.remove(setting[2]);
                    kept.putBoolean(setting[3], extras.getBoolean(setting[2]));
                }
                settings.put(setting[1], kept);
                return new Bundle();
            }
            if (setting[1].equals(method)) {
                Bundle kept = settings.get(method);
                return kept == null ? new Bundle() : new Bundle(kept);
            }
        }
        Bundle result = new Bundle();
        switch (method) {
            case "setParameter":
                parameters.putString(extras.getString("scanner_parameter_key"), extras.getString("scanner_parameter_value"));
                return result;
            case "getParameter":
                result.putString("scanner_parameter_value", parameters.getString(extras.getString("scanner_parameter_key")));
                return result;
            case "setParameters":
                parameters.putAll(extras.getBundle("scanner_parameter"));
                return result;
            case "getParameters":
                Bundle values = new Bundle();
                for (String key : extras.getStringArrayList("scanner_parameter_keys")) {
                    values.putString(key, parameters.getString(key));
                }
                result.putBundle("scanner_parameter", values);
                return result;
            case "isScanImgSaveSupported":
                result.putBoolean("supported", true);
                return result;
            case "startScan":
                String[] label = LABELS.poll();
                scanning = label == null;
                if (label != null) {
                    getContext().sendBroadcast(new Intent("cn.rq.pda.action.receivescan")
                            .putExtra("barcode", kept("getScanResultPrefix", "scan_prefix") + label[0]
                                    + kept("getScanResultSuffix", "scan_suffix"))
                            .putExtra("symbology", label[1]));
                }
                return result;
            case "stopScan":
                scanning = false;
                return result;
            case "getScannerState":
                result.putInt("scanner_state", scanning ? RqScanner.STATE_BUSY : RqScanner.STATE_IDLE);
                return result;
            default:
                return null;
        }
    }

    private String kept(String getter, String key) {
        Bundle kept = settings.get(getter);
        return kept == null ? "" : kept.getString(key, "");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
