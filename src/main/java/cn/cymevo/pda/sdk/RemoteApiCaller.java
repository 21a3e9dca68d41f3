/*
 * Sends a named method call, with an argument and extras, to the content provider at a fixed URI
 * and returns the provider's result Bundle. Any exception and any null result become a
 * PDAException, so a caller gets either a non-null Bundle or an exception. From API 17 a
 * ContentProviderClient is acquired once and reused across calls, with ContentResolver.call as the
 * fallback. Both call and close lock the instance, so close cannot release the client while a call
 * is using it; after close, the next call acquires a fresh client.
 */
package cn.cymevo.pda.sdk;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * 通过 ContentProvider 调用远程扫码接口
 */
final class RemoteApiCaller {

    private static final String API_PROVIDER = "content://cn.rq.pda.sdk.provider.ScanApiProvider";

    private final Uri serverUri = Uri.parse(API_PROVIDER);
    private final ContentResolver contentResolver;
    private ContentProviderClient contentProviderClient;

    RemoteApiCaller(Context context) {
        contentResolver = context.getContentResolver();
    }

    synchronized Bundle call(String method, String arg, Bundle extras) {
        PDALog.d("Remote Api Call -----");
        Bundle bundle;
        try {
            // A null extras throws a NullPointerException here, inside the try, so it reaches the
            // caller as a PDAException.
            PDALog.i("Call Method: " + method + "\nCall Args: " + extras.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Stores the result in the field so later calls reuse it; if acquisition returns
                // null the field stays null and the next call tries again.
                contentProviderClient = acquireContentProviderClient();
                if (contentProviderClient != null) {
                    bundle = contentProviderClient.call(method, arg, extras);
                } else {
                    bundle = this.contentResolver.call(serverUri, method, arg, extras);
                }
            } else {
                bundle = this.contentResolver.call(serverUri, method, arg, extras);
            }
            if (bundle != null) {
                PDALog.i("Call " + method + " Success\n" + bundle.toString());
            }
        } catch (Exception e) {
            PDALog.e("call remote api failure!", e);
            // Wraps the cause so callers only need to handle PDAException.
            throw new PDAException(e);
        }
        // A provider that answers with null counts as a failure, so call never returns null.
        if (bundle == null) {
            PDALog.e("Remote call did not return results!");
            throw new PDAException("Remote call did not return results!");
        }
        return bundle;
    }

    private ContentProviderClient acquireContentProviderClient() {
        // A new client is acquired only when none is cached, which is after construction or after
        // close.
        if (contentProviderClient != null) return contentProviderClient;
        return contentResolver.acquireContentProviderClient(serverUri);
    }

    synchronized void close() {
        // ContentProviderClient.close exists from API 24; on older releases the cached client is
        // released.
        if (contentProviderClient != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentProviderClient.close();
            } else {
                contentProviderClient.release();
            }
            contentProviderClient = null;
        }
    }

}
