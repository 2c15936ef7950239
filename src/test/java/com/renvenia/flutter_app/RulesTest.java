/*
 * Calls static helpers directly, without Host, for the rules behind sharing, recording and backup.
 * It covers MIME type choice, segment renumbering, watched-folder scanning and folder labels for
 * document tree URIs.
 */
package com.renvenia.flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import app.backup.BackupScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the share, record and backup jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void mimeTypeComesFromAConcreteTypeOrElseTheExtension() {
        // A concrete given type is trimmed and lowercased, and it wins over the extension.
        assertEquals("image/png", MainActivity.resolveMimeType("a.bin", " Image/PNG "));
        assertEquals("application/pdf", MainActivity.resolveMimeType("a.PDF", "application/octet-stream"));
        // octet-stream and wildcard types count as not concrete, so the extension decides,
        // case-insensitively.
        assertEquals("application/pdf", MainActivity.resolveMimeType("a.pdf", "image/*"));
        assertEquals("application/octet-stream", MainActivity.resolveMimeType("noext", null));
        // With no extension, or an unknown one, and no usable type, the result is
        // application/octet-stream.
        assertEquals("application/octet-stream", MainActivity.resolveMimeType("a.zzz", "text"));
    }

    @Test
    public void segmentPathRenumbersOnlyTwoDigitSegmentNames() {
        MeetingRecordService.currentPath = "/r/meet_p01.m4a";
        // segmentPath reads the static currentPath and swaps "_p01" for the two-digit index. A
        // name without that pattern, or no path at all, gives null.
        assertEquals("/r/meet_p12.m4a", MeetingRecordService.segmentPath(12));
        MeetingRecordService.currentPath = "/r/meet.m4a";
        assertNull(MeetingRecordService.segmentPath(2));
        MeetingRecordService.currentPath = null;
        assertNull(MeetingRecordService.segmentPath(2));
    }

    @Test
    public void watchedFoldersMatchBySuffixOrPartSkipHiddenAndStopAtMatches() throws Exception {
        File base = temp.getRoot();
        for (String dir : new String[]{"DCIM/Camera/Camera", ".hidden/Camera", "a/b/c/Camera", "a/b/c/d/Camera", "Pictures/Screenshots"}) {
            new File(base, dir).mkdirs();
        }
        ArrayList<File> found = new ArrayList<>();
        BackupScanner.collectMatchingDirs(found, base, new ArrayList<>(List.of("camera", "pictures/screen")), base, 0);
        List<String> relative = found.stream().map(f -> base.toPath().relativize(f.toPath()).toString()).sorted().collect(Collectors.toList());
        // Four levels below the base are compared, no deeper.
        assertEquals(List.of("DCIM/Camera", "Pictures/Screenshots", "a/b/c/Camera"), relative);

        for (int i = 0; i < 12; i++) new File(base, "many/Camera" + i).mkdirs();
        found.clear();
        BackupScanner.collectMatchingDirs(found, base, new ArrayList<>(List.of("camera")), new File(base, "many"), 0);
        // Twelve matching folders exist, but only 8 are collected.
        assertEquals(8, found.size());
    }

    @Test
    public void folderLabelsFallBackToTheTreeIdThenAFixedName() {
        BackupScanner scanner = new BackupScanner(RuntimeEnvironment.getApplication());
        String tree = "content://com.android.externalstorage.documents/tree/";
        // The tree's document id "primary:DCIM/Camera" yields the part after the colon. An empty
        // part gives the fixed name, and a non-tree URI gives its last segment.
        assertEquals("DCIM/Camera", scanner.getFolderLabel(Uri.parse(tree + "primary%3ADCIM%2FCamera")));
        assertEquals("내장 저장소", scanner.getFolderLabel(Uri.parse(tree + "primary%3A")));
        assertEquals("x", scanner.getFolderLabel(Uri.parse("content://other/x")));
    }
}
