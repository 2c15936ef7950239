/*
 * Takes over VpnService.Builder under Robolectric. It records each configuration step as a text
 * line in a static list, shared by all builders and cleared by the resetter between tests.
 * establish returns a real read-write descriptor on a temporary file, so the service gets a tunnel
 * to read and write. The nested Service shadow keeps the networks last passed to
 * setUnderlyingNetworks.
 */
package com.renvenia.flutter_app;

import android.net.Network;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Stand-in for the Android VPN system (the host's part): on the JVM VpnService.Builder cannot parse
 * addresses and never establishes. This shadow records what the service configures and establishes
 * a real file descriptor.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Lines keep call order, such as "address A/N", "route A/N", "dns A" and "disallowed PACKAGE".
     */
    public static final List<String> configured = new ArrayList<>();

    @RealObject
    VpnService.Builder builder;

    @Resetter
    public static void reset() {
        configured.clear();
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        configured.add("address " + address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        configured.add("route " + address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        // The InetAddress overload goes through the string form, so both overloads record the same
        // line.
        return addRoute(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        configured.add("dns " + address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        configured.add("disallowed " + packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Each establish gets a new file, removed when the JVM exits.
        File tunnel = File.createTempFile("tun", null);
        tunnel.deleteOnExit();
        return ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /** The VPN system's side of the service: the networks the tunnel was last told to ride on. */
    @Implements(VpnService.class)
    public static class Service extends ShadowVpnService {
        /**
         * Volatile, because the service sets it on its own thread while tests read it. Null until
         * set, and it holds the array passed in.
         */
        public static volatile Network[] underlying;

        @Implementation
        protected boolean setUnderlyingNetworks(Network[] networks) {
            underlying = networks;
            // Always reports success.
            return true;
        }
    }
}
