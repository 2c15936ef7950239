/*
 * Keeps a per-network text description in NetworkTracker2.networkNames up to date from
 * connectivity callbacks, and asks NetworkTracker2 to schedule an update after every change. Every
 * map access in these callbacks holds the NetworkTracker2.INSTANCE lock. An entry has the form
 * capabilities|interface|addresses. A capabilities change replaces the whole entry, a
 * link-property change keeps only the part before the first bar, and a lost network removes its
 * entry.
 */
package app.backup;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class NetworkTracker extends ConnectivityManager.NetworkCallback {
    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        synchronized (NetworkTracker2.INSTANCE) {
            LinkedHashMap linkedHashMap = NetworkTracker2.networkNames;
            String str = (String) linkedHashMap.get(network);
            // Keeps any existing text and only inserts "" for a new network, so the network shows
            // up in the map before its capabilities are known.
            linkedHashMap.put(network, str == null ? "" : str);
        }
        NetworkTracker2.scheduleUpdate();
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        synchronized (NetworkTracker2.INSTANCE) {
            // A validated network adds "+v", as in "wifi+v". This replaces the network's whole entry.
            NetworkTracker2.networkNames.put(network, (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cell" : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "eth" : "other") + (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? "+v" : ""));
        }
        NetworkTracker2.scheduleUpdate();
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        synchronized (NetworkTracker2.INSTANCE) {
            LinkedHashMap linkedHashMap = NetworkTracker2.networkNames;
            String str = (String) linkedHashMap.get(network);
            if (str == null) {
                str = "";
            }
            // substringBefore returns the whole string when there is no "|". For example,
            // "wifi+v|wlan0|x" becomes "wifi+v", and a plain "cell" stays "cell".
            str = StringsKt.substringBefore(str, "|", str);
            String interfaceName = linkProperties.getInterfaceName();
            if (interfaceName == null) {
                interfaceName = "?";
            }
            List linkAddresses = linkProperties.getLinkAddresses();
            // The entry's capabilities part (before its first "|") is kept as a prefix, followed by
            // "|", the interface name ("?" if unknown), "|" and the comma-joined link addresses.
            linkedHashMap.put(network, str + "|" + interfaceName + "|" + CollectionsKt.joinToString(linkAddresses, ",", "", "", -1, "...", new MappingFunction(3)));
        }
        NetworkTracker2.scheduleUpdate();
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        synchronized (NetworkTracker2.INSTANCE) {
            // The entry is removed before the update is scheduled, so that update no longer sees
            // the lost network.
            NetworkTracker2.networkNames.remove(network);
        }
        NetworkTracker2.scheduleUpdate();
    }
}
