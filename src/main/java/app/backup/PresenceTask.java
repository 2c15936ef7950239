/*
 * Polls every three seconds, reading the best network and its name under the tracker's lock. The
 * text is compared with the last one, so the notification is posted only when something changed.
 */
package app.backup;

import android.app.NotificationManager;
import android.net.Network;

import com.renvenia.flutter_app.RenveniaVpnService;

/**
 * Mode 0 is the tunnel's worker: until its thread is interrupted it keeps statusText telling this
 * device's virtual id and the network the tunnel rides on, re-posting the service's notification
 * when that text changes. Interrupted, it clears statusText.
 */
public final class PresenceTask implements Runnable {
    public final RenveniaVpnService service;
    public final int virtualId;
    public final int mode;

    public PresenceTask(RenveniaVpnService service, int virtualId, int mode) {
        this.service = service;
        this.virtualId = virtualId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                String network;
                // networkNames is guarded by the tracker lock.
                synchronized (NetworkTracker2.INSTANCE) {
                    Network best = NetworkTracker2.INSTANCE.findBestNetwork();
                    // For example, with no network and id 9 the text becomes "ID 9 · none".
                    network = best == null ? "none" : best + " " + NetworkTracker2.networkNames.get(best);
                }
                String text = "ID " + virtualId + " · " + network;
                if (!text.equals(RenveniaVpnService.statusText)) {
                    RenveniaVpnService.statusText = text;
                    NotificationManager nm = service.getSystemService(NotificationManager.class);
                    if (nm != null) nm.notify(17998, service.createNotification());
                }
                // Sleep throws when interrupted, which leaves the loop; an interrupt that lands
                // between sleeps ends it at the while check.
                Thread.sleep(3000L);
            }
        } catch (InterruptedException e) {
            // stopVpn interrupts the worker.
        }
        // Reached on both exits, so the status is empty once the worker stops.
        RenveniaVpnService.statusText = "";
    }
}
