package app.backup;

import android.net.Network;

import com.renvenia.flutter_app.RenveniaVpnService;

public final class NetworkUpdateTask implements Runnable {
    public final int mode;
    public NetworkUpdateTask(int _mode) { this.mode = _mode; }

    public void run() {
        switch (mode) {
        // Mode 0 stops tracking and releases the engine, then terminates this process. Failures in
        // the shutdown do not prevent the kill.
        case 0:
            try {
                ServiceHolder.INSTANCE.resetAndStop();
            } catch (Exception _e) { }
            android.os.Process.killProcess(android.os.Process.myPid());
            break;
        default:
            String newState;
            NetworkTracker2 tracker = NetworkTracker2.INSTANCE;
            // The state is read under the tracker lock because networkNames is guarded by it. The
            // state is "none" or "network:name".
            synchronized (tracker) {
                Network best = tracker.findBestNetwork();
                if (best == null) {
                    newState = "none";
                } else {
                    String bestName = NetworkTracker2.networkNames.get(best);
                    newState = best + ":" + bestName;
                }
            }
            // An unchanged state skips both the underlying-network update and the notification.
            if (newState.equals(NetworkTracker2.lastNetworkState)) break;
            String oldState = NetworkTracker2.lastNetworkState;
            NetworkTracker2.lastNetworkState = newState;
            // underlying network 갱신
            try {
                RenveniaVpnService service = RenveniaVpnService.instance;
                if (service != null) {
                    // The best network is read again here. A null result clears the underlying
                    // networks. Nothing is applied while vpnInterface is null.
                    Network network = tracker.findBestNetwork();
                    Network[] networks = network != null ? new Network[]{network} : null;
                    if (service.vpnInterface != null) {
                        service.setUnderlyingNetworks(networks);
                    }
                }
            } catch (Exception _e) { }
            // Flutter에 네트워크 변경 알림
            if (oldState != null) {
                try {
                    E.h_2 channel = NetworkTracker2.flutterChannel;
                    if (channel != null) {
                        channel.j("networkChanged",
                                kotlin.collections.MapsKt.mapOf(new kotlin.Pair("from", oldState), new kotlin.Pair("to", newState)), null);
                    }
                } catch (Exception _e) {}
            }
        }
    }
}
