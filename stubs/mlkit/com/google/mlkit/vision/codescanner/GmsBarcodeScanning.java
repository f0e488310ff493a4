/*
 * Stand-in for Google's code scanner (com.google.android.gms:play-services-code-scanner), which
 * scans a QR code through Play services' own camera screen and does not run on the JVM host. The
 * stand-in keeps the calls the setup makes: startScan gives the code held in front of the camera
 * (inView, which a test sets as the host would show it to the camera), or fails as the real scan
 * does when it is left without a code.
 */
package com.google.mlkit.vision.codescanner;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;

public final class GmsBarcodeScanning {

    /** The code the camera sees, or null. */
    public static String inView;

    private GmsBarcodeScanning() {
    }

    public static GmsBarcodeScanner getClient(Context context) {
        return () -> inView != null ? Tasks.forResult(new Barcode(inView)) : Tasks.forException(new Exception("scan cancelled"));
    }
}
