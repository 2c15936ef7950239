/*
 * Hosts the Flutter UI on a cached engine and answers its platform channels for VPN start,
 * sharing, recording, permission prompts, folder picking and saving to Downloads. onCreate builds
 * and caches the "mun_main" engine once, with its Dart main entrypoint and backup channels, before
 * the host activity starts, and getCachedEngineId returns the same key. Each pending request keeps
 * its ChannelResult in a field. The matching onActivityResult or onRequestPermissionsResult branch
 * takes it, clears the field and then answers, so every stored callback is answered at most once.
 * The static instance field points at the live activity and is cleared only by that same
 * activity's onDestroy.
 */
package com.renvenia.flutter_app;

import inject.Injector;

import bridge.ChannelResult;
import bridge.DecorViewTask;

import app.backup.BackupScanner;
import app.backup.FileSaveTask;
import app.backup.MethodCallRouter;
import app.backup.NetworkTracker2;
import app.backup.PendingSave;
import app.backup.ProgressUpdater;
import app.backup.ServiceHolder;
import app.backup.SurfaceUtils;

import kotlin.text.StringsKt;

import host.HostActivity;

import kotlin.io.ByteStreamsKt;

import engine.EngineCache;
import engine.EngineInstance;

import executor.Entrypoint;
import executor.EntrypointExecutor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import loader.EngineLoader;

import io.flutter.plugin.platform.g_2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Flutter 진입점. 네이티브 채널 이름을 정의하고 VPN 시작, 다운로드 저장,
 * 권한·문서 선택 결과 전달을 담당한다.
 */
public final class MainActivity extends HostActivity {

    /**
     * Channel names passed to configureFlutterEngine, which binds each one to a router of its own
     * kind.
     */
    public final String VPN_CHANNEL = "com.renvenia.flutter_app/vpn";
    public final String SHARE_CHANNEL = "com.renvenia.flutter_app/share";
    public final String RECORD_CHANNEL = "com.renvenia.flutter_app/record";

    /**
     * Set just before super.onCreate and cleared in onDestroy only when it still points at this
     * activity, so other code can reach the live activity or see null.
     */
    public static volatile MainActivity instance;
    /**
     * Pending answer for a PERMISSION_REQUEST_CODE prompt; it receives "granted", "denied" or
     * "blocked".
     */
    public ChannelResult permissionCallback;

    /**
     * Request codes that tell apart the results routed through onActivityResult and
     * onRequestPermissionsResult.
     */
    public final int VPN_REQUEST_CODE = 28021;
    public final int PERMISSION_REQUEST_CODE = 25185;
    public final int AUDIO_PERMISSION_REQUEST_CODE = 28009;
    public final int DOCUMENT_REQUEST_CODE = 25711;

    /**
     * VPN settings copied into the start intent's extras by startVpn; they are read at call time,
     * so they must be set before it runs.
     */
    public boolean fullTunnel;
    public int virtualId;

    /**
     * Waits for the VPN consent result; on RESULT_OK it is handed to startVpn, otherwise it
     * receives -1.
     */
    public ChannelResult vpnCallback;
    public String overlayAddress;
    public String overlayAddressV6;

    // 문서 선택 콜백
    public ChannelResult documentCallback;

    /**
     * Save held back until the STORAGE_REQUEST_CODE permission result arrives; it then runs on a
     * new thread or fails with "denied".
     */
    public PendingSave pendingWrite;

    public ChannelResult audioPermissionCallback;

    public final int SETTINGS_REQUEST_CODE = 28271;
    public final int STORAGE_REQUEST_CODE = 25719;

    /**
     * 시스템 UI를 숨기는 작업을 decorView에 게시한다.
     */
    public final void hideSystemUi() {
        // Returns early when there is no window yet; the hide task is posted on the decor view
        // rather than run inline, and it is re-applied on every resume and focus gain.
        final android.view.Window window = getWindow();
        if (window == null) return;

        final View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.post(new DecorViewTask(1, decorView));
        }
    }

    /**
     * 다운로드(MediaStore)로 파일을 복사하고 실제로 부여된 표시 이름을 돌려준다.
     * 복사에 실패하면 만든 항목을 지운다.
     */
    public final String saveToDownloads(File source, String name, String mime) throws IOException {
        // The row is inserted with IS_PENDING 1 and switched to 0 only after the bytes are copied,
        // so a half-written file is never published.
        ContentResolver resolver = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1); // 기록 중엔 목록에 안 보이게
        Uri collection = SurfaceUtils.downloadsContentUri();
        // A null insert result throws, so no row is left behind and the caller sees the failure.
        Uri uri = resolver.insert(collection, values);
        if (uri == null) throw new IllegalStateException("MediaStore insert failed");
        try {
            java.io.OutputStream out = resolver.openOutputStream(uri);
            if (out == null) throw new IllegalStateException("cannot open Downloads entry for writing");
            try (java.io.FileInputStream in = new java.io.FileInputStream(source)) {
                // Streams the file in 8192-byte chunks; the input closes through
                // try-with-resources and the output in finally, before the pending flag is
                // cleared.
                ByteStreamsKt.copyTo(in, out, 8192);
            } finally {
                out.close();
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        } catch (Exception e) {
            // A failed copy or update deletes the inserted row, with delete errors ignored, and
            // then rethrows the original exception.
            try { resolver.delete(uri, null, null); } catch (Exception ignored) {}
            throw e;
        }
        // MediaStore가 실제로 부여한 이름(중복 시 자동 변경됨)을 돌려준다
        try (android.database.Cursor c = resolver.query(uri,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String n = c.getString(0);
                if (n != null && !n.isEmpty()) return n;
            }
        } catch (Exception ignored) {
        }
        // Falls back to the requested name when the query fails or returns no non-empty name.
        return name;
    }

    public final void startVpn(ChannelResult result) {
        // The progress callback is stored on the service class before the service is started, so
        // the service can report back through this result.
        RenveniaVpnService.callback = new ProgressUpdater(this, result);
        
        Intent intent = new Intent(this, RenveniaVpnService.class);
        intent.setAction("com.renvenia.flutter_app.START_VPN");
        intent.putExtra("overlay_address", overlayAddress);
        intent.putExtra("overlay_address_v6", overlayAddressV6);
        intent.putExtra("full_tunnel", fullTunnel);
        intent.putExtra("virtual_id", virtualId);
        startService(intent);
    }

    /**
     * ACTION_OPEN_DOCUMENT_TREE URI에서 폴더명을 추출한다.
     * 표시 이름을 먼저 조회하고, 실패하면 문서 ID의 ':' 뒤 부분,
     * 그마저 실패하면 getLastPathSegment로 폴백한다.
     */
    public final String resolveFolderName(Uri treeUri) {
        // Three tiers, each with its own error handling. Example: for a tree document ID
        // "primary:Music" with no display name, the second tier returns "Music". For "primary:"
        // the text after the colon is empty, so it returns "내장 저장소". An ID with no colon is
        // returned whole.
        try {
            // DocumentsContract를 사용하여 표시 이름 조회
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            try (android.database.Cursor cursor = getContentResolver().query(
                    documentUri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (name != null && !name.isEmpty()) return name;
                }
            }
        } catch (Exception ignored) {
        }
        // 문서 ID에서 ':' 뒤 부분 사용
        try {
            String docId = DocumentsContract.getTreeDocumentId(treeUri);
            String label = StringsKt.substringAfter(docId, ':', docId);
            return label.isEmpty() ? "내장 저장소" : label;
        } catch (Exception ignored) {
        }
        // Last resort when the document ID itself cannot be read.
        String seg = treeUri.getLastPathSegment();
        return seg != null ? seg : "문서 폴더";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Clearing the callback before answering keeps a repeated result from answering it twice.
        // A refused consent reports -1 instead of starting the service.
        if (requestCode == VPN_REQUEST_CODE && vpnCallback != null) {
            ChannelResult cb = vpnCallback;
            vpnCallback = null;
            if (resultCode == Activity.RESULT_OK) {
                startVpn(cb);
            } else {
                cb.success(-1);
            }
        } else if (requestCode == DOCUMENT_REQUEST_CODE) {
            if (documentCallback != null) {
                ChannelResult cb = documentCallback;
                documentCallback = null;
                // A cancelled picker, or RESULT_OK with no data, gives a null URI and an immediate
                // null answer.
                Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    // 사용자가 취소하면 uri가 null이므로 null을 돌려주고 종료.
                    cb.success(null);
                    return;
                }
                Map result = null;
                try {
                    // Taking persistable read permission keeps access to the tree after restarts.
                    // If it or the label lookup throws, result stays null and Flutter gets null
                    // rather than a partial map.
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // URI에 표시 이름이 없으므로 폴더명을 추출
                    String label = resolveFolderName(uri);
                    result = MapsKt.mapOf(new Pair[]{
                            new Pair("uri", uri.toString()),
                            new Pair("label", label)});
                } catch (Exception e) {
                    // 실패하면 null을 돌려준다
                }
                cb.success(result);
            }
        } 
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 캐시된 엔진 "mun_main"이 없으면 super.onCreate보다 먼저 생성해 등록한다.
        ServiceHolder holder = ServiceHolder.INSTANCE;
        // Holding the holder's lock during the null check means the first activity creates the
        // engine and later ones reuse the cached one.
        Context appCtx = getApplicationContext();
        synchronized(holder) {
            if (EngineCache.getInstance().engines.get("mun_main") == null) {
                Context engineCtx = appCtx.getApplicationContext();
                EngineInstance e = new EngineInstance(engineCtx, null, new g_2());
                EntrypointExecutor executor = e.executor;
                EngineLoader loader = Injector.instance().loader;
                // The engine loader must be initialized before a Dart entrypoint can be built;
                // otherwise this throws an AssertionError.
                if (!loader.initialized) {
                    throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
                }
                // Runs the Dart "main" function from the loader's assets directory. The engine is
                // then cached under the key getCachedEngineId returns, and the backup channels and
                // network tracker are attached to it.
                executor.execute(new Entrypoint(loader.appInfo.assetsDir, "main"), null);
                EngineCache.getInstance().engines.put("mun_main", e);
                BackupScanner s = new BackupScanner(engineCtx);
                s.registerChannels(e);
                ServiceHolder.service = s;
                NetworkTracker2.INSTANCE.start(engineCtx, e);
            }
        }

        // The engine already exists at this point, so super.onCreate can attach to the cached
        // "mun_main" engine.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final String getCachedEngineId() {
        return "mun_main";
    }

    /**
     * Registers the activity's own channels on the cached engine: kind 0 VPN, kind 1 share, kind 2
     * recording.
     */
    @Override
    public final void configureFlutterEngine(EngineInstance engine) {
        new E.h_2(engine.executor, VPN_CHANNEL, 8).p(new MethodCallRouter(this, 0));
        new E.h_2(engine.executor, SHARE_CHANNEL, 8).p(new MethodCallRouter(this, 1));
        new E.h_2(engine.executor, RECORD_CHANNEL, 8).p(new MethodCallRouter(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Compared against this so an old activity being destroyed does not clear a newer
        // activity's reference.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallback != null) {
            ChannelResult cb = permissionCallback;
            permissionCallback = null;
            
            // An empty grant array, as seen when a prompt is interrupted, counts as not granted.
            boolean allGranted = grantResults.length > 0;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            
            if (allGranted) {
                cb.success("granted");
            } else {
                // 부여되지 않은 권한 중 하나라도 '다시 묻지 않기' 상태인지 확인합니다.
                // 요청된 권한 배열 전체를 스캔하여 거부된 항목이 있는지 체크합니다.
                boolean anyPermanentlyDenied = false;
                // If permissions is longer than grantResults, a missing result is null and counts
                // as denied. The loop stops at the first denied permission whose rationale cannot
                // be shown.
                for (int i = 0; i < permissions.length; i++) {
                    Integer res = (i >= 0 && i < grantResults.length) ? grantResults[i] : null;
                    if (res == null || res != PackageManager.PERMISSION_GRANTED) {
                        String perm = permissions[i];
                        boolean shouldShow;

                        // API 33 미만에는 POST_NOTIFICATIONS 런타임 권한이 없으므로
                        // shouldShowRequestPermissionRationale 호출을 생략합니다.
                        if (Build.VERSION.SDK_INT < 33 && android.text.TextUtils.equals("android.permission.POST_NOTIFICATIONS", perm)) {
                            shouldShow = false;
                        } else if (Build.VERSION.SDK_INT >= 32) {
                            shouldShow = shouldShowRequestPermissionRationale(perm);
                        } else if (Build.VERSION.SDK_INT == 31) {
                            try {
                                java.lang.reflect.Method m = PackageManager.class.getMethod("shouldShowRequestPermissionRationale", new Class[] {String.class});
                                // Calls the method through reflection on the PackageManager. If
                                // lookup or invocation fails, it falls back to the activity's own
                                // rationale check.
                                shouldShow = (boolean) m.invoke(getApplication().getPackageManager(), perm);
                            } catch (NoSuchMethodException | java.lang.reflect.InvocationTargetException | IllegalAccessException e2) {
                                shouldShow = shouldShowRequestPermissionRationale(perm);
                            }
                        } else {
                            shouldShow = shouldShowRequestPermissionRationale(perm);
                        }

                        if (!shouldShow) {
                            anyPermanentlyDenied = true;
                            break;
                        }
                    }
                }
                
                // 안내 창(Rationale)을 띄울 수 없는 거부가 있거나 결과가 비어 있으면 'blocked'로 보고합니다.
                cb.success(anyPermanentlyDenied || grantResults.length == 0 ? "blocked" : "denied");
            }
        } else if (requestCode == AUDIO_PERMISSION_REQUEST_CODE && audioPermissionCallback != null) {
            ChannelResult cb = audioPermissionCallback;
            audioPermissionCallback = null;
            // Empty results count as refused; Flutter receives a plain boolean.
            boolean granted = grantResults.length > 0;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            cb.success(granted);
        }
        else if (requestCode == STORAGE_REQUEST_CODE && pendingWrite != null) {
            PendingSave w = pendingWrite;
            pendingWrite = null;
            boolean granted = grantResults.length > 0;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                // The copy runs on a new thread so file I/O stays off the main thread; the saved
                // name, source, MIME type and result travel with the task.
                new Thread(new FileSaveTask(w.name, w.source, this, w.mime, w.result)).start();
            } else {
                w.result.error("denied", "WRITE_EXTERNAL_STORAGE denied", null);
            }
        }
    }

    public static String resolveMimeType(String name, String mime) {
        String normalizedMime = mime != null ? StringsKt.trim((CharSequence) mime).toString().toLowerCase(Locale.ROOT) : null;
        if (normalizedMime != null && !normalizedMime.isEmpty()
                && StringsKt.contains(normalizedMime, '/', false)
                && !normalizedMime.equals("application/octet-stream")
                && !StringsKt.endsWith(normalizedMime, "/*", false)) {
            return normalizedMime;
        }
        String ext = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
        String resolved = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return resolved != null ? resolved : "application/octet-stream";
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-hides the system bars each time the activity returns to the foreground.
        hideSystemUi();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only regaining focus re-hides the bars; losing focus leaves them alone.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
