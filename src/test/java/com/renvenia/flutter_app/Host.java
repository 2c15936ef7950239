/*
 * Drives the app under Robolectric from the test side. The constructor clears static state, builds
 * MainActivity, takes the executor of the cached engine, and routes every call the app makes
 * toward Dart into the log. Outgoing calls go through messenger.send with an Answer that records
 * the reply. pump then runs main-looper work and creates, starts or destroys services through the
 * ServiceController map. waitMs alternates short real sleeps with 20 ms looper advances and pumps,
 * so worker threads and delayed tasks both make progress. json and parse convert between values
 * and compact JSON text.
 */
package com.renvenia.flutter_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import bridge.ChannelResult;
import calls.Call;
import engine.EngineCache;
import executor.EntrypointExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the missing Dart side and the host's part for the example and the tests: starts
 * MainActivity, sends channel calls through the cached engine's messenger, listens to event
 * channels, answers system dialogs, and starts (or destroys) the services that the app asked for.
 */
public final class Host {
    /**
     * Tests use short channel names. This prefix is added on send and listen, and cut off again in
     * the dart log lines.
     */
    public static final String PREFIX = "com.renvenia.flutter_app/";

    public final MainActivity activity;
    public final EntrypointExecutor messenger;
    /** What Dart saw: "dart CHANNEL.METHOD JSON" and "event CHANNEL JSON" lines. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by service class name, with one controller per class. A repeated start of the same
     * service sends another start command to the existing instance instead of creating a second
     * one.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Null turns printing off; log still collects every line.
     */
    public PrintStream out;
    /**
     * Incremented before each startCommand, so start ids begin at 1 and keep rising across all
     * services.
     */
    private int startId;
    /**
     * Remembers the request already answered, so answerPermissions never delivers the same request
     * twice.
     */
    private ShadowActivity.PermissionsRequest answeredPermissions;

    public Host(PrintStream out) {
        this.out = out;
        // Static fields are cleared before the activity is built, so the new activity and its
        // services start from the reset values.
        freshProcess();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looked up only after setup(), because starting MainActivity is what fills the engine
        // cache.
        messenger = EngineCache.getInstance().engines.get("mun_main").executor;
        // Each app-to-Dart call becomes a line such as "dart record.state {...}". The result
        // argument is never answered.
        messenger.dart = (channel, method, arguments, result) -> record("dart " + channel.substring(PREFIX.length()) + "." + method + " " + json(arguments));
    }

    /** Each test starts as a new process would: no engine, no tracker, no service state. */
    private static void freshProcess() {
        app.backup.ServiceHolder.INSTANCE.resetAndStop();
        MainActivity.instance = null;
        RenveniaVpnService.instance = null;
        RenveniaVpnService.callback = null;
        RenveniaVpnService.statusText = "";
        MeetingRecordService.instance = null;
        MeetingRecordService.isRecording = false;
        MeetingRecordService.isPaused = false;
        MeetingRecordService.rolling = false;
        MeetingRecordService.currentPath = null;
        MeetingRecordService.finishedSegments.clear();
    }

    /**
     * The list is synchronized because the dart and event callbacks may run on threads other than
     * the test's.
     */
    private void record(String line) {
        log.add(line);
        if (out != null) out.println(line);
    }

    /** The answer to one call; it prints itself when it comes. */
    public final class Answer implements ChannelResult {
        public final String name;
        /**
         * Null until an answer arrives; await and the tests poll it. Volatile, so an answer set on
         * a worker thread is seen by the polling test thread.
         */
        public volatile String text;
        /**
         * Set only by success; stays null after error or notImplemented.
         */
        public volatile Object value;

        Answer(String name) {
            this.name = name;
        }

        private void done(String text) {
            this.text = text;
            if (out != null) out.println(name + " -> " + text);
        }

        @Override
        public void success(Object result) {
            value = result;
            // For example, success(Map.of("ok", true)) gives text "success {"ok":true}".
            done("success " + json(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            // Details are dropped, giving text such as "error no_path path is required".
            done("error " + code + " " + message);
        }

        @Override
        public void notImplemented() {
            done("notImplemented");
        }
    }

    public Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer(channel + "." + method);
        messenger.send(PREFIX + channel, new Call(method, arguments), answer);
        // Runs posted main-thread work and any services the call started before returning. An
        // answer produced on another thread may still be missing, which is what await is for.
        pump();
        return answer;
    }

    /** Sends a call and lets the app work until it answers (at most timeoutMs). */
    public Answer await(String channel, String method, Object arguments, long timeoutMs) {
        Answer answer = call(channel, method, arguments);
        // Polls every 20 ms. With timeoutMs 2000 that is at most 100 rounds of waitMs(20). The
        // Answer is returned even if text is still null.
        for (long t = 0; answer.text == null && t < timeoutMs; t += 20) waitMs(20);
        return answer;
    }

    public boolean listen(String channel) {
        // Events are logged as "event CHANNEL JSON" under the short channel name.
        return messenger.listen(PREFIX + channel, event -> record("event " + channel + " " + json(event)));
    }

    public void grant(String... permissions) {
        // Granted at application level, so later permission checks by the app see them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The user's answer to the newest screen the app opened for a result. */
    public void answer(boolean ok, String uri) {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = uri == null ? null : new Intent().setData(Uri.parse(uri));
        // The queued request's own intent is fed back, so the activity receives the request code
        // it used. With a null uri no data is attached.
        shadowOf(activity).receiveResult(opened.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        pump();
    }

    /** The user's answer to the newest permission request. */
    public void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric keeps returning the last request, so without this check a second call would
        // answer it again.
        if (request == null || request == answeredPermissions) return;
        answeredPermissions = request;
        // All zeros means every permission is granted (PERMISSION_GRANTED is 0). The denied branch
        // fills -1, which is PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        // Also granted at application level, so a later permission check agrees with the result
        // delivered here.
        if (granted) grant(request.requestedPermissions);
        else java.util.Arrays.fill(results, -1);
        // Delivered the way the system does, so the activity can ask again afterwards.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The request's own code is passed so the activity can match the answer to the request it
        // made.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        pump();
    }

    /** Starts the services the app asked for, destroys stopped ones, and runs due main-thread work. */
    public void pump() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Posted work runs first because it may start or stop services, and the loops below
        // collect those.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // Created once with the first intent. A class name that cannot be loaded ends in
                // IllegalStateException.
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, controller);
            }
            // Flags 0 with a fresh id on every start.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            // A stop for a service never started through pump finds no controller and is ignored.
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        // An explicit iterator lets services that called stopSelf be removed while the map is
        // walked.
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
            }
        }
        // Runs work posted by onStartCommand and onDestroy in the loops above.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper, worker threads and services run for ms. */
    public void waitMs(long ms) {
        // Advances in 20 ms steps, so ms rounds up: 50 gives steps at 0, 20 and 40, which is 60
        // ms. Each step sleeps in real time for worker threads, moves the looper clock for delayed
        // tasks, then pumps services.
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting early.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pump();
        }
    }

    public static String json(Object value) {
        // wrap turns maps and collections into JSON types and null into JSONObject.NULL, printed
        // as null. A string comes back unchanged and is quoted here. org.json escapes slashes, and
        // the replace keeps paths readable, so "a/b" prints as "a/b" in quotes.
        Object wrapped = JSONObject.wrap(value);
        return (wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped)).replace("\\/", "/");
    }

    /** JSON text to the maps, lists and boxed values that Flutter's codec hands over. */
    public static Object parse(String text) throws Exception {
        // Wrapping the text in brackets lets bare values like 5, true, "x" or null parse too, not
        // only objects and arrays.
        return plain(new JSONArray("[" + text + "]").get(0));
    }

    /**
     * Recursive. JSON objects become HashMaps and arrays become ArrayLists, so nested arguments
     * match what the app reads.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(plain(((JSONArray) value).get(i)));
            return list;
        }
        // JSONObject.NULL becomes a real null. Numbers, strings and booleans keep the boxed type
        // the parser produced.
        return value == JSONObject.NULL ? null : value;
    }
}
