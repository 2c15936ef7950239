/*
 * Robolectric tests that drive the app's vpn channel as Dart would, through Host, and check the
 * results in Robolectric shadows, whose VPN builder records each address, route, DNS server and
 * excluded package as a string. Each test starts with a fresh Host listening on backup_events, so
 * host.log gathers the app's events and its calls to Dart in the order they were sent.
 */
package com.renvenia.flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Process;

import engine.EngineCache;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnBuilder.class, ShadowVpnBuilder.Service.class})
public class VpnTest {
    static final Map<String, Object> SETTINGS = Map.of("address", "100.64.0.7", "addressV6", "fd12:3456:789a:1::7",
            "fullTunnel", true, "virtualId", 7);
    Host host;

    @Before
    public void start() {
        host = new Host(null);
        host.listen("backup_events");
    }

    // Takes startVpn up to the user's choice: the call must already have asked for
    // POST_NOTIFICATIONS and launched the VPN consent activity, and must not be answered yet (text
    // null); host.answer(ok, null) then answers that pending request.
    private Host.Answer startWithConsent(boolean ok) {
        Host.Answer answer = host.call("vpn", "startVpn", SETTINGS);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(host.activity.SETTINGS_REQUEST_CODE, asked.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);
        assertEquals(host.activity.VPN_REQUEST_CODE, shadowOf(host.activity).peekNextStartedActivityForResult().requestCode);
        assertNull(answer.text);
        host.answer(ok, null);
        return answer;
    }

    @Test
    public void consentStartsTheTunnelAndStopVpnTearsItDown() {
        Host.Answer answer = startWithConsent(true);
        // Any non-negative value means the tunnel started; a refusal gives -1.
        assertTrue((Integer) answer.value >= 0);
        // containsAll, so the order and any further builder entries do not matter.
        assertTrue(ShadowVpnBuilder.configured.containsAll(List.of("address 100.64.0.7/32", "route 100.64.0.0/10",
                "address fd12:3456:789a:1::7/128", "route fd12:3456:789a:0:0:0:0:0/48", "route 0.0.0.0/0", "dns 8.8.8.8",
                "disallowed com.renvenia.flutter_app")));
        RenveniaVpnService service = RenveniaVpnService.instance;
        // Foreground under notification 17998 on the fn_tunnel_min channel; the polling below
        // reads that same id.
        assertEquals(17998, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("fn_tunnel_min", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(List.of("event backup_events {\"event\":\"vpnUp\"}"), host.log);
        assertEquals(true, host.call("vpn", "isVpnRunning", null).value);

        // The presence worker tells the virtual id and the network in the notification.
        // The worker sets statusText before it re-posts the notification: wait for the notification.
        NotificationManager nm = host.activity.getSystemService(NotificationManager.class);
        // At most 100 polls 20 ms apart, about 2 s, before the assertions below fail.
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(17998).extras.get(Notification.EXTRA_TEXT) == null; i++) host.waitMs(20);
        // 7 is virtualId; none because no network has reached the app's tracker in this test.
        assertEquals("ID 7 · none", RenveniaVpnService.statusText);
        assertEquals("ID 7 · none", String.valueOf(shadowOf(nm).getNotification(17998).extras.get(Notification.EXTRA_TEXT)));

        assertEquals(true, host.call("vpn", "stopVpn", null).value);
        assertEquals("event backup_events {\"event\":\"vpnDown\"}", host.log.get(1));
        assertEquals(false, host.call("vpn", "isVpnRunning", null).value);
        // statusText clears only after stopVpn returns, so this polls the same way.
        for (int i = 0; i < 100 && !RenveniaVpnService.statusText.isEmpty(); i++) host.waitMs(20);
        assertEquals("", RenveniaVpnService.statusText);
    }

    @Test
    public void refusedConsentAnswersMinusOne() {
        assertEquals(-1, startWithConsent(false).value);
        assertNull(RenveniaVpnService.instance);
        assertTrue(host.log.isEmpty());
    }

    @Test
    public void customTabOpensInABrowserThatServesThem() {
        // A missing url is an error; with no browser installed, a present url gives false.
        assertEquals("error no_url url is required", host.call("vpn", "openCustomTab", Map.of()).text);
        assertEquals(false, host.call("vpn", "openCustomTab", Map.of("url", "https://example.org/a")).value);

        ShadowPackageManager pm = shadowOf(host.activity.getPackageManager());
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.browser", "org.browser.Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        assertEquals(true, host.call("vpn", "openCustomTab", Map.of("url", "https://example.org/a")).value);
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("org.browser", opened.getPackage());
        assertEquals("https://example.org/a", opened.getDataString());
        assertTrue(opened.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    // Capabilities with a single transport, validated or not, for feeding the tracker by hand.
    private static NetworkCapabilities capabilities(int transport, boolean validated) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return caps;
    }

    @Test
    public void bestNetworkChangesAreSentToDart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network callback registered with ConnectivityManager; the test relies on it
        // being the app's tracker.
        ConnectivityManager.NetworkCallback tracker = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network cell = ShadowNetwork.newInstance(100);
        Network wifi = ShadowNetwork.newInstance(101);
        tracker.onAvailable(cell);
        tracker.onCapabilitiesChanged(cell, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, true));
        // Advancing the main looper 800 ms lets the tracker's delayed work run; becoming the first
        // best network sends nothing to Dart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(host.log.isEmpty());
        tracker.onAvailable(wifi);
        tracker.onCapabilitiesChanged(wifi, capabilities(NetworkCapabilities.TRANSPORT_WIFI, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // A validated cell network (1 + 4) still beats an unvalidated wifi (2).
        assertTrue(host.log.isEmpty());
        tracker.onCapabilitiesChanged(wifi, capabilities(NetworkCapabilities.TRANSPORT_WIFI, true));
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("wlan0");
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.1.5"), 24));
        tracker.onLinkPropertiesChanged(wifi, link);
        tracker.onLost(cell);
        // Wifi, now validated and with link properties, is best once cell is lost; all these
        // changes fall within one idle and are reported by a single message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Each side reads id:transport, +v when validated, then interface and address when known,
        // as in 101:wifi+v|wlan0|192.168.1.5.
        assertEquals(List.of("dart net.networkChanged {\"from\":\"100:cell+v\",\"to\":\"101:wifi+v|wlan0|192.168.1.5\"}"), host.log);

        // A tunnel started now rides on the best network, and follows it when it changes.
        startWithConsent(true);
        // The running tunnel's underlying networks must be exactly the wifi network.
        assertEquals(List.of(wifi), List.of(ShadowVpnBuilder.Service.underlying));
        tracker.onLost(wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // With no network left the tunnel has no underlying network; stopVpn then ends the tunnel.
        assertNull(ShadowVpnBuilder.Service.underlying);        host.call("vpn", "stopVpn", null);
    }

    @Test
    public void removingTheTaskTakesTheTunnelDownAndEndsTheProcess() {
        startWithConsent(true);
        // The service instance is cleared before onTaskRemoved returns; the rest shows only after
        // the main looper runs 400 ms.
        RenveniaVpnService.instance.onTaskRemoved(new Intent());
        assertNull(RenveniaVpnService.instance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("event backup_events {\"event\":\"vpnDown\"}", host.log.get(1));
        assertFalse(EngineCache.getInstance().engines.containsKey("mun_main"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // With the engine gone, the share channel has no handler left and answers notImplemented.
        assertEquals("notImplemented", host.call("share", "deviceName", null).text);
    }
}
