package app.backup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 인터넷 가능 네트워크를 추적하고, 점수가 가장 높은 네트워크를 VPN의 underlying network로 지정.
 * 선택된 네트워크가 바뀌면 Flutter에 알림.
 */
public final class NetworkTracker2 {
    public static volatile E.h_2 flutterChannel;
    public static ConnectivityManager connectivityManager;
    public static NetworkTracker networkCallback;
    public static final NetworkTracker2 INSTANCE = new NetworkTracker2();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final LinkedHashMap<Network, String> networkNames = new LinkedHashMap<Network, String>();
    public static String lastNetworkState = null;

    /**
     * Debounces network callbacks: each call cancels the pending update and re-arms it, so a burst
     * of changes produces one update 800 ms after the last call.
     */
    public static void scheduleUpdate() {
        mainHandler.removeCallbacks(updateTask);
        mainHandler.postDelayed(updateTask, 800);
    }

    public static final NetworkUpdateTask updateTask = new NetworkUpdateTask(1);

    /**
     * 네트워크 점수 기반 선택.
     * WiFi/ETH = 2, CELL = 1, 그 외 = 0, 이름에 "+v"가 있으면 +4.
     * 점수가 같으면 먼저 등록된 네트워크를 선택.
     */
    public synchronized Network findBestNetwork() {
        Network best = null;
        int bestScore = -1;
        for (Map.Entry<Network, String> entry : networkNames.entrySet()) {
            Network net = entry.getKey();
            String name = entry.getValue();
            int score;
            if (name.startsWith("wifi") || name.startsWith("eth")) score = 2;
            else if (name.startsWith("cell")) score = 1;
            else score = 0;
            if (kotlin.text.StringsKt.contains(name, "+v", false)) score += 4;
            if (score > bestScore) { bestScore = score; best = net; }
        }
        return best;
    }

    /**
     * The channel is created even when the callback is already registered. A non-null
     * networkCallback makes repeated calls no-ops.
     */
    public synchronized void start(Context ctx, engine.EngineInstance engine) {
        if (flutterChannel == null) {
            flutterChannel = new E.h_2(engine.executor, "com.renvenia.flutter_app/net", 8);
        }

        if (networkCallback != null) return;

        Object cmObj = ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = null;
        if (cmObj instanceof ConnectivityManager) {
            cm = (ConnectivityManager) cmObj;
        }
        if (cm == null) return;
        connectivityManager = cm;

        NetworkTracker callback = new NetworkTracker();
        networkCallback = callback;
        try {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            cm.registerNetworkCallback(request, callback);
        } catch (Exception _e) {
            // Cleared on failure so that a later start() retries the registration.
            networkCallback = null;
        }
    }

    public synchronized void stop() {
        // Cancelled first so a pending update cannot run against the state cleared below.
        mainHandler.removeCallbacks(updateTask);
        if (networkCallback != null) {
            try {
                ConnectivityManager cm = connectivityManager;
                if (cm != null) cm.unregisterNetworkCallback(networkCallback);
            } catch (Exception _e) { }
        }
        networkCallback = null;
        connectivityManager = null;
        flutterChannel = null;
        networkNames.clear();
        // A null last state makes the next update after start() skip the Flutter notification.
        lastNetworkState = null;
    }
}
