package cn.cymevo.pda.example;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.cymevo.pda.sdk.RqPDAClient;
import cn.cymevo.pda.sdk.Symbology;
import cn.rq.pda.sdk.provider.ScanApiProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: what an app does with RqPDAClient, run under Robolectric with the
 * stand-in of stubs/ as the device's scan service.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    @Test
    public void run() {
        // The host's part: the device's scan service.
        Robolectric.setupContentProvider(ScanApiProvider.class, "cn.rq.pda.sdk.provider.ScanApiProvider");
        Context context = RuntimeEnvironment.getApplication();

        // The app's part.
        RqPDAClient client = RqPDAClient.newClient(context);
        client.create();
        client.registerScanObserver(new RqPDAClient.ScanObserver() {
            @Override
            public void onScanResult(String barcode, Symbology symbology) {
                System.out.println("scanned " + barcode + " (" + symbology + ")");
            }
        });
        // The service prepends the stored prefix when it broadcasts, so the output reads "scanned
        // PDA-6901234567892" and "scanned PDA-A-1001".
        client.setScanResultPrefix("PDA-");

        ScanApiProvider.present("6901234567892", "EAN13");
        client.startScan();
        ScanApiProvider.present("A-1001", "CODE128");
        client.startScan();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("prefix: " + client.getScanResultPrefix());
        // Nothing set a timeout, so this prints the client's default, which the tests expect to be
        // 10000.
        System.out.println("scanner timeout: " + client.getScannerTimeout() + " ms");
        client.destroy();
    }
}
