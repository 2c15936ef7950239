package com.renvenia.flutter_app;

import app.backup.NetworkTracker2;
import app.backup.NetworkUpdateTask;
import app.backup.ObserverEventTask;
import app.backup.PlatformHelper;
import app.backup.PresenceTask;
import app.backup.ProgressUpdater;
import app.backup.BackupScanner;
import app.backup.ServiceHolder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

import notify.NotificationBuilder;

import kotlin.collections.CollectionsKt;

/**
 * VpnService for the overlay tunnel. The static instance is set only while an interface is
 * established, and callback receives the tunnel fd, or -1 on failure.
 */
public final class RenveniaVpnService extends VpnService {

    public static volatile RenveniaVpnService instance;
    public static volatile String statusText = "";
    public static volatile ProgressUpdater callback;

    public ParcelFileDescriptor vpnInterface;
    public volatile Thread workerThread;

    // Apps that must always bypass the tunnel.
    public static final List disallowedPackages =
        CollectionsKt.listOf(new String[]{"com.samsung.android.spay",
            "com.samsung.android.spayfw",
            "com.samsung.android.samsungpay.gear",
            "com.google.android.projection.gearhead"});

    /**
     * Builds the ongoing foreground notification at minimum priority with secret lock-screen
     * visibility. An empty statusText gives null content text.
     */
    public final Notification createNotification() {
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder nb = new NotificationBuilder(this, "fn_tunnel_min");
        nb.contentTitle = NotificationBuilder.limitLength("Skyvane 연결됨");
        String str = statusText;
        nb.contentText = NotificationBuilder.limitLength((str.length() == 0) ? null : str);
        nb.notification.icon = android.R.drawable.stat_notify_sync;
        nb.priority = Notification.PRIORITY_MIN;
        nb.visibility = Notification.VISIBILITY_SECRET;
        nb.notification.flags |= Notification.FLAG_ONGOING_EVENT;
        nb.showWhen = false;
        nb.contentIntent = pi;
        return nb.build();
    }

    /**
     * Can be called repeatedly. Each step checks for null and swallows exceptions. The down event
     * (2) is posted only if an interface existed, so a second call sends no duplicate.
     */
    public final void stopVpn() {
        android.os.ParcelFileDescriptor pfd;
        Thread thread;
        boolean wasEstablished = vpnInterface != null;
        thread = workerThread;
        workerThread = null;
        if (thread != null) {
            try { thread.interrupt(); } catch (Exception e) { }
        }
        // Clears instance only if it still points here, so a newer service stays registered.
        if (instance == this)
            instance = null;
        try {
            pfd = vpnInterface;
            if (pfd != null) {
                pfd.close();
            }
        } catch (Exception e) {
        }
        vpnInterface = null;
        if (wasEstablished) {
            try {
                BackupScanner helper = ServiceHolder.service;
                if (helper != null) {
                    helper.vpnUp = false;
                    helper.handler.post(new ObserverEventTask(helper, 2));
                }
            } catch (Exception e) {
            }
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        stopVpn();
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        stopVpn();
        stopSelf();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action != null && action.equals("com.renvenia.flutter_app.STOP_VPN")) {
            stopVpn();
            stopSelfResult(startId);
            return Service.START_NOT_STICKY;
        }
        String overlayAddress;
        if (intent != null) {
            overlayAddress = intent.getStringExtra("overlay_address");
        } else {
            overlayAddress = null;
        }
        // A sticky restart delivers a null intent and ends here, so the tunnel is torn down rather
        // than rebuilt without an address.
        if (overlayAddress == null) {
            stopVpn();
            stopSelfResult(startId);
            return Service.START_NOT_STICKY;
        }
        boolean fullTunnel = intent.getBooleanExtra("full_tunnel", false);
        String overlay6 = intent.getStringExtra("overlay_address_v6");
        // Tears down any earlier interface before building a new one. This also clears instance
        // and posts a down event.
        stopVpn();
        int fd = -1;
        try {
            // 1280 is the IPv6 minimum MTU.
            VpnService.Builder builder = new VpnService.Builder().setSession("Mun").setMtu(1280);
            builder.addAddress(overlayAddress, 32);
            builder.addRoute("100.64.0.0", 10);
            if (overlay6 != null && overlay6.length() > 0) {
                // A bad IPv6 address is ignored, so the IPv4 tunnel still comes up.
                try {
                    builder.addAddress(overlay6, 128);
                } catch (Exception e) {
                }
                try {
                    // Route the whole /48 prefix of the IPv6 overlay address.
                    byte[] rawV6 = InetAddress.getByName(overlay6).getAddress();
                    // Zeroing bytes 6 to 15 keeps the first 48 bits, e.g. fd12:3456:789a:1::5
                    // becomes fd12:3456:789a::.
                    for (int i = 6; i < 16; i++) {
                        rawV6[i] = 0;
                    }
                    builder.addRoute(InetAddress.getByAddress(rawV6), 48);
                } catch (Exception e) {
                }
            }
            if (fullTunnel) {
                // Default route plus DNS. The app's own package is excluded so its connections use
                // the underlying network.
                builder.addRoute("0.0.0.0", 0);
                builder.addDnsServer("8.8.8.8");
                builder.addDisallowedApplication(getPackageName());
            }
            // Each exclusion is guarded separately, because the call throws for a package that is
            // not installed.
            Iterator pkgIt = disallowedPackages.iterator();
            while (pkgIt.hasNext()) {
                String pkg = (String) pkgIt.next();
                try {
                    builder.addDisallowedApplication(pkg);
                } catch (Exception e) {
                }
            }
            // establish() returns null when the app is not prepared for VPN. In that case fd stays
            // -1.
            this.vpnInterface = builder.establish();
            if (this.vpnInterface != null) {
                instance = this;
                Network current = NetworkTracker2.INSTANCE.findBestNetwork();
                // A null array means the system default network.
                Network[] networkArr = current != null ? new Network[]{current} : null;
                if (this.vpnInterface != null) {
                    try {
                        setUnderlyingNetworks(networkArr);
                    } catch (Exception e) {
                    }
                }
            }
            ParcelFileDescriptor pfd = this.vpnInterface;
            if (pfd != null) {
                fd = pfd.getFd();
            }
        } catch (Exception e) {
        }
        // On failure, no notification, worker or up event is produced, but the callback still runs
        // with -1.
        if (fd >= 0) {
            try {
                NotificationManager service = getSystemService(NotificationManager.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    PlatformHelper.placeholder();
                    NotificationChannel ch = PlatformHelper.createTunnelChannel();
                    PlatformHelper.setChannelDescription(ch);
                    PlatformHelper.hideBadge(ch);
                    PlatformHelper.hideOnLockscreen(ch);
                    if (service != null) {
                        service.createNotificationChannel(ch);
                    }
                    if (service != null) {
                        try {
                            PlatformHelper.deleteTunnelChannel(service);
                        } catch (Exception e) {
                        }
                    }
                }
                startForeground(17998, createNotification());
            } catch (Exception e) {
            }
            // Only one worker runs. Any previous one is interrupted before the daemon thread
            // starts.
            int virtualBackupId = intent.getIntExtra("virtual_id", 0);
            if (virtualBackupId > 0) {
                Thread existingThread = this.workerThread;
                this.workerThread = null;
                if (existingThread != null) {
                    try {
                        existingThread.interrupt();
                    } catch (Exception e) {
                    }
                }
                Thread t = new Thread(new PresenceTask(this, virtualBackupId, 0));
                t.setDaemon(true);
                this.workerThread = t;
                t.start();
            }
            try {
                BackupScanner helper = ServiceHolder.service;
                if (helper != null) {
                    helper.vpnUp = true;
                    helper.handler.post(new ObserverEventTask(helper, 0));
                    if (helper.watching) {
                        new Thread(new ObserverEventTask(helper, 1)).start();
                    }
                }
            } catch (Exception e) {
            }
        }
        // The callback fires at most once per start and is then cleared.
        ProgressUpdater cb = callback;
        if (cb != null) {
            cb.invoke(fd);
        }
        callback = null;
        return Service.START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopVpn();
        stopSelf();
        // Runs on the main looper 400 ms after the tunnel is torn down.
        new Handler(Looper.getMainLooper()).postDelayed(new NetworkUpdateTask(0), 400L);
    }
}
