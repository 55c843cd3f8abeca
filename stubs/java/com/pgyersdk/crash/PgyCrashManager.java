// Stand-in for the Pgyer crash-report SDK, which is not served: registering only notes it in the log.
package com.pgyersdk.crash;

import android.util.Log;

public class PgyCrashManager {

    public static void register() {
        Log.i("PgyCrashManager", "crash reporting registered (stand-in, nothing is sent)");
    }
}
