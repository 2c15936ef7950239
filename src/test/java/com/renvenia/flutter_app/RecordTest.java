/*
 * Exercises the record channel against the MeetingRecordService that the app starts, with
 * Robolectric's media recorder shadow underneath. Each test builds a fresh Host. startRecording
 * grants the microphone and asks for 20 s segments, at most 3, under a total limit. advance then
 * moves the main looper clock, so the service's timed work runs without real waiting. state()
 * reads the service's snapshot map.
 */
package com.renvenia.flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    Host host;
    /**
     * Its "_p01" suffix is what lets the service number later segments.
     */
    String first;

    @Before
    public void start() {
        host = new Host(null);
        first = new File(host.activity.getFilesDir(), "rec/meet_p01.m4a").getPath();
    }

    private void advance(int seconds) {
        // Runs main-thread tasks due within the window, then pumps services those tasks started or
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.pump();
    }

    private Map state() {
        // Null when the call is answered with anything but success.
        return (Map) host.call("record", "state", null).value;
    }

    private void startRecording(long maxMs) {
        host.grant("android.permission.RECORD_AUDIO");
        assertEquals(true, host.call("record", "start", Map.of("path", first, "maxMs", maxMs, "segmentMs", 20000, "maxSegments", 3)).value);
    }

    @Test
    public void recordsPausesResumesAndStops() {
        startRecording(600000);
        MeetingRecordService service = MeetingRecordService.instance;
        // The service must have gone foreground with a notification on this channel.
        assertEquals("fn_meeting_rec", shadowOf(service).getLastForegroundNotification().getChannelId());
        ShadowMediaRecorder recorder = shadowOf(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(first, recorder.getOutputPath());

        advance(5);
        assertEquals(true, host.call("record", "pause", null).value);
        // A second pause is refused because the recorder is already paused; the same holds for
        // resume below.
        assertEquals(false, host.call("record", "pause", null).value);
        advance(10);
        assertEquals(true, host.call("record", "resume", null).value);
        assertEquals(false, host.call("record", "resume", null).value);
        advance(5);
        Map state = state();
        assertEquals(true, state.get("recording"));
        // 5 s recording, 10 s paused, then 5 s more gives 10000 ms; paused time is not counted.
        assertEquals(10000L, state.get("elapsedMs"));

        // stop answers with the path being recorded and clears the service instance.
        assertEquals(first, host.call("record", "stop", null).value);
        assertNull(MeetingRecordService.instance);
        assertEquals(false, state().get("recording"));
    }

    @Test
    public void segmentsRotateAndTheLimitEndsTheRecording() throws Exception {
        startRecording(70000);
        MeetingRecordService service = MeetingRecordService.instance;
        MediaRecorder recorder = service.recorder;
        String second = first.replace("_p01", "_p02");
        // The next segment's file is prepared while the first is still recording.
        assertEquals(second, service.nextPath);
        // The recorder moved on to the prepared file.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_NEXT_OUTPUT_FILE_STARTED, 0);
        Map state = state();
        assertEquals(2, state.get("segmentIndex"));
        assertEquals(second, state.get("path"));
        assertEquals(List.of(first), state.get("finished"));
        assertEquals(true, host.call("record", "ackFinished", Map.of("path", first)).value);
        // The first segment stays in finished until acknowledged with ackFinished.
        assertEquals(List.of(), state().get("finished"));

        // No switch came for segment 2: the ticker rotates by hand 10 s after its nominal length.
        new File(second).createNewFile();
        // Segment 2 is nominally 20 s, so the manual rotation falls at 30 s; 31 s passes it.
        advance(31);
        state = state();
        assertEquals(3, state.get("segmentIndex"));
        assertEquals(first.replace("_p01", "_p03"), state.get("path"));
        assertEquals(List.of(second), state.get("finished"));

        // 31 s plus 40 s is 71 s since start, which passes the 70000 ms limit, so recording ends
        // with hitLimit set.
        advance(40);
        state = state();
        assertEquals(false, state.get("recording"));
        assertEquals(true, state.get("hitLimit"));
        assertNull(MeetingRecordService.instance);
    }

    @Test
    public void permissionAndRefusals() {
        // Without the microphone permission start answers false. Without a path it answers with an
        // error.
        assertEquals(false, host.call("record", "start", Map.of("path", first)).value);
        assertEquals("error no_path path is required", host.call("record", "start", Map.of()).text);
        assertEquals(false, host.call("record", "pause", null).value);
        assertEquals(false, host.call("record", "resume", null).value);
        // Nothing is recording, so pause and resume are refused and stop answers null.
        assertNull(host.call("record", "stop", null).value);

        Host.Answer asked = host.call("record", "requestMicPermission", null);
        // The answer waits for the permission dialog, so text is still null.
        assertNull(asked.text);
        host.answerPermissions(false);
        assertEquals(false, asked.value);
        asked = host.call("record", "requestMicPermission", null);
        // Granting also grants at application level, which is why hasMicPermission then reports
        // true.
        host.answerPermissions(true);
        assertEquals(true, asked.value);
        assertEquals(true, host.call("record", "hasMicPermission", null).value);

        assertEquals(true, host.call("record", "openAppSettings", null).value);
        Intent settings = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renvenia.flutter_app", settings.getDataString());
    }
}
