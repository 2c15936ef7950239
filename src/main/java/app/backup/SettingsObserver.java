package app.backup;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * 변경 감지 Observer
 * mode 0: 재스캔 예약, mode 1: 설정 변경을 뷰에 전달, mode 2: 애니메이션 배율을 접근성 플래그에 반영
 */
public final class SettingsObserver extends ContentObserver {
    public final int mode; public final Object owner;
    public SettingsObserver(Object owner, Handler handler, int mode) { super(handler); this.mode = mode; this.owner = owner; }
    @Override
    public boolean deliverSelfNotifications() {
        switch (mode) {
        case 1:
            return true;
        default:
            return super.deliverSelfNotifications();
        }
    }
    @Override
    public final void onChange(boolean selfChange) {
        // Both onChange overloads handle modes 0 and 2, so the result is the same whichever one
        // the system calls.
        switch (mode) {
        case 0:
            BackupScanner.scheduleRescan((BackupScanner) owner);
            break;
        case 1:
            super.onChange(selfChange);
            Z.n vv = (Z.n) owner;
            if (vv.h != null) vv.d();
            break;
        default:
            onChange(selfChange, null);
        }
    }
    @Override
    public void onChange(boolean selfChange, Uri _uri) {
        switch (mode) {
        case 0:
            BackupScanner.scheduleRescan((BackupScanner) owner); break;
        case 2:
            io.flutter.view.k_2 acc = (io.flutter.view.k_2) owner;
            {
                if (!acc.s) {
                    // Defaults to 1.0 when the setting is absent. Only an exact 0 sets bit 4, and
                    // any other scale clears it.
                    float scale = Settings.Global.getFloat(acc.f, "transition_animation_scale", 1.0f);
                    if (scale == 0.0f) acc.k |= 4;
                    else acc.k &= ~4;
                    int featureFlags = acc.k;
                    FlutterJNI jni = (FlutterJNI) acc.b.e;
                    // The whole flag set is re-sent, not just bit 4.
                    jni.setAccessibilityFeatures(featureFlags);
                }
            }
            break;
        default:
            super.onChange(selfChange, _uri);
        }
    }
}
