/*
 * Runs a script of host actions from the file named by the calls system property, one line at a
 * time. Keywords map to Host methods. Any other first word is a channel, the second a method, and
 * the rest JSON arguments. pump runs after every line. The VPN shadows are active, so a VPN
 * service can configure and establish here.
 */
package com.renvenia.flutter_app;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command: mvn -q test -Dtest=RunApp -Dcalls=FILE. Starts MainActivity, then plays the
 * Dart side and the user from FILE, one line at a time (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnBuilder.class, ShadowVpnBuilder.Service.class})
public class RunApp {
    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // $FILES and $CACHE stand for the app's own folders, which Robolectric places anew each run.
            line = line.replace("$FILES", host.activity.getFilesDir().getPath()).replace("$CACHE", host.activity.getCacheDir().getPath());
            // At most three words, so a JSON argument keeps its spaces: record start {"path":
            // "$FILES/a.m4a"} splits into record, start and the JSON.
            String[] words = line.trim().split("\\s+", 3);
            // Blank lines and lines starting with # are skipped.
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            switch (words[0]) {
                case "listen":
                    host.listen(words[1]);
                    break;
                case "grant":
                    // Everything after "grant " is split, so one line can grant any number of
                    // permissions.
                    host.grant(line.trim().substring(6).trim().split("\\s+"));
                    break;
                case "answer":
                    // Any word other than OK cancels; a third word becomes the result's data URI.
                    host.answer("OK".equals(words[1]), words.length > 2 ? words[2] : null);
                    break;
                case "permissions":
                    host.answerPermissions("granted".equals(words[1]));
                    break;
                case "write":
                    // The Dart side writes a file: write PATH TEXT.
                    Files.write(Paths.get(words[1]), (words.length > 2 ? words[2] : "").getBytes());
                    break;
                case "wait":
                    host.waitMs(Long.parseLong(words[1]));
                    break;
                default:
                    // A call line needs at least channel and method. A missing argument is sent as
                    // null.
                    host.call(words[0], words[1], words.length > 2 ? Host.parse(words[2]) : null);
            }
            host.pump();
        }
    }
}
