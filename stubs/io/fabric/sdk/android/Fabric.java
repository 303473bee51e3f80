/*
 * Stand-in for Fabric, the loader of the crash-reporting service, which no registry here serves:
 * it takes the kits and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Ignores its arguments and returns a new object, where Fabric starts the kits and returns one
     * shared instance.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
