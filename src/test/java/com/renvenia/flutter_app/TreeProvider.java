/*
 * Maps document ids straight onto files for a test document tree: treeUri names the top document
 * "root", query turns one file or a folder's entries into document rows, and openFile opens the
 * mapped file. The static root must be set before any query or open, since every id is resolved
 * against root's parent.
 */
package com.renvenia.flutter_app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the system's storage provider behind a folder the user picked (Robolectric answers
 * a DocumentsProvider only through the Bundle form of query): a document tree over a folder named
 * "root", document ids being paths below its parent.
 */
public class TreeProvider extends ContentProvider {
    public static final String AUTHORITY = "test.tree";
    public static File root;

    public static Uri treeUri() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    /**
     * For example, id "root/a.txt" gives <parent of root>/root/a.txt; with root unset this throws
     * NullPointerException.
     */
    private static File file(String documentId) {
        return new File(root.getParentFile(), documentId);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads the document segment, so the URI must name a document, with or without /children;
        // a bare tree URI is rejected by DocumentsContract.
        String id = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = uri.getPath().endsWith("/children") ? file(id).listFiles() : new File[]{file(id)};
        for (File f : files) {
            // A child's id is the listed folder's id plus its name, so children of "root" get ids
            // like "root/a.txt"; a single row whose name equals the id, as for "root" itself,
            // keeps the id unchanged.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id.equals(f.getName()) ? id : id + "/" + f.getName())
                    .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored: every file opens read-only.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
