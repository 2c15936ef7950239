/*
 * Returns a value chosen by the mode number. Mode 0 gives "MANUFACTURER MODEL" from Build. Mode 1
 * gives a new X.l_2 built with 0, and any other mode gives one built with 1.
 */
package app.backup;

import android.os.Build;

public final class DeviceInfoProvider implements kotlin.jvm.functions.Function0 {
    public final int mode;

    public DeviceInfoProvider(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return Build.MANUFACTURER + " " + Build.MODEL;
            case 1:
                return new X.l_2(0);
            default:
                return new X.l_2(1);
        }
    }
}
