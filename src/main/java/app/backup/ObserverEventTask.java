package app.backup;

import android.database.ContentObserver;
import android.os.FileObserver;

import java.util.Iterator;

/**
 * 이벤트 전송 (미디어 변경, VPN 상태 등)
 */
public final class ObserverEventTask implements Runnable {
    public final int mode; public final BackupScanner service;
    public ObserverEventTask(BackupScanner _service, int _mode) { this.mode = _mode; this.service = _service; }
    /**
     * Mode 0 attaches the observers, then reports vpnUp. Mode 2 detaches everything, then reports
     * vpnDown. Any other mode reports newFiles.
     */
    public void run() {
        switch (mode) {
        case 0:
            service.registerMediaObservers();
            j0.g_2 ch0 = service.channel;
            if (ch0 != null) {
                ch0.a(kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("event", "vpnUp")));
            }
            break;
        case 1:
            try {
                service.watchDirectories(service.watchedPaths, true);
            } catch (Exception _e) { }
            break;
        case 2:
            for (Iterator it = service.mediaObservers.iterator(); it.hasNext(); ) {
                ContentObserver _o = (ContentObserver) it.next();
                try { service.context.getContentResolver().unregisterContentObserver(_o); } catch (Exception _e) {}
            }
            service.mediaObservers.clear();
            // dirObservers is iterated and cleared while holding its own monitor, so other code
            // touching it must take the same lock.
            synchronized (service.dirObservers) {
                for (Iterator _it = service.dirObservers.iterator(); _it.hasNext(); ) {
                    FileObserver _o = (FileObserver) _it.next();
                    try { _o.stopWatching(); } catch (Exception _e) {}
                }
                service.dirObservers.clear();
            }
            j0.g_2 ch4 = service.channel;
            if (ch4 != null) {
                ch4.a(kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("event", "vpnDown")));
            }
            break;
        default:
            // Cleared before notifying, so a change arriving after this point can schedule a fresh
            // scan.
            service.scanScheduled = false;
            j0.g_2 ch = service.channel;
            if (ch != null) {
                ch.a(kotlin.collections.MapsKt.mapOf(
                        new kotlin.Pair("event", "newFiles")));
            }
        }
    }
}
