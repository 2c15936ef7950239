/*
 * Copies a file into the public Downloads area and reports the outcome to a channel callback on
 * the UI thread. The two constructors differ only in parameter order. Putting the activity first
 * selects mode 0, which hands the work to the activity's saveToDownloads. Putting the file name
 * first selects mode 1, which copies the file directly into the Downloads directory. The success
 * result and the exception are each wrapped in a task posted with runOnUiThread, so the callback
 * is always answered on the UI thread, whichever thread runs this.
 */
package app.backup;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.renvenia.flutter_app.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileSaveTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final bridge.ChannelResult callback;
    public final File sourceFile;
    public final String fileName;
    public final String mimeType;

    public FileSaveTask(MainActivity activity, File sourceFile, String fileName, String mimeType, bridge.ChannelResult callback) {
        this.mode = 0;
        this.activity = activity;
        this.sourceFile = sourceFile;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    String result = activity.saveToDownloads(sourceFile, fileName, mimeType);
                    activity.runOnUiThread(new StringResultTask(callback, result, 1));
                } catch (Exception e) {
                    // A failure in either mode reaches the callback on the UI thread rather than
                    // propagating out of run. Each mode passes its own int to ErrorResultTask.
                    activity.runOnUiThread(new ErrorResultTask(callback, e, 3));
                }
                return;
            }
            default: {
                try {
                    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // An existing directory is used as is. Otherwise mkdirs must succeed, or the
                    // save fails through the error callback.
                    if (!downloads.isDirectory() && !downloads.mkdirs()) {
                        throw new IllegalStateException("cannot create " + downloads);
                    }
                    // The search starts at the last index and goes backwards, so only the final
                    // dot splits the name: "report.tar.gz" gives "report.tar" and ".gz".
                    int dot = kotlin.text.StringsKt.lastIndexOf(fileName, '.', kotlin.text.StringsKt.getLastIndex(fileName), false);
                    // A dot at index 0 or no dot keeps the whole name as the base, so ".bashrc"
                    // gets copies such as ".bashrc (1)".
                    String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
                    String extension = dot > 0 ? fileName.substring(dot) : "";
                    // Append " (n)" to the base name until no file of that name exists.
                    kotlin.jvm.internal.Ref.ObjectRef target = new kotlin.jvm.internal.Ref.ObjectRef();
                    target.element = new File(downloads, fileName);
                    int copyNumber = 1;
                    // If "a.txt" and "a (1).txt" exist, the loop tries "a (1).txt", then "a
                    // (2).txt", and stops there. The check and the later create are separate
                    // steps.
                    while (((File) target.element).exists()) {
                        target.element = new File(downloads, baseName + " (" + copyNumber + ")" + extension);
                        copyNumber++;
                    }
                    FileInputStream input = new FileInputStream(sourceFile);
                    try {
                        FileOutputStream output = new FileOutputStream((File) target.element);
                        try {
                            // Each stream is closed normally on success. On failure it is passed
                            // to closeFinally together with the error, and the error is then rethrown.
                            kotlin.io.ByteStreamsKt.copyTo(input, output, 8192);
                        } catch (Throwable t) {
                            kotlin.io.CloseableKt.closeFinally(output, t);
                            throw t;
                        }
                        output.close();
                    } catch (Throwable t) {
                        kotlin.io.CloseableKt.closeFinally(input, t);
                        throw t;
                    }
                    input.close();
                    // The scan registers the new file with the media store under the given MIME
                    // type. A null listener means completion is not reported.
                    MediaScannerConnection.scanFile(activity.getApplicationContext(),
                            new String[]{((File) target.element).getAbsolutePath()}, new String[]{mimeType}, null);
                    // The name of the saved file (it may carry a " (n)" suffix) is answered.
                    activity.runOnUiThread(new StringResultTask(callback, ((File) target.element).getName(), 1));
                } catch (Exception e) {
                    activity.runOnUiThread(new ErrorResultTask(callback, e, 2));
                }
                return;
            }
        }
    }

    public FileSaveTask(String fileName, File sourceFile, MainActivity activity, String mimeType, bridge.ChannelResult callback) {
        this.mode = 1;
        this.fileName = fileName;
        this.sourceFile = sourceFile;
        this.activity = activity;
        this.mimeType = mimeType;
        this.callback = callback;
    }
}
