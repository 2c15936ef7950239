package app.backup;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.renvenia.flutter_app.FnDocumentsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * mode 0: 문서를 캐시 폴더로 복사, mode 1: 원격 파일을 GET으로 받아 파이프에 기록
 */
public final class DocumentCopyTask implements Runnable {
    public final int mode;
    public final String uri;
    public final Object payload;
    public final Object pipe;

    /**
     * Mode 0 reuses the fields: payload holds the scanner and pipe holds the result target.
     */
    public DocumentCopyTask(String u, BackupScanner s, bridge.ChannelResult r) {
        mode = 0; uri = u; payload = s; pipe = r;
    }
    public DocumentCopyTask(FnDocumentsProvider p, String ip, String path, ParcelFileDescriptor[] fds) {
        mode = 1; uri = ip; payload = path; pipe = fds;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0: runCopy(); break;
        default: runPipe(); break;
        }
    }

    /**
     * Posts the absolute path of a non-empty copy, or null when u is null, the stream is null, the
     * copy is empty or any step throws.
     */
    private void runCopy() {
        String u = uri;
        BackupScanner s = (BackupScanner) payload;
        bridge.ChannelResult r = (bridge.ChannelResult) pipe;
        String path = null;
        if (u != null) {
            Context context = s.context;
            try {
                File cacheDir = new File(context.getCacheDir(), "backup_docs");
                if (!cacheDir.exists()) cacheDir.mkdirs();
                // 1시간 지난 캐시 파일 정리
                try {
                    // 60 * 60 * 1000 = 3,600,000 ms. This fits in int before widening to long.
                    long cutoff = System.currentTimeMillis() - 60 * 60 * 1000;
                    File[] old = cacheDir.listFiles();
                    if (old != null) {
                        for (File f : old) {
                            if (f.isFile() && f.lastModified() < cutoff) {
                                f.delete();
                            }
                        }
                    }
                } catch (Exception _e) { }
                Uri uri = Uri.parse(u);
                // 확장자: 최대 8자, 문자/숫자만
                String raw = kotlin.text.StringsKt.substringAfterLast(u, '.', "");
                StringBuilder sb = new StringBuilder();
                int rawLen = raw.length();
                // The text is truncated to 8 characters before filtering, so the filter can
                // shorten it further. For example, "jpeg?x=1" keeps all 8 characters and filters
                // to "jpegx1".
                int extLimit = rawLen < 8 ? rawLen : 8;
                String ys = raw.substring(0, extLimit);
                for (int i = 0; i < ys.length(); i++) {
                    char ys_i = ys.charAt(i);
                    if (Character.isLetterOrDigit(ys_i)) sb.append(ys_i);
                }
                String ext = sb.toString();
                // The nanoTime prefix keeps names distinct. With no extension, no trailing dot is
                // added.
                File cached = new File(cacheDir, "doc_" + System.nanoTime() + (ext.length() != 0 ? "." + ext : ""));
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(cached);
                        try {
                            // The catch blocks close each stream while the original Throwable is
                            // still in hand, then rethrow it.
                            kotlin.io.ByteStreamsKt.copyTo(in, out, 64 * 1024);
                        } catch (Throwable _t) {
                            kotlin.io.CloseableKt.closeFinally(out, _t);
                            throw _t;
                        }
                        out.close();
                    } catch (Throwable _t) {
                        kotlin.io.CloseableKt.closeFinally(in, _t);
                        throw _t;
                    }
                    in.close();
                    if (cached.length() > 0) {
                        path = cached.getAbsolutePath();
                    } else {
                        // An empty copy is removed so it is neither returned nor left in the
                        // cache.
                        cached.delete();
                    }
                }
            } catch (Exception _e) { }
        }
        s.handler.post(new StringResultTask(r, path, 0));
    }

    private void runPipe() {
        String ip = uri;
        String path = (String) payload;
        ParcelFileDescriptor[] fds = (ParcelFileDescriptor[]) pipe;
        HttpResponse resp = null;
        try {
            // Any status other than 200, including other 2xx codes, fails the read.
            resp = FnDocumentsProvider.sendDavRequest(ip, "GET", FnDocumentsProvider.splitPath(path), null);
            if (resp.statusCode != 200) throw new IOException("HTTP " + resp.statusCode);
            // Closing this stream also closes fds[1].
            ParcelFileDescriptor.AutoCloseOutputStream _os = new ParcelFileDescriptor.AutoCloseOutputStream(fds[1]);
            // A failed copy leaves it open, so that closeWithError below still reaches the reading end.
            FnDocumentsProvider.copyBody(resp, _os);
            _os.close();
        } catch (Exception e) {
            try {
                String m = e.getMessage();
                // closeWithError lets the reading end see a failure instead of a normal end of
                // file.
                fds[1].closeWithError(m != null ? m : "bboShare read failed");
            } catch (Exception _e) { }
        } finally {
            if (resp != null) {
                // The response body is released on success and on failure alike.
                try { resp.body.close(); } catch (Exception _e) { }
            }
        }
    }
}
