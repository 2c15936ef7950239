/*
 * Routes method calls from a platform channel to Android actions on the held MainActivity, with
 * `kind` choosing one of three method sets: VPN control and custom tabs (0), file sharing,
 * opening, saving and device info (1), or microphone permission and meeting recording (any other
 * value). Each branch reads named arguments from the call, acts, and answers through `result` with
 * success, error or, for an unknown name, notImplemented. Some branches answer later instead: they
 * park `result` on the activity (`vpnCallback`, `audioPermissionCallback`, `pendingWrite`) for its
 * permission or activity-result handlers, or hand it to a background save thread. The recording
 * commands read and change static state on MeetingRecordService, which RecordingTicker and
 * RecorderInfoListener also update.
 */
package app.backup;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.renvenia.flutter_app.RenveniaVpnService;
import com.renvenia.flutter_app.MainActivity;
import com.renvenia.flutter_app.MeetingRecordService;

import calls.Call;

import kotlin.jvm.functions.Function0;

import tabs.TabBuilder;

import handlers.CallHandler;

import kotlin.Pair;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class MethodCallRouter implements CallHandler {
    /**
     * Fixed at construction: 0 and 1 select their own method sets, and every other value selects
     * the recording set.
     */
    public final int kind;
    /**
     * The activity every branch acts on. Branches also use it to store results that will be
     * answered after a permission dialog or the VPN consent screen.
     */
    public final MainActivity activity;

    public MethodCallRouter(MainActivity mainActivity, int i) {
        kind = i;
        activity = mainActivity;
    }

    @Override
    public final void onMethodCall(final Call methodCall, final bridge.ChannelResult result) {
        boolean z;
        switch (kind) {
            case 0: {
                MainActivity mainActivity = activity;
                final String str = (String) methodCall.method;
                if (str != null) {
                    // Switches on String.hashCode of the method name and then confirms with
                    // equals, because different strings can share a hash. A hash hit with another
                    // name breaks out to notImplemented.
                    switch (str.hashCode()) {
                        case 1316788530:
                            if (str.equals("startVpn")) {
                                // The tunnel settings go on the activity rather than being passed
                                // along. The same values are then there whether the VPN starts
                                // right away or only after the consent screen returns.
                                mainActivity.overlayAddress = (String) methodCall.argument("address");
                                mainActivity.overlayAddressV6 = (String) methodCall.argument("addressV6");
                                Boolean bool = (Boolean) methodCall.argument("fullTunnel");
                                // A missing fullTunnel counts as false, and a missing virtualId
                                // counts as 0.
                                mainActivity.fullTunnel = bool != null ? bool.booleanValue() : false;
                                Integer num = (Integer) methodCall.argument("virtualId");
                                mainActivity.virtualId = num != null ? num.intValue() : 0;
                                // Since API 33, notifications need a runtime grant. The request is
                                // fire-and-forget and any exception is swallowed, so VPN setup
                                // goes ahead whether or not it is granted.
                                if (Build.VERSION.SDK_INT >= 33 && util.CursorUtils.checkPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                    try {
                                        util.CursorUtils.requestPermissions(mainActivity, new String[]{"android.permission.POST_NOTIFICATIONS"}, mainActivity.SETTINGS_REQUEST_CODE);
                                    } catch (Exception e3) {
                                    }
                                }
                                // VpnService.prepare returns an Intent while user consent is still
                                // needed and null once it has been given.
                                Intent prepare = VpnService.prepare(mainActivity);
                                if (prepare != null) {
                                    // The result is stored so the activity's handler for
                                    // VPN_REQUEST_CODE can answer it after the consent screen.
                                    // Until then this call stays unanswered.
                                    mainActivity.vpnCallback = result;
                                    mainActivity.startActivityForResult(prepare, mainActivity.VPN_REQUEST_CODE);
                                    return;
                                } else {
                                    mainActivity.startVpn(result);
                                    return;
                                }
                            }
                            break;
                        case 1439803194:
                            if (str.equals("openCustomTab")) {
                                String str4 = (String) methodCall.argument("url");
                                // A missing url is the only case here that answers with an error.
                                // Every other failure in this branch answers false.
                                if (str4 == null) {
                                    result.error("no_url", "url is required", null);
                                    return;
                                }
                                try {
                                    // A null package means no custom-tab capable browser was
                                    // found. The caller gets false, not an error.
                                    String resolveCustomTabPackage = util.CursorUtils.resolveCustomTabPackage(mainActivity, null);
                                    if (resolveCustomTabPackage == null) {
                                        result.success(Boolean.FALSE);
                                        return;
                                    }
                                    TabBuilder tabBuilder = new TabBuilder();
                                    ((Intent) tabBuilder.intent).putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                                    // As the casts show, the built object carries the launch
                                    // Intent in `method` and the start-options Bundle in
                                    // `arguments`.
                                    Call build = tabBuilder.build();
                                    ((Intent) build.method).setPackage(resolveCustomTabPackage);
                                    Uri uri = Uri.parse(str4);
                                    Intent tabIntent = (Intent) build.method;
                                    tabIntent.setData(uri);
                                    mainActivity.startActivity(tabIntent, (Bundle) build.arguments);
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception e4) {
                                    result.success(Boolean.FALSE);
                                    return;
                                }
                            }
                            break;
                        case 1537124085:
                            if (str.equals("isVpnRunning")) {
                                RenveniaVpnService renveniaVpnService = RenveniaVpnService.instance;
                                // VPN counts as running only when a service instance exists and
                                // its vpnInterface is non-null. With no instance the answer is
                                // false.
                                result.success(Boolean.valueOf((renveniaVpnService != null ? renveniaVpnService.vpnInterface : null) != null));
                                return;
                            }
                            break;
                        case -1884343918:
                            if (str.equals("stopVpn")) {
                                Intent intent3 = new Intent(mainActivity, RenveniaVpnService.class);
                                // Stopping is sent as an action intent to the service. True is
                                // answered at once, without waiting for the tunnel to close.
                                intent3.setAction("com.renvenia.flutter_app.STOP_VPN");
                                mainActivity.startService(intent3);
                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
            case 1: {
                MainActivity mainActivity3 = activity;
                String str7 = (String) methodCall.method;
                if (str7 != null) {
                    // Starts as true and becomes false on any exception, so shareFile and openFile
                    // report whether the chooser was launched.
                    boolean z2 = true;
                    int hashCode = str7.hashCode();
                    MainActivity mainActivity4 = mainActivity3;
                    switch (hashCode) {
                        case -1582452229:
                            if (str7.equals("shareFile")) {
                                String str8 = (String) methodCall.argument("path");
                                if (str8 != null) {
                                    File file4 = new File(str8);
                                    String name3 = file4.getName();
                                    // The MIME type comes from the file name, or from the optional
                                    // "mime" argument, through MainActivity.resolveMimeType.
                                    String resolveMimeType3 = MainActivity.resolveMimeType(name3, (String) methodCall.argument("mime"));
                                    try {
                                        // The content URI authority is the package name plus
                                        // ".fileprovider". getUriForFile throws
                                        // IllegalArgumentException for a path outside the
                                        // provider's configured roots, and that ends up as a false
                                        // answer.
                                        Uri d3 = FileProvider.getUriForFile(mainActivity4, mainActivity4.getPackageName() + ".fileprovider", file4);
                                        Intent intent5 = new Intent("android.intent.action.SEND");
                                        intent5.setType(resolveMimeType3);
                                        intent5.putExtra("android.intent.extra.STREAM", d3);
                                        // The ClipData together with the read grant lets the app
                                        // picked in the chooser read the content URI.
                                        intent5.setClipData(ClipData.newUri(mainActivity4.getContentResolver(), file4.getName(), d3));
                                        // Without this read grant, the receiving app could not
                                        // open the content URI.
                                        intent5.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mainActivity4.startActivity(Intent.createChooser(intent5, file4.getName()));
                                    } catch (Exception e5) {
                                        z2 = false;
                                    }
                                    result.success(Boolean.valueOf(z2));
                                    return;
                                }
                                result.error("no_path", "path is required", null);
                                return;
                            }
                            break;
                        case -505062682:
                            if (str7.equals("openFile")) {
                                String str9 = (String) methodCall.argument("path");
                                if (str9 != null) {
                                    File file5 = new File(str9);
                                    try {
                                        Uri d4 = FileProvider.getUriForFile(mainActivity4, mainActivity4.getPackageName() + ".fileprovider", file5);
                                        String name4 = file5.getName();
                                        String replaceAfterLast2 = StringsKt.substringAfterLast(name4, '.', "");
                                        Locale locale2 = Locale.ROOT;
                                        String lowerCase2 = replaceAfterLast2.toLowerCase(locale2);
                                        String mimeTypeFromExtension2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerCase2);
                                        if (mimeTypeFromExtension2 == null) {
                                            mimeTypeFromExtension2 = "*/*";
                                        }
                                        Intent intent6 = new Intent("android.intent.action.VIEW");
                                        intent6.setDataAndType(d4, mimeTypeFromExtension2);
                                        intent6.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // Wrapping the intent in a chooser lets the user pick the
                                        // viewer every time instead of using a remembered default.
                                        mainActivity4.startActivity(Intent.createChooser(intent6, file5.getName()));
                                    } catch (Exception e6) {
                                        z2 = false;
                                    }
                                    result.success(Boolean.valueOf(z2));
                                    return;
                                }
                                result.error("no_path", "path is required", null);
                                return;
                            }
                            break;
                        case 698114387:
                            if (str7.equals("notifyDavRootsChanged")) {
                                ContentResolver contentResolver2 = mainActivity4.getApplicationContext().getContentResolver();
                                // Notifies observers of the roots URI of the documents provider
                                // whose authority is the package name plus ".documents". File
                                // pickers showing those roots can then reload them.
                                contentResolver2.notifyChange(DocumentsContract.buildRootsUri(mainActivity4.getPackageName() + ".documents"), null);
                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                        case 780988929:
                            if (str7.equals("deviceName")) {
                                // Ask each name source in turn; the first non-blank answer wins.
                                Iterator iterator = CollectionsKt.listOf(new Function0[]{new DeviceNameProvider(mainActivity4, 1), new DeviceNameProvider(mainActivity4, 0), new DeviceInfoProvider(0)}).iterator();
                                String deviceName;
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        // The fallback used when no provider gives a non-blank
                                        // name.
                                        deviceName = "Android phone";
                                        break;
                                    }
                                    Function0 provider = (Function0) iterator.next();
                                    String candidate = null;
                                    try {
                                        // A provider that throws is treated like one that returned
                                        // null, and the loop moves on to the next provider.
                                        candidate = (String) provider.invoke();
                                    } catch (Exception e13) {
                                    }
                                    if (candidate != null && !StringsKt.isBlank(candidate)) {
                                        // Leading and trailing whitespace is removed, so "  Pixel
                                        // " is answered as "Pixel".
                                        deviceName = StringsKt.trim((CharSequence) candidate).toString();
                                        break;
                                    }
                                }
                                result.success(deviceName);
                                return;
                            }
                            break;
                        case 1064455553:
                            if (str7.equals("refreshWindowInsets")) {
                                // Hides the system bars again, for example after a dialog or
                                // another app has shown them.
                                mainActivity4.hideSystemUi();
                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                        case 2024307443:
                            if (str7.equals("saveToDownloads")) {
                                String str11 = (String) methodCall.argument("path");
                                String str12 = (String) methodCall.argument("name");
                                // Both path and name are required. The name gives the saved file's
                                // name and, with the optional "mime" argument, its MIME type.
                                if (str11 != null && str12 != null) {
                                    File file6 = new File(str11);
                                    String resolveMimeType4 = MainActivity.resolveMimeType(str12, (String) methodCall.argument("mime"));
                                    // isFile is false both for a missing path and for a directory,
                                    // so both cases report "source file missing".
                                    if (!file6.isFile()) {
                                        result.error("save_failed", "source file missing", null);
                                        return;
                                    }
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        // From API 29 the save runs at once on a new thread, with
                                        // no storage permission check. The task receives `result`
                                        // and answers it.
                                        new Thread(new FileSaveTask(mainActivity4, file6, str12, resolveMimeType4, result)).start();
                                        return;
                                    } else if (util.CursorUtils.checkPermission(mainActivity4, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        // Only one save can wait for the permission at a time. A
                                        // second request gets an error rather than replacing the
                                        // waiting one, whose result would then never be answered.
                                        if (mainActivity4.pendingWrite != null) {
                                            result.error("save_failed", "another save is waiting for permission", null);
                                            return;
                                        }
                                        // Everything needed to finish the save is kept on the
                                        // activity, so the handler for STORAGE_REQUEST_CODE can
                                        // run it once the user answers.
                                        mainActivity4.pendingWrite = new PendingSave(file6, str12, resolveMimeType4, result);
                                        util.CursorUtils.requestPermissions(mainActivity4, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, mainActivity4.STORAGE_REQUEST_CODE);
                                        return;
                                    } else {
                                        // The permission is already held, so the save runs
                                        // straight away on its own thread.
                                        new Thread(new FileSaveTask(str12, file6, mainActivity4, resolveMimeType4, result)).start();
                                        return;
                                    }
                                }
                                result.error("bad_args", "path and name are required", null);
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
            default: {
                MainActivity mainActivity5 = activity;
                final String str13 = (String) methodCall.method;
                boolean z3 = false;
                if (str13 != null) {
                    // A switch on a String compiles to the same hash-then-equals check that the
                    // other sets write out by hand.
                    switch (str13) {
                        case "hasMicPermission":
                            if (util.CursorUtils.checkPermission(mainActivity5, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                z3 = true;
                            }
                            result.success(Boolean.valueOf(z3));
                            return;
                        case "requestMicPermission":
                            // If the permission is already granted, true is answered without
                            // showing a dialog.
                            if (util.CursorUtils.checkPermission(mainActivity5, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                result.success(Boolean.TRUE);
                                return;
                            } else {
                                // The result waits on the activity until
                                // AUDIO_PERMISSION_REQUEST_CODE comes back. A second request made
                                // before then overwrites the stored result.
                                mainActivity5.audioPermissionCallback = result;
                                util.CursorUtils.requestPermissions(mainActivity5, new String[]{"android.permission.RECORD_AUDIO"}, mainActivity5.AUDIO_PERMISSION_REQUEST_CODE);
                                return;
                            }
                        case "start":
                            final String str14 = (String) methodCall.argument("path");
                            if (str14 != null) {
                                // Without microphone permission, start answers false and does not
                                // prompt. Callers are expected to use requestMicPermission first.
                                if (util.CursorUtils.checkPermission(mainActivity5, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                                    result.success(Boolean.FALSE);
                                    return;
                                }
                                Intent intent7 = new Intent(mainActivity5, MeetingRecordService.class);
                                intent7.setAction("com.renvenia.flutter_app.REC_START");
                                intent7.putExtra("path", str14);
                                // Numeric arguments are read as Number, so either an Integer or a
                                // Long from the channel works.
                                Number number = (Number) methodCall.argument("maxMs");
                                // The defaults are 43,200,000 ms (12 hours) in total and 3,600,000
                                // ms (1 hour) per segment, with at most 12 segments. Twelve
                                // one-hour segments therefore cover the 12-hour maximum.
                                intent7.putExtra("maxMs", number != null ? number.longValue() : 43200000L);
                                Number number2 = (Number) methodCall.argument("segmentMs");
                                intent7.putExtra("segmentMs", number2 != null ? number2.longValue() : 3600000L);
                                Number number3 = (Number) methodCall.argument("maxSegments");
                                intent7.putExtra("maxSegments", number3 != null ? number3.intValue() : 12);
                                // True means only that the start intent was sent. The service
                                // opens the recorder itself, so a failure there is not reported
                                // through this answer.
                                PlatformHelper.startForegroundService(mainActivity5, intent7);
                                result.success(Boolean.TRUE);
                                return;
                            }
                            result.error("no_path", "path is required", null);
                            return;
                        case "stop":
                            Context applicationContext = mainActivity5.getApplicationContext();
                            MeetingRecordService service = MeetingRecordService.instance;
                            Object finished = null;
                            if (service != null) {
                                // Whatever stopRecording returns is sent back to the caller. With
                                // no running service instance, the answer is null.
                                finished = service.stopRecording();
                                // The stop request goes through the application context, so the
                                // service is stopped independently of this activity.
                                applicationContext.stopService(new Intent(applicationContext, MeetingRecordService.class));
                            }
                            result.success(finished);
                            return;
                        case "ackFinished":
                            String str15 = (String) methodCall.argument("path");
                            if (str15 != null) {
                                // Removing the path drops it from the "finished" list that state
                                // reports. An unknown or missing path changes nothing, and true is
                                // answered either way.
                                MeetingRecordService.finishedSegments.remove(str15);
                            }
                            result.success(Boolean.TRUE);
                            return;
                        case "pause":
                            MeetingRecordService service2 = MeetingRecordService.instance;
                            z = false;
                            if (service2 != null) {
                                // Pausing only acts while recording and not already paused.
                                // Otherwise false is answered and nothing changes.
                                if (!MeetingRecordService.isRecording || MeetingRecordService.isPaused) {
                                    result.success(Boolean.valueOf(z));
                                    return;
                                }
                                try {
                                    MediaRecorder recorder = service2.recorder;
                                    if (recorder != null) {
                                        recorder.pause();
                                    }
                                    // Adds the time since the last start or resume to
                                    // accumulatedMs, so paused time is not counted. For example,
                                    // startTime 10,000 and now 70,000 adds 60,000 ms.
                                    service2.accumulatedMs += SystemClock.elapsedRealtime() - service2.startTime;
                                    MeetingRecordService.isPaused = true;
                                    z = true;
                                } catch (Exception e9) {
                                    // If pause throws, false is answered. isPaused stays false,
                                    // because the failed pause throws before that flag is set.
                                    z = false;
                                }
                            }
                            result.success(Boolean.valueOf(z));
                            return;
                        case "resume":
                            MeetingRecordService service3 = MeetingRecordService.instance;
                            if (service3 != null) {
                                if (!MeetingRecordService.isRecording || !MeetingRecordService.isPaused) {
                                    z3 = false;
                                    result.success(Boolean.valueOf(z3));
                                    return;
                                }
                                try {
                                    MediaRecorder recorder2 = service3.recorder;
                                    if (recorder2 != null) {
                                        recorder2.resume();
                                    }
                                    // Resetting startTime makes the next pause add only the time
                                    // since this resume.
                                    service3.startTime = SystemClock.elapsedRealtime();
                                    MeetingRecordService.isPaused = false;
                                    z3 = true;
                                } catch (Exception e10) {
                                    z3 = false;
                                }
                            }
                            result.success(Boolean.valueOf(z3));
                            return;
                        case "state":
                            Boolean valueOf = Boolean.valueOf(MeetingRecordService.isRecording);
                            Pair pair = new Pair("recording", valueOf);
                            Boolean valueOf2 = Boolean.valueOf(MeetingRecordService.isPaused);
                            Pair pair2 = new Pair("paused", valueOf2);
                            Long valueOf3 = Long.valueOf(MeetingRecordService.elapsedMs);
                            Pair pair3 = new Pair("elapsedMs", valueOf3);
                            // Amplitude stays 0 when there is no recorder or when getMaxAmplitude
                            // throws. getMaxAmplitude reports the peak since its previous call, so
                            // each state poll sees the peak since the last poll.
                            Integer valueOf4 = Integer.valueOf(0);
                            try {
                                MeetingRecordService service4 = MeetingRecordService.instance;
                                if (service4 != null) {
                                    MediaRecorder recorder3 = service4.recorder;
                                    if (recorder3 != null) {
                                        valueOf4 = Integer.valueOf(recorder3.getMaxAmplitude());
                                    }
                                }
                            } catch (Exception e11) {
                            }
                            Pair pair4 = new Pair("amplitude", valueOf4);
                            // The finished list is copied into a new ArrayList, so the answer is a
                            // snapshot and is not affected by later changes. hitLimit is the
                            // rolling flag, which the ticker and info listener set when a limit
                            // ends the recording.
                            result.success(MapsKt.mapOf(pair, pair2, pair3, pair4, new Pair("hitLimit", Boolean.valueOf(MeetingRecordService.rolling)), new Pair("segmentIndex", Integer.valueOf(MeetingRecordService.segmentIndex)), new Pair("finished", new ArrayList(MeetingRecordService.finishedSegments)), new Pair("path", MeetingRecordService.currentPath)));
                            return;
                        case "openAppSettings":
                            try {
                                // Opens this app's system details page, where the user can grant
                                // permissions that were denied. False is answered if no activity
                                // handles the intent.
                                mainActivity5.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity5.getPackageName(), null)));
                                z3 = true;
                            } catch (Exception e12) {
                            }
                            result.success(Boolean.valueOf(z3));
                            return;
                    }
                }
                result.notImplemented();
                return;
            }
        }
    }
}
