/*
 * Drives RqPDAClient against the in-memory scan provider. Each test gets a fresh provider and a
 * created client with one recording observer, and tearDown destroys the client. Most settings are
 * checked as round trips, a setter followed by its getter; settings with no getter are read
 * straight from the provider's store. Scans go through scan(), which queues a label, makes the
 * provider broadcast it, and idles the main looper so results are recorded before the asserts run.
 */
package cn.cymevo.pda.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.rq.pda.sdk.provider.ScanApiProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of RqPDAClient's public API, with the stand-in of stubs/ as the device's scan service.
 */
@RunWith(RobolectricTestRunner.class)
public class RqPDAClientTest {

    /**
     * Authority the provider is registered under; callWithoutScanServiceThrows maps it to null to
     * take the service away.
     */
    private static final String AUTHORITY = "cn.rq.pda.sdk.provider.ScanApiProvider";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Records barcode, a space and symbology, and adds " off main" when delivery was not on the
     * main looper, so a wrong thread shows up in the expected lists.
     */
    private final RqPDAClient.ScanObserver observer = (barcode, symbology) ->
            results.add(barcode + " " + symbology + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
    /**
     * Kept so tests can read settings that have no client getter, through the provider's
     * setting().
     */
    private ScanApiProvider service;
    private RqPDAClient client;

    @Before
    public void setUp() {
        // A new provider per test means settings start unset. The defaults the tests see therefore
        // come from how the client reads an empty answer.
        service = Robolectric.setupContentProvider(ScanApiProvider.class, AUTHORITY);
        client = RqPDAClient.newClient(application);
        client.create();
        client.registerScanObserver(observer);
    }

    @After
    public void tearDown() {
        // lifecycle has already destroyed its client, so destroy() must also cope with a second
        // call.
        client.destroy();
    }

    /**
     * The provider's label queue is static and outlives each provider. Idling afterwards runs the
     * broadcast and the client's delivery before the caller asserts.
     */
    private void scan(String barcode, String symbology) {
        ScanApiProvider.present(barcode, symbology);
        client.startScan();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lifecycle() {
        assertEquals("1", RqPDAClient.getSDKVersion());
        scan("before", "QR");
        // After destroy() the client passes on no results, so "after" never reaches the observer.
        client.destroy();
        scan("after", "QR");
        assertEquals(Arrays.asList("before QR"), results);
    }

    @Test
    public void scanResultsReachEachObserverOnceWithTheirSymbology() {
        List<String> others = new ArrayList<>();
        RqPDAClient.ScanObserver unregistered = (barcode, symbology) -> others.add(barcode);
        // The observer is already registered in setUp; registering it again still yields one entry
        // per scan.
        client.registerScanObserver(observer);
        client.registerScanObserver(unregistered);
        client.unregisterScanObserver(unregistered);
        // Symbology strings map as follows: "QR" and "QRCODE" both give QR, and an unknown string
        // or null give UNKNOWN.
        scan("1", "QR");
        scan("2", "QRCODE");
        scan("3", "no such type");
        scan("4", null);
        assertEquals(Arrays.asList("1 QR", "2 QR", "3 UNKNOWN", "4 UNKNOWN"), results);
        assertTrue(others.isEmpty());
    }

    @Test
    public void observerMayUnregisterItselfWhenNotified() {
        // Registered after setUp's observer and before the "later" one, it removes itself during
        // its first notification.
        client.registerScanObserver(new RqPDAClient.ScanObserver() {
            @Override
            public void onScanResult(String barcode, Symbology symbology) {
                client.unregisterScanObserver(this);
            }
        });
        client.registerScanObserver((barcode, symbology) -> results.add("later " + barcode));
        scan("1", "QR");
        scan("2", "QR");
        // Observers are called in registration order. Removing one mid-notification neither throws
        // nor skips the next observer.
        assertEquals(Arrays.asList("1 QR", "later 1", "2 QR", "later 2"), results);
    }

    @Test
    public void scanResultOffTheMainThreadIsDeliveredOnIt() throws InterruptedException {
        // Calling the client's receiver from a background thread imitates a scan broadcast
        // delivered off the main thread.
        BroadcastReceiver receiver = shadowOf(application).getRegisteredReceivers().get(0).broadcastReceiver;
        Intent intent = new Intent("cn.rq.pda.action.receivescan").putExtra("barcode", "5").putExtra("symbology", "EAN13");
        Thread thread = new Thread(() -> receiver.onReceive(application, intent));
        thread.start();
        thread.join();
        // Nothing is recorded until the main looper runs, so the client hands the result to the
        // main thread; that is why the entry lacks " off main".
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("5 EAN13"), results);
    }

    @Test
    public void scanning() {
        // With no label queued, the provider's startScan marks the scanner busy until stopScan.
        // With a label it broadcasts and stays idle.
        assertEquals(RqScanner.STATE_IDLE, client.getScannerState());
        client.startScan();
        assertEquals(RqScanner.STATE_BUSY, client.getScannerState());
        client.stopScan();
        assertEquals(RqScanner.STATE_IDLE, client.getScannerState());
    }

    @Test
    public void systemScan() {
        // The provider stores the setter's system_scan flag as system_scan_state for the getter,
        // so this round trip checks both key names.
        client.enableSystemScan(true);
        assertTrue(client.getSystemScanState());
        client.enableSystemScan(false);
        assertFalse(client.getSystemScanState());
    }

    @Test
    public void receiveMode() {
        client.setScanReceiveMode(ScanReceiveMode.KEYBOARD);
        assertEquals(ScanReceiveMode.KEYBOARD, client.getReceiveMode());
        client.setScanReceiveMode(ScanReceiveMode.BROADCAST);
        assertEquals(ScanReceiveMode.BROADCAST, client.getReceiveMode());
        // 7 is no mode's ordinal, so ofType falls back to BROADCAST.
        assertEquals(ScanReceiveMode.BROADCAST, ScanReceiveMode.ofType(7));
    }

    @Test
    public void scanBehaviour() {
        // The provider answers unset getters with an empty Bundle, so these are the client's own
        // defaults.
        assertTrue(client.isScanKeyTriggerEnabled());
        assertTrue(client.isContinueScanEnabled());
        assertEquals(200, client.getContinueScanInterval());
        assertFalse(client.isContinueScanNoTimeoutEnabled());
        assertFalse(client.isDownScanUntilTimeout());
        assertEquals(10000, client.getScannerTimeout());
        assertEquals(-1, client.getAdditionalKeyCode());

        client.enableScanKeyTrigger(false);
        client.enableContinueScan(false);
        client.setContinueScanInterval(500);
        // The asserts below still expect 500 after this call, so the client must keep 60000 from
        // taking effect.
        client.setContinueScanInterval(60000);
        client.enableContinueScanNoTimeout(true);
        client.enableDownScanUntilTimeout(true);
        client.setScannerTimeout(3000);
        client.setAdditionalKeyCode(139);
        assertFalse(client.isScanKeyTriggerEnabled());
        assertFalse(client.isContinueScanEnabled());
        assertEquals(500, client.getContinueScanInterval());
        assertTrue(client.isContinueScanNoTimeoutEnabled());
        assertTrue(client.isDownScanUntilTimeout());
        assertEquals(3000, client.getScannerTimeout());
        assertEquals(139, client.getAdditionalKeyCode());
    }

    @Test
    public void soundAndVibrator() {
        // enableScanSound reaches the provider as enableSound and is read back through
        // isSoundEnabled; when unset, both flags read true.
        assertTrue(client.isScanSoundEnabled());
        assertTrue(client.isVibratorEnabled());
        client.enableScanSound(false);
        client.enableScanVibrator(false);
        assertFalse(client.isScanSoundEnabled());
        assertFalse(client.isVibratorEnabled());
    }

    @Test
    public void output() {
        assertFalse(client.isOverWriteOutputEnabled());
        client.enableOverWriteOutput(true);
        // The provider wraps each broadcast barcode in the stored prefix and suffix, so "6" is
        // delivered as "<6>".
        client.setScanResultPrefix("<");
        client.setScanResultSuffix(">");
        assertTrue(client.isOverWriteOutputEnabled());
        assertEquals("<", client.getScanResultPrefix());
        assertEquals(">", client.getScanResultSuffix());
        scan("6", "CODE128");
        assertEquals(Arrays.asList("<6> CODE128"), results);
    }

    @Test
    public void otg() {
        // Both OTG charger setters land in the one state that getOTGChargerState reads, so the
        // later call wins.
        client.setOTGChr(true);
        assertTrue(client.getOTGChargerState());
        client.enableOTGCharger(false);
        assertFalse(client.getOTGChargerState());
        client.enableOTG5V(true);
        // enableOTG5V has no getter, so its flag is read from the provider under the setter's
        // name.
        assertTrue(service.setting("enableOTG5V").getBoolean("enable"));
    }

    @Test
    public void symbologySettings() {
        assertFalse(client.isSymbologyEnabled(Symbology.QR));
        assertEquals(-1, client.getSymbologyMaxLength(Symbology.QR));
        // A minimum length that is not a number reads back as -1, the same as an unset one.
        client.setScannerParameter(Symbology.QR.getMinLengthCommand(), "abc");
        assertEquals(-1, client.getSymbologyMinLength(Symbology.QR));

        client.enableSymbology(Symbology.QR, true);
        client.enableSymbologyCheck(Symbology.QR, true);
        client.enableSymbologyCheckTransmit(Symbology.QR, true);
        client.enableSymbologyStartStopTransmit(Symbology.QR, true);
        client.setSymbologyMaxLength(Symbology.QR, 20);
        client.setSymbologyMinLength(Symbology.QR, 4);
        assertTrue(client.isSymbologyEnabled(Symbology.QR));
        assertTrue(client.isSymbologyCheckEnabled(Symbology.QR));
        assertTrue(client.isSymbologyCheckTransmitEnabled(Symbology.QR));
        assertTrue(client.isSymbologyStartStopTransmitEnabled(Symbology.QR));
        assertEquals(20, client.getSymbologyMaxLength(Symbology.QR));
        assertEquals(4, client.getSymbologyMinLength(Symbology.QR));
        // Symbology settings are stored as scanner parameters, with an enabled flag kept as "1".
        assertEquals("1", client.getScannerParameter("sym_qr_enable"));

        client.enableSymbologyStartStopTransmit(Symbology.QR, false);
        assertFalse(client.isSymbologyStartStopTransmitEnabled(Symbology.QR));
        // Only "1" reads as enabled; the text "true" under the same key reads as disabled.
        client.setScannerParameter("sym_qr_enable", "true");
        assertFalse(client.isSymbologyEnabled(Symbology.QR));
    }

    @Test
    public void scannerParameters() {
        assertNull(client.getScannerParameter("illumination"));
        client.setScannerParameter("illumination", "2");
        assertEquals("2", client.getScannerParameter("illumination"));

        Map<String, String> parameters = new HashMap<>();
        parameters.put("aim", "1");
        parameters.put("gain", "8");
        // A map sent with setParameter comes back equal from getParameter for the same key set.
        client.setParameter(parameters);
        assertEquals(parameters, client.getParameter(new HashSet<>(Arrays.asList("aim", "gain"))));
    }

    @Test
    public void scanImageSaving() {
        // The provider always reports saving as supported. The other values are the client's
        // defaults for unset settings: off, "saveImg", an empty path, level 2 and 10 days.
        assertTrue(client.isScanImgSaveSupported());
        assertFalse(client.isScanImgSaveEnabled());
        assertEquals("saveImg", client.getScanImgMode());
        assertEquals("", client.getScanImgPath());
        assertEquals(2, client.getScanImgCompressLevel());
        assertEquals(10, client.getScanImgDays());

        client.enableScanImgSave(true);
        client.setScanImgMode("broadcast");
        client.setScanImgBroadcastAction("app.scan.image");
        client.setScanImgPath("/sdcard/scan");
        client.setScanImgCompressLevel(4);
        client.setScanImgDays(3);
        client.setScanImgRemove(true);
        assertTrue(client.isScanImgSaveEnabled());
        assertEquals("broadcast", client.getScanImgMode());
        // The broadcast action and the remove flag have no getters, so they are read from the
        // provider under their setters' names.
        assertEquals("app.scan.image", service.setting("setScanImgBroadcastAction").getString("action"));
        assertEquals("/sdcard/scan", client.getScanImgPath());
        assertEquals(4, client.getScanImgCompressLevel());
        assertEquals(3, client.getScanImgDays());
        assertTrue(service.setting("setScanImgRemove").getBoolean("remove_enabled"));
    }

    @Test
    public void scanCentre() {
        client.setScanCenterEnable(true);
        assertTrue(service.setting("setScanCenterEnable").getBoolean("center_enabled"));
    }

    @Test
    public void callWithoutScanServiceThrows() {
        // Registering null for the authority removes the provider, so the new client finds no
        // service.
        ShadowContentResolver.registerProviderInternal(AUTHORITY, null);
        RqPDAClient withoutService = RqPDAClient.newClient(application);
        // The missing service surfaces as PDAException on the first query; here create() is never
        // called.
        assertThrows(PDAException.class, withoutService::getScannerState);
    }

    @Test
    public void debugLogOnlyWhenEnabled() {
        PDALog.enableDebug(true);
        // While debugging is on, one d() call writes two debug lines under the tag: the message,
        // then a line that starts with a line break and "at Class: ".
        PDALog.d("shown");
        PDALog.enableDebug(false);
        // With debugging off, "hidden" adds no lines, which is why the expected total is 2.
        PDALog.d("hidden");
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("--QXJSDKLog")) {
            if (item.type == Log.DEBUG) {
                messages.add(item.msg);
            }
        }
        assertEquals(2, messages.size());
        assertEquals("shown", messages.get(0));
        assertTrue(messages.get(1).startsWith("\r\nat Class: "));
    }
}
