/*
 * Finds candidate files for backup on Android from three sources and keeps watchers that react to
 * changes. The sources are MediaStore queries for recent images, video and audio, a depth-first
 * walk of document trees the user granted through persisted URI permissions, and FileObservers on
 * up to eight folders under external storage whose paths match given names. Results are maps of
 * plain values: lists of file maps with path, name, kind, size and mtimeMs, plus counters for the
 * rows that were skipped. Media observers and the delayed rescan share one main-looper Handler,
 * and scheduleRescan merges bursts of events into one posted task while scanScheduled is set.
 * dirObservers is guarded by its own monitor because watchDirectories replaces its contents while
 * collectStatus reads its size.
 */
package app.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BackupScanner {
    public final Context context;
    /**
     * Read by collectStatus into the status map; volatile so a write from another thread is seen
     * without a lock.
     */
    public volatile boolean vpnUp;
    /**
     * ContentObservers registered by registerMediaObservers; while this list is non-empty, later
     * registration calls add nothing.
     */
    public final ArrayList mediaObservers;
    /**
     * FileObservers created by watchDirectories; every access shown here synchronizes on this list
     * itself.
     */
    public final ArrayList dirObservers;
    /**
     * Main-looper handler used for the delayed rescan post and handed to each media observer.
     */
    public final Handler handler;
    public List<String> watchedPaths;
    public boolean scanScheduled;
    public j0.g_2 channel;
    /**
     * Deepest level scanFolders queues below a tree root: with 6, a directory at depth 6 is still
     * listed, but its subdirectories are not queued.
     */
    public final int maxDepth;
    /**
     * Cap on collected files in scanFolders, checked before each directory listing rather than per
     * row.
     */
    public final int maxRows;
    public boolean watching;

    public BackupScanner(Context context) {
        super();
        this.context = context;
        this.mediaObservers = new ArrayList();
        this.dirObservers = new ArrayList();
        this.handler = new Handler(Looper.getMainLooper());
        // Starts as an empty list, so a read before any assignment sees no paths rather than null.
        this.watchedPaths = kotlin.collections.EmptyList.INSTANCE;
        this.maxDepth = 6;
        this.maxRows = 4000;
    }

    /**
     * The first call sets scanScheduled and posts an ObserverEventTask, built with this scanner
     * and 3, to run one second later on the main looper. Every further call returns at once while
     * the flag stays set, so a burst of change events produces one post until something clears the
     * flag.
     */
    public static final void scheduleRescan(BackupScanner schedulerScanner) {
        if (schedulerScanner.scanScheduled) {
            return;
        }
        schedulerScanner.scanScheduled = true;
        schedulerScanner.handler.postDelayed(
                new ObserverEventTask(schedulerScanner, 3),
                1000L);
    }

    // Collects up to 8 directories (searching at most 3 levels below dir) whose path relative to base
    // matches one of the given lower-case names; a matching directory is not descended into.
    public static final void collectMatchingDirs(ArrayList<java.io.File> out,
                                                 java.io.File base,
                                                 ArrayList<String> lowerNames,
                                                 File dir,
                                                 int depth) {
        // Stops once eight directories are collected, both here and after each add below, so
        // recursion ends early once the cap is reached.
        if (out.size() >= 8) {
            return;
        }
        // listFiles yields null for an unreadable or non-directory path; that branch is skipped
        // without error.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        nextChild:
        for (File child : children) {
            if (!child.isDirectory()) {
                continue;
            }
            String childName = child.getName();
            // Hidden directories are neither matched nor descended into.
            if (childName.startsWith(".")) {
                continue;
            }
            String absolute = child.getAbsolutePath();
            String baseAbsolute = base.getAbsolutePath();
            String rel;
            // Relative path from the search root: with base /storage/emulated/0 and child
            // /storage/emulated/0/DCIM/Camera, rel becomes /DCIM/Camera; a child outside base
            // keeps its full path.
            if (absolute.startsWith(baseAbsolute)) {
                String substring = absolute.substring(baseAbsolute.length());
                rel = substring;
            } else {
                rel = absolute;
            }
            // strip leading slashes
            char[] charArray = new char[]{'/'};
            // Counts leading '/' characters. A slash breaks the inner loop and advances, and any
            // other character breaks the outer loop, so /DCIM/Camera gives 1 and the cleaned
            // result DCIM/Camera.
            int leadSlashes = 0;
            int length = rel.length();
            l0:
            while (leadSlashes < length) {
                char char1 = rel.charAt(leadSlashes);
                int index = 0;
                while (true) {
                    if (index < 1) {
                        if (char1 != charArray[index]) {
                            index++;
                        } else {
                            index = 0;
                            break;
                        }
                    }
                    break l0;
                }
                leadSlashes++;
            }
            String relativeClean = rel.subSequence(leadSlashes, rel.length()).toString();
            Locale lowerCase = Locale.ROOT;
            // Lower-cased with Locale.ROOT, the same way watchDirectories lower-cases the wanted
            // names, so the comparison ignores case.
            String lc = relativeClean.toLowerCase(lowerCase);
            if (!lowerNames.isEmpty()) {
                Iterator<String> iterator = lowerNames.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    String ln = iterator.next();
                    // A directory matches when its lower-cased relative path contains any wanted
                    // name anywhere. For example, the name camera matches dcim/camera and also
                    // dcim/camera_old.
                    if (kotlin.text.StringsKt.contains(lc, ln, false) || kotlin.text.StringsKt.endsWith(lc, ln, false)) {
                        out.add(child);
                        if (out.size() >= 8) {
                            return;
                        }
                        // A matched directory is recorded and its subtree skipped, so folders
                        // nested inside a match are never collected separately.
                        continue nextChild;
                    }
                }
            }
            // Recursion continues only while depth is below 3; called with depth 0 on the root,
            // the deepest listing happens at depth 3.
            if (depth < 3) {
                collectMatchingDirs(out, base, lowerNames, child, depth + 1);
            }
        }
    }

    /**
     * Attaches this scanner to two channel objects built on the binding's executor: one receives a
     * PluginChannelHandler wrapping this scanner, the other an object created with this scanner.
     */
    public final void registerChannels(engine.EngineInstance binding) {
        executor.EntrypointExecutor engine = binding.executor;
        new E.h_2(engine, "com.renvenia.flutter_app/backup", 8).p(
                new PluginChannelHandler(this));
        new E.h_2(engine, "com.renvenia.flutter_app/backup_events", 7).q(
                new E.k_2(1, this));
    }

    /**
     * Builds a snapshot map of nine values. The image query sorts by date_added descending, so
     * getCount gives the number of visible images and the first row is the newest. Any failure,
     * including a missing permission, leaves count 0, the name empty and the date 0 instead of
     * throwing.
     */
    public final Map collectStatus() {
        int count = 0;
        String latestName = "";
        long latestDate = 0L;
        try {
            Cursor cursor = null;
            ContentResolver resolver = this.context.getContentResolver();
            Uri imageUri = Build.VERSION.SDK_INT >= 29
                    ? MediaStore.Images.Media.getContentUri("external")
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{"_display_name", "date_added"};
            cursor = resolver.query(imageUri, projection, null, null, "date_added DESC");
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                    if (cursor.moveToFirst()) {
                        String display = cursor.getString(0);
                        latestName = display == null ? "" : display;
                        latestDate = cursor.getLong(1);
                    }
                } catch (Throwable throwable) {
                    // A failure while reading closes the cursor with the error attached and
                    // rethrows it, and the outer catch then swallows it.
                    kotlin.io.CloseableKt.closeFinally(cursor, throwable);
                    throw throwable;
                }
            }
            kotlin.io.CloseableKt.closeFinally(cursor, null);
        } catch (Exception e) {
        }
        kotlin.Pair[] entries = new kotlin.Pair[8];
        Integer sdk = Build.VERSION.SDK_INT;
        entries[0] = new kotlin.Pair("sdk", sdk);
        String access = this.getAccessLevel();
        entries[1] = new kotlin.Pair("access", access);
        Boolean vpn = this.vpnUp;
        entries[2] = new kotlin.Pair("vpnUp", vpn);
        Object mediaObs = this.mediaObservers.size();
        entries[3] = new kotlin.Pair("mediaObservers", mediaObs);
        ArrayList arrayList = this.dirObservers;
        Integer dirCount;
        // Same monitor that watchDirectories holds while clearing and refilling this list.
        synchronized (arrayList) {
            dirCount = this.dirObservers.size();
        }
        entries[4] = new kotlin.Pair("dirObservers", dirCount);
        Integer visible = count;
        entries[5] = new kotlin.Pair("visibleImages", visible);
        entries[6] = new kotlin.Pair("newestImage", latestName);
        // date_added is in seconds, so 5 becomes 5000 ms; with no rows it stays 0.
        Long latestMs = latestDate * 1000;
        entries[7] = new kotlin.Pair("newestImageMs", latestMs);
        // Each persisted read grant costs one label query in getFolderLabel, so building the
        // status grows with the number of granted folders.
        Integer docFolderCount = getGrantedFolders().size();
        return kotlin.collections.MapsKt.mapOf(
                entries[0], entries[1], entries[2],
                entries[3], entries[4], entries[5],
                entries[6], entries[7],
                new kotlin.Pair("docFolders", docFolderCount)
        );
    }

    /**
     * Maps runtime permissions to full, partial or none. Below API 33 the single legacy read
     * permission decides. From 33 the image permission gives full, and only from 34 can the
     * user-selected permission give partial, so API 33 without image access reports none.
     */
    public final String getAccessLevel() {
        if (Build.VERSION.SDK_INT < 33) {
            boolean granted = this.context.checkSelfPermission(
                    "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            return granted ? "full" : "none";
        }
        boolean fullImages = this.context.checkSelfPermission(
                "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
        if (fullImages) {
            return "full";
        }
        boolean partial;
        if (Build.VERSION.SDK_INT >= 34) {
            partial = this.context.checkSelfPermission(
                    "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED;
        } else {
            partial = false;
        }
        return partial ? "partial" : "none";
    }

    /**
     * Returns one map of uri string and display label per persisted grant that includes read
     * access; write-only grants are skipped. An exception ends the loop, but the entries gathered
     * before it are still returned.
     */
    public final ArrayList getGrantedFolders() {
        ArrayList list = new ArrayList();
        try {
            List<UriPermission> persisted = this.context.getContentResolver()
                    .getPersistedUriPermissions();
            for (UriPermission perm : persisted) {
                if (!perm.isReadPermission()) {
                    continue;
                }
                String uriStr = perm.getUri().toString();
                Uri uri = perm.getUri();
                String label = getFolderLabel(uri);
                list.add(kotlin.collections.MapsKt.mapOf(new kotlin.Pair("uri", uriStr), new kotlin.Pair("label", label)));
            }
        } catch (Exception e) {
        }
        return list;
    }

    // Walks each granted document tree depth-first, collecting files with a matching extension
    // that were modified at or after cutoffMs.
    public final Map scanFolders(List<String> treeUris,
                                 long cutoffMs,
                                 List<String> exts) {
        // rows counts every non-directory row seen. dropOther counts rows with a missing or
        // unlisted extension or a non-positive size, and dropBaseline counts matching files older
        // than cutoffMs. unreadableRoots counts unparsable tree URIs plus each directory query
        // that throws, so one tree can add more than one.
        ArrayList files = new ArrayList();
        int rows = 0;
        int unreadableRoots = 0;
        int dropBaseline = 0;
        int dropOther = 0;
        boolean truncated = false;
        long newestMs = 0L;
        String newestName = "";
        // Entries are compared against the lower-cased text after the last dot, so an entry given
        // with a leading dot, such as .jpg, never matches.
        ArrayList<String> extLower = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(exts, 10));
        for (String e : exts) {
            String lowerCase = e.toLowerCase(Locale.ROOT);
            extLower.add(lowerCase);
        }
        HashSet extSet = new HashSet(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(extLower, 12)));
        kotlin.collections.CollectionsKt.toCollection(extLower, extSet);
        String[] projection = new String[]{"document_id", "_display_name", "mime_type", "_size",
                "last_modified"};
        // Each tree gets its own stack, but all trees share the file list, the counters and the
        // maxRows cap.
        var iter = treeUris.iterator();
        while (iter.hasNext()) {
            String uriStr = (String) iter.next();
            String rootId;
            Uri treeUri;
            try {
                treeUri = Uri.parse(uriStr);
                // getTreeDocumentId throws for a string that is not a tree URI; that tree is
                // counted as unreadable and skipped.
                rootId = DocumentsContract.getTreeDocumentId(treeUri);
            } catch (Exception e) {
                unreadableRoots++;
                continue;
            }
            ArrayList stack = new ArrayList();
            // Stack entries pair a document id with its depth. Taking the last entry makes the
            // walk depth-first, and each root starts at depth 0.
            stack.add(new kotlin.Pair(rootId, 0));
            while (!stack.isEmpty()) {
                // Because the cap is checked before each directory and not per row, one large
                // directory can push files past maxRows. The break ends only this tree; each later
                // tree stops at this same check before listing anything, so truncated stays true.
                if (files.size() >= this.maxRows) {
                    truncated = true;
                    break;
                }
                Object node = stack.remove(stack.size() - 1);
                kotlin.Pair pair = (kotlin.Pair) node;
                String docId = (String) pair.getFirst();
                int depth = ((Number) pair.getSecond()).intValue();
                // Children are listed through the tree URI, so the persisted grant on the tree
                // covers every query in the walk.
                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId);
                try {
                    Cursor cursor = context.getContentResolver().query(
                            childrenUri, projection, null, null, null);
                    if (cursor != null) {
                        try {
                            while (true) {
                                if (!cursor.moveToNext()) {
                                    break;
                                }
                                String childDocId = cursor.getString(0);
                                // Rows without an id or a name can be neither addressed nor
                                // matched, so they are skipped without being counted.
                                if (childDocId == null) {
                                    continue;
                                }
                                String rawName = cursor.getString(1);
                                if (rawName == null) {
                                    continue;
                                }
                                String childName = rawName;
                                String rawMime = cursor.getString(2);
                                if (rawMime == null) {
                                    rawMime = "";
                                }
                                // Directories are recognised only by the document MIME type.
                                // Hidden ones and any named Android, in any case, are skipped; the
                                // rest are queued while depth is below maxDepth.
                                if (rawMime.equals("vnd.android.document/directory")) {
                                    if (childName.startsWith(".")
                                            || childName.equalsIgnoreCase("Android")) {
                                        continue;
                                    }
                                    if (depth < this.maxDepth) {
                                        stack.add(new kotlin.Pair(childDocId, depth + 1));
                                    }
                                    continue;
                                }
                                rows++;
                                // A null size or mtime reads as 0. Size 0 makes the file drop
                                // below, while mtime 0 lets it pass the cutoff test.
                                long size = cursor.isNull(3) ? 0L : cursor.getLong(3);
                                long lastModified = cursor.isNull(4) ? 0L : cursor.getLong(4);
                                // The text after the last dot, or empty when there is none:
                                // photo.JPG gives jpg, and README gives an empty string and is
                                // dropped.
                                String dot = kotlin.text.StringsKt.substringAfterLast(childName, '.', "");
                                String ext = dot.toLowerCase(Locale.ROOT);
                                if (ext.length() == 0 || !extSet.contains(ext) || size <= 0L) {
                                    dropOther++;
                                    continue;
                                }
                                // Newest is tracked before the cutoff test, so it reports the
                                // newest matching file even when that file is itself dropped as
                                // older than cutoffMs.
                                if (lastModified > newestMs) {
                                    newestName = childName;
                                    newestMs = lastModified;
                                }
                                // A file is dropped only when its time is known and earlier than
                                // the cutoff: with cutoffMs 1000, mtime 500 is dropped, while 1000
                                // and 0 are kept.
                                if (lastModified > 0L && lastModified < cutoffMs) {
                                    dropBaseline++;
                                    continue;
                                }
                                // The file's own document URI, built through the tree, serves as
                                // its path, and kind is doc for every entry from this walk.
                                String childUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                                        childDocId).toString();
                                files.add(kotlin.collections.MapsKt.mapOf(new kotlin.Pair("path", childUri),
                                        new kotlin.Pair("name", childName),
                                        new kotlin.Pair("kind", "doc"),
                                        new kotlin.Pair("size", size),
                                        new kotlin.Pair("mtimeMs", lastModified)));
                            }
                        } catch (Throwable e) {
                            // A failure mid-listing closes the cursor and rethrows. The outer
                            // catch counts it in unreadableRoots, and files already added from
                            // this directory stay in the list.
                            kotlin.io.CloseableKt.closeFinally(cursor, e);
                            throw e;
                        }
                    }
                    kotlin.io.CloseableKt.closeFinally(cursor, null);
                } catch (Exception e) {
                    unreadableRoots++;
                }
            }
        }
        return kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("files", files),
                new kotlin.Pair("rows", rows),
                new kotlin.Pair("unreadable", unreadableRoots),
                new kotlin.Pair("dropBaseline", dropBaseline),
                new kotlin.Pair("dropOther", dropOther),
                new kotlin.Pair("truncated", truncated),
                new kotlin.Pair("newestName", newestName),
                new kotlin.Pair("newestMs", newestMs));
    }

    /**
     * Queries MediaStore for image, video and audio rows added at or after sinceMs, oldest first,
     * for each enabled kind. Only rows with a readable file path in _data become file entries;
     * noPath and unreadable count the rest. A query that throws is not caught here and reaches the
     * caller.
     */
    public final Map queryRecentMedia(long sinceMs,
                                      boolean includeImages,
                                      boolean includeVideos,
                                      boolean includeAudio) throws IOException {
        ArrayList files = new ArrayList();
        int rows = 0;
        int noPath = 0;
        int unreadable = 0;
        long newestAdded = 0L;
        String newestName = "";
        // Each entry pairs a collection URI with the kind label stored on its files; with all
        // three flags false, no query runs and the lists come back empty.
        ArrayList queries = new ArrayList();
        if (includeImages) {
            Uri imageUri = Build.VERSION.SDK_INT >= 29
                    ? MediaStore.Images.Media.getContentUri("external")
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            queries.add(new kotlin.Pair(imageUri, "image"));
        }
        if (includeVideos) {
            Uri videoUri = Build.VERSION.SDK_INT >= 29
                    ? MediaStore.Video.Media.getContentUri("external")
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            queries.add(new kotlin.Pair(videoUri, "video"));
        }
        if (includeAudio) {
            Uri audioUri = Build.VERSION.SDK_INT >= 29
                    ? MediaStore.Audio.Media.getContentUri("external")
                    : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            queries.add(new kotlin.Pair(audioUri, "audio"));
        }
        String[] projection = new String[]{"_data", "_display_name", "_size", "date_modified",
                "date_added"};
        String selection = "date_added >= ?";
        String order = "date_added ASC";
        // date_added is stored in seconds; start one second early
        long sinceSec = (sinceMs / 1000) - 1;
        if (sinceSec < 0) {
            sinceSec = 0;
        }
        Iterator<kotlin.Pair> iter = queries.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            kotlin.Pair pair = (kotlin.Pair) item;
            Uri uri = (Uri) pair.getFirst();
            String kind = (String) pair.getSecond();
            Cursor cursor = this.context.getContentResolver().query(
                    uri, projection, selection,
                    new String[]{String.valueOf(sinceSec)}, order);
            if (cursor != null) {
                try {
                    // getColumnIndex returns -1 for a missing column, so each read below falls
                    // back to null or 0 instead of throwing.
                    int dataIdx = cursor.getColumnIndex("_data");
                    int nameIdx = cursor.getColumnIndex("_display_name");
                    int sizeIdx = cursor.getColumnIndex("_size");
                    int modIdx = cursor.getColumnIndex("date_modified");
                    int addedIdx = cursor.getColumnIndex("date_added");
                    while (cursor.moveToNext()) {
                        rows++;
                        String displayName = nameIdx >= 0 ? cursor.getString(nameIdx) : null;
                        long added = addedIdx >= 0 ? cursor.getLong(addedIdx) : 0L;
                        // Updated before the path checks, so the newest row counts even when it
                        // yields no file entry.
                        if (added > newestAdded) {
                            newestName = displayName == null ? "" : displayName;
                            newestAdded = added;
                        }
                        String path = dataIdx >= 0 ? cursor.getString(dataIdx) : null;
                        if (path == null || path.length() == 0) {
                            noPath++;
                            continue;
                        }
                        // canRead checks the path on the file system itself, so a row MediaStore
                        // returns can still be counted as unreadable and skipped.
                        if (!new File(path).canRead()) {
                            unreadable++;
                            continue;
                        }
                        String resolvedName = displayName != null ? displayName : new File(path).getName();
                        Object size = sizeIdx >= 0 ? cursor.getLong(sizeIdx) : 0L;
                        // date_modified is in seconds, so 12 becomes 12000 ms.
                        long mtimeMs = modIdx >= 0 ? cursor.getLong(modIdx) * 1000 : 0L;
                        files.add(kotlin.collections.MapsKt.mapOf(
                                new kotlin.Pair("path", path),
                                new kotlin.Pair("name", resolvedName),
                                new kotlin.Pair("kind", kind),
                                new kotlin.Pair("size", size),
                                new kotlin.Pair("mtimeMs", mtimeMs)));
                    }
                } catch (Throwable e) {
                    kotlin.io.CloseableKt.closeFinally(cursor, e);
                    throw e;
                }
                kotlin.io.CloseableKt.closeFinally(cursor, null);
            }
        }
        // newestAdded holds seconds and is scaled to milliseconds here; the current access level
        // is reported alongside the counts.
        return kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("files", files),
                new kotlin.Pair("rows", rows),
                new kotlin.Pair("noPath", noPath),
                new kotlin.Pair("unreadable", unreadable),
                new kotlin.Pair("newestName", newestName),
                new kotlin.Pair("newestAddedMs", newestAdded * 1000),
                new kotlin.Pair("access", getAccessLevel()));
    }

    /**
     * Registers one observer per collection (images, video, audio and all files on the external
     * volume), each also notified for descendant URIs. It runs only while the list is empty, so
     * repeated calls add nothing. An observer is kept only if its registration succeeded, so if
     * all four fail, the next call retries them all; after a partial failure, the failed URIs are
     * not retried.
     */
    public final void registerMediaObservers() {
        ArrayList collection = this.mediaObservers;
        if (collection.isEmpty()) {
            Uri[] uris = new Uri[]{
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Files.getContentUri("external")
            };
            var iterator = kotlin.collections.ArraysKt.asList(uris).iterator();
            while (iterator.hasNext()) {
                Uri uri = (Uri) iterator.next();
                SettingsObserver observer = new SettingsObserver(this, this.handler, 0);
                try {
                    ContentResolver resolver = this.context.getContentResolver();
                    resolver.registerContentObserver(uri, true, observer);
                    this.mediaObservers.add(observer);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the display name of the tree's root document when the provider gives a non-empty
     * one; otherwise it derives a label from the tree document id. A failure at each step falls
     * through to the next fallback.
     */
    public final String getFolderLabel(Uri treeUri) {
        try {
            String docId = DocumentsContract.getTreeDocumentId(treeUri);
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
            ContentResolver resolver = this.context.getContentResolver();
            String[] projection = new String[]{"_display_name"};
            Cursor cursor = resolver.query(docUri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(0);
                        if (name != null) {
                            if (name.length() > 0) {
                                // Closed here because returning from inside the try skips the
                                // closeFinally call below.
                                cursor.close();
                                return name;
                            }
                        }
                    }
                } catch (Throwable e) {
                    kotlin.io.CloseableKt.closeFinally(cursor, e);
                    throw e;
                }
                kotlin.io.CloseableKt.closeFinally(cursor, null);
            }
        } catch (Exception e) {
        }
        // fall back to the part of the tree document id after the volume name
        try {
            String docId = DocumentsContract.getTreeDocumentId(treeUri);
            // The text after the first colon, or the whole id when there is no colon:
            // primary:DCIM/Camera gives DCIM/Camera, while primary: gives an empty string, which
            // is replaced by the first fixed label.
            String afterColon = kotlin.text.StringsKt.substringAfter(docId, ':', docId);
            return afterColon.length() == 0 ? "내장 저장소" : afterColon;
        } catch (Exception e) {
            // Reached when the URI is not a tree URI; the last path segment is used, or a second
            // fixed label when there is none.
            String segment = treeUri.getLastPathSegment();
            return segment != null ? segment : "문서 폴더";
        }
    }

    /**
     * Replaces all directory watches. Existing observers are stopped and cleared first, so a call
     * with update false or an empty list just stops watching and returns 0. Otherwise it searches
     * external storage for up to eight matching folders, starts a FileWatcher on each, and returns
     * how many are now in the list.
     */
    public final int watchDirectories(List<String> paths, boolean update) {
        synchronized (this.dirObservers) {
            var iterator = this.dirObservers.iterator();
            while (iterator.hasNext()) {
                Object rawObserver = iterator.next();
                FileObserver observer = (FileObserver) rawObserver;
                try {
                    // A failure stopping one observer is ignored, so the others are still stopped
                    // and the list is still cleared.
                    observer.stopWatching();
                } catch (Exception e) {
                }
            }
            this.dirObservers.clear();
        }
        if (!update || paths.isEmpty()) {
            return 0;
        }
        // Wanted names are matched against paths relative to this root.
        java.io.File externalRoot = Environment.getExternalStorageDirectory();
        if (externalRoot == null) {
            return 0;
        }
        ArrayList<String> lowerNames = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(paths, 10));
        for (String path : paths) {
            String lc = path.toLowerCase(Locale.ROOT);
            // Names are lower-cased and backslashes turned into forward slashes, so DCIM\Camera
            // matches the relative path dcim/camera.
            lowerNames.add(kotlin.text.StringsKt.replace(lc, '\\', '/', false));
        }
        ArrayList matches = new ArrayList();
        try {
            // A failure during the search is ignored, and the folders collected before it are
            // still watched.
            collectMatchingDirs(matches, externalRoot, lowerNames, externalRoot, 0);
        } catch (Exception e) {
        }
        ArrayList list = this.dirObservers;
        Integer size;
        // Same monitor as the clearing above and as collectStatus; a watcher is added only after
        // startWatching returns without error.
        synchronized (list) {
            var iterator2 = matches.iterator();
            while (iterator2.hasNext()) {
                Object rawFile = iterator2.next();
                String dirPath = ((java.io.File) rawFile).getAbsolutePath();
                FileWatcher observer = new FileWatcher(this, dirPath);
                try {
                    observer.startWatching();
                    this.dirObservers.add(observer);
                } catch (Exception e) {
                }
            }
            // Read inside the lock; at most eight, the cap set in collectMatchingDirs.
            size = this.dirObservers.size();
        }
        return size;
    }
}
