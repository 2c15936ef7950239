/*
 * Dispatches the backup channel's method calls by name, reading arguments through small helpers
 * that supply defaults for missing values. Quick reads answer at once on the calling thread.
 * Queries, scans, watches and copies each start their own thread and answer later. The picker and
 * permission calls store the result on MainActivity and leave the answer to its activity-result
 * callbacks, so a second such call before the first returns replaces the stored result.
 */
package app.backup;

import android.content.Intent;
import android.os.Build;

import com.renvenia.flutter_app.MainActivity;

import java.util.ArrayList;
import java.util.List;

import bridge.ChannelResult;
import calls.Call;
import handlers.CallHandler;
import kotlin.collections.EmptyList;

/**
 * Handles "com.renvenia.flutter_app/backup". Blocking work runs on a new thread through the task
 * classes, which answer on the scanner's main-thread handler; the folder picker and the permission
 * request are answered by MainActivity's result callbacks.
 */
public final class PluginChannelHandler implements CallHandler {
    public final BackupScanner scanner;

    public PluginChannelHandler(BackupScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * A missing flag counts as true: queryRecentMedia with only "videos": false and "audio": false
     * still queries images.
     */
    private static boolean flag(Call call, String key) {
        Boolean value = (Boolean) call.argument(key);
        return value == null || value;
    }

    /**
     * A missing list becomes an empty list, so the tasks never receive null.
     */
    private static List list(Call call, String key) {
        List value = (List) call.argument(key);
        return value != null ? value : EmptyList.INSTANCE;
    }

    /**
     * A missing number becomes 0.
     */
    private static long number(Call call, String key) {
        Number value = (Number) call.argument(key);
        return value != null ? value.longValue() : 0L;
    }

    @Override
    public final void onMethodCall(Call call, ChannelResult result) {
        String method = (String) call.method;
        MainActivity activity = MainActivity.instance;
        // A null method name falls through to notImplemented, like an unknown one.
        switch (method == null ? "" : method) {
            case "status":
                result.success(scanner.collectStatus());
                return;
            case "queryRecentMedia":
                new Thread(new MapQueryTask(scanner, number(call, "sinceMs"), flag(call, "images"),
                        flag(call, "videos"), flag(call, "audio"), result)).start();
                return;
            case "scanFolders":
                new Thread(new MapBatchQueryTask(scanner, list(call, "uris"), number(call, "cutoffMs"),
                        list(call, "exts"), result)).start();
                return;
            case "watchDirectories": {
                // Remembered so that the tunnel coming up applies them again (ObserverEventTask 1).
                List paths = list(call, "paths");
                // Unlike flag, a missing "enabled" means false.
                boolean enabled = Boolean.TRUE.equals(call.argument("enabled"));
                scanner.watchedPaths = paths;
                scanner.watching = enabled;
                new Thread(new BatchTask(scanner, paths, enabled, result)).start();
                return;
            }
            case "copyDocument":
                new Thread(new DocumentCopyTask((String) call.argument("uri"), scanner, result)).start();
                return;
            case "grantedFolders":
                result.success(scanner.getGrantedFolders());
                return;
            case "pickFolder":
                activity.documentCallback = result;
                // The request code lets MainActivity route the picked tree back to
                // documentCallback.
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), activity.DOCUMENT_REQUEST_CODE);
                return;
            case "requestPermissions": {
                // The media permissions that BackupScanner.getAccessLevel checks on this SDK.
                ArrayList<String> permissions = new ArrayList<>();
                // Below SDK 33 one storage permission covers media; from 33 images have their own
                // permission, 34 adds the partial-selection one, and notifications are asked for
                // as well.
                if (Build.VERSION.SDK_INT < 33) {
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                } else {
                    permissions.add("android.permission.READ_MEDIA_IMAGES");
                    if (Build.VERSION.SDK_INT >= 34) permissions.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
                    permissions.add("android.permission.POST_NOTIFICATIONS");
                }
                activity.permissionCallback = result;
                util.CursorUtils.requestPermissions(activity, permissions.toArray(new String[0]), activity.PERMISSION_REQUEST_CODE);
                return;
            }
            default:
                result.notImplemented();
        }
    }
}
