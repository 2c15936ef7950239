/*
 * Drives the backup and vpn channels end to end under Robolectric through Host, which sends method
 * calls, waits for threaded answers and logs stream events. Each test gets a fresh Host and a
 * folder tree served by TreeProvider under a temporary root. Files get explicit modification times
 * relative to now, so date cutoffs give fixed results.
 */
package com.renvenia.flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.backup.ServiceHolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/**
 * ShadowVpnBuilder and its Service shadow are installed for the tunnel test's startVpn and
 * stopVpn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnBuilder.class, ShadowVpnBuilder.Service.class})
public class BackupTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    Host host;
    // Taken once per test instance, so every date in a test shares the same reference.
    long now = System.currentTimeMillis();

    @Before
    public void start() throws Exception {
        host = new Host(null);
        // Set before the provider is registered, so that it serves files from this test's folder.
        TreeProvider.root = temp.newFolder("root");
        Robolectric.setupContentProvider(TreeProvider.class, TreeProvider.AUTHORITY);
    }

    private File write(File file, String text, long modified) throws Exception {
        // Creates missing parent folders such as "Sub" and ".thumbs".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        // The modification time set here is what scanFolders compares against cutoffMs.
        file.setLastModified(modified);
        return file;
    }

    /** A camera app saves a picture through MediaStore; answers the file behind it. */
    private String addImage(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, hence the division.
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        android.content.ContentResolver resolver = host.activity.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri("external"), values);
        try (java.io.OutputStream out = resolver.openOutputStream(uri)) {
            out.write("jpeg".getBytes());
        }
        // The system's media provider tells its observers; Robolectric's fake one does not.
        resolver.notifyChange(uri, null);
        // The "_data" column gives the file path, which queryRecentMedia reports as "path".
        try (android.database.Cursor c = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void statusAndRecentMediaComeFromMediaStore() throws Exception {
        // With READ_MEDIA_IMAGES granted, status reports "full" access.
        host.grant("android.permission.READ_MEDIA_IMAGES");
        String cat = addImage("cat.jpg");
        Map status = (Map) host.call("backup", "status", null).value;
        assertEquals("full", status.get("access"));
        assertEquals(1, status.get("visibleImages"));
        assertEquals("cat.jpg", status.get("newestImage"));
        // "images" is absent and so counts as true; a sinceMs one minute back takes in the image
        // just added.
        Map recent = (Map) host.await("backup", "queryRecentMedia", Map.of("sinceMs", now - 60000, "videos", false, "audio", false), 2000).value;
        List<Map> files = (List<Map>) recent.get("files");
        assertEquals(1, files.size());
        assertEquals("cat.jpg", files.get(0).get("name"));
        assertEquals("image", files.get(0).get("kind"));
        assertEquals(cat, files.get(0).get("path"));
    }

    @Test
    public void aPickedFolderIsGrantedAndScanned() throws Exception {
        // Thirty days back, well before the one-day cutoff used below.
        long old = now - 86400000L * 30;
        write(new File(TreeProvider.root, "a.jpg"), "a", now);
        write(new File(TreeProvider.root, "b.txt"), "b", now);
        write(new File(TreeProvider.root, "old.jpg"), "o", old);
        write(new File(TreeProvider.root, "Sub/c.JPG"), "c", now);
        write(new File(TreeProvider.root, ".thumbs/d.jpg"), "d", now);
        write(new File(TreeProvider.root, "android/e.jpg"), "e", now);
        String tree = TreeProvider.treeUri().toString();

        // The answer stays pending until the picker result arrives through host.answer.
        Host.Answer picked = host.call("backup", "pickFolder", null);
        ShadowActivity.IntentForResult opened = shadowOf(host.activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, opened.intent.getAction());
        assertEquals(host.activity.DOCUMENT_REQUEST_CODE, opened.requestCode);
        host.answer(true, tree);
        // The label is the picked folder's name.
        assertEquals(Map.of("uri", tree, "label", "root"), picked.value);
        assertEquals(List.of(Map.of("uri", tree, "label", "root")), host.call("backup", "grantedFolders", null).value);

        // The expected counts work out as follows. The 4 rows are a.jpg, b.txt, old.jpg and
        // Sub/c.JPG, since ".thumbs" and "android" are not counted. b.txt is dropped for its
        // extension and old.jpg for its date. "JPG" matches both a.jpg and c.JPG whatever their
        // case, and "not a tree" is the one unreadable uri.
        Map scan = (Map) host.await("backup", "scanFolders", Map.of("uris", List.of(tree, "not a tree"), "cutoffMs", now - 86400000L, "exts", List.of("JPG")), 2000).value;
        Set names = ((List<Map>) scan.get("files")).stream().map(f -> f.get("name")).collect(Collectors.toSet());
        assertEquals(Set.of("a.jpg", "c.JPG"), names);
        assertEquals(4, scan.get("rows"));
        assertEquals(1, scan.get("dropOther"));
        assertEquals(1, scan.get("dropBaseline"));
        assertEquals(1, scan.get("unreadable"));
    }

    @Test
    public void copyDocumentCopiesIntoTheCache() throws Exception {
        write(new File(TreeProvider.root, "a.jpg"), "picture", now);
        Uri document = DocumentsContract.buildDocumentUriUsingTree(TreeProvider.treeUri(), "root/a.jpg");
        String copy = (String) host.await("backup", "copyDocument", Map.of("uri", document.toString()), 2000).value;
        assertTrue(copy.startsWith(host.activity.getCacheDir().getPath()) && copy.endsWith(".jpg"));
        assertEquals("picture", new String(Files.readAllBytes(new File(copy).toPath())));
        Uri missing = DocumentsContract.buildDocumentUriUsingTree(TreeProvider.treeUri(), "root/none.jpg");
        Host.Answer none = host.await("backup", "copyDocument", Map.of("uri", missing.toString()), 2000);
        // A document that cannot be opened answers success with null rather than an error.
        assertEquals("success null", none.text);
    }

    @Test
    public void eventsFollowTheTunnelMediaChangesAndWatchedFolders() throws Exception {
        // A null prepare result means consent is already given, so startVpn goes on without
        // asking.
        ShadowVpnService.setPrepareResult(null);
        // Listening first, so the vpnUp event is logged.
        host.listen("backup_events");
        host.call("vpn", "startVpn", Map.of("address", "100.64.0.9"));
        assertEquals(List.of("event backup_events {\"event\":\"vpnUp\"}"), host.log);
        // With the tunnel up, four media observers are registered.
        assertEquals(4, ((Map) host.call("backup", "status", null).value).get("mediaObservers"));

        addImage("one.jpg");
        addImage("two.jpg");
        // The two quick inserts are expected to yield a single newFiles event once the main looper
        // has run for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("event backup_events {\"event\":\"vpnUp\"}", "event backup_events {\"event\":\"newFiles\"}"), host.log);

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The path's case and backslash differ from "DCIM/Camera", yet one folder is expected to
        // be watched.
        assertEquals(1, host.await("backup", "watchDirectories", Map.of("paths", List.of("dcim\\camera"), "enabled", true), 2000).value);
        FileObserver watcher = (FileObserver) ServiceHolder.service.dirObservers.get(0);
        // The observer's onEvent is called directly with a finished write of IMG_1.jpg.
        watcher.onEvent(FileObserver.CLOSE_WRITE, "IMG_1.jpg");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The third logged event comes from that write.
        assertEquals(3, host.log.size());

        host.call("vpn", "stopVpn", null);
        // Stopping the tunnel logs vpnDown and unregisters every media and folder observer.
        assertEquals("event backup_events {\"event\":\"vpnDown\"}", host.log.get(3));
        Map status = (Map) host.call("backup", "status", null).value;
        assertEquals(0, status.get("mediaObservers"));
        assertEquals(0, status.get("dirObservers"));
    }

    @Test
    public void requestPermissionsAnswersGrantedDeniedOrBlocked() {
        Host.Answer answer = host.call("backup", "requestPermissions", null);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(host.activity.PERMISSION_REQUEST_CODE, asked.requestCode);
        // The list matches SDK 34 or later, as in this test's configuration.
        assertEquals(List.of("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                "android.permission.POST_NOTIFICATIONS"), List.of(asked.requestedPermissions));
        // A denial with no rationale to show is reported as blocked.
        host.answerPermissions(false);
        assertEquals("blocked", answer.value);

        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES", true);
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", true);
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS", true);
        answer = host.call("backup", "requestPermissions", null);
        // A denial while a rationale would be shown is reported as denied.
        host.answerPermissions(false);
        assertEquals("denied", answer.value);

        answer = host.call("backup", "requestPermissions", null);
        host.answerPermissions(true);
        assertEquals("granted", answer.value);
        assertEquals("notImplemented", host.call("backup", "noSuchMethod", null).text);
    }
}
