// A plain stand-in for Fabric (io.fabric.sdk.android), which no registry here serves: keeps the kits it is given and
// does nothing else; no crash reports are collected or sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "stand-in: " + kits.length + " kit(s) kept, nothing reported");
        return new Fabric(kits);
    }
}
