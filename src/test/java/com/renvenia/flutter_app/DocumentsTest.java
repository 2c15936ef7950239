/*
 * Runs the provider through the content resolver against a real WebDAV server process on a free
 * loopback port. The server shares a temporary folder with two text files and a subfolder holding
 * a PDF. Preferences list that server and a second host on loopback port 1, where nothing is
 * expected to listen, so both the listing and the failure paths are exercised.
 */
package com.renvenia.flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The documents provider as the system file picker reaches it, against rclone's WebDAV server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Must match the authority that FnDocumentsProvider is registered under.
     */
    static final String AUTHORITY = "com.renvenia.flutter_app.documents";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    Process dav;
    String ip;
    ContentResolver resolver;

    @Before
    public void start() throws Exception {
        File shared = temp.newFolder("shared");
        // The sizes 5 and 7 in the assertions come from these contents.
        Files.write(new File(shared, "b.txt").toPath(), "bravo".getBytes());
        Files.write(new File(shared, "A note.txt").toPath(), "alpha".getBytes());
        new File(shared, "zeta").mkdir();
        Files.write(new File(shared, "zeta/c.pdf").toPath(), "charlie".getBytes());
        int port;
        // Binding port 0 picks a free port; the socket is closed so the server can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ip = "127.0.0.1:" + port;
        // A fresh empty config file keeps the server from reading any configuration outside the
        // test.
        dav = new ProcessBuilder("rclone", "serve", "webdav", shared.getPath(), "--addr", ip, "--config", temp.newFile("rclone.conf").getPath())
                .redirectErrorStream(true).redirectOutput(temp.newFile("rclone.log")).start();
        // Waits up to 100 tries of 100 ms, about ten seconds, for the server to accept
        // connections.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        Host host = new Host(null);
        host.activity.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.davHosts", "[{\"name\": \"NAS\", \"ip\": \"" + ip + "\"}, {\"name\": \"Gone\", \"ip\": \"127.0.0.1:1\"}]").commit();
        resolver = host.activity.getContentResolver();
    }

    @After
    public void stop() {
        // Stops the server process after each test.
        dav.destroy();
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, columns, null, null)) {
            // DocumentsProvider answers a FileNotFoundException with no cursor.
            if (c == null) return null;
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined with " | "; a null value, such as a folder's size, appears as
                // "null".
                for (int i = 0; i < columns.length; i++) row.append(i == 0 ? "" : " | ").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void hostsAreRootsWithFoldersListedAndFilesRead() throws Exception {
        // Roots appear in the order of the stored JSON array.
        assertEquals(List.of(ip + " | NAS | " + ip + "/", "127.0.0.1:1 | Gone | 127.0.0.1:1/"),
                rows(DocumentsContract.buildRootsUri(AUTHORITY), Root.COLUMN_ROOT_ID, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID));
        // zeta comes first as a folder, and "A note.txt" precedes "b.txt" because names compare
        // lower-cased.
        assertEquals(List.of(ip + "/zeta | zeta | " + Document.MIME_TYPE_DIR + " | null",
                        ip + "/A note.txt | A note.txt | text/plain | 5",
                        ip + "/b.txt | b.txt | text/plain | 5"),
                rows(DocumentsContract.buildChildDocumentsUri(AUTHORITY, ip + "/"), Document.COLUMN_DOCUMENT_ID,
                        Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE));
        assertEquals(List.of(ip + "/zeta/c.pdf | application/pdf | 7"),
                rows(DocumentsContract.buildDocumentUri(AUTHORITY, ip + "/zeta/c.pdf"), Document.COLUMN_DOCUMENT_ID,
                        Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE));

        // Robolectric's pipe is a file: read once the writer has filled it.
        try (ParcelFileDescriptor pipe = resolver.openFileDescriptor(DocumentsContract.buildDocumentUri(AUTHORITY, ip + "/A note.txt"), "r");
             FileInputStream in = new FileInputStream(pipe.getFileDescriptor())) {
            // Waits up to 100 times 50 ms until all five bytes have arrived.
            for (int i = 0; i < 100 && pipe.getStatSize() < 5; i++) Thread.sleep(50);
            assertEquals("alpha", new String(in.readAllBytes()));
        }
    }

    @Test
    public void unreachableHostsAndMissingFilesAreNotFound() throws Exception {
        // Port 1 refuses the connection, and the missing file and folder do not answer 207, so all
        // three give no cursor.
        assertNull(rows(DocumentsContract.buildChildDocumentsUri(AUTHORITY, "127.0.0.1:1/"), Document.COLUMN_DOCUMENT_ID));
        assertNull(rows(DocumentsContract.buildDocumentUri(AUTHORITY, ip + "/none.txt"), Document.COLUMN_DOCUMENT_ID));
        assertNull(rows(DocumentsContract.buildChildDocumentsUri(AUTHORITY, ip + "/none"), Document.COLUMN_DOCUMENT_ID));
    }
}
