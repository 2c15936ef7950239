/*
 * Static helpers that wrap Android surface, image reader, insets, MediaStore and
 * foreground-service calls, so callers can reach these APIs through single calls. The
 * SurfaceControl helpers are meant to be combined. A Builder from newSurfaceBuilder is named,
 * formatted, sized and made non-opaque, and a Transaction from newSurfaceTransaction sets its
 * layer and visibility. The transaction helpers only record changes on the transaction they are
 * given.
 */
package app.backup;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import com.renvenia.flutter_app.MeetingRecordService;

public abstract class SurfaceUtils {
    public static void doNothing() {
    }

    /**
     * Only the bottom edge is non-zero: a height of 48 gives insets (0, 0, 0, 48).
     */
    public static Insets createBottomInsets(int height) {
        return Insets.of(0, 0, 0, height);
    }

    public static ImageReader createPrivateImageReader(int width, int height) {
        // The reader uses the PRIVATE format with at most 6 images held at once, and its buffers
        // are flagged for GPU sampling.
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 6, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static ImageReader createRgbaImageReader(int width, int height) {
        // The reader uses RGBA_8888 with at most 3 images, and its buffers can be both drawn into
        // and sampled by the GPU.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    public static Surface createSurface(SurfaceControl sc) {
        return new Surface(sc);
    }

    public static Uri downloadsContentUri() {
        // The URI points at the Downloads collection on the primary external volume.
        return MediaStore.Downloads.getContentUri("external_primary");
    }

    public static WindowInsets.Builder newInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static SurfaceControl.Builder newSurfaceBuilder() {
        return new SurfaceControl.Builder();
    }

    public static SurfaceControl.Transaction newSurfaceTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static void setOverlayName(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static void setRgbaFormat(SurfaceControl.Builder builder) {
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    public static void setSurfaceBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void startRecordingForeground(MeetingRecordService service, Notification notification) {
        // 32448 is passed as the notification id, and the microphone service type is declared
        // along with it.
        service.startForeground(32448, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    public static void makeTranslucent(SurfaceControl.Builder builder) {
        builder.setOpaque(false);
    }

    public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl sc) {
        transaction.setVisibility(sc, true);
    }

    public static void setOverlayLayer(SurfaceControl.Transaction transaction, SurfaceControl sc) {
        // The overlay goes on layer 1000. Layers are ordered by value, so higher values draw above
        // lower ones.
        transaction.setLayer(sc, 1000);
    }

    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl sc) {
        transaction.setVisibility(sc, false);
    }
}
