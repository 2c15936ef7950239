/*
 * Reads a device name from system settings using the activity's content resolver. Mode 0 reads the
 * secure "bluetooth_name" key, and any other mode reads the global "device_name" key. Settings
 * getString returns null when the key is not set, so callers can receive null.
 */
package app.backup;

import android.provider.Settings;

import com.renvenia.flutter_app.MainActivity;

public final class DeviceNameProvider implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final MainActivity activity;

    public DeviceNameProvider(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return Settings.Secure.getString(activity.getContentResolver(), "bluetooth_name");
            default:
                return Settings.Global.getString(activity.getContentResolver(), "device_name");
        }
    }
}
