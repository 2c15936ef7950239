/*
 * Checks that building Host alone brings up MainActivity's cached engine with live channels. A
 * known method answers, while an unknown method and an unknown channel both get notImplemented.
 */
package com.renvenia.flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity builds the cached engine and its channels answer the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void channelsAnswerThroughTheCachedEngine() {
        Host host = new Host(null);
        Object name = host.call("share", "deviceName", null).value;
        // The device name falls back far enough that it is never blank, even with no settings
        // written.
        assertFalse(((String) name).trim().isEmpty());
        assertEquals("notImplemented", host.call("share", "noSuchMethod", null).text);
        assertEquals("notImplemented", host.call("nowhere", "deviceName", null).text);
    }
}
