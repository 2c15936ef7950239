/*
 * Serves WebDAV hosts to the system document picker. Each query reads the host list from
 * preferences afresh and splits the document id into host and path. It then runs a PROPFIND of
 * depth 0 or 1 through sendDavRequest, parses the multistatus XML into DavEntry values and writes
 * cursor rows. Opening a file hands the read end of a pipe to the caller while DocumentCopyTask
 * fills the write end on its own thread. Any request or parse failure surfaces as
 * FileNotFoundException, which the picker shows as a missing document.
 */
package com.renvenia.flutter_app;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import app.backup.DavEntry;
import app.backup.DavHost;
import app.backup.DocumentCopyTask;
import app.backup.HttpResponse;
import app.backup.MappingFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows the WebDAV hosts that the Dart side keeps in its preferences as roots of the system file
 * picker. Document ids are "<ip>/<path>"; folders are listed with PROPFIND and files streamed with
 * GET.
 */
public final class FnDocumentsProvider extends DocumentsProvider {
    /**
     * Columns used when the caller passes no projection.
     */
    public static final String[] rootProjection = {Root.COLUMN_ROOT_ID, Root.COLUMN_MIME_TYPES, Root.COLUMN_FLAGS,
            Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES};
    public static final String[] documentProjection = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED};
    /**
     * One client is shared by every request, so its connections are reused.
     */
    public static final OkHttpClient client = new OkHttpClient();

    @Override
    public final boolean onCreate() {
        // Nothing to set up, since hosts are read from preferences at each query.
        return true;
    }

    /** The hosts that the Dart side stores as a JSON array of {"name", "ip"}. */
    public final List<DavHost> hosts() {
        ArrayList<DavHost> hosts = new ArrayList<>();
        String json = getContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.davHosts", null);
        if (json == null) return hosts;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject host = array.getJSONObject(i);
                // A host missing "name" or "ip" throws and ends parsing; hosts read before it stay
                // in the list.
                hosts.add(new DavHost(host.getString("name"), host.getString("ip")));
            }
        } catch (JSONException e) {
            // Unreadable preferences show no roots.
        }
        return hosts;
    }

    @Override
    public final Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : rootProjection);
        for (DavHost host : hosts()) {
            cursor.newRow().add(Root.COLUMN_ROOT_ID, host.ip).add(Root.COLUMN_DOCUMENT_ID, host.ip + "/")
                    .add(Root.COLUMN_TITLE, host.name).add(Root.COLUMN_SUMMARY, host.ip)
                    .add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_IS_CHILD);
        }
        // notifyDavRootsChanged notifies this URI when the Dart side changes the hosts.
        cursor.setNotificationUri(getContext().getContentResolver(),
                DocumentsContract.buildRootsUri(getContext().getPackageName() + ".documents"));
        return cursor;
    }

    @Override
    public final Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : documentProjection);
        String ip = ipOf(documentId);
        // Depth 0 answers only the document itself.
        List<DavEntry> entries = list(ip, pathOf(documentId), "0");
        if (entries.isEmpty()) throw new FileNotFoundException(documentId);
        DavEntry entry = entries.get(0);
        // The host root's own entry has an empty path and name, so it is shown as a folder named
        // by the ip.
        addRow(cursor, ip, entry.path.isEmpty() ? new DavEntry(ip, "", true, null) : entry);
        return cursor;
    }

    @Override
    public final Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : documentProjection);
        String ip = ipOf(parentDocumentId);
        // Normalized like the paths from parseMultistatus, so "zeta/" and "zeta" both become
        // "zeta" and the folder's own entry in the depth-1 answer is left out.
        String parent = String.join("/", splitPath(pathOf(parentDocumentId)));
        ArrayList<DavEntry> children = new ArrayList<>();
        for (DavEntry entry : list(ip, parent, "1")) {
            if (!entry.path.equals(parent)) children.add(entry);
        }
        // Folders first, then by lower-cased name.
        List sorted = CollectionsKt.sortedWith(children,
                ComparisonsKt.compareBy(new Function1[]{new MappingFunction(0), new MappingFunction(1)}));
        for (Object entry : sorted) addRow(cursor, ip, (DavEntry) entry);
        return cursor;
    }

    @Override
    public final ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();
            // The reliable pipe lets the writer close its end with an error that the reader sees,
            // instead of a silent short read.
            new Thread(new DocumentCopyTask(this, ipOf(documentId), pathOf(documentId), pipe)).start();
            return pipe[0];
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private static String ipOf(String documentId) {
        int slash = documentId.indexOf('/');
        return slash < 0 ? documentId : documentId.substring(0, slash);
    }

    private static String pathOf(String documentId) {
        int slash = documentId.indexOf('/');
        // The same id gives "a/b"; without a slash the path is empty, which is the host's root.
        return slash < 0 ? "" : documentId.substring(slash + 1);
    }

    private static void addRow(MatrixCursor cursor, String ip, DavEntry entry) {
        // Size is null for folders; flags of 0 offer no writing, renaming or deleting.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, ip + "/" + entry.path)
                .add(Document.COLUMN_DISPLAY_NAME, entry.name)
                .add(Document.COLUMN_MIME_TYPE, entry.isDir ? Document.MIME_TYPE_DIR : MainActivity.resolveMimeType(entry.name, null))
                .add(Document.COLUMN_SIZE, entry.size)
                .add(Document.COLUMN_FLAGS, 0);
    }

    /** The entries of a PROPFIND on path; a failed request is a missing document. */
    private static List<DavEntry> list(String ip, String path, String depth) throws FileNotFoundException {
        HttpResponse response = null;
        try {
            response = sendDavRequest(ip, "PROPFIND", splitPath(path), depth);
            // Only 207 Multi-Status is a listing; a 404 for a missing path becomes a missing
            // document.
            if (response.statusCode != 207) throw new FileNotFoundException("HTTP " + response.statusCode + " for " + path);
            return parseMultistatus(response.body);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            // Connection failures and malformed XML are also reported as a missing document, for
            // example for an unreachable host.
            throw new FileNotFoundException(ip + ": " + e);
        } finally {
            if (response != null) {
                // Closed on every path, failures included, because sendDavRequest leaves the body
                // open.
                try { response.body.close(); } catch (IOException e) { }
            }
        }
    }

    private static List<DavEntry> parseMultistatus(InputStream body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness matches elements in the "DAV:" namespace whatever prefix the server
        // uses.
        factory.setNamespaceAware(true);
        NodeList responses = factory.newDocumentBuilder().parse(body).getElementsByTagNameNS("DAV:", "response");
        ArrayList<DavEntry> entries = new ArrayList<>();
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = response.getElementsByTagNameNS("DAV:", "href").item(0).getTextContent().trim();
            // Uri.getPath decodes escapes and splitPath drops slashes at the ends, so "/zeta/"
            // becomes "zeta", "/A%20note.txt" becomes "A note.txt", and the root "/" becomes "".
            String path = String.join("/", splitPath(Uri.parse(href).getPath()));
            String name = path.substring(path.lastIndexOf('/') + 1);
            boolean isDir = response.getElementsByTagNameNS("DAV:", "collection").getLength() > 0;
            NodeList length = response.getElementsByTagNameNS("DAV:", "getcontentlength");
            // Size is null for folders and for files whose response lacks getcontentlength.
            Long size = isDir || length.getLength() == 0 ? null : Long.valueOf(length.item(0).getTextContent().trim());
            entries.add(new DavEntry(name, path, isDir, size));
        }
        return entries;
    }

    /** http://<ip>/ and the encoded segments, with the Depth header when depth is not null. */
    public static HttpResponse sendDavRequest(String ip, String method, List segments, String depth) throws IOException {
        String url = "http://" + ip + "/" + CollectionsKt.joinToString(segments, "/", "", "", -1, "...", new MappingFunction(2));
        // OkHttp rejects a body on GET; the other methods here carry an empty one.
        RequestBody body = "GET".equals(method) ? null : RequestBody.create(new byte[0], null);
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        if (depth != null) request.header("Depth", depth);
        Response response = client.newCall(request.build()).execute();
        // The body stream stays open for the caller, who must close it.
        return new HttpResponse(response.code(), response.body().byteStream());
    }

    /** The non-empty segments of a path. */
    public static List splitPath(String path) {
        ArrayList<String> segments = new ArrayList<>();
        // Empty segments from doubled, leading or trailing slashes are dropped: "/a//b/" gives
        // ["a", "b"] and "" gives none.
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments;
    }

    public static void copyBody(HttpResponse response, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks and closes neither stream.
        ByteStreamsKt.copyTo(response.body, out, 8192);
    }
}
