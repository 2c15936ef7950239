/*
 * Tests the share channel through Host. It checks chooser intents and the FileProvider URI, the
 * copy into Downloads via MediaStore, the save after a storage-permission answer, device name
 * sources, the roots notification, system bar hiding, and refusals. Setup writes "pdf bytes" into
 * report.pdf under the app's cache folder.
 */
package com.renvenia.flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import app.backup.PendingSave;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    Host host;
    File report;

    @Before
    public void start() throws Exception {
        host = new Host(null);
        report = new File(host.activity.getCacheDir(), "report.pdf");
        Files.write(report.toPath(), "pdf bytes".getBytes());
    }

    private Intent chosen() {
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String read(ContentResolver resolver, Uri uri) throws Exception {
        try (InputStream in = resolver.openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void shareFileSendsAReadableContentUri() throws Exception {
        assertEquals(true, host.call("share", "shareFile", Map.of("path", report.getPath())).value);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renvenia.flutter_app.fileprovider", uri.getAuthority());
        // Reading through the resolver proves the URI serves the file's bytes.
        assertEquals("pdf bytes", read(host.activity.getContentResolver(), uri));
    }

    @Test
    public void openFileViewsWithTheExtensionsMimeType() {
        assertEquals(true, host.call("share", "openFile", Map.of("path", report.getPath())).value);
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void saveToDownloadsCopiesThroughMediaStore() throws Exception {
        // await, because the copy answers after the call returns; it waits up to 2 s.
        Host.Answer answer = host.await("share", "saveToDownloads", Map.of("path", report.getPath(), "name", "Q3.pdf"), 2000);
        assertEquals("Q3.pdf", answer.value);
        ContentResolver resolver = host.activity.getContentResolver();
        Uri downloads = MediaStore.Downloads.getContentUri("external_primary");
        try (Cursor c = resolver.query(downloads, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.IS_PENDING},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"Q3.pdf"}, null)) {
            assertTrue(c.moveToFirst());
            // IS_PENDING 0 means the entry was completed after the copy.
            assertEquals(0, c.getInt(1));
            assertEquals("pdf bytes", read(resolver, Uri.withAppendedPath(downloads, c.getString(0))));
        }
    }

    @Test
    public void storagePermissionAnswerSavesThePendingFileUnderAFreeName() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // An existing report.pdf forces the next free name, "report (1).pdf".
        Files.write(new File(downloads, "report.pdf").toPath(), "older".getBytes());
        // No channel call is involved, so an Answer is made directly and a pending save is put in
        // place, as if the activity had queued it before asking.
        Host.Answer saved = host.new Answer("save");
        host.activity.pendingWrite = new PendingSave(report, "report.pdf", "application/pdf", saved);
        host.activity.onRequestPermissionsResult(host.activity.STORAGE_REQUEST_CODE, new String[]{"w"}, new int[]{0});
        // Polls up to 100 times at 20 ms, which is about 2 s.
        for (int i = 0; i < 100 && saved.text == null; i++) host.waitMs(20);
        assertEquals("report (1).pdf", saved.value);
        assertEquals("pdf bytes", new String(Files.readAllBytes(new File(downloads, "report (1).pdf").toPath())));

        Host.Answer denied = host.new Answer("save");
        host.activity.pendingWrite = new PendingSave(report, "report.pdf", "application/pdf", denied);
        host.activity.onRequestPermissionsResult(host.activity.STORAGE_REQUEST_CODE, new String[]{"w"}, new int[]{-1});
        // A denial is answered at once, so no wait is needed.
        assertTrue(denied.text.startsWith("error denied"));
    }

    @Test
    public void deviceNameTakesTheFirstNonBlankSourceTrimmed() {
        ContentResolver resolver = host.activity.getContentResolver();
        Settings.Secure.putString(resolver, "bluetooth_name", " Kim's phone ");
        // A blank device_name does not count, so the bluetooth name is used, trimmed. Once
        // device_name is non-blank it wins.
        Settings.Global.putString(resolver, "device_name", "   ");
        assertEquals("Kim's phone", host.call("share", "deviceName", null).value);
        Settings.Global.putString(resolver, "device_name", "Galaxy ");
        assertEquals("Galaxy", host.call("share", "deviceName", null).value);
    }

    @Test
    public void notifyDavRootsChangedNotifiesTheProvidersRoots() {
        boolean[] notified = {false};
        Uri roots = DocumentsContract.buildRootsUri("com.renvenia.flutter_app.documents");
        host.activity.getContentResolver().registerContentObserver(roots, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        assertEquals(true, host.call("share", "notifyDavRootsChanged", null).value);
        // pump gives the change notification a chance to be delivered before the check.
        host.pump();
        assertTrue(notified[0]);
    }

    @Test
    public void refreshWindowInsetsHidesTheSystemBars() {
        assertEquals(true, host.call("share", "refreshWindowInsets", null).value);
        int flags = host.activity.getWindow().getDecorView().getSystemUiVisibility();
        assertNotEquals(0, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertNotEquals(0, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void badArgumentsAndForeignFilesAreRefused() {
        assertEquals("error no_path path is required", host.call("share", "shareFile", Map.of()).text);
        assertEquals("error no_path path is required", host.call("share", "openFile", Map.of()).text);
        // A path outside the app's own folders is answered false rather than with an error.
        assertEquals(false, host.call("share", "shareFile", Map.of("path", "/etc/hostname")).value);
        assertEquals(false, host.call("share", "openFile", Map.of("path", "/etc/hostname")).value);
        assertEquals("error bad_args path and name are required", host.call("share", "saveToDownloads", Map.of("name", "a")).text);
        // A missing source file is reported as save_failed.
        assertEquals("error save_failed source file missing",
                host.call("share", "saveToDownloads", Map.of("path", report.getPath() + ".gone", "name", "a")).text);
    }
}
